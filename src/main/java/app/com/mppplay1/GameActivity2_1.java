/*
 * Runs one spin of a roulette wheel and banks the result as coins. onClickButtonRotation starts a
 * random multi-turn rotation, and onAnimationEnd turns the resting angle into a segment number,
 * adds it to the "Coin2" total in SessionManager, and replaces this screen with GameActivity2_2.
 * Once the total reaches AppConstants.defaultCount, the current time is stored under "GameDate2".
 * DateHelper.getDayStatus on that stamp then decides whether Play reads "Play Now" or stays locked
 * until the next day. onCreate sets that label but leaves the button disabled; only the fbBanner0
 * listener and the third AdMob banner's listener enable it.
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

public class GameActivity2_1 extends AppCompatActivity implements Animation.AnimationListener {
    /**
     * Log lines from this screen are tagged with HomeActivity's simple name, so they show up under
     * that tag.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();

    ImageView rouletteImage, selectedImage;
    /**
     * Resting angle of the wheel in degrees, kept in 0..359 after each spin. It is both the start
     * of the next animation and the input to the winning-segment arithmetic.
     */
    long rotationAngle = 0;
    /**
     * Number of equal sectors the circle is divided into; stays 6 unless onCreate reads another
     * value from "INT NUMBER".
     */
    int segmentCount = 6;
    /**
     * Cleared as soon as a rotation starts and never set back here, so this instance accepts one
     * spin only.
     */
    boolean canSpin = true;

    private Crypto rouletteState;
    private DateHelper dayTracker;
    private SessionManager prefStore;
    private Button playGameButton;
    private TextView playText;

    SharedPreferences prefs;
    private ProgressDialog progressDialog;

    private InterstitialAd interstitialAd1;
    private InterstitialAd interstitialAd2;
    private com.facebook.ads.g fbBanner0, fbBanner1, fbBanner2;
    private j fbInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        prefStore = new SessionManager(getApplicationContext());
        rouletteState = new Crypto();
        dayTracker = new DateHelper();

        playGameButton = (Button) findViewById(R.id.play_game);
        playText = (TextView) findViewById(R.id.play);

        // Shows the saved coin total when one exists; otherwise the label keeps its layout text.
        if(prefStore.getValue("Coin2") != "")
        {
            playText.setText(prefStore.getValue("Coin2"));
        }

        // With a stored "GameDate2", getDayStatus decides the state: 0 keeps play open, and any other
        // result locks the button until the next day.
        if (prefStore.getValue("GameDate2") != "") {
            if (dayTracker.getDayStatus(prefStore.getValue("GameDate2")) == 0) {
                playGameButton.setText("Play Now");
            } else {
                // In the locked state a total of "0" keeps the numeric label; any other total
                // swaps it for the redeem prompt.
                if(!prefStore.getValue("Coin2").equals("0")) {
                    playText.setText("Click Here For Redeem Coin");
                }

                playGameButton.setText("Now Play Next Day");
                playGameButton.setEnabled(false);
            }
        }

        // Tapping the coin label opens RedeemActivity2 whether or not play is locked.
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RedeemActivity2.class));
            }
        });

        // The button is disabled after its label was chosen above, so even "Play Now" stays
        // inactive. It becomes active only when a banner listener reruns the day check and enables
        // it.
        findViewById(R.id.play_game).setEnabled(false);

        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);
        prefs = PreferenceManager.getDefaultSharedPreferences(GameActivity2_1.this);
        // Read from the default shared preferences with a fallback of 6. onAnimationEnd divides
        // 360 by this count to size each sector.
        segmentCount = prefs.getInt("INT NUMBER", 6);

        // Refresh finishes this instance and starts a new one, which reruns onCreate and requests
        // every ad again.
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(getApplicationContext(), GameActivity2_1.class));
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Ads are requested last because their listeners use prefStore, dayTracker and
        // playGameButton, which must already be assigned. onAnimationEnd also relies on
        // interstitialAd1 being set here.
        loadFacebookInterstitial();
        loadFacebookBanners();
        loadBanners();
        loadAdmobInterstitials();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Blocks a second spin while the wheel is turning.
        canSpin = false;
        playGameButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Each sector spans 360/segmentCount degrees, and the sector index is counted down from
        // segmentCount. With 6 sectors of 60°, a resting angle of 130 gives floor(130/60) = 2, so
        // segmentWon = 4. Angles 0..59 give 6 and 300..359 give 1, so the result runs from 1 to
        // segmentCount.
        int segmentWon = segmentCount - (int) Math.floor(rotationAngle / (360.0 / segmentCount));
        // Each call builds a new interstitial and overwrites fbInterstitial, so only the instance
        // from the last call stays referenced by the field.
        loadFacebookInterstitial();
        loadFacebookInterstitial();

        int coinValue = segmentWon;
        // With no stored total, the winning number becomes the total. Otherwise "Coin2" is parsed
        // as an int, so it must hold a decimal integer or Integer.parseInt throws
        // NumberFormatException. Example: stored "7" plus a win of 4 gives 11.
        if (prefStore.getValue("Coin2") != "") {
            coinValue = Integer.parseInt(prefStore.getValue("Coin2")) + segmentWon;
        }

        // Reaching the threshold stamps the current epoch milliseconds into "GameDate2"; onCreate
        // and the banner listeners later pass that stamp to getDayStatus. The check right after
        // the write decides whether to lock the button now.
        if (coinValue >= AppConstants.defaultCount) {
            Date date2 = Calendar.getInstance().getTime();
            prefStore.setValue("GameDate2", Long.toString(date2.getTime()));

            if (dayTracker.getDayStatus(prefStore.getValue("GameDate2")) != 0) {
                playText.setText("Click Here For Redeem Coin");
                playGameButton.setText("Now Play Next Day");
                playGameButton.setEnabled(false);
            } else {
                playGameButton.setText("Play Now");
                playGameButton.setEnabled(true);
            }
        }

        // The new total is saved on every spin, threshold or not, before the screen is left.
        prefStore.setValue("Coin2", String.valueOf(coinValue));
        playText.setText(String.valueOf(coinValue));
        // Shown only if the interstitial is already loaded; nothing waits for it.
        if (interstitialAd1.isLoaded()) {
            interstitialAd1.show();
        }

        // Finishing and starting GameActivity2_2 means each instance handles exactly one spin. The
        // running total travels through prefStore rather than the Intent.
        finish();
        startActivity(new Intent(getApplicationContext(), GameActivity2_2.class));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Each spin adds 3600 to 3959 degrees: ten full turns plus a random 0..359. From rest at 0
     * with angle 3730, the wheel animates from 0 to 3730 and rotationAngle becomes 130.
     */
    public void onClickButtonRotation(View v) {
        if (canSpin) {
            Random r = new Random();
            int angle = 3600 + r.nextInt(360);
            RotateAnimation rotate = new RotateAnimation(rotationAngle, rotationAngle + angle,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // Reduced modulo 360 so the next spin starts where this one visually ends and the
            // segment arithmetic sees 0..359.
            rotationAngle = (rotationAngle + angle) % 360;
            // Duration in milliseconds equals the angle, so a spin lasts 3.6 to 3.959 seconds.
            rotate.setDuration(angle);
            // Keeps the wheel drawn at its final angle instead of snapping back to the start.
            rotate.setFillAfter(true);
            rotate.setInterpolator(new DecelerateInterpolator());
            // Routes onAnimationStart and onAnimationEnd to this activity, which is how the spin
            // result is scored.
            rotate.setAnimationListener(this);
            rouletteImage.setAnimation(rotate);
            rouletteImage.startAnimation(rotate);
        }
    }

    //Facebook Banner
    public void loadFacebookBanners() {
        // Each of the three banners goes into its own container, fbanner0 to fbanner2. Only
        // fbBanner0 gets a listener, and that listener drives the Play button and the refresh
        // control.
        fbBanner0 = new com.facebook.ads.g(this, "FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        ((LinearLayout) findViewById(R.id.fbanner0)).addView(fbBanner0);
        fbBanner0.a();
        fbBanner0.setAdListener(new com.facebook.ads.d() {
            // Reruns the day check. No stored "GameDate2" means play is open; otherwise a
            // getDayStatus of 0 enables the button and any other value locks it.
            @Override
            public void a(a_2 ad) {

                if (prefStore.getValue("GameDate2") != "") {
                    if (dayTracker.getDayStatus(prefStore.getValue("GameDate2")) != 0) {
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


            // This callback reveals the refresh control so the user can restart the screen.
            @Override
            public void a(a_2 ad, com.facebook.ads.c error) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b(a_2 ad) {

            }

            @Override
            public void c(a_2 ad) {

            }
        });

        fbBanner1 = new com.facebook.ads.g(this, "FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        ((LinearLayout) findViewById(R.id.fbanner1)).addView(fbBanner1);
        fbBanner1.a();

        fbBanner2 = new com.facebook.ads.g(this, "FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        ((LinearLayout) findViewById(R.id.fbanner2)).addView(fbBanner2);
        fbBanner2.a();
    }

    //Facebook Interstitial
    public void loadFacebookInterstitial() {
        // Each call replaces the field with a fresh instance and listener.
        fbInterstitial = new j(this, "FB_INTERSTITIAL_PLACEMENT_ID");
        fbInterstitial.a(new l() {
            @Override
            public void d(a_2 ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void e(a_2 ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void a(a_2 ad, com.facebook.ads.c adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.b());
            }

            @Override
            public void a(a_2 ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Calls b() through the field, not the ad parameter. If loadFacebookInterstitial
                // has run again since, it acts on the newer instance.
                fbInterstitial.b();
            }

            @Override
            public void b(a_2 ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void c(a_2 ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });

        fbInterstitial.a();
    }

    //AdMob banner
    public void loadAdMobBanner(LinearLayout bannerL, String id) {
        // Full-width AdView for the given unit id, added to the container. Its listener repeats
        // the same day check as fbBanner0's.
        AdView mAdView0 = new AdView(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mAdView0.setAdUnitId(id);
        AdRequest adRequest = new AdRequest.Builder().a();

        bannerL.addView(mAdView0, params);

        mAdView0.setAdSize(AdSize.e);
        mAdView0.loadAd(adRequest);

        // The listener is attached after loadAd is called. onAdLoaded applies the same three-way
        // decision: no date means open, status 0 means open, anything else means locked.
        mAdView0.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (prefStore.getValue("GameDate2") != "") {
                    if (dayTracker.getDayStatus(prefStore.getValue("GameDate2")) != 0) {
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

            // This callback hides the refresh control again.
            @Override
            public void b() {
                findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Same placement as loadAdMobBanner but with no listener, so these banners never touch the
     * Play button.
     */
    private void loadAdMobBannerSimple(LinearLayout bannerL, String id) {
        AdView mAdView0 = new AdView(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mAdView0.setAdUnitId(id);
        AdRequest adRequest = new AdRequest.Builder().a();

        bannerL.addView(mAdView0, params);

        mAdView0.setAdSize(AdSize.e);
        mAdView0.loadAd(adRequest);
    }

    //AdMob banner load
    public void loadBanners() {
        // Unit ids come from the stored keys "Game1_1" to "Game1_3". Only banner2 uses the
        // listener variant that can enable Play.
        loadAdMobBannerSimple((LinearLayout) findViewById(R.id.banner0), prefStore.getValue("Game1_1"));
        loadAdMobBannerSimple((LinearLayout) findViewById(R.id.banner1), prefStore.getValue("Game1_2"));
        loadAdMobBanner((LinearLayout) findViewById(R.id.banner2), prefStore.getValue("Game1_3"));
    }

    //AdMob Interstitials
    public void loadAdmobInterstitials() {
        // Unit ids come from the stored keys "I1" and "I2". interstitialAd1 is shown at the end of
        // a spin and interstitialAd2 on the Up button.
        interstitialAd1 = new InterstitialAd(this);
        interstitialAd1.setAdUnitId(prefStore.getValue("I1"));
        final AdRequest adRequest = new AdRequest.Builder().a();
        interstitialAd1.loadAd(adRequest);

        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(prefStore.getValue("I2"));
        final AdRequest adRequest2 = new AdRequest.Builder().a();
        interstitialAd2.loadAd(adRequest2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item finishes the activity. Home additionally shows interstitialAd2 first
        // when it is loaded.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (interstitialAd2.isLoaded()) {
                    interstitialAd2.show();
                }
                break;
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
