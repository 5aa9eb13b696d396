/*
 * Runs a spin-the-wheel round. The segment the wheel lands on is added to a coin total stored
 * under "Coin9", and then the screen relaunches itself for the next spin. onCreate restores that
 * total and the "GameDate9" stamp into the coin text and play button, disables the button, and
 * starts the Facebook and AdMob ad loads; their listeners later re-enable the button unless the
 * stamp's day status is non-zero. onClickButtonRotation starts a rotate animation with this
 * activity as its listener, and onAnimationEnd turns the final angle into a segment, saves the new
 * total and stamps the date once AppConstants.defaultCount is reached.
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
 * Registers itself as the listener of each spin's RotateAnimation, so onAnimationStart and
 * onAnimationEnd below run on this instance when the wheel starts and stops.
 */
public class GameActivity9 extends AppCompatActivity implements Animation.AnimationListener {

    private ProgressDialog progressDialog;
    /**
     * Holds the persisted coin total, the limit timestamp and the ad unit ids; throughout this
     * class a value equal to "" is taken to mean the key is unset.
     */
    private SessionManager prefStore;
    /**
     * Disabled in onCreate; it is enabled again only from the ad listeners or from the
     * zero-day-status branch of onAnimationEnd.
     */
    private Button playGameButton;
    /**
     * Shows either the coin total or a redeem prompt, and any click on it opens RedeemActivity9.
     */
    private TextView coinText;
    private Crypto sessionHelper;
    private DateHelper dateHelper;
    // Banner Ad
    private com.facebook.ads.AdView fbBanner0;
    private com.facebook.ads.AdView fbBanner1;
    private com.facebook.ads.AdView fbBanner2;
    /**
     * interstitialAd is offered after each spin in onAnimationEnd; interstitialAd2 is offered when
     * the action-bar home item is chosen.
     */
    private InterstitialAd interstitialAd;
    private InterstitialAd interstitialAd2;
    // Interstitial Ad
    private com.facebook.ads.InterstitialAd fbInterstitial;
    /**
     * Log lines from this screen carry HomeActivity's simple name as their tag.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();
    SharedPreferences prefs;
    ImageView selectedImage, rouletteImage;

    /**
     * Cleared when a spin animation starts and never set back here; the next spin relies on the
     * fresh instance that onAnimationEnd launches, where it starts as true.
     */
    boolean spinEnabled = true;
    /**
     * Replaced in onCreate by the "INT NUMBER" preference; the 6 here only matters if that key is
     * absent.
     */
    int segmentCount = 6;
    /**
     * Resting angle of the wheel in degrees, kept in 0..359 by the modulo in
     * onClickButtonRotation; each relaunched instance starts it at 0.
     */
    long rotationDegrees = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        prefStore = new SessionManager(getApplicationContext());
        sessionHelper = new Crypto();
        dateHelper = new DateHelper();
        playGameButton = (Button) findViewById(R.id.play_game);
        coinText = (TextView) findViewById(R.id.play);

