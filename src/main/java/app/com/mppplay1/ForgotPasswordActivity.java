/*
 * Asks for a mobile number and posts it through Volley to AppConstants.forgotPasswordUrl, then
 * shows the server's message field as a toast. onCreate wires the submit button and then loads
 * three banner slots and two interstitials, whose unit ids are read from SessionManager under
 * fixed keys. The click listener uses exitAd, which loadInterstitialAds creates later in onCreate,
 * so clicks rely on onCreate having finished. submitMobile opens its own blocking dialog, and each
 * Volley callback dismisses it.
 */
package app.com.mppplay1;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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

public class ForgotPasswordActivity extends AppCompatActivity {

    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();

    /**
     * Read twice per click, once for the length check and once for the value sent, so both see the
     * same text.
     */
    private EditText mobileInput;

    private ProgressDialog progressDialog;
    private Crypto helper;
    private SessionManager preferences;
    private DatabaseHelper sessionManager;

    /**
     * exitAd is shown on submit and on the home button, and responseAd when a server response
     * arrives; both are requested with the unit id stored under I2.
     */
    private InterstitialAd exitAd, responseAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);


        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);


        preferences = new SessionManager(getApplicationContext());
        sessionManager = new DatabaseHelper(getApplicationContext());
        helper = new Crypto();

        mobileInput = (EditText) findViewById(R.id.Mobile);

        Button submit = (Button) findViewById(R.id.Update);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only length is checked: 0 to 5 characters get the error, while any six or more,
                // digits or not, pass; for example "12345" is rejected and "123456" is sent.
                if (mobileInput.getText().toString().length() < 6) {
                    mobileInput.setError("Enter 10 Digit Mobile No!");
                } else {
                    // isLoaded guards the show, so if the ad has not finished loading the request
                    // is still sent, just with no ad.
                    if (exitAd.isLoaded())
                        exitAd.show();
                    submitMobile(mobileInput.getText().toString());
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (exitAd.isLoaded())
                exitAd.show();
        }
        // finish runs for every menu item, not only home; the ad is shown only for home.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a banner AdView in code: the unit id is set first, the view is added to the given
     * layout at full width and wrapped height, and the size is set before loadAd starts the
     * request.
     */
    private void loadBannerAd(LinearLayout layout, String id) {
        AdView mAdView = new AdView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mAdView.setAdUnitId(id);

        AdRequest adRequest = new AdRequest.Builder().a();

        layout.addView(mAdView, lp);

        mAdView.setAdSize(AdSize.e);
        mAdView.loadAd(adRequest);
    }

    /**
     * Fills the layout slots banner0, banner1 and banner2 with the unit ids stored under Login1,
     * Login2 and Login3 respectively.
     */
    public void loadBannerAds() {

        LinearLayout banner0 = (LinearLayout) findViewById(R.id.banner0);
        loadBannerAd(banner0, preferences.getValue("Login1"));

        LinearLayout banner1 = (LinearLayout) findViewById(R.id.banner1);
        loadBannerAd(banner1, preferences.getValue("Login2"));

        LinearLayout banner2 = (LinearLayout) findViewById(R.id.banner2);
        loadBannerAd(banner2, preferences.getValue("Login3"));

    }

    public void loadInterstitialAds() {

        exitAd = new InterstitialAd(this);
        exitAd.setAdUnitId(preferences.getValue("I2"));
        AdRequest adRequest = new AdRequest.Builder().a();
        exitAd.loadAd(adRequest);

        responseAd = new InterstitialAd(this);
        responseAd.setAdUnitId(preferences.getValue("I2"));
        AdRequest adRequest1 = new AdRequest.Builder().a();
        responseAd.loadAd(adRequest1);
    }

    /**
     * The number is encrypted and then encoded before it is sent as the form field Mobile, and the
     * Login and Password headers carry the credentials from AppConstants.
     */
    private void submitMobile(final String mobile) {

        progressDialog.setMessage("Signup in ...");

        // Non-cancelable, so the screen stays blocked until Volley calls one of the two listeners
        // below, each of which dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(ForgotPasswordActivity.this, "", "Please wait...", false, false);

        // POST request
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConstants.forgotPasswordUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Signup Response: " + response.toString());

                // Runs for every parsed or unparsed response, before the dialog closes, whatever
                // the status turns out to be.
                if (responseAd.isLoaded())
                    responseAd.show();

                dialog.dismiss();

                // A response without a status or message field throws JSONException.
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String statusmsg = jObj.getString("message");

                    // Both branches show the same message toast, so the status string changes
                    // nothing visible; it only has to be present for parsing to succeed.
                    if (status.equals("succcess")) {
                        Toast.makeText(getApplicationContext(), statusmsg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), statusmsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Signup Error: " + error.getMessage());
                // Any Volley error gets the same generic toast; the error text goes only to the
                // log.
                Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // A new map is built each time Volley asks for headers.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Login", AppConstants.apiLogin);
                headers.put("Password", AppConstants.apiPassword);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the form body, so the encryption runs
                // then, on the captured final mobile value.
                params.put("Mobile", Crypto.encode(helper.encrypt(mobile)));
                return params;
            }

        };

        // Queued under the tag req_login through the shared AppController instance.
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

}
