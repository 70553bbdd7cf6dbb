/*
 * Covers the chapter list and grid, the book-details dialog, and the search screen with its
 * scopes, filters and input checks. Tests reach the screens from Home by tapping a book in Home's
 * list or choosing the search menu item. Where read marks matter, they first seed reading progress
 * in Paper. Searches type into the action bar's field and fire the search editor action. The
 * intent handed to the result screen is kept in lastSearch, so a test that opens the result screen
 * must search first. Results are compared as reference prefixes cut from each result line.
 */
package com.github.velvirio.bibliaccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.ReadingProgress;
import com.google.android.material.button.MaterialButtonToggleGroup;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs C1-C4 (chapters) and S1-S2 (search), with the search's scopes, filters and checks. */
public class ChapterSearchJobsTest extends AppTestBase {

    @Test
    public void c1_chapterListWithTitlesAndReadMarks_tapOpensVerses() throws Exception {
        // Seeded after hostUp has emptied the Paper book and before Home launches.
        seedRead(42, 3); // João 3 read
        ChapterActivity chapters = openChapters(launchHome(), "João");
        ListView list = chapters.findViewById(R.id.listView);
        // One row per chapter, 21 in all; rows 0 and 2 hold the first and third chapters.
        assertEquals(21, list.getAdapter().getCount());
        TextView first = list.getChildAt(0).findViewById(R.id.text_view_chapter);
        TextView third = list.getChildAt(2).findViewById(R.id.text_view_chapter);
        assertTrue(first.getText().toString().startsWith("1 - O Verbo se fez carne"));
        assertTrue(third.getText().toString().startsWith("3 - Jesus e Nicodemos"));
        // An unread chapter's text carries no colour span; the read one carries exactly one
        // foreground span, with colour 0xFF808080.
        assertEquals(0, colours(first).size());
        assertEquals(Arrays.asList(0xFF808080), colours(third));
        snap(chapters, "C1");

        // Tapping position 2 sets the session's book, chapter 3 (position plus one) and last
        // chapter 21 before VersicleActivity starts.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent verses = shadowOf(chapters).getNextStartedActivity();
        assertEquals(VersicleActivity.class.getName(), verses.getComponent().getClassName());
        assertEquals("João", session().getBookName());
        assertEquals(3, session().getChapterNumber());
        assertEquals(21, session().getLastChapterNumber());
    }

    @Test
    public void c2_toggleListAndGrid_remembered() throws Exception {
        HomeActivity home = launchHome();
        ChapterActivity chapters = openChapters(home, "Salmos");
        // The button swaps list and grid and stores the choice under gridStyleChapter.
        chapters.findViewById(R.id.fabChangeView).performClick();
        idleFor(100);
        GridView grid = chapters.findViewById(R.id.gridview_chapter);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, chapters.findViewById(R.id.listView).getVisibility());
        assertTrue(prefs().getBoolean("gridStyleChapter", false));
        assertEquals(150, grid.getAdapter().getCount());
        assertTrue(texts(grid).containsAll(Arrays.asList("1", "2", "23")));
        snap(chapters, "C2");
        // Positions count from 0, so cell 22 opens chapter 23, while the last chapter stays at the
        // book's 150.
        grid.performItemClick(null, 22, 22);
        assertEquals(VersicleActivity.class.getName(), shadowOf(chapters).getNextStartedActivity().getComponent().getClassName());
        assertEquals(23, session().getChapterNumber());
        assertEquals(150, session().getLastChapterNumber());

