/*
 * Loads the products the signed-in user can redeem and lists each with its image, id, amount and
 * three AdMob banners. onCreate starts two interstitials loading, then posts the encrypted
 * username. A success response rebuilds three parallel lists from the "data" array and hands them
 * to ProductAdapter. Tapping a row stores that row's id and amount in preferences under "P_Id" and
 * "Amount" and opens BuyRedeemProductActivity. The second interstitial is shown when the response
 * arrives if it has loaded; the first is shown when the home item is selected.
 */
package app.com.mppplay1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemproductsActivity extends AppCompatActivity {

    private static final String logTag = RedeemproductsActivity.class.getSimpleName();

    ListView productList;

    private SessionManager preferences;
    private ProgressDialog progressDialog;
    private ProgressDialog listDialog;
    private Crypto usernameEncoder;

    /**
     * Parallel lists in which the same index describes one product; a successful load replaces all
     * three together.
     */
    public ArrayList<String> productIds;
    public ArrayList<String> productImages;
    public ArrayList<String> productAmounts;

    private InterstitialAd interstitialFirst;
    private InterstitialAd interstitialSecond;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_products);

        // Progress dialog
        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setCancelable(false);

        usernameEncoder = new Crypto();
        preferences = new SessionManager(getApplicationContext().getApplicationContext());
        productList = (ListView) findViewById(R.id.list);

        setupViews();
        // Interstitials start loading before the product request is sent, so the second one has
        // the request's round trip to become ready; if it is not ready, it is not shown.
        loadInterstitialAds();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        loadProducts();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item finishes the screen; only the home item first shows the first
        // interstitial, and only if it has loaded.
        if(item.getItemId() == android.R.id.home) {
            // Show Interstitial
            if (interstitialFirst.isLoaded()) {
                interstitialFirst.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void setupViews() {

    }

    // Interstitial Ad
    public void loadInterstitialAds() {
        // Ad 1
        interstitialFirst = new InterstitialAd(this);
        // Unit ids for the two interstitials come from preferences under "I1" and "I2".
        interstitialFirst.setAdUnitId(preferences.getValue("I1"));

        // Ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialFirst.loadAd(adRequest);

        // Ad 2
        interstitialSecond = new InterstitialAd(this);
        interstitialSecond.setAdUnitId(preferences.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder().build();
        interstitialSecond.loadAd(adRequest2);
    }

    private void loadProducts() {

        progressDialog.setMessage("Level in ...");
        // Not cancelable, so the dialog stays until the response, the error handler or onDestroy
        // dismisses it.
        final ProgressDialog loadingDialog = ProgressDialog.show(this, "Loading Products", "Please wait...", false, false);
        // Kept in a field so onDestroy can close the same dialog.
        listDialog = loadingDialog;

        StringRequest strReq = new StringRequest(Request.Method.POST,
        AppConstants.redeemProductsUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();

                // Show Interstitial
                if (interstitialSecond.isLoaded()) {
                    interstitialSecond.show();
                }

                // Parse Json Response
                try {
                    JSONObject obj = new JSONObject(response);

                    String status = obj.getString("status");
                    String message = obj.getString("message");

                    if(status.equals("succcess")) {
                        JSONArray data = obj.getJSONArray("data");
                        // Reset Arrays
                        productIds = new ArrayList<>();
                        productImages = new ArrayList<>();
                        productAmounts = new ArrayList<>();

                        // Each element needs string "id", "image" and "amount" keys; if one is
                        // missing, a JSONException stops the loop and no adapter is set. An empty
                        // array gives a list with zero rows.
                        for(int i = 0; i < data.length(); i++) {
                            JSONObject dataObject = data.getJSONObject(i);
                            productIds.add(dataObject.getString("id"));
                            productImages.add(dataObject.getString("image"));
                            productAmounts.add(dataObject.getString("amount"));
                        }

                        // Set adapter on the product list
                        ProductAdapter adapter = new ProductAdapter(getApplicationContext().getApplicationContext(), productIds, productAmounts, productImages);
                        productList.setAdapter(adapter);

                    } else {
                        // On a non-success status the message is shown and any adapter already set
                        // stays in place.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        },

        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                Log.e(logTag, "Signup Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
            }
        })

        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> post = new HashMap<String, String>();
                post.put("Login", AppConstants.apiLogin);
                post.put("Password", AppConstants.apiPassword);
                return post;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The only form field is the username, encrypted and encoded the same way as on
                // the redeem screen.
                params.put("Username", Crypto.encode(usernameEncoder.encrypt(preferences.getUsername())));
                return params;
            }

        };

        // Queued on the app-wide request queue under the tag "req_Level".
        AppController.getInstance().addToRequestQueue(strReq, "req_Level");
    }


    /**
     * Row count and items come from productIds; the three lists it holds are the ones loadProducts
     * filled together, so an index valid in one is valid in all three.
     */
    public class ProductAdapter extends BaseAdapter {

        ArrayList<String> productAmounts;
        ArrayList<String> productIds;
        ArrayList<String> productImages;
        Context context;

        ProductAdapter(Context context, ArrayList<String> productIds, ArrayList<String> productAmounts, ArrayList<String> productImages) {

            // The fields hold the lists passed in rather than copies.
            this.productIds =  productIds;
            this.productAmounts = productAmounts;
            this.productImages = productImages;
            this.context = context;
        }

        @Override
        public int getCount() {
            return productIds.size();
        }

        @Override
        public Object getItem(int position) {
            return productIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position.
            return position;
        }

        @Override
        public View getView(int position, View view, final ViewGroup parent) {
            // Recycled rows are reused; a new one is inflated without a parent.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.listview_products, null);
            }

            TextView id = (TextView) view.findViewById(R.id.id);
            TextView amount = (TextView) view.findViewById(R.id.amount);

            // Set Product Image
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            // Picasso loads the row's image URL into the view, including when a recycled row is
            // rebound.
            Picasso.with(context).load(productImages.get(position)).into(imageView);

            id.setText(productIds.get(position));
            amount.setText(productAmounts.get(position));

            // Load Ads Here
            AdView advView0 = (AdView) view.findViewById(R.id.banner0);
            AdRequest adRequest0 = new AdRequest.Builder().build();
            advView0.loadAd(adRequest0);

            AdView advView1 = (AdView) view.findViewById(R.id.banner1);
            AdRequest adRequest1 = new AdRequest.Builder().build();
            advView1.loadAd(adRequest1);

            AdView advView2 = (AdView) view.findViewById(R.id.banner2);
            AdRequest adRequest2 = new AdRequest.Builder().build();
            advView2.loadAd(adRequest2);

            // Listening to product click
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The values come from the tapped row's own TextViews rather than from the
                    // position, so what is stored is exactly what that row displays.
                    TextView productId = (TextView) v.findViewById(R.id.id);
                    TextView productAmount = (TextView) v.findViewById(R.id.amount);

                    // Setting preferences for the selected product
                    preferences.setValue("P_Id", productId.getText().toString());
                    preferences.setValue("Amount",productAmount.getText().toString());

                    // Starting Buy Redeem Product
                    startActivity(new Intent(getApplicationContext(), BuyRedeemProductActivity.class));
                }
            });

            return view;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the wait dialog when the screen goes before the list arrives.
        listDialog.dismiss();
        super.onDestroy();
    }
}
