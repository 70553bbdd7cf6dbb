package com.github.velvirio.bibliaccb;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.velvirio.bibliaccb.adapter.AdapterListChapter;
import com.github.velvirio.bibliaccb.adapter.AdapterListChapterCollapsed;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Chapter;
import com.github.velvirio.bibliaccb.model.ReadingProgressList;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.service.ReadingProgressService;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the chapters of the selected book
 */

public class ChapterActivity extends AppCompatActivity {

    //-- Local variable declaration section 
    private SessionApplication sessionApp;
    private Util util;
    private ListView listView;
    private GridView gridView;
    private List<Chapter> chapters;
    private Global global;
    private BookOperations bookOperations;
    private AdapterListChapter adapterListChapter;
    private AdapterListChapterCollapsed adapterListChapterCollapsed;
    private FloatingActionButton fabChangeView;
    private InterstitialAd interstitial;

    /**
     * The order of these steps matters. listView and gridView are assigned inside the display
     * methods, and the listeners are attached after that. fabChangeView is set in buildOnClickFab
     * before postActionsExecuteOnce hands it to the ad service.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        //-- sessionApp session
        sessionApp = (SessionApplication) getApplicationContext();
        //-- utility class
        global = new Global(sessionApp, this);
        util = new Util(this);
        //-- load chapters of book
        bookOperations = new BookOperations(sessionApp, this);
        // A single list backs both adapters and both click handlers, so a clicked position indexes
        // straight into it.
        chapters = bookOperations.getChaptersOfBookByOrdination();
        //-- Create ListView with chapters
        displayListViewOfChapters();
        //-- Build listener to ListView
        buildOnClickListener();
        //-- Create GridView with chapters
        displayGridViewOfChapters();
        //-- check flag to default list style
        boolean isGridStyle = sessionApp.isGridStyleChapter();

        // Force load gridStyleChapter when exists
        if (isGridStyle) {
            // The grid is shown only when the saved grid flag is on. Otherwise the visibility
            // defined in the layout is kept.
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }

        //-- build onclick in floating button to change chapter list style
        buildOnClickFab();

        //-- Perform actions executed once
        postActionsExecuteOnce();

        //-- back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(sessionApp.getBookName());
    }

    /**
     * Display settings are reapplied on every start, including a return from another screen.
     */
    protected void onStart() {
        super.onStart();
        //-- load settings of activity
        updateSettings();
    }

    /**
     * This refresh happens only after something has set the update flag.
     */
    protected void onRestart() {
        super.onRestart();

        //-- check if some settings was updated
        if (sessionApp.isUpdateSettingsChapter()) {
            // The flag is cleared first, so each settings change triggers exactly one refresh.
            sessionApp.setUpdateSettingsChapter(false);
            //-- update display settings
            updateSettings();
            //-- update background invert color
            findViewById(R.id.list_chapters_layout).setBackgroundColor(sessionApp.isInvertColor() ? Color.BLACK : Color.WHITE);
            //-- load new total chapters, because user could read another chapter
            adapterListChapter.setChaptersRead(new ReadingProgressService().selectChapters(sessionApp.getBookOrdination()));
            //-- real update list
            adapterListChapter.notifyDataSetChanged();
            // Only the list adapter gets the new read-chapter data, but both adapters are redrawn.
            adapterListChapterCollapsed.notifyDataSetChanged();
        }
    }

