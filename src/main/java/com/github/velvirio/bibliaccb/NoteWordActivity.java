/*
 * Lets the user write or edit a note for a bible reference (book, chapter and verse range) with
 * its message, preacher, date, visited church and public or private visibility, kept in the Paper
 * list under "words". onCreate runs configureIntents first, which loads the stored list and picks
 * or builds the shared word and book; the spinners, church list and text watchers are set up only
 * afterwards because they read those fields. Every listener writes into word and sets formChanged.
 * The save item runs setupSave, which asks the server when online and logged in, then
 * finishSaveLocal merges word into words and writes the whole list back. Leaving with unsaved
 * changes offers to save first.
 */
package com.github.velvirio.bibliaccb;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.adapter.SpinnerCustomAdapter;
import com.github.velvirio.bibliaccb.api.CcbAppsApi;
import com.github.velvirio.bibliaccb.api.CcbAppsWordApi;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.VisitedChurch;
import com.github.velvirio.bibliaccb.model.Word;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.service.DatePickerFragment;
import com.github.velvirio.bibliaccb.service.NoteWordService;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonArray;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import io.paperdb.Paper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteWordActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Book of the current reference; replaced whenever another book is picked, and read for its
     * name and last chapter when the spinners are rebuilt.
     */
    private Book book;
    private Spinner spinnerVisitedChurches, spinnerBooks, spinnerChapters, spinnerVersicleFrom, spinnerVersicleTo;
    private LinearLayout nativeAd;
    private TextInputEditText date, editMessage, editPreacher;
    /**
     * Number of the last verse in the current chapter, used as the upper bound of both verse
     * lists; 0 means not known yet, and updateSpinnerChapters then looks it up.
     */
    private int lastVersicle = 0;
    /**
     * The note being edited, shared by every listener; the spinners and fields write into it and
     * the save path sends and stores it.
     */
    private Word word;
    private BookOperations bookOperations;
    private SessionApplication sessionApp;
    /**
     * Full list of stored notes; the save path changes it in memory and writes it back whole.
     */
    private List<Word> words;
    private List<VisitedChurch> churches;
    private Util util;
    private Global global;
    private RadioButton radioPublic, radioPrivate;
    /**
     * brandNewWord tells finishSaveLocal to append; loading absorbs the church spinner's first
     * callback; formChanged drives the leave dialog; finishAfterSave closes the screen after a
     * successful save.
     */
    private boolean brandNewWord = false, formChanged = false, loading = true, finishAfterSave = false;
    private NoteWordService noteWordService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_word);

        // The cast holds only while the application class is SessionApplication.
        sessionApp = (SessionApplication) getApplicationContext();
        global = new Global(sessionApp, this);
        util = new Util(this);
        bookOperations = new BookOperations(sessionApp,this);
        spinnerBooks = findViewById(R.id.books);
        spinnerChapters = findViewById(R.id.chapters);
        spinnerVersicleFrom = findViewById(R.id.versiclesFrom);
        spinnerVersicleTo = findViewById(R.id.versiclesTo);
        radioPrivate = findViewById(R.id.radio_type_private);
        radioPublic = findViewById(R.id.radio_type_public);
        date = findViewById(R.id.date);
        spinnerVisitedChurches = findViewById(R.id.visited_churches);
        editMessage = findViewById(R.id.edit_message);
        editPreacher = findViewById(R.id.edit_preacher);

        // Must exist before configureIntents, which uses it to look up an existing note.
        noteWordService = new NoteWordService(this, util);

        // INTENTS
        configureIntents();
        // A note that cannot be found has closed the screen: nothing to fill.
        if (word == null) return;

        // Needs the book and word that configureIntents just set.
        configureReferenceSpinners();

        // An empty list is read when nothing has been synced yet, leaving only the placeholder
        // entry.
        churches = Paper.book().read("visited_churches", new ArrayList<VisitedChurch>());
        updateSpinnerChurches();

        // Installed after configureIntents has filled the text fields, so that loading a stored
        // note does not count as a change.
        listenerEditFields();

        if (sessionApp.isFullScreen()) {
            util.setFullScreen();
        }

        // Intro dialog shown once; the flag is set in the session and stored through
        // SettingOperations so later openings skip it, and a failure to show it is ignored.
        if (!sessionApp.isTempMessage()) {
            try {
                new MaterialAlertDialogBuilder(this)
                        .setIcon(R.drawable.ic_action_volunteer_activism)
                        .setTitle("Anotar Palavra")
                        .setMessage(
                                "* Um novo recurso para você se recordar e guardar a Palavra que foi enviada para você em um culto, reunião ou oração;\n\n" +
                                "* Com o tempo você irá guardar na nuvem, com sua conta, todas as mensagens, assim como em um carderno, bloco de anotações ou diário.\n\n" +
                                "* Preencha os campos com a mensagem do Palavra, pregador, data, igreja, etc! :)\n"

                        )
                        .setPositiveButton("Ok, continuar", null)
                        .show();
            } catch (Exception ignored) {}

            sessionApp.setTempMessage(true);
            new SettingOperations().genericUpdateBoolean(getApplicationContext(),"tempMessage",true);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds the church list from each church's neighbor label, sorted, with the "Selecione"
     * placeholder put at index 0 after sorting so it stays first. Example: neighbors B and A with
     * the word on B's church give [Selecione, A, B] and select index 2.
     */
    private void updateSpinnerChurches() {
        List<String> arraySpinner = new ArrayList<>();
        String findSelected = "";

        for (VisitedChurch church : churches) {
            arraySpinner.add(church.getNeighbor());
            if (church.getChurchId() == word.getChurchId()) {
                findSelected = church.getNeighbor();
            }
        }

        // sort alphabetical and add initial label field
        util.sortList(arraySpinner);
        arraySpinner.add(0,"Selecione");

        spinnerVisitedChurches.setAdapter(new SpinnerCustomAdapter(this, arraySpinner, sessionApp));

        // With no matching church the spinner stays on the placeholder at index 0.
        if (!findSelected.isEmpty()) {
            spinnerVisitedChurches.setSelection(noteWordService.getIndex(spinnerVisitedChurches, findSelected), false);
        }

        // Reads the chosen label back into the word's church id and marks the form changed.
        spinnerVisitedChurches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // skip the first selection made while the screen is loading
                if (loading && !formChanged) {
                    // The callback Android fires for the initial selection lands here and only
                    // clears loading; since nothing sets loading back to true, after a sync
                    // rebuild the first callback already marks the form changed.
                    loading = false;
                } else {
                    String neighbor = spinnerVisitedChurches.getSelectedItem().toString();
                    if (neighbor != "Selecione") {
                        for (VisitedChurch church : churches) {
                            if (neighbor == church.getNeighbor()) {
                                word.setChurchId(church.getChurchId());
                                break;
                            }
                        }
                    } else {
                        // The placeholder stores church id 0, meaning no church.
                        word.setChurchId(0);
                    }

                    formChanged = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {}

        });
    }

    /**
     * Public with a View parameter so it can serve as a click handler. It needs internet and a
     * logged-in user (user id 0 means none); on a non-empty parsed result the local list is
     * replaced, stored and the spinner rebuilt.
     */
    public void syncVisitedChurches(View view) {
        if (util.connectedToInternet()) {
            if (sessionApp.getUserId() == 0) {
                global.needLogin();
            } else {
                new CcbAppsApi(this,sessionApp).getVisitedChurches(new AsyncResponseJsonArray() {
                    @Override
                    public void processFinish(JSONArray response) {
                        // A null response is treated as a failed request and an empty array as no
                        // churches on the account; neither touches the stored list.
                        if (response == null) {
                            util.snackBar(spinnerVisitedChurches,"Erro ao sincronizar, tente novamente em instantes :(");
                        } else if (response.length() == 0) {
                            noteWordService.alertNotFound();
                        } else {
                            List<VisitedChurch> newChurches = noteWordService.setupNewChurches(response);

                            // If parsing yields no churches, the old list is kept.
                            if (newChurches.size() > 0) {
                                churches = newChurches;
                                Paper.book().write("visited_churches", churches);
                                updateSpinnerChurches();
                                util.snackBar(spinnerVisitedChurches, churches.size() + " igrejas sincronizadas com sucesso :)");
                            } else {
                                util.snackBar(spinnerVisitedChurches, "Erro ao carregar igrejas na listagem :(");
                            }
                        }
                    }
                });
            }
        } else {
            util.snackBar(spinnerVisitedChurches,"Necessário internet para sincronizar suas Igrejas Visitadas");
        }
    }

    public void alertHelp(View view) {
        noteWordService.alertHelp();
    }

    /**
     * Loads the stored notes and chooses the word: by server id, by local id, from reference
     * extras, or the default first reference. Then sets the visibility radios from it.
     */
    private void configureIntents() {
        Intent i = getIntent();

        try {
            words = Paper.book().read("words", new ArrayList<Word>());
        } catch (Exception e) {
            // If reading fails, Paper is initialised and the read tried once more; a second
            // failure propagates.
            Paper.init(getApplicationContext());
            words = Paper.book().read("words", new ArrayList<Word>());
        }

        // edit note mode (by server id or local id)
        if (i.hasExtra("id")) {
            int id = i.getIntExtra("id",0);
            // The boolean tells the service to search by server id here and by local id below.
            setupFieldsWithExistingWord(noteWordService.findExistingWord(words, id, true));
        } else if (i.hasExtra("localId")) {
            int localId = i.getIntExtra("localId",0);
            setupFieldsWithExistingWord(noteWordService.findExistingWord(words, localId, false));
        } else {
            // open new word with some of the current bible references
            if (i.hasExtra("bookOrdination")) {
                // A new note at the reference the caller was showing; missing extras fall back to
                // book 0, chapter 1, verses 1 to 1.
                word = new Word(
                        i.getIntExtra("bookOrdination", 0),
                        i.getIntExtra("chapter", 1),
                        i.getIntExtra("versicleFrom", 1),
                        i.getIntExtra("versicleTo", 1)
                );

                book = new Book(i.getStringExtra("bookName"), i.getIntExtra("bookLastChapter",1));
                // 0 when the extra is absent, which updateSpinnerChapters later replaces with a
                // lookup.
                lastVersicle = i.getIntExtra("lastVersicle", 0);
            } else {
                // by default, open with the first bible reference
                word = new Word(0, 1, 1, 1);
                // Default reference Gênesis 1:1 with its 50 chapters and 31 verses, so no lookup
                // is needed.
                book = new Book("Gênesis", 50);
                lastVersicle = 31;
                date.setText(word.getSentDate());
            }

            date.setText(word.getSentDate());
        }

        // A failed lookup leaves word null after finish() was called, so the radios are skipped.
        if (word == null) return;
        // Visibility type 1 is public; any other value shows private.
        if (word.getPublicType() == 1) {
            radioPublic.setChecked(true);
        } else {
            radioPrivate.setChecked(true);
        }
    }

    /**
     * A null result closes the screen and leaves word null, which onCreate checks. Otherwise the
     * book is looked up by the note's ordination, the chapter's last verse fetched, and the text
     * fields filled.
     */
    private void setupFieldsWithExistingWord(Word existingWord) {
        if (existingWord == null) {
            finish();
        } else {
            word = existingWord;
            Book findBook = new Book();
            findBook.setOrdination(word.getBookOrdination());
            book = bookOperations.getBookByOrdination(findBook);

            lastVersicle = bookOperations.getLastVersicleFromChapter(book.getName(), word.getChapter());

            editMessage.setText(word.getMessage());
            editPreacher.setText(word.getPreacher());
            date.setText(word.getSentDate());
        }
    }

    /**
     * Keeps the two radios exclusive by setting the other to the opposite of the clicked one, then
     * stores 1 for public or 2 for private.
     */
    public void toggleRadioType(View v) {
        if (v.getId() == radioPrivate.getId()) {
            radioPublic.setChecked(!radioPrivate.isChecked());
        } else {
            radioPrivate.setChecked(!radioPublic.isChecked());
        }

        word.setPublicType(radioPublic.isChecked() ? 1 : 2);
        formChanged = true;
    }

    /**
     * Fills the book spinner and wires the four reference spinners, where each level resets the
     * levels below it.
     */
    private void configureReferenceSpinners() {
        List<String> books = bookOperations.getAllNames();
        if (sessionApp.isAlphabeticalOrder()) {
            util.sortList(books);
        }
        spinnerBooks.setAdapter(new SpinnerCustomAdapter(this, books, sessionApp));
        // Selected by name, so it works whether or not the names were sorted alphabetically.
        spinnerBooks.setSelection(noteWordService.getIndex(spinnerBooks, book.getName()), false);

        // update chapters and versicles based on selected book
        updateSpinnerChapters();

        // Picking a book rebuilds book from the lookup, resets the word's reference to chapter 1,
        // verses 1 to 1, recomputes the last verse, and rebuilds chapters and verses.
        spinnerBooks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                String selectedBook = spinnerBooks.getSelectedItem().toString();
                List<Integer> chapterAndOrdination = bookOperations.getLastChapterAndOrdinationByBookName(selectedBook);
                book = new Book(selectedBook,1,chapterAndOrdination.get(0),chapterAndOrdination.get(1));
                word.updateReferences(chapterAndOrdination.get(1), 1,1,1);

                lastVersicle = bookOperations.getLastVersicleFromChapter(book.getName(),word.getChapter());
                updateSpinnerChapters();
                formChanged = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {}

        });

        // Picking a chapter resets both verses to 1 and rebuilds both verse lists from 1 to the
        // chapter's last verse; a 31-verse chapter gives "1" to "31".
        spinnerChapters.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // reset versicles to 1
                word.setChapter(Integer.parseInt(spinnerChapters.getSelectedItem().toString()));
                word.setVersicleTo(1);
                word.setVersicleFrom(1);

                lastVersicle = bookOperations.getLastVersicleFromChapter(book.getName(), word.getChapter());

                List<String> versicles = new ArrayList<>();
                for (int i = 1; i <= lastVersicle; i++) {
                    versicles.add(String.valueOf(i));
                }

                spinnerVersicleFrom.setAdapter(new SpinnerCustomAdapter(NoteWordActivity.this, versicles, sessionApp));
                spinnerVersicleTo.setAdapter(new SpinnerCustomAdapter(NoteWordActivity.this, versicles, sessionApp));

                spinnerVersicleFrom.setSelection(0, false);
                spinnerVersicleTo.setSelection(0, false);

                formChanged = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {}

        });

        // configure versicleTo by versicleFrom
        spinnerVersicleFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // The To list starts at the chosen From verse, so a range can't end before it
                // starts. Example: From 5 in a 31-verse chapter gives "5" to "31", and a To of 3
                // is raised to 5.
                word.setVersicleFrom(Integer.parseInt(spinnerVersicleFrom.getSelectedItem().toString()));
                List<String> versicles = new ArrayList<>();

                for (int i = word.getVersicleFrom(); i <= lastVersicle; i++) {
                    versicles.add(String.valueOf(i));
                }

                // keep versicleTo not lower than versicleFrom
                if (word.getVersicleFrom() > word.getVersicleTo()) {
                    word.setVersicleTo(word.getVersicleFrom());
                }

                spinnerVersicleTo.setAdapter(new SpinnerCustomAdapter(NoteWordActivity.this, versicles, sessionApp));

                // Found by label, since in this list index 0 is the From verse, not verse 1.
                spinnerVersicleTo.setSelection(noteWordService.getIndex(spinnerVersicleTo, String.valueOf(word.getVersicleTo())), false);

                formChanged = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {}

        });

        spinnerVersicleTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // The label is the verse number itself, so parsing it gives the stored value.
                word.setVersicleTo(Integer.parseInt(spinnerVersicleTo.getSelectedItem().toString()));
                formChanged = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {}

        });
    }

    /**
     * Rebuilds the chapter and verse lists from book and word and restores their selections.
     */
    private void updateSpinnerChapters() {
        List<String> chapters = new ArrayList<>();
        List<String> versiclesFrom = new ArrayList<>();
        List<String> versiclesTo = new ArrayList<>();

        // generate all chapters from 1 to book.lastChapter
        for (int i = 1; i <= book.getLastChapter(); i++) {
            chapters.add(String.valueOf(i));
        }

        // lastVersicle is zero when it was not given by the intent
        if (lastVersicle == 0) {
            lastVersicle = bookOperations.getLastVersicleFromChapter(book.getName(), word.getChapter());
        }

        for (int i = 1; i <= lastVersicle; i++) {
            versiclesFrom.add(String.valueOf(i));
        }

        // Starts at the From verse, matching the rule the From listener keeps.
        for (int i = word.getVersicleFrom(); i <= lastVersicle; i++) {
            versiclesTo.add(String.valueOf(i));
        }

        spinnerChapters.setAdapter(new SpinnerCustomAdapter(NoteWordActivity.this, chapters, sessionApp));
        spinnerVersicleFrom.setAdapter(new SpinnerCustomAdapter(NoteWordActivity.this, versiclesFrom, sessionApp));
        spinnerVersicleTo.setAdapter(new SpinnerCustomAdapter(NoteWordActivity.this, versiclesTo, sessionApp));

        // Reselects the book, because a book change through the listener may leave the spinner
        // elsewhere.
        spinnerBooks.setSelection(noteWordService.getIndex(spinnerBooks, book.getName()), false);
        spinnerChapters.setSelection(word.getChapter()-1, false);
        // Index From-1 works because this list starts at verse 1.
        spinnerVersicleFrom.setSelection(word.getVersicleFrom()-1, false);
        spinnerVersicleTo.setSelection(noteWordService.getIndex(spinnerVersicleTo, String.valueOf(word.getVersicleTo())), false);
    }

    /**
     * Rejects an empty message and clears finishAfterSave so the leave flow does not close the
     * screen. Offline saves locally with code 2; online without a login only asks to log in and
     * saves nothing.
     */
    private void setupSave() {
        String message = editMessage.getText().toString();
        String preacher =  editPreacher.getText().toString();

        if (message.isEmpty()) {
            util.snackBar(editMessage, "A mensagem é um campo obrigatório, não pode estar vazio...");
            finishAfterSave = false;
        } else {
            word.setMessage(message);
            word.setPreacher(preacher);

            if (util.connectedToInternet()) {
                if (sessionApp.getUserId() == 0) {
                    global.needLogin();
                } else {
                    new CcbAppsWordApi(this).createOrUpdateWord(new AsyncResponseJsonObject() {
                        @Override
                        public void processFinish(JSONObject response) {
                            // No response, or one without an integer id, keeps the note unsynced
                            // under a local id and stores it with code 3.
                            if (response == null) {
                                word.setSynced(false);
                                setupLastLocalId();
                                finishSaveLocal(3);
                            } else {
                                try {
                                    // get id from created item
                                    int id = response.getInt("id");

                                    // A server id now identifies the note, so the local id is
                                    // cleared before merging.
                                    word.setLocalId(0);
                                    word.setId(id);
                                    word.setSynced(true);

                                    finishSaveLocal(1);
                                } catch (JSONException e) {
                                    word.setSynced(false);
                                    setupLastLocalId();
                                    finishSaveLocal(3);
                                }
                            }
                        }
                    },sessionApp,word);
                }
            } else {
                word.setSynced(false);
                setupLastLocalId();
                finishSaveLocal(2);
            }

        }
    }

    /**
     * Only a note with neither a server id nor a local id gets one: the highest stored local id
     * plus one, e.g. stored 1, 4 and 2 give 5. The loop variable shadows the field only inside the
     * loop, so the final call updates the edited note.
     */
    private void setupLastLocalId() {
        if (word.getLocalId() == 0 && word.getId() == 0) {
            int lastLocalId = 0;
            // Tells finishSaveLocal to append instead of replacing an entry.
            brandNewWord = true;

            for (Word word : words) {
                if (word.getLocalId() > lastLocalId) {
                    lastLocalId = word.getLocalId();
                }
            }

            // set new LocalId plus one
            word.setLocalId( lastLocalId+1 );
        }
    }

    // resultCode: 1 (saved ok), 2 (not connected), 3 (erro ao salvar)
    private void finishSaveLocal(int resultCode) {
        // The flag is cleared at once so a later save of the same note replaces it instead of
        // adding it again.
        if (brandNewWord) {
            brandNewWord = false;
            words.add(word);
        } else {
            List<Word> newWords = new ArrayList<>();

            if (words.size() == 0) {
                newWords.add(word);
            } else {
                // A note with a local id replaces the entry with the same local id and keeps the
                // others in order.
                if (word.getLocalId() > 0) {
                    for (Word w : words) {
                        if (w.getLocalId() == word.getLocalId()) {
                            // not a valid localId (it should be zero)
                            if (word.getId() > 0) {
                                // Once the note has a server id its local id is cleared, so later
                                // saves match it by server id.
                                word.setLocalId(0);
                            }

                            newWords.add(word);
                        } else {
                            newWords.add(w);
                        }
                    }
                } else {
                    // replace the stored word with the same server id, or append it if missing
                    if (word.getId() > 0) {
                        boolean found = false;

                        for (Word w : words) {
                            if (w.getId() == word.getId()) {
                                newWords.add(word);
                                found = true;
                            } else {
                                newWords.add(w);
                            }
                        }

                        if (!found) {
                            newWords.add(word);
                        }
                    } else {
                        // With neither id the note is added to the end of the loaded list.
                        newWords = words;
                        newWords.add(word);
                    }
                }
            }

            words = newWords;
        }

        // The whole list is stored on every outcome, so the note is kept on the device even when
        // the server save failed.
        Paper.book().write("words", words);
        // Cleared so leaving right after the save does not ask again.
        formChanged = false;

        if (resultCode == 1) {
            util.snackBar(spinnerVisitedChurches, "Palavra salva com sucesso! :)");
            // finish activity after saving and alert that has been saved
            if (finishAfterSave) {
                // short delay before closing the activity
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 750);
            }
        } else if (resultCode == 2) {
            util.alertbox("Nota Salva com sucesso!", "Atenção! Essa Palavra foi salva apenas no seu celular. Conecte-se a internet para sincronizá-la na nuvem!");
        } else {
            util.alertbox("Nota Salva com sucesso!", "Atenção! Essa Palavra foi salva apenas no seu celular. Ocorreu um erro ao salvar na nuvem, tente salvar novamente em instantes...");
        }

        // Reset on every outcome so a later plain save does not close the screen.
        finishAfterSave = false;
    }

    /**
     * The picked date comes back through onDateSet, which this activity implements as
     * DatePickerDialog.OnDateSetListener.
     */
    public void selectDate(View view) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "Selecionar Data");
    }

    /**
     * Any edit of the message or preacher counts as an unsaved change.
     */
    private void listenerEditFields() {
        editMessage.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                formChanged = true;
            }
        });

        editPreacher.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                formChanged = true;
            }
        });
    }

    /**
     * The save item saves and stays on screen; any other item, the home button included, leaves,
     * asking first when formChanged is set.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            setupSave();
        } else {
            // form has unsaved changes?
            if (formChanged) {
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Você fez alterações")
                        .setMessage("Deseja salvar antes de sair?")
                        .setPositiveButton("Salvar e sair", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Makes the save close the screen once the server confirms; a
                                // local-only save shows its alert and stays open.
                                finishAfterSave = true;
                                setupSave();
                            }
                        })
                        .setNegativeButton("Fechar e cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).show();
            } else finish();
        }

        // The base result is returned for every item, whichever branch ran.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_word, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month arrives zero-based, matching Calendar.MONTH, so it is stored without
        // adjustment; day 5 of month 2 is shown as 05/03 followed by the two-digit year.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH,day);
        DateFormat df = new SimpleDateFormat("dd/MM/yy");
        date.setText(df.format(c.getTime()));
        // The word stores the same formatted text the field shows, in the dd/MM/yy pattern.
        word.setSentDate(date.getText().toString());

        formChanged = true;
    }

}
