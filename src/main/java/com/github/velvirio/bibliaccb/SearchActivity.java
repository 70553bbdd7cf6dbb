/*
 * Runs a scripture text search from a small form and opens the result screen. The query comes from
 * the action-bar field or the on-screen field, and switches pick the match mode. A toggle group
 * picks the scope, and a book spinner is enabled only for the book scope. onSubmit checks the text
 * length and may show a confirming dialog, then startEffectsToSearch shows a status line and, 100
 * ms later, asks SearchService for default or advanced results and passes them to goToResult.
 * typedCriteria, testamentType and bookName are shared state: onSubmit and the spinner write them,
 * and the delayed runnable, the status message and the result intent read them.
 */
package com.github.velvirio.bibliaccb;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.adapter.SpinnerCustomAdapter;
import com.github.velvirio.bibliaccb.api.CcbAppsApiErrors;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.service.SearchService;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

    private SwitchMaterial switchBoxWord;
    private SwitchMaterial switchOwnName;
    private SwitchMaterial switchAllWords;
    private SwitchMaterial switchNoWords;
    private SwitchMaterial switchAnyWords;
    private EditText searchBarField;
    private EditText searchCriteriaField;
    private Spinner spinnerBooks;
    private TextView searchingText;
    private MaterialButtonToggleGroup buttonGroup;
    private SwitchMaterial onTitles;
    private Button btnSubmit;
    private Util util;
    private MaterialButton btnMore;
    private MaterialButton btnMoreHelp;

    /**
     * Null unless a "bookName" extra arrived or the spinner reported a selection; the spinner sets
     * it to the text before the first "-" of the chosen item.
     */
    private String bookName = null;
    /**
     * Trimmed text of whichever field submitted; it is kept in a field because the delayed search
     * runnable and goToResult read it after onSubmit has returned.
     */
    private String typedCriteria = "";
    private String testamentType = "";

    private SessionApplication sessionApp;
    private SearchService searchService;
    // A dialog closed without searching makes the on-screen button usable again.
    private final DialogInterface.OnClickListener enableSubmit = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            btnSubmit.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Runs before defineFields because it only touches the action-bar view, not the layout
        // fields that the later steps need.
        this.setupSearchField();

        sessionApp = (SessionApplication) getApplicationContext();
        this.util = new Util(SearchActivity.this);

        this.searchService = new SearchService(this, sessionApp);

        this.defineFields();

        Intent intent = this.getIntent();
        // A "word" extra fills both search fields (setupSearchField filled the bar one) and turns
        // on whole-word matching.
        if (intent.hasExtra("bookName")) this.bookName = intent.getStringExtra("bookName");
        if (intent.hasExtra("word")) {
            this.searchCriteriaField.setText(intent.getStringExtra("word"));
            this.switchBoxWord.setChecked(true);
        }

        // If listing the books throws, the database is prepared again through DataBaseHelper with
        // true and the listing is retried once. A second failure is reported through
        // CcbAppsApiErrors, and setup goes on with whatever the spinner already has.
        try {
            configureBookList();
        } catch (Exception e) {
            sessionApp.setDatabase(DataBaseHelper.prepareDatabaseAndSession(this, sessionApp, true));
            try {
                configureBookList();
            } catch (Exception ee) {
                CcbAppsApiErrors ccbError = new CcbAppsApiErrors(this, sessionApp);
                ccbError.sendError("VersicleActivity > configDrawer > updateMenuQuantities",
                        ee.getMessage(), "Atenção!!! ele quebrou novamente após tentar abrir o banco denovo");
            }
        }

        // Both calls need the views from defineFields; configureGroupTestament also reads bookName
        // to choose the initially checked scope.
        this.configureListeners();
        this.configureGroupTestament();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sizes, typefaces and colours are read from the session each time the screen becomes
        // visible, so they follow the current session values.
        this.configureFonts();
    }

    /**
     * Puts a search field into the action bar. If anything fails, for example when there is no
     * support action bar, the catch shows the in-layout layoutSearch container instead.
     */
    private void setupSearchField() {
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setCustomView(R.layout.actionbar_search);
            View view = actionBar.getCustomView();

            searchBarField = (EditText) view.findViewById(R.id.searchfield);

            Intent intent = this.getIntent();
            if (intent.hasExtra("word")) this.searchBarField.setText(intent.getStringExtra("word"));

            searchBarField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A null view tells onSubmit to read this field instead of searchCriteriaField
                    // and to leave the on-screen button enabled.
                    onSubmit(null);
                    // Returning false leaves the editor action unconsumed, so the keyboard's
                    // default handling still runs after the search starts.
                    return false;
                }
            });

            searchBarField.requestFocus();
            searchBarField.setSelection(0);

            // Shows the custom field plus the up arrow; onOptionsItemSelected finishes the
            // activity for that arrow.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        } catch (Exception e) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutSearch);
            layout.setVisibility(LinearLayout.VISIBLE);
        }
    }

    /**
     * Lists the books from BookOperations, sorted when the session asks for alphabetical order, in
     * a SpinnerCustomAdapter with the first item selected.
     */
    private void configureBookList() {
        List<String> bookList = new BookOperations(sessionApp, this).getAll();
        if (this.sessionApp.isAlphabeticalOrder()) util.sortList(bookList);
        SpinnerCustomAdapter customAdapter = new SpinnerCustomAdapter(this, bookList, this.sessionApp);
        this.spinnerBooks.setAdapter(customAdapter);
        this.spinnerBooks.setSelection(0);

        this.spinnerBooks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Recolours the selected item's text to match the inverted-colour setting,
                    // then keeps the part before the first "-", so an item "X - Y" gives bookName
                    // "X". Any failure here is ignored and bookName is left as it was.
                    TextView textView = (TextView) adapterView.getChildAt(0);
                    int color = sessionApp.isInvertColor() ? Color.WHITE : Color.BLACK;
                    textView.setTextColor(color);
                    bookName = spinnerBooks.getSelectedItem().toString().split("-")[0].trim();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // A book passed in selects its spinner item and enables the spinner. Otherwise the spinner
        // stays disabled until the book button of the toggle group is checked.
        if (this.bookName != null) {
            int index = this.getIndex();
            this.spinnerBooks.setSelection(index);
            this.spinnerBooks.setClickable(true);
            this.spinnerBooks.setEnabled(true);
        } else {
            this.spinnerBooks.setClickable(false);
            this.spinnerBooks.setEnabled(false);
        }
    }

    public void onSubmit(View view) {
        boolean radioDefault = false;
        // A null view means the call came from the action-bar field's editor action; a non-null
        // view is the on-screen button, which stays disabled until prepareDismissSearching, or a
        // dialog closed without searching, re-enables it.
        if (view == null) {
            this.typedCriteria = this.searchBarField.getText().toString().trim();
        } else {
            this.btnSubmit.setEnabled(false);
            this.typedCriteria = this.searchCriteriaField.getText().toString().trim();
        }

        // The checked toggle button supplies the scope label; configureGroupTestament re-checks
        // the default button whenever none is checked.
        MaterialButton radioButton = buttonGroup.findViewById(buttonGroup.getCheckedButtonId());

        // Length rules on the trimmed text: one character or fewer is rejected with an alert,
        // exactly two (e.g. "Jó") needs proper-name mode or the confirm dialog, and three or more
        // go on to the prefix checks.
        if (this.typedCriteria.length() > 1) {
            if (this.typedCriteria.length() == 2) {
                if (switchOwnName.isChecked()) {
                    this.testamentType = radioButton.getText().toString();
                    //usuário digitou busca com duas letras e nome próprio - vá em frente
                    this.startEffectsToSearch();
                } else {
                    //duas letras podem ser nomes próprios, mas também podem ser erros de digitação

                    new MaterialAlertDialogBuilder(this)
                            .setTitle("Atenção, pesquisas com duas letras:")
                            .setMessage(" - São utilizadas apenas para nomes próprios como 'Jó', 'Ur', 'Ai' e etc;\n" +
                                    " - NECESSITAM de acentos, por exemplo: 'Ló';\n" +
                                    " - Não utilizam 'Palavra inteira' e 'Apenas Títulos';\n")
                            .setPositiveButton("Pesquisar", new DialogInterface.OnClickListener() {
                                // Confirming forces proper-name mode alone, turning off every
                                // other switch, because two-letter searches are only run as proper
                                // names.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switchOwnName.setChecked(true);
                                    onTitles.setChecked(false);
                                    switchBoxWord.setChecked(false);
                                    switchAllWords.setChecked(false);
                                    switchAnyWords.setChecked(false);
                                    switchNoWords.setChecked(false);
                                    testamentType = radioButton.getText().toString();
                                    startEffectsToSearch();
                                }
                            })
                            .setNeutralButton("Ajustar", enableSubmit)
                            .setOnCancelListener(dialog -> btnSubmit.setEnabled(true))
                            .show();
                }
            } else {
                this.testamentType = radioButton.getText().toString();

                // radioDefault is true only when none of the three advanced switches is on.
                if (!this.switchNoWords.isChecked() && !this.switchAnyWords.isChecked() && !this.switchAllWords.isChecked()) {
                    radioDefault = true;
                }

                // With no advanced switch on, "Jesus -Cristo" opens the '-' dialog and "~Pedro
                // ~tiago" opens the '~' dialog. With any advanced switch on, the text goes
                // straight to the search. Text holding both signs gets the '-' dialog, since that
                // check comes first.
                if (this.typedCriteria.contains("-") && radioDefault) {
                    messageRepeatNoWordSearch();
                } else if (this.typedCriteria.contains("~") && radioDefault) {
                    messageRepeatAnyWordSearch();
                } else {
                    this.startEffectsToSearch();
                }
            }
        } else {
            this.btnSubmit.setEnabled(true);
            this.util.alertbox("Pesquisa", "A pesquisa deve conter mais de uma letra");
        }
    }

    /**
     * Shows the progress dialog and the red status line, then schedules the search and,
     * separately, the status reset.
     */
    private void startEffectsToSearch() {
        this.util.showProgressDialog(typedCriteria, 400);
        this.prepareMessageSearching();
        Handler handler = new Handler();
        // The plain Handler posts to this thread's looper, so the query runs on the UI thread. The
        // 100 ms delay lets the status line set just before be drawn first.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    // The else branch is reached only when at least one advanced switch is on. It
                    // passes only the all-words and no-words flags, so with both false the service
                    // gets the any-words case by elimination.
                    if (!switchAllWords.isChecked() && !switchNoWords.isChecked() && !switchAnyWords.isChecked()) {
                        List<String> result = searchService.defaultQueries(typedCriteria, testamentType, bookName, switchBoxWord.isChecked(), onTitles.isChecked(), switchOwnName.isChecked());
                        goToResult(result);
                    } else {
                        List<String> versicleIndices = searchService.advancedQueries(typedCriteria, testamentType, bookName, switchAllWords.isChecked(), switchNoWords.isChecked());
                        // A null list from the advanced query is shown as a failed search. Any
                        // exception, including one thrown by goToResult's cast, ends in the
                        // "result too large" snackbar.
                        if (versicleIndices != null) {
                            goToResult(versicleIndices);
                        } else {
                            util.snackBar(searchingText, "Falha ao executar a pesquisa");
                        }
                    }
                } catch (Exception e) {
                    util.snackBar(searchingText, "Não foi possível completar a pesquisa. O resultado talvez esteja muito extenso!");
                }
            }
        }, 100);
        // Posted at 2000 ms no matter how the search ends, so the button is always re-enabled and
        // the hint restored. On the same looper it cannot run before the 100 ms search task.
        this.prepareDismissSearching();
    }

    /**
     * Asks whether the '-' should be treated as a no-words filter. "Pesquisar assim" searches with
     * the default query unchanged.
     */
    private void messageRepeatNoWordSearch() {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Você digitou -(traço) em sua pesquisa")
                .setMessage("Deseja pesquisar assim ou ativar o filtro 'Sem as palavras' e repetir a busca?")
                .setPositiveButton("Pesquisar assim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startEffectsToSearch();
                    }
                })
                .setNeutralButton("Ativar filtro", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The button reads "Avançado" only while the advanced panel is collapsed,
                        // so clicking it opens the panel and shows the switch. callOnClick needs
                        // API level 15, hence the version check.
                        if (btnMore.getText().toString().equals("Avançado") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                            btnMore.callOnClick();
                        // setChecked does not fire the switch's click listener, so the other
                        // switches are not cleared here as a user tap would clear them.
                        switchNoWords.setChecked(true);
                        startEffectsToSearch();
                    }
                })
                .setNegativeButton("Cancelar", enableSubmit)
                .setOnCancelListener(dialog -> btnSubmit.setEnabled(true))
                .show();
    }

    /**
     * Offers to turn the '~' text into an any-words search. Unlike the '-' dialog, there is no
     * option to search as typed.
     */
    private void messageRepeatAnyWordSearch() {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Você digitou ~(til) em sua pesquisa")
                .setMessage("Deseja ativar o filtro 'Quaisquer palavras' e repetir a busca?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (btnMore.getText().toString().equals("Avançado") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                            btnMore.callOnClick();
                        switchAnyWords.setChecked(true);
                        startEffectsToSearch();
                    }
                })
                .setNeutralButton("Cancelar", enableSubmit)
                .setOnCancelListener(dialog -> btnSubmit.setEnabled(true))
                .show();
    }

    /**
     * Passes the results and every search option to SearchResultActivity. Lists of more than 1500
     * indices are left out of the intent, and the result screen then receives only the search
     * parameters.
     */
    private void goToResult(List<String> versicleIndices) {
        try {
            Intent resultIntent = new Intent(this, SearchResultActivity.class);

            if (versicleIndices.size() <= 1500) {
                // The cast requires the service to return an ArrayList; otherwise the
                // ClassCastException is caught and shown as the "too large" alert.
                resultIntent.putStringArrayListExtra("result", (ArrayList<String>) versicleIndices);
            }

            resultIntent.putExtra("searchText", typedCriteria);
            resultIntent.putExtra("testamentType", testamentType);
            resultIntent.putExtra("bookName", bookName);
            resultIntent.putExtra("ownName", switchOwnName.isChecked());
            resultIntent.putExtra("wholeWord", switchBoxWord.isChecked());
            resultIntent.putExtra("onTitles", onTitles.isChecked());
            resultIntent.putExtra("allWords", switchAllWords.isChecked());
            resultIntent.putExtra("noWords", switchNoWords.isChecked());
            resultIntent.putExtra("anyWords", switchAnyWords.isChecked());
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(resultIntent);
        } catch (Exception e) {
            util.alertbox("Pesquisa", "Não foi possível completar a pesquisa. O resultado talvez esteja muito extenso!");
        }
    }

    /**
     * Builds the red status line from the scope label and the first active mode switch.
     */
    private void prepareMessageSearching() {
        String withDescription;
        String textToSearch;

        if (this.testamentType.equals("Livro")) {
            withDescription = this.bookName;
        } else if (!this.testamentType.contains("Todos")) {
            withDescription = this.testamentType + " Testamento";
        } else {
            withDescription = "Toda a Bíblia";
        }

        if (this.switchOwnName.isChecked()) {
            textToSearch = "Pesquisando '" + this.util.upcaseFirstLetter(typedCriteria) + "' em " + withDescription + ", Nome Próprio";
        } else {
            textToSearch = "Pesquisando '" + this.typedCriteria + "' em " + withDescription;

            // Only the first checked switch in this order is named. The click listeners normally
            // keep at most one of them on.
            if (this.switchBoxWord.isChecked()) textToSearch += ", Palavra inteira";
            else if (this.onTitles.isChecked()) textToSearch += ", Apenas títulos";
            else if (this.switchAllWords.isChecked()) textToSearch += ", Todas as palavras";
            else if (this.switchNoWords.isChecked()) textToSearch += ", Sem as palavras";
            else if (this.switchAnyWords.isChecked()) textToSearch += ", Quaisquer palavras";
        }

        this.searchingText.setTextColor(Color.RED);
        this.searchingText.setText(textToSearch);
    }

    /**
     * Two seconds after a search starts, re-enables the submit button and puts back the blue hint
     * about accents and capitals.
     */
    private void prepareDismissSearching() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                btnSubmit.setEnabled(true);
                searchingText.setText("Acento e letras maiúsculas não são obrigatórios");
                searchingText.setTextColor(Color.BLUE);
            }
        }, 2000);
    }

    /**
     * All later setup reads these fields, so onCreate must call this before configureBookList,
     * configureListeners and configureGroupTestament.
     */
    private void defineFields() {
        this.searchCriteriaField = this.findViewById(R.id.searchCriteria);
        this.switchBoxWord = this.findViewById(R.id.whole_word);
        this.switchOwnName = this.findViewById(R.id.own_name);
        this.spinnerBooks = this.findViewById(R.id.books);
        this.buttonGroup = this.findViewById(R.id.button_group);
        this.onTitles = this.findViewById(R.id.on_titles);
        this.btnSubmit = this.findViewById(R.id.submitBtn);
        this.searchingText = this.findViewById(R.id.searching_text);
        this.btnMore = this.findViewById(R.id.btn_more);
        this.btnMoreHelp = this.findViewById(R.id.btn_more_help);
        this.switchAllWords = this.findViewById(R.id.all_words);
        this.switchNoWords = this.findViewById(R.id.no_words);
        this.switchAnyWords = this.findViewById(R.id.any_words);
    }

    private void configureListeners() {
        final LinearLayout layoutMore = this.findViewById(R.id.layout_more);

        // The touch effect's return value decides whether the touch is consumed before the
        // button's own click handling.
        this.btnSubmit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return util.clickButtonEffect(v, event);
            }
        });

        // Whole word and titles cannot be on together; turning on either one clears the other with
        // a snackbar. Whole word also clears proper-name and the advanced switches, whatever its
        // new state.
        this.switchBoxWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTitles.isChecked()) {
                    onTitles.setChecked(false);
                    util.snackBar(switchBoxWord, "Não é possível pesquisar palavra inteira nos títulos");
                }

                switchOwnName.setChecked(false);
                switchNoWords.setChecked(false);
                switchAnyWords.setChecked(false);
                switchAllWords.setChecked(false);
            }
        });

        // Tapping proper-name clears all the other mode switches, whether it was turned on or off.
        this.switchOwnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTitles.setChecked(false);
                switchBoxWord.setChecked(false);
                switchNoWords.setChecked(false);
                switchAnyWords.setChecked(false);
                switchAllWords.setChecked(false);
            }
        });

        this.onTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchBoxWord.isChecked()) {
                    switchBoxWord.setChecked(false);
                    util.snackBar(switchBoxWord, "Não é possível pesquisar palavra inteira nos títulos");
                }

                switchOwnName.setChecked(false);
                switchNoWords.setChecked(false);
                switchAnyWords.setChecked(false);
                switchAllWords.setChecked(false);

            }
        });

        // Toggles the advanced panel. Collapsing sets the label back to "Avançado" (the dialogs
        // test for this label), clears the three advanced switches so hidden filters don't apply,
        // restores the hint and toggles the keyboard. Expanding hides the keyboard. INVISIBLE
        // keeps the panel's space in the layout.
        this.btnMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (layoutMore.getVisibility() == LinearLayout.VISIBLE) {
                    layoutMore.setVisibility(LinearLayout.INVISIBLE);
                    btnMoreHelp.setVisibility(Button.INVISIBLE);
                    btnMore.setText("Avançado");
                    switchAllWords.setChecked(false);
                    switchNoWords.setChecked(false);
                    switchAnyWords.setChecked(false);
                    searchBarField.setHint("Digite sua busca aqui");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    searchBarField.requestFocus();
                    searchBarField.setSelection(0);
                } else {
                    layoutMore.setVisibility(LinearLayout.VISIBLE);
                    btnMoreHelp.setVisibility(Button.VISIBLE);
                    btnMore.setText("Menos");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBarField.getWindowToken(), 0);
                }

            }
        });

        // Each advanced switch clears every other mode only when turned on, and shows its query
        // syntax as the bar hint: space-separated words, '-' before excluded words, '~' before
        // optional words. Turning one off changes nothing else.
        this.switchAllWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchAllWords.isChecked()) {
                    switchNoWords.setChecked(false);
                    switchAnyWords.setChecked(false);
                    switchBoxWord.setChecked(false);
                    onTitles.setChecked(false);
                    switchOwnName.setChecked(false);
                    searchBarField.setHint("Ex.: Paulo Silas");
                }
            }
        });

        this.switchNoWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchNoWords.isChecked()) {
                    switchAllWords.setChecked(false);
                    switchAnyWords.setChecked(false);
                    switchBoxWord.setChecked(false);
                    onTitles.setChecked(false);
                    switchOwnName.setChecked(false);
                    searchBarField.setHint("Ex.: Josué -moisés");
                }
            }
        });

        this.switchAnyWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchAnyWords.isChecked()) {
                    switchAllWords.setChecked(false);
                    switchNoWords.setChecked(false);
                    switchBoxWord.setChecked(false);
                    onTitles.setChecked(false);
                    switchOwnName.setChecked(false);
                    searchBarField.setHint("Ex.: ~Pedro ~tiago");
                }
            }
        });

        this.btnMoreHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                util.alertbox("Ajuda: Como pesquisar palavras",
                        "<b>* Todas as palavras</b><br><br>" +
                                "Digite as palavras desejadas separadas por espaço:<br>" +
                                "Davi Saul\u00a0(encontra todos os versículos em que <b>AMBOS</b> " +
                                "Davi e Saul são <b>MENCIONADOS</b>);<br><br>" +
                                "Todas as palavras estarão nos resultados, não importando a ordem em que aparecem no texto." +
                                "<br><br>" +
                                "<b>* Sem as palavras </b><br><br>" +
                                "Use o símbolo -(menos) antes das palavras que <b>NÃO DEVEM OCORRER</b>:<br>" +
                                "Jesus -Cristo\u00a0(encontra versículos com a palavra Jesus, mas sem a palavra Cristo);<br><br>" +
                                "Útil para restringir sua busca." +
                                "<br><br>" +
                                "<b>*Quaisquer palavras</b><br><br>" +
                                "Use o símbolo ~(til) antes das <b>PALAVRAS OPCIONAIS</b>:<br>" +
                                "~Jesus ~Pedro\u00a0(encontra versículos com a palavra Jesus, ou a palavra Pedro, ou ambas);<br><br>" +
                                "Útil para encontrar textos com palavras relacionadas ou sinônimos.<br>");
            }
        });
    }

    /**
     * Single selection, with the book button checked when a book was passed in and the default
     * button otherwise.
     */
    private void configureGroupTestament() {
        this.buttonGroup.setSingleSelection(true);

        if (this.bookName != null) {
            this.buttonGroup.check(R.id.btn_book);
        } else {
            this.buttonGroup.check(R.id.btn_default);
        }

        this.buttonGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    // Only the book scope enables the spinner; checking any other scope disables
                    // it.
                    if (checkedId == R.id.btn_book) {
                        spinnerBooks.setEnabled(true);
                        spinnerBooks.setClickable(true);
                    } else {
                        spinnerBooks.setEnabled(false);
                        spinnerBooks.setClickable(false);
                    }
                }

                // Tapping the checked button again can leave the group empty; the default is then
                // re-checked, because onSubmit reads the checked button's label.
                if (buttonGroup.getCheckedButtonId() == View.NO_ID) {
                    buttonGroup.check(R.id.btn_default);
                }
            }
        });
    }

    private void configureFonts() {
        TextView textLocal = findViewById(R.id.text_local);

        this.switchOwnName.setTextSize(sessionApp.getFontSize());
        this.switchBoxWord.setTextSize(sessionApp.getFontSize());
        this.switchAllWords.setTextSize(sessionApp.getFontSize());
        this.switchNoWords.setTextSize(sessionApp.getFontSize());
        this.switchAnyWords.setTextSize(sessionApp.getFontSize());
        this.onTitles.setTextSize(sessionApp.getFontSize());
        textLocal.setTextSize(sessionApp.getFontSize());
        // The status line is 7 units smaller than the session font size, e.g. 18 becomes 11.
        this.searchingText.setTextSize(sessionApp.getFontSize() - 7);

        // Only some views get the session typeface; the advanced switches and buttons keep theirs.
        this.switchOwnName.setTypeface(sessionApp.getFontFamily());
        this.switchBoxWord.setTypeface(sessionApp.getFontFamily());
        this.onTitles.setTypeface(sessionApp.getFontFamily());
        textLocal.setTypeface(sessionApp.getFontFamily());
        this.searchingText.setTypeface(sessionApp.getFontFamily());

        if (sessionApp.isFullScreen()) this.util.setFullScreen();

        // Inverted colours: a black background and white text on every switch, label, panel button
        // and all four scope buttons.
        if (sessionApp.isInvertColor()) {
            RelativeLayout layout = findViewById(R.id.container_favorite);
            layout.setBackgroundColor(Color.BLACK);
            this.switchOwnName.setTextColor(Color.WHITE);
            this.switchBoxWord.setTextColor(Color.WHITE);
            this.switchAllWords.setTextColor(Color.WHITE);
            this.switchNoWords.setTextColor(Color.WHITE);
            this.switchAnyWords.setTextColor(Color.WHITE);
            this.onTitles.setTextColor(Color.WHITE);
            textLocal.setTextColor(Color.WHITE);
            this.btnMore.setTextColor(Color.WHITE);
            this.btnMoreHelp.setTextColor(Color.WHITE);
            int[] btnRadioIds = {R.id.btn_default, R.id.btn_old, R.id.btn_new, R.id.btn_book};

            for (int i : btnRadioIds) {
                MaterialButton button = buttonGroup.findViewById(i);
                button.setTextColor(Color.WHITE);
            }
        }
    }

    private int getIndex() {
        int index = 0;
        // Returns the item whose book name, before " - ", is bookName, or 0 when none is.
        for (int i = 0; i < this.spinnerBooks.getCount(); i++) {
            String book = this.spinnerBooks.getItemAtPosition(i).toString();

            // The " - " suffix stops a short name matching a longer one, e.g. "Jo" does not select
            // an item starting "João - ".
            if (book.startsWith(this.bookName + " - ")) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Any options item, including the up arrow set in setupSearchField, finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
