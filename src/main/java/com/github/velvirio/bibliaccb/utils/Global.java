/*
 * Gathers the actions that several screens share. It opens other screens through intents, shows
 * the login, premium, word-detail and settings dialogs, fills the navigation drawer's header and
 * counters, and places the floating action button above an ad. Settings live in the
 * SessionApplication and are written through SettingOperations, while remote app data and inbox
 * messages go through Paper under the keys "api_apps" and "messages". The remote check runs in
 * this order: checkCcbApps reads the stored ApiApps, checks the four-day gap, then checks the
 * random gate, and only then calls the API. The API response leads to at most one alert, either a
 * new message or an update prompt.
 */
package com.github.velvirio.bibliaccb.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.velvirio.bibliaccb.AboutActivity;
import com.github.velvirio.bibliaccb.AppsActivity;
import com.github.velvirio.bibliaccb.DictionaryActivity;
import com.github.velvirio.bibliaccb.FavoritesActivity;
import com.github.velvirio.bibliaccb.HistoryActivity;
import com.github.velvirio.bibliaccb.InAppActivity;
import com.github.velvirio.bibliaccb.LoginActivity;
import com.github.velvirio.bibliaccb.MapDetailActivity;
import com.github.velvirio.bibliaccb.MapsActivity;
import com.github.velvirio.bibliaccb.MessageActivity;
import com.github.velvirio.bibliaccb.NotesActivity;
import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.ReadingProgressActivity;
import com.github.velvirio.bibliaccb.SearchActivity;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.SettingsActivity;
import com.github.velvirio.bibliaccb.ThemeActivity;
import com.github.velvirio.bibliaccb.VersicleActivity;
import com.github.velvirio.bibliaccb.WordsActivity;
import com.github.velvirio.bibliaccb.adapter.AdapterListBook;
import com.github.velvirio.bibliaccb.adapter.AdapterListBookCollapsed;
import com.github.velvirio.bibliaccb.adapter.AdapterListBookDetails;
import com.github.velvirio.bibliaccb.adapter.AdapterListView;
import com.github.velvirio.bibliaccb.api.CcbAppsApi;
import com.github.velvirio.bibliaccb.api.CcbAppsApiErrors;
import com.github.velvirio.bibliaccb.model.ApiApps;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Message;
import com.github.velvirio.bibliaccb.operation.FavoriteOperations;
import com.github.velvirio.bibliaccb.operation.NoteOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.service.ReadingProgressService;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import io.paperdb.Paper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Activity, but every method below starts intents, inflates views and builds dialogs
 * through classActivity, the activity passed to the constructor, and not through this object.
 */
public class Global extends Activity {
    /**
     * Shared session state: user id, ad-free flag, font size, scroll speed, colour and full-screen
     * flags, and the profile data read and changed by the methods below.
     */
    private SessionApplication sessionApp;
    /**
     * The screen that owns this helper; it is the context for every intent, dialog, view lookup
     * and storage call in this class.
     */
    private Activity classActivity;
    private Util util;

    /**
     * Both arguments are kept as given, and the Util helper is built on the same activity so its
     * alerts and snackbars appear on that screen.
     */
    public Global(SessionApplication sessionApp, Activity classActivity){
        this.sessionApp = sessionApp;
        this.classActivity = classActivity;
        this.util = new Util(classActivity);
    }

