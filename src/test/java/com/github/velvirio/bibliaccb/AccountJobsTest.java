/*
 * Exercises login and premium flows on top of AppTestBase. These are Google sign-in, answered by
 * feeding a made-up result into the account-picker request, and e-mail code login against the
 * codes the server records. Further tests cover failures for no network, an empty e-mail and a
 * wrong code, the premium screen while billing stays unpaid, and map gating after the subscription
 * recheck. Each test launches Home and reaches screens through the drawer or its header. It then
 * checks session fields, settings keys, server records and the texts of shown dialogs and
 * snackbars. Helpers walk view trees recursively, and post() writes to the server directly.
 */
package com.github.velvirio.bibliaccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.velvirio.bibliaccb.model.ReadingProgress;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.paperdb.Paper;

/** L1 Google login, L2 e-mail code login, I1 premium screen, and the rules they rest on. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void googleLoginSavesProfileSyncsRestoresPremiumAndSignsOut() throws Exception {
        // Progress is written after launchHome, because hostUp destroys the Paper book before each
        // test.
        HomeActivity home = launchHome();
        // reading progress kept on the device before login, as the progress screen leaves it
        Paper.book().write("reading_progress", new ArrayList<>(Arrays.asList(
                new ReadingProgress(0, new ArrayList<>(Arrays.asList(1, 2)), false))));

        LoginActivity login = googleSignIn(openLogin(home), "ana.l1@mail.example", "Ana Lima");
        // Captured after the first login so the server's progress records and the second login can
        // be checked against the same account.
        int userId = session().getUserId();
        List<String> shown = texts(login.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Ana Lima", "ana.l1@mail.example", "Sair")));
        assertEquals(userId, prefs().getInt("profileUserId", 0));
        assertEquals("Ana Lima", prefs().getString("profileName", ""));
        // The progress upload finishes off the main thread, so the test waits until the server
        // holds at least one entry for this user.
        waitFor(() -> server.progresses(userId).length() > 0);
        assertEquals("1,2", server.progresses(userId).getJSONObject(0).getString("chapters"));
        // Logging in alone grants no features; only the subscription record created further down
        // restores premium.
        assertFalse(session().isHasFeatures());
        snap(login, "L1");

        clickText(login, "Instagram");
        // Each link starts an activity with a data URI; only a fragment of that URI is checked.
        assertTrue(shadowOf(login).getNextStartedActivity().getDataString().contains("instagram"));
        clickText(login, "Mais apps");
        assertTrue(shadowOf(login).getNextStartedActivity().getDataString().startsWith("market://developer"));

        login.findViewById(R.id.btn_sign_out).performClick();
        // Signing out needs looper time; afterwards both the session user id and the stored
        // profile id drop to 0.
        idleFor(1500);
        assertEquals(0, session().getUserId());
        assertEquals(0, prefs().getInt("profileUserId", -1));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_sign_in).getVisibility());

        // the account got a subscription elsewhere: the next login restores premium
        post("subscriptions/create.json?user_id=" + userId + "&status=1");
        // Signing in again with the same account must give back the same user id; the server's
        // record then shows up as the more-features flag in session and settings and as a login
        // dialog.
        googleSignIn(login, "ana.l1@mail.example", "Ana Lima");
        assertEquals(userId, session().getUserId());
        assertTrue(session().isInappMoreFeatures());
        assertTrue(prefs().getBoolean("inAppMoreFeatures", false));
        assertTrue(shownDialogTexts().contains("Login realizado / Versão Premium"));
    }

    @Test
    public void emailCodeLoginWithResendLockAndNickname() throws Exception {
        HomeActivity home = launchHome();
        ((NavigationView) home.findViewById(R.id.navView)).getHeaderView(0).performClick();
        idleFor(1000);
        // nextController keeps the login screen's controller so the test can stop it while the
        // code screen is in front and bring it back at the end.
        ActivityController<LoginActivity> loginCtl = nextController(home);
        LoginActivity login = loginCtl.get();
        login.findViewById(R.id.btnLoginWithEmail).performClick();
        LoginCodeActivity codeScreen = next(login);
        // Pausing and stopping login puts it in the state of a screen covered by another, ready
        // for the restart below.
        loginCtl.pause().stop();
        String email = "bia.l2@mail.example";
        EditText editEmail = codeScreen.findViewById(R.id.edit_email);
        EditText editCode = codeScreen.findViewById(R.id.edit_code);
        Button send = codeScreen.findViewById(R.id.btn_send_code);
        Button finish = codeScreen.findViewById(R.id.btn_finish);

        editEmail.setText(email);
        send.performClick();
        // Right after the click, before any server answer, the button and the e-mail field are
        // both locked.
        assertFalse(send.isEnabled());
        assertFalse(editEmail.isEnabled());
        waitFor(() -> server.validationCode(email) != null);
        waitFor(() -> snackbars(codeScreen).toString().contains("Código Enviado!"));
        // After 50 seconds of looper time the label shows 50 seconds left, so the lock lasts 100
        // seconds in all; another 50 seconds re-enables the button and drops the counter from its
        // label.
        idleFor(50_000);
        assertEquals("Reenviar Código(50)", send.getText().toString());
        assertFalse(send.isEnabled());
        idleFor(50_000);
        assertTrue(send.isEnabled());
        assertEquals("Reenviar Código", send.getText().toString());

        String first = server.validationCode(email);
        send.performClick();
        // Resending gives a new code; waiting until the stored code differs from the first makes
        // sure the code typed next is the latest one.
        waitFor(() -> !first.equals(server.validationCode(email)));
        editCode.setText(server.validationCode(email));
        assertTrue("the code the server sends must enable Entrar", finish.isEnabled());
        snap(codeScreen, "L2");
        finish.performClick();
        idleFor(300);
        // Finishing leads to a dialog that asks for a name or nick; its text is searched across
        // all shown dialogs.
        waitFor(() -> shownDialogTexts().contains("Informe um nome ou nick:"));

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        find(ask.getWindow().getDecorView(), EditText.class).setText("Bia");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The code screen finishes once the nick is accepted, and the settings then hold loginType
        // 4 and the new user id.
        waitFor(codeScreen::isFinishing);
        int userId = session().getUserId();
        assertTrue(userId > 0);
        assertEquals("Bia", session().getProfileName());
        assertEquals(4, prefs().getInt("loginType", 0));
        assertEquals(userId, prefs().getInt("profileUserId", 0));

        // Login is restarted and resumed, then given two seconds, before its welcome dialog and
        // sign-out button are checked.
        loginCtl.restart().resume();
        idleFor(2000);
        assertTrue(shownDialogTexts().contains("Seja Bem-vindo Bia!"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_sign_out).getVisibility());
    }

    @Test
    public void loginErrorsNoNetworkEmptyEmailAndWrongCode() throws Exception {
        HomeActivity home = launchHome();
        LoginActivity login = openLogin(home);
        // With no active network, the Google button starts no activity and a snackbar reports the
        // missing connection.
        setNetwork(false);
        login.findViewById(R.id.btn_sign_in).performClick();
        idleFor(1000);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(snackbars(login).toString().contains("Sem conexão com internet"));

        login.findViewById(R.id.btnLoginWithEmail).performClick();
        LoginCodeActivity codeScreen = next(login);
        EditText editEmail = codeScreen.findViewById(R.id.edit_email);
        Button send = codeScreen.findViewById(R.id.btn_send_code);
        String email = "caio.l2@mail.example";
        editEmail.setText(email);
        send.performClick();
        idleFor(1000);
        assertTrue(snackbars(codeScreen).toString().contains("Conecte-se a internet"));
        // The send is refused before reaching the server, so no code is recorded for this e-mail.
        assertNull(server.validationCode(email));

        setNetwork(true);
        editEmail.setText("");
        send.performClick();
        idleFor(1000);
        assertTrue(snackbars(codeScreen).toString().contains("Digite um email."));
        // An empty e-mail is rejected with the button left enabled, unlike a valid send, which
        // locks it.
        assertTrue(send.isEnabled());

        editEmail.setText(email);
        send.performClick();
        waitFor(() -> server.validationCode(email) != null);
        ((EditText) codeScreen.findViewById(R.id.edit_code)).setText("00000");
        codeScreen.findViewById(R.id.btn_finish).performClick();
        idleFor(300);
        waitFor(() -> shownDialogTexts().contains("Código Inválido"));
        assertEquals(0, session().getUserId());
        assertFalse(codeScreen.isFinishing());
    }

    @Test
    public void premiumScreenSubscribesRestoresAndHelpsWhileBillingStaysUnpaid() throws Exception {
        HomeActivity home = launchHome();
        InAppActivity inApp = fromDrawer(home, R.id.nav_premium);
        inApp.findViewById(R.id.btn_signature).performClick();
        // Subscribing without login first asks for one; the dialog's positive button starts the
        // login screen, which next(inApp) builds.
        assertTrue(shownDialogTexts().contains("Necessário login para realizar a Assinatura"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(300);
        googleSignIn(next(inApp), "davi.i1@mail.example", "Davi");
        snap(inApp, "I1");

        for (int button : new int[]{R.id.btn_signature, R.id.btn_signature_semester, R.id.btn_signature_year}) {
            // The reset clears the shown-dialog record, so the expected dialog must come from this
            // button's own click and not from an earlier one.
            ShadowDialog.reset();
            inApp.findViewById(button).performClick();
            idleFor(500);
            assertTrue(shownDialogTexts().contains("Não vá embora :)"));
        }
        // With billing unpaid, none of the three taps turns the subscription or ad removal on.
        assertFalse(session().isSubscribed());
        assertFalse(session().isNoAds());

        TabLayout tabs = inApp.findViewById(R.id.tabs);
        // The second tab holds the restore actions.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, inApp.findViewById(R.id.linear_layout_restore).getVisibility());
        clickText(inApp, "Restaurar assinatura");
        assertTrue(shownDialogTexts().contains("Sem assinatura ativa"));
        clickText(inApp, "Restaurar compras");
        assertTrue(shownDialogTexts().contains("Não foi possível restaurar"));
        assertFalse(session().isHasFeatures());
        // cancelling is offered only with an active subscription (see the paid test)
        assertEquals(View.GONE, inApp.findViewById(R.id.layout_cancel).getVisibility());

        // The help action is fed in as a RoboMenuItem carrying only the item id.
        inApp.onOptionsItemSelected(new RoboMenuItem(R.id.help));
        assertTrue(shownDialogTexts().contains("Participe e contribua com a Biblia CCB! :)"));
    }

    @Test
    public void unpaidBillingLeavesAdsOnAndPremiumMapsGatedAfterTheRecheck() throws Exception {
        // an earlier subscription ended and the user was told (as InAppService.cancelLocalSubscription leaves it)
        prefs().edit().putBoolean("pausedCanceled", true).putBoolean("pausedCanceledNotified", true).commit();
        HomeActivity home = launchHome();
        // The recheck has run by the end of launch; with the paused flags seeded and no purchase,
        // every premium flag stays off and the ad layout still shows its label.
        assertTrue(session().isSubscribeChecked());
        assertFalse(session().isSubscribed());
        assertFalse(session().isNoAds());
        assertFalse(session().isHasFeatures());
        assertTrue(texts(home.findViewById(R.id.ad_layout)).contains("Anúncio"));

        MapsActivity maps = fromDrawer(home, R.id.nav_maps);
        // A premium map button shows the subscription-needed dialog.
        maps.findViewById(R.id.btnMap5).performClick();
        assertTrue(shownDialogTexts().contains("Necessário Assinatura"));
    }

    // ---- helpers ----

    private LoginActivity openLogin(HomeActivity home) throws Exception {
        ((NavigationView) home.findViewById(R.id.navView)).getHeaderView(0).performClick();
        // One second of looper time lets the header click start LoginActivity before next() builds
        // it.
        idleFor(1000);
        return next(home);
    }

    /** Taps the Google button and plays the account picker, returning the chosen account. */
    private LoginActivity googleSignIn(LoginActivity login, String email, String name) throws Exception {
        login.findViewById(R.id.btn_sign_in).performClick();
        // getNextStartedActivityForResult consumes the pending request, so it must follow the
        // click directly.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, picker.getAction());
        Intent account = new Intent().putExtra("email", email).putExtra("displayName", name)
                .putExtra("id", "g-" + email).putExtra("photoUrl", server.url() + "photo.png");
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, account);
        // The login round trip to the server runs off the main thread, hence the polling wait.
        waitFor(() -> session().getUserId() > 0);
        idleFor(2000);
        return login;
    }

    /**
     * Clicks the first TextView, in depth-first order, whose text equals the string exactly, then
     * idles half a second; hidden views are included, and an AssertionError fails the test if no
     * view matches.
     */
    private void clickText(Activity activity, String text) {
        for (TextView view : all(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getText().toString().equals(text)) {
                view.performClick();
                idleFor(500);
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    private static List<String> shownDialogTexts() {
        List<String> out = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            out.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return out;
    }

    /**
     * Snackbar texts are recognised by the material library's snackbar_text id; only those inside
     * the activity's decor view are found.
     */
    private static List<String> snackbars(Activity activity) {
        List<String> out = new ArrayList<>();
        for (TextView view : all(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getId() == com.google.android.material.R.id.snackbar_text) {
                out.add(view.getText().toString());
            }
        }
        return out;
    }

    /**
     * Collects every view of the given type, root first and then depth-first, with no visibility
     * filter.
     */
    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** What another device's app sends the backend (see CcbAppsApi.postSubscription). */
    private static void post(String path) throws Exception {
        // Sends a bodyless POST whose data travels in the query string, and requires HTTP 200
        // before closing the connection.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
