/*
 * Lists dictionary entries in the book-row layout: the part before "]" goes in the name view and
 * the part after it goes in the badge view. Only the name view is themed, with white text under
 * invert-color and the session's font size and family. The badge keeps its layout background. Any
 * exception while filling the row is printed, and the row is returned as far as it was filled.
 */
package com.github.velvirio.bibliaccb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;

import java.util.ArrayList;

public class AdapterListDictionaryDetail extends BaseAdapter {

    private ArrayList<String> itens = new ArrayList<String>();
    private LayoutInflater mInflater;
    private SessionApplication session;

    public AdapterListDictionaryDetail (Context c, ArrayList<String> itens, SessionApplication s){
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

        View view = mInflater.inflate(R.layout.fragment_books, null);
        TextView abbreviation = (TextView) view.findViewById(R.id.text_view_abbreviation);
        TextView book = (TextView) view.findViewById(R.id.text_view_book);

        try {
            if (session.isInvertColor()) {
                // Outside inverted mode the name keeps the layout's color.
                book.setTextColor(Color.WHITE);
            }

            // E.g. "word]def" gives "word" and "def", and "a]b]c" shows only "a" and "b". With no
            // "]", or nothing after it, the badge is left unset.
            String item[] = itens.get(position).split("]");
            book.setTextSize(session.getFontSize());
            book.setText(item[0]);
            if (item.length > 1) {
                abbreviation.setText(item[1]);
            }

            if (session.getFontFamily() != null) {
                book.setTypeface(session.getFontFamily());
            }

        } catch (Exception e) {
            System.out.println(e);
        }

        return view;
    }
}
