/*
 * Runs a spin-the-wheel screen that adds the winning segment's value to a coin total stored under
 * the SessionManager key Coin3. Once that total reaches AppConstants.defaultCount, it stamps
 * GameDate3 with the current time. onCreate restores the label and play state from those two keys,
 * disables the play button, and then requests three Facebook banners, three AdMob banners and two
 * AdMob interstitials. The banner load callbacks reapply the GameDate3 rule to turn play back on.
 * A spin animation reports back through onAnimationStart and onAnimationEnd, and the end handler
 * saves the total and replaces this screen with GameActivity3_1, which uses the same two keys.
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

public class GameActivity3 extends AppCompatActivity implements Animation.AnimationListener {
    /**
     * Log lines from this activity are tagged with HomeActivity's simple class name rather than
     * this class's.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();
    private j fbInterstitial;
    private com.facebook.ads.g topFbBanner;
    private com.facebook.ads.g middleFbBanner;
    private com.facebook.ads.g bottomFbBanner;
    private DateHelper dayCounter;
    /**
     * Holds the Coin3 total and the GameDate3 timestamp, plus the ad unit IDs read under Game1_4,
     * Game1_5, Game1_6, I1 and I2.
     */
    private SessionManager prefs;
    private InterstitialAd endInterstitialAd;
    private InterstitialAd backInterstitialAd;
    private Button playGameButton;
    private ProgressDialog progressDialog;
    private Crypto gameState;
    private TextView playLabel;

    /**
     * Cleared when a spin animation starts, and nothing in this class sets it back to true, so
     * taps after a spin has begun are ignored for the rest of this instance.
     */
    boolean canSpin = true;

    /**
     * Wheel size used by the payout formula in onAnimationEnd; onCreate overwrites it from the
     * default shared preferences key INT NUMBER, falling back to 6.
     */
    int numberOfSegments = 6;
    /**
     * Resting wheel angle in degrees after the last spin, kept in 0..359 by the modulo in
     * onClickButtonRotation; it is the next animation's start angle and decides the payout.
     */
    long currentRotation = 0;

    ImageView selectedImage;
    ImageView rouletteImage;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        prefs = new SessionManager(getApplicationContext());
        gameState = new Crypto();
        dayCounter = new DateHelper();
        playGameButton = findViewById(R.id.play_game);
        playLabel = findViewById(R.id.play);

        // Shows the stored total as the label when Coin3 holds a value; otherwise the layout's own
        // text stays.
        if (prefs.getValue("Coin3") != "") {
            playLabel.setText(prefs.getValue("Coin3"));
        }
        if (prefs.getValue("GameDate3") != "") {
            Integer diff = dayCounter.getDayStatus(prefs.getValue("GameDate3"));
            // A nonzero day status from GameDate3 (reached today) locks play. The label then switches to the
            // redeem prompt unless the total is exactly "0".
            if (diff != 0) {
                if (!prefs.getValue("Coin3").equals("0"))
                    playLabel.setText("Click Here For Redeem Coin");
                playGameButton.setText("Now Play Next Day");
                playGameButton.setEnabled(false);

            } else
                playGameButton.setText("Play Now");
        }
        // Tapping the coin label opens RedeemActivity3 whatever the total or the date state.
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RedeemActivity3.class));
            }
        });

        // Disables play unconditionally, after the date check above, so even an unlocked day
        // starts with the button off; the load callbacks in loadFacebookBanners and
        // loadAdMobBanner turn it back on when the GameDate3 rule allows.
        findViewById(R.id.play_game).setEnabled(false);

        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Changing INT NUMBER changes the payout range to 1..n; with 8 segments each spans 45
        // degrees, so a resting angle of 100 pays 8 - floor(100 / 45) = 6.
        numberOfSegments = preferences.getInt("INT NUMBER", 6);

        // Restarts this activity, which reruns onCreate and requests every ad again; the refresh
        // view is made visible by the top Facebook banner's adError callback and hidden by the
        // third AdMob banner's b callback.
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                startActivity(new Intent(getApplicationContext(), GameActivity3.class));
            }
        });

        // The up arrow shown here arrives in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // These calls must come after prefs and dayCounter are created, because loadBanners,
        // loadInterstitialAds and the ad callbacks read both.
        loadFacebookInterstitial();
        loadFacebookBanners();
        loadBanners();
        loadInterstitialAds();
    }


    @Override
    public void onAnimationStart(Animation animation) {
        // Blocks further spins and makes the play button visible while the wheel turns.
        canSpin = false;
        playGameButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // With 6 segments each one spans 60 degrees. currentRotation is 0..359, so the result is
        // 1..6; for example, 130 degrees gives 6 - floor(130 / 60) = 4 coins.
        // segment that ends up under the pointer after the spin
        Integer segmentWon = numberOfSegments - (int) Math.floor(currentRotation / (360.0 / numberOfSegments));

        loadFacebookInterstitial();
        loadFacebookInterstitial();
        // An absent Coin3 starts the total at 0; a present value must be a decimal integer string,
        // or parseInt throws.
        int count = 0;
        if (prefs.getValue("Coin3") != "")
            count = Integer.parseInt(prefs.getValue("Coin3"));
        // For example, a stored 7 and a win of 4 give 11.
        count += segmentWon;
        // Only a total at or above AppConstants.defaultCount writes GameDate3, as epoch
        // milliseconds; smaller totals leave any earlier stamp unchanged.
        if (count >= AppConstants.defaultCount) {
            Date today = Calendar.getInstance().getTime();
            prefs.setValue("GameDate3", Long.toString(today.getTime()));
            // The status is read after the new timestamp is written, so it is today's and locks
            // play.
            Integer diff = dayCounter.getDayStatus(prefs.getValue("GameDate3"));
            if (diff != 0) {
                playLabel.setText("Click Here For Redeem Coin");
                playGameButton.setText("Now Play Next Day");
                playGameButton.setEnabled(false);

            } else {
                playGameButton.setText("Play Now");
                playGameButton.setEnabled(true);
            }
        }
        // Saved after the threshold branch, so the total is kept even when the day locks; the
        // label then shows this number, replacing any redeem text set just above.
        prefs.setValue("Coin3", String.valueOf(count));
        playLabel.setText(String.valueOf(count));

        // The I1 interstitial is shown only if it has finished loading; otherwise the flow moves
        // on without it.
        if (endInterstitialAd.isLoaded())
            endInterstitialAd.show();

        // Finishing first keeps this screen out of the back stack; GameActivity3_1 then starts and
        // reads the updated Coin3 and GameDate3.
        finish();

        startActivity(new Intent(getApplicationContext(), GameActivity3_1.class));

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    /**
     * Each spin turns ten full revolutions plus a random 0..359 degrees from the current angle.
     * For example, starting from 0 with randomInt 130, the animation runs from 0 to 3730 degrees,
     * currentRotation becomes 130, and onAnimationEnd pays 4.
     */
    public void onClickButtonRotation(View v) {
        if (canSpin) {
            Random r = new Random();
            int randomInt = r.nextInt(360);

            int rotateAngle = 3600 + randomInt;


            RotateAnimation rotateAnimation = new RotateAnimation(
                    currentRotation,
                    currentRotation + rotateAngle,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);


            // Set before the animation plays, so onAnimationEnd reads the final resting angle and
            // not the start angle.
            currentRotation = (currentRotation + rotateAngle) % 360;

            // The duration equals the angle in milliseconds, so a spin lasts between 3600 and 3959
            // ms.
            rotateAnimation.setDuration(rotateAngle);
            // Leaves the wheel drawn at its final angle, which matches currentRotation as the
            // start of any later spin.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            rotateAnimation.setAnimationListener(this);

            rouletteImage.setAnimation(rotateAnimation);
            rouletteImage.startAnimation(rotateAnimation);
        }
    }

    /**
     * Adds three Facebook banners into fbanner0, fbanner1 and fbanner2 and calls a() on each; only
     * the top one gets a listener, so only its callbacks touch the refresh view and the play
     * button.
     */
    public void loadFacebookBanners() {
        topFbBanner = new com.facebook.ads.g(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.fbanner0);
        adContainer.addView(topFbBanner);
        topFbBanner.a();
        topFbBanner.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 ad, com.facebook.ads.c adError) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void a(a_2 ad) {
                // Same date rule as onCreate: play stays disabled while GameDate3 gives a nonzero
                // day status, and is enabled when no date is stored.
                if (prefs.getValue("GameDate3") != "") {
                    Integer diff = dayCounter.getDayStatus(prefs.getValue("GameDate3"));
                    if (diff != 0) {
                        playGameButton.setText("Now Play Next Day");
                        playGameButton.setEnabled(false);
                    } else {
                        playGameButton.setText("Play Now");
                        playGameButton.setEnabled(true);
                    }
                } else {
                    playGameButton.setText("Play Now");
                    playGameButton.setEnabled(true);
                }
            }

            @Override
            public void b(a_2 ad) {

            }

            @Override
            public void c(a_2 ad) {

            }
        });
        middleFbBanner = new com.facebook.ads.g(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adContainer1 = findViewById(R.id.fbanner1);
        adContainer1.addView(middleFbBanner);
        middleFbBanner.a();

        bottomFbBanner = new com.facebook.ads.g(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adContainer2 = findViewById(R.id.fbanner2);
        adContainer2.addView(bottomFbBanner);
        bottomFbBanner.a();
    }

    /**
     * Builds a new instance on each call and overwrites fbInterstitial; onAnimationEnd calls this
     * twice in a row, so the field ends up holding the second instance.
     */
    public void loadFacebookInterstitial() {
        fbInterstitial = new j(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        fbInterstitial.a(new l() {
            @Override
            public void a(a_2 ad, com.facebook.ads.c adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.b());
            }

            // Reads the fbInterstitial field when it fires, so it calls b() on whichever instance
            // the field holds at that moment, which after a later call to this method is the newer
            // one.
            @Override
            public void a(a_2 ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                fbInterstitial.b();
            }

            @Override
            public void b(a_2 ad) {
                // Interstitial ad clicked
                Log.d(TAG, "Interstitial ad clicked!");

            }

            @Override
            public void c(a_2 ad) {
                // Interstitial ad impression
                Log.d(TAG, "Interstitial ad impression logged!");
            }

            @Override
            public void d(a_2 ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void e(a_2 ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }
        });
        fbInterstitial.a();
    }

    /**
     * Places a full-width, wrap-height AdMob banner, since -1 and -2 are MATCH_PARENT and
     * WRAP_CONTENT. Unlike createAdMobBanner, it attaches a listener that reapplies the GameDate3
     * rule once the ad loads.
     */
    public void loadAdMobBanner(LinearLayout layout, String adLayout) {
        AdView mAdView = new AdView(this);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(-1, -2);

        mAdView.setAdUnitId(adLayout);


        AdRequest adRequest = new AdRequest.Builder().build();
        layout.addView(mAdView, adParams);
        mAdView.setAdSize(AdSize.e);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Same three-way rule as the top Facebook banner: no stored date or a zero status
                // enables play, and a nonzero status keeps it disabled.
                if (prefs.getValue("GameDate3") != "") {
                    Integer diff = dayCounter.getDayStatus(prefs.getValue("GameDate3"));
                    if (diff != 0) {
                        playGameButton.setText("Now Play Next Day");
                        playGameButton.setEnabled(false);
                    } else {
                        playGameButton.setText("Play Now");
                        playGameButton.setEnabled(true);
                    }
                } else {
                    playGameButton.setText("Play Now");
                    playGameButton.setEnabled(true);
                }
            }

            @Override
            public void b() {
                findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Same banner setup as loadAdMobBanner but without a listener, so banners made here never
     * change the play button or the refresh view.
     */
    private void createAdMobBanner(LinearLayout layout, String adLayout) {
        AdView mAdView = new AdView(this);

        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mAdView.setAdUnitId(adLayout);

        AdRequest adRequest = new AdRequest.Builder().build();
        layout.addView(mAdView, adParams);
        mAdView.setAdSize(AdSize.e);
        mAdView.loadAd(adRequest);
    }

    /**
     * Ad unit IDs come from SessionManager; only the third banner goes through loadAdMobBanner and
     * can enable play.
     */
    public void loadBanners() {
        createAdMobBanner((LinearLayout) findViewById(R.id.banner0), prefs.getValue("Game1_4"));
        createAdMobBanner((LinearLayout) findViewById(R.id.banner1), prefs.getValue("Game1_5"));
        loadAdMobBanner((LinearLayout) findViewById(R.id.banner2), prefs.getValue("Game1_6"));
    }

    /**
     * Both interstitials are requested up front: the I1 one is shown in onAnimationEnd and the I2
     * one on the up arrow, each only if already loaded.
     */
    public void loadInterstitialAds() {
        endInterstitialAd = new InterstitialAd(this);
        endInterstitialAd.setAdUnitId(prefs.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().build();
        endInterstitialAd.loadAd(adRequest);

        backInterstitialAd = new InterstitialAd(this);
        backInterstitialAd.setAdUnitId(prefs.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder().build();
        backInterstitialAd.loadAd(adRequest2);
    }


    /**
     * finish runs for every menu item; the back interstitial is tried only when the item is home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (backInterstitialAd.isLoaded()) {
                backInterstitialAd.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
