/*
 * Sells and restores Google Play subscriptions and one-time products, and keeps the app session's
 * premium state in step with what the Play account owns. onCreate fills the id lists and connects
 * the BillingClient when online. Once connected, subscribed users get their subscriptions
 * re-checked and everyone else gets prices written onto the three subscription buttons. Button
 * handlers check client readiness, connectivity and login before querying or buying, and rebuild
 * the client when it is not ready. Completed purchases flow through onPurchasesUpdated,
 * handlePurchase and applyPurchase, which store the entitlement through InAppService, report
 * subscriptions through CcbAppsApi, acknowledge new purchases and then refresh the session's ads
 * and features.
 */
package com.github.velvirio.bibliaccb;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.github.velvirio.bibliaccb.api.CcbAppsApi;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.service.InAppService;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing both listeners lets the BillingClient deliver purchase results to
 * onPurchasesUpdated and acknowledgement results to onAcknowledgePurchaseResponse on this
 * activity.
 */
public class InAppActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * Stays null when onCreate finds no connection, which is why the click handlers test for null
     * before calling isReady.
     */
    private BillingClient mBillingClient;

    /**
     * One-time product ids, matched in applyPurchase and getPurchasedProducts to pick which
     * feature flag to set.
     */
    private final static String ITEM_SKU_ADSBAR = "com.github.velvirio.bibliaccb.ads_bar";
    private final static String ITEM_SKU_MOREFEATURES = "com.github.velvirio.bibliaccb.more_features";

    /**
     * Subscription ids; applyPurchase names this one "Mensal", and getAvailableSubs labels its
     * button per month.
     */
    private final static String ITEM_SKU_SUBSCRIPTION = "signature";
    private final static String ITEM_SKU_SUBSCRIPTION_SEMESTER = "subscription_semester";
    private final static String ITEM_SKU_SUBSCRIPTION_YEAR = "subscription_year";

    private InAppService inAppService;
    private Global global;
    private Util util;
    private SettingOperations settingOperations = new SettingOperations();

    /**
     * Application-wide state read by every handler: login id, subscription and feature flags, and
     * display options.
     */
    private SessionApplication sessionApp;

    /**
     * Assigned in onStart and used as the snackbar anchor when a subscription id returns no
     * details.
     */
    private TextView textViewDescription;
    private MaterialButton btnSignature, btnSignatureSemester, btnSignatureYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp);

        // The cast needs the manifest's application class to be SessionApplication, otherwise it
        // throws ClassCastException.
        this.sessionApp = (SessionApplication) this.getApplicationContext();

        this.inAppService = new InAppService(sessionApp, this.getApplicationContext(), this);
        this.global = new Global(sessionApp, this);
        this.util = new Util(InAppActivity.this);

        this.btnSignature = (MaterialButton) this.findViewById(R.id.btn_signature);
        this.btnSignatureSemester = (MaterialButton) this.findViewById(R.id.btn_signature_semester);
        this.btnSignatureYear = (MaterialButton) this.findViewById(R.id.btn_signature_year);

        this.inAppService.setupFields();

        // The lists are filled before setupBillingClient because its connection callback can call
        // getAvailableSubs, which sends mSkuListSubs in the price query.
        this.mSkuList.add(ITEM_SKU_ADSBAR);
        this.mSkuList.add(ITEM_SKU_MOREFEATURES);

        this.mSkuListSubs.add(ITEM_SKU_SUBSCRIPTION);
        this.mSkuListSubs.add(ITEM_SKU_SUBSCRIPTION_SEMESTER);
        this.mSkuListSubs.add(ITEM_SKU_SUBSCRIPTION_YEAR);

        // Offline, the client is never built; a later button press then finds mBillingClient null
        // and builds it.
        if(this.util.connectedToInternet()){
            this.setupBillingClient();
        } else {
            this.util.alertbox("Sem conexão com a internet", "Ative sua conexão para interagir com assinaturas e restaurar compras");
        }
    }

    private void setupBillingClient(){
        // The library requires enablePendingPurchases before build; pending purchases then reach
        // handlePurchase in PENDING state, and setListener(this) routes every purchase result to
        // this activity.
        mBillingClient = BillingClient.newBuilder(InAppActivity.this).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override //Esse método será chamado assim que a conexão estiver pronta para uso.
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup triggers follow-up work; on any other code the buttons keep
                // their layout text and nothing is queried.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    if(sessionApp.isSubscribed()){
                        getPurchasedSubs();
                    } else {
                        getAvailableSubs();
                    }
                }
            }

            @Override //Esse método chamado quando o serviço ao cliente é desconectado:
            public void onBillingServiceDisconnected() {
                // Only logged; no reconnect is attempted here, so the handlers' isReady checks are
                // what rebuild the client.
                Log.e("INAPP BILLING", "onBillingServiceDisconnected");
            }
        });
    }

    public void onclickRestoreSubscription(View v){
        // Checks run in a fixed order: client readiness, connectivity, login (user id 0 means
        // nobody is logged in), then an already active subscription, which only gets an alert.
        if (mBillingClient != null && mBillingClient.isReady()) {
            if(this.util.connectedToInternet()){
                if(this.sessionApp.getUserId() == 0){
                    this.global.needLoginWithMessage("Restaurar compra", "Necessário login para identificarmos e restaurarmos sua compra");
                } else {
                    if(this.sessionApp.isSubscribed()){
                        this.util.alertbox("Assinatura: " + this.sessionApp.getSubscribeType(), "Você já está com uma assinatura ativa :)");
                    } else {
                        this.getPurchasedSubs();
                    }
                }
            } else {
                this.util.alertbox("Sem conexão com a internet", "Ative sua conexão para interagir com assinaturas e restaurar compras");
            }
        } else {
            // Rebuilds the client and asks the user to retry; no query is queued, so the restore
            // must be pressed again after the connection finishes.
            this.setupBillingClient();
            this.util.alertbox("Falha ao conectar com o servidor de pagamento", "Tente novamente em instantes");
        }
    }

    private void getPurchasedSubsHistory(){
        // Asynchronous; each returned record's id is only logged and no entitlement state is
        // changed.
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null){
                    for(PurchaseHistoryRecord purchase : purchasesList){
                        Log.e("history", purchase.getSku());
                    }
                }
            }
        });
    }

    private void getPurchasedSubs(){
        // Returns synchronously with the subscriptions the device's Play account currently owns; a
        // null list produces no alert at all.
        Purchase.PurchasesResult queryPurchase = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if(queryPurchase.getPurchasesList() != null){
            if(queryPurchase.getPurchasesList().size() > 0){
                for(Purchase purchase : queryPurchase.getPurchasesList()){
                    Log.e("SIGNATURE", purchase.getSku());
                    // The entitlement is applied before acknowledging, so local state is set even
                    // if the acknowledgement fails, whose result is only logged.
                    this.applyPurchase(purchase);
                    // Play Billing refunds purchases that are not acknowledged in time, so any
                    // unacknowledged one found here is acknowledged.
                    if(!purchase.isAcknowledged()){
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, InAppActivity.this);
                    }
                }
            } else if(this.sessionApp.isSubscribed()){
                this.inAppService.cancelLocalSubscription();
                this.getAvailableSubs();
                this.inAppService.setupViewVisibility();
            } else {
                this.util.alertbox("Sem assinatura ativa", "* Verifique se o tempo de assinatura inspirou;<br>* Confirme se você está com a mesma conta(android) de usuário que realizou a compra;<br>* Confirme o pagamento no seu cartão de crédito;<br>* Entre em contato pelo email para esclarecer outras dúvidas;");
            }
        }
    }

    public void onclickSignature(View v){
        if(this.sessionApp.isSubscribed()){
            this.util.alertbox("Assinatura: " + this.sessionApp.getSubscribeType(), "Você já está com uma assinatura ativa :)");
        } else if(this.util.connectedToInternet()){
            if(this.sessionApp.getUserId() == 0){
                this.global.needLoginWithMessage("Assinatura", "Necessário login para realizar a Assinatura");
            } else {

                // Any view other than the semester or year button maps to the monthly id.
                String sku_type = ITEM_SKU_SUBSCRIPTION;
                if(v.getId() == R.id.btn_signature_semester){
                    sku_type = ITEM_SKU_SUBSCRIPTION_SEMESTER;
                }
                else if (v.getId() == R.id.btn_signature_year){
                    sku_type = ITEM_SKU_SUBSCRIPTION_YEAR;
                }

                // A user who already has the premium flag must confirm before subscribing;
                // finalSku_name exists because the anonymous listener can only capture an
                // effectively final variable.
                if(this.sessionApp.isHasFeatures()){
                    String finalSku_name = sku_type;
                    new MaterialAlertDialogBuilder(this)
                            .setTitle("Sua conta possui a Versão Premium")
                            .setMessage("Deseja contribuir com a assinatura mesmo assim?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Readiness is checked again on the dialog click because the
                                    // connection may have dropped while the dialog was open.
                                    if (mBillingClient != null && mBillingClient.isReady()) {
                                        purchaseSubscription(finalSku_name);
                                    } else {
                                        setupBillingClient();
                                        util.alertbox("Falha ao conectar com o servidor de pagamento", "Tente novamente em instantes");
                                    }
                                }
                            })
                            .setNegativeButton("Agora não", null)
                            .show();
                } else {
                    if (mBillingClient != null && mBillingClient.isReady()) {
                        this.purchaseSubscription(sku_type);
                    } else {
                        this.setupBillingClient();
                        this.util.alertbox("Falha ao conectar com o servidor de pagamento", "Tente novamente em instantes");
                    }
                }
            }
        } else {
            this.util.alertbox("Sem conexão com a internet", "Ative sua conexão para interagir com assinaturas e restaurar compras");
        }
    }

    public void purchaseSubscription(String sku_type){
        // Details are queried for just the chosen id, since launchBillingFlow needs a SkuDetails
        // object rather than an id string.
        List<String> subSkuList = new ArrayList<>();
        subSkuList.add(sku_type);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(subSkuList).setType(BillingClient.SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(params.build(), //Aqui obtemos uma lista de produtos da conta de desenvolvedor do console:
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            // One id was requested, so exactly one result is expected; an empty
                            // list shows the snackbar, while a non-OK result shows nothing.
                            if(skuDetailsList.size() == 1){
                                SkuDetails skuDetails = skuDetailsList.get(0);
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                // The outcome of the flow arrives later through
                                // onPurchasesUpdated, not through this callback.
                                mBillingClient.launchBillingFlow(InAppActivity.this, flowParams);
                            } else {
                                util.snackBar(textViewDescription, "Lista de inscrições está vazia.");
                            }
                        }
                    }
                });
    }

    @Override //Listener para receber as compras:
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.e("INAPP BILLING", "onPurchasesUpdated");
        // OK with a list handles each purchase; USER_CANCELED shows a farewell; every other case,
        // including OK with a null list, shows the error alert.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            this.util.alertbox("Não vá embora :)", "Esperamos que futuramente você possa tornar-se um contribuidor e participante ativo da manutenção da Biblia CCB. Obrigado!");
        } else {
            this.util.alertbox("Erro ao processar seu pedido de Assinatura", "Tente novamente em instantes;\nVerifique a disponibilidade do seu cartão de crédito;");
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The acknowledgement result is only logged; a failed acknowledgement is not retried here.
        Log.e("INAPP BILLING", "onAcknowledgePurchaseResponse");
    }

    private void handlePurchase(Purchase purchase) {
        // Only PURCHASED grants access; PENDING purchases are neither applied nor acknowledged
        // here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            this.applyPurchase(purchase);
            if(!purchase.isAcknowledged()){
                // The completion message is sent only for purchases not yet acknowledged, i.e. the
                // first time this purchase is handled here.
                this.inAppService.sendMessageConcluded();
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, InAppActivity.this);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            this.util.alertbox("Seu pedido está sendo processado. Retorne mais tarde, ou em instantes, para verificar atualizações na situação.", "O processamento da sua compra está 'Pendente'");
        } else {
            this.util.alertbox("Tente novamente em instantes", "Não foi possível processar seu pedido corretamente");
        }
    }

    private void applyPurchase(Purchase purchase) {
        // The id decides the entitlement: the two one-time ids set their own flags, and any other
        // valid id is treated as a subscription.
        String skuItem = purchase.getSku();
        if(this.util.isValid(skuItem)){
            if(skuItem.equals(ITEM_SKU_ADSBAR)){
                this.inAppService.setupUserBoughtInappAdsBar();
                this.util.alertbox("Versão Premium ativa com sucesso! :)", "Bem-vindo de volta! Os anúncios serão bloqueados. Reinicie o aplicativo para remoção definitiva dos anúncios");
            } else if (skuItem.equals(ITEM_SKU_MOREFEATURES)) {
                this.inAppService.setupUserBoughtMoreFeatures();
                this.util.alertbox("Versão Premium ativa com sucesso! :)", "Bem-vindo de volta! Todos os recursos estão abertos para você. Reinicie o aplicativo para remoção definitiva dos anúncios");
            } else { //Validamos a assinatura:
                // Period name derivation: "subscription_semester" gives "Semestral",
                // "subscription_year" gives "Anual", and "signature" or any unknown id falls back
                // to "Mensal".
                String sku_name = "Mensal";
                if(skuItem.equals(ITEM_SKU_SUBSCRIPTION_SEMESTER)){
                    sku_name = "Semestral";
                } else if(skuItem.equals(ITEM_SKU_SUBSCRIPTION_YEAR)){
                    sku_name = "Anual";
                }

                try {
                    // The success alert shows only if the session is not yet subscribed, so
                    // getPurchasedSubs re-applying an existing subscription stays silent.
                    if(!this.sessionApp.isSubscribed()){
                        this.util.alertbox("Inscrição " + sku_name + " ativa com sucesso! :)", "Obrigado por participar da manutenção deste aplicativo! Todos os recursos estão abertos para você! Reinicie o aplicativo para remoção definitiva dos anúncios");
                    }

                    this.inAppService.setupUserSubscription(purchase, sku_name);
                    this.inAppService.setupViewVisibility();
                    // Sends the purchase through CcbAppsApi after it has been recorded locally.
                    new CcbAppsApi(InAppActivity.this, this.sessionApp).postSubscription(purchase, 1);
                } catch (Exception e){
                    this.inAppService.setupUserSubscription(purchase, sku_name);
                    new CcbAppsApi(InAppActivity.this, this.sessionApp).postSubscription(purchase, 1);
                }
            }
        }

        // Runs on every path, including an invalid id, so the session's ads and features are
        // reconfigured after each applied purchase.
        this.sessionApp.configureAdsAndFeatures();
    }

    public void onclickCancel(View v){
        // Cancelling happens outside the app; the positive button opens the Play subscriptions
        // page with ACTION_VIEW, and any exception from startActivity is caught with no message
        // shown.
        new MaterialAlertDialogBuilder(this)
                .setTitle("Você precisa ir? :(")
                .setMessage("Sua contribuição ajuda a continuidade do app!\n\nPara cancelar ou pausar:\n\nAbra o app da PlayStore, no menu lateral clique em 'Assinaturas', procure a Biblia CCB e clique em 'Cancelar'")
                .setPositiveButton("Inscrições/PlayStore", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/account/subscriptions")));
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton("Agora não", null)
                .show();
    }

    private void getAvailableSubs(){
        // Only readiness is checked; both callers run after setupBillingClient has assigned
        // mBillingClient.
        if (mBillingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(mSkuListSubs).setType(BillingClient.SkuType.SUBS).build();
            mBillingClient.querySkuDetailsAsync(params,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                for (final SkuDetails skuDetails : skuDetailsList) {
                                    // Each returned id sets its button to a period label plus the
                                    // store's formatted price, e.g. the year id with price "R$
                                    // 59,90" shows "Ano/R$ 59,90"; ids outside the three cases are
                                    // ignored.
                                    switch (skuDetails.getSku()) {
                                        case ITEM_SKU_SUBSCRIPTION:
                                            InAppActivity.this.btnSignature.setText("Mês/" + skuDetails.getPrice());
                                            break;
                                        case ITEM_SKU_SUBSCRIPTION_SEMESTER:
                                            InAppActivity.this.btnSignatureSemester.setText("Semestre/" + skuDetails.getPrice());
                                            break;
                                        case ITEM_SKU_SUBSCRIPTION_YEAR:
                                            InAppActivity.this.btnSignatureYear.setText("Ano/" + skuDetails.getPrice());
                                            break;
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Looked up in onStart so the snackbar anchor is set before any purchase callback can use
        // it.
        this.textViewDescription = (TextView) this.findViewById(R.id.text_view_signature_description);
        this.inAppService.configureText((TextView) this.findViewById(R.id.text_view_signature_title), this.textViewDescription);

        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch absorbs
            // the resulting NullPointerException.
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e){
        }
        if (this.sessionApp.isFullScreen()) {
            this.util.setFullScreen();
        }
        // With inverted colors, only the monthly button is recoloured; the semester and year
        // buttons keep their theme colours.
        if (this.sessionApp.isInvertColor()){
            LinearLayout linearInapp = (LinearLayout) this.findViewById(R.id.linear_inapp);
            linearInapp.setBackgroundColor(Color.BLACK);
            this.btnSignature.setBackgroundColor(Color.WHITE);
            this.btnSignature.setTextColor(Color.BLACK);
        }
    }

    /*                        RESTORE PRODUCTS                       */
    public void onclickRestoreProducts(View v){
        // Same gating as restoring subscriptions except there is no already-owned check; products
        // are restored whatever the session flags say.
        if (mBillingClient != null && mBillingClient.isReady()) {
            if(this.util.connectedToInternet()){
                if(this.sessionApp.getUserId() == 0){
                    this.global.needLoginWithMessage("Restaurar compra", "Necessário login para identificarmos e restaurarmos sua compra");
                } else {
                    this.getPurchasedProducts();
                }
            } else {
                this.util.alertbox("Sem conexão com a internet", "Ative sua conexão para interagir com assinaturas e restaurar compras");
            }
        } else {
            this.setupBillingClient();
            this.util.alertbox("Falha ao conectar com o servidor de pagamento", "Tente novamente em instantes");
        }
    }

    /**
     * mSkuListSubs is the id list sent in getAvailableSubs' price query.
     */
    private final List<String> mSkuList = new ArrayList<>(); //Arraylist's para armazenar nossos dados:
    private final List<String> mSkuListSubs = new ArrayList<>();

    private void getPurchasedProducts(){
        List<String> messages = new ArrayList<>();

        // INAPP covers one-time products only; subscriptions are handled by getPurchasedSubs.
        Purchase.PurchasesResult queryPurchase = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if(queryPurchase.getPurchasesList() != null){
            for(Purchase purch : queryPurchase.getPurchasesList()){
                // Only acknowledged purchases are restored; unacknowledged ones are skipped and
                // are not acknowledged here.
                if(purch.isAcknowledged()){
                    Log.e("INAPP BILLING", purch.getSku());
                    String skuItem = purch.getSku();
                    switch (skuItem) {
                        case ITEM_SKU_ADSBAR:
                            this.inAppService.setupUserBoughtInappAdsBar();
                            messages.add("Remoção de Anúncios");
                            break;
                        case ITEM_SKU_MOREFEATURES:
                            this.inAppService.setupUserBoughtMoreFeatures();
                            messages.add("Versão Premium");
                            break;
                    }
                }
            }

            // The alert joins at most the first two names, e.g. both products give "Remoção de
            // Anúncios, Versão Premium" followed by the restart note; an empty list gives the
            // failure alert.
            if (messages.size() > 0) {
                String alertMessage;
                if (messages.size() == 1) {
                    alertMessage = messages.get(0);
                } else {
                    alertMessage = messages.get(0) + ", " + messages.get(1);
                }
                alertMessage += "<br><br>Reinicie o aplicativo para remoção definitiva dos anúncios";
                this.util.alertbox("Compra restaurada com sucesso! :)", alertMessage);
            } else {
                this.util.alertbox("Não foi possível restaurar", "Verifique se a compra foi finalizada corretamente antes. Confirme se você está com a mesma conta(android) de usuário que realizou a compra. Entre em contato pelo email para esclarecer outras dúvidas");
            }

            // Reached whenever the list is not null, so ads and features are recomputed even when
            // nothing was restored.
            this.sessionApp.configureAdsAndFeatures();
        } else {
            this.util.alertbox("Não foi possível restaurar", "Tente novamente em instantes");
        }
    }
    /*^                        RESTORE PRODUCTS                       ^*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item shows the help message; any other item, including the home/up arrow,
        // finishes the activity, and super is called in both cases.
        if (item.getItemId() == R.id.help) {
            this.inAppService.helpMessage();
        } else { // respond to menu item selection
            InAppActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The back_help menu supplies the help item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.back_help, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
