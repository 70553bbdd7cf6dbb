package com.github.velvirio.bibliaccb;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.operation.DictionaryOperations;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;

import java.util.ArrayList;

/**
 * Display details of word from dictionary
 */

public class DictionaryDescriptionActivity extends AppCompatActivity {
    /**
     * This is set from the "selectedWord" extra and is also forwarded to SearchActivity.
     */
    private String selectedWord;
    private SessionApplication sessionApp;
    private Global global;
    private Util util;
    private LinearLayout nativeAd;
    private ListView listView;
    private ArrayList<String> wordDetails;

    /**
     * buildCardContent must run before the menu is created, because onCreateOptionsMenu reads
     * wordDetails.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_description);
        //-- main session
        sessionApp = (SessionApplication) getApplicationContext();
        global = new Global(sessionApp, this);
        util = new Util(this);

        Intent intent = getIntent();
        selectedWord = intent.getStringExtra("selectedWord");

        buildCardContent();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String selectedWordFormatted = util.upcaseFirstLetter(intent.getStringExtra("selectedWord"));
        getSupportActionBar().setTitle(selectedWordFormatted);
    }

    protected void onStart() {
        super.onStart();

        // The guard ensures the native ad view is added to the layout only once per activity
        // instance, even when onStart runs again.
        if (nativeAd == null) {
            //-- add admob google ads
            nativeAd =
                    (LinearLayout) getLayoutInflater().inflate(R.layout.ad_unified, null);
            LinearLayout layoutDescription = (LinearLayout) findViewById(R.id.layout_description);
            layoutDescription.addView(nativeAd);

            //-- load native ad into the layout
            AdmobService adMob = new AdmobService(this);
            adMob.nativeAdvancedAd(sessionApp, nativeAd);
        }
    }

    private void buildCardContent() {
        //-- Initialize dictionary operations
        DictionaryOperations dictionaryOperations = new DictionaryOperations(sessionApp, this);

        //-- build word obj and load description
        wordDetails = (ArrayList) dictionaryOperations.findByWord(selectedWord);

        String description = util.upcaseFirstLetter(wordDetails.get(1));
        // If formatting throws part-way, whatever was inserted up to that point is kept.
        String newDescription = description;
        try {
            //-- find ). and insert new line with * after it
            if (description.contains(").")) newDescription = insertString(description, "\n\n * ", description.toLowerCase().indexOf(").") + 2);

            //-- find I. and insert new line before it
            newDescription = insertString(newDescription, "\n\n", newDescription.toLowerCase().indexOf(" i.") - 1);
            //-- find II. and insert new line before it
            newDescription = insertString(newDescription, "\n\n", newDescription.toLowerCase().indexOf("ii.") - 1);
            //-- find III and insert new line before it
            newDescription = insertString(newDescription, "\n\n", newDescription.toLowerCase().indexOf("iii.") - 1);

            //-- find first list 1. and insert new line before it
            newDescription = insertString(newDescription, "\n\n", newDescription.indexOf("1. ") - 1);
            //-- find second list 2. and insert new line before it
            newDescription = insertString(newDescription, "\n\n", newDescription.indexOf(" 2. ") - 1);
            //-- find third list 3. and insert new line before it
            newDescription = insertString(newDescription, "\n\n", newDescription.indexOf(" 3. ") - 1);

            //-- find (a)
            String[] markers = {"(a)", "(b)", "(c)", "(d)", "(e)", "(f)", "(g)", "(h)", "(i)"};

            // Only the first occurrence of each marker from (a) to (i) gets a newline before it.
            for (String marker : markers) {
                //-- need to get first index of expression
                int markerIndex = newDescription.indexOf(marker);
                newDescription = insertString(newDescription, "\n", markerIndex - 1);
            }
        } catch (Exception e) {
            //-- keep the description formatted so far
        }

        //-- search in TextView
        final TextView tv = (TextView) findViewById(R.id.dictionarydesc);
        // The font size, colours, full-screen mode and typeface all come from the session
        // settings.
        tv.setTextSize(sessionApp.getFontSize());
        //-- invert color if need
        if (sessionApp.isInvertColor()) {
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundColor(Color.BLACK);
            ((LinearLayout) findViewById(R.id.linear_layout_dictionary_description)).setBackgroundColor(Color.BLACK);
        }

        if (sessionApp.isFullScreen()) {
            util.setFullScreen();
        }
        //-- assign typeface if already exists
        if (sessionApp.getFontFamily() != null)
            tv.setTypeface(sessionApp.getFontFamily());
        //-- load body of description word
        tv.setText(newDescription);
    }

    /**
     * Insert a String into the input String right after the character
     * at the given position. Nothing is inserted when the position is
     * outside the input String.
     *
     * @param str    Input String to which the insert is applied, not
     *               <code>null</code>
     * @param strAdd String to be inserted in the input String
     * @param index  Position in the input String after which the insertion
     *               takes place
     * @return the new String
     */
    private String insertString(String str, String strAdd, int index) {
        // Define a String that will temporarily hold
        //  the new String
        String strTemp = new String();

        // Iterate over the input String (first parameter)
        for (int cnt = 0; cnt < str.length(); cnt++) {
            // Get the next character from the input
            // String and append it to the working
            // String
            strTemp = strTemp + str.charAt(cnt);

            // If the current position (cnt) matches
            //  the value of the variable index, append
            //  the String to be added to the working
            //  String
            if ((cnt) == index) {
                strTemp = strTemp + strAdd;
            }// end if
        }// end for loop

        return strTemp;
    }// end insertString()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item except the count item closes the activity, including the home/up arrow.
        if (item.getItemId() != R.id.count) {
            DictionaryDescriptionActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens SearchActivity with the word shown on this screen, passed as the "word" extra.
     */
    public void searchDictionaryWord(View view) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("word", selectedWord);
        startActivity(intent);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dictionary_description, menu);
        // The first item of R.menu.dictionary_description shows entry 0 of the word details as its
        // title.
        MenuItem mi = menu.getItem(0);
        mi.setTitle(String.valueOf(wordDetails.get(0)));
        return super.onCreateOptionsMenu(menu);
    }
}
