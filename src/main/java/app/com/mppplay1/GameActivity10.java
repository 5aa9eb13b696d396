/*
 * Runs a spinning-wheel game that adds the landed sector's number to a count stored in
 * SessionManager under Coin10. When the count reaches AppConstants.defaultCount, it writes the
 * current time under GameDate10 to close play. onCreate rebuilds the view from those two values
 * and starts the ad loads, whose banner listeners are the only code that enables the play button.
 * onClickButtonRotation turns the wheel, and its end callback saves the new total, shows the first
 * AdMob interstitial if ready, and reopens this same screen.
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

public class GameActivity10 extends AppCompatActivity implements Animation.AnimationListener {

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
     * Becomes false once a rotation starts and is not set back in this class. Reopening the screen
     * gives a fresh instance where it starts true again.
     */
    boolean canSpin = true;
    /**
     * Sector count used for scoring, taken in onCreate from the "INT NUMBER" preference with 6 as
     * the fallback.
     */
    int sectorCount = 6;
    /**
     * Wheel angle in degrees, kept between 0 and 359 after each spin and used both as the next
     * start angle and for scoring.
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
        // Shows the saved Coin10 total on the label.
        if (coinStore.getValue("Coin10") != "") {
            playLabel.setText(coinStore.getValue("Coin10"));
        }
        // A stored lock time with a nonzero getDayStatus result keeps play closed. A zero result
        // offers "Play Now" again.
        if (coinStore.getValue("GameDate10") != "") {
            if (dateHelper.getDayStatus(coinStore.getValue("GameDate10")) != 0) {
                // The redeem prompt replaces the number only when the saved total is not "0".
                if (!coinStore.getValue("Coin10").equals("0")) {
                    playLabel.setText("Click Here For Redeem Coin");
                }
                playGameButton.setText("Now Play Next Day");
                playGameButton.setEnabled(false);
            } else {
                playGameButton.setText("Play Now");
            }
        }
        // The label always opens RedeemActivity10, locked or not.
        playLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),
                        RedeemActivity10.class));
            }
        });
        // Disabled whatever the lock check decided. Enabling happens only in the banner listeners
        // of loadFacebookBanners and loadAdmobBanner.
        findViewById(R.id.play_game).setEnabled(false);
        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sectorCount = prefs.getInt("INT NUMBER", 6);

        // Reopens this screen so onCreate, the lock check and all ad requests run again.
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                startActivity(new Intent(getApplicationContext(), GameActivity10.class));
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Ad loads run after coinStore, dateHelper and playGameButton are assigned, because their
        // listeners use them.
        loadFacebookInterstitial();
        loadFacebookBanners();
        loadAdmobBanners();
        loadAdmobInterstitials();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Stops later taps from starting a second rotation.
        canSpin = false;
        playGameButton.setVisibility(View.VISIBLE);
    }

    /**
     * Score is sectorCount minus the whole sector widths in rotationAngle. With 8 sectors and an
     * angle of 100, 360 / 8 = 45 and 100 / 45 = 2.22, which floors to 2, so the score is 6. An
     * angle of 0 scores sectorCount and 359 scores 1 with six sectors.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Sector under the pointer, derived from the wheel's final angle
        Integer selectedPosition = sectorCount - (int) Math.floor(rotationAngle / (360.0 / sectorCount));
        // Each call replaces fbInterstitial with a new instance, so the field ends up holding the
        // one from the second call.
        loadFacebookInterstitial();
        loadFacebookInterstitial();
        // Integer.parseInt throws NumberFormatException if the stored Coin10 text is not a decimal
        // integer, and nothing below runs.
        int coin = coinStore.getValue("Coin10") != "" ? Integer.parseInt(coinStore.getValue("Coin10")) : 0;
        coin = coin + selectedPosition;
        // Reaching the limit locks the game until the next day
        if (coin >= AppConstants.defaultCount) {
            // Reached once the running total meets the limit. For example, a total two below the
            // limit plus a landed 2 triggers it.
            Date date = Calendar.getInstance().getTime();
            // The lock moment is kept as epoch milliseconds in text, the form onCreate hands to
            // getDayStatus.
            coinStore.setValue("GameDate10", Long.toString(date.getTime()));
            // Runs getDayStatus on the moment just saved, so the buttons show what it reports
            // right now.
            if (dateHelper.getDayStatus(coinStore.getValue("GameDate10")) != 0) {
                playLabel.setText("Click Here For Redeem Coin");
                playGameButton.setText("Now Play Next Day");
                playGameButton.setEnabled(false);
            } else {
                playGameButton.setText("Play Now");
                playGameButton.setEnabled(true);
            }
        }
        // Saved in every case, so the reopened screen shows the new total even when no lock was
        // written.
        coinStore.setValue("Coin10", String.valueOf(coin));
        playLabel.setText(String.valueOf(coin));
        // Shown only when its load has finished. Otherwise the flow goes on without an ad.
        if(admobInterstitialOne.isLoaded()) {
            admobInterstitialOne.show();
        }
        // Finishing and reopening GameActivity10 gives a new instance. canSpin is true again
        // there, and the saved Coin10 and GameDate10 decide whether play is open.
        finish();
        startActivity(new Intent(getApplicationContext(), GameActivity10.class));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void onClickButtonRotation(View view) {
        if (canSpin) {
            Random r = new Random();
            // Always at least ten full turns. The added 0–359 degrees pick the landing sector.
            int randomDegrees = 3600 + r.nextInt(360);

            RotateAnimation rotateAnimation = new RotateAnimation(
                    rotationAngle,
                    (rotationAngle + randomDegrees),
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

            // For example, an angle of 300 plus a draw of 3650 gives 3950, kept as 3950 % 360 =
            // 350. The wheel looks the same, since the two differ by whole turns.
            rotationAngle += randomDegrees;
            rotationAngle = rotationAngle % 360;

            // One millisecond per degree, so each spin takes 3.6 to 3.96 seconds.
            rotateAnimation.setDuration(randomDegrees);
            // Leaves the wheel drawn at the end angle once the animation stops.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            // Routes the start and end callbacks to this activity for locking and scoring.
            rotateAnimation.setAnimationListener(this);

            rouletteImage.setAnimation(rotateAnimation);
            rouletteImage.startAnimation(rotateAnimation);
        }
    }

    /**
     * Adds three Facebook banners using one placement string to the fbanner0, fbanner1 and
     * fbanner2 containers. Only the top banner has a listener: onError reveals refresh, and a(Ad)
     * applies the GameDate10 lock to playGameButton.
     */
    public void loadFacebookBanners() {
        fbBannerTop = new com.facebook.ads.AdView(this, "FB_BANNER_PLACEMENT_ID_10", com.facebook.ads.AdSize.e);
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
                // Mirrors the onCreate lock check but also enables the button when open. A missing
                // GameDate10 means open.
                if (coinStore.getValue("GameDate10") != "") {
                    if (dateHelper.getDayStatus(coinStore.getValue("GameDate10")) != 0) {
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

        fbBannerMiddle = new com.facebook.ads.AdView(this, "FB_BANNER_PLACEMENT_ID_10", com.facebook.ads.AdSize.e);
        LinearLayout adContainer2 = (LinearLayout) findViewById(R.id.fbanner1);
        adContainer2.addView(fbBannerMiddle);
        fbBannerMiddle.a();

        fbBannerBottom = new com.facebook.ads.AdView(this, "FB_BANNER_PLACEMENT_ID_10", com.facebook.ads.AdSize.e);
        LinearLayout adContainer3 = (LinearLayout) findViewById(R.id.fbanner2);
        adContainer3.addView(fbBannerBottom);
        fbBannerBottom.a();
    }

    /**
     * Creates a new Facebook interstitial with a listener that logs its callbacks. The a(Ad)
     * override calls b() on the instance fbInterstitial holds at that moment.
     */
    public void loadFacebookInterstitial() {
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, "FB_INTERSTITIAL_PLACEMENT_ID_10");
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
     * Adds a full-width AdMob banner for the given id. Its onAdLoaded sets playGameButton from the
     * GameDate10 lock, and b() hides the refresh control.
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
        // Size and ad unit id are set before loadAd, which requires both.
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (coinStore.getValue("GameDate10") != "") {
                    if (dateHelper.getDayStatus(coinStore.getValue("GameDate10")) != 0) {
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
     * Banner without a listener, so these banners never change play state or the refresh control.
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
     * Ad unit ids come from coinStore under Game1_10, Game1_11 and Game1_12. Only banner2 uses the
     * listener that enables play.
     */
    public void loadAdmobBanners() {
        loadAdmobBannerNoListener((LinearLayout) findViewById(R.id.banner0), coinStore.getValue("Game1_10"));
        loadAdmobBannerNoListener((LinearLayout) findViewById(R.id.banner1), coinStore.getValue("Game1_11"));
        loadAdmobBanner((LinearLayout) findViewById(R.id.banner2), coinStore.getValue("Game1_12"));
    }

    /**
     * Loads both interstitials at once, with ids from coinStore under I1 and I2. The first is
     * shown after a spin and the second from the Up button.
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
     * The Up button shows the second interstitial if loaded. Any menu item finishes the screen
     * before the superclass handles it.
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
