package com.github.velvirio.bibliaccb.adapter;

import android.app.Activity;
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
import com.github.velvirio.bibliaccb.model.ObjectListView;
import com.github.velvirio.bibliaccb.model.ThemeReference;
import com.github.velvirio.bibliaccb.operation.BookOperations;

import java.util.List;

/**
 * Theme reference rows: the reference, the text of its verses and the row index that the screen's
 * buttons read back. The context must be the activity that shows the list.
 */
public class ThemeReferencesAdapter extends BaseAdapter {

    private List<ThemeReference> itens;
    private List<Book> books;
    private BookOperations bookOperations;
    private LayoutInflater mInflater;
    private SessionApplication session;

    public ThemeReferencesAdapter(Context context, List<ThemeReference> itens, SessionApplication s) {
        this.session = s;
        this.itens = itens;
        this.mInflater = LayoutInflater.from(context);
        this.bookOperations = new BookOperations(s, (Activity) context);
        // Ordered by ordination, so a reference's zero-based ordination indexes its book.
        this.books = bookOperations.getNameAndOrdination(s);
    }

    public int getCount() {
        return itens.size();
    }

    public ThemeReference getItem(int position) {
        return itens.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.fragment_theme_reference, null);
        TextView title = (TextView) view.findViewById(R.id.text_view_title);
        TextView content = (TextView) view.findViewById(R.id.text_view_content);
        TextView textViewPosition = (TextView) view.findViewById(R.id.text_view_position);

        ThemeReference reference = itens.get(position);
        String bookName = books.get(reference.getOrdination()).getName();

        // E.g. "Gênesis 1:1-3", or "Gênesis 1:1" for a single verse.
        String referenceText = bookName + " " + reference.getChapter() + ":" + reference.getVerseFrom();
        if (reference.getVerseTo() != reference.getVerseFrom()) {
            referenceText += "-" + reference.getVerseTo();
        }
        title.setText(referenceText);

        // Each verse of the range is shown after its number, e.g. "1 No princípio... 2 E a terra...".
        StringBuilder text = new StringBuilder();
        for (ObjectListView versicle : bookOperations.getVersiclesOfChaptersOfBook(new Book(bookName, reference.getChapter(), reference.getVerseFrom()))) {
            int number = versicle.getVersicleNumber();
            if (number >= reference.getVerseFrom() && number <= reference.getVerseTo()) {
                if (text.length() > 0) {
                    text.append(" ");
                }
                text.append(number).append(" ").append(versicle.getVersicleDescription());
            }
        }
        content.setText(text.toString());

        // The row index is kept in the view so the open button can find the item.
        textViewPosition.setText(String.valueOf(position));

        title.setTextSize(session.getFontSize() + 4);
        content.setTextSize(session.getFontSize());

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
