/*
 * Lists notifications for the logged-in user. onCreate loads two banners and two interstitials
 * from SessionManager keys I1 and I2. It then posts the username, passed through Crypto, to
 * AppConstants.notificationByUsernameUrl while a non-cancellable dialog is open. The reply fills
 * three parallel lists, and NotificationAdapter shows reason and date per row, with usernames
 * setting only the row count.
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

public class NotificationActivity extends AppCompatActivity {
    private static final String TAG = NotificationActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * Keeps the dialog from loadNotifications so that onDestroy can close it.
     */
    private ProgressDialog listDialog;
    private Crypto encoder;
    private SessionManager sessionManager;
    private InterstitialAd firstInterstitial;
    private InterstitialAd secondInterstitial;
    ListView listView;
    /**
     * Rebuilt on every successful reply and shared by reference with the adapter.
     */
    public ArrayList<String> usernames;
    public ArrayList<String> reasons;
    public ArrayList<String> dates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setCancelable(false);
        encoder = new Crypto();
        sessionManager = new SessionManager(getApplicationContext().getApplicationContext());

        listView = (ListView) findViewById(R.id.list);

        // The ad objects must exist before loadNotifications runs, because its reply listener
        // calls isLoaded on secondInterstitial.
        loadBannerAds();
        loadInterstitialAds();

        // Shows the up arrow that onOptionsItemSelected handles as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        loadNotifications();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first interstitial appears only for the up arrow and only once its load has
        // finished.
        if (item.getItemId() == android.R.id.home) {
            if (firstInterstitial.isLoaded()) {
                firstInterstitial.show();
            }
        }
        // finish applies to any menu item, not only home.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects banner0 and banner1 in activity_notification.
     */
    public void loadBannerAds(){
        AdView adView = (AdView) findViewById(R.id.banner0);
        AdRequest adRequest = new AdRequest.Builder().a();
        adView.loadAd(adRequest);

        AdView adView1 = (AdView) findViewById(R.id.banner1);
        AdRequest adRequest1 = new AdRequest.Builder().a();
        adView1.loadAd(adRequest1);
    }

    /**
     * The ids are read from I1 and I2, which MainActivity saved from its profile reply.
     */
    public void loadInterstitialAds(){
        firstInterstitial = new InterstitialAd(this);
        firstInterstitial.setAdUnitId(sessionManager.getValue("I1"));
        AdRequest adRequest2 = new AdRequest.Builder().a();
        firstInterstitial.loadAd(adRequest2);

        secondInterstitial = new InterstitialAd(this);
        secondInterstitial.setAdUnitId(sessionManager.getValue("I2"));
        AdRequest adRequest3 = new AdRequest.Builder().a();
        secondInterstitial.loadAd(adRequest3);
    }

    private void loadNotifications() {
        // Only setMessage is ever called on this object; the dialog the user sees is the one
        // created just below.
        progressDialog.setMessage("Level in ...");
        // Cancelable false keeps Back from closing it; the listeners or onDestroy dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(this, "Get Notification", "Please wait...", false, false);
        listDialog = dialog;
        StringRequest request = new StringRequest(
                Request.Method.POST,
                AppConstants.notificationByUsernameUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        // Here the interstitial is handled before the dialog is dismissed, the
                        // reverse of MyRequestActivity; both paths still close the dialog, the
                        // error path too.
                        if (secondInterstitial.isLoaded()) {
                            secondInterstitial.show();
                        }
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(str);
                            String status = json.getString("status");
                            String message = json.getString("message");
                            // Only this exact status string fills the list; otherwise the server's
                            // message is shown as a Toast.
                            if (status.equals("succcess")) {
                                JSONArray array = json.getJSONArray("data");
                                // New lists on each success, so an earlier reply's rows are not
                                // kept.
                                usernames = new ArrayList<>();
                                reasons = new ArrayList<>();
                                dates = new ArrayList<>();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);

                                    // An empty Username becomes "Admin"; for example "" gives
                                    // Admin while "u1" stays "u1".
                                    usernames.add(!obj.getString("Username").isEmpty() ? obj.getString("Username") : "Admin");
                                    reasons.add(obj.getString("reason"));
                                    dates.add(obj.getString("cDateTime"));
                                }
                                // Row i combines entry i of usernames, reasons and dates.
                                NotificationAdapter adapter = new NotificationAdapter(getApplicationContext().getApplicationContext(), usernames, reasons, dates);
                                listView.setAdapter(adapter);
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A single malformed item drops the whole list and shows the exception
                            // text.
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Closes the dialog before the generic network message so that the screen
                        // is usable again.
                        dialog.dismiss();
                        Log.e(TAG, "Signup Error: " + error.getMessage());
                        Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
                    }
                })
        {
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
                // The username goes through encoder.encrypt and then Crypto.encode and is sent as
                // the Username field.
                params.put("Username", Crypto.encode(encoder.encrypt(sessionManager.getUsername())));
                return params;
            }
        };
        // Queued under the tag req_Level, which NewsActivity also uses.
        AppController.getInstance().addToRequestQueue(request, "req_Level");
    }

    /**
     * usernames drives getCount and getItem but is never displayed; each row shows the reason and
     * date at the same index.
     */
    public class NotificationAdapter extends BaseAdapter {
        final ViewGroup rootGroup = null;
        ArrayList<String> usernames;
        ArrayList<String> reasons;
        ArrayList<String> dates;
        Context context;

        NotificationAdapter(Context context, ArrayList<String> usernames, ArrayList<String> reasons, ArrayList<String> dates) {
            this.usernames = usernames;
            this.reasons = reasons;
            this.dates = dates;
            this.context = context;
        }

        @Override
        public int getCount() {
            return usernames.size();
        }

        @Override
        public Object getItem(int position) {
            return usernames.get(position);
        }

        @Override
        public long getItemId(int paramInt) {
            // The position serves as the id.
            return paramInt;
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            View localView = paramView;
            // A new listview_notification row is inflated only when no recycled view is passed in.
            if (localView == null) {
                localView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.listview_notification, this.rootGroup);
            }
            TextView Message = (TextView) localView.findViewById(R.id.Message);
            TextView Date = (TextView) localView.findViewById(R.id.Date);

            // The Message view shows the reason text, not the username.
            Message.setText(reasons.get(paramInt));
            Date.setText(dates.get(paramInt));
            return localView;
        }
    }

    /**
     * listDialog is set during onCreate; dismiss also runs when a listener has already closed the
     * dialog.
     */
    @Override
    protected void onDestroy() {
        // Closes the wait dialog when the screen goes before the list arrives.
        listDialog.dismiss();
        super.onDestroy();
    }
}
