/*
 * Builds the rows of a list of named, icon-bearing entries, styled by the shared
 * SessionApplication settings, with one optional extra row that shows a caller-supplied native ad
 * layout. getCount follows names, but getView indexes icons, so names can hold one more entry than
 * icons. That last index renders mNativeAd instead of an inflated row. Every other row is themed
 * by the session's invert-color flag, font family and font size before its text and icon are set.
 */
package com.github.velvirio.bibliaccb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;

public class AdapterListAbout extends BaseAdapter {

    private String[] names;
    private int[] icons;
    private LayoutInflater mInflater;
    private SessionApplication session;
    private Context mainContext;
    /**
     * Prebuilt ad layout shown as-is at the ad position; when it is null, that position gets no
     * replacement view.
     */
    private LinearLayout mNativeAd;

    public AdapterListAbout(Context context, String[] names, int[] icons, SessionApplication s, LinearLayout mNativeAd) {
        this.session = s;
        this.mInflater = LayoutInflater.from(context);
        this.names = names;
        this.icons = icons;
        this.mainContext = context;
        this.mNativeAd = mNativeAd;
    }

    public int getCount() {
        return names.length;
    }

    public String getItem(int position) {
        return names[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // The index one past the last icon is the ad slot. For example, with 8 icons and 9 names,
        // position 8 returns the ad view and positions 0 to 7 get normal rows.
        if(position == icons.length){

            if (mNativeAd != null) {
                convertView = mNativeAd;
            }

        }else {

            // convertView is not reused here; a new row is inflated on every call, and the layout
            // is inflated without a parent.
            convertView = mInflater.inflate(R.layout.list_row_about, null);

            ImageView icon = (ImageView) convertView.findViewById(R.id.imgIcon);
            TextView title = (TextView) convertView.findViewById(R.id.txtTitle);

            if (session.isInvertColor()) {
                title.setTextColor(Color.WHITE);
                icon.setColorFilter(mainContext.getResources().getColor(R.color.white));
            }

            if (session.getFontFamily() != null) {
                title.setTypeface(session.getFontFamily());
            }
            title.setTextSize(session.getFontSize());

            title.setText(names[position]);
            icon.setImageResource(icons[position]);

            // These tints run after the invert-color white tint, and setColorFilter replaces the
            // earlier filter, so rows 4 to 7 keep their own colors even in inverted mode.
            if (position == 4) {
                icon.setColorFilter(mainContext.getResources().getColor(R.color.orange));
            } else if (position == 5) {
                icon.setColorFilter(mainContext.getResources().getColor(R.color.red));
            } else if (position == 6) {
                icon.setColorFilter(mainContext.getResources().getColor(R.color.darkblue));
            } else if (position == 7) {
                icon.setColorFilter(mainContext.getResources().getColor(R.color.darkgreen));
            }
        }

        return convertView;
    }
}
