/*
 * Renders reading-history entries, each showing a book name and chapter, the stored date text and
 * the row index. The book name is looked up in the books list using the entry's ordination value
 * as the index. setItens replaces the entries without refreshing rows already built. The title is
 * four points above the session font size and the date four below; invert-color turns both black.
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
import com.github.velvirio.bibliaccb.model.History;

import java.util.List;

public class AdapterListHistory extends BaseAdapter {

    private List<History> itens;
    private List<String> books;
    private LayoutInflater mInflater;
    private Context mContext;
    private SessionApplication sessionApp;

    public AdapterListHistory (Context context, List<History> itens, List<String> books, SessionApplication s){
        this.mContext = context;
        this.sessionApp = s;
        this.itens = itens;
        this.mInflater = LayoutInflater.from(context);
        this.books = books;
    }

    /**
     * Only the reference changes; rows already built keep the old entries until they are rebuilt.
     */
    public void setItens(List<History> itens) {
        this.itens = itens;
    }

    public int getCount() {
        return itens.size();
    }

    public History getItem(int position) {
        return itens.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.fragment_history, null);
        TextView title = (TextView) view.findViewById(R.id.text_view_title);
        TextView date = (TextView) view.findViewById(R.id.text_view_date);
        TextView textViewPosition = (TextView) view.findViewById(R.id.position);

        History history = itens.get(position);
        // For example, ordination 0 and chapter 5, with books starting "Gênesis", give "Gênesis
        // 5". An ordination outside the books list throws, and nothing here catches it.
        title.setText(books.get(history.getOrdination()) + " " + history.getChapter());
        date.setText(history.getDate());
        // The index is written as text so the row view carries its own position.
        textViewPosition.setText(String.valueOf(position));

        // With a session size of 18, the title is 22 and the date is 14.
        title.setTextSize(sessionApp.getFontSize() + 4);
        date.setTextSize(sessionApp.getFontSize() - 4);

        if (sessionApp.isInvertColor()) {
            title.setTextColor(Color.BLACK);
            date.setTextColor(Color.BLACK);
        }

        if (sessionApp.getFontFamily() != null) {
            title.setTypeface(sessionApp.getFontFamily());
            date.setTypeface(sessionApp.getFontFamily());
        }

        return view;
    }

}
