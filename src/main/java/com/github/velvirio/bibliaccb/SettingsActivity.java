/*
 * Builds a settings screen in which each setup method called from onCreate copies the current
 * value from the shared SessionApplication into a widget. It then attaches a listener that changes
 * the session value, saves it through SettingOperations under a string key, and sets the session's
 * home and versicle update flags. onStart reapplies the color inversion, full-screen mode,
 * typeface, text size and divider lines each time the screen becomes visible. Verse-of-the-day
 * notifications run as one WorkManager periodic job under a single unique name. The clean button
 * deletes audio files stored under the app's files directory for the selected testament or book.
 */
package com.github.velvirio.bibliaccb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.github.velvirio.bibliaccb.adapter.SpinnerCustomAdapter;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.PeriodicNotifyWorker;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The fields hold views and helpers that onCreate assigns once; every listener and update method
 * reads them afterwards, so they must be set before any setup method runs.
 */
public class SettingsActivity extends AppCompatActivity {
    private SeekBar seekerFontSize, seekerScrollSpeed;
    private SessionApplication sessionApp;
    private SwitchMaterial switchColor, switchScreen, switchDivision, switchVerseday, switchActionsNearList, switchAudioNextChapter;
    private TextView textSize, textStyle, textSpeed, textOrder, textVoiceType, textCleanAudio;
    private MaterialButtonToggleGroup buttonGroup, buttonGroupVoice, buttonGroupOrderBooks, buttonGroupFrequency;
    private MaterialButton buttonRemove, btnSelectBooks;
    private Spinner spinBooks;
    private SpinnerCustomAdapter spinBooksAdapter;
    private Util util;
    private Global global;
    /**
     * Stateless helper; every preference is written through its genericUpdateBoolean or
     * genericUpdateInt with a key string, so a key typo would save to a different setting.
     */
    private SettingOperations settingOperations = new SettingOperations();
    /**
     * Used both as the unique work name when enqueuing and as the tag when cancelling, so
     * buildNotification and stopNotification always address the same job.
     */
    private String tagWorkNotification = "notification_worker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The application object is cast to SessionApplication, so the same settings instance is
        // shared across the app's screens.
        sessionApp = (SessionApplication) getApplicationContext();
        util = new Util(this);
        global = new Global(sessionApp, this);

        spinBooks = findViewById(R.id.books);
        textSize = findViewById(R.id.text_font_size);
        textStyle = findViewById(R.id.text_font_style);
        textVoiceType = findViewById(R.id.text_voice_type);
        textSpeed = findViewById(R.id.text_speed);
        textOrder = findViewById(R.id.text_book_order);
        textCleanAudio = findViewById(R.id.text_clean_audio);
        switchColor = findViewById(R.id.switch_color);
        switchScreen = findViewById(R.id.switch_dimension);
        switchDivision = findViewById(R.id.division_line);
        switchVerseday = findViewById(R.id.versicle_day);
        seekerFontSize = findViewById(R.id.seeker_font_size);
        seekerScrollSpeed = findViewById(R.id.seeker_scroll_speed);
        buttonRemove = findViewById(R.id.remove_files);
        buttonGroup = findViewById(R.id.button_group);
        buttonGroupOrderBooks = findViewById(R.id.button_group_order_books);
        buttonGroupFrequency = findViewById(R.id.button_group_frequency);
        buttonGroupVoice = findViewById(R.id.button_group_voice);
        btnSelectBooks = findViewById(R.id.btn_select_books);
        switchActionsNearList = findViewById(R.id.switch_actions_near_list);
        switchAudioNextChapter = findViewById(R.id.switch_audio_next_chapter);

