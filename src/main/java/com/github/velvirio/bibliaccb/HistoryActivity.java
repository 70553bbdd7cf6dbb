/*
 * Lists the reading history saved with Paper under the key "histories", labelling each entry with
 * book names read from BookOperations. The history list is read again on every restart, while the
 * book names are loaded once in displayListView. Tapping an entry rebuilds a Book from the entry's
 * ordination and chapter and opens its verses.
 */
package com.github.velvirio.bibliaccb;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.adapter.AdapterListHistory;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.History;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity{

    private SessionApplication sessionApp;
    private AdapterListHistory adapterListHistory;
    private List<String> books;
    private List<History> histories;
    private BookOperations bookOperations;
    private ListView listView;
    private Menu mMenu;
    private Global global;
    private Util util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histories);

        sessionApp = (SessionApplication) getApplicationContext();
        global = new Global(sessionApp, this);
        util = new Util(this);
        // Paper returns an empty ArrayList when no history has been saved, so the list starts
        // empty instead of null.
        histories = Paper.book().read("histories", new ArrayList<History>());
        bookOperations = new BookOperations(sessionApp, this);
        displayListView();
        global.updateSettingsNoGrid(listView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshList();
    }

    private void refreshList(){
        histories = Paper.book().read("histories", new ArrayList<History>());

        // The book names from displayListView are reused rather than reloaded.
        adapterListHistory = new AdapterListHistory(HistoryActivity.this, histories, books, sessionApp);
        listView.setAdapter(adapterListHistory);

        adapterListHistory.notifyDataSetChanged();
        // Assumes the first item of the search_result menu is the total counter.
        mMenu.getItem(0).setTitle(String.valueOf(adapterListHistory.getCount()));
    }

    private void displayListView() {
        listView = (ListView) findViewById(R.id.listView);

        if(sessionApp.isInvertColor())
            findViewById(R.id.list_history_layout).setBackgroundColor(Color.BLACK);

        // The alphabetical-order setting is forced to 0 while names are read and then restored.
        // The loaded list is indexed by a history entry's ordination, so its order must not follow
        // the user's sort choice.
        int currentAlphabeticalOrder = sessionApp.getAlphabeticalOrder();
        sessionApp.setAlphabeticalOrder(0);
        this.books = bookOperations.getAllNames();
        sessionApp.setAlphabeticalOrder(currentAlphabeticalOrder);
        adapterListHistory = new AdapterListHistory(HistoryActivity.this, histories, books, sessionApp);

        listView.setAdapter(adapterListHistory);
    }

    public void btnOpenVersicle(View view) {
        util.showProgressDialog("Abrindo...", 500);
        // Here the clicked view itself is the row layout, unlike the favorites cards, where the
        // button's parent is.
        LinearLayout rl = (LinearLayout) view;
        TextView vBookPosition = (TextView) rl.findViewById(R.id.position);
        // The position text is an index into histories, so the adapter's row order must match this
        // list.
        History history = histories.get(Integer.parseInt(vBookPosition.getText().toString()));
        int chapterCount = bookOperations.getLastChapterByOrdination(history.getOrdination());
        // The ordination is used both as the index into the book names and as the book's
        // ordination, and the last chapter is passed as the chapter count.
        Book book = new Book(books.get(history.getOrdination()), history.getChapter(), chapterCount, history.getOrdination());

        global.goToVersiclesByBook(book);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.resultTotal) {
            return true;
        }

        // Any item other than the total counter, including up navigation, closes the screen.
        finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_result, menu);
        mMenu = menu;

        // adapterListHistory is set in onCreate, so it is read here without a null check.
        mMenu.getItem(0).setTitle(String.valueOf(adapterListHistory.getCount()));

        return super.onCreateOptionsMenu(menu);
    }

}
