/*
 * Shows a list of text messages fetched from the server, with two banner ads, two interstitial ads
 * and a button that opens the phone dialer. onCreate looks up the list, starts the ads and only
 * then calls loadAds, so the response listener can rely on listView and interstitialAd2 being set.
 * The POST carries the session username run through Crypto. A successful response fills the shared
 * messages and dates lists and the mobile field, and binds a new MessageAdapter to the list. The
 * Up button may show the first interstitial, and any menu selection finishes the activity.
 */
package app.com.mppplay1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsActivity extends AppCompatActivity {

    private static final String TAG = AdsActivity.class.getSimpleName();
    /**
     * Variables
     */
    private ProgressDialog progressDialog;
    /**
     * Used here only to encrypt the username posted by loadAds.
     */
    private Crypto encryptor;
    private SessionManager session;
    /**
     * Phone number from the most recently parsed response, read by the ContactNow click handler.
     */
    public String mobile;
    /**
     * Replaced by new lists on each successful response; the adapter keeps these same list objects
     * rather than copies.
     */
    public ArrayList<String> messages;
    public ArrayList<String> dates;
    ListView listView;

    /**
     * interstitialAd is offered from the Up button and interstitialAd2 when the ads response
     * arrives; each is shown only if it has already finished loading.
     */
    private InterstitialAd interstitialAd,interstitialAd2;

    /**
     * Default Methods
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setCancelable(false);

        encryptor = new Crypto();
        session = new SessionManager(getApplicationContext().getApplicationContext());

        listView = (ListView)findViewById(R.id.list);

        loadBanners();
        loadInterstitials();

        Button ContactNow = (Button) findViewById(R.id.ContactNow);

        ContactNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // mobile is only assigned when the loadAds response is parsed; a tap before that
                // opens the dialer empty.
                intent.setData(Uri.parse("tel:" + (mobile == null ? "" : mobile)));
                startActivity(intent);
            }
        });

        // Enabling Up / Back navigation
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        loadAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up item tries the interstitial.
        switch (item.getItemId()) {
            case android.R.id.home:
                if(interstitialAd.isLoaded())
                    interstitialAd.show();
                break;
        }

        // This runs for every menu item, not only Up, so any selection closes the activity after
        // the optional ad.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts loading the two AdView widgets that the layout declares as banner0 and banner1, each
     * with its own AdRequest; no ad unit id is set on them in this method.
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
     * Ad unit ids come from session keys I1 and I2. Loading is asynchronous, so isLoaded may still
     * be false when the show calls check it.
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
     *
     * Load Ads From Server Code
     *
     */

    private void loadAds() {
        String tag_string_req = "req_Level";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConstants.adsUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The second interstitial is offered on every response, success or not, before the
                // body is parsed.
                if(interstitialAd2.isLoaded())
                    interstitialAd2.show();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException if status, message or mobile is missing,
                    // which jumps to the catch and leaves the list unchanged.
                    String status = jObj.getString("status");
                    String msg = jObj.getString("message");
                    // mobile is assigned before the status check, so even a non-success response
                    // updates the number the dial button uses.
                    mobile = jObj.getString("mobile");

                    // Any other status value, including one that differs only in case, takes the
                    // else branch.
                    if ((status.equals("succcess"))) {
                        JSONArray arr = jObj.getJSONArray("data");
                        // Fresh lists replace the old ones, so a repeated response does not append
                        // duplicates; a data array of 3 objects gives exactly 3 rows.
                        messages = new ArrayList<String>();
                        dates = new ArrayList<String>();

                        // Every element needs both message and create_date. One missing key
                        // throws, and then no adapter is set, even for entries already read.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            messages.add(obj.getString("message"));
                            dates.add(obj.getString("create_date"));
                        }

                        // A new adapter is built for each response instead of notifying the
                        // previous one.
                        MessageAdapter adapter = new MessageAdapter(getApplicationContext().getApplicationContext(), messages, dates);
                        listView.setAdapter(adapter);

                    } else {
                        // Show the server's error message

                        Toast.makeText(getApplicationContext(),
                                msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list keeps whatever it showed before.
                Log.e(TAG, "Signup Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // The API login and password constants travel as HTTP headers, separate from the
                // form body built in getParams.
                params.put("Login", AppConstants.apiLogin);
                params.put("Password", AppConstants.apiPassword);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();

                // encrypt is applied first and encode to its result, so anything reading this
                // value has to undo them in the reverse order.
                params.put("Username", Crypto.encode(encryptor.encrypt(session.getUsername())));
                return params;
            }
        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Adapter that maps the message list to the rows of the list view
     */
    public class MessageAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> messages;
        ArrayList<String> dates;
        /**
         * Always null. In getView, this.parent refers to this field, not to the method's parent
         * argument.
         */
        final ViewGroup parent=null;


        MessageAdapter(Context context, ArrayList<String> res, ArrayList<String> dates){
            this.messages = res;
            this.dates = dates;
            this.context = context;
        }

        @Override
        public int getCount(){
            // The row count comes from messages alone.
            return messages.size();
        }

        @Override
        public Object getItem(int position){
            return messages.get(position);
        }

        @Override
        public long getItemId(int position){
            // The position doubles as the id, so ids are only meaningful within one adapter
            // instance.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            // A row recycled by the ListView is reused, and only its text is reset, so no new row
            // is inflated.
            View line = convertView;
            if(line == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null root, inflate returns the row unattached, and the ListView attaches
                // it itself.
                line = inflater.inflate(R.layout.listview_ads, this.parent);
            }

            TextView Message = (TextView)line.findViewById(R.id.Message);
            Message.setText(messages.get(position));

            return line;
        }
    }
}
