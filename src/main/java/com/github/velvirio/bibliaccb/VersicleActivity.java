/*
 * Displays one chapter as a multi-select list of verses and handles chapter navigation, actions on
 * selected verses, reading-progress marking, map dialogs and read-aloud. Playback uses either
 * per-verse MP3 files through MediaPlayer, downloading a chapter zip when one is missing, or the
 * TextToSpeech engine, as runOnlineVoice selects. Both paths share playingVersicle. Their
 * completion callbacks advance it, move to the next chapter through buildPreviousOrNextChapter, or
 * end in stopAudio. Whether accStopAudio is enabled acts as the "audio active" flag that list taps
 * and navigation buttons check. onCreate binds views and builds the list, then defers ads, the
 * progress footer, scrolling and audio setup by one second.
 */
package com.github.velvirio.bibliaccb;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.velvirio.bibliaccb.adapter.AdapterListView;
import com.github.velvirio.bibliaccb.api.CcbAppsApiErrors;
import com.github.velvirio.bibliaccb.api.CcbAppsNotesApi;
import com.github.velvirio.bibliaccb.api.CcbAppsReadingProgress;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Favorite;
import com.github.velvirio.bibliaccb.model.Map;
import com.github.velvirio.bibliaccb.model.Note;
import com.github.velvirio.bibliaccb.model.ObjectDrawerItem;
import com.github.velvirio.bibliaccb.model.ReadingProgress;
import com.github.velvirio.bibliaccb.model.VersicleItem;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.operation.DictionaryOperations;
import com.github.velvirio.bibliaccb.operation.FavoriteOperations;
import com.github.velvirio.bibliaccb.operation.NoteOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.service.ReadingProgressService;
import com.github.velvirio.bibliaccb.service.VersicleService;
import com.github.velvirio.bibliaccb.utils.AsyncResponse;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;
import com.github.velvirio.bibliaccb.utils.DownloadAudioZip;
import com.github.velvirio.bibliaccb.utils.DrawerItemClickListener;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import io.paperdb.Paper;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VersicleActivity extends AppCompatActivity {
  private VersicleService versicleService;
  private AdapterListView adapterListView;
  private ListView listView;
  private FloatingActionButton fabStopAudio;
  private ExtendedFloatingActionButton fabDict;
  private ExtendedFloatingActionButton fabWord;
  private MenuItem btnFavorite;
  private MenuItem qtyMenuItemsSelecteds;
  private BookOperations bookOperations;
  private FavoriteOperations favoriteOperations;
  private Util util;
  private Global global;
  private InterstitialAd interstitial;
  private Book book;
  private SessionApplication sessionApp;
  private CharSequence mTitle;
  private LinearLayout nativeAd;
  private ActionMode mActionMode;
  private CountDownTimer countDownTime;
  /**
   * True while the auto-scroll timer countDownTime is running. toggleAutoScroll flips it, and
   * updateScrollSpeed reads it to decide whether a rebuilt timer must be started at once.
   */
  private boolean autoScroll = false;
  private Menu mMenu;
  private AdmobService adService;
  private DrawerItemClickListener drawerItemClickListener;
  ActionBarDrawerToggle mDrawerToggle;
  private LinearLayout accLinear;
  private MaterialButton accPlayAudio, accStopAudio;
  private FloatingActionButton previousChapter, nextChapter, backActivity;
  private MediaPlayer mediaPlayer;
  /**
   * File name and URL of the map last picked in openDialogMap. They are kept in fields because the
   * map may open later, from the interstitial close listener or from onRequestPermissionsResult.
   */
  private String openningFilename, openningUrlMap;
  /**
   * Read by onRequestPermissionsResult to resume setupDownloadAudio after a permission grant
   * instead of opening a map; openDialogMap clears it.
   */
  private boolean continueOpenAudio = false;
  private CcbAppsApiErrors ccbAppsApiErrors;
  /**
   * Verse number being played, starting at 1; it also names the MP3 file in setupDownloadAudio.
   * playNext increments it, playPrevious lowers it but never below 1, a list tap sets it to the
   * tapped verse, and stopAudio resets it to 1.
   */
  private int playingVersicle = 1;
  private TextToSpeech textSpeecher;
  private Bundle params = new Bundle();
  /**
   * True selects the MediaPlayer/MP3 path and false the TextToSpeech path. Every play, pause, skip
   * and stop branch tests it, so it must match the engine that actually holds playback.
   */
  private boolean runOnlineVoice = true;
  private PowerManager.WakeLock wakeLock;
  /**
   * Set through setPlayTitle. While true, speakOfflineContent asks for the title line, and the
   * utterance listener speaks again instead of advancing to the next verse.
   */
  private boolean playingTitle = false;
  private MediaPlayer.OnCompletionListener onCompletionListener;
  /**
   * Limits the book-and-chapter announcement to one per chapter. speakOfflineContent sets it on
   * verse 1, and buildPreviousOrNextChapter clears it.
   */
  private boolean chapterSpoken = false;
  /**
   * Set when the intent carries an "ordination" extra; the back action then starts HomeActivity
   * after finishing.
   */
  private boolean comeFromNotification = false;
  /**
   * Whether the current chapter is listed in stored reading progress. It picks the button label
   * and decides whether updateReadingProgress removes or adds the chapter;
   * saveReadingProgressLocal flips it after each save.
   */
  private boolean isChapterRead = false;
  private ReadingProgressService rpService;
  /**
   * Verse passed in the intent to highlight, or 0 when absent. While it is nonzero,
   * buildAccessibility skips the scroll listener; postActionsExecuteOnce installs that listener
   * later and then resets this to 0.
   */
  private int intentVersicle;
  
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_versicle);
    sessionApp = (SessionApplication) getApplicationContext();
    util = new Util(this);
    adService = new AdmobService(this);
    Paper.init(getApplicationContext());
    // Views must be bound first, because the setup calls below attach the adapter and listeners to
    // these fields.
    setXmlVars();
    
    // Any exception here, such as a non-numeric intent extra in setVariables, finishes the screen
    // and opens HomeActivity. The return skips drawer and effect setup, which rely on the fields
    // set in these calls.
    try {
      setVariables();
      setupListView();
      buildAccessibility();
      buildListeners();
    } catch (Exception e) {
      forceNavigationToHome();
      return;
    }
    
    // A menu position of -1 makes the interstitial close listener in setupAds open the stored map
    // rather than navigate to a drawer position.
    sessionApp.setMenuPosition(-1);
    
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    configDrawer();
    postActionsExecuteOnce();
    setupEffects();
  }
  
  @Override protected void onStart() {
    super.onStart();
    global.updateSettingsNoGrid(listView);
  }
  
  @Override protected void onRestart() {
    super.onRestart();
    versicleService.onRestartSettings();
  }
  
  @Override protected void onResume() {
    super.onResume();
    // Chapters start at 1, so a lower value sends the user back to HomeActivity.
    if (book.getChapter() < 1) {
      forceNavigationToHome();
    }
  }
  
  @Override protected void onDestroy() {
    super.onDestroy();
    // Releases playback resources so that audio, the speech engine and the partial wake lock do
    // not outlive the screen.
    if (mediaPlayer != null) {
      stopAudio();
    }
    if (textSpeecher != null) {
      textSpeecher.shutdown();
    }
    if (wakeLock != null) {
      wakeLock.release();
    }
  }
  
  /**
   * Toggles the current chapter in this book's ReadingProgress and saves it: the chapter is
   * removed when isChapterRead is set and appended otherwise. Server sync is attempted only when
   * online with a logged-in user (user id other than 0). Each outcome ends in one
   * saveReadingProgressLocal call, marked synced only when the server reply holds a "chapters"
   * key.
   */
  public void updateReadingProgress(View view) {
    util.showProgressDialog("", 500);
    ReadingProgress rp = rpService.selectOne(book.getOrdination());
    ArrayList<Integer> chapters = rp.getChapters();
    if (isChapterRead) {
      // indexOf boxes the chapter and returns an index, so remove(int) deletes by position rather
      // than by value. For chapters [1, 3, 5] and chapter 3, index 1 is removed, leaving [1, 5].
      int position = chapters.indexOf(book.getChapter());
      if (position != -1) {
        chapters.remove(position);
      }
    } else {
      // Reached when scanReadingProgress did not find the chapter, so it is appended to the end of
      // the list.
      chapters.add(book.getChapter());
    }
    rp.setChapters(chapters);
    
    if (util.connectedToInternet()) {
      if (sessionApp.getUserId() == 0) {
        global.needLoginWithMessage(
          "Progresso salvo com sucesso!",
          "Seu progresso foi salvo apenas offline." +
            " Faça login para sincronizar com o servidor!");
        
        // Marked unsynced because no server call is made without a logged-in user.
        rp.setSynced(false);
        saveReadingProgressLocal(rp, false);
      } else {
        new CcbAppsReadingProgress(this).createOrUpdate(new AsyncResponseJsonObject() {
          @Override public void processFinish(JSONObject output) {
            if (output == null) {
              rp.setSynced(false);
              try {
                global.needLoginWithMessage(
                  "Progresso salvo com sucesso!",
                  "Seu progresso foi salvo apenas offline." +
                    " Tente salvar novamente acessando o menu lateral 'Progresso de Leitura'!");
              } catch (Exception e) {}
              saveReadingProgressLocal(rp, false);
            } else {
              try {
                // Used only as a presence check: getString throws JSONException when "chapters" is
                // missing, which sends the reply to the offline branch below.
                output.getString("chapters");
                rp.setSynced(true);
                saveReadingProgressLocal(rp, true);
              } catch (JSONException e) {
                global.needLoginWithMessage(
                  "Progresso salvo com sucesso!",
                  "Seu progresso foi salvo apenas offline." +
                    " Tente salvar novamente acessando o menu lateral 'Progresso de Leitura'!"
                );
                rp.setSynced(false);
                saveReadingProgressLocal(rp, false);
              }
            }
          }
        }, sessionApp, rp);
      }
    } else {
      global.needLoginWithMessage(
        "Progresso salvo com sucesso!",
        "Seu progresso foi salvo apenas offline." +
          " Conecte-se a internet para sincronizar com o servidor!");
      
      rp.setSynced(false);
      saveReadingProgressLocal(rp, false);
    }
  }
  
  /**
   * Writes the whole progress list back under the Paper key "reading_progress". It swaps in rp for
   * the entry with the same ordination and keeps the others, so the stored list keeps the length
   * selectAll returned. It then flips isChapterRead and the button label. The snackbar appears
   * only for a synced save, because each unsynced path has already shown a dialog.
   */
  private void saveReadingProgressLocal(ReadingProgress rp, boolean sync) {
    List<ReadingProgress> readingProgress = rpService.selectAll();
    List<ReadingProgress> newProgress = new ArrayList<>();
    
    for (ReadingProgress val : readingProgress) {
      if (val.getOrdination() == rp.getOrdination()) {
        newProgress.add(rp);
      } else {
        newProgress.add(val);
      }
    }
  
    MaterialButton button = findViewById(R.id.btn_reading_progress);
    if (isChapterRead) {
      isChapterRead = false;
      button.setText("Marcar como lido");
      if (sync) {
        util.snackBar(listView, "Capítulo desmarcado");
      }
    } else {
      isChapterRead = true;
      button.setText("Desmarcar como lido");
      if (sync) {
        util.snackBar(listView, "Capítulo marcado");
      }
    }

    // Flags the session so that the chapter and home settings are refreshed.
    sessionApp.setUpdateSettingsChapter(true);
    sessionApp.setUpdateSettingsHome(true);
    new ReadingProgress().sortList(newProgress);
    Paper.book().write("reading_progress", newProgress);
  }
  
  private void forceNavigationToHome() {
    finish();
    startActivity(new Intent(this, HomeActivity.class));
  }
  
  /**
   * Picks the playback engine. On API 21 and later it follows the session's online-voice
   * preference, but falls back to TextToSpeech when there is no connection, creating the engine
   * only once. Older versions always use MP3 playback and reset the preference to 0, because
   * speakOfflineContent uses the speak overload with a Bundle and utterance id, which exists only
   * from API 21.
   */
  public void prepareAudio() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      runOnlineVoice = sessionApp.isOnlineVoice();
      if (runOnlineVoice) {
        if (!util.connectedToInternet()) {
          runOnlineVoice = false;
          if (textSpeecher == null) {
            configTextToSpeech();
          }
        }
      } else {
        if (textSpeecher == null) {
          configTextToSpeech();
        }
      }
    } else {
      sessionApp.setVoicePreference(0);
      runOnlineVoice = true;
    }
  }
  
  /**
   * Creates the engine asynchronously. The engine is usable only after onInit reports SUCCESS and
   * the default locale is accepted, and setupDownloadAudio waits 2000 ms after calling this before
   * speaking. On missing or unsupported language data the screen reverts to MP3 playback and
   * resets the voice preference. Only the success path installs the utterance listener that
   * advances verses.
   */
  private void configTextToSpeech() {
    // The package name is stored as the utterance id in params, which speakOfflineContent passes
    // with every speak call.
    params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, getPackageName());
    textSpeecher = new TextToSpeech(
      getApplicationContext(),
      new TextToSpeech.OnInitListener() {
        @Override public void onInit(int status) {
          if (status == TextToSpeech.SUCCESS) {
            int result = textSpeecher.setLanguage(Locale.getDefault());
            if ((result == TextToSpeech.LANG_MISSING_DATA) ||
              (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
              sessionApp.setVoicePreference(0);
              runOnlineVoice = true;
              util.alertbox(
                "Atenção",
                "Suas configurações de linguaguem não permitem ouvir o audio offline no momento." +
                  " Verifique nas configurações do aparelho"
              );
            } else {
              textToSpeechListener();
            }
          } else {
            util.alertbox(
              "Atenção",
              "Suas configurações de linguaguem não permitem ouvir o audio offline no momento." +
                " Verifique nas configurações do aparelho");
          }
        }
      }
    );
  }
  
  /**
   * Utterance callbacks arrive on a TextToSpeech worker thread, not the main thread. For that
   * reason speakOfflineContent, playNext and playNextChapterOfflineSpeak post their view work with
   * runOnUiThread, and stopAudio retries itself on the UI thread. After each utterance the
   * listener speaks again for a title, advances while below the last verse, moves to the next
   * chapter when automatic chapter playback is on, or stops.
   */
  private void textToSpeechListener() {
    textSpeecher.setOnUtteranceProgressListener(
      new UtteranceProgressListener() {
        @Override public void onStart(String utteranceID) {
        }
        
        @Override public void onDone(String utteranceID) {
          if (playingTitle) {
            speakOfflineContent();
          } else {
            if (playingVersicle < lastVersicleNumber()) {
              playNext();
            } else {
              if (sessionApp.isAudioAutomaticNextChapter()) {
                playNextChapterOfflineSpeak();
              } else {
                stopAudio();
              }
            }
          }
        }
        
        @Override public void onError(String utteranceID) {
          System.out.println(" ==========> ON ERROR");
        }
      });
  }
  
  /**
   * Speaks verse playingVersicle and switches the controls to the playing state. QUEUE_FLUSH drops
   * anything still queued, so a tap or skip replaces the current utterance. For verse 1 the book
   * name and ". Capítulo 2. " are placed once before the verse text. Enabling accStopAudio is what
   * marks audio as active for the list and button handlers.
   */
  private void speakOfflineContent() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (textSpeecher != null) {
        runOnUiThread(
          new Runnable() {
            @Override public void run() {
              String text = versicleService.selectPlayingLineOffline(
                playingVersicle,
                playingTitle);
              String chapter = "";
              if (playingVersicle == 1 && !chapterSpoken) {
                chapter = book.getName() + ". Capítulo " + book.getChapter() + ". ";
                chapterSpoken = true;
              }
              text = chapter + text;
              textSpeecher.speak(text, TextToSpeech.QUEUE_FLUSH, params, "UniqueId");
              adapterListView.notifyDataSetChanged();
              accStopAudio.setEnabled(true);
              accStopAudio.setAlpha(1);
              backActivity.setImageDrawable(
                ContextCompat.getDrawable(
                  getApplicationContext(),
                  R.drawable.ic_action_arrow_back));
              accPlayAudio.setIcon(
                ContextCompat.getDrawable(
                  getApplicationContext(),
                  R.drawable.ic_action_pause));
              // Converts the ARGB color int to a hex string; for example, 0xFF336699 becomes
              // "#ff336699".
              versicleService.setFabColors(
                "#" + Integer.toHexString(ContextCompat.getColor(
                  VersicleActivity.this,R.color.fabaudio)));
              previousChapter.setImageDrawable(
                ContextCompat.getDrawable(
                  getApplicationContext(),
                  R.drawable.ic_action_pause));
              // The floating stop button appears only in the floating layout; the near-list layout
              // has its own stop button.
              if (!sessionApp.isActionsNearList()) {
                fabStopAudio.setVisibility(View.VISIBLE);
              }
            }
          }
        );
      }
    } else {
      // The offline path requires API 21, so older versions only get a message.
      util.snackBar(listView, "Sua versão do android não suporta audio offline");
    }
  }
  
  public void setPlayTitle(boolean action) {
    playingTitle = action;
  }
  
  /**
   * Acquires a partial wake lock, which keeps the CPU running while the screen is off, at most
   * once per playback run. playNext calls this for every verse, but a held lock is reused.
   * stopAudio releases the lock and clears the field, so the next run acquires a new one.
   */
  private void initWakelock() {
    if (wakeLock == null) {
      PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mywakelock");
      wakeLock.acquire();
    }
  }
  
  /**
   * Does nothing when the session has ads disabled. Otherwise it loads the banner, adds the
   * native-ad footer once and creates the interstitial once; later calls only reload an
   * interstitial that is neither loading nor loaded. configDrawer builds the drawer listener
   * before this runs, with a null interstitial, so setInterstitial hands it the real one.
   */
  private void setupAds() {
    if (!sessionApp.isNoAds()) {
      adService.admob(R.id.ad_layout_versicle, sessionApp, null);
      if (nativeAd == null) {
        nativeAd = (LinearLayout) getLayoutInflater().inflate(R.layout.ad_unified, null);
        listView.addFooterView(nativeAd);
      }
      
      adService.nativeAdvancedAd(sessionApp, nativeAd);
      
      if (interstitial == null) {
        interstitial = adService.setupInterstitialAd();
        interstitial.setAdListener(new AdListener() {
          // After the ad closes, the pending action runs: a stored search word opens
          // SearchActivity, a menu position of -1 opens the map chosen in openDialogMap, and any
          // other position navigates through the drawer.
          @Override public void onAdClosed() {
            if (sessionApp.getWordToSearch() != null && !sessionApp.getWordToSearch().isEmpty()) {
              Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              intent.putExtra("word", sessionApp.getWordToSearch());
              // Cleared so that a later ad close does not repeat the search.
              sessionApp.setWordToSearch("");
              startActivity(intent);
            } else {
              if (sessionApp.getMenuPosition() == -1) {
                global.openMap(openningFilename, openningUrlMap);
              } else {
                global.navigateByMenuDrawer(sessionApp.getMenuPosition());
              }
            }
          }
        });
  
        drawerItemClickListener.setInterstitial(interstitial);
      } else {
        if (!interstitial.isLoading() && !interstitial.isLoaded()) {
          interstitial.loadAd(new AdRequest.Builder().build());
          drawerItemClickListener.setInterstitial(interstitial);
        }
      }
    }
  }
  
  private void setXmlVars() {
    listView = findViewById(R.id.listViewVersicles);
    fabStopAudio = findViewById(R.id.stopAudio);
    previousChapter = findViewById(R.id.previousChapter);
    backActivity = findViewById(R.id.backActivity);
    nextChapter = findViewById(R.id.nextChapter);
    fabWord = findViewById(R.id.fab_word);
    fabDict = findViewById(R.id.fab_dictionary);
    accLinear = findViewById(R.id.acc_linear);
    accPlayAudio = findViewById(R.id.acc_btn_audio);
    accStopAudio = findViewById(R.id.acc_btn_stop);
    previousChapter = findViewById(R.id.previousChapter);
    nextChapter = findViewById(R.id.nextChapter);
    backActivity = findViewById(R.id.backActivity);
  }
  
  /**
   * Reads intent extras, which arrive as strings; a non-numeric value throws, and onCreate then
   * falls back to HomeActivity. With an "ordination" extra, the session receives the book and
   * chapter, and settings and the database are prepared before the operations objects below are
   * built from the session. The book is then loaded from the session, written back as session data
   * and titled "abbreviation chapter", for example "Ab 3".
   */
  private void setVariables() {
    Intent intent = getIntent();
    if (intent.hasExtra("versicle")) {
      intentVersicle = Integer.parseInt(intent.getStringExtra("versicle"));
    }
    if (intent.hasExtra("ordination")) {
      comeFromNotification = true;
      sessionApp.setBookOrdination(Integer.valueOf(intent.getStringExtra("ordination")));
      sessionApp.setChapterNumber(Integer.valueOf(intent.getStringExtra("chapter")));
      new SettingOperations().setupSettings(sessionApp, getApplicationContext(), this);
      sessionApp.setDatabase(DataBaseHelper.prepareDatabaseAndSession(this, sessionApp, true));
    }
    bookOperations = new BookOperations(sessionApp, this);
    favoriteOperations = new FavoriteOperations(sessionApp, this);
    global = new Global(sessionApp, this);
    versicleService = new VersicleService(
      getApplicationContext(),this, sessionApp, util,
      global,bookOperations, favoriteOperations);
    ccbAppsApiErrors = new CcbAppsApiErrors(this, sessionApp);
    rpService = new ReadingProgressService();
    book = bookOperations.getBookByOrdination(new Book(sessionApp));
    sessionApp.setSessionData(
      book.getName(),
      book.getChapter(),
      book.getLastChapter(),
      book.getOrdination()
    );
    setTitle(book.getAbbreviation() + " " + book.getChapter());
  }
  
  /**
   * Builds a new adapter with the chapter's favorite verse numbers and attaches it; this runs
   * again on every chapter change. Multiple-choice mode lets each tap toggle a row's checked
   * state, which the action mode and the note, edit and dictionary actions read.
   */
  private void setupListView() {
    List<Integer> favorites = favoriteOperations.getNumbers(
      book.getOrdination(),
      book.getChapter()
    );
    adapterListView = versicleService.setupAdapter(book, favorites);
    listView.setAdapter(adapterListView);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    versicleService.setListView(listView, adapterListView);
  }
  
  /**
   * Opens NoteWordActivity for the current chapter, passing the first and last checked verse
   * numbers in list order as a range. Title rows, whose verse number is 0, are skipped. For
   * checked verses 3, 4 and 7 it sends versicleFrom 3 and versicleTo 7; with nothing checked, the
   * range extras are omitted. The book is reloaded from the session first, and lastVersicle is the
   * number on the adapter's last row.
   */
  public void onclickFabNoteWord(View view) {
    util.simpleProgressDialog();
    book = bookOperations.getBookByOrdination(new Book(sessionApp));
    SparseBooleanArray items = listView.getCheckedItemPositions();
    List<Integer> extremities = new ArrayList<Integer>();
    for (int i = 0; i < adapterListView.getCount(); i++) {
      if (items.get(i)) {
        if (adapterListView.getItem(i).getVersicleNumber() != 0) {
          extremities.add(adapterListView.getItem(i).getVersicleNumber());
        }
      }
    }

    Intent intent = new Intent(this, NoteWordActivity.class);
    if (items.size() > 0 && extremities.size() > 0) {
      int versicleFrom = extremities.get(0);
      int versicleTo = extremities.get(extremities.size() - 1);
      // A range that ends before its start is collapsed to a single verse.
      if (versicleTo < versicleFrom) {
        versicleTo = versicleFrom;
      }
      intent.putExtra("versicleFrom", versicleFrom);
      intent.putExtra("versicleTo", versicleTo);
    }
    if (mActionMode != null) {
      mActionMode.finish();
    }
    intent.putExtra("bookOrdination", book.getOrdination());
    intent.putExtra("bookName", book.getName());
    intent.putExtra("bookLastChapter", book.getLastChapter());
    intent.putExtra("chapter", book.getChapter());
    intent.putExtra("lastVersicle", adapterListView.getItem(adapterListView.getCount()-1).getVersicleNumber());
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }
  
  /**
   * Runs once after the list exists. It highlights the verse passed in the intent, applies
   * inverted colors and the divider setting, and in the near-list layout prepares audio early when
   * the online voice is off.
   */
  private void setupEffects() {
    if (intentVersicle != 0) {
      versicleService.effectToVersicleLine(intentVersicle);
    }
    if (sessionApp.isInvertColor()) {
      findViewById(R.id.list_versicles_layout).setBackgroundColor(Color.BLACK);
    }
    if (!sessionApp.isLineDivision()) {
      listView.setDivider(null);
    }
    if (sessionApp.isActionsNearList()) {
      if (!sessionApp.isOnlineVoice()) { prepareAudio(); }
    }
  }
  
  private void buildListeners() {
    // Each finished MP3 hands control to finishSingleAudio, which picks the next verse, the next
    // chapter or a stop.
    onCompletionListener = new MediaPlayer.OnCompletionListener() {
      @Override public void onCompletion(MediaPlayer mpn) {
        finishSingleAudio();
      }
    };
    
    listView.setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
           AdapterView<?> adapter, View view, int position, long arg) {
          // While audio is active (stop button enabled), tapping a verse row restarts playback
          // from that verse. A view type of 0 marks verse rows. The count check excludes footer
          // rows such as the ad and the reading-progress button, whose positions lie past the
          // adapter's count.
          if (accStopAudio.isEnabled()) {
            if (position < adapterListView.getCount() && adapterListView.getItemViewType(position) == 0) {
              try {
                VersicleItem versicleItem = adapterListView.getItem(position);
                playingVersicle = versicleItem.getVersicleNumber();
                // The current player is released before setupDownloadAudio builds one for the
                // tapped verse.
                if (runOnlineVoice) {
                  if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                  }
                  setupDownloadAudio();
                } else {
                  textSpeecher.stop();
                  speakOfflineContent();
                }
              } catch (Exception e) {
                // Failures are reported together with the current book, chapter and verse.
                String params = "Livro/Capitulo/Versiculo: " +
                  book.getName() + ", " +
                  book.getChapter() + ", " +
                  book.getVersicle();
                ccbAppsApiErrors.sendError(
                  "VersicleActivity listView.setOnItemClickListener",
                  e.getMessage(),
                  params);
              }
            }
          } else {
            // Otherwise the tap is a selection. The list has already toggled the row's checked
            // state, so the checked count includes this tap. When the count drops to 0, the action
            // mode ends and the floating navigation buttons return; otherwise the count and the
            // favorite icon are refreshed.
            if (mActionMode != null) {
              if (listView.getCheckedItemCount() == 0) {
                mActionMode.finish();
                fabWord.setVisibility(FloatingActionButton.GONE);
                fabDict.setVisibility(FloatingActionButton.GONE);
                if (!sessionApp.isActionsNearList()) {
                  nextChapter.setVisibility(FloatingActionButton.VISIBLE);
                  previousChapter.setVisibility(FloatingActionButton.VISIBLE);
                  backActivity.setVisibility(FloatingActionButton.VISIBLE);
                }
              } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                  qtyMenuItemsSelecteds.setTitle(Integer.toString(listView.getCheckedItemCount()));
                } else {
                  qtyMenuItemsSelecteds.setTitle("");
                }
                versicleService.updateFavoriteIconColor(book, btnFavorite);
              }
              return;
            }
            // The first selection starts the action mode. startSupportActionMode calls
            // onCreateActionMode, which assigns qtyMenuItemsSelecteds, used on the next line.
            mActionMode = startSupportActionMode(mActionModeCallback);
            qtyMenuItemsSelecteds.setTitle(Integer.toString(listView.getCheckedItemCount()));
            if (!sessionApp.isActionsNearList()) {
              nextChapter.setVisibility(FloatingActionButton.GONE);
              previousChapter.setVisibility(FloatingActionButton.GONE);
              backActivity.setVisibility(FloatingActionButton.GONE);
            }
            fabWord.setVisibility(FloatingActionButton.VISIBLE);
            fabDict.setVisibility(FloatingActionButton.VISIBLE);
          }
        }
      }
    );

    previousChapter.setOnClickListener(previousChapterListener());
    nextChapter.setOnClickListener(nextChapterListener());
    backActivity.setOnClickListener(onclickBackActivity());
    fabStopAudio.setOnClickListener(stopAudioListener());
  }
  
  /**
   * In the floating layout during playback, this button shows an arrow and steps back one verse.
   * Otherwise it closes the screen, and also opens HomeActivity when comeFromNotification is set.
   */
  private View.OnClickListener onclickBackActivity() {
    return new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (accStopAudio.isEnabled() && !sessionApp.isActionsNearList()) {
          if (runOnlineVoice) {
            mediaPlayer.stop();
            mediaPlayer.release();
            playPrevious();
          } else {
            textSpeecher.stop();
            playPrevious();
          }
        } else {
          finish();
          if (comeFromNotification) {
            startActivity(new Intent(VersicleActivity.this, HomeActivity.class));
          }
        }
      }
    };
  }
  
  /**
   * During playback, this button steps back a verse in the near-list layout and toggles play/pause
   * in the floating layout, where its icon shows pause or play. When audio is idle, it loads the
   * previous chapter.
   */
  private View.OnClickListener previousChapterListener() {
    return new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (accStopAudio.isEnabled()) {
          if (sessionApp.isActionsNearList()) {
            if (runOnlineVoice) {
              mediaPlayer.stop();
              mediaPlayer.release();
              playPrevious();
            } else {
              textSpeecher.stop();
              playPrevious();
            }
          } else {
            playPauseAudio();
          }
        } else {
          buildPreviousOrNextChapter(-1);
        }
      }
    };
  }
  
  /**
   * During playback, this button skips to the next verse until the last one. At the last verse it
   * loads the next chapter and restarts audio, or stops in the book's last chapter. When audio is
   * idle, it loads the next chapter.
   */
  private View.OnClickListener nextChapterListener() {
    return new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (accStopAudio.isEnabled()) {
          if (playingVersicle < lastVersicleNumber()) {
            if (runOnlineVoice) {
              mediaPlayer.stop();
              mediaPlayer.release();
              playNext();
            } else {
              textSpeecher.stop();
              if (playingTitle) {
                speakOfflineContent();
              } else {
                playNext();
              }
            }
          } else {
            if (book.getChapter() < book.getLastChapter()) {
              // The chapter is switched first. stopAudio then resets playingVersicle to 1, so the
              // restart below begins at the new chapter's first verse.
              buildPreviousOrNextChapter(1);
              stopAudio();
              if (runOnlineVoice) {
                setupDownloadAudio();
              } else {
                speakOfflineContent();
              }
            } else {
              stopAudio();
            }
          }
        } else {
          buildPreviousOrNextChapter(1);
        }
      }
    };
  }
  
  /**
   * Toggles the active engine between playing and paused. The icons default to play and headset,
   * and switch to pause only when playback starts. The stop button stays enabled even while
   * paused, so handlers still treat audio as active. Exceptions are only printed.
   */
  private void playPauseAudio() {
    int btn = R.drawable.ic_action_play_arrow;
    int audioBtn = R.drawable.ic_action_headset;
    try {
      if (runOnlineVoice) {
        if (mediaPlayer.isPlaying()) {
          mediaPlayer.pause();
        } else {
          mediaPlayer.start();
          btn = R.drawable.ic_action_pause;
          audioBtn = R.drawable.ic_action_pause;
        }
      } else {
        if (textSpeecher.isSpeaking()) {
          textSpeecher.stop();
        } else {
          speakOfflineContent();
          btn = R.drawable.ic_action_pause;
          audioBtn = R.drawable.ic_action_pause;
        }
      }
      accStopAudio.setEnabled(true);
      accStopAudio.setAlpha(1);
      backActivity.setImageDrawable(
        ContextCompat.getDrawable(getApplicationContext(),
        R.drawable.ic_action_arrow_back));
      previousChapter.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),btn));
      accPlayAudio.setIcon(ContextCompat.getDrawable(getApplicationContext(),audioBtn));
    } catch (Exception e) {
      System.out.println("ERROR:\n" + e.getMessage());
    }
  }
  private View.OnClickListener stopAudioListener() {
    return new View.OnClickListener() {
      @Override public void onClick(View view) {
        stopAudio();
      }
    };
  }
  /**
   * Moves by param chapters, +1 or -1. A resulting chapter of 0 hands the book to
   * setupPreviousBook, and any other value goes to setupNextBook. The list, the reading-progress
   * label and the title are then rebuilt, and the chapter announcement is re-enabled. Any open
   * selection mode is closed first, which clears choices made on the old list.
   */
  private void buildPreviousOrNextChapter(int param) {
    if (mActionMode != null) {
      mActionMode.finish();
    }
    book.setChapter(book.getChapter() + param);
    if (book.getChapter() == 0) {
      book = versicleService.setupPreviousBook(book);
    } else {
      book = versicleService.setupNextBook(book);
    }
    setupListView();
    refreshReadingProgress();
    setTitle(book.getAbbreviation() + " " + book.getChapter());
    chapterSpoken = false;
  }

  /**
   * Action mode shown while verses are selected. onCreateActionMode keeps the count and favorite
   * menu items for the click handlers. onPrepareActionMode returns false, so the menu is not
   * changed.
   */
  private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
      qtyMenuItemsSelecteds = menu.findItem(R.id.qty_selected);
      btnFavorite = menu.findItem(R.id.favorites);
      versicleService.updateFavoriteIconColor(book, btnFavorite);
      return true;
    }
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return false;
    }
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      if (item.getItemId() == R.id.copy) {
        util.showProgressDialog("Copiando", 400);
        String textCopied = versicleService.copyTextFromSelectedVersicles(book);
        util.copyText(textCopied);
        // The "copied" snackbar is delayed 400 ms, the same duration passed to the progress
        // dialog.
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            util.snackBar(listView, "Copiado!");
          }
        }, 400);
      } else if (item.getItemId() == R.id.share) {
        util.simpleProgressDialog();
        String textCopied = versicleService.copyTextFromSelectedVersicles(book);
        util.shareText(textCopied);
      } else if (item.getItemId() == R.id.favorites) {
        // A single selected verse that is already a favorite is removed; any other selection is
        // saved. Without premium features the stored total is capped at 10. With 10 already
        // stored, nothing is added. With 8 stored, selecting 3 gives 11 and is refused, while
        // selecting 2 gives 10 and is saved.
        ArrayList<Favorite> selectedVersicles = versicleService.getSelectedVersicles(book);
        if (selectedVersicles.size() > 0) {
          int totalFavorites = versicleService.getTotalFavoritesInSelecteds(
            selectedVersicles, book);

          if (selectedVersicles.size() == 1 && totalFavorites == 1) {
            versicleService.syncAndRemoveVersicle(book, selectedVersicles.get(0));
          } else {
            if (sessionApp.isHasFeatures()) {
              versicleService.syncAndSaveFavorites(selectedVersicles, book);
            } else {
              int totalFavoritesInDB = new FavoriteOperations(sessionApp, VersicleActivity.this)
                .getTotalCount();
              
              if (totalFavoritesInDB == 10) {
                global.needPremium(
                  "Você alcançou o limite de 10 versículos. Contribua assinando" +
                  " a Biblia CCB e aproveite mais recursos");
              } else if ((selectedVersicles.size() + totalFavoritesInDB) > 10) {
                global.needPremium(
                  "Você possui " + totalFavoritesInDB + " favoritos." +
                  " Para adicionar mais de 10 a sua lista contribua assinando a Biblia CCB :)");
              } else {
                versicleService.syncAndSaveFavorites(selectedVersicles, book);
              }
            }
          }
        } else {
          util.snackBar(listView, "Escolha o(s) Versículo(s)!");
        }
      } else if (item.getItemId() == R.id.edit) {
        editVersicle();
      }
      // Every action ends the mode, and onDestroyActionMode then clears the checked rows.
      mode.finish();
      return true;
    }
    @Override
    public void onDestroyActionMode(ActionMode mode) {
      fabWord.setVisibility(View.INVISIBLE);
      fabDict.setVisibility(View.INVISIBLE);
      if (!sessionApp.isActionsNearList()) {
        nextChapter.setVisibility(View.VISIBLE);
        previousChapter.setVisibility(View.VISIBLE);
        backActivity.setVisibility(View.VISIBLE);
      }
      listView.setCacheColorHint(0);
      cleanListView();
      mActionMode = null;
    }
  };

  private void cleanListView() {
    listView.clearChoices();
    adapterListView.notifyDataSetChanged();
  }

  /**
   * Refreshes the notes menu 2000 ms after this is called.
   */
  private void updateMenuNote() {
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        global.updateMenuNotes();
      }
    }, 2000);
  }
  
  /**
   * Plays verse playingVersicle from local storage, downloading the chapter zip when the file is
   * missing. The book name is NFD-normalized, its spaces removed and its non-ASCII characters
   * dropped, so accents vanish: "Éa Bc" becomes "EaBc". Books with an ordination above 38 go under
   * NovoTestamento, the others under VelhoTestamento. For ordination 40, that name, chapter 2 and
   * verse 5, the file is "NovoTestamento/EaBc/2/5.mp3" and the zip is "NovoTestamento/EaBc/2.zip".
   */
  private void setupDownloadAudio() {
    String nameCustomized = Normalizer.normalize(book.getName(), Normalizer.Form.NFD).
      replace(" ", "");
    String capitulo = String.valueOf(book.getChapter());
    String internalDir = "";
    if (book.getOrdination() > 38) {
      internalDir = internalDir + "NovoTestamento/";
    } else {
      internalDir = internalDir + "VelhoTestamento/";
    }
    internalDir = internalDir + nameCustomized.replaceAll("[^\\p{ASCII}]","") + "/";
    // internalDir already ends with "/", so the doubled slash this creates is collapsed.
    String fullPath = (internalDir + "/" + capitulo + "/" + playingVersicle + ".mp3").
      replace("//", "/");
    String zipPath = internalDir + capitulo + ".zip";

    
    if (util.fileExists(fullPath, getApplicationContext())) {
      mediaPlayer = versicleService.playAudio(
        fullPath,playingVersicle,
        onCompletionListener,
        accPlayAudio,
        accStopAudio);
      
    } else {
      if (util.connectedToInternet()) {
        // A successful download calls this method again, which now finds the file and plays it; a
        // failed download plays nothing.
        new DownloadAudioZip(
          new AsyncResponse() {
            @Override public void processFinish(Boolean output) {
              if (output) {
                setupDownloadAudio();
              }
            }
          },
          getApplicationContext(),
          getWindow(), this, zipPath,
          listView.getCount()
        ).execute();
        
      } else {
        // When offline with no local file, the user may switch to TextToSpeech; a newly created
        // engine gets 2000 ms to initialize before it speaks.
        new MaterialAlertDialogBuilder(this)
          .setTitle("Sem conexão com internet")
          .setMessage("Deseja ouvir offline?")
          .setPositiveButton("Ouvir Offline", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              runOnlineVoice = false;
              if (textSpeecher == null) {
                configTextToSpeech();
                util.snackBar(listView, "Preparando...");
                new Handler().postDelayed(
                  new Runnable() {
                    @Override public void run() {
                      speakOfflineContent();
                    }
                  }, 2000
                );
              } else {
                speakOfflineContent();
              }
            } else {
              util.snackBar(listView,"Sua versão do android não suporta audio offline");
            }
          }
        })
          .setNegativeButton("Cancelar", null).show();
      }
    }
  }
  
  /**
   * MediaPlayer completion handler. It advances within the chapter, moves to the next chapter when
   * automatic chapter playback is on and a chapter remains, or stops. The finished player is
   * released before playNext creates the next one.
   */
  public void finishSingleAudio() {
    try {
      if (playingVersicle < lastVersicleNumber()) {
        mediaPlayer.release();
        mediaPlayer = null;
        playNext();
      } else {
        if (sessionApp.isAudioAutomaticNextChapter()) {
          if (book.getChapter() < book.getLastChapter()) {
            buildPreviousOrNextChapter(1);
            // stopAudio runs after the chapter switch, so playback restarts at verse 1 of the new
            // chapter.
            stopAudio();
            setupDownloadAudio();
          } else {
            stopAudio();
          }
        } else {
          stopAudio();
        }
      }
    } catch (Exception e) {
      System.out.println("ERROR 1:\n" + e.getMessage());
    }
  }
  
  /**
   * Advances playingVersicle before choosing the engine. The MP3 path plays the new number without
   * a bound check, and its callers test it against lastVersicleNumber first. The speech path
   * checks the bound itself and moves to the next chapter past the end.
   */
  public void playNext() {
    int current = ++playingVersicle;
    if (runOnlineVoice) {
      setupDownloadAudio();
    } else {
      if (current <= lastVersicleNumber()) {
        runOnUiThread(new Runnable() {
          @Override public void run() { speakOfflineContent(); }
        });
      } else {
        playNextChapterOfflineSpeak();
      }
    }
    initWakelock();
  }
  
  /**
   * Steps back one verse, staying at 1 on the first verse, and replays with the active engine.
   */
  public void playPrevious() {
    if (playingVersicle > 1) {
      playingVersicle = playingVersicle - 1;
    } else {
      playingVersicle = 1;
    }
    if (runOnlineVoice) {
      setupDownloadAudio();
    } else {
      speakOfflineContent();
    }
  }
  
  /**
   * Ends playback and returns every control to the idle state; the handlers read the disabled
   * accStopAudio as "audio stopped". It also resets playingVersicle to 1, releases the wake lock
   * and clears selections.
   */
  public void stopAudio() {
    try {
      if (runOnlineVoice) {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
      } else {
        textSpeecher.stop();
      }
      if (wakeLock != null) {
        wakeLock.release();
        wakeLock = null;
      }
      playingVersicle = 1;
      listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
      listView.clearChoices();
      adapterListView.notifyDataSetChanged();
      versicleService.setFabColors(
        "#" + Integer.toHexString(
          ContextCompat.getColor(
            this,
            R.color.fabdefault)));
      fabStopAudio.setVisibility(View.GONE);
      accStopAudio.setEnabled(false);
      accStopAudio.setAlpha(0.5f);
      backActivity.setImageDrawable(
        ContextCompat.getDrawable(
          getApplicationContext(),
          R.drawable.ic_action_reply));
      previousChapter.setImageDrawable(
        ContextCompat.getDrawable(
          getApplicationContext(),
          R.drawable.ic_action_arrow_back));
      accPlayAudio.setIcon(
        ContextCompat.getDrawable(
          getApplicationContext(),
          R.drawable.ic_action_headset));
    } catch (Exception eX) {
      // When this is called from the speech engine's worker thread, the view updates throw with
      // Android's wrong-thread message, and the call is repeated on the UI thread.
      if (eX.getMessage().contains("the original thread that created")) {
        runOnUiThread(new Runnable() {
          @Override public void run() { stopAudio(); }
        });
      }
    }
  }
  
  /**
   * Called from the utterance listener, so the chapter switch and the restart at verse 1 are
   * posted to the UI thread. In the last chapter, playback just stops.
   */
  private void playNextChapterOfflineSpeak() {
    if (book.getChapter() < book.getLastChapter()) {
      runOnUiThread(new Runnable() {
        @Override public void run() {
          buildPreviousOrNextChapter(1);
          stopAudio();
          speakOfflineContent();
        }
      });
    } else {
      stopAudio();
    }
  }
  
  /**
   * Verse number on the adapter's last row, used as the end of the chapter for playback bounds.
   */
  private int lastVersicleNumber() {
    return adapterListView.getItem(adapterListView.getCount() - 1).getVersicleNumber();
  }
  /**
   * The drawer listener is created here while interstitial is still null; setupAds supplies the
   * interstitial later through setInterstitial.
   */
  private void configDrawer() {
    DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout_versicle);
    mDrawerToggle = new ActionBarDrawerToggle(
      this,
      mDrawerLayout,
      (Toolbar) findViewById(R.id.toolbar),
      R.string.drawer_open,
      R.string.drawer_close
    );
    mDrawerLayout.addDrawerListener(mDrawerToggle);
    mDrawerToggle.syncState();
    NavigationView navView = findViewById(R.id.navView);
    drawerItemClickListener = new DrawerItemClickListener(
      mDrawerLayout, sessionApp, interstitial, this);
    navView.setNavigationItemSelectedListener(drawerItemClickListener);
  }
  /**
   * Starts or pauses auto-scroll and swaps the menu icon. It does nothing until updateScrollSpeed
   * has created countDownTime in the delayed post-create work.
   */
  private void toggleAutoScroll() {
    MenuItem autoScrollItem = mMenu.findItem(R.id.autoScroll);
    if (countDownTime != null) {
      if (!autoScroll) {
        autoScroll = true;
        autoScrollItem.setIcon(R.drawable.ic_action_pause);
        listView.post(new Runnable() {
          public void run() {
            countDownTime.start();
          }
        });
      } else {
        autoScrollItem.setIcon(R.drawable.ic_action_local_movies);
        autoScroll = false;
        countDownTime.cancel();
      }
    }
  }
  /**
   * Lists this book's maps, each row holding a title, a file name and a URL, and opens the one
   * picked. Restricted file names need premium features, and opening also needs storage
   * permission. When ads are enabled and an interstitial is loaded, the ad is shown first, and its
   * close listener then opens the map.
   */
  private void openDialogMap() {
    final ArrayList<ArrayList<String>> maps = new Map().getMaps(sessionApp.getBookOrdination());
    
    ArrayList<String> list = new ArrayList<String>();
    for (int i = 0; i < maps.size(); i++) {
      list.add(maps.get(i).get(0));
    }
    final ObjectDrawerItem[] items = new ObjectDrawerItem[list.size()];
    for (int i = 0; i < list.size(); i++) {
      items[i] = new ObjectDrawerItem(R.drawable.ic_action_map_dark, list.get(i));
    }
    ArrayAdapter<ObjectDrawerItem> adapter = new ArrayAdapter<ObjectDrawerItem>(
      this,
      android.R.layout.select_dialog_item,
      android.R.id.text1,
      items) {
      public View getView(
        int position,
        View convertView,
        ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view
          .findViewById(android.R.id.text1);
        textView.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0,0);
        textView.setText(items[position].name);
        // Converts 5 dp to pixels with rounding: a density of 2.0 gives 10.5, truncated to 10, and
        // a density of 1.5 gives 8.
        int paddingPx = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
        textView.setCompoundDrawablePadding(paddingPx);
        return view;
      }
    };
    
    new MaterialAlertDialogBuilder(this)
      .setTitle(sessionApp.getBookOrdination() > 38 ?
        "Novo Testamento" :
        "Velho Testamento")
      .setAdapter(adapter, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
          for (int i = 0; i < maps.size(); i++) {
            ArrayList<String> mapItem = maps.get(i);
            // The click position indexes items, whose names match the first column of maps, so the
            // row is found by its title.
            if (mapItem.get(0).equals(items[item].name)) {
              openningFilename = mapItem.get(1);
              openningUrlMap = mapItem.get(2);
              continueOpenAudio = false;
              // These maps are only available with the premium features
              boolean specialPermitedMap = (
                openningFilename.equals("map5.jpg") ||
                  openningFilename.equals("map6.jpg") ||
                  openningFilename.equals("map7.jpg") ||
                  openningFilename.equals("map8.jpg") ||
                  openningFilename.equals("map14.jpg"));
              
              if (sessionApp.isHasFeatures() || !specialPermitedMap) {
                if (util.hasStoragePermissions()) {
                  // -1 tells the interstitial close listener to open this map rather than a drawer
                  // destination.
                  sessionApp.setMenuPosition(-1);
                  if (sessionApp.isNoAds()) {
                    global.openMap(openningFilename, openningUrlMap);
                  } else {
                    if (interstitial.isLoaded()) {
                      global.showInterstitial(interstitial);
                    } else {
                      global.openMap(openningFilename, openningUrlMap);
                    }
                  }
                } else {
                  // The grant arrives in onRequestPermissionsResult, which then opens the stored
                  // map.
                  util.askForPermission();
                }
              } else {
                global.needPremium("Este mapa possui acesso especial. Contribua assinando a Biblia CCB e aproveite este e mais recursos :)");
              }
            }
          }
        }
      }).show();
  }
  
  /**
   * Opens a note editor for one selected verse. More than one checked row is refused, and so is a
   * verse number of 0, which comes from a title row or from no selection. An existing note comes
   * back as [id, description] and prefills the field; otherwise the verse id is looked up. Saving
   * rejects blank text. Without premium features, a new note is allowed only while fewer than 5
   * exist, but edits of existing notes are always allowed.
   */
  private void editVersicle() {
    SparseBooleanArray itens = listView.getCheckedItemPositions();
    if (listView.getCheckedItemCount() > 1) {
      util.snackBar(
        listView,
        "Selecione um versículo por vez para adicionar anotações");
      return;
    }
    NoteOperations noteOperations = new NoteOperations(sessionApp, this);
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
    int versicleSelectedNumber = 0;
    // The loop keeps the last checked position; after the count check, at most one row is checked.
    for (int i = 0; i < adapterListView.getCount(); i++) {
      if (itens.get(i)) {
        versicleSelectedNumber = adapterListView.getItem(i).getVersicleNumber();
      }
    }
    if (versicleSelectedNumber == 0) {
      util.snackBar(
        listView,
        "Não é possível adicionar notas a títulos. Selecione um versículo");
      return;
    }
    
    List<String> oldNoteDescriptionVersicle = noteOperations.getDescriptionAndVersicle(
      book.getName(), String.valueOf(book.getChapter()), versicleSelectedNumber);

    builder.setIcon(R.drawable.ic_action_history_edu);
    builder.setTitle("Anotações no Versículo");
    // mTitle holds "abbreviation chapter" from setTitle, so for verse 7 the message reads, for
    // example, "Ab 3,7".
    builder.setMessage(mTitle + "," + versicleSelectedNumber);
    final EditText textView = new EditText(this);
    
    textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean b) {
        textView.post(new Runnable() {
          @Override public void run() {
            InputMethodManager imm = (InputMethodManager) VersicleActivity.this
              .getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
          }
        });
      }
    });
    
    textView.requestFocus();
    boolean alreadyExistsNote = oldNoteDescriptionVersicle.size() > 0;
    final Integer versicleNumber = Integer.valueOf(versicleSelectedNumber);
    Integer versicleIdTemp;
    if (alreadyExistsNote) {
      textView.setText(oldNoteDescriptionVersicle.get(1));
      versicleIdTemp = Integer.valueOf(oldNoteDescriptionVersicle.get(0));
    } else {
      versicleIdTemp = bookOperations.getVersicleId(book.getName(), book.getChapter(), versicleNumber);
    }
    final Integer versicleId = versicleIdTemp;
    builder.setView(textView);
    builder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        String editableText = textView.getText().toString();
        final Note note = new Note(
          editableText,
          book.getName(),
          book.getChapter(),
          versicleNumber,
          versicleId);
        
        if (editableText.trim().isEmpty()) {
          util.snackBar(listView, "A nota não pode ser salva vazia");
        } else {
          util.showProgressDialog("", 500);
          // Runs 250 ms later, after the progress dialog appears.
          new Handler().postDelayed(
            new Runnable() {
              @Override public void run() {
                if (sessionApp.isHasFeatures()) {
                  finishInsertNote(note);
                } else {
                  if (alreadyExistsNote) {
                    finishInsertNote(note);
                  } else {
                    int qtyAllNotes = noteOperations.getTotalCount();
                    // With 5 notes stored, a sixth new note is refused; with 4 stored, it is
                    // allowed.
                    if (qtyAllNotes >= 5) {
                      global.needPremium(
                        "Você alcançou o limite de 5 notas. Contribua assinando" +
                        " a Biblia CCB e aproveite mais recursos :)");
                    } else {
                      finishInsertNote(note);
                    }
                  }
                }
              }
              
              // Saves locally first; server sync follows only when online with a logged-in user. A
              // "created" result sets the note's _synced flag and asks the home and chapter
              // settings to refresh. A null reply, a missing result or a result containing "error"
              // leaves the note saved offline only.
              private void finishInsertNote(Note note) {
                if (noteOperations.insertOrUpdate(note.getVersicleId(), note.getDescription())) {
                  if (util.connectedToInternet()) {
                    if (sessionApp.getUserId() == 0) {
                      global.needLoginWithMessage(
                        "Nota salva com sucesso!",
                        "Sua anotação foi salva apenas offline." +
                          " Faça login no menu lateral para sincronizá-la com o servidor!");
                    } else {
                      // The notes menu refresh is scheduled before the sync call and runs 2000 ms
                      // later.
                      updateMenuNote();
                      new CcbAppsNotesApi(VersicleActivity.this)
                        .syncVersicle(
                          new AsyncResponseJsonObject() {
                            @Override public void processFinish(JSONObject output) {
                              try {
                                if (output == null || !output.has("result") || output.isNull("result")) {
                                  util.snackBar(
                                    listView,
                                    "Nota salva apenas offline. Tente novamente em instantes.");
                                } else {
                                  String result = output.getString("result");
                                  if (result.equals("created")) {
                                    noteOperations.genericUpdate("_synced = 1 where _versicle_id = " + note.getVersicleId());
                                    util.snackBar(listView, "Nota salva na nuvem!");
                                    sessionApp.setUpdateSettingsChapter(true);
                                    sessionApp.setUpdateSettingsHome(true);
                                  } else {
                                    if (result.contains("error")) {
                                      util.snackBar(
                                        listView,
                                        "Nota salva apenas offline. Tente novamente em instantes.");
                                    }
                                  }
                                }
                              } catch (JSONException ePost) {
                                util.snackBar(
                                  listView,
                                  "Nota salva apenas offline. Tente novamente em instantes.");
                              }
                            }
                          },
                          sessionApp, "save", note);
                    }
                  } else {
                    global.needLoginWithMessage(
                      "Nota salva com sucesso!",
                      "Sua anotação foi salva mas apenas offline." +
                        " Conecte-se a internet e vá no menu 'Notas' para sincronizá-la com o servidor!");
                  }
                } else {
                  util.snackBar(
                    listView,
                    "Não foi possível salvar a nota no momento, ocorreu um erro com o texto digitado");
                }
              }
            }, 250
          );
        }
      }
    });
    builder.setNegativeButton("Cancelar", null);
    builder.show();
  }
  /**
   * Shows dictionary entries for words in the single selected verse. Periods, commas, semicolons
   * and colons are stripped, and the text is split on whitespace. A word is kept, lowercased and
   * only once, when it is longer than 2 characters, or longer than 1 and capitalized. For "O Rei
   * viu a luz, e foi." the candidates are rei, viu, luz and foi. Matches are shown capitalized,
   * and the chosen word is passed in lowercase to DictionaryDescriptionActivity.
   */
  public void dialogFromDictionary(View view) {
    SparseBooleanArray itens = listView.getCheckedItemPositions();
    if (listView.getCheckedItemCount() > 1) {
      util.snackBar(
        listView,
        "Selecione um versículo por vez para pesquisar no dicionário");
      return;
    }
    String versicleSelectedText = "";
    for (int i = 0; i < adapterListView.getCount(); i++) {
      if (itens.get(i)) {
        versicleSelectedText = adapterListView.getItem(i).getVersicleText();
      }
    }
    String cleanText = versicleSelectedText.replace(".", "");
    cleanText = cleanText.replace(",", "");
    cleanText = cleanText.replace(";", "");
    cleanText = cleanText.replace(":", "");
    
    String[] arrStr = cleanText.split("\\s+");
    ArrayList<String> uniqueWords = new ArrayList<String>();
    for (String x : arrStr) {
      boolean isProperNoun = x.length() > 1 &&
        x.charAt(0) == Character.toUpperCase(x.charAt(0));
      // uniqueWords holds lowercase forms, so "Luz" and "luz" count once.
      if  ((x.length() > 2 || isProperNoun) && uniqueWords.indexOf(x.toLowerCase()) == -1) {
        uniqueWords.add(x.toLowerCase());
      }
    }
    try {
      if (uniqueWords.size() > 0) {
        final DictionaryOperations dictOperations = new DictionaryOperations(sessionApp, this);
        final ArrayList<String> dictWords = (ArrayList<String>) dictOperations.findByWords(uniqueWords);
        final ArrayList<String> words = new ArrayList<String>();
        for (String w : dictWords) {
          words.add(util.upcaseFirstLetter(w));
        }
        if (words.size() > 0) {
          MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
          CharSequence[] charSequenceItems = words.toArray(new CharSequence[words.size()]);
          builder.setTitle(versicleSelectedText).setItems(charSequenceItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              String selectedWord = words.get(which).toLowerCase();
              Intent intent = new Intent(
                VersicleActivity.this, DictionaryDescriptionActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              intent.putExtra("selectedWord", selectedWord);
              startActivity(intent);
            }});
          builder.show();
        } else {
          util.snackBar(listView, "Não foi encontrado nenhuma palavra deste versículo no dicionário");
        }
      } else {
        util.snackBar(listView, "Não foi encontrado nenhuma palavra deste versículo no dicionário");
      }
    } catch (Exception e) {
      util.snackBar(listView, "Não foi possível consultar este versículo no momento.");
      ccbAppsApiErrors.sendError(
        "VersicleActivity dialogFromDictionary(findByWords)",
        e.getMessage(),
        uniqueWords.toString());
    }
    // The selection mode ends whatever the outcome.
    if (mActionMode != null) {
      mActionMode.finish();
    }
  }
  
  /**
   * In MP3 mode, this starts fetching when there is no player and otherwise toggles play/pause. In
   * speech mode it pauses while speaking and otherwise speaks the current verse, on API 21 and
   * later only.
   */
  private void onclickStartAudio() {
    if (runOnlineVoice) {
      if (mediaPlayer == null) {
        setupDownloadAudio();
      } else {
        playPauseAudio();
      }
    } else {
      if (textSpeecher.isSpeaking()) {
        playPauseAudio();
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          speakOfflineContent();
        } else {
          util.snackBar(listView, "Sua versão do android não suporta audio offline");
        }
      }
    }
  }
  
  /**
   * Switches between the near-list button row and the floating buttons, as the session's
   * actionsNearList setting selects. The menu can still be null when this runs from onCreate,
   * because the options menu is created later; onCreateOptionsMenu applies the same visibility. In
   * the floating layout, the scroll listener is installed here only when no intent verse is
   * pending.
   */
  public void buildAccessibility() {
    if (sessionApp.isActionsNearList()) {
      MaterialButton accBack = findViewById(R.id.acc_btn_back_activity);
      MaterialButton accFontSize = findViewById(R.id.acc_btn_font_size);
      MaterialButton accPrevious = findViewById(R.id.acc_btn_previous_chapter);
      MaterialButton accNext = findViewById(R.id.acc_btn_next_chapter);
      
      accBack.setOnClickListener(onclickBackActivity());
      accPlayAudio.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            onclickStartAudio();
          }
        }
      );
      accStopAudio.setOnClickListener(stopAudioListener());
      accFontSize.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            // Font size steps up by 2 to a maximum of 43 and then wraps to 19: 41 becomes 43, and
            // 43 becomes 19. The value is saved and the list is redrawn.
            if (sessionApp.getFontSize() >= 43) {
              sessionApp.setFontSize(19);
            } else {
              sessionApp.setFontSize(sessionApp.getFontSize() + 2);
            }
            new SettingOperations().genericUpdateInt(VersicleActivity.this, "fontSize", sessionApp.getFontSize());
            adapterListView.notifyDataSetChanged();
          }
        }
      );
      accPrevious.setOnClickListener(previousChapterListener());
      accNext.setOnClickListener(nextChapterListener());
      
      accLinear.setVisibility(View.VISIBLE);
      
      if (mMenu != null) {
        mMenu.findItem(R.id.playAudio).setVisible(false);
        mMenu.findItem(R.id.accessibility_inside).setVisible(false);
        mMenu.findItem(R.id.accessibility_outside).setVisible(true);
      }
      previousChapter.setVisibility(View.GONE);
      backActivity.setVisibility(View.GONE);
      nextChapter.setVisibility(View.GONE);
      fabStopAudio.setVisibility(View.GONE);
      // Removes any scroll listener installed for the floating layout.
      listView.setOnScrollListener(null);
    } else {
      accLinear.setVisibility(View.GONE);
      if (mMenu != null) {
        mMenu.findItem(R.id.playAudio).setVisible(true);
        mMenu.findItem(R.id.accessibility_inside).setVisible(true);
        mMenu.findItem(R.id.accessibility_outside).setVisible(false);
      }
      
      previousChapter.setVisibility(View.VISIBLE);
      backActivity.setVisibility(View.VISIBLE);
      nextChapter.setVisibility(View.VISIBLE);
      if (intentVersicle == 0) {
        versicleService.setListviewScrollAdListener(
          backActivity,
          previousChapter,
          nextChapter,
          fabStopAudio);
      }
      if (accStopAudio.isEnabled()) {
        fabStopAudio.setVisibility(View.VISIBLE);
      }
    }
    versicleService.updateColorAccessibility();
  }
  
  /**
   * Runs once, 1000 ms after onCreate. It builds the scroll timer, the reading-progress footer and
   * the ads, prepares audio if no engine exists, and saves history. When the screen opened at a
   * verse in the floating layout, the scroll listener and the floating buttons wait another 1000
   * ms. Clearing intentVersicle afterwards lets later buildAccessibility calls install the scroll
   * listener.
   */
  private void postActionsExecuteOnce() {
    new Handler().postDelayed(
      new Runnable() {
        @Override public void run() {
          versicleService.postEffectMessageMenu(
            intentVersicle,
            comeFromNotification,
            drawerItemClickListener);
          updateScrollSpeed();
          setupReadingProgress();
          setupAds();
          if (textSpeecher == null) { prepareAudio(); }
          if (!sessionApp.isActionsNearList() && intentVersicle != 0) {
            new Handler().postDelayed(new Runnable() {
              @Override public void run() {
                versicleService.setListviewScrollAdListener(
                  backActivity,
                  previousChapter,
                  nextChapter,
                  fabStopAudio);
                previousChapter.setVisibility(View.VISIBLE);
                backActivity.setVisibility(View.VISIBLE);
                nextChapter.setVisibility(View.VISIBLE);
                previousChapter.animate().alpha(1);
                nextChapter.animate().alpha(1);
                backActivity.animate().alpha(1);
                versicleService.saveHistory(book);
                if (!sessionApp.isVersionAlreadyChecked()) {
                  global.checkCcbApps();
                }
              }
            }, 1000);
          } else {
            versicleService.saveHistory(book);
            if (!sessionApp.isVersionAlreadyChecked()) {
              new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                  global.checkCcbApps();
                }
              }, 1000);
            }
          }
          intentVersicle = 0;
          // Resyncs the menu, which may not have existed while onCreate ran.
          if (mMenu != null) {
            mMenu.findItem(R.id.playAudio).setVisible(!sessionApp.isActionsNearList());
            mMenu.findItem(R.id.accessibility_inside).setVisible(!sessionApp.isActionsNearList());
            mMenu.findItem(R.id.accessibility_outside).setVisible(sessionApp.isActionsNearList());
          }
          sessionApp.setCanRate(true);
        }
      }, 1000);
  }

  /**
   * Adds the "mark as read" button as a list footer. It is called once from the post-create work,
   * and later chapter changes only relabel it through refreshReadingProgress.
   */
  public void setupReadingProgress() {
    LinearLayout layoutReading = (LinearLayout) getLayoutInflater().inflate(
      R.layout.versicle_progress_button, null);
    listView.addFooterView(layoutReading);
    MaterialButton button = layoutReading.findViewById(R.id.btn_reading_progress);
  
    if (isChapterRead) {
      button.setText("Desmarcar como lido");
    } else {
      scanReadingProgress(button);
    }
    button.setVisibility(View.VISIBLE);
  }
  
  /**
   * Recomputes isChapterRead for the new chapter and resets the label when the chapter is unread.
   * The button is looked up inside the list footer and may be null before the footer exists.
   */
  public void refreshReadingProgress() {
    MaterialButton button = findViewById(R.id.btn_reading_progress);
    isChapterRead = false;
    scanReadingProgress(button);
    if (!isChapterRead && button != null) {
      button.setText("Marcar como lido");
    }
  }
  
  /**
   * Finds this book's entry and sets isChapterRead when the entry lists the current chapter. The
   * loop stops at the first entry with a matching ordination, read or not. It never clears the
   * flag, so refreshReadingProgress resets it first.
   */
  private void scanReadingProgress(MaterialButton button) {
    List<ReadingProgress> readingProgress = rpService.selectAll();
    for (ReadingProgress rp : readingProgress) {
      if (rp.getOrdination() == book.getOrdination()) {
        if (rp.getChapters().indexOf(book.getChapter()) != -1) {
          if (button != null) button.setText("Desmarcar como lido");
          isChapterRead = true;
        }
        break;
      }
    }
  }
  
  public void updateColorAccessibility() {
    versicleService.updateColorAccessibility();
  }
  /**
   * Rebuilds the scroll timer from the current settings. A running timer is cancelled and the new
   * one started, so a speed change applies immediately.
   */
  public void updateScrollSpeed() {
    if (autoScroll) {
      countDownTime.cancel();
      countDownTime = versicleService.configScroll();
      countDownTime.start();
    } else {
      countDownTime = versicleService.configScroll();
    }
  }
  
  /**
   * mTitle is kept for the note dialog message.
   */
  @Override public void setTitle(CharSequence title) {
    mTitle = title;
    getSupportActionBar().setTitle(mTitle);
  }
  
  /**
   * Items with no title go straight to the drawer toggle and the superclass. Opening the "more"
   * submenu attaches click listeners to its first four items by id, so each submenu action runs
   * through its own listener rather than through this method.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getTitle() != null) {
      if (item.getItemId() == R.id.autoScroll) {
        toggleAutoScroll();
      } else if (item.getItemId() == R.id.mark_chapter) {
        versicleService.setupMarkChecked(mMenu,book,listView);
      } else if (item.getItemId() == R.id.playAudio) {
        onclickStartAudio();
      } else if (item.getItemId() == R.id.accessibility_outside) {
        // Saved to settings under actionsNearList before the layout is rebuilt.
        sessionApp.setActionsNearList(false);
        new SettingOperations().genericUpdateBoolean(getApplicationContext(), "actionsNearList", false);
        buildAccessibility();
      } else if (item.getItemId() == R.id.more) {
        for (int i=0; i <= 3; i++) {
          MenuItem subItem = item.getSubMenu().getItem(i);
          if (subItem.getItemId() == R.id.note_word) {
            subItem.setOnMenuItemClickListener(
              new MenuItem.OnMenuItemClickListener() {
                @Override public boolean onMenuItemClick(MenuItem item) {
                  onclickFabNoteWord(null);
                  return true;
                }
              });
          } else if (subItem.getItemId() == R.id.maps) {
            subItem.setOnMenuItemClickListener(
              new MenuItem.OnMenuItemClickListener() {
                @Override public boolean onMenuItemClick(MenuItem item) {
                  openDialogMap();
                  return true;
                }
              });
          } else if (subItem.getItemId() == R.id.accessibility_inside) {
            subItem.setOnMenuItemClickListener(
              new MenuItem.OnMenuItemClickListener() {
                @Override public boolean onMenuItemClick(MenuItem item) {
                  sessionApp.setActionsNearList(true);
                  new SettingOperations().genericUpdateBoolean(getApplicationContext(), "actionsNearList", true);
                  buildAccessibility();
                  util.alertbox(
                    "Acessibilidade",
                    "Recurso idealizado para pessoas com" +
                    " necessidades visuais especiais;<br>" +
                    "* Adiciona 'botões sobre os versos' para facilitar" +
                    " aplicativos de leitura utilizados por deficientes visuais;<br><br>" +
                    "* Remove os botões flutuantes do rodapé da listagem de versos;<br><br>" +
                    "Para enviar sugestões de acessibilidade envie um email para" +
                    " suporte@mail.example;");
                  return true;
                }
              });
          } else if (subItem.getItemId() == R.id.settings2) {
            subItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
              @Override public boolean onMenuItemClick(MenuItem item) {
                global.menuSettingsVersicle(
                  new SettingOperations(), R.id.list_versicles_layout, adapterListView);
                return true;
              }
            });
          }
        }
      }
    }
    if (mDrawerToggle.onOptionsItemSelected(item)) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * In the near-list layout, this hides the in-list menu actions and shows the option to return to
   * the floating buttons.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.versicle, menu);
    mMenu = menu;
    if (sessionApp.isActionsNearList()) {
      mMenu.findItem(R.id.playAudio).setVisible(false);
      mMenu.findItem(R.id.accessibility_inside).setVisible(false);
      mMenu.findItem(R.id.accessibility_outside).setVisible(true);
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  /**
   * Handles request code 1. After a grant, it resumes the audio download when continueOpenAudio is
   * set. Otherwise it opens the stored map, first showing a loaded interstitial unless ads are
   * disabled.
   */
  @Override public void onRequestPermissionsResult(
    int requestCode,
    String permissions[],
    int[] grantResults) {
    switch (requestCode) {
      case 1: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          if (continueOpenAudio) {
            continueOpenAudio = false;
            setupDownloadAudio();
          } else if (sessionApp.isNoAds()) {
            global.openMap(openningFilename, openningUrlMap);
          } else {
            if (interstitial.isLoaded()) {
              global.showInterstitial(interstitial);
            } else {
              global.openMap(openningFilename, openningUrlMap);
            }
          }
        }
      }
    }
  }
}
