/*
 * Robolectric tests drive the dictionary, themes, maps, doctrine, about and companion-app screens
 * through their real activities, checking what each shows and which intent it starts next. Each
 * test launches the home screen or starts an activity directly, using helpers inherited from
 * AppTestBase. It then acts on views by clicks, menu items or typed text, and reads the outcome
 * from the latest shadow dialog, the shadow activity's next started intent, or the book and
 * chapter held in the shared session. Some tests seed state first: a JPEG in mapDir or the
 * downloads folder, a dictionary row, a granted storage permission, network off, or an installed
 * package.
 */
package com.github.velvirio.bibliaccb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.velvirio.bibliaccb.utils.TouchImageView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The reference screens (D1, D2, E1, A1, O1, B1, B2) and the rules they rest on. */
public class ReferenceJobsTest extends AppTestBase {

    /**
     * The one permission the map screen checks before fetching a map; grantStorage grants it and
     * the permission test hands it back in onRequestPermissionsResult.
     */
    private static final String WRITE_STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Starts the screen with a bare explicit intent through the base class's start, so a test can
     * skip the drawer when the route there is not under test.
     */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        return start(new Intent(context, type));
    }

    /**
     * Grants write storage on the application's shadow so the map screen's permission check
     * passes; the permission test leaves it out on purpose to reach the request path.
     */
    private void grantStorage() {
        shadowOf((android.app.Application) context).grantPermissions(WRITE_STORAGE);
    }

    /**
     * The most recent dialog shown anywhere, cast to the appcompat AlertDialog so its buttons can
     * be pressed; any other dialog type fails here with ClassCastException.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Joins every text under the latest dialog's decor view with newlines, so one contains check
     * covers title, message and buttons; callers also pass it as the failure message so a mismatch
     * prints what the dialog held.
     */
    private static String dialogText() {
        return String.join("\n", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /**
     * Searches the whole window for the view showing this text and clicks it; the assertion
     * message is the text itself, so a missing label names itself in the failure.
     */
    private static void click(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
    }

    /** The verse screen was asked for, at the book (zero-based ordination), chapter and verse. */
    private void assertOpensVerse(Activity from, int ordination, int chapter, int verse) {
        // getNextStartedActivity consumes the intent, so each call sees the next start in order.
        // Book and chapter are read from the shared session, not the intent: the screen must store
        // them there and pass only the verse, as a string, in the "versicle" extra.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no verse opened", intent);
        assertEquals(VersicleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ordination, session().getBookOrdination());
        assertEquals(chapter, session().getChapterNumber());
        assertEquals(String.valueOf(verse), intent.getStringExtra("versicle"));
    }

    /**
     * Writes a solid-colour 60 by 40 JPEG at quality 90, creating parent folders first, so a map
     * image exists to decode without a real download.
     */
    private static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Where the map screen is expected to keep downloaded maps: the app-specific external
     * Downloads folder, plus a file name such as "map2.jpg".
     */
    private File downloaded(Activity activity, String name) {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /**
     * The map opens only after asynchronous work, so this polls with peek, which leaves the intent
     * in place, until a start is pending, then takes it with next.
     */
    private MapDetailActivity waitForMapDetail(MapsActivity maps) throws Exception {
        waitFor(() -> shadowOf(maps).peekNextStartedActivity() != null);
        return next(maps);
    }

    // D1: A-Z grid -> words of a letter -> details; search dialog with autocomplete -> "Ver Pesquisa"
    @Test
    public void dictionaryLettersWordsAndSearch() throws Exception {
        HomeActivity home = launchHome();
        DictionaryActivity dictionary = fromDrawer(home, R.id.nav_dict);
        snap(dictionary, "D1");
        GridView grid = dictionary.findViewById(R.id.gridview_dictionary);
        // One cell per letter of the alphabet, A at position 0.
        assertEquals(26, grid.getCount());
        assertEquals("A", grid.getItemAtPosition(0).toString().trim());

        // Position 11 is the twelfth letter counting from A at 0, which is L, matching the "Letra
        // L" title checked next.
        grid.performItemClick(null, 11, 11);
        DictionaryDetailActivity letterL = next(dictionary);
        assertEquals("Letra L", letterL.getSupportActionBar().getTitle());
        ListView words = letterL.findViewById(R.id.listView);
        assertEquals(1, words.getCount());
        // Each row shows the word's reference count and the word; trimmed and collected, the
        // single row reads "[13, luz]", and the same 13 reappears in the dialog heading.
        assertEquals("[13, luz]", texts(words).stream().map(String::trim).collect(Collectors.toList()).toString());
        words.performItemClick(null, 0, 0);
        assertTrue(dialogText(), dialogText().contains("LUZ (13)"));
        assertTrue(dialogText(), dialogText().contains("Claridade que torna visíveis"));

        dictionary.onOptionsItemSelected(new RoboMenuItem(R.id.search_dictionary));
        AlertDialog search = dialog();
        AutoCompleteTextView field = search.findViewById(R.id.autoCompleteTextView1);
        // Two letters must narrow the suggestions to one entry; the adapter filters off the main
        // thread, so the count is polled rather than read at once.
        field.setText("co");
        waitFor(() -> field.getAdapter().getCount() == 1);
        assertEquals("cordeiro", field.getAdapter().getItem(0));
        field.setText("cordeiro");
        // The positive button looks the typed word up and shows a new dialog with its definition;
        // idleFor lets that dialog appear before the latest one is read again.
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(500);
        assertTrue(dialogText(), dialogText().contains("CORDEIRO (2)"));
        // The definition dialog's positive button leads to the search screen for the word, started
        // from the dictionary activity.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(500);
        SearchActivity searchScreen = next(dictionary);
        assertTrue(texts(searchScreen.getWindow().getDecorView()).contains("cordeiro"));

        dictionary.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        assertTrue(dialogText().contains("Detalhes importantes"));
    }

    // D1 rules: the filter keeps only words with references here; a word without any is not searched
    @Test
    public void dictionaryFilterByReferences() throws Exception {
        launchHome();
        DictionaryActivity dictionary = open(DictionaryActivity.class);
        ((GridView) dictionary.findViewById(R.id.gridview_dictionary)).performItemClick(null, 0, 0);
        DictionaryDetailActivity letterA = next(dictionary);
        ListView all = letterA.findViewById(R.id.listView);
        // Unfiltered, letter A lists two words, one of them with no references.
        assertEquals(2, all.getCount());

        all.performItemClick(null, 0, 0);
        // The number in parentheses is the reference count; with zero, the search button shows a
        // notice instead of opening the search screen.
        assertTrue(dialogText(), dialogText().contains("ABRAÃO (0)"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(500);
        assertTrue(dialogText(), dialogText().contains("não possui referência interna"));
        assertNull(shadowOf(letterA).getNextStartedActivity());

        // The filter menu item starts a fresh detail screen each time, so filtered and unfiltered
        // are separate activities taken one after the other with next.
        letterA.onOptionsItemSelected(new RoboMenuItem(R.id.filter));
        DictionaryDetailActivity filtered = next(letterA);
        ListView withReferences = filtered.findViewById(R.id.listView);
        assertEquals(1, withReferences.getCount());
        // The raw item is a stored row string whose fields are separated by " ] ", word first,
        // then its count of 9.
        assertTrue(withReferences.getItemAtPosition(0).toString().startsWith("amor ] 9 ]"));

        filtered.onOptionsItemSelected(new RoboMenuItem(R.id.filter));
        DictionaryDetailActivity unfiltered = next(filtered);
        assertEquals(2, ((ListView) unfiltered.findViewById(R.id.listView)).getCount());
    }

    // D2: a word's definition with a break before each numbered part, its count; search the word
    @Test
    public void dictionaryDescriptionShowsDefinitionAndSearches() throws Exception {
        launchHome();
        // As VersicleActivity's dictionary lookup opens it for a chosen word.
        Intent intent = new Intent(context, DictionaryDescriptionActivity.class);
        intent.putExtra("selectedWord", "amor");
        DictionaryDescriptionActivity description = start(intent);
        snap(description, "D2");
        // The word arrives lower case and the title shows it with its first letter capitalised.
        assertEquals("Amor", description.getSupportActionBar().getTitle());
        String text = ((TextView) description.findViewById(R.id.dictionarydesc)).getText().toString();
        assertTrue(text, text.startsWith("Afeição profunda e dedicada (Deuteronômio 6:5; João 3:16; 1 João 4:8)."));
        // A blank line must come before each Roman-numbered part; the second pattern also checks
        // that the previous sentence ends right before that break.
        assertTrue(text, Pattern.compile("\n\n\\s*I\\. O amor de Deus").matcher(text).find());
        assertTrue(text, Pattern.compile("Filho\\.\\s*\n\n\\s*II\\. O amor do homem").matcher(text).find());

        // The reference count, 9 for this word, is shown on the screen.
        assertTrue(texts(description.getWindow().getDecorView()).contains("9"));
        click(description, "Ver Pesquisa");
        Intent search = shadowOf(description).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("amor", search.getStringExtra("word"));
    }

    // D2 rule: a definition without ")." gets no break inside its first word
    @Test
    public void dictionaryDescriptionWithoutReferencesKeepsFirstWordWhole() throws Exception {
        launchHome();
        // Adds a word whose description has no ")." at all, so the break rule must act on the
        // Roman numerals alone.
        session().getDatabase().execSQL("insert into dictionaries (_word, _reference_qty, _description) values (?, 0, ?)",
                new Object[]{"sião", "monte de Jerusalém. I. Lugar do templo. II. Figura do povo de Deus."});
        Intent intent = new Intent(context, DictionaryDescriptionActivity.class);
        intent.putExtra("selectedWord", "sião");
        DictionaryDescriptionActivity description = start(intent);
        String text = ((TextView) description.findViewById(R.id.dictionarydesc)).getText().toString();
        // The first letter is capitalised and the first word is not split, while "II." later still
        // gets its blank line.
        assertTrue(text, text.startsWith("Monte de Jerusalém."));
        assertTrue(text, Pattern.compile("templo\\.\\s*\n\n\\s*II\\. Figura").matcher(text).find());
    }

    // E1: themes from the asset, filter by name, a theme's references: verses, share, open
    @Test
    public void themesFilterAndReferences() throws Exception {
        HomeActivity home = launchHome();
        ThemeActivity themes = fromDrawer(home, R.id.nav_themes);
        snap(themes, "E1");
        ListView list = themes.findViewById(R.id.listView);
        // The theme asset yields five themes before any filter.
        assertEquals(5, list.getCount());
        EditText filter = themes.findViewById(R.id.edit_text_themes);
        // Upper-case input still finds "Vida eterna", so the match ignores case.
        filter.setText("ETERNA");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        // The controller is kept so the same screen can be recreated at the end of the test.
        ActivityController<ThemeReferenceActivity> screen = nextController(themes);
        ThemeReferenceActivity references = screen.get();
        // References load after the screen opens, so the looper is run before the list is read.
        idleFor(500);
        snap(references, "E1-references");
        assertEquals("Vida eterna", references.getSupportActionBar().getTitle());
        ListView rows = references.findViewById(R.id.listViewThemeReference);
        assertEquals(3, rows.getCount());
        // texts lists every text in row order, so index 0 is the first row's reference and index 1
        // its verse text, each verse led by its number.
        List<String> shown = texts(rows);
        assertEquals("João 3:14-16", shown.get(0));
        assertTrue(shown.get(1), shown.get(1).startsWith("14 E, como Moisés levantou a serpente"));
        assertTrue(shown.get(1), shown.get(1).contains("16 Porque Deus amou o mundo de tal maneira"));

        View row = rows.getChildAt(0);
        withText(row, "Compartilhar").performClick();
        Intent chooser = shadowOf(references).getNextStartedActivity();
        // Sharing goes through a chooser; the actual share intent and its text sit in the
        // chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String sharedText = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(sharedText, sharedText.startsWith("João 3:14-16\n\n14 E, como Moisés"));

        withText(row, "Abrir").performClick();
        // João counts as ordination 42 from zero; the range 3:14-16 opens at its first verse, 14.
        assertOpensVerse(references, 42, 3, 14);

        // turned on its side, the screen is made anew and shows the same references
        screen.recreate();
        idleFor(500);
        assertEquals(3, ((ListView) screen.get().findViewById(R.id.listViewThemeReference)).getCount());
    }

    // E1 rule: a filter of fewer than 3 characters shows every theme
    @Test
    public void themeFilterNeedsThreeCharacters() throws Exception {
        launchHome();
        ThemeActivity themes = open(ThemeActivity.class);
        ListView list = themes.findViewById(R.id.listView);
        EditText filter = themes.findViewById(R.id.edit_text_themes);
        filter.setText("co");
        // With "co", two characters, the filter is not applied and all five themes remain.
        assertEquals(5, list.getAdapter().getCount());
        filter.setText("con");
        // From three characters on the filter applies, and "con" leaves one theme.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Confiança", ((com.github.velvirio.bibliaccb.model.Theme) list.getAdapter().getItem(0)).getName());
        filter.setText("");
        assertEquals(5, list.getAdapter().getCount());
    }

    // A1: tabs, download a map from the media host on first use, zoom, legends open their verse, counts
    @Test
    public void mapsDownloadOpenZoomAndLegends() throws Exception {
        // The image is placed before launch so the map download has content to fetch.
        writeImage(new File(mapDir, "map2.jpg"));
        // The count before the click lets the test check exactly one new download of map 2.
        int before = server.mapDownloads(2);
        grantStorage();
        HomeActivity home = launchHome();
        MapsActivity maps = fromDrawer(home, R.id.nav_maps);
        snap(maps, "A1");
        TabLayout tabs = maps.findViewById(R.id.tabs);
        // The second tab hides map 2's card and shows map 8's; the first tab brings map 2 back.
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, maps.findViewById(R.id.card_map_2).getVisibility());
        assertEquals(View.VISIBLE, maps.findViewById(R.id.card_map_8).getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, maps.findViewById(R.id.card_map_2).getVisibility());

        maps.findViewById(R.id.btnMap2).performClick();
        MapDetailActivity detail = waitForMapDetail(maps);
        // Opening map 2 fetched it exactly once and saved it in the downloads folder.
        assertEquals(before + 1, server.mapDownloads(2));
        assertTrue(downloaded(detail, "map2.jpg").isFile());
        idleFor(500);
        snap(detail, "A1-detail");
        assertEquals("Êxodo de Israel do Egito e Entrada em Canaã", detail.getSupportActionBar().getTitle());

        TouchImageView image = detail.findViewById(R.id.customImageVIew1);
        assertNotNull(image.getDrawable());
        // The scale after the image fits the view; two taps 120 ms apart form a double tap that
        // must double it.
        float fitted = scaleOf(image);
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 120}) {
            image.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        assertEquals(2 * fitted, scaleOf(image), 0.001);

        ListView legends = detail.findViewById(R.id.listView);
        // Map 2 has 18 legend rows.
        assertEquals(18, legends.getCount());
        legends.performItemClick(null, 1, 1);
        // Row 1 cites a verse in the book at ordination 1, chapter 13 verse 20.
        assertOpensVerse(detail, 1, 13, 20);

        // Reopening the maps screen shows the download count read back, as "N downloads".
        MapsActivity again = open(MapsActivity.class);
        idleFor(1000);
        TextView count = again.findViewById(R.id.qty_downloads_2);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals((before + 1) + " downloads", count.getText().toString());
    }

    /**
     * Reads the 3 by 3 image matrix and returns its horizontal scale; the check assumes zoom
     * scales both axes alike.
     */
    private static float scaleOf(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    // A1 rules: a legend citing a chapter alone opens that chapter, a legend's book opens that book;
    // a map already downloaded opens offline
    @Test
    public void mapLegendWithChapterAloneOpensThatChapter() throws Exception {
        launchHome();
        grantStorage();
        MapsActivity maps = open(MapsActivity.class);
        // The map is put straight into the downloads folder, and with network off the screen must
        // open it from there.
        writeImage(downloaded(maps, "map2.jpg"));
        setNetwork(false);
        maps.findViewById(R.id.btnMap2).performClick();
        MapDetailActivity detail = next(maps);
        ListView legends = detail.findViewById(R.id.listView);
        // A legend citing only a chapter opens that chapter at verse 1.
        assertTrue(legends.getItemAtPosition(5).toString().endsWith("(Êx. 16)."));
        legends.performItemClick(null, 5, 5);
        assertOpensVerse(detail, 1, 16, 1);
        assertTrue(legends.getItemAtPosition(10).toString().endsWith("(Deut. 2)."));
        legends.performItemClick(null, 10, 10);
        // A "Deut." citation maps to ordination 4, chapter 2 at verse 1.
        assertOpensVerse(detail, 4, 2, 1);

        // Marcos is stored as "Mac.", the abbreviation that map 11's legends cite.
        writeImage(downloaded(maps, "map11.jpg"));
        maps.findViewById(R.id.btnMap11).performClick();
        ListView galilee = ((MapDetailActivity) next(maps)).findViewById(R.id.listView);
        assertTrue(galilee.getItemAtPosition(5).toString().endsWith("(Mac. 8:22-26)"));
        galilee.performItemClick(null, 5, 5);
        // The list's context is the map detail activity that hosts it, which is where the verse
        // start is recorded.
        assertOpensVerse((Activity) galilee.getContext(), 40, 8, 22);
    }

    // A1 rule: maps 5, 6, 7, 8 and 14 are refused while unpaid; with the features they open
    @Test
    public void premiumMapsNeedFeatures() throws Exception {
        launchHome();
        grantStorage();
        MapsActivity maps = open(MapsActivity.class);
        // Each of the five paid maps must be refused with the subscription dialog while the
        // feature is off.
        for (int id : new int[]{R.id.btnMap5, R.id.btnMap6, R.id.btnMap7, R.id.btnMap8, R.id.btnMap14}) {
            maps.findViewById(id).performClick();
            assertTrue(dialogText(), dialogText().contains("Necessário Assinatura"));
            // Dismissing each dialog keeps the next check on a fresh one.
            dialog().dismiss();
        }
        idleFor(1000);
        // No map screen was started by any of the refused clicks.
        assertNull(shadowOf(maps).getNextStartedActivity());

        // As InAppService leaves the session after a paid check of the more-features purchase.
        session().setInappMoreFeatures(true);
        // The flag alone is not enough; the session must be reconfigured before the map screen
        // sees the feature.
        session().configureAdsAndFeatures();
        writeImage(new File(mapDir, "map14.jpg"));
        maps.findViewById(R.id.btnMap14).performClick();
        MapDetailActivity detail = waitForMapDetail(maps);
        assertEquals("Relevo da Terra Santa", detail.getSupportActionBar().getTitle());
    }

    // A1 rules: storage permission is asked first; offline, a map never downloaded is not opened
    @Test
    public void mapAsksPermissionAndNeedsNetworkTheFirstTime() throws Exception {
        launchHome();
        MapsActivity maps = open(MapsActivity.class);
        maps.findViewById(R.id.btnMap1).performClick();
        // Without the permission the click must request storage first, and the shadow records the
        // system request as a started activity.
        assertTrue(shadowOf(maps).getLastRequestedPermission().requestedPermissions[0].contains("EXTERNAL_STORAGE"));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(maps).getNextStartedActivity().getAction());

        setNetwork(false);
        grantStorage();
        // Request code 1 is replayed as granted; the screen then tries the map while offline.
        maps.onRequestPermissionsResult(1, new String[]{WRITE_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(dialogText(), dialogText().contains("Sem conexão com a internet"));
        assertNull(shadowOf(maps).getNextStartedActivity());
        // Offline, map 1 is neither opened nor written to disk.
        assertFalse(downloaded(maps, "map1.jpg").exists());
    }

    // O1 (from About): the 12 articles, listen, open a cited verse
    @Test
    public void doctrineReadListenAndOpenVerse() throws Exception {
        AboutActivity about = fromDrawer(launchHome(), R.id.nav_about);
        ((ListView) about.findViewById(R.id.menuList)).performItemClick(null, 1, 1);
        // The controller is kept so the screen can be torn down at the end and its speech engine
        // checked.
        ActivityController<DoctrineActivity> screen = nextController(about);
        DoctrineActivity doctrine = screen.get();
        snap(doctrine, "O1");
        List<String> shown = texts(doctrine.getWindow().getDecorView());
        // Article views carry ids doctrine1 to doctrine12, looked up by name; each must start with
        // its own number.
        for (int i = 1; i <= 12; i++) {
            TextView article = doctrine.findViewById(getId("doctrine" + i));
            assertTrue(article.getText().toString(), article.getText().toString().startsWith(i + ". Nós cremos"));
        }
        assertTrue(shown.contains("II Pedro 1:21"));

        // The reference text sits two levels below its row, so two getParent calls reach the row
        // holding the listen button.
        ViewGroup firstRow = (ViewGroup) withText(doctrine.getWindow().getDecorView(), "II Pedro 1:21").getParent().getParent();
        withText(firstRow, "Ouvir").performClick();
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        // The spoken text is the first article with its spacing left as is.
        assertTrue(spoken, spoken.startsWith("1. Nós cremos na  inteira  Bíblia"));

        click(doctrine, "II Pedro 1:21");
        // II Pedro counts as ordination 60 from zero, opened at chapter 1 verse 21.
        assertOpensVerse(doctrine, 60, 1, 21);

        // leaving the screen shuts its speech engine down
        screen.pause().stop().destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    /**
     * Resolves a view id by resource name in the app package; an unknown name gives 0, and
     * findViewById then returns null.
     */
    private int getId(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    // B1: about dialog, doctrine, share, e-mail, rate, social links, site, privacy policy; drawer share
    @Test
    public void aboutRowsAndDrawerShare() throws Exception {
        HomeActivity home = launchHome();
        AboutActivity about = fromDrawer(home, R.id.nav_about);
        snap(about, "B1");
        ListView rows = about.findViewById(R.id.menuList);
        // The about menu has nine rows.
        assertEquals(9, rows.getCount());

        // Row 0 shows a dialog rather than starting an activity, hence the null first entry and
        // the loop from 1.
        rows.performItemClick(null, 0, 0);
        assertTrue(dialogText(), dialogText().contains("Não substitui a Bíblia Oficial"));
        String[] expected = {
                null,
                "component:" + DoctrineActivity.class.getName(),
                "share:https://play.google.com/store/apps/details?id=com.github.velvirio.bibliaccb&hl=pt-br",
                "mail:feedback@mail.example",
                "market://details?id=com.github.velvirio.bibliaccb&hl=pt_BR",
                "https://www.instagram.com/exampleapps/",
                "fb://page/exampleapps",
                "https://developer.example/",
                "https://developer.example/privacy_policies?app=BibliaCCBAndroid"};
        for (int i = 1; i < expected.length; i++) {
            rows.performItemClick(null, i, i);
            // Each row's intent is reduced by describe to one string and compared with the
            // expected entry at the same index.
            assertEquals(expected[i], describe(shadowOf(about).getNextStartedActivity()));
        }

        // Choosing share in the drawer opens the about screen, which must start the same share as
        // row 2.
        AboutActivity sharing = fromDrawer(home, R.id.nav_share);
        idleFor(300);
        assertEquals(expected[2], describe(shadowOf(sharing).getNextStartedActivity()));
    }

    /**
     * Reduces an intent to one comparable string, tried in order: an explicit component, a
     * chooser's wrapped share text, an e-mail by its "message/rfc822" type and first recipient,
     * and otherwise the data URI.
     */
    private static String describe(Intent intent) {
        if (intent.getComponent() != null) {
            return "component:" + intent.getComponent().getClassName();
        }
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return "share:" + inner.getStringExtra(Intent.EXTRA_TEXT);
        }
        if ("message/rfc822".equals(intent.getType())) {
            return "mail:" + intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
        }
        return intent.getDataString();
    }

    // B2: open an installed companion app, install one that is missing; social links
    @Test
    public void appsOpenOrInstall() throws Exception {
        // Registers an installed package with a launcher activity, so the apps screen finds a
        // launch intent for it.
        String piano = "com.worldtechlinked.pianoccb";
        PackageInfo info = new PackageInfo();
        info.packageName = piano;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = piano;
        PackageManager pm = context.getPackageManager();
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(piano, piano + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);

        HomeActivity home = launchHome();
        AppsActivity apps = fromDrawer(home, R.id.nav_apps);
        snap(apps, "B2");

        apps.findViewById(R.id.btn_download_piano).performClick();
        // The installed app is launched at its main activity.
        assertEquals(main, shadowOf(apps).getNextStartedActivity().getComponent());
        apps.findViewById(R.id.btn_download_hymnal).performClick();
        // A missing app opens its store page instead.
        assertEquals("market://details?id=com.worldtechlinked.hinarioccb5", shadowOf(apps).getNextStartedActivity().getDataString());

        // The social and more-apps buttons each open their link as the intent's data.
        click(apps, "Instagram");
        assertEquals("https://www.instagram.com/exampleapps/", shadowOf(apps).getNextStartedActivity().getDataString());
        click(apps, "Facebook");
        assertEquals("fb://page/exampleapps", shadowOf(apps).getNextStartedActivity().getDataString());
        click(apps, "Mais apps");
        assertEquals("market://developer?id=ExampleDev", shadowOf(apps).getNextStartedActivity().getDataString());
    }
}
