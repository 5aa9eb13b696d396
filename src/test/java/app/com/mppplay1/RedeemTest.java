/*
 * Exercises every redeem screen. Each screen shows the coins stored under its wheel's session key,
 * and watching an ad banner long enough redeems those coins into the server-side wallet. Each
 * table row pairs a screen class with that key. The open helper seeds the key, builds the screen
 * and checks the COIN label, then hands back the controller so a test can drive the lifecycle.
 * Time moves with the main looper's idleFor, so countdowns run without real waiting. A redeem
 * shows one dialog and then a toast, zeroes the session key and lands the amount in the wallet.
 */
package app.com.mppplay1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import app.com.mppi31play3.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The twelve redeem screens, each with the coin key of its wheel (GameCounter 25..36 is not kept by the server). */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {
    /**
     * Row i holds the screen whose key is "Coin" followed by i, except row 0, which uses plain
     * "Coin".
     */
    private static final Object[][] SCREENS = {
        {RedeemActivity.class, "Coin"}, {RedeemActivity1.class, "Coin1"}, {RedeemActivity2.class, "Coin2"},
        {RedeemActivity3.class, "Coin3"}, {RedeemActivity4.class, "Coin4"}, {RedeemActivity5.class, "Coin5"},
        {RedeemActivity6.class, "Coin6"}, {RedeemActivity7.class, "Coin7"}, {RedeemActivity8.class, "Coin8"},
        {RedeemActivity9.class, "Coin9"}, {RedeemActivity10.class, "Coin10"}, {RedeemActivity11.class, "Coin11"}};
    private SessionManager session;

    @Before
    public void setUp() {
        TestSupport.startServer();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> open(Object[] screen, String coins) {
        session.setValue((String) screen[1], coins);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup();
        // Lets posted work run so the coin label is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("COIN : " + coins, ((TextView) controller.get().findViewById(R.id.coin)).getText().toString());
        return controller;
    }

    /**
     * Clicks the first child of the given banner container, which must have at least one child.
     */
    private static void tapBanner(Activity activity, int container) {
        ((ViewGroup) activity.findViewById(container)).getChildAt(0).performClick();
    }

    @Test
    public void audienceBannerTapRedeemsTheWheelsCoinsAfterTheCountdown() throws Exception {
        for (int index = 0; index < SCREENS.length; index++) {
            // A new user per screen keeps the wallet read below to this screen's redeem.
            String username = TestSupport.logInNewUser();
            // Values 10 to 21, one per screen, so a wallet amount can only match its own screen's
            // redeem.
            String coins = String.valueOf(10 + index);
            Activity activity = open(SCREENS[index], coins).get();
            int dialogs = ShadowDialog.getShownDialogs().size();
            // Both audience banners are tapped, yet only one extra dialog may appear after the
            // seven simulated seconds.
            tapBanner(activity, R.id.fbanner0);
            tapBanner(activity, R.id.fbanner1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            assertEquals("one redeem for two taps", dialogs + 1, ShadowDialog.getShownDialogs().size());
            TestSupport.waitFor(() -> (coins + " coins added to your wallet").equals(ShadowToast.getTextOfLatestToast()));
            // The screen's session key is reset to "0" once the coins are redeemed.
            assertEquals(SCREENS[index][0].toString(), "0", session.getValue((String) SCREENS[index][1]));
            // Reads this screen's user's wallet and compares the first row's Amount with the
            // redeemed coins.
            assertEquals(coins, TestSupport.post(AppConstants.walletByUsernameUrl, Collections.singletonMap("Username",
                    TestSupport.encrypted(username))).getJSONArray("data").getJSONObject(0).getString("Amount"));
        }
    }

    @Test
    public void closingAnAdmobBannerBeforeFifteenSecondsRedeemsNothing() throws Exception {
        TestSupport.logInNewUser();
        for (Object[] screen : SCREENS) {
            // All screens share one user here, since nothing is expected to reach the wallet.
            Activity activity = open(screen, "9").get();
            tapBanner(activity, R.id.banner2);
            assertEquals("Sorry, Ads Watching Time 15 Seconds", ShadowToast.getTextOfLatestToast());
            // After the countdown, a closed AdMob banner leaves a back-button hint, no dialog and
            // the stored 9 coins.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            assertEquals("Press Back Button", ShadowToast.getTextOfLatestToast());
            assertNull(screen[0].toString(), ShadowDialog.getLatestDialog());
            assertEquals("9", session.getValue((String) screen[1]));
        }
    }

    @Test
    public void leavingDuringTheCountdownRedeemsNothing() throws Exception {
        TestSupport.logInNewUser();
        for (Object[] screen : SCREENS) {
            ActivityController<? extends Activity> controller = open(screen, "12");
            tapBanner(controller.get(), R.id.fbanner1);
            // Destroying the screen during the countdown must stop it: seven simulated seconds
            // later no dialog has opened and the 12 coins remain.
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            assertNull(screen[0].toString(), ShadowDialog.getLatestDialog());
            assertEquals("12", session.getValue((String) screen[1]));
        }
    }
}
