/*
 * Runs a wheel-spin screen that adds each spin's score to a coin total saved under "Coin3" and
 * locks play once that total reaches AppConstants.defaultCount. onClickButtonRotation starts a
 * random RotateAnimation and stores the new resting angle in rotation. Because the activity is its
 * own animation listener, onAnimationEnd then reads that angle, turns it into a score, saves the
 * new total and replaces this screen with GameActivity3. onCreate leaves the play button disabled;
 * the banner callbacks set it again from the "GameDate3" lock, checked through
 * DateHelper.getDayStatus. SessionManager holds both the game state and the ad unit IDs.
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

import com.facebook.ads.a_2;
import com.facebook.ads.j;
import com.facebook.ads.l;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Spin-the-wheel screen for "Coin3". Each spin adds the landed segment's value to the stored
 * "Coin3" total. Play is locked while getDayStatus gives non-zero for the stored "GameDate3".
 */
public class GameActivity3_2 extends AppCompatActivity implements Animation.AnimationListener {
    /**
     * Log entries from this screen use HomeActivity's simple class name as their tag.
     */
    private static final String logTag = HomeActivity.class.getSimpleName();
    private DateHelper dateHelper;
    private ProgressDialog progressDialog;
    private SessionManager prefsHelper;
    private Crypto rewardHelper;
    private InterstitialAd interstitialAdOne;
    private InterstitialAd interstitialAdTwo;
    private j fbInterstitial;
    private com.facebook.ads.g fbBannerTop;
    private com.facebook.ads.g fbBannerMiddle;
    private com.facebook.ads.g fbBannerBottom;
    private Button playButton;
    private TextView playText;
    SharedPreferences prefs;
    ImageView selectedImage;
    ImageView rouletteImage;
    /**
     * Cleared in onAnimationStart and never set back inside this class, so each instance takes one
     * spin; the instance is finished when that spin ends.
     */
    boolean spinEnabled = true;
    /**
     * Number of equal wheel segments; onCreate overwrites the default with the "INT NUMBER"
     * preference, and onAnimationEnd divides 360 by it.
     */
    int segmentCount = 6;
    /**
     * Resting angle of the wheel in degrees; onClickButtonRotation keeps it in 0..359, and
     * onAnimationEnd scores the spin from it.
     */
    long rotation = 0L;

