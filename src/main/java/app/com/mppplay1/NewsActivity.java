/*
 * Shows news items in a list and two image buttons that open fixed web pages through view intents.
 * It loads two banners and two interstitials with ids from SessionManager keys I1 and I2, then
 * posts the username, passed through Crypto, to AppConstants.newsUrl. The reply fills two parallel
 * lists that NewsAdapter reads by index. Unlike the payment and notification screens, no wait
 * dialog is shown while the request runs. If loaded, the second interstitial is shown when the
 * reply arrives and the first when the user leaves by the up arrow.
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
import android.widget.ImageView;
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

public class NewsActivity extends AppCompatActivity {
    private static final String TAG = NewsActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private Crypto encoder;
    private SessionManager sessionManager;
    private InterstitialAd firstInterstitial;
    private InterstitialAd secondInterstitial;
    ListView listView;
    public ArrayList<String> messages;
    public ArrayList<String> dates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // This dialog is made non-cancelable but is never shown; loadNews runs without one.
        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setCancelable(false);
        encoder = new Crypto();
        sessionManager = new SessionManager(getApplicationContext().getApplicationContext());

        listView = (ListView) findViewById(R.id.list);

        loadBannerAds();
        loadInterstitialAds();

        // Each image starts an ACTION_VIEW intent for its URL; startActivity throws
        // ActivityNotFoundException if no app can handle it.
        ImageView imageView = (ImageView) findViewById(R.id.facebook);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browse = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://social.example/app-page/"));
                startActivity(browse);
            }
        });

        ImageView imageView1 = (ImageView) findViewById(R.id.youtube);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browse = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://video.example/channel/app-channel"));
                startActivity(browse);
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Called after loadInterstitialAds, because the reply listener calls isLoaded on
        // secondInterstitial.
        loadNews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first interstitial is shown only for the up arrow and only once its load has
        // finished.
        if (item.getItemId() == android.R.id.home) {
            if (firstInterstitial.isLoaded()) {
                firstInterstitial.show();
            }
        }
        // Any menu item ends the screen, because finish sits outside the home check.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects banner0 and banner1 in activity_news; each AdView gets its own AdRequest.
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
     * Ad unit ids come from I1 and I2, which MainActivity stored from its profile reply.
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

    /**
     * Posts the encoded username with credential headers and fills the list on a matching status.
     * Otherwise it shows the server's message, a Json error or a network error as a Toast.
     */
    private void loadNews() {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                AppConstants.newsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        // With no dialog to close, showing the interstitial, if loaded, is the
                        // first step of the reply.
                        if (secondInterstitial.isLoaded()) {
                            secondInterstitial.show();
                        }
                        try {
                            JSONObject json = new JSONObject(str);
                            String status = json.getString("status");
                            String message = json.getString("message");
                            // Only this exact status string builds the list; any other value shows
                            // the server's message and keeps the current list.
                            if (status.equals("succcess")) {
                                JSONArray array = json.getJSONArray("data");
                                // New lists on each success, so rows never pile up across replies.
                                messages = new ArrayList<>();
                                dates = new ArrayList<>();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);

                                    messages.add(obj.getString("message"));
                                    // Dates here come from create_date, where the other list
                                    // screens use cDateTime.
                                    dates.add(obj.getString("create_date"));
                                }
                                // The adapter takes the two lists by reference; index i of each
                                // forms row i.
                                NewsAdapter adapter = new NewsAdapter(getApplicationContext().getApplicationContext(), messages, dates);
                                listView.setAdapter(adapter);
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // One bad item drops the whole list, and the exception text is shown.
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a log line and a Toast; with no dialog, the screen stayed usable
                        // while the request ran.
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
                // The username goes through encoder.encrypt and then Crypto.encode before being
                // sent as the Username field.
                params.put("Username", Crypto.encode(encoder.encrypt(sessionManager.getUsername())));
                return params;
            }
        };
        // Queued under the tag req_Level, the same tag NotificationActivity uses.
        AppController.getInstance().addToRequestQueue(request, "req_Level");
    }

    /**
     * Adapter over two parallel lists held by reference; the row count and getItem come from
     * messages.
     */
    public class NewsAdapter extends BaseAdapter {
        final ViewGroup rootGroup = null;
        ArrayList<String> messages;
        ArrayList<String> dates;
        Context context;

        NewsAdapter(Context context, ArrayList<String> messages, ArrayList<String> dates) {
            this.messages = messages;
            this.dates = dates;
            this.context = context;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int paramInt) {
            // The position is the id, so ids are not tied to a particular news item.
            return paramInt;
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            View localView = paramView;
            // Only a null convertView inflates a new listview_news row; otherwise the recycled row
            // is refilled.
            if (localView == null) {
                localView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.listview_news, this.rootGroup);
            }
            TextView Message = (TextView) localView.findViewById(R.id.Message);
            TextView Date = (TextView) localView.findViewById(R.id.Date);

            // Both lists must be the same length; both grow together in the reply loop.
            Message.setText(messages.get(paramInt));
            Date.setText(dates.get(paramInt));
            return localView;
        }
    }
}
