/*
 * Runs one spin of a prize wheel per visit and adds the result to a coin total kept under the
 * Coin1 key, stamping GameDate1 once that total reaches AppConstants.defaultCount. onCreate
 * restores the coin text and play-button label from those keys, disables the play button, and
 * starts the banner and interstitial ad loads; two ad callbacks later re-enable the button
 * depending on GameDate1. A wheel tap runs onClickButtonRotation, whose RotateAnimation reports
 * back through this class as its listener. onAnimationEnd turns the final angle into a prize,
 * saves the new total, may show an interstitial, then finishes and launches GameActivity1.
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
import android.view.ViewGroup;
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
 * Implements Animation.AnimationListener so the wheel's RotateAnimation reports its start and end
 * to this activity, which ties the coin update to the moment the spin stops.
 */
public class GameActivity1_2 extends AppCompatActivity implements Animation.AnimationListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    private com.facebook.ads.g facebookBanner0, facebookBanner1, facebookBanner2;
    private j facebookInterstitial;
    private InterstitialAd interstitialAd1;
    private InterstitialAd interstitialAd2;
    /**
     * Holds the coin total, the GameDate1 stamp and the ad-unit ids this screen reads; the slice
     * count comes from the default SharedPreferences instead.
     */
    private SessionManager prefsStore;
    private DateHelper dayChecker;
    private Crypto spinHelper;
    private TextView coinText;
    private Button playButton;
    private ProgressDialog progressDialog;
    /**
     * Cleared when the spin animation starts so further wheel taps do nothing while it turns; the
     * activity finishes after the spin ends, so one instance spins at most once.
     */
    boolean spinEnabled = true;
    /**
     * Number of wheel slices, replaced in onCreate by the INT NUMBER preference with a default of
     * 6; each slice spans 360 / sliceCount degrees.
     */
    int sliceCount = 6;
    /**
     * Wheel angle in degrees, reduced to 0..359 after each spin so onAnimationEnd can map it to a
     * slice.
     */
    long rotationAngle = 0;
    ImageView selectedImage, rouletteImage;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_game);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        prefsStore = new SessionManager(getApplicationContext());
        spinHelper = new Crypto();
        dayChecker = new DateHelper();
        playButton = (Button) findViewById(R.id.play_game);
        coinText = (TextView) findViewById(R.id.play);
        // show coins in the text view
        if (prefsStore.getValue("Coin1") != "") {
            coinText.setText(prefsStore.getValue("Coin1"));
        }
        // check if date exists and if the date is today
        if (prefsStore.getValue("GameDate1") != "") {
            // A nonzero day status means the limit was reached today, so play stays
            // locked.
            int d = dayChecker.getDayStatus(prefsStore.getValue("GameDate1"));
            // if it is today, reset text and disable play button
            if (d != 0) {
                // The redeem prompt replaces the coin count only when the stored total is not the
                // string 0.
                if (!prefsStore.getValue("Coin1").equals("0")) {
                    coinText.setText("Click Here For Redeem Coin"); // if you have coins.
                }
                playButton.setText("Now Play Next Day");
                playButton.setEnabled(false);
            } else {
                playButton.setText("Play Now");
            }
        }
        // open the redeem screen
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The redeem screen opens without finishing this one, so Back returns here.
                startActivity(new Intent(getApplicationContext(), RedeemActivity1.class));
            }
        });
        // Play stays disabled until the first banner's a(a_2) callback or the third banner's
        // onAdLoaded rechecks GameDate1, so the earlier "Play Now" branch only sets the label.
        findViewById(R.id.play_game).setEnabled(false);
        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sliceCount = prefs.getInt("INT NUMBER", 6);
        // Restarting reruns onCreate and with it every ad load; this control is shown by the first
        // banner's two-argument a callback and hidden by the AdListener's b callback.
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Finishing first means the restarted copy replaces this one rather than stacking
                // above it.
                finish();
                startActivity(new Intent(getApplicationContext(), GameActivity1_2.class));
            }
        });
        // The Up arrow appears only when an action bar exists; its taps reach
        // onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Ad loads start last, after playButton, prefsStore and dayChecker, which their callbacks
        // use, are already set.
        loadFacebookInterstitial();
        loadFacebookBanners();
        loadBanners();
        loadAdmobInterstitials();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Locks out new spins for the length of the animation.
        spinEnabled = false;
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Calculate the prize number
        Integer prizeValue = sliceCount - (int) Math.floor(rotationAngle / (360.0 / sliceCount));
        loadFacebookInterstitial();
        loadFacebookInterstitial();
        // Starts from 0 when Coin1 is empty; a non-numeric stored value makes parseInt throw
        // NumberFormatException.
        int coins = 0;
        if (prefsStore.getValue("Coin1") != "") {
            coins = Integer.parseInt(prefsStore.getValue("Coin1"));
        }
        coins = coins + prizeValue;
        // check if maximum limit reached
        if (coins >= AppConstants.defaultCount) {
            // get current date
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            // store the date
            prefsStore.setValue("GameDate1", Long.toString(date.getTime()));
            // Reads back the epoch-millisecond stamp written just above, which is today's, so play
            // locks.
            int n = dayChecker.getDayStatus(prefsStore.getValue("GameDate1"));
            // check if stored date is today
            if (n != 0) {
                coinText.setText("Click Here For Redeem Coin"); // if you have coins.
                playButton.setText("Now Play Next Day");

                playButton.setEnabled(false);
            } else {
                // Reached only when getDayStatus returns 0 for the stamp just written; play is
                // then re-enabled.
                playButton.setText("Play Now");
                playButton.setEnabled(true);
            }
        }
        // The total is saved whether or not the threshold was reached, so it keeps growing past
        // AppConstants.defaultCount.
        prefsStore.setValue("Coin1", String.valueOf(coins));
        // update the textview to show the updated value
        coinText.setText(String.valueOf(coins));
        // Shows the first interstitial only if its load from onCreate has finished; otherwise the
        // screen moves on without it.
        if (interstitialAd1.isLoaded()) {
            interstitialAd1.show();
        }
    // Finishing before the next launch keeps this used wheel off the back stack, so Back does not
    // return to it.
    finish();
     startActivity(new Intent(getApplicationContext(), GameActivity1.class));

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Adds ten full turns plus 0..359 degrees and animates from the current angle: from 40 with a
     * roll of 200 the wheel turns 40 to 3840.
     */
    public void onClickButtonRotation(View arg0) {
        // check if spin is allowed
        if (spinEnabled) {
            Random random = new Random();
            int degrees = 3600 + random.nextInt(360);

            RotateAnimation animation = new RotateAnimation(
                    rotationAngle,
                    rotationAngle + degrees,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

            // Updated before the animation runs so onAnimationEnd reads the resting angle; in the
            // example 3840 % 360 = 240.
            rotationAngle += degrees;
            rotationAngle = rotationAngle % 360;

            // Duration in milliseconds equals the degrees turned, 3600 to 3959 ms, so every roll
            // averages one degree per millisecond.
            animation.setDuration(degrees);
            // Holds the wheel at its final angle instead of snapping back, so the visible slice
            // matches rotationAngle.
            animation.setFillAfter(true);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(this);
            rouletteImage.setAnimation(animation);
            rouletteImage.startAnimation(animation);
        }
    }

    /**
     * Builds three com.facebook.ads.g views, adds each to its own LinearLayout and calls a() on
     * it; only the first gets a listener, whose callbacks drive the play button and refresh
     * control.
     */
    public void loadFacebookBanners() {
        facebookBanner0 = new com.facebook.ads.g(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.fbanner0);
        adContainer.addView(facebookBanner0);
        facebookBanner0.a();
        facebookBanner0.setAdListener(new com.facebook.ads.d() {
            // Re-derives the play button from GameDate1: with no stamp play is enabled, otherwise
            // getDayStatus chooses between locked and enabled.
            @Override
            public void a(a_2 ad) {
                if (prefsStore.getValue("GameDate1") != "") {
                    int d = dayChecker.getDayStatus(prefsStore.getValue("GameDate1"));
                    if (d != 0) {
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

            // Reveals the refresh control so the user can restart the screen and retry all loads.
            @Override
            public void a(a_2 ad, com.facebook.ads.c adError) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b(a_2 ad) {
            }


            @Override
            public void c(a_2 ad) {
            }
        });

        facebookBanner1 = new com.facebook.ads.g(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adContainer1 = (LinearLayout) findViewById(R.id.fbanner1);
        adContainer1.addView(facebookBanner1);
        facebookBanner1.a();
        facebookBanner2 = new com.facebook.ads.g(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adContainer2 = (LinearLayout) findViewById(R.id.fbanner2);
        adContainer2.addView(facebookBanner2);
        facebookBanner2.a();

    }

    /**
     * Each call builds a new j object and replaces the field; the a(a_2) callback reads the field
     * when it runs, so it calls b() on whichever object the field holds then.
     */
    public void loadFacebookInterstitial() {
        // Instantiate an InterstitialAd object.
        facebookInterstitial = new j(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        facebookInterstitial.a(new l() {

            @Override
            public void d(a_2 ad) {
                Log.e(TAG, "Interstitial ad displayed.");

            }

            @Override
            public void e(a_2 ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }


            @Override
            public void a(a_2 ad, com.facebook.ads.c adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.b());
            }

            @Override
            public void a(a_2 ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                facebookInterstitial.b();
            }

            @Override
            public void b(a_2 ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void c(a_2 ad) {
                Log.d(TAG, "Interstitial ad impression logged!");

            }
        });

        facebookInterstitial.a();

    }

    /**
     * Like addAdView but with an AdListener: onAdLoaded re-evaluates the play button from
     * GameDate1 the same way the first banner's callback does, and b() hides the refresh control.
     */
    public void loadAdmobBanner(LinearLayout layout, String tag) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(tag);
        AdRequest adRequest = new AdRequest.Builder().a();
        layout.addView(adView, p2);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (prefsStore.getValue("GameDate1") != "") {
                    int d = dayChecker.getDayStatus(prefsStore.getValue("GameDate1"));
                    if (d != 0) {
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
            public void b() {
                findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Adds a full-width AdView for the given ad-unit id and loads it with no listener, so its
     * outcome never touches the play button.
     */
    private void addAdView(LinearLayout layout, String tag) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(tag);
        AdRequest adRequest = new AdRequest.Builder().a();
        layout.addView(adView, p2);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
    }

    /**
     * Ad-unit ids come from the Game1_1 to Game1_3 keys; only the third banner gets the listener
     * that can enable play.
     */
    public void loadBanners() {
        addAdView((LinearLayout) findViewById(R.id.banner0), prefsStore.getValue("Game1_1"));
        addAdView((LinearLayout) findViewById(R.id.banner1), prefsStore.getValue("Game1_2"));
        loadAdmobBanner((LinearLayout) findViewById(R.id.banner2), prefsStore.getValue("Game1_3"));
    }

    /**
     * interstitialAd1 is shown when a spin ends and interstitialAd2 on the Up button, so both must
     * be created here in onCreate before either path runs.
     */
    public void loadAdmobInterstitials() {
        interstitialAd1 = new InterstitialAd(this);
        interstitialAd1.setAdUnitId(prefsStore.getValue("I1"));
        AdRequest adRequest1 = new AdRequest.Builder().a();
        interstitialAd1.loadAd(adRequest1);

        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(prefsStore.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder().a();
        interstitialAd2.loadAd(adRequest2);
    }

    // Display an ad when the user taps the Up button.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item finishes the activity; only the Home item first tries the second
        // interstitial, and only if it has loaded.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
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
