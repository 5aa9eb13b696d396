/*
 * Shows the logged-in user's wallet totals, fetched from the server when the screen is created.
 * fetchWallet posts the encrypted, encoded username from SessionManager through the shared Volley
 * queue. On the success status it fills five labels from the first record of the returned data
 * array, each prefixed with the rupee sign. Other statuses and parse errors show a toast, and the
 * labels keep their layout text.
 */
package app.com.mppplay1;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.mppi31play3.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();
    private SessionManager sessionManager;
    private ProgressDialog progressDialog;
    private Crypto crypto;
    /**
     * Filled by fetchWallet: teamAmount from DailyAmount, selfAmount from Amount, and the other
     * three from the keys with matching names.
     */
    private TextView teamAmount, selfAmount, withdrawalAmount, lastMonthAmount, paidAmount;
    private InterstitialAd interstitialAd, secondInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        sessionManager = new SessionManager(getApplicationContext());
        crypto = new Crypto();
        teamAmount = (TextView) findViewById(R.id.team_amount);
        selfAmount = (TextView) findViewById(R.id.self_amount);
        withdrawalAmount = (TextView) findViewById(R.id.withdrawal_amount);
        lastMonthAmount = (TextView) findViewById(R.id.lastmonth_amount);
        paidAmount = (TextView) findViewById(R.id.paid_amount);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        loadBannerAds();
        loadInterstitialAds();
        // fetchWallet runs after loadInterstitialAds because its response handler reads
        // interstitialAd.
        fetchWallet();
    }

    /**
     * Here Up shows the second interstitial if it has loaded. Any item closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (secondInterstitialAd.isLoaded()) {
                secondInterstitialAd.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a full-width banner in the given container; the unit ID and size are set before
     * loadAd.
     */
    private void loadBanner(LinearLayout layout, String admobId) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(admobId);
        AdRequest adRequest = new AdRequest.Builder().build();
        layout.addView(adView, adParams);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
    }

    public void loadBannerAds() {
        loadBanner((LinearLayout) findViewById(R.id.banner0), sessionManager.getValue("Login1"));
        loadBanner((LinearLayout) findViewById(R.id.banner1), sessionManager.getValue("Login2"));
        loadBanner((LinearLayout) findViewById(R.id.banner2), sessionManager.getValue("Login3"));
    }

    public void loadInterstitialAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(sessionManager.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        secondInterstitialAd = new InterstitialAd(this);
        secondInterstitialAd.setAdUnitId(sessionManager.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder().build();
        secondInterstitialAd.loadAd(adRequest2);
    }

    /**
     * No progress dialog is shown, and the labels change only when a success reply arrives.
     */
    private void fetchWallet() {
        StringRequest walletRequest = new StringRequest(Request.Method.POST, AppConstants.walletByUsernameUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The ad is shown on every reply, before the reply is parsed.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String msg = jObj.getString("message");
                    if (status.equals("succcess")) {
                        JSONArray jsonArray = jObj.getJSONArray("data");
                        // Only the first element of data is used. An empty array throws
                        // JSONException, which ends in the JSON error toast.
                        JSONObject json = jsonArray.getJSONObject(0);
                        // The server's strings are shown unformatted after the rupee sign, so
                        // '250.50' displays as '₹ 250.50'.
                        teamAmount.setText("\u20B9 " + json.getString("DailyAmount"));
                        selfAmount.setText("\u20B9 " + json.getString("Amount"));
                        withdrawalAmount.setText("\u20B9 " + json.getString("WithdrawalAmount"));
                        lastMonthAmount.setText("\u20B9 " + json.getString("LastMonthAmount"));
                        paidAmount.setText("\u20B9 " + json.getString("PaidAmount"));
                    } else {
                        // Show the error message from the server
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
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
                Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Login", AppConstants.apiLogin);
                headers.put("Password", AppConstants.apiPassword);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The stored plain username is encrypted and encoded the same way registration
                // sends Username, so the server receives the same form.
                params.put("Username", Crypto.encode(crypto.encrypt(sessionManager.getUsername())));
                return params;
            }
        };
        // The request is tagged 'Profile' in the shared queue.
        AppController.getInstance().addToRequestQueue(walletRequest, "Profile");
    }
}
