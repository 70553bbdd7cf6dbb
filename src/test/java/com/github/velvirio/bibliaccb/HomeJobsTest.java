/*
 * Robolectric tests for the home screen and first-start setup: book list styles, drawer navigation
 * and counters, the display dialog, whole-Bible search, the chapter bookmark, news, recommendation
 * and rating dialogs, the subscription recheck against the test server, and copying and upgrading
 * the bundled database. State passes between each test and the app through prefs(), session(),
 * Paper and the SQLite file bibliaCCB.db. Tests write these before launchHome() to set up the
 * case, then read them back. Calling launchHome() again stands for a later start, which is how
 * remembered settings, start counts and upgrades are checked.
 */
package com.github.velvirio.bibliaccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.github.velvirio.bibliaccb.model.Message;
import com.github.velvirio.bibliaccb.model.ReadingProgress;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.google.android.material.navigation.NavigationView;

import io.paperdb.Paper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs H1-H6 of the home screen, and the rules of the bundled database's copy. */
public class HomeJobsTest extends AppTestBase {

    /** Robolectric reports every package as installed here; this reports only the installed ones. */
    @Implements(className = "android.app.ApplicationPackageManager")
    public static class InstalledPackagesOnly extends ShadowApplicationPackageManager {
        /**
         * getPackageInfo throws NameNotFoundException for a package that is not installed, and
         * that exception escapes this method. For installed packages an empty gid array comes
         * back.
         */
        @Implementation
        protected int[] getPackageGids(String packageName) throws PackageManager.NameNotFoundException {
            RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            return new int[0];
        }
    }

    @Test
    public void h1_booksInThreeStyles_remembered_tapOpensChapters() throws Exception {
        // Seeded before the launch so that list style 2 can show Gênesis at 25 of 50 chapters.
        seedProgress(0, 25); // Gênesis: 25 of 50 chapters read
        HomeActivity home = launchHome();
        ListView list = home.findViewById(R.id.listView);
        // One row per book of the 66.
        assertEquals(66, list.getAdapter().getCount());
        assertTrue(texts(list).containsAll(Arrays.asList("Gên", "Gênesis", "Êxodo")));

        View fab = home.findViewById(R.id.fabChangeView);
        fab.performClick();
        idleFor(100);
        // Each FAB tap advances bookListStyle 1 → 2 → 3 and then wraps to 1.
        assertEquals(2, prefs().getInt("bookListStyle", 0));
        // Style 2 adds percent and read/total: 25 of 50 gives "50%(25/50)", an unread book gives
        // "0%(0/40)".
        assertTrue(texts(list).contains("Gênesis - 50%(25/50)"));
        assertTrue(texts(list).contains("Êxodo - 0%(0/40)"));

        fab.performClick();
        idleFor(100);
        GridView grid = home.findViewById(R.id.gridview);
        assertEquals(3, prefs().getInt("bookListStyle", 0));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertTrue(texts(grid).containsAll(Arrays.asList("Gên", "Êx", "Lev")));
        snap(home, "H1");

        // A new launch opens with the grid, proving that style 3 was stored.
        HomeActivity again = launchHome();
        GridView grid2 = again.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, grid2.getVisibility());
        // Position 42 is the 43rd book, João, whose 21 chapters the chapter screen lists.
        grid2.performItemClick(null, 42, 42);
        ChapterActivity chapters = next(again);
        assertEquals("João", chapters.getSupportActionBar().getTitle());
        assertEquals(21, ((ListView) chapters.findViewById(R.id.listView)).getAdapter().getCount());

