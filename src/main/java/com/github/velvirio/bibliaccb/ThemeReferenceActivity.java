/*
 * Shows the Bible references of one theme in a list, with an item-count entry in the menu and a
 * share button and an open-verse button on each row. The theme's references come from the
 * session's temporary slot; the theme name comes from the intent's "name" extra and also serves as
 * the action bar title. If building the adapter from the handed-over list throws, the references
 * are looked up again by that name in the bundled themes JSON asset, and the failure is reported
 * through CcbAppsApiErrors. A row's hidden position text links each row button to its adapter
 * item.
 */
package com.github.velvirio.bibliaccb;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.adapter.ThemeReferencesAdapter;
import com.github.velvirio.bibliaccb.api.CcbAppsApiErrors;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Theme;
import com.github.velvirio.bibliaccb.model.ThemeReference;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ThemeReferenceActivity extends AppCompatActivity {

    private Util util;
    private Menu myMenu;
    private ListView listView;
    private SessionApplication sessionApp;
    private ThemeReferencesAdapter referenceAdapter;
    private List<ThemeReference> references;
    private List<String> books;
    private BookOperations bookOperations;

    private String themeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_reference);

        util = new Util(this);
        // The application object is cast to SessionApplication, which holds the app-wide state
        // read and changed below.
        sessionApp = (SessionApplication) getApplicationContext();
        // The list is handed over through the session, and the slot is emptied right after, so the
        // same references are picked up a second time only when onSaveInstanceState puts them back.
        references = sessionApp.getTempThemeReference();
        sessionApp.setTempThemeReference(new ArrayList<ThemeReference>());
        // Read before displayListView, whose fallback looks the theme up by this name.
        themeName = getIntent().getStringExtra("name");

        displayListView();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(themeName);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A screen recreated from this state (e.g. on rotation) picks the same references up again.
        sessionApp.setTempThemeReference(references);
    }

    @Override
    protected void onResume() {
        super.onResume();

        setupAds();
    }

    private void setupAds(){
        new AdmobService(this).admobSimple(R.id.ad_layout);
    }

    public void shareText(View view) {
        // Each share button sits two layout levels below the row's LinearLayout, so it climbs two
        // parents to reach the title and content views.
        LinearLayout linearLayout = (LinearLayout) view.getParent().getParent();
        TextView tvTitle = linearLayout.findViewById(R.id.text_view_title);
        TextView tvContent = linearLayout.findViewById(R.id.text_view_content);

        // For title "Fé" and content "Hebreus 11:1", the text shared is "Fé", a blank line, then
        // "Hebreus 11:1".
        String text = tvTitle.getText().toString() + "\n\n" + tvContent.getText().toString();
        util.shareText(text);
    }

    public void readVersicleReceiveds(View view) {
        LinearLayout linearLayout = (LinearLayout) view.getParent();
        TextView txtPosition =  linearLayout.findViewById(R.id.text_view_position);
        // Each row shows its adapter index as text, and that index is parsed back here to find the
        // clicked reference.
        int position = Integer.valueOf(txtPosition.getText().toString());

        ThemeReference reference = referenceAdapter.getItem(position);
        // The reference's ordination, chapter and starting verse make up the Book that Global uses
        // to open the verses.
        Book book = new Book(reference.getOrdination(), reference.getChapter(), reference.getVerseFrom());
        new Global(sessionApp, this).goToVersiclesByBook(book);
    }

    private void displayListView(){
        this.listView = findViewById(R.id.listViewThemeReference);

        bookOperations = new BookOperations(sessionApp,this);
        // The order setting is set to 0 while the book names are read, and the user's value is put
        // back right after.
        int currentOrdination = sessionApp.getAlphabeticalOrder();
        sessionApp.setAlphabeticalOrder(0);
        books = bookOperations.getAllNames();
        sessionApp.setAlphabeticalOrder(currentOrdination);

        // If the adapter can't be built from the handed-over list, the catch block rebuilds the
        // list from the asset.
        try {
            referenceAdapter = new ThemeReferencesAdapter(this, references, sessionApp);
            listView.setAdapter(referenceAdapter);

        } catch (Exception e){

            Theme theme = new Theme();
            List<Theme> themes = theme.setupJson(util.loadThemesJSONFromAsset());

            // The first theme whose name equals the intent's name supplies the references. If no
            // theme matches, the list gets no adapter.
            for (Theme t: themes) {
                if(t.getName().equals(themeName)){
                    references = t.getReferences();
                    referenceAdapter = new ThemeReferencesAdapter(this, references, sessionApp);
                    listView.setAdapter(referenceAdapter);
                    break;
                }
            }

            // The error is sent even when the fallback finds the theme, with the theme name added
            // to the report.
            new CcbAppsApiErrors(this, sessionApp).sendError("ThemeReferenceActivity displayListView", e.getMessage(), themeName + ": Não esta carregando as referências... ");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item except the count item, the Up arrow included, closes the screen.
        if (item.getItemId() != R.id.total_themes) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.theme, menu);
        MenuItem totalItem = menu.findItem(R.id.total_themes);
        // The count item's title shows how many references there are, e.g. "12" for a theme with
        // twelve references.
        totalItem.setTitle(String.valueOf(references.size()));

        return super.onCreateOptionsMenu(menu);
    }

}
