/*
 * Runs one spin of a prize wheel, adds its score to a saved coin total, and hands off to
 * GameActivity4_2. onCreate restores the Coin4 total and the GameDate4 lock from SessionManager,
 * disables the play button, and then starts the ad loads. The callbacks of those ad loads are what
 * turn play back on, unless GameDate4 locks it. onClickButtonRotation animates the wheel by a
 * random angle, and onAnimationEnd turns the final angle into a segment score, saves the new
 * total, stamps GameDate4 once the total reaches AppConstants.defaultCount, and moves on.
 * GameActivity4_2 reads and writes the same Coin4 and GameDate4 keys.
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

public class GameActivity4_1 extends AppCompatActivity implements Animation.AnimationListener {
    private static final String TAG = HomeActivity.class.getSimpleName();

    private com.facebook.ads.AdView fbBanner0, fbBanner1, fbBanner2;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    ImageView selectedImage;
    ImageView rouletteImage;
    /**
     * Cleared in onAnimationStart and never set back to true in this class, so an instance accepts
     * one spin; onAnimationEnd then finishes it.
     */
    boolean canSpin = true;
    /**
     * Wheel angle in degrees, kept in 0..359 after each spin. It is the start angle of the next
     * RotateAnimation and the input to the segment score in onAnimationEnd.
     */
    long rotation = 0;
    SharedPreferences prefs;
    /**
     * String store for the coin total (Coin4), the lock timestamp (GameDate4) and the ad unit IDs
     * that loadBanners and loadAdmobInterstitials read.
     */
    private SessionManager prefStore;
    private ProgressDialog progressDialog;
    private Button playButton;
    private TextView coinText;
    private Crypto gameState;
    /**
     * Number of equal wheel segments. onCreate replaces this default with the int stored under
     * "INT NUMBER" in the default SharedPreferences, which also falls back to 6.
     */
    int segmentCount = 6;
    private DateHelper dayDiffCalculator;
    /**
     * Shown after a spin in onAnimationEnd if it has finished loading; secondInterstitial is shown
     * only from the home action in onOptionsItemSelected.
     */
    private InterstitialAd firstInterstitial;
    private InterstitialAd secondInterstitial;

    /**
     * Sets up the views and stored state before any ad load starts, so the ad callbacks that run
     * later find prefStore, dayDiffCalculator and playButton already assigned.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // Session manager
        prefStore = new SessionManager(getApplicationContext());
        gameState = new Crypto();
        dayDiffCalculator = new DateHelper();

        playButton = (Button) findViewById(R.id.play_game);
        coinText = (TextView) findViewById(R.id.play);
        // Shows the saved total as-is; if the check fails, the text from the layout stays.
        if (prefStore.getValue("Coin4") != ""){
            coinText.setText(prefStore.getValue("Coin4"));
        }

        // A stored GameDate4 with a nonzero day status (reached today) locks play. The redeem prompt replaces
        // the total unless the total is "0".
        if (prefStore.getValue("GameDate4") != "") {
            if (dayDiffCalculator.getDayStatus(prefStore.getValue("GameDate4")) != 0) {
                if (!prefStore.getValue("Coin4").equals("0")) {
                    coinText.setText("Click Here For Redeem Coin");
                }
                playButton.setText("Now Play Next Day");
                playButton.setEnabled(false);
            } else {
                // This branch only relabels the button; the button is still disabled below until
                // an ad callback enables it.
                playButton.setText("Play Now");
            }
        }

        // The coin text also acts as the redeem link: tapping it opens RedeemActivity4 on top of
        // this screen, whatever the text says at the moment.
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent redeemIntent = new Intent(getApplicationContext(), RedeemActivity4.class);
                startActivity(redeemIntent);
            }
        });

        // Disables play in every case, overriding the branch above. Only the fbBanner0 listener
        // and the banner2 onAdLoaded callback enable it again, and each re-checks GameDate4 first.
        // If neither banner loads, the button stays disabled.
        findViewById(R.id.play_game).setEnabled(false);

        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);

        prefs = PreferenceManager.getDefaultSharedPreferences(GameActivity4_1.this);
        // A missing key gives 6. A stored value changes both the score range (1..segmentCount) and
        // the width of each segment.
        segmentCount = prefs.getInt("INT NUMBER", 6);

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart the same activity
                finish();
                // finish runs first, so the restart replaces this instance instead of stacking a
                // second copy of the screen.
                startActivity(new Intent(getApplicationContext(), GameActivity4_1.class));
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Ad loads start last because their callbacks read playButton, prefStore and
        // dayDiffCalculator.
        loadFacebookInterstitial();
        loadFacebookBanners();
        loadBanners();
        loadAdmobInterstitials();

    }

    /**
     * Locks out more spins as soon as the animation begins, so taps during the spin start no new
     * animation.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        canSpin = false;
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Scores the spin from the angle in rotation. With segmentCount 6, each segment spans 60
     * degrees and the score is 6 minus the segment index, so angles 0..59 score 6 and 300..359
     * score 1. Example: rotation 125 gives floor(125/60) = 2 and a score of 4. The score is then
     * added to Coin4, the lock is applied, and the activity hands off to GameActivity4_2.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        // Segment the wheel stopped on
        Integer resultValue = segmentCount - (int) Math.floor(rotation / (360.0 / segmentCount));

        // Load Interstitials Ad
        loadFacebookInterstitial();

        loadFacebookInterstitial();

        //Load coin
        int coinOfGame;
        // Integer.parseInt throws NumberFormatException unless the stored Coin4 text is a plain
        // decimal integer, so only numbers may be written under this key. Example: a stored "12"
        // plus a score of 4 gives 16.
        if (prefStore.getValue("Coin4") != ""){
            coinOfGame = Integer.parseInt(prefStore.getValue("Coin4")) + resultValue;
        } else {
            coinOfGame = 0 + resultValue;
        }

        // Reaching the threshold stamps GameDate4 with the current time in epoch milliseconds. The
        // same day-status test as in onCreate then decides the button state.
        if (coinOfGame >= AppConstants.defaultCount) {
            //Get the Current Date
            Date date = Calendar.getInstance().getTime();
            // Saved as a decimal string of epoch milliseconds; this is the value that onCreate and
            // the ad callbacks later pass to getDayStatus.
            prefStore.setValue("GameDate4", Long.toString(date.getTime()));

            if (dayDiffCalculator.getDayStatus(prefStore.getValue("GameDate4")) != 0) {
                coinText.setText("Click Here For Redeem Coin");
                playButton.setText("Now Play Next Day");
                playButton.setEnabled(false);
            } else {
                playButton.setText("Play Now");
                playButton.setEnabled(true);
            }
        }

        // Saved after the threshold check, so the total keeps growing past
        // AppConstants.defaultCount and carries into the next screen, which reads the same key.
        prefStore.setValue("Coin4", String.valueOf(coinOfGame));
        coinText.setText(String.valueOf(coinOfGame));

        // Shown only if its load has completed since onCreate; otherwise this spin shows no AdMob
        // interstitial.
        if (firstInterstitial.isLoaded()){
            firstInterstitial.show();
        }

        // finish comes before GameActivity4_2 starts, so this used wheel is not left in the back
        // stack.
        finish();
        startActivity(new Intent(getApplicationContext(), GameActivity4_2.class));

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Picks a spin of 3600..3959 degrees, which is ten full turns plus 0..359. The landing angle
     * is random, yet every spin looks about equally long. The animation runs from the current
     * angle, while rotation is set right away to the landing angle mod 360 for onAnimationEnd.
     * Example: rotation 0 and degree 3725 animate from 0 to 3725 and store 125.
     */
    public void onClickButtonRotation(View v) {

        if (canSpin) {
            Random r = new Random();
            int degree;
            degree = r.nextInt(360) + 3600;
            RotateAnimation rotateAnim = new RotateAnimation(rotation, rotation + degree,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

            rotation = (rotation + degree) % 360;
            // The duration in milliseconds equals the degree count, so a spin lasts about 3.6 to 4
            // seconds.
            rotateAnim.setDuration(degree);
            // Keeps the wheel drawn at its final angle after the animation ends, instead of
            // snapping back to the start.
            rotateAnim.setFillAfter(true);
            rotateAnim.setInterpolator(new DecelerateInterpolator());
            // Registers this activity, so onAnimationStart and onAnimationEnd drive the spin lock
            // and the scoring.
            rotateAnim.setAnimationListener(this);

            rouletteImage.setAnimation(rotateAnim);
            rouletteImage.startAnimation(rotateAnim);
        }
    }

    /**
     * Creates three Facebook banners in the fbanner0..2 containers. Only fbBanner0 gets a
     * listener, so it alone can show the refresh control or update playButton.
     */
    public void loadFacebookBanners(){

        //Facebook Banner
        fbBanner0 = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.fbanner0);
        adContainer.addView(fbBanner0);
        fbBanner0.a();

        fbBanner0.setAdListener(new com.facebook.ads.AdListener() {
            // On a banner error, the refresh control appears so the user can restart the screen
            // and retry every load.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            // Repeats the GameDate4 check from onCreate but also enables the button. Play opens
            // when no date is stored or the day status is zero; otherwise it stays locked.
            @Override
            public void a(Ad ad) {
                // Ad loaded callback
                if (prefStore.getValue("GameDate4") != "") {
                    if (dayDiffCalculator.getDayStatus(prefStore.getValue("GameDate4")) != 0) {
                        playButton.setText("Now Play Next Day");
                        playButton.setEnabled(false);
                    } else {
                        playButton.setText("Play Now");
                        playButton.setEnabled(true);
                    }
                } else {
                    playButton.setText("Play Now");
                    playButton.setEnabled(true);
                }
            }

            @Override
            public void b(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void c(Ad ad) {
                // Ad impression logged callback
            }

        });

        //Fb Banner 1
        fbBanner1 = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        LinearLayout adContainer1 = (LinearLayout) findViewById(R.id.fbanner1);
        adContainer1.addView(fbBanner1);
        fbBanner1.a();

        //Fb Banner 2
        fbBanner2 = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        LinearLayout adContainer2 = (LinearLayout) findViewById(R.id.fbanner2);
        adContainer2.addView(fbBanner2);
        fbBanner2.a();

    }

    /**
     * Each call builds a new interstitial and replaces the fbInterstitial field. The listener
     * refers to the field, so a callback acts on whichever instance the field holds when it runs.
     */
    public void loadFacebookInterstitial(){

        // Instantiate an InterstitialAd object.
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        fbInterstitial.a(new InterstitialAdListener() {
            @Override
            public void d(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void e(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.b());
            }

            @Override
            public void a(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                fbInterstitial.b();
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

        fbInterstitial.a();

    }

    /**
     * Same setup as addBannerView plus a listener. loadBanners builds only banner2 this way, so on
     * the AdMob side only this banner's load can enable play.
     */
    public void loadAdmobBanner(LinearLayout ll, String s){
        // Create the AdView and load a request.
        AdView adView = new AdView(this);
        // Add the AdView to the view hierarchy.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(s);
        AdRequest adRequest = new AdRequest.Builder().a();
        ll.addView(adView, params);
        // The ad unit ID and the size are both set before loadAd, which Google Mobile Ads requires
        // for an AdView.
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            // Enables play on a successful load unless a stored GameDate4 has a nonzero day
            // status. This is the same logic as the fbBanner0 listener.
            @Override
            public void onAdLoaded() {
                if (prefStore.getValue("GameDate4") != "") {
                    if (dayDiffCalculator.getDayStatus(prefStore.getValue("GameDate4")) != 0) {
                        playButton.setText("Now Play Next Day");
                        playButton.setEnabled(false);
                    } else {
                        playButton.setText("Play Now");
                        playButton.setEnabled(true);
                    }
                } else {
                    playButton.setText("Play Now");
                    playButton.setEnabled(true);
                }
            }
            // Hides the refresh control that the fbBanner0 error callback shows.
            @Override
            public void b() {
                findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Adds an AdMob banner with no listener, so its load result changes nothing else on the
     * screen.
     */
    private void addBannerView(LinearLayout ll, String unit) {
        // Create the AdView and load a request.
        AdView adView = new AdView(this);
        // Add the AdView to the view hierarchy.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(unit);
        AdRequest adRequest = new AdRequest.Builder().a();
        ll.addView(adView, params);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);

    }

    /**
     * Ad unit IDs come from SessionManager keys Game1_4, Game1_5 and Game1_6 and are passed to
     * setAdUnitId unchanged.
     */
    public void loadBanners(){
        addBannerView((LinearLayout) findViewById(R.id.banner0), prefStore.getValue("Game1_4"));
        addBannerView((LinearLayout) findViewById(R.id.banner1), prefStore.getValue("Game1_5"));
        loadAdmobBanner((LinearLayout) findViewById(R.id.banner2), prefStore.getValue("Game1_6"));
    }

    /**
     * Starts loading both AdMob interstitials in onCreate, with unit IDs from keys I1 and I2, so
     * they may be ready by the end of a spin or at a home tap.
     */
    public void loadAdmobInterstitials(){
        // Create the interstitial.
        firstInterstitial = new InterstitialAd(this);
        firstInterstitial.setAdUnitId(prefStore.getValue("I1"));
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().a();
        // Begin loading your interstitial.
        firstInterstitial.loadAd(adRequest);

        // Create the interstitial.
        secondInterstitial = new InterstitialAd(this);
        secondInterstitial.setAdUnitId(prefStore.getValue("I2"));
        // Create ad request.
        AdRequest adRequest2 = new AdRequest.Builder().a();
        // Begin loading your interstitial.
        secondInterstitial.loadAd(adRequest2);
    }

    /**
     * The home action shows secondInterstitial if it has loaded. Every menu item, home or not,
     * then finishes this activity before the default handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (secondInterstitial.isLoaded()){
                    secondInterstitial.show();
                }

                break;
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

}
