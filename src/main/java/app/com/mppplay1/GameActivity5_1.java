/*
 * Second wheel stage, opened by GameActivity5 when its spin ends, and it opens GameActivity5_2 in
 * turn. It reads and writes the same Coin5 and GameDate5 keys, so the running total keeps growing
 * from stage to stage, and a threshold reached earlier can leave play locked here. onCreate
 * restores the saved state, disables play and issues the ad requests, and a banner callback
 * decides whether play becomes available. A tap on the wheel runs one decelerating rotation, and
 * this activity scores it in onAnimationEnd, saves the new total, and finishes.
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

public class GameActivity5_1 extends AppCompatActivity implements Animation.AnimationListener {
    /**
     * Log lines carry HomeActivity's simple name as their tag.
     */
    private static final String logTag = HomeActivity.class.getSimpleName();
    ImageView selectedImage, rouletteImage;
    SharedPreferences prefs;
    private ProgressDialog progressDialog;
    private SessionManager prefHelper;
    private Crypto rewardHelper;
    private Button playButton;
    private TextView coinText;
    private DateHelper dateHelper;
    private com.facebook.ads.g fbBanner0, fbBanner1, fbBanner2;
    private j facebookInterstitial;
    private InterstitialAd admobInterstitial1, admobInterstitial2;
    /**
     * Cleared when the animation begins and not restored in this class, so each instance allows
     * one spin.
     */
    boolean canSpin = true;
    /**
     * Segment count is read again in onCreate from the "INT NUMBER" default preference, so it can
     * differ from the default of 6.
     */
    int segmentCount = 6;
    /**
     * Holds the wheel's resting angle, 0..359, between spins. Both the next animation's start and
     * the score depend on it.
     */
    long rotationDegrees = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        //initialise preferences
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        prefHelper = new SessionManager(getApplicationContext());
        rewardHelper = new Crypto();
        dateHelper = new DateHelper();

        playButton = findViewById(R.id.play_game);
        // The coin total view (id play) also opens RedeemActivity5 when clicked.
        coinText = findViewById(R.id.play);

        //set coin text
        if (prefHelper.getValue("Coin5") != "") {
            coinText.setText(prefHelper.getValue("Coin5"));
        }

        //set play next day state if a game date is stored
        if (prefHelper.getValue("GameDate5") != "") {
            // When getDayStatus is nonzero the button reads "Now Play Next Day" and is disabled,
            // and a nonzero coin total is replaced by the redeem prompt.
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

        // Play starts disabled in every case. It is enabled later only by a banner callback or by
        // onAnimationEnd.
        findViewById(R.id.play_game).setEnabled(false);
        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        segmentCount = prefs.getInt("INT NUMBER", 6);

        //refresh button
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting through a new intent resets the wheel angle and canSpin and reloads
                // every ad.
                finish();
                startActivity(new Intent(getApplicationContext(), GameActivity5_1.class));
            }
        });

        //set home button => back
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Ad setup runs after prefHelper and playButton exist, because the ad callbacks and unit
        // ID lookups depend on them.
        loadFacebookInterstitial();
        loadFacebookBanners();
        loadBanners();
        loadInterstitials();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Blocks re-entry, so a second tap during the spin is ignored.
        canSpin = false;
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        //points from the segment the wheel stopped on
        Integer point = segmentCount - (int) Math.floor(rotationDegrees / (360d / segmentCount));

        // Two calls in a row create two instances, and the field keeps the second.
        loadFacebookInterstitial();
        loadFacebookInterstitial();
        // The stored Coin5 string must parse as an int, or parseInt throws NumberFormatException.
        // With nothing stored, the total starts from 0.
        int previousPoint;
        if (prefHelper.getValue("Coin5") != "")
            previousPoint = Integer.parseInt(prefHelper.getValue("Coin5"));
        else
            previousPoint = 0;

        // Example with 6 segments and an angle of 250: 360/6 = 60, floor(250/60) = 4, so point =
        // 2, and a stored 9 gives coins = 11.
        int coins = point + previousPoint;

        // Reaching AppConstants.defaultCount stamps GameDate5 with the current epoch milliseconds
        // and re-evaluates the button from getDayStatus on that fresh stamp.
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

        // The total is saved even when the threshold was not reached, so the next stage and
        // RedeemActivity5 see it.
        prefHelper.setValue("Coin5", String.valueOf(coins));
        coinText.setText(String.valueOf(coins));

        // The interstitial appears only if already loaded. The activity then finishes regardless.
        if (admobInterstitial1.isLoaded()) {
            admobInterstitial1.show();
        }

        // Finishing first keeps this spun wheel off the back stack before GameActivity5_2 opens.
        finish();
        Intent faster = new Intent(getApplicationContext(), GameActivity5_2.class);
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
            // The 3600..3959 range gives at least ten full turns. The same number also sets the
            // duration in milliseconds.
            int duration = base + rand.nextInt(360);
            // Rotation is about the image centre and starts from the saved angle, so the motion
            // joins on from the previous resting position.
            RotateAnimation rotateAnimation = new RotateAnimation(rotationDegrees, rotationDegrees + duration, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            rotationDegrees += duration;
            // Modulo 360 folds the end angle back into 0..359. For example, 0 + 3900 gives 3900 %
            // 360 = 300.
            rotationDegrees %= 360;
            rotateAnimation.setDuration(duration);
            // Fill-after keeps the wheel on its end angle instead of snapping back.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            // This activity receives the animation events that drive scoring.
            rotateAnimation.setAnimationListener(this);
            rouletteImage.setAnimation(rotateAnimation);
            rouletteImage.startAnimation(rotateAnimation);
        }
    }

    //load facebook banner
    public void loadFacebookBanners(){
        // The three banners share one placement ID string, and each is placed in its own fbanner
        // container.
        fbBanner0 = new com.facebook.ads.g(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adContainer0 = findViewById(R.id.fbanner0);
        adContainer0.addView(fbBanner0);
        fbBanner0.a();

        // Only fbBanner0 gets a listener, and it is attached after a() has been called.
        fbBanner0.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(a_2 ad, com.facebook.ads.c error) {
                // The two-argument callback shows the refresh control so the screen can be
                // restarted.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void a(a_2 ad) {
                // Enables play when no game date is stored or getDayStatus returns 0, and
                // disables it otherwise.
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

        // fbBanner1 and fbBanner2 have no listener and so never affect play or refresh.
        fbBanner1 = new com.facebook.ads.g(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adContainer1 = findViewById(R.id.fbanner1);
        adContainer1.addView(fbBanner1);
        fbBanner1.a();

        fbBanner2 = new com.facebook.ads.g(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        LinearLayout adContainer2 = findViewById(R.id.fbanner2);
        adContainer2.addView(fbBanner2);
        fbBanner2.a();
    }

    //load fecebook interstitial
    public void loadFacebookInterstitial() {

        // Each call makes a new instance and overwrites the field.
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
                // Uses the field, not the callback's ad argument, so it acts on the latest
                // instance created.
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

        // Called after the listener is set, so no callback is missed.
        facebookInterstitial.a();
    }

    //load admob banner
    public void loadAdMobBanner(LinearLayout placeholder, String bannerId) {
        // Same banner setup as addAdMobBanner, plus a listener that controls the play button and
        // the refresh control.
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
                // Mirrors the fbBanner0 decision, so whichever banner callback comes last sets the
                // final button state.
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
                // The b callback hides the refresh control.
                findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Adds a banner with no listener, so it has no effect on play.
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
        // Unit IDs come from prefHelper keys Game1_4 to Game1_6. Only the banner2 slot uses the
        // listener-bearing loader.
        addAdMobBanner((LinearLayout) findViewById(R.id.banner0), prefHelper.getValue("Game1_4"));
        addAdMobBanner((LinearLayout) findViewById(R.id.banner1), prefHelper.getValue("Game1_5"));
        loadAdMobBanner((LinearLayout) findViewById(R.id.banner2), prefHelper.getValue("Game1_6"));
    }

    //load interstitial
    public void loadInterstitials() {
        // admobInterstitial1 (key I1) is shown after the spin, and admobInterstitial2 (key I2) on
        // the home action.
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
        // Every menu item finishes the activity. Only home first shows admobInterstitial2, and
        // only when it has loaded.
        if (item.getItemId() == android.R.id.home) {
            if (admobInterstitial2.isLoaded()) {
                admobInterstitial2.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