    /**
     * Shows the fixed notice through util.alertbox; the body uses <br> tags, so it is meant to be
     * rendered as HTML.
     */
    public void alertbox(){
        util.alertbox("Bíblia CCB", "- Não substitui a Bíblia Oficial da Congregação Cristã no Brasil" +
                "<br><br>- Possui escrita fiel a versão CCB João Ferreira de Almeida, Edição Revista e Corrigida" +
                "<br><br>- A Bíblia CCB Android é um app em contínuo desenvolvimento de novas funcionalidades e características, mantido semanalmente" +
                "<br><br>- Dúvidas, sugestões ou reclamações, encaminhar e-mail para suporte@app.example");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set on each launch, so the call works even when started from a
     * delayed runnable or a dialog callback.
     */
    public void navigateToController(Class classC){
        Intent i = new Intent(this.classActivity, classC);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        classActivity.startActivity(i);
    }

    /**
     * A null word opens the search screen with no "bookName" extra, so that screen starts without
     * a query.
     */
    public void showSearch(String word){
        Intent i = new Intent(this.classActivity, SearchActivity.class);
        if (word != null){
            i.putExtra("bookName", word);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        classActivity.startActivity(i);
    }

    /**
     * Tries the store app's market URI first; if no installed app handles it,
     * ActivityNotFoundException is caught and the same details page is opened as a web URL
     * instead. An error from that second launch is not caught here.
     */
    public void rateBible(){
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.github.velvirio.bibliaccb&hl=pt_BR"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            classActivity.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.github.velvirio.bibliaccb&hl=pt_BR"));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            classActivity.startActivity(i);
        }
    }

    /**
     * The switch runs 175 ms later on a Handler created on the calling thread's looper, so the
     * drawer click handler returns before the new screen starts. An id with no matching case does
     * nothing.
     */
    public void navigateByMenuDrawer(int idPressed){
        Handler handlerMenuDrawer = new Handler();
        handlerMenuDrawer.postDelayed(
                new Runnable() {
                    public void run() {
                        switch (idPressed){
                            case R.id.nav_bible_ccus: util.downloadApp("com.bibleccus"); break;
                            case R.id.nav_progress: navigateToController(ReadingProgressActivity.class); break;
                            case R.id.nav_dict: navigateToController(DictionaryActivity.class); break;
                            case R.id.nav_favorite: navigateToController(FavoritesActivity.class); break;
                            case R.id.nav_history: navigateToController(HistoryActivity.class); break;
                            case R.id.nav_maps: navigateToController(MapsActivity.class); break;
                            case R.id.nav_notes: navigateToController(NotesActivity.class); break;
                            case R.id.nav_premium: navigateToController(InAppActivity.class); break;
                            case R.id.nav_apps: navigateToController(AppsActivity.class); break;
                            case R.id.nav_header: navigateToController(LoginActivity.class); break;
                            case R.id.nav_about: navigateToController(AboutActivity.class); break;
                            case R.id.nav_messages: navigateToController(MessageActivity.class); break;
                            case R.id.nav_settings: navigateToController(SettingsActivity.class); break;
                            case R.id.nav_themes: navigateToController(ThemeActivity.class); break;
                            case R.id.nav_word: navigateToController(WordsActivity.class); break;
                            // Share goes through the about screen with the "startShare" extra set
                            // to true, not through shareBiblia, so that screen decides how sharing
                            // is shown.
                            case R.id.nav_share:
                                Intent e = new Intent(classActivity, AboutActivity.class);
                                e.putExtra("startShare", true);
                                e.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                classActivity.startActivity(e); break;
                        }
                    }
                },
                175 );
    }

    /**
     * Shows the ad 500 ms after the call on a Handler bound to the caller's thread; whether the ad
     * has loaded is not checked here.
     */
    public void showInterstitial(InterstitialAd interstitialAd){
        Handler handlerAdInter = new Handler();
        handlerAdInter.postDelayed(
                new Runnable() {
                    public void run() {
                        interstitialAd.show();
                    }
                },
                500);
    }

    /**
     * Wraps a plain-text ACTION_SEND in a chooser, so the user picks the target app each time,
     * even if a default is set.
     */
    public void shareBiblia(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.github.velvirio.bibliaccb&hl=pt-br");
        classActivity.startActivity(Intent.createChooser(sendIntent, "Compartilhar via..."));
    }

    /**
     * Takes one of three paths. If the file is already in the download folder, a progress dialog
     * is shown and the map opens at once. If it is missing and the device is online,
     * DownloadImageAsync fetches url and opens the map only when its callback reports success. If
     * it is missing and offline, an alert explains that the first view needs a connection.
     */
    public void openMap(final String filename, final String url){
        File file = util.getFilesDownloadStorage();
        File imageFile = new File(file.getAbsolutePath() + "/" + filename);
        if (imageFile.exists()) {
            util.simpleProgressDialog();
            openMapDetail(filename);
        } else if (util.connectedToInternet()) {
            try {
                DownloadImageAsync downloadImageAsync = new DownloadImageAsync(new AsyncResponse() {
                        @Override public void processFinish(Boolean isSuccess) {
                            if (isSuccess) openMapDetail(filename);
                            else util.alertbox("Download", "Não foi possível baixar o mapa no momento. Tente novamente em instantes...");
                        }
                    } , filename, classActivity);
                downloadImageAsync.execute(url);
            } catch (Exception exDownloadImage) {
                util.alertbox("Download", "Não foi possível baixar o mapa no momento. Tente novamente em instantes...");
            }
        } else {
            util.alertbox("Sem conexão com a internet", "Para acessar o mapa, a primeira vez você precirá de conexão com a internet para baixá-lo.");
        }
    }

    /**
     * MapDetailActivity gets only the file name in the "filename" extra, not a full path.
     */
    private void openMapDetail(String filename){
        Intent i = new Intent(classActivity, MapDetailActivity.class);
        i.putExtra("filename", filename);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        classActivity.startActivity(i);
    }

    /**
     * The title is the upper-cased word followed by its count; for example, word "graça" with qty
     * "12" gives "GRAÇA (12)". The definition has its first letter raised by util and is rendered
     * as HTML. qty must be a decimal integer string, because the positive button parses it.
     */
    public void dialogWordDetails(final String word, final String qty, final String definition, final InterstitialAd qInterstitialAd) {
        new MaterialAlertDialogBuilder(classActivity)
                .setTitle(word.toUpperCase() + " (" + qty + ")")
                .setMessage(Html.fromHtml(util.upcaseFirstLetter(definition) + "<br><br>"))
                .setNeutralButton("Fechar", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) { }
                })
                .setPositiveButton("Ver Pesquisa", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Searching takes two gates in this order. qty must be above zero, else an
                        // alert says the word has no internal reference. The word must be longer
                        // than two characters, else an alert says at least three letters are
                        // needed.
                        if (Integer.parseInt(qty) > 0){
                            if (word.length() > 2) {
                                // Ad-free users go straight to the search screen, with the word in
                                // the "word" extra.
                                if (sessionApp.isNoAds()){
                                    Intent i = new Intent(classActivity, SearchActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("word", word);
                                    classActivity.startActivity(i);
                                } else {
                                    // When a loaded interstitial exists, the word is stored in the
                                    // session instead of an intent extra and only the ad is shown
                                    // here. With no ad or an unloaded ad, the search opens
                                    // directly, as for ad-free users.
                                    if (qInterstitialAd != null && qInterstitialAd.isLoaded()) {
                                        sessionApp.setWordToSearch(word);
                                        qInterstitialAd.show();
                                    } else {
                                        Intent i = new Intent(classActivity, SearchActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.putExtra("word", word);
                                        classActivity.startActivity(i);
                                    }
                                }
                            } else {
                                util.alertbox("Pesquisa", "Só é possível pesquisar palavras com 3 ou mais letras");
                            }
                        } else {
                            util.alertbox("Pesquisa", "Esta palavra não possui referência interna neste texto bíblico");
                        }

                    }
                })
                .show();
    }

    /**
     * Copies the book's name, chapter, last chapter and ordination into the session before
     * starting the verse screen. A verse number of 0 means none, so the "versicle" extra is added,
     * as a String, only for a non-zero verse. Unlike the other launches, no NEW_TASK flag is set
     * here.
     */
    public void goToVersiclesByBook(Book book){
        sessionApp.setSessionData(book.getName(), book.getChapter(), book.getLastChapter(), book.getOrdination());
        Intent i = new Intent(classActivity, VersicleActivity.class);
        if (book.getVersicle() != 0) i.putExtra("versicle", String.valueOf(book.getVersicle()));
        classActivity.startActivity(i);
    }

    /**
     * Returns true only when the device is online and the session user id is non-zero. Online
     * without a login shows the login dialog. Offline shows a snackbar on v, and the login state
     * is not checked.
     */
    public boolean isLoggedAndConnected(View v) {
        if (util.connectedToInternet()) {
            if (sessionApp.getUserId() != 0) return true;
            needLogin();
        } else {
            util.snackBar(v, "Necessário conexão com a internet para acessar a Nuvem");
        }
        return false;
    }

    /**
     * The cancel button has a null listener, so it only dismisses the dialog; "Fazer Login" opens
     * the login screen through navigateToController.
     */
    public void needLogin(){
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(classActivity);
        materialAlertDialogBuilder.setTitle("Necessário Login");
        materialAlertDialogBuilder.setMessage("Faça login para continuar e acessar a Nuvem");
        materialAlertDialogBuilder.setPositiveButton("Fazer Login", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                navigateToController(LoginActivity.class);
            }
        });
        materialAlertDialogBuilder.setNegativeButton("Cancelar", null);
        materialAlertDialogBuilder.show();
    }

    /**
     * Same dialog as needLogin, but with a title and message chosen by the caller.
     */
    public void needLoginWithMessage(String title, String message){
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(classActivity);
        materialAlertDialogBuilder.setTitle(title);
        materialAlertDialogBuilder.setMessage(message);
        materialAlertDialogBuilder.setPositiveButton("Fazer Login", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                navigateToController(LoginActivity.class);
            }
        });
        materialAlertDialogBuilder.setNegativeButton("Cancelar", null);
        materialAlertDialogBuilder.show();
    }

    /**
     * Same layout as the login dialog, but the positive button leads to the in-app purchase
     * screen.
     */
    public void needPremium(String message) {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this.classActivity);
        materialAlertDialogBuilder.setTitle("Necessário Assinatura");
        materialAlertDialogBuilder.setMessage(message);
        materialAlertDialogBuilder.setPositiveButton("Abrir Assinatura", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                navigateToController(InAppActivity.class);
            }
        });
        materialAlertDialogBuilder.setNegativeButton("Cancelar", null);
        materialAlertDialogBuilder.show();
    }

    /**
     * Builds the reading-screen settings dialog. The listeners cast classActivity to
     * VersicleActivity, so this must only be called from that screen, or the cast fails when a
     * control is used. viewByLevelId must name a view in the current layout, because its
     * background is recoloured.
     */
    public void menuSettingsVersicle(SettingOperations settingOperations, int viewByLevelId, AdapterListView adapterListView) {
        final TextView textFontSize, textScrollSpeed;
        final SeekBar fontSizeBar, scrollSpeedBar;
        final SwitchMaterial switchDimension, switchColor, switchAudioNext;
        MaterialAlertDialogBuilder settingsDlg = new MaterialAlertDialogBuilder(classActivity)
                .setTitle("Configurações");

        View rowList = classActivity.getLayoutInflater().inflate(R.layout.dialog_settings, null);
        switchDimension = rowList.findViewById(R.id.switchDimension);
        switchColor = rowList.findViewById(R.id.switchColor);
        switchAudioNext = rowList.findViewById(R.id.switchAudioNext);
        textFontSize = rowList.findViewById(R.id.textFontSize);
        textScrollSpeed = rowList.findViewById(R.id.textScrollSpeed);
        fontSizeBar = rowList.findViewById(R.id.seekerFontSize);
        scrollSpeedBar = rowList.findViewById(R.id.seekerScrollSpeed);

        switchDimension.setChecked(sessionApp.isFullScreen());
        switchColor.setChecked(sessionApp.isInvertColor());
        switchAudioNext.setChecked(sessionApp.isAudioAutomaticNextChapter());
        // The stored font size is offset by 9 from the bar position. For example, a stored size of
        // 18 puts the bar at 9 and shows "(9)".
        textFontSize.setText("Tamanho do Texto (" + (sessionApp.getFontSize() - 9) + ")");
        fontSizeBar.setProgress(sessionApp.getFontSize() - 9);
        textScrollSpeed.setText("Velocidade Rolagem (" + sessionApp.getScrollSpeed() + ")");
        scrollSpeedBar.setProgress(sessionApp.getScrollSpeed());

        // While dragging, only the label follows the thumb. The size is saved, and the lists
        // refreshed, once in onStopTrackingTouch.
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textFontSize.setText("Tamanho do Texto (" + progress + ")");
            }

            @Override
            public void onStartTrackingTouch
                    (SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println("seekBar.getProgress(): " + (seekBar.getProgress() + 9));
                // Adds back the offset of 9. For example, releasing the bar at 12 stores a font
                // size of 21 in the session and in settings.
                sessionApp.setFontSize(seekBar.getProgress() + 9);
                settingOperations.genericUpdateInt((classActivity.getApplicationContext()),
                        "fontSize", sessionApp.getFontSize());
                adapterListView.notifyDataSetChanged();
                // Both flags tell the home and chapter screens to reapply their settings, since
                // this dialog only refreshes the list it was given.
                sessionApp.setUpdateSettingsHome(true);
                sessionApp.setUpdateSettingsChapter(true);
            }
        });

        scrollSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textScrollSpeed.setText("Velocidade Rolagem (" + progress + ")");
            }

            @Override
            public void onStartTrackingTouch
                    (SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Scroll speed has no offset: the bar position is stored as is, then the verse
                // screen reapplies it at once.
                sessionApp.setScrollSpeed(0 + seekBar.getProgress());
                settingOperations.genericUpdateInt((classActivity.getApplicationContext()), "scrollSpeed", seekBar.getProgress());
                ((VersicleActivity)classActivity).updateScrollSpeed();
            }
        });

        switchAudioNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch flips the session flag instead of reading its own checked state, so
                // the two stay in step only while the switch starts from the session value set
                // above.
                sessionApp.setAudioAutomaticNextChapter(!sessionApp.isAudioAutomaticNextChapter());
                settingOperations.genericUpdateBoolean((classActivity.getApplicationContext()), "audioAutomaticNextChapter", sessionApp.isAudioAutomaticNextChapter());
            }
        });

        switchColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionApp.setInvertColor(!sessionApp.isInvertColor());
                settingOperations.genericUpdateBoolean((classActivity.getApplicationContext()), "invertColor",
                        sessionApp.isInvertColor());
                // Inverted colours give a black background, normal colours a white one. The same
                // flip then updates the screen's accessibility colours and the adapter's colours.
                int color = sessionApp.isInvertColor() ? Color.BLACK : Color.WHITE;
                View gridLayout = classActivity.findViewById(viewByLevelId);
                gridLayout.setBackgroundColor(color);
                ((VersicleActivity) classActivity).updateColorAccessibility();
                adapterListView.updateColor();
                sessionApp.setUpdateSettingsHome(true);
                sessionApp.setUpdateSettingsChapter(true);
            }
        });

        switchDimension.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Full screen is toggled only when the session flag differs from the switch, so a
                // repeated click with no real change does nothing.
                if (sessionApp.isFullScreen() != switchDimension.isChecked())
                    util.toggleScreen(sessionApp);
            }
        });

        // "Pronto" has no listener, because every change above is already saved as it happens; the
        // button only closes the dialog.
        settingsDlg.setView(rowList)
                .setPositiveButton("Pronto", null)
                .create();
        settingsDlg.show();
    }

    /**
     * Home-screen version of the settings dialog, with font size, colour and full screen.
     * adapterListBook and adapterListBookCollapsed must not be null; adapterListBookDetails may be
     * null and is then skipped.
     */
    public void menuSettingsHome(final SettingOperations settingOperations, int gridLayoutId,
                                        final AdapterListBook adapterListBook,
                                        final AdapterListBookCollapsed adapterListBookCollapsed,
                                        final AdapterListBookDetails adapterListBookDetails){
        final TextView textFontSize;
        final SeekBar fontSizeBar;
        final SwitchMaterial switchDimension, switchColor;
        MaterialAlertDialogBuilder settingsDlg = new MaterialAlertDialogBuilder(classActivity)
                .setTitle("Configurações");

        View rowList = classActivity.getLayoutInflater().inflate(R.layout.dialog_settings_home, null);
        switchDimension = rowList.findViewById(R.id.switchDimension);
        switchColor = rowList.findViewById(R.id.switchColor);
        textFontSize = rowList.findViewById(R.id.textFontSize);
        fontSizeBar = rowList.findViewById(R.id.seekerFontSizeHome);

        switchDimension.setChecked(sessionApp.isFullScreen());
        switchColor.setChecked(sessionApp.isInvertColor());
        System.out.println("sessionApp.getFontSize(): "+ sessionApp.getFontSize());
        textFontSize.setText("Tamanho do Texto (" + (sessionApp.getFontSize() - 9) + ")");
        // Uses the same offset of 9 as the reading screen, so both dialogs show the same number
        // for one stored size.
        fontSizeBar.setProgress(sessionApp.getFontSize() - 9);

        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textFontSize.setText("Tamanho do Texto (" + progress + ")");
            }

            @Override
            public void onStartTrackingTouch
                    (SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves the size and then refreshes all three book lists, so whichever list is
                // showing takes the new size.
                sessionApp.setFontSize(seekBar.getProgress() + 9);
                settingOperations.genericUpdateInt((classActivity.getApplicationContext()), "fontSize", sessionApp.getFontSize());
                adapterListBook.notifyDataSetChanged();
                adapterListBookCollapsed.notifyDataSetChanged();
                if (adapterListBookDetails != null) adapterListBookDetails.notifyDataSetChanged();
            }
        });

        switchColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored colour flag, paints the view named by gridLayoutId black or
                // white, and redraws the lists so their rows follow the new colours.
                sessionApp.setInvertColor(!sessionApp.isInvertColor());
                settingOperations.genericUpdateBoolean((classActivity.getApplicationContext()), "invertColor", sessionApp.isInvertColor());
                int color = sessionApp.isInvertColor() ? Color.BLACK : Color.WHITE;
                View gridLayout = classActivity.findViewById(gridLayoutId);
                gridLayout.setBackgroundColor(color);
                adapterListBook.notifyDataSetChanged();
                adapterListBookCollapsed.notifyDataSetChanged();
                if (adapterListBookDetails != null) adapterListBookDetails.notifyDataSetChanged();
            }
        });

        switchDimension.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionApp.isFullScreen() != switchDimension.isChecked())
                    util.toggleScreen(sessionApp);
            }
        });

        settingsDlg.setView(rowList)
                .setPositiveButton("Pronto", null)
                .create();
        settingsDlg.show();
    }

    public void updateSettingsNoGrid(ListView listView){
        // The list divider is removed when line division is off, and the theme's divider is put
        // back once it is on again. Full screen is re-applied when stored.
        if (!sessionApp.isLineDivision()) listView.setDivider(null);
        else if (listView.getDivider() == null) listView.setDivider(listDivider());
        if (sessionApp.isFullScreen()) util.setFullScreen();
    }

    /**
     * The divider that the theme gives every list, so the one each list is built with.
     */
    public Drawable listDivider() {
        // Requests only the theme's listDivider attribute, so index 0 is that drawable. The
        // TypedArray is recycled once the drawable is read.
        TypedArray attributes = classActivity.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable divider = attributes.getDrawable(0);
        attributes.recycle();
        return divider;
    }

    /**
     * A null qHeaderView means the first header of the drawer with id navView is used. A caller
     * that already holds a header can pass it in to skip that lookup.
     */
    public void updateMenuLogin(View qHeaderView){
        View headerView;
        ImageView imageProfile;
        TextView profileName;
        NavigationView navigationView;
        if (qHeaderView == null) {
            navigationView = (NavigationView) classActivity.findViewById(R.id.navView);
            headerView = navigationView.getHeaderView(0);
        } else {
            headerView = qHeaderView;
        }
        imageProfile = (ImageView) headerView.findViewById(R.id.nav_header_imageView);
        profileName = (TextView) headerView.findViewById(R.id.nav_header_textView);
        // Three outcomes. With a valid profile name, the header shows "name / email". With a valid
        // image too, the image is loaded through Glide at 150×150, fitted, circle-cropped and
        // cached on disk. With no image, or if Glide throws, the app icon is shown. Without a
        // valid name, the header invites the user to log in and shows the icon.
        if (util.isValid(sessionApp.getProfileName())) {
            profileName.setText(sessionApp.getProfileName() + " / " + sessionApp.getProfileEmail());
            if (util.isValid(sessionApp.getProfileImage())) {
                try {
                    Glide.with(classActivity.getApplicationContext()).load(sessionApp.getProfileImage())
                            .override(150, 150)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop()
                            .into(imageProfile);
                } catch (Exception ex) {
                    imageProfile.setImageDrawable(ContextCompat.getDrawable(classActivity.getApplicationContext(), R.drawable.bible_ico));
                }
            } else imageProfile.setImageDrawable(ContextCompat.getDrawable(classActivity.getApplicationContext(), R.drawable.bible_ico));
        } else {
            profileName.setText("Fazer Login/ Cadastrar-se");
            imageProfile.setImageDrawable(ContextCompat.getDrawable(classActivity.getApplicationContext(), R.drawable.bible_ico));
        }
    }

    /**
     * Each drawer counter is the action view of its menu item, read as a TextView. The note count
     * comes from a new NoteOperations built on the current session.
     */
    public void updateMenuNotes(){
        NavigationView navigationView = classActivity.findViewById(R.id.navView);
        MenuItem notesMenu = navigationView.getMenu().findItem(R.id.nav_notes);
        TextView notesQuantity = (TextView) notesMenu.getActionView();
        NoteOperations noteOps = new NoteOperations(sessionApp, classActivity);
        notesQuantity.setText(String.valueOf(noteOps.getTotalCount()));
    }

    /**
     * Same as updateMenuNotes, for the favourites item and FavoriteOperations.
     */
    public void updateMenuFavorite(){
        NavigationView navigationView = classActivity.findViewById(R.id.navView);
        MenuItem favoriteMenu = navigationView.getMenu().findItem(R.id.nav_favorite);
        TextView favoriteQuantity = (TextView) favoriteMenu.getActionView();
        FavoriteOperations favOps = new FavoriteOperations(sessionApp, classActivity);
        favoriteQuantity.setText(String.valueOf(favOps.getTotalCount()));
    }

    /**
     * Refreshes the notes, favourites and inbox counters, and also the words and reading progress
     * counters. A null argument means the drawer with id navView is looked up.
     */
    public void updateMenuQuantities(NavigationView qNavigationView){
        NavigationView navigationView;
        if (qNavigationView == null) navigationView = (NavigationView) classActivity.findViewById(R.id.navView);
        else navigationView = qNavigationView;
        TextView notesQuantity, favoriteQuantity, messageQuantity;

        notesQuantity = (TextView) navigationView.getMenu().findItem(R.id.nav_notes).getActionView();
        favoriteQuantity = (TextView) navigationView.getMenu().findItem(R.id.nav_favorite).getActionView();
        messageQuantity = (TextView) navigationView.getMenu().findItem(R.id.nav_messages).getActionView();
        NoteOperations noteOps = new NoteOperations(sessionApp, classActivity);
        FavoriteOperations favOps = new FavoriteOperations(sessionApp, classActivity);
        Message message = new Message();
        notesQuantity.setText(String.valueOf(noteOps.getTotalCount()));
        favoriteQuantity.setText(String.valueOf(favOps.getTotalCount()));
        messageQuantity.setText(String.valueOf(message.getQtyInbox()));
        // Words and progress are set inside a catch-all. If either fails, the three counters above
        // keep their new values and the failing ones keep their old text. The word count is the
        // size of the list stored under "words", which is 0 when nothing is stored.
        try {
            TextView wordQuantity = (TextView) navigationView.getMenu().findItem(R.id.nav_word).getActionView();
            wordQuantity.setText(String.valueOf(((List<String>) Paper.book().read("words", new ArrayList())).size()));
            TextView progressQuantity = (TextView) navigationView.getMenu().findItem(R.id.nav_progress).getActionView();
            progressQuantity.setText(new ReadingProgressService().percentageTotal() + "%");
        } catch (Exception e) { }
    }

    /**
     * A stored default margin of 0 means none has been computed yet, so 55 dp is converted to
     * pixels once and kept in the session. The button is moved only when the ad is taller than
     * that default. For example, with a default of 110 and an ad 150 high, the new bottom margin
     * is 155 and the right margin 15, anchored bottom-right.
     */
    public void setFabMarginBottom(FloatingActionButton floatingActionButton){
        try {
            if (sessionApp.getDefaultFabMargin() == 0) sessionApp.setDefaultFabMargin(util.convertDpToPx(classActivity, 55.0F));
            if (sessionApp.getAdsHeight() > sessionApp.getDefaultFabMargin()) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(0, 0, 15, sessionApp.getAdsHeight() + 5);
                floatingActionButton.setLayoutParams(params);
            }
        } catch (Exception ex){
            System.out.println("erro: " + ex.getMessage() );
        }
    }

    /**
     * end is a RelativeLayout rule constant, such as ALIGN_PARENT_RIGHT, added next to
     * ALIGN_PARENT_BOTTOM. The four margins are applied as given, and any exception leaves the
     * button's old layout in place.
     */
    public void setFabMarginBottomFast(FloatingActionButton qFloatingActionButton, int left, int top, int right, int bottom, int end){
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(end);
            params.setMargins(left, top, right, bottom);
            qFloatingActionButton.setLayoutParams(params);
        } catch (Exception ex){ }
    }

    /**
     * If the first Paper read throws, Paper is initialised with the application context and the
     * read is tried once more; an error from the second read goes back to the caller. With nothing
     * stored, a new ApiApps is returned.
     */
    public ApiApps getApiApps(){
        try {
            return Paper.book().read("api_apps", new ApiApps());
        } catch (Exception ex){
            Paper.init(classActivity.getApplicationContext());
            return Paper.book().read("api_apps", new ApiApps());
        }
    }

    /**
     * Does nothing when offline. Otherwise the API is called only when the last check is more than
     * four days old and the random gate passes. Every other outcome marks the version as checked
     * in the session, except an exception thrown before the callback, which is reported through
     * CcbAppsApiErrors instead.
     */
    public void checkCcbApps(){
        if (util.connectedToInternet()) {
            try {
                final ApiApps apiApps = getApiApps();
                if (apiApps != null && isDateValidToCheckAppsData(apiApps.getDateLastCheck())) {
                    if (isValidRandomize(apiApps.getRandom())) {
                        CcbAppsApi ccbAppsApi = new CcbAppsApi(classActivity, sessionApp);
                        ccbAppsApi.getAppsMessages(new AsyncResponseJsonObject() {
                            @Override
                            public void processFinish(JSONObject success) {
                                if (success != null) {
                                    try {
                                        JSONArray appsArray = success.getJSONArray("apps");
                                        int random = success.getInt("random");
                                        List<Integer> appsIds = new ArrayList<>();
                                        List<Integer> msgsIds = apiApps.getMessagesIds();
                                        JSONObject jsonObject = null;
                                        JSONObject jsonObjectApp = null;
                                        // Every app id in the response is collected. Only the
                                        // entry with id 2 is looked at further: its central
                                        // messages are scanned for the first id not yet stored.
                                        // For example, with stored ids [7, 9] and received ids 7,
                                        // 9, 12, 15, message 12 is picked and recorded, and 15
                                        // waits for a later check.
                                        for (int j = 0; j < appsArray.length(); j++) {
                                            JSONObject message = appsArray.getJSONObject(j);
                                            switch (message.getInt("id")) {
                                                case 2:
                                                    JSONArray messagesArray = message.getJSONArray("central_messages");
                                                    if (messagesArray.length() > 0) {
                                                        for (int k=0; k<messagesArray.length(); k++){
                                                            JSONObject messageIt = messagesArray.getJSONObject(k);
                                                            int idSearch = messageIt.getInt("id");
                                                            if(msgsIds.indexOf(idSearch) == -1){
                                                                jsonObject = messageIt;
                                                                msgsIds.add(idSearch);
                                                                break;
                                                            }
                                                        }
                                                    } else msgsIds = new ArrayList<>();
                                                    jsonObjectApp = message;
                                                    break;
                                            }
                                            appsIds.add(message.getInt("id"));
                                        }

                                        // The seen ids, the app ids, the server's random divisor
                                        // and today's date are written to "api_apps" before any
                                        // alert. The next check then waits again even if the
                                        // dialog fails.
                                        sessionApp.setVersionAlreadyChecked(true);
                                        apiApps.setMessagesIds(msgsIds);
                                        apiApps.setAvailableAppsIds(appsIds);
                                        apiApps.setRandom(random);
                                        apiApps.updateDateLastCheck();
                                        Paper.book().write("api_apps", apiApps);

                                        // At most one dialog per check: a new message wins, and
                                        // the update prompt is shown only when there is no new
                                        // message.
                                        if (jsonObject != null) alertNewApiMessage(jsonObject);
                                        else if (jsonObjectApp != null) alertCheckAppVersionCode(jsonObjectApp);
                                    } catch (Exception ex2) {
                                        sessionApp.setVersionAlreadyChecked(true);
                                    }
                                } else sessionApp.setVersionAlreadyChecked(true);
                            }
                        });
                    } else {
                        sessionApp.setVersionAlreadyChecked(true);
                    }
                } else {
                    sessionApp.setVersionAlreadyChecked(true);
                }
            } catch (Exception e) {
                CcbAppsApiErrors errorApi = new CcbAppsApiErrors(classActivity, sessionApp);
                errorApi.sendError("VersicleActivity checkCcbApps", e.getMessage(), "");
            }
        }
    }

    // @return TRUE para executa-lo de acordo com randomização, caso seja valor 0 fará em todos
    private boolean isValidRandomize(int random){
        // 0 lets every call through. Otherwise nextInt(random) is 0 for one value out of random,
        // so a divisor of 5 lets about one call in five through.
        if (random == 0) return true;
        Random rn = new Random();
        return rn.nextInt(random) == 0 ? true : false;
    }

    /* @return TRUE se não existir data ou passou dos dias determinados ($days) desde sua execução anterior */
    private boolean isDateValidToCheckAppsData(String dateLastExecution){
        // An empty date means no earlier check, so the call goes ahead. The date must be in
        // dd-MM-yyyy form; text that fails to parse returns false, which blocks the call.
        if (dateLastExecution.isEmpty()) return true;
        Date dateLastExecutionT = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            dateLastExecutionT = dateFormat.parse(dateLastExecution);
            Calendar cal = Calendar.getInstance();
            cal.clear(Calendar.HOUR);
            cal.clear(Calendar.MINUTE);
            cal.clear(Calendar.SECOND);
            int days = 4; /* === DEFAULT DE DIAS PARA CHAMAR API APPS === */
            cal.add(Calendar.DATE, -days);
            Date xDaysAgo = cal.getTime();
            // The parsed date falls at midnight. The result is true only when that date is
            // strictly before the current time moved back four days. For example, if today is the
            // 10th, a last check on the 5th gives true, and one on the 7th gives false.
            return xDaysAgo.compareTo(dateLastExecutionT) <= 0 ? false : true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * title and message are required, and a missing one throws and is caught below. A null or
     * missing external_url counts as none. The dialog cannot be dismissed by tapping outside it.
     */
    private void alertNewApiMessage(JSONObject jsonObject){
        try {
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            String externalUrl;
            externalUrl = !jsonObject.isNull("external_url") ? jsonObject.getString("external_url") : "";

            MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(classActivity)
                    .setTitle(title)
                    .setMessage(Html.fromHtml(message))
                    .setCancelable(false)
                    .setNeutralButton("Ok", null);

            // With a link, "Abrir agora" opens it in a browser and "Depois" replaces "Ok" as the
            // neutral button. The link line is appended after the dialog's message is set, so only
            // the stored copy of the message contains it.
            if (!externalUrl.isEmpty()) {
                materialAlertDialogBuilder.setMessage(Html.fromHtml(message));
                message += "<br><br>Ir para: " + externalUrl;
                materialAlertDialogBuilder.setPositiveButton("Abrir agora", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(externalUrl));
                        classActivity.startActivity(browserIntent);
                    }
                });
                materialAlertDialogBuilder.setNeutralButton("Depois", null);
            }
            materialAlertDialogBuilder.show();

            // The message is stored with type 5 at the front of the "messages" list, so the inbox
            // shows the newest first.
            Message newMessage = new Message(title, message, 5);
            List<Message> messages = Paper.book().read("messages", new ArrayList());
            messages.add(0, newMessage);
            Paper.book().write("messages", messages);
        } catch (Exception exAlert){
            System.out.println("teste");
        }
    }

    /**
     * A missing version_code counts as 0, so no prompt appears; a JSON error while reading the
     * version leaves the defaults as they are. The prompt appears only when the server's code is
     * above the installed code kept in the session.
     */
    private void alertCheckAppVersionCode(JSONObject jsonObjectApp){
        try {
            String versionName = "";
            int versionCode = 0;

            try {
                versionCode = jsonObjectApp.isNull("version_code") ? 0 : jsonObjectApp.getInt("version_code");
                versionName = jsonObjectApp.isNull("version_name") ? "" : jsonObjectApp.getString("version_name");
            } catch (JSONException e) { e.printStackTrace(); }

            if (versionCode > sessionApp.getVersionCode()){
                String message = "Atualize para a nova versão: " + versionName;
                // The title shows the installed version name from the package manager. The message
                // is stored before the dialog, so if anything throws, the whole method ends
                // silently and the dialog never opens.
                Message newMessage = new Message("Versão desatualizada: "
                        + classActivity.getPackageManager().getPackageInfo(classActivity.getPackageName(), 0).versionName, message);
                List<Message> messages = Paper.book().read("messages", new ArrayList());
                messages.add(0, newMessage);
                Paper.book().write("messages", messages);

                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(classActivity)
                    .setTitle("Sua versão da Biblia CCB está desatualizada! :(")
                    .setMessage("Deseja atualizar agora?")
                    .setPositiveButton("Atualizar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The update button goes through util.downloadApp with this app's own
                            // package, the same helper the drawer uses for the other app.
                            util.downloadApp("com.github.velvirio.bibliaccb");
                        }
                    })
                    .setNegativeButton("Depois", null);
                materialAlertDialogBuilder.show();
            }
        } catch (Exception exOldNews){ }
    }
}
