/*
 * Builds one list row per theme from the current list, taking size, colour and typeface from the
 * session each time a row is drawn. getCount, getItem and getView all read the same list field,
 * which updateItens swaps; the list redraws only after notifyDataSetChanged.
 */
package com.github.velvirio.bibliaccb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme rows: the theme's icon and its name.
 */
public class ThemesAdapter extends BaseAdapter {

    /**
     * Read on every call, so after updateItens the list given to the constructor is no longer
     * used.
     */
    private List<Theme> itens;
    private LayoutInflater mInflater;
    private SessionApplication session;

    public ThemesAdapter(Context context, List<Theme> itens, SessionApplication s) {
        this.session = s;
        this.itens = itens;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the themes drawn from now on. The caller must still call notifyDataSetChanged.
     */
    public void updateItens(ArrayList<Theme> itens) {
        this.itens = itens;
    }

    public int getCount() {
        return itens.size();
    }

    public Theme getItem(int position) {
        return itens.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so an id names a different theme once the list is replaced.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so colours or
        // typefaces set on another row never carry over.
        View view = mInflater.inflate(R.layout.fragment_theme, null);
        ImageView icon = (ImageView) view.findViewById(R.id.image_view_icon);
        TextView name = (TextView) view.findViewById(R.id.text_view_title);

        Theme theme = itens.get(position);
        icon.setImageResource(theme.getIconById());
        name.setText(theme.getName());
        name.setTextSize(session.getFontSize());

        // The themes screen turns its background black when colours are inverted.
        if (session.isInvertColor()) {
            name.setTextColor(Color.WHITE);
        }

        // With no session font family, the layout's own typeface stays.
        if (session.getFontFamily() != null) {
            name.setTypeface(session.getFontFamily());
        }

        return view;
    }
}
