/*
 * Lets the user choose which books are included in notifications, kept as a comma-separated list
 * of list positions in the session's notificationOrdinations string. onCreate loads the books,
 * sets the select-all box from how many entries the stored string holds, and builds the adapter
 * from that string. The select-all handler rebuilds the adapter from a fixed string. Save reads
 * every row's checkbox back, updates the session and then persists the value through
 * SettingOperations. buildList assigns listView and selectBooksAdapter, so both handlers rely on
 * onCreate having run first.
 */
package com.github.velvirio.bibliaccb;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.adapter.SelectBooksAdapter;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SelectBooksActivity extends AppCompatActivity {

    private Menu mMenu;
    private ListView listView;
    private List<Book> books;
    private SessionApplication sessionApp;
    private SelectBooksAdapter selectBooksAdapter;
    private Util util;

    //////// LIFECYCLE METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_books);
        sessionApp = (SessionApplication) getApplicationContext();
        // The order of this list defines the positions that are stored, so a change in how books
        // are ordered changes which books saved positions refer to.
        books = new BookOperations(sessionApp, this).getNameAndOrdination(sessionApp);
        util = new Util(this);

        // The session value must be non-null here, because split is called on it directly.
        String allOrdinations = sessionApp.getNotificationOrdinations();
        String[] ordinationsList = allOrdinations.split(",");
        CheckBox selectAllCheckBox = findViewById(R.id.checkBoxSelectAll);
        // Only the entry count is compared, not which books the entries name: for example "0,1,2"
        // gives 3 entries and ticks the box only when there are exactly 3 books.
        selectAllCheckBox.setChecked(ordinationsList.length == books.size());
        buildList();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void buildList() {
        listView = findViewById(R.id.listView);
        // The adapter gets the raw comma-separated string and decides from it which rows start
        // checked.
        selectBooksAdapter = new SelectBooksAdapter(this, books, sessionApp.getNotificationOrdinations());
        listView.setAdapter(selectBooksAdapter);
    }

    public void selectAllBooksCheckBox(View view){
        CheckBox checkBox = (CheckBox) view;
        // Checked passes every position from 0 to 65 in one string; unchecked passes "0" rather
        // than an empty string.
        String notificationOrdinations = checkBox.isChecked() ? "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60,61,62,63,64,65" : "0";
        // A new adapter is built and attached instead of changing the existing rows, so every row
        // is redrawn from the new string.
        selectBooksAdapter = new SelectBooksAdapter(this, books, notificationOrdinations);
        listView.setAdapter(selectBooksAdapter);
        selectBooksAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are set up on every resume, not only on create, and are skipped entirely when the
        // session's noAds flag is set.
        setupAds();
    }




    /////// ADMOB
    private void setupAds(){
        if(!sessionApp.isNoAds()){
            new AdmobService(this).admobSimple(R.id.ad_layout);
        }
    }


    //////// SAVE
    private void saveSelected(){
        List<String> notificationOrdinationList = new ArrayList<>();
        // The loop index is stored, not a value taken from the Book, so checked rows at positions
        // 0, 2 and 5 save "0,2,5".
        for(int i = 0; i < listView.getCount(); i++){
            // Rows are fetched through the adapter with the ListView, so rows that are off screen
            // are also read.
            View view = selectBooksAdapter.getViewByPosition(i, listView);
            CheckBox checkBox = view.findViewById(R.id.checkbox_book);
            if(checkBox.isChecked()){
                notificationOrdinationList.add(String.valueOf(i));
            }
        }
        String ordinations = util.join(",", notificationOrdinationList);
        // Updating session first
        sessionApp.setNotificationOrdinations(ordinations);
        // Persisting the setting
        new SettingOperations().genericUpdateString(this, "notificationOrdinations", ordinations);
        util.snackBar(listView, "Livros atualizados com sucesso!");
    }



    ///////// OPTIONS
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item other than save, including the Up arrow enabled in onCreate, closes the
        // screen.
        if(item.getItemId() == R.id.save){
            saveSelected();
        }else{
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_books, menu);
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
}
