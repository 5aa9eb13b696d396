/*
 * Drives a wheel-spinning screen whose balance lives under Coin8 and whose daily lock uses
 * GameDate8 once the balance reaches AppConstants.defaultCount. onCreate reads both keys through
 * SessionManager to set the coin text and play button, links the coin view to RedeemActivity8, and
 * starts Facebook and Google ad loading. onClickButtonRotation animates the wheel with this
 * activity as the animation listener. onAnimationEnd converts the resting angle into coins, saves
 * them and relaunches the activity, so each spin runs in a fresh instance. Banner ids and
 * interstitial ids are read from the same keys GameActivity7 uses.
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

public class GameActivity8 extends AppCompatActivity implements Animation.AnimationListener {
    /**
     * Tags log output with HomeActivity's simple name rather than this class's.
     */
    private static final String TAG = HomeActivity.class
            .getSimpleName();
    SharedPreferences prefs;
    /**
     * Turned off in onAnimationStart and never back on here; a relaunched instance starts with it
     * true again.
     */
    boolean canSpin = true;
    ImageView selectedImage;
    ImageView rouletteImage;
    /**
     * Equal-sized wheel segments; onCreate replaces the default from preferences.
     */
    int segmentCount = 6;
    /**
     * Resting angle in 0..359 after a spin, also used as the start angle of the next animation.
     */
    long rotationDegrees = 0;
    private ProgressDialog progressDialog;
    /**
     * Key-value store for Coin8, GameDate8 and the ad unit ids.
     */
    private SessionManager appPrefs;
    private Button playGameButton;
    private TextView coinText;
    private DateHelper dayCalculator;
    private Crypto spinTracker;
    private com.facebook.ads.AdView fbBanner0, fbBanner1, fbBanner2;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    private InterstitialAd interstitialOne, interstitialTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        progressDialog = new ProgressDialog(GameActivity8.this);
        progressDialog.setCancelable(false);
        this.appPrefs = new SessionManager(this
                .getApplicationContext());
        this.spinTracker = new Crypto();
        this.dayCalculator = new DateHelper();
        this.playGameButton = (Button) this.findViewById(R.id.play_game);
        this.coinText = (TextView) this.findViewById(R.id.play);
        // With nothing stored, the coin view keeps its layout text.
        if (this.appPrefs.getValue("Coin8") != "") {
            this.coinText.setText(this.appPrefs.getValue("Coin8"));
        }
        // GameDate8 is written in onAnimationEnd once the balance reaches
        // AppConstants.defaultCount. After that, any nonzero day span from getDayStatus locks play
        // here.
        if (this.appPrefs.getValue("GameDate8") != "") {
            int daySpan = this.dayCalculator.getDayStatus(this
                    .appPrefs.getValue("GameDate8"));
            if (daySpan != 0) {
                // A stored balance of "0" is left showing rather than replaced by the redeem
                // prompt.
                if (!this.appPrefs.getValue("Coin8").equals("0")) {
                    this.coinText.setText("Click Here For Redeem Coin");
                }
                this.playGameButton.setText("Now Play Next Day");
                this.playGameButton.setEnabled(false);
            } else {
                this.playGameButton.setText("Play Now");
            }
        }
        this.findViewById(R.id.play).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(),
                                RedeemActivity8.class));
                    }
                });
        // Disabled after the date check regardless of its outcome; the banner listener callbacks
        // re-enable it if GameDate8 allows.
        this.findViewById(R.id.play_game).setEnabled(false);
        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses 6 when "INT NUMBER" is missing. If 0 is stored, 360.0 / 0 is infinite, the floor
        // term in onAnimationEnd becomes 0 and a spin earns 0.
        segmentCount = prefs.getInt("INT NUMBER", 6);


        // Relaunches the screen; the Facebook banner error callback shows this view and a Google
        // banner callback hides it.
        this.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(getApplicationContext(), GameActivity8.class));
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Runs after appPrefs, dayCalculator and playGameButton exist, since the banner listeners
        // use them.
        setupInterstitialAd();
        setupBannerAds();
        loadBanners();
        loadInterstitialAds();


    }

    /**
     * Called when the wheel stops; scores the landed segment, stores the balance, stamps GameDate8
     * at the threshold and relaunches.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        // coins for the wheel segment the spin stopped on
        int coinEarned = this.segmentCount - (int) Math.floor(this.rotationDegrees / (360.0 / this.segmentCount));
        // Every call replaces fbInterstitial with a newly built Facebook interstitial.
        setupInterstitialAd();
        setupInterstitialAd();
        int coinTotal = 0;
        if (this.appPrefs.getValue("Coin8") != "") {
            // A non-numeric Coin8 makes parseInt throw NumberFormatException, and nothing is
            // saved.
            coinTotal = Integer.parseInt(this.appPrefs.getValue("Coin8"));
        }
        coinTotal = coinTotal + coinEarned;
        // At or above the threshold, GameDate8 receives the current epoch milliseconds for later
        // getDayStatus checks.
        if (coinTotal >= AppConstants.defaultCount) {
            Date startDate = Calendar.getInstance().getTime();
            this.appPrefs.setValue("GameDate8",
                    Long.toString(startDate.getTime()));
            // The outcome rests on getDayStatus for a timestamp only just written.
            int daySpan = this.dayCalculator.getDayStatus(this
                    .appPrefs.getValue("GameDate8"));
            if (daySpan != 0) {
                this.coinText.setText("Click Here For Redeem Coin");
                this.playGameButton.setText("Now Play Next Day");
                this.playGameButton.setEnabled(false);
            } else {
                this.playGameButton.setText("Play Now");
                this.playGameButton.setEnabled(true);
            }
        }
        // Written after the threshold check, so this spin's coins are stored in both cases.
        this.appPrefs.setValue("Coin8",
                String.valueOf(coinTotal));
        this.coinText.setText(String.valueOf(coinTotal));


        // interstitialOne follows a spin; interstitialTwo is used by the home button.
        if (interstitialOne.isLoaded()) {
            interstitialOne.show();
        }
        // Relaunching restores the screen from stored values with rotationDegrees 0 and canSpin
        // true.
        finish();
        startActivity(new Intent(getApplicationContext(), GameActivity8.class));

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

        // Prevents a second click from starting another animation mid-spin.
        canSpin = false;
        playGameButton.setVisibility(View.VISIBLE);

    }

    public void onClickButtonRotation(View view) {
        // Only the first click in an instance gets past this check.
        if (canSpin) {
            // At least 3600 degrees (ten turns) plus a random extra of 0..359.
            int randAngle = new Random().nextInt(360) + 3600;
            RotateAnimation rotateAnimation = new RotateAnimation(rotationDegrees, rotationDegrees + randAngle,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            // Keeps the remainder as the resting angle, e.g. 3700 % 360 = 100.
            rotationDegrees = (rotationDegrees + randAngle) % 360;
            // One millisecond per degree, giving 3600..3959 ms.
            rotateAnimation.setDuration(randAngle);
            // Keeps the final rotation on screen once the animation finishes.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            rotateAnimation.setAnimationListener(this);
            rouletteImage.setAnimation(rotateAnimation);
            rouletteImage.startAnimation(rotateAnimation);
        }
    }

    /**
     * Three Facebook banners go into fbanner0..fbanner2. Only fbBanner0 has a listener; it reveals
     * the refresh view on error and otherwise re-checks GameDate8.
     */
    public void setupBannerAds() {

        fbBanner0 = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        ((LinearLayout) findViewById(R.id.fbanner0)).addView(fbBanner0);
        fbBanner0.a();
        fbBanner0.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                findViewById(R.id.refresh)
                        .setVisibility(View.VISIBLE);
            }

            @Override
            public void a(Ad ad) {
                // Applies the onCreate date rule and also enables the button when play is allowed
                // or no date exists.
                if (appPrefs.getValue("GameDate8") != "") {
                    int daySpan = dayCalculator.getDayStatus(appPrefs.getValue("GameDate8"));
                    if (daySpan != 0) {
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
            public void c(Ad ad) {
            }

            @Override
            public void b(Ad ad) {
            }
        });


        fbBanner1 = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        ((LinearLayout) findViewById(R.id.fbanner1)).addView(fbBanner1);
        fbBanner1.a();

        fbBanner2 = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        ((LinearLayout) findViewById(R.id.fbanner2)).addView(fbBanner2);
        fbBanner2.a();


    }

    /**
     * The anonymous listener reads the fbInterstitial field at callback time, so it works on the
     * most recently stored instance.
     */
    public void setupInterstitialAd() {
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void a(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                fbInterstitial.b();
            }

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
                // Ad failed to load
                Log.e(TAG, "Interstitial ad failed to load: " + adError.b());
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
     * Places a Google banner and attaches the one Google listener that updates the refresh view
     * and play button, set after loadAd is called.
     */
    public void addAdBanner(LinearLayout layout, String banner) {
        AdView adview = new AdView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adview.setAdUnitId(banner);
        AdRequest adRequest = new AdRequest.Builder().a();
        layout.addView(adview, params);
        adview.setAdSize(AdSize.e);
        adview.loadAd(adRequest);

        adview.setAdListener(new AdListener() {

            @Override
            public void b() {
                findViewById(R.id.refresh)
                        .setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdLoaded() {
                // Same check as the Facebook callback, so either network can enable the button.
                if (appPrefs.getValue("GameDate8") != "") {
                    int daySpan = dayCalculator.getDayStatus(appPrefs.getValue("GameDate8"));
                    if (daySpan != 0) {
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
        });
    }

    /**
     * Like addAdBanner but without a listener, leaving the play button untouched.
     */
    private void loadBannerAd(LinearLayout layout, String bannerId) {
        AdView adBanner = new AdView(this);
        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adBanner.setAdUnitId(bannerId);
        AdRequest adRequest = new AdRequest.Builder().a();
        layout.addView(adBanner, bannerLayoutParams);
        adBanner.setAdSize(AdSize.e);

        adBanner.loadAd(adRequest);
    }

    /**
     * Only banner2 is built through addAdBanner; ids come from the Game1_7..Game1_9 keys.
     */
    public void loadBanners() {
        loadBannerAd((LinearLayout) findViewById(R.id.banner0), appPrefs.getValue("Game1_7"));
        loadBannerAd((LinearLayout) findViewById(R.id.banner1), appPrefs.getValue("Game1_8"));
        addAdBanner((LinearLayout) findViewById(R.id.banner2), appPrefs.getValue("Game1_9"));
    }

    /**
     * Interstitial ids are read from keys I1 and I2.
     */
    public void loadInterstitialAds() {
        interstitialOne = new InterstitialAd(this);
        interstitialOne.setAdUnitId(appPrefs.getValue("I1"));
        AdRequest adRequestNew = new AdRequest.Builder().a();
        interstitialOne.loadAd(adRequestNew);


        interstitialTwo = new InterstitialAd(this);
        interstitialTwo.setAdUnitId(appPrefs.getValue("I2"));
        AdRequest adRequestTwo = new AdRequest.Builder().a();
        interstitialTwo.loadAd(adRequestTwo);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item alone tries interstitialTwo, while finish() runs for every menu item.
        if (item.getItemId() == android.R.id.home) {
            if (interstitialTwo.isLoaded()) {
                interstitialTwo.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
