/*
 * Plays every wheel screen: a spin adds one to six coins to the wheel's session key, shows the new
 * total and opens the next screen in the table. The first six wheels have three screens each that
 * share one key and chain into one another, while the last six wheels reopen themselves. Reaching
 * or passing AppConstants.defaultCount stamps the day in the wheel's GameDate key and locks Play
 * until a later day. The total label opens the redeem screen, and the refresh button restarts the
 * screen. The looper's idleFor moves the simulated clock past the spin animation.
 */
package app.com.mppplay1;

import static app.com.mppplay1.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import app.com.mppi31play3.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {
    /** Each wheel screen: its Coin/GameDate key suffix, the screen a spin opens, and its redeem screen. */
    private static final Object[][] SCREENS = {
        {GameActivity.class, "", GameActivity_1.class, RedeemActivity.class},
        {GameActivity_1.class, "", GameActivity_2.class, RedeemActivity.class},
        {GameActivity_2.class, "", GameActivity.class, RedeemActivity.class},
        {GameActivity1.class, "1", GameActivity1_1.class, RedeemActivity1.class},
        {GameActivity1_1.class, "1", GameActivity1_2.class, RedeemActivity1.class},
        {GameActivity1_2.class, "1", GameActivity1.class, RedeemActivity1.class},
        {GameActivity2.class, "2", GameActivity2_1.class, RedeemActivity2.class},
        {GameActivity2_1.class, "2", GameActivity2_2.class, RedeemActivity2.class},
        {GameActivity2_2.class, "2", GameActivity2.class, RedeemActivity2.class},
        {GameActivity3.class, "3", GameActivity3_1.class, RedeemActivity3.class},
        {GameActivity3_1.class, "3", GameActivity3_2.class, RedeemActivity3.class},
        {GameActivity3_2.class, "3", GameActivity3.class, RedeemActivity3.class},
        {GameActivity4.class, "4", GameActivity4_1.class, RedeemActivity4.class},
        {GameActivity4_1.class, "4", GameActivity4_2.class, RedeemActivity4.class},
        {GameActivity4_2.class, "4", GameActivity4.class, RedeemActivity4.class},
        {GameActivity5.class, "5", GameActivity5_1.class, RedeemActivity5.class},
        {GameActivity5_1.class, "5", GameActivity5_2.class, RedeemActivity5.class},
        {GameActivity5_2.class, "5", GameActivity5.class, RedeemActivity5.class},
        {GameActivity6.class, "6", GameActivity6.class, RedeemActivity6.class},
        {GameActivity7.class, "7", GameActivity7.class, RedeemActivity7.class},
        {GameActivity8.class, "8", GameActivity8.class, RedeemActivity8.class},
        {GameActivity9.class, "9", GameActivity9.class, RedeemActivity9.class},
        {GameActivity10.class, "10", GameActivity10.class, RedeemActivity10.class},
        {GameActivity11.class, "11", GameActivity11.class, RedeemActivity11.class},
    };

    /**
     * Built once per test instance; every test reads and writes the wheel keys through it, so
     * values carry from one row to the next within a test.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    @SuppressWarnings("unchecked")
    private static Activity open(Object screen) {
        // The table holds classes as Object, hence the unchecked cast.
        return TestSupport.open((Class<Activity>) screen);
    }

    /** Taps Play and runs the clock past the wheel's animation. */
    private static void spin(Activity activity) {
        activity.findViewById(R.id.play_game).performClick();
        // Five simulated seconds cover the spin animation before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static String startedClass(Activity activity) {
        // Reads and removes the next queued start, so each call sees only the latest launch.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void spinAddsToItsWheelsCoinsAndOpensTheNextScreen() {
        for (Object[] screen : SCREENS) {
            String coinKey = "Coin" + screen[1];
            // Screens in a group share a key, so the earlier total is read again for each row; an
            // empty value counts as zero.
            int before = session.getValue(coinKey).isEmpty() ? 0 : Integer.parseInt(session.getValue(coinKey));
            Activity activity = open(screen[0]);
            Button play = activity.findViewById(R.id.play_game);
            assertTrue(screen[0] + " play enabled", play.isEnabled());
            assertEquals("Play Now", play.getText().toString());
            spin(activity);
            int won = Integer.parseInt(session.getValue(coinKey)) - before;
            // Each spin must add between 1 and 6 coins, e.g. a total going from 4 to 9 wins 5 and
            // passes.
            assertTrue(screen[0] + " won " + won, won >= 1 && won <= 6);
            // The play label shows the stored total after the spin.
            assertEquals(session.getValue(coinKey), text(activity, R.id.play));
            assertEquals(((Class<?>) screen[2]).getName(), startedClass(activity));
        }
    }

    @Test
    public void reachingTheLimitLocksTheWheelUntilALaterDay() {
        for (Object[] screen : SCREENS) {
            // One below the limit, so any win of one or more reaches it.
            session.setValue("Coin" + screen[1], String.valueOf(AppConstants.defaultCount - 1));
            session.setValue("GameDate" + screen[1], "");
            spin(open(screen[0]));
            // A day status of 1 for the stamped date marks the wheel as locked today.
            assertEquals(screen[0] + " locked today", 1, new DateHelper().getDayStatus(session.getValue("GameDate" + screen[1])));

            Activity activity = open(screen[0]);
            Button play = activity.findViewById(R.id.play_game);
            // Reopening on the same day shows the lock: Play is disabled with its next-day text,
            // and the label points to redeem.
            assertFalse(screen[0] + " play disabled", play.isEnabled());
            assertEquals("Now Play Next Day", play.getText().toString());
            assertEquals("Click Here For Redeem Coin", text(activity, R.id.play));

            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            // Stamping yesterday's time in milliseconds makes the lock lapse, so the reopened
            // screen plays again.
            session.setValue("GameDate" + screen[1], Long.toString(yesterday.getTimeInMillis()));
            play = open(screen[0]).findViewById(R.id.play_game);
            assertTrue(screen[0] + " open again", play.isEnabled());
            assertEquals("Play Now", play.getText().toString());
        }
    }

    @Test
    public void coinTotalOpensTheWheelsRedeemScreen() {
        for (Object[] screen : SCREENS) {
            Activity activity = open(screen[0]);
            // Tapping the total label opens the wheel's own redeem screen, which the three screens
            // of a group share.
            activity.findViewById(R.id.play).performClick();
            assertEquals(((Class<?>) screen[3]).getName(), startedClass(activity));
        }
    }

    @Test
    public void refreshRestartsTheScreen() {
        for (Object[] screen : SCREENS) {
            Activity activity = open(screen[0]);
            activity.findViewById(R.id.refresh).performClick();
            // Refresh finishes this screen and starts a new instance of the same class.
            assertTrue(activity.isFinishing());
            assertEquals(((Class<?>) screen[0]).getName(), startedClass(activity));
        }
    }
}
