/*
 * Lists companion apps as cards, each with a download button whose icon changes when that app is
 * already installed and whose click passes the package name to util.checkApp. onCreate asks Global
 * for the available app ids and hides the card of each app missing from that list, wiring only the
 * buttons of the cards that remain; with no list, an empty list or any exception, every button is
 * wired instead. onStart applies the dark background and the session's font size and family to the
 * card texts whenever the screen becomes visible. Any menu item closes the screen.
 */
package com.github.velvirio.bibliaccb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.github.velvirio.bibliaccb.model.ApiApps;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class AppsActivity extends AppCompatActivity {

    private SessionApplication sessionApp;
    private Util util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        sessionApp = (SessionApplication) getApplicationContext();
        util = new Util(this);
        // The daily verse card is outside the availability check, so its button is always wired.
        setupBtnDailyVersicle();
        ApiApps apiApps = null;

        //apps disponiveis: esconde os cards dos apps que nao estao na lista
        try {
            Global global = new Global(sessionApp, this);
            apiApps = global.getApiApps();
            // The size check matters: an empty list would otherwise hide every card, so it falls
            // back to showing all of them.
            if(apiApps != null && apiApps.getAvailableAppsIds() != null && apiApps.getAvailableAppsIds().size() > 0 ) {
                // indexOf receives an int that is autoboxed to Integer and compared by equals, so
                // each id must be present as the exact value; for example a list of [1, 3] keeps
                // the report and hymnal cards and hides the piano, wallpaper and bible ccus cards.
                List<Integer> apps = apiApps.getAvailableAppsIds();
                //relatorio
                if(apps.indexOf(1) == -1){
                    CardView cardView = (CardView) findViewById(R.id.card_relatorio);
                    cardView.setVisibility(View.GONE);
                } else {
                    setupBtnRelatorio();
                }
                //hinario
                if(apps.indexOf(3) == -1){
                    CardView cardView = (CardView) findViewById(R.id.card_hymnal);
                    cardView.setVisibility(View.GONE);
                } else {
                    setupBtnHymnal();
                }
                //piano
                if(apps.indexOf(5) == -1){
                    CardView cardView = (CardView) findViewById(R.id.card_piano);
                    cardView.setVisibility(View.GONE);
                } else {
                    setupBtnPiano();
                }
                //wallpaper
                if(apps.indexOf(4) == -1){
                    CardView cardView = (CardView) findViewById(R.id.card_wallpaper);
                    cardView.setVisibility(View.GONE);
                } else {
                    setupBtnWallpaper();
                }
                //bible ccus
                if(apps.indexOf(11) == -1){
                    CardView cardView = (CardView) findViewById(R.id.card_bibleccus);
                    cardView.setVisibility(View.GONE);
                } else {
                    setupBtnBibleCcus();
                }
            } else {
                setupAllButtons();
            }

        }catch (Exception ex){
            // If the exception arises partway through the checks, cards already set to GONE stay
            // hidden while all buttons are still wired.
            setupAllButtons();
        }

        //mostrar o botao de voltar na pagina de apps
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied on each start so that a color change made on another screen shows on return.
        if(sessionApp.isInvertColor()){
            //tela full escuro
            LinearLayout layout = (LinearLayout) findViewById(R.id.linear_layout_apps);
            layout.setBackgroundColor(Color.parseColor("#000000"));
        }

        //configurar as fontes
        final int[] idsFonts = new int[]{
                R.id.relatorio_title,R.id.relatorio_content,
                R.id.hymnal_content,R.id.hymnal_title,
                R.id.wallpaper_title, R.id.wallpaper_content,
                R.id.piano_title, R.id.piano_content,
                R.id.bible_ccus_title, R.id.bible_ccus_content
        };
        // GONE cards remain in the view hierarchy, so findViewById still finds their texts and the
        // loop also styles hidden cards.
        for(int idfont : idsFonts){
            TextView tv = (TextView) findViewById(idfont);
            tv.setTextSize(sessionApp.getFontSize());
            tv.setTypeface(sessionApp.getFontFamily());
        }
    }

    /**
     * Wires the buttons of all five cards that the availability list can hide; the daily verse
     * button is wired separately in onCreate.
     */
    private void setupAllButtons(){
        setupBtnBibleCcus();
        setupBtnRelatorio();
        setupBtnHymnal();
        setupBtnPiano();
        setupBtnWallpaper();
    }

    public void openInstagram(View view) {
        util.openInstagram();
    }

    public void openFacebook(View view) {
        util.openFacebook();
    }

    public void openApps(View view){
        // The same developer id feeds both the store-app URI and the web fallback.
        final String appName = "ExampleDev";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id="+appName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The market scheme is tried first; when no store app handles it,
        // ActivityNotFoundException falls back to the web page, and that second start is not
        // guarded.
        try{
            startActivity(intent);
        }catch (ActivityNotFoundException ex){
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id="+appName));
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(webIntent);
        }
    }

    /**
     * Each setupBtn method follows the same three steps: set the installed icon, wire a click that
     * checks the package, and attach the press effect.
     */
    private void setupBtnDailyVersicle(){
        final String packageName = "com.dailyversicle";
        MaterialButton button = (MaterialButton) findViewById(R.id.btn_download_daily_versicle);
        setupButtonIcon(packageName,button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.checkApp(packageName);
            }
        });
        btnFieldEffect(button);
    }

    private void setupBtnBibleCcus(){
        final String packageName = "com.bibleccus";
        MaterialButton button = (MaterialButton) findViewById(R.id.btn_download_bible_ccus);
        setupButtonIcon(packageName,button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.checkApp(packageName);
            }
        });
        btnFieldEffect(button);
    }

    private void setupBtnRelatorio(){
        final String packageName = "dev.example.relatorioccb";
        MaterialButton button = (MaterialButton) findViewById(R.id.btn_download_relatorio);
        setupButtonIcon(packageName,button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.checkApp(packageName);
            }
        });
        btnFieldEffect(button);
    }

    private void setupBtnHymnal(){
        final String packageName = "com.worldtechlinked.hinarioccb5";
        MaterialButton button = (MaterialButton) findViewById(R.id.btn_download_hymnal);
        setupButtonIcon(packageName,button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.checkApp(packageName);
            }
        });
        btnFieldEffect(button);
    }

    private void setupBtnWallpaper(){
        final String packageName = "com.worldtechlinked.papeldeparedeccb";
        MaterialButton button = (MaterialButton) findViewById(R.id.btn_download_wallpaper);
        setupButtonIcon(packageName,button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.checkApp(packageName);
            }
        });
        btnFieldEffect(button);
    }

    private void setupBtnPiano(){
        final String packageName = "com.worldtechlinked.pianoccb";
        MaterialButton button = (MaterialButton) findViewById(R.id.btn_download_piano);
        setupButtonIcon(packageName,button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.checkApp(packageName);
            }
        });
        btnFieldEffect(button);
    }

    /**
     * Only changes the icon when the package is installed; otherwise the button keeps the icon set
     * in the layout.
     */
    private void setupButtonIcon(String packageName, MaterialButton button){
        PackageManager manager = getPackageManager();

        // getPackageGids throws PackageManager.NameNotFoundException for an unknown package, so
        // reaching the lines below means the app is installed; the empty catch leaves the button
        // unchanged.
        try {
            //lanca excecao se o pacote nao estiver instalado
            manager.getPackageGids(packageName);

            //instalado
            int installedColor = Color.parseColor("#FF33B5E5");
            button.setIconResource(R.drawable.ic_action_check_box_green);
            button.setIconTint(ColorStateList.valueOf(installedColor));
        }catch (Exception ex){

        }
    }

    /**
     * The touch listener returns util.clickButtonEffect's result: when that is true the touch
     * counts as consumed and the button's own click handling, including the checkApp listener, is
     * skipped.
     */
    private void btnFieldEffect(MaterialButton button){
        button.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return util.clickButtonEffect(v,event);
                    }
                }
        );
    }


    /**
     * finish() runs for any selected item, so every option closes the screen, not only the home
     * arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //caso selecione o icone de voltar
        finish();
        return super.onOptionsItemSelected(item);
    }

}
