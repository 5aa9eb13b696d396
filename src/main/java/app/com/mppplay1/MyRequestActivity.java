/*
 * Shows the logged-in user's payment requests in a list. onCreate loads two banners and two
 * interstitials whose ad unit ids come from SessionManager keys I1 and I2. It then posts the
 * username, passed through Crypto, to AppConstants.paymentRequestListUrl while a non-cancellable
 * wait dialog is open. The reply fills four parallel string lists that RequestAdapter reads by
 * index, one row per entry. If loaded, the second interstitial is shown when the reply arrives and
 * the first when the user leaves by the up arrow.
 */
package app.com.mppplay1;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class MyRequestActivity extends AppCompatActivity {
    private static final String TAG = MyRequestActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * Holds the dialog from loadPaymentRequests so that onDestroy can dismiss it; it is null until
     * that method runs.
     */
    private ProgressDialog listDialog;
    private Crypto encoder;
    private SessionManager sessionManager;
    private InterstitialAd firstInterstitial;
    private InterstitialAd secondInterstitial;
    /**
     * Replaced with new lists on each successful reply; the adapter keeps these same list objects,
     * not copies.
     */
    public ArrayList<String> statuses;
    public ArrayList<String> messages;
    public ArrayList<String> dates;
    public ArrayList<String> amounts;
    ListView requestList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_request);

        // Only setMessage is ever called on this object; the dialog the user sees is the one
        // created in loadPaymentRequests.
        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setCancelable(false);
        encoder = new Crypto();
        sessionManager = new SessionManager(getApplicationContext().getApplicationContext());
        requestList = (ListView) findViewById(R.id.list);

        // Ads are requested before the network call; the interstitials depend on I1 and I2, which
        // MainActivity stored from its own reply.
        loadBannerAds();
        loadInterstitialAds();

        // Enables the up arrow, whose clicks reach onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Runs last because its reply listener calls isLoaded on secondInterstitial, which must
        // already exist.
        loadPaymentRequests();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first interstitial appears only when the up arrow is used and its load has finished;
        // otherwise nothing is shown.
        if (item.getItemId() == android.R.id.home) {
            if (firstInterstitial.isLoaded()) {
                firstInterstitial.show();
            }
        }
        // finish runs for every menu item, not only home, so any item closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void loadBannerAds(){
        // Expects AdViews with ids banner0 and banner1 in activity_my_request; each gets its own
        // AdRequest from a fresh builder.
        AdView adView = (AdView) findViewById(R.id.banner0);
        AdRequest adRequest = new AdRequest.Builder().a();
        adView.loadAd(adRequest);

        AdView adView1 = (AdView) findViewById(R.id.banner1);
        AdRequest adRequest1 = new AdRequest.Builder().a();
        adView1.loadAd(adRequest1);
    }

    public void loadInterstitialAds(){
        // Both interstitials are created and start loading at once; isLoaded stays false until a
        // load completes, which is why callers check it before show.
        firstInterstitial = new InterstitialAd(this);
        firstInterstitial.setAdUnitId(sessionManager.getValue("I1"));
        AdRequest adRequest2 = new AdRequest.Builder().a();
        firstInterstitial.loadAd(adRequest2);

        secondInterstitial = new InterstitialAd(this);
        secondInterstitial.setAdUnitId(sessionManager.getValue("I2"));
        AdRequest adRequest3 = new AdRequest.Builder().a();
        secondInterstitial.loadAd(adRequest3);
    }

    /**
     * Opens a blocking dialog, posts the encoded username and fills the list from the reply. Both
     * the success and error listeners close the dialog. A status other than the compared string
     * shows the server's message instead of a list.
     */
    private void loadPaymentRequests() {
        progressDialog.setMessage("Payment Request in ...");
        // With cancelable false, Back cannot close this dialog; only the listeners below or
        // onDestroy dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(this, "Get Payment Request", "Please wait...", false, false);
        // Kept in a field because the final local is visible only to the listeners, and onDestroy
        // also needs it.
        listDialog = dialog;
        StringRequest request = new StringRequest(
                Request.Method.POST,
                AppConstants.paymentRequestListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        // Dismissed first so the non-cancellable dialog closes even when parsing
                        // fails; the error listener dismisses it too.
                        dialog.dismiss();
                        // Shown right after the reply arrives, before parsing; if the load has not
                        // finished, this step is skipped.
                        if (secondInterstitial.isLoaded()) {
                            secondInterstitial.show();
                        }
                        try {
                            // Both status and message must be present, or the catch below shows a
                            // Json error toast.
                            JSONObject json = new JSONObject(str);
                            String status = json.getString("status");
                            String message = json.getString("message");
                            // Only this exact status string leads to the list; any other value
                            // shows the server's message as a Toast and leaves the list as it was.
                            if (status.equals("succcess")) {
                                JSONArray array = json.getJSONArray("data");
                                // New lists on each success, so a second reply never appends to
                                // old rows.
                                statuses = new ArrayList<>();
                                messages = new ArrayList<>();
                                dates = new ArrayList<>();
                                amounts = new ArrayList<>();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    // Any Status other than 0, 1 or 2 adds nothing to statuses,
                                    // yet the other three lists still get an entry, and the
                                    // adapter counts its rows from statuses.
                                    if(obj.getString("Status").toString().equals("0")){
                                        statuses.add("Pending");
                                    }else if(obj.getString("Status").toString().equals("1")){
                                        statuses.add("Accept");
                                    }else if(obj.getString("Status").toString().equals("2")){
                                        statuses.add("Rejected");
                                    }
                                    messages.add(obj.getString("message"));
                                    dates.add(obj.getString("cDateTime"));
                                    // An empty Amount stays empty; otherwise the prefix in the
                                    // literal is added, so "250" becomes that prefix followed by
                                    // "250".
                                    amounts.add(obj.getString("Amount").equals("") ? "" : "\u20b9 "+ obj.getString("Amount"));
                                }
                                // Entry i of each of the four lists makes up row i.
                                RequestAdapter adapter = new RequestAdapter(getApplicationContext().getApplicationContext(), statuses, messages, dates, amounts);
                                requestList.setAdapter(adapter);
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any parse failure, including one missing field in one item, drops
                            // the whole list and shows the exception text.
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is closed first so that the screen becomes usable again, then
                        // a generic message is shown; no retry is made.
                        dialog.dismiss();
                        Log.e(TAG, "Signup Error: " + error.getMessage());
                        Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
                    }
                })
        {
            // The same credential headers as the other requests in these screens.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> Params = new HashMap<String, String>();
                Params.put("Login", AppConstants.apiLogin);
                Params.put("Password", AppConstants.apiPassword);
                return Params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The username from SessionManager goes through encoder.encrypt and then
                // Crypto.encode and is sent as the Username form field; Volley builds this map
                // when it writes the body.
                params.put("Username", Crypto.encode(encoder.encrypt(sessionManager.getUsername())));
                return params;
            }
        };
        // Queued under the tag req_paymentrequest.
        AppController.getInstance().addToRequestQueue(request, "req_paymentrequest");
    }

    /**
     * Adapter over four parallel lists held by reference. getCount and getItem use statuses, and
     * getView fills four TextViews from the same index.
     */
    public class RequestAdapter extends BaseAdapter {
        /**
         * Final and null, so rows are inflated without a parent.
         */
        final ViewGroup rootGroup = null;
        ArrayList<String> statuses;
        ArrayList<String> messages;
        ArrayList<String> dates;
        ArrayList<String> amounts;
        Context context;

        RequestAdapter(Context context, ArrayList<String> statuses, ArrayList<String> messages, ArrayList<String> dates, ArrayList<String> amounts) {
            this.statuses = statuses;
            this.messages = messages;
            this.dates = dates;
            this.amounts = amounts;
            this.context = context;
        }

        @Override
        public int getCount() {
            return statuses.size();
        }

        @Override
        public Object getItem(int position) {
            return statuses.get(position);
        }

        @Override
        public long getItemId(int paramInt) {
            // The position is the id, so ids run from 0 to count minus one and do not follow the
            // data when it changes.
            return paramInt;
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            View localView = paramView;
            // A recycled row is reused as given; a new listview_myrequest row is inflated only
            // when convertView is null.
            if (localView == null) {
                // With a null root, inflate returns the row view itself and attaches it to
                // nothing.
                localView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.listview_myrequest, this.rootGroup);
            }
            TextView Name = (TextView) localView.findViewById(R.id.Name);
            TextView Message = (TextView) localView.findViewById(R.id.Message);
            TextView Date = (TextView) localView.findViewById(R.id.Date);
            TextView Amount = (TextView) localView.findViewById(R.id.Amount);

            // The status label goes into the view with id Name.
            Name.setText(statuses.get(paramInt));
            Message.setText(messages.get(paramInt));
            Date.setText(dates.get(paramInt));
            Amount.setText(amounts.get(paramInt));
            return localView;
        }
    }

    /**
     * listDialog is set during onCreate, so it is not null here; dismiss also runs when a listener
     * has already closed the dialog.
     */
    @Override
    protected void onDestroy() {
        // Closes the wait dialog when the screen goes before the list arrives.
        listDialog.dismiss();
        super.onDestroy();
    }
}
