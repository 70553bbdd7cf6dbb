/*
 * Fills a grid with one cell per chapter, each labelled with the chapter number, using the same
 * cell layout as the book grid. Unlike the book grid, the badge color does not depend on position
 * or order. Every cell gets #505050 normally and #A9A9A9 when invert-color is on.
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
import com.github.velvirio.bibliaccb.model.Chapter;

import java.util.ArrayList;

public class AdapterListChapterCollapsed extends BaseAdapter {

    private ArrayList<Chapter> itens = new ArrayList<Chapter>();
    private LayoutInflater mInflater;
    private SessionApplication session;

    public AdapterListChapterCollapsed(Context c, ArrayList<Chapter> itens, SessionApplication s){
        this.session = s;
        this.itens = itens;
        this.mInflater = LayoutInflater.from(c);
    }

    public int getCount() {
        return itens.size();
    }

    public Chapter getItem(int position) {
        return itens.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.fragment_book_grid, null);

        TextView gridLabel = (TextView) view.findViewById(R.id.grid_item_label);
        // The number is converted to text explicitly, because passing the int directly would make
        // setText treat it as a string resource id.
        gridLabel.setText(String.valueOf(itens.get(position).getNumber()));

        int color = Color.parseColor("#505050");
        if (session.isInvertColor()) {
            color = Color.parseColor("#A9A9A9");
        }

        // The cast needs the cell layout's background to be a GradientDrawable.
        GradientDrawable background = (GradientDrawable) gridLabel.getBackground();
        background.setColor(color);

        return view;
    }
}
