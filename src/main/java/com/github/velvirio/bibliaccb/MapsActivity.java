/*
 * Shows fourteen map buttons split across two tabs and opens the chosen map image through Global
 * once storage permission is held. onCreate wires every button, sets up tab switching between two
 * groups of cards, and schedules a delayed CcbAppsMapsApi request whose JSON result fills in
 * per-map download counts. A click stores the image URL and filename in fields before checking
 * permission, so onRequestPermissionsResult can open the same map once access is granted. Five of
 * the maps open only when the session reports extra features; otherwise a premium prompt is shown.
 */
package com.github.velvirio.bibliaccb;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.github.velvirio.bibliaccb.api.CcbAppsMapsApi;
import com.github.velvirio.bibliaccb.utils.AsyncResponseJsonArray;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsActivity extends AppCompatActivity {

    /**
     * Application-wide session, read here for the display preferences in onStart and for the
     * feature flag that unlocks the restricted maps.
     */
    private SessionApplication sessionApp;
    private Util util;
    private Global global;
    /**
     * The last map a button asked for. The permission callback gets no map arguments, so it reads
     * these two fields; both stay null until a button click reaches checkMapPermissionToOpen.
     */
    private String imageUrl;
    private String filename;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the setup calls below, because each one looks up its views
        // with findViewById.
        setContentView(R.layout.activity_maps);

        // The cast only succeeds when the application object is a SessionApplication; any other
        // type throws ClassCastException here.
        sessionApp = (SessionApplication) getApplicationContext();

        // Both helpers are bound to this activity and shared by every click, touch and permission
        // handler below.
        global = new Global(sessionApp, this);
        util = new Util(this);

        // Each call binds one button by id, so all fourteen ids must exist in activity_maps or
        // that call fails on a null button.
        setupBtnMap1();
        setupBtnMap2();
        setupBtnMap3();
        setupBtnMap4();
        setupBtnMap5();
        setupBtnMap6();
        setupBtnMap7();
        setupBtnMap8();
        setupBtnMap9();
        setupBtnMap10();
        setupBtnMap11();
        setupBtnMap12();
        setupBtnMap13();
        setupBtnMap14();

        tabLayout = findViewById(R.id.tabs);

        // The badge numbers equal the card counts per tab: toggleOldTestament switches nine cards
        // for tab 0 and toggleNewTestament five for tab 1. getTabAt returns null if the layout has
        // fewer tabs, which would fail here.
        BadgeDrawable badgeDrawable = tabLayout.getTabAt(0).getOrCreateBadge();
        badgeDrawable.setVisible(true);
        badgeDrawable.setNumber(9);

        tabLayout.getTabAt(1).getOrCreateBadge().setNumber(5);

        // Only a change of selection swaps the card groups; reselecting the current tab or leaving
        // one does nothing, and any position other than 0 or 1 leaves both groups as they are.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected (TabLayout.Tab tab) {
                int position = tab.getPosition();

                switch (position) {
                    case 0:
                        toggleOldTestament(View.VISIBLE);
                        toggleNewTestament(View.GONE);
                        break;

                    case 1:
                        toggleOldTestament(View.GONE);
                        toggleNewTestament(View.VISIBLE);
                        break;
                }
            }
            @Override
            public void onTabUnselected (TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected (TabLayout.Tab tab) {
            }
        });

        // The up arrow's click reaches onOptionsItemSelected, where any item other than help
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs once per onCreate, so a recreated activity asks for the counts again.
        postActionsExecuteOnce();
    }

    private void postActionsExecuteOnce () {
        Handler handler = new Handler();
        // Posted to the looper of the thread running onCreate with a 1000 ms delay, so the request
        // starts only after onCreate and onStart have returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run () {

                // A new API client is built on each run, bound to this activity and the session.
                CcbAppsMapsApi ccbAppsMapsApi = new CcbAppsMapsApi(MapsActivity.this, sessionApp);

                ccbAppsMapsApi.getAll(new AsyncResponseJsonArray() {
                    @Override
                    public void processFinish (JSONArray listJson) {
                        // A null array leaves every download label as the layout defines it.
                        if (listJson != null) {
                            // A record lacking an id or qty_downloads key throws here and ends the
                            // loop; labels filled from earlier records keep their text.
                            try {
                                for (int i = 0; i < listJson.length(); i++) {
                                    JSONObject map = listJson.getJSONObject(i);

                                    // Server records are matched to views by name: a record with
                                    // id 3 maps to the view id named qty_downloads_3, resolved at
                                    // run time through getIdentifier.
                                    String viewName = "qty_downloads_" + map.getInt("id");

                                    TextView textView = findViewById(getResources().getIdentifier(viewName, "id", getPackageName()));

                                    // Records whose id has no matching view are skipped, so the
                                    // server may list maps this screen lacks. A record with
                                    // qty_downloads 42 sets the label to "42 downloads" and makes
                                    // it visible.
                                    if (textView != null) {
                                        textView.setText(map.getInt("qty_downloads") + " downloads");
                                        textView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                // download counts are optional; stop at malformed data
                            }
                        }
                    }
                });

            }
        }, 1000);
    }

    @Override
    protected void onStart () {
        super.onStart();

        // Checked on every start, not only at creation, so coming back to this activity re-applies
        // the current session values.
        if (sessionApp.isFullScreen()) {
            util.setFullScreen();
        }

        if (sessionApp.isInvertColor()) {
            LinearLayout linearLayout = findViewById(R.id.linear_maps);
            linearLayout.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Shows or hides the nine cards of the first tab; visible takes a View visibility constant
     * such as View.VISIBLE or View.GONE. The cards are looked up again on each call rather than
     * kept in fields.
     */
    public void toggleOldTestament (int visible) {
        CardView card_map_9 = findViewById(R.id.card_map_9);
        CardView card_map_10 = findViewById(R.id.card_map_10);
        CardView card_map_1 = findViewById(R.id.card_map_1);
        CardView card_map_2 = findViewById(R.id.card_map_2);
        CardView card_map_3 = findViewById(R.id.card_map_3);
        CardView card_map_4 = findViewById(R.id.card_map_4);
        CardView card_map_5 = findViewById(R.id.card_map_5);
        CardView card_map_6 = findViewById(R.id.card_map_6);
        CardView card_map_7 = findViewById(R.id.card_map_7);

        // show or hide cards
        card_map_9.setVisibility(visible);
        card_map_10.setVisibility(visible);
        card_map_1.setVisibility(visible);
        card_map_2.setVisibility(visible);
        card_map_3.setVisibility(visible);
        card_map_4.setVisibility(visible);
        card_map_5.setVisibility(visible);
        card_map_6.setVisibility(visible);
        card_map_7.setVisibility(visible);
    }

    /**
     * Switches the five cards of the second tab, which include card 8 rather than leaving it with
     * cards 1 to 7.
     */
    public void toggleNewTestament (int visible) {
        CardView card_map_11 = findViewById(R.id.card_map_11);
        CardView card_map_8 = findViewById(R.id.card_map_8);
        CardView card_map_12 = findViewById(R.id.card_map_12);
        CardView card_map_13 = findViewById(R.id.card_map_13);
        CardView card_map_14 = findViewById(R.id.card_map_14);

        // show or hide cards
        card_map_11.setVisibility(visible);
        card_map_8.setVisibility(visible);
        card_map_12.setVisibility(visible);
        card_map_13.setVisibility(visible);
        card_map_14.setVisibility(visible);
    }

    /**
     * The choice is saved into fields before the check, because the permission result arrives in
     * onRequestPermissionsResult without any map arguments and that method opens the map from
     * these fields.
     */
    private void checkMapPermissionToOpen (String imageUrl, String filename) {
        this.imageUrl = imageUrl;
        this.filename = filename;

        // With permission already held the map opens at once; openMap takes the filename first and
        // the URL second, the reverse of this method's parameter order.
        if (util.hasStoragePermissions()) {
            global.openMap(this.filename, this.imageUrl);
        } else {
            util.askForPermission();
        }
    }

    /**
     * Pattern shared by every setupBtnMap method: the click picks a fixed image URL and a local
     * filename mapN.jpg, and the touch listener hands each event to util.clickButtonEffect, whose
     * boolean result decides whether the touch is consumed and so whether the click listener still
     * runs.
     */
    private void setupBtnMap1 () {
        Button btn = findViewById(R.id.btnMap1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1476714/09f92a3789024d328f2421860783e155/2048x3108.jpg";
                String filename = "map1.jpg";

                checkMapPermissionToOpen(imageUrl, filename);
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    private void setupBtnMap2 () {
        Button btn = findViewById(R.id.btnMap2);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1476782/73e6a72a431548608fb75e591fe08d00/2449x2048.jpg";
                String filename = "map2.jpg";

                checkMapPermissionToOpen(imageUrl, filename);
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    private void setupBtnMap3 () {
        Button btn = findViewById(R.id.btnMap3);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1476809/717365353227450c9fcb01c1bb85448d/2048x3123.jpg";
                String filename = "map3.jpg";

                checkMapPermissionToOpen(imageUrl, filename);
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    private void setupBtnMap4 () {
        Button btn = findViewById(R.id.btnMap4);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1476878/b284abe4cbbf420d861163cc02043c0d/2048x3115.jpg";
                String filename = "map4.jpg";

                checkMapPermissionToOpen(imageUrl, filename);
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    private void setupBtnMap5 () {
        Button btn = findViewById(R.id.btnMap5);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Maps 5 to 8 and 14 are gated on isHasFeatures. The flag is read at click time,
                // so a change in the session takes effect without rebuilding the screen. Without
                // it, global.needPremium shows the subscription message, and neither field is
                // changed nor any map opened.
                if (sessionApp.isHasFeatures()) {
                    String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1476880/60e6a3e19d0e4733b6087cd97733a55f/2751x2048.jpg";
                    String filename = "map5.jpg";

                    checkMapPermissionToOpen(imageUrl, filename);
                } else {
                    String message = "Este mapa possui acesso especial. Contribua assinando a Biblia CCB e aproveite este e mais recursos :)";
                    global.needPremium(message);
                }
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    private void setupBtnMap6 () {
        Button btn = findViewById(R.id.btnMap6);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (sessionApp.isHasFeatures()) {
                    String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1476905/6c9ecdb3d72b4b12a5a7bcbf1cb77b39/2735x2048.jpg";
                    String filename = "map6.jpg";

                    checkMapPermissionToOpen(imageUrl, filename);
                } else {
                    String message = "Este mapa possui acesso especial. Contribua assinando a Biblia CCB e aproveite este e mais recursos :)";
                    global.needPremium(message);
                }
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    private void setupBtnMap7 () {
        Button btn = findViewById(R.id.btnMap7);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (sessionApp.isHasFeatures()) {
                    String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1476934/aaa64884efd5426ebf9c9635cacf288e/2766x2048.jpg";
                    String filename = "map7.jpg";

                    checkMapPermissionToOpen(imageUrl, filename);
                } else {
                    String message = "Este mapa possui acesso especial. Contribua assinando a Biblia CCB e aproveite este e mais recursos :)";
                    global.needPremium(message);
                }
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    private void setupBtnMap8 () {
        Button btn = findViewById(R.id.btnMap8);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (sessionApp.isHasFeatures()) {
                    String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1476964/5612af89f78c4056b4606a23ac1d6c92/2728x2048.jpg";
                    String filename = "map8.jpg";

                    checkMapPermissionToOpen(imageUrl, filename);
                } else {
                    String message = "Este mapa possui acesso especial. Contribua assinando a Biblia CCB e aproveite este e mais recursos :)";
                    global.needPremium(message);
                }
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    private void setupBtnMap9 () {
        Button btn = findViewById(R.id.btnMap9);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1477043/f6a855b8519e421094ec8e623928fb46/2984x2048.jpg";
                String filename = "map9.jpg";

                checkMapPermissionToOpen(imageUrl, filename);
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    private void setupBtnMap10 () {
        Button btn = findViewById(R.id.btnMap10);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1477123/c054aa8547d946d0ae225ec120c18061/2048x3086.jpg";
                String filename = "map10.jpg";

                checkMapPermissionToOpen(imageUrl, filename);
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    private void setupBtnMap11 () {
        Button btn = findViewById(R.id.btnMap11);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1477144/a629af4bccb841a89d03055a52fd628f/2048x3116.jpg";
                String filename = "map11.jpg";

                checkMapPermissionToOpen(imageUrl, filename);
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    private void setupBtnMap12 () {
        Button btn = findViewById(R.id.btnMap12);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1477169/2d423fb3e81d41babdd148929d427198/2048x3123.jpg";
                String filename = "map12.jpg";

                checkMapPermissionToOpen(imageUrl, filename);
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    private void setupBtnMap13 () {
        Button btn = findViewById(R.id.btnMap13);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1477214/76186d940eb04ae2bfc649ae7c9149b0/2990x2048.jpg";
                String filename = "map13.jpg";

                checkMapPermissionToOpen(imageUrl, filename);
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    private void setupBtnMap14 () {
        Button btn = findViewById(R.id.btnMap14);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (sessionApp.isHasFeatures()) {
                    String imageUrl = "https://broadcast.lds.org/crowdsource/mobile/images/1477226/198e602c57f849998a57d5243de2a989/2048x3114.jpg";
                    String filename = "map14.jpg";

                    checkMapPermissionToOpen(imageUrl, filename);
                } else {
                    String message = "Este mapa possui acesso especial. Contribua assinando a Biblia CCB e aproveite este e mais recursos :)";
                    global.needPremium(message);
                }
            }
        });
        btn.setOnTouchListener((view, event) -> util.clickButtonEffect(view, event));
    }

    /**
     * Only request code 1 is handled, so it has to match the code util.askForPermission requests
     * with. Only the first grant result is checked; a denial or an empty result array leaves the
     * map unopened and the stored fields as they were.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    global.openMap(filename, imageUrl);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        // The help text lists five maps as subscription-only, the same count as the buttons gated
        // on isHasFeatures.
        if (item.getItemId() == R.id.help) {
            String title = "Atenção:";
            String message = "- É necessário conexão com internet para baixar o mapa pela primeira vez;";
            message += "<br><br> - Os mapas: Império Assírio, Império Babilônico, Império Persa, Império Romano e " +
                    "Relevo da Terra Santa estão disponíveis na 'Assinatura';";

            util.alertbox(title, message);
        } else {
            // Every other item, including the up arrow enabled in onCreate, closes the screen.
            finish();
        }

        // The super call runs after either branch, and its return value is what the framework
        // receives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Supplies the help item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.back_help, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
