/*
 * Opens chapters the way a user taps through home, book and chapter, then drives the verses screen
 * through its list, its contextual bar, its options menu and its dialogs, checking results in the
 * app's database, preferences, Paper storage, started intents and the test server. The helpers
 * read the activity's private mActionMode and mMenu fields by reflection, so verses must be
 * selected before action() and the options menu must exist before options(). Free-use limits are
 * checked first without features and again after session().setHasFeatures(true). The sync test
 * moves through logged out, offline and online states on one screen, so each step sees the data of
 * the ones before.
 */
package com.github.velvirio.bibliaccb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.NotificationManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.History;
import com.github.velvirio.bibliaccb.model.Message;
import com.github.velvirio.bibliaccb.service.ReadingProgressService;
import com.github.velvirio.bibliaccb.utils.PeriodicNotifyWorker;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** The Verses screen (V1-V15) and the rules it rests on: free limits, premium maps, sync. */
public class VersicleJobsTest extends AppTestBase {

    /** Home -> the book -> the chapter, as a user taps them; the screen's delayed set-up has run. */
    private VersicleActivity openChapter(String bookName, int chapter) throws Exception {
        // Two and a half seconds let the screen's delayed set-up run before the test goes on.
        VersicleActivity verses = openChapterNow(bookName, chapter);
        idleFor(2500);
        return verses;
    }

    /** As openChapter, the moment the screen shows. */
    private VersicleActivity openChapterNow(String bookName, int chapter) throws Exception {
        HomeActivity home = launchHome();
        ListView books = home.findViewById(R.id.listView);
        // Every book whose name matches is clicked.
        for (int i = 0; i < books.getCount(); i++) {
            if (bookName.equals(((Book) books.getItemAtPosition(i)).getName())) {
                books.performItemClick(null, i, i);
            }
        }
        // The chapter list starts at position 0, so chapter 3 is clicked at position 2.
        ChapterActivity chapters = next(home);
        ((ListView) chapters.findViewById(R.id.listView)).performItemClick(null, chapter - 1, chapter - 1);
        return next(chapters);
    }

    private static ListView list(VersicleActivity v) {
        return v.findViewById(R.id.listViewVersicles);
    }

