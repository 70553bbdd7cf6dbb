/*
 * Keeps the app's local record of Google Play Billing purchases in step with what the billing
 * client reports, and drives the subscription screen's views and alerts. checkIsSubscribed
 * connects a billing client with this object as purchase listener, then either restores every
 * bought product and subscription (checkAllBoughts) or reconciles only the subscription
 * (getPurchasedSubs), which leads to resumeLocalSubscription or cancelLocalSubscription. These
 * write each flag twice, into SessionApplication in memory and through SettingOperations into
 * stored settings, then call configureAdsAndFeatures.
 */
package com.github.velvirio.bibliaccb.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.github.velvirio.bibliaccb.HomeActivity;
import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.api.CcbAppsApi;
import com.github.velvirio.bibliaccb.api.CcbAppsApiErrors;
import com.github.velvirio.bibliaccb.model.Message;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the PurchasesUpdatedListener of the client built in checkIsSubscribed, so
 * onPurchasesUpdated receives that connection's purchase results.
 */
public class InAppService implements PurchasesUpdatedListener {

    private Context mContext;
    private Activity classActivity;

    private SessionApplication sessionApp;
    private Util util;
    private SettingOperations settingOperations = new SettingOperations();

    /**
     * Product ids as returned by Purchase.getSku. The two one-time ids are matched in
     * checkAllBoughts. The semester and year ids pick the period label, and any other subscription
     * id falls back to the monthly label.
     */
    private static final String ITEM_SKU_ADSBAR = "com.github.velvirio.bibliaccb.ads_bar";
    private static final String ITEM_SKU_MOREFEATURES = "com.github.velvirio.bibliaccb.more_features";
    private static final String ITEM_SKU_SUBSCRIPTION = "signature";
    private static final String ITEM_SKU_SUBSCRIPTION_SEMESTER = "subscription_semester";
    private static final String ITEM_SKU_SUBSCRIPTION_YEAR = "subscription_year";

    /**
     * Set only by checkIsSubscribed, so the query and acknowledge steps need that call to have run
     * first.
     */
    private com.android.billingclient.api.BillingClient mBillingClient;

    public InAppService() {}

    /**
     * Only this constructor sets the context, activity, session and Util that the other methods
     * read; the no-argument one leaves them null.
     */
    public InAppService(SessionApplication sessionApp, Context mContext, Activity classActivity) {
        this.sessionApp = sessionApp;
        this.mContext = mContext;
        this.classActivity = classActivity;
        util = new Util(classActivity);
    }

