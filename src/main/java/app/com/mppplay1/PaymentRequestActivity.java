/*
 * Collects payout details and posts them, with the amount and password, to the payment request
 * endpoint. onCreate binds the fields and checks them on the Update click, then passes the current
 * text to submitWithdrawal, which queues a Volley POST through AppController. The response handler
 * shows the second interstitial if it is loaded, closes the wait dialog and toasts the server's
 * message. The Up button shows the first interstitial if it is loaded. Both interstitials are
 * created in onCreate from unit IDs stored in the session under "I1" and "I2", so the menu and
 * response handlers depend on onCreate having run first.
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

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequestActivity extends AppCompatActivity {

    private static final String logTag = PaymentRequestActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private SessionManager session;
    private DatabaseHelper databaseHelper;
    private Crypto encoder;
    /**
     * Bound once in onCreate and read only when Update is clicked, so each submission sends
     * whatever the fields hold at that moment.
     */
    private EditText holderNameField, accountNoField, ifscField, amountField, bankNameField, paytmNoField, paypalEmailField, passwordField;
    /**
     * Both are created in loadInterstitialAds. interstitialAd1 is shown on Up navigation and
     * interstitialAd2 when a withdrawal response arrives.
     */
    private InterstitialAd interstitialAd1, interstitialAd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_payment_request);

        progressDialog = new ProgressDialog(PaymentRequestActivity.this);
        progressDialog.setCancelable(false);
        // The session must exist before loadInterstitialAds runs further down, because that method
        // reads the ad unit IDs from it.
        session = new SessionManager(getApplicationContext());
        databaseHelper = new DatabaseHelper(getApplicationContext());
        encoder = new Crypto();

        holderNameField = (EditText) findViewById(R.id.Holdername);
        accountNoField = (EditText) findViewById(R.id.Accountno);
        ifscField = (EditText) findViewById(R.id.Ifsc);
        amountField = (EditText) findViewById(R.id.Amount);
        bankNameField = (EditText) findViewById(R.id.Bankname);
        paytmNoField = (EditText) findViewById(R.id.Paytm);
        paypalEmailField = (EditText) findViewById(R.id.PaypalEmail);
        passwordField = (EditText) findViewById(R.id.Password);

        Button updateBtn = (Button) findViewById(R.id.Update);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent if at least one payout route is complete. Route one needs
                // all four bank fields to be non-empty. Route two needs a Paytm number of 10 to 13
                // digits only: "1234567890" passes, while "12345" or "12a4567890" fail. Route
                // three needs any non-empty PayPal email. Amount and password play no part in this
                // check.
                if (((holderNameField.getText().toString().length() > 0 &&
                        accountNoField.getText().toString().length() > 0 &&
                        ifscField.getText().toString().length() > 0 &&
                        bankNameField.getText().toString().length() > 0) ||
                        (paytmNoField.getText().toString().length() > 0 &&
                        paytmNoField.getText().toString().matches("^[0-9]{10,13}$")) ||
                        paypalEmailField.getText().toString().length() > 0)) {
                    // All eight values are passed as plain strings, so fields for unused routes,
                    // and an empty amount or password, are sent as empty strings.
                    submitWithdrawal(amountField.getText().toString(), holderNameField.getText().toString(), accountNoField.getText().toString(), ifscField.getText().toString(), bankNameField.getText().toString(), paytmNoField.getText().toString(), paypalEmailField.getText().toString(), passwordField.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), "Fill Atleast 1 Details Properly ('Paytm Mobile No', 'Paypal Email' OR 'Bannk Account') ", Toast.LENGTH_LONG).show();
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
        // Every menu item finishes the screen. Only the home item first shows interstitialAd1, and
        // only if it has already loaded.
        if (item.getItemId() == android.R.id.home) {
            if (interstitialAd1.isLoaded()) {
                interstitialAd1.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void loadBannerAds(){
        AdView adView;
        adView = (AdView) findViewById(R.id.banner0);
        adView.loadAd(new AdRequest.Builder().build());
        adView = (AdView) findViewById(R.id.banner1);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadInterstitialAds(){
        interstitialAd1 = new InterstitialAd(this);
        // The unit ID comes from the session value stored under "I1". The second ad reads "I2".
        interstitialAd1.setAdUnitId(session.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd1.loadAd(adRequest);

        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(session.getValue("I2"));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd2.loadAd(adRequest1);
    }

    /**
     * The parameters are final so that the anonymous request's getParams can read them later, when
     * Volley builds the POST body.
     */
    private void submitWithdrawal(final String Amount, final String Holdername, final String Accountno, final String Ifsc, final String Bankname, final String PaytmMobile, final String PaypalEmail, final String Password) {
        progressDialog.setMessage("Withdrawal in ...");

        // The dialog is neither indeterminate nor cancelable, so it stays up until one of the two
        // listeners below dismisses it.
        final ProgressDialog dialog=ProgressDialog.show(PaymentRequestActivity.this,"Send Request", "Please wait...",false,false);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConstants.paymentRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Withdrawal Response: " + response.toString());
                if(interstitialAd2.isLoaded()) {
                    interstitialAd2.show();
                }
                dialog.dismiss();
                // Both "status" and "message" must be present. If either is missing, or the body
                // is not JSON, the JSONException branch toasts the parse error instead. Whatever
                // the status, the user sees the server's message.
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");

                    if (status.equals("succcess")) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Signup Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Login", AppConstants.apiLogin);
                params.put("Password", AppConstants.apiPassword);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                // The username is encrypted with this screen's Crypto instance, then passed
                // through the static Crypto.encode before it is sent.
                params.put("Username", Crypto.encode(encoder.encrypt(session.getUsername())));
                params.put("Amount", Amount);
                params.put("Holdername", Holdername);
                params.put("Accountno", Accountno);
                params.put("Ifsc", Ifsc);
                params.put("Bankname", Bankname);
                params.put("PaytmMobile", PaytmMobile);
                params.put("PaypalEmail", PaypalEmail);
                params.put("Password", Password);
                return params;
            }
        };

        // The call only queues the request under the tag "Withdrawal" and returns at once. The
        // listeners run later, when Volley delivers the result.
        AppController.getInstance().addToRequestQueue(strReq, "Withdrawal");
    }
}