    /** The list row that shows the given verse. */
    private static int row(VersicleActivity v, int verse) {
        // Rows include items that are not verses, such as section titles, so the row of a verse is
        // found by its number rather than taken from it; a missing verse fails with its number.
        ListView list = list(v);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.github.velvirio.bibliaccb.model.VersicleItem
                    && ((com.github.velvirio.bibliaccb.model.VersicleItem) item).getVersicleNumber() == verse) {
                return i;
            }
        }
        throw new AssertionError("no verse " + verse);
    }

    /** Taps the rows of the given verses (each tap toggles its check). */
    private void tap(VersicleActivity v, int... verses) {
        // Each tap toggles a check, so tapping a verse twice unchecks it: taps of 1, 2, 2 leave
        // only verse 1 checked.
        for (int verse : verses) {
            int row = row(v, verse);
            list(v).performItemClick(null, row, row);
        }
        idleFor(100);
    }

    /** Clicks a button of the screen. */
    private void click(VersicleActivity v, int id) {
        v.findViewById(id).performClick();
        idleFor(300);
    }

    /** Chooses an item of the contextual bar that selecting verses opened. */
    private void action(VersicleActivity v, int id) {
        // The contextual bar is read from the activity's private field, which is set once a verse
        // is selected, so tap first.
        ActionMode mode = ReflectionHelpers.getField(v, "mActionMode");
        mode.getMenu().performIdentifierAction(id, 0);
        idleFor(600);
    }

    private static androidx.appcompat.app.AlertDialog dialog() {
        // Takes whatever dialog opened last and casts it to the AppCompat AlertDialog.
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog. */
    private void press(int which) {
        dialog().getButton(which).performClick();
        idleFor(300);
    }

    private static String dialogText() {
        // All texts of the dialog window joined with "|", for substring checks.
        return String.join("|", texts(dialog().getWindow().getDecorView()));
    }

    /** Whether the screen shows the text (snackbars included). */
    private static boolean shows(android.app.Activity a, String text) {
        // A text counts if it contains the given one, so a snackbar matches on part of its
        // message.
        for (String t : texts(a.getWindow().getDecorView())) {
            if (t.contains(text)) return true;
        }
        return false;
    }

    /** Logs in through the e-mail code screen, as a user does; returns the server's user id. */
    private int login(String email) throws Exception {
        // The code is taken from the test server once it holds one for that address; after
        // finishing, the test waits until the session has a positive user id.
        LoginCodeActivity login = start(new Intent(context, LoginCodeActivity.class));
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        login.findViewById(R.id.btn_send_code).performClick();
        waitFor(() -> server.validationCode(email) != null);
        ((EditText) login.findViewById(R.id.edit_code)).setText(server.validationCode(email));
        login.findViewById(R.id.btn_finish).performClick();
        idleFor(300);
        SessionApplication session = (SessionApplication) context;
        waitFor(() -> session.getUserId() > 0);
        return session.getUserId();
    }

    /** Writes a note on one verse through the note dialog; returns what the editor held before. */
    private String note(VersicleActivity v, int verse, String text) {
        // Selects the verse and opens the note editor from the contextual bar, keeping its current
        // text so callers can check what was stored before; one second lets the save finish.
        tap(v, verse);
        action(v, R.id.edit);
        EditText edit = find(dialog().getWindow().getDecorView(), EditText.class);
        String before = edit.getText().toString();
        edit.setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
        idleFor(1000);
        return before;
    }

    /** Chooses an item of the screen's options menu, or of its "more" submenu. */
    private void options(VersicleActivity v, int id) {
        // Items in the "more" submenu are reached by opening "more" first and acting on the
        // submenu; others are chosen on the top menu.
        Menu menu = ReflectionHelpers.getField(v, "mMenu");
        if (menu.findItem(R.id.more).getSubMenu().findItem(id) != null) {
            menu.performIdentifierAction(R.id.more, 0);
            menu = menu.findItem(R.id.more).getSubMenu();
        }
        menu.performIdentifierAction(id, 0);
        idleFor(300);
    }

    /** The "mark as read" button at the foot of the list, scrolled into view. */
    private com.google.android.material.button.MaterialButton readButton(VersicleActivity v) {
        // Selecting the last row scrolls the list's foot into view, where the button is built.
        list(v).setSelection(list(v).getCount() - 1);
        idleFor(100);
        return v.findViewById(R.id.btn_reading_progress);
    }

    private int count(String sql) {
        // Returns the first column of the first row as an int, so it also reads a single id, as
        // the bookmark test does.
        try (Cursor c = ((SessionApplication) context).getDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Opening through taps shows the section title as the first row; opening by intent with
     * ordination, chapter and verse extras checks that verse for a short while and scrolls it to
     * the top.
     */
    @Test
    public void v1_readsChapterWithTitlesAndOpensAtVerseHighlighted() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        List<String> shown = texts(list(v));
        assertEquals("Jesus e Nicodemos", shown.get(0));
        assertTrue(shown.get(1).contains("Nicodemos, príncipe dos judeus"));
        assertEquals("João 3", v.getSupportActionBar().getTitle().toString());
        snap(v, "V1");

        // Ordination "42" is João, the same number the other tests pass as bookOrdination and to
        // selectOne.
        Intent intent = new Intent(context, VersicleActivity.class)
                .putExtra("ordination", "42").putExtra("chapter", "3").putExtra("versicle", "16");
        VersicleActivity at = start(intent);
        int row = row(at, 16);
        assertTrue(list(at).isItemChecked(row));
        // After 600 ms the highlight is gone but the list stays scrolled to verse 16.
        idleFor(600);
        assertFalse(list(at).isItemChecked(row));
        assertTrue(texts(list(at)).get(0).startsWith("16 Porque Deus amou"));
    }

    @Test
    public void v3_copiesAndSharesSelectedVerses() throws Exception {
        VersicleActivity v = openChapter("Salmos", 117);
        tap(v, 1, 2);
        snap(v, "V3");
        // Copying puts a heading of book and chapter, a blank line, then the chosen verses on the
        // clipboard.
        action(v, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("Salmos 117\n\n"));
        assertTrue(copied, copied.contains("todos os povos") && copied.contains("para sempre"));

        // After copying, a single tap on verse 2 leaves only it selected, so the copy cleared the
        // selection; the shared text then holds verse 2 alone.
        tap(v, 2);
        action(v, R.id.share);
        Intent chooser = shadowOf(v).getNextStartedActivity();
        // Sharing goes through a chooser whose EXTRA_INTENT carries the SEND intent with the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("para sempre"));
        assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).contains("todos os povos"));
    }

    @Test
    public void v2_previousAndNextChapterWrapAcrossBooks() throws Exception {
        VersicleActivity v = openChapter("Gênesis", 1);
        // Previous from Gênesis 1 wraps to the last chapter of the Bible and next wraps back;
        // after a chapter change the title uses the abbreviated book name.
        click(v, R.id.previousChapter);
        assertEquals("Apoc. 22", v.getSupportActionBar().getTitle().toString());
        assertEquals("O rio da água da vida", texts(list(v)).get(0));
        click(v, R.id.nextChapter);
        assertEquals("Gên. 1", v.getSupportActionBar().getTitle().toString());
        click(v, R.id.nextChapter);
        assertEquals("Gên. 2", v.getSupportActionBar().getTitle().toString());
        snap(v, "V2");
    }

    @Test
    public void v4_favouriteToggles() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        tap(v, 16);
        action(v, R.id.favorites);
        // The join matches the favourite to verse number 16; while logged out a login prompt
        // shows.
        assertEquals(1, count("select count(*) from favorites f join versicles v on v._id = f._versicle_id where v._number = 16"));
        assertTrue(shows(v, "Faça Login"));
        snap(v, "V4");
        // Selecting the same verse and choosing favourite again removes it, leaving the table
        // empty.
        tap(v, 16);
        action(v, R.id.favorites);
        assertEquals(0, count("select count(*) from favorites"));
    }

    @Test
    public void v5_addsAndEditsANote() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        // The editor starts empty for a new note and shows the saved text on the second edit,
        // which replaces the note rather than adding one.
        assertEquals("", note(v, 16, "amor de Deus"));
        assertEquals(1, count("select count(*) from notes where _description = 'amor de Deus'"));
        snap(v, "V5");
        assertEquals("amor de Deus", note(v, 16, "o mundo"));
        assertEquals(1, count("select count(*) from notes"));
        assertEquals(1, count("select count(*) from notes where _description = 'o mundo'"));
    }

    @Test
    public void v5_noteKeepsApostrophesHyphensAndQuotesAsTyped() throws Exception {
        // Quotes, apostrophes and hyphens must come back unchanged, whether written on this screen
        // or edited from the notes list.
        String typed = "Jesus disse: \"Eu sou o caminho\" - a promessa d'Ele";
        VersicleActivity v = openChapter("João", 14);
        note(v, 6, typed);
        assertEquals(typed, noteText());
        assertEquals(typed, note(v, 6, typed)); // the editor shows it again as typed

        NotesActivity notes = fromDrawer(launchHome(), R.id.nav_notes);
        ListView rows = notes.findViewById(R.id.listView);
        assertTrue(texts(rows).contains(typed));
        String edited = "O caminho - \"a verdade\" e a vida, disse-nos o Senhor's";
        withText(rows, "Editar").performClick();
        idleFor(300);
        find(dialog().getWindow().getDecorView(), EditText.class).setText(edited);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(edited, noteText());
    }

    /**
     * Reads the first note's text; it is meaningful only while one note exists.
     */
    private String noteText() {
        try (Cursor c = ((SessionApplication) context).getDatabase().rawQuery("select _description from notes", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void v5v6_oneVerseLeftCheckedAfterUncheckingIsAccepted() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        // Taps 1, 2, 2 end with one verse checked; both the note editor and the dictionary must
        // accept that as a single selection.
        tap(v, 1, 2, 2);
        action(v, R.id.edit);
        assertTrue(dialogText(), dialogText().contains("Anotações no Versículo"));
        dialog().dismiss();

        tap(v, 1, 2, 2);
        v.findViewById(R.id.fab_dictionary).performClick();
        idleFor(300);
        // The dictionary dialog lists words of verse 1, which include Nicodemos.
        assertTrue(dialogText(), dialogText().contains("Nicodemos"));
    }

    @Test
    public void v6_looksUpAVersesWordsInTheDictionary() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        tap(v, 1);
        v.findViewById(R.id.fab_dictionary).performClick();
        idleFor(300);
        snap(v, "V6");
        // Choosing the first word opens its description screen.
        dialog().getListView().performItemClick(null, 0, 0);
        DictionaryDescriptionActivity d = next(v);
        assertTrue(String.join("|", texts(d.getWindow().getDecorView())).contains("nascer de novo"));
    }

    @Test
    public void v7_writesAPalavraForTheSelection() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        tap(v, 16, 17);
        v.findViewById(R.id.fab_word).performClick();
        // peek leaves the intent queued, so next(v) can still open the screen it names; 42 is
        // João's ordination.
        Intent intent = shadowOf(v).peekNextStartedActivity();
        assertEquals(16, intent.getIntExtra("versicleFrom", 0));
        assertEquals(17, intent.getIntExtra("versicleTo", 0));
        assertEquals(42, intent.getIntExtra("bookOrdination", 0));
        NoteWordActivity word = next(v);
        snap(word, "V7");
        assertTrue(texts(word.getWindow().getDecorView()).containsAll(Arrays.asList("João", "16", "17")));
    }

    @Test
    public void v8_listensOnlineToTheChapterAudioAndGoesOnToTheNextChapter() throws Exception {
        // Each verse file is written to audioDir, and the media shadow is told each plays for 1000
        // ms at its path under the files folder, where the app places it once fetched.
        for (String path : new String[]{"117/1.mp3", "117/2.mp3", "118/1.mp3"}) {
            File mp3 = new File(audioDir, "VelhoTestamento/Salmos/" + path);
            mp3.getParentFile().mkdirs();
            Files.write(mp3.toPath(), ("mp3 " + path).getBytes());
            // the media engine's part: how long each file plays
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context.getFilesDir() + "/VelhoTestamento/Salmos/" + path),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded in order, so index 0 plays verse 1, index 1 verse
        // 2 and index 2 the replay of verse 1.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        VersicleActivity v = openChapter("Salmos", 117);
        options(v, R.id.playAudio);
        waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
        // Verse 2's file is already in the files folder while verse 1 plays, and verse 1's row is
        // checked.
        assertTrue(new File(context.getFilesDir(), "VelhoTestamento/Salmos/117/2.mp3").exists());
        assertTrue(list(v).isItemChecked(row(v, 1)));
        snap(v, "V8");

        click(v, R.id.previousChapter);  // the pause button while audio plays
        assertFalse(players.get(0).isPlaying());
        click(v, R.id.previousChapter);
        assertTrue(players.get(0).isPlaying());
        click(v, R.id.nextChapter);      // skip to verse 2
        assertTrue(players.get(1).isPlaying());
        assertTrue(list(v).isItemChecked(row(v, 2)));
        tap(v, 1);                       // jump back to verse 1
        assertTrue(players.get(2).isPlaying());
        // Stopping also disables the stop button of the accessibility bar.
        click(v, R.id.stopAudio);
        assertFalse(players.get(2).isPlaying());
        assertFalse(v.findViewById(R.id.acc_btn_stop).isEnabled());

        options(v, R.id.playAudio);
        idleFor(1000);                   // verse 1 ends, verse 2 plays
        idleFor(1000);                   // the chapter ends: on to Salmos 118, downloaded and played
        // The next chapter's first file must be fetched and its player playing before the title is
        // checked.
        waitFor(() -> new File(context.getFilesDir(), "VelhoTestamento/Salmos/118/1.mp3").exists()
                && players.get(players.size() - 1).isPlaying());
        assertEquals("Sal. 118", v.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void v8_listensOfflineThroughTextToSpeech() throws Exception {
        // Without network the chapter is read through text to speech.
        setNetwork(false);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        VersicleActivity v = openChapter("Salmos", 117);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);  // the engine is ready
        options(v, R.id.playAudio);
        idleFor(500);
        // The first utterance is book, chapter and section title, then one per verse; after the
        // last verse the next chapter's heading follows.
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("Salmos. Capítulo 117. Louvor de todos os povos", spoken.get(0));
        assertTrue(spoken.get(1).startsWith("Louvai ao SENHOR todas as nações"));
        assertTrue(spoken.get(2).startsWith("Porque a sua benignidade"));
        assertTrue(spoken.get(3).startsWith("Salmos. Capítulo 118."));
    }

    @Test
    public void v9_scrollsByItselfUntilStopped() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        // The same menu item starts and stops scrolling; once stopped, the first shown row stays
        // put over three more seconds.
        options(v, R.id.autoScroll);
        idleFor(3000);
        int first = list(v).getFirstVisiblePosition();
        assertTrue(first > 0);
        options(v, R.id.autoScroll);
        idleFor(3000);
        assertEquals(first, list(v).getFirstVisiblePosition());
    }

    @Test
    @Config(qualifiers = "w480dp-h1000dp-xxhdpi")
    public void v9_scrollsByItselfOnATallScreenWithALargeFont() throws Exception {
        // A large stored font on a tall, dense screen.
        prefs().edit().putInt("fontSize", 30).apply();
        VersicleActivity v = openChapter("João", 3);
        // the timer is built as the chapter opens; without a positive tick it would never let the screen idle
        CountDownTimer timer = ReflectionHelpers.getField(v, "countDownTime");
        assertTrue((long) ReflectionHelpers.getField(timer, "mCountdownInterval") > 0);
        options(v, R.id.autoScroll);
        idleFor(3000);
        assertTrue(list(v).getFirstVisiblePosition() > 0);
        options(v, R.id.autoScroll);
    }

    @Test
    public void v10_bookmarksTheChapterAndRemovesTheBookmark() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        // The bookmark holds the chapter's row id in both the session and preferences; asking
        // again for a marked chapter offers removal, which stores 0.
        options(v, R.id.mark_chapter);
        assertTrue(dialogText().contains("Deseja marcar João, 3 para continuação?"));
        press(DialogInterface.BUTTON_POSITIVE);
        // count reads the single chapter id here, for João chapter 3.
        int chapterId = count("select c._id from chapters c join books b on b._id = c._book_id where b._ordination = 42 and c._number = 3");
        assertEquals(chapterId, session().getMarkChapterId());
        assertEquals(chapterId, prefs().getInt("markChapterId", 0));
        options(v, R.id.mark_chapter);
        assertTrue(dialogText().contains("já está com o marcador"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, prefs().getInt("markChapterId", -1));
    }

    @Test
    public void v11_marksTheChapterReadAndUnread() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        // Marking as read stores chapter 3 under book 42 in the progress service and flips the
        // button label; logged out, a dialog asks for login to sync.
        readButton(v).performClick();
        assertEquals(Arrays.asList(3), new ReadingProgressService().selectOne(42).getChapters());
        assertEquals("Desmarcar como lido", readButton(v).getText().toString());
        assertTrue(dialogText().contains("Faça login para sincronizar"));
        snap(v, "V11");
        readButton(v).performClick();
        assertTrue(new ReadingProgressService().selectOne(42).getChapters().isEmpty());
        assertEquals("Marcar como lido", readButton(v).getText().toString());
    }

    @Test
    public void v2v11_nextChapterAtOnceToAChapterReadShowsItRead() throws Exception {
        // Chapter 3 is marked read first; then chapter 2 opens without waiting, next is clicked at
        // once, and after the delayed set-up the foot button must still show chapter 3 as read.
        readButton(openChapter("João", 3)).performClick();
        VersicleActivity v = openChapterNow("João", 2);
        click(v, R.id.nextChapter); // before the list's foot is built
        idleFor(2500);
        assertEquals("Desmarcar como lido", readButton(v).getText().toString());
    }

    @Test
    public void v12_opensAMapFromTheMapsDialog() throws Exception {
        writeMap(10);
        VersicleActivity v = openChapter("Gênesis", 1);
        options(v, R.id.maps);
        assertTrue(dialogText().contains("Canaã da Época do Velho Testamento"));
        snap(v, "V12");
        dialog().getListView().performItemClick(null, 0, 0);
        // Choosing the first map asks for storage permission before the map opens.
        grantStorage(v);
        idleFor(1000);  // the interstitial shows and closes
        waitFor(() -> shadowOf(v).peekNextStartedActivity() != null);
        Intent detail = shadowOf(v).getNextStartedActivity();
        assertEquals(MapDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("map10.jpg", detail.getStringExtra("filename"));
        // The test server records exactly one download of map 10.
        assertEquals(1, server.mapDownloads(10));
    }

    /** The user allows storage in the system's permission dialog. */
    private void grantStorage(VersicleActivity v) {
        // The permission request starts an activity, which is consumed here; the result is then
        // delivered by hand with request code 1.
        shadowOf(v).getNextStartedActivity();  // the system's permission dialog
        String[] asked = shadowOf(v).getLastRequestedPermission().requestedPermissions;
        shadowOf(v.getApplication()).grantPermissions(asked);
        // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission is reported granted.
        int[] granted = new int[asked.length];
        v.onRequestPermissionsResult(1, asked, granted);
        idleFor(300);
    }

    private void writeMap(int id) throws Exception {
        // An 8 by 8 solid blue JPEG is saved in mapDir as map<id>.jpg.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(mapDir, "map" + id + ".jpg"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void v13_accessibilityBarStepsChaptersAndFont() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        options(v, R.id.accessibility_inside);
        // Putting the bar inside the list shows it, hides the normal next button and stores
        // actionsNearList.
        assertEquals(View.VISIBLE, v.findViewById(R.id.acc_linear).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.nextChapter).getVisibility());
        assertTrue(prefs().getBoolean("actionsNearList", false));
        dialog().dismiss();
        snap(v, "V13");
        click(v, R.id.acc_btn_next_chapter);
        assertEquals("João 4", v.getSupportActionBar().getTitle().toString());
        click(v, R.id.acc_btn_previous_chapter);
        assertEquals("João 3", v.getSupportActionBar().getTitle().toString());
        int font = session().getFontSize();
        // The font button adds 2 each tap; once the size reaches 43 or more, one more tap sets it
        // back to 19.
        click(v, R.id.acc_btn_font_size);
        assertEquals(font + 2, prefs().getInt("fontSize", 0));
        while (session().getFontSize() < 43) click(v, R.id.acc_btn_font_size);
        click(v, R.id.acc_btn_font_size);
        assertEquals(19, prefs().getInt("fontSize", 0));
        options(v, R.id.accessibility_outside);
        assertEquals(View.GONE, v.findViewById(R.id.acc_linear).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.nextChapter).getVisibility());
    }

    @Test
    public void v14_quickSettingsDialogChangesColoursFontAndAutoNext() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        options(v, R.id.settings2);
        View root = dialog().getWindow().getDecorView();
        snap(v, "V14");
        root.findViewById(R.id.switchColor).performClick();
        assertTrue(prefs().getBoolean("invertColor", false));
        assertEquals(android.graphics.Color.BLACK,
                ((android.graphics.drawable.ColorDrawable) v.findViewById(R.id.list_versicles_layout).getBackground()).getColor());
        SeekBar font = root.findViewById(R.id.seekerFontSize);
        // Progress 15 stores 24, the same offset of nine as the settings screen's seek bar.
        font.setProgress(15);
        shadowOf(font).getOnSeekBarChangeListener().onStopTrackingTouch(font);
        assertEquals(24, prefs().getInt("fontSize", 0));
        root.findViewById(R.id.switchAudioNext).performClick();
        assertFalse(prefs().getBoolean("audioAutomaticNextChapter", true));
    }

    @Test
    public void v15_openedFromTheDailyVerseNotification() throws Exception {
        launchHome();
        // The executor runs each task at once on the calling thread, so doWork completes before
        // the notification is read.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        new PeriodicNotifyWorker(context, params).doWork();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 100 carries a pending intent whose saved intent names the book
        // and chapter as strings.
        Intent intent = shadowOf(shadowOf(nm).getNotification(100).contentIntent).getSavedIntent();
        int ordination = Integer.parseInt(intent.getStringExtra("ordination"));
        int chapter = Integer.parseInt(intent.getStringExtra("chapter"));
        Paper.init(context);
        // Before it is opened the first stored message is unread; opening the intent marks it read
        // and puts that chapter first in the history.
        assertFalse(Paper.book().<List<Message>>read("messages").get(0).isRead());

        start(intent);
        idleFor(2500);
        assertTrue(Paper.book().<List<Message>>read("messages").get(0).isRead());
        History last = Paper.book().<List<History>>read("histories").get(0);
        assertEquals(ordination, last.getOrdination());
        assertEquals(chapter, last.getChapter());
    }

    @Test
    public void favouritesStopAtTenWhileUnpaid() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        // Eight favourites are saved, then a batch of three that would pass ten is refused whole,
        // leaving eight; a batch of two reaches exactly ten, and one more is refused.
        tap(v, 1, 2, 3, 4, 5, 6, 7, 8);
        action(v, R.id.favorites);
        tap(v, 9, 10, 11);
        action(v, R.id.favorites);
        assertTrue(dialogText().contains("Você possui 8 favoritos"));
        assertEquals(8, count("select count(*) from favorites"));
        tap(v, 9, 10);
        action(v, R.id.favorites);
        assertEquals(10, count("select count(*) from favorites"));
        tap(v, 11);
        action(v, R.id.favorites);
        assertTrue(dialogText().contains("limite de 10 versículos"));
        assertEquals(10, count("select count(*) from favorites"));

        session().setHasFeatures(true);  // as InAppService leaves it after a paid subscription check
        tap(v, 11);
        action(v, R.id.favorites);
        // With features on the eleventh favourite is accepted.
        assertEquals(11, count("select count(*) from favorites"));
    }

    @Test
    public void notesStopAtFiveWhileUnpaidButStayEditable() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        // Five notes fill the free allowance; a sixth is refused with a dialog, yet editing an
        // existing note still works.
        for (int verse = 1; verse <= 5; verse++) {
            note(v, verse, "nota" + verse);
        }
        note(v, 6, "nota6");
        assertTrue(dialogText().contains("limite de 5 notas"));
        assertEquals(0, count("select count(*) from notes where _description = 'nota6'"));
        note(v, 1, "outra");
        assertEquals(1, count("select count(*) from notes where _description = 'outra'"));

        session().setHasFeatures(true);  // as InAppService leaves it after a paid subscription check
        note(v, 6, "nota6");
        assertEquals(6, count("select count(*) from notes"));
    }

    @Test
    public void premiumMapsNeedASubscription() throws Exception {
        writeMap(5);
        VersicleActivity v = openChapter("Gênesis", 1);
        options(v, R.id.maps);
        dialog().getListView().performItemClick(null, 6, 6);  // O Império Assírio (map5)
        idleFor(300);
        assertTrue(dialogText().contains("Este mapa possui acesso especial"));
        // A locked map shows the subscription dialog and asks for no storage permission.
        assertNull(shadowOf(v).getLastRequestedPermission());

        session().setHasFeatures(true);  // as InAppService leaves it after a paid subscription check
        // Once features are on, the same item goes through the permission request and opens
        // map5.jpg.
        options(v, R.id.maps);
        dialog().getListView().performItemClick(null, 6, 6);
        grantStorage(v);
        idleFor(1000);
        waitFor(() -> shadowOf(v).peekNextStartedActivity() != null);
        assertEquals("map5.jpg", shadowOf(v).getNextStartedActivity().getStringExtra("filename"));
    }

    @Test
    public void favouritesNotesAndProgressReachTheServerOnlyOnlineAndLoggedIn() throws Exception {
        VersicleActivity v = openChapter("João", 3);
        // logged out: kept on the device, the user is asked to log in
        tap(v, 1);
        action(v, R.id.favorites);
        assertTrue(shows(v, "Faça Login"));
        note(v, 1, "um");
        assertTrue(dialogText().contains("Faça login no menu lateral"));
        readButton(v).performClick();
        assertTrue(dialogText().contains("Faça login para sincronizar"));

        // login returns the server's id for the user, used to query what reached the server.
        int user = login("ana@example.com");
        // offline: kept on the device, the user is asked to connect
        setNetwork(false);
        tap(v, 2);
        action(v, R.id.favorites);
        assertTrue(shows(v, "Conecte-se a uma rede"));
        note(v, 2, "dois");
        assertTrue(dialogText().contains("Conecte-se a internet"));
        readButton(v).performClick();
        assertTrue(dialogText().contains("Conecte-se a internet"));
        // Offline, both favourites and both notes so far keep _synced 0, and the server holds
        // nothing for the user.
        assertEquals(2, count("select count(*) from favorites where _synced = 0"));
        assertEquals(2, count("select count(*) from notes where _synced = 0"));
        assertEquals(0, server.favorites(user).length() + server.notes(user).length() + server.progresses(user).length());

        // online and logged in: sent to the server and flagged as synced
        setNetwork(true);
        tap(v, 3);
        action(v, R.id.favorites);
        note(v, 3, "tres");
        readButton(v).performClick();
        // The wait ends when the server holds exactly one favourite, one note and one progress for
        // the user; the checks below show they are the ones made online.
        waitFor(() -> server.favorites(user).length() == 1 && server.notes(user).length() == 1 && server.progresses(user).length() == 1);
        assertEquals(3, server.favorites(user).getJSONObject(0).getInt("versicle"));
        assertEquals("tres", server.notes(user).getJSONObject(0).getString("note"));
        assertEquals("3", server.progresses(user).getJSONObject(0).getString("chapters"));
        // Finally the local rows made online are flagged synced: one favourite, one note and the
        // progress of book 42.
        waitFor(() -> count("select count(*) from favorites where _synced = 1") == 1
                && count("select count(*) from notes where _synced = 1") == 1
                && new ReadingProgressService().selectOne(42).isSynced());
    }
}
