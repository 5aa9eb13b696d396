/*
 * Logs a user in with a mobile number and password and, on success, stores the session and opens
 * HomeActivity. onCreate wires the forgot-password and register links, starts an interstitial
 * load, validates the form on the Login button, and loads AdMob banners and interstitials. login
 * posts the credentials through the app's Volley queue and shows a progress dialog that either
 * callback dismisses. It then parses the JSON reply.
 */
package app.com.mppplay1;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    // LogCat tag
    private static final String TAG = LoginActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private SessionManager sessionManager;
    private DatabaseHelper localStore;
    private EditText mobile, password;
    private Crypto crypto;

    private j fbInterstitial;
    private InterstitialAd admobInterstitial1, admobInterstitial2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // session manager
        sessionManager = new SessionManager(getApplicationContext());

        // db handler
        localStore = new DatabaseHelper(getApplicationContext());

        // Encryption key
        crypto = new Crypto();

        ((TextView) findViewById(R.id.ForgotPassword)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to Forgot Password screen
                Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(i);
                // Finishing right after the start takes the login screen off the back stack.
                finish();
            }
        });



        ((TextView) findViewById(R.id.Register)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Registration is not handled here; the link only shows a toast.
                Toast.makeText(getApplicationContext(),
                        "Please Download Main App from Play store ExampleApp", Toast.LENGTH_LONG).show();
            }
        });

        loadFbInterstitial();

        Button session = (Button) findViewById(R.id.Login);
        mobile = (EditText) findViewById(R.id.Mobile);
        password = (EditText) findViewById(R.id.Password);
        session.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A mobile number passes at 10..14 characters inclusive: "98765" (5) fails and
                // "9876543210" (10) passes. A password needs at least 6 characters. Each failed
                // check may show an interstitial before setting the field error, and only input
                // that passes both checks reaches login.
                if (mobile.getText().toString().length() < 10 || mobile.getText().toString().length() > 14) {
                    if (admobInterstitial2.isLoaded()) {
                        admobInterstitial2.show();
                    }
                    mobile.setError("Enter 10 Digit Mobile!");
                } else if (password.getText().toString().length() < 6) {
                    if (admobInterstitial1.isLoaded()) {
                        admobInterstitial1.show();
                    }
                    password.setError("Enter Minimum 6 Digit Password");
                } else {


                    login(mobile.getText().toString(), password.getText().toString());
                }


            }
        });

        loadBanners();

        // This runs after the click listener is attached, which works because the listener runs
        // only on a later click, after onCreate has set both interstitial fields.
        loadAdmobInterstitials();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }
    /**
     * Every menu item finishes the activity; only Up also shows admobInterstitial1, and only when
     * it has loaded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            if (admobInterstitial1.isLoaded()) {
                admobInterstitial1.show();
            }
        }
        finish(); // close this activity and return to previous activity (if there is any)
        return super.onOptionsItemSelected(item);
    }

    private void addBanner(LinearLayout linearLayout, String unitId) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(unitId);

        AdRequest adRequest = new AdRequest.Builder().a();
        linearLayout.addView(adView, params);

        // The AdMob AdView needs both unit id and ad size set before loadAd is called.
        adView.setAdSize(AdSize.e);

        adView.loadAd(adRequest);


    }

    /**
     * Creates a new fbInterstitial, registers the listener and calls a(); the one-argument
     * callback then calls b() on the same object.
     */
    public void loadFbInterstitial() {
        this.fbInterstitial = new j(this, "FB_INTERSTITIAL_PLACEMENT_ID");

        // Set listeners for the Interstitial Ad
        this.fbInterstitial.a(new l() {
            @Override
            public void d(a_2 aAd) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void e(a_2 aAd) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void a(a_2 aAd, com.facebook.ads.c adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.b());


            }

            @Override
            public void a(a_2 aAd) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                fbInterstitial.b();

            }

            @Override
            public void b(a_2 aAd) {
                // Interstitial ad clicked
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void c(a_2 aAd) {
                // Interstitial ad impression logged
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });


        // load the ad
        this.fbInterstitial.a();
    }

    /**
     * Banner unit ids come from the session keys "Login1" to "Login3".
     */
    public void loadBanners() {
        addBanner((LinearLayout) findViewById(R.id.banner0),sessionManager.getValue("Login1"));
        addBanner((LinearLayout) findViewById(R.id.banner1),sessionManager.getValue("Login2"));
        addBanner((LinearLayout) findViewById(R.id.banner2),sessionManager.getValue("Login3"));
    }

    public void loadAdmobInterstitials() {
        admobInterstitial1 =new InterstitialAd(this);
        admobInterstitial1.setAdUnitId(sessionManager.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().a();
        admobInterstitial1.loadAd(adRequest);

        admobInterstitial2=new InterstitialAd(this);
        admobInterstitial2.setAdUnitId(sessionManager.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder().a();
        admobInterstitial2.loadAd(adRequest2);
    }


    /**
     * The progressDialog field only gets a message; the dialog actually shown is a separate one
     * from ProgressDialog.show, which is indeterminate and cancelable and is dismissed in both
     * callbacks.
     */
    private void login(final String mobile, final String password) {
        progressDialog.setMessage("Login in ...");

        final ProgressDialog dialog = ProgressDialog.show(this, "Login", "Please wait...", true, true);

        // Tag used to cancel the request
        String tag_string_req = "req_login";

        // Creating volley request obj
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConstants.loginUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());

                // The interstitial is offered on every reply, before the dialog is dismissed and
                // before parsing.
                if (admobInterstitial2.isLoaded()) {
                    admobInterstitial2.show();
                }

                dialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");
                    // On success, this stores the logged-in flag, the mobile number as typed and
                    // the "Username" of the first data entry, which LevelActivity later reads and
                    // encrypts for its own request.
                    if (status.equals("succcess")) {

                        JSONArray jsonArr = jObj.getJSONArray("data");
                        JSONObject obj = jsonArr.getJSONObject(0);
                        sessionManager.setLoggedIn(true);
                        sessionManager.setMobile(mobile);
                        sessionManager.setUsername(obj.getString("Username"));
                        finish();
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                        finish();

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
                Log.e(TAG, "Signup Error: " + error.getMessage());
                // The dialog is dismissed on failure too, so it never stays up after a network
                // error.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();


            }
        }) {

            // API credentials from AppConstants are sent as HTTP headers on every login request.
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
                // Only the mobile number goes through crypto.encrypt and Crypto.encode; the other
                // two fields are sent as plain strings.
                params.put("Mobile", Crypto.encode(crypto.encrypt(mobile)));
                params.put("Password", password);
                params.put("FcmToken", "");
                return params;
            }


        };

        // The request is queued under the tag "req_login".
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }



}
