/*
 * Runs a wheel-spin screen that adds each spin's score to a coin total saved under "Coin4" and
 * locks play once that total reaches AppConstants.defaultCount. onClickButtonRotation starts a
 * random RotateAnimation and first stores the resting angle in rotation. The activity listens to
 * its own animation, so onAnimationEnd reads that angle, converts it to a score, saves the new
 * total and moves on to GameActivity4_1. onCreate leaves the play button disabled; the banner
 * callbacks set it again from the "GameDate4" lock, checked with DateHelper.getDayStatus.
 * SessionManager holds both the game state and the ad unit IDs.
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
 * Implements Animation.AnimationListener so that the start and end of the wheel's spin can drive
 * locking and scoring.
 */
public class GameActivity4 extends AppCompatActivity implements Animation.AnimationListener {
    /**
     * Logs go out under HomeActivity's simple class name.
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
     * Set to false in onAnimationStart and never set back inside this class, so each instance
     * takes one spin before it is replaced.
     */
    boolean spinEnabled = true;
    /**
     * Segment count, taken from the "INT NUMBER" preference in onCreate; 360 divided by it gives
     * the width of each segment.
     */
    int segmentCount = 6;
    /**
     * Resting angle in degrees, kept in 0..359 by the spin handler and turned into a score when
     * the animation ends.
     */
    long rotation = 0;

