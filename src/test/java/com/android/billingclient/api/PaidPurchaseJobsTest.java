/*
 * Drives the one paid-subscription path from start to finish. A purchase placed in
 * BillingClient.purchases before Home launches makes the app turn premium on, post the restart
 * notification and report the token to the server. A later onPurchasesUpdated through InAppService
 * acknowledges the purchase. The premium screen then offers cancelling, which opens the store's
 * subscription page. The @After hook empties the static store, and the helpers read the server's
 * subscription reports and gather the texts of shown dialogs.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.github.velvirio.bibliaccb.AppTestBase;
import com.github.velvirio.bibliaccb.HomeActivity;
import com.github.velvirio.bibliaccb.InAppActivity;
import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.service.InAppService;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The one paid case: only code in this package can fill the billing stand-in's store
 * (BillingClient.purchases), and it is emptied after each test.
 */
public class PaidPurchaseJobsTest extends AppTestBase {

    @After
    public void emptyStore() {
        // BillingClient.purchases is static, so without this clear a purchase put there would
        // still be present for any later test in the same JVM.
        BillingClient.purchases.clear();
    }

    @Test
    public void paidSubscriptionTurnsPremiumOnThroughInAppServiceAndIsAcknowledgedOnHome() throws Exception {
        // The purchase's acknowledged flag starts false, so the acknowledgement step later in the
        // test has something to change.
        Purchase paid = new Purchase(new JSONObject().put("productId", "signature").put("purchaseToken", "tok-paid-e")
                .put("purchaseTime", 1700000000000L).put("purchaseState", 0).put("acknowledged", false)
                .put("orderId", "GPA.0000-E").toString(), "sig");
        // The list is mutable and kept under SUBS; the test later reads element 0 of this same key
        // to check its acknowledged flag.
        BillingClient.purchases.put(BillingClient.SkuType.SUBS, new ArrayList<>(Collections.singletonList(paid)));
        // a subscription that had lapsed and was reported (as InAppService.cancelLocalSubscription leaves it)
        prefs().edit().putBoolean("pausedCanceled", true).putBoolean("pausedCanceledNotified", true).commit();

        // Everything asserted next must already hold after launchHome's start-up and its two
        // seconds of looper time.
        HomeActivity home = launchHome();
        SessionApplication session = (SessionApplication) context.getApplicationContext();
        assertTrue(session.isSubscribed());
        assertTrue(session.isNoAds());
        assertTrue(session.isHasFeatures());
        assertTrue(prefs().getBoolean("subscribed", false));
        assertEquals("Mensal", prefs().getString("subscribeType", ""));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted under id 101 and checks its title.
        assertEquals("Assinatura Mensal reiniciada :)", shadowOf(shadowOf(notifications).getNotification(101)).getContentTitle());
        // The report reaches the server off the main thread, so waitFor polls the main looper for
        // up to 15 seconds until reported() finds the token.
        waitFor(() -> reported("tok-paid-e") != null);
        assertEquals("1", reported("tok-paid-e").getString("status"));

        // the store then reports the purchase, still unacknowledged, to Home's billing client
        InAppService service = new InAppService(session, context, home);
        // checkIsSubscribed runs first, with looper time after it, and only then does
        // onPurchasesUpdated hand in the still unacknowledged purchase with an OK result.
        service.checkIsSubscribed();
        idleFor(100);
        service.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Collections.singletonList(paid));
        idleFor(100);
        // Passes only if the acknowledgement has been written back to the purchase held under
        // SUBS.
        assertTrue(BillingClient.purchases.get(BillingClient.SkuType.SUBS).get(0).isAcknowledged());

        // the premium screen shows the active subscription and how to cancel it
        ((NavigationView) home.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_premium, 0);
        // A second of looper time lets the drawer action start the premium screen before next()
        // builds it from the recorded intent.
        idleFor(1000);
        InAppActivity inApp = next(home);
        assertTrue(texts(inApp.findViewById(R.id.card_view_active)).get(0).startsWith("Situação: Ativo"));
        View cancel = inApp.findViewById(R.id.layout_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        snap(inApp, "I1-paid");
        ((android.view.ViewGroup) cancel).getChildAt(0).performClick();
        assertTrue(shownDialogTexts().contains("Você precisa ir? :("));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        Intent store = shadowOf(inApp).getNextStartedActivity();
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());
    }

    // ---- helpers ----

    private static JSONObject reported(String purchaseToken) {
        // Returns the first server report whose purchase_token equals the given token, or null
        // when none matches yet; entries that lack the key never match.
        for (JSONObject report : server.subscriptions()) {
            if (purchaseToken.equals(report.optString("purchase_token"))) {
                return report;
            }
        }
        return null;
    }

    private static List<String> shownDialogTexts() {
        List<String> out = new ArrayList<>();
        // Gathers the texts of every dialog that ShadowDialog recorded as shown, not only the
        // latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            out.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return out;
    }
}
