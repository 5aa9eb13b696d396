/*
 * Fetches the product list for the logged-in user and shows each product's image, id and amount in
 * a ListView. onCreate creates the interstitials and then calls loadProducts. On a success status,
 * loadProducts fills three parallel lists, which ProductsAdapter reads by position. Tapping a row
 * copies that row's id and amount into the session and opens BuyProductActivity. The wait dialog
 * opened by loadProducts is also kept in listDialog, so onDestroy can dismiss it.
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

public class ProductsActivity extends AppCompatActivity {

    private static final String logTag = ProductsActivity.class.getSimpleName();
    /**
     * These are parallel lists: index i in each one belongs to the same product. All three are
     * replaced together on each successful load.
     */
    public ArrayList<String> productIds, productImages, productAmounts;
    ListView productList;
    private ProgressDialog progressDialog;
    private ProgressDialog listDialog;
    private SessionManager session;
    private Crypto encoder;
    private InterstitialAd interstitialAd1, interstitialAd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_products);

        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setCancelable(false);
        encoder = new Crypto();
        session = new SessionManager(getApplicationContext().getApplicationContext());

        productList = (ListView) findViewById(R.id.list);

        initExtras();

        loadInterstitialAds();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The request is sent last, after the interstitials exist, because the response handler
        // calls interstitialAd2.isLoaded().
        loadProducts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item finishes the screen. Only home first shows interstitialAd1, and only if it
        // has already loaded.
        if (item.getItemId() == android.R.id.home) {
            if (interstitialAd1.isLoaded()) {
                interstitialAd1.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void loadInterstitialAds(){
        interstitialAd1 = new InterstitialAd(this);
        interstitialAd1.setAdUnitId(session.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd1.loadAd(adRequest);

        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(session.getValue("I2"));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd2.loadAd(adRequest1);
    }

    private void loadProducts() {
        progressDialog.setMessage("Level in ...");

        final ProgressDialog dialog=ProgressDialog.show(ProductsActivity.this,"Loading Products", "Please wait...",false,false);
        // Kept in a field so onDestroy can reach it. Because loadProducts runs from onCreate,
        // listDialog is set before onDestroy can run.
        listDialog = dialog;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConstants.productsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so a JSON error cannot leave it on
                // screen.
                dialog.dismiss();
                if(interstitialAd2.isLoaded()) {
                    interstitialAd2.show();
                }
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");

                    // Only the exact status string compared here fills the list. Any other status
                    // toasts the server's message and leaves the list as it was.
                    if (status.equals("succcess")) {
                        JSONArray data = jObj.getJSONArray("data");

                        // Fresh lists are made on every load, so an adapter built earlier keeps
                        // its own references.
                        productIds = new ArrayList<>();
                        productImages = new ArrayList<>();
                        productAmounts = new ArrayList<>();

                        // One entry is added to each list per object. With two objects in "data",
                        // all three lists reach size 2 and getCount returns 2. A missing "id",
                        // "image" or "amount" throws partway through, so no adapter is set and the
                        // parse error is toasted.
                        for(int i = 0; i < data.length(); i++) {
                            JSONObject product = data.getJSONObject(i);
                            productIds.add(product.getString("id"));
                            productImages.add(product.getString("image"));
                            productAmounts.add(product.getString("amount"));
                        }

                        // The constructor takes ids, then amounts, then images, an order that
                        // differs from the field declaration. Keep the arguments in this order.
                        ProductsAdapter adapter = new ProductsAdapter(getApplicationContext().getApplicationContext(), productIds, productAmounts, productImages);
                        productList.setAdapter(adapter);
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
        }) {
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
                params.put("Username", Crypto.encode(encoder.encrypt(session.getUsername())));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_Level");
    }

    public void initExtras(){

    }

    /**
     * A non-static inner class, so a row click can use the activity's session and startActivity.
     */
    public class ProductsAdapter extends BaseAdapter {

        ArrayList<String> productIds, productAmounts, productImages;
        Context context;
        /**
         * Inflating with a null root means the row is not attached to a parent, and the layout's
         * root parameters are not resolved against one.
         */
        final ViewGroup noParent = null;

        ProductsAdapter(Context context, ArrayList<String> productIds, ArrayList<String> productAmounts, ArrayList<String> productImages) {
            this.productIds = productIds;
            this.productAmounts = productAmounts;
            this.productImages = productImages;
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count comes from the id list alone. This holds because the parsing loop adds to
            // all three lists together.
            return productIds.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem returns the product id string, while getItemId is simply the row position.
            return productIds.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            TextView tId, tAmount;
            // A recycled row view is reused and a new one is inflated only when none is given.
            // Every child is rebound below, so a recycled row never shows another product's data.
            if (view == null) {
                //inflate the layout
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.listview_products, noParent);
            }

            tId = (TextView) v.findViewById(R.id.id);
            tAmount = (TextView) v.findViewById(R.id.amount);
            ImageView image = (ImageView) v.findViewById(R.id.image);
            // Picasso fetches the image from the URL string for this position into the row's
            // ImageView on every bind.
            Picasso.with(context)
                    .load(productImages.get(i))
                    .into(image);

            tId.setText(productIds.get(i));
            tAmount.setText(productAmounts.get(i));

            // Each bind, including binds of recycled rows, sends fresh ad requests to all three
            // banners inside the row.
            AdView adView;
            adView = (AdView) v.findViewById(R.id.banner0);
            adView.loadAd(new AdRequest.Builder().build());
            adView = (AdView) v.findViewById(R.id.banner1);
            adView.loadAd(new AdRequest.Builder().build());
            adView = (AdView) v.findViewById(R.id.banner2);
            adView.loadAd(new AdRequest.Builder().build());

            // The click listener is replaced on each bind. It reads the id and amount from the
            // tapped row's own TextViews rather than from the lists, so it takes the values that
            // row currently shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView tId, tAmount;
                    tId = (TextView) view.findViewById(R.id.id);
                    tAmount = (TextView) view.findViewById(R.id.amount);
                    // Both values are stored under "P_Id" and "Amount" before the next screen
                    // starts.
                    session.setValue("P_Id",tId.getText().toString());
                    session.setValue("Amount", tAmount.getText().toString());
                    // startActivity here is the enclosing activity's method. The application
                    // context only supplies the package for the Intent.
                    startActivity(new Intent(getApplicationContext(), BuyProductActivity.class));
                }
            });

            return v;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the wait dialog when the screen goes before the list arrives.
        listDialog.dismiss();
        super.onDestroy();
    }
}