        // Shows the stored total if one exists; otherwise the layout's own text stays.
        if (prefStore.getValue("Coin9") != "")
        {
            coinText.setText(prefStore.getValue("Coin9"));
        }
        if(prefStore.getValue("GameDate9") != "")
        {
            // A non-zero day status for the stored stamp locks the button with the next-day text
            // and swaps a non-zero total for the redeem prompt; a total of exactly "0" keeps
            // showing the number.
            if (dateHelper.getDayStatus(prefStore.getValue("GameDate9")) != 0)
            {
                if(!prefStore.getValue("Coin9").equals("0"))
                {
                    coinText.setText("Click Here For Redeem Coin");
                }
                playGameButton.setText("Now Play Next Day");
                playGameButton.setEnabled(false);
            }
            else {
                // Only the label changes here; the button is still disabled by the call below
                // until an ad listener enables it.
                playGameButton.setText("Play Now");
            }
        }

        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                startActivity(new Intent(getApplicationContext(), RedeemActivity9.class));
            }
        });
        // Disables the play button whatever the checks above found; the listener on the first
        // Facebook banner and onAdLoaded on the third AdMob banner are what turn it back on.
        findViewById(R.id.play_game).setEnabled(false);



        selectedImage = (ImageView) findViewById(R.id.imageselected);
        rouletteImage = (ImageView) findViewById(R.id.rouletteimage);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The segment count is read from the app's default shared preferences under "INT NUMBER",
        // falling back to 6.
        segmentCount = prefs.getInt("INT NUMBER",6);

        // Refresh finishes this instance and starts a new one, which reruns onCreate and so
        // repeats every ad request and the stored-state checks.
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                GameActivity9.this.finish();
                startActivity(new Intent(getApplicationContext(), GameActivity9.class));
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // All four ad loads start here, after the button was disabled; their callbacks arrive
        // later and drive the button state.
        loadFacebookInterstitial();
        loadFacebookBanners();
        loadAdMobBanners();
        loadAdMobInterstitials();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Blocks further taps on the wheel while it turns, since onClickButtonRotation checks this
        // flag.
        spinEnabled = false;
        playGameButton.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the resting angle to a win from 1 to segmentCount: with 6 segments each spans 60
     * degrees, so an angle of 130 gives floor(130/60)=2 and a win of 6-2=4, while 0..59 wins 6 and
     * 300..359 wins 1.
     */
    public void onAnimationEnd(Animation animation) {
        //Check which segment the pointer is in.
        Integer segmentWon = segmentCount - (int) Math.floor(rotationDegrees / (360.0 / segmentCount));
        loadFacebookInterstitial();

        loadFacebookInterstitial();
        int coin = 0;
        // With no stored total the win starts from 0; a stored value that is not a decimal integer
        // makes parseInt throw NumberFormatException.
        if(prefStore.getValue("Coin9") != "")
             coin = Integer.parseInt(prefStore.getValue("Coin9"));
        int totalCoins = coin + segmentWon;

        // Reaching AppConstants.defaultCount stamps the current time in milliseconds as
        // "GameDate9", which onCreate and the ad listeners of later instances read to decide
        // whether the button may be enabled.
        if(totalCoins >= AppConstants.defaultCount)
        {
            Date date = Calendar.getInstance().getTime();
            prefStore.setValue("GameDate9", Long.toString(date.getTime()));
            // Which label appears depends on how DateHelper rates the stamp written on the line
            // above.
            if (dateHelper.getDayStatus(prefStore.getValue("GameDate9")) != 0)
            {
                coinText.setText("Click Here For Redeem Coin");
                playGameButton.setText("Now Play Next Day");
                playGameButton.setEnabled(false);
            }
            else {
                playGameButton.setText("Play Now");
                playGameButton.setEnabled(true);
            }
        }

        // The total is saved whether or not the limit branch ran; because the activity is
        // relaunched below, this stored value, not the text set next, is what the new screen
        // shows.
        prefStore.setValue("Coin9", String.valueOf(totalCoins));

        coinText.setText(String.valueOf(totalCoins));
        // The interstitial is shown only if its load has already finished; otherwise the spin ends
        // without it.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }

        // Finishing and starting a new GameActivity9 gives a fresh instance with spinEnabled true
        // and rotationDegrees 0, ready for the next spin.
        finish();
        startActivity(new Intent(getApplicationContext(), GameActivity9.class));
    }

    /**
     * No repeat count is set on the spin animation, so there is nothing to handle here.
     */
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Click handler for the wheel; a tap while spinEnabled is false does nothing, so a second
     * animation cannot start mid-spin.
     */
    public void onClickButtonRotation(View view) {
        // fullSpins falls in 3600..3959: ten full turns plus a random 0..359, and only that random
        // part changes where the wheel comes to rest.
        if (spinEnabled) {
            //Randomly determine number of full spins (>10)
            final Random rg = new Random();
            //10 full spins plus a random number of degrees
            final int fullSpins = 3600 + rg.nextInt(360);
            //Create a rotation animation starting from the last degree to the new final degree.
            RotateAnimation rotateAnim = new RotateAnimation(rotationDegrees, rotationDegrees + fullSpins,
                    //Relative to itself.
                    RotateAnimation.RELATIVE_TO_SELF,
                    //X center of rotation in image
                    0.5f,
                    //Relative to itself
                    RotateAnimation.RELATIVE_TO_SELF,
                    //Y center of rotation in image
                    0.5f);

            // The new angle is stored before the animation runs so onAnimationEnd reads the final
            // position: from 0 with fullSpins 3730 the wheel animates 0 to 3730 and
            // rotationDegrees becomes 130.
            rotationDegrees = (rotationDegrees + fullSpins) % 360;

            //Animation duration: one millisecond per degree turned.
            rotateAnim.setDuration(fullSpins);
            //Keep the final rotation after the animation ends.
            rotateAnim.setFillAfter(true);
            //Deaccelerate toward the end of the animation.
            rotateAnim.setInterpolator(new DecelerateInterpolator());
            //Attach Animation Listener
            rotateAnim.setAnimationListener(this);

            // Starting the animation on the wheel image fires onAnimationStart now and
            // onAnimationEnd after fullSpins milliseconds.
            rouletteImage.setAnimation(rotateAnim);
            rouletteImage.startAnimation(rotateAnim);
        }
    }

    /**
     * Adds three Facebook banners sharing one placement id to containers fbanner0 to fbanner2;
     * only the first gets a listener, so only it can enable the button or reveal refresh.
     */
    public void loadFacebookBanners() {
        fbBanner0 = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID_9", com.facebook.ads.AdSize.e);
        LinearLayout adContainer0 = (LinearLayout) findViewById(R.id.fbanner0);
        adContainer0.addView(fbBanner0);
        fbBanner0.a();
        fbBanner0.setAdListener(new com.facebook.ads.AdListener() {
                                    // On load the button is enabled, unless a stored "GameDate9"
                                    // gives a non-zero day status (reached today). No stored date means the
                                    // limit was never hit.
                                    @Override
                                    public void a(Ad ad) {
                                        // Ad loaded callback
                                        if(prefStore.getValue("GameDate9") != "")
                                        {
                                            if (dateHelper.getDayStatus(prefStore.getValue("GameDate9")) != 0)
                                            {
                                                playGameButton.setText("Now Play Next Day");
                                                playGameButton.setEnabled(false);
                                            }
                                            else {
                                                playGameButton.setText("Play Now");
                                                playGameButton.setEnabled(true);
                                            }
                                        }
                                        else {
                                            playGameButton.setText("Play Now");
                                            playGameButton.setEnabled(true);
                                        }
                                    }

                                    // A failure of the first banner makes the refresh control
                                    // visible, and clicking it relaunches the screen.
                                    @Override
                                    public void onError(Ad ad, com.facebook.ads.AdError aderror) {
                                        // Ad error callback
                                        findViewById(R.id.refresh).setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void b(Ad ad) {
                                        // Ad clicked callback
                                    }

                                    @Override
                                    public void c(Ad ad) {

                                    }
                                }
        );

        // The second and third banners carry no listener, so their outcome has no effect on the
        // button.
        fbBanner1 = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID_9", com.facebook.ads.AdSize.e);
        LinearLayout adContainer1 = (LinearLayout) findViewById(R.id.fbanner1);
        adContainer1.addView(fbBanner1);
        fbBanner1.a();

        fbBanner2 = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID_9", com.facebook.ads.AdSize.e);
        LinearLayout adContainer2 = (LinearLayout) findViewById(R.id.fbanner2);
        adContainer2.addView(fbBanner2);
        fbBanner2.a();
    }

    /**
     * Each call builds a new interstitial and replaces the one held in fbInterstitial; its
     * listener logs each callback under TAG.
     */
    public void loadFacebookInterstitial() {
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID_9");
        fbInterstitial.setAdListener(new InterstitialAdListener() {
                              @Override
                              public void d(Ad ad) {
                                  Log.e(TAG, "Interstitial ad displayed.");
                              }
                              @Override
                              public void e(Ad ad) {
                                  Log.e(TAG, "Interstitial ad dismissed.");
                              }
                              @Override
                              public void onError(Ad ad, com.facebook.ads.AdError adError) {
                                  Log.e(TAG, "Interstitial ad failed to load: " + adError.b());
                              }
                              @Override
                              public void a(Ad ad) {
                                  Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                                  fbInterstitial.b();
                              }
                              @Override
                              public void b(Ad ad) {
                                  Log.d(TAG, "Interstitial ad clicked!");
                              }
                              @Override
                              public void c(Ad ad) {
                                  Log.d(TAG, "Interstitial ad impression logged!");
                              }
                          }
        );
        fbInterstitial.a();
    }

    /**
     * Same banner setup as addBannerView, plus a listener that ties this banner's load to the play
     * button.
     */
    public void addAdMobBanner(LinearLayout layout,String id){

        AdView adView = new AdView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(id);
        AdRequest adRequest = new AdRequest.Builder().build();
        layout.addView(adView, params);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
        // onAdLoaded applies the "GameDate9" rule: no stamp or a zero day status enables the
        // button, and a non-zero status disables it with the next-day label.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(prefStore.getValue("GameDate9") != "")
                {
                    if (dateHelper.getDayStatus(prefStore.getValue("GameDate9")) != 0)
                    {
                        playGameButton.setText("Now Play Next Day");
                        playGameButton.setEnabled(false);
                    }
                    else {
                        playGameButton.setText("Play Now");
                        playGameButton.setEnabled(true);
                    }
                }
                else {
                    playGameButton.setText("Play Now");
                    playGameButton.setEnabled(true);
                }
            }

            @Override
            public void b(){
                findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Builds a full-width AdMob banner for the given ad unit id and starts loading it, with no
     * listener attached.
     */
    private void addBannerView(LinearLayout layout,String id){

        AdView adView = new AdView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(id);
        AdRequest adRequest = new AdRequest.Builder().build();
        layout.addView(adView, params);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);

    }
    /**
     * Ad unit ids come from prefStore keys "Game1_10" to "Game1_12"; only banner2 goes through
     * addAdMobBanner and so can enable the play button.
     */
    public void loadAdMobBanners()
    {
        addBannerView((LinearLayout) findViewById(R.id.banner0), prefStore.getValue("Game1_10"));
        addBannerView((LinearLayout) findViewById(R.id.banner1),prefStore.getValue("Game1_11"));
        addAdMobBanner((LinearLayout) findViewById(R.id.banner2), prefStore.getValue("Game1_12"));
    }

    /**
     * Both interstitial unit ids are read from the keys "I1" and "I2" and loaded now, so each may
     * be ready when a spin ends or home is pressed.
     */
    public void loadAdMobInterstitials()
    {
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(prefStore.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(prefStore.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder().build();
        interstitialAd2.loadAd(adRequest2);
    }
    /**
     * Any selected item finishes the screen; for the home item, the second interstitial is shown
     * first if it has loaded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            if(interstitialAd2.isLoaded()) {
                interstitialAd2.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
