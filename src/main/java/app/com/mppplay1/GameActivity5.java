/*
 * Runs a single spin of a prize wheel, adds the points of the segment it stops on to a running
 * total saved under the Coin5 key, and then hands off to GameActivity5_1. onCreate shows the saved
 * total and the day lock from prefHelper, disables the play button and starts the ad requests. A
 * banner callback later re-enables play unless GameDate5 is stored and getDayStatus returns
 * nonzero for it. onClickButtonRotation starts a decelerating RotateAnimation with this activity
 * as its listener, and onAnimationEnd scores the final angle. Once the total reaches
 * AppConstants.defaultCount, the current time is saved as GameDate5, which the getDayStatus checks
 * here and in the next stages read.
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

public class GameActivity5 extends AppCompatActivity implements Animation.AnimationListener{
    /**
     * Log lines are tagged with HomeActivity's simple class name, not this class's.
     */
    private static final String logTag = HomeActivity.class.getSimpleName();

    ImageView selectedImage, rouletteImage;
    private ProgressDialog progressDialog;
    SharedPreferences prefs;
    private SessionManager prefHelper;
    private Crypto rewardHelper;
    private Button playButton;
    private TextView coinText;
    private DateHelper dateHelper;
    private com.facebook.ads.g fbBanner0, fbBanner1, fbBanner2;
    private j facebookInterstitial;
    private InterstitialAd admobInterstitial1, admobInterstitial2;
    /**
     * Set to false when the spin animation starts and never set back in this class. Each instance
     * therefore accepts one spin, and onAnimationEnd then finishes it.
     */
    boolean canSpin = true;
    /**
     * Number of equal wheel segments. onCreate overwrites it from the default SharedPreferences
     * key "INT NUMBER", which keeps 6 when the key is absent.
     */
    int segmentCount = 6;
    /**
     * Wheel angle in degrees, kept in 0..359 after each spin. It is both the start angle of the
     * next animation and the input to the segment score.
     */
    long rotationDegrees = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        //initialise preferences
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // prefHelper holds every persisted value this screen reads: Coin5 (the running total),
        // GameDate5 (the lock timestamp) and the ad unit IDs.
        prefHelper = new SessionManager(getApplicationContext());
        rewardHelper = new Crypto();
        dateHelper = new DateHelper();

        playButton = findViewById(R.id.play_game);
        // coinText is the view with id play, which also acts as the link to RedeemActivity5.
        // playButton is play_game.
        coinText = findViewById(R.id.play);

        //set coin text
        if (prefHelper.getValue("Coin5") != "") {
            coinText.setText(prefHelper.getValue("Coin5"));
        }

        //set play next day state if a game date is stored
        if (prefHelper.getValue("GameDate5") != "") {
            // A nonzero status keeps play locked: the button is disabled, and when coins are held
            // the total is swapped for a redeem prompt. With status 0 only the label changes,
            // because the button is disabled again a few lines below anyway.
            if (dateHelper.getDayStatus(prefHelper.getValue("GameDate5")) != 0) {
                if (!prefHelper.getValue("Coin5").equals("0"))
                    coinText.setText("Click Here For Redeem Coin");
                playButton.setText("Now Play Next Day");
                playButton.setEnabled(false);
            } else {
                playButton.setText("Play Now");
            }
        }

        //next page button
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent faster = new Intent(getApplicationContext(), RedeemActivity5.class);
                startActivity(faster);
            }
        });

        // Disables the same view as playButton, whatever state was set above. Only the banner
        // callbacks in loadFacebookBanners and loadAdMobBanner, or onAnimationEnd, enable it
        // again.
        findViewById(R.id.play_game).setEnabled(false);
        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        segmentCount = prefs.getInt("INT NUMBER", 6);

        //refresh button
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing and starting a fresh instance rebuilds the screen. rotationDegrees
                // returns to 0, canSpin to true, and every ad request is sent again.
                finish();
                startActivity(new Intent(getApplicationContext(), GameActivity5.class));
            }
        });

        //set home button => back
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Ads load last so that prefHelper and playButton, which the ad callbacks and unit ID
        // lookups use, are already assigned.
        loadFacebookInterstitial();
        loadFacebookBanners();
        loadBanners();
        loadInterstitials();
    }

    //start animation of wheel
    @Override
    public void onAnimationStart(Animation animation) {
        // Stops further taps from starting another animation while the wheel is turning.
        canSpin = false;
        playButton.setVisibility(View.VISIBLE);
    }

    //check reward of wheel and finish activity after animation is over
    @Override
    public void onAnimationEnd(Animation animation) {
        //points from the segment the wheel stopped on
        Integer point = segmentCount - (int) Math.floor(rotationDegrees / (360d / segmentCount));

        // Each call replaces facebookInterstitial with a new instance and registers a new
        // listener, so after two calls the field holds the second instance.
        loadFacebookInterstitial();
        loadFacebookInterstitial();
        // Coin5 is stored as a decimal string. A non-numeric stored value would make parseInt
        // throw NumberFormatException.
        int previousPoint;
        if (prefHelper.getValue("Coin5") != "")
            previousPoint = Integer.parseInt(prefHelper.getValue("Coin5"));
        else
            previousPoint = 0;

        // Example with 6 segments and rotationDegrees 100: 360/6 = 60, floor(100/60) = 1, so point
        // = 6 - 1 = 5, and a stored 12 gives coins = 17. Because the angle stays in 0..359, point
        // ranges from 1 to segmentCount.
        int coins = point + previousPoint;

        // Once the total reaches AppConstants.defaultCount, the current time in milliseconds is
        // stored as the game date. That same value is passed straight to getDayStatus to set the
        // button state.
        if (coins >= AppConstants.defaultCount) {
            Date date = Calendar.getInstance().getTime();
            prefHelper.setValue("GameDate5", Long.toString(date.getTime()));
            if (dateHelper.getDayStatus(prefHelper.getValue("GameDate5")) != 0) {
                coinText.setText("Click Here For Redeem Coin");
                playButton.setText("Now Play Next Day");
                playButton.setEnabled(false);
            } else {
                playButton.setText("Play Now");
                playButton.setEnabled(true);
            }
        }

        // The new total is saved whether or not the threshold was reached, so GameActivity5_1
        // starts from it.
        prefHelper.setValue("Coin5", String.valueOf(coins));
        coinText.setText(String.valueOf(coins));

        // admobInterstitial1 is shown only if its load has already finished. Otherwise nothing is
        // shown and the flow moves straight on.
        if (admobInterstitial1.isLoaded()) {
            admobInterstitial1.show();
        }

        // Finishing before starting GameActivity5_1 drops this wheel from the back stack, so Back
        // does not return to a wheel that has already been spun.
        finish();
        Intent faster = new Intent(getApplicationContext(), GameActivity5_1.class);
        startActivity(faster);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    //wheel position and animation starter
    public void onClickButtonRotation(View v) {
        if (canSpin) {
            int base = 3600;
            Random rand = new Random();
            // duration is 3600 plus 0..359, so 3600..3959. It is used both as the degrees of turn
            // (ten full turns plus a random remainder) and as milliseconds of animation time.
            int duration = base + rand.nextInt(360);
            // The pivot is the image centre (0.5 of its own width and height). Starting from
            // rotationDegrees makes the wheel continue from the angle where the last spin left it.
            RotateAnimation rotateAnimation = new RotateAnimation(rotationDegrees, rotationDegrees + duration, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            rotationDegrees += duration;
            // Taking the angle modulo 360 keeps it in 0..359. For example, starting from 0 with a
            // duration of 3700, the wheel ends at 3700 % 360 = 100 degrees.
            rotationDegrees %= 360;
            rotateAnimation.setDuration(duration);
            // Holding the last frame leaves the wheel visibly resting on the segment that gets
            // scored.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            // Registering this activity sends the start and end events to onAnimationStart and
            // onAnimationEnd.
            rotateAnimation.setAnimationListener(this);
            rouletteImage.setAnimation(rotateAnimation);
            rouletteImage.startAnimation(rotateAnimation);
        }
    }

    //load facebook banner
    public void loadFacebookBanners(){
        // All three banners use the same placement ID string and f.e argument. Each is added to
        // its own fbanner container before a() is called on it.
        fbBanner0 = new com.facebook.ads.g(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adContainer0 = findViewById(R.id.fbanner0);
        adContainer0.addView(fbBanner0);
        fbBanner0.a();

        // The listener is attached after fbBanner0.a() is called. fbBanner0 is the only one of the
        // three banners that gets a listener.
        fbBanner0.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 ad, com.facebook.ads.c error) {
                // The two-argument callback, which also receives a com.facebook.ads.c value, makes
                // the refresh control visible so the screen can be restarted.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void a(a_2 ad) {
                // One of two places that enable the play button. Play is allowed when no game date
                // is stored or getDayStatus returns 0.
                if (prefHelper.getValue("GameDate5") != "") {
                    if (dateHelper.getDayStatus(prefHelper.getValue("GameDate5")) != 0) {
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
            public void b(a_2 ad) {

            }

            @Override
            public void c(a_2 ad) {

            }
        });

        // fbBanner1 and fbBanner2 have no listener, so their outcome never touches the play button
        // or the refresh control.
        fbBanner1 = new com.facebook.ads.g(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adContainer1 = findViewById(R.id.fbanner1);
        adContainer1.addView(fbBanner1);
        fbBanner1.a();

        fbBanner2 = new com.facebook.ads.g(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adContainer2 = findViewById(R.id.fbanner2);
        adContainer2.addView(fbBanner2);
        fbBanner2.a();
    }

    //load facebook interstitial
    public void loadFacebookInterstitial() {

        // A new instance is created on every call. The listener below mostly logs, except for the
        // one-argument a callback.
        facebookInterstitial = new j(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");

        facebookInterstitial.a(new l() {
            @Override
            public void d(a_2 ad) {
                Log.e(logTag, "Interstitial ad displayed.");
            }

            @Override
            public void e(a_2 ad) {
                Log.e(logTag, "Interstitial ad dismissed.");
            }

            @Override
            public void a(a_2 ad, com.facebook.ads.c error) {
                Log.e(logTag, "Interstitial ad failed to load: " + error.b());
            }

            @Override
            public void a(a_2 ad) {
                Log.d(logTag, "Interstitial ad is loaded and ready to be displayed!");
                // The callback reads the field when it runs, so it calls b() on the most recently
                // created instance.
                facebookInterstitial.b();
            }

            @Override
            public void b(a_2 ad) {
                Log.d(logTag, "Interstitial ad clicked!");
            }

            @Override
            public void c(a_2 ad) {
                Log.d(logTag, "Interstitial ad impression logged!");
            }
        });

        // a() is called only after the listener is registered, so none of the listener's callbacks
        // are set too late.
        facebookInterstitial.a();
    }

    //load admob banner
    public void loadAdMobBanner(LinearLayout placeholder, String bannerId) {
        // Builds a full-width, wrap-content AdView for the given unit ID. Unlike addAdMobBanner,
        // it attaches a listener that drives the play button and the refresh control.
        final AdView adView = new AdView(this);
        LinearLayout.LayoutParams lParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(bannerId);
        AdRequest adRequest = new AdRequest.Builder()
                .a();
        placeholder.addView(adView, lParams);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Applies the same decision as the fbBanner0 callback. Whichever banner reports
                // first sets the button state, and a later one applies it again.
                if (prefHelper.getValue("GameDate5") != "") {
                    if (dateHelper.getDayStatus(prefHelper.getValue("GameDate5")) != 0) {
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
                // The b callback hides refresh, the opposite of the fbBanner0 two-argument
                // callback, which shows it.
                findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Identical to loadAdMobBanner but with no listener, so these banners never change the button
     * or the refresh control.
     */
    private void addAdMobBanner(LinearLayout placeholder, String bannerId) {
        final AdView adView = new AdView(this);
        LinearLayout.LayoutParams lParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(bannerId);
        AdRequest adRequest = new AdRequest.Builder()
                .a();
        placeholder.addView(adView, lParams);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
    }

    public void loadBanners() {
        // Ad unit IDs come from the prefHelper keys Game1_4 to Game1_6. Only banner2 goes through
        // loadAdMobBanner and can enable play.
        addAdMobBanner((LinearLayout) findViewById(R.id.banner0), prefHelper.getValue("Game1_4"));
        addAdMobBanner((LinearLayout) findViewById(R.id.banner1), prefHelper.getValue("Game1_5"));
        loadAdMobBanner((LinearLayout) findViewById(R.id.banner2), prefHelper.getValue("Game1_6"));
    }

    //load interstitial
    public void loadInterstitials() {
        // Both interstitials start loading here, with unit IDs from I1 and I2. admobInterstitial1
        // is shown after a spin, and admobInterstitial2 on the home action.
        admobInterstitial1 = new InterstitialAd(this);
        admobInterstitial1.setAdUnitId(prefHelper.getValue("I1"));
        final AdRequest request1 = new AdRequest.Builder()
                .a();
        admobInterstitial1.loadAd(request1);

        admobInterstitial2 = new InterstitialAd(this);
        admobInterstitial2.setAdUnitId(prefHelper.getValue("I2"));
        final AdRequest request2 = new AdRequest.Builder()
                .a();
        admobInterstitial2.loadAd(request2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item finishes the activity. Only the home item first tries to show
        // admobInterstitial2, and only if it has loaded.
        if (item.getItemId() == android.R.id.home) {
            if (admobInterstitial2.isLoaded()) {
                admobInterstitial2.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
