/*
 * Fills a grid of Book abbreviation labels, inflating a fresh cell for each position. Each label's
 * GradientDrawable background is recolored only when the session reports normal order. It uses the
 * same split as the book list: positions 0 to 38 take one grey, positions from 39 on take the
 * other, and the greys swap under invert-color. In any other order the background keeps its layout
 * color.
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
import com.github.velvirio.bibliaccb.model.Book;

import java.util.ArrayList;

public class AdapterListBookCollapsed extends BaseAdapter {

    private ArrayList<Book> itens = new ArrayList<Book>();
    private LayoutInflater mInflater;
    private SessionApplication session;

    public AdapterListBookCollapsed (Context c, ArrayList<Book> itens, SessionApplication s){
        this.session = s;
        this.itens = itens;
        this.mInflater = LayoutInflater.from(c);
    }

    public int getCount() {
        return itens.size();
    }

    public Book getItem(int position) {
        return itens.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.fragment_book_grid, null);
        TextView gridLabel = (TextView) view.findViewById(R.id.grid_item_label);
        // Dots are removed from the abbreviation, so "Ex." becomes "Ex".
        gridLabel.setText(itens.get(position).getAbbreviation().replace(".", ""));

        if (session.isNormalOrder() ) {

            // This starting value is overwritten in both branches below.
            int color = Color.parseColor("#A9A9A9");

            if (session.isInvertColor()) {
                color = Color.parseColor("#505050");
                if (position > 38) {
                    color = Color.parseColor("#A9A9A9");
                }
            } else {

                color = Color.parseColor("#A9A9A9");
                if (position > 38) {
                    color = Color.parseColor("#505050");
                }
            }

            // The cast needs the grid cell's background to be a GradientDrawable.
            GradientDrawable background = (GradientDrawable) gridLabel.getBackground();
            background.setColor(color);
        }

        return view;
    }
}
