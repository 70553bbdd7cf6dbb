// Stand-in for Play Billing 3.x BillingClient, which no registry here serves and whose store no
// machine here can reach. It answers unpaid: the connection is set up, there are no purchases and
// no purchase history, the store describes each product asked for (with no price), and a purchase
// flow ends with USER_CANCELED and no purchase. No start, setting or run turns it paid.
// The one seam is the package-private field purchases, which only code in this package (a test)
// can fill. Answers to the listeners come on the main looper, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {

    // The purchases the store holds, by SkuType. Empty unless a test in this package fills it.
    static final Map<String, List<Purchase>> purchases = new HashMap<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        return new Purchase.PurchasesResult(purchasesOf(skuType));
    }

    public void queryPurchaseHistoryAsync(final String skuType, final PurchaseHistoryResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
                    return;
                }
                List<PurchaseHistoryRecord> records = new ArrayList<>();
                for (Purchase purchase : purchasesOf(skuType)) {
                    records.add(new PurchaseHistoryRecord(purchase.getSku()));
                }
                listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
                    return;
                }
                List<SkuDetails> skuDetailsList = new ArrayList<>();
                for (String sku : params.getSkusList()) {
                    skuDetailsList.add(new SkuDetails(sku));
                }
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetailsList);
            }
        });
    }

    // The flow is launched and then closed without paying: no purchase comes of it.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    // Marks the held purchase with the token as acknowledged; a token the store does not hold is
    // answered ITEM_NOT_OWNED.
    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED));
                    return;
                }
                int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
                synchronized (purchases) {
                    try {
                        for (List<Purchase> list : purchases.values()) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                                    list.set(i, list.get(i).acknowledged());
                                    responseCode = BillingResponseCode.OK;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        responseCode = BillingResponseCode.ERROR;
                    }
                }
                listener.onAcknowledgePurchaseResponse(new BillingResult(responseCode));
            }
        });
    }

    private static List<Purchase> purchasesOf(String skuType) {
        synchronized (purchases) {
            List<Purchase> list = purchases.get(skuType);
            return list == null ? new ArrayList<Purchase>() : new ArrayList<>(list);
        }
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {

        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {

        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }
}
