/*
 * Sends a logged-in user straight to HomeActivity and otherwise offers a Login button, which opens
 * LoginActivity, and a Register button, which only shows a Toast. Every pass through onCreate also
 * sets up the j object with a logging listener and posts a profile request. The JSON reply is
 * copied key by key into SessionManager, where later screens read values such as I1 and I2. That
 * request carries login and password headers from AppConstants and has an empty parameter map.
 */
package app.com.mppplay1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.com.mppi31play3.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.a_2;
import com.facebook.ads.j;
import com.facebook.ads.l;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * The tag is HomeActivity's simple name, so this screen's log lines appear under that name.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();
    private SessionManager sessionManager;
    /**
     * Set by loadInterstitialAd and read again from inside that method's listener; each call
     * replaces it with a new object.
     */
    private j interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both lines build a SessionManager on the application context, and the field keeps the
        // second one, which the profile listener later writes to.
        sessionManager = new SessionManager(getApplicationContext());
        sessionManager = new SessionManager(getApplicationContext());
        // When isLoggedIn is true, HomeActivity is started and finish() is called. finish does not
        // return from onCreate, so the buttons, the ad setup and the profile request below still
        // run before this screen closes.
        if (sessionManager.isLoggedIn()) {
            startActivity(new Intent(MainActivity.this, HomeActivity.class));
            finish();
        }

        // Expects views with ids Login and Register in activity_main; a null from findViewById
        // would throw on setOnClickListener.
        Button button = (Button) findViewById(R.id.Login);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts LoginActivity without finishing this screen, so Back from login returns
                // here.
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        Button button1 = (Button) findViewById(R.id.Register);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register opens no screen; the long Toast is its only effect.
                Toast.makeText(getApplicationContext(), "Please Download Main App from Play store Sampleapp", Toast.LENGTH_LONG).show();
            }
        });

        // The ad object is set up before the profile request is queued; the request's reply
        // arrives later on the Volley listener.
        loadInterstitialAd();
        loadProfile();
    }

    /**
     * Posts to AppConstants.admobAdsUrl with credential headers and no form fields, then copies a
     * fixed list of string fields from the reply into SessionManager under identical key names. On
     * a network or parse failure nothing is written, and the failure is only logged or printed.
     */
    private void loadProfile() {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                AppConstants.admobAdsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        try {
                            // JSONObject throws JSONException when the reply is not a JSON object,
                            // which skips every setValue below.
                            JSONObject json = new JSONObject(str);
                            // getString throws when a key is absent, so a reply without status or
                            // message stores nothing at all.
                            String status = json.getString("status");
                            String message = json.getString("message");

                            // Each getString throws on a missing key, so values are stored in this
                            // order up to the first absent one; earlier keys stay written and
                            // later ones stay unchanged. For example, a reply lacking Reg2 stores
                            // only Login1, Login2, Login3 and Reg1.
                            sessionManager.setValue("Login1", json.getString("Login1"));
                            sessionManager.setValue("Login2", json.getString("Login2"));
                            sessionManager.setValue("Login3", json.getString("Login3"));
                            sessionManager.setValue("Reg1", json.getString("Reg1"));
                            sessionManager.setValue("Reg2", json.getString("Reg2"));
                            sessionManager.setValue("Reg3", json.getString("Reg3"));
                            sessionManager.setValue("Game1_1", json.getString("Game1_1"));
                            sessionManager.setValue("Game1_2", json.getString("Game1_2"));
                            sessionManager.setValue("Game1_3", json.getString("Game1_3"));
                            sessionManager.setValue("Game1_4", json.getString("Game1_4"));
                            sessionManager.setValue("Game1_5", json.getString("Game1_5"));
                            sessionManager.setValue("Game1_6", json.getString("Game1_6"));
                            sessionManager.setValue("Game1_7", json.getString("Game1_7"));
                            sessionManager.setValue("Game1_8", json.getString("Game1_8"));
                            sessionManager.setValue("Game1_9", json.getString("Game1_9"));
                            sessionManager.setValue("Game1_10", json.getString("Game1_10"));
                            sessionManager.setValue("Game1_11", json.getString("Game1_11"));
                            sessionManager.setValue("Game1_12", json.getString("Game1_12"));
                            // MyRequestActivity, NewsActivity and NotificationActivity read I1 and
                            // I2 as the ad unit ids of their two interstitials.
                            sessionManager.setValue("I1", json.getString("I1"));
                            sessionManager.setValue("I2", json.getString("I2"));
                            sessionManager.setValue("I3", json.getString("I3"));
                            sessionManager.setValue("I4", json.getString("I4"));
                            sessionManager.setValue("I5", json.getString("I5"));
                            sessionManager.setValue("I6", json.getString("I6"));
                            sessionManager.setValue("I7", json.getString("I7"));
                            sessionManager.setValue("I8", json.getString("I8"));
                            sessionManager.setValue("I9", json.getString("I9"));
                            // The literal "20" is used unchanged both as the JSON key and as the
                            // stored key.
                            sessionManager.setValue("20", json.getString("20"));
                            sessionManager.setValue("Plan_Support", json.getString("Plan_Support"));
                            sessionManager.setValue("Technical_Support", json.getString("Technical_Support"));
                            sessionManager.setValue("Account_Support", json.getString("Account_Support"));
                            sessionManager.setValue("Developer_Support", json.getString("Developer_Support"));
                            sessionManager.setValue("MD_Support", json.getString("MD_Support"));
                        } catch (JSONException e) {
                            // A parse failure is only printed to the stack trace; the user sees
                            // nothing and no retry is made.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors only produce this log line, labelled Signup,
                        // and leave SessionManager untouched.
                        Log.e(TAG, "Signup Error: " + error.getMessage());
                    }
                })
        {
            // Volley reads getHeaders when it sends the request, so each send carries Login and
            // Password from AppConstants as HTTP headers.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> Params = new HashMap<String, String>();
                Params.put("Login", AppConstants.apiLogin);
                Params.put("Password", AppConstants.apiPassword);
                return Params;
            }

            // An empty map gives a POST with no form fields, so the headers are the only data
            // sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Queued on AppController's shared queue under the tag Profile; the listeners above run
        // later, after onCreate has returned.
        AppController.getInstance().addToRequestQueue(request, "Profile");
    }

    /**
     * Creates a new j for this activity, attaches an l listener and then calls a() on the object.
     * Each listener callback writes a log line under TAG, and the one-argument a callback also
     * calls b() on the field.
     */
    public void loadInterstitialAd() {
        interstitialAd = new j(this, "YOUR_PLACEMENT_ID");
        // The listener is an anonymous l; d, e and the two-argument a use Log.e, while b, c and
        // the one-argument a use Log.d.
        interstitialAd.a(new l() {
            @Override
            public void d(a_2 ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void e(a_2 ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            // This two-argument a overload receives an a_2 and a c and logs the value of the c's
            // b(); the one-argument a further down is a separate callback.
            @Override
            public void a(a_2 ad, com.facebook.ads.c error) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + error.b());
            }

            // The interstitialAd field holds the object created in loadInterstitialAd, so this call acts on the
            // one that just reported being loaded.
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
        // Called last, after the listener has been attached to the same object.
        interstitialAd.a();
    }
}
