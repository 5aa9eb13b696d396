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

public class RedeemActivity3 extends AppCompatActivity {

    private static final String TAG = "RedeemActivity3";
    private ProgressDialog progressDialog;
    private CountDownTimer redeemTimer;
    private SessionManager prefs;
    private DateHelper adTimer;
    private Crypto encryptor;
    private DatabaseHelper dbHelper;
    private TextView coinText;
    private j interstitialAd;
    private com.facebook.ads.g fbBanner0;
    private com.facebook.ads.g fbBanner1;
    private com.facebook.ads.g fbBanner2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        prefs = new SessionManager(getApplicationContext());
        dbHelper = new DatabaseHelper( getApplicationContext() );
        encryptor = new Crypto();
        adTimer = new DateHelper();
        coinText = (TextView) findViewById( R.id.coin );
        coinText.setText( "COIN : " + prefs.getValue( "Coin3" ));
        findViewById( R.id.refresh ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity( new Intent( getApplicationContext(), RedeemActivity3.class));
            }
        } );
        loadFacebookBanners();
        loadInterstitialAd();
        loadAdMobBanners();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadFacebookBanners()
    {
        fbBanner0 = new com.facebook.ads.g( this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.fbanner0);
        bannerContainer.addView(fbBanner0);
        fbBanner0.a();
        fbBanner0.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 ad) {

            }

            @Override
            public void a(a_2 ad, com.facebook.ads.c adError) {
                findViewById( R.id.refresh ).setVisibility( View.VISIBLE );
            }

            @Override
            public void b(a_2 ad) {
                Date currentDate = Calendar.getInstance().getTime();
                prefs.setLastAdTime( Long.toString( currentDate.getTime() ));
                startRedeemCountdown();
            }

            @Override
            public void c(a_2 ad) {

            }
        });
        fbBanner1 = new com.facebook.ads.g( this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        bannerContainer = (LinearLayout) findViewById(R.id.fbanner1);
        bannerContainer.addView(fbBanner1);
        fbBanner1.a();
        fbBanner1.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 ad) {

            }

            @Override
            public void a(a_2 ad, com.facebook.ads.c adError) {
                findViewById( R.id.refresh ).setVisibility( View.VISIBLE );
            }

            @Override
            public void b(a_2 ad) {
                Date currentDate = Calendar.getInstance().getTime();
                prefs.setLastAdTime( Long.toString( currentDate.getTime() ));
                startRedeemCountdown();
            }

            @Override
            public void c(a_2 ad) {

            }
        });
        fbBanner2 = new com.facebook.ads.g( this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        bannerContainer = (LinearLayout) findViewById(R.id.fbanner2);
        bannerContainer.addView(fbBanner2);
        fbBanner2.a();
        fbBanner2.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 ad) {

            }

            @Override
            public void a(a_2 ad, com.facebook.ads.c adError) {
                findViewById( R.id.refresh ).setVisibility( View.VISIBLE );
            }

            @Override
            public void b(a_2 ad) {
                Date currentDate = Calendar.getInstance().getTime();
                prefs.setLastAdTime( Long.toString( currentDate.getTime() ));
                startRedeemCountdown();
            }

            @Override
            public void c(a_2 ad) {

            }
        });
    }
    public void loadInterstitialAd()
    {
        interstitialAd = new j( this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.a(new l() {
            @Override
            public void d(a_2 ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void e(a_2 ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void a(a_2 ad, com.facebook.ads.c adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.b());
            }

            @Override
            public void a(a_2 ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.b();
            }

            @Override
            public void b(a_2 ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void c(a_2 ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
        interstitialAd.a();
    }
    public void loadAdBanner( LinearLayout banner, String key )
    {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(AdView.LayoutParams.MATCH_PARENT, AdView.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId( key );
        AdRequest adRequest = new AdRequest.Builder().a();
        banner.addView(adView, param);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Redeem only once the ad has been watched long enough
                if( adTimer.isWatchTimeReached( prefs.getLastAdTime() )){
                    redeemCoins();
                }else{
                    Toast.makeText( getApplicationContext(), "Sorry, Ads Watching Time 15 Seconds", Toast.LENGTH_LONG ).show();
                }
            }

            @Override
            public void onAdOpened() {
                Date currentDate = Calendar.getInstance().getTime();
                prefs.setLastAdTime( Long.toString( currentDate.getTime() ));
                startAdBackCountdown();
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }
    public void loadAdMobBanners()
    {
        loadAdBanner(( LinearLayout )findViewById( R.id.banner0), prefs.getValue("Game1_4") );
        loadAdBanner(( LinearLayout )findViewById( R.id.banner1), prefs.getValue("Game1_4") );
        loadAdBanner(( LinearLayout )findViewById( R.id.banner2), prefs.getValue("Game1_4") );
    }
    private void startAdBackCountdown() {
        new CountDownTimer(6000, 1000) {
            public void onTick(long millisUntilFinished) {
                String timeLeft = String.valueOf(millisUntilFinished / 1000);
                Toast.makeText( getApplicationContext(), timeLeft, Toast.LENGTH_LONG ).show();
            }
            public void onFinish() {
                Toast.makeText( getApplicationContext(), "Press Back Button", Toast.LENGTH_LONG ).show();
            }
        }.start();
    }
    private void startRedeemCountdown() {
        if (redeemTimer != null) {
            redeemTimer.cancel();
        }
        redeemTimer = new CountDownTimer(6000, 1000) {
            public void onTick(long millisUntilFinished) {
                String timeLeft = String.valueOf(millisUntilFinished / 1000);
                Toast.makeText( getApplicationContext(), timeLeft, Toast.LENGTH_LONG ).show();
            }
            public void onFinish() {
                Toast.makeText( getApplicationContext(), "Press Back Button", Toast.LENGTH_LONG ).show();
                redeemCoins();
            }
        }.start();
    }
    private void redeemCoins() {
        progressDialog.setMessage("Login in ...");
        final ProgressDialog dialog = ProgressDialog.show(this, "", "Please wait...", true, true);
        StringRequest strReq = new StringRequest( Request.Method.POST,
                AppConstants.setGameAmountAllUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Login Response: " + response.toString());
                        dialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject( response );
                            String status = jObj.getString( "status" );
                            String message = jObj.getString("message");
                            if( status.equals( "succcess" )) {
                                prefs.setValue( "Coin3", "0" );
                                Toast.makeText( getApplicationContext(), message, Toast.LENGTH_LONG ).show();
                            }else{
                                Toast.makeText( getApplicationContext(), message, Toast.LENGTH_LONG ).show();
                            }
                        } catch (JSONException e) {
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
                params.put("Username", Crypto.encode( encryptor.encrypt( prefs.getUsername() ) ) );
                params.put("Coin", prefs.getValue( "Coin3" ) );
                params.put("GameCounter", "28" );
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
