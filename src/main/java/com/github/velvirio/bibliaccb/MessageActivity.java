/*
 * Shows the inbox of saved messages, kept with Paper under the key "messages". From this screen
 * the user can open a verse message, remove one message, clear them all, or add a random verse as
 * a new message. The field messages mirrors the saved list, and updateDataSet is the shared path
 * for every change: it writes the list, reads it back, refreshes the adapter and updates the menu.
 * The menu is only available after onCreateOptionsMenu has stored it. A delayed task adds the ad
 * footer and runs the version check once the list already exists.
 */
package com.github.velvirio.bibliaccb;

import android.content.DialogInterface;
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

import com.github.velvirio.bibliaccb.adapter.AdapterListMessage;
import com.github.velvirio.bibliaccb.api.CcbAppsApiErrors;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Message;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends AppCompatActivity {

    private Util util;
    private Global global;
    private SessionApplication sessionApp;
    /**
     * Holds the copy of the saved list that was read back after each write, so the adapter and the
     * filtering loops work from the same data that is stored.
     */
    private List<Message> messages;
    private ListView listView;
    private AdapterListMessage adapterListMessage;
    /**
     * Set in onCreateOptionsMenu. updateDataSet and updateMenuTotal look up the remove_all and
     * total_messages items through it.
     */
    private Menu mMenu;
    private InterstitialAd interstitial;
    /**
     * Stays null until the delayed task inflates it. The null check there keeps the list to a
     * single ad footer.
     */
    private LinearLayout nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        sessionApp = (SessionApplication) getApplicationContext();
        global = new Global(sessionApp, this);
        util = new Util(this);
        // Must run before postActionsExecuteOnce and onStart, because both of them use the
        // listView that displayList assigns.
        displayList();
        this.postActionsExecuteOnce();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        global.updateSettingsNoGrid(listView);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Pushes the in-memory list back into the adapter when the user returns, for example after
        // btnOpenVersicle has saved new read flags and reloaded messages.
        adapterListMessage.setItens(messages);
        adapterListMessage.notifyDataSetChanged();
        updateMenuTotal();
    }

    private void postActionsExecuteOnce() {
        // Posts the work 500 ms later on the handler of the calling thread, so the footer is added
        // after the adapter is already attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // native-ads
                if (!sessionApp.isNoAds()) {
                    AdmobService admobService = new AdmobService(MessageActivity.this);
                    // native-advanced-ad
                    if (nativeAd == null) {
                        nativeAd = (LinearLayout) getLayoutInflater().inflate(R.layout.ad_unified, null);
                        listView.addFooterView(nativeAd);
                        admobService.nativeAdvancedAd(sessionApp, nativeAd);
                    }
                }
                // The session flag limits the version check to runs where it has not yet been
                // marked as done.
                if (!sessionApp.isVersionAlreadyChecked()) {
                    global.checkCcbApps();
                }
            }
        }, 500);
    }

    private void displayList() {
        // Reads the list with an empty list as the default. If the read throws, Paper is
        // initialised and the read is tried once more. A second failure is not caught.
        try {
            messages = Paper.book().read("messages", new ArrayList<>());
        } catch (Exception e) {
            Paper.init(getApplicationContext());
            messages = Paper.book().read("messages", new ArrayList<>());
        }
        listView = findViewById(R.id.listView);
        if (sessionApp.isInvertColor()) {
            findViewById(R.id.list_messages_layout).setBackgroundColor(Color.BLACK);
        }

        try {

            // If building the adapter throws, the session database is prepared again and the
            // adapter is built a second time with the same messages.
            adapterListMessage = new AdapterListMessage(this, messages, this.sessionApp, this);

        } catch (Exception e) {

            sessionApp.setDatabase(DataBaseHelper.prepareDatabaseAndSession(this, sessionApp, true));
            adapterListMessage = new AdapterListMessage(this, messages, this.sessionApp, this);

        }
        listView.setAdapter(adapterListMessage);
    }

    public void btnRemoveClick(View v) {
        // The remove button sits two levels below the row layout, and that row must contain the
        // title and content views.
        LinearLayout linearLayout = (LinearLayout) v.getParent().getParent();
        final TextView textViewTitle = linearLayout.findViewById(R.id.text_view_title);
        final TextView textViewContent = linearLayout.findViewById(R.id.text_view_content);
        new MaterialAlertDialogBuilder(this)
                .setTitle("Deseja remover a mensagem?")
                .setMessage(Html.fromHtml(textViewTitle.getText() + "<br>" + textViewContent.getText()))
                .setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        util.showProgressDialog("Removendo...", 400);
                        // Uses the same 400 ms delay as the progress dialog, so the list changes
                        // as the dialog ends.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                List<Message> list = new ArrayList<>();
                                String title = textViewTitle.getText().toString();

                                // Builds the list of messages to keep. When the title does not
                                // contain "Assinatura", each type-1 message is compared with a
                                // Book parsed from the title by ordination, chapter and verse. A
                                // match is dropped, and every other type-1 message is kept. If
                                // parsing throws, the error is reported and the message is kept.
                                // Other messages are dropped only when their title equals the row
                                // title exactly.
                                for (Message message : messages) {
                                    if (message.getType() == 1 && !title.contains("Assinatura")) {
                                        try {
                                            Book book = new Book(title, sessionApp, MessageActivity.this);
                                            if (book.getOrdination() == message.getBookOrdination() && book.getChapter() == message.getChapter() && book.getVersicle() == message.getVersicle()) {
                                                continue;
                                            } else {
                                                if (message.getDescription() != null) {
                                                    try {
                                                        // Strips every ":(" from the description before the
                                                        // message is kept, so "Leia :(" becomes "Leia ".
                                                        if (message.getDescription().contains(":(")) {
                                                            message.setDescription(message.getDescription().replace(":(", ""));
                                                        }
                                                    } catch (Exception exception) {
                                                        CcbAppsApiErrors ccbAppsApiErrors = new CcbAppsApiErrors(MessageActivity.this, sessionApp);
                                                        ccbAppsApiErrors.sendError("MessageActivity btnRemoveClick 2", exception.getMessage(), "title: " + title);
                                                    }
                                                }
                                                list.add(message);
                                            }
                                        } catch (Exception exception) {
                                            CcbAppsApiErrors ccbAppsApiErrors = new CcbAppsApiErrors(MessageActivity.this, sessionApp);
                                            ccbAppsApiErrors.sendError("MessageActivity btnRemoveClick 1", exception.getMessage(), "title: " + title);
                                            list.add(message);
                                        }
                                    } else {
                                        if (!title.equals(message.getTitle())) {
                                            list.add(message);
                                        }
                                    }
                                }
                                // Saves the filtered list. The two session flags tell the home and
                                // verse screens to refresh their settings.
                                updateDataSet(list);
                                sessionApp.setUpdateSettingsHome(true);
                                sessionApp.setUpdateSettingsVersicle(true);
                                util.snackBar(listView, "Mensagem apagada");
                            }
                        }, 400);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    private void alertNewMessage() {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Caixa de Entrada")

                .setMessage("Receber uma nova mensagem?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        createNewMessage();
                        sessionApp.setUpdateSettingsHome(true);
                        sessionApp.setUpdateSettingsVersicle(true);
                    }
                })
                .setNegativeButton("Depois", null)
                .show();
    }

    private void createNewMessage() {
        BookOperations bookOperations = new BookOperations();
        // Only indexes 1, 2 and 4 of the returned array are used, as chapter, verse and book
        // ordination. Each value goes through Integer.parseInt, which throws on text that is not a
        // number.
        String[] randomVerse = bookOperations.getRandomVersicleWithBook(sessionApp.getDatabase(), sessionApp.getNotificationOrdinations());
        String chapter = randomVerse[1];
        String versicle = randomVerse[2];
        String ordination = randomVerse[4];
        Message message = new Message(Integer.parseInt(ordination), Integer.parseInt(chapter), Integer.parseInt(versicle));
        // Inserts at index 0 so the newest message appears at the top of the list.
        messages.add(0, message);
        updateDataSet(messages);
        util.snackBar(listView, "Nova mensagem na caixa de entrada! :)");

    }

    public void btnOpenVersicle(View v) {
        LinearLayout linearLayout = (LinearLayout) v.getParent();
        final TextView textViewTitle = linearLayout.findViewById(R.id.text_view_title);
        final TextView textViewType = linearLayout.findViewById(R.id.text_view_type);

        // The hidden type view must hold an integer. 2 opens the store page, 3 opens the in-app
        // screen, and 1 opens the verse.
        int postType = Integer.parseInt(textViewType.getText().toString());

        if (postType == 2) {
            util.downloadApp("com.github.velvirio.bibliaccb");
        } else if (postType == 3) {
            global.navigateToController(InAppActivity.class);
        } else if (postType == 1) {

            util.showProgressDialog("Abrindo...", 400);
            // Parses book, chapter and verse from the row title. The loop marks every matching
            // unread message as read and copies all messages into list.
            Book book = new Book(textViewTitle.getText().toString(), sessionApp, this);
            boolean markedRead = false;
            List<Message> list = new ArrayList<>();
            for (Message message : messages) {
                if (book.getOrdination() == message.getBookOrdination() && book.getChapter() == message.getChapter() && book.getVersicle() == message.getVersicle()) {
                    if (!message.isRead()) {
                        message.setRead(true);
                        markedRead = true;
                    }
                }
                list.add(message);
            }

            // Writes only when at least one flag changed, then reloads messages from storage.
            if (markedRead) {
                Paper.book().write("messages", list);
                messages = Paper.book().read("messages");
            }

            // Navigates to the verse whether or not any message was marked as read.
            global.goToVersiclesByBook(book);

        }
    }

    private void updateDataSet(List<Message> list) {
        // The write happens before the read-back, so messages always holds the stored copy while
        // the adapter receives the list argument.
        Paper.book().write("messages", list);
        messages = Paper.book().read("messages");
        adapterListMessage.setItens(list);
        adapterListMessage.notifyDataSetChanged();
        // Disables "remove all" when the adapter has no items and enables it otherwise.
        mMenu.findItem(R.id.remove_all).setEnabled(!(adapterListMessage.getCount() <= 0));
        updateMenuTotal();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This item only shows the message count, so returning true consumes the click without any
        // other action.
        if (item.getItemId() == R.id.total_messages) {
            // do nothing
            return true;
        }

        if (item.getItemId() == R.id.show_new_message) {

            this.alertNewMessage();
        } else if (item.getItemId() == R.id.remove_all) {

            new MaterialAlertDialogBuilder(this)
                    .setTitle("Limpar Caixa de Entrada")
                    .setMessage("Deseja remover todas as mensagens?")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            util.simpleProgressDialog();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing is done by saving an empty list through the usual
                                    // update path, which also disables remove_all and refreshes
                                    // the count.
                                    List<Message> list = new ArrayList<Message>();
                                    updateDataSet(list);
                                }
                            }, 500);
                        }
                    })
                    .setNegativeButton("Não", null)
                    .show();
        } else {
            // Any other item, including the home-up arrow, closes the screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateMenuTotal() {
        try {
            // The title comes from a new Message's getQtyInbox. Any exception is ignored,
            // including the one raised when mMenu is still null.
            mMenu.findItem(R.id.total_messages).setTitle(new Message().getQtyInbox());
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.message, menu);
        mMenu = menu;

        MenuItem removeAll = menu.findItem(R.id.remove_all);
        // setIconTintList exists only from API 26. On older versions the icon keeps its default
        // tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // ColorStateList uses the first state set that matches. With the not-enabled set
            // first, disabled shows gray and enabled shows white.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled}
            };

            int[] colors = new int[]{
                    Color.GRAY,
                    Color.WHITE
            };
            ColorStateList myList = new ColorStateList(states, colors);
            removeAll.setIconTintList(myList);
        }


        // Sets the initial enabled state when the adapter already exists. Later changes go through
        // updateDataSet.
        if (adapterListMessage != null)
            menu.findItem(R.id.remove_all).setEnabled(adapterListMessage.getCount() > 0);
        updateMenuTotal();
        return super.onCreateOptionsMenu(menu);
    }
}
