/*
 * Shows map index lines on the chapter row layout. Each slash-separated string becomes HTML, with
 * its second field enlarged and bold and its fourth field tinted. Invert-color makes the text
 * white, and the font uses the session's family at one point below its size. Any failure, such as
 * a line with too few fields, is printed, and the row comes back with whatever had been set.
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

import java.util.ArrayList;

public class AdapterListMapIndex extends BaseAdapter {

    private ArrayList<String> itens = new ArrayList<String>();
    private LayoutInflater mInflater;
    private SessionApplication session;

    public AdapterListMapIndex (Context context, ArrayList<String> itens, SessionApplication s){
        this.itens = itens;
        this.mInflater = LayoutInflater.from(context);
        this.session = s;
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

        View view = mInflater.inflate(R.layout.fragment_chapters, null);
        TextView text = (TextView) view.findViewById(R.id.text_view_chapter);

        try {

            String line = itens.get(position);
            // For example, "A/Title/ - /note" splits into "A", "Title", " - " and "note": "A"
            // plain, "Title" big and bold, " - " plain, "note" in #ff8080. Fewer than four fields
            // throws before any text is set, and fields after the fourth are dropped.
            String[] parts = line.split("/");
            String item = parts[0] + "<big><big><b>" + parts[1] + "</b></big></big>" + parts[2] + "<font color='#ff8080'>" + parts[3] + "</font>";
            text.setText(Html.fromHtml(item));

            // The font tag's color span still wins over this white for the fourth field.
            if (session.isInvertColor()) {
                text.setTextColor(Color.WHITE);
            }
            text.setTypeface(session.getFontFamily());
            text.setTextSize(session.getFontSize() - 1);

        } catch (Exception e) {
            System.out.println(e);
        }

        return view;
    }
}
