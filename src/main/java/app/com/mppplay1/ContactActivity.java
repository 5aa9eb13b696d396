/*
 * Displays five support contact texts read from the session, with three banners built in code and
 * two interstitial ads. The screen sends no request of its own: each TextView shows what the
 * session holds under Plan_Support, Technical_Support, Account_Support, Developer_Support or
 * MD_Support when onCreate runs. The Up button may show the first interstitial, and any menu
 * selection finishes the activity.
 */
package app.com.mppplay1;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.mppi31play3.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ContactActivity extends AppCompatActivity {
    /**
     * Debugging TAG
     */
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Variables
     */
    private TextView planSupport, technicalSupport, accountSupport,developerSupport, mdSupport;
    private ProgressDialog progressDialog;

    private SessionManager session;
    private InterstitialAd interstitialAd,interstitialAd2;

    /**
     * Default Methods
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        session = new SessionManager(getApplicationContext());



        planSupport = (TextView) findViewById(R.id.plan);
        technicalSupport = (TextView) findViewById(R.id.technical);
        accountSupport = (TextView) findViewById(R.id.account);
        developerSupport = (TextView) findViewById(R.id.developer);
        mdSupport = (TextView) findViewById(R.id.md);

        // The values are read once, so session changes made after onCreate do not refresh this
        // screen.
        planSupport.setText(session.getValue("Plan_Support"));
        technicalSupport.setText(session.getValue("Technical_Support"));
        accountSupport.setText(session.getValue("Account_Support"));
        developerSupport.setText(session.getValue("Developer_Support"));
        mdSupport.setText(session.getValue("MD_Support"));

        loadBanners();
        loadInterstitials();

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
                // Shown only when the ad has finished loading.
                if(interstitialAd.isLoaded())
                    interstitialAd.show();

                break;
        }

        // Runs for any menu item.
        finish();
        return super.onOptionsItemSelected(item);
    }



    /**
     * Builds a full-width AdView in code, adds it to the placeholder, and loads it once its unit
     * and size are set.
     */
    private void addBannerAd(LinearLayout myLayout, String adUnitId) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams adParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().a();
        myLayout.addView(adView, adParams);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
    }

    public void loadBanners()
    {

        // The banner unit ids come from session keys Reg1, Reg2 and Reg3.
        addBannerAd((LinearLayout)findViewById(R.id.banner0),session.getValue("Reg1"));
        addBannerAd((LinearLayout)findViewById(R.id.banner1),session.getValue("Reg2"));
        addBannerAd((LinearLayout)findViewById(R.id.banner2),session.getValue("Reg3"));

    }

    /**
     * The ad unit ids come from session keys I1 and I2, and the first interstitial is the one
     * offered on Up.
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
}
