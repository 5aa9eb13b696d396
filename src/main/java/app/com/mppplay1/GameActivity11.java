/*
 * Runs a roulette spin that adds the landed segment's number to a coin balance stored through
 * SessionManager under "Coin11", and gates play with a day stamp under "GameDate11". onCreate
 * restores the balance, disables the play button and starts the Facebook and AdMob ad loads. The
 * button is re-enabled from ad listeners that apply the day-status rule. onClickButtonRotation
 * starts a RotateAnimation that reports back to this activity, and onAnimationEnd scores the spin,
 * saves the balance, shows an interstitial if one is ready and replaces itself with a fresh
 * GameActivity11. Spin state lives only in fields, so each restarted instance begins at rotation 0
 * with spinning allowed.
 */
package app.com.mppplay1;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.mppi31play3.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class GameActivity11 extends AppCompatActivity implements  Animation.AnimationListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Cleared in onAnimationStart and never set back in this class, so once a spin has started
     * this instance refuses further spins.
     */
    boolean canSpin = true;
    /**
     * Number of equal wheel segments. onCreate overwrites the default 6 with the "INT NUMBER"
     * preference, and onAnimationEnd scores from it.
     */
    int segmentCount = 6;
    /**
     * Rest angle of the wheel in degrees, kept in 0..359 after each spin and used as the start
     * angle of the next animation.
     */
    long currentRotation = 0;
    ImageView selectedImage;
    ImageView rouletteImage;
    SharedPreferences prefs;
    private InterstitialAd interstitialAdPrimary,interstitialAdSecondary;
    private com.facebook.ads.AdView fbannerAd0,fbannerAd1,fbannerAd2;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Holds the string values read and written here: "Coin11", "GameDate11" and the ad unit ids.
     */
    private SessionManager preferenceStore;
    private ProgressDialog progressDialog;
    private Crypto helper;
    /**
     * Shows the balance or the redeem prompt; tapping it opens RedeemActivity11.
     */
    private TextView coinText;
    /**
     * Enabled only by the two ad listener callbacks or by the day-status branch in onAnimationEnd.
     */
    private Button playButton;
    private DateHelper dateUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        preferenceStore = new SessionManager(getApplicationContext());
        helper = new Crypto();
        dateUtil = new DateHelper();
        playButton = (Button) findViewById(R.id.play_game);
        coinText = (TextView) findViewById(R.id.play);
        // Without a saved balance the layout's own text stays.
        if (preferenceStore.getValue("Coin11") != ""){
            coinText.setText(preferenceStore.getValue("Coin11"));
        }
        // A non-zero day status (the stamp is today's) disables play and swaps the coin
        // text for the redeem prompt, unless the balance is "0".
        if(preferenceStore.getValue("GameDate11") != "") {
            if (dateUtil.getDayStatus(preferenceStore.getValue("GameDate11")) != 0) {
                if (!preferenceStore.getValue("Coin11").equals("0")) {
                    coinText.setText("Click Here For Redeem Coin");
                }
                playButton.setText("Now Play Next Day");
                playButton.setEnabled(false);
            } else {
                // Only the label changes here; the unconditional disable below still keeps the
                // button off.
                playButton.setText("Play Now");
            }
        }
        // The coin view doubles as the link to the redeem screen, whichever of its two texts it
        // shows.
        findViewById(R.id.play).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // start a new activity
                        startActivity(new Intent(getApplicationContext(),
                                RedeemActivity11.class));
                    }
                });
        // Disables the same view as playButton whatever the day check above decided. It must stay
        // after that check, and play comes back only through the listeners set in setupFacebookAds
        // and addAdMobBannerWithListener.
        findViewById(R.id.play_game).setEnabled(false);
        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Segment count from the default SharedPreferences key "INT NUMBER", 6 if absent. It sets
        // both the scoring and the coin range per spin.
        segmentCount = prefs.getInt("INT NUMBER", 6);

        // Recreating the activity repeats every ad request and the day check.
        findViewById(R.id.refresh).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                        startActivity(new Intent(getApplicationContext(),
                                GameActivity11.class));
                    }
                });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Starts the ads in this order: the Facebook interstitial, three Facebook banners, three
        // AdMob banners, then the two AdMob interstitials. interstitialAdPrimary exists before any
        // spin can end.
        loadFacebookInterstitial();

        setupFacebookAds();

        loadBanners();
        loadInterstitials();

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Blocks onClickButtonRotation from starting a second spin while the wheel turns.
        canSpin = false;
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // coins won: segment of the wheel at the final rotation angle
        int segment = segmentCount - (int) Math.floor(currentRotation / (360.0 / segmentCount));
        // Each call builds a new Facebook interstitial and overwrites facebookInterstitial.
        loadFacebookInterstitial();
        loadFacebookInterstitial();
        int coins = 0 ;
        // An unset balance counts as 0. A stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        if(preferenceStore.getValue("Coin11") != ""){
            coins = Integer.parseInt(preferenceStore.getValue("Coin11"));
        }
        // Example: a balance of 17 plus a segment of 4 gives 21.
        int totalcoins = coins + segment;
        // Reaching AppConstants.defaultCount stamps "GameDate11" with the current epoch
        // milliseconds. Later launches read their day status from that value.
        if(totalcoins >= AppConstants.defaultCount){
            Date currentTime = Calendar.getInstance().getTime();
            preferenceStore.setValue("GameDate11",Long.toString(currentTime.getTime()));
            // The status is read back from the stamp just written. Whatever this branch shows
            // lasts only until finish() below, and the restarted instance redoes the check in
            // onCreate.
            if (dateUtil.getDayStatus(preferenceStore.getValue("GameDate11")) != 0) {
                coinText.setText("Click Here For Redeem Coin");
                playButton.setText("Now Play Next Day");
                playButton.setEnabled(false);
            } else {
                playButton.setText("Play Now");
                playButton.setEnabled(true);
            }
        }
        // Saved after any stamp, so the restarted instance reads the new balance and the date.
        preferenceStore.setValue("Coin11",String.valueOf(totalcoins));
        coinText.setText(String.valueOf(totalcoins));
        // Shown only if the ad finished loading during this instance's life; otherwise the spin
        // ends without an interstitial.
        if (interstitialAdPrimary.isLoaded()) {
            interstitialAdPrimary.show();
        }
        // Replaces this activity with a fresh GameActivity11, which resets canSpin and
        // currentRotation and requests every ad again.
        finish();
        startActivity(new Intent(getApplicationContext(), GameActivity11.class));

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Starts one spin unless a spin has already started in this instance.
     */
    public void onClickButtonRotation(View view) {

        if (canSpin) {

            // Ten full turns plus 0..359 degrees, so 3600..3959 in all. Only the random part
            // decides the landing angle.
            int spinDegrees = 3600+(new Random().nextInt(360));
            // Pivots on the image centre and turns from the current rest angle to that angle plus
            // spinDegrees.
            RotateAnimation rotate = new RotateAnimation(
                    currentRotation,
                    currentRotation + spinDegrees,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            // Stored before the animation runs and reduced modulo 360. From 0 with 3725 degrees
            // this is 125, which onAnimationEnd scores.
            currentRotation = (currentRotation + spinDegrees) % 360;
            // The duration in milliseconds equals the degrees, so a spin lasts 3.6 to 3.96
            // seconds.
            rotate.setDuration(spinDegrees);
            // Keeps the wheel at its final angle after the animation instead of snapping back.
            rotate.setFillAfter(true);
            rotate.setInterpolator(new DecelerateInterpolator());
            // Sends the animation's start and end to onAnimationStart and onAnimationEnd of this
            // activity.
            rotate.setAnimationListener(this);
            rouletteImage.setAnimation(rotate);
            rouletteImage.startAnimation(rotate);

        }

    }

    /**
     * Adds three Facebook banner views to fbanner0..fbanner2. Only the first gets a listener: its
     * onError shows the refresh button and its a callback applies the day-status rule.
     */
    public void setupFacebookAds(){

        fbannerAd0 = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.fbanner0);
        adContainer.addView(fbannerAd0);
        fbannerAd0.a();
        fbannerAd0.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Lets the user recreate the activity to retry the ads.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            // Enables play only when "GameDate11" is unset or its day status is 0 (a later day has begun). This is one
            // of the two places that undo the disable in onCreate.
            @Override
            public void a(Ad ad) {
                if(preferenceStore.getValue("GameDate11") != "") {
                    if (dateUtil.getDayStatus(preferenceStore.getValue("GameDate11")) != 0) {
                        playButton.setText("Now Play Next Day");
                        playButton.setEnabled(false);
                    } else {
                        playButton.setText("Play Now");
                        playButton.setEnabled(true);
                    }
                }
                else{
                    // In this class the stamp is written only when the balance reaches
                    // AppConstants.defaultCount; with no stamp, play is allowed.
                    playButton.setText("Play Now");
                    playButton.setEnabled(true);
                }
            }

            @Override
            public void b(Ad ad) {

            }

            @Override
            public void c(Ad ad) {

            }

        });
        fbannerAd1 = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        LinearLayout adContainer1 = (LinearLayout) findViewById(R.id.fbanner1);
        adContainer1.addView(fbannerAd1);
        fbannerAd1.a();
        fbannerAd2 = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        LinearLayout adContainer2 = (LinearLayout) findViewById(R.id.fbanner2);
        adContainer2.addView(fbannerAd2);
        fbannerAd2.a();

    }

    /**
     * Builds a new Facebook interstitial into facebookInterstitial, attaches a listener that logs
     * each callback, then calls a() on it. The listener works through the field, so it acts on
     * whichever instance the field holds when it runs.
     */
    public void loadFacebookInterstitial(){

        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        facebookInterstitial.a(new InterstitialAdListener() {
            @Override
            public void d(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void e(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e(TAG, "Interstitial ad failed to load: " + error.b());
            }

            @Override
            public void a(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                facebookInterstitial.b();
            }

            @Override
            public void b(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void c(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
        facebookInterstitial.a();
    }

    /**
     * Adds a full-width AdMob banner to the layout, loads it with the given unit id and attaches a
     * listener. onAdLoaded applies the same day-status rule as the Facebook banner listener, and b
     * hides the refresh button.
     */
    public void addAdMobBannerWithListener(LinearLayout layout, String banneradUnitId){

        AdView mAdView = new AdView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mAdView.setAdUnitId(banneradUnitId);
        AdRequest adRequest = new AdRequest.Builder().a();
        layout.addView(mAdView,layoutParams);
        mAdView.setAdSize(AdSize.e);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(preferenceStore.getValue("GameDate11") != "") {
                    if (dateUtil.getDayStatus(preferenceStore.getValue("GameDate11")) != 0) {
                        playButton.setText("Now Play Next Day");
                        playButton.setEnabled(false);
                    } else {
                        playButton.setText("Play Now");
                        playButton.setEnabled(true);
                    }
                }
                else{
                    playButton.setText("Play Now");
                    playButton.setEnabled(true);
                }
            }

            @Override
            public void b() {
                // Hides the retry control again.
                findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Same banner setup with no listener, so these banners never change the play button.
     */
    private void addAdMobBanner(LinearLayout layout, String bannerAdUnitId){

        AdView mAdView = new AdView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mAdView.setAdUnitId(bannerAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().a();
        layout.addView(mAdView,layoutParams);
        mAdView.setAdSize(AdSize.e);
        mAdView.loadAd(adRequest);

    }

    public void loadBanners(){

        // Unit ids come from SessionManager keys "Game1_10" to "Game1_12"; only the banner in
        // banner2 can re-enable play.
        addAdMobBanner((LinearLayout) findViewById(R.id.banner0),preferenceStore.getValue("Game1_10"));
        addAdMobBanner((LinearLayout) findViewById(R.id.banner1),preferenceStore.getValue("Game1_11"));
        addAdMobBannerWithListener((LinearLayout) findViewById(R.id.banner2),preferenceStore.getValue("Game1_12"));

    }

    /**
     * Creates and loads two AdMob interstitials with unit ids from keys "I1" and "I2". The primary
     * is shown after a spin and the secondary on the Up button.
     */
    public void loadInterstitials(){

        interstitialAdPrimary = new InterstitialAd(this);
        interstitialAdPrimary.setAdUnitId(preferenceStore.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().a();
        interstitialAdPrimary.loadAd(adRequest);
        interstitialAdSecondary = new InterstitialAd(this);
        interstitialAdSecondary.setAdUnitId(preferenceStore.getValue("I2"));
        AdRequest adRequest1 = new AdRequest.Builder().a();
        interstitialAdSecondary.loadAd(adRequest1);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // The secondary interstitial is shown only if it has finished loading.
            if (interstitialAdSecondary.isLoaded()) {
                interstitialAdSecondary.show();
            }
        }
        // Every menu item finishes the activity, not only Up.
        finish();
        return super.onOptionsItemSelected(item);
    }


}
