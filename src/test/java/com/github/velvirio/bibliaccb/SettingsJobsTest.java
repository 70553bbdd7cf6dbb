/*
 * Drives the settings screen through its widgets as a user would, opened from the home screen's
 * drawer, and checks each change in the stored preferences from prefs() and in the session object,
 * and for display changes also on the home list. The ActivityController from home() is kept so
 * back() can walk that same home screen through pause, stop, restart, start and resume, and the
 * list then shows the new settings; other steps launch a fresh home screen instead. The last test
 * writes reading progress and the book order straight into storage and checks the home list and
 * the search spinner against them.
 */
package com.github.velvirio.bibliaccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.ReadingProgress;
import com.google.android.material.navigation.NavigationView;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs T1, T2, T3, T5 and T6 of the settings screens, and the rules of the book order. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Font size, font family, inverted colours, full screen and division lines are each set on the
     * settings screen and then seen again on the home list.
     */
    @Test
    public void t1_readingDisplay_fontSizeFamilyColoursFullScreenLines() throws Exception {
        ActivityController<HomeActivity> home = home();
        SettingsActivity settings = fromDrawer(home.get(), R.id.nav_settings);

        SeekBar size = settings.findViewById(R.id.seeker_font_size);
        size.setProgress(5);
        // The stop-tracking callback is invoked by hand, as at the end of a drag; the stored size
        // comes out as the progress plus nine (5 gives 14), the same offset the verses screen's
        // quick settings seek bar shows (15 gives 24).
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals("Tamanho do Texto (5)", text(settings, R.id.text_font_size));
        assertEquals(14, prefs().getInt("fontSize", 0));

        settings.findViewById(R.id.btn_serif).performClick();
        // The serif button stores family code 3, and the session hands back Typeface.SERIF for it.
        assertEquals(3, prefs().getInt("fontFamily", 0));
        assertEquals(Typeface.SERIF, session().getFontFamily());

        settings.findViewById(R.id.switch_color).performClick();
        assertTrue(prefs().getBoolean("invertColor", false));
        // With colours inverted the settings layout itself turns black at once, before the user
        // leaves the screen.
        assertEquals(Color.BLACK, ((ColorDrawable) settings.findViewById(R.id.linear_settings).getBackground()).getColor());

        settings.findViewById(R.id.switch_dimension).performClick();
        assertTrue(prefs().getBoolean("fullScreen", false));
        // Full screen is applied to the settings window's own flags, not only stored.
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The sample divider stays invisible until division lines are switched on, so its
        // visibility shows the toggle took effect.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.line1).getVisibility());
        settings.findViewById(R.id.division_line).performClick();
        assertTrue(prefs().getBoolean("lineDivision", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.line1).getVisibility());
        idleFor(100);
        snap(settings, "T1");

        // Back on the home screen, the list shows the new display.
        back(home);
        HomeActivity list = home.get();
        assertEquals(Color.BLACK, ((ColorDrawable) list.findViewById(R.id.list_books_layout).getBackground()).getColor());
        TextView firstBook = ((ListView) list.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.text_view_book);
        // The row's text size is in pixels: 14 sp times the scaled density, within half a pixel
        // for rounding; inverted colours give white text on the black list.
        assertEquals(14 * list.getResources().getDisplayMetrics().scaledDensity, firstBook.getTextSize(), 0.5);
        assertEquals(Typeface.SERIF, firstBook.getTypeface());
        assertEquals(Color.WHITE, firstBook.getCurrentTextColor());
    }

    @Test
    public void t2_scrollSpeed_bookOrderNormalAlphabeticalChronological() throws Exception {
        ActivityController<HomeActivity> home = home();
        SettingsActivity settings = fromDrawer(home.get(), R.id.nav_settings);
        SeekBar speed = settings.findViewById(R.id.seeker_scroll_speed);
        speed.setProgress(7);
        // Scroll speed is stored as the raw progress, with no offset, unlike the font size.
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals("Rolagem Automática (7)", text(settings, R.id.text_speed));
        assertEquals(7, prefs().getInt("scrollSpeed", 0));
        assertEquals(7, session().getScrollSpeed());

        // The book order is one int: 0 normal, 1 alphabetical, 2 chronological, as the three
        // buttons store it.
        settings.findViewById(R.id.btn_alphabetic).performClick();
        assertEquals(1, prefs().getInt("alphabeticalOrder", 0));
        snap(settings, "T2");
        back(home);
        HomeActivity alphabetical = next(home.get()); // the home screen starts again in the new order
        assertEquals(Arrays.asList("1 Aos Coríntios", "1 Aos Tessalonicenses", "1 Crônicas"), firstBooks(alphabetical));

        settings = fromDrawer(alphabetical, R.id.nav_settings);
        settings.findViewById(R.id.btn_chronological).performClick();
        assertEquals(2, prefs().getInt("alphabeticalOrder", 0));
        // Finishing the settings and launching a new home screen, rather than resuming the old
        // one, also brings the new order to the list.
        settings.finish();
        HomeActivity chronological = launchHome();
        assertEquals(Arrays.asList("Jó", "Gênesis", "Êxodo"), firstBooks(chronological));

        settings = fromDrawer(chronological, R.id.nav_settings);
        settings.findViewById(R.id.btn_normal).performClick();
        // The default here is -1 so that a key left unset would fail the check instead of passing
        // as 0.
        assertEquals(0, prefs().getInt("alphabeticalOrder", -1));
        assertEquals(Arrays.asList("Gênesis", "Êxodo", "Levítico"), firstBooks(launchHome()));
    }

    @Test
    public void t3_voice_audioAutoNext_accessibilityBar() throws Exception {
        SettingsActivity settings = fromDrawer(launchHome(), R.id.nav_settings);
        // Voice codes: the offline female button stores 1 and the online male button 0.
        settings.findViewById(R.id.btn_female_offline).performClick();
        assertEquals(1, prefs().getInt("voicePreference", 0));
        assertEquals(1, session().getVoicePreference());
        settings.findViewById(R.id.btn_male_online).performClick();
        assertEquals(0, prefs().getInt("voicePreference", 1));

        // The stored flag reads false after one click with a default of true, so the switch starts
        // on.
        settings.findViewById(R.id.switch_audio_next_chapter).performClick();
        assertFalse(prefs().getBoolean("audioAutomaticNextChapter", true));
        assertFalse(session().isAudioAutomaticNextChapter());

        settings.findViewById(R.id.switch_actions_near_list).performClick();
        assertTrue(prefs().getBoolean("actionsNearList", false));
        assertTrue(session().isActionsNearList());
        // Turning the bar on also raises the session's update flag for the verses screen.
        assertTrue(session().isUpdateSettingsVersicle());
        snap(settings, "T3");
    }

    @Test
    public void t5_chooseBooks_atLeastOneStays() throws Exception {
        SettingsActivity settings = fromDrawer(launchHome(), R.id.nav_settings);
        settings.findViewById(R.id.btn_select_books).performClick();
        SelectBooksActivity select = next(settings);
        idleFor(100);
        ListView list = select.findViewById(R.id.listView);
        // The chooser lists all 66 books; by default row 1 is chosen and row 2 is not.
        assertEquals(66, list.getAdapter().getCount());
        assertFalse(((CheckBox) select.findViewById(R.id.checkBoxSelectAll)).isChecked());
        assertTrue(row(list, 1).isChecked());
        assertFalse(row(list, 2).isChecked());
        assertEquals("Levítico", row(list, 2).getText().toString());
        snap(select, "T5");

        // Row 2 is added and row 1 removed before saving; the saved comma list then holds 2 and
        // not 1, and the session gets the same string.
        row(list, 2).performClick();
        row(list, 1).performClick();
        select.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        String saved = prefs().getString("notificationOrdinations", "");
        assertTrue(saved, saved.startsWith("0,2,5,8,17,"));
        assertEquals(saved, session().getNotificationOrdinations());

        CheckBox all = select.findViewById(R.id.checkBoxSelectAll);
        // The first click on select all chooses every book and the second clears them, yet row 0
        // stays chosen, so the list is never empty.
        all.performClick();
        idleFor(100);
        all.performClick();
        idleFor(100);
        assertTrue(row(list, 0).isChecked());
        assertFalse(row(list, 1).isChecked());
        row(list, 0).performClick(); // the last chosen book cannot be left out
        assertTrue(row(list, 0).isChecked());
        select.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // With only row 0 left the saved list is the single entry "0", with no trailing comma.
        assertEquals("0", prefs().getString("notificationOrdinations", ""));
    }

    @Test
    public void t6_deleteAudioPerBookOrTestament_dailyVersePromotion_batteryLink() throws Exception {
        // Empty files stand in the places of downloaded audio, laid out as testament, book,
        // chapter and verse file under the app's files folder.
        File files = context.getFilesDir();
        File john = audio(files, "NovoTestamento/Joao/3/1.mp3");
        File matthew = audio(files, "NovoTestamento/Mateus/1/1.mp3");
        File genesis = audio(files, "VelhoTestamento/Genesis/1/1.mp3");
        SettingsActivity settings = fromDrawer(launchHome(), R.id.nav_settings);
        Spinner books = settings.findViewById(R.id.books);

        // Spinner position 44 holds João and position 1 the whole New Testament entry, as the
        // assertions below confirm.
        books.setSelection(44);
        idleFor(100);
        assertEquals("João", books.getSelectedItem().toString());
        clean(settings);
        // The grandparent of John's file is the book folder; it goes while Matthew's file in the
        // same testament stays.
        assertFalse(john.getParentFile().getParentFile().exists());
        assertTrue(matthew.exists());
        idleFor(3000);

        books.setSelection(1);
        idleFor(100);
        assertEquals("Novo Testamento", books.getSelectedItem().toString());
        clean(settings);
        // Clearing the testament removes its whole folder but leaves the Old Testament audio.
        assertFalse(new File(files, "NovoTestamento").exists());
        assertTrue(genesis.exists());
        idleFor(3000);
        snap(settings, "T6");

        // The promotion link is found by its text, matched ignoring case.
        byText(settings.getWindow().getDecorView(), "Mais sobre o versículo do dia").performClick();
        assertTrue(dialogTexts().contains("Conheça o Versículo Diário!"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.dailyversicle", shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.btn_twice_day).performClick();
        assertTrue(dialogTexts().contains("Notificação agendada com sucesso!"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Scheduling the notification twice a day shows a success dialog whose positive button
        // opens the system's battery optimisation settings.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void bookOrder_detailsKeepEachBooksProgress_searchListFollows() throws Exception {
        // Paper must be initialised before the reading progress is written under the key the app
        // reads.
        Paper.init(context);
        List<ReadingProgress> progress = new ArrayList<>();
        // One entry per book, 66 in all, with chapters 1 to 5 read only for index 0; Gênesis then
        // shows 5 of 50, which is 10%.
        for (int i = 0; i < 66; i++) {
            progress.add(new ReadingProgress(i, new ArrayList<>(i == 0 ? Arrays.asList(1, 2, 3, 4, 5) : new ArrayList<Integer>()), false));
        }
        Paper.book().write("reading_progress", progress);
        // As the settings screen and the view button store them: chronological order, details style
        prefs().edit().putInt("alphabeticalOrder", 2).putInt("bookListStyle", 2).apply();
        HomeActivity home = launchHome();
        List<String> rows = texts(home.findViewById(R.id.listView));
        // Rows read "name - percent%(read/total)"; in chronological order Jó comes before Gênesis.
        assertTrue(rows.toString(), rows.indexOf("Jó - 0%(0/42)") >= 0);
        assertTrue(rows.toString(), rows.indexOf("Jó - 0%(0/42)") < rows.indexOf("Gênesis - 10%(5/50)"));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search_all));
        SearchActivity search = next(home);
        // The search screen's book spinner follows the same order, its first entry now Jó.
        assertEquals("Jó - Jó", ((Spinner) search.findViewById(R.id.books)).getItemAtPosition(0).toString());

        prefs().edit().putInt("alphabeticalOrder", 1).apply();
        home = launchHome();
        rows = texts(home.findViewById(R.id.listView));
        assertEquals("1 Aos Coríntios - 0%(0/16)", rows.get(0));
        ListView list = home.findViewById(R.id.listView);
        int genesis = position(list, "Gênesis");
        // Gênesis is scrolled into view so its row is built before its text is read.
        list.setSelection(genesis);
        idleFor(100);
        assertTrue(texts(list).contains("Gênesis - 10%(5/50)"));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search_all));
        search = next(home);
        assertEquals("1 Aos Coríntios - 1Cor.", ((Spinner) search.findViewById(R.id.books)).getItemAtPosition(0).toString());
    }

    // ---- helpers ----

    /** The home screen through the launcher intent, kept in a controller to come back to it. */
    private ActivityController<HomeActivity> home() {
        // Built from the launcher intent and set up through resume, then given two seconds for
        // delayed start-up work to run.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        idleFor(2000);
        return controller;
    }

    /** The user leaves the settings and the home screen shows again. */
    private void back(ActivityController<HomeActivity> home) {
        // Walks the same activity back to the front, so its restart and resume code applies the
        // settings just changed.
        home.pause().stop().restart().start().resume();
        idleFor(500);
    }


    /**
     * Reads adapter items, not row views, so books scrolled off screen still count.
     */
    private static List<String> firstBooks(HomeActivity home) {
        ListView list = home.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) names.add(((Book) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /**
     * Position of the book with exactly that name in the adapter; the AssertionError carries the
     * name when none matches.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Book) list.getAdapter().getItem(i)).getName().equals(name)) return i;
        }
        throw new AssertionError(name);
    }

    private static CheckBox row(ListView list, int position) {
        // ListView keeps child views only for shown rows, so the child index is the position minus
        // the first shown position; a row off screen has no child here.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.checkbox_book);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static File audio(File files, String path) throws Exception {
        File file = new File(files, path);
        file.getParentFile().mkdirs();
        // createNewFile returns false if the file already existed, so each path must be new.
        assertTrue(file.createNewFile());
        return file;
    }

    /** "Limpar", then "Sim" in its question. */
    private void clean(SettingsActivity settings) {
        settings.findViewById(R.id.remove_files).performClick();
        // Takes the latest alert dialog, the confirmation that the clear button opened, and
        // presses its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }

    private static View byText(View view, String text) {
        // Depth-first search of the view tree for the first TextView whose text equals the given
        // one, ignoring case; null if none matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
