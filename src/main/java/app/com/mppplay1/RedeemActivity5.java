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

public class RedeemActivity5 extends AppCompatActivity {

    private TextView coinText;
    private ProgressDialog progressDialog;
    private CountDownTimer redeemTimer;

    private static final String TAG = "RedeemActivity5";
    private Crypto encoder;
    private DateHelper adTimer;

    private SessionManager prefs;
    private DatabaseHelper database;

    private com.facebook.ads.g fbBanner0;
    private com.facebook.ads.g fbBanner1;
    private com.facebook.ads.g fbBanner2;

    private j interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        progressDialog = new ProgressDialog(RedeemActivity5.this);
        progressDialog.setCancelable(false);

        prefs = new SessionManager(getApplicationContext());
        database = new DatabaseHelper(getApplicationContext());

        encoder = new Crypto();
        adTimer = new DateHelper();

        coinText = (TextView) findViewById(R.id.coin);
        coinText.setText("COIN : "+prefs.getValue("Coin5"));

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
                startActivity(new Intent(getApplicationContext(), RedeemActivity5.class));
            }
        });

        setupFacebookBanners();
        setupInterstitial();
        loadBanners();


        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    public void setupFacebookBanners(){
        //1.fbBanner
        fbBanner0 = new com.facebook.ads.g(this, "YOUR_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout b0= (LinearLayout) findViewById(R.id.fbanner0);
        b0.addView(fbBanner0);
        fbBanner0.a();
        fbBanner0.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 ad, com.facebook.ads.c error) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b(a_2 ad) {
                final Date ad_time = Calendar.getInstance().getTime();
                prefs.setLastAdTime(Long.toString(ad_time.getTime()));
                startRedeemCountdown();
            }

            @Override
            public void a(a_2 ad) {

            }

            @Override
            public void c(a_2 ad) {

            }

        });

        //2.fbBanner
        fbBanner1 = new com.facebook.ads.g(this, "YOUR_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout b1= (LinearLayout) findViewById(R.id.fbanner1);
        b1.addView(fbBanner1);
        fbBanner1.a();
        fbBanner1.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 ad, com.facebook.ads.c error) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b(a_2 ad) {
                final Date ad_time = Calendar.getInstance().getTime();
                prefs.setLastAdTime(Long.toString(ad_time.getTime()));
                startRedeemCountdown();
            }

            @Override
            public void a(a_2 ad) {

            }

            @Override
            public void c(a_2 ad) {

            }

        });

        //3.fbBanner
        fbBanner2 = new com.facebook.ads.g(this, "YOUR_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout b2= (LinearLayout) findViewById(R.id.fbanner2);
        b2.addView(fbBanner2);
        fbBanner2.a();
        fbBanner2.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 ad, com.facebook.ads.c error) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b(a_2 ad) {
                final Date ad_time = Calendar.getInstance().getTime();
                prefs.setLastAdTime(Long.toString(ad_time.getTime()));
                startRedeemCountdown();
            }

            @Override
            public void a(a_2 ad) {

            }

            @Override
            public void c(a_2 ad) {

            }

        });
    }


    // Setup a tracking listener for interstitial ads
    public void setupInterstitial(){
        interstitialAd = new j(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");

        interstitialAd.a(new l() {
            @Override
            public void d(a_2 ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void e(a_2 ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void a(a_2 ad, com.facebook.ads.c adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.b());
            }

            @Override
            public void a(a_2 ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.b();
            }

            @Override
            public void b(a_2 ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void c(a_2 ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });

        interstitialAd.a();
    }

    //Load adMob
    public void loadBannerAd(LinearLayout container, String adID){
        AdView mAdView = new AdView(this);

        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mAdView.setAdUnitId(adID);
        AdRequest adRequest = new AdRequest.Builder()
                .a();

        container.addView(mAdView, adParams);

        mAdView.setAdSize(AdSize.e);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener( new AdListener(){

            @Override
            public void onAdOpened() {
                final Date ad_time = Calendar.getInstance().getTime();
                prefs.setLastAdTime(Long.toString(ad_time.getTime()));
                startCountdown();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                boolean elapsed = adTimer.isWatchTimeReached(prefs.getLastAdTime());
                if(elapsed){
                    redeemCoins();
                }else{
                    Toast.makeText(getApplicationContext(), "Sorry, Ads Watching Time 15 Seconds", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // 3x AdMob banner ads
    public void loadBanners(){

        LinearLayout b0= (LinearLayout) findViewById(R.id.banner0);
        loadBannerAd(b0, prefs.getValue("Game1_6"));


        LinearLayout b1= (LinearLayout) findViewById(R.id.banner1);
        loadBannerAd(b1, prefs.getValue("Game1_6"));


        LinearLayout b2= (LinearLayout) findViewById(R.id.banner2);
        loadBannerAd(b2, prefs.getValue("Game1_6"));
    }

    private void startCountdown(){
        new CountDownTimer(6000L, 1000L) {

            public void onTick(long millisUntilFinished) {
                String countdown = String.valueOf(millisUntilFinished / 1000);
                Toast.makeText(getApplicationContext(), countdown, Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                Toast.makeText(getApplicationContext(), "Press Back Button", Toast.LENGTH_LONG).show();
            }
        }.start();
    }

    private void startRedeemCountdown(){
        if (redeemTimer != null) {
            redeemTimer.cancel();
        }
        redeemTimer = new CountDownTimer(6000L, 1000L) {

            public void onTick(long millisUntilFinished) {
                String countdown = String.valueOf(millisUntilFinished / 1000);
                Toast.makeText(getApplicationContext(), countdown, Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                Toast.makeText(getApplicationContext(), "Press Back Button", Toast.LENGTH_LONG).show();
                redeemCoins();
            }
        }.start();
    }

    private void redeemCoins() {
        // Tag used to cancel the request
        String tag_send = "req_login";

        progressDialog.setMessage("Login in ...");
        final ProgressDialog dialog = ProgressDialog.show(RedeemActivity5.this, "",
                "Please wait...", true, true);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConstants.setGameAmountAllUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());

                dialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);

                    String status               = jObj.getString("status");
                    String message              = jObj.getString("message");

                    if (status.equals("succcess")) {
                        prefs.setValue("Coin5", "0");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(),  message, Toast.LENGTH_LONG).show();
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
                Log.e(TAG, "Signup Error: " + error.getMessage());
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
            }
        }) {

            // Request headers
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Login", AppConstants.apiLogin);
                params.put("Password", AppConstants.apiPassword);
                return params;
            }
            // Request body
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Username", Crypto.encode(encoder.encrypt(prefs.getUsername())));
                params.put("Coin", prefs.getValue("Coin5"));
                params.put("GameCounter", "30");
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_send);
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
