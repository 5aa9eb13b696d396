/*
 * Runs a prize wheel whose landing section is added to a coin total stored under the Coin6 key of
 * SessionManager. onCreate restores the total and the GameDate6 lock, keeps the play button
 * disabled until an ad-load callback turns it on, and starts the Facebook and AdMob loads. A spin
 * is a RotateAnimation reported back to this activity; when it ends the angle is scored, the total
 * saved, today's date possibly stored as the lock, the first interstitial shown if ready, and this
 * activity restarted. Tapping the total opens RedeemActivity6.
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

public class GameActivity6 extends AppCompatActivity implements Animation.AnimationListener {

    /**
     * Log tag is HomeActivity's simple class name, so messages from this screen appear under that
     * name.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();
    ImageView selectedImage, rouletteImage;
    /**
     * Gate for onClickButtonRotation: cleared when the animation starts and never set back here;
     * the restart at the end of a spin brings a fresh instance where it is true.
     */
    boolean canSpin;
    SharedPreferences prefs;
    /**
     * Number of equal wheel sections; overwritten in onCreate from the "INT NUMBER" preference,
     * default 6.
     */
    int sectionCount;
    private ProgressDialog progressDialog;
    private SessionManager sharedPrefsHelper;
    private Button playButton;
    private TextView playLabel;
    private DateHelper dayChecker;
    private Crypto appConfig;
    /**
     * Angle in degrees held in 0..359 after a spin; onAnimationEnd turns it into the coin win.
     */
    long rotationDegrees;
    private com.facebook.ads.g fbBanner0;
    private com.facebook.ads.g fbBanner1;
    private com.facebook.ads.g fbBanner2;
    private j fbInterstitial;
    private InterstitialAd interstitialAd1;
    private InterstitialAd interstitialAd2;


    public GameActivity6() {
        canSpin = true;
        sectionCount = 6;
        rotationDegrees = 0;
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        sharedPrefsHelper = new SessionManager(getApplicationContext());
        appConfig = new Crypto();
        dayChecker = new DateHelper();
        playButton = (Button) findViewById(R.id.play_game);
        playLabel = (TextView) findViewById(R.id.play);
        // Restores the saved total into the label that doubles as the link to the redeem screen.
        if (sharedPrefsHelper.getValue("Coin6") != ""){
            playLabel.setText(sharedPrefsHelper.getValue("Coin6"));
        }
        if (sharedPrefsHelper.getValue("GameDate6") != ""){
            // When the stored date gets a non-zero getDayStatus, play stays locked and the label
            // asks to redeem, unless the total is exactly "0".
            if (dayChecker.getDayStatus(sharedPrefsHelper.getValue("GameDate6")) != 0){
                if (!sharedPrefsHelper.getValue("Coin6").equals("0")){
                    playLabel.setText("Click Here For Redeem Coin");
                }
                playButton.setText("Now Play Next Day");
                playButton.setEnabled(false);
            } else {
                playButton.setText("Play Now");
            }
        }

        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), RedeemActivity6.class));
            }
        });

        // Always disabled at this point, even on the Play Now path; the first Facebook banner's
        // listener or the last AdMob banner's onAdLoaded enables it later after repeating the lock
        // check.
        findViewById(R.id.play_game).setEnabled(false);

        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Section count comes from the default SharedPreferences, not from SessionManager.
        sectionCount = prefs.getInt("INT NUMBER", 6);
        // Refresh closes and relaunches this screen, rereading saved state and reloading all ads.
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                startActivity(new Intent(getApplicationContext(),
                        GameActivity6.class));
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Started last because the ad callbacks touch playButton, sharedPrefsHelper and
        // dayChecker, all set above.
        loadFbInterstitial();
        loadFbBanners();
        loadAdMobBanners();
        loadInterstitialAds();
    }

    public void onAnimationStart(Animation a) {
        canSpin = false;
        playButton.setVisibility(View.VISIBLE);
    }

    public void onAnimationRepeat(Animation a) {
    }

    public void onAnimationEnd(Animation a) {
        // Coins won: sections counted back from the wheel's final angle
        Integer segmentWon = sectionCount - (int) Math.floor(rotationDegrees / (360.0 / sectionCount));
        loadFbInterstitial();
        loadFbInterstitial();
        // Parses the saved total, which must be integer text as written below or Integer.parseInt
        // throws; e.g. stored 44 plus 2 won gives 46.
        int count = sharedPrefsHelper.getValue("Coin6") != "" ? Integer.parseInt(sharedPrefsHelper.getValue("Coin6")) : 0;
        count = count + segmentWon;
        // The date is written only once the threshold is reached, and that stored date is what
        // locks the button for the rest of that day.
        if (count >= AppConstants.defaultCount){
            // Current time in epoch milliseconds is saved as GameDate6 and immediately checked to
            // set the button state.
            Date currentDate = Calendar.getInstance().getTime();
            sharedPrefsHelper.setValue("GameDate6", Long.toString(currentDate.getTime()));
            if (dayChecker.getDayStatus(sharedPrefsHelper.getValue("GameDate6")) != 0){
                playLabel.setText("Click Here For Redeem Coin");
                playButton.setText("Now Play Next Day");
                playButton.setEnabled(false);
            } else {
                playButton.setText("Play Now");
                playButton.setEnabled(true);
            }
        }
        // The new total is stored on every spin, so coins keep adding up until redeemed.
        sharedPrefsHelper.setValue("Coin6", String.valueOf(count));
        playLabel.setText(String.valueOf(count));
        // Interstitial one appears only if it has finished loading by the time the spin ends.
        if(interstitialAd1.isLoaded()) {
            interstitialAd1.show();
        }
        // Relaunches this same activity, so each instance spins once and the next starts again at
        // angle 0.
        finish();
        startActivity(new Intent(getApplicationContext(), GameActivity6.class));
    }

    /**
     * Spin click handler; does nothing after a spin has begun.
     */
    public void onClickButtonRotation(View view) {
        if (canSpin) {
            Random r = new Random();
            // Ten whole turns plus a random 0..359 extra, i.e. 3600 to 3959 degrees, where only
            // the extra changes the outcome.
            long randomRotation = r.nextInt(360) + 3600;
            // Turns the image about its own centre.
            RotateAnimation rotate = new RotateAnimation(rotationDegrees, rotationDegrees + randomRotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Stored as the end angle modulo 360 before the animation runs, e.g. 0 + 3850 gives
            // 250, which onAnimationEnd scores.
            rotationDegrees = (rotationDegrees + randomRotation) % 360;
            // One millisecond per degree, so a spin takes 3.6 to 3.959 seconds.
            rotate.setDuration(randomRotation);
            // Leaves the wheel at its final angle after the animation instead of resetting.
            rotate.setFillAfter(true);
            rotate.setInterpolator(new DecelerateInterpolator());
            // This activity gets the start and end callbacks that lock the wheel and score it.
            rotate.setAnimationListener(this);
            rouletteImage.setAnimation(rotate);
            rouletteImage.startAnimation(rotate);
        }
    }

    /**
     * Places Facebook banners in fbanner0, fbanner1 and fbanner2; only the first has a listener
     * that changes the play button or refresh control.
     */
    public void loadFbBanners(){
        fbBanner0 = new com.facebook.ads.g(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adView0 = (LinearLayout) findViewById(R.id.fbanner0);
        adView0.addView(fbBanner0);
        fbBanner0.a();
        fbBanner0.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 ad) {
                // Repeats onCreate's GameDate6 lock check, but also enables the button when
                // unlocked or when no date exists.
                if(sharedPrefsHelper.getValue("GameDate6") != ""){
                    if (dayChecker.getDayStatus(sharedPrefsHelper.getValue("GameDate6")) != 0){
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
            public void a(a_2 ad, com.facebook.ads.c adError) {
                // Banner error shows the refresh control so the screen can be relaunched.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }
            @Override
            public void b(a_2 ad) {
            }
            @Override
            public void c(a_2 ad) {
            }
        });
        fbBanner1 = new com.facebook.ads.g(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adView1 = (LinearLayout) findViewById(R.id.fbanner1);
        adView1.addView(fbBanner1);
        fbBanner1.a();
        fbBanner2 = new com.facebook.ads.g(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adView2 = (LinearLayout) findViewById(R.id.fbanner2);
        adView2.addView(fbBanner2);
        fbBanner2.a();
    }

    /**
     * A new interstitial replaces the field on each call; the listener's a(a_2) callback calls b()
     * on the instance the field refers to at that time.
     */
    public void loadFbInterstitial(){
        fbInterstitial = new j(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        fbInterstitial.a(new l() {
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
                fbInterstitial.b();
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
        fbInterstitial.a();
    }

    /**
     * Adds an AdMob banner whose onAdLoaded reapplies the GameDate6 lock to the play button and
     * whose b() hides refresh.
     */
    public void addAdMobBannerWithListener(LinearLayout linLayout, String strAdUnitID) {
        AdView adMobView = new AdView(this);
        LinearLayout.LayoutParams lpAdView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adMobView.setAdUnitId(strAdUnitID);
        AdRequest myAdRequest = new AdRequest.Builder().a();
        linLayout.addView(adMobView, lpAdView);
        adMobView.setAdSize(AdSize.e);
        adMobView.loadAd(myAdRequest);
        adMobView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (sharedPrefsHelper.getValue("GameDate6") != ""){
                    if (dayChecker.getDayStatus(sharedPrefsHelper.getValue("GameDate6")) != 0){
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
     * Full-width AdMob banner added to the container and loaded for the given unit id, without a
     * listener.
     */
    private void addAdMobBanner(LinearLayout linLayout, String strAdUnitID) {
        AdView adMobView = new AdView(this);
        LinearLayout.LayoutParams lpAdView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adMobView.setAdUnitId(strAdUnitID);
        AdRequest myAdRequest = new AdRequest.Builder().a();
        linLayout.addView(adMobView, lpAdView);
        adMobView.setAdSize(AdSize.e);
        adMobView.loadAd(myAdRequest);
    }

    /**
     * Banner unit ids are read from SessionManager keys Game1_7 to Game1_9; only the third uses
     * the listener that can enable play.
     */
    public void loadAdMobBanners() {
        LinearLayout linLayout1 = (LinearLayout) findViewById(R.id.banner0);
        LinearLayout linLayout2 = (LinearLayout) findViewById(R.id.banner1);
        LinearLayout linLayout3 = (LinearLayout) findViewById(R.id.banner2);

        addAdMobBanner(linLayout1, sharedPrefsHelper.getValue("Game1_7"));
        addAdMobBanner(linLayout2, sharedPrefsHelper.getValue("Game1_8"));
        addAdMobBannerWithListener(linLayout3, sharedPrefsHelper.getValue("Game1_9"));
    }

    /**
     * Two AdMob interstitials from keys I1 and I2: the first is shown after a spin, the second on
     * the home button.
     */
    public void loadInterstitialAds(){
        interstitialAd1 = new InterstitialAd(this);
        interstitialAd1.setAdUnitId(sharedPrefsHelper.getValue("I1"));
        AdRequest myAdRequest = new AdRequest.Builder().a();
        interstitialAd1.loadAd(myAdRequest);

        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(sharedPrefsHelper.getValue("I2"));
        AdRequest myAdRequest2 = new AdRequest.Builder().a();
        interstitialAd2.loadAd(myAdRequest2);
    }

    /**
     * Any menu item finishes the screen; the home button first shows the second interstitial if it
     * has loaded.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && interstitialAd2.isLoaded()) {
            interstitialAd2.show();
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
