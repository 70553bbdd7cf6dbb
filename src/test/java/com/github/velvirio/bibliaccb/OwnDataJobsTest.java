/*
 * Drives the app's personal-data screens end to end under Robolectric against a local replacement
 * backend reached through the `server` field of the base class. Each test launches Home, seeds
 * local storage through the operation classes or Paper, often logs in through the real API
 * clients, opens a screen from the drawer and then checks both the visible rows and what the
 * backend holds. The private helpers at the bottom wrap the waiting that asynchronous callbacks
 * need: `call` blocks until an API callback fires, `click` and `dialogButton` idle the main looper
 * after acting, and `row` forces a layout so list children exist. Tests that need a backend of
 * their own point the `bibliaccb.backend` system property at it before Home starts and stop it in
 * a finally block.
 */
package com.github.velvirio.bibliaccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.velvirio.bibliaccb.api.CcbAppsApi;
import com.github.velvirio.bibliaccb.api.CcbAppsFavoritesApi;
import com.github.velvirio.bibliaccb.api.CcbAppsNotesApi;
import com.github.velvirio.bibliaccb.api.CcbAppsWordApi;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Message;
import com.github.velvirio.bibliaccb.model.Note;
import com.github.velvirio.bibliaccb.model.Word;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.operation.FavoriteOperations;
import com.github.velvirio.bibliaccb.operation.NoteOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.service.InAppService;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;
import com.github.velvirio.bibliaccb.utils.Global;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import replacement.CcbAppsServer;

/**
 * The "own data" screens reached from Home's drawer: favourites, notes, Palavras and their editor,
 * history, messages and reading progress.
 */
public class OwnDataJobsTest extends AppTestBase {

