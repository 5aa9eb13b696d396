/*
 * Shows a coin balance stored under "Coin8", fills the screen with three Facebook banners, one
 * Facebook interstitial and three AdMob banners, and posts that balance to the server when an ad
 * interaction qualifies. A Facebook banner's b callback records the time and starts a six-second
 * countdown that ends in redeemCoins. AdMob onAdOpened records the time and starts a countdown
 * that only shows toasts, and onAdClosed redeems only if DateHelper accepts the stored time. Both
 * paths share the last-ad timestamp in SessionManager and finish in one POST, which zeroes "Coin8"
 * locally on the server's success status.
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
import com.facebook.ads.a_2;
import com.facebook.ads.j;
import com.facebook.ads.l;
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

/**
 * This screen reads and clears only "Coin8", takes its AdMob unit id from "Game1_9" and sends
 * GameCounter 33; apart from those keys and values it matches RedeemActivity7.
 */
public class RedeemActivity8 extends AppCompatActivity {

    private static final String logTag = "RedeemActivity8";
    private ProgressDialog progressDialog;
    /**
     * The only countdown that ends in redeemCoins, kept so startRedeemCountdown and onDestroy can
     * cancel it; null until a Facebook banner's b callback fires.
     */
    private CountDownTimer redeemTimer;
    /**
     * Shared store for the balance, the AdMob unit id, the username and the last-ad timestamp
     * written by both ad paths and read by onAdClosed.
     */
    private SessionManager coinStorage;
    private DatabaseHelper helper;
    private TextView coinView;
    private com.facebook.ads.j interstitialAd;
    private com.facebook.ads.g facebookBanner0;
    private com.facebook.ads.g facebookBanner1;
    private com.facebook.ads.g facebookBanner2;
    /**
     * Encrypts the username in getParams before Crypto.encode turns it into a form field.
     */
    private Crypto encoder;
    /**
     * Checks in onAdClosed whether enough time has passed since the stored last-ad time to allow a
     * redeem.
     */
    private DateHelper adGate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Must exist before the loaders run: loadAdMobBanners reads its unit id from it and every
        // ad callback writes to it.
        coinStorage=new SessionManager(getApplicationContext());
        helper=new DatabaseHelper(getApplicationContext());
        encoder=new Crypto();
        adGate=new DateHelper();
        coinView        = (TextView) findViewById(R.id.coin);
        // Set only here, so after a successful redeem the label still shows the old balance until
        // the screen is recreated.
        coinView.setText("COIN : "+coinStorage.getValue("Coin8"));
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing and restarting this class rebuilds every ad and rereads the balance;
                // the button becomes visible when a Facebook banner's error callback fires.
                finish();
                startActivity(new Intent(getApplicationContext(),RedeemActivity8.class));
            }
        });
        // Each loader finds its containers by id, so all three must run after setContentView.
        loadFacebookBanners();
        loadInterstitial();
        loadAdMobBanners();
        // getSupportActionBar is null when the theme has no action bar, hence the check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only the Up arrow is handled; it closes the screen and the item still goes to the
        // superclass.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates three Facebook banners with the same placement id and size constant, each added to
     * its own container before a() is called and its listener set.
     */
    public void loadFacebookBanners(){
        facebookBanner0 = new com.facebook.ads.g(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout fbAdLayout0=(LinearLayout)findViewById(R.id.fbanner0);
        fbAdLayout0.addView(facebookBanner0);
        facebookBanner0.a();
        facebookBanner0.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 a_2Instance) {

            }

            @Override
            public void a(a_2 a_2Instance, com.facebook.ads.c adError) {
                // The two-argument callback only shows the refresh button; the banner is not
                // retried.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b(a_2 a_2Instance) {
                // Saves epoch milliseconds as a decimal string, matching what the AdMob path
                // writes and what DateHelper is later given.
                Date currentTime= Calendar.getInstance().getTime();
                coinStorage.setLastAdTime(Long.toString(currentTime.getTime()));
                // Restarting instead of stacking means repeated callbacks from any banner give one
                // redeem, six seconds after the most recent.
                startRedeemCountdown();
            }

            @Override
            public void c(a_2 a_2Instance) {

            }
        });
        // Facebook Banner.
        facebookBanner1 = new com.facebook.ads.g(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        // Like the first banner but in fbanner1; sharing redeemTimer with the others keeps at most
        // one redeem pending.
        LinearLayout fbAdLayout1=(LinearLayout)findViewById(R.id.fbanner1);
        fbAdLayout1.addView(facebookBanner1);
        facebookBanner1.a();
        facebookBanner1.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 a_2Instance) {

            }

            @Override
            public void a(a_2 a_2Instance, com.facebook.ads.c adError) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b(a_2 a_2Instance) {
                Date currentTime= Calendar.getInstance().getTime();
                coinStorage.setLastAdTime(Long.toString(currentTime.getTime()));
                startRedeemCountdown();
            }

            @Override
            public void c(a_2 a_2Instance) {

            }
        });
        // Facebook Banner.
        facebookBanner2 = new com.facebook.ads.g(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        // Third banner in fbanner2, wired the same way.
        LinearLayout fbAdLayout2=(LinearLayout)findViewById(R.id.fbanner2);
        fbAdLayout2.addView(facebookBanner2);
        facebookBanner2.a();
        facebookBanner2.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 a_2Instance) {

            }

            @Override
            public void a(a_2 a_2Instance, com.facebook.ads.c adError) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b(a_2 a_2Instance) {
                Date currentTime= Calendar.getInstance().getTime();
                coinStorage.setLastAdTime(Long.toString(currentTime.getTime()));
                startRedeemCountdown();
            }

            @Override
            public void c(a_2 a_2Instance) {

            }
        });
    }

    /**
     * One interstitial per screen: a() is called on it, the single-argument a callback, logged as
     * loaded, calls b() immediately, and the other callbacks only log.
     */
    public void loadInterstitial() {
        interstitialAd = new j(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.a(new l() {
            @Override
            public void d(a_2 ad) {
                Log.e(logTag, "Interstitial ad displayed.");
            }

            @Override
            public void e(a_2 ad) {
                Log.e(logTag, "Interstitial ad dismissed.");
            }

            @Override
            public void a(a_2 ad, com.facebook.ads.c adError) {
                Log.e(logTag, "Interstitial ad failed to load: " + adError.b());
            }

            @Override
            public void a(a_2 ad) {
                Log.d(logTag, "Interstitial ad is loaded and ready to be displayed!");
                // Runs inside the readiness callback, so b() follows without any user action.
                interstitialAd.b();
            }

            @Override
            public void b(a_2 ad) {
                Log.d(logTag, "Interstitial ad clicked!");
            }

            @Override
            public void c(a_2 ad) {
                Log.d(logTag, "Interstitial ad impression logged!");
            }
        });

        interstitialAd.a();
    }

    /**
     * Adds one full-width, wrap-height AdMob AdView to the given container; the unit id and size
     * are set before loadAd, as the AdMob SDK requires.
     */
    public void loadAdMobBanner(LinearLayout linearLayout,String unitId){
        AdView adMobBanner= new AdView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adMobBanner.setAdUnitId(unitId);
        AdRequest adRequest = new AdRequest.Builder().a();
        linearLayout.addView(adMobBanner,layoutParams);
        adMobBanner.setAdSize(AdSize.e);
        adMobBanner.loadAd(adRequest);
        adMobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
                // Overwrites the shared timestamp, so onAdClosed measures from the latest AdMob
                // open or Facebook b callback, whichever happened last.
                Date currentTime = Calendar.getInstance().getTime();
                coinStorage.setLastAdTime(Long.toString(currentTime.getTime()));
                // Shows toasts only and is not stored in a field; the redeem on this path happens
                // in onAdClosed.
                startRewardCountdown();
            }

            @Override
            public void onAdClosed() {
                // Sends the redeem only when DateHelper accepts the time since the stored
                // timestamp; otherwise only the toast is shown.
                if(adGate.isWatchTimeReached(coinStorage.getLastAdTime())){
                    redeemCoins();
                }
                else{
                    Toast.makeText(getApplicationContext(),"Sorry, Ads Watching Time 15 Seconds",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The three AdMob banners share one unit id read from "Game1_9" and differ only in container.
     */
    public void loadAdMobBanners(){
        LinearLayout linearLayout0 =(LinearLayout)findViewById(R.id.banner0);
        loadAdMobBanner(linearLayout0,coinStorage.getValue("Game1_9"));
        LinearLayout linearLayout1 =(LinearLayout)findViewById(R.id.banner1);
        loadAdMobBanner(linearLayout1,coinStorage.getValue("Game1_9"));
        LinearLayout linearLayout2 =(LinearLayout)findViewById(R.id.banner2);
        loadAdMobBanner(linearLayout2,coinStorage.getValue("Game1_9"));
    }

    private void startRewardCountdown(){
        // 6000 ms in 1000 ms steps; integer division shows 2999 ms left as "2", so the toasts
        // count whole seconds down to onFinish.
        new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                String gameTime= String.valueOf(millisUntilFinished/1000);
                // Long toasts outlast the one-second tick, so they queue and trail the timer.
                Toast.makeText(getApplicationContext(),gameTime,Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                Toast.makeText(getApplicationContext(),"Press Back Button",Toast.LENGTH_LONG).show();
            }

        }.start();
    }

    /**
     * Cancelling the old timer first leaves at most one pending redeem here, as redeemTimer is its
     * only reference.
     */
    private void startRedeemCountdown(){
        if (redeemTimer != null) {
            redeemTimer.cancel();
        }
        redeemTimer = new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                String gameTime= String.valueOf(millisUntilFinished/1000);
                Toast.makeText(getApplicationContext(),gameTime,Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                Toast.makeText(getApplicationContext(),"Press Back Button",Toast.LENGTH_LONG).show();
                // No DateHelper check on this path; the six-second wait alone gates the redeem.
                redeemCoins();
            }

        }.start();
    }

    /**
     * Shows a cancelable wait dialog and queues a POST to AppConstants.setGameAmountAllUrl on
     * AppController's queue; Volley hands the reply or error back on the main thread, where the
     * dialog is closed.
     */
    private void redeemCoins() {
        progressDialog.setMessage("Login in ...");
        final ProgressDialog redeemDialog = ProgressDialog.show(RedeemActivity8.this,"", "Please wait...", true, true);
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConstants.setGameAmountAllUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Login Response: " + response.toString());
                redeemDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status=jObj.getString("status");
                    String message=jObj.getString("message");
                    // Only an exact match on the server's status string clears the balance; every
                    // other status just shows the server's message.
                    if(status.equals("succcess")){
                        // Zeroes the stored value only; coinView keeps its text.
                        coinStorage.setValue("Coin8","0");
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Signup Error: " + error.getMessage());
                // Any network or HTTP error closes the dialog and keeps the stored balance, so the
                // user can retry.
                redeemDialog.dismiss();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("Username", Crypto.encode(encoder.encrypt(coinStorage.getUsername())));
                // Read when Volley builds the body, so the balance sent is the one stored at send
                // time.
                params.put("Coin", coinStorage.getValue("Coin8"));
                // Fixed game id for this screen; RedeemActivity7 sends 32.
                params.put("GameCounter",  "33");
                return params;
            }
        };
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
