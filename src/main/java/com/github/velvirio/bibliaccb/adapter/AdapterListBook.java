/*
 * Renders each Book as a row with its name and a badge holding its abbreviation, styled from the
 * SessionApplication settings. In alphabetical order only the name color is set. Otherwise the
 * badge background is shaded by position: one grey for positions up to 38 and the other from 39
 * on, with the two shades swapped when invert-color is on. Any failure while styling or filling
 * the row is printed, and the partly filled row is still returned.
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

public class AdapterListBook extends BaseAdapter {

    private ArrayList<Book> itens;
    private LayoutInflater mInflater;
    private SessionApplication session;

    public AdapterListBook (Context c, ArrayList<Book> itens, SessionApplication s){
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

        View view = mInflater.inflate(R.layout.fragment_books, null);

        TextView abbreviation = (TextView) view.findViewById(R.id.text_view_abbreviation);
        TextView book = (TextView) view.findViewById(R.id.text_view_book);

        try {

            // Black unless inverted. It is applied only on the alphabetical path, so in normal
            // order without inversion the name keeps the layout's own color.
            int bookTextColor = Color.BLACK;

            if (session.isInvertColor()) {

                book.setTextColor(Color.WHITE);
                bookTextColor = Color.WHITE;
            }

            if (session.isAlphabeticalOrder()) {
                book.setTextColor(bookTextColor);
            } else {

                int badgeColor;

                if (session.isInvertColor()) {

                    badgeColor = Color.parseColor("#505050");
                    // For example, position 38 keeps the first shade and position 39 switches to
                    // the second.
                    if (position > 38) {
                        badgeColor = Color.parseColor("#A9A9A9");
                    }
                } else {

                    badgeColor = Color.parseColor("#A9A9A9");
                    if (position > 38) {
                        badgeColor = Color.parseColor("#505050");
                    }
                }

                // The cast needs the layout's badge background to be a GradientDrawable; any other
                // type throws ClassCastException, which the catch below prints.
                GradientDrawable background = (GradientDrawable) abbreviation.getBackground();
                background.setColor(badgeColor);
            }

            Book item = itens.get(position);
            book.setTextSize(session.getFontSize());
            book.setText(item.getName());
            // Dots are stripped, so an abbreviation such as "Gn." shows as "Gn".
            abbreviation.setText(item.getAbbreviation().replace(".", ""));

            if (session.getFontFamily() != null) {
                book.setTypeface(session.getFontFamily());
            }

        } catch (Exception e) {
            System.out.println(e);
        }

        return view;
    }
}
