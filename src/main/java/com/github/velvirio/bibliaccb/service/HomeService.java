/*
 * Builds reading progress summaries for the home screen and runs a sequence of startup messages
 * keyed by a stored message index. centralMessage takes the index: 0 shows the news message, 1 to
 * 6 promote companion apps, and any higher value shows the social media alert and stores -1, which
 * stops the sequence. At each step the code either shows a dialog and saves the next index, or
 * recurses straight to the next index when the app is already installed or not listed as
 * available. availableAppsIds, set through setAvailableAppsIds, chooses which switch method runs.
 * saveMessageId writes each index both to the session and through SettingOperations.
 */
package com.github.velvirio.bibliaccb.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.ReadingProgress;
import com.github.velvirio.bibliaccb.model.ReadingProgressList;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomeService {
    private Context mContext;
    /**
     * Activity that hosts the dialogs built by the alert methods.
     */
    private Activity mClassActivity;
    private SessionApplication sessionApp;
    private Util mUtil;
    /**
     * Starts empty, so switchAppsWithNoValidation is used until setAvailableAppsIds supplies a
     * non-empty list.
     */
    private List<Integer> availableAppsIds = new ArrayList<>();

    public HomeService(Context mContext, Activity mClassActivity, SessionApplication sessionApp, Util mUtil){
        this.mContext = mContext;
        this.mClassActivity = mClassActivity;
        this.sessionApp = sessionApp;
        this.mUtil = mUtil;
    }

    /**
     * Treats each index of the reading progress list as a book ordination and pairs it with that
     * book's count of read chapters. In normal order, one entry is made per progress item, in
     * index order. Otherwise, entries follow the order of books, and any book whose ordination has
     * no matching index is skipped; for example, books with ordinations 39 and 0 yield entries for
     * 39 and then 0.
     */
    public List<ReadingProgressList> buildReadingProgressList(List<Book> books){
        ReadingProgressService readingProgressService = new ReadingProgressService();
        List<ReadingProgress> readList = readingProgressService.selectAll();
        List<ReadingProgressList> listReturn = new ArrayList<>();
        if (sessionApp.isNormalOrder()) {
            for (int i=0; i < readList.size(); i++){
                ReadingProgress readProgress = readList.get(i);
                ReadingProgressList readListAux = new ReadingProgressList(i, readProgress.getChapters().size());
                listReturn.add(readListAux);
            }
        }else{
            for(Book book : books) {
                // Linear search that amounts to checking that the ordination is a valid index of
                // readList.
                for(int i=0; i < readList.size(); i++){
                    if (book.getOrdination() == i){
                        ReadingProgress readProgress = readList.get(i);
                        ReadingProgressList readListAux = new ReadingProgressList(i, readProgress.getChapters().size());
                        listReturn.add(readListAux);
                        break;
                    }
                }
            }

        }
        return listReturn;
    }

    public void centralMessage(int messageId, boolean isLargeMessage) {
        // A negative index, as saved after the social alert, disables all messages.
        if (messageId > -1) {
            if (messageId == 0) { // exibe a primeira mensagem obrigatoriamente
                try {
                    mUtil.messageNews();
                    // The prefix increment saves 1, so the news message is shown only once.
                    saveMessageId(++messageId);
                } catch (Exception e) {
                    // The index still advances when the news message fails, so the failure is not
                    // retried on every call.
                    saveMessageId(++messageId);
                }
            } else {
                int aux = 0; // exibe as demais randomicamente
                if (isLargeMessage) {
                    // nextInt(5) returns 0 to 4, so with large messages the sequence advances on
                    // about one call in five; otherwise it advances on every call.
                    aux = new Random().nextInt(5);
                }
                if (aux == 0) {
                    try { // central de recomendação de apps
                        // A null or empty list falls back to the variant with no availability
                        // check.
                        if (availableAppsIds != null && availableAppsIds.size() > 0){
                            switchAppsWithValidation(messageId);
                        }else{
                            switchAppsWithNoValidation(messageId);
                        }

                    } catch (Exception e) {
                        // messageId here is still the value this call received, because the
                        // increments inside the switch methods change only their own parameter
                        // copies; the index therefore moves one step past the step that failed.
                        saveMessageId(++messageId);
                    }
                }
            }
        }
    }

    /**
     * Each index from 1 to 6 is tied to one package. If that package is installed, the method
     * recurses to the next index without saving. If not, it shows that app's dialog and saves
     * index plus one. For example, index 2 with its app installed and the app for index 3 missing
     * ends with alertDownloadPiano shown and 4 saved.
     */
    private void switchAppsWithNoValidation(int messageId) {
        if (messageId == 1) { // Relatorio CCB
            if (mUtil.isPackageInstalled("com.example.relatorioccb")) {
                // The recursive call passes false, so skipping an installed app never triggers the
                // random one-in-five check again.
                centralMessage(++messageId, false);
            } else {
                alertDownloadRelatorio();
                saveMessageId(++messageId);
            }
        } else if (messageId == 2) { // Hinário 5 ccb
            if (mUtil.isPackageInstalled("com.example.hinarioccb5")) {
                centralMessage(++messageId, false);
            } else {
                alertDownloadHinario();
                saveMessageId(++messageId);
            }
        } else if (messageId == 3) { // App Piano ccb
            if (mUtil.isPackageInstalled("com.example.pianoccb")) {
                centralMessage(++messageId, false);
            } else {
                alertDownloadPiano();
                saveMessageId(++messageId);
            }
        } else if (messageId == 4) { // Daily Versiculo
            if (mUtil.isPackageInstalled("com.dailyversicle")) {
                centralMessage(++messageId, false);
            } else {
                mUtil.alertDownloadDailyVersicle();
                saveMessageId(++messageId);
            }
        } else if (messageId == 5) { // Wallpapers CCB
            if (mUtil.isPackageInstalled("com.example.papeldeparedeccb")) {
                centralMessage(++messageId, false);
            } else {
                alertDownloadWallpaper();
                saveMessageId(++messageId);
            }
        }else if (messageId == 6) { // Bible CCUS
            if (mUtil.isPackageInstalled("com.bibleccus")) {
                centralMessage(++messageId, false);
            } else {
                alertDownloadBibleCcus();
                saveMessageId(++messageId);
            }
        } else { // alerta sobre as redes sociais
            mUtil.alertSocial();
            saveMessageId(-1);
        }
    }

    /**
     * Same chain as switchAppsWithNoValidation, but indexes 1, 2, 3, 5 and 6 are also skipped when
     * availableAppsIds lacks the values 1, 3, 5, 4 and 11 respectively. Index 4 has no
     * availability check and only tests whether the app is installed.
     */
    private void switchAppsWithValidation(int messageId) {
        if (messageId == 1) {  // RELATORIO CCB
            if (availableAppsIds.indexOf(1) == -1) {
                centralMessage(++messageId, false); // Pula mensagem de download
            } else if (mUtil.isPackageInstalled("com.example.relatorioccb")) {
                centralMessage(++messageId, false);
            } else {
                alertDownloadRelatorio();
                saveMessageId(++messageId);
            }
        } else if (messageId == 2) { //  Hinario 5
            if (availableAppsIds.indexOf(3) == -1) {
                centralMessage(++messageId, false); // Pula mensagem de download
            } else if (mUtil.isPackageInstalled("com.example.hinarioccb5")) {
                centralMessage(++messageId, false);
            } else {
                alertDownloadHinario();
                saveMessageId(++messageId);
            }
        } else if (messageId == 3) { //  Piano ccb
            if (availableAppsIds.indexOf(5) == -1) {
                centralMessage(++messageId, false); // Pula mensagem de download
            } else if (mUtil.isPackageInstalled("com.example.pianoccb")) {
                centralMessage(++messageId, false);
            } else {
                alertDownloadPiano();
                saveMessageId(++messageId);
            }
        } else if (messageId == 4) { // Daily Versiculo
            // Unlike the other steps, this one does not consult availableAppsIds.
            if (mUtil.isPackageInstalled("com.dailyversicle")) {
                centralMessage(++messageId, false);
            } else {
                mUtil.alertDownloadDailyVersicle();
                saveMessageId(++messageId);
            }
        } else if (messageId == 5) {  //  Wallpapers CCB
            if (availableAppsIds.indexOf(4) == -1) {
                centralMessage(++messageId, false); // Pula mensagem de download
            } else if (mUtil.isPackageInstalled("com.example.papeldeparedeccb")) {
                centralMessage(++messageId, false);
            } else {
                alertDownloadWallpaper();
                saveMessageId(++messageId);
            }
        } else if (messageId == 6) { // Bible CCUS
            if (availableAppsIds.indexOf(11) == -1) {
                centralMessage(++messageId, false); // Pula mensagem de download
            } else if (mUtil.isPackageInstalled("com.bibleccus")) {
                centralMessage(++messageId, false);
            } else {
                alertDownloadBibleCcus();
                saveMessageId(++messageId);
            }
        } else { // alerta sobre as redes sociais
            mUtil.alertSocial();
            saveMessageId(-1);
        }
    }

    /**
     * Updates the in-memory session value and the stored messageId setting together, so both hold
     * the same index.
     */
    private void saveMessageId(int messageId){
        sessionApp.setMessageId(messageId);
        SettingOperations settingOperations = new SettingOperations();
        settingOperations.genericUpdateInt(mContext, "messageId", messageId);
    }

    /**
     * show() returns at once, so the caller saves the next index before the user answers; the
     * sequence advances whether or not the app is downloaded. The negative button only dismisses
     * the dialog.
     */
    public void alertDownloadHinario() {
        new MaterialAlertDialogBuilder(mClassActivity)
                .setIcon(R.drawable.hinario5_icon)
                .setTitle("Hinário CCB 5 com cifras!")
                .setMessage("* Agora com cifras para violão, Hinário em imagens e todas as tonalidades para músicos!\n"
                        + "* Escute os 480 hinos e coros no 'Música CCB' sem parar;\n" +
                        "* Monte sua orquestra com mais de 120 instrumentos e organize dentre soprano, contralto, tenor e baixo;\n" +
                        "* Gerencie o andamento dos hinos, introdução opcional e muito mais!" +
                        "\n\nBaixe já e compartilhe com os mais próximos!\n")
                .setPositiveButton("Baixar Hinário CCB 5", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mUtil.downloadApp("com.example.hinarioccb5");
                    }
                })
                .setNegativeButton("Continuar", null).show();
    }

    /**
     * Built the same way as alertDownloadHinario; the positive button passes this app's package to
     * mUtil.downloadApp.
     */
    public void alertDownloadRelatorio() {
        new MaterialAlertDialogBuilder(mClassActivity)
                .setIcon(R.drawable.relatorio_icon)
                .setTitle("Relatório CCB 2021/2022 com fotos!")
                .setMessage("* Veja fotos das igrejas e encontre-as próximo a você no mapa via GPS;\n * Veja as mais visitadas no Brasil e no Mundo; Marque as que você já visitou;\n * Anote Palavras enviadas na congregação, receba notificações de cultos e muito mais!"
                        + "\n\nBaixe já e compartilhe com os mais próximos!\n")
                .setPositiveButton("Baixar Relatório CCB", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mUtil.downloadApp("com.example.relatorioccb");
                    }
                })
                .setNegativeButton("Continuar", null).show();
    }

    /**
     * Same dialog pattern; the positive button starts the download of the package tied to index 3.
     */
    private void alertDownloadPiano() {
        new MaterialAlertDialogBuilder(mClassActivity)
                .setIcon(R.drawable.pianoccb)
                .setTitle("App Piano CCB")
                .setMessage("* Toque os 480 hinos e aprenda se divertindo com este aplicativo inovador;\n"
                        + "* Mais de 120 instrumentos para você misturar e combinar com as vozes soprano, contralto, tenor e baixo;\n" +
                        "* Acumule estrelas e rubis em cada canção!"
                        + "\n\nBaixe já e compartilhe com os mais próximos!\n")
                .setPositiveButton("Baixar Piano CCB", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mUtil.downloadApp("com.example.pianoccb");
                    }
                })
                .setNegativeButton("Continuar", null).show();
    }

    /**
     * Same dialog pattern; the positive button starts the download of the package tied to index 5.
     */
    private void alertDownloadWallpaper() {
        new MaterialAlertDialogBuilder(mClassActivity)
                .setIcon(R.drawable.wallpaper_icon)
                .setTitle("App Wallpaper CCB")
                .setMessage("* Veja Papéis de paredes de versículos bíblicos, casas de oração, Relatório CCB e das nossas redes sociais!\n"
                        + "* Todo conteúdo é atualizado diariamente por diversas fontes, inclusive dos próprios irmãos e usuários;\n" +
                        "* Imagens Offline e Online;\n" +
                        "\nBaixe já e compartilhe com os mais próximos!\n")
                .setPositiveButton("Baixar Wallpaper CCB", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mUtil.downloadApp("com.example.papeldeparedeccb");
                    }
                })
                .setNegativeButton("Continuar", null).show();
    }

    /**
     * Same dialog pattern; the positive button starts the download of the package tied to index 6.
     */
    private void alertDownloadBibleCcus() {
        new MaterialAlertDialogBuilder(mClassActivity)
                .setIcon(R.drawable.bible_ccus)
                .setTitle("Novo app 'Bible CCUS'!")
                .setMessage("É a Biblia CCB em inglês :)\n\n" +
                        "* Traduzimos a versão original do português para o inglês,  contendo os mesmos recursos: favoritos, notificações, notas, mapas, aúdio e mais! \n" +
                        "* Disponível para PlayStore e AppStore(iphone)\n" +
                        "\nBaixe já e compartilhe com os mais próximos!\n")
                .setPositiveButton("Baixar agora", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mUtil.downloadApp("com.bibleccus");
                    }
                })
                .setNegativeButton("Continuar", null).show();
    }

    /**
     * Stores the given list itself. A null or empty list makes centralMessage use the variant
     * without availability checks.
     */
    public void setAvailableAppsIds(List<Integer> availableAppsIds) {
        this.availableAppsIds = availableAppsIds;
    }
}
