/*
 * Renders each Book entry as a verse card. The card has a title made of book name, chapter and
 * verse, the verse text below it, and a text view holding the row index. The title is four points
 * larger than the session font size. Inverted mode turns the content white on black and the title
 * black; otherwise the layout's colors stay.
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
import com.github.velvirio.bibliaccb.model.Book;

import java.util.ArrayList;

public class AdapterListCard extends BaseAdapter {

    private ArrayList<Book> itens;
    private LayoutInflater mInflater;
    private SessionApplication session;

    public AdapterListCard (Context c, ArrayList<Book> itens, SessionApplication s){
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

        View view = mInflater.inflate(R.layout.fragment_card, null);
        TextView title = (TextView) view.findViewById(R.id.text_view_title);
        TextView content = (TextView) view.findViewById(R.id.text_view_content);
        TextView textViewPosition = (TextView) view.findViewById(R.id.position);
        // The row's own index is written into the layout as text, for example "0" for the first
        // card, so the view carries its position.
        textViewPosition.setText(String.valueOf(position));

        Book book = itens.get(position);
        // For example, name "João", chapter 3 and versicle 16 give the title "João 3.16".
        title.setText(book.getName() + " " + book.getChapter() + "." + book.getVersicle());
        content.setText(book.getVersicleDescription());

        // The title is the session size plus 4; a session size of 18 gives 22 for the title and 18
        // for the verse.
        title.setTextSize(session.getFontSize() + 4);
        content.setTextSize(session.getFontSize());

        // Outside inverted mode the colors stay as the layout defines them.
        if (session.isInvertColor()) {
            title.setTextColor(Color.BLACK);
            content.setTextColor(Color.WHITE);
            content.setBackgroundColor(Color.BLACK);
        }

        if (session.getFontFamily() != null) {
            title.setTypeface(session.getFontFamily());
            content.setTypeface(session.getFontFamily());
        }

        return view;
    }

}
