/*
 * Shows the user's favorite verses as a list of cards read from the local database through
 * FavoriteOperations, and lets the user open, share, remove or remove all of them and sync them
 * with a remote service. onCreate builds the adapter before the options menu exists, so
 * onCreateOptionsMenu reads the adapter count to set the total and enable remove-all. Later,
 * refreshList and onRestart write through the stored mMenu reference. Removal and sync need a
 * network connection and a non-zero user id; otherwise they show a login prompt or a snackbar. A
 * native ad is added as a list footer half a second after creation unless ads are turned off.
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

import com.github.velvirio.bibliaccb.adapter.AdapterListCard;
import com.github.velvirio.bibliaccb.api.CcbAppsApi;
import com.github.velvirio.bibliaccb.api.CcbAppsFavoritesApi;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Favorite;
import com.github.velvirio.bibliaccb.operation.FavoriteOperations;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.service.FavoriteService;
import com.github.velvirio.bibliaccb.utils.AsyncResponse;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesActivity extends AppCompatActivity{

    private ListView listView;
    private AdapterListCard adapterListCard;
    private SessionApplication sessionApp;
    private Util util;
    private FavoriteOperations favoriteOperations;
    private Global global;
    private InterstitialAd interstitial;
    private LinearLayout nativeAd;
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        // The application object holds the shared session state used throughout: the database,
        // user id, color and ad settings, and update flags.
        sessionApp = (SessionApplication) getApplicationContext();

        // A missing session database is prepared here, before the operations objects are built and
        // any favorite is read.
        if (sessionApp.getDatabase() == null)
            sessionApp.setDatabase(DataBaseHelper.prepareDatabaseAndSession(this, sessionApp, false));

        favoriteOperations = new FavoriteOperations(sessionApp, this);
        global = new Global(sessionApp, this);
        util = new Util(this);
        // This sets adapterListCard, which onCreateOptionsMenu and onRestart read to show the
        // total and compare counts.
        displayListView();
        postActionsExecuteOnce();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If the stored total differs from the cards shown, favorites changed while the screen was
        // stopped, so the list is reloaded and a full sync is started.
        if (favoriteOperations.getTotalCount() != adapterListCard.getCount()){
            refreshList();
            syncAll();
        }
        // A user id of 0 is treated as not logged in across this class, so the sync item shows the
        // problem icon until a login happens. This relies on mMenu having been created before the
        // restart.
        if(sessionApp.getUserId() == 0){
            mMenu.findItem(R.id.sync_versicles).setIcon(R.drawable.ic_action_sync_problem);
        }
        else{
            mMenu.findItem(R.id.sync_versicles).setIcon(R.drawable.ic_action_sync);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so display settings changed on other screens are
        // applied to this list.
        global.updateSettingsNoGrid(listView);
    }

    /**
     * The nativeAd null check keeps the ad footer from being added twice. The 500 ms delay runs
     * the ad setup after onCreate has returned.
     */
    private void postActionsExecuteOnce(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!sessionApp.isNoAds()) {
                    AdmobService admobService = new AdmobService(FavoritesActivity.this);

                    if(nativeAd == null){
                        nativeAd = (LinearLayout)getLayoutInflater().inflate(R.layout.ad_unified, null);
                        listView.addFooterView(nativeAd);
                        admobService.nativeAdvancedAd(sessionApp, nativeAd);
                    }
                }
            }

        }, 500);
    }

    /**
     * Builds a new adapter from a fresh query instead of changing the old one. It also needs mMenu
     * to be set, because it updates the total title and the remove-all enabled state.
     */
    private void refreshList(){
        List<Book> favorites = favoriteOperations.getAll();

        // The cast requires getAll to return an ArrayList at runtime; any other List type would
        // throw ClassCastException.
        adapterListCard = new AdapterListCard(FavoritesActivity.this, (ArrayList<Book>) favorites, sessionApp);
        listView.setAdapter(adapterListCard);

        adapterListCard.notifyDataSetChanged();
        mMenu.findItem(R.id.total_words).setTitle(String.valueOf(adapterListCard.getCount()));
        mMenu.findItem(R.id.remove_all).setEnabled(adapterListCard.getCount() > 0);

        // Unlike displayListView, this both shows and hides the empty label, because the list can
        // go from empty to filled after a sync.
        if(favorites.size() == 0)
            findViewById(R.id.linear_label).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.linear_label).setVisibility(View.GONE);
    }

    private void displayListView() {
        List<Book> favorites;
        // If the first read throws, the database is prepared again and the read is retried once. A
        // second failure is not caught and propagates out of onCreate.
        try {
            favorites = favoriteOperations.getAll();
        }
        catch (Exception ex){
            sessionApp.setDatabase(DataBaseHelper.prepareDatabaseAndSession(this, sessionApp, false));
            favorites = favoriteOperations.getAll();
        }

        listView = (ListView) findViewById(R.id.listView);

        if (sessionApp.isInvertColor())
            findViewById(R.id.list_favorites_layout).setBackgroundColor(Color.BLACK);

        adapterListCard = new AdapterListCard(FavoritesActivity.this, (ArrayList<Book>) favorites, sessionApp);
        listView.setAdapter(adapterListCard);

        if(favorites.size() == 0)
            findViewById(R.id.linear_label).setVisibility(View.VISIBLE);
    }

    /**
     * Click handler for the card button. The button's parent is the card layout, whose
     * R.id.position TextView holds the adapter index as text, for example "3" for the fourth card.
     */
    public void btnOpenVersicle(View view) {
        util.showProgressDialog("Abrindo...", 400);
        LinearLayout rl = (LinearLayout) view.getParent();
        TextView vBookChapter = (TextView) rl.findViewById(R.id.position);
        Book book = adapterListCard.getItem(Integer.parseInt(vBookChapter.getText().toString()));

        global.goToVersiclesByBook(book);
    }

    /**
     * Here the card layout is two levels above the button, not one, so the handlers depend on the
     * card's view nesting.
     */
    public void btnShareClick(View v) {
        LinearLayout rl = (LinearLayout) v.getParent().getParent();
        TextView textViewTitle = (TextView) rl.findViewById(R.id.text_view_title);
        TextView textViewContent = (TextView) rl.findViewById(R.id.text_view_content);
        // Title and verse text are joined with a blank line between them. The same string is shown
        // in the dialog and used by both share and copy.
        String result = textViewTitle.getText() + " \n\n" + textViewContent.getText();

        new MaterialAlertDialogBuilder(this)
                .setTitle("O que deseja fazer?")
                .setMessage(result)
                .setPositiveButton("Compartilhar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        util.simpleProgressDialog();
                        util.shareText(result);
                    }
                })
                .setNeutralButton("Copiar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        util.copyText(result);
                        util.snackBar(listView, "Copiado!");
                    }
                })
                .show();
    }

    /**
     * The checks run in order: no connection only shows a snackbar, user id 0 asks for login, and
     * only then is the confirmation dialog shown.
     */
    public void btnRemoveClick(final View view) {
        if (util.connectedToInternet()){
            if(sessionApp.getUserId() == 0){
                global.needLogin();
            }
            else{
                LinearLayout layout = (LinearLayout) view.getParent().getParent();
                TextView vBookChapter = (TextView) layout.findViewById(R.id.position);
                final Book book = adapterListCard.getItem(Integer.parseInt(vBookChapter.getText().toString()));

                new MaterialAlertDialogBuilder(this)
                        .setTitle("Deseja remover o versículo?")
                        .setMessage(Html.fromHtml(book.getName() + " " + book.getChapter() + "." + book.getVersicle() + "<br>" + book.getVersicleDescription()))
                        .setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                util.showProgressDialog("Removendo...", 400);
                                // The local row is deleted right away, before the server replies,
                                // so a failed cloud call leaves the verse removed only on the
                                // device. The snackbar messages below report that case.
                                favoriteOperations.deleteFavoriteVersicle(book.getVersicleId());

                                // The Favorite object here only supplies the verse number for the
                                // sync call.
                                final Favorite favorite = new Favorite
                                        (book
                                                .getVersicleId(), book.getVersicle(), true);
                                new CcbAppsFavoritesApi(FavoritesActivity.this).syncVersicle(new AsyncResponseJsonObject() {
                                    @Override
                                    public void processFinish(JSONObject result) {
                                        // "removed" means the cloud copy is gone and any value
                                        // containing "error" gets the offline message. Any other
                                        // value shows no message, but the list is still reloaded.
                                        if (result != null && result.has("result") && !result.isNull("result")) {
                                            try {
                                                String postResult = result.getString("result");

                                                if (postResult.equals("removed")){
                                                    util.snackBar(listView, "Versículo removido da nuvem!");
                                                }
                                                else if (postResult.contains("error")){
                                                    util.snackBar(listView, "Verso removido somente offline. Estamos analisando a remoção no servidor.");
                                                }

                                            } catch (JSONException e) {
                                                util.snackBar(listView, "Verso removido somente offline. Tente novamentem em outro momento.");
                                            }
                                        }
                                        else{
                                            util.snackBar(listView, "Verso removido somente offline. Falha ao removê-lo da nuvem.");
                                        }
                                        refreshList();
                                    }
                                }, sessionApp.getUserId(), "delete", book.getName(), book.getChapter(), favorite.getVersicleNumber());

                                // These flags are set as soon as the delete is confirmed, without
                                // waiting for the server, so other screens see the local removal.
                                sessionApp.setUpdateSettingsHome(true);
                                sessionApp.setUpdateSettingsVersicle(true);
                            }
                        })
                        .setNegativeButton("Cancelar", null)
                        .show();
            }
        }
        else{
            util.snackBar(listView, "É necessário conexão com a internet para remover o versículo da nuvem!");
        }
    }

    /**
     * Sends the favorites not yet synced to the server through saveAll. The server's "favorites"
     * array is then merged into the local store by FavoriteService, and the list is reloaded only
     * if the merge reports success.
     */
    private void syncAll(){
        if (util.connectedToInternet()){
            if(sessionApp.getUserId() == 0){
                global.needLogin();
            }
            else{
                util.snackBar(listView, "Atualizando...");

                // A new local FavoriteOperations is created here and captured by the callback; it
                // shadows the field of the same name.
                final FavoriteOperations favoriteOperations = new FavoriteOperations(sessionApp, this);
                final List localFavorites = favoriteOperations.getAllVersiclesNotSynced();

                new CcbAppsApi(FavoritesActivity.this, sessionApp).saveAll(new AsyncResponseJsonObject() {
                    @Override
                    public void processFinish(JSONObject object) {
                        if (object != null) {
                            try {
                                FavoriteService favoriteService = new FavoriteService();
                                // If the reply lacks a "favorites" array, getJSONArray throws, and
                                // the generic catch shows the same failure message as an
                                // unsuccessful merge.
                                final boolean success = favoriteService.updateFavorites(favoriteOperations, localFavorites, object.getJSONArray("favorites"));
                                if (success) {
                                    refreshList();
                                    util.snackBar(listView, "Favoritos sincronizados com sucesso!");
                                }
                                else{
                                    util.snackBar(listView, "Falha ao sincronizar seus dados, reinicie seu aplicativo");
                                }
                            } catch (Exception ex) {
                                util.snackBar(listView, "Falha ao sincronizar seus dados, reinicie seu aplicativo");
                            }
                        }
                        else{
                            util.snackBar(listView, "Falha ao sincronizar seus dados, tente novamente em instantes");
                        }
                    }
                }, localFavorites, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), true, false, false, false);
            }
        }
        else{
            util.snackBar(listView, "Conecte-se a internet para sincronizar os versículos");
        }
    }

    private void updateMenu() {
        if(adapterListCard.getCount() > 0){
            mMenu.findItem(R.id.remove_all).setEnabled(true);
        }
        else{
            mMenu.findItem(R.id.remove_all).setEnabled(false);
        }
    }

    /**
     * Same connection-then-login gate as single removal, checked before the confirmation dialog is
     * shown.
     */
    private void setupDeleteAllFavorites(){
        if (util.connectedToInternet()){
            if(sessionApp.getUserId() == 0){
                global.needLogin();
            }
            else{
                deleteAllFavorites();
            }
        }
        else{
            util.snackBar(listView, "Conecte-se a internet para remover os versículos");
        }
    }

    private void deleteAllFavorites(){
        // listView.getCount includes header and footer views, such as the ad footer, as well as
        // favorite cards.
        if (listView.getCount() > 0){
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Deseja remover todos os versículos marcados?")
                    .setMessage("Essa operação é irreversível")
                    .setPositiveButton("Remover todos", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The server deletion runs first; local favorites are cleared only
                            // when it reports success, so on failure both copies stay as they
                            // were.
                            new CcbAppsFavoritesApi(FavoritesActivity.this).destroy_all(sessionApp, new AsyncResponse() {
                                @Override
                                public void processFinish(Boolean success) {
                                    if(success){
                                        favoriteOperations.removeAllFavorites();
                                        refreshList();
                                        util.snackBar(listView, "Remoção concluída com sucesso :)");
                                    }
                                    else{
                                        util.snackBar(listView, "Falha ao executar a remoção completa :( Tente novamente em instantes...");
                                    }
                                }
                            });

                        }
                    })
                    .setNeutralButton("Cancelar", null)
                    .show();
        }
        else{
            util.snackBar(listView, "Não há versículos para remover");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The total item only displays the count, so tapping it is consumed and does nothing.
        if (item.getItemId() == R.id.total_words) {

            return true;
        }

        if (item.getItemId() == R.id.sync_versicles) {
            syncAll();
            return true;
        }

        if (item.getItemId() == R.id.remove_all) {
            setupDeleteAllFavorites();
            return true;
        }

        // Any item not matched above, including the action bar's up button, closes the screen.
        finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favorite, menu);

        mMenu = menu;

        MenuItem deleteAll = mMenu.findItem(R.id.remove_all);

        // On API 26 and above, the icon tint follows the enabled state, gray when disabled and
        // white when enabled, so setEnabled calls elsewhere visibly change the icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{android.R.attr.state_enabled} // enabled
            };
            int[] colors = new int[]{
                    Color.GRAY, // disabled
                    Color.WHITE  // enabled
            };

            ColorStateList myList = new ColorStateList(states, colors);
            deleteAll.setIconTintList(myList);
        }

        // Guarded because the menu may be created before the adapter exists.
        if(adapterListCard != null){
            menu.findItem(R.id.total_words).setTitle(String.valueOf(adapterListCard.getCount()));
            menu.findItem(R.id.remove_all).setEnabled(adapterListCard.getCount() > 0);
        }

        // Only the problem icon is set here; otherwise the icon from the menu resource stays.
        if(sessionApp.getUserId() == 0){
            menu.findItem(R.id.sync_versicles).setIcon(R.drawable.ic_action_sync_problem);
        }

        return super.onCreateOptionsMenu(menu);
    }

}