        // A second chapter screen starts in the stored grid style; toggling back shows the list
        // and writes false.
        ChapterActivity again = openChapters(home, "Gênesis");
        assertEquals(View.VISIBLE, again.findViewById(R.id.gridview_chapter).getVisibility());
        again.findViewById(R.id.fabChangeView).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.listView).getVisibility());
        assertFalse(prefs().getBoolean("gridStyleChapter", true));
    }

    @Test
    public void c3_searchWithinTheBook_preselectsItAlsoInAlphabeticalOrder() throws Exception {
        // apply() updates the in-memory preferences at once, so the screens opened next already
        // see the alphabetical order.
        prefs().edit().putInt("alphabeticalOrder", 1).apply(); // as the settings screen stores it
        ChapterActivity chapters = openChapters(launchHome(), "João");
        chapters.onOptionsItemSelected(new RoboMenuItem(R.id.search_all));
        SearchActivity search = next(chapters);
        // Searching from a chapter screen pre-checks the book scope and selects the current book
        // in the enabled spinner, even with the alphabetical order set.
        assertEquals(R.id.btn_book, ((MaterialButtonToggleGroup) search.findViewById(R.id.button_group)).getCheckedButtonId());
        Spinner books = search.findViewById(R.id.books);
        assertTrue(books.isEnabled());
        assertEquals("João - João", books.getSelectedItem().toString());
        assertEquals(Arrays.asList("João 3.1", "João 3.4", "João 3.9"), refs(search(search, "nicodemos")));
        snap(search, "C3");
    }

    @Test
    public void c4_bookDetailsDialog() throws Exception {
        // Three of 21 chapters read gives 3/21, and 3 × 100 / 21 = 14.28 shows as 14%.
        seedRead(42, 1, 3, 14);
        ChapterActivity chapters = openChapters(launchHome(), "João");
        chapters.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        String shown = String.join("|", dialogTexts());
        assertTrue(shown, shown.contains("João - João"));
        assertTrue(shown, shown.contains("Progresso: 14% (3/21)"));
        assertTrue(shown, shown.contains("O evangelho de Jesus Cristo, o Filho de Deus"));
        assertTrue(shown, shown.contains("Autor: João"));
        assertTrue(shown, shown.contains("Testamento: Novo"));
    }

    @Test
    public void s1_searchFromHome_inTheNewTestament_withHelp() throws Exception {
        SearchActivity search = openSearch();
        // The extra-options button is pressed once to reach help, and again after the help dialog.
        search.findViewById(R.id.btn_more).performClick();
        search.findViewById(R.id.btn_more_help).performClick();
        assertTrue(dialogTexts().contains("Ajuda: Como pesquisar palavras"));
        search.findViewById(R.id.btn_more).performClick();

        // The New Testament scope keeps nine verses; the same query over the whole Bible finds
        // thirteen, the other four being in Gênesis.
        search.findViewById(R.id.btn_new).performClick();
        List<String> found = search(search, "luz");
        assertEquals(Arrays.asList("João 1.4", "João 1.5", "João 1.7", "João 1.8", "João 1.9",
                "João 3.19", "João 3.20", "João 3.21", "Apocalipse 22.5"), refs(found));
        assertEquals("Pesquisando 'luz' em Novo Testamento", ((TextView) search.findViewById(R.id.searching_text)).getText().toString());
        snap(search, "S1");
    }

    @Test
    public void s2_results30AtATime_counter_highlight_tapOpensVerse() throws Exception {
        SearchActivity search = openSearch();
        // All 1179 matches travel in the result intent, while the result screen lists them 30 at a
        // time.
        assertEquals(1179, search(search, "texto").size());
        // The search screen only asked for the result screen; start() builds it from the intent
        // the last search() kept.
        SearchResultActivity results = start(lastSearch);
        idleFor(100);
        ListView list = results.findViewById(R.id.listView);
        assertEquals(30, list.getAdapter().getCount());
        // The counter reads rows loaded over total matches.
        assertTrue(texts(results.getWindow().getDecorView()).contains("30/1179"));
        TextView row = list.getChildAt(0).findViewById(R.id.text_view_search_result);
        Spanned text = (Spanned) row.getText();
        // The first foreground span of the first row must cover exactly the query word.
        ForegroundColorSpan mark = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("texto", text.subSequence(text.getSpanStart(mark), text.getSpanEnd(mark)).toString());
        assertTrue(text.toString().startsWith("Gênesis 2.1 - (texto deste capítulo"));
        snap(results, "S2");

        // Selecting the last loaded row, index 29, loads the next 30, giving 60 rows and the
        // counter 60/1179.
        list.setSelection(29);
        idleFor(500);
        assertEquals(60, list.getAdapter().getCount());
        assertTrue(texts(results.getWindow().getDecorView()).contains("60/1179"));

        // Row 0 opens Gênesis 2, with the verse passed as the string extra "1".
        list.performItemClick(null, 0, 0);
        Intent verse = shadowOf(results).getNextStartedActivity();
        assertEquals(VersicleActivity.class.getName(), verse.getComponent().getClassName());
        assertEquals("1", verse.getStringExtra("versicle"));
        assertEquals("Gênesis", session().getBookName());
        assertEquals(2, session().getChapterNumber());
    }

    @Test
    public void s2_allWordsHighlight_eachWordMarkedInTheVerseText() throws Exception {
        SearchActivity search = openSearch();
        search.findViewById(R.id.btn_more).performClick();
        search.findViewById(R.id.all_words).performClick();
        // In all-words mode the first row's text, trimmed, must equal the first result string and
        // carry one span per query word, in query order.
        List<String> found = search(search, "coração red");
        SearchResultActivity results = start(lastSearch);
        idleFor(100);
        TextView row = ((ListView) results.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.text_view_search_result);
        Spanned text = (Spanned) row.getText();
        assertEquals(found.get(0), text.toString().trim());
        List<String> marked = new ArrayList<>();
        for (ForegroundColorSpan mark : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            marked.add(text.subSequence(text.getSpanStart(mark), text.getSpanEnd(mark)).toString());
        }
        assertEquals(Arrays.asList("coração", "red"), marked);
    }

    @Test
    public void searchScopesAndFilters() throws Exception {
        SearchActivity search = openSearch();
        // The default scope covers the whole Bible: thirteen verses.
        assertEquals(13, search(search, "luz").size());
        search.findViewById(R.id.btn_old).performClick();
        assertEquals(Arrays.asList("Gênesis 1.3", "Gênesis 1.4", "Gênesis 1.5", "Gênesis 1.18"), refs(search(search, "luz")));
        search.findViewById(R.id.btn_book).performClick();
        Spinner books = search.findViewById(R.id.books);
        // Selects spinner index 65, where only one verse matches.
        books.setSelection(65);
        idleFor(100);
        assertEquals(Arrays.asList("Apocalipse 22.5"), refs(search(search, "luz")));
        // Puts the scope back to the default before the filter checks.
        search.findViewById(R.id.btn_default).performClick();

        assertEquals(10, search(search, "ama").size());
        search.findViewById(R.id.whole_word).performClick();
        // Without whole-word matching the fragment hits ten verses; with it, only three.
        assertEquals(Arrays.asList("João 3.35", "1 João 4.7", "1 João 4.8"), refs(search(search, "ama")));

        search.findViewById(R.id.on_titles).performClick();
        // Turning title search on switches whole-word off, so the title query runs without it.
        assertFalse(((SwitchCompat) search.findViewById(R.id.whole_word)).isChecked());
        List<String> titles = search(search, "amor");
        assertEquals(1, titles.size());
        assertTrue(titles.get(0).startsWith("1 João 4."));

        search.findViewById(R.id.own_name).performClick();
        assertFalse(((SwitchCompat) search.findViewById(R.id.on_titles)).isChecked());
        // With own-name on, the capitalised query matches a single verse.
        assertEquals(Arrays.asList("Gênesis 1.5"), refs(search(search, "Dia")));
        // A second click turns own-name off again before the word-mode checks.
        search.findViewById(R.id.own_name).performClick();

        search.findViewById(R.id.btn_more).performClick();
        search.findViewById(R.id.all_words).performClick();
        // All-words keeps only verses that contain both words.
        assertEquals(Arrays.asList("Gênesis 1.3", "Gênesis 1.4", "Gênesis 1.5", "Gênesis 1.18", "João 3.21", "Apocalipse 22.5"),
                refs(search(search, "deus luz")));
        search.findViewById(R.id.no_words).performClick();
        assertFalse(((SwitchCompat) search.findViewById(R.id.all_words)).isChecked());
        assertEquals(Arrays.asList("Gênesis 1.3", "João 1.4", "João 1.7", "João 1.8", "João 1.9", "João 3.20", "João 3.21", "Apocalipse 22.5"),
                refs(search(search, "luz -trevas")));
        search.findViewById(R.id.any_words).performClick();
        // Any-words treats tilde-prefixed words as alternatives and lists verses that hold either.
        assertEquals(Arrays.asList("João 3.1", "João 3.4", "João 3.9", "João 14.5"), refs(search(search, "~nicodemos ~tomé")));
    }

    @Test
    public void searchMistakes_areCheckedBeforeSearching() throws Exception {
        SearchActivity search = openSearch();
        // search() returns null when the screen started nothing, meaning a check stopped the
        // search and showed a dialog instead.
        assertNull(search(search, " a "));
        assertTrue(dialogTexts().contains("A pesquisa deve conter mais de uma letra"));

        assertNull(search(search, "Jó"));
        assertTrue(dialogTexts().contains("Atenção, pesquisas com duas letras:"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(((SwitchCompat) search.findViewById(R.id.own_name)).isChecked());
        // The positive answer turns own-name on and runs the search at once, with ownName true in
        // the intent.
        assertTrue(shadowOf(search).getNextStartedActivity().getBooleanExtra("ownName", false));
        search.findViewById(R.id.own_name).performClick();

        assertNull(search(search, "luz -trevas"));
        assertTrue(dialogTexts().contains("Você digitou -(traço) em sua pesquisa"));
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(((SwitchCompat) search.findViewById(R.id.no_words)).isChecked());
        // The neutral answer switches to no-words mode and searches, giving the same eight verses
        // as the scope test.
        assertEquals(8, shadowOf(search).getNextStartedActivity().getStringArrayListExtra("result").size());

        // In no-words mode, a query without a minus is refused.
        assertNull(search(search, "luz trevas"));
        assertTrue(String.join("|", dialogTexts()).contains("exige a utilização de traço(-)"));
        search.findViewById(R.id.all_words).performClick();
        assertNull(search(search, "luz"));
        // Turning all-words on switches no-words off; all-words then refuses a single word and
        // refuses any word shorter than three letters.
        assertTrue(String.join("|", dialogTexts()).contains("Digite pelo menos duas palavras"));
        assertNull(search(search, "luz jo"));
        assertTrue(String.join("|", dialogTexts()).contains("cada palavra possuir pelo menos três letras"));
    }

    @Test
    public void s1_searchButton_usableAgainAfterAdjustingOrCancelling() throws Exception {
        HomeActivity home = launchHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search_all));
        // A screen whose action bar gives no search field: the layout's own field and button show.
        ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, SearchActivity.class), 0);
        info.theme = R.style.Theme_MaterialComponents_Light_NoActionBar;
        // The theme is changed before next() builds the activity, so the new screen is created
        // with it.
        shadowOf(context.getPackageManager()).addOrUpdateActivity(info);
        SearchActivity search = next(home);
        assertEquals(View.VISIBLE, search.findViewById(R.id.layoutSearch).getVisibility());
        EditText field = search.findViewById(R.id.searchCriteria);
        Button submit = search.findViewById(R.id.submitBtn);

        field.setText("Jó");
        // checkedPerformClick throws if the button is disabled or hidden, so each later press also
        // proves the button became usable again after the dialog was cancelled or answered.
        shadowOf(submit).checkedPerformClick();
        ShadowDialog.getLatestDialog().cancel(); // back, or a tap beside the dialog
        idleFor(300);
        shadowOf(submit).checkedPerformClick();
        clickDialog(DialogInterface.BUTTON_NEUTRAL); // "Ajustar"
        search.findViewById(R.id.own_name).performClick();
        shadowOf(submit).checkedPerformClick();
        idleFor(300);
        // With own-name on, the two-letter query passes its checks and reaches the result screen.
        assertEquals(SearchResultActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        idleFor(2000);
        search.findViewById(R.id.own_name).performClick();

        field.setText("luz -trevas");
        shadowOf(submit).checkedPerformClick();
        ShadowDialog.getLatestDialog().cancel();
        idleFor(300);
        shadowOf(submit).checkedPerformClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE); // "Cancelar"
        field.setText("~luz ~trevas");
        shadowOf(submit).checkedPerformClick();
        clickDialog(DialogInterface.BUTTON_NEUTRAL); // "Cancelar"
        field.setText("luz");
        shadowOf(submit).checkedPerformClick();
        idleFor(300);
        // After the cancelled dialogs, a plain query still searches and hands on all thirteen
        // verses.
        assertEquals(13, shadowOf(search).getNextStartedActivity().getStringArrayListExtra("result").size());
    }

    // ---- helpers ----

    private Intent lastSearch;

    /** Reading progress as the app stores it in Paper: the given chapters of one book read. */
    private void seedRead(int ordination, Integer... chapters) {
        // Writes 66 entries, indices 0 to 65, all empty except the given index, replacing the
        // whole stored list.
        Paper.init(context);
        List<ReadingProgress> all = new ArrayList<>();
        for (int i = 0; i < 66; i++) {
            all.add(new ReadingProgress(i, new ArrayList<>(i == ordination ? Arrays.asList(chapters) : new ArrayList<Integer>()), false));
        }
        Paper.book().write("reading_progress", all);
    }

    /**
     * Finds the book by name among Home's adapter items and clicks its position; the next() call
     * builds the chapter screen, and a missing name fails with an AssertionError.
     */
    private ChapterActivity openChapters(HomeActivity home, String bookName) throws Exception {
        ListView list = home.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Book) list.getAdapter().getItem(i)).getName().equals(bookName)) {
                list.performItemClick(null, i, i);
                return next(home);
            }
        }
        throw new AssertionError("no book " + bookName);
    }

    private SearchActivity openSearch() throws Exception {
        HomeActivity home = launchHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search_all));
        return next(home);
    }

    /** Types in the action bar's field and presses search; the results handed to the result screen, or null. */
    private List<String> search(SearchActivity search, String text) {
        // The field lives in the action bar's custom view, so this needs a screen that has an
        // action bar.
        EditText field = search.getSupportActionBar().getCustomView().findViewById(R.id.searchfield);
        field.setText(text);
        // Fires the search key's action on the field, as the keyboard would, then allows 300 ms
        // for the checks and any dialog.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleFor(300);
        // getNextStartedActivity consumes the recorded intent, so a later search sees only intents
        // started after this one.
        lastSearch = shadowOf(search).getNextStartedActivity();
        return lastSearch == null ? null : lastSearch.getStringArrayListExtra("result");
    }

    /** "João 3.16 - Porque ..." gives "João 3.16". */
    private static List<String> refs(List<String> results) {
        List<String> out = new ArrayList<>();
        // Each result must contain " - "; otherwise indexOf gives -1 and substring throws.
        for (String result : results) out.add(result.substring(0, result.indexOf(" - ")));
        return out;
    }

    private static List<Integer> colours(TextView view) {
        List<Integer> out = new ArrayList<>();
        Spanned text = (Spanned) view.getText();
        // The view's text must be a Spanned; foreground colours come back in span order, as an
        // empty list when there are none.
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) out.add(span.getForegroundColor());
        return out;
    }
}
