/*
 * Lets a user send a written message to the server along with a mobile number and an email. The
 * button checks, in order, a 10-character mobile, an email pattern and a message of at least 50
 * characters, and marks only the first field that fails. When all pass, sendQuery posts the
 * encrypted, encoded mobile with the plain email and message through the shared Volley queue. Each
 * reply ends in a toast, shown after the second interstitial if it has loaded. Ad unit IDs come
 * from SessionManager.
 */
package app.com.mppplay1;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SendQueryActivity extends AppCompatActivity {

    private static final String TAG = SendQueryActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private DatabaseHelper dbHelper;
    private SessionManager sessionManager;
    private Crypto crypto;
    private EditText mobileInput, emailInput, queryInput;
    /**
     * Both interstitials load with the I2 unit ID. interstitialAd is shown on Up, and
     * secondInterstitialAd is shown after a server reply.
     */
    private InterstitialAd interstitialAd, secondInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_query);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        sessionManager = new SessionManager(getApplicationContext());
        dbHelper = new DatabaseHelper(getApplicationContext());
        crypto = new Crypto();
        final Button buttonRegister = (Button) findViewById(R.id.SendQuery);
        mobileInput = (EditText) findViewById(R.id.Mobile);
        emailInput = (EditText) findViewById(R.id.Email);
        queryInput = (EditText) findViewById(R.id.Query);

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly 10 characters of any kind are required, so '98765 4321' (10 characters
                // including the space) passes.
                if (mobileInput.getText().toString().length() != 10) {
                    mobileInput.setError("Enter 10 Digit Mobile!");
                } else if (emailInput.getText().toString().length() < 0 || !emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) {
                    emailInput.setError("Enter Valid Email!");
                } else if (queryInput.getText().toString().length() < 50) {
                    queryInput.setError("Enter your message minimum 50 letters!");
                } else {
                    // The mobile is encrypted and encoded here, before sendQuery is called;
                    // sendQuery sends whatever it receives.
                    sendQuery(Crypto.encode(crypto.encrypt(mobileInput.getText().toString())), emailInput.getText().toString(), queryInput.getText().toString());
                }
            }
        });
        loadBannerAds();
        loadInterstitialAds();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Any menu item closes the screen. For Up, interstitialAd is shown first if it has loaded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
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

    /**
     * Uses the Login1 to Login3 keys, not the registration keys.
     */
    public void loadBannerAds() {
        loadBanner((LinearLayout) findViewById(R.id.banner0), sessionManager.getValue("Login1"));
        loadBanner((LinearLayout) findViewById(R.id.banner1), sessionManager.getValue("Login2"));
        loadBanner((LinearLayout) findViewById(R.id.banner2), sessionManager.getValue("Login3"));
    }

    public void loadInterstitialAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(sessionManager.getValue("I2"));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        secondInterstitialAd = new InterstitialAd(this);
        secondInterstitialAd.setAdUnitId(sessionManager.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder().build();
        secondInterstitialAd.loadAd(adRequest2);
    }

    /**
     * The visible dialog is cancelable and both callbacks dismiss it. Success and failure statuses
     * both end in a toast of the server's message, and nothing clears the form, so the fields stay
     * filled either way.
     */
    private void sendQuery(final String mobile, final String email, final String query) {
        progressDialog.setMessage("Login in ...");
        final ProgressDialog dialog = ProgressDialog.show(this, "Send Query", "Please wait...", true, true);
        final StringRequest queryRequest = new StringRequest(Request.Method.POST, AppConstants.queryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                // The ad is shown before the dialog is dismissed and before the reply is parsed.
                if (secondInterstitialAd.isLoaded()) {
                    secondInterstitialAd.show();
                }
                dialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String msg = jObj.getString("message");
                    if (status.equals("succcess")) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    } else {
                        // Show the error message from the server
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the reply is not JSON, or lacks status or message, the toast shows the
                    // parse error text.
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
                // mobile arrives already encrypted and encoded; email and query are sent as typed.
                params.put("Mobile", mobile);
                params.put("Email", email);
                params.put("Query", query);
                return params;
            }
        };
        // Uses the same 'req_login' tag as the registration request.
        AppController.getInstance().addToRequestQueue(queryRequest, "req_login");
    }
}
