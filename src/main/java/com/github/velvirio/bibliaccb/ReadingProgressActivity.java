/*
 * Shows how far the user has read in each book, as a list of rows plus an overall percentage of
 * 1189 chapters. It loads per-book progress into `list` and turns it into adapter rows in `rpl`.
 * Tapping a row offers to conclude or restart that book, and the menu offers restarting everything
 * or syncing. Each remote action first needs a connection and a nonzero user id. On success it
 * replaces `list`, then updateList sorts it, writes it to Paper and rebuilds the rows. It also
 * flags the home and versicle settings for refresh.
 */
package com.github.velvirio.bibliaccb;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.adapter.AdapterListReadingProgress;
import com.github.velvirio.bibliaccb.api.CcbAppsReadingProgress;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.ReadingProgress;
import com.github.velvirio.bibliaccb.model.ReadingProgressList;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.service.ReadingProgressService;
import com.github.velvirio.bibliaccb.utils.AsyncResponse;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonArray;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadingProgressActivity extends AppCompatActivity {
    private AdapterListReadingProgress adapterList;
    private ListView listView;
    private Menu mMenu;
    private SessionApplication sessionApp;
    private Global global;
    private Util util;
    /**
     * Names by position: buildList pairs entry x of `list` with books.get(x), so both lists must
     * follow the same order.
     */
    private List<String> books = new Book().getNames();
    /**
     * Chapters read across all books, set by buildList and read by onCreateOptionsMenu to enable
     * the restart-all item.
     */
    private float totalRead = 0;
    private TextView tvPercentage;
    private TextView tvTotal;
    private ReadingProgressService service;
    private CcbAppsReadingProgress apiService;
    /**
     * Per-book progress entries; every action replaces this list and then rebuilds `rpl` from it.
     */
    private List<ReadingProgress> list;
    private List<ReadingProgressList> rpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_progress);
        sessionApp = (SessionApplication) getApplicationContext();
        // Prepares the session database only when the session has none yet, before the services
        // below are created.
        if (sessionApp.getDatabase() == null) {
            sessionApp.setDatabase(DataBaseHelper.prepareDatabaseAndSession(this, sessionApp, false));
        }
        util = new Util(this);
        service = new ReadingProgressService();
        global = new Global(sessionApp, this);
        apiService = new CcbAppsReadingProgress(this);
        list = service.selectAll();
        // The text views must be found before buildList, which writes the percentage and total
        // into them.
        tvPercentage = findViewById(R.id.tv_percentage);
        tvTotal = findViewById(R.id.tv_total);
        // buildList must run before displayListView, because the adapter is built around the `rpl`
        // it creates.
        buildList();
        displayListView();
        setupAds();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads progress from the service and pushes fresh rows into the existing adapter.
        list = service.selectAll();
        buildList();
        adapterList.setItens((ArrayList<ReadingProgressList>) rpl);
        adapterList.notifyDataSetChanged();
        util.snackBar(listView, "Progresso atualizado");
        // A user id of 0 means no login, so the sync item shows the problem icon until the user
        // logs in.
        if (sessionApp.getUserId() == 0) {
            mMenu.findItem(R.id.sync_all).setIcon(R.drawable.ic_action_sync_problem);
        } else {
            mMenu.findItem(R.id.sync_all).setIcon(R.drawable.ic_action_sync);
        }
    }

    public void setupAds() {
        if (!sessionApp.isNoAds()) {
            new AdmobService(this).admobSimple(R.id.ad_layout);
        }
    }

    private void buildList() {
        rpl = new ArrayList<>();
        // Reset first so rebuilding after an action does not add on top of the previous total.
        totalRead = 0f;
        ReadingProgress rp;
        for (int x = 0; x < list.size(); x++) {
            rp = list.get(x);
            rpl.add(new ReadingProgressList(x, books.get(x), rp.getChapters().size()));
            totalRead = totalRead + rp.getChapters().size();
        }
        // totalRead is a float, so the division is not truncated early, e.g. 594 read gives
        // 594/1189 = 0.4996, times 100 = 49.96, cast to 49 %.
        int perc = (int) ((totalRead / 1189) * 100);
        tvPercentage.setText(perc + " %");
        tvTotal.setText((int) totalRead + "/1189 capítulos lidos");
        // The menu may not exist yet on the first call from onCreate; onCreateOptionsMenu then
        // sets the same state itself.
        if (mMenu != null) {
            mMenu.findItem(R.id.reboot_progress).setEnabled(totalRead > 0 ? true : false);
        }
    }

    private void updateList() {
        // Sorted before saving and rebuilding so row positions line up with the book names used in
        // buildList.
        new ReadingProgress().sortList(list);
        // Persists the new progress under the "reading_progress" key before the rows are
        // refreshed.
        Paper.book().write("reading_progress", list);
        buildList();
        adapterList.setItens((ArrayList<ReadingProgressList>) rpl);
        adapterList.notifyDataSetChanged();
        util.snackBar(listView, "Progresso atualizado");
    }

    private void displayListView() {
        listView = findViewById(R.id.listView);
        adapterList = new AdapterListReadingProgress(this, (ArrayList<ReadingProgressList>) rpl, sessionApp);
        listView.setAdapter(adapterList);
        if (sessionApp.isInvertColor()) {
            findViewById(R.id.list_reading_progress_layout).setBackgroundColor(Color.BLACK);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int ordination, long id) {
                // The row position is used as the book ordination for the title and for both
                // actions.
                new MaterialAlertDialogBuilder(ReadingProgressActivity.this)
                        .setTitle(books.get(ordination))
                        .setMessage("O que deseja fazer com o progresso?")
                        .setPositiveButton("Concluir", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                concludeBook(ordination);
                            }
                        })
                        .setNegativeButton("Recomeçar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setupDeleteAll(ordination);
                            }
                        })
                        .show();
            }
        });
    }

    private void concludeBook(int ordination) {
        if (util.connectedToInternet()) {
            if (sessionApp.getUserId() == 0) {
                global.needLogin();
            } else {
                util.showProgressDialog("Concluindo", 500);
                // Number of chapters in the tapped book; the concluded entry lists chapters 1 to
                // max.
                int max = new ReadingProgressList().maxChapterFromOrdination(ordination);
                ReadingProgress rp = null;
                ReadingProgress crp;
                // A copy of `list` with only the tapped book replaced, applied only after the
                // server confirms.
                List<ReadingProgress> newList = new ArrayList<>();
                for (int x = 0; x < list.size(); x++) {
                    crp = list.get(x);
                    if (crp.getOrdination() == ordination) {
                        ArrayList<Integer> complete = new ArrayList<>();
                        for (int z = 1; z <= max; z++) complete.add(z);
                        rp = new ReadingProgress(ordination, complete, true);
                        newList.add(rp);
                    } else {
                        newList.add(crp);
                    }
                }
                // Sends only the concluded entry `rp`; the local list changes only when the
                // response carries chapters.
                apiService.createOrUpdate(new AsyncResponseJsonObject() {
                    @Override
                    public void processFinish(JSONObject result) {
                        // A null result is treated as failure and the user is asked to log in or
                        // retry.
                        if (result == null) {
                            global.needLoginWithMessage("Não foi possível concluir este livro :(", "Tente novamente em instantes");
                        } else {
                            try {
                                // Throws when the response has no chapters
                                result.getString("chapters");
                                list = newList;
                                updateList();
                                sessionApp.setUpdateSettingsHome(true);
                                sessionApp.setUpdateSettingsVersicle(true);
                            } catch (JSONException e) {
                                global.needLoginWithMessage("Falha ao concluir este livro :(", "Tente novamente em instantes");
                            }
                        }
                    }
                }, sessionApp, rp);

            }
        } else {
            util.snackBar(listView, "Conecte-se a internet para concluir o progresso neste livro");
        }
    }

    /**
     * An ordination of -1, passed from the restart-all menu item, resets every book; otherwise
     * only that book is reset.
     */
    private void setupDeleteAll(final int ordination) {
        if (util.connectedToInternet()) {
            if (sessionApp.getUserId() == 0) {
                global.needLogin();
            } else {
                util.showProgressDialog("Recomeçando", 500);
                apiService.deleteAll(sessionApp.getUserId(), ordination, new AsyncResponse() {
                    @Override
                    public void processFinish(Boolean resp) {
                        // The local list changes only after the server reports that the delete
                        // succeeded.
                        if (resp.booleanValue()) {
                            List<ReadingProgress> newList = new ArrayList<>();
                            if (ordination == -1) {
                                // Creates 66 empty entries, ordinations 0 to 65, replacing all
                                // progress.
                                for (int x = 0; x <= 65; x++) {
                                    newList.add(new ReadingProgress(x, new ArrayList<Integer>(), true));
                                }
                            } else {
                                ReadingProgress crp;
                                for (int x = 0; x < list.size(); x++) {
                                    crp = list.get(x);
                                    if (crp.getOrdination() == ordination) {
                                        newList.add(new ReadingProgress(ordination, new ArrayList<Integer>(), true));
                                    } else {
                                        newList.add(crp);
                                    }
                                }
                            }
                            list = newList;
                            updateList();
                            sessionApp.setUpdateSettingsHome(true);
                            sessionApp.setUpdateSettingsVersicle(true);
                            util.snackBar(listView, "Recomeço iniciado com sucesso :)");
                        } else {
                            util.snackBar(listView, "Falha ao executar o recomeço :( Tente novamente em instantes...");
                        }
                    }
                });
            }
        } else {
            util.snackBar(listView, "Conecte-se a internet para recomeçar o progresso neste livro");
        }
    }

    private void syncAll() {
        if (util.connectedToInternet()) {
            if (sessionApp.getUserId() == 0) {
                global.needLogin();
            } else {
                util.showProgressDialog("Sincronizando", 500);
                apiService.syncList(new AsyncResponseJsonArray() {
                    @Override
                    public void processFinish(JSONArray result) {
                        if (result != null) {
                            // The server array is combined with the current list by buildJsonList,
                            // and the result becomes the new local progress.
                            list = service.buildJsonList(list, result);
                            updateList();
                            sessionApp.setUpdateSettingsHome(true);
                            sessionApp.setUpdateSettingsVersicle(true);
                            util.snackBar(listView, "Sincronização executada com sucesso :)");
                        } else {
                            util.snackBar(listView, "Falha ao sincronizar a listagem, tente novamente em instantes...");
                        }
                    }
                }, list, sessionApp);
            }
        } else {
            util.snackBar(listView, "Conecte-se a internet para sincronizar o progresso");
        }
    }

    /**
     * Any item other than the two handled ones, such as the home/up button, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.reboot_progress) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Recomeçar todo Progresso")
                    .setMessage("Essa ação irá recomeçar toda leitura, zerando todo progresso.")
                    .setPositiveButton("Recomeçar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setupDeleteAll(-1);
                        }
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();
        } else if (item.getItemId() == R.id.sync_all) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Sincronização")
                    .setMessage("Essa ação irá salvar e trazer todos seus dados de progresso na nuvem. Sincronizar?")
                    .setPositiveButton("Sincronizar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            syncAll();
                        }
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reading_progress, menu);
        mMenu = menu;
        MenuItem item = menu.findItem(R.id.reboot_progress);

        // setIconTintList on a menu item needs API 26 (O), so older devices keep the default icon
        // tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A negative attribute matches the not-enabled state: gray when disabled, white when
            // enabled.
            int[][] states = new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}};
            int[] colors = new int[]{Color.GRAY, Color.WHITE};
            ColorStateList tl = new ColorStateList(states, colors);
            item.setIconTintList(tl);
        }

        // totalRead was already computed by buildList in onCreate, so the item starts disabled
        // when nothing has been read.
        menu.findItem(R.id.reboot_progress).setEnabled(totalRead > 0 ? true : false);
        if (sessionApp.getUserId() == 0) {
            menu.findItem(R.id.sync_all).setIcon(R.drawable.ic_action_sync_problem);
        }
        return super.onCreateOptionsMenu(menu);
    }

}