    /**
     * Restores the coin total and the "GameDate4" lock from SessionManager, wires the redeem and
     * refresh taps, reads the segment count and starts the ad loads.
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
        // The layout's own text stays when no "Coin4" total is stored.
        if (this.prefsHelper.getValue("Coin4") != "") {
            this.playText.setText(this.prefsHelper.getValue("Coin4"));
        }
        // A stored date with a non-zero getDayStatus blocks play; if the total is not "0", a
        // redeem prompt replaces the number on screen.
        if (this.prefsHelper.getValue("GameDate4") != "") {
            int expiryValue = this.dateHelper.getDayStatus(this.prefsHelper.getValue("GameDate4"));
            if (expiryValue != 0) {
                if (!this.prefsHelper.getValue("Coin4").equals("0")) {
                    this.playText.setText("Click Here For Redeem Coin");
                }
                this.playButton.setText("Now Play Next Day");
                this.playButton.setEnabled(false);
            } else {
                this.playButton.setText("Play Now");
            }
        }
        // Tapping the coin text opens RedeemActivity4 without checking the lock or the total.
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                GameActivity4.this.startActivity(new Intent(GameActivity4.this.getApplicationContext(), RedeemActivity4.class));
            }
        });
        // Play starts disabled whichever branch ran above; the banner callbacks or onAnimationEnd
        // set it again.
        findViewById(R.id.play_game).setEnabled(false);

        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Comes from the default SharedPreferences rather than SessionManager; 6 if the key is
        // missing.
        segmentCount = prefs.getInt("INT NUMBER", 6);
        // Refresh replaces this screen with a new instance of itself, so onCreate and all ad loads
        // run again.
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                GameActivity4.this.finish();
                GameActivity4.this.startActivity(new Intent(GameActivity4.this.getApplicationContext(), GameActivity4.class));
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Runs after the views are looked up, because the ad callbacks change playButton and the
        // refresh view.
        loadFbInterstitial();
        loadFbBanners();
        loadBanners();
        loadInterstitials();
    }
    /**
     * Blocks further spins until the screen is replaced.
     */
    public void onAnimationStart(Animation anim) {
        spinEnabled = false;
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Scores the finished spin, adds the score to the saved "Coin4" total, sets the lock when the
     * threshold is reached and moves to GameActivity4_1. Example with 6 segments: rotation 130
     * gives floor(130 / 60) = 2, so segmentWon = 6 - 2 = 4.
     */
    public void onAnimationEnd(Animation anim) {
        // Work out which segment the wheel stopped on; that is the number of coins won
        // 360 / 6 = 60 degrees per segment. A count of 0 yields Infinity, which scores the spin as
        // 0.
        double segmentSpace = 360.0 / segmentCount;
        double timesPassedTheEndline = Math.floor(rotation / segmentSpace);

        // Subtracting from segmentCount makes angles 0..59 worth 6 and 300..359 worth 1 when there
        // are 6 segments.
        Integer segmentWon = segmentCount - (int) timesPassedTheEndline;
        loadFbInterstitial();
        loadFbInterstitial();

        // No saved total counts as 0; a stored value that is not an integer makes parseInt throw.
        int winCoin = 0;
        if (prefsHelper.getValue("Coin4") != "") {
            winCoin = Integer.parseInt(prefsHelper.getValue("Coin4"));
        }

        winCoin = winCoin + segmentWon;
        // At or above AppConstants.defaultCount, "GameDate4" gets the current epoch milliseconds,
        // the value getDayStatus later reads to decide the lock.
        if( winCoin >= AppConstants.defaultCount) {
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            prefsHelper.setValue("GameDate4", Long.toString( date.getTime()));
            // Checked at once against the timestamp just written, so the button follows whatever
            // getDayStatus reports for the present moment.
            if (this.dateHelper.getDayStatus(prefsHelper.getValue("GameDate4")) != 0) {
                this.playText.setText("Click Here For Redeem Coin");
                this.playButton.setText("Now Play Next Day");
                this.playButton.setEnabled(false);
            } else {
                this.playButton.setText("Play Now");
                this.playButton.setEnabled(true);
            }
        }
        // Saved in every case, so the total can pass defaultCount.
        prefsHelper.setValue("Coin4", String.valueOf(winCoin));
        playText.setText(String.valueOf(winCoin));
        // Shown only when the load started in loadInterstitials has completed.
        if (interstitialAdOne.isLoaded()) {
            interstitialAdOne.show();
        }
        // The changes to the text and button above last only until this screen closes; the saved
        // values carry the result on.
        finish();
        startActivity(new Intent(getApplicationContext(), GameActivity4_1.class));
    }


    /**
     * Does nothing once spinEnabled is cleared. Spin is 3600 plus a random 0..359 degrees, also
     * used as the duration in milliseconds, so a spin takes 3600 to 3959 ms.
     */
    public void onClickButtonRotation(View v) {

        if(spinEnabled) {

            int offset = 360 * 10;
            Random r = new Random();
            int spin = offset+r.nextInt(360);
            // Uses the previous resting angle as the start, and the view's own centre as the pivot.
            RotateAnimation rotateAnimation = new RotateAnimation(rotation,rotation+spin,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            // Stored before the animation runs so onAnimationEnd can score it. Example: from 200
            // with spin 3900 the wheel turns 200 to 4100, and rotation becomes 4100 % 360 = 140.
            rotation += spin;
            rotation %= 360;
            rotateAnimation.setDuration(spin);
            // The wheel stays at its final angle when the animation ends instead of jumping back.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            // The activity receives the start and end events, which block new spins and trigger
            // scoring.
            rotateAnimation.setAnimationListener(this);

            rouletteImage.setAnimation(rotateAnimation);
            rouletteImage.startAnimation(rotateAnimation);

        }

    }

    public void onAnimationRepeat(Animation anim) {}

    /**
     * Attaches three banners to fbanner0..fbanner2; only the top banner has a listener, and its
     * callbacks change the play button and the refresh button.
     */
    public void loadFbBanners() {
        this.fbBannerTop = new com.facebook.ads.g(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        ((LinearLayout) findViewById(R.id.fbanner0)).addView(this.fbBannerTop);
        this.fbBannerTop.a();
        this.fbBannerTop.setAdListener(new com.facebook.ads.d() {
            // Enables play when no date is stored or getDayStatus gives 0; otherwise disables it
            // with the next-day text, the same check as the AdMob onAdLoaded handler.
            public void a(a_2 ad) {
                if (GameActivity4.this.prefsHelper.getValue("GameDate4") != "") {
                    int expiryValue = GameActivity4.this.dateHelper.getDayStatus(GameActivity4.this.prefsHelper.getValue("GameDate4"));
                    if (expiryValue != 0) {
                        GameActivity4.this.playButton.setText("Now Play Next Day");
                        GameActivity4.this.playButton.setEnabled(false);
                    } else {
                        GameActivity4.this.playButton.setText("Play Now");
                        GameActivity4.this.playButton.setEnabled(true);
                    }
                } else {
                    GameActivity4.this.playButton.setText("Play Now");
                    GameActivity4.this.playButton.setEnabled(true);
                }
            }

            public void a(a_2 ad, com.facebook.ads.c error) {
                // Makes the refresh button visible.
                GameActivity4.this.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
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
     * calls b() on the field, so it reaches whichever instance was assigned most recently.
     */
    public void loadFbInterstitial() {
        this.fbInterstitial = new j(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        this.fbInterstitial.a(new l() {
            public void a(a_2 ad) {
                Log.d(GameActivity4.logTag, "Interstitial ad is loaded and ready to be displayed!");
                GameActivity4.this.fbInterstitial.b();
            }

            public void a(a_2 ad, com.facebook.ads.c adError) {
                Log.e(GameActivity4.logTag, "Interstitial ad failed to load: " + adError.b());
            }

            public void b(a_2 ad) {
                Log.d(GameActivity4.logTag, "Interstitial ad clicked!");
            }

            public void c(a_2 ad) {
                Log.d(GameActivity4.logTag, "Interstitial ad impression logged!");
            }

            public void d(a_2 ad) {
                Log.e(GameActivity4.logTag, "Interstitial ad displayed.");
            }

            public void e(a_2 ad) {
                Log.e(GameActivity4.logTag, "Interstitial ad dismissed.");
            }
        });
        this.fbInterstitial.a();
    }

    /**
     * Builds a full-width AdMob banner in the given layout, loads it and adds a listener that sets
     * the play button from the lock.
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
            // Called when this banner loads; it re-reads the "GameDate4" lock and is one of the
            // paths that enable play after onCreate disabled it.
            public void onAdLoaded() {
                if (GameActivity4.this.prefsHelper.getValue("GameDate4") != "") {
                    int expiryValue = GameActivity4.this.dateHelper.getDayStatus(GameActivity4.this.prefsHelper.getValue("GameDate4"));
                    if (expiryValue != 0) {
                        GameActivity4.this.playButton.setText("Now Play Next Day");
                        GameActivity4.this.playButton.setEnabled(false);
                    } else {
                        GameActivity4.this.playButton.setText("Play Now");
                        GameActivity4.this.playButton.setEnabled(true);
                    }
                } else {
                    GameActivity4.this.playButton.setText("Play Now");
                    GameActivity4.this.playButton.setEnabled(true);
                }
            }

            public void b() {
                // Hides the refresh button.
                GameActivity4.this.findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Banner without a listener; loading it never changes the play button.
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
     * Unit IDs are read from SessionManager keys "Game1_4", "Game1_5" and "Game1_6"; only
     * banner2's banner gets the listener.
     */
    public void loadBanners() {
        loadAdMobBanner((LinearLayout) findViewById(R.id.banner0), this.prefsHelper.getValue("Game1_4"));
        loadAdMobBanner((LinearLayout) findViewById(R.id.banner1), this.prefsHelper.getValue("Game1_5"));
        loadAdMobBannerWithListener((LinearLayout) findViewById(R.id.banner2), this.prefsHelper.getValue("Game1_6"));
    }

    /**
     * Loads two interstitials from the "I1" and "I2" unit IDs; the first is shown after a spin,
     * the second when a menu item is chosen.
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
     * Shows the second interstitial for the matching item id if it has loaded; any item then
     * closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 16908332 && this.interstitialAdTwo.isLoaded()) {
            this.interstitialAdTwo.show();
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
