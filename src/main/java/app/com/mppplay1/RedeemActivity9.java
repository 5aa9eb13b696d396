/*
 * Shows the stored "Coin9" balance alongside three Facebook banner ads, one Facebook interstitial
 * and three AdMob banners, and posts that balance to the server when ad activity triggers a
 * redeem. Two routes lead to redeemCoins. A Facebook banner's b callback stamps the time into
 * preferences and starts a six-second countdown that redeems when it finishes. An AdMob banner
 * opening stamps the same preference and starts a countdown that only shows toasts; closing that
 * ad redeems only if adWatchGate accepts the stamped time. A success response zeroes the stored
 * balance.
 */
package app.com.mppplay1;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.mppi31play3.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemActivity9 extends AppCompatActivity {

    /**
     * Tag for every Log call in this activity.
     */
    private static final String logTag = RedeemActivity9.class.getSimpleName();

    /**
     * Source of the coin balance, the username, the API unit id and the last-ad timestamp that
     * both ad paths write and the close check reads.
     */
    private SessionManager preferences;
    private DatabaseHelper dataStore;
    /**
     * Encrypts the username before the static Crypto.encode wraps it for the redeem request.
     */
    private Crypto usernameEncoder;
    /**
     * Decides, when an AdMob ad closes, whether enough time has passed since the stored last-ad
     * time to allow a redeem.
     */
    private DateHelper adWatchGate;

    private ProgressDialog progressDialog;
    /**
     * The single live redeem countdown, kept so a newer trigger or onDestroy can cancel it; the
     * back-button countdown is not stored here.
     */
    private CountDownTimer redeemTimer;
    private TextView coinView;

    private InterstitialAd interstitialAd;
    private com.facebook.ads.AdView fbBannerFirst;
    private com.facebook.ads.AdView fbBannerSecond;
    private com.facebook.ads.AdView fbBannerThird;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        // Progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        preferences = new SessionManager(getApplicationContext());
        dataStore = new DatabaseHelper(getApplicationContext());
        usernameEncoder = new Crypto();
        adWatchGate = new DateHelper();

        coinView = (TextView) findViewById(R.id.coin);
        // The label is filled only here, so after a redeem zeroes "Coin9" it keeps the old figure
        // until the refresh button recreates the screen.
        coinView.setText("COIN : " + preferences.getValue("Coin9"));

        // For Refresh
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing and starting a fresh instance re-runs onCreate, which rereads the
                // balance and reloads every ad.
                finish();
                startActivity(new Intent(getApplicationContext(), RedeemActivity9.class));
            }
        });


        // All seven ad placements start loading from onCreate: three Facebook banners, the
        // interstitial, then three AdMob banners.
        loadFacebookBanners();
        loadInterstitialAd();
        loadAdBanners();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes the screen; the result still comes from the superclass.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Facebook Banner Ad
    public void loadFacebookBanners() {
        // fb ad 0
        fbBannerFirst = new com.facebook.ads.AdView(this, "FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        // The three Facebook banners are built the same way, each in its own LinearLayout
        // (fbanner0, fbanner1, fbanner2) with the same placement id and identical listeners.
        LinearLayout fbBannerFirstLayout = (LinearLayout) findViewById(R.id.fbanner0);
        fbBannerFirstLayout.addView(fbBannerFirst);
        fbBannerFirst.a();
        fbBannerFirst.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void a(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Any banner error reveals the refresh button so the user can recreate the screen
                // and retry.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);

            }

            @Override
            public void b(Ad ad) {
                // Stores the current time as a string of epoch milliseconds, then starts the
                // redeem countdown; because that countdown cancels a running one, b events from
                // several banners restart the six seconds instead of stacking redeems.
                Date time = Calendar.getInstance().getTime();
                preferences.setLastAdTime(Long.toString(time.getTime()));
                startRedeemCountdown();
            }

            @Override
            public void c(Ad ad) {
            }
        });

        // fb ad 1
        fbBannerSecond = new com.facebook.ads.AdView(this, "FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        // Second banner, same setup as the first but placed in fbanner1.
        LinearLayout fbBannerSecondLayout = (LinearLayout) findViewById(R.id.fbanner1);
        fbBannerSecondLayout.addView(fbBannerSecond);
        fbBannerSecond.a();
        fbBannerSecond.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void a(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b(Ad ad) {
                Date time = Calendar.getInstance().getTime();
                preferences.setLastAdTime(Long.toString(time.getTime()));
                startRedeemCountdown();
            }

            @Override
            public void c(Ad ad) {
            }
        });

        // fb ad 2
        fbBannerThird = new com.facebook.ads.AdView(this, "FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        // Third banner, same setup as the first but placed in fbanner2.
        LinearLayout fbBannerThirdLayout = (LinearLayout) findViewById(R.id.fbanner2);
        fbBannerThirdLayout.addView(fbBannerThird);
        fbBannerThird.a();
        fbBannerThird.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void a(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b(Ad ad) {
                Date time = Calendar.getInstance().getTime();
                preferences.setLastAdTime(Long.toString(time.getTime()));
                startRedeemCountdown();
            }

            @Override
            public void c(Ad ad) {
            }
        });
    }

    // Interstitial Ad
    public void loadInterstitialAd() {
        // Only callback a does more than log: it calls interstitialAd.b() on the same instance.
        interstitialAd = new InterstitialAd(this, "FB_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void d(Ad ad) {
                Log.e(logTag, "Interstitial ad displayed.");
            }

            @Override
            public void e(Ad ad) {
                Log.e(logTag, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e(logTag, "Interstitial ad failed to load: " + error.b());
            }

            @Override
            public void a(Ad ad) {
                Log.d(logTag, "Interstitial ad is loaded and ready to be displayed!");
                interstitialAd.b();
            }

            @Override
            public void b(Ad ad) {
                Log.d(logTag, "Interstitial ad clicked!");
            }

            @Override
            public void c(Ad ad) {
                Log.d(logTag, "Interstitial ad impression logged!");
            }
        });

        interstitialAd.a();
    }

    // Admob Banner Ad
    public void loadBannerAd(LinearLayout bannerLayout, String unitId) {
        // Admob Banner
        final AdView adView = new AdView(this);
        // Full width and wrap-content height, so each banner spans its container.
        LinearLayout.LayoutParams adViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // The unit id comes from the caller; loadAdBanners passes the same stored value for all
        // three.
        adView.setAdUnitId(unitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerLayout.addView(adView, adViewParams);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            public void onAdLoaded() {
            }

            public void onAdOpened() {
                // Opening an AdMob ad stamps the shared last-ad time that onAdClosed checks and
                // starts a countdown that only shows toasts and never redeems.
                Date time = Calendar.getInstance().getTime();
                preferences.setLastAdTime(Long.toString(time.getTime()));
                startBackCountdown();
            }

            public void onAdClosed() {
                // Redeem once the ad has been watched long enough
                if(adWatchGate.isWatchTimeReached(preferences.getLastAdTime())) {
                    redeemCoins();
                } else {
                    // When the gate refuses, nothing is sent and the stored stamp is kept, so a
                    // later close is judged against the same time.
                    Toast.makeText(getApplicationContext(), "Sorry, Ads Watching Time 15 Seconds", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    // Banner Ad common
    public void loadAdBanners() {
        // All three AdMob banners use the unit id stored under "Game1_10".
        loadBannerAd((LinearLayout) findViewById(R.id.banner0), preferences.getValue("Game1_10"));
        loadBannerAd((LinearLayout) findViewById(R.id.banner1), preferences.getValue("Game1_10"));
        loadBannerAd((LinearLayout) findViewById(R.id.banner2), preferences.getValue("Game1_10"));
    }

    // Countdown Timer prompting the Back Button
    private void startBackCountdown() {

        // Six seconds in total, ticking once a second; it is not stored, so starting another does
        // not cancel this one.
        new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so a tick with 5999 ms left shows "5" and one with
                // 999 ms left shows "0".
                String seconds = String.valueOf((millisUntilFinished / 1000));
                Toast.makeText(getApplicationContext(), seconds, Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                Toast.makeText(getApplicationContext(), "Press Back Button", Toast.LENGTH_LONG).show();
            }
        }.start();
    }

    // Redeem Countdown Timer
    private void startRedeemCountdown() {

        // Cancelling the earlier countdown keeps at most one of them alive to reach onFinish;
        // without it, two banner events would send two redeem requests.
        if (redeemTimer != null) {
            redeemTimer.cancel();
        }
        redeemTimer = new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                String seconds = String.valueOf((millisUntilFinished / 1000));
                Toast.makeText(getApplicationContext(), seconds, Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                // A redeem is sent as soon as the six seconds run out, whether or not the user
                // presses back.
                Toast.makeText(getApplicationContext(), "Press Back Button", Toast.LENGTH_LONG).show();
                redeemCoins();
            }
        }.start();
    }

    private void redeemCoins() {


        progressDialog.setMessage("Login in ...");
        // Indeterminate and cancelable, so the user can close the wait dialog with back while the
        // request continues.
        final ProgressDialog loadingDialog = ProgressDialog.show(this, "", "Please wait...", true, true);

        // POST to setGameAmountAllUrl; Volley builds the headers from getHeaders and the form body
        // from getParams below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
        AppConstants.setGameAmountAllUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismiss Loading
                Log.d(logTag, "Login Response: " + response.toString());
                // Dismissed before parsing so the dialog also closes when the JSON is bad.
                loadingDialog.dismiss();

                // Parse Json Response
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    String message = obj.getString("message");
                    // Only this exact status string counts as success; the server's message is
                    // shown either way.
                    if(status.equals("succcess")) {
                        // Only the local balance is zeroed; the coin label is not updated.
                        preferences.setValue("Coin9", "0");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body or a missing "status" or "message" key ends up here, and
                    // the local balance is left unchanged.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        },

        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Signup Error: " + error.getMessage());
                loadingDialog.dismiss();
                // Network and HTTP failures are not retried; the balance is untouched, so a later
                // trigger sends the same amount again.
                Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
            }
        })

        {
            @Override
            public Map<String, String> getHeaders() {
                // Every request carries the API Login and Password from AppConstants as headers.
                HashMap<String, String> post = new HashMap<String, String>();
                post.put("Login", AppConstants.apiLogin);
                post.put("Password", AppConstants.apiPassword);
                return post;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Username", Crypto.encode(usernameEncoder.encrypt(preferences.getUsername())));
                // The amount sent is the stored "Coin9" value at the time Volley builds the body,
                // not the figure shown on screen.
                params.put("Coin", preferences.getValue("Coin9"));
                // A fixed game counter of "34" goes with every redeem from this screen.
                params.put("GameCounter", "34");
                return params;
            }

        };

        // Queued on the app-wide request queue under the tag "req_login".
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    @Override
    protected void onDestroy() {
        // A countdown left running would redeem from a closed screen.
        if (redeemTimer != null) {
            redeemTimer.cancel();
        }
        super.onDestroy();
    }
}
