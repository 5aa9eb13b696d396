/*
 * Runs a spinning-wheel game that adds the landed sector's number to a coin count kept in
 * SessionManager under Coin1. Once the count reaches AppConstants.defaultCount, it stores the
 * current time under GameDate1, which locks play. onCreate restores that state and starts every ad
 * load. The play button is then enabled only by banner ad listeners, which repeat the same lock
 * check. onClickButtonRotation starts a rotation, and its end callback scores the sector, saves
 * the count, shows the first AdMob interstitial if it is ready, and replaces this screen with
 * GameActivity1_1.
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

/**
 * One wheel screen whose coins and lock time live in SessionManager under keys ending in 1. After a
 * spin it moves on to GameActivity1_1.
 */
public class GameActivity1 extends AppCompatActivity implements Animation.AnimationListener {

    ImageView selectedImage, rouletteImage;
    SharedPreferences prefs;
    private SessionManager coinStore;
    private Crypto helper;
    private InterstitialAd admobInterstitialOne, admobInterstitialTwo;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    private com.facebook.ads.AdView fbBannerTop, fbBannerMiddle, fbBannerBottom;
    private TextView playLabel;
    private Button playGameButton;
    private DateHelper dateHelper;
    private ProgressDialog progressDialog;
    /**
     * Set to false when a rotation starts and not set to true anywhere in this class, so each
     * instance of the screen accepts one spin.
     */
    boolean canSpin = true;
    /**
     * Number of wheel sectors. onCreate replaces it with the "INT NUMBER" preference, or 6 when
     * that preference is absent.
     */
    int sectorCount = 6;
    /**
     * Resting angle of the wheel in degrees. It is reduced to 0–359 after each spin, so the next
     * rotation starts from where the wheel visibly stopped.
     */
    long rotationAngle = 0;

