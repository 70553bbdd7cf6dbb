/*
 * Runs a login by emailed code. The user types an email and `sendCode` checks it, asks
 * `CcbAppsApi` to send a code and starts a once-per-second countdown that locks the send button
 * and email field. Typing a five-character code enables the finish button. `finishLogin` then
 * confirms the code with the server; on success `finishSaveSession` writes the user into
 * `SessionApplication`. If the server's name equals the email, `askUpdateName` asks for a name
 * before the screen closes. `loggedCodeMessage` and `countSeconds` are fields shared across these
 * callbacks, all of which run on the main thread.
 */
package com.github.velvirio.bibliaccb;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.api.CcbAppsApi;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonObject;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCodeActivity extends AppCompatActivity {

    private SessionApplication sessionApp;
    private Global global;
    private Util util;
    private MaterialButton btnSendCode;
    private MaterialButton btnFinish;
    private EditText editEmail;
    private EditText editCode;

    private CcbAppsApi ccbAppsApi;

    /**
     * Set during confirmation before `finishSaveSession` copies it into the session: 0 by default,
     * 1 once a user id above zero is confirmed, 2 when that user is also premium.
     */
    private int loggedCodeMessage = 0;

    /**
     * Seconds left before another code can be requested. `sendCode` sets it to 100,
     * `fieldEffectCodeInterval` lowers it by one per second, and it is reset to 5 when it reaches
     * zero.
     */
    private int countSeconds = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);

        sessionApp  = (SessionApplication) getApplicationContext();
        global      = new Global(sessionApp, this);
        util        = new Util(this);
        ccbAppsApi  = new CcbAppsApi(this, sessionApp);

        btnSendCode = findViewById(R.id.btn_send_code);
        btnFinish = findViewById(R.id.btn_finish);
        editEmail = findViewById(R.id.edit_email);
        editCode = findViewById(R.id.edit_code);

        // The finish button follows the code length on every edit, so four or six characters
        // disable it and exactly five enable it.
        editCode.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String code = editCode.getText().toString();
                btnFinish.setEnabled(code.length() == 5);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (sessionApp.isFullScreen()) {
            util.setFullScreen();
        }
    }


    /**
     * The email field is disabled and the code field enabled before the request goes out. The send
     * button stays disabled for the whole countdown, so one tap starts only one countdown.
     */
    public void sendCode(View view) {
        util.hideKeyboard(view);
        if (util.connectedToInternet()) {
            String email = editEmail.getText().toString();

            if (emailIsValid(email)) {

                util.simpleProgressDialog();

                // The label starts at 100. After the first tick the countdown rewrites it as
                // "Reenviar Código(99)".
                countSeconds = 100; //seconds
                btnSendCode.setText("Enviar Código(" + countSeconds + ")");
                btnSendCode.setEnabled(false);
                editEmail.setEnabled(false);
                editCode.setEnabled(true);

                fieldEffectCodeInterval();
                postValidationCode(email);
            }
        } else {
            util.snackBar(editEmail, "Conecte-se a internet");
        }
    }

    /**
     * Confirmation runs 250 ms after the tap, while the progress dialog shows. The fields are read
     * inside the runnable, so their text at that moment is what gets sent.
     */
    public void finishLogin(View view) {
        if (util.connectedToInternet()) {
            util.showProgressDialog("Enviando...", 500);
            editEmail.setEnabled(false);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String email = editEmail.getText().toString();
                    String code =  editCode.getText().toString();
                    confirmValidationCode(email, code);
                }
            }, 250);

        } else {
            util.snackBar(editEmail, "Conecte-se a internet");
        }
    }

    /**
     * The reply has four outcomes. A null result shows the failure alert, and a null "user" shows
     * the invalid-code alert. An id that stays 0 shows the "could not complete" snackbar. Any
     * other exception, such as a missing "name", shows the generic failure snackbar.
     */
    private void confirmValidationCode(String email, String code) {
        ccbAppsApi.confirmValidationCode(new AsyncResponseJsonObject(){
            @Override
            public void processFinish(JSONObject result) {
                if (result != null) {
                    if (!result.isNull("user")) {
                        try {
                            JSONObject userJson = result.getJSONObject("user");

                            Integer id = 0;
                            boolean premium = false;
                            try {
                                // `String.valueOf` lets both numeric and string ids parse. If the
                                // top-level "bibliaPremium" key is missing, the `JSONException`
                                // comes after `id` is set, so the login still succeeds with
                                // `premium` false. A non-numeric id raises
                                // `NumberFormatException`, which the outer catch handles instead.
                                id = Integer.parseInt(String.valueOf(userJson.get("id")));
                                premium = String.valueOf(result.get("bibliaPremium")).equals("true");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (id > 0) {
                                loggedCodeMessage = 1;
                                if (premium) {
                                    loggedCodeMessage = 2;
                                }
                                String name     = userJson.getString("name");
                                String email    = userJson.getString("email");

                                // A name equal to the email is treated as no name set. The email
                                // is saved as the profile name first, so declining the prompt
                                // still leaves a complete session.
                                if (name.equals(email)) {
                                    finishSaveSession(id, email, email);
                                    askUpdateName(id);
                                } else {
                                    finishSaveSession(id, name, email);
                                    finish();
                                }
                            } else {
                                util.snackBar(editCode, "Não foi possível completar o login no momento :(");
                            }
                        } catch (Exception e) {
                            util.snackBar(editCode, "Ocorreu uma falha ao finalizar o login. Tente novamente mais tarde");
                        }
                    } else {
                        util.alertbox("Código Inválido", "Verifique se inseriu o código corretamente");
                    }
                } else {
                    util.alertbox("Falha ao Confirmar", "Não foi possível confirmar o código, tente novamente em instantes");
                }
            }
        }, email, code);
    }

    /**
     * The request counts as successful only when the reply has a non-null "user". Either way the
     * result is reported only through a snackbar.
     */
    private void postValidationCode(String email) {
        ccbAppsApi.postValidationCode(new AsyncResponseJsonObject(){
            @Override
            public void processFinish(JSONObject result) {
                if (result != null && !result.isNull("user")) {
                    util.snackBar(editCode, "Código Enviado! Verifique seu email(ou spam) e insira o código");
                } else {
                    util.snackBar(editCode, "Não foi possível solicitar o código no momento :(");
                }
            }
        }, email);
    }


    /**
     * The dialog cannot be cancelled, so one of its two buttons must close it. A blank or
     * whitespace-only name shows a snackbar and opens a new dialog for the same `userId`.
     */
    private void askUpdateName(int userId) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setIcon(R.drawable.ic_action_facebook_dark);
        builder.setTitle("Login Realizado com sucesso! :)");
        builder.setMessage("Informe um nome ou nick:");


        final EditText editText = new EditText(this);
        // The keyboard call is posted so it runs after the current event, once the view can take
        // input.
        editText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean present) {
                        editText.post(new Runnable() {
                            @Override
                            public void run() {
                                util.showKeyboard(editText);
                            }
                        });
                    }
                }
        );
        editText.requestFocus();
        editText.setHint("Nome ou Nick");
        builder.setView(editText);

        builder.setView(editText);
        builder.setCancelable(false);
        builder.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String name = editText.getText().toString();
                if (name.trim().isEmpty()) {
                    util.snackBar(editText, "Digite um nome/nick válidos");
                    askUpdateName(userId);
                } else {
                    util.hideKeyboard(editText);

                    ccbAppsApi.postUpdateColumn(new AsyncResponseJsonObject() {
                        @Override
                        public void processFinish(JSONObject result) {
                            // The session is saved again with the typed name whatever the update
                            // reply contains. The email comes from the disabled email field, which
                            // still holds the address used to log in.
                            finishSaveSession(userId, name, editEmail.getText().toString());
                            finish();
                        }
                    }, userId, "name", name);
                }
            }
        });

        // "Agora não" keeps the session saved with the email as the name and closes the screen
        // after 400 ms.
        builder.setNegativeButton("Agora não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                util.hideKeyboard(editText);

                util.simpleProgressDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 400);
            }
        });
        builder.show();
    }

    /**
     * Marks the home and verse settings for refresh and records login type 4, then runs
     * `setupProfile` on the stored values. In the rename path it runs twice, and the second call
     * overwrites the name.
     */
    private void finishSaveSession(int id, String name, String email) {
        sessionApp.setUserId(id);
        sessionApp.setProfileName(name);
        sessionApp.setProfileEmail(email);
        sessionApp.setUpdateSettingsHome(true);
        sessionApp.setUpdateSettingsVersicle(true);
        sessionApp.setLoginType(4); // Login via Codigo
        sessionApp.setLoggedCodeMessage(loggedCodeMessage);
        new SettingOperations().setupProfile(getApplicationContext(), sessionApp);
    }

    /**
     * Calls itself through a one-second `Handler` delay until the count reaches zero. Starting
     * from 100, that is 100 ticks. Then the send button and email field are unlocked, and the code
     * field is cleared and disabled, which also disables the finish button through the text
     * watcher.
     */
    private void fieldEffectCodeInterval() {
        if (countSeconds <= 0) {
            btnSendCode.setEnabled(true);
            editEmail.setEnabled(true);
            editCode.setEnabled(false);
            editCode.setText("");

            btnSendCode.setText("Reenviar Código");
            countSeconds = 5;
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A closed screen stops the countdown.
                    if (isDestroyed()) return;
                    countSeconds--;
                    btnSendCode.setText("Reenviar Código(" + countSeconds + ")");
                    fieldEffectCodeInterval();
                }
            }, 1000);
        }
    }


    /**
     * The check only requires a non-empty string containing both '@' and '.', anywhere and in any
     * order. So "a.b@c" passes and "user@host" fails. Each failure shows its own snackbar and
     * hides the keyboard.
     */
    private boolean emailIsValid(String email) {
        boolean valid = false;

        if (!email.isEmpty()) {
            if (email.contains("@") && email.contains(".")) {
                valid = true;
            } else {
                util.snackBar(editEmail, "Digite um email válido. Ex.: fulano@mail.example");
                util.hideKeyboard(editEmail);
            }
        } else {
            util.snackBar(editEmail, "Digite um email. Ex.: fulano@mail.example");
            util.hideKeyboard(editEmail);
        }

        return valid;
    }

    public void toggleRadioType(View view) {
    }


    /**
     * Every menu item, including the up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
