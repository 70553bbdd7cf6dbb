/*
 * Supplies book names to a spinner, one string per position, using one layout for the closed
 * selection and another for the drop-down rows. Each call inflates a new layout and ignores
 * convertView, so no row view is reused. The position passed in indexes books directly, and
 * getItemId returns that same position.
 */
package com.github.velvirio.bibliaccb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;

import java.util.List;

public class SpinnerCustomAdapter extends BaseAdapter implements SpinnerAdapter {

    Context context;
    List<String> books;

    SessionApplication sessionApp;

    public SpinnerCustomAdapter(Context context, List<String> books, SessionApplication sessionApp) {
        this.books = books;
        this.context = context;
        this.sessionApp = sessionApp;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int i) {
        return books.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // Returns the TextView found inside the inflated layout rather than the layout root,
        // unlike getDropDownView.
        View view = View.inflate(context, R.layout.spinner_text_color, null);
        TextView itemView = view.findViewById(R.id.spinner_text);
        itemView.setText(books.get(position));

        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        // Drop-down rows use their own layout, and the whole inflated root view is returned.
        View view = View.inflate(context, R.layout.spinner_dropdown, null);
        TextView itemView = view.findViewById(R.id.brand_dropdown);
        itemView.setText(books.get(position));

        return view;
    }
}
