/*
 * Drives the payment request screen and the my-requests list against the local server, checking
 * the toast each send shows and the row a kept request leaves. Each test starts from a freshly
 * registered, logged-in user for whom 300 coins were posted. The request helper fills fields by
 * view id and taps Update. It then waits on the main looper for a toast newer than any shown
 * before, so an earlier toast can't satisfy it. Two tests check that a pending wait dialog closes:
 * once when a request fails, and once when the list screen is destroyed.
 */
package app.com.mppplay1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import app.com.mppi31play3.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Exact toast text shown when no complete payout detail is given; it is compared character for
     * character, so it must match the app's string including its spacing.
     */
    private static final String FILL = "Fill Atleast 1 Details Properly ('Paytm Mobile No', 'Paypal Email' OR 'Bannk Account') ";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Insertion order is kept, so post writes the fields in this order; the user name goes
        // encrypted, the coin count and counter as plain text.
        Map<String, String> redeem = new LinkedHashMap<String, String>();
        redeem.put("Username", TestSupport.encrypted(TestSupport.logInNewUser()));
        redeem.put("Coin", "300");
        redeem.put("GameCounter", "1");
        TestSupport.post(AppConstants.setGameAmountAllUrl, redeem);
    }

    /** Fills the payment request form with (field id, text) pairs, sends it and returns the toast. */
    private static String request(Object... fields) throws Exception {
        PaymentRequestActivity activity = Robolectric.buildActivity(PaymentRequestActivity.class).setup().get();
        // Arguments alternate view id and text, e.g. (R.id.Amount, "120", R.id.Paytm,
        // "9876543210"); an odd count throws on fields[index + 1].
        for (int index = 0; index < fields.length; index += 2) {
            ((EditText) activity.findViewById((Integer) fields[index])).setText((String) fields[index + 1]);
        }
        // Toasts are counted before the tap so the wait below ends only on a toast produced by
        // this send.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.Update).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aPaytmRequestIsKeptAndListedAsPending() throws Exception {
        assertEquals("Payment request of 120 sent",
                request(R.id.Amount, "120", R.id.Paytm, "9876543210", R.id.Password, TestSupport.PASSWORD));
        MyRequestActivity activity = Robolectric.buildActivity(MyRequestActivity.class).setup().get();
        // One row per request, each joined from the status, message, date and amount views; the
        // fresh user has made only this one request.
        List<String> rows = ListsTest.rows(activity, R.id.Name, R.id.Message, R.id.Date, R.id.Amount);
        assertEquals(1, rows.size());
        // Matches the status Pending, the message, a yyyy-MM-dd HH:mm:ss timestamp and the amount
        // after the currency sign.
        assertTrue(rows.get(0), rows.get(0).matches(
                "Pending \\| Payment request of 120 \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\| \u20b9 120"));
    }

    @Test
    public void aBankAccountOrPaypalEmailAlsoDoesButNothingOrAWrongPasswordDoesNot() throws Exception {
        // No payout detail at all is refused. The next case shows that a five-digit Paytm number,
        // plus bank details without a bank name, still doesn't count.
        assertEquals(FILL, request(R.id.Amount, "50", R.id.Password, TestSupport.PASSWORD));
        assertEquals(FILL, request(R.id.Amount, "50", R.id.Paytm, "98765", R.id.Holdername, "Ravi",
                R.id.Accountno, "12345678", R.id.Ifsc, "SBIN0000001", R.id.Password, TestSupport.PASSWORD));
        // All four bank fields, or a PayPal email alone, are enough; a wrong password is refused
        // with its own message even with valid details.
        assertEquals("Payment request of 50 sent", request(R.id.Amount, "50", R.id.Holdername, "Ravi", R.id.Accountno,
                "12345678", R.id.Ifsc, "SBIN0000001", R.id.Bankname, "State Bank", R.id.Password, TestSupport.PASSWORD));
        assertEquals("Payment request of 60 sent",
                request(R.id.Amount, "60", R.id.PaypalEmail, "ravi@example.com", R.id.Password, TestSupport.PASSWORD));
        assertEquals("Wrong password",
                request(R.id.Amount, "60", R.id.PaypalEmail, "ravi@example.com", R.id.Password, "wrong-password"));
    }

    @Test
    public void aNetworkErrorClosesTheRequestDialogAndTellsTheUser() throws Exception {
        PaymentRequestActivity activity = Robolectric.buildActivity(PaymentRequestActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.Amount)).setText("120");
        ((EditText) activity.findViewById(R.id.Paytm)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.Password)).setText(TestSupport.PASSWORD);
        activity.findViewById(R.id.Update).performClick();
        TestSupport.failRequestsAndExpectTheUserTold();
    }

    @Test
    public void leavingMyRequestsBeforeTheListArrivesClosesItsDialog() throws Exception {
        // Stopping the queue keeps the list request unanswered, so the loading dialog stays up
        // until the screen is torn down.
        AppController.getInstance().getRequestQueue().stop(); // no answer arrives while the screen is open
        ActivityController<MyRequestActivity> screen = Robolectric.buildActivity(MyRequestActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Full teardown from the resumed state must dismiss the dialog the screen opened.
        screen.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }
}
