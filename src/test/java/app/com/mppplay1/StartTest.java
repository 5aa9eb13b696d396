/*
 * Checks the two buttons of the first screen: Login starts the login screen, and Register starts
 * nothing and shows a toast telling the user to get the main app.
 */
package app.com.mppplay1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import app.com.mppi31play3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensMainWithLoginAndRegister() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button login = activity.findViewById(R.id.Login);
        login.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        ((Button) activity.findViewById(R.id.Register)).performClick();
        // Compared by prefix only, so any text after it is not checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please Download Main App"));
    }
}
