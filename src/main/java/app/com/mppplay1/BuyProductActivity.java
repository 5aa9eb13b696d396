/*
 * Collects a delivery address and posts a product order to the server, with two banners and two
 * interstitial ads on screen. The amount and product id are not typed here: they are read from the
 * session keys Amount and P_Id, both for the displayed amount and for the request body. A tap on
 * SendQuery checks the address length; placeOrder then shows a cancelable progress dialog and
 * queues a POST through AppController, and whichever Volley listener runs dismisses the dialog and
 * shows a toast. The Up button may show the first interstitial, and any menu selection finishes
 * the activity.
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

public class BuyProductActivity extends AppCompatActivity {

    private static final String TAG = BuyProductActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private DatabaseHelper store;
    private SessionManager session;
    private Crypto encryptor;
    /**
     * amount only displays the session amount; its text is never read back when the order is sent.
     */
    private EditText address,amount;

    private InterstitialAd interstitialAd,interstitialAd2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_product);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        session = new SessionManager(getApplicationContext());
        store = new DatabaseHelper(getApplicationContext());

        encryptor = new Crypto();

        Button b_update = (Button) findViewById(R.id.SendQuery);
        address = (EditText)findViewById(R.id.Address);

        b_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An address shorter than 10 characters gets an error on the field and no request
                // is sent. A 9-character address stops here and a 10-character one goes through;
                // spaces count toward the length.
                if (address.getText().toString().length() < 10)
                    address.setError("Enter Valid Address!");
                else
                    placeOrder(address.getText().toString());
            }
        });


        loadBanners();
        loadInterstitials();

        amount = (EditText)findViewById(R.id.Amount);

        amount.setText("Amount : \u20B9 "+session.getValue("Amount"));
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
                // Shown only if the ad has finished loading; otherwise the activity closes without
                // it.
                if(interstitialAd.isLoaded())
                    interstitialAd.show();
                break;
        }

        // Runs for any menu item, not only Up.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts loading the layout's banner0 and banner1 views; no ad unit id is set on them here.
     */
    public void loadBanners()
    {
        AdView mAdView1 = (AdView) findViewById(R.id.banner0);
        AdRequest adRequest1 = new AdRequest.Builder().a();
        mAdView1.loadAd(adRequest1);
        AdView mAdView = (AdView) findViewById(R.id.banner1);
        AdRequest adRequest = new AdRequest.Builder().a();
        mAdView.loadAd(adRequest);

    }

    /**
     * Ad unit ids come from session keys I1 and I2. The first ad is offered on Up and the second
     * when the order response arrives.
     */
    public void loadInterstitials()
    {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(session.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().a();
        interstitialAd.loadAd(adRequest);

        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(session.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder().a();
        interstitialAd2.loadAd(adRequest2);

    }
    /**
     * Sends the product order with the given delivery address.
     */
    private void placeOrder(final String A) {

        progressDialog.setMessage("Login in ...");

        // The last argument makes the dialog cancelable by the user. Both listeners dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(BuyProductActivity.this, "Submit Order",
                "Please wait...", true,true);

        String tag_string_req = "req_login";

        // Volley calls getParams when it sends the request, so the session values and the address
        // are read at send time, not at tap time.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConstants.productOrdersUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());

                // The second interstitial is offered before the dialog is dismissed and before the
                // body is parsed.
                if(interstitialAd2.isLoaded())
                    interstitialAd2.show();

                dialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String msg = jObj.getString("message");

                    // Both branches toast the server's message, so success and failure differ to
                    // the user only by that text.
                    if ((status.equals("succcess"))) {
                        Toast.makeText(getApplicationContext(),
                                msg, Toast.LENGTH_LONG).show();

                    } else {
                        // Show the server's error message

                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // Reached when the body is not JSON or lacks status or message; the user sees
                    // the parser's message.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Signup Error: " + error.getMessage());
                // The dialog is also dismissed here, so it closes whichever listener runs.
                dialog.dismiss();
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
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Amount and Id come from the session, so nothing typed into the amount field
                // reaches the server.
                params.put("Amount", session.getValue("Amount"));
                params.put("Id", session.getValue("P_Id"));
                // A is the address that has already passed the 10-character check.
                params.put("Address", A);
                // The user is identified by the session username, encrypted and then encoded, the
                // same way as in the ads request.
                params.put("Username", Crypto.encode(encryptor.encrypt(session.getUsername())));


                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


}
