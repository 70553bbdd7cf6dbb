/*
 * Groups the app's helper routines around one host Activity, which is given to the constructor and
 * backs the context, window, dialog and intent calls. The helpers cover string and list handling,
 * launching other apps with a store-page fallback, connectivity and storage-permission checks, and
 * full-screen toggling that also saves the choice through SettingOperations. They also build the
 * Material dialogs for news, social pages, donations and rating. Many of them catch and ignore
 * exceptions, so a failure usually just leaves nothing shown. The one shared mutable state is
 * reviewInfo, which messageRate fills asynchronously and reads later when the user taps the rate
 * button.
 */
package com.github.velvirio.bibliaccb.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;

import com.github.velvirio.bibliaccb.InAppActivity;
import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.api.CcbAppsApiErrors;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Util extends Activity {

    /**
     * Host whose context, window and resources back most helpers; set once in the constructor and
     * never replaced.
     */
    private Activity activity;
    /**
     * Request code sent with the storage permission request; the host's permission result callback
     * receives this value.
     */
    private final static int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Both permissions are requested together, while hasStoragePermissions checks only the write
     * one.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Result of the last successful review-flow request. It stays null until the asynchronous
     * request completes, and is null again if the request failed; in that case the rate button
     * falls back to Global.rateBible.
     */
    private ReviewInfo reviewInfo = null;

    public Util(Activity activity){
        this.activity = activity;
    }

    /**
     * Null and "" are invalid; a whitespace-only string such as " " counts as valid because only
     * isEmpty is checked.
     */
    public boolean isValid(String obj){
        if(obj == null || obj.isEmpty()) return false;
        return true;
    }

    public String normalizeText(String text){
        // NFD splits accented letters into a base letter plus a combining mark, and every
        // non-ASCII char is then removed, so "Gênesis" becomes "Genesis". Characters with no ASCII
        // base letter vanish entirely. A null text throws.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Check an application if it is installed
     *
     * @param uri - package_name
     */
    public void checkApp(String uri) {
        // Opens the app when the package manager knows the package, otherwise sends the user to
        // its store page.
        if (isPackageInstalled(uri) == true) {
            openApp(uri);
        } else {
            downloadApp(uri);
        }

    }

    /**
     * Check if this package is installed
     *
     * @param packagename - package_name
     * @return boolean
     */
    public boolean isPackageInstalled(final String packagename) {
        try {
            // getPackageGids throws for an unknown package, and any exception at all is treated as
            // not installed.
            activity.getPackageManager().getPackageGids(packagename);
        } catch (final Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Open App
     *
     * @param uri - package_name
     */
    public void openApp(final String uri) {
        final PackageManager pm = activity.getPackageManager();
        // An installed package may have no launcher activity; then the launch intent is null and
        // the store page is shown instead.
        final Intent intent = pm.getLaunchIntentForPackage(uri);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            downloadApp(uri);
        }
    }

    /**
     * Download App
     *
     * @param uri - package_name
     */
    public void downloadApp(final String uri) {
        // The market: scheme is handled by a store app when one is present; NEW_TASK starts it in
        // its own task.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (final android.content.ActivityNotFoundException anfe) {
            // With no handler for market: links, the same listing opens as a web page; if that
            // also has no handler, the exception propagates to the caller.
            final Intent intent2 = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + uri));
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent2);
        }
    }


    /**
     * Check if Wifi or Mobile Data is connected
     *
     * @return boolean
     */
    public boolean connectedToInternet() {
        // Both flags start false, so a failure before any match makes the method report no
        // connection.
        boolean isWifiOn = false;
        boolean isMobileDataOn = false;

        try {
            ConnectivityManager info = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Each network is matched case-insensitively by type name against WIFI and MOBILE, and
            // the result is true if either one is connected; other types are not counted.
            NetworkInfo[] networkInfos = info.getAllNetworkInfo();

            for (NetworkInfo ni : networkInfos) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (ni.isConnected()) {
                        isWifiOn = true;
                    }
                }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (ni.isConnected()) {
                        isMobileDataOn = true;

                    }
                }

            }
        } catch (Exception e) {
            // The failure is reported through CcbAppsApiErrors, and the method still returns
            // whatever flags were set before the exception.
            new CcbAppsApiErrors().sendErrorSimple(activity.getApplicationContext(), "Util connectedToInternet", e.getMessage(), "versionCode: 78");
        }
        return isWifiOn || isMobileDataOn;
    }


    /**
     * Send Email
     * @return void
     */
    public void sendEmail(){
        // Started from the application context rather than the activity, which is why NEW_TASK is
        // set below.
        Context context = activity.getApplicationContext();

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The message/rfc822 type limits the chooser to apps that handle email.
        i.setType("message/rfc822");
        String address = "feedback@mail.example";
        String subject = "Bíblia CCB Android - Sugestões/Opiniões";
        String body = "A paz de Deus,\n\n";

        i.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);
        // start the new activity
        try {
            // With no email app installed, nothing happens and no message is shown.
            context.startActivity(i);
        } catch (android.content.ActivityNotFoundException ex) {}
    }

    /**
     * Create alert box
     * - warning message
     *
     * @param title - title of alert
     * @param msg  - alert message
     */
    public void alertbox(String title, String msg) {
        // msg is parsed as HTML, so markup such as <br> becomes a line break; the Ok button only
        // closes the dialog.
        new MaterialAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton("Ok", null)
                .show();
    }

    /**
     * Create alert box with icon
     * - warning message
     *
     * @param title - title of alert
     * @param msg  - alert message
     */
    public void alertboxWithIcon(String title, String msg) {

        // Same as alertbox, with the app icon added beside the title.
        new MaterialAlertDialogBuilder(activity)
                .setIcon(R.drawable.bible_ico)
                .setTitle(title)
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton("Ok", null)
                .show();
    }

    /**
     * Create Snack Bar
     *
     * @param view
     * @param msg
     */
    public void snackBar(View view, String msg) {
        try {
            // Any failure to build the snackbar, for example when no suitable parent view is
            // found, is ignored.
            Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
        } catch (Exception e){}
    }


    /**
     * Get themes json data from asset folder
     * @return String themesJSON
     */
    public String loadThemesJSONFromAsset() {
        String json = null;
        try {
            // Reads the whole bible_themes.json asset into one buffer sized by available() and
            // decodes it as UTF-8. It returns null when the asset cannot be opened or read.
            InputStream is = activity.getAssets().open("bible_themes.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Verify if Layout is Full Screen
     *
     * @return boolean
     */
    public boolean isFullScreen() {
        // Masking leaves either 0 or FLAG_FULLSCREEN, so equality with FLAG_FULLSCREEN means the
        // flag is set.
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            return true;
        }
        return false;
    }

    /**
     * set FullScreen
     */
    public void setFullScreen() {
        // Passing the same value as flag and mask turns on only FLAG_FULLSCREEN and leaves the
        // other window flags untouched.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * end FullScreen
     */
    public void endFullScreen() {
        // Clears only FLAG_FULLSCREEN; the other window flags stay as they are.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * toggle FullScreen
     *
     * @param sessionApp - sessionApplication object
     */
    public void toggleScreen(SessionApplication sessionApp) {

        // Flips the session flag first, then applies the window change from the new value and
        // stores it as the fullScreen setting, so window, session and saved setting agree.
        // Example: a session value of false becomes true, setFullScreen runs, and true is saved.
        sessionApp.setFullScreen(!sessionApp.isFullScreen());

        if (sessionApp.isFullScreen()) {
            setFullScreen();
        } else {
            endFullScreen();
        }

        SettingOperations setOper = new SettingOperations();
        setOper.genericUpdateBoolean(activity.getApplicationContext(), "fullScreen", sessionApp.isFullScreen());
    }

    /**
     * Hide the Keyboard
     *
     * @param v - View
     */
    public void hideKeyboard(View v) {
        try {
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token ties the request to the view's window; any exception here is
            // ignored.
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {}
    }

    /**
     * Show the Keyboard
     *
     * @param v - View
     */
    public void showKeyboard(View v) {
        try {
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline to
            // show it.
            mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {}
    }

    /**
     * Sort list alphabetically
     * @param list List<String>
     */
    public void sortList(List<String> list) {
        // PRIMARY strength ignores case and accents, so "abc", "ABC" and "Ábc" compare equal and
        // keep their relative order. The list is sorted in place.
        Collator collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.PRIMARY);
        Collections.sort(list, collator);

    }

    /**
     * Sorts books in place by name, ignoring case and accents. The comparator drops only combining
     * marks, unlike normalizeText, which drops every non-ASCII char.
     */
    public void sortListObject(List<Book> list) {
        Collections.sort(list, new Comparator<Book>() {
            // NFD splits an accented letter into its base letter plus a combining mark, and the
            // marks are then dropped. For example, "Êxodo" compares as "Exodo", so it sorts
            // before "Ezequiel". A null name throws.
            public int compare(Book one, Book other) {
                return String.CASE_INSENSITIVE_ORDER.compare(
                        Normalizer.normalize(one.getName(), Normalizer.Form.NFD).replaceAll("\\p{M}", ""),
                        Normalizer.normalize(other.getName(), Normalizer.Form.NFD).replaceAll("\\p{M}", ""));
            }
        });
    }

    /**
     * Get TypeFace by Id
     *
     * @param id - int
     * @return Typeface
     */
    public Typeface getTypeFaceById(int id) {
        // Mapping: 0 gives default, 1 monospace, 2 sans serif and 3 serif; any other id, negative
        // ones included, also gives the default.
        if (id == 0) {
            return Typeface.DEFAULT;
        } else if (id == 1) {
            return Typeface.MONOSPACE;
        } else if (id == 2) {
            return Typeface.SANS_SERIF;
        } else if (id == 3) {
            return Typeface.SERIF;
        } else {
            return Typeface.DEFAULT;
        }
    }


    /**
     * Effect on Button when clicked
     */
    public boolean clickButtonEffect(View v, MotionEvent event) {
        // MULTIPLY with gray darkens the background while the finger is down.
        PorterDuffColorFilter greyFilter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.getBackground().setColorFilter(greyFilter);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Multiplying by white and adding zero leaves every color unchanged, which undoes the
            // gray filter when the finger lifts.
            v.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x00000000));
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }


    /**
     * Has Storage Permission
     *
     * @return boolean
     */
    public boolean hasStoragePermissions() {
        // Only the write permission is checked, so having just the read permission returns false.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return permission == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Ask For Permission
     */
    public void askForPermission() {
        // The user's answer arrives in the host activity's permission result callback, tagged with
        // REQUEST_EXTERNAL_STORAGE.
        ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
        );
    }

    /**
     * Message News
     */
    public void messageNews(){
        // The positive button only closes the dialog; the neutral button chains into alertSocial.
        new MaterialAlertDialogBuilder(activity)
                .setTitle("Novidades Bíblia CCB (3.20)")
                .setMessage("* Novo login via Email;\n" +
                        "* Melhorias nos versículos;\n" +
                        "* Letras ajustadas e títulos adicionados na lista de capítulos;\n" +
                        "* Diversos bugs resolvidos e melhorias gerais;\n\n"
                )
                .setPositiveButton("Ok, continuar", null)
                .setNeutralButton("Redes sociais", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertSocial();
                    }
                })
                .show();
    }

    /**
     * Alert Social
     */
    public void alertSocial(){
        // Each button opens one social page, through openFacebook or openInstagram.
        new MaterialAlertDialogBuilder(activity)
                .setTitle("Já conhece nossas Redes Sociais?")
                .setIcon(R.drawable.bible_ico)
                .setMessage("Venha conhecer nossas páginas no Facebook e Instagram :) ")
                .setPositiveButton("Facebook", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openFacebook();
                    }
                })
                .setNeutralButton("Instagram", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openInstagram();
                    }
                })
                .show();
    }


    /**
     * Alert Download Daily Versicle App
     */
    public void alertDownloadDailyVersicle(){
        // The positive button goes through downloadApp, so the store page opens even when that app
        // is already installed.
        new MaterialAlertDialogBuilder(activity)
                .setIcon(R.drawable.ic_dailyversicle)
                .setTitle("Conheça o Versículo Diário!")
                .setMessage("* Quer receber mais versículos diariamente?\n\n" +
                        "* Conheça o novo App Versículo Diário; Ele utiliza o mesmo texto bíblico da Bíblia CCB :)\n\n" +
                        "* Baixe já e compartilhe com os mais próximos!\n"
                )
                .setPositiveButton("Baixar Versículo Diário", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApp("com.dailyversicle");
                    }
                })
                .setNegativeButton("Continuar", null)
                .show();
    }

    /**
     * Message Help
     */
    public void messageHelp(SessionApplication sessionApp){
        // The session flag is set as soon as the dialog shows. The stored canHelp setting is
        // written only when the user picks a button, so dismissing the dialog another way leaves
        // the stored value unchanged.
        sessionApp.setCanHelp(true);

        new MaterialAlertDialogBuilder(activity)
                .setTitle("Ajude a Biblia CCB")
                .setMessage("Você gostaria de incentivar e contribuir com a Bíblia CCB e outros projetos?\n\n" +
                        "Sua ajuda é muito importante para a continuidade de todo o trabalho voluntário feito até aqui. " +
                        "Todos os projetos possuem custos de produção, muito esforço, dedicação e participação de várias pessoas.\n\n" +
                        "Com apenas 5 reais você também ajuda o Piano CCB que estimula o " +
                        "estudo da música para jovens e o Relatório CCB que auxilia muitos " +
                        "irmãos na evangelização, dentre outros projetos;\n\n" +
                        "Contribua agora :)"
                )
                .setPositiveButton("Contribuir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored setting is updated before navigating to InAppActivity through
                        // Global.
                        SettingOperations setOper = new SettingOperations();
                        setOper.genericUpdateBoolean(activity.getApplicationContext(), "canHelp", true);

                        new Global(sessionApp, activity).navigateToController(InAppActivity.class);
                    }
                })
                .setNeutralButton("Depois", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingOperations setOper = new SettingOperations();
                        setOper.genericUpdateBoolean(activity.getApplicationContext(), "canHelp", true);
                    }
                })
                .show();
    }


    /**
     * Message Rate
     */
    public void messageRate(SessionApplication sessionApp){

        try {

            // The review request starts before the dialog is shown so that reviewInfo may already
            // be filled when the user taps Avaliar. If it is still null at that point, the rate
            // path in Global is used instead.
            ReviewManager manager = ReviewManagerFactory.create(activity);

            // When offline, no request is made and reviewInfo keeps its earlier value, which is
            // null unless an earlier call filled it.
            if (connectedToInternet()){
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        if (task.isSuccessful()) {
                            // Runs later, on completion; the result is kept in the field so the
                            // dialog button can read it.
                            reviewInfo = task.getResult();

                        } else {
                            reviewInfo = null;
                        }
                    }
                });
            }

            // The session flag is set on showing, while the stored rated setting is written only
            // by Avaliar or Já avaliei.
            sessionApp.setRated(true);

            // Inflated with no parent because the dialog supplies the container through setView.
            View content = activity.getLayoutInflater().inflate(R.layout.star_image_rate, null);

            new MaterialAlertDialogBuilder(activity)
                    .setTitle("Gostou? deixe sua avaliação :)")
                    .setView(content)
                    .setPositiveButton("Avaliar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingOperations setOper = new SettingOperations();
                            setOper.genericUpdateBoolean(activity.getApplicationContext(), "rated", true);

                            if (reviewInfo != null ){
                                // The completion listener is empty because the in-app review flow
                                // does not report whether a review was actually left.
                                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {}
                                });
                            }else{
                                Global global = new Global(sessionApp, activity);
                                global.rateBible();
                            }

                        }
                    })
                    .setNeutralButton("Já avaliei", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingOperations setOper = new SettingOperations();
                            setOper.genericUpdateBoolean(activity.getApplicationContext(), "rated", true);
                        }
                    })
                    .setNegativeButton("Depois",null)
                    .show();
        } catch (Exception e) {}
    }

    /**
     * Up case first letter
     * @param data String
     * @return String
     */
    public String upcaseFirstLetter(String data){
        // Copies the chars, uppercases the first one and rebuilds the string; an empty string
        // throws because index 0 does not exist. Example: "gênesis" becomes "Gênesis".
        char[] stringArray = data.toCharArray();
        stringArray[0] = Character.toUpperCase(stringArray[0]);
        data = new String(stringArray);
        return data;
    }

    /**
     * Join all the array elements into a string
     * @param list ArrayList<Integer>
     * @return String
     */
    public String joinElements(ArrayList<Integer> list){
        // ArrayList.toString gives "[1, 2, 3]", and cutting the first and last chars yields "1, 2,
        // 3"; an empty list gives "".
        String data = list.toString();
        return data.substring(1, data.length()-1);
    }

    /**
     * Remove last char
     * @param data String
     * @return String
     */
    public String removeLastChar(String data){
        // An empty string throws, since substring(0, -1) is out of range. Example: "1,2," becomes
        // "1,2".
        return data.substring(0, data.length() - 1);
    }

    /**
     * Share text
     * @param text String
     */
    public void shareText(String text){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        // createChooser always shows the picker instead of going straight to a remembered default
        // app.
        activity.startActivity(Intent.createChooser(sendIntent, "Compartilhar via..."));
    }

    /**
     * Copy text
     * @param text String
     */
    public void copyText(String text){
        // Before HONEYCOMB only the old text ClipboardManager exists; later versions put a
        // labelled ClipData on the clipboard.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Bíblia CCB", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Get AppSpecific Storage
     * @return File - downloads directory
     */
    public File getFilesDownloadStorage(){
        // From GINGERBREAD_MR1 on, the app's own Downloads folder on external storage is used,
        // which can be null when that storage is unavailable; earlier versions use the storage
        // root.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) ? activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : Environment.getExternalStorageDirectory();
    }

    /**
     * Determine whether the file exists in the application files directory
     * @param file
     * @param context
     * @return boolean
     */
    public boolean fileExists(String file, Context context) {
        // The name is resolved inside the internal files directory, not the downloads folder
        // returned by getFilesDownloadStorage.
        File f = new File(context.getFilesDir().getPath(), file);
        return f.exists();
    }

    /**
     * Open Instagram
     */
    public void openInstagram(){
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleapps/"));
        activity.startActivity(browser);
    }

    /**
     * Open Facebook
     */
    public void openFacebook(){
        try{
            // Tries the native app scheme first; if no app handles it, startActivity throws and
            // the catch opens the web page instead.
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/exampleapps"));
            activity.startActivity(browser);
        }catch (Exception e){
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapps"));
            activity.startActivity(browser);
        }
    }

    /**
     * disable autofill
     */
    public void disableAutofill(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            try{
                // NO_EXCLUDE_DESCENDANTS on the decor view turns autofill off for the whole
                // window, child views included.
                activity.getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }catch (Exception e){}
        }
    }

    /**
     * Create the NotificationChannel, but only on API 26+ because
     * the NotificationChannel class is new and not in the support library
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        // Calling this again with channel_1 does not reset choices the user has made, because the
        // system keeps an existing channel's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelId = "channel_1";
            String description = "Notificação Versículo";
            CharSequence name = "Biblia Versículo";
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            // The pattern is in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            mChannel.setVibrationPattern(new long[]{ 0, 1000, 500, 1000});
            mChannel.enableVibration(true);

            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);

        }
    }


    public void openBatterySettings(){
        // For the one manufacturer matched by name, its own battery screen is opened by component
        // name, and the package differs by API level. At LOLLIPOP or below no component is set, so
        // the empty intent fails and general settings open instead.
        if ("samsung".equals(Build.MANUFACTURER)) {
            try {
                Intent i = new Intent();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    i.setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"));
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    i.setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity"));
                }
                activity.startActivityForResult(i, 0);
            } catch (Exception e) {
                activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
            }
        } else {
            try {
                // Other devices go to the battery optimization list, with general settings as the
                // fallback when that screen is missing.
                activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), 0);
            } catch (Exception e) {
                activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
            }
        }
    }

    public void notificationAlertOtherReasons(){
        // Line breaks use <br> because alertbox renders its message as HTML.
        alertbox("Bloqueios de notificação:",
            "- Abilite as notificações do aplicativo nas 'Informações do app':<br>" +
            "  Abra Configurações > Aplicativos > Bíblia CCB > Notificações;<br><br> " +
            "- Celular no modo 'Não pertube' ou 'Silencioso';<br><br>" +
            "- Reinstale o aplicativo ou espere por uma atualização;<br><br>" +
            "- Reinicie seu celular;<br>"
        );
    }

    /**
     * Remove Duplicates elements from Lists
     * @param arrayList
     * @param <T>
     * @return ArrayList without duplicates
     */
    public <T>ArrayList<T> removeDuplicates(ArrayList<T> arrayList){

        // Keeps the first occurrence of each element in its original order, comparing with equals
        // through contains, so the cost grows with the square of the list size. Example: [3, 1, 3,
        // 2, 1] gives [3, 1, 2].
        ArrayList<T> newList = new ArrayList<T>();
        for (T element : arrayList) {
            // If this element is not present in newList
            // then add it
            if (!newList.contains(element)) {

                newList.add(element);
            }
        }
        return newList;
    }

    /**
     * getDateByMillis
     * @param millis
     * @return date formatted as dd/MM/yy
     */
    public String getDateByMillis(long millis){
        // Uses the default locale and time zone. Example: 0 millis shows as 01/01/70 in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
        Date resultdate = new Date(millis);
        return sdf.format(resultdate);
    }

    /**
     * simpleProgressDialog
     */
    public void simpleProgressDialog(){
        // Shows a "Preparando..." spinner for 400 ms.
        showProgressDialog("Preparando...", 400);
    }

    /**
     * showProgressDialog
     * @param message   - dialog message
     * @param time      - milliseconds until the dialog is dismissed
     */
    public void showProgressDialog(String message, int time){
        final ProgressDialog mProgressDialog;

        try {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();

            // The Handler binds to the calling thread's looper, so this must be called on a thread
            // that has one, normally the main thread. The dismissal runs after time ms.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The check avoids dismissing a dialog that is already closed; errors such
                        // as a destroyed activity are ignored.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }catch (Exception e){}
                }
            }, time);
        }catch (Exception e){}

    }

    /**
     * Join String List
     * @param divider
     * @param list
     * @return String
     */
    public String join(String divider, List<String> list)
    {
        // A null or empty list gives an empty string, and the divider goes only between items.
        // Example: ("-", [a, b, c]) gives "a-b-c".
        if (list == null || list.size() <= 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<list.size(); i++)
        {
            sb.append(list.get(i));
            if (i != list.size() -1) sb.append(divider);
        }
        return sb.toString();
    }


    /**
     * convert density pixel to pixel
     * @param context
     * @param dp
     * @return float
     */
    public float convertDpToPx(Context context, float dp){
        // Example: 16 dp at density 2.0 gives 32 px.
        float density = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }


    /**
     * set color to icon
     * @param item
     * @param color
     */
    public void setMenuIconTint(MenuItem item, int color){
        try {
            // color is a color resource id resolved through the host's resources. SRC_ATOP
            // recolors the icon while keeping its shape, and a null icon throws, which is ignored.
            item.getIcon().setColorFilter(activity.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        }catch (Exception e){}
    }
}
