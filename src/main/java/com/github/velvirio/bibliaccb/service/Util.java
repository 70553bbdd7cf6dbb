package com.github.velvirio.bibliaccb.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.Collator;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Util extends Activity{


    private AdView adView;

    /**
     * Permite criação dos anúncios, caso exista conexão com a Internet.
     *
     * @param classActivity Primeiro parâmetro.
     * @param relativeLayout Segundo parâmetro.
     * @param connectivityManager Terceiro parâmetro.
     */
    public void admob(Activity classActivity, RelativeLayout relativeLayout, ConnectivityManager connectivityManager){

        // With no connection the ad container is hidden so it takes no space in the layout.
        if(this.connectedToInternet(connectivityManager)) {
            this.adView = new AdView(classActivity);
            AdRequest adRequest = new AdRequest.Builder().build();

            this.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            this.adView.setAdSize(AdSize.SMART_BANNER);

            // The view is attached to the layout before the request is loaded.
            relativeLayout.addView(this.adView);

            this.adView.loadAd(adRequest);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Verifica se existe conexão com a Internet.
     *
     * @param connectivityManager Primeiro parâmetro.
     * @return boolean Retorna se existe ou não conexão com Internet.
     */
    public boolean connectedToInternet(ConnectivityManager connectivityManager){

        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = connectivityManager;
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        // Only networks typed WIFI or MOBILE count, compared without case. A connected network of
        // any other type leaves the result false.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;

    }

    /**
     * Envio de Email (Sugestões) do App, para a equipe de desenvolvimento.
     *
     * @param classActivity Primeiro parâmetro.
     */
    public void sendEmail(Activity classActivity) {
        Context context = classActivity.getApplicationContext();
        Intent i = new Intent(Intent.ACTION_SEND);
        // The activity is started from the application context, which is not an Activity, so
        // Android requires a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The rfc822 type narrows the matching apps to ones that handle email messages.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Bíblia CCB Android - Sugestões/Opiniões");
        i.putExtra(Intent.EXTRA_TEXT, "A paz de Deus,\n\n");
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(classActivity, "Não existe gerenciador de email para o envio.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cria um Alerta.
     *
     * @param title Primeiro parâmetro.
     * @param mymessage Segundo parâmetro.
     * @param classActivity Terceiro parâmetro.
     */
    public void alertbox(String title, String  mymessage, Activity classActivity) {
        new AlertDialog.Builder(classActivity)
                .setTitle(title)
                .setMessage(mymessage)
                .setNeutralButton("Ok, obrigado", new DialogInterface.OnClickListener() {
                    // Nothing to do here, since a dialog button click already dismisses the
                    // dialog.
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    /**
     * Central de Mensagens.
     * Cria uma mensagem no centro do sistema.
     *
     * @param mensagemToast Texto da mensagem.
     * @param length Duração da mensagem.
     * @param classeActivity Contexto onde a mensagem é exibida.
     */
    public void messageCenter(String mensagemToast, int length, Context classeActivity){
        Toast toast= Toast.makeText(classeActivity, mensagemToast, length);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Central de Mensagens.
     * Cria uma mensagem na parte de baixo do sistema.
     *
     * @param mensagemToast Texto da mensagem.
     * @param length Duração da mensagem.
     * @param classeActivity Contexto onde a mensagem é exibida.
     */
    public void messageBottom(String mensagemToast, int length, Context classeActivity){
        Toast toast= Toast.makeText(classeActivity, mensagemToast, length);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * Gerenciador de links.
     * Serve para gerenciar links na aplicação.
     *
     * @param httpAddress Endereço URL.
     * @return Intent Intent para abrir o endereço informado.
     */
    public Intent linkTo(String httpAddress){
        // Only builds the intent; the caller must start it. Uri.parse does not validate the
        // address.
        return new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(httpAddress));
    }

    /**
     * Verifica se a tela está em full screen ou não.
     *
     * @param classActivity Classe ativa.
     */
    public boolean isFullScreen(Activity classActivity) {
        return ((classActivity.getWindow().getAttributes().flags) & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Ação para alternar entre tela cheia e tamanho normal.
     *
     * @param classActivity Classe ativa.
     */
    public void toggleScreen(Activity classActivity, MenuItem resize, SessionApplication sessionApp){

        WindowManager.LayoutParams attrs = classActivity.getWindow().getAttributes();
        // XOR flips the fullscreen bit either way, so the same call enters and leaves fullscreen.
        // The attributes must be written back before isFullScreen reads them, or the icon and
        // session flag would show the old state.
        attrs.flags ^= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        classActivity.getWindow().setAttributes(attrs);

        // The icon shows the action the next tap will do, so fullscreen gets the "return" icon. A
        // null menu item skips only the icon; the session flag is always updated.
        if (isFullScreen(classActivity)) {
            if (resize != null) {
                resize.setIcon(R.drawable.ic_action_return_from_full_screen);
            }
            sessionApp.setFullScreen(true);
        } else {
            if (resize != null) {
                resize.setIcon(R.drawable.ic_action_full_screen);
            }
            sessionApp.setFullScreen(false);
        }

    }

    /**
     * Função que serve para ordenar uma lista.
     *
     * @param list Lista de textos.
     */
    public void sortList(List<String> list){
        // PRIMARY strength ignores case and accents, so "Êxodo" and "exodo" compare equal and keep
        // their input order. Sorting is in place, so the list must be mutable.
        Collator usCollator = Collator.getInstance(Locale.US);
        usCollator.setStrength(Collator.PRIMARY);
        Collections.sort(list, usCollator);
    }

    /**
     * Função que recupera um TypeFace dado um id.
     *
     * @param fontFamilyId Id do TypeFace.
     * @return Typeface TypeFace recuperado dado um id.
     */
    public Typeface getTypeFaceById(int fontFamilyId){
        // Ids match getFontIdByName, so null maps to "Nenhuma", then 0, then null again. Id 0 and
        // any unknown id both give null.
        Typeface tp;
        switch (fontFamilyId){
            case 0: tp = null; break;
            case 1: tp = Typeface.DEFAULT; break;
            case 2: tp = Typeface.MONOSPACE; break;
            case 3: tp = Typeface.SANS_SERIF; break;
            case 4: tp = Typeface.SERIF; break;
            default: tp = null; break;
        }
        return tp;
    }

    /**
     * Função que recupera um String dado um TypeFace.
     *
     * @param typeFace TypeFace.
     * @return String TypeFace no formato de String.
     */
    public String getFontFamilyByType(Typeface typeFace) {
        String fontFamilyName = "Nenhuma";

        // Compares references, so only these four shared constants match. Any other Typeface,
        // including one built from the same family, falls back to "Nenhuma".
        if(typeFace == Typeface.DEFAULT){
            fontFamilyName = "Default";
        } else if(typeFace == Typeface.MONOSPACE){
            fontFamilyName = "Monospace";
        } else if(typeFace == Typeface.SANS_SERIF){
            fontFamilyName = "SansSerif";
        } else if(typeFace == Typeface.SERIF){
            fontFamilyName = "Serif";
        }

        return fontFamilyName;
    }

    /**
     * Função que retorna um id dado um nome de fonte.
     *
     * @param fontFamilyName Nome da fonte.
     * @return int Id da fonte.
     */
    public int getFontIdByName(String fontFamilyName){

        int fontId;

        // A switch on a String throws NullPointerException for a null name. Unknown names fall
        // back to 0, the same id as "Nenhuma".
        switch (fontFamilyName){
            case "Nenhuma": fontId = 0; break;
            case "Default": fontId = 1; break;
            case "Monospace": fontId = 2; break;
            case "SansSerif": fontId = 3; break;
            case "Serif": fontId = 4; break;
            default: fontId = 0; break;
        }

        return fontId;
    }

}