        again.findViewById(R.id.fabChangeView).performClick();
        assertEquals(1, prefs().getInt("bookListStyle", 0));
        ListView list2 = again.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list2.getVisibility());
        list2.performItemClick(null, 0, 0);
        // Tapping a book stores its name in the session before ChapterActivity starts.
        Intent chaptersOfGenesis = shadowOf(again).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), chaptersOfGenesis.getComponent().getClassName());
        assertEquals("Gênesis", session().getBookName());
    }

    @Test
    public void h2_drawerOpensEveryScreen_headerOpensLogin_counters() throws Exception {
        HomeActivity first = launchHome();
        // Rows go straight into the app's database through the session's handle; the first screen
        // is finished and a new one launched so the counters are computed from these rows.
        SQLiteDatabase db = session().getDatabase();
        for (int versicleId : new int[]{1, 2}) {
            ContentValues favorite = new ContentValues();
            favorite.put("_versicle_id", versicleId);
            db.insert("favorites", null, favorite);
        }
        ContentValues note = new ContentValues();
        note.put("_versicle_id", 3);
        note.put("_description", "nota");
        db.insert("notes", null, note);
        Paper.book().write("messages", new ArrayList<>(Arrays.asList(new Message(42, 3, 16), new Message("Aviso", "lido"))));
        first.finish();

        HomeActivity home = launchHome();
        NavigationView nav = home.findViewById(R.id.navView);
        assertEquals("2", counter(nav, R.id.nav_favorite));
        assertEquals("1", counter(nav, R.id.nav_notes));
        // Two messages are stored, and the counter reads "1/2".
        assertEquals("1/2", counter(nav, R.id.nav_messages));

        // Parallel arrays: items[i] must open screens[i], so an added drawer item needs an entry
        // at the same index in both; share reuses AboutActivity with the startShare extra.
        int[] items = {R.id.nav_progress, R.id.nav_favorite, R.id.nav_notes, R.id.nav_word, R.id.nav_history,
                R.id.nav_messages, R.id.nav_dict, R.id.nav_maps, R.id.nav_themes, R.id.nav_settings,
                R.id.nav_premium, R.id.nav_apps, R.id.nav_about, R.id.nav_share};
        Class<?>[] screens = {ReadingProgressActivity.class, FavoritesActivity.class, NotesActivity.class,
                WordsActivity.class, HistoryActivity.class, MessageActivity.class, DictionaryActivity.class,
                MapsActivity.class, ThemeActivity.class, SettingsActivity.class, InAppActivity.class,
                AppsActivity.class, AboutActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Waits before reading the started intent, so the start has taken place.
            idleFor(1000);
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertNotNull("drawer item " + i, opened);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (items[i] == R.id.nav_share) assertTrue(opened.getBooleanExtra("startShare", false));
        }
        nav.getMenu().performIdentifierAction(R.id.nav_bible_ccus, 0);
        idleFor(1000);
        // This item opens a store URI instead of an activity class.
        assertEquals("market://details?id=com.bibleccus", shadowOf(home).getNextStartedActivity().getDataString());

        // With no user logged in, the header opens LoginActivity and keeps its login prompt.
        nav.getHeaderView(0).performClick();
        idleFor(1000);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Fazer Login/ Cadastrar-se", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_textView)).getText().toString());
        snap(home, "H2");
    }

    @Test
    public void h3_displaySettingsDialog_fontSize_darkColours_fullScreen() throws Exception {
        HomeActivity home = launchHome();
        // A fake menu item is passed straight to onOptionsItemSelected, with no real menu
        // inflated.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.more));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        SeekBar fontSize = dialog.findViewById(R.id.seekerFontSizeHome);
        // Progress is font size minus 9: the default 19 shows as 10, and progress 14 stores 23.
        assertEquals(10, fontSize.getProgress()); // default size 19
        fontSize.setProgress(14);
        // setProgress alone saves nothing; the value is stored in onStopTrackingTouch, so the
        // listener is called by hand.
        shadowOf(fontSize).getOnSeekBarChangeListener().onStopTrackingTouch(fontSize);
        assertEquals("Tamanho do Texto (14)", ((TextView) dialog.findViewById(R.id.textFontSize)).getText().toString());
        assertEquals(23, prefs().getInt("fontSize", 0));
        idleFor(100);
        TextView firstBook = ((ListView) home.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.text_view_book);
        // Pixel size is 23 sp times scaledDensity, checked within half a pixel.
        assertEquals(23 * home.getResources().getDisplayMetrics().scaledDensity, firstBook.getTextSize(), 0.5);

        dialog.findViewById(R.id.switchColor).performClick();
        assertTrue(prefs().getBoolean("invertColor", false));
        // invertColor paints the book list layout black.
        assertEquals(Color.BLACK, ((ColorDrawable) home.findViewById(R.id.list_books_layout).getBackground()).getColor());

        dialog.findViewById(R.id.switchDimension).performClick();
        assertTrue(prefs().getBoolean("fullScreen", false));
        // fullScreen sets FLAG_FULLSCREEN on the window.
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        idleFor(100);
        snap(home, "H3");
    }

    @Test
    public void h4_searchAllOpensSearchOverTheWholeBible() throws Exception {
        HomeActivity home = launchHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search_all));
        SearchActivity search = next(home);
        // With no bookName extra, the search screen opens on the default scope, with the book
        // picker disabled.
        assertFalse(search.getIntent().hasExtra("bookName"));
        com.google.android.material.button.MaterialButtonToggleGroup scope = search.findViewById(R.id.button_group);
        assertEquals(R.id.btn_default, scope.getCheckedButtonId());
        assertFalse(search.findViewById(R.id.books).isEnabled());
        snap(search, "H4");
    }

    @Test
    public void h5_markContinue_continuesOrRemovesTheBookmark() throws Exception {
        HomeActivity home = launchHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.mark_continue));
        // The bookmark dialog opens even before any chapter is marked.
        assertTrue(dialogTexts().contains("Marcador"));

        // João 3 marked, as the verse screen's bookmark leaves the session and the setting
        int chapterId = new BookOperations(session(), home).getChapterIdByBook(42, 3);
        // The bookmark is read from both the session and the setting, so both are set.
        session().setMarkChapterId(chapterId);
        prefs().edit().putInt("markChapterId", chapterId).apply();

        home.onOptionsItemSelected(new RoboMenuItem(R.id.mark_continue));
        assertTrue(String.join("|", dialogTexts()).contains("Você marcou: 'João 3'"));
        // Continuing stores the marked book and chapter in the session and opens VersicleActivity.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent verses = shadowOf(home).getNextStartedActivity();
        assertEquals(VersicleActivity.class.getName(), verses.getComponent().getClassName());
        assertEquals("João", session().getBookName());
        assertEquals(3, session().getChapterNumber());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.mark_continue));
        // Removing the bookmark writes 0 to both the setting and the session.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, prefs().getInt("markChapterId", -1));
        assertEquals(0, session().getMarkChapterId());
    }

    @Test
    public void h5_continueFromTheBookmark_nextChapterStaysInTheBook() throws Exception {
        HomeActivity home = launchHome();
        int chapterId = new BookOperations(session(), home).getChapterIdByBook(42, 3); // João 3 of 21
        session().setMarkChapterId(chapterId);
        prefs().edit().putInt("markChapterId", chapterId).apply();

        home.onOptionsItemSelected(new RoboMenuItem(R.id.mark_continue));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Continuing also stores the book's chapter count, 21 here, which bounds the next-chapter
        // button.
        assertEquals(21, session().getLastChapterNumber());
        VersicleActivity verses = next(home);
        // Gives the verse screen time to load before navigating.
        idleFor(2500);
        verses.findViewById(R.id.nextChapter).performClick();
        idleFor(300);
        // Next from chapter 3 of 21 goes to chapter 4 of the same book.
        assertEquals("João 4", verses.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void h6_firstStart_databaseSettingsPaperChannelWorkNewsAds() throws Exception {
        // No database file yet, so this launch is a first start.
        assertFalse(context.getDatabasePath("bibliaCCB.db").exists());
        HomeActivity home = launchHome();

        // The bundled database was copied in full: 66 books and 1189 chapters.
        assertEquals(66, count("select count(*) from books"));
        assertEquals(1189, count("select count(*) from chapters"));
        assertEquals(78, prefs().getInt("versionCode", 0));
        assertTrue(prefs().getBoolean("verseDay", false));
        assertEquals(19, session().getFontSize());
        // One reading-progress entry per book is written to Paper on the first start.
        assertEquals(66, Paper.book().<List<ReadingProgress>>read("reading_progress").size());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("channel_1"));
        // Exactly one unique daily-verse work, waiting to run.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("notification_worker").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        // The first start shows the news dialog and moves messageId to 1.
        assertTrue(dialogTexts().contains("Novidades Bíblia CCB (3.20)"));
        assertEquals(1, prefs().getInt("messageId", 0));

        // Without a subscription, the ad layout is visible with an ad in it.
        View ads = home.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(texts(ads).contains("Anúncio"));
        snap(home, "H6");
    }

    @Test
    @Config(shadows = InstalledPackagesOnly.class)
    public void h6_appRecommendationOnLaterStarts_rateOnReturn() throws Exception {
        // Runs under InstalledPackagesOnly, so package checks made while choosing a recommendation
        // see only packages that really exist.
        launchHome(); // news shown, messageId 1
        // One start in about five shows the next recommendation.
        for (int start = 0; start < 60 && prefs().getInt("messageId", 0) == 1; start++) {
            launchHome().finish();
        }
        assertEquals(2, prefs().getInt("messageId", 0));
        assertTrue(dialogTexts().contains("Relatório CCB 2021/2022 com fotos!"));

        // Built from the launcher intent so that this screen's lifecycle can be driven step by
        // step.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        idleFor(2000);
        // Stops and restarts the same screen so that the return path runs with canRate already
        // set.
        controller.pause().stop();
        session().setCanRate(true); // as the verse screen leaves it after a chapter is read
        controller.restart().start().resume();
        idleFor(500);
        assertTrue(dialogTexts().contains("Gostou? deixe sua avaliação :)"));
        // Accepting the rating stores rated true and opens the store page.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("rated", false));
        assertEquals("market://details?id=com.github.velvirio.bibliaccb&hl=pt_BR",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void h6_subscriptionRecheck_unpaidStoreEndsTheStoredSubscription() throws Exception {
        // The stored state InAppService leaves after a paid monthly subscription.
        prefs().edit().putBoolean("subscribed", true).putString("subscribeType", "Mensal")
                .putString("subscribeDate", "01/01/2026").apply();
        // Counts the reports already received, so that only the report sent by this start is read.
        int sent = server.subscriptions().size();
        HomeActivity home = launchHome();
        // A stored subscription hides the ads.
        assertTrue(texts(home.findViewById(R.id.ad_layout)).isEmpty());

        // Polls until the test server has received the new report.
        waitFor(() -> server.subscriptions().size() > sent);
        JSONObject report = server.subscriptions().get(sent);
        assertEquals("2", report.getString("status"));
        // The app clears subscribed, sets pausedCanceled and names the subscription type in its
        // dialog.
        assertFalse(prefs().getBoolean("subscribed", true));
        assertTrue(prefs().getBoolean("pausedCanceled", false));
        assertTrue(dialogTexts().contains("Assinatura pausada ou cancelada(Mensal)"));
    }

    @Test
    public void database_keptOnLaterStarts_replacedOnUpgradeKeepingFavouritesAndNotes() throws Exception {
        launchHome();
        ContentValues favorite = new ContentValues();
        favorite.put("_versicle_id", 7);
        session().getDatabase().insert("favorites", null, favorite);
        // A later start keeps the existing database, so the favourite survives.
        launchHome();
        assertEquals(1, count("select count(*) from favorites"));

        // A database left by a version before 78, with a note and an extra row that the bundled file lacks
        ContentValues note = new ContentValues();
        note.put("_versicle_id", 9);
        note.put("_description", "minha nota");
        session().getDatabase().insert("notes", null, note);
        // Removing book 66 makes the file differ from the bundled copy; seeing 66 books afterwards
        // proves the file was replaced.
        session().getDatabase().execSQL("delete from books where _id = ?", new Object[]{66});
        // versionCode 70 is below 78 and starts the upgrade path; messageId -1 stands for a
        // finished message chain.
        prefs().edit().putInt("versionCode", 70).putInt("messageId", -1).apply();
        launchHome();
        assertEquals(66, count("select count(*) from books"));
        assertEquals(1, count("select count(*) from notes where _versicle_id = 9"));
        assertEquals(78, prefs().getInt("versionCode", 0));
        assertEquals(1, prefs().getInt("messageId", -1)); // the finished chain starts again with the news
        assertTrue(dialogTexts().contains("Novidades Bíblia CCB (3.20)"));
        // Notes and favourites are carried over into the replaced database.
        assertEquals(1, count("select count(*) from favorites where _versicle_id = 7"));
    }

    // ---- helpers ----

    private int count(String sql) {
        // Opens a separate read-only connection on the file, so the count reflects the disk
        // independently of the session's handle; the connection is closed in the finally block.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("bibliaCCB.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // Meant for single-value aggregate queries; only the first column of the first row is
            // read.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    /** Reading progress as the app stores it in Paper: one entry per book, chapters 1..read of one book. */
    private void seedProgress(int ordination, int read) {
        // Initialised here because seeding can happen before any launch has set Paper up.
        Paper.init(context);
        List<ReadingProgress> all = new ArrayList<>();
        for (int i = 0; i < 66; i++) {
            ArrayList<Integer> chapters = new ArrayList<>();
            // Only the book at the given ordination gets chapters 1..read; every other book gets
            // an empty list.
            for (int c = 1; i == ordination && c <= read; c++) chapters.add(c);
            all.add(new ReadingProgress(i, chapters, false));
        }
        Paper.book().write("reading_progress", all);
    }

    private static String counter(NavigationView nav, int itemId) {
        // The counter is the text of the menu item's action view.
        return ((TextView) nav.getMenu().findItem(itemId).getActionView()).getText().toString();
    }
}
