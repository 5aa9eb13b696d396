/*
 * Checks the app's login and settings traffic against the local server. The first screen must copy
 * ad and support settings into the session. A correct mobile and password must open Home and mark
 * the session logged in, while wrong or failed logins leave it logged out. Users are registered
 * directly through the server API and then logged in through LoginTest.submit. The last test calls
 * the server itself to confirm that a wrong API password header gets a refusal and no settings.
 */
package app.com.mppplay1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.FileReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {
    private SessionManager session;

    @Before
    public void setUp() {
        TestSupport.startServer();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void openingTheAppCopiesTheServerSettings() throws Exception {
        Properties settings = new Properties();
        // The file is read relative to the working directory; the app's session values must equal
        // these server-side settings.
        settings.load(new FileReader("stubs/server/server.properties"));
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> session.getValue("MD_Support") != "");
        for (String key : new String[] {"Login1", "Game1_11", "Game1_12", "I9", "Plan_Support", "Technical_Support",
                "Account_Support", "Developer_Support", "MD_Support"}) {
            // Support keys sit under the "support." prefix and the rest under "admob.", e.g.
            // Login1 maps to admob.Login1 and MD_Support to support.MD_Support.
            String name = key.endsWith("_Support") ? "support." + key : "admob." + key;
            assertEquals(key, settings.getProperty(name), session.getValue(key));
        }
    }

    @Test
    public void registeredMobileAndPasswordOpenHome() throws Exception {
        String mobile = TestSupport.newMobile();
        String username = TestSupport.registerUser(mobile, "Login User", "");
        LoginActivity activity = LoginTest.submit(mobile, TestSupport.PASSWORD);
        // Home is started from a server response, so the looper is pumped until an activity launch
        // is queued.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(session.isLoggedIn());
        assertEquals(username, session.getUsername());
        assertEquals(mobile, session.getMobile());

        // A later start goes straight to Home.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Because the session was left logged in above, the launcher screen forwards to Home and
        // finishes itself during setup.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        String mobile = TestSupport.newMobile();
        TestSupport.registerUser(mobile, "Login User", "");
        LoginActivity activity = LoginTest.submit(mobile, "wrong-password");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        // No screen was started and the login screen stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void aNetworkErrorClosesTheLoginDialogAndTellsTheUser() {
        // The login request is still in flight when it is failed below.
        LoginTest.submit(TestSupport.newMobile(), TestSupport.PASSWORD);
        TestSupport.failRequestsAndExpectTheUserTold();
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void aWrongApiPairIsRefused() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.admobAdsUrl).openConnection();
        connection.setRequestMethod("POST");
        // The real API login is paired with a wrong password; the answer must refuse and must
        // contain no ad setting such as Login1.
        connection.setRequestProperty("Login", AppConstants.apiLogin);
        connection.setRequestProperty("Password", "not-the-pair");
        String answer = new String(connection.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(answer, answer.contains("Invalid API credentials"));
        assertFalse(answer.contains("Login1"));
    }
}