    @Test
    public void favouritesListOpenShareRemoveSyncAndRemoveAll() throws Exception {
        // Home must exist before anything else, because its application context is the session
        // that every operation class and API client below is built from.
        HomeActivity home = launchHome();
        SessionApplication session = (SessionApplication) home.getApplicationContext();
        FavoriteOperations favorites = new FavoriteOperations(session, home);
        // Favourites are written locally before login, so the later sync is what first carries
        // them to the server.
        favorites.insertFavoriteVersicles(favorites.getVersiclesByVersicleNumbers("16", new Book("João", 3, 0)));
        favorites.insertFavoriteVersicles(favorites.getVersiclesByVersicleNumbers("1", new Book("Salmos", 23, 0)));
        int user = login(home, "own.fav@example.com");

        // The list shows the later insert first: Salmos at row 0, João at row 1, so positions
        // below depend on insert order.
        FavoritesActivity screen = fromDrawer(home, R.id.nav_favorite);
        snap(screen, "F1");
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("2", title(screen, R.id.total_words));
        assertEquals("Salmos 23.1", texts(row(list, 0)).get(0));
        assertEquals("João 3.16", texts(row(list, 1)).get(0));

        // Tapping a title both starts the verse screen and stores the chosen book in the session,
        // which is why the session is checked too.
        click(row(list, 1).findViewById(R.id.text_view_title));
        Intent verse = shadowOf(screen).getNextStartedActivity();
        assertEquals(VersicleActivity.class.getName(), verse.getComponent().getClassName());
        assertEquals("16", verse.getStringExtra("versicle"));
        assertEquals("João", session.getBookName());

        click(withText(row(list, 1), "Compartilhar"));
        // The share dialog copies through its neutral button; the clipboard is then read back
        // through `clip`.
        dialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(clip().startsWith("João 3.16"));

        // sync all sends the local favourites and merges the server's back
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.sync_versicles));
        waitFor(() -> shows(screen, "Favoritos sincronizados com sucesso!"));
        // Two entries on the server confirm the merge uploaded both local favourites for this
        // user.
        assertEquals(2, server.favorites(user).length());

        // Removing row 0 (Salmos) must reach the server first; the counter in the options menu
        // follows, leaving João alone at row 0.
        click(withText(row(list, 0), "Remover"));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> server.favorites(user).length() == 1);
        waitFor(() -> "1".equals(title(screen, R.id.total_words)));
        assertEquals("João 3.16", texts(row(list, 0)).get(0));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.remove_all));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "0".equals(title(screen, R.id.total_words)));
        assertEquals(0, server.favorites(user).length());
        assertEquals(0, favorites.getTotalCount());
        // With no favourites left, the empty-state label becomes visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_label).getVisibility());
    }

    @Test
    public void notesListOpenShareEditDeleteSyncAndRemoveAll() throws Exception {
        HomeActivity home = launchHome();
        SessionApplication session = (SessionApplication) home.getApplicationContext();
        NoteOperations notes = new NoteOperations(session, home);
        BookOperations books = new BookOperations(session, home);
        // Notes are keyed by a verse id looked up through BookOperations, not by book name and
        // numbers.
        notes.insertOrUpdate(books.getVersicleId("João", 3, 16), "Amor de Deus");
        notes.insertOrUpdate(books.getVersicleId("Salmos", 23, 1), "O pastor");
        int user = login(home, "own.notes@example.com");

        NotesActivity screen = fromDrawer(home, R.id.nav_notes);
        snap(screen, "N1");
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("2", title(screen, R.id.total_words));
        // Notes follow the same ordering as favourites: the later insert (Salmos) comes first.
        assertEquals("O pastor", text(row(list, 0), R.id.text_view_edition));

        click(row(list, 1).findViewById(R.id.text_view_title));
        assertEquals("16", shadowOf(screen).getNextStartedActivity().getStringExtra("versicle"));
        assertEquals("João", session.getBookName());

        click(withText(row(list, 0), "Compartilhar"));
        dialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(clip().endsWith("O pastor"));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.sync_notes));
        waitFor(() -> shows(screen, "Notas sincronizadas com sucesso!"));
        assertEquals(2, server.notes(user).length());

        // edit: saved locally, then at the server
        click(withText(row(list, 1), "Editar"));
        // The edit dialog's only text field is found by type in its decor view and overwritten
        // before confirming.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Deus amou o mundo");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shows(screen, "Nota salva na nuvem!"));
        assertEquals("Deus amou o mundo", text(row(list, 1), R.id.text_view_edition));
        // The server copy is matched as raw JSON text, so the edited note must arrive unchanged as
        // the value of the note field.
        assertTrue(server.notes(user).toString().contains("\"note\":\"Deus amou o mundo\""));

        click(withText(row(list, 0), "Remover"));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // Both conditions are polled together because the server delete and the counter refresh
        // finish on separate callbacks.
        waitFor(() -> server.notes(user).length() == 1 && "1".equals(title(screen, R.id.total_words)));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.remove_all));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "0".equals(title(screen, R.id.total_words)));
        assertEquals(0, server.notes(user).length());
        assertEquals(0, notes.getTotalCount());
    }

    @Test
    public void notesWrittenElsewhereShowOnReturnWithoutLogin() throws Exception {
        // The menu action is fired directly instead of through `fromDrawer`, so that
        // `nextController` can hand back the controller needed to drive lifecycle steps.
        HomeActivity home = launchHome();
        ((NavigationView) home.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_notes, 0);
        idleFor(1500);
        // The controller, not just the activity, is kept so the test can later pause and resume
        // the same instance.
        ActivityController<NotesActivity> screen = nextController(home);
        assertEquals("0", title(screen.get(), R.id.total_words));

        // a note written on the verse screen meanwhile
        new NoteOperations(session(), home).insertOrUpdate(new BookOperations(session(), home).getVersicleId("Salmos", 23, 1), "O pastor");
        // The full pause, stop, restart, start, resume sequence stands in for the user coming back
        // to this screen; the count changing from 0 to 1 shows the list is reloaded on return,
        // with no login involved.
        screen.pause().stop().restart().start().resume();
        idleFor(500);
        assertEquals("1", title(screen.get(), R.id.total_words));
        assertEquals("O pastor", text(row(screen.get().findViewById(R.id.listView), 0), R.id.text_view_edition));
    }

    @Test
    public void palavrasListNewSyncOpenEditRemoveRemoveAllAndReport() throws Exception {
        HomeActivity home = launchHome();
        SessionApplication session = (SessionApplication) home.getApplicationContext();
        int user = login(home, "own.words@example.com");
        // a Palavra saved at the server from elsewhere
        Word elsewhere = new Word(42, 3, 16, 17);
        elsewhere.setMessage("Deus amou o mundo");
        elsewhere.setPreacher("Paulo");
        // Saving through the API client directly leaves this Palavra on the server only, not on
        // the phone.
        call(r -> new CcbAppsWordApi(home).createOrUpdateWord(r, session, elsewhere));

        WordsActivity screen = fromDrawer(home, R.id.nav_word);
        // Before any sync the phone holds no Palavras, so the empty-state label shows even though
        // the server already has one.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_label).getVisibility());
        // new: the FAB opens the editor at Gênesis 1:1; saved offline it stays on the phone only
        click(screen.findViewById(R.id.fabNewWord));
        Intent fresh = shadowOf(screen).getNextStartedActivity();
        assertEquals("Gênesis", fresh.getStringExtra("bookName"));
        NoteWordActivity editor = start(fresh);
        ((EditText) editor.findViewById(R.id.edit_message)).setText("No princípio");
        // With the network off, the save keeps the Palavra on the phone only; the network is
        // turned back on afterwards so the sync below can run.
        setNetwork(false);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        setNetwork(true);

        // The screen is reopened from the drawer so the list reloads and includes the Palavra just
        // saved offline.
        screen = fromDrawer(home, R.id.nav_word);
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("1", title(screen, R.id.total_words));
        // An offline-new Palavra defaults to Gênesis 1, verses 1 to 1.
        assertEquals("Gênesis 1:1-1", texts(row(list, 0)).get(0));

        // sync all: the local Palavra goes up, the server's list comes back in its place
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.sync_versicles));
        // `words` is an effectively final copy of `screen`, which the polling lambdas need since
        // `screen` is reassigned earlier.
        WordsActivity words = screen;
        waitFor(() -> "2".equals(title(words, R.id.total_words)));
        snap(screen, "W1");
        assertEquals(2, server.words(user).length());
        // After the sync the server's list replaces the local one; the Palavra saved elsewhere
        // comes first and the uploaded one second.
        assertEquals("João 3:16-17", texts(row(list, 0)).get(0));
        assertEquals("Gênesis 1:1-1", texts(row(list, 1)).get(0));

        click(row(list, 0).findViewById(R.id.text_view_title));
        assertEquals("16", shadowOf(screen).getNextStartedActivity().getStringExtra("versicle"));
        assertEquals("João", session.getBookName());

        click(withText(row(list, 1), "Editar"));
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(NoteWordActivity.class.getName(), edit.getComponent().getClassName());
        // Edit opens the editor with the server id of the second server entry, matching the row
        // order just checked.
        assertEquals(server.words(user).getJSONObject(1).getInt("id"), edit.getIntExtra("id", 0));

        // Remove confirms through a dialog and must drop the count and the server list together.
        click(withText(row(list, 1), "Remover"));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "1".equals(title(words, R.id.total_words)));
        assertEquals(1, server.words(user).length());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.remove_all));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "0".equals(title(words, R.id.total_words)));
        assertEquals(0, server.words(user).length());

        // the "Relatório" tab shows the card that opens that app (from the store when missing)
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // Tab index 1 is the report tab; selecting it hides the Palavra list in favour of the
        // report card.
        tabs.getTabAt(1).select();
        idleFor(300);
        assertEquals(View.GONE, list.getVisibility());
        click(withText(screen.findViewById(R.id.card_relatorio), "Abrir Relatório"));
        assertEquals("market://details?id=appmaker.github.relatorioccb",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void palavraEditorSavesReferenceMessageDateTypeAndChurch() throws Exception {
        HomeActivity home = launchHome();
        int user = login(home, "own.editor@example.com");
        // The backend gets a visited church with id 7 for this user, which the editor's church
        // spinner loads after its sync button.
        server.addVisitedChurch(user, 7, "Vila Nova", "Campinas", "SP");
        WordsActivity words = fromDrawer(home, R.id.nav_word);
        click(words.findViewById(R.id.fabNewWord));
        NoteWordActivity editor = next(words);
        View root = editor.getWindow().getDecorView();
        Spinner books = editor.findViewById(R.id.books);
        // A new Palavra starts on Gênesis, the first entry of the book spinner.
        assertEquals("Gênesis", books.getSelectedItem());

        // Each choice goes through `choose`, which idles after selecting so the dependent chapter
        // and verse spinners can refill before the next one is set.
        choose(books, "João");
        choose(editor.findViewById(R.id.chapters), "3");
        choose(editor.findViewById(R.id.versiclesFrom), "16");
        choose(editor.findViewById(R.id.versiclesTo), "17");
        ((EditText) editor.findViewById(R.id.edit_message)).setText("Deus amou o mundo");
        ((EditText) editor.findViewById(R.id.edit_preacher)).setText("Paulo");
        click(editor.findViewById(R.id.date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 2 appears as month 03 in the field's
        // text.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idleFor(300);
        assertEquals("05/03/24", text(root, R.id.date));
        click(editor.findViewById(R.id.radio_type_private));
        // The two type radio buttons exclude each other: choosing private unchecks public.
        assertFalse(((RadioButton) editor.findViewById(R.id.radio_type_public)).isChecked());

        click(withText(root, "Sincronizar"));
        Spinner churches = editor.findViewById(R.id.visited_churches);
        // The spinner is polled until it holds two entries, which shows the church fetch has come
        // back, before choosing the church by name.
        waitFor(() -> churches.getCount() == 2);
        choose(churches, "Vila Nova");

        click(withText(root, "Ajuda"));
        // Confirming the help dialog opens the store page for the report app.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.relatorioccb", shadowOf(editor).getNextStartedActivity().getDataString());
        snap(editor, "W2");

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        waitFor(() -> server.words(user).length() == 1);
        JSONObject word = server.words(user).getJSONObject(0);
        // The whole saved record is compared field by field: private type is stored as public_type
        // 2, the chosen church as church_id 7 and the picked date in its short day/month/year
        // form.
        assertEquals("{\"id\":" + word.getInt("id") + ",\"user_id\":" + user + ",\"church_id\":7,\"book_ordination\":42,"
                + "\"chapter\":3,\"versicle_from\":16,\"versicle_to\":17,\"public_type\":2,\"message\":\"Deus amou o mundo\","
                + "\"preacher\":\"Paulo\",\"sent_date\":\"05/03/24\"}", word.toString().replace("\\/", "/"));
        // After an online save the local Paper copy carries the server id and is marked synced.
        List<Word> stored = Paper.book().read("words");
        assertEquals(word.getInt("id"), stored.get(0).getId());
        assertTrue(stored.get(0).isSynced());

        // unsaved changes: leaving asks first
        ((EditText) editor.findViewById(R.id.edit_message)).setText("Deus amou o mundo de tal maneira");
        // The home (up) item with an edited message does not finish; it raises a confirm dialog
        // whose negative button leaves without saving.
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(editor.isFinishing());
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void noteAndPalavraTextsWithAmpersandHashAndAccentsReachTheServerWhole() throws Exception {
        HomeActivity home = launchHome();
        SessionApplication session = (SessionApplication) home.getApplicationContext();
        // A local note is needed first, because the test edits an existing row rather than
        // creating one.
        new NoteOperations(session, home).insertOrUpdate(new BookOperations(session, home).getVersicleId("João", 3, 16), "Amor");
        int user = login(home, "own.encoded@example.com");

        NotesActivity notes = fromDrawer(home, R.id.nav_notes);
        click(withText(row(notes.findViewById(R.id.listView), 0), "Editar"));
        // Ampersand, hash and accents are the characters put at risk when text is sent as form or
        // URL data; the assertions require them to arrive exactly as typed.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Fé & obras, Tiago 2 #1");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> server.notes(user).length() == 1);
        assertEquals("Fé & obras, Tiago 2 #1", server.notes(user).getJSONObject(0).getString("note"));

        WordsActivity words = fromDrawer(home, R.id.nav_word);
        click(words.findViewById(R.id.fabNewWord));
        NoteWordActivity editor = next(words);
        ((EditText) editor.findViewById(R.id.edit_message)).setText("Pão & vinho #2");
        ((EditText) editor.findViewById(R.id.edit_preacher)).setText("Pedro & João");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        waitFor(() -> server.words(user).length() == 1);
        assertEquals("Pão & vinho #2", server.words(user).getJSONObject(0).getString("message"));
        assertEquals("Pedro & João", server.words(user).getJSONObject(0).getString("preacher"));
    }

    @Test
    public void historyListsReadChaptersAndOpensThem() throws Exception {
        HomeActivity home = launchHome();
        SessionApplication session = (SessionApplication) home.getApplicationContext();
        // `read` opens each chapter on the verse screen, which writes the history entry; the
        // Book's second argument is the chapter shown in the list (3, 23).
        read(home, new Book("João", 3, 21, 42));
        read(home, new Book("Salmos", 23, 150, 18));

        HistoryActivity screen = fromDrawer(home, R.id.nav_history);
        snap(screen, "R1");
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("2", title(screen, R.id.resultTotal));
        // History lists the most recently read chapter first.
        assertEquals("Salmos 23", texts(row(list, 0)).get(0));
        assertEquals("João 3", texts(row(list, 1)).get(0));

        // A history row responds to a click on the whole row, not on a title view, and puts both
        // book and chapter in the session.
        click(row(list, 1));
        assertEquals(VersicleActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("João", session.getBookName());
        assertEquals(3, session.getChapterNumber());
    }

    @Test
    public void messagesInboxOpenDeleteAndReceive() throws Exception {
        // a server of its own: its version notice must not reach other tests
        CcbAppsServer own = CcbAppsServer.start(0, null, null);
        System.setProperty("bibliaccb.backend", own.url());
        try {
            // The app entry registered here is what produces the outdated-version message asserted
            // below.
            own.putApp(2, 999, "9.9");
            HomeActivity home = launchHome();
            SessionApplication session = (SessionApplication) home.getApplicationContext();
            // Both the session and stored setting get the notification value, so what is read in
            // memory and what is persisted agree.
            session.setNotificationOrdinations("18");
            new SettingOperations().genericUpdateString(home, "notificationOrdinations", "18");
            // Sends the subscription-ended notice that later shows as the third message.
            new InAppService(session, home, home).sendMessageCancelled();
            fromDrawer(home, R.id.nav_messages);
            idleFor(1000);
            // The first visit to the messages screen pulls from the server; the poll waits until
            // Paper holds two stored messages before the screen is reopened.
            waitFor(() -> ((List<?>) Paper.book().read("messages")).size() == 2);

            MessageActivity screen = fromDrawer(home, R.id.nav_messages);
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.show_new_message));
            // Confirming this dialog brings in the new message, so three messages are shown; the
            // first figure of the counter (here 1) drops as messages are opened.
            dialogButton(AlertDialog.BUTTON_POSITIVE);
            snap(screen, "M1");
            ListView list = screen.findViewById(R.id.listView);
            assertEquals("1/3", title(screen, R.id.total_messages));
            String verse = text(row(list, 0), R.id.text_view_title);
            assertTrue(verse, verse.startsWith("Salmos "));
            // The expected title is built from the installed version name so the assertion does
            // not hard-code it.
            String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            assertEquals("Versão desatualizada: " + installed, text(row(list, 1), R.id.text_view_title));
            assertEquals("Assinatura encerrada", text(row(list, 2), R.id.text_view_title));

            click(row(list, 0).findViewById(R.id.text_view_title));
            assertEquals(VersicleActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // Opening the verse message drops the first figure from 1 to 0 while the total stays
            // 3.
            assertEquals("0/3", new Message().getQtyInbox());
            click(row(list, 1).findViewById(R.id.text_view_title));
            // Each message kind opens its own target: the verse screen, the store page of this
            // app, and the in-app purchase screen.
            assertEquals("market://details?id=com.github.velvirio.bibliaccb", shadowOf(screen).getNextStartedActivity().getDataString());
            click(row(list, 2).findViewById(R.id.text_view_title));
            assertEquals(InAppActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

            click(withText(row(list, 2), "Apagar"));
            dialogButton(AlertDialog.BUTTON_POSITIVE);
            // Deleting the third message takes the total from 3 to 2.
            assertEquals("0/2", title(screen, R.id.total_messages));

            screen.onOptionsItemSelected(new RoboMenuItem(R.id.remove_all));
            dialogButton(AlertDialog.BUTTON_POSITIVE);
            idleFor(600);
            assertEquals("0/0", title(screen, R.id.total_messages));
            // After removing all, the only items the list still reports are its footers, so no
            // message rows remain.
            assertEquals(list.getFooterViewsCount(), list.getCount());
        } finally {
            // Stopping in finally frees the port even when an assertion fails; the system property
            // is left as set.
            own.stop();
        }
    }

    @Test
    public void readingProgressTotalsConcludeSyncRestartAndReset() throws Exception {
        HomeActivity home = launchHome();
        // Gênesis 1 marked read on the verse screen before logging in
        VersicleActivity verses = read(home, new Book("Gênesis", 1, 50, 0));
        // Marking the chapter read happens before login, so the progress is local only until the
        // sync below.
        verses.updateReadingProgress(verses.findViewById(R.id.btn_reading_progress));
        int user = login(home, "own.progress@example.com");

        ReadingProgressActivity screen = fromDrawer(home, R.id.nav_progress);
        ListView list = screen.findViewById(R.id.listView);
        TextView total = screen.findViewById(R.id.tv_total);
        TextView percent = screen.findViewById(R.id.tv_percentage);
        assertEquals("1/1189 capítulos lidos", total.getText().toString());
        // 1 of 1189 chapters is about 0.08 percent, which truncates to 0.
        assertEquals("0 %", percent.getText().toString());
        assertEquals("Gênesis(1/50)", texts(row(list, 0)).get(1));

        // conclude Salmos: 151 of 1189 chapters are 12.7 %, shown truncated
        list.performItemClick(row(list, 18), 18, 18);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> total.getText().toString().startsWith("151/"));
        snap(screen, "P1");
        // Gênesis 1 plus the 150 chapters of Salmos make 151; 151/1189 is about 12.70 percent,
        // shown as 12 with the fraction dropped.
        assertEquals("12 %", percent.getText().toString());
        // Concluding uploads only Salmos, with its chapters listed by `range(150)` as 1 to 150
        // separated by commas.
        assertEquals("[{\"book_ordination\":18,\"chapters\":\"" + range(150) + "\"}]", server.progresses(user).toString());

        // sync: the local Gênesis reaches the server, Salmos stays
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.sync_all));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> server.progresses(user).length() == 2);
        // The local Gênesis progress reaches the server as book_ordination 0 with chapter list 1
        // and sorts before Salmos; the total stays 151 because nothing new was read.
        assertEquals("{\"book_ordination\":0,\"chapters\":\"1\"}", server.progresses(user).getJSONObject(0).toString());
        assertEquals("151/1189 capítulos lidos", total.getText().toString());

        // restart Salmos
        list.performItemClick(row(list, 18), 18, 18);
        // On an already-concluded book the negative button restarts it, removing its 150 chapters
        // locally and at the server.
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> total.getText().toString().startsWith("1/"));
        assertEquals(1, server.progresses(user).length());

        // reset all
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.reboot_progress));
        // Reset clears progress on both sides, taking the total to 0.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> total.getText().toString().startsWith("0/"));
        assertEquals(0, server.progresses(user).length());
    }

    // ---- rules ----

    @Test
    public void syncMergesFavouritesAndNotesWhilePalavrasTakeTheServerList() throws Exception {
        HomeActivity home = launchHome();
        SessionApplication session = (SessionApplication) home.getApplicationContext();
        int user = login(home, "own.merge@example.com");
        // saved at the server from another phone
        call(r -> new CcbAppsFavoritesApi(home).syncVersicle(r, user, "save", "João", 3, 16));
        call(r -> new CcbAppsNotesApi(home).syncVersicle(r, session, "save", new Note("Amor de Deus", "João", 3, 16, 0)));
        // on this phone, not synced yet
        FavoriteOperations favorites = new FavoriteOperations(session, home);
        // These entries are local only, so each sync below must combine a server-only item with a
        // phone-only item.
        favorites.insertFavoriteVersicles(favorites.getVersiclesByVersicleNumbers("1", new Book("Salmos", 23, 0)));
        NoteOperations notes = new NoteOperations(session, home);
        notes.insertOrUpdate(new BookOperations(session, home).getVersicleId("Salmos", 23, 1), "O pastor");

        FavoritesActivity favoritesScreen = fromDrawer(home, R.id.nav_favorite);
        favoritesScreen.onOptionsItemSelected(new RoboMenuItem(R.id.sync_versicles));
        // Favourites and notes merge: after sync each list holds its server item and its local
        // item, two apiece.
        waitFor(() -> "2".equals(title(favoritesScreen, R.id.total_words)));
        assertEquals(2, server.favorites(user).length());

        NotesActivity notesScreen = fromDrawer(home, R.id.nav_notes);
        notesScreen.onOptionsItemSelected(new RoboMenuItem(R.id.sync_notes));
        waitFor(() -> "2".equals(title(notesScreen, R.id.total_words)));
        assertTrue(texts(notesScreen.findViewById(R.id.listView)).containsAll(Arrays.asList("O pastor", "Amor de Deus")));
        assertEquals(2, server.notes(user).length());

        // Palavras: what the server no longer holds leaves the phone too
        Word first = new Word(0, 1, 1, 2);
        first.setMessage("No princípio");
        // `call` returns the server's answer, from which the new Palavra's id is read for the
        // delete further down.
        int firstId = call(r -> new CcbAppsWordApi(home).createOrUpdateWord(r, session, first)).getInt("id");
        WordsActivity words = fromDrawer(home, R.id.nav_word);
        words.onOptionsItemSelected(new RoboMenuItem(R.id.sync_versicles));
        waitFor(() -> "1".equals(title(words, R.id.total_words)));
        final Boolean[] deleted = new Boolean[1];
        // The delete reports back through a callback; the single-element array lets the lambda
        // record the result so it can be polled until set.
        new CcbAppsWordApi(home).delete(firstId, r -> deleted[0] = r);
        waitFor(() -> deleted[0] != null);
        Word second = new Word(18, 23, 1, 6);
        second.setMessage("O Senhor é o meu pastor");
        call(r -> new CcbAppsWordApi(home).createOrUpdateWord(r, session, second));
        words.onOptionsItemSelected(new RoboMenuItem(R.id.sync_versicles));
        waitFor(() -> shows(words, "Dados atualizados com sucesso!"));
        // Paper ends with one Palavra, the second one: the first, deleted on the server, left the
        // phone too, so the server's list replaces the local one instead of merging.
        List<Word> stored = Paper.book().read("words");
        assertEquals(1, stored.size());
        assertEquals("O Senhor é o meu pastor", stored.get(0).getMessage());
        assertEquals("Salmos 23:1-6", texts(row(words.findViewById(R.id.listView), 0)).get(0));
    }

    @Test
    public void emptyMessageAndSyncWithoutLoginAreRefused() throws Exception {
        HomeActivity home = launchHome();
        WordsActivity words = fromDrawer(home, R.id.nav_word);
        click(words.findViewById(R.id.fabNewWord));
        NoteWordActivity editor = next(words);
        // Saving with an empty message is refused with a message, and Paper's list (read with an
        // empty default) stays empty.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        idleFor(300);
        assertTrue(shows(editor, "A mensagem é um campo obrigatório, não pode estar vazio..."));
        assertEquals(0, Paper.book().read("words", new ArrayList<Word>()).size());

        FavoritesActivity favorites = fromDrawer(home, R.id.nav_favorite);
        // Syncing favourites without a logged-in user raises a login dialog rather than calling
        // the server.
        favorites.onOptionsItemSelected(new RoboMenuItem(R.id.sync_versicles));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Necessário Login"));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineActionsNameWhatNeedsTheNetwork() throws Exception {
        HomeActivity home = launchHome();
        // Network stays off for the whole test; each action shown must name the network instead of
        // failing silently.
        setNetwork(false);
        ReadingProgressActivity progress = fromDrawer(home, R.id.nav_progress);
        ListView list = progress.findViewById(R.id.listView);
        // Row 0 is any book; concluding needs the network, as does syncing progress.
        list.performItemClick(row(list, 0), 0, 0);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows(progress, "Conecte-se a internet para concluir o progresso neste livro"));
        progress.onOptionsItemSelected(new RoboMenuItem(R.id.sync_all));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows(progress, "Conecte-se a internet para sincronizar o progresso"));

        FavoritesActivity favorites = fromDrawer(home, R.id.nav_favorite);
        // Removing all favourites checks the network before asking anything, so only idling is
        // needed before the message shows.
        favorites.onOptionsItemSelected(new RoboMenuItem(R.id.remove_all));
        idleFor(300);
        assertTrue(shows(favorites, "Conecte-se a internet para remover os versículos"));
    }

    @Test
    public void editorOfAPalavraOfJoaoPreselectsJoaoAndItsVerses() throws Exception {
        HomeActivity home = launchHome();
        SessionApplication session = (SessionApplication) home.getApplicationContext();
        // Order 1 is alphabetical per the `order` helper, which makes 1 João come before João in
        // the book spinner.
        order(session, 1);
        int user = login(home, "own.joao@example.com");
        // Book 42 is João; chapter 4, verse 1 to 1.
        Word word = new Word(42, 4, 1, 1);
        word.setMessage("A mulher samaritana");
        call(r -> new CcbAppsWordApi(home).createOrUpdateWord(r, session, word));
        WordsActivity words = fromDrawer(home, R.id.nav_word);
        words.onOptionsItemSelected(new RoboMenuItem(R.id.sync_versicles));
        waitFor(() -> "1".equals(title(words, R.id.total_words)));

        click(withText(row(words.findViewById(R.id.listView), 0), "Editar"));
        NoteWordActivity editor = next(words);
        // alphabetical order puts "1 João" before "João"
        assertEquals("João", ((Spinner) editor.findViewById(R.id.books)).getSelectedItem());
        // João 4 holds one verse here, 1 João 4 holds verses 7 to 12
        assertEquals(1, ((Spinner) editor.findViewById(R.id.versiclesFrom)).getCount());
    }

    @Test
    public void editorOfAStoredPalavraKeepsItsReferenceAndOneNoLongerStoredCloses() throws Exception {
        HomeActivity home = launchHome();
        // Stored straight into Paper with local id 1, with no login or server involved.
        Word stored = new Word(42, 3, 16, 17);
        stored.setMessage("Deus amou o mundo");
        // The local id is what links the list row to the editor, and what the final check below
        // looks up.
        stored.setLocalId(1);
        Paper.book().write("words", new ArrayList<>(Arrays.asList(stored)));
        WordsActivity words = fromDrawer(home, R.id.nav_word);
        click(withText(row(words.findViewById(R.id.listView), 0), "Editar"));
        NoteWordActivity editor = next(words);
        assertEquals("João", ((Spinner) editor.findViewById(R.id.books)).getSelectedItem());
        assertEquals("3", ((Spinner) editor.findViewById(R.id.chapters)).getSelectedItem());
        assertEquals("16", ((Spinner) editor.findViewById(R.id.versiclesFrom)).getSelectedItem());
        assertEquals("17", ((Spinner) editor.findViewById(R.id.versiclesTo)).getSelectedItem());
        // nothing was changed, so leaving asks nothing
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(editor.isFinishing());

        // Local id 2 matches no stored Palavra, so the editor finishes as soon as it starts.
        NoteWordActivity gone = start(new Intent(context, NoteWordActivity.class).putExtra("localId", 2));
        assertTrue(gone.isFinishing());
    }

    @Test
    public void historyNamesTheBooksReadInDateOrder() throws Exception {
        HomeActivity home = launchHome();
        SessionApplication session = (SessionApplication) home.getApplicationContext();
        // Order 2 is date order; the history still names the book and opens it.
        order(session, 2);
        read(home, new Book("João", 3, 21, 42));
        HistoryActivity screen = fromDrawer(home, R.id.nav_history);
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("João 3", texts(row(list, 0)).get(0));
        click(row(list, 0));
        assertEquals("João", session.getBookName());
    }

    @Test
    public void aServerMessageOpensNothingAndDeletingItKeepsTheVerseMessages() throws Exception {
        // A backend of its own with one plain server message; the property is set before Home
        // launches so the app reads from it.
        CcbAppsServer own = CcbAppsServer.start(0, null, null);
        System.setProperty("bibliaccb.backend", own.url());
        try {
            own.addMessage("Aviso", "Culto especial no domingo", null);
            HomeActivity home = launchHome();
            fromDrawer(home, R.id.nav_messages);
            idleFor(1000);
            // The read with an empty-list default avoids a null before the first fetch has stored
            // anything.
            waitFor(() -> Paper.book().read("messages", new ArrayList<Message>()).size() == 1);

            MessageActivity screen = fromDrawer(home, R.id.nav_messages);
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.show_new_message));
            dialogButton(AlertDialog.BUTTON_POSITIVE);
            ListView list = screen.findViewById(R.id.listView);
            // The server message sits at row 1 once the new-message dialog is confirmed.
            assertEquals("Aviso", text(row(list, 1), R.id.text_view_title));
            click(row(list, 1).findViewById(R.id.text_view_title));
            // Tapping a plain server message starts no activity.
            assertNull(shadowOf(screen).getNextStartedActivity());

            click(withText(row(list, 1), "Apagar"));
            dialogButton(AlertDialog.BUTTON_POSITIVE);
            // Deleting the server message leaves one verse message, read through the counter.
            assertEquals("1/1", title(screen, R.id.total_messages));
        } finally {
            own.stop();
        }
    }

    // ---- helpers ----

    /** Logs in as LoginCodeActivity does: code requested and confirmed at the server, session saved. */
    private int login(Activity activity, String email) throws Exception {
        // Follows the two-step email code login: request a code, then confirm it with the code the
        // backend recorded for that address.
        SessionApplication session = (SessionApplication) activity.getApplicationContext();
        CcbAppsApi api = new CcbAppsApi(activity, session);
        call(r -> api.postValidationCode(r, email));
        // The user id comes out of the confirm response's user object; an empty answer from a
        // failed call makes this getJSONObject throw.
        int id = call(r -> api.confirmValidationCode(r, email, server.validationCode(email))).getJSONObject("user").getInt("id");
        session.setUserId(id);
        session.setProfileName(email);
        session.setProfileEmail(email);
        // The session fields written here mirror what the login screen writes, and `setupProfile`
        // stores them, so later screens see a logged-in user.
        session.setLoginType(4);
        new SettingOperations().setupProfile(context, session);
        return id;
    }

    /** Runs one request of the app's API clients and waits for its answer (empty when it failed). */
    private JSONObject call(Consumer<AsyncResponseJsonObject> request) throws Exception {
        // A one-element array lets the callback lambda hand its result out, since a captured local
        // must be effectively final.
        final JSONObject[] answer = new JSONObject[1];
        // A null answer is turned into an empty JSONObject so the wait still ends; callers can
        // tell a failure by the missing keys.
        request.accept(r -> answer[0] = r == null ? new JSONObject() : r);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** The book order setting, set as the settings screen sets it (0 normal, 1 alphabetical, 2 date). */
    private void order(SessionApplication session, int order) {
        // Set in the session for screens already running and in the stored settings for screens
        // that read them on start.
        session.setAlphabeticalOrder(order);
        new SettingOperations().genericUpdateInt(context, "alphabeticalOrder", order);
    }

    /** Opens a chapter on the verse screen as Global does for a chosen book; that saves the history. */
    private VersicleActivity read(Activity from, Book book) throws Exception {
        // Global starts the verse screen for the given book; `next` picks up the started activity
        // and the idle lets its history write finish.
        new Global((SessionApplication) from.getApplicationContext(), from).goToVersiclesByBook(book);
        VersicleActivity verses = next(from);
        idleFor(1500);
        return verses;
    }

    private void choose(Spinner spinner, String value) {
        // Linear scan over the spinner's items comparing with equals, so the value must match the
        // item's text exactly.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // Idling after the selection lets the listeners that refill dependent spinners run
                // before the next choice.
                idleFor(300);
                return;
            }
        }
        // A missing value fails the test at once rather than leaving the spinner on its old
        // choice.
        throw new AssertionError(value + " is not offered");
    }

    /**
     * Builds the chapter list as stored at the server: range(3) gives 1,2,3; the loop starts at 2,
     * so range(1) and any smaller value give just 1.
     */
    private static String range(int last) {
        StringBuilder out = new StringBuilder("1");
        for (int i = 2; i <= last; i++) {
            out.append(',').append(i);
        }
        return out.toString();
    }

    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; it throws if nothing was ever copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static boolean shows(Activity activity, String text) {
        // True only when some text in the activity's window matches the string exactly.
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity, int item) {
        // The counters live in the options menu as item titles, so this reads them through the
        // shadow's menu.
        return String.valueOf(shadowOf(activity).getOptionsMenu().findItem(item).getTitle());
    }

    /** The row view of a list position, laid out as the screen shows it. */
    private static View row(ListView list, int position) {
        // A fixed 1080 by 1920 measure and layout makes the ListView create its child views, which
        // do not exist until laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Children are indexed from the first visible position, so a position outside the screen
        // returns null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void click(View view) {
        // Idling after the click lets posted work, dialogs and started activities settle before
        // the next check.
        view.performClick();
        idleFor(500);
    }

    /**
     * Clicks a button of the most recent dialog, which must be an AndroidX AlertDialog or the cast
     * fails; the idle lets its handler finish.
     */
    private void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idleFor(500);
    }
}
