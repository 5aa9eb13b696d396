/*
 * Shared helpers for the app's Robolectric tests. They start the local server and create users
 * through its HTTP API with the fixed PASSWORD, then mark the session logged in. Tests wait for
 * the app's Volley answers by having the main looper pumped for them. post signs each call with
 * the app's API login pair and returns the JSON reply. failRequestsAndExpectTheUserTold turns
 * every queued request into a network error and checks how the screen reacts. Mobiles and
 * usernames draw numbers from one shared counter, so no two users in a run collide.
 */
package app.com.mppplay1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the server stand-in, seeds users through its API and waits for the app's requests.
 */
final class TestSupport {
    /**
     * Every user that registerUser creates gets this password.
     */
    static final String PASSWORD = "secret12";
    /**
     * Seeded from the clock modulo one million, so numbers differ between runs; each draw
     * increments it atomically, so no two callers get the same value.
     */
    private static final AtomicInteger counter = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private TestSupport() {
    }

    static void startServer() {
        server.MppServer.start();
    }

    /** Runs the main looper until the condition holds, as Volley answers on it. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of real time. The condition is checked after each idle, and the loop sleeps
        // 20 ms between tries.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails only once the deadline has passed and the condition still doesn't hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Opens the screen and lets the ad stand-ins report loaded. */
    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // One idle runs what setup posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Fails the requests in flight as a lost network does; the screen must close its wait dialog and say so. */
    static void failRequestsAndExpectTheUserTold() {
        // The filter only serves to visit every queued request: each one gets an error delivered,
        // and returning false means Volley cancels none of them.
        AppController.getInstance().getRequestQueue().cancelAll(request -> {
            request.deliverError(new VolleyError("offline"));
            return false;
        });
        // Expects the screen to have shown a dialog; getLatestDialog returns null if none was ever
        // shown.
        assertFalse("wait dialog closed", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the field's error text, or null when no error is set.
     */
    static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    static JSONObject post(String url, Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            // Only values are URL-encoded, while keys go as they are; e.g. {Username: "a b", Coin:
            // "300"} becomes Username=a+b&Coin=300.
            body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Every call carries the app's API login pair in the Login and Password headers.
        connection.setRequestProperty("Login", AppConstants.apiLogin);
        connection.setRequestProperty("Password", AppConstants.apiPassword);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A reply that isn't a JSON object makes the JSONObject constructor throw, and an HTTP
        // error status makes getInputStream throw.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    static String encrypted(String value) {
        // Encrypts with a new Crypto and encodes the result for use as a form value.
        return Crypto.encode(new Crypto().encrypt(value));
    }

    static String newMobile() {
        // "98" followed by the counter padded to eight digits, e.g. counter 1234 gives 9800001234.
        return String.format("98%08d", counter.incrementAndGet());
    }

    /** Registers a user through the server's API and returns its username; the password is PASSWORD. */
    static String registerUser(String mobile, String name, String refcode) throws Exception {
        // Draws from the same counter as newMobile, e.g. 1235 gives MPP00001235, so a username and
        // a mobile never share a number.
        String username = String.format("MPP%08d", counter.incrementAndGet());
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("Username", encrypted(username));
        form.put("Mobile", encrypted(mobile));
        form.put("Email", "user@example.com");
        form.put("Name", name);
        form.put("Password", PASSWORD);
        form.put("Country", "India");
        form.put("State", "Gujarat");
        form.put("City", "Surat");
        form.put("Gender", "Male");
        form.put("FcmToken", "");
        form.put("Refcode", refcode);
        // Fails the test unless the server's status field equals exactly this string.
        assertTrue(post(AppConstants.registrationUrl, form).getString("status").equals("succcess"));
        return username;
    }

    /** A registered user whose session is logged in, as LoginActivity leaves it. */
    static String logInNewUser() throws Exception {
        String mobile = newMobile();
        String username = registerUser(mobile, "Test User", "");
        // Writes the logged-in flag, mobile and username straight into the session, skipping the
        // login screen.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLoggedIn(true);
        session.setMobile(mobile);
        session.setUsername(username);
        return username;
    }
}
