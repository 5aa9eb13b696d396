/*
 * Robolectric tests for the ads, news and notification lists fed by the test server. Each test
 * starts with a freshly logged-in user and builds the activity. rows then waits for the adapter
 * and joins chosen views of each row into one string. The tests also check that tapping the
 * contact and social views starts dial and view intents.
 */
package app.com.mppplay1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.com.mppi31play3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() throws Exception {
        // Every test needs the server running and a logged-in session.
        TestSupport.startServer();
        TestSupport.logInNewUser();
    }

    /** The texts of the given views of each row, once the server's list has arrived. */
    static List<String> rows(Activity activity, int... ids) throws Exception {
        ListView list = activity.findViewById(R.id.list);
        // The adapter is set only when the reply arrives, so once it exists the list is complete.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<String>();
        for (int index = 0; index < list.getAdapter().getCount(); index++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // Each row is inflated anew with a null convertView, so the text comes from the
                // adapter's output rather than from what is on screen.
                TextView text = list.getAdapter().getView(index, null, list).findViewById(id);
                // The separator goes only between views, so a Message and Date row reads message |
                // date.
                row.append(row.length() == 0 ? "" : " | ").append(text.getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void adsListTheirMessagesAndContactNowDialsTheAdvertiser() throws Exception {
        AdsActivity activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
        // Both ad messages come back in the server's order.
        assertEquals(Arrays.asList("Advertise your business here. Call the number above.",
                "Special rates for local shops this month."), rows(activity, R.id.Message));
        // ContactNow starts a dial intent, which opens the dialer without needing a call
        // permission.
        activity.findViewById(R.id.ContactNow).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+91 98100 00099", dial.getData().toString());
    }

    @Test
    public void newsListsMessageAndDateAndItsImagesOpenTheirPages() throws Exception {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        List<String> rows = rows(activity, R.id.Message, R.id.Date);
        // Three news items come back; only the first and last are compared in full.
        assertEquals(3, rows.size());
        assertEquals("Welcome to MPP Play. Spin the wheels every day to collect coins. | 2017-06-01 10:00:00", rows.get(0));
        assertEquals("Payment requests are processed within 7 working days. | 2017-07-01 09:00:00", rows.get(2));
        String[] pages = {"https://social.example/app-page/", "https://video.example/channel/app-channel"};
        int[] images = {R.id.facebook, R.id.youtube};
        // The index pairs each image with its page: facebook first, then youtube.
        for (int index = 0; index < 2; index++) {
            activity.findViewById(images[index]).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[index], view.getData().toString());
        }
    }

    @Test
    public void notificationsListTheUsersOwnAndThoseForAll() throws Exception {
        // The data file addresses one notification to MPP12345678.
        Map<String, String> form = new LinkedHashMap<String, String>();
        // Registers a user with the fixed username, so the server holds the addressee of that
        // notification.
        form.put("Username", TestSupport.encrypted("MPP12345678"));
        form.put("Mobile", TestSupport.encrypted(TestSupport.newMobile()));
        form.put("Password", TestSupport.PASSWORD);
        TestSupport.post(AppConstants.registrationUrl, form);
        // Points the session at that username, so the screen asks for its notifications.
        new SessionManager(RuntimeEnvironment.getApplication()).setUsername("MPP12345678");

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Three rows: the user's own notification plus those for all users, here in date order.
        assertEquals(Arrays.asList("Server maintenance on Sunday from 2 AM to 4 AM. | 2017-06-10 08:00:00",
                "Invite friends with your username as referral code. | 2017-06-20 18:00:00",
                "Your payment request has been accepted. | 2017-07-03 14:10:00"), rows(activity, R.id.Message, R.id.Date));

        // A new login replaces the stored username, so only the two notifications for everyone
        // remain.
        TestSupport.logInNewUser();
        activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(2, rows(activity, R.id.Message).size());
    }
}
