/*
 * Lets the user change their password. Three fields are checked on tap, and the old and new
 * passwords are then posted together with the encrypted session mobile number. Banners here are
 * built in code, one AdView added to each of three LinearLayout placeholders, with ad unit ids
 * from session keys Login1 to Login3. changePassword opens a progress dialog the user cannot
 * cancel, so it stays until a Volley listener dismisses it. A tap that passes validation may show
 * the first interstitial before the request is queued, and the response may show the second.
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

public class ChangePasswordActivity extends AppCompatActivity {

    private static final String TAG = ChangePasswordActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private EditText oldPassword, newPassword, confirmPassword;
    private DatabaseHelper store;
    private SessionManager session;
    private Crypto encryptor;

    private InterstitialAd interstitialAd,interstitialAd2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        session = new SessionManager(getApplicationContext());
        store = new DatabaseHelper(getApplicationContext());

        encryptor = new Crypto();

        oldPassword = (EditText)findViewById(R.id.OldPassword);
        newPassword = (EditText)findViewById(R.id.NewPassword);
        confirmPassword = (EditText)findViewById(R.id.ConfirmPassword);

        Button b_update = (Button) findViewById(R.id.Update);

        b_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is the only rule: 6 or more characters of any kind pass, so both "abc123"
                // and "abcdefgh" are accepted.
                if (oldPassword.getText().toString().length() < 6)
                    oldPassword.setError("Enter 6 Digit Old Password!");
                else if (newPassword.getText().toString().length() < 6)
                    newPassword.setError("Enter 6 Digit New Password!");
                else if (!(confirmPassword.getText().toString().equals(newPassword.getText().toString())))
                    confirmPassword.setError("Confirm Password Not Match!");
                else {

                    // The ad is offered before changePassword runs, so the request is queued while
                    // the ad may be covering the screen.
                    if(interstitialAd.isLoaded())
                        interstitialAd.show();

                    changePassword(oldPassword.getText().toString(),newPassword.getText().toString());
                }
            }
        });


        loadBanners();
        loadInterstitials();
        // Enabling Up / Back navigation
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Shown only if already loaded; the activity finishes either way.
                if(interstitialAd.isLoaded())
                    interstitialAd.show();

                break;
        }

        finish();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Creates a new AdView, adds it to the given layout at full width and content height, sets the
     * ad unit and size, and starts loading. Each call adds another view, so calling it twice on
     * one layout gives two banners.
     */
    private void addBannerAd(LinearLayout myLayout, String adUnitId) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams adParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().a();
        myLayout.addView(adView, adParams);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
    }

    /**
     * The placeholders banner0, banner1 and banner2 get ad units from session keys Login1, Login2
     * and Login3 respectively.
     */
    public void loadBanners()
    {

        addBannerAd((LinearLayout)findViewById(R.id.banner0),session.getValue("Login1"));
        addBannerAd((LinearLayout)findViewById(R.id.banner1),session.getValue("Login2"));
        addBannerAd((LinearLayout)findViewById(R.id.banner2),session.getValue("Login3"));
    }

    /**
     * Creates and starts loading two interstitials; here both take their ad unit id from session
     * key I2.
     */
    public void loadInterstitials()
    {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(session.getValue("I2"));
        AdRequest adRequest = new AdRequest.Builder().a();
        interstitialAd.loadAd(adRequest);

        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(session.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder().a();
        interstitialAd2.loadAd(adRequest2);

    }

    /**
     * Sends the old and new password to the server.
     */
    private void changePassword(final String op, final String np) {

        progressDialog.setMessage("Signup in ...");
        // The last argument false means the back key cannot dismiss this dialog, so only the two
        // listeners close it.
        final ProgressDialog dialog = ProgressDialog.show(ChangePasswordActivity.this, "Update New Password",
                "Please wait...", false,false);

        String tag_string_req = "req_login";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConstants.changePasswordUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Signup Response: " + response.toString());

                // The second interstitial is offered on every response, before the dialog closes.
                if(interstitialAd2.isLoaded())
                    interstitialAd2.show();

                dialog.dismiss();

                // The dialog has already been dismissed above.
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String msg = jObj.getString("message");

                    // Both branches toast the server's message, so only its text tells the user
                    // whether the change worked.
                    if ((status.equals("succcess"))) {
                        Toast.makeText(getApplicationContext(),
                                msg, Toast.LENGTH_LONG).show();

                    } else {

                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Signup Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
                // Without this call a network failure would leave the non-cancelable dialog on
                // screen.
                dialog.dismiss();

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
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // The old and new passwords are posted as typed; only the mobile number goes
                // through Crypto.
                params.put("OldPassword", op);
                // The account is identified by the session mobile number, not by the username the
                // order screens send.
                params.put("Mobile", Crypto.encode(encryptor.encrypt(session.getMobile())));
                // The new password is a form field named Password, separate from the Password
                // header set in getHeaders.
                params.put("Password", np);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

}