    private static final String logTag = HomeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        coinStore = new SessionManager(getApplicationContext());
        helper = new Crypto();
        dateHelper = new DateHelper();
        playGameButton = (Button) findViewById(R.id.play_game);
        playLabel = (TextView) findViewById(R.id.play);
        // Shows the saved coin count on the label that also opens redemption.
        if (coinStore.getValue("Coin1") != "") {
            playLabel.setText(coinStore.getValue("Coin1"));
        }
        // If a lock time is stored and getDayStatus on it returns nonzero, the game stays closed. A
        // zero result shows "Play Now".
        if (coinStore.getValue("GameDate1") != "") {
            if (dateHelper.getDayStatus(coinStore.getValue("GameDate1")) != 0) {
                // A count of "0" keeps the plain numeric label. Any other count replaces it with
                // the redeem prompt.
                if (!coinStore.getValue("Coin1").equals("0")) {
                    playLabel.setText("Click Here For Redeem Coin");
                }
                playGameButton.setText("Now Play Next Day");
                playGameButton.setEnabled(false);
            } else {
                playGameButton.setText("Play Now");
            }
        }
        // Tapping the label opens RedeemActivity1 whatever the lock state is.
        playLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),
                        RedeemActivity1.class));
            }
        });
        // The button is disabled here regardless of the lock check above. Only the listeners set
        // up in loadFacebookBanners and loadAdmobBanner enable it, so play waits for one of those
        // callbacks.
        findViewById(R.id.play_game).setEnabled(false);
        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sectorCount = prefs.getInt("INT NUMBER", 6);

        // Finishes this screen and opens a new copy of it. That reruns onCreate, the lock check
        // and every ad request.
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Ad loads come last because their listeners read playGameButton, coinStore and
        // dateHelper, which must already be assigned.
        loadFacebookInterstitial();
        loadFacebookBanners();
        loadAdmobBanners();
        loadAdmobInterstitials();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Blocks repeated taps while the wheel turns.
        canSpin = false;
        playGameButton.setVisibility(View.VISIBLE);
    }

    /**
     * The sector is sectorCount minus the number of whole sector widths in rotationAngle. With 6
     * sectors and a resting angle of 250, 250 / 60 = 4.17, which floors to 4, so the sector is 2.
     * Because rotationAngle is 0–359, the result runs from sectorCount at angle 0 down to 1 at
     * angle 359. That value is added to the coins.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Sector under the pointer, derived from the wheel's final angle
        Integer selectedPosition = sectorCount - (int) Math.floor(rotationAngle / (360.0 / sectorCount));
        // Each call builds a new Facebook interstitial and stores it in fbInterstitial, so after
        // these two calls the field holds the second one.
        loadFacebookInterstitial();
        loadFacebookInterstitial();
        // A stored value that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException here, before anything is saved.
        int coin = coinStore.getValue("Coin1") != "" ? Integer.parseInt(coinStore.getValue("Coin1")) : 0;
        coin = coin + selectedPosition;
        // Reaching the limit locks the game until the next day
        if (coin >= AppConstants.defaultCount) {
            // For example, a stored count one below AppConstants.defaultCount plus a landed 1
            // reaches the limit, so the lock time is written.
            Date date = Calendar.getInstance().getTime();
            // Stores the lock moment as epoch milliseconds in text form, the same string onCreate
            // later passes to getDayStatus.
            coinStore.setValue("GameDate1", Long.toString(date.getTime()));
            // This checks the timestamp that was just written, so the button state follows
            // whatever getDayStatus reports for the current moment.
            if (dateHelper.getDayStatus(coinStore.getValue("GameDate1")) != 0) {
                playLabel.setText("Click Here For Redeem Coin");
                playGameButton.setText("Now Play Next Day");
                playGameButton.setEnabled(false);
            } else {
                playGameButton.setText("Play Now");
                playGameButton.setEnabled(true);
            }
        }
        // The new total is saved whether or not the lock fired, so the next screen and later
        // visits read it from Coin1.
        coinStore.setValue("Coin1", String.valueOf(coin));
        playLabel.setText(String.valueOf(coin));
        // The interstitial is shown only if its load has already completed. Otherwise nothing is
        // shown and the flow continues.
        if(admobInterstitialOne.isLoaded()) {
            admobInterstitialOne.show();
        }
        // The label and button updates above last only until this switch. The saved Coin1 and
        // GameDate1 values carry the result onward.
        finish();
        startActivity(new Intent(getApplicationContext(), GameActivity1_1.class));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void onClickButtonRotation(View view) {
        if (canSpin) {
            Random r = new Random();
            // Ten full turns plus 0–359 extra degrees, giving 3600 to 3959. Only the extra part
            // changes which sector lands under the pointer.
            int randomDegrees = 3600 + r.nextInt(360);

            RotateAnimation rotateAnimation = new RotateAnimation(
                    rotationAngle,
                    (rotationAngle + randomDegrees),
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

            // For example, resting at 100 with a draw of 3700 gives 3800, which is stored as 3800
            // % 360 = 200. The drawn wheel is in the same position, since 3800 and 200 differ by
            // whole turns.
            rotationAngle += randomDegrees;
            rotationAngle = rotationAngle % 360;

            // The duration in milliseconds equals the degrees turned, so a spin lasts 3.6 to 3.96
            // seconds.
            rotateAnimation.setDuration(randomDegrees);
            // Holds the wheel at its final angle after the animation instead of returning it to
            // the start.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            // Registers this activity so onAnimationStart and onAnimationEnd run the spin lock and
            // the scoring.
            rotateAnimation.setAnimationListener(this);

            rouletteImage.setAnimation(rotateAnimation);
            rouletteImage.startAnimation(rotateAnimation);
        }
    }

    /**
     * Puts three Facebook banners with the same placement string into fbanner0, fbanner1 and
     * fbanner2. Only the top banner gets a listener: its onError shows the refresh control, and
     * its a(Ad) override sets playGameButton from the GameDate1 lock.
     */
    public void loadFacebookBanners() {
        fbBannerTop = new com.facebook.ads.AdView(this, "FB_BANNER_PLACEMENT_ID_1", com.facebook.ads.AdSize.e);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.fbanner0);
        adContainer.addView(fbBannerTop);
        fbBannerTop.a();
        fbBannerTop.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void a(Ad ad) {
                // Same lock check as onCreate, but this path also enables the button. With no
                // stored GameDate1, play is open.
                if (coinStore.getValue("GameDate1") != "") {
                    if (dateHelper.getDayStatus(coinStore.getValue("GameDate1")) != 0) {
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
            public void b(Ad ad) {
            }

            @Override
            public void c(Ad ad) {
            }

        });

        fbBannerMiddle = new com.facebook.ads.AdView(this, "FB_BANNER_PLACEMENT_ID_1", com.facebook.ads.AdSize.e);
        LinearLayout adContainer2 = (LinearLayout) findViewById(R.id.fbanner1);
        adContainer2.addView(fbBannerMiddle);
        fbBannerMiddle.a();

        fbBannerBottom = new com.facebook.ads.AdView(this, "FB_BANNER_PLACEMENT_ID_1", com.facebook.ads.AdSize.e);
        LinearLayout adContainer3 = (LinearLayout) findViewById(R.id.fbanner2);
        adContainer3.addView(fbBannerBottom);
        fbBannerBottom.a();
    }

    /**
     * Builds a new Facebook interstitial whose listener logs each callback. Its a(Ad) override
     * calls b() on whatever fbInterstitial refers to at that moment.
     */
    public void loadFacebookInterstitial() {
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, "FB_INTERSTITIAL_PLACEMENT_ID_1");
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void d(Ad ad) {
                Log.e(logTag, "Interstitial ad displayed.");
            }

            @Override
            public void e(Ad ad) {
                Log.e(logTag, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(logTag, "Interstitial ad failed to load: " + adError.b());
            }

            @Override
            public void a(Ad ad) {
                Log.d(logTag, "Interstitial ad is loaded and ready to be displayed!");
                fbInterstitial.b();
            }

            @Override
            public void b(Ad ad) {
                Log.d(logTag, "Interstitial ad clicked!");
            }

            @Override
            public void c(Ad ad) {
                Log.d(logTag, "Interstitial ad impression logged!");
            }
        });
        fbInterstitial.a();
    }

    /**
     * Adds a full-width AdMob banner with the given ad unit id. onAdLoaded reruns the GameDate1
     * lock check to set playGameButton, and the b() override hides the refresh control.
     */
    public void loadAdmobBanner(LinearLayout ll, String id) {
        AdView adView = new AdView(this);
        final LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        String adUnitId = id;
        adView.setAdUnitId(adUnitId);
        final AdRequest adRequest = new AdRequest.Builder().build();
        ll.addView(adView, adParams);
        // The ad unit id and the size are both set before loadAd, which needs them.
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (coinStore.getValue("GameDate1") != "") {
                    if (dateHelper.getDayStatus(coinStore.getValue("GameDate1")) != 0) {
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
     * Same banner setup as loadAdmobBanner but without a listener, so these banners never change
     * playGameButton or the refresh control.
     */
    private void loadAdmobBannerNoListener(LinearLayout ll, String id) {
        AdView adView = new AdView(this);
        final LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        String adUnitId = id;
        adView.setAdUnitId(adUnitId);
        final AdRequest adRequest = new AdRequest.Builder().build();
        ll.addView(adView, adParams);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
    }

    /**
     * Ad unit ids are read from coinStore under Game1_1, Game1_2 and Game1_3. Only the banner in
     * banner2 gets the listener that can enable play.
     */
    public void loadAdmobBanners() {
        loadAdmobBannerNoListener((LinearLayout) findViewById(R.id.banner0), coinStore.getValue("Game1_1"));
        loadAdmobBannerNoListener((LinearLayout) findViewById(R.id.banner1), coinStore.getValue("Game1_2"));
        loadAdmobBanner((LinearLayout) findViewById(R.id.banner2), coinStore.getValue("Game1_3"));
    }

    /**
     * Both interstitials take their ad unit ids from coinStore under I1 and I2 and start loading
     * at once. The first is shown after a spin and the second from the Up button.
     */
    public void loadAdmobInterstitials() {
        admobInterstitialOne = new InterstitialAd(this);
        admobInterstitialOne.setAdUnitId(coinStore.getValue("I1"));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        admobInterstitialOne.loadAd(interstitialRequest);

        admobInterstitialTwo = new InterstitialAd(this);
        admobInterstitialTwo.setAdUnitId(coinStore.getValue("I2"));
        AdRequest interstitialRequest2 = new AdRequest.Builder().build();
        admobInterstitialTwo.loadAd(interstitialRequest2);
    }

    /**
     * The second interstitial is shown only for the Up button, and only if it has loaded. The
     * screen finishes for any menu item before the item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if(admobInterstitialTwo.isLoaded()) {
                admobInterstitialTwo.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
