/*
 * Runs the verse-reading screen: it keeps the verse list view and its adapter and handles
 * favorites, reading marks, history, unread messages, audio playback, auto-scroll and moving
 * between books and chapters. The hosting activity builds it with the shared session object,
 * utility helpers and database operation helpers, then must call setListView before any method
 * that reads the list or the adapter. Many actions read or raise flags on the session object, such
 * as the update-settings flags, to request refreshes. Local data goes through the book and
 * favorite operation helpers and the Paper key-value store. Favorites are sent to a remote service
 * whose async callbacks finish the UI updates when the reply arrives.
 */
package com.github.velvirio.bibliaccb.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.VersicleActivity;
import com.github.velvirio.bibliaccb.adapter.AdapterListView;
import com.github.velvirio.bibliaccb.api.CcbAppsApi;
import com.github.velvirio.bibliaccb.api.CcbAppsFavoritesApi;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Favorite;
import com.github.velvirio.bibliaccb.model.History;
import com.github.velvirio.bibliaccb.model.Message;
import com.github.velvirio.bibliaccb.model.ObjectListView;
import com.github.velvirio.bibliaccb.model.VersicleItem;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.operation.FavoriteOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;
import com.github.velvirio.bibliaccb.utils.DrawerItemClickListener;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import io.paperdb.Paper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VersicleService {

    /**
     * Stays null until setListView runs, so selection, scrolling, blinking and snackbar calls need
     * that call first.
     */
    private ListView listView;
    private AdapterListView adapterListView;
    /**
     * Used for Paper, the app files directory and resource colors, while mClassActivity is used
     * for view lookups; onRestartSettings and selectPlayingLineOffline cast it to
     * VersicleActivity, so those two methods need that exact activity.
     */
    private Context mContext;
    private Activity mClassActivity;
    private SessionApplication sessionApp;
    private Util mUtil;
    private Global mGlobal;
    private BookOperations bookOperations;
    private FavoriteOperations favoriteOperations;

    /**
     * Only stores the references; no view is looked up and no data is loaded until a method is
     * called.
     */
    public VersicleService(Context mContext, Activity mActivityClass, SessionApplication sessionApp,
                           Util mUtil, Global mGlobal, BookOperations bookOperations, FavoriteOperations favoriteOperations) {
        this.mContext = mContext;
        this.mClassActivity = mActivityClass;
        this.sessionApp = sessionApp;
        this.mUtil = mUtil;
        this.mGlobal = mGlobal;
        this.bookOperations = bookOperations;
        this.favoriteOperations = favoriteOperations;
    }

    /**
     * Both the list and the adapter are set together, since methods use the adapter's row indexes
     * as list positions.
     */
    public void setListView(ListView listView, AdapterListView adapterListView) {
        this.listView = listView;
        this.adapterListView = adapterListView;
    }

    /**
     * Counts the selected entries whose verse number is among the favorite numbers stored for the
     * book's ordination and chapter; the break counts each selected entry at most once. Example:
     * selected 3, 5 and 7 against stored 5, 7 and 9 gives 2. If an exception is thrown, the count
     * reached so far is returned, which is 0 when the lookup itself fails.
     */
    public int getTotalFavoritesInSelecteds(ArrayList<Favorite> selectedVersicles, Book book) {
        int total = 0;
        try {
            List<Integer> listNumbers = favoriteOperations.getNumbers(book.getOrdination(), book.getChapter());
            for (Favorite item : selectedVersicles) {
                for (Integer listNumber: listNumbers) {
                    if (item.getVersicleNumber() == listNumber){
                        total++;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * The tint stays fabdefault only when every selected verse is already a favorite and at most
     * one of them is. Example: selection {4} with 4 stored gives fabdefault; {4, 6} with both
     * stored gives white through the count check; {4, 6} with only 4 stored gives white through
     * the non-favorite check. An empty selection leaves fabdefault.
     */
    public void updateFavoriteIconColor(Book book, MenuItem itemFav) {
        try {
            ArrayList<Favorite> selectedVersicles = getSelectedVersicles(book);

            List<Integer> listNumbers = favoriteOperations.getNumbers(book.getOrdination(), book.getChapter());
            int color = R.color.fabdefault;
            int totalFavorites = 0;
            for (Favorite item : selectedVersicles) {
                boolean isFavorite = false;
                for (Integer listNumber: listNumbers) {
                    if (item.getVersicleNumber() == listNumber){
                        isFavorite = true;
                        totalFavorites++;
                        break;
                    }
                }
                if (!isFavorite) {
                    color = R.color.white;
                }
            }

            // Two or more favorites in the selection also fall back to white, even when all of
            // them are favorites.
            if (totalFavorites > 1) {
                color = R.color.white;
            }

            // sets the icon from the Activity Toolbar
            mUtil.setMenuIconTint(itemFav, color);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            System.out.println(e.getMessage());
        }
    }

    /**
     * Sets all six accessibility buttons together, so they always share one scheme: black
     * background with white icons when colors are inverted, otherwise white background with black
     * icons.
     */
    public void updateColorAccessibility() {
        MaterialButton buttonAudio = mClassActivity.findViewById(R.id.acc_btn_audio);
        MaterialButton backFontSizeActivity = mClassActivity.findViewById(R.id.acc_btn_font_size);
        MaterialButton backPrevious = mClassActivity.findViewById(R.id.acc_btn_previous_chapter);
        MaterialButton buttonNext = mClassActivity.findViewById(R.id.acc_btn_next_chapter);
        MaterialButton fabStopAudioBtn = mClassActivity.findViewById(R.id.acc_btn_stop);
        MaterialButton backActivityButton = mClassActivity.findViewById(R.id.acc_btn_back_activity);

        ColorStateList textColor = ColorStateList.valueOf(Color.WHITE);
        ColorStateList textColorDark = ColorStateList.valueOf(Color.BLACK);

        if (this.sessionApp.isInvertColor()) {
            buttonAudio.setBackgroundColor(Color.BLACK);
            backFontSizeActivity.setBackgroundColor(Color.BLACK);
            backPrevious.setBackgroundColor(Color.BLACK);
            buttonNext.setBackgroundColor(Color.BLACK);
            fabStopAudioBtn.setBackgroundColor(Color.BLACK);
            backActivityButton.setBackgroundColor(Color.BLACK);

            buttonAudio.setIconTint(textColor);
            backFontSizeActivity.setIconTint(textColor);
            backPrevious.setIconTint(textColor);
            buttonNext.setIconTint(textColor);
            fabStopAudioBtn.setIconTint(textColor);
            backActivityButton.setIconTint(textColor);
        } else {
            buttonAudio.setBackgroundColor(Color.WHITE);
            backFontSizeActivity.setBackgroundColor(Color.WHITE);
            backPrevious.setBackgroundColor(Color.WHITE);
            buttonNext.setBackgroundColor(Color.WHITE);
            fabStopAudioBtn.setBackgroundColor(Color.WHITE);
            backActivityButton.setBackgroundColor(Color.WHITE);

            buttonAudio.setIconTint(textColorDark);
            backFontSizeActivity.setIconTint(textColorDark);
            backPrevious.setIconTint(textColorDark);
            buttonNext.setIconTint(textColorDark);
            fabStopAudioBtn.setIconTint(textColorDark);
            backActivityButton.setIconTint(textColorDark);
        }
    }

    /**
     * Marks as read every unread message tied to the session's current book ordination and chapter
     * and to the given verse number. The whole list is written back only if at least one message
     * changed. Any exception is ignored and leaves the stored list as it was.
     */
    public void updateMessage(int number) {
        try {
            // Paper must be initialised with a context before Paper.book() is used.
            Paper.init(this.mContext);
            // An absent key yields the supplied empty list, so the loop then does nothing.
            List<Message> list = Paper.book().read("messages", new ArrayList<>());
            List<Message> listNew = new ArrayList<>();
            boolean hasUpdated = false;
            for (Message item : list) {
                if (sessionApp.getBookOrdination() == item.getBookOrdination() && sessionApp.getChapterNumber() == item.getChapter() &&
                        number == item.getVersicle() && !item.isRead()) {
                    item.setRead(true);
                    hasUpdated = true;
                }
                listNew.add(item);
            }
            if (hasUpdated) {
                Paper.book().write("messages", listNew);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds an auto-scroll timer that moves the list by a fixed number of pixels on each tick.
     * The screen height in pixels picks a base tick interval in milliseconds and a base pixel
     * step. The timer is returned unstarted, so the caller must start it and cancel it. Null is
     * returned when the pre-KitKat reflection setup fails.
     */
    public CountDownTimer configScroll() {
        int speedFactor = 20;
        int changeFactor = 1;

        int resolution = getScreenResolution();
        if (resolution <= 480) {
            speedFactor = 60;
            changeFactor = 1;
        } else if (resolution > 480 && resolution <= 800) {
            speedFactor = 50;
            changeFactor = 1;
        } else if (resolution > 800 && resolution < 1776) {
            speedFactor = 55;
            changeFactor = 1;
        } else if (resolution >= 1776 && resolution <= 2392) {
            speedFactor = 40;
            changeFactor = 2;
        } else if (resolution >= 2392) {
            changeFactor = 2;
        }

        // The user's speed setting adds to the base step. Example: height 1920 with speed setting
        // 3 gives 2 + 2 = 4 pixels per tick; speed setting 1 keeps the base step.
        final int scrollSpeed = changeFactor + (sessionApp.getScrollSpeed() - 1);
        // The interval shrinks by 2 ms for each font size step above 19 and grows below it.
        // Example: height 1920 with font 24 gives 40 - 10 = 30 ms. A font far enough above 19
        // stops at 1 ms, as the timer needs a positive interval.
        speedFactor = Math.max(1, speedFactor - ((sessionApp.getFontSize() - 19) * 2));

        CountDownTimer countDownTimer = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A duration of Long.MAX_VALUE lets the timer tick until it is cancelled, so onFinish
            // is left empty.
            countDownTimer = new CountDownTimer(Long.MAX_VALUE, speedFactor) {
                @Override
                public void onTick(long overall) {
                    //KITKAT
                    listView.scrollListBy(scrollSpeed);
                }

                @Override
                public void onFinish() {
                }
            };

        } else {
            try {
                // Older versions reach the hidden trackMotionScroll by reflection. It is called
                // with negative deltas so the content moves the same way as scrollListBy does with
                // a positive amount.
                Method method = AbsListView.class.getDeclaredMethod("trackMotionScroll", int.class, int.class);
                method.setAccessible(true);

                // Scroll code for pre-kit-kat.
                countDownTimer = new CountDownTimer(Long.MAX_VALUE, speedFactor) {
                    @Override
                    public void onTick(long overall) {
                        try {
                            // A failed invocation is printed and the timer keeps ticking; later
                            // ticks try again.
                            method.invoke(listView, -scrollSpeed, -scrollSpeed);

                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                };

            } catch (Exception e) {
            }
        }

        return countDownTimer;
    }

    /**
     * Returns only the height in pixels of the default display, which is the value configScroll
     * compares against its thresholds.
     */
    private int getScreenResolution() {
        WindowManager wm = (WindowManager) mClassActivity.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics.heightPixels;
    }

    /**
     * The string goes through Color.parseColor, so forms such as #RRGGBB or #AARRGGBB are
     * accepted. An unparsable string or a missing button is caught and printed. Buttons tinted
     * before the failure keep their new tint.
     */
    public void setFabColors(String color) {
        try {
            FloatingActionButton backPrevious = mClassActivity.findViewById(R.id.previousChapter);
            FloatingActionButton buttonNext = mClassActivity.findViewById(R.id.nextChapter);
            FloatingActionButton backActivity = mClassActivity.findViewById(R.id.backActivity);

            ColorStateList colorState = ColorStateList.valueOf(Color.parseColor(color));
            backPrevious.setBackgroundTintList(colorState);
            buttonNext.setBackgroundTintList(colorState);
            backActivity.setBackgroundTintList(colorState);
        } catch (Exception e) {
            System.out.println("ERROR setFabColors:\n" + e.getMessage());
        }
    }

    /**
     * Reacts to two session flags, and the restart flag takes priority. A restart finishes the
     * activity and starts a fresh VersicleActivity. An update instead reapplies list settings,
     * background, menus, accessibility buttons, scroll speed, audio and reading progress in place.
     */
    public void onRestartSettings() {
        // atualiza algumas opcoes nas configuracoes tais como tema Light/Dark e tamanho da fonte das linhas
        if(this.sessionApp.isRestartAppVersicle()) {
            // The flag is cleared before the restart so the next check does not restart the
            // activity again.
            this.sessionApp.setRestartAppVersicle(false);
            mClassActivity.finish();
            Intent intent = new Intent(mContext, VersicleActivity.class);
            mClassActivity.startActivity(intent);
        } else if (this.sessionApp.isUpdateSettingsVersicle()) {
            // Raises the chapter update flag while clearing this screen's own flag, so the update
            // is requested elsewhere and not repeated here.
            this.sessionApp.setUpdateSettingsChapter(true);
            this.sessionApp.setUpdateSettingsVersicle(false);

            this.mGlobal.updateSettingsNoGrid(listView);
            View mLayout = mClassActivity.findViewById(R.id.list_versicles_layout);
            mLayout.setBackgroundColor(this.sessionApp.isInvertColor() ? Color.BLACK : Color.WHITE);

            // Redraws the existing rows so the new font and theme show without rebuilding the
            // adapter.
            adapterListView.notifyDataSetChanged();

            // Called with null, unlike postEffectMessageMenu, which passes the drawer view and its
            // header.
            this.mGlobal.updateMenuQuantities(null);
            this.mGlobal.updateMenuLogin(null);
            ((VersicleActivity) mClassActivity).buildAccessibility();
            ((VersicleActivity) mClassActivity).updateScrollSpeed();
            ((VersicleActivity) mClassActivity).prepareAudio();
            ((VersicleActivity) mClassActivity).refreshReadingProgress();
        }
    }

    /**
     * Switches the list to single choice, then checks and scrolls to the first row with that verse
     * number and returns its text. Returns an empty string when no row matches. Section headers
     * carry number 0, so passing 0 selects the first header.
     */
    public String selectPlayingLine(int versicleNumber) {
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        for (int i = 0; i < adapterListView.getCount(); i++) {
            VersicleItem item = adapterListView.getItem(i);
            if (item.getVersicleNumber() == versicleNumber) {
                String versicleText = item.getVersicleText();
                // seleciona linha do texto
                listView.setItemChecked(i, true);
                // rola o texto para a linha do item
                listView.smoothScrollToPosition(i);
                return versicleText;
            }
        }
        return "";
    }

    /**
     * Lets audio read a section title before its verse over two calls. When the verse's row is
     * preceded by a header (number 0) and playTitle is false, the header is selected, its text is
     * returned and the activity's playTitle is set to true. The next call with playTitle true
     * selects the verse and resets the flag. Example: rows [header, 1, 2, header, 3]; verse 3 with
     * false returns the header at index 3, and then verse 3 with true returns verse 3.
     */
    public String selectPlayingLineOffline(int versicleNumber, boolean playTitle) {
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        for (int i = 0; i < adapterListView.getCount(); i++) {
            VersicleItem item = adapterListView.getItem(i);

            if (item.getVersicleNumber() == versicleNumber) {

                if (i > 0) {
                    VersicleItem itemBefore = adapterListView.getItem(i - 1);

                    if (!playTitle && itemBefore.getVersicleNumber() == 0) {
                        ((VersicleActivity) mClassActivity).setPlayTitle(true);
                        String versicleText = itemBefore.getVersicleText();
                        // seleciona linha do texto
                        listView.setItemChecked(i - 1, true);
                        // rola o texto para a linha do item
                        listView.smoothScrollToPosition(i - 1);

                        return versicleText;

                    } else {
                        ((VersicleActivity) mClassActivity).setPlayTitle(false);
                        String versicleText = item.getVersicleText();
                        // seleciona linha do texto
                        listView.setItemChecked(i, true);
                        // rola o texto para a linha do item
                        listView.smoothScrollToPosition(i);

                        return versicleText;
                    }
                } else {
                    ((VersicleActivity) mClassActivity).setPlayTitle(false);
                    String versicleText = item.getVersicleText();
                    // seleciona linha do texto
                    listView.setItemChecked(i, true);
                    // rola o texto para a linha do item
                    listView.smoothScrollToPosition(i);

                    return versicleText;
                }
            }
        }

        return "";
    }

    /**
     * A long press first marks that verse's messages as read, so the drawer counts refreshed next
     * already exclude them. The header click listener is replaced on each call and routes through
     * dynamicNavigation with the header's own view id.
     */
    public void postEffectMessageMenu(int versicleNumber, boolean onLongPress, DrawerItemClickListener drawerItemClickListener) {
        if (onLongPress)
            updateMessage(versicleNumber);

        final NavigationView navView = mClassActivity.findViewById(R.id.navView);
        final View headerView = navView.getHeaderView(0);
        mGlobal.updateMenuQuantities(navView);
        mGlobal.updateMenuLogin(headerView);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerItemClickListener.dynamicNavigation(headerView.getId());
            }
        });
    }

    /**
     * Blinks the first row whose verse number matches; nothing happens when no row matches.
     * Exceptions are printed.
     */
    public void effectToVersicleLine(int versicle) {
        try {

            // efetiva o scroll na lista na versiculo escolhida
            for (int i = 0; i < adapterListView.getCount(); i++) {
                if (adapterListView.getItem(i).getVersicleNumber() == versicle) {
                    // pisca a linha do versiculo
                    realizeEffectToLine(i);
                    return;
                }
            }
        } catch (Exception e) {
            System.out.println("ERRRO: " + e.getMessage());
        }
    }

    /**
     * Selects and scrolls to the row, then posts six alternating steps 600 ms apart: it is checked
     * at 0, 1200 and 2400 ms and cleared at 600, 1800 and 3000 ms. The row therefore blinks three
     * times and ends unchecked. clearChoices removes every checked row, including the user's own
     * selections. The Handler is built without a looper argument, so it uses the looper of the
     * calling thread, which must be the UI thread for these list calls.
     */
    private void realizeEffectToLine(int adapterIndexPosition) {
        listView.setSelection(adapterIndexPosition);

        // rola o texto para a linha do item
        listView.smoothScrollToPosition(adapterIndexPosition);

        Handler handler = new Handler();
        // piscar a linha selecionada
        for (int i = 0; i < 6; i++) {
            if (i % 2 == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // seleciona o item do listview
                        listView.setItemChecked(adapterIndexPosition, true);
                    }
                }, i * 600);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // limpa todas as seleções
                        listView.clearChoices();
                        // atualiza o listview
                        adapterListView.notifyDataSetChanged();
                    }
                }, i * 600);
            }
        }
    }

    /**
     * Acts only after the chapter has gone past the book's last chapter; otherwise the book is
     * returned unchanged. Ordination 65 wraps to ordination 0; any other ordination advances one
     * book. The chapter is set to 1 before the lookup, and the looked-up book replaces the
     * argument.
     */
    public Book setupNextBook(Book book) {
        if (book.getChapter() > book.getLastChapter()) {
            if (book.getOrdination() == 65) {
                // VOLTA AO PRIMEIRO LIVRO...
                book.setOrdination(0);
                book.setChapter(1);
                book = bookOperations.getBookByOrdination(book);
            } else {
                // AVANÇA UM LIVRO...
                book.setNextBookOrdination();
                book.setChapter(1);
                book = bookOperations.getBookByOrdination(book);
            }
        }

        return book;
    }

    /**
     * Always moves back one book and does no chapter check itself. Ordination 0 wraps to
     * ordination 65 with the fixed chapter 22. For any other ordination the lookup comes first,
     * because the last chapter is known only from the looked-up book.
     */
    public Book setupPreviousBook(Book book) {
        if (book.getOrdination() == 0) {
            // VAI PARA O ULTIMO LIVRO
            book.setOrdination(65);
            book.setChapter(22);
            book = bookOperations.getBookByOrdination(book);
        } else {
            // VOLTA UM LIVRO, NO ULTIMO CAPITULO
            book.setOrdination(book.getOrdination() - 1);
            book = bookOperations.getBookByOrdination(book);
            book.setChapter(book.getLastChapter());
        }

        return book;
    }

    /**
     * Saves the selected favorites locally first, so they are kept even when the network step does
     * nothing or fails. Only those not yet synced are sent: none sends nothing, with no connection
     * or no logged-in user (user id 0) a snackbar explains the offline save, one favorite uses
     * syncVersicle with "save", and several favorites use saveAll. The menu and the favorite
     * colors are refreshed at the end without waiting for any reply.
     */
    public void syncAndSaveFavorites(ArrayList<Favorite> selectedVersicles, Book book) {
        this.favoriteOperations.insertFavoriteVersicles(selectedVersicles);

        ArrayList<Integer> listIds = new ArrayList<>();
        for (Favorite itemFav : selectedVersicles)
            listIds.add(itemFav.getVersicleId());

        ArrayList<Integer> listFilteredIds = this.favoriteOperations.getVersiclesNotSynced(listIds);

        ArrayList<Favorite> finalSelectedVersicles = new ArrayList<>();
        // The outer loop keeps the order of the unsynced ids. A selection that holds the same id
        // twice adds that favorite twice.
        for (Integer itemFilId : listFilteredIds) {
            for (Favorite itemFav : selectedVersicles)
                if (itemFav.getVersicleId() == itemFilId)
                    finalSelectedVersicles.add(itemFav);
        }

        if (finalSelectedVersicles.size() > 0) {
            if (this.mUtil.connectedToInternet()) {
                if (this.sessionApp.getUserId() == 0) {
                    // usuario nao logado
                    this.mUtil.snackBar(listView, "Versículo(s) salvo(s) offline. Faça Login para salvar online no menu Favoritos;");
                } else {
                    if(finalSelectedVersicles.size() == 1) {
                        Favorite favorite = finalSelectedVersicles.get(0);
                        new CcbAppsFavoritesApi(mClassActivity).syncVersicle(new AsyncResponseJsonObject() {
                            @Override
                            public void processFinish(JSONObject output) {
                                if (output != null && output.has("result") && !output.isNull("result")) {
                                    try {
                                        String result = output.getString("result");

                                        if (result.equals("created")) {
                                            // The update fragment is completed with the numeric
                                            // verse id. Only a "created" reply marks the row as
                                            // synced and raises the chapter and home update flags.
                                            favoriteOperations.genericUpdate("_synced = 1 where _versicle_id = " + favorite.getVersicleId());

                                            sessionApp.setUpdateSettingsChapter(true);
                                            sessionApp.setUpdateSettingsHome(true);
                                            mUtil.snackBar(listView, "Versículo salvo na nuvem!");
                                        } else if (result.contains("error")) {
                                            mUtil.snackBar(listView, "Verso salvo apenas offline. Tente novamente em instantes.");
                                        }
                                    } catch (JSONException e) {
                                        mUtil.snackBar(listView, "Verso salvo apenas offline. Tente novamente em instantes.");
                                    }
                                } else {
                                    mUtil.snackBar(listView, "Verso salvo apenas offline. Tente novamente em instantes.");
                                }
                            }
                        }, this.sessionApp.getUserId(), "save", book.getName(), book.getChapter(), favorite.getVersicleNumber());
                    } else {
                        for (Favorite favorite: finalSelectedVersicles) {
                            // saveAll receives favorites stamped with the current chapter and
                            // ordination. The three empty lists and false flags go with them.
                            favorite.setChapter(book.getChapter());
                            favorite.setOrdination(book.getOrdination());
                        }

                        new CcbAppsApi(mClassActivity, this.sessionApp).saveAll(new AsyncResponseJsonObject() {
                            @Override
                            public void processFinish(JSONObject output) {
                                // Any non-null reply counts as success; its content is not read
                                // before every sent favorite is updated locally.
                                if(output != null) {
                                    try {
                                        favoriteOperations.updateAll(finalSelectedVersicles);
                                        mUtil.snackBar(listView, "Favoritos sincronizados com sucesso!");

                                        sessionApp.setUpdateSettingsChapter(true);
                                        sessionApp.setUpdateSettingsHome(true);
                                    } catch (Exception err) {
                                        mUtil.snackBar(listView, "Falha ao sincronizar seus dados, reinicie seu aplicativo");
                                    }
                                } else {
                                    mUtil.snackBar(listView, "Falha ao sincronizar seus dados, tente novamente em instantes");
                                }
                            }
                        }, finalSelectedVersicles, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), false, false, false, false);
                    }
                }
            } else {
                this.mUtil.snackBar(listView, "Versículo(s) salvo(s) offline. Conecte-se a uma rede para salvá-lo online");
            }
        }

        mGlobal.updateMenuFavorite();

        // Runs right after the requests are started, so it reflects the local insert but not a
        // later sync update.
        this.adapterListView.updateFavoritesColor(favoriteOperations.getNumbers(book.getOrdination(), book.getChapter()));
    }

    /**
     * Deletes locally before asking the server, so the favorite is gone on the device whatever the
     * reply. No login or connection check is made here. The favorite colors are refreshed inside
     * the callback, only after a reply of any kind arrives.
     */
    public void syncAndRemoveVersicle(Book book, Favorite favorite) {
        this.favoriteOperations.deleteFavoriteVersicle(favorite.getVersicleId());

        new CcbAppsFavoritesApi(mClassActivity).syncVersicle(new AsyncResponseJsonObject() {
            @Override
            public void processFinish(JSONObject output) {
                if (output!= null && output.has("result") && !output.isNull("result")) {
                    try {
                        String result = output.getString("result");
                        if (result.equals("removed")) {
                            mUtil.snackBar(listView, "Versículo removido da nuvem!");

                        } else if (result.contains("error")) {
                            mUtil.snackBar(listView, "Verso removido somente offline. Estamos analisando a remoção no servidor.");
                        }
                    } catch (JSONException e) {
                        mUtil.snackBar(listView, "Verso removido somente offline. Tente novamentem em outro momento.");
                    }
                } else {
                    mUtil.snackBar(listView, "Verso removido somente offline. Falha ao removê-lo da nuvem.");
                }

                adapterListView.updateFavoritesColor(favoriteOperations.getNumbers(book.getOrdination(), book.getChapter()));
            }
        }, this.sessionApp.getUserId(), "delete", book.getName(), book.getChapter(), favorite.getVersicleNumber());
    }

    /**
     * Plays the file named bookName from the app's private files directory. prepare() blocks until
     * the file is ready. The completion listener is attached after start, and then the verse row
     * is highlighted. If any step throws, the message is printed and the player is returned in
     * whatever state it reached, or null if it was never created. The button styling below runs in
     * both cases.
     */
    public MediaPlayer playAudio(String bookName, int versicle, MediaPlayer.OnCompletionListener mListener, MaterialButton btn, MaterialButton fabStopAudioBtn) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                mediaPlayer.setAudioAttributes(playbackAttributes);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.setDataSource(mContext.getFilesDir().getPath() + "/" + bookName);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(mListener);

            // seleciona linha do texto em reproducao do audio
            selectPlayingLine(versicle);
        } catch (Exception e) {
            System.out.println("ERROR 2:" + e.getMessage());
        }

        FloatingActionButton backPrevious = mClassActivity.findViewById(R.id.previousChapter);
        // The current tint of the previous-chapter button shows whether the buttons are still in
        // their default colors, that is, not yet styled for audio.
        boolean isDefaultFabColor = backPrevious.getBackgroundTintList().getDefaultColor() == mClassActivity.getResources().getColor(R.color.fabdefault);

        if (isDefaultFabColor || fabStopAudioBtn.isEnabled()) {
            FloatingActionButton buttonNext = mClassActivity.findViewById(R.id.nextChapter);
            FloatingActionButton fabStopAudio = mClassActivity.findViewById(R.id.stopAudio);
            FloatingActionButton backActivity = mClassActivity.findViewById(R.id.backActivity);

            // When actions are not placed near the list, the floating buttons are shown and faded
            // fully in so they can be used during playback.
            if (!this.sessionApp.isActionsNearList()) {
                backActivity.setVisibility(View.VISIBLE);
                backPrevious.setVisibility(View.VISIBLE);
                buttonNext.setVisibility(View.VISIBLE);
                fabStopAudio.setVisibility(View.VISIBLE);

                backActivity.animate().alpha(1.0f);
                backPrevious.animate().alpha(1.0f);
                buttonNext.animate().alpha(1.0f);
            }

            fabStopAudioBtn.setEnabled(true);
            fabStopAudioBtn.setAlpha(1.0f);

            // toHexString gives the ARGB value without padding, so an opaque color such as
            // 0xFFFF0000 becomes "#ffff0000", which parseColor reads as #AARRGGBB.
            String audioColor = "#" + Integer.toHexString(ContextCompat.getColor(mContext, R.color.fabaudio));
            setFabColors(audioColor);
            backActivity.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_arrow_back));
            // Both the previous-chapter button and the passed audio button switch to the pause
            // icon while audio plays.
            backPrevious.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_pause));
            btn.setIcon(ContextCompat.getDrawable(mContext, R.drawable.ic_action_pause));
        }

        return mediaPlayer;
    }

    /**
     * Returns the stored favorite records for the checked verse rows by building a list string for
     * the lookup. Header rows (number 0) are skipped. Example: checked rows with numbers 0, 3 and
     * 5 build "(3, " then "(3, 5, ", and the regex turns the trailing ", " into ")", giving "(3,
     * 5)".
     */
    public ArrayList<Favorite> getSelectedVersicles(Book book) {
        // versiculos selecionados
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Returns early when nothing is checked, so the lookup never receives an empty list
        // string.
        if (checked.size() == 0)
            return new ArrayList<>();

        String posList = "(";
        for (int i = 0; i < adapterListView.getCount(); i++) {
            if (checked.get(i)) {
                int number = adapterListView.getItem(i).getVersicleNumber();
                if (number != 0)
                    posList += number + ", ";
            }
        }
        posList = posList.replaceAll(", $", ")");

        // Only "(" remains when every checked row was a header.
        if (posList.equals("("))
            return new ArrayList<>();

        return favoriteOperations.getVersiclesByVersicleNumbers(posList, book);
    }

    /**
     * Starts with the book name and chapter followed by a blank line, then adds each checked row's
     * text with its number in list order. Checked headers are included as well. With nothing
     * checked, only the first line is returned.
     */
    public String copyTextFromSelectedVersicles(Book book) {
        SparseBooleanArray checked = listView.getCheckedItemPositions();

        String myText = book.getName() + " " + book.getChapter() + "\n\n";
        for (int i = 0; i < adapterListView.getCount(); i++) {
            if (checked.get(i))
                myText += adapterListView.getItem(i).getVersicleWithNumber();
        }

        return myText;
    }

    /**
     * Watches scrolling to show or hide the layout with id ad_layout_versicle and the chapter
     * buttons. When the last row is visible, the layout is hidden and the buttons are faded in.
     * Example: first visible 10 plus 8 visible rows reaches 18 total. Elsewhere the layout is
     * shown. If the stop-audio button is gone and no change is cooling down, the buttons fade out
     * when scrolling down and fade in when scrolling up.
     */
    public void setListviewScrollAdListener(FloatingActionButton backActivity,
                                            FloatingActionButton backPrevious, FloatingActionButton buttonNext, FloatingActionButton fabStopAudio) {
        final RelativeLayout relativeLayout = mClassActivity.findViewById(R.id.ad_layout_versicle);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at 0 and is updated on every callback. Comparing it with the new first
            // visible index gives the scroll direction.
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int itemVisible, int visibleItemCount,
                                 int totalItems) {
                // Verifica se terminou o scroll na listview. Se sim oculta o layout do anuncio senao o mostra...
                if (itemVisible + visibleItemCount >= totalItems) {
                    relativeLayout.setVisibility(View.GONE);
                    backPrevious.animate().alpha(1.0f);
                    buttonNext.animate().alpha(1.0f);
                    backActivity.animate().alpha(1.0f);
                } else {
                    if (!scrollChanging && fabStopAudio.getVisibility() == View.GONE) {

                        if (mLastFirstVisibleItem < itemVisible) {
                            backPrevious.animate().alpha(0.0f);
                            buttonNext.animate().alpha(0.0f);
                            backActivity.animate().alpha(0.0f);

                            scrollChanging = true;
                            timeoutChanging();
                        }

                        if (mLastFirstVisibleItem > itemVisible) {
                            backPrevious.animate().alpha(1.0f);
                            buttonNext.animate().alpha(1.0f);
                            backActivity.animate().alpha(1.0f);

                            scrollChanging = true;
                            timeoutChanging();
                        }
                    }

                    relativeLayout.setVisibility(View.VISIBLE);
                }

                mLastFirstVisibleItem = itemVisible;
            }
        });
    }

    /**
     * Shared by the scroll listener and timeoutChanging. While it is true, further fades are
     * ignored, so the many onScroll calls of one gesture do not make the buttons flicker.
     */
    private boolean scrollChanging = false;

    /**
     * Reopens the listener to fades 500 ms later on the calling thread's looper.
     */
    private void timeoutChanging() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollChanging = false;
            }
        }, 500);
    }

    /**
     * Builds a new adapter from the chapter's rows and inserts a section header (number 0) before
     * a verse whose non-empty title differs from the previous row's title. Since beforeTitle
     * starts empty, the first row gets a header whenever it has a title. Example: titles "A", "A",
     * "", "A" give headers before rows 1 and 4, because the empty title in between resets the
     * comparison. Each verse is stamped with the chapter as a string.
     */
    public AdapterListView setupAdapter(Book book, List<Integer> listNumbers) {
        List<ObjectListView> listCompleteAux = bookOperations.getVersiclesOfChaptersOfBook(book);

        AdapterListView listAdapter = new AdapterListView(mClassActivity, sessionApp, listNumbers);

        String beforeTitle = "";
        int versicleIndex = 1;

        for (ObjectListView item : listCompleteAux) {
            VersicleItem vers;
            if (versicleIndex == 1 && !item.getTitleDescription().isEmpty()) {
                listAdapter.addSectionHeaderItem(new VersicleItem(0, item.getTitleDescription()));
                vers = new VersicleItem(item.getVersicleNumber(), item.getVersicleDescription());
            } else {
                if (!item.getTitleDescription().isEmpty() && !item.getTitleDescription().equals(beforeTitle))
                    listAdapter.addSectionHeaderItem(new VersicleItem(0, item.getTitleDescription()));

                vers = new VersicleItem(item.getVersicleNumber(), item.getVersicleDescription());
            }

            vers.setChapter(String.valueOf(book.getChapter()));
            listAdapter.addItem(vers);

            beforeTitle = item.getTitleDescription();
            versicleIndex++;
        }
        return listAdapter;
    }

    /**
     * Keeps a list of at most 30 entries, newest first. An entry is added only when its book or
     * chapter differs from the newest one. When the list is full, the oldest entry is dropped
     * before the insert. Paper.init is not called here, so it must have run before.
     */
    public void saveHistory(Book book) {
        // adiciona histórico se for um novo
        List<History> listHistory = Paper.book().read("histories", new ArrayList<>());
        History history = new History(book.getOrdination(), book.getChapter());
        if (listHistory.size() > 0) {
            History newestHistory = listHistory.get(0);
            if (history.getOrdination() != newestHistory.getOrdination()) {
                if (listHistory.size() >= 30) {
                    listHistory.remove(listHistory.size() - 1);
                }
                listHistory.add(0, history);
                Paper.book().write("histories", listHistory);
            } else {
                if (history.getChapter() != newestHistory.getChapter()) {
                    if (listHistory.size() >= 30) {
                        listHistory.remove(listHistory.size() - 1);
                    }
                    listHistory.add(0, history);
                    Paper.book().write("histories", listHistory);
                }
            }
        } else {
            listHistory.add(0, history);
            Paper.book().write("histories", listHistory);
        }
    }

    /**
     * A chapter of 0 is replaced with the session's chapter, which changes the passed book. If the
     * stored mark matches this book by name and chapter, a dialog offers to remove it; removal
     * clears the mark in the settings and in the session and turns the icon white. Otherwise the
     * user is asked whether to place a mark. "Não" closes the dialog and changes nothing.
     */
    public void setupMarkChecked(Menu mMenu, Book book, ListView listV) {
        if (book.getChapter() == 0)
            book.setChapter(sessionApp.getChapterNumber());

        if (sessionApp.getMarkChapterId() > 0) {
            Book chapterBook = bookOperations.getChapterByMark(sessionApp.getMarkChapterId());
            if (chapterBook.getName().equals(book.getName()) && chapterBook.getChapter() == book.getChapter()) {
                mUtil.setMenuIconTint(mMenu.findItem(R.id.mark_chapter), R.color.fabdefault);

                String message = "<b>" + book.getName() + ", " + book.getChapter() + "</b> já está com o marcador, deseja remover?";

                new MaterialAlertDialogBuilder(mClassActivity)
                        .setTitle("Marcador de leitura")
                        .setMessage(Html.fromHtml(message))
                        .setPositiveButton("Remover", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                new SettingOperations().genericUpdateInt(mClassActivity, "markChapterId", 0);
                                sessionApp.setMarkChapterId(0);

                                mUtil.setMenuIconTint(mMenu.findItem(R.id.mark_chapter), R.color.white);
                                mUtil.snackBar(listV, "Marcador removido com sucesso!");
                            }
                        })
                        .setNegativeButton("Não", null)
                        .show();

                return;
            }
        }

        askWantMark(mMenu, book, listV);
    }

    /**
     * The icon is turned white before the dialog, so it stays white if the user declines. On
     * confirm, only a positive chapter id is stored, in the session and in the settings, before
     * the icon is tinted. Any other id shows an error snackbar.
     */
    private void askWantMark(Menu mMenu, Book book, ListView listV) {

        mUtil.setMenuIconTint(mMenu.findItem(R.id.mark_chapter), R.color.white);

        String message = "Deseja marcar <b>" + book.getName() + ", " + book.getChapter() + "</b> para continuação?";

        new MaterialAlertDialogBuilder(mClassActivity)
                .setTitle("Marcador")
                .setMessage(Html.fromHtml(message))
                .setPositiveButton("Marcar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        int chapterId = bookOperations.getChapterIdByBook(book.getOrdination(), book.getChapter());

                        if (chapterId > 0) {
                            sessionApp.setMarkChapterId(chapterId);
                            new SettingOperations().genericUpdateInt(mClassActivity, "markChapterId", chapterId);

                            mUtil.setMenuIconTint(mMenu.findItem(R.id.mark_chapter), R.color.fabdefault);
                            mUtil.snackBar(listV, "Capítulo marcado para continuação.");

                        } else
                            mUtil.snackBar(listV, "Não foi possível marcar o capítulo devido a um erro interno. O administrador já foi informado sobre isto.");
                    }
                })
                .setNegativeButton("Não", null)
                .show();
    }
}
