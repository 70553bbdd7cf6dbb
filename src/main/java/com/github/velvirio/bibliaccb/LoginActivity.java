/*
 * Runs the account screen, where the user signs in with Google through a GoogleApiClient or opens
 * LoginCodeActivity for the e-mail code login. A user id greater than zero in SessionApplication
 * marks a signed-in user, and onStart, handleSignInResult and setContentToFields all branch on it.
 * A successful Google sign-in with no stored id registers the user with CcbAppsApi.postUser, fills
 * the session and the stored profile, and shows the profile card. syncUserInfo then uploads
 * unsynced favorites, notes, words and reading progress and writes the merged server results to
 * Paper storage. onCreate must build the client before onStart uses it for the silent sign-in.
 */
package com.github.velvirio.bibliaccb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.velvirio.bibliaccb.api.CcbAppsApi;
import com.github.velvirio.bibliaccb.model.ReadingProgress;
import com.github.velvirio.bibliaccb.model.Word;
import com.github.velvirio.bibliaccb.operation.FavoriteOperations;
import com.github.velvirio.bibliaccb.operation.NoteOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.service.FavoriteService;
import com.github.velvirio.bibliaccb.service.NoteService;
import com.github.velvirio.bibliaccb.service.ReadingProgressService;
import com.github.velvirio.bibliaccb.service.WordService;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.button.MaterialButton;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener{

    private static final String TAG = "LoginActivity";
    /**
     * Request code passed with the Google sign-in intent in signIn.
     */
    private static final int RC_SIGN_IN = 7;

    private CardView cardSocial;
    private SignInButton btnSignIn;
    private Button btnSignOut;
    /**
     * Built in onCreate with enableAutoManage, so the client connects and disconnects with this
     * activity's lifecycle and reports failures to onConnectionFailed.
     */
    private GoogleApiClient mGoogleApiClient;
    private MaterialButton btnLoginWithEmail;
    private SessionApplication sessionApp;
    private Util util;
    private CcbAppsApi ccbAppsApi;
    private SettingOperations settingOperations = new SettingOperations();
    private LinearLayout llProfileLayout;
    private ImageView imgProfilePic;
    private TextView txtName, txtEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gplus);

        sessionApp = (SessionApplication) getApplicationContext();
        util = new Util(this);
        ccbAppsApi = new CcbAppsApi(this, sessionApp);
        btnSignIn = (SignInButton) findViewById(R.id.btn_sign_in);
        btnSignOut = (Button) findViewById(R.id.btn_sign_out);
        llProfileLayout = (LinearLayout)findViewById(R.id.llProfile);
        cardSocial = (CardView)findViewById(R.id.card_social);
        imgProfilePic = (ImageView)findViewById(R.id.imgProfilePic);
        txtName = (TextView)findViewById(R.id.txtName);
        txtEmail = (TextView)findViewById(R.id.txtEmail);
        btnLoginWithEmail = (MaterialButton)findViewById(R.id.btnLoginWithEmail);
        // The stored login type must be in the session before onStart, which uses it to choose
        // between the e-mail code branch and the Google silent sign-in.
        sessionApp.setLoginType(settingOperations.getLoginType(getApplicationContext()));

        // This only warns; the rest of the setup still runs offline, and onClick checks the
        // connection again before sign-in.
        if(!util.connectedToInternet()){
            util.snackBar(btnSignIn, "Sem conex\u00e3o com internet");
        }

        btnSignIn.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // The second argument registers this activity as the listener for connection failures that
        // cannot be resolved.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        btnSignIn.setSize(SignInButton.SIZE_STANDARD);
        // Gives the button the same scope set that was requested from the options, here the
        // default sign-in plus e-mail.
        btnSignIn.setScopes(gso.getScopeArray());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onStart() {

        super.onStart();

        // login type 4: signed in with an e-mail code instead of Google
        if(sessionApp.getLoginType() == 4){

            // Without a stored user id the e-mail login has not finished, so only the sign-in
            // buttons are shown.
            if(sessionApp.getUserId() > 0){

                // The message code picks one follow-up: 1 shows a welcome alert with the profile
                // name, 2 restores premium features, and any other value shows a sync progress
                // dialog.
                if(sessionApp.getLoggedCodeMessage() == 1){
                    util.alertbox("Login Realizado com sucesso! :)", "Seja Bem-vindo "+sessionApp.getProfileName()+"!");
                }else if(sessionApp.getLoggedCodeMessage() == 2){

                    restorePremium();

                }else{
                    util.showProgressDialog("Sincronizando dados", 1500);
                }

                // Reset to 0 so the alert or premium notice appears only on the first onStart
                // after the login, not on later returns to this screen.
                sessionApp.setLoggedCodeMessage(0);
                updateUI(true);
                syncUserInfo();
            }else{
                updateUI(false);
            }

        }else{

            // silentSignIn is done at once when cached Google credentials are valid; otherwise its
            // result arrives later through the callback.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);

            if (opr.isDone()) {
                Log.d(TAG, "Got cached sign-in");
                GoogleSignInResult result = opr.get();
                handleSignInResult(result);
            } else {
                // Shown while the asynchronous silent sign-in is pending.
                util.simpleProgressDialog();
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(sessionApp.isFullScreen())
            util.setFullScreen();
    }

    /**
     * onStart runs again when this screen comes back to the front, so anything the code login
     * screen stored in the session is handled there.
     */
    public void startLoginWithEmail(View view){
        new Global(sessionApp, this).navigateToController(LoginCodeActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The intent is handed straight to handleSignInResult, so a cancelled sign-in takes the
        // failure branch.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        handleSignInResult(result);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {

            GoogleSignInAccount acct = result.getSignInAccount();
                // Stays null when the account has no photo, and setContentToFields then shows the
                // default icon.
                String photoUrl = null;
            try {
                photoUrl = acct.getPhotoUrl().toString();
            }catch(Exception ee){}

                setContentToFields(acct.getDisplayName(), acct.getEmail(), photoUrl, acct.getId(), 1);

        } else{

            // When Google sign-in fails but a user id is still stored, the profile saved in the
            // session is shown instead. Its id is not zero, so setContentToFields only refreshes
            // the views and does not register again.
            if(sessionApp.getUserId() > 0){
                setContentToFields(sessionApp.getProfileName(), sessionApp.getProfileEmail(), sessionApp.getProfileImage(),
                        "0", 1);

            }else{
                updateUI(false);
            }
        }
    }

    private void setContentToFields(final String personName, final String email, final String urlPhoto,
                                    final String googleId, final int loginType){

        txtName.setText(personName);
        txtEmail.setText(email);

        // If the URL is not valid, or Glide throws while the request is set up, the bundled bible
        // icon is shown in place of the photo.
        if(util.isValid(urlPhoto)){
            try {
                Glide.with(getApplicationContext()).load(urlPhoto)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .circleCrop()
                        .into(imgProfilePic);
            }catch(Exception e){
                imgProfilePic.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bible_ico));
            }
        }else{
            imgProfilePic.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bible_ico));
        }

        // Only a session with no user id is registered with the server; a signed-in session just
        // shows the profile.
        if(sessionApp.getUserId() == 0) {

            ccbAppsApi.postUser(new AsyncResponseJsonObject() {
                @Override
                public void processFinish(JSONObject response){
                    boolean premium = false;
                    Integer output = 0;
                    if(response != null){
                        try{
                            // Example: a response of {"id": 57, "bibliaPremium": true} gives
                            // output 57 and premium true, because String.valueOf(true) is "true".
                            // If "id" is absent, get throws a JSONException, output stays 0, and
                            // the failure branch runs.
                            output = Integer.parseInt(String.valueOf(response.get("id")));
                            premium = String.valueOf(response.get("bibliaPremium")).equals("true");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // A server id greater than zero is the only sign that registration worked; a
                    // null response or a missing id clears the session.
                    if(output > 0){

                        sessionApp.setUserId(output);
                        sessionApp.setProfileName(personName);
                        sessionApp.setProfileEmail(email);
                        sessionApp.setProfileImage(urlPhoto);
                        // Both update flags are raised on every change of signed-in user, and
                        // cleanupSession raises them as well.
                        sessionApp.setUpdateSettingsHome(true);
                        sessionApp.setUpdateSettingsVersicle(true);

                        // Receives the session after the profile fields above are set, so it sees
                        // the new id, name, e-mail and photo.
                        settingOperations.setupProfile(getApplicationContext(), sessionApp);
                        updateUI(true);

                        // Premium is restored only if the server reports it and the device does
                        // not already have it, so a premium user who signs in again gets the
                        // ordinary success message.
                        if(premium && !sessionApp.isInappMoreFeatures()) {

                            restorePremium();

                        }else{
                            util.snackBar(txtEmail, "Login realizado com sucesso :)");
                            util.showProgressDialog("Sincronizando dados", 1500);
                        }
                        // Runs after either message, so the sync starts as soon as the user id is
                        // known.
                        syncUserInfo();


                    }else{
                        util.snackBar(txtEmail, "N\u00e3o foi poss\u00edvel completar o login no momento :(");
                        cleanupSession();
                    }
                }
            }, email, personName, urlPhoto, googleId, loginType);

        }else{
            updateUI(true);
        }
    }

    /**
     * Turns premium features on in both the session and the stored boolean "inAppMoreFeatures",
     * then tells the user in an HTML-formatted alert to restart the app so the ads are removed.
     */
    private void restorePremium(){

        sessionApp.setInappMoreFeatures(true);
        settingOperations.genericUpdateBoolean(getApplicationContext(), "inAppMoreFeatures", true);

        String msg = "Verificamos que voc\u00ea possui a Vers\u00e3o Premium na conta;<br><br>"+
                " Estamos restaurando imediatamente os recursos :);";

        msg += "<br><br>Reinicie o aplicativo para remo\u00e7\u00e3o definitiva dos an\u00fancios;";

        util.alertboxWithIcon("Login realizado / Vers\u00e3o Premium", msg);
    }

    /**
     * The unsynced lists are read before the upload, and the same list objects are passed back to
     * each service with the server arrays, so each merge compares what was sent with what the
     * server returned.
     */
    private void syncUserInfo(){

        final FavoriteOperations favoriteOperations = new FavoriteOperations(sessionApp,
                LoginActivity.this);
        final NoteOperations noteOperations = new NoteOperations(sessionApp,
                LoginActivity.this);
        final WordService wordService = new WordService(this, util);
        final ReadingProgressService rpService = new ReadingProgressService();

        final List versiclesNotSynced = favoriteOperations.getAllVersiclesNotSynced();
        final ArrayList notesNotSynced = noteOperations.getAllVersiclesNotSynced();
        final List<Word> wordsNotSynced = wordService.listToSync();
        final List progressesNotSynced = rpService.selectAll();

        // In the response, getJSONArray throws if "favorites", "notes", "words" or "progresses" is
        // missing. The exception ends the try block, so only the steps before the missing array
        // take effect.
        ccbAppsApi.saveAll(new AsyncResponseJsonObject() {
            @Override
            public void processFinish(JSONObject response){
                if(response != null) {
                    try{
                        new FavoriteService().updateFavorites(favoriteOperations, versiclesNotSynced,
                                response.getJSONArray("favorites"));

                        new NoteService().updateNotes(noteOperations, notesNotSynced,
                                response.getJSONArray("notes"));

                        // The merged word list returned here, not the list that was uploaded, is
                        // what gets stored under the "words" key.
                        List<Word> words = wordService.syncLocalWords(response.getJSONArray("words"));

                        Paper.book().write("words", words);

                        List<ReadingProgress> lstProgress = rpService.buildJsonList(progressesNotSynced,
                                response.getJSONArray("progresses"));

                        // Progress entries are sorted before they are written, so readers of
                        // "reading_progress" get them in sortList order.
                        new ReadingProgress().sortList(lstProgress);
                        Paper.book().write("reading_progress", lstProgress);

                    } catch (Exception err) {
                    }
                }
            }
        }, versiclesNotSynced, notesNotSynced, wordsNotSynced, progressesNotSynced,
                true, true, true, true);
    }

    /**
     * The result comes back through onActivityResult, which parses it and hands it to
     * handleSignInResult.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Google sign-out runs asynchronously, and the local session is cleared at once without
     * waiting for its result; both steps run for e-mail logins too.
     */
    private void signOut() {
        logoutGoogle();
        cleanupSession();
    }

    private void logoutGoogle(){
        try{
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                        }
                    });
        }catch(Exception e){
            e.getMessage();
        }
    }

    /**
     * Setting the user id to 0 marks the session as signed out for every check in this class.
     * Login type 0 makes the next onStart try the Google silent sign-in instead of the e-mail code
     * branch.
     */
    private void cleanupSession(){
        sessionApp.setUserId(0);
        sessionApp.setProfileName(null);
        sessionApp.setProfileEmail(null);
        sessionApp.setProfileImage(null);
        sessionApp.setLoginType(0);
        sessionApp.setUpdateSettingsHome(true);
        sessionApp.setUpdateSettingsVersicle(true);
        settingOperations.cleanUpProfile(getApplicationContext());
        updateUI(false);
    }

    /**
     * The two states are mutually exclusive: signed in shows sign-out, the profile and the social
     * card; signed out shows both sign-in buttons.
     */
    private void updateUI(boolean isSignedIn) {
        if (isSignedIn) {
            btnSignIn.setVisibility(View.GONE);
            btnLoginWithEmail.setVisibility(View.GONE);
            btnSignOut.setVisibility(View.VISIBLE);
            llProfileLayout.setVisibility(View.VISIBLE);
            cardSocial.setVisibility(View.VISIBLE);
        } else {
            btnSignIn.setVisibility(View.VISIBLE);
            btnLoginWithEmail.setVisibility(View.VISIBLE);
            btnSignOut.setVisibility(View.GONE);
            llProfileLayout.setVisibility(View.GONE);
            cardSocial.setVisibility(View.GONE);
        }
    }

    /**
     * Sign-in starts only with a connection; sign-out shows a short progress dialog while the
     * session is cleared.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_in:
                if(util.connectedToInternet())
                    signIn();
                else
                    util.snackBar(btnSignIn,  "Sem conex\u00e3o com internet");

                break;
            case R.id.btn_sign_out:
                util.showProgressDialog("Saindo", 1000);
                signOut();
                break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Every menu item, including the home/up arrow enabled in onCreate, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();

        return super.onOptionsItemSelected(item);
    }

    public void openInstagram(View view) {
        util.openInstagram();
    }

    public void openApps(View view){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=WorldTech"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            startActivity(intent);
        }catch(ActivityNotFoundException e)
        {
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=WorldTech"));
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        }
    }

    /**
     * Like openInstagram and openApps, this takes a View, the signature of a click handler set on
     * a layout view.
     */
    public void openFacebook(View view){
        util.openFacebook();
    }

}
