/*
 * Shows six level values fetched for the logged-in user and opens LevelItemActivity from the first
 * level entry, with AdMob ads around it. onCreate binds the six text views, loads two layout
 * banners and two interstitials, wires the click and Up handlers, then posts fetchProfile through
 * the app's Volley queue. The reply fills the text views from the first entry of its "data" array
 * or shows the server message as a toast.
 */
package app.com.mppplay1;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelActivity extends AppCompatActivity {

    /**
     * Log output from this screen is tagged with HomeActivity's simple name.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private SessionManager sessionManager;
    private Crypto crypto;
    private TextView userOne, userTwo, userThree, userFour, userFive, userSix;
    private LinearLayout firstLevelLayout;
    private InterstitialAd interstitial1, interstitial2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);

        // progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);


        // session manager
        sessionManager = new SessionManager(getApplicationContext());
        crypto = new Crypto();

        userOne =(TextView) findViewById(R.id.user1);
        userTwo =(TextView) findViewById(R.id.user2);
        userThree =(TextView) findViewById(R.id.user3);
        userFour =(TextView) findViewById(R.id.user4);
        userFive =(TextView) findViewById(R.id.user5);
        userSix =(TextView) findViewById(R.id.user6);
        // Both loaders run before the click listener and fetchProfile, whose handlers read
        // interstitial1 and interstitial2.
        loadBanners();
        loadInterstitials();

        firstLevelLayout = (LinearLayout) findViewById(R.id.first_level);
        firstLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows interstitial2 if it has loaded, then opens LevelItemActivity without
                // waiting for the ad.
                if (interstitial2.isLoaded()) {
                    interstitial2.show();
                }
                Intent i = new Intent(getApplicationContext(), LevelItemActivity.class);
                startActivity(i);
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        fetchProfile();

    }
    /**
     * Every menu item finishes the activity; only Up also shows interstitial1, and only when it
     * has loaded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            if (interstitial1.isLoaded()) {
                interstitial1.show();
            }
        }
        finish(); // close this activity and return to previous activity (if there is any)
        return super.onOptionsItemSelected(item);
    }

    /**
     * banner0 and banner1 are AdViews declared in the layout, so only a request is needed here.
     */
    public void loadBanners() {
        //Admob Banner
        AdRequest request0 = new AdRequest.Builder().a();
        ((AdView) findViewById(R.id.banner0)).loadAd(request0);
        AdRequest request1 = new AdRequest.Builder().a();
        ((AdView) findViewById(R.id.banner1)).loadAd(request1);

    }


    /**
     * Unit ids come from the session keys "I1" and "I2".
     */
    public void loadInterstitials() {
        //Admob Interstitial-1
        interstitial1 = new InterstitialAd(this);
        interstitial1.setAdUnitId(sessionManager.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().a();
        interstitial1.loadAd(adRequest);

        //Admob Interstitial-2
        interstitial2 = new InterstitialAd(this);
        interstitial2.setAdUnitId(sessionManager.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder().a();
        interstitial2.loadAd(adRequest2);

    }

    /**
     * Posts the encrypted username to levelByUsernameUrl with API credentials as headers; Volley
     * sends getHeaders as HTTP headers and getParams as the form body.
     */
    private void fetchProfile() {
        // Creating volley request obj
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConstants.levelByUsernameUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // interstitial2 is shown on every reply before parsing, including replies with a
                // non-success status.
                if (interstitial2.isLoaded()) {
                    interstitial2.show();
                }
                try {
                    // A missing "status", "message" or "data" key, an empty data array or a
                    // missing One..Six field throws JSONException and ends in the "Json error"
                    // toast; views already filled keep their new text.
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");
                    // Only the expected status string fills the views; any other status shows the
                    // server's message instead.
                    if (status.equals("succcess")) {

                        JSONArray jsonArr = jObj.getJSONArray("data");
                        JSONObject obj = jsonArr.getJSONObject(0);
                        userOne.setText(obj.getString("One"));
                        userTwo.setText(obj.getString(("Two")));
                        userThree.setText(obj.getString("Three"));
                        userFour.setText(obj.getString("Four"));
                        userFive.setText(obj.getString("Five"));
                        userSix.setText(obj.getString("Six"));

                    } else {
                        Toast.makeText(getApplicationContext(),
                                message, Toast.LENGTH_LONG).show();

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
                // Volley reports network and HTTP failures here; the user sees only a generic
                // toast.
                Log.e(TAG, "Signup Error: " + error.getMessage());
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
                // The username from SessionManager goes through crypto.encrypt and then
                // Crypto.encode before it is sent.
                params.put("Username", Crypto.encode(crypto.encrypt(sessionManager.getUsername())));
                return params;
            }

        };
        // The request is queued under the tag "Profile".
        AppController.getInstance().addToRequestQueue(strReq,"Profile");

    }
}
