/*
 * Turns ad interaction into a coin redemption. The screen shows the stored coin count and loads
 * three Facebook banners, one Facebook interstitial and three AdMob banners. It posts the coins to
 * the game amount endpoint once ad conditions are met. Two paths lead to redeemCoins: a Facebook
 * banner's b callback stores the current time and starts redeemTimer, whose onFinish redeems. An
 * AdMob banner's onAdOpened stores the time and starts a display-only countdown, and onAdClosed
 * redeems only if DateHelper accepts the stored time. The session holds the shared state: the coin
 * count, the last ad time and the AdMob unit ID.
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

public class RedeemActivity extends AppCompatActivity {

    private static final String logTag = RedeemActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * Holds only the most recent redeem countdown, so it can be restarted by a later banner event
     * and cancelled in onDestroy.
     */
    private CountDownTimer redeemTimer;
    private SessionManager session;
    private DatabaseHelper databaseHelper;
    private TextView coinView;
    /**
     * Used only in onAdClosed, to test the last ad time stored in the session.
     */
    private DateHelper adWatchTimer;
    private Crypto encoder;
    private InterstitialAd interstitialAd;
    private com.facebook.ads.AdView bannerAd0, bannerAd1, bannerAd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_redeem);

        progressDialog = new ProgressDialog(RedeemActivity.this);
        progressDialog.setCancelable(false);
        session = new SessionManager(getApplicationContext());
        databaseHelper = new DatabaseHelper(getApplicationContext());
        encoder = new Crypto();
        adWatchTimer = new DateHelper();

        coinView = (TextView) findViewById(R.id.coin);
        // The coin text is set once here. After a successful redemption, the session value becomes
        // "0", but this text changes only when the screen is recreated.
        coinView.setText("COIN : " + session.getValue("Coin"));

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh finishes this instance and starts a new one, so onCreate runs again and
                // reloads the coin text and every ad.
                finish();
                Intent intent = new Intent(getApplicationContext(), RedeemActivity.class);
                startActivity(intent);
            }
        });

        // The session, helpers and coin view are set up above before any ad loads, because the ad
        // listeners use them.
        loadBannerAds();
        loadInterstitialAd();
        loadAdmobBanners();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike the other payment screens, only the home item finishes this one, and no
        // interstitial is shown first.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadBannerAds() {
        // Each of the three Facebook banners repeats the same steps with its own container,
        // fbanner0, fbanner1 or fbanner2.
        bannerAd0 = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.fbanner0);
        adContainer.addView(bannerAd0);
        bannerAd0.a();
        bannerAd0.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void a(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b(Ad ad) {
                // The current time is stored as epoch milliseconds written in decimal. Both this
                // path and onAdOpened write the same session value, and onAdClosed later reads it.
                Date dateTime = Calendar.getInstance().getTime();
                String temp = Long.toString(dateTime.getTime());
                session.setLastAdTime(temp);
                // startRedeemTimer cancels any countdown already running, so b callbacks from
                // several banners restart one countdown instead of starting several redemptions.
                startRedeemTimer();
            }

            @Override
            public void c(Ad ad) {

            }
        });

        bannerAd1 = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        adContainer = (LinearLayout) findViewById(R.id.fbanner1);
        adContainer.addView(bannerAd1);
        bannerAd1.a();
        bannerAd1.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void a(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Same rule as bannerAd0: any banner error reveals the refresh button.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b(Ad ad) {
                Date dateTime = Calendar.getInstance().getTime();
                String temp = Long.toString(dateTime.getTime());
                // Same as bannerAd0: the time is stored and the single redeem countdown is
                // restarted.
                session.setLastAdTime(temp);
                startRedeemTimer();
            }

            @Override
            public void c(Ad ad) {

            }
        });

        bannerAd2 = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        adContainer = (LinearLayout) findViewById(R.id.fbanner2);
        adContainer.addView(bannerAd2);
        bannerAd2.a();
        bannerAd2.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void a(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b(Ad ad) {
                Date dateTime = Calendar.getInstance().getTime();
                String temp = Long.toString(dateTime.getTime());
                // Same as the other two banners: the time is stored and the redeem countdown is
                // restarted.
                session.setLastAdTime(temp);
                startRedeemTimer();
            }

            @Override
            public void c(Ad ad) {

            }
        });
    }

    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void a(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(logTag, "Interstitial ad is loaded and ready to be displayed!");
                interstitialAd.b();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad failed to load
                Log.e(logTag, "Interstitial ad failed to load: " + adError.b());
            }

            @Override
            public void b(Ad ad) {
                // Interstitial ad clicked
                Log.d(logTag, "Interstitial ad clicked!");
            }

            @Override
            public void c(Ad ad) {
                // Ad impression logged
                Log.d(logTag,"Interstitial ad impression logged!");
            }

            @Override
            public void d(Ad ad) {
                // Interstitial ad is displayed
                Log.e(logTag, "Interstitial ad displayed.");
            }

            @Override
            public void e(Ad ad) {
                // Interstitial ad dismissed
                Log.e(logTag, "Interstitial ad dismissed.");
            }
        });

        interstitialAd.a();
    }

    /**
     * The AdView is built in code and added to the given container at full width and content
     * height. Unit ID and size are both set before loadAd, which AdMob requires.
     */
    public void loadAdmobBanner(final LinearLayout linearLayout, final String adId){
        final AdView adView = new AdView(RedeemActivity.this);
        final LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Assign your ad unit code
        adView.setAdUnitId(adId);
        AdRequest adRequest = new AdRequest.Builder().build();
        linearLayout.addView(adView, adParams);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
                // Opening the ad stores the time that onAdClosed checks later. startRewardTimer
                // only shows toasts and never redeems.
                Date dateTime = Calendar.getInstance().getTime();
                String temp = Long.toString(dateTime.getTime());
                session.setLastAdTime(temp);
                startRewardTimer();
            }

            @Override
            public void onAdClosed() {
                // The coins are redeemed only when DateHelper reports enough time since the stored
                // value. If a Facebook banner wrote that time more recently, its time is the one
                // checked.
                if (adWatchTimer.isWatchTimeReached(session.getLastAdTime())) {
                    redeemCoins();
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry, Ads Watching Time 15 Seconds", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * All three AdMob banners read the same session key, "Game1_1", so they share one unit ID.
     */
    public void loadAdmobBanners(){
        LinearLayout adContainer;
        adContainer = (LinearLayout) findViewById(R.id.banner0);
        loadAdmobBanner(adContainer, session.getValue("Game1_1"));
        adContainer = (LinearLayout) findViewById(R.id.banner1);
        loadAdmobBanner(adContainer, session.getValue("Game1_1"));
        adContainer = (LinearLayout) findViewById(R.id.banner2);
        loadAdmobBanner(adContainer, session.getValue("Game1_1"));
    }

    private void startRewardTimer(){
        // Ticks about once a second for 6000 ms. Each toast shows whole seconds by integer
        // division: 5400 ms remaining shows "5". The timer is not kept in a field, so onDestroy
        // does not stop it, and each onAdOpened starts another countdown alongside any earlier
        // one.
        new CountDownTimer(6000, 1000) {
            public void onTick(long millisUntilFinished) {
                String seconds = String.valueOf(millisUntilFinished / 1000);
                Toast.makeText(getApplicationContext(),seconds, Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                Toast.makeText(getApplicationContext(),"Press Back Button", Toast.LENGTH_LONG).show();
            }
        }.start();
    }

    private void startRedeemTimer(){
        // Cancelling first keeps at most one redeem countdown alive, so redeemCoins runs once per
        // final countdown.
        if (redeemTimer != null) {
            redeemTimer.cancel();
        }
        // Same 6000 ms countdown with the same toasts as the reward timer, but onFinish also posts
        // the redemption.
        redeemTimer = new CountDownTimer(6000, 1000) {
            public void onTick(long millisUntilFinished) {
                String seconds = String.valueOf(millisUntilFinished / 1000);
                Toast.makeText(getApplicationContext(),seconds, Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                Toast.makeText(getApplicationContext(),"Press Back Button", Toast.LENGTH_LONG).show();
                redeemCoins();
            }
        }.start();
    }

    private void redeemCoins() {
        progressDialog.setMessage("Login in ...");

        // Unlike the other screens, this dialog is indeterminate and cancelable, so the user can
        // dismiss it while the request is still pending.
        final ProgressDialog dialog = ProgressDialog.show(RedeemActivity.this, "", "Please wait...", true, true);

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConstants.setGameAmountAllUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Login Response: " + response.toString());
                dialog.dismiss();
                // Check for error node in json
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");
                    // Only the exact status string resets the stored coins to "0". Any other
                    // status keeps them, so a later redemption sends the same amount again.
                    if (status.equals("succcess")) {
                        session.setValue("Coin", "0");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Signup Error: " + error.getMessage());
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Login", AppConstants.apiLogin);
                params.put("Password", AppConstants.apiPassword);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Username", Crypto.encode(encoder.encrypt(session.getUsername())));
                // The coin count is read from the session when Volley builds the body. GameCounter
                // is always sent as "25".
                params.put("Coin", session.getValue("Coin"));
                params.put("GameCounter", "25");
                return params;
            }
        };

        // Adding request to request queue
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
