/*
 * Runs a spinning wheel that adds the number of the segment it stops on to a coin total kept in
 * SessionManager, and locks play for the day once the total reaches AppConstants.defaultCount.
 * onClickButtonRotation starts a RotateAnimation with this activity as listener; onAnimationStart
 * blocks further spins, and onAnimationEnd works out the segment from currentRotation, stores
 * coins and possibly GameDate, then finishes and opens GameActivity_1. onCreate leaves the play
 * button disabled; the loaded callbacks of the top placement banner and of the third slot banner
 * enable it, repeating the same GameDate check. Both ad libraries fill banner slots and load
 * interstitials shown at spin end and on the home button.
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

public class GameActivity extends AppCompatActivity implements Animation.AnimationListener {

    private static final String TAG = HomeActivity.class.getSimpleName();


    ImageView selectedImage;
    ImageView rouletteImage;

    // used to know if the roulette is spinning or not
    boolean canSpin = true;

    // number of segment in the image
    int segmentCount = 6;

    // number in degree to make the algorithm for win
    long currentRotation = 0;

    /**
     * Default shared preferences, read only for the segment count; coins and play dates are kept
     * in sessionStore instead.
     */
    SharedPreferences preferences;

    private Crypto utils;

    private ProgressDialog progressDialog;

    private SessionManager sessionStore;

    private TextView coinText;
    private Button playButton;

    private DateHelper dayChecker;

    /**
     * endInterstitial is shown when a spin ends and backInterstitial on the home button;
     * facebookInterstitial is replaced by each loadFacebookInterstitial call.
     */
    private InterstitialAd backInterstitial;
    private com.facebook.ads.g facebookBannerTop, facebookBannerMiddle, facebookBannerBottom;
    private InterstitialAd endInterstitial;
    private j facebookInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        sessionStore = new SessionManager(getApplicationContext());

        utils = new Crypto();

        dayChecker = new DateHelper();

        playButton = (Button) findViewById(R.id.play_game);
        coinText = (TextView) findViewById(R.id.play);


        if (sessionStore.getValue("Coin") != "") {
            coinText.setText(sessionStore.getValue("Coin"));
        }

        // A day status of 0 from DateHelper keeps the "Play Now" label; any other value disables
        // the button and, unless the stored coins are exactly "0", turns the coin text into the
        // redeem prompt.
        if (sessionStore.getValue("GameDate") != "") {
            if (dayChecker.getDayStatus(sessionStore.getValue("GameDate")) == 0) {
                playButton.setText("Play Now");
            } else {
                if (!sessionStore.getValue("Coin").equals("0"))
                    coinText.setText("Click Here For Redeem Coin");
                playButton.setText("Now Play Next Day");
                playButton.setEnabled(false);
            }
        }

        // The coin TextView (id play) doubles as the link to RedeemActivity, which is why it can
        // carry the redeem prompt.
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RedeemActivity.class));
            }
        });

        // Disables the same view as playButton whatever the branch above chose; only the ad-loaded
        // callbacks further down enable it again.
        findViewById(R.id.play_game).setEnabled(false);

        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to 6 when the key "INT NUMBER" is absent; the value is used as the number of
        // equal segments in the winning calculation.
        segmentCount = preferences.getInt("INT NUMBER", 6);

        // Finishing and starting a fresh instance reruns onCreate, which reloads every ad and
        // reapplies the play-button rules.
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(getApplicationContext(), GameActivity.class));
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Ads are loaded last because their callbacks touch playButton and the refresh view, which
        // must already be looked up.
        loadFacebookInterstitial();
        loadFacebookBanners();
        loadAdmobBanners();
        loadAdmobInterstitials();
    }


    @Override
    public void onAnimationStart(Animation animation) {
        // Cleared before any rotation runs, so further clicks do nothing; a new instance starts
        // with it true again.
        canSpin = false;
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * The segment is segmentCount minus the whole number of segment widths in currentRotation:
     * with 6 segments each spans 60 degrees, so 100 degrees gives 6 - floor(1.67) = 5, 0 gives 6
     * and 359 gives 1; since currentRotation stays in 0 to 359 the result is 1 to segmentCount.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        // we calculate the winning segment
        Integer segmentWon = segmentCount - (int) Math.floor(currentRotation / (360.0 / segmentCount));


        // Each call builds a new interstitial object and overwrites the field, so after both calls
        // the field holds the second one.
        loadFacebookInterstitial();
        loadFacebookInterstitial();

        // An empty stored value counts as 0; a stored value that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        int coins = sessionStore.getValue("Coin") != "" ? Integer.parseInt(sessionStore.getValue("Coin")) : 0;
        coins = coins + segmentWon;
        // For example, 8 stored coins plus a win of 5 gives 13; if 13 reaches defaultCount, the
        // current time in milliseconds is stored as GameDate, which later runs compare against.
        if (coins >= AppConstants.defaultCount) {
            Date d = Calendar.getInstance().getTime();
            sessionStore.setValue("GameDate", Long.toString(d.getTime()));
            // Checked again straight away with the fresh timestamp, so the label reflects what
            // DateHelper returns for this moment.
            if (dayChecker.getDayStatus(sessionStore.getValue("GameDate")) == 0) {
                playButton.setText("Play Now");
                playButton.setEnabled(true);
            } else {
                coinText.setText("Click Here For Redeem Coin");
                playButton.setText("Now Play Next Day");
                playButton.setEnabled(false);
            }

        }

        // The new total is saved whether or not the limit was reached.
        sessionStore.setValue("Coin", String.valueOf(coins));
        coinText.setText(String.valueOf(coins));

        if (endInterstitial.isLoaded())
            endInterstitial.show();
        // The screen always moves on to GameActivity_1 after a spin, so the label changes above
        // are seen only briefly.
        finish();
        startActivity(new Intent(getApplicationContext(), GameActivity_1.class));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    /**
     * Does nothing unless canSpin is true. The extra rotation is 3600 to 3959 degrees, ten turns
     * plus 0 to 359, and the same number is used as the duration in milliseconds; for example,
     * from 100 degrees a roll of 3700 animates to 3800, and currentRotation becomes 3800 % 360 =
     * 200.
     */
    public void onClickButtonRotation(View view) {
        if (canSpin) {
            // random number for speed of the rotation
            int randomNumberRotation = new Random().nextInt(360) + 3600;

            // custom rotation animation
            RotateAnimation rotate = new RotateAnimation(
                    currentRotation, currentRotation + randomNumberRotation,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f
            );

            // modulo stuff to make algorithm for result work
            currentRotation = (currentRotation + randomNumberRotation) % 360;

            // add rotation to rotate objectChild we created above
            rotate.setDuration(randomNumberRotation);
            // Keeps the wheel drawn at its end angle rather than snapping back while
            // onAnimationEnd runs.
            rotate.setFillAfter(true);
            rotate.setInterpolator(new DecelerateInterpolator());
            // Wires onAnimationStart and onAnimationEnd above into this spin.
            rotate.setAnimationListener(this);

            // here we start to spin the wheel!
            rouletteImage.setAnimation(rotate);
            rouletteImage.startAnimation(rotate);
        }
    }


    public void loadFacebookBanners() {

        facebookBannerTop = new com.facebook.ads.g(this, "FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        ((LinearLayout) findViewById(R.id.fbanner0)).addView(facebookBannerTop);
        facebookBannerTop.a();
        facebookBannerTop.setAdListener(new com.facebook.ads.d() {

            @Override
            public void a(a_2 ad, com.facebook.ads.c adError) {
                // The two-argument callback of the top banner shows the refresh button so the user
                // can restart the screen.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void a(a_2 ad) {
                // The single-argument callback applies the same GameDate rule as onCreate but
                // enables the button when play is allowed; an empty GameDate means play is open.
                if (sessionStore.getValue("GameDate") != "") {
                    if (dayChecker.getDayStatus(sessionStore.getValue("GameDate")) == 0) {
                        playButton.setText("Play Now");
                        playButton.setEnabled(true);
                    } else {
                        playButton.setText("Now Play Next Day");
                        playButton.setEnabled(false);
                    }
                } else {
                    playButton.setText("Play Now");
                    playButton.setEnabled(true);
                }

            }

            @Override
            public void c(a_2 ad) {

            }

            @Override
            public void b(a_2 ad) {

            }

        });

        // The middle and bottom placements get no listener, so only the top one can enable play or
        // show refresh.
        facebookBannerMiddle = new com.facebook.ads.g(this, "FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        ((LinearLayout) findViewById(R.id.fbanner1)).addView(facebookBannerMiddle);
        facebookBannerMiddle.a();

        facebookBannerBottom = new com.facebook.ads.g(this, "FB_BANNER_PLACEMENT_ID", com.facebook.ads.f.e);
        ((LinearLayout) findViewById(R.id.fbanner2)).addView(facebookBannerBottom);
        facebookBannerBottom.a();
    }

    public void loadFacebookInterstitial() {

        facebookInterstitial = new j(this, "FB_INTERSTITIAL_PLACEMENT_ID");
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
                // Calls b() on the field, which may by then hold a newer object than the one whose
                // callback fired.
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
     * Same banner setup as loadPlainBanner, plus a listener set after loadAd that drives the play
     * button and the refresh view.
     */
    public void loadAdmobBannerWithListener(LinearLayout layout, String id) {
        AdView mAdView = new AdView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mAdView.setAdUnitId(id);

        AdRequest adRequest = new AdRequest.Builder().a();

        layout.addView(mAdView, lp);

        mAdView.setAdSize(AdSize.e);
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Same rule as the top placement listener: an empty GameDate or a day status of 0
                // enables play, any other status disables it.
                if (sessionStore.getValue("GameDate") != "") {
                    if (dayChecker.getDayStatus(sessionStore.getValue("GameDate")) == 0) {
                        playButton.setText("Play Now");
                        playButton.setEnabled(true);
                    } else {
                        playButton.setText("Now Play Next Day");
                        playButton.setEnabled(false);
                    }
                } else {
                    playButton.setText("Play Now");
                    playButton.setEnabled(true);
                }
            }

            @Override
            public void b() {
                // The no-argument b callback hides the refresh button again.
                findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
            }
        });
    }

    private void loadPlainBanner(LinearLayout layout, String id) {
        AdView mAdView = new AdView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mAdView.setAdUnitId(id);

        AdRequest adRequest = new AdRequest.Builder().a();

        layout.addView(mAdView, lp);

        mAdView.setAdSize(AdSize.e);
        mAdView.loadAd(adRequest);
    }

    /**
     * Slots banner0 to banner2 take unit ids from keys Game1_1 to Game1_3; only banner2 gets the
     * listener that can enable play.
     */
    public void loadAdmobBanners() {

        LinearLayout banner0 = (LinearLayout) findViewById(R.id.banner0);
        loadPlainBanner(banner0, sessionStore.getValue("Game1_1"));

        LinearLayout banner1 = (LinearLayout) findViewById(R.id.banner1);
        loadPlainBanner(banner1, sessionStore.getValue("Game1_2"));

        LinearLayout banner2 = (LinearLayout) findViewById(R.id.banner2);
        loadAdmobBannerWithListener(banner2, sessionStore.getValue("Game1_3"));

    }

    /**
     * Both interstitials are requested when the screen opens, so they have the whole spin to
     * finish loading before isLoaded is checked.
     */
    public void loadAdmobInterstitials() {

        endInterstitial = new InterstitialAd(this);
        endInterstitial.setAdUnitId(sessionStore.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().a();
        endInterstitial.loadAd(adRequest);

        backInterstitial = new InterstitialAd(this);
        backInterstitial.setAdUnitId(sessionStore.getValue("I2"));
        AdRequest adRequest1 = new AdRequest.Builder().a();
        backInterstitial.loadAd(adRequest1);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (backInterstitial.isLoaded())
                backInterstitial.show();
        }
        // finish runs for every menu item, not only home; the back interstitial is shown only for
        // home.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
