/*
 * Runs a spin-the-wheel screen. Each spin adds coins for the landed segment to a balance stored
 * under Coin7, and play is locked by date once the balance reaches AppConstants.defaultCount.
 * onCreate restores the balance and lock state from SessionManager, wires the redeem and refresh
 * views, and starts Facebook and Google ad loading; the play button stays disabled until an ad
 * listener callback re-checks GameDate7. onClickButtonRotation starts a RotateAnimation with this
 * activity as its listener, so onAnimationEnd receives the result. It saves the new balance, may
 * show an interstitial and then restarts the activity, which resets every field for the next spin.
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

public class GameActivity7 extends AppCompatActivity implements Animation.AnimationListener {
    /**
     * Log entries from this screen are tagged with HomeActivity's simple name, not this class's.
     */
    private static final String TAG = HomeActivity.class
            .getSimpleName();
    SharedPreferences prefs;
    /**
     * Cleared in onAnimationStart and never set back in this instance; another spin is possible
     * only after the activity restarts with a fresh field.
     */
    boolean canSpin = true;
    ImageView selectedImage;
    ImageView rouletteImage;
    /**
     * Number of equal wheel segments; overwritten in onCreate from the default preferences.
     */
    int segmentCount = 6;
    /**
     * Resting wheel angle in degrees, kept in 0..359 after a spin, and the start angle handed to
     * the next RotateAnimation.
     */
    long rotationDegrees = 0;
    private ProgressDialog progressDialog;
    /**
     * String store read by key: the balance Coin7, the lock timestamp GameDate7 and the ad unit
     * ids.
     */
    private SessionManager appPrefs;
    private TextView coinText;
    private Button playGameButton;
    private DateHelper dayCalculator;
    private Crypto spinTracker;
    private InterstitialAd interstitialOne, interstitialTwo;
    private com.facebook.ads.AdView fbBanner0, fbBanner1, fbBanner2;
    private com.facebook.ads.InterstitialAd fbInterstitial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        progressDialog = new ProgressDialog(GameActivity7.this);
        progressDialog.setCancelable(false);
        this.appPrefs = new SessionManager(this
                .getApplicationContext());
        this.spinTracker = new Crypto();
        this.dayCalculator = new DateHelper();
        this.playGameButton = (Button) this.findViewById(R.id.play_game);
        this.coinText = (TextView) this.findViewById(R.id.play);
        // An empty stored balance leaves the layout's own text in the view.
        if (this.appPrefs.getValue("Coin7") != "") {
            this.coinText.setText(this.appPrefs.getValue("Coin7"));
        }
        // GameDate7 is written in onAnimationEnd once the balance reaches
        // AppConstants.defaultCount. From then on, any nonzero day span from getDayStatus locks play
        // on this screen.
        if (this.appPrefs.getValue("GameDate7") != "") {
            int daySpan = this.dayCalculator.getDayStatus(this
                    .appPrefs.getValue("GameDate7"));
            if (daySpan != 0) {
                // A balance of exactly "0" keeps the number on screen instead of the redeem
                // prompt.
                if (!this.appPrefs.getValue("Coin7").equals("0")) {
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
                                RedeemActivity7.class));
                    }
                });
        // Disabled here whatever the date check above decided; the listener callbacks in
        // setupBannerAds and addAdBanner re-enable it when GameDate7 permits.
        this.findViewById(R.id.play_game).setEnabled(false);
        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to 6 segments when "INT NUMBER" is absent. A stored 0 makes 360.0 / 0
        // infinite in onAnimationEnd, so the floor term is 0 and a spin earns 0 coins.
        segmentCount = prefs.getInt("INT NUMBER", 6);


        // Restarts the screen; this view is made visible by the Facebook banner error callback and
        // hidden by a Google banner listener callback.
        this.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(getApplicationContext(), GameActivity7.class));
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Ad setup comes after playGameButton, appPrefs and dayCalculator are assigned because the
        // banner listeners read all three.
        setupInterstitialAd();
        setupBannerAds();
        loadBanners();
        loadInterstitialAds();


    }

    /**
     * Turns the resting angle into coins, persists the balance, stamps GameDate7 when the
     * threshold is reached, then restarts the screen.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        // coins for the wheel segment the spin stopped on
        int coinEarned = this.segmentCount - (int) Math.floor(this.rotationDegrees / (360.0 / this.segmentCount));
        // Each call builds a new Facebook interstitial and stores it in fbInterstitial, replacing
        // the previous instance.
        setupInterstitialAd();
        setupInterstitialAd();

        int coinTotal = 0;
        if (this.appPrefs.getValue("Coin7") != "") {
            // Coin7 must hold a decimal integer here, or parseInt throws NumberFormatException
            // before anything is saved.
            coinTotal = Integer.parseInt(this.appPrefs.getValue("Coin7"));
        }
        coinTotal = coinTotal + coinEarned;
        // Reaching the threshold stamps GameDate7 with the current time in milliseconds, which
        // onCreate and the ad callbacks later pass to getDayStatus.
        if (coinTotal >= AppConstants.defaultCount) {
            Date startDate = Calendar.getInstance().getTime();
            this.appPrefs.setValue("GameDate7",
                    Long.toString(startDate.getTime()));
            // Which branch runs depends on what getDayStatus returns for a timestamp written a
            // moment ago.
            int daySpan = this.dayCalculator.getDayStatus(this
                    .appPrefs.getValue("GameDate7"));
            if (daySpan != 0) {
                this.coinText.setText("Click Here For Redeem Coin");
                this.playGameButton.setText("Now Play Next Day");
                this.playGameButton.setEnabled(false);
            } else {
                this.playGameButton.setText("Play Now");
                this.playGameButton.setEnabled(true);
            }
        }
        // Saved after the threshold check, so the stored balance includes this spin's coins
        // whether or not the date was stamped.
        this.appPrefs.setValue("Coin7",
                String.valueOf(coinTotal));
        this.coinText.setText(String.valueOf(coinTotal));



        // Only the first Google interstitial is shown after a spin; interstitialTwo belongs to the
        // home button.
        if (interstitialOne.isLoaded()) {
            interstitialOne.show();
        }
        // The restart rebuilds the screen from stored values, with rotationDegrees back at 0 and
        // canSpin back at true.
        finish();
        startActivity(new Intent(getApplicationContext(), GameActivity7.class));

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

        // Stops later clicks from starting a second animation while this one runs.
        canSpin = false;
        playGameButton.setVisibility(View.VISIBLE);

    }

    public void onClickButtonRotation(View view) {
        // Clicks after the first spin of this instance are ignored.
        if (canSpin) {
            // Ten full turns (3600 degrees) plus a random 0..359, so the wheel always turns at
            // least ten times.
            int randAngle = new Random().nextInt(360) + 3600;
            RotateAnimation rotateAnimation = new RotateAnimation(rotationDegrees, rotationDegrees + randAngle,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // Keeps only the resting angle: from a start of 0 with randAngle 3750, 3750 % 360 =
            // 150.
            rotationDegrees = (rotationDegrees + randAngle) % 360;
            // Duration in milliseconds equals the angle, so a spin lasts 3600..3959 ms.
            rotateAnimation.setDuration(randAngle);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            rotateAnimation.setAnimationListener(this);
            rouletteImage.setAnimation(rotateAnimation);
            rouletteImage.startAnimation(rotateAnimation);
        }
    }

    /**
     * Creates three Facebook banners in fbanner0..fbanner2. Only the first gets a listener, which
     * shows the refresh view on error and otherwise re-applies the GameDate7 lock.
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
                // Same date rule as onCreate, but it also enables the button when play is allowed
                // or no date is stored.
                if (appPrefs.getValue("GameDate7") != "") {
                    int daySpan = dayCalculator.getDayStatus(appPrefs.getValue("GameDate7"));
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
     * The listener reads the fbInterstitial field, so its callbacks act on whichever instance that
     * field holds when they fire.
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
     * Adds a Google banner whose listener is the only Google one that touches the play button and
     * refresh view; the listener is attached after loadAd is requested.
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
                // Mirrors the Facebook banner callback, so a callback from either network can
                // unlock the button.
                if (appPrefs.getValue("GameDate7") != "") {
                    int daySpan = dayCalculator.getDayStatus(appPrefs.getValue("GameDate7"));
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
     * Same banner setup as addAdBanner but with no listener, so these banners never change the
     * play button.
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
     * Banner unit ids come from SessionManager keys; only banner2 goes through addAdBanner.
     */
    public void loadBanners() {
        loadBannerAd((LinearLayout) findViewById(R.id.banner0), appPrefs.getValue("Game1_7"));
        loadBannerAd((LinearLayout) findViewById(R.id.banner1), appPrefs.getValue("Game1_8"));
        addAdBanner((LinearLayout) findViewById(R.id.banner2), appPrefs.getValue("Game1_9"));
    }

    /**
     * Unit ids come from keys I1 and I2.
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
        // The interstitial is only tried for the home item, but finish() below closes the screen
        // for any menu item.
        if (item.getItemId() == android.R.id.home) {
            if (interstitialTwo.isLoaded()) {
                interstitialTwo.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

}
