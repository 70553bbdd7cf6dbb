/*
 * Lists the dictionary words for one letter, taken from the launching intent, and shows a tapped
 * word's details in a dialog. The list is loaded once in onCreate, optionally limited to words
 * that have references inside this Bible, and the adapter built there also supplies the count
 * shown in the menu. The filter icon does not refilter in place: it relaunches this screen with or
 * without the filter extra, so each filter state comes from a fresh onCreate.
 */
package com.github.velvirio.bibliaccb;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.adapter.AdapterListDictionaryDetail;
import com.github.velvirio.bibliaccb.operation.DictionaryOperations;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class DictionaryDetailActivity extends AppCompatActivity {

    private Global global;
    private Util util;
    private SessionApplication sessionApp;
    private AdapterListDictionaryDetail adapterListDetail;
    private ListView listView;
    private String letter;
    /**
     * Only the presence of the filterReference extra turns this on; its value is never read, so an
     * extra holding false would still filter.
     */
    private Boolean filterReference = Boolean.FALSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.sessionApp = ((SessionApplication) getApplicationContext());

        this.global = new Global(sessionApp, this);
        this.util = new Util(this);

        setContentView(R.layout.activity_dictionary_detail);

        Intent i = getIntent();
        letter = i.getStringExtra("letter");

        if (i.hasExtra("filterReference")) {
            filterReference = Boolean.TRUE;
        }

        displayListViewOfWords();
        buildOnClickListener();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (sessionApp.isFullScreen()) {
            util.setFullScreen();
        }

        // Dividers are removed only when the line-division and grid-style settings are both off;
        // either setting on keeps the list's default divider.
        if (!sessionApp.isLineDivision() && !sessionApp.isGridStyleChapter()) {
            listView.setDivider(null);
        }

        getSupportActionBar().setTitle("Letra " + letter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void dialogDetails() {
        util.alertbox("Detalhes importantes", "- Palavras com quantidade '0', são palavras apenas com referências externas, ou seja, não aparecem diretamente nesta tradução bíblica;" +
                "\n\n- Para filtrar apenas palavras encontradas no aplicativo, clique no ícone de filtro no menu superior direito;" +
                "\n\n- Só será possível pesquisar palavras com três ou mais letras;" +
                "\n\n");
    }

    private void displayListViewOfWords() {

        listView = (ListView) findViewById(R.id.listView);
        DictionaryOperations dictionaryOperations = new DictionaryOperations(sessionApp, this);

        List<String> words = dictionaryOperations.findByLetter(letter, filterReference);

        if (sessionApp.isInvertColor()) {
            View view = findViewById(R.id.list_dictionary_detail_layout);
            view.setBackgroundColor(Color.BLACK);
        }

        // The cast requires findByLetter to return an ArrayList; any other List implementation
        // throws ClassCastException here.
        adapterListDetail = new AdapterListDictionaryDetail(this, (ArrayList<String>) words, sessionApp);
        listView.setAdapter(adapterListDetail);

        listView.setTextFilterEnabled(true);

        // The note appears only on the filtered screen, so the user can tell which of the two
        // relaunch states is showing.
        if (filterReference) {
            util.snackBar(listView, "Exibindo apenas palavras encontradas nesta bíblia (Referências internas)");
        }
    }

    private void buildOnClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                String item = listView.getItemAtPosition(position).toString();
                // Each item must hold at least two ']' separators, read as word ] count ] definition;
                // with fewer, the index 1 or 2 access throws. Any text after a third ']' is
                // dropped.
                String word = item.split("]")[0].trim();
                String qty = item.split("]")[1].trim();
                String definition = item.split("]")[2].trim();

                global.dialogWordDetails(word, qty, definition, null);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.about) {
            dialogDetails();
        } else if (item.getItemId() == R.id.filter) {
            // With FLAG_ACTIVITY_CLEAR_TOP and no single-top flag, a standard-mode instance is
            // finished and created again, so the new onCreate rereads the extras and reloads the
            // list.
            Intent i = new Intent(DictionaryDetailActivity.this, DictionaryDetailActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("letter", letter);
            // This flips the filter: an unfiltered screen relaunches with the extra and shows only
            // internal references, while a filtered one relaunches without it and shows the full
            // list again.
            if (!filterReference) {
                i.putExtra("filterReference", Boolean.TRUE);
            }
            startActivity(i);
        } else if (item.getItemId() == R.id.total_words) {
            //ainda não fez nada, apenas exibe a quantidade de palavras encontradas na letra
        } else {
            // Any other item, including the action bar's up arrow, closes the screen.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dictionary_detail, menu);

        try {
            // Index 2 is the third item of the inflated menu, and its title becomes the number of
            // loaded words, for example "57" for 57 entries. Any exception, such as a menu with
            // fewer than three items, is swallowed and leaves the title as inflated.
            menu.getItem(2).setTitle(String.valueOf(adapterListDetail.getCount()));
        } catch (Exception e) {
            //não foi possível inserir a quantidade no cabeçalho
        }

        return super.onCreateOptionsMenu(menu);
    }
}
