/*
 * Lists the chapters of a book, each as an HTML line with a large chapter number followed by its
 * description. chaptersRead holds the numbers of chapters already read. A chapter listed there
 * shows its number in grey at one size step up; any other chapter shows its number two size steps
 * up in the default color. setChaptersRead swaps that list, so rows built afterwards reflect the
 * new reading state.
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
import com.github.velvirio.bibliaccb.model.Chapter;

import java.util.ArrayList;
import java.util.List;

public class AdapterListChapter extends BaseAdapter {

    private ArrayList<Chapter> itens;
    private List<Integer> chaptersRead;
    private LayoutInflater mInflater;
    private SessionApplication session;

    public AdapterListChapter(Context c, ArrayList<Chapter> itens, List<Integer> chaptersRead, SessionApplication s){
        this.session = s;
        this.itens = itens;
        this.chaptersRead = chaptersRead;
        this.mInflater = LayoutInflater.from(c);
    }

    /**
     * Only the reference changes; rows already built are not redrawn by this call.
     */
    public void setChaptersRead(List<Integer> chaptersRead) {
        this.chaptersRead = chaptersRead;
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

        View view = mInflater.inflate(R.layout.fragment_chapters, null);
        TextView chapter = (TextView) view.findViewById(R.id.text_view_chapter);
        Chapter itemCurrent = itens.get(position);

        // Four points below the session size, so 18 becomes 14; the big tags then enlarge only the
        // number.
        chapter.setTextSize(session.getFontSize() - 4);

        // Matching is by the chapter's number, not its position: with chaptersRead holding 1 and
        // 3, the chapter numbered 3 is greyed wherever it sits in the list.
        int index = chaptersRead.indexOf(Integer.valueOf(itemCurrent.getNumber()));
        if(index != -1) {
            chapter.setText(Html.fromHtml("<b><big><font color='#808080'>" + itemCurrent.getNumber() + "</font></big></b> - " + itemCurrent.getDescription() + "\n"));
        } else {
            chapter.setText(Html.fromHtml("<b><big><big>" + itemCurrent.getNumber() + "</big></big></b> - " + itemCurrent.getDescription() + "\n"));
        }

        // White applies to the whole line, but the font tag's color span still keeps read chapter
        // numbers grey.
        if (session.isInvertColor()) {
            chapter.setTextColor(Color.WHITE);
        }

        if (session.getFontFamily() != null) {
            chapter.setTypeface(session.getFontFamily());
        }

        return view;
    }
}
