/*
 * Shows the user's verse notes in a list and lets them open, share, edit or delete each one,
 * delete them all, or sync them with a remote notes service. onCreate builds the helper objects
 * and fills the list from local storage. onStart adds a native ad footer once, and onRestart
 * reloads and syncs when the stored count no longer matches the rows shown. Row buttons find their
 * row by climbing parent views and reading a hidden position TextView. Edits and single deletions
 * change local storage first and then call the API, whose callback shows a snackbar and rebuilds
 * the list. The options menu is kept in mMenu, which refreshList and onRestart write to, so they
 * need onCreateOptionsMenu to have run first.
 */
package com.github.velvirio.bibliaccb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.adapter.AdapterListNote;
import com.github.velvirio.bibliaccb.api.CcbAppsApi;
import com.github.velvirio.bibliaccb.api.CcbAppsNotesApi;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Note;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.operation.NoteOperations;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.service.NoteService;
import com.github.velvirio.bibliaccb.utils.AsyncResponse;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotesActivity extends AppCompatActivity {

    private SessionApplication sessionApp;
    private NoteOperations noteOperations;
    private CcbAppsNotesApi ccbAppsNotesApi;
    private ListView listView;
    private AdapterListNote adapterListNote;
    private BookOperations bookOperations;
    private Util util;
    private Global global;
    /**
     * Stays null until the first onStart inflates the ad layout, and then acts as the flag that
     * stops a second footer being added when onStart runs again after onRestart.
     */
    private LinearLayout nativeAd;
    /**
     * Assigned in onCreateOptionsMenu. refreshList and onRestart dereference it without a null
     * check, so they depend on the menu already existing.
     */
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        // The helpers must be created before displayListViewOfNotes, which reads notes through
        // noteOperations and settings through sessionApp.
        sessionApp = (SessionApplication) getApplicationContext();
        noteOperations = new NoteOperations(sessionApp, this);
        bookOperations = new BookOperations(sessionApp, this);
        ccbAppsNotesApi = new CcbAppsNotesApi(this);
        global = new Global(sessionApp, this);
        util = new Util(this);

        displayListViewOfNotes();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // listView is not null here because onCreate assigned it through displayListViewOfNotes
        // before any onStart.
        global.updateSettingsNoGrid(listView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (nativeAd == null) {
            nativeAd = (LinearLayout) getLayoutInflater().inflate(R.layout.ad_unified, null);
            listView.addFooterView(nativeAd);
            AdmobService admobService = new AdmobService(this);
            admobService.nativeAdvancedAd(sessionApp, nativeAd);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The note count in storage is compared with the rows shown. A mismatch when returning to
        // this screen means notes changed elsewhere, so the list is reloaded and a full sync is
        // started.
        if (noteOperations.getTotalCount() != adapterListNote.getCount()) {
            refreshList();
            syncAll();
        }
        // A user id of 0 is the same case that sends the user to needLogin elsewhere in this
        // class, so the sync item shows the problem icon until a user is set.
        if (sessionApp.getUserId() == 0) {
            mMenu.findItem(R.id.sync_notes).setIcon(R.drawable.ic_action_sync_problem);
        }
        else {
            mMenu.findItem(R.id.sync_notes).setIcon(R.drawable.ic_action_sync);
        }
    }

    /**
     * Builds a new adapter from a fresh read of storage instead of changing the old one. It then
     * updates the count shown in the menu title and enables remove_all only when at least one note
     * remains. It is the shared end step of every save, delete and sync callback.
     */
    private void refreshList() {
        List<Book> listBooks = noteOperations.getAll();
        // The cast needs getAll to return an ArrayList at runtime; any other List type would throw
        // ClassCastException.
        adapterListNote = new AdapterListNote(this, (ArrayList<Book>) listBooks, sessionApp);
        listView.setAdapter(adapterListNote);
        adapterListNote.notifyDataSetChanged();
        mMenu.findItem(R.id.total_words).setTitle(String.valueOf(adapterListNote.getCount()));
        mMenu.findItem(R.id.remove_all).setEnabled(adapterListNote.getCount() > 0);


        // displayListViewOfNotes only ever shows the empty label, so this is where it is hidden
        // again once notes exist.
        if ( listBooks.size() == 0 )
            findViewById(R.id.linear_label).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.linear_label).setVisibility(View.GONE);
    }

    /**
     * The only place listView is looked up, so it must run before onStart and any row button uses
     * the list. It also applies the black background when inverted colors are on.
     */
    private void displayListViewOfNotes() {
        List<Book> listBooks = noteOperations.getAll();
        listView = (ListView) findViewById(R.id.listView);

        if (sessionApp.isInvertColor())
            findViewById(R.id.list_favorites_layout).setBackgroundColor(Color.BLACK);

        adapterListNote = new AdapterListNote(this, (ArrayList<Book>) listBooks, sessionApp);
        listView.setAdapter(adapterListNote);

        if ( listBooks.size() == 0 )
            findViewById(R.id.linear_label).setVisibility(View.VISIBLE);
    }

    public void btnOpenVersicle(View view) {
        util.showProgressDialog("Abrindo...", 400);
        LinearLayout linearLayout = (LinearLayout) view.getParent();
        TextView textViewPosition = (TextView) linearLayout.findViewById(R.id.position);
        // The hidden TextView holds the adapter index as text, so "3" gives getItem(3). Text that
        // is not a number would throw NumberFormatException.
        int position = Integer.parseInt(textViewPosition.getText().toString());
        Book listItem = adapterListNote.getItem(position);
        global.goToVersiclesByBook(listItem);
    }

    public void btnShareClick(View view) {
        // The share button sits two levels below the row layout, while the open button in
        // btnOpenVersicle sits only one level below it.
        LinearLayout linearLayout = (LinearLayout) view.getParent().getParent();
        TextView textViewTitle = (TextView) linearLayout.findViewById(R.id.text_view_title);
        TextView textViewContent = (TextView) linearLayout.findViewById(R.id.text_view_content);
        TextView textViewEdition = (TextView) linearLayout.findViewById(R.id.text_view_edition);

        // Joins title, content and edition with a blank line between each, for example "T \n\nC
        // \n\nE", and the same string is shown, shared or copied.
        String result = textViewTitle.getText() + " \n\n" +
                textViewContent.getText() + " \n\n" +
                textViewEdition.getText();


        new MaterialAlertDialogBuilder(this)
                .setTitle("O que deseja fazer?")
                .setMessage(result)
                .setPositiveButton("Compartilhar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        util.simpleProgressDialog();
                        util.shareText(result);
                    }
                })
                .setNeutralButton("Copiar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        util.copyText(result);
                        util.snackBar(listView, "Copiado!");
                    }
                })
                .show();
    }

    public void btnRemoveClick(View view) {
        // Connectivity and a logged-in user are checked before the confirmation dialog, so the
        // local note can't be deleted from this screen while offline.
        if (util.connectedToInternet()) {
            if (sessionApp.getUserId() == 0)
                global.needLogin();
            else {
                LinearLayout linearLayout = (LinearLayout) view.getParent().getParent();
                TextView textViewPosition = (TextView) linearLayout.findViewById(R.id.position);
                int position = Integer.parseInt(textViewPosition.getText().toString());
                final Book book = adapterListNote.getItem(position);

                new MaterialAlertDialogBuilder(this)
                        .setTitle("Deseja apagar a anotação?")
                        .setMessage(Html.fromHtml(book.getName() + " " + book.getChapter() + "." + book.getVersicle() + "<br><br>" +
                                book.getDescription()))
                        .setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                util.showProgressDialog("Removendo...", 400);

                                // The local row is removed before the server answers, so the note
                                // is gone on the device whatever the server result. The callback
                                // only chooses which message to show.
                                noteOperations.deleteById(book.getVersicleId());
                                Note note = new Note(book.getVersicleId(), book.getVersicle(), true, book.getName(), book.getChapter());

                                AsyncResponseJsonObject callback = new AsyncResponseJsonObject() {
                                    @Override
                                    public void processFinish(JSONObject response) {
                                        // A null response, a missing "result" key or a JSON null
                                        // value are all treated as a delete that happened only on
                                        // the device.
                                        if (response == null || !response.has("result") || response.isNull("result")) {
                                            util.snackBar(listView, "Nota removida somente offline. Estamos analisando a remoção no servidor.");
                                        }
                                        else {
                                            try {
                                                String result = response.getString("result");
                                                // "removed" is the only value reported as deleted in
                                                // the cloud, and any value containing "error" gets
                                                // the offline message. Any other string shows no
                                                // snackbar, but the list is still refreshed.
                                                if (result.equals("removed"))
                                                    util.snackBar(listView, "Nota removida da nuvem!");
                                                else if (result.contains("error"))
                                                    util.snackBar(listView, "Nota removida somente offline. Estamos analisando a remoção no servidor.");
                                            } catch (JSONException e) {
                                                util.snackBar(listView, "Nota removida somente offline. Tente novamentem em outro momento.");
                                            }
                                        }
                                        refreshList();
                                    }
                                };
                                ccbAppsNotesApi.syncVersicle(callback, sessionApp, "delete", note);

                                // Both flags are set as soon as the request is sent, without
                                // waiting for the callback.
                                sessionApp.setUpdateSettingsHome(true);
                                sessionApp.setUpdateSettingsVersicle(true);
                            }
                        }).setNegativeButton("Cancelar", null).show();
            }
        }
        else {
            util.snackBar(listView, "É necessário conexão com a internet para remover a nota da nuvem!");
        }
    }

    public void btnEditClick(View view) {
        // get textview
        final LinearLayout linearLayout = (LinearLayout) view.getParent().getParent();
        final TextView textViewTitle = (TextView) linearLayout.findViewById(R.id.text_view_title);
        final TextView textViewEdition = (TextView) linearLayout.findViewById(R.id.text_view_edition);
        // create alert
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
        alert.setIcon(R.drawable.ic_action_history_edu);
        alert.setTitle("Anotações no Versículo");
        alert.setMessage(textViewTitle.getText());

        final EditText editText= new EditText(this);
        // showSoftInput is posted to the view's queue rather than called directly, so it runs on a
        // later pass of the UI thread instead of inside the focus change.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager keyBoard = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyBoard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

            }
        });
        editText.requestFocus();
        // The editor starts with the row's current note text, so saving without changes writes the
        // same text again.
        editText.setText(textViewEdition.getText());



        alert.setView(editText);

        alert.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton){
                String value = editText.getText().toString();
                // Empty or whitespace-only text is rejected and nothing is stored, either locally
                // or remotely.
                if (value.trim().isEmpty())
                    util.snackBar(linearLayout, "O texto está vazio");
                else {
                    // The Book is rebuilt from the row's title text, and its name, chapter and
                    // verse are then used to look up the verse id in storage.
                    Book book = new Book(textViewTitle.getText().toString(), sessionApp, NotesActivity.this);
                    int versicleId = bookOperations.getVersicleId(book.getName(), book.getChapter(), book.getVersicle());
                    final Note note = new Note(versicleId, book.getVersicle(), false, book.getName(), book.getChapter());
                    note.setDescription(value);
                    // The local insert or update comes first, and the server call is made only
                    // when it reports success. A local failure shows a message and sends nothing.
                    boolean result = noteOperations.insertOrUpdate(versicleId, value);
                    if (result) {
                        AsyncResponseJsonObject callback = new AsyncResponseJsonObject() {
                            @Override
                            public void processFinish(JSONObject response) {
                                if (response == null || !response.has("result") || response.isNull("result")) {
                                    util.snackBar(listView, "Nota salva apenas offline. Tente novamente em instantes.");
                                }
                                else {
                                    try {
                                        String result = response.getString("result");
                                        if (result.equals("created")) {
                                            // Only a "created" result sets _synced to 1. The SQL
                                            // fragment is built by concatenating the integer verse
                                            // id. Any other result leaves the row's _synced value
                                            // untouched.
                                            noteOperations.genericUpdate("_synced = 1 where _versicle_id = " + note.getVersicleId());
                                            util.snackBar(listView, "Nota salva na nuvem!");
                                        }
                                        else if (result.contains("error"))
                                            util.snackBar(listView, "Nota salva apenas offline. Tente novamente em instantes.");
                                    } catch (JSONException e) {
                                        util.snackBar(listView, "Nota salva apenas offline. Tente novamente em instantes.");
                                    }
                                }
                                refreshList();
                            }
                        };
                        ccbAppsNotesApi.syncVersicle(callback, sessionApp, "save", note);
                    }
                    else
                        util.snackBar(linearLayout, "Não foi possível salvar a nota no momento");
                }
            }
        });
        alert.setNegativeButton("Cancelar", null);
        alert.show();
    }

    /**
     * Called from the menu and from onRestart. It sends the notes not yet synced and merges the
     * server's notes back into storage.
     */
    private void syncAll() {
        if (util.connectedToInternet()) {
            if (sessionApp.getUserId() == 0) {
                global.needLogin();
            }
            else {
                util.snackBar(listView, "Atualizando...");

                // A new NoteOperations local hides the field, and the callback works through this
                // instance.
                final NoteOperations noteOperations = new NoteOperations(sessionApp, this);
                // The unsynced list is read before the request and captured by the callback, so
                // updateNotes merges against the same list that was sent.
                final ArrayList<Note> notesNotSynced = noteOperations.getAllVersiclesNotSynced();
                final CcbAppsApi ccbAppsApi = new CcbAppsApi(this, sessionApp);
                final AsyncResponseJsonObject callback = new AsyncResponseJsonObject() {
                    @Override
                    public void processFinish(JSONObject response) {
                        if (response != null) {
                            try {
                                // A response without a "notes" array throws JSONException, which
                                // is caught below and shown as the same failure message as a false
                                // result from updateNotes.
                                JSONArray serverNotes = response.getJSONArray("notes");
                                NoteService noteService = new NoteService();
                                boolean result = noteService.updateNotes(noteOperations, notesNotSynced, serverNotes);
                                if (result) {
                                    refreshList();
                                    util.snackBar(listView, "Notas sincronizadas com sucesso!");
                                }
                                else
                                    util.snackBar(listView, "Falha ao sincronizar seus dados, reinicie seu aplicativo");
                            } catch (Exception e) {
                                util.snackBar(listView, "Falha ao sincronizar seus dados, reinicie seu aplicativo");
                            }
                         }
                        else
                            util.snackBar(listView, "Falha ao sincronizar seus dados, tente novamente em instantes");

                    }
                };
                // Only the notes list has content; the other three lists passed to saveAll are
                // empty.
                ccbAppsApi.saveAll(callback, new ArrayList<>(), notesNotSynced, new ArrayList<>(), new ArrayList<>(), false, true, false, false);
            }
        }
        else
            util.snackBar(listView, "Conecte-se a internet para sincronizar as notas");
    }

    private void setupDeleteAllNotes() {
        if (util.connectedToInternet()) {
            if (sessionApp.getUserId() == 0)
                global.needLogin();
            else
                deleteAllNotes();
        }
        else
            util.snackBar(listView, "Conecte-se a internet para remover as Notas");
    }

    /**
     * The order is the reverse of a single delete: the server deletion runs first, and local notes
     * are removed only when the callback reports true.
     */
    private void deleteAllNotes() {
        if (listView.getCount() > 0) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Deseja remover todas as notas?")
                    .setMessage("Essa operação é irreversível")
                    .setPositiveButton("Remover todos", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // remove online
                            AsyncResponse callback = new AsyncResponse() {
                                @Override
                                public void processFinish(Boolean result) {
                                    if (result) {
                                        noteOperations.removeAll();
                                        refreshList();
                                        util.snackBar(listView, "Remoção concluída com sucesso :)");
                                    }
                                    else
                                        util.snackBar(listView, "Falha ao executar a remoção completa :( Tente novamente em instantes...");
                                }
                            };
                            ccbAppsNotesApi.delete_all(sessionApp.getUserId(), callback);
                        }
                    })
                    .setNeutralButton("Cancelar", null)
                    .show();
        } else
            util.snackBar(listView, "Não há notas para remover");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The count item only displays a number, so selecting it is consumed with no action.
        if (item.getItemId() == R.id.total_words)
            return true;
        else if (item.getItemId() == R.id.sync_notes) {
            syncAll();
            return true;
        }
        else if (item.getItemId() == R.id.remove_all) {
            setupDeleteAllNotes();
            return true;
        }

        // Any other item, including the home-as-up arrow enabled in onStart, closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note, menu);
        mMenu = menu;
        MenuItem itemDelete = mMenu.findItem(R.id.remove_all);
        // setIconTintList is only available from API 26. The state list makes the remove icon gray
        // while disabled and white while enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{android.R.attr.state_enabled} // enabled
            };
            int[] colors = new int[]{Color.GRAY,Color.WHITE};
            ColorStateList myList = new ColorStateList(states, colors);
            itemDelete.setIconTintList(myList);
        }
        // Copies the current count and the remove_all enabled state into the new menu, the same as
        // refreshList does.
        if ( adapterListNote != null ) {
            menu.findItem(R.id.total_words).setTitle(String.valueOf(adapterListNote.getCount()));
            mMenu.findItem(R.id.remove_all).setEnabled(adapterListNote.getCount() > 0);
        }

        // Only the problem icon is set here. The normal sync icon is left as the menu layout
        // defines it, and onRestart switches between the two later.
        if (sessionApp.getUserId() == 0)
            mMenu.findItem(R.id.sync_notes).setIcon(R.drawable.ic_action_sync_problem);
        return super.onCreateOptionsMenu(menu);
    }
}
