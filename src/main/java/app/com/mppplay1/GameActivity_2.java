/*
 * Runs one spin of a prize wheel and adds the result to a coin balance kept in SessionManager,
 * while loading AdMob and Facebook banner and interstitial ads around it. onCreate restores the
 * coin text and the stored GameDate, disables the play button and starts every ad load. The play
 * button is enabled again only from banner load callbacks, which apply the same GameDate day
 * check. A spin from onClickButtonRotation drives a RotateAnimation whose listener is this
 * activity. onAnimationEnd turns the final angle into coins, saves them, may stamp GameDate, then
 * closes this screen and opens GameActivity.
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

public class GameActivity_2 extends AppCompatActivity implements Animation.AnimationListener {

    /**
     * Log output from this screen is tagged with HomeActivity's simple name, not this class's.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();

    SharedPreferences preferences;
    ImageView selectedImage, rouletteImage;
    private ProgressDialog progressDialog;
    private SessionManager sessionManager;
    private j fbInterstitial;

    private com.facebook.ads.g fbBanner0;
    private com.facebook.ads.g fbBanner1;
    private com.facebook.ads.g fbBanner2;

    private Button playButton;
    private TextView playText;
    private DateHelper dateChecker;
    private InterstitialAd endInterstitial, exitInterstitial;
    private Crypto crypto;
    /**
     * Cleared in onAnimationStart and never set back in this class, so one instance of this screen
     * accepts at most one spin.
     */
    boolean canSpin = true;
    /**
     * Number of equal wheel segments used to map the stopped angle to a prize; onCreate replaces
     * it with the "INT NUMBER" preference, which defaults to 6.
     */
    int segments = 6;
    /**
     * Wheel angle in degrees after the last spin, kept in 0..359, so that the next animation
     * starts where the wheel stopped.
     */
    long rotation = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_game);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // session manager
        sessionManager = new SessionManager(getApplicationContext());
        crypto = new Crypto();

        dateChecker = new DateHelper();


        playButton = (Button) findViewById(R.id.play_game);
        playText = (TextView) findViewById(R.id.play);
        // The stored coin count is shown as text when one exists; onAnimationEnd writes the new
        // total back under the same "Coin" key.
        if(sessionManager.getValue("Coin") != "") {
            playText.setText(sessionManager.getValue("Coin"));
        }
       // A non-zero day status from DateHelper for the stored GameDate locks the play button until
       // the next day, and a stored coin count other than "0" turns the coin text into a redeem
       // prompt. The click listener below opens RedeemActivity in every case.
       if(sessionManager.getValue("GameDate") != "") {
            if (dateChecker.getDayStatus(sessionManager.getValue("GameDate")) != 0) {
                if (!sessionManager.getValue("Coin").equals("0")) {
                    playText.setText("Click Here For Redeem Coin");
                }
                playButton.setText("Now Play Next Day");
                playButton.setEnabled(false);
            } else {
                playButton.setText("Play Now");
            }
        }
        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), RedeemActivity.class);
                startActivity(i);
            }
        });
        // This disables the same view that playButton holds, whatever the branch above chose, so
        // the button stays off until onAdLoaded in addBannerWithListener, or the one-argument
        // callback in loadFacebookBanners, enables it.
        findViewById(R.id.play_game).setEnabled(false);


        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);

        preferences = PreferenceManager.getDefaultSharedPreferences(GameActivity_2.this);
        // This is read before any spin, so the prize mapping in onAnimationEnd uses the stored
        // segment count.
        segments = preferences.getInt("INT NUMBER",6);
        // refresh
        (findViewById(R.id.refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing and starting a fresh instance reruns onCreate, which re-reads the
                // session values and requests every ad again.
                finish();
                startActivity(new Intent(getApplicationContext(), GameActivity_2.class));
            }
        });


        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }



                // The ad loaders run last, after playButton and the other views they touch are
                // bound; endInterstitial must exist before onAnimationEnd reads it.
                loadFacebookInterstitial();
                loadFacebookBanners();
                loadAdmobBanners();
                loadAdmobInterstitials();

    }

    /**
     * As soon as the wheel starts turning, the play button is shown and further spins are blocked.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        canSpin = false;
        playButton.setVisibility(View.VISIBLE);
    }
    @Override
    public void onAnimationEnd(Animation animation) {
       // coins won: segment count minus the segment the wheel stopped on
       int segmentWon = segments - (int) Math.floor(rotation / (360.0 / segments));

        loadFacebookInterstitial();
        // The previous balance is parsed from the stored string; Integer.parseInt throws
        // NumberFormatException on text that is not a whole number.
        int coins =0;

        if(sessionManager.getValue("Coin")!="") {
            coins = Integer.parseInt(sessionManager.getValue("Coin"));
        }else{
            coins =0;
        }

        int totalCoins =coins + segmentWon;


        // Reaching AppConstants.defaultCount stamps GameDate with the current time in
        // milliseconds, then sets the button through the same day check that onCreate uses.
        if ( totalCoins >= AppConstants.defaultCount ) {
            Date date = Calendar.getInstance().getTime();
            sessionManager.setValue("GameDate", Long.toString(date.getTime()));

            if(dateChecker.getDayStatus(sessionManager.getValue("GameDate")) != 0) {
                playText.setText("Click Here For Redeem Coin");
                playButton.setText("Now Play Next Day");
                playButton.setEnabled(false);
            } else {
                playButton.setText("Play Now");
                playButton.setEnabled(true);

            }
        }

        // The new total is saved whether or not the threshold was reached, so coins accumulate
        // across spins and restarts.
        sessionManager.setValue("Coin", String.valueOf(totalCoins));
        playText.setText(String.valueOf(totalCoins));

        // The ad is shown only if it has finished loading by now; otherwise nothing is shown and
        // the flow goes on.
        if (endInterstitial.isLoaded()) {
            endInterstitial.show();
        }


        // After every completed spin, this screen closes and GameActivity opens in its place.
        finish();
        startActivity(new Intent(getApplicationContext(), GameActivity.class));


    }
    @Override
    public void onAnimationRepeat(Animation animation) {}


    /**
     * Once canSpin is false this does nothing. A spin turns 3600 degrees plus a random 0..359 from
     * the current angle, pivoting on the image centre. The duration in milliseconds equals the
     * degrees turned, so 3600..3959 ms, decelerating toward the stop.
     */
    public void onClickButtonRotation(View view){
        if (canSpin) {
            //rotate wheel
            Random random = new Random();
            int spinDegrees = 3600 + random.nextInt(360);
            RotateAnimation rotateAnimation = new RotateAnimation(rotation, rotation + spinDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Only the remainder matters for the prize: 3800 % 360 = 200.
            rotation = (rotation + spinDegrees) % 360;
            rotateAnimation.setDuration(spinDegrees);
            // Keeps the wheel drawn at its final angle after the animation ends instead of
            // snapping back.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            // Routes start and end events to this activity's onAnimationStart and onAnimationEnd.
            rotateAnimation.setAnimationListener(this);
            rouletteImage.setAnimation(rotateAnimation);
            rouletteImage.startAnimation(rotateAnimation);


        }
    }


    /**
     * Creates three banners with the same placement id, adds each to its own container and calls
     * a() on each; only the first gets a listener.
     */
    public void loadFacebookBanners() {
        this.fbBanner0 = new com.facebook.ads.g(this, "FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        ((LinearLayout) findViewById(R.id.fbanner0)).addView(this.fbBanner0);
        this.fbBanner0.a();
        this.fbBanner0.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 aAd, com.facebook.ads.c adError) {
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void a(a_2 aAd) {
                if(sessionManager.getValue("GameDate") != "") {
                    if (dateChecker.getDayStatus(sessionManager.getValue("GameDate")) != 0) {

                        playButton.setText("Now Play Next Day");
                        playButton.setEnabled(false);
                    } else {
                        playButton.setText("Play Now");
                        playButton.setEnabled(true);

                    }
                }else{
                    playButton.setText("Play Now");
                    playButton.setEnabled(true);

                }
            }

            @Override
            public void b(a_2 aAd) {
            }

            @Override
            public void c(a_2 aAd) {
            }
        });
        this.fbBanner1 = new com.facebook.ads.g(this, "FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        ((LinearLayout) findViewById(R.id.fbanner1)).addView(this.fbBanner1);
        this.fbBanner1.a();

        this.fbBanner2 = new com.facebook.ads.g(this, "FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        ((LinearLayout) findViewById(R.id.fbanner2)).addView(this.fbBanner2);
        this.fbBanner2.a();

    }


    /**
     * Each call replaces fbInterstitial with a new object, registers the listener below and calls
     * a() on it; onAnimationEnd calls this again.
     */
    public void loadFacebookInterstitial() {
        this.fbInterstitial = new j(this, "FB_INTERSTITIAL_PLACEMENT_ID");

        // Set listeners for the Interstitial Ad
        this.fbInterstitial.a(new l() {
            @Override
            public void d(a_2 aAd) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void e(a_2 aAd) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void a(a_2 aAd, com.facebook.ads.c adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.b());


            }

            @Override
            public void a(a_2 aAd) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // After logging, the one-argument callback calls b() on the same fbInterstitial
                // object.
                fbInterstitial.b();

            }

            @Override
            public void b(a_2 aAd) {
                // Interstitial ad clicked
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void c(a_2 aAd) {
                // Interstitial ad impression logged
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });


        // load the ad
        this.fbInterstitial.a();
    }

    /**
     * Works like addBanner, but also attaches a listener that applies the GameDate check to the
     * play button once this banner loads.
     */
    public void addBannerWithListener(LinearLayout linearLayout, String unitId) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(unitId);

        AdRequest adRequest = new AdRequest.Builder().a();
        linearLayout.addView(adView, params);

        // The AdMob AdView needs both unit id and ad size set before loadAd is called.
        adView.setAdSize(AdSize.e);

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Uses the same day logic as the callback in loadFacebookBanners, so whichever
                // banner reports first sets the button.
                if(sessionManager.getValue("GameDate") != "") {
                    if (dateChecker.getDayStatus(sessionManager.getValue("GameDate")) != 0) {
                        playButton.setText("Now Play Next Day");
                        playButton.setEnabled(false);
                    } else {
                        playButton.setText("Play Now");
                        playButton.setEnabled(true);

                    }
                }else{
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

    private void addBanner(LinearLayout linearLayout, String unitId) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(unitId);

        AdRequest adRequest = new AdRequest.Builder().a();
        linearLayout.addView(adView, params);

        adView.setAdSize(AdSize.e);

        adView.loadAd(adRequest);

    }



    /**
     * Unit ids come from the session keys "Game1_1" to "Game1_3"; only the third banner carries
     * the listener that can enable the play button.
     */
    public void loadAdmobBanners() {
        addBanner((LinearLayout)findViewById(R.id.banner0), sessionManager.getValue("Game1_1"));
        addBanner((LinearLayout)findViewById(R.id.banner1), sessionManager.getValue("Game1_2"));
        addBannerWithListener((LinearLayout)findViewById(R.id.banner2), sessionManager.getValue("Game1_3"));

    }

    /**
     * endInterstitial uses session key "I1" and is shown in onAnimationEnd; exitInterstitial uses
     * "I2" and is shown on the Up button.
     */
    public void loadAdmobInterstitials() {
        endInterstitial = new InterstitialAd(this);
        endInterstitial.setAdUnitId(sessionManager.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().a();
        endInterstitial.loadAd(adRequest);

        exitInterstitial = new InterstitialAd(this);
        exitInterstitial.setAdUnitId(sessionManager.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder().a();
        exitInterstitial.loadAd(adRequest2);
    }
    /**
     * Every menu item finishes the activity; only the Up item also shows exitInterstitial, and
     * only when it has loaded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (exitInterstitial.isLoaded()) {
                exitInterstitial.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }




}