    /**
     * Builds the screen from saved state: the stored coin total, the daily lock from "GameDate3",
     * the redeem and refresh taps, and the segment count, then starts every ad load.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.prefsHelper = new SessionManager(getApplicationContext());
        this.rewardHelper = new Crypto();
        this.dateHelper = new DateHelper();
        this.playButton = (Button) findViewById(R.id.play_game);
        this.playText = (TextView) findViewById(R.id.play);
        // With no "Coin3" saved, the text view keeps the text from the layout.
        if (this.prefsHelper.getValue("Coin3") != "") {
            this.playText.setText(this.prefsHelper.getValue("Coin3"));
        }
        // When a lock date is stored and getDayStatus gives non-zero, play is blocked, and a total
        // other than "0" is replaced on screen by a redeem prompt.
        if (this.prefsHelper.getValue("GameDate3") != "") {
            int expiryValue = this.dateHelper.getDayStatus(this.prefsHelper.getValue("GameDate3"));
            if (expiryValue != 0) {
                if (!this.prefsHelper.getValue("Coin3").equals("0")) {
                    this.playText.setText("Click Here For Redeem Coin");
                }
                this.playButton.setText("Now Play Next Day");
                this.playButton.setEnabled(false);
            } else {
                this.playButton.setText("Play Now");
            }
        }
        // Tapping the coin text opens RedeemActivity3 with no check of the lock or the total.
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                GameActivity3_2.this.startActivity(new Intent(GameActivity3_2.this.getApplicationContext(), RedeemActivity3.class));
            }
        });
        // Disables play whatever the branch above chose; the button is enabled again from the
        // banner callbacks below, or in onAnimationEnd.
        findViewById(R.id.play_game).setEnabled(false);

        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read from the default SharedPreferences, not the SessionManager store used for coins and
        // dates; 6 when the key is absent.
        segmentCount = prefs.getInt("INT NUMBER", 6);
        // Refresh restarts the screen by finishing it and launching a new instance, which runs
        // onCreate and every ad load again.
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                GameActivity3_2.this.finish();
                GameActivity3_2.this.startActivity(new Intent(GameActivity3_2.this.getApplicationContext(), GameActivity3_2.class));
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The ad loads come last because their callbacks use playButton and the refresh view,
        // which must already be looked up.
        loadFbInterstitial();
        loadFbBanners();
        loadBanners();
        loadInterstitials();
    }

    /**
     * While the wheel turns, onClickButtonRotation does nothing.
     */
    public void onAnimationStart(Animation anim) {
        spinEnabled = false;
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Scores the finished spin from the angle stored when the spin started, adds the score to the
     * saved total, sets the lock once the threshold is reached, then replaces this screen with
     * GameActivity3. Example with 6 segments: rotation 250 gives floor(250 / 60) = 4, so
     * segmentWon = 6 - 4 = 2; angles 0..59 score 6 and angles 300..359 score 1.
     */
    public void onAnimationEnd(Animation anim) {
        // Work out which segment the wheel stopped on; that is the number of coins won
        // With 6 segments each spans 60 degrees. A stored count of 0 makes this Infinity, so the
        // floor below is 0 and the spin scores 0.
        double segmentSpace = 360.0 / segmentCount;
        double timesPassedTheEndline = Math.floor(rotation / segmentSpace);

        // Counting down from segmentCount gives the lowest band of angles the highest score, so a
        // positive count scores from 1 to segmentCount.
        Integer segmentWon = segmentCount - (int) timesPassedTheEndline;
        loadFbInterstitial();
        loadFbInterstitial();

        // Starts from 0 when no total is saved; a stored value that is not an integer makes
        // parseInt throw.
        int winCoin = 0;
        if (prefsHelper.getValue("Coin3") != "") {
            winCoin = Integer.parseInt(prefsHelper.getValue("Coin3"));
        }

        winCoin = winCoin + segmentWon;
        // Once the total reaches AppConstants.defaultCount, "GameDate3" is set to the current time
        // in epoch milliseconds, the value getDayStatus later reads to decide the lock.
        if (winCoin >= AppConstants.defaultCount) {
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            prefsHelper.setValue("GameDate3", Long.toString(date.getTime()));
            // The status is read back at once, so the button shows whatever getDayStatus makes of
            // a timestamp taken a moment ago.
            if (this.dateHelper.getDayStatus(prefsHelper.getValue("GameDate3")) != 0) {
                this.playText.setText("Click Here For Redeem Coin");
                this.playButton.setText("Now Play Next Day");
                this.playButton.setEnabled(false);
            } else {
                this.playButton.setText("Play Now");
                this.playButton.setEnabled(true);
            }
        }
        // The new total is saved whether or not the threshold was reached, so it can go past
        // defaultCount.
        prefsHelper.setValue("Coin3", String.valueOf(winCoin));
        playText.setText(String.valueOf(winCoin));
        // The first interstitial is shown only if its load from loadInterstitials has completed;
        // otherwise the spin ends without it.
        if (interstitialAdOne.isLoaded()) {
            interstitialAdOne.show();
        }
        // Finishing here means the text and button changes above are on screen only briefly; the
        // saved values are what carry the result to the next screen.
        finish();
        startActivity(new Intent(getApplicationContext(), GameActivity3.class));
    }

    /**
     * Ignored once spinEnabled is false. The turn is ten full circles plus a random 0..359
     * degrees, and the same number becomes the duration in milliseconds, so a spin lasts 3600 to
     * 3959 ms.
     */
    public void onClickButtonRotation(View v) {

        if (spinEnabled) {

            int offset = 360 * 10;
            Random r = new Random();
            int spin = offset + r.nextInt(360);
            // Built from the old resting angle before rotation changes, and turns the wheel about its
            // centre.
            RotateAnimation rotateAnimation = new RotateAnimation(rotation, rotation + spin, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // rotation is updated before the animation starts so that onAnimationEnd finds the
            // final angle. Example: from 100 with spin 3750 the wheel turns 100 to 3850, and
            // rotation becomes 3850 % 360 = 250.
            rotation += spin;
            rotation %= 360;
            rotateAnimation.setDuration(spin);
            // The wheel stays drawn at its final angle when the animation ends instead of jumping
            // back.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            // Sends start and end events to this activity, which uses them to block new spins and
            // to score.
            rotateAnimation.setAnimationListener(this);

            rouletteImage.setAnimation(rotateAnimation);
            rouletteImage.startAnimation(rotateAnimation);

        }

    }

    public void onAnimationRepeat(Animation anim) {
    }

    /**
     * Adds one banner each to fbanner0, fbanner1 and fbanner2; only the top banner gets a
     * listener, whose callbacks set the play button from the lock or show the refresh button.
     */
    public void loadFbBanners() {
        this.fbBannerTop = new com.facebook.ads.g(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        ((LinearLayout) findViewById(R.id.fbanner0)).addView(this.fbBannerTop);
        this.fbBannerTop.a();
        this.fbBannerTop.setAdListener(new com.facebook.ads.d() {
            // Same lock check as the onAdLoaded handler of the AdMob banner: with no date stored,
            // or getDayStatus giving 0, play is enabled; otherwise it is disabled with the
            // next-day text.
            public void a(a_2 ad) {
                if (GameActivity3_2.this.prefsHelper.getValue("GameDate3") != "") {
                    int expiryValue = GameActivity3_2.this.dateHelper.getDayStatus(GameActivity3_2.this.prefsHelper.getValue("GameDate3"));
                    if (expiryValue != 0) {
                        GameActivity3_2.this.playButton.setText("Now Play Next Day");
                        GameActivity3_2.this.playButton.setEnabled(false);
                    } else {
                        GameActivity3_2.this.playButton.setText("Play Now");
                        GameActivity3_2.this.playButton.setEnabled(true);
                    }
                } else {
                    GameActivity3_2.this.playButton.setText("Play Now");
                    GameActivity3_2.this.playButton.setEnabled(true);
                }
            }

            public void a(a_2 ad, com.facebook.ads.c error) {
                // The refresh button appears so the screen can be restarted.
                GameActivity3_2.this.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            public void b(a_2 ad) {
            }

            public void c(a_2 ad) {
            }
        });
        this.fbBannerMiddle = new com.facebook.ads.g(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        ((LinearLayout) findViewById(R.id.fbanner1)).addView(this.fbBannerMiddle);
        this.fbBannerMiddle.a();
        this.fbBannerBottom = new com.facebook.ads.g(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        ((LinearLayout) findViewById(R.id.fbanner2)).addView(this.fbBannerBottom);
        this.fbBannerBottom.a();
    }

    /**
     * Each call builds a new instance and overwrites fbInterstitial; the first listener callback
     * calls b() on the field, so it acts on whichever instance was assigned last.
     */
    public void loadFbInterstitial() {
        this.fbInterstitial = new j(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        this.fbInterstitial.a(new l() {
            public void a(a_2 ad) {
                Log.d(GameActivity3_2.logTag, "Interstitial ad is loaded and ready to be displayed!");
                GameActivity3_2.this.fbInterstitial.b();
            }

            public void a(a_2 ad, com.facebook.ads.c adError) {
                Log.e(GameActivity3_2.logTag, "Interstitial ad failed to load: " + adError.b());
            }

            public void b(a_2 ad) {
                Log.d(GameActivity3_2.logTag, "Interstitial ad clicked!");
            }

            public void c(a_2 ad) {
                Log.d(GameActivity3_2.logTag, "Interstitial ad impression logged!");
            }

            public void d(a_2 ad) {
                Log.e(GameActivity3_2.logTag, "Interstitial ad displayed.");
            }

            public void e(a_2 ad) {
                Log.e(GameActivity3_2.logTag, "Interstitial ad dismissed.");
            }
        });
        this.fbInterstitial.a();
    }

    /**
     * Adds a full-width AdMob banner to the given layout and loads it; unlike loadAdMobBanner, it
     * also attaches a listener that sets the play button.
     */
    public void loadAdMobBannerWithListener(LinearLayout linearLayout, String adId) {
        AdView adBanner = new AdView(this);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(-1, -2);
        adBanner.setAdUnitId(adId);
        AdRequest adRequest = new AdRequest.Builder().a();
        linearLayout.addView(adBanner, layoutParam);
        adBanner.setAdSize(AdSize.e);
        adBanner.loadAd(adRequest);
        adBanner.setAdListener(new AdListener() {
            // Runs when this banner loads and sets the play button from the "GameDate3" lock; it
            // is one of the places that undo the disable from onCreate.
            public void onAdLoaded() {
                if (GameActivity3_2.this.prefsHelper.getValue("GameDate3") != "") {
                    int expiryValue = GameActivity3_2.this.dateHelper.getDayStatus(GameActivity3_2.this.prefsHelper.getValue("GameDate3"));
                    if (expiryValue != 0) {
                        GameActivity3_2.this.playButton.setText("Now Play Next Day");
                        GameActivity3_2.this.playButton.setEnabled(false);
                    } else {
                        GameActivity3_2.this.playButton.setText("Play Now");
                        GameActivity3_2.this.playButton.setEnabled(true);
                    }
                } else {
                    GameActivity3_2.this.playButton.setText("Play Now");
                    GameActivity3_2.this.playButton.setEnabled(true);
                }
            }

            // Hides the refresh button again.
            public void b() {
                GameActivity3_2.this.findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Same banner setup, but without a listener, so these banners never change the play button.
     */
    private void loadAdMobBanner(LinearLayout linearLayout, String adId) {
        AdView adBanner = new AdView(this);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(-1, -2);
        adBanner.setAdUnitId(adId);
        AdRequest adRequest = new AdRequest.Builder().a();
        linearLayout.addView(adBanner, layoutParam);
        adBanner.setAdSize(AdSize.e);
        adBanner.loadAd(adRequest);
    }

    /**
     * Ad unit IDs come from SessionManager under "Game1_4", "Game1_5" and "Game1_6"; only the
     * banner in banner2 gets the play-button listener.
     */
    public void loadBanners() {
        loadAdMobBanner((LinearLayout) findViewById(R.id.banner0), this.prefsHelper.getValue("Game1_4"));
        loadAdMobBanner((LinearLayout) findViewById(R.id.banner1), this.prefsHelper.getValue("Game1_5"));
        loadAdMobBannerWithListener((LinearLayout) findViewById(R.id.banner2), this.prefsHelper.getValue("Game1_6"));
    }

    /**
     * Loads two AdMob interstitials from the "I1" and "I2" unit IDs: the first is shown at the end
     * of a spin, the second from onOptionsItemSelected.
     */
    public void loadInterstitials() {
        this.interstitialAdOne = new InterstitialAd(this);
        this.interstitialAdOne.setAdUnitId(this.prefsHelper.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().a();
        this.interstitialAdOne.loadAd(adRequest);
        this.interstitialAdTwo = new InterstitialAd(this);
        this.interstitialAdTwo.setAdUnitId(this.prefsHelper.getValue("I2"));
        AdRequest adRequestTwo = new AdRequest.Builder().a();
        this.interstitialAdTwo.loadAd(adRequestTwo);
    }

    /**
     * For the item with the id below, shows the second interstitial if it has loaded; any selected
     * item then finishes the screen before the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 16908332 && this.interstitialAdTwo.isLoaded()) {
            this.interstitialAdTwo.show();
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