        // These calls come after every findViewById above because each one reads or writes those
        // fields. setupButtonsFrequency runs before setupSwitchVersicleDay, and the frequency
        // buttons it checks are later disabled there when the verse of the day is off.
        setupSeekerFontSize();
        setupSeekerScrollSpeed();
        setupButtonsTypeface();
        setupButtonsOrderBooks();
        setupButtonsFrequency();
        setupButtonsVoice();
        setupSwitchContrast();
        setupSwitchScreen();
        setupSwitchVersicleDay();
        setupSwitchLineDivision();
        setupBtnCleanFiles();
        setupSpinnerBooks();
        setupSelectBooks();
        setupActionsNearList();
        setupAudioNextChapter();

        // back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // checking updates
        if (!sessionApp.isVersionAlreadyChecked()) {
            // The update check waits one second after creation and runs only while the session
            // says the version has not been checked yet.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    global.checkCcbApps();
                }
            }, 1000);
        }
    }

    /**
     * Runs on every return to this screen, so appearance changes made here or elsewhere are
     * reapplied; the black background is set only when inversion is on, and otherwise the layout's
     * own colors are kept.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // settings
        if (sessionApp.isInvertColor()) {
            findViewById(R.id.linear_settings).setBackgroundColor(Color.BLACK);
            updateFieldsColor();
        }

        // hide status bar
        if (sessionApp.isFullScreen()) {
            util.setFullScreen();
        }

        updateTextsFontFamily();
        updateTextsFontSize();
        // Dividers use INVISIBLE rather than GONE, so hiding them keeps the layout spacing
        // unchanged.
        updateLinesVisibility(sessionApp.isLineDivision() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Switch state is read once at setup; afterwards the click handler flips the session value
     * itself, not the switch's checked state.
     */
    private void setupSwitchContrast() {
        switchColor.setChecked(sessionApp.isInvertColor());
        switchColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session value is toggled first because the background, field colors and the
                // saved value below all read it back.
                sessionApp.setInvertColor(!sessionApp.isInvertColor());
                findViewById(R.id.linear_settings).setBackgroundColor(sessionApp.isInvertColor() ? Color.BLACK : Color.WHITE);
                updateFieldsColor();
                // The spinner's custom adapter is refreshed so its rows redraw with the new
                // contrast; spinBooksAdapter exists because setupSpinnerBooks runs during
                // onCreate, before any click can happen.
                spinBooksAdapter.notifyDataSetChanged();
                settingOperations.genericUpdateBoolean(getApplicationContext(), "invertColor", sessionApp.isInvertColor());
                sessionApp.setUpdateSettingsHome(true);
                sessionApp.setUpdateSettingsVersicle(true);
            }
        });
    }

    /**
     * Full-screen toggling and saving are left to util.toggleScreen; this listener only sets the
     * session's two update flags.
     */
    private void setupSwitchScreen() {
        switchScreen.setChecked(sessionApp.isFullScreen());
        switchScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.toggleScreen(sessionApp);
                sessionApp.setUpdateSettingsHome(true);
                sessionApp.setUpdateSettingsVersicle(true);
            }
        });
    }

    /**
     * Toggles the divider preference, shows or hides the ten divider views at once, saves the
     * value and sets the two update flags.
     */
    private void setupSwitchLineDivision() {
        switchDivision.setChecked(sessionApp.isLineDivision());
        switchDivision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionApp.setLineDivision(!sessionApp.isLineDivision());
                if (sessionApp.isLineDivision()) {
                    updateLinesVisibility(View.VISIBLE);
                } else {
                    updateLinesVisibility(View.INVISIBLE);
                }
                settingOperations.genericUpdateBoolean(getApplicationContext(), "lineDivision", sessionApp.isLineDivision());
                sessionApp.setUpdateSettingsHome(true);
                sessionApp.setUpdateSettingsVersicle(true);
            }
        });
    }

    /**
     * The saved Typeface is matched against the four platform constants by reference; any other
     * object falls back to the default button.
     */
    private void setupButtonsTypeface() {
        buttonGroup.setSingleSelection(true);

        if (sessionApp.getFontFamily() == Typeface.DEFAULT) {
            buttonGroup.check(R.id.btn_default);
        } else if (sessionApp.getFontFamily() == Typeface.MONOSPACE) {
            buttonGroup.check(R.id.btn_mono);
        } else if (sessionApp.getFontFamily() == Typeface.SANS_SERIF) {
            buttonGroup.check(R.id.btn_sans);
        } else if (sessionApp.getFontFamily() == Typeface.SERIF) {
            buttonGroup.check(R.id.btn_serif);
        } else {
            buttonGroup.check(R.id.btn_default);
        }

        buttonGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The ids map to the saved font codes: default 0, mono 1, sans 2, serif 3. For
                // example, pressing the serif button saves 3 and applies util.getTypeFaceById(3).
                if (isChecked) {
                    int fontType = 0;

                    if (checkedId == R.id.btn_default) {
                        fontType = 0;
                    } else if (checkedId == R.id.btn_mono) {
                        fontType = 1;
                    } else if (checkedId == R.id.btn_sans) {
                        fontType = 2;
                    } else if (checkedId == R.id.btn_serif) {
                        fontType = 3;
                    }

                    updateFontType(fontType);
                }
                // With single selection, pressing the checked button again can leave nothing
                // selected; in that case the default button is checked again and font code 0 is
                // saved.
                if (buttonGroup.getCheckedButtonId() == View.NO_ID) {
                    buttonGroup.check(R.id.btn_default);
                    updateFontType(0);
                }
            }
        });
    }

    /**
     * Voice preference codes are 0 for the male online button and 1 for the female offline button;
     * any value other than 0 selects the female button.
     */
    private void setupButtonsVoice() {
        buttonGroupVoice.setSingleSelection(true);
        int voice = sessionApp.getVoicePreference() == 0 ? R.id.btn_male_online : R.id.btn_female_offline;
        buttonGroupVoice.check(voice);
        buttonGroupVoice.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    sessionApp.setVoicePreference(checkedId == R.id.btn_male_online ? 0 : 1);
                    if (sessionApp.getVoicePreference() == 0) {
                        util.snackBar(buttonGroupVoice, "Voz masculina utiliza internet para baixar o áudio.");
                    } else {
                        // Below Lollipop the offline voice is refused with a dialog instead of
                        // being applied silently.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(SettingsActivity.this)
                                    .setTitle("Não é possível escolher esta voz")
                                    .setMessage(Html.fromHtml("Sua versão do android não possui recursos para esta voz(Offline)<br><br>. Atualize a versão do android para utilizá-la. Ou conecte-se a internet para escutar a voz masculina baixando o áudio."))
                                    .setPositiveButton("Ok", null);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // Closing the dialog checks the male button again, which fires
                                    // this listener a second time and so stores and saves 0.
                                    buttonGroupVoice.check(R.id.btn_male_online);
                                }
                            });
                            dialog.show();
                        }
                    }
                    settingOperations.genericUpdateInt(getApplicationContext(), "voicePreference", sessionApp.getVoicePreference());
                }
                // If the group ends up with no checked button, the male online voice is restored
                // in the session and in storage.
                if (buttonGroupVoice.getCheckedButtonId() == View.NO_ID) {
                    buttonGroupVoice.check(R.id.btn_male_online);
                    sessionApp.setVoicePreference(0);
                    settingOperations.genericUpdateInt(getApplicationContext(), "voicePreference", 0);
                }

                // Runs for every callback, including unchecks, so the versicle flag is set
                // whenever the group changes.
                sessionApp.setUpdateSettingsVersicle(true);
            }
        });
    }

    /**
     * Converts a font code from 0 to 3 into a Typeface, stores both forms (the Typeface in the
     * session, the code in storage), sets both update flags and restyles this screen's labels at
     * once.
     */
    private void updateFontType(int fontType) {
        sessionApp.setFontFamily(util.getTypeFaceById(fontType));
        settingOperations.genericUpdateInt(getApplicationContext(), "fontFamily", fontType);
        sessionApp.setUpdateSettingsHome(true);
        sessionApp.setUpdateSettingsVersicle(true);
        updateTextsFontFamily();
    }

    private void setupSeekerFontSize() {
        // The seek bar runs from 0 and the stored size is offset by 9. For example, a saved size
        // of 18 shows progress 9, and moving the bar to 5 stores 14.
        textSize.setText("Tamanho do Texto (" + (sessionApp.getFontSize() - 9) + ")");
        seekerFontSize.setProgress(sessionApp.getFontSize() - 9);
        seekerFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the label changes; nothing is saved until the touch ends.
                textSize.setText("Tamanho do Texto (" + progress + ")");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Adds the 9 offset back to get the real text size, then saves it and resizes this
                // screen's labels at once.
                sessionApp.setFontSize(seekerFontSize.getProgress() + 9);
                settingOperations.genericUpdateInt(getApplicationContext(), "fontSize", sessionApp.getFontSize());
                updateTextsFontSize();
                sessionApp.setUpdateSettingsHome(true);
                sessionApp.setUpdateSettingsVersicle(true);
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the downloaded files for the testament or book chosen in
     * the spinner. Failures inside the confirm handler are reported with a snackbar instead of
     * being thrown.
     */
    private void setupBtnCleanFiles() {
        buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SettingsActivity.this).setTitle("Deseja limpar? ")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    // The spinner dialog is indeterminate and cannot be closed by
                                    // tapping outside; it stays up until the delayed runnable
                                    // dismisses it.
                                    final ProgressDialog dialog = new ProgressDialog(SettingsActivity.this);
                                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    dialog.setMessage("Removendo arquivos...");
                                    dialog.setIndeterminate(true);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();

                                    String bookName = spinBooks.getSelectedItem().toString();
                                    String path = "";
                                    // The first two spinner entries select an entire testament
                                    // folder. For example, "Velho Testamento" becomes
                                    // "VelhoTestamento" by dropping the space.
                                    if (bookName.equals("Velho Testamento") || bookName.equals("Novo Testamento")) {
                                        path = bookName.replace(" ", "");
                                    } else {
                                        BookOperations bo = new BookOperations(sessionApp, SettingsActivity.this);
                                        // Books ordered above 38 go under NovoTestamento/ and all
                                        // others under VelhoTestamento/.
                                        path = bo.getBookOrdinationByName(bookName) > 38 ? "NovoTestamento/" : "VelhoTestamento/";
                                        // NFD splits accented letters into a base letter and a
                                        // combining mark; removing non-ASCII characters then drops
                                        // the marks. For example, "Gênesis" becomes "Genesis" and
                                        // the final path is "VelhoTestamento/Genesis/".
                                        path +=  Normalizer.normalize(bookName, Normalizer.Form.NFD).replace(" ", "").replaceAll("[^\\p{ASCII}]", "") + "/";
                                    }
                                    File directory = new File(getApplicationContext().getFilesDir().getPath(), path);
                                    deleteRecursive(directory);

                                    // Deletion above runs synchronously, so the progress dialog
                                    // stays visible for three more seconds before it closes and
                                    // the confirmation snackbar appears.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            util.snackBar(buttonRemove, "Arquivos em " + spinBooks.getSelectedItem().toString() + " removidos");
                                        }
                                    }, 3000);
                                } catch (Exception e) {
                                    util.snackBar(buttonRemove, "Não foi possível limpar os arquivos no momento.");
                                }
                            }
                        }
                ).show();
            }
        });
        // The touch listener only passes events to util.clickButtonEffect for visual feedback; the
        // click still reaches the listener above unless that method returns true.
        buttonRemove.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return util.clickButtonEffect(v, event);
            }
        });
    }

    /**
     * Depth-first deletion: children are removed before their parent because File.delete fails on
     * a directory that is not empty.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        // If deleting through the given path fails, one more attempt is made through the canonical
        // path; any exception there is ignored, so a failure leaves the file in place without
        // notice.
        boolean deleted = fileOrDirectory.delete();
        if (!deleted) {
            try {
                File file = fileOrDirectory.getCanonicalFile();
                file.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Schedules the verse-of-the-day worker to repeat every 24 hours for interval 0 and every 12
     * hours for any other value, with the first run aimed at the next 06:00.
     */
    public void buildNotification(int interval, Context context) {
        int intervalShow = interval == 0 ? 24 : 12;

        // The initial delay is measured in milliseconds up to the next 06:00, so the repeats line
        // up with that hour.
        long delay = calculateDelay(6);
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(PeriodicNotifyWorker.class, intervalShow, TimeUnit.HOURS)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS).addTag(tagWorkNotification).build();

        // SE QUISER ACOMPANHAR
        WorkManager.getInstance(context).getWorkInfoByIdLiveData(request.getId())
                .observe(this, new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        // The observer is tied to this activity's lifecycle, so it stops receiving
                        // updates when the screen is destroyed; it only prints to standard output
                        // when the state is SUCCEEDED.
                        if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            System.out.println(workInfo.getState());
                            System.out.println("===================>");
                        }
                    }
                });

        try {
            // REPLACE cancels any job already enqueued under this name, so changing the frequency
            // or turning notifications back on leaves a single schedule. Any exception from
            // enqueuing is ignored.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(tagWorkNotification, ExistingPeriodicWorkPolicy.REPLACE, request);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the milliseconds from now until the next given hour at :00:00.000. For example, at
     * 14:30 with hourOfDay 6 it moves to tomorrow 06:00, which is 55,800,000 ms away; at 03:00 it
     * targets today 06:00, which is 10,800,000 ms away.
     */
    private long calculateDelay(int hourOfDay) {
        Calendar calendarObj = Calendar.getInstance();

        long currentTime = calendarObj.getTimeInMillis();
        // A minute value is never below 0, so the second test holds whenever the current hour
        // equals hourOfDay, and the target then moves to the next day.
        if (calendarObj.get(Calendar.HOUR_OF_DAY) > hourOfDay ||
                (calendarObj.get(Calendar.HOUR_OF_DAY) == hourOfDay && calendarObj.get(Calendar.MINUTE) + 1 >= 0)) {
            calendarObj.add(Calendar.DATE, 1);
        }
        calendarObj.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendarObj.set(Calendar.MINUTE, 0);
        calendarObj.set(Calendar.SECOND, 0);
        calendarObj.set(Calendar.MILLISECOND, 0);

        // Subtracts the time read before the calendar was changed, so the result does not depend
        // on the field changes above.
        return calendarObj.getTimeInMillis() - currentTime;
    }

    /**
     * Cancels by tag, which matches every job this screen enqueued because each one carries the
     * same tag as its unique name.
     */
    public void stopNotification() {
        WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag(tagWorkNotification);
    }

    /**
     * The spinner lists every book name from BookOperations, preceded by the two testament entries
     * that the clean button treats as whole folders.
     */
    private void setupSpinnerBooks() {
        BookOperations bo = new BookOperations(sessionApp, this);
        List<String> booksName = bo.getAllNames();
        // Both are inserted at index 0, so the second insert pushes the first down and "Velho
        // Testamento" ends up first, followed by "Novo Testamento".
        booksName.add(0, "Novo Testamento");
        booksName.add(0, "Velho Testamento");
        spinBooksAdapter = new SpinnerCustomAdapter(this, booksName, sessionApp);
        spinBooks.setAdapter(spinBooksAdapter);
        spinBooks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Child 0 is the view showing the selected item; it is recolored to match the
                    // contrast setting, and any failure, such as the child not being a TextView,
                    // is ignored.
                    TextView tv = (TextView) parent.getChildAt(0);
                    tv.setTextColor(sessionApp.isInvertColor() ? Color.WHITE : Color.BLACK);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Opens the book selection screen through Global's navigation helper.
     */
    private void setupSelectBooks() {
        btnSelectBooks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                global.navigateToController(SelectBooksActivity.class);
            }
        });
    }

    /**
     * Frequency code 0 selects the once-a-day button and any other value the twice-a-day button.
     * The check is made before the listener is attached, so setup does not reschedule anything.
     */
    private void setupButtonsFrequency() {
        buttonGroupFrequency.setSingleSelection(true);

        if (sessionApp.getVerseDayInterval() == 0) {
            buttonGroupFrequency.check(R.id.btn_once_day);
        } else {
            buttonGroupFrequency.check(R.id.btn_twice_day);
        }

        buttonGroupFrequency.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // Only the newly checked button is handled; the uncheck event for the other button
                // is ignored. Each change saves the interval and replaces the periodic job with
                // the new period.
                if (isChecked) {
                    sessionApp.setVerseDayInterval(checkedId == R.id.btn_once_day ? 0 : 1);
                    settingOperations.genericUpdateInt(getApplicationContext(), "verseDayInterval", sessionApp.getVerseDayInterval());
                    buildNotification(sessionApp.getVerseDayInterval(), getApplicationContext());
                    showSuccessAlert();
                }
            }
        });
    }

    /**
     * These buttons are looked up locally because the click handler below enables or disables them
     * together with the switch.
     */
    private void setupSwitchVersicleDay() {
        MaterialButton btnOnce = findViewById(R.id.btn_once_day);
        MaterialButton btnTwice = findViewById(R.id.btn_twice_day);
        switchVerseday.setChecked(sessionApp.isVerseDay());
        // When the verse of the day is off, the frequency buttons are disabled, so their listener
        // cannot reschedule a job that the user turned off.
        if (!sessionApp.isVerseDay()) {
            btnOnce.setEnabled(false);
            btnTwice.setEnabled(false);
        }
        switchVerseday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interval is saved together with the on/off flag so the stored pair stays in
                // step even if the interval was never changed.
                sessionApp.setVerseDay(!sessionApp.isVerseDay());
                settingOperations.genericUpdateInt(getApplicationContext(), "verseDayInterval", sessionApp.getVerseDayInterval());
                settingOperations.genericUpdateBoolean(getApplicationContext(), "verseDay", sessionApp.isVerseDay());

                // Turning on schedules the job with the current interval and shows the battery
                // advice; turning off cancels the job by its tag.
                if (sessionApp.isVerseDay()) {
                    buildNotification(sessionApp.getVerseDayInterval(), getApplicationContext());
                    showSuccessAlert();
                    btnOnce.setEnabled(true);
                    btnTwice.setEnabled(true);
                } else {
                    btnOnce.setEnabled(false);
                    btnTwice.setEnabled(false);
                    util.snackBar(switchVerseday, "Notificação Desabilitada");
                    stopNotification();
                }
            }
        });
    }

    /**
     * The scroll speed has no offset (the "+ 0"), so the bar position equals the stored speed.
     */
    private void setupSeekerScrollSpeed() {
        textSpeed.setText("Rolagem Automática (" + (sessionApp.getScrollSpeed() + 0) + ")");
        seekerScrollSpeed.setProgress(sessionApp.getScrollSpeed() + 0);
        seekerScrollSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSpeed.setText("Rolagem Automática (" + progress + ")");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sessionApp.setScrollSpeed(seekBar.getProgress() + 0);
                // Saves the raw bar position, which equals the session value because there is no
                // offset; only the versicle flag is set, not the home one.
                settingOperations.genericUpdateInt(getApplicationContext(), "scrollSpeed", seekBar.getProgress());
                util.snackBar(seekerScrollSpeed, "Velocidade da rolagem ajustada");
                sessionApp.setUpdateSettingsVersicle(true);
            }
        });
    }

    /**
     * Order codes are 0 normal, 1 alphabetical and 2 chronological; any other stored value leaves
     * every button unchecked.
     */
    private void setupButtonsOrderBooks() {
        buttonGroupOrderBooks.setSingleSelection(true);

        if (sessionApp.getAlphabeticalOrder() == 0) {
            buttonGroupOrderBooks.check(R.id.btn_normal);
        } else if (sessionApp.getAlphabeticalOrder() == 1) {
            buttonGroupOrderBooks.check(R.id.btn_alphabetic);
        } else if (sessionApp.getAlphabeticalOrder() == 2) {
            buttonGroupOrderBooks.check(R.id.btn_chronological);
        }

        buttonGroupOrderBooks.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    int order = 0;

                    if (checkedId == R.id.btn_normal) {
                        order = 0;
                    } else if (checkedId == R.id.btn_alphabetic) {
                        order = 1;
                    } else if (checkedId == R.id.btn_chronological) {
                        order = 2;
                    }
                    util.snackBar(buttonGroupOrderBooks, "Ordem do nome dos livros ajustado");
                    sessionApp.setAlphabeticalOrder(order);
                    settingOperations.genericUpdateInt(getApplicationContext(), "alphabeticalOrder", sessionApp.getAlphabeticalOrder());
                    // A change of book order asks the home screen for a restart through the
                    // session, not just the home update flag used by the other settings.
                    sessionApp.setRestartAppHome(true);
                }
                // Keeps one order selected: if pressing the checked button clears the group,
                // normal order is checked again, and that check fires this listener once more to
                // save 0.
                if (buttonGroupOrderBooks.getCheckedButtonId() == View.NO_ID) {
                    buttonGroupOrderBooks.check(R.id.btn_normal);
                }
            }
        });
    }

    /**
     * Like the other switches, the click handler flips the session value, saves it and sets only
     * the versicle update flag.
     */
    private void setupActionsNearList() {
        switchActionsNearList.setChecked(sessionApp.isActionsNearList());

        switchActionsNearList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionApp.setActionsNearList(!sessionApp.isActionsNearList());
                settingOperations.genericUpdateBoolean(getApplicationContext(), "actionsNearList", sessionApp.isActionsNearList());
                sessionApp.setUpdateSettingsVersicle(true);
            }
        });
    }

    /**
     * Toggles automatic playback of the next chapter's audio, saves it and sets the versicle
     * update flag.
     */
    private void setupAudioNextChapter() {
        switchAudioNextChapter.setChecked(sessionApp.isAudioAutomaticNextChapter());

        switchAudioNextChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionApp.setAudioAutomaticNextChapter(!sessionApp.isAudioAutomaticNextChapter());
                settingOperations.genericUpdateBoolean(getApplicationContext(), "audioAutomaticNextChapter", sessionApp.isAudioAutomaticNextChapter());
                sessionApp.setUpdateSettingsVersicle(true);
            }
        });
    }

    /**
     * Every menu item, in practice the action bar's up arrow, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public method taking a View, in the form used for click handlers named in a layout; it
     * passes the request to util.alertDownloadDailyVersicle.
     */
    public void onclickBtnMoreDailyVersicle(View view) {
        util.alertDownloadDailyVersicle();
    }

    /**
     * Shown after each scheduling; it explains that battery optimization can block notifications
     * and offers buttons that pass to util for the battery settings or other possible causes.
     */
    private void showSuccessAlert() {
        MaterialAlertDialogBuilder mDialog = new MaterialAlertDialogBuilder(this)
                .setTitle("Notificação agendada com sucesso!")
                .setMessage("Atenção! Se as configurações da bateria estiverem sendo otimizadas, as notificações podem ser bloqueadas;\n\nConfigurações > Bateria > Otimização > Bíblia CCB\n\nGaranta que o aplicativo não está incluído na otimização")
                .setPositiveButton("Verificar configurações", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        util.openBatterySettings();
                    }
                })
                .setNeutralButton("Outras Razões", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        util.notificationAlertOtherReasons();
                    }
                });

        mDialog.show();
    }

    /**
     * Recolors the fixed controls for the current contrast mode. The background variable is also
     * used as the text color: with inversion on, labels and toggle buttons turn white, the remove
     * button is white with black text, and the notification card turns black.
     */
    private void updateFieldsColor() {
        int[] ids = {R.id.btn_default, R.id.btn_mono, R.id.btn_sans, R.id.btn_serif,
                R.id.btn_male_online, R.id.btn_female_offline, R.id.btn_normal,
                R.id.btn_alphabetic, R.id.btn_chronological, R.id.btn_once_day,
                R.id.btn_twice_day};

        // The three colors are read from the session at call time, so calling this again after a
        // toggle flips every field.
        int background = sessionApp.isInvertColor() ? Color.WHITE : Color.BLACK;
        int color = sessionApp.isInvertColor() ? Color.BLACK : Color.WHITE;
        int progress = sessionApp.isInvertColor() ? Color.WHITE : Color.GRAY;

        // Progress track tinting needs API 21 (Lollipop), so older devices keep the default track
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekerFontSize.setProgressBackgroundTintList(ColorStateList.valueOf(progress));
            seekerScrollSpeed.setProgressBackgroundTintList(ColorStateList.valueOf(progress));
        }
        buttonRemove.setBackgroundColor(background);
        buttonRemove.setTextColor(color);
        // Each id in the list must exist in the inflated layout, because findViewById returning
        // null would make setTextColor throw.
        for (int id : ids) {
            MaterialButton btn = findViewById(id);
            btn.setTextColor(background);
        }

        textSize.setTextColor(background);
        textStyle.setTextColor(background);
        textSpeed.setTextColor(background);
        textOrder.setTextColor(background);
        textCleanAudio.setTextColor(background);
        switchColor.setTextColor(background);
        switchScreen.setTextColor(background);
        switchDivision.setTextColor(background);
        switchVerseday.setTextColor(background);
        textVoiceType.setTextColor(background);
        CardView card = findViewById(R.id.card_notification);
        card.setCardBackgroundColor(color);
    }

    /**
     * Applies the session typeface to the ten labels and switches; the toggle buttons and the
     * spinner are left out.
     */
    private void updateTextsFontFamily() {
        switchVerseday.setTypeface(sessionApp.getFontFamily());
        switchColor.setTypeface(sessionApp.getFontFamily());
        switchScreen.setTypeface(sessionApp.getFontFamily());
        switchDivision.setTypeface(sessionApp.getFontFamily());
        textSize.setTypeface(sessionApp.getFontFamily());
        textStyle.setTypeface(sessionApp.getFontFamily());
        textVoiceType.setTypeface(sessionApp.getFontFamily());
        textSpeed.setTypeface(sessionApp.getFontFamily());
        textOrder.setTypeface(sessionApp.getFontFamily());
        textCleanAudio.setTypeface(sessionApp.getFontFamily());
    }

    /**
     * Applies the stored size, the real value rather than the seek bar offset, in the platform's
     * default unit to the same ten views.
     */
    private void updateTextsFontSize() {
        float fontSize = sessionApp.getFontSize();
        textSize.setTextSize(fontSize);
        textStyle.setTextSize(fontSize);
        textSpeed.setTextSize(fontSize);
        textOrder.setTextSize(fontSize);
        textVoiceType.setTextSize(fontSize);
        textCleanAudio.setTextSize(fontSize);
        switchColor.setTextSize(fontSize);
        switchScreen.setTextSize(fontSize);
        switchDivision.setTextSize(fontSize);
        switchVerseday.setTextSize(fontSize);
    }

    /**
     * The ten divider ids are hard coded; adding a divider to the layout needs its id added here
     * for it to follow the setting.
     */
    private void updateLinesVisibility(int visibility) {
        int[] ids = {R.id.line1, R.id.line2, R.id.line3, R.id.line4,
                R.id.line5, R.id.line6, R.id.line7, R.id.line8,
                R.id.line9, R.id.line10};
        for (int id : ids) {
            View line = findViewById(id);
            line.setVisibility(visibility);
        }
    }
}
