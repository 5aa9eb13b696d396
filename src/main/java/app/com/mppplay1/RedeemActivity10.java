/*
 * Does the same job as the Coin1 redeem screen, but for session key Coin10, Google unit key
 * Game1_11 and server counter 35. Facebook banners stamp the time in sessionStore and start a
 * 6-second countdown that ends in redeemCoins. Google banners stamp the time on open, and on close
 * they redeem only if timeGate accepts the stamp. A success reply sets Coin10 to 0; failures leave
 * it unchanged.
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

public class RedeemActivity10 extends AppCompatActivity
{
	private static final String TAG = RedeemActivity10.class.getSimpleName();
	private ProgressDialog progressDialog;
	/**
	 * Only the redeem countdown is kept, so that restarting it and cancelling it in onDestroy both
	 * act on the same timer.
	 */
	private CountDownTimer redeemTimer;
	/**
	 * Shared store for balance, Google unit id, username and the last-ad timestamp used by both ad
	 * paths.
	 */
	private SessionManager sessionStore;
	private DatabaseHelper localDatabase;
	private DateHelper timeGate;
	
	private com.facebook.ads.AdView fbBanner0;
	private com.facebook.ads.AdView fbBanner1;
	private com.facebook.ads.AdView fbBanner2;
	private InterstitialAd interstitialAd;
	
	private Crypto encoder;
	private TextView coinText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redeem);
	
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		sessionStore = new SessionManager(getApplicationContext());
		localDatabase = new DatabaseHelper(getApplicationContext());
		encoder = new Crypto();
		timeGate = new DateHelper();
		
		coinText = (TextView) findViewById(R.id.coin);
		// Shown once at creation; a reset to 0 after redeeming appears only after the refresh
		// button recreates the screen.
		coinText.setText("COIN : "+sessionStore.getValue("Coin10"));
		
    findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener(){
	    @Override
	    public void onClick(View view)
	    {
		finish();
		// Replaces this screen with a new instance, which requests every ad again and rereads
		// Coin10.
		startActivity(new Intent(getApplicationContext(),RedeemActivity10.class));
	    }
    });
		loadFacebookBanners();
		loadInterstitialAd();
		loadAdBanners();
        // Enable the Up button
        
        if (getSupportActionBar() != null) {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
	}
	
        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            int id = item.getItemId();

            if (id == android.R.id.home) {
                finish();
            }

            return super.onOptionsItemSelected(item);
        }

		public void loadFacebookBanners()
    	{
			// Same placement id for all three Facebook banners, and each listener can start the
			// redeem countdown.
			fbBanner0 = new com.facebook.ads.AdView(this, "FB_BANNER_PLACEMENT_ID_10", com.facebook.ads.AdSize.e);
			// Add the ad view to your activity layout
			LinearLayout adContainer = (LinearLayout) findViewById(R.id.fbanner0);
			adContainer.addView(fbBanner0);
			// Request an ad
			fbBanner0.a();
			fbBanner0.setAdListener(new com.facebook.ads.AdListener() {
					@Override
					public void onError(Ad ad, AdError error) {
						// An error leaves the coins and timestamp alone and just makes refresh
						// available.
						findViewById(R.id.refresh).setVisibility(View.VISIBLE);
					}

					@Override
					public void a(Ad ad) {

					}

					@Override
					public void b(Ad ad) {
						Date currentDate = Calendar.getInstance().getTime();
						// Epoch milliseconds as text, overwriting any stamp left by a Google
						// banner.
						sessionStore.setLastAdTime(Long.toString(currentDate.getTime()));
						// Each callback restarts the 6-second wait, so a burst of callbacks ends
						// in one redeem.
						startRedeemCountdown();
					}

					@Override
					public void c(Ad ad) {

					}
		});
		fbBanner1 = new com.facebook.ads.AdView(this, "FB_BANNER_PLACEMENT_ID_10", com.facebook.ads.AdSize.e);
		// Add the ad view to your activity layout
		LinearLayout adContainer1 = (LinearLayout) findViewById(R.id.fbanner1);
		adContainer1.addView(fbBanner1);
		// Request an ad
		fbBanner1.a();
		fbBanner1.setAdListener(new com.facebook.ads.AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					findViewById(R.id.refresh).setVisibility(View.VISIBLE);
				}

				@Override
				public void a(Ad ad) {

				}

				@Override
				public void b(Ad ad) {
					Date currentDate = Calendar.getInstance().getTime();
					sessionStore.setLastAdTime(Long.toString(currentDate.getTime()));
					startRedeemCountdown();
				}

				@Override
				public void c(Ad ad) {

				}
			});
		fbBanner2 = new com.facebook.ads.AdView(this, "FB_BANNER_PLACEMENT_ID_10", com.facebook.ads.AdSize.e);
		// Add the ad view to your activity layout
		LinearLayout adContainer2 = (LinearLayout) findViewById(R.id.fbanner2);
		adContainer2.addView(fbBanner2);
		// Request an ad
		fbBanner2.a();
		fbBanner2.setAdListener(new com.facebook.ads.AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					findViewById(R.id.refresh).setVisibility(View.VISIBLE);
				}

				@Override
				public void a(Ad ad) {

				}

				@Override
				public void b(Ad ad) {
					Date currentDate = Calendar.getInstance().getTime();
					sessionStore.setLastAdTime(Long.toString(currentDate.getTime()));
					startRedeemCountdown();
				}

				@Override
				public void c(Ad ad) {

				}
			});
	}

	public void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this, "FB_INTERSTITIAL_PLACEMENT_ID_10");
		// Its callbacks log, and the a callback also calls interstitialAd.b(); none of them
		// changes coins or the timestamp.
		interstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void a(Ad ad) {
					// Interstitial ad is loaded and ready to be displayed
					Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
					// Show the ad
					interstitialAd.b();
				}

				@Override
				public void onError(Ad ad, AdError error) {
					// Ad error callback
					Log.e(TAG, "Interstitial ad failed to load: " + error.b());
				}

				@Override
				public void b(Ad ad) {
					// Ad clicked callback
					Log.d(TAG, "Interstitial ad clicked!");
				}

				@Override
				public void c(Ad ad) {
					// Ad impression logged callback
					Log.d(TAG, "Interstitial ad impression logged!");
				}

				@Override
				public void d(Ad ad) {
					// Interstitial displayed callback
					Log.e(TAG, "Interstitial ad displayed.");
				}

				@Override
				public void e(Ad ad) {
					// Interstitial dismissed callback
					Log.e(TAG, "Interstitial ad dismissed.");
				}
			});
		interstitialAd.a();
	}

	/**
	 * Adds a new Google banner to the given container at full width; the size and unit id must be
	 * set before loadAd, so the order of these calls matters.
	 */
	public void loadBannerAd(LinearLayout adContainer, String code){
		AdView mAdView = new AdView(RedeemActivity10.this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mAdView.setAdUnitId(code);
		AdRequest adRequest = new AdRequest.Builder().build();
		adContainer.addView(mAdView, layoutParams);
		mAdView.setAdSize(AdSize.e);
		mAdView.loadAd(adRequest);

		mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdClosed() {
					// Redeems only when timeGate accepts the stored stamp; otherwise the user sees
					// a toast and the coins stay as they are.
					if(timeGate.isWatchTimeReached(sessionStore.getLastAdTime())) {
						redeemCoins();
					}  else {
						Toast.makeText(getApplicationContext(), "Sorry, Ads Watching Time 15 Seconds", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onAdOpened() {
					Date currentDate = Calendar.getInstance().getTime();
					// Stamps the open time and starts a countdown that only shows toasts.
					sessionStore.setLastAdTime(Long.toString(currentDate.getTime()));
					showBackCountdown();
				}
			});
	}

	public void loadAdBanners(){
		// Every Google banner here uses the unit id stored under Game1_11.
		loadBannerAd((LinearLayout)findViewById(R.id.banner0),sessionStore.getValue("Game1_11"));
		loadBannerAd((LinearLayout)findViewById(R.id.banner1),sessionStore.getValue("Game1_11"));
		loadBannerAd((LinearLayout)findViewById(R.id.banner2),sessionStore.getValue("Game1_11"));
	}
	
	private void showBackCountdown() {
		// Each call creates an untracked timer that only shows toasts and never calls redeemCoins.
		new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Whole seconds remaining; 2300 ms gives "2".
                String v = String.valueOf(millisUntilFinished / 1000);
				Toast.makeText(getApplicationContext(), v, Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
				Toast.makeText(getApplicationContext(), "Press Back Button", Toast.LENGTH_LONG).show();

            }
        }.start();
	}
	
	private void startRedeemCountdown() {
		if (redeemTimer != null) {
			// Drops any pending countdown, so only the newest Facebook banner callback leads to a
			// redeem.
			redeemTimer.cancel();
		}
		redeemTimer = new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                String v = String.valueOf(millisUntilFinished / 1000);
				Toast.makeText(getApplicationContext(), v, Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
				Toast.makeText(getApplicationContext(), "Press Back Button", Toast.LENGTH_LONG).show();
                // The redeem fires only if this timer was neither replaced nor cancelled before
                // its 6 seconds ran out.
                redeemCoins();
            }
        }.start();
	} 
    
	/**
	 * Posts the Coin10 balance with header credentials; the listeners dismiss the wait dialog and
	 * report the outcome as a toast.
	 */
	private void redeemCoins() {
		progressDialog.setMessage("Login in ...");

		// Indeterminate and cancelable; it is dismissed on both the reply and the error path.
		final ProgressDialog loadingDialog = ProgressDialog.show(this, "",
														  "Please wait...", true, true);

		StringRequest strReq = new StringRequest(Request.Method.POST,
											   AppConstants.setGameAmountAllUrl, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Log.d(TAG, "Login Response: " + response.toString());
				
					//hide the progress dialog
					loadingDialog.dismiss();

					try {
						// A reply that is not a JSON object, or one missing status or message,
						// throws into the catch branch without changing Coin10.
						JSONObject jObj = new JSONObject(response);
						String status = jObj.getString("status");
						String message = jObj.getString("message");
						
						if (status.equals("succcess")) {
							
							// Only the success status clears the local balance; other replies just
							// show the server message.
							sessionStore.setValue("Coin10","0");
							Toast.makeText(getApplicationContext(),
										   message, Toast.LENGTH_LONG).show();
						
						} else {

							Toast.makeText(getApplicationContext(),
										   message, Toast.LENGTH_LONG).show();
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
					//hide the progress dialog
					loadingDialog.dismiss();
					// No state changes on a network error, so the same balance can be sent again.
					Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
				}
			}) {

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Login", AppConstants.apiLogin);
				params.put("Password", AppConstants.apiPassword);

				return params;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The username is encrypted and then encoded; Coin is sent exactly as stored in
				// session.
				params.put("Username",Crypto.encode(encoder.encrypt(sessionStore.getUsername())));
				params.put("Coin",sessionStore.getValue("Coin10"));
				// Counter value specific to this screen; the Coin1 screen sends 26.
				params.put("GameCounter","35");

				return params;
			}

		};

		//Adding request to request queue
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
