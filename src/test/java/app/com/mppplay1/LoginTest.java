/*
 * Robolectric tests of the login form that need no server: the field checks, the forgot password
 * link and the up arrow. submit builds a fresh LoginActivity, types a mobile and a password, and
 * clicks Login, so each call starts from an empty form.
 */
package app.com.mppplay1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.widget.EditText;

import app.com.mppi31play3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static LoginActivity submit(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.Mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.Password)).setText(password);
        activity.findViewById(R.id.Login).performClick();
        return activity;
    }

    @Test
    public void shortMobileOrPasswordIsRefusedOnTheForm() {
        // Five digits fail the ten-digit mobile check, while the password is long enough.
        LoginActivity activity = submit("98765", "secret12");
        assertEquals("Enter 10 Digit Mobile!", ((EditText) activity.findViewById(R.id.Mobile)).getError().toString());

        // With a valid mobile and a five-character password, the error moves to the password field
        // alone.
        activity = submit("9876543210", "12345");
        assertNull(((EditText) activity.findViewById(R.id.Mobile)).getError());
        assertEquals("Enter Minimum 6 Digit Password", ((EditText) activity.findViewById(R.id.Password)).getError().toString());
        // Neither refused login opens another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordOpensItsScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.ForgotPassword).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upArrowClosesTheScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The framework action bar must show the home-as-up arrow.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Clicking android.R.id.home must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
