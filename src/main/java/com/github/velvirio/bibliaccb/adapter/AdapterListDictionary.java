/*
 * Shows dictionary entries as grid cells, each labelled with the part of its string before the
 * first "-". It uses the same grid cell layout as books and chapters. Cell backgrounds take
 * #505050 normally and #A9A9A9 under invert-color, regardless of position.
 */
package com.github.velvirio.bibliaccb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;

import java.util.ArrayList;

public class AdapterListDictionary extends BaseAdapter {

    private ArrayList<String> itens = new ArrayList<String>();
    private LayoutInflater mInflater;
    private SessionApplication session;

    public AdapterListDictionary (Context c, ArrayList<String> itens, SessionApplication s){
        this.session = s;
        this.itens = itens;
        this.mInflater = LayoutInflater.from(c);
    }

    public int getCount() {
        return itens.size();
    }

    public String getItem(int position) {
        return itens.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.fragment_book_grid, null);
        TextView gridLabel = (TextView) view.findViewById(R.id.grid_item_label);
        // split takes a regex, here a plain dash. For example, "word-meaning" shows "word", and a
        // string with no dash is shown whole.
        gridLabel.setText(itens.get(position).split("-")[0]);

        int color = Color.parseColor("#505050");
        if (session.isInvertColor()) {
            color = Color.parseColor("#A9A9A9");
        }

        // The cast needs the grid cell's background to be a GradientDrawable.
        GradientDrawable background = (GradientDrawable) gridLabel.getBackground();
        background.setColor(color);

        return view;
    }
}
