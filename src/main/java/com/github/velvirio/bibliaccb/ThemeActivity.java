/*
 * Shows the list of themes loaded from a bundled JSON asset and opens a theme's references when
 * one is tapped. onCreate must assign the search field before buildOnClickListener attaches its
 * watcher, and must run displayListView before sessionEffects reads listView. Typing three or more
 * characters filters the full themes list by a case-insensitive substring match, and shorter text
 * restores the full list; themes itself is never changed by filtering. A tapped theme passes its
 * references through the session object and its name through the intent. A theme with no
 * references shows a message and reports an error instead.
 */
package com.github.velvirio.bibliaccb;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.adapter.ThemesAdapter;
import com.github.velvirio.bibliaccb.api.CcbAppsApiErrors;
import com.github.velvirio.bibliaccb.model.Theme;
import com.github.velvirio.bibliaccb.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends AppCompatActivity {

    /**
     * This is the unfiltered list that every search starts from. It must be an ArrayList at
     * runtime, because it is cast to one when handed back to the adapter.
     */
    private List<Theme> themes = new ArrayList<>();
    private ListView listView;
    private ThemesAdapter themesAdapter;
    private SessionApplication sessionApp;
    private EditText searchFieldTheme;
    private Util util;


    //////// LIFECYCLE METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionApp = (SessionApplication) getApplicationContext();
        util = new Util(this);
        setContentView(R.layout.activity_themes);

        searchFieldTheme = findViewById(R.id.edit_text_themes);
        // Switching the hint to white keeps it readable against the black background used in
        // inverted-colour mode.
        if(sessionApp.isInvertColor()){
            searchFieldTheme.setHintTextColor(Color.WHITE);
        }
        displayListView();
        buildOnClickListener();
        sessionEffects();
    }

    private void sessionEffects() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(sessionApp.isFullScreen()){
            util.setFullScreen();
        }
        // Dividers are removed only when both line division and grid style are off; if either is
        // on, the list keeps its default divider.
        if(!sessionApp.isLineDivision() && !sessionApp.isGridStyleChapter()){
            listView.setDivider(null);
        }
    }






////////////// LIST SETUPS AND VIEWS

    private void displayListView(){
        listView = findViewById(R.id.listView);
        // The asset is parsed once per creation of this screen, and the adapter is given the same
        // list object that searches later restore.
        themes = new Theme().setupJson(util.loadThemesJSONFromAsset());
        themesAdapter = new ThemesAdapter(this, themes, sessionApp);
        listView.setAdapter(themesAdapter);
        if(sessionApp.isInvertColor()){
            findViewById(R.id.list_theme_layout).setBackgroundColor(Color.BLACK);
        }
        listView.setTextFilterEnabled(true);
    }

    private void buildOnClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Theme clickedTheme = themesAdapter.getItem(position);
                // The reference list goes through the shared session object and only the theme
                // name travels as an extra. A theme with an empty reference list shows a snackbar
                // and sends an error report naming the theme instead of opening the screen.
                if(clickedTheme.getReferences().size() > 0){
                    sessionApp.setTempThemeReference(clickedTheme.getReferences());
                    Intent intent = new Intent(ThemeActivity.this, ThemeReferenceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("name", clickedTheme.getName());
                    startActivity(intent);
                }else{
                    util.snackBar(listView, "Houve uma falha ao carregar as referências deste tema :(");
                    new CcbAppsApiErrors(ThemeActivity.this, sessionApp).sendError("ThemActivity buildOnClickListener", clickedTheme.getName(),
                            "Esse tema nao tem referencias, está zero...");
                }
            }
        });


        searchFieldTheme.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchThemeName = searchFieldTheme.getText().toString();
                // Filtering starts at three characters, so typing "fé" (two characters) still
                // shows the full list. Deleting text back below three restores everything.
                if(searchThemeName.length() > 2){
                    filterThemes(searchThemeName.toLowerCase());
                }else{
                    themesAdapter.updateItens((ArrayList<Theme>) themes);
                    themesAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void filterThemes(String searchName) {
        List<Theme> filteredThemes = new ArrayList<>();
        for (int i = 0; i < themes.size(); i++){
            // Both sides are lowercased, so the match ignores case, and the search text can appear
            // anywhere in the name, not only at the start.
            if(themes.get(i).getName().toLowerCase().contains(searchName)){
                filteredThemes.add(themes.get(i));
            }
        }
        // The filtered result is always a fresh list, so the adapter never shares it with themes;
        // when nothing matches, the adapter gets an empty list.
        themesAdapter.updateItens((ArrayList<Theme>) filteredThemes);
        themesAdapter.notifyDataSetChanged();
    }








// ACTION BAR MENU METHODS

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Selecting the count item leaves the screen open; every other item, including the Up
        // arrow, closes it.
        if (id == R.id.total_themes) {
            //TODO fazer aqui algo
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.theme, menu);
        // The count shows how many themes the adapter held when the menu was built. This method is
        // the only place the title is set, so filtering afterward does not change it here.
        if(themesAdapter != null){
            MenuItem menuItem = menu.findItem(R.id.total_themes);
            menuItem.setTitle(String.valueOf(themesAdapter.getCount()));
        }
        return super.onCreateOptionsMenu(menu);
    }
}
