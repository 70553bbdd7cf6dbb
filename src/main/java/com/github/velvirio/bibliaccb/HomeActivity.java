/*
 * Builds the home screen that lists every book from the database as a plain list, a detailed list
 * with reading progress, or a grid, and opens the chapter screen for a tapped book. onCreate wires
 * settings, database, services, adapters, the view-switching button and the navigation drawer in a
 * fixed order, because later steps read the books list and listView that earlier steps create. The
 * activity and its helpers share state through the SessionApplication flags. onStart schedules a
 * subscription check, onResume sets up ads, and onRestart either recreates the activity or
 * refreshes settings and adapters before possibly asking for a rating. The options menu covers
 * settings, search and a saved chapter mark.
 */
package com.github.velvirio.bibliaccb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.velvirio.bibliaccb.adapter.AdapterListBook;
import com.github.velvirio.bibliaccb.adapter.AdapterListBookCollapsed;
import com.github.velvirio.bibliaccb.adapter.AdapterListBookDetails;
import com.github.velvirio.bibliaccb.model.ApiApps;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.service.HomeService;
import com.github.velvirio.bibliaccb.service.InAppService;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;
import com.github.velvirio.bibliaccb.utils.DrawerItemClickListener;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomeActivity extends AppCompatActivity {

    /**
     * Shared with onOptionsItemSelected, which hands unhandled items to the toggle so the toolbar
     * icon can open the drawer.
     */
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Stays null until setupAds first runs with ads enabled, so the drawer listener built in
     * configDrawer starts with null and receives the instance later through setInterstitial.
     */
    private InterstitialAd interstitial;
    /**
     * One list backs all three adapters, so sorting it in getBooksList must happen before any
     * adapter is built; each adapter casts it to ArrayList.
     */
    private List<Book> books;
    private SessionApplication sessionApp;
    private Context appContext;
    private Util util;
    private Global global;
    private BookOperations bookOperations;
    /**
     * Created with the field because onCreate calls setupSettings before anything else is set up.
     */
    private SettingOperations settingOperations = new SettingOperations();
    private FloatingActionButton fabChangeView;
    private AdapterListBook adapterListBook;
    private AdapterListBookDetails adapterListBookDetails;
    /**
     * Built lazily by buildAdapterListDetails and may still be null, which onRestart checks before
     * refreshing it.
     */
    private AdapterListBookCollapsed adapterListBookCollapsed;
    private ListView listView;
    private GridView gridView;
    private DrawerItemClickListener drawerItemClickListener;
    private HomeService homeService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: settings and database precede bookOperations, books precede the
        // adapters, listView precedes its click listener and the grid setup, and configDrawer
        // precedes onResume, whose setupAds calls drawerItemClickListener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        util = new Util(this);
        util.disableAutofill();
        appContext = getApplicationContext();
        sessionApp = (SessionApplication) appContext;
        settingOperations.setupSettings(sessionApp, appContext, this);
        sessionApp.setDatabase(DataBaseHelper.prepareDatabaseAndSession(this, sessionApp, false));
        bookOperations = new BookOperations(sessionApp, this);
        global = new Global(sessionApp, this);
        homeService = new HomeService(this, this, sessionApp, util);
        Paper.init(appContext);
        getBooksList();
        displayListViewOfBooks();
        buildOnClickListView();
        displayGridViewOfBooks();
        buildOnClickFab();
        // Resets the drawer position that the interstitial's close listener later navigates to.
        sessionApp.setMenuPosition(-1);
        configDrawer();
        // Any exception from ad initialisation is swallowed so the book list still appears.
        try {
            MobileAds.initialize(appContext, "ca-app-pub-0000000000000000~0000000000");
        } catch (Exception e) {}
        util.createNotificationChannel();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        postActionsExecuteOnce();
    }

    @Override
    protected void onStart() {
        // Settings are reapplied on every start. After 1.5 seconds the subscription is checked
        // when the version-updated flag is set, or when the user is subscribed or paused/canceled
        // and the check flag is still false.
        super.onStart();
        updateSettings();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (sessionApp.isVersionUpdated()) {
                    new InAppService(sessionApp, appContext, HomeActivity.this).checkIsSubscribed();
                } else {
                    if ((sessionApp.isSubscribed() || sessionApp.isPausedCanceled()) && !sessionApp.isSubscribeChecked()) {
                        new InAppService(sessionApp, appContext, HomeActivity.this).checkIsSubscribed();
                    }
                }
            }
        }, 1500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are set up on every resume unless the version-updated flag is set.
        if (!sessionApp.isVersionUpdated()) {
            setupAds();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When asked to restart, this instance finishes and a fresh one starts so every view is
        // rebuilt; the versicle flag is cleared too.
        if(sessionApp.isRestartAppHome()) {
            sessionApp.setRestartAppHome(false);
            sessionApp.setRestartAppVersicle(false);
            finish();
            startActivity(new Intent(HomeActivity.this, HomeActivity.class));
        } else {
            // Lighter path: both update flags are cleared, then the divider, background, adapters,
            // progress and menu are refreshed in place.
            if (sessionApp.isUpdateSettingsHome()) {
                sessionApp.setUpdateSettingsHome(false);
                sessionApp.setUpdateSettingsVersicle(false);
                updateSettings();
                // Sets both colours here, since displayListViewOfBooks only ever sets black.
                findViewById(R.id.list_books_layout).setBackgroundColor(sessionApp.isInvertColor() ? Color.BLACK : Color.WHITE);
                adapterListBook.notifyDataSetChanged();
                adapterListBookCollapsed.notifyDataSetChanged();
                if (adapterListBookDetails != null) {
                    // Progress is recomputed from the same books list, since reading elsewhere can
                    // change it.
                    adapterListBookDetails.setReadingProgressList(homeService.buildReadingProgressList(books));
                    adapterListBookDetails.notifyDataSetChanged();
                }
                global.updateMenuQuantities(null);
                global.updateMenuLogin(null);
            }
            // If the user may rate and already has, a help message shows with a 1-in-4 chance when
            // help isn't allowed (nextInt(4) gives 0 to 3, and only 0 triggers it); if not yet
            // rated, the rate prompt shows.
            if (sessionApp.isCanRate()) {
                if (sessionApp.isRated()) {
                    if (!sessionApp.isCanHelp()) {
                        int rand = new Random().nextInt(4);
                        if (rand == 0) {
                            util.messageHelp(sessionApp);
                        }
                    }
                } else {
                    util.messageRate(sessionApp);
                }
            }
        }
    }

    /**
     * Public and run from onStart and onRestart; it needs listView to exist, which
     * displayListViewOfBooks guarantees during onCreate.
     */
    public void updateSettings() {
        // Turning the setting back on restores the theme's divider, which the list was built with.
        if (!sessionApp.isLineDivision()) {
            // remove divisoria das listas
            listView.setDivider(null);
        } else if (listView.getDivider() == null) {
            listView.setDivider(global.listDivider());
        }
        // Only turns full screen on; nothing here turns it off when the setting is disabled.
        if(sessionApp.isFullScreen()) {
            util.setFullScreen();
        }
    }

    /**
     * The banner is placed on each call. The interstitial is created only once, and closing it
     * navigates to the drawer position stored in sessionApp.
     */
    public void setupAds() {
        if (!sessionApp.isNoAds()) {
            AdmobService admobService = new AdmobService(this);
            admobService.admob(R.id.ad_layout, sessionApp, fabChangeView);
            if (interstitial == null) {
                interstitial = admobService.setupInterstitialAd();
                interstitial.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        global.navigateByMenuDrawer(sessionApp.getMenuPosition());
                    }
                });
                drawerItemClickListener.setInterstitial(interstitial);
            } else if (!interstitial.isLoading() && !interstitial.isLoaded()) {
                interstitial.loadAd(new AdRequest.Builder().build());
                drawerItemClickListener.setInterstitial(interstitial);
            }
        }
    }

    private void displayGridViewOfBooks() {
        // The grid adapter is built whatever the current style, so the button can switch to the
        // grid without rebuilding; visibility is swapped only when grid style is active.
        gridView = findViewById(R.id.gridview);
        if(sessionApp.isGridStyle()) {
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
        // The cast holds only if getAllDetails returns an ArrayList; any other List type throws
        // ClassCastException here.
        adapterListBookCollapsed = new AdapterListBookCollapsed(appContext, (ArrayList<Book>) books, sessionApp);
        gridView.setAdapter(adapterListBookCollapsed);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Book item = (Book) listView.getItemAtPosition(position);
                // Chapter and last chapter are passed as 0, leaving the chapter screen to start
                // from the book alone.
                sessionApp.setSessionData(item.getName(), 0, 0, item.getOrdination());
                Intent myIntent = new Intent(HomeActivity.this, ChapterActivity.class);
                startActivity(myIntent);
            }
        });
    }

    private void displayListViewOfBooks() {
        // adapterListBook is always created because the button and the settings menu use it even
        // while the details view is shown.
        listView = findViewById(R.id.listView);
        if (sessionApp.isInvertColor()) {
            findViewById(R.id.list_books_layout).setBackgroundColor(Color.BLACK);
        }

        adapterListBook = new AdapterListBook(this, (ArrayList<Book>) books, sessionApp);
        // Style 2 uses the details adapter, so the plain adapter isn't attached at first.
        if (sessionApp.getBookListStyle() == 2) {
            buildAdapterListDetails();
        } else {
            listView.setAdapter(adapterListBook);
        }
        listView.setTextFilterEnabled(true);
    }

    private void getBooksList() {
        books = bookOperations.getAllDetails();
        // Sorts the shared list in place before any adapter sees it.
        if (sessionApp.isAlphabeticalOrder()) {
            util.sortListObject(books);
        }
    }

    private void buildOnClickListView() {
        //select item on listView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Book item = (Book) listView.getItemAtPosition(position);
                // Same session setup as the grid click: the book's name and ordination with both
                // chapter values at 0.
                sessionApp.setSessionData(item.getName(), 0, 0, item.getOrdination());
                Intent myIntent = new Intent(HomeActivity.this, ChapterActivity.class);
                startActivity(myIntent);
            }
        });
    }

    private void buildOnClickFab() {
        fabChangeView = findViewById(R.id.fabChangeView);
        // The initial icon follows the current style: grid shows the bulleted-list icon, style 1
        // the details icon, and any other style the grid icon.
        if (sessionApp.isGridStyle()) {
            fabChangeView.setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.ic_action_format_list_bulleted));
        } else {
            if (sessionApp.getBookListStyle() == 1) {
                fabChangeView.setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.ic_action_list_details));
            } else {
                fabChangeView.setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.ic_action_grid_on));
            }
        }
        fabChangeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The new style is saved under "bookListStyle" right away, so the next launch
                // opens in the same view.
                sessionApp.setNextBookListStyle();
                settingOperations.genericUpdateInt(appContext, "bookListStyle", sessionApp.getBookListStyle());
                if (sessionApp.isGridStyle()) {
                    listView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    fabChangeView.setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.ic_action_format_list_bulleted));
                } else {
                    listView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    if (sessionApp.getBookListStyle() == 1) {
                        // Reattaches the existing plain adapter instead of creating a new one.
                        listView.setAdapter(adapterListBook);
                        fabChangeView.setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.ic_action_list_details));
                    } else {
                        // view details
                        buildAdapterListDetails();
                        fabChangeView.setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.ic_action_grid_on));
                    }
                }
            }
        });
        // The button's bottom margin is adjusted only when ads are enabled.
        if (!sessionApp.isNoAds()) {
            global.setFabMarginBottom(fabChangeView);
        }
    }

    private void buildAdapterListDetails() {
        // Built once and reused on later switches; its progress list is refreshed only in
        // onRestart.
        if (adapterListBookDetails == null) {
            adapterListBookDetails = new AdapterListBookDetails(this, (ArrayList<Book>) books, homeService.buildReadingProgressList(books), sessionApp);
        }
        listView.setAdapter(adapterListBookDetails);
    }

    private void configDrawer() {
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout_home);
        // The toggle is tied to the toolbar and drawer, and syncState sets the icon to match the
        // drawer's current state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.navView);
        // interstitial is usually null at this point; setupAds supplies it later.
        drawerItemClickListener = new DrawerItemClickListener(mDrawerLayout, sessionApp, interstitial, this);
        navigationView.setNavigationItemSelectedListener(drawerItemClickListener);
    }

    private void postActionsExecuteOnce() {
        // Runs 1.5 seconds after onCreate: it stores available app ids when the API data is
        // present, shows the central message, and fills drawer counts and the login header.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ApiApps apiApps = global.getApiApps();
                if (apiApps != null) {
                    homeService.setAvailableAppsIds(apiApps.getAvailableAppsIds());
                }
                homeService.centralMessage(sessionApp.getMessageId(), true);
                NavigationView navigationView = findViewById(R.id.navView);
                global.updateMenuQuantities(navigationView);
                View headerView = navigationView.getHeaderView(0);
                global.updateMenuLogin(headerView);
                // Clicking the header routes its view id through the same dynamic navigation as
                // the drawer items.
                headerView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        drawerItemClickListener.dynamicNavigation(headerView.getId());
                    }
                });
            }
        }, 1500);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item returns true early; search and mark fall through to the drawer
        // toggle and super.
        if (item.getItemId() == R.id.more) {
            global.menuSettingsHome(settingOperations, R.id.list_books_layout, adapterListBook, adapterListBookCollapsed, adapterListBookDetails);
            return true;
        }
        if (item.getItemId() == R.id.search_all) {
            //search by all words
            global.showSearch(null);
        }
        if (item.getItemId() == R.id.mark_continue) {
            // A mark id above 0 means a chapter is saved; 0 means none.
            if (sessionApp.getMarkChapterId() > 0) {
                Book book = bookOperations.getChapterByMark(sessionApp.getMarkChapterId());
                String msg = "Você marcou: '<b>" + book.getName() + " " + book.getChapter() + "</b>'";
                new MaterialAlertDialogBuilder(this)
                        .setTitle("O que deseja fazer?")
                        .setMessage(Html.fromHtml(msg))
                        .setPositiveButton("Continuar leitura", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Continuing opens the verse screen on the marked chapter rather
                                // than the chapter list.
                                sessionApp.setSessionData(book.getName(), book.getChapter(), book.getLastChapter(), book.getOrdination());
                                Intent myIntent = new Intent(HomeActivity.this, VersicleActivity.class);
                                startActivity(myIntent);
                            }
                        })
                        .setNeutralButton("Remover marcador", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clearing writes 0 to storage and to the session, so the saved
                                // value and the in-memory value stay in step.
                                new SettingOperations().genericUpdateInt(HomeActivity.this, "markChapterId", 0);
                                sessionApp.setMarkChapterId(0);
                                util.snackBar(listView, "Marcador removido com sucesso!");
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
            } else {
                util.alertbox("Marcador", "Utilize este marcado para continuar uma leitura de onde parou.<br><br> Para marcar abra um capítulo e clique no icone de marcador;<br>");
            }
        }
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // The home menu is inflated each time the options menu is created.
        return super.onCreateOptionsMenu(menu);
    }
}
