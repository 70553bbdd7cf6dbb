/*
 * Manages the user's annotated words, which are stored on the device with Paper under the key
 * "words" and mirrored in the words field. Two tabs switch between the word list and a card that
 * links to a report app. Row buttons find their Word through a hidden position text used as an
 * index into words. Actions open the word's verse, edit it or create one in NoteWordActivity,
 * remove one word (on the server first when it has a server id), sync unsynced words, or delete
 * all of them. Each change is written to Paper and then shown by refreshList, which reads the
 * store again and updates the menu saved by onCreateOptionsMenu, so the menu must exist before
 * refreshList runs.
 */
package com.github.velvirio.bibliaccb;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.github.velvirio.bibliaccb.adapter.AdapterListWord;
import com.github.velvirio.bibliaccb.api.CcbAppsApi;
import com.github.velvirio.bibliaccb.api.CcbAppsWordApi;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Word;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.service.WordService;
import com.github.velvirio.bibliaccb.utils.AsyncResponse;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WordsActivity extends AppCompatActivity {

    private Util util;
    private CcbAppsWordApi ccbAppsWordApi;
    private AdapterListWord adapterListCard;
    private SessionApplication sessionApp;
    private FloatingActionButton fabNew;
    private Global global;
    private Menu mMenu;
    private LinearLayout nativeAd, labelMessage;
    private ListView listView;
    private TabLayout tabLayout;
    private CardView cardRelatorio;
    private WordService wordService;
    /**
     * Book names, indexed by book ordination, which btnOpenVersicle uses to name the book of a
     * word.
     */
    private List<String> books;
    /**
     * In-memory copy of the Paper "words" entry. Row positions index into this list, so it must
     * stay in step with the adapter.
     */
    private List<Word> words;
    private BookOperations bookOperations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words);

        sessionApp = (SessionApplication) getApplicationContext();
        global = new Global(sessionApp, this);
        util = new Util(this);

        // An empty list is the default when nothing has been saved yet.
        words = Paper.book().read("words", new ArrayList<Word>());

        bookOperations = new BookOperations(sessionApp,this);
        fabNew = findViewById(R.id.fabNewWord);
        ccbAppsWordApi = new CcbAppsWordApi(this);
        wordService = new WordService(this, util);
        tabLayout = findViewById(R.id.tabs);
        cardRelatorio = findViewById(R.id.card_relatorio);
        labelMessage = findViewById(R.id.linear_label);

        displayListView();
        setupListeners();
        // Runs after displayListView, because it needs the listView that displayListView assigns.
        global.updateSettingsNoGrid(listView);

        setupAds();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        postActionsExecuteOnce();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The words are read again from Paper, so changes written to the store while this screen
        // was stopped show up here. This uses mMenu, which must already have been created.
        refreshList();

        // A user id of 0 means no one is logged in, and the sync icon shows a warning. Unlike
        // onCreateOptionsMenu, this also puts the normal icon back after a login.
        if(sessionApp.getUserId() == 0){
            mMenu.findItem(R.id.sync_versicles).setIcon(R.drawable.ic_action_sync_problem);
        } else {
            mMenu.findItem(R.id.sync_versicles).setIcon(R.drawable.ic_action_sync);
        }
    }

    private void setupListeners(){
        fabNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                util.simpleProgressDialog();

                Intent intent = new Intent(WordsActivity.this, NoteWordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // A new word opens at Genesis 1:1 with book ordination 0, a verse range of 1 to 1,
                // lastVersicle 31 and bookLastChapter 50.
                intent.putExtra("bookName", "Gênesis");
                intent.putExtra("bookOrdination", 0);
                intent.putExtra("chapter", 1);
                intent.putExtra("versicleFrom", 1);
                intent.putExtra("versicleTo", 1);
                intent.putExtra("lastVersicle", 31);
                intent.putExtra("bookLastChapter", 50);

                startActivity(intent);
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the list and tab 1 shows the report card; other positions change
                // nothing.
                switch (tab.getPosition()){
                    case 0: // Listagem de Palavras
                        // The empty-list message comes back only when there are no words.
                        // Otherwise it stays hidden from the earlier switch to tab 1.
                        if(words.size() == 0){
                            labelMessage.setVisibility(View.VISIBLE);
                        }
                        listView.setVisibility(View.VISIBLE);
                        cardRelatorio.setVisibility(View.GONE);
                        break;
                    case 1: // Relatório
                        labelMessage.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        cardRelatorio.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    public void openRelatorio(View v){
        util.checkApp("appmaker.github.relatorioccb");
    }

    private void postActionsExecuteOnce(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
            }
        }, 1000);
    }

    public void setupAds(){
        // Ads load only for users without the no-ads setting, and the floating button is passed
        // along to the ad service.
        if(!sessionApp.isNoAds()) {
            new AdmobService(this).admob(R.id.ad_layout, sessionApp, fabNew);
        }
    }

    private void refreshList(){
        // A new adapter is built instead of updating the old one, because words now points to a
        // new list read from storage.
        words = Paper.book().read("words", new ArrayList<Word>());
        adapterListCard = new AdapterListWord(this, words, books, sessionApp);
        listView.setAdapter(adapterListCard);
        adapterListCard.notifyDataSetChanged();

        // The count item shows the number of words, and Remove all is turned off when the list is
        // empty.
        mMenu.findItem(R.id.total_words).setTitle(String.valueOf(adapterListCard.getCount()));
        mMenu.findItem(R.id.remove_all).setEnabled(adapterListCard.getCount() > 0);

        // On the report tab the message stays hidden with the list.
        if(words.size() == 0 && tabLayout.getSelectedTabPosition() == 0){
            this.labelMessage.setVisibility(View.VISIBLE);
        } else {
            this.labelMessage.setVisibility(View.GONE);
        }
    }

    private void displayListView(){
        listView = findViewById(R.id.listView);

        // With inverted colors the list screen gets a black background.
        if(sessionApp.isInvertColor()){
            findViewById(R.id.list_words_layout).setBackgroundColor(Color.BLACK);
        }

        // books is indexed by a word's book ordination, so the names are read with the order
        // setting at 0, and the user's setting is put back afterwards.
        int currentOrdination = sessionApp.getAlphabeticalOrder();
        sessionApp.setAlphabeticalOrder(0);
        books = bookOperations.getAllNames();
        sessionApp.setAlphabeticalOrder(currentOrdination);

        adapterListCard = new AdapterListWord(this, words, books, sessionApp);
        listView.setAdapter(adapterListCard);

        // Shows the empty-list message on first display when no words are stored.
        if(words.size() == 0){
            this.labelMessage.setVisibility(View.VISIBLE);
        }
    }

    public void btnOpenVersicle(View v) {
        util.showProgressDialog("Abrindo...", 400);

        // The open button is a direct child of the row, one level up, while the edit and remove
        // buttons are two levels down.
        LinearLayout linearLayout = (LinearLayout) v.getParent();
        TextView position = linearLayout.findViewById(R.id.position);

        Word word = words.get(Integer.parseInt(position.getText().toString()));
        // The Book starts at verse 0. For a word with ordination 0, chapter 3 and versicleFrom 0,
        // this gives Book(books.get(0), 3, 0, 0), and since versicleFrom is 0 the verse stays
        // unset.
        Book book = new Book(books.get(word.getBookOrdination()), word.getChapter(), 0, word.getBookOrdination());

        if(word.getVersicleFrom() > 0){
            book.setVersicle(word.getVersicleFrom());
        }

        global.goToVersiclesByBook(book);
    }

    public void btnEditWord(View v) {
        util.showProgressDialog("Editando...", 400);

        LinearLayout linearLayout = (LinearLayout) v.getParent().getParent();
        TextView position = linearLayout.findViewById(R.id.position);

        Word word = words.get(Integer.parseInt(position.getText().toString()));

        Intent intent = new Intent(WordsActivity.this, NoteWordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A word with a server id is opened by "id". A word with id 0 exists only on the device
        // and is opened by "localId".
        if(word.getId() > 0) {
            intent.putExtra("id", word.getId());
        } else {
            intent.putExtra("localId", word.getLocalId());
        }

        startActivity(intent);
    }

    public void btnRemoveClick(View v) {
        LinearLayout linearLayout = (LinearLayout) v.getParent().getParent();
        TextView title = linearLayout.findViewById(R.id.text_view_title);
        TextView content = linearLayout.findViewById(R.id.text_view_content);
        TextView tvPosition = linearLayout.findViewById(R.id.position);

        // Removal is offered only when isLoggedAndConnected passes for this view.
        if(global.isLoggedAndConnected(listView)) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Deseja remover esta Palavra?")
                    .setMessage(Html.fromHtml(title.getText() + "<br>" + content.getText()))
                    // Apagar
                    .setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            util.showProgressDialog("Removendo...", 400);

                            // The index is read from the row at the time of the click, then looked
                            // up in the current words list.
                            final Word word = words.get(Integer.parseInt(tvPosition.getText().toString()));

                            // A word with a server id is deleted on the server first. If that
                            // fails, the user is asked whether to remove it only on the device. A
                            // local-only word is removed at once.
                            if(word.getId() > 0){
                                ccbAppsWordApi.delete(word.getId(), new AsyncResponse() {
                                    @Override
                                    public void processFinish(Boolean status) {
                                        if(status){
                                            finishRemoveWord(word);
                                        } else {
                                            alertConfirmRemoveOnlyLocal(word);
                                        }
                                    }
                                });
                            } else {
                                finishRemoveWord(word);
                            }
                        }
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();
        }
    }

    private void alertConfirmRemoveOnlyLocal(final Word word){
        new MaterialAlertDialogBuilder(this)
                .setTitle("Não foi possível remover da Nuvem")
                .setMessage("Deseja remover apenas local? (Ao sincronizar depois, caso esteja na nuvem, irá restaurar a mesma Palavra)")
                .setPositiveButton("Sim, remover", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishRemoveWord(word);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    private void finishRemoveWord(Word word){
        // Builds a new list without the removed word. It matches on the server id when there is
        // one, and on localId otherwise. With ids 5, 7 and a local word, removing id 7 keeps 5 and
        // the local word; every entry with a matching key is dropped.
        List<Word> tempWords = new ArrayList<>();
        if(word.getId() > 0){
            for (Word r: words) {
                if(r.getId() == word.getId()) continue;
                tempWords.add(r);
            }
        } else {
            for (Word r: words) {
                if(r.getLocalId() == word.getLocalId()) continue;
                tempWords.add(r);
            }
        }

        util.snackBar(listView,"Palavra removida com sucesso!");
        // Flags the home and verse screens so they update their settings.
        sessionApp.setUpdateSettingsHome(true);
        sessionApp.setUpdateSettingsVersicle(true);

        // The filtered list replaces the stored entry, and refreshList then reads it back into
        // words and the adapter.
        Paper.book().write("words", tempWords);

        refreshList();
    }

    /**
     * Sync needs an internet connection and a logged-in user; otherwise it shows a message or the
     * login prompt.
     */
    private void syncAll(){
        if(util.connectedToInternet()) {

            if(sessionApp.getUserId() == 0){
                global.needLogin();
            } else {

                util.snackBar(listView, "Atualizando...");

                // Only words whose isSynced is false are sent.
                final List<Word> wordToSync = new ArrayList<>();
                for (Word word : words) {
                    if (!word.isSynced()) {
                        wordToSync.add(word);
                    }
                }

                CcbAppsApi ccbAppsApi = new CcbAppsApi(this, sessionApp);
                // The words go in the third list argument of saveAll, with the other lists empty.
                // The boolean flags are passed exactly as written.
                ccbAppsApi.saveAll(new AsyncResponseJsonObject() {
                                           @Override
                                           public void processFinish(JSONObject result) {
                                               // A null result shows the retry message. An error
                                               // while reading the "words" array or merging it
                                               // shows the restart message instead.
                                               if (result != null) {
                                                   try {
                                                       // WordService merges the server's words array into
                                                       // the list that then replaces the stored words.
                                                       List<Word> tempWords = wordService.syncLocalWords(result.getJSONArray("words"));

                                                       util.snackBar(listView, "Dados atualizados com sucesso!");
                                                       Paper.book().write("words", tempWords);
                                                       refreshList();
                                                   } catch (Exception e) {
                                                       util.snackBar(listView, "Falha ao sincronizar seus dados, reinicie seu aplicativo");
                                                   }
                                               } else {
                                                   util.snackBar(listView, "Falha ao sincronizar seus dados, tente novamente em instantes");
                                               }
                                           }
                                       },
                        new ArrayList<>(),
                        new ArrayList<>(),
                        wordToSync,
                        new ArrayList<>(),
                        false,
                        false,
                        true,
                        false
                );
            }
        } else {
            util.snackBar(listView, "Conecte-se a internet para sincronizar as Palavras");
        }
    }

    private void setupDeleteAllWords(){
        // Deleting all words also needs internet and a logged-in user, since the server copy is
        // deleted first.
        if(util.connectedToInternet()) {

            if(sessionApp.getUserId() == 0){
                global.needLogin();
            } else {
                deleteAllWords();
            }

        } else {
            util.snackBar(listView, "Necessário internet para remover as Palavras");
        }
    }

    private void deleteAllWords(){
        // The row count decides whether there is anything to delete.
        if(listView.getCount() > 0) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Deseja remover todas as palavras anotadas?")
                    .setMessage("Essa operação é irreversível")
                    .setPositiveButton("Remover todos", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ccbAppsWordApi.delete_all(sessionApp.getUserId(),
                                    new AsyncResponse() {
                                        @Override
                                        public void processFinish(Boolean status) {
                                            if (status) {
                                                // The stored entry is cleared only after the server
                                                // confirms, and refreshList then reads the empty
                                                // default list.
                                                Paper.book().delete("words");
                                                refreshList();
                                                util.snackBar(listView, "Remoção concluída com sucesso :)");
                                            } else {
                                                util.snackBar(listView, "Falha ao executar a remoção completa :( Tente novamente em instantes...");
                                            }
                                        }
                                    }
                            );
                        }
                    })
                    .setNeutralButton("Cancelar", null)
                    .show();
        } else {
            util.snackBar(listView, "Não há palavras para remover");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The count item does nothing when tapped. Sync and Remove all run their own actions, and
        // any other item, such as Up, closes the screen.
        if (item.getItemId() == R.id.total_words) {
            return true;
        } else if (item.getItemId() == R.id.sync_versicles) {
            syncAll();
            return true;
        } else if (item.getItemId() == R.id.remove_all) {
            setupDeleteAllWords();
            return true;
        }

        finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.favorite, menu);

        // Saved here so that refreshList and onRestart can change items after the menu is built.
        mMenu = menu;

        MenuItem removeAll = menu.findItem(R.id.remove_all);

        // Remove all goes gray when disabled and white when enabled. The tint is set only on API
        // 26 and higher, where MenuItem.setIconTintList exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{android.R.attr.state_enabled}, // enabled
            };

            int[] colors = new int[]{
                    Color.GRAY, // disabled
                    Color.WHITE // enabled
            };

            ColorStateList csl = new ColorStateList(states, colors);
            removeAll.setIconTintList(csl);
        }

        // Count and Remove-all state are set only if the list adapter has already been built.
        if(adapterListCard != null) {
            MenuItem totalItem = menu.findItem(R.id.total_words);
            totalItem.setTitle(String.valueOf(adapterListCard.getCount()));

            mMenu.findItem(R.id.remove_all).setEnabled(adapterListCard.getCount() > 0);
        }

        // Only the no-login icon is set here; the layout's own icon stays in use when a user is
        // logged in.
        if(sessionApp.getUserId() == 0){
            mMenu.findItem(R.id.sync_versicles).setIcon(R.drawable.ic_action_sync_problem);
        }

        return super.onCreateOptionsMenu(menu);
    }

}