    /**
     * Sets the starting visibility from the subscription state, then lets the two tabs swap
     * between the subscription and restore panels.
     */
    public void setupFields() {
        setupViewVisibility();

        TabLayout tabLayout = (TabLayout) classActivity.findViewById(R.id.tabs);
        final LinearLayout llSubscription = (LinearLayout) classActivity.findViewById(R.id.linear_layout_subscription);
        final LinearLayout llRestore = (LinearLayout) classActivity.findViewById(R.id.linear_layout_restore);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();

                // Position 0 shows the subscription panel and 1 the restore panel; any other
                // position leaves both as they are.
                switch (tabPosition) {
                    case 0:
                        llSubscription.setVisibility(View.VISIBLE);
                        llRestore.setVisibility(View.GONE);
                        break;
                    case 1:
                        llSubscription.setVisibility(View.GONE);
                        llRestore.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public void setupViewVisibility() {
        CardView cardViewBuy = (CardView) classActivity.findViewById(R.id.card_view_buy);
        CardView cardViewActive = (CardView) classActivity.findViewById(R.id.card_view_active);
        LinearLayout layoutBuy = (LinearLayout) classActivity.findViewById(R.id.layout_buy);
        LinearLayout layoutBuySemester = (LinearLayout) classActivity.findViewById(R.id.layout_buy_semester);
        LinearLayout layoutBuyYear = (LinearLayout) classActivity.findViewById(R.id.layout_buy_year);
        LinearLayout layoutCancel = (LinearLayout) classActivity.findViewById(R.id.layout_cancel);

        // A subscribed user sees the cancel option and an active card with purchase date and
        // period label. Otherwise the three buy options and the buy card show and the active card
        // is hidden. The status text is read from the session, so setupUserSubscription must have
        // run for date and type to be filled.
        if (sessionApp.isSubscribed()) {
            layoutBuy.setVisibility(View.GONE);
            layoutBuySemester.setVisibility(View.GONE);
            layoutBuyYear.setVisibility(View.GONE);
            cardViewBuy.setVisibility(View.GONE);
            layoutCancel.setVisibility(View.VISIBLE);
            cardViewActive.setVisibility(View.VISIBLE);
            TextView textViewActiveDescription = (TextView) classActivity.findViewById(R.id.text_view_active_description);
            String strActiveStatus = "Situação: Ativo \nCompra: " + sessionApp.getSubscribeDate() + "\nRenovação: " + sessionApp.getSubscribeType();
            textViewActiveDescription.setText(strActiveStatus);
        } else {
            layoutBuy.setVisibility(View.VISIBLE);
            layoutBuySemester.setVisibility(View.VISIBLE);
            layoutBuyYear.setVisibility(View.VISIBLE);
            cardViewBuy.setVisibility(View.VISIBLE);
            layoutCancel.setVisibility(View.GONE);
            cardViewActive.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the ad-bar product bought both in the session and in stored settings, so the state
     * survives a restart.
     */
    public void setupUserBoughtInappAdsBar() {
        sessionApp.setInappAdsBar(true);
        settingOperations.genericUpdateBoolean(mContext,"inAppAdBar", true);
    }

    /**
     * Same two-place update as setupUserBoughtInappAdsBar, for the more-features product.
     */
    public void setupUserBoughtMoreFeatures() {
        sessionApp.setInappMoreFeatures(true);
        settingOperations.genericUpdateBoolean(mContext, "inAppMoreFeatures", true);
    }

    /**
     * Records an active subscription from a purchase. The date is the purchase time in
     * milliseconds formatted by Util, and type is the period label (Mensal, Semestral or Anual
     * from the callers here). Clearing pausedCanceled is what stops getPurchasedSubs and
     * onPurchasesUpdated from calling resumeLocalSubscription again.
     */
    public void setupUserSubscription(Purchase purchase, String type) {
        sessionApp.setSubscribed(true);
        sessionApp.setSubscribeDate(util.getDateByMillis(purchase.getPurchaseTime()));
        sessionApp.setSubscribeType(type);

        sessionApp.setPausedCanceled(false);
        settingOperations.genericUpdateBoolean(mContext, "subscribed", true);
        settingOperations.genericUpdateBoolean(mContext, "pausedCanceled", false);
        // The stored strings are read back from the session, so both copies hold the same
        // formatted date.
        settingOperations.genericUpdateString(mContext, "subscribeDate", sessionApp.getSubscribeDate());
        settingOperations.genericUpdateString(mContext, "subscribeType", sessionApp.getSubscribeType());
    }

    /**
     * Prepends a message to the list stored under "messages" in Paper, so the newest comes first.
     * A missing list starts empty, and any storage failure is ignored.
     */
    public void sendMessageCancelled() {
        try {
            Message message = new Message("Assinatura encerrada", "Assinatura não renovada, cartão de crédito inválido ou cancelamento na Loja", 3);
            List<Message> list = Paper.book().read("messages", new ArrayList<Message>());
            list.add(0, message);
            Paper.book().write("messages", list);
        } catch (Exception e) {}
    }

    /**
     * Same prepend as sendMessageCancelled, with the success text.
     */
    public void sendMessageConcluded() {
        try {
            Message message = new Message("Assinatura concluída com sucesso! :)", "Obrigado por participar da manutenção deste aplicativo! Todos os recursos estão abertos para você!", 3);
            List<Message> list = Paper.book().read("messages", new ArrayList<Message>());
            list.add(0, message);
            Paper.book().write("messages", list);
        } catch (Exception e) {}
    }

    public void configureText(TextView tvSubscribe, TextView tvFeatures) {
        String text = "* Remoção de propagandas;\n" +
                "* Novos Mapas do Novo Testamento;\n" +
                "* Novos Mapas do Velho Testamento;\n" +
                "* Versículos favoritos sem limites;\n" +
                "* Notas em versículos sem limites;\n";
        tvFeatures.setText(text);
        tvSubscribe.setText("Assine e ajude a Biblia CCB com um pequeno valor mensal e aproveite recursos especiais:");

        // With inverted colors the heading is drawn white; otherwise its color is left unchanged.
        if (sessionApp.isInvertColor())
            tvSubscribe.setTextColor(Color.WHITE);
    }

    public void helpMessage() {
        String text = "* Você terá novos recursos e remoção de propagandas;<br>" +
                "* Você pode cancelar/pausar a qualquer momento;<br>" +
                "* Sua assinatura será renovada mensal, semestral ou anualmente;<br>" +
                "* Você terá até o final da assinatura vigente para utilizar o recurso livremente mesmo que cancele;<br>" +
                "* Alguns pagamentos podem demorar a ser processados pela PlayStore junto ao seu cartão de crédito<br>" +
                "* Restaure a qualquer momento pela opção 'Restaurar'<br>" +
                "* Para cancelar abra o aplicativo da PlayStore, no menu lateral selecione a opção 'Assinaturas', encontre a Biblia CCB e cancele;<br>";
        util.alertbox("Participe e contribua com a Biblia CCB! :)", text);
    }

    /**
     * Brings back a subscription that is seen again after a pause or cancel. It saves the
     * subscription locally with the label from getTypeName, refreshes ads and features, and
     * reports it with postSubscription code 1. It then shows a system notification and an in-app
     * alert with the same title. A failure in the notification or alert is swallowed after the
     * state is already saved.
     */
    public void resumeLocalSubscription(Purchase purchase) {
        setupUserSubscription(purchase, getTypeName(purchase));
        sessionApp.configureAdsAndFeatures();
        new CcbAppsApi(classActivity, sessionApp).postSubscription(purchase, 1);
        try {
            String title = "Assinatura " + sessionApp.getSubscribeType() + " reiniciada :)";
            notifyUpdate(title, "Bem-vindo de volta! Todos os recursos estão abertos para você.");
            String text = "Bem-vindo de volta! Todos os recursos estão abertos para você.";
            text += " <br><br>Reinicie o aplicativo para remoção definitiva dos anúncios;<br><br> Gerencie sua assinatura pelo menu 'Assinatura' ou na PlayStore.";
            util.alertbox(title, text);
        } catch (Exception e) {
        }
    }

    /*
     * Alert message if subscription is canceled
     * */
    private void alertCancelLocalSubscription(final int alertAttemptCode) {
        try {
            new MaterialAlertDialogBuilder(classActivity)
                    .setTitle("Assinatura pausada ou cancelada(" + sessionApp.getSubscribeType() + ")")
                    .setMessage(Html.fromHtml("Possíveis causas:<br><br>* Assinatura pausada;<br>* Assinatura não renovada(inspirou);<br>* Cartão de crédito inválido;<br>* Cancelamento na Loja;<br><br>Clique em 'Inscrições/ Playstore' para gerenciar suas assinaturas, continuar usufruindo de recursos especiais e ajudar a Bíblia CCB"))
                    .setPositiveButton("Inscrições/ Playstore", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Opens the Play Store subscriptions page through a VIEW intent; a
                                // failure to start it is ignored.
                                classActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
                            } catch (Exception e) {}
                        }
                    })
                    .setNegativeButton("Mais tarde", null)
                    .show();
        } catch(Exception e) {
            // Attempt 0 failing jumps to the main-thread attempt 2 and skips the delayed attempt
            // 1.
            if(alertAttemptCode == 0) {
                prepareCancelSubscriptionAlert(2);
            } else {
                new CcbAppsApiErrors(classActivity, sessionApp).sendError("InAppService alertCancelLocalSubscription - falha 2", e.getMessage(), "MaterialAlertDialogBuilder - alertAttemptCode: " + alertAttemptCode);
            }
        }
    }

    /*
    * In case of alert error, three attempt codes usage:
    * 0 - check if activity is still valid and call alert dialog
    * 1 - wait 2 seconds and try alert dialog
    * 2 - call alert dialog on the UI main thread
    *
    * In case of alert error on attempts 1 or 2, it will send a message error to API
    * */
    private void prepareCancelSubscriptionAlert(final int alertAttemptCode) {
        try {
            // Example: if the activity is finishing, attempt 0 moves to 1, which retries after
            // 2000 ms. If that dialog then fails, the failure is reported and not retried.
            if(alertAttemptCode == 0) {
                if(!classActivity.isFinishing()) {
                    alertCancelLocalSubscription(alertAttemptCode);
                } else {
                    prepareCancelSubscriptionAlert(alertAttemptCode+1);
                }
            } else if(alertAttemptCode == 1) {
                // The Handler is bound to the calling thread's looper, which runs the delayed
                // attempt.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertCancelLocalSubscription(alertAttemptCode);
                    }
                }, 2000);
            } else if(alertAttemptCode == 2) {
                classActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertCancelLocalSubscription(alertAttemptCode);
                    }
                });
            }

        } catch(Exception e) {
            // An exception while scheduling attempt 0 also falls back to the main-thread attempt
            // 2.
            if(alertAttemptCode == 0) {
                prepareCancelSubscriptionAlert(2);
            } else {
                new CcbAppsApiErrors(classActivity, sessionApp).sendError("InAppService prepareCancelSubscriptionAlert - falha 1", e.getMessage(), "MaterialAlertDialogBuilder - alertAttemptCode: " + alertAttemptCode);
            }
        }
    }

    /**
     * Turns the local record into a paused or canceled one. It queues the warning dialog, reports
     * code 2 with no purchase, and prepends the cancel message. It then clears subscription date
     * and type in the session and in stored settings. Setting pausedCanceledNotified true keeps
     * getPurchasedSubs from running this again on later empty results, until a subscription is
     * seen and the flag is reset.
     */
    public void cancelLocalSubscription() {
        prepareCancelSubscriptionAlert(0);
        new CcbAppsApi(classActivity, sessionApp).postSubscription(null, 2);
        sendMessageCancelled();

        sessionApp.setSubscribed(false);
        sessionApp.setPausedCanceled(true);
        sessionApp.setPausedCanceledNotified(true);
        sessionApp.setSubscribeDate("");
        sessionApp.setSubscribeType("");

        settingOperations.genericUpdateBoolean(mContext, "subscribed", false);
        settingOperations.genericUpdateBoolean(mContext, "pausedCanceled", true);
        settingOperations.genericUpdateBoolean(mContext, "pausedCanceledNotified", true);
        settingOperations.genericUpdateString(mContext, "subscribeDate", "");
        settingOperations.genericUpdateString(mContext, "subscribeType", "");

        // Runs last so ads and features follow the cleared flags.
        sessionApp.configureAdsAndFeatures();
    }

    /**
     * Builds a new billing client with pending purchases enabled and this object as listener, then
     * connects; without internet nothing is queried. versionUpdated is cleared when setup finishes
     * (OK or not), on disconnect and when offline. An exception while building or connecting is
     * only reported.
     */
    public void checkIsSubscribed() {
        if (util.connectedToInternet()) {
            try {
                mBillingClient = com.android.billingclient.api.BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // A version update triggers the full restore of one-time products and
                            // subscriptions; otherwise only the subscription state is reconciled.
                            if(sessionApp.isVersionUpdated()) {
                                checkAllBoughts();
                            } else {
                                getPurchasedSubs();
                            }
                        }
                        sessionApp.setVersionUpdated(false);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        sessionApp.setVersionUpdated(false);
                        Log.e("INAPP BILLING", "onBillingServiceDisconnected");
                    }
                });
            } catch(Exception e) {
                new CcbAppsApiErrors(classActivity, sessionApp).sendError("InAppService checkIsSubscribed", e.getMessage(), "Erro expeculativo... por que esta acontecendo?");
            }
        } else {
            sessionApp.setVersionUpdated(false);
        }
    }

    /**
     * Restores everything bought, using the billing client's cached queries. One-time purchases
     * count only when acknowledged and only for the two known ids. Each subscription whose id
     * passes util.isValid is saved with its period label: subscription_year gives Anual, and
     * signature or an unknown id gives Mensal. With several subscriptions, the session keeps the
     * last one processed.
     */
    private void checkAllBoughts() {
        Purchase.PurchasesResult queryPurchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        Purchase.PurchasesResult queryPurchaseResultSub = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if(queryPurchaseResult.getPurchasesList() != null) {
            for (Purchase purchase : queryPurchaseResult.getPurchasesList()) {
                if(purchase.isAcknowledged()) {
                    switch (purchase.getSku()) {
                        case ITEM_SKU_ADSBAR:
                            setupUserBoughtInappAdsBar();
                            break;
                        case ITEM_SKU_MOREFEATURES:
                            setupUserBoughtMoreFeatures();
                            break;
                    }
                }
            }
        }

        if(queryPurchaseResultSub.getPurchasesList() != null) {
            if(queryPurchaseResultSub.getPurchasesList().size() > 0) {
                for (Purchase purchase : queryPurchaseResultSub.getPurchasesList()) {
                    Log.e("SIGNATURE", purchase.getSku());
                    String sku = purchase.getSku();
                    if(util.isValid(sku)) {
                        String type = "Mensal";
                        if(sku.equals(ITEM_SKU_SUBSCRIPTION_SEMESTER)) {
                            type = "Semestral";
                        } else if(sku.equals(ITEM_SKU_SUBSCRIPTION_YEAR)) {
                            type = "Anual";
                        }
                        setupUserSubscription(purchase, type);
                    }
                }
            }
        }
        // Ads and features are applied once, after all purchases are written. setupAds runs only
        // when the activity is a HomeActivity; otherwise the cast throws and the exception is
        // ignored.
        sessionApp.configureAdsAndFeatures();
        try {
            ((HomeActivity) classActivity).setupAds();
        } catch(Exception e) { }
    }

    /**
     * Reconciles the subscription only. A null list leaves everything untouched, including
     * subscribeChecked. An empty list cancels locally unless that was already notified. A
     * non-empty list resumes from its last purchase if the local state was paused or canceled,
     * then resets pausedCanceledNotified so a later loss is announced again.
     */
    private void getPurchasedSubs() {
        Purchase.PurchasesResult queryPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if(queryPurchases.getPurchasesList() != null) {
            sessionApp.setSubscribeChecked(true);
            if(queryPurchases.getPurchasesList().size() < 1) {
                if (!sessionApp.isPausedCanceledNotified()) {
                    cancelLocalSubscription();
                }
            } else {
                Purchase purchase = queryPurchases.getPurchasesList().get(queryPurchases.getPurchasesList().size() - 1);
                if (sessionApp.isPausedCanceled()) {
                    resumeLocalSubscription(purchase);
                }
                sessionApp.setPausedCanceledNotified(false);
                settingOperations.genericUpdateBoolean(mContext, "pausedCanceledNotified", false);
            }
        }
    }

    /**
     * Posts on channel_1 with the fixed id 101, so each update replaces one still shown;
     * auto-cancel removes it when tapped.
     */
    public void notifyUpdate(String title, String description){
        String channelId = "channel_1";
        Resources res = mContext.getResources();
        Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.bible_ico);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channelId)
                .setLargeIcon(bm)
                .setContentTitle(title)
                .setContentText(description)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        mBuilder.setSmallIcon(getNotificationIcon());
        NotificationManager mNotificationManager =  (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(101, mBuilder.build());
    }

    /**
     * Only OK results with a non-null list are handled, and within them only PURCHASED items, so
     * pending ones wait for a later update. Any purchased item resumes the subscription while the
     * local state is paused or canceled.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.e("service", "update");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (sessionApp.isPausedCanceled()) {
                        resumeLocalSubscription(purchase);
                    }

                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        // Where classActivity is no AcknowledgePurchaseResponseListener (HomeActivity),
                        // the answer is only logged. checkAllBoughts applies only acknowledged one-time
                        // purchases, so this step is what makes them restorable later.
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, classActivity instanceof AcknowledgePurchaseResponseListener
                                ? (AcknowledgePurchaseResponseListener) classActivity : result -> Log.e("INAPP BILLING", "onAcknowledgePurchaseResponse"));
                    }
                }
            }
        }
    }

    /**
     * Maps a product id to the period label: subscription_semester gives Semestral,
     * subscription_year gives Anual, anything else Mensal.
     */
    public String getTypeName(Purchase purchase) {
        String type = "Mensal";
        if (purchase.getSku().equals(ITEM_SKU_SUBSCRIPTION_SEMESTER)) {
            type = "Semestral";
        } else if (purchase.getSku().equals(ITEM_SKU_SUBSCRIPTION_YEAR)) {
            type = "Anual";
        }
        return type;
    }

    /**
     * From API level 21 (Lollipop) the stat icon drawable is used; older versions get the other
     * drawable.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_action_supervisor_account : R.drawable.bible_ico_small_notification;
    }
}
