/*
 * Shows an about menu as a list of nine entries with icons, where each click runs a sharing,
 * rating, contact, social or link action. onCreate builds the helpers, hands an inflated native ad
 * layout to the ad service, fills the list and then attaches the click listener; displayListView
 * must run first because it assigns listView. onStart reapplies the divider and full-screen
 * settings from the shared SessionApplication each time the screen becomes visible. A boolean
 * intent extra can make the screen start the share action shortly after it opens.
 */
package com.github.velvirio.bibliaccb;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.adapter.AdapterListAbout;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AboutActivity extends AppCompatActivity{

    /**
     * Application-wide settings object, read for the divider, full-screen and color choices.
     */
    private SessionApplication sessionApp;
    private ListView listView;
    private Global global;
    private Util util;
    private AdapterListAbout adapterListAbout;
    /**
     * Inflated without a parent so that the adapter can place it inside the list itself.
     */
    private LinearLayout nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The cast holds only while the manifest registers SessionApplication as the application
        // class, or it throws ClassCastException here.
        sessionApp = (SessionApplication) getApplicationContext();
        global = new Global(sessionApp,this);
        util = new Util(this);

        // The ad request is started before the adapter exists, and the same layout instance is
        // passed to the adapter, so the list shows whatever the service has put in it.
        nativeAd = (LinearLayout) getLayoutInflater().inflate(R.layout.ad_unified, null);
        AdmobService admobService = new AdmobService(this);
        admobService.nativeAdvancedAd(this.sessionApp, this.nativeAd);

        // Order matters: buildOnClickListView dereferences listView, which displayListView
        // assigns.
        displayListView();
        buildOnClickListView();

        //mostrar o botao de voltar na pagina de about
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked in onStart rather than onCreate so that a setting changed on another screen
        // takes effect on return; when it is off, setting the divider to null hides the row
        // separators.
        if(!sessionApp.isLineDivision()){
            listView.setDivider(null);
        }
        // Also reapplied on every start, since leaving the screen can restore the system bars.
        if(sessionApp.isFullScreen()){
            //fullscreen
            util.setFullScreen();
        }
    }

    //preenche o listview
    private void displayListView(){
        listView = (ListView)findViewById(R.id.menuList);

        // Kept parallel with imglist: index i holds both the label and the icon of row i, and the
        // click branches below use the same indexes, so all three must be reordered together.
        String menuNames[] = new String[]{
            "Sobre", "Doutrina", "Compartilhar", "Email/Contato", "Avaliar", "Instagram",
            "Facebook", "Site do Desenvolvedor","Política de Privacidade"
        };

        // Must have the same length as menuNames, one icon per label.
        int imglist[] = new int[]{
                R.drawable.ic_action_info_dark, R.drawable.ic_action_book_dark,
                R.drawable.ic_action_share_dark, R.drawable.ic_action_send_dark,
                R.drawable.ic_action_star_dark, R.drawable.ic_action_photo_camera,
                R.drawable.ic_action_facebook_dark,R.drawable.ic_action_public,
                R.drawable.ic_action_gavel
        };

        // color dark theme
        if(sessionApp.isInvertColor()){
            // Dark mode only changes the root background; row colors are left to the adapter,
            // which also receives sessionApp.
            View linearAbout = findViewById(R.id.relativeLayout);
            linearAbout.setBackgroundColor(Color.parseColor("#000000"));
        }

        //cria o adapater
        adapterListAbout = new AdapterListAbout(this, menuNames, imglist, sessionApp, nativeAd);

        //define o adapter para a lista
        listView.setAdapter(adapterListAbout);

        //Configura para observar a digitacao
        listView.setTextFilterEnabled(true);

        //acionar o compartilhar
        boolean isStartShare = getIntent().getBooleanExtra("startShare",false);
        // With the extra set, for example by a caller wanting a direct share, the share runs 250
        // ms later on the thread that created the Handler (here the main thread), so the sheet
        // opens over this screen once it is laid out.
        if(isStartShare){
            //atraso para abrir o compartilhamento no fundo da tela
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    global.shareBiblia();
                }
            }, 250); //milliseconds
        }
        //fim da configuracao de compartilhar
    }

    //acao executada a cada clique no listview
    private void buildOnClickListView(){

        //join the listview
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
                // Positions 0 to 8 match the menuNames order; any other position matches no branch
                // and the click does nothing.
                if(listPosition == 0){
                     //sobre
                    global.alertbox();
                } else if (listPosition == 1) {
                    //doutrina
                    global.navigateToController(DoctrineActivity.class);
                } else if (listPosition == 2) {
                    //compartilhar
                    global.shareBiblia();
                } else if (listPosition == 3) {
                    //enviar email
                    util.sendEmail();
                } else if (listPosition == 4) {
                    //avaliar
                    global.rateBible();
                } else if (listPosition == 5) {
                    //abrir o instagram
                    util.openInstagram();
                } else if (listPosition == 6) {
                    //abrir o facebook
                    util.openFacebook();
                } else if (listPosition == 7){
                    //abrir o site do desenvolvedor
                    try{
                        // startActivity throws ActivityNotFoundException when no app can open the
                        // link, which the catch turns into a snackbar instead of a crash.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://developer.example/"));
                        startActivity(intent);
                    }catch (Exception e){
                        util.snackBar(listView,"Não foi possível abrir o link no momento");
                    }
                } else if (listPosition == 8){
                    //Política de Privacidade
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://developer.example/privacy_policies?app=BibliaCCBAndroid"));
                        startActivity(intent);
                    }catch (Exception e){
                        util.snackBar(listView,"Não foi possível abrir o link no momento");
                    }
                }

            }
        });

    }

    /**
     * Anunciar sellado
     * **/
    private void adSelling(){
        // Builds a cancelable dialog whose neutral button starts the email flow and whose positive
        // button opens a chat link; cancelling runs an empty listener, so it only dismisses.
        new MaterialAlertDialogBuilder(this)
                .setTitle("Seu Anúncio, Banner, Logo, Mensagem, Site e Empresa.")
                .setCancelable(true)
                .setMessage("Alcance mais pessoas e ofereça seu produto ou serviço nos Aplicativos!\n\n" +
                        "- Bíblia CCB\n" +
                        "- Relatório CCB\n" +
                        "- Hinário CCB 5\n" +
                        "- Papel de Parede CCB\n" +
                        "- Piano CCB 5\n\n"+
                        "Mais de 1.000.000 de downloads e 300.000 usuários ativos na PlayStore e na Apple;\n\n"+
                        "Envie email para 'contato@developer.example' ou entre em contato imediato no whatsapp: (00)00000-0000;")
                .setNeutralButton("Email", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        util.sendEmail();
                    }
                })
                .setPositiveButton("WhatsApp", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        contactWhatsapp();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }

    /**
     * Contactar via whatsapp
     **/
    private void contactWhatsapp(){
        try {
            // The phone number and text are joined into the URL as plain strings; the text is not
            // URL-encoded here and is left to Uri.parse.
            String contact = "5500000000000";
            String url = "http://api.whatsapp.com/send?phone=" + contact + "&text=" + "Olá, gostaria de conversar sobre anúncios nos aplicativos CCB!";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }catch (Exception e){
            util.snackBar(listView,"Não foi possível abrir o whatsapp automáticamente. Contate (00)00000-0000.");
        }
    }


    /**
     * Every menu item, not only the back arrow, closes the screen, because finish() is called
     * before anything checks item's id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //caso selecione o icone de voltar
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void toggleRadioType(View view) {
    }
}
