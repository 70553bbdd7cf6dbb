/*
 * Shows search results and loads them into the list 30 at a time. The results either arrive ready
 * in the "result" extra or are recomputed by SearchService from the search options in the intent.
 * finishLoadList puts the first page into loadedResults, the list the adapter holds, and
 * loadNextPage appends the later pages to it. The counter in the menu shows loaded/total. Tapping
 * a row opens the book whose name comes before the first "-" of the row text.
 */
package com.github.velvirio.bibliaccb;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.adapter.AdapterListResultSearch;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.service.SearchService;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchResultActivity extends AppCompatActivity {
    private SessionApplication sessionApp;
    private AdapterListResultSearch adapterListResult;
    private ListView listView;
    private CharSequence mTitle;
    private Util util;
    private ArrayList<String> result = new ArrayList<>();
    private MenuItem menuItemTotal;
    /**
     * One-based number of the last page added to loadedResults.
     */
    private int page = 1;
    /**
     * The list given to the adapter; pages are appended to this same object so
     * notifyDataSetChanged sees them.
     */
    private List<String> loadedResults = new ArrayList<>();

    //Params
    private SearchService searchService;
    private String bookName = null;
    private String testamentType = "";
    private String searchText = "";
    private boolean ownName = false;
    private boolean wholeWord = false;
    private boolean onTitles = false;
    private boolean allWords = false;
    private boolean noWords = false;
    private boolean anyWords = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        sessionApp = (SessionApplication) getApplicationContext();
        util = new Util(this);
        searchService = new SearchService(this, sessionApp);
        listView = (ListView) findViewById(R.id.listView);
        Intent intent = getIntent();

        searchText = intent.getStringExtra("searchText");
        testamentType = intent.getStringExtra("testamentType");
        bookName = intent.getStringExtra("bookName");
        mTitle = "Pesquisa '" + searchText + "'";
        ownName = intent.getBooleanExtra("ownName", false);
        wholeWord = intent.getBooleanExtra("wholeWord", false);
        onTitles = intent.getBooleanExtra("onTitles", false);
        allWords = intent.getBooleanExtra("allWords", false);
        noWords = intent.getBooleanExtra("noWords", false);
        anyWords = intent.getBooleanExtra("anyWords", false);

        // Ready results skip the query and are shown at once.
        if (intent.hasExtra("result")) {
            result = intent.getStringArrayListExtra("result");
            finishLoadList();
        } else {
            util.showProgressDialog("Preparando...", 1000);
            // The query runs on this thread's handler after 100 ms, letting onCreate finish and
            // the progress dialog appear first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        redoQuery();
                        finishLoadList();
                    } catch (Exception ex) {
                        util.snackBar(listView, "Não foi possível carregar o resultado. O resultado talvez esteja muito extenso!");
                    }
                }
            }, 100);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        findViewById(R.id.list_search_result_layout).setBackgroundColor(sessionApp.isInvertColor() ? Color.BLACK : Color.WHITE);
        if (adapterListResult != null) adapterListResult.notifyDataSetChanged();
    }

    private void finishLoadList() {
        if (result.size() > 0) {
            List<String> resultCopy = new ArrayList<>(result);
            // With 12 results all 12 are shown and the title reads "12/12"; with 75, the first 30
            // are shown and it reads "30/75".
            if (result.size() < 30) {
                this.loadedResults = resultCopy.subList(0, result.size());
            } else {
                this.loadedResults = resultCopy.subList(0, 30);
            }

            // The menu may not exist yet; onCreateOptionsMenu sets the same title when it is
            // created.
            if (this.menuItemTotal != null) {
                if (result.size() < 30) {
                    this.menuItemTotal.setTitle(result.size() + "/" + result.size());
                } else {
                    this.menuItemTotal.setTitle("30/" + result.size());
                }
            }
        }

        // The adapter is built even with no results, then over an empty loadedResults.
        displayListViewOfResults();
        buildOnClickListener();
    }

    private void redoQuery() {
        // Any of the three word modes takes the advanced path; anyWords has no argument of its own
        // there.
        if (allWords || noWords || anyWords) {
            result = (ArrayList<String>) searchService.advancedQueriesSkipValidation(this.searchText, this.testamentType, this.bookName, allWords, noWords);
        } else {
            result = (ArrayList<String>) searchService.defaultQueries(this.searchText, this.testamentType, this.bookName, this.wholeWord, this.onTitles, this.ownName);
        }
    }

    private void displayListViewOfResults() {
        listView = (ListView) findViewById(R.id.listView);
        if (sessionApp.isInvertColor()) {
            findViewById(R.id.list_search_result_layout).setBackgroundColor(Color.BLACK);
        }

        // Words handed to the adapter along with the search text; they stay empty in the default
        // search modes.
        List<String> expressions = new ArrayList<>();
        if (allWords) {
            expressions = Arrays.asList(searchText.split(" "));
        } else if (noWords) {
            // For "graça - lei" this keeps only "graça": "-" marks the next word to skip, and a
            // word containing "-" is dropped too.
            String[] queries = searchText.split(" ");
            boolean skipAfter = false;
            for (String query : queries) {
                if (query.equals("-")) {
                    skipAfter = true;
                    continue;
                }
                if (skipAfter || query.contains("-")) {
                    skipAfter = false;
                } else {
                    expressions.add(query);
                }
            }
        } else if (anyWords) {
            // Any-words queries have "~" stripped before being split into words.
            expressions = Arrays.asList(searchText.replace("~", "").split(" "));
        }

        List<String> listExpression = new ArrayList<>();
        for (String text : expressions) listExpression.add(text.trim());

        adapterListResult = new AdapterListResultSearch(this, this, this.loadedResults, sessionApp, searchText, listExpression);
        listView.setAdapter(adapterListResult);
        listView.setTextFilterEnabled(true);
    }

    public void loadNextPage() {
        // Only acts while some results are not yet loaded.
        if (this.loadedResults.size() < result.size()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = page + 1;
                    // For page 3 this gives indices 60 to 90; with 75 results maxIndex is cut to
                    // 75, adding items 60 to 74 and showing "75/75".
                    int minIndex = (page - 1) * 30;
                    int maxIndex = (page * 30);
                    if (maxIndex > result.size()) {
                        maxIndex = result.size();
                    }

                    List<String> resultCopy = new ArrayList<>(result);
                    List<String> res = resultCopy.subList(minIndex, maxIndex);
                    loadedResults.addAll(res);

                    adapterListResult.notifyDataSetChanged();
                    adapterListResult.updateLastElement();

                    if (maxIndex > result.size()) {
                        menuItemTotal.setTitle(result.size() + "/" + result.size());
                    } else {
                        menuItemTotal.setTitle(maxIndex + "/" + result.size());
                    }
                }
            }, 200);
        }
    }

    private void buildOnClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                String selected = listView.getItemAtPosition(position).toString();
                // The text before the first "-" of the row is trimmed and taken as the book name.
                String nameBook = selected.split("-")[0].trim();
                Book book = new Book(nameBook, sessionApp, SearchResultActivity.this);
                new Global(sessionApp, SearchResultActivity.this).goToVersiclesByBook(book);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The counter item gets only the default handling; every other item, including home/up,
        // closes the screen.
        if (id == R.id.resultTotal) {
            return super.onOptionsItemSelected(item);
        } else {
            finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_result, menu);
        // The counter is taken as the first item of the inflated menu.
        this.menuItemTotal = menu.getItem(0);

        // Same counter rule as finishLoadList, covering results that were loaded before the menu
        // existed.
        if (result.size() > 0) {
            if (result.size() < 30) {
                this.menuItemTotal.setTitle(result.size() + "/" + result.size());
            } else {
                this.menuItemTotal.setTitle("30/" + result.size());
            }
        } else {
            this.menuItemTotal.setTitle("0/0");
        }

        // List dividers are removed when the session has line division turned off.
        if (!sessionApp.isLineDivision()) {
            listView.setDivider(null);
        }

        if (sessionApp.isFullScreen()) {
            util.setFullScreen();
        }
        return super.onCreateOptionsMenu(menu);
    }
}
