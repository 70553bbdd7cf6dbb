/*
 * Shows a list of books as checkboxes and keeps the checked books as a list of ordination strings,
 * first filled from a comma-separated string. Each getView builds a new row, ticks it when the
 * book's ordination is in selectedList, and attaches a click listener that adds or removes that
 * ordination. Because every row reads and writes that one list, a rebuilt row always shows the
 * current selection. Unchecking when only one entry is left is refused, so at least one entry
 * remains. getViewByPosition returns the row for any list position, whether it is on screen or
 * not.
 */
package com.github.velvirio.bibliaccb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectBooksAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Book> itens = new ArrayList<>();
    private List<String> selectedList;
    private Util util;

    public SelectBooksAdapter(Activity activity, List<Book> itens, String selectedList){
        mInflater = LayoutInflater.from(activity);
        this.itens = itens;
        util = new Util(activity);

        // Formata lista de itens selecionados.
        String[] ids = selectedList.split(",");
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and would
        // reject the add in the click handler.
        this.selectedList = new ArrayList<>(Arrays.asList(ids));
    }

    public View getViewByPosition(int pos, ListView listView) {

        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // Visible range: with first visible position 10 and 5 children on screen, positions 10 to
        // 14 are shown, and position 12 maps to child index 2.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            // A position outside that range has no child on screen, so the adapter is asked to
            // build a row for it.
            return listView.getAdapter().getView(pos, listView.getChildAt(pos), listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Book getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final Book book = itens.get(position);
        View newView = mInflater.inflate(R.layout.fragment_select_books, null);
        final CheckBox checkBox = newView.findViewById(R.id.checkbox_book);

        if(selectedList.indexOf(String.valueOf(book.getOrdination())) != -1){
            checkBox.setChecked(true);
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bookOrdination = String.valueOf(book.getOrdination());
                if(checkBox.isChecked()){
                    // Added without checking whether the ordination is already in the list.
                    selectedList.add(bookOrdination);
                }else{

                    // Mantem pelo menos um livro selecionado.
                    if(selectedList.size() == 1){
                        checkBox.setChecked(true);
                        util.snackBar(view, "É necessário pelo menos um livro selecionado.");
                    }else{
                        // Builds a new list without any entry equal to this ordination, so
                        // repeated copies are all dropped together.
                        List<String> remaining = new ArrayList<>();
                        for(String ordination : selectedList){
                            if(!bookOrdination.equals(ordination)){
                                remaining.add(ordination);
                            }
                        }

                        selectedList = remaining;
                    }
                }
            }
        });

        checkBox.setText(book.getName());

        return newView;
    }
}