    /**
     * The 500 ms delay lets the views finish building before the ad layout is touched.
     */
    private void postActionsExecuteOnce() {
        //-- delayed once after the views are built
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // decide if display ads or no
                if (!sessionApp.isNoAds()) {
                    AdmobService adMob = new AdmobService(ChapterActivity.this);
                    // The FAB is passed in so the ad service can work with it once the banner is
                    // shown.
                    adMob.admob(R.id.ad_layout_chapter, sessionApp, fabChangeView);
                }
            }
        }, 500);
    }

    /**
     * Load display settings of the chapter lists
     */
    private void updateSettings() {
        // This runs on each start and after settings change. Full screen is only ever turned on;
        // the divider is removed or, once the setting is back on, restored.
        if (sessionApp.isFullScreen()) {
            util.setFullScreen();
        }
        if (!sessionApp.isLineDivision()) {
            // A null divider removes the line between chapter rows.
            listView.setDivider(null);
        } else if (listView.getDivider() == null) {
            listView.setDivider(global.listDivider());
        }
    }

    /**
     * Display chapters in GridView (collapsed chapters)
     */
    private void displayGridViewOfChapters() {
        gridView = (GridView) findViewById(R.id.gridview_chapter);

        //-- set invert color
        if (sessionApp.isInvertColor()) {
            findViewById(R.id.list_chapters_layout).setBackgroundColor(Color.BLACK);
        }

        //-- call custom adapter and assign to gridView
        adapterListChapterCollapsed = new AdapterListChapterCollapsed(getApplicationContext(), (ArrayList) chapters, sessionApp);

        gridView.setAdapter(adapterListChapterCollapsed);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The book total here is the size of the chapter list, and the chapter number
                // comes from the clicked grid cell.
                Book book = new Book(
                        sessionApp.getBookName(),
                        chapters.get(position).getNumber(),
                        chapters.size(),
                        sessionApp.getBookOrdination()
                );

                global.goToVersiclesByBook(book);
            }
        });
    }

    /**
     * Implement Fab to list view
     */
    private void buildOnClickFab() {
        // The icon shows the style the user can switch to, so grid mode shows the list icon.
        fabChangeView = (FloatingActionButton) findViewById(R.id.fabChangeView);
        if (sessionApp.isGridStyleChapter()) {
            fabChangeView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_action_format_list_bulleted));
        }

        //-- build listener from FAB
        fabChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //-- change presentation style
                sessionApp.setGridStyleChapter(!sessionApp.isGridStyleChapter());
                //-- update in database
                new SettingOperations().genericUpdateBoolean(getApplicationContext(), "gridStyleChapter", sessionApp.isGridStyleChapter());

                //-- logic to decide which view to show
                if (sessionApp.isGridStyleChapter()) {
                    //-- show grid view of chapters
                    listView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    //-- change icon to list
                    fabChangeView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_action_format_list_bulleted));
                } else {
                    //-- show list view of chapters
                    listView.setVisibility(View.VISIBLE);
                    // Exactly one of the two views is visible after each toggle.
                    gridView.setVisibility(View.GONE);
                    //-- then assign icon to grid view
                    fabChangeView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_action_grid_on));
                }
            }
        });

        //-- for translate fab button
        if (!sessionApp.isNoAds())
            global.setFabMarginBottom(fabChangeView);
    }

    /**
     * Build detail of each books
     */
    private void buildDetailsOfBook() {
        //-- get book
        Book book = bookOperations.getBookByOrdination(new Book(sessionApp));

        // get progress
        ReadingProgressList reading = new ReadingProgressService().selectTotal(sessionApp.getBookOrdination());

        //-- build a nice alertbox
        String title = book.getName() + " - " + book.getAbbreviation();

        // The message uses HTML tags for bold, size and line breaks. The chapter count is shown
        // next to the percentage.
        String msg =
                "<b><big> Progresso:</b> " + reading.getPercentageCompleted() + "% (" + reading.getTotal() + ")"
                + "<br><br><b> Descrição:</b> " + book.getDescription()
                + "<br><b> Autor:</b> " + book.getAuthor()
                + "<br><b> Data:</b> ~" + book.getDate() + ""
                + "<br><b> Testamento:</b> " + book.getTestamentName()
                + "<br></big>";
        //-- show details
        util.alertbox(title, msg);
    }

    /**
     * Create a list view with all chapters of the selected book
     */
    private void displayListViewOfChapters() {
        listView = (ListView) findViewById(R.id.listView);

        //-- need to check if user use invert color theme
        if (sessionApp.isInvertColor()) {
            //-- update background invert color
            findViewById(R.id.list_chapters_layout).setBackgroundColor(Color.BLACK);
        }

        // This list starts empty so the adapter always receives a list.
        List<Integer> chaptersRead = new ArrayList<>();
        try {
            //-- load chapters already read
            chaptersRead = new ReadingProgressService().selectChapters(sessionApp.getBookOrdination());
        } catch (Exception e) {
            // If the first read throws, Paper storage is initialised with the application context
            // and the read is retried once. A second failure is not caught.
            Paper.init(getApplicationContext());
            //-- load chapters already read
            chaptersRead = new ReadingProgressService().selectChapters(sessionApp.getBookOrdination());
        }

        // Assign adapter to ListView
        adapterListChapter = new AdapterListChapter(this, (ArrayList) chapters, chaptersRead, sessionApp);
        //-- Create layout and Assign adapter to ListView
        listView.setAdapter(adapterListChapter);
        // Enable Text Filtering
        listView.setTextFilterEnabled(true);
    }

    /**
     * Build a listener to list view
     */
    private void buildOnClickListener() {
        // Create a message handling object as an anonymous class.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The total chapter count is taken from the number of rows in the list view.
                Book book = new Book(
                        sessionApp.getBookName(),
                        chapters.get(position).getNumber(),
                        listView.getCount(),
                        sessionApp.getBookOrdination()
                );
                global.goToVersiclesByBook(book);
            }
        });
    }

    /**
     * Any item other than search or about, including the home/up arrow, closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.search_all) {
            global.showSearch(sessionApp.getBookName());
        } else if (item.getItemId() == R.id.about) {
            buildDetailsOfBook();
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chapter, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
