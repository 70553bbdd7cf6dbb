/*
 * Shows each Book as a titled card that combines its name with reading progress and an
 * HTML-formatted description, styled by the SessionApplication settings. The progress for a row is
 * read from readingProgressList at the same index. setReadingProgressList lets a caller swap that
 * list in later. Content colors are set explicitly in both themes, and the font size and family
 * are applied to both the title and the content.
 */
package com.github.velvirio.bibliaccb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.ReadingProgressList;

import java.util.ArrayList;
import java.util.List;

/**
 * Book rows with description and reading progress. readingProgressList is read at the same
 * position as itens, so it must be aligned with itens and at least as long.
 */
public class AdapterListBookDetails extends BaseAdapter {

    private ArrayList<Book> itens;
    private List<ReadingProgressList> readingProgressList;
    private LayoutInflater mInflater;
    private SessionApplication session;

    public AdapterListBookDetails (Context c, ArrayList<Book> itens, List<ReadingProgressList> readingProgressList, SessionApplication s){
        this.session = s;
        this.itens = itens;
        this.readingProgressList = readingProgressList;
        this.mInflater = LayoutInflater.from(c);
    }

    /**
     * This only replaces the reference and does not refresh the adapter, so rows already built
     * keep their old progress until they are rebuilt.
     */
    public void setReadingProgressList(List<ReadingProgressList> readingProgressList) {
        this.readingProgressList = readingProgressList;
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

        View view = mInflater.inflate(R.layout.fragment_books_details, null);

        TextView title = (TextView) view.findViewById(R.id.text_view_title);
        TextView content = (TextView) view.findViewById(R.id.text_view_content);

        try {

            // Both branches set colors: white on black when inverted, black on light grey
            // otherwise, so the layout defaults never show for the content.
            if (session.isInvertColor()) {
                content.setTextColor(Color.WHITE);
                content.setBackgroundColor(Color.BLACK);
            } else {
                content.setTextColor(Color.BLACK);
                content.setBackgroundColor(Color.LTGRAY);
            }

            Book book = itens.get(position);
            ReadingProgressList progress = readingProgressList.get(position);
            // For example, a book named "Jonas" that is 50 percent complete with a total of 4
            // gives "Jonas - 50%(4)", with no space before the parenthesis.
            title.setText(book.getName() + " - " + progress.getPercentageCompleted() + "%" + "(" + progress.getTotal() + ")");
            // The text goes through Html.fromHtml. The description is bolded with a period
            // appended, then after a line break an italic Portuguese sentence gives the
            // approximate date and the quoted author. Any markup inside those fields is
            // interpreted as HTML too.
            content.setText(Html.fromHtml("<b>" + book.getDescription() + ".</b>" + "<br>" +
                    "<i> Escrito aproximadamente em " + book.getDate() + " por '" + book.getAuthor() + "'.</i>"));

            // Title and content use the same session size, and both are set after the text.
            title.setTextSize(session.getFontSize());
            content.setTextSize(session.getFontSize());

            if (session.getFontFamily() != null) {
                title.setTypeface(session.getFontFamily());
                content.setTypeface(session.getFontFamily());
            }

        } catch (Exception e) {
            // Any failure, including readingProgressList being shorter than itens, is only printed.
            // The row is returned with whatever was set so far.
            System.out.println(e);
        }

        return view;
    }
}
