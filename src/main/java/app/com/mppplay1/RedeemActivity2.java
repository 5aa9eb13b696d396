/*
 * Shows the coin balance stored under Coin2 and sends it to the server after the user interacts
 * with an ad. onCreate builds three Facebook banners, one Facebook interstitial and three AdMob
 * banners, and their listeners save the current time in SessionManager. There are two routes to
 * redeemCoins. A Facebook banner callback starts showRedirectCountdown, which redeems when it
 * ends. An AdMob banner closing redeems if DateHelper accepts the saved time. redeemCoins posts
 * the username and the Coin2 value, and zeroes Coin2 when the server returns the expected status.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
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

public class RedeemActivity2 extends AppCompatActivity {

    private final static String TAG = "RedeemActivity2";

    /**
     * Shared store for this screen: the balance under Coin2, the AdMob unit id under Game1_3, the
     * username, and the last ad time that every ad listener writes and onAdClosed reads.
     */
    private SessionManager prefs;

    /**
     * Consulted only in onAdClosed to decide whether the time since the stored last ad time allows
     * a redeem.
     */
    private DateHelper adGate;

    /**
     * Used only in getParams to transform the username before it is sent.
     */
    private Crypto encoder;

    /**
     * Filled once in onCreate from Coin2. Nothing in this class updates it after a redeem, so the
     * label keeps the old value until the screen is rebuilt.
     */
    private TextView coinText;

    /**
     * Held as fields so the views outlive setupFacebookBanners. Each one sits in its own fbanner
     * container.
     */
    private com.facebook.ads.AdView bannerAd0;
    private com.facebook.ads.AdView bannerAd1;
    private com.facebook.ads.AdView bannerAd2;
    /**
     * Created and given its listener in setupInterstitialAd. The listener's callbacks refer back
     * to this same field.
     */
    private InterstitialAd interstitialAd;

    /**
     * Built non-cancelable here, but redeemCoins only sets its message and shows a separate dialog
     * for progress.
     */
    private ProgressDialog progressDialog;
    /**
     * The single pending redirect countdown. It stays null until showRedirectCountdown first runs,
     * and is replaced on each new banner callback and cancelled in onDestroy.
     */
    private CountDownTimer redeemTimer;
    private DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids come from the app.com.mppi31play3 R class, although this class is in
        // package app.com.mppplay1.
        setContentView(app.com.mppi31play3.R.layout.activity_redeem);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        prefs = new SessionManager(getApplicationContext());
        db = new DatabaseHelper(getApplicationContext());
        encoder = new Crypto();
        adGate = new DateHelper();
        coinText = (TextView) findViewById(app.com.mppi31play3.R.id.coin);
        // The stored Coin2 string is shown exactly as saved, with no parsing or formatting.
        coinText.setText("COIN : " + prefs.getValue("Coin2"));
        // Refresh finishes this instance and starts a new one, which rebuilds every ad from
        // scratch. Any Facebook banner onError makes this view visible.
        findViewById(app.com.mppi31play3.R.id.refresh).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        startActivity(new Intent(getApplicationContext(), RedeemActivity2.class));
                    }
                });
        // All three setup calls look up views in the layout, so they must run after
        // setContentView.
        setupFacebookBanners();
        setupInterstitialAd();
        setupAdBanners();

        // The support action bar can be absent depending on the theme, hence the null check. The
        // up arrow it enables is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The case has no return, so after finish() the item still goes to the superclass, and
        // that call's result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Setup Facebook Audience Network banner ads
     */
    public void setupFacebookBanners() {
        // Each of the three banners repeats the same steps: create it with a placement id, add it
        // to its fbanner container, call a(), then register a listener.
        bannerAd0 = new com.facebook.ads.AdView(this,
                "YOUR_FB_BANNER_PLACEMENT_ID",
                com.facebook.ads.AdSize.e);
        ((LinearLayout) findViewById(app.com.mppi31play3.R.id.fbanner0)).addView(bannerAd0);
        bannerAd0.a();
        bannerAd0.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Any banner failing reveals the refresh button, so the user can rebuild the
                // screen and retry.
                findViewById(app.com.mppi31play3.R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void a(Ad ad) {
            }

            @Override
            public void b(Ad ad) {
                // Saves the current time as a decimal string of milliseconds. This is the same
                // format onAdOpened writes, and adGate later reads it through getLastAdTime.
                Date currentDate = Calendar.getInstance().getTime();
                prefs.setLastAdTime(Long.toString(currentDate.getTime()));
                // Any of the three banners can trigger this. Because showRedirectCountdown cancels
                // the pending timer first, a burst of callbacks ends in one redeem, six seconds
                // after the last one.
                showRedirectCountdown();
            }

            @Override
            public void c(Ad ad) {
            }
        });
        // Same wiring as bannerAd0, placed in the fbanner1 container.
        bannerAd1 = new com.facebook.ads.AdView(this,
                "YOUR_FB_BANNER_PLACEMENT_ID",
                com.facebook.ads.AdSize.e);
        ((LinearLayout) findViewById(app.com.mppi31play3.R.id.fbanner1)).addView(bannerAd1);
        bannerAd1.a();
        bannerAd1.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                findViewById(app.com.mppi31play3.R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void a(Ad ad) {
            }

            @Override
            public void b(Ad ad) {
                Date currentDate = Calendar.getInstance().getTime();
                prefs.setLastAdTime(Long.toString(currentDate.getTime()));
                showRedirectCountdown();
            }

            @Override
            public void c(Ad ad) {
            }
        });
        // Same wiring again, placed in the fbanner2 container.
        bannerAd2 = new com.facebook.ads.AdView(this,
                "YOUR_FB_BANNER_PLACEMENT_ID",
                com.facebook.ads.AdSize.e);
        ((LinearLayout) findViewById(app.com.mppi31play3.R.id.fbanner2)).addView(bannerAd2);
        bannerAd2.a();
        bannerAd2.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                findViewById(app.com.mppi31play3.R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void a(Ad ad) {
            }

            @Override
            public void b(Ad ad) {
                Date currentDate = Calendar.getInstance().getTime();
                prefs.setLastAdTime(Long.toString(currentDate.getTime()));
                showRedirectCountdown();
            }

            @Override
            public void c(Ad ad) {
            }
        });
    }

    public void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this,
                "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        // The listener is registered before the a() call that ends this method.
        interstitialAd.a(new InterstitialAdListener() {
            @Override
            public void d(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void e(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Load failures are only logged; nothing on screen changes.
                Log.e(TAG, "Interstitial ad failed to load: " + adError.b());
            }

            @Override
            public void a(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                interstitialAd.b();
            }

            @Override
            public void b(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void c(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
        interstitialAd.a();
    }

    /**
     * Builds one AdMob banner for the given unit id, full width and wrapped height inside the
     * container, and links its open and close events to the reward flow.
     */
    public void loadAdBanner(LinearLayout container, String id) {
        final AdView adView = new AdView(this);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        adView.setAdUnitId(id);
        AdRequest adRequest = new AdRequest.Builder().a();

        // The view is added to its container before loadAd is called, and the listener is attached
        // after the load has started.
        container.addView(adView, layoutParams);
        adView.setAdSize(AdSize.e);

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Compares the time saved when the ad opened (the Facebook banners share the same
                // prefs key) with the present through adGate. Only a passing check redeems;
                // otherwise a toast asks the user to watch longer.
                if (adGate.isWatchTimeReached(prefs.getLastAdTime())) {
                    redeemCoins();
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Sorry, Ads Watching Time 15 Seconds",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAdOpened() {
                // Records when the user left for the ad, so onAdClosed can measure the time away.
                Date currentDate = Calendar.getInstance().getTime();
                prefs.setLastAdTime(Long.toString(currentDate.getTime()));
                showAdCountdown();
            }
        });
    }

    /**
     * All three AdMob banners use the same unit id, read from Game1_3.
     */
    public void setupAdBanners() {
        loadAdBanner((LinearLayout) findViewById(app.com.mppi31play3.R.id.banner0), prefs.getValue("Game1_3"));
        loadAdBanner((LinearLayout) findViewById(app.com.mppi31play3.R.id.banner1), prefs.getValue("Game1_3"));
        loadAdBanner((LinearLayout) findViewById(app.com.mppi31play3.R.id.banner2), prefs.getValue("Game1_3"));
    }

    /**
     * Toast countdown only. Unlike showRedirectCountdown, it is not stored, cannot be cancelled
     * here, and never redeems.
     */
    private void showAdCountdown() {
        // Runs for 6000 ms with 1000 ms ticks. Integer division turns the time left into whole
        // seconds: for example, 5987 ms shows 5 and 998 ms shows 0.
        new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                String time = String.valueOf((millisUntilFinished / 1000));
                Toast.makeText(getApplicationContext(), time, Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                Toast.makeText(getApplicationContext(), "Press Back Button",
                        Toast.LENGTH_LONG).show();
            }
        }.start();
    }

    private void showRedirectCountdown() {
        // Cancelling first keeps only one live countdown, so earlier callbacks cannot each trigger
        // a redeem.
        if (redeemTimer != null) {
            redeemTimer.cancel();
        }
        redeemTimer = new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                String time = String.valueOf((millisUntilFinished / 1000));
                Toast.makeText(getApplicationContext(), time, Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                Toast.makeText(getApplicationContext(), "Press Back Button",
                        Toast.LENGTH_LONG).show();
                // Redeems unconditionally when the timer ends, without the adGate check used on
                // the AdMob path.
                redeemCoins();
            }
        }.start();
    }

    /**
     * Sends the collected coins to the server and resets them on success.
     */
    private void redeemCoins() {
        // This changes only the field dialog's message. Progress during the request comes from the
        // dialog created on the next line.
        progressDialog.setMessage("Login in ...");
        // Indeterminate and cancelable (the last two arguments). It is dismissed in both the
        // success and the error listener.
        final ProgressDialog dialog = ProgressDialog.show(RedeemActivity2.this, "", "Please wait...", true, true);
        // Volley calls getHeaders and getParams below when it sends this POST, not when the
        // request is built.
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConstants.setGameAmountAllUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Login Response: " + response.toString());
                        dialog.dismiss();
                        try {
                            // A body that is not JSON, or lacks status or message, throws
                            // JSONException. The catch only reports it, and Coin2 is kept.
                            JSONObject jObj = new JSONObject(response);


                            String status = jObj.getString("status");
                            String message = jObj.getString("message");

                            // Only this exact status string zeroes the balance. Any other value
                            // shows the server's message and leaves Coin2 unchanged.
                            if (status.equals("succcess")) {
                                // coins redeemed, reset the local balance
                                prefs.setValue("Coin2", "0");
                                Toast.makeText(getApplicationContext(), message,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), message,
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the balance is untouched, so the user can redeem
                // again later.
                Log.e(TAG, "Signup Error: " + error.getMessage());
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Both values come from AppConstants and are sent as headers with every attempt.
                params.put("Login", AppConstants.apiLogin);
                params.put("Password", AppConstants.apiPassword);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The username passes through encoder.encrypt and then Crypto.encode.
                params.put("Username", Crypto.encode(encoder.encrypt(prefs.getUsername())));
                // Read when Volley builds the body, so this is the Coin2 value at send time.
                params.put("Coin", prefs.getValue("Coin2"));
                // Fixed counter for this screen; RedeemActivity11 sends a different value.
                params.put("GameCounter", "27");
                return params;
            }
        };
        // Queued on the shared AppController queue under the tag req_login.
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    @Override
    protected void onDestroy() {
        // A countdown left running would redeem from a closed screen.
        if (redeemTimer != null) {
            // Only the redirect timer is held in a field. Countdowns started by showAdCountdown
            // keep running after the screen closes.
            redeemTimer.cancel();
        }
        super.onDestroy();
    }
}
