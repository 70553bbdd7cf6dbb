/*
 * Shows the letters A to Z in a grid; tapping a letter opens DictionaryDetailActivity for that
 * letter, and the menu opens a search dialog that suggests words from the whole dictionary as the
 * user types. Unless ads are turned off, onResume builds one interstitial ad and reloads it on
 * later resumes. Closing that ad opens SearchActivity with the word stored in the session. The
 * search dialog hands the same interstitial to global.dialogWordDetails, so the dialog and the ad
 * listener work through that shared field and the session word. If building the layout or the grid
 * throws, onCreate sends the user to HomeActivity.
 */
package com.github.velvirio.bibliaccb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.adapter.AdapterListDictionary;
import com.github.velvirio.bibliaccb.operation.DictionaryOperations;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DictionaryActivity extends AppCompatActivity {

    private SessionApplication sessionApp;
    private Global global;
    private Util util;
    private GridView gridview;
    private LinearLayout nativeAd;
    private InterstitialAd interstitial;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionApp = (SessionApplication) getApplicationContext();
        global = new Global(sessionApp, this);
        util = new Util(this);

        // If inflating the layout or building the letter grid throws, the user is sent to the home
        // screen; the action bar is still set up afterwards.
        try {
            setContentView(R.layout.activity_dictionary_collapsed);
            displayGridViewOfLetters();
        } catch (Exception e) {
            global.navigateToController(HomeActivity.class);
        }
        getSupportActionBar().setTitle("Dicionário A - Z");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void onStart() {
        super.onStart();

        //-- apply full screen setting
        if (sessionApp.isFullScreen()) {
            util.setFullScreen();
        }
    }

    protected void onResume() {
        super.onResume();
        // Banner and interstitial are both skipped when the session's no-ads flag is set.
        if (!sessionApp.isNoAds()) {
            AdmobService adMob = new AdmobService(this);
            adMob.admobSimple(R.id.ad_layout_dictionary);

            // The interstitial and its listener are created only once per activity instance; on
            // later resumes the same ad is reloaded, but only when it is neither loading nor
            // already loaded, so an ad that is ready is not replaced.
            if (interstitial == null) {
                interstitial = adMob.setupInterstitialAd();
                interstitial.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        //-- open activity and pass search word
                        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                        // The activity is started from the application context rather than from
                        // this activity, which is why the new-task flag is set.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The word is read from the session when the ad closes, not captured when
                        // the listener is built, so it reflects whatever was stored last.
                        intent.putExtra("word", sessionApp.getWordToSearch());
                        getApplicationContext().startActivity(intent);
                    }
                });
            } else {
                if (!interstitial.isLoading() && !interstitial.isLoaded()) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitial.loadAd(adRequest);
                }
            }
        }
    }

    /**
     * Display all letters from A - Z in GridView
     */
    private void displayGridViewOfLetters() {
        gridview = (GridView) findViewById(R.id.gridview_dictionary);

        //-- set invert color
        if (sessionApp.isInvertColor()) {
            findViewById(R.id.list_dictionary_layout).setBackgroundColor(Color.BLACK);
        }
        // The grid position maps straight to a list index, e.g. tapping position 2 sends "C" as
        // the letter extra.
        List<String> letters = new ArrayList<String>();
        letters.addAll(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
                "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"));

        //-- call custom adapter and assign to gridView
        AdapterListDictionary gvAdapter = new AdapterListDictionary(getApplicationContext(), (ArrayList) letters, sessionApp);

        gridview.setAdapter(gvAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //-- load a another controller to show words by starter char
                Intent intent = new Intent(DictionaryActivity.this, DictionaryDetailActivity.class);
                //-- send the selected letter
                intent.putExtra("letter", letters.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Important details tips
     */
    private void dialogDetails() {
        // Shows fixed informational text; nothing is loaded from the dictionary.
        String title = "Detalhes importantes";
        String msg =
                "Além de palavras do próprio contexto bíblico, também possui outras palavras direta e "
                + "indiretamente ligadas a cultura judaica, a história biblica, e outras versões da Escritura"
                + ";\n\n";
        util.alertbox(title, msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than search or about, including the up arrow in the action bar, finishes
        // the activity.
        if (item.getItemId() == R.id.search_dictionary) {
            dialogSearchWord();
        } else if (item.getItemId() == R.id.about) {
            dialogDetails();
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Search word into dictionary
     */
    private void dialogSearchWord() {
        final DictionaryOperations dictionaryOperations = new DictionaryOperations(sessionApp, this);
        //-- build alert dialog and pass suggestion words
        final MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(DictionaryActivity.this);
        alert.setTitle("Procure uma palavra...");
        //-- load layout containing autocomplete context
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //-- imported view auto complete text for listener
        View searchView = inflater.inflate(R.layout.words_auto_complete, null);
        //-- load pre suggest words to show in autocomplete text
        final AutoCompleteTextView textView = (AutoCompleteTextView) searchView.findViewById(R.id.autoCompleteTextView1);

        // All dictionary words are loaded again each time the dialog opens and feed the
        // autocomplete suggestions.
        List<String> allWords = dictionaryOperations.getAllWords();

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, allWords);
        textView.setAdapter(adapter);
        // A threshold of 1 shows suggestions as soon as the first character is typed.
        textView.setThreshold(1);
        textView.setTextColor(Color.RED);

        // The text field itself becomes the dialog content, so the dialog only sees the
        // adapter-backed field.
        alert.setView(textView);
        //-- build on click listener to auto complete text
        alert.setPositiveButton("Pesquisar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The typed text is used as it stands; picking a suggestion fills the field with
                // the exact dictionary word.
                String selectedWord = textView.getText().toString();

                //-- check if this word exists using controller layer
                List<String> wordDetails = dictionaryOperations.findByWord(selectedWord);

                // A non-empty result is read at indexes 0 and 1, so a match must hold at least two
                // entries; an empty result means the word was not found.
                if (wordDetails.size() > 0) {
                    //-- show details as alert dialog
                    global.dialogWordDetails(selectedWord,
                            wordDetails.get(0),
                            wordDetails.get(1),
                            interstitial
                    );

                    dialog.dismiss();
                } else {
                    //-- word not found
                    util.snackBar(searchView, "Nenhum resultado encontrado. Ao digitar a palavra clique nas opções disponíveis");
                }
            }
        });

        // A null listener on the cancel button just closes the dialog.
        alert.setNegativeButton("Cancelar", null);
        alert.show();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dictionary, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
