/*
 * Robolectric tests that drive the account screens against the test server TestSupport starts:
 * registration, forgot and change password, send query, contact, wallet and level. Each test fills
 * a form with type and pick and clicks its submit view. Because replies arrive asynchronously, it
 * then waits for a started activity, a toast or a filled view. Server state is prepared or checked
 * directly with post. Fresh numbers from newMobile keep tests from colliding with users created
 * earlier.
 */
package app.com.mppplay1;

import static app.com.mppplay1.TestSupport.error;
import static app.com.mppplay1.TestSupport.open;
import static app.com.mppplay1.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import app.com.mppi31play3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Reads the same preferences file the activities write, so values a screen stores are visible
     * here.
     */
    private SessionManager session;

    @Before
    public void setUp() {
        // The server must be running before any activity sends a request.
        TestSupport.startServer();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks an entry from the field's drop-down list, as a person taps it. */
    private static void pick(Activity activity, int id, String item) {
        AutoCompleteTextView field = activity.findViewById(id);
        Adapter adapter = field.getAdapter();
        int position = 0;
        // Searches the adapter in order for the exact item; an absent item keeps the loop going
        // until getItem fails.
        while (!item.equals(adapter.getItem(position))) {
            position++;
        }
        // The drop-down has to be shown and the main looper idled before its list view exists to
        // be clicked.
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Clicking the row, rather than setting the text, runs the field's item-click handling as
        // a tap would. This assumes the row at that position is among the visible children.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Reads fields as name, value, name, value; an odd count throws on the missing value.
     * LinkedHashMap keeps the form order.
     */
    private static JSONObject post(String url, String... fields) throws Exception {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (int index = 0; index < fields.length; index += 2) {
            form.put(fields[index], fields[index + 1]);
        }
        return TestSupport.post(url, form);
    }

    /**
     * Fills every registration field, using a fixed email, India, Gujarat and Surat, and the
     * shared test password, then submits. Callers assert on the returned screen.
     */
    private static RegisterActivity register(String name, String mobile, String refcode) {
        RegisterActivity activity = open(RegisterActivity.class);
        type(activity, R.id.Name, name);
        type(activity, R.id.Mobile, mobile);
        type(activity, R.id.Email, "New.User@mail-2.example.co.in");
        pick(activity, R.id.Country, "India");
        pick(activity, R.id.State, "Gujarat");
        pick(activity, R.id.City, "Surat");
        type(activity, R.id.Password, TestSupport.PASSWORD);
        type(activity, R.id.Refcode, refcode);
        activity.findViewById(R.id.Register).performClick();
        return activity;
    }

    /** Sends the change password form of the logged-in user, from PASSWORD to changed99. */
    private static ChangePasswordActivity changePassword(String confirmation) {
        // Needs a logged-in session, as TestSupport.logInNewUser gives.
        ChangePasswordActivity activity = open(ChangePasswordActivity.class);
        type(activity, R.id.OldPassword, TestSupport.PASSWORD);
        type(activity, R.id.NewPassword, "changed99");
        type(activity, R.id.ConfirmPassword, confirmation);
        activity.findViewById(R.id.Update).performClick();
        return activity;
    }

    private static SendQueryActivity sendQuery(String query) {
        // A fresh mobile and a fixed email leave only the query text to decide validation.
        SendQueryActivity activity = open(SendQueryActivity.class);
        type(activity, R.id.Mobile, TestSupport.newMobile());
        type(activity, R.id.Email, "asker@example.com");
        type(activity, R.id.Query, query);
        activity.findViewById(R.id.SendQuery).performClick();
        return activity;
    }

    @Test
    public void registeringCreatesTheUserOpensHomeAndCountsInTheReferrersLevel() throws Exception {
        // The username registerUser returns becomes the new member's Refcode.
        String referrer = TestSupport.registerUser(TestSupport.newMobile(), "Referrer", "");
        String mobile = TestSupport.newMobile();
        RegisterActivity activity = register("New Member", mobile, referrer);
        // Waits for the registration reply before the started activity is read.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Registration stores the typed mobile in the session.
        assertEquals(mobile, session.getMobile());

        // An API login with the same mobile returns the username the screen saved, so the server
        // and the session agree.
        JSONObject login = post(AppConstants.loginUrl, "Mobile", TestSupport.encrypted(mobile), "Password", TestSupport.PASSWORD);
        assertEquals(session.getUsername(), login.getJSONArray("data").getJSONObject(0).getString("Username"));
        JSONObject level = post(AppConstants.levelByUsernameUrl, "Username", TestSupport.encrypted(referrer));
        // The new member is the referrer's only first-level user, so the One count is 1.
        assertEquals("1", level.getJSONArray("data").getJSONObject(0).getString("One"));
    }

    @Test
    public void registerRefusesAShortNameAndATakenMobile() throws Exception {
        String mobile = TestSupport.newMobile();
        // The error is read with no wait, so the short name is refused on the form before any
        // request is sent.
        RegisterActivity activity = register("Anna", mobile, "");
        assertEquals("Enter Name!", error(activity, R.id.Name));

        // The mobile is registered through the API first, so the second form submission reaches
        // the server's duplicate check.
        TestSupport.registerUser(mobile, "First Owner", "");
        RegisterActivity taken = register("Second Owner", mobile, "");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Mobile already registered", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt opens another screen.
        assertNull(shadowOf(taken).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        String mobile = TestSupport.newMobile();
        TestSupport.registerUser(mobile, "Forgetful User", "");
        // Each pair holds a mobile and the toast expected for it: first a registered number, then
        // a fresh one the server does not know.
        for (String[] sent : new String[][] {{mobile, "Your password has been sent to your registered mobile number"},
                {TestSupport.newMobile(), "Mobile number not registered"}}) {
            // Clears the previous toast, so the wait below sees only this round's reply.
            ShadowToast.reset();
            ForgotPasswordActivity activity = open(ForgotPasswordActivity.class);
            type(activity, R.id.Mobile, sent[0]);
            activity.findViewById(R.id.Update).performClick();
            TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(sent[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aNetworkErrorClosesEachFormsDialogAndTellsTheUser() throws Exception {
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class);
        type(forgot, R.id.Mobile, TestSupport.newMobile());
        forgot.findViewById(R.id.Update).performClick();
        // Submitting first queues the form's request, and the helper then deals with it before the
        // next form is tried.
        TestSupport.failRequestsAndExpectTheUserTold();

        register("New Member", TestSupport.newMobile(), "");
        TestSupport.failRequestsAndExpectTheUserTold();

        // Change password needs a logged-in user, so one is logged in only from this point on.
        TestSupport.logInNewUser();
        changePassword("changed99");
        TestSupport.failRequestsAndExpectTheUserTold();

        sendQuery("My coins from yesterday's wheel are missing from my wallet.");
        TestSupport.failRequestsAndExpectTheUserTold();
    }

    @Test
    public void changePasswordNeedsAMatchingConfirmationThenChangesIt() throws Exception {
        TestSupport.logInNewUser();
        ChangePasswordActivity activity = changePassword("changed98");
        // The mismatch is caught on the form, so the password stays unchanged.
        assertEquals("Confirm Password Not Match!", error(activity, R.id.ConfirmPassword));

        type(activity, R.id.ConfirmPassword, "changed99");
        activity.findViewById(R.id.Update).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // The new password is proven by an API login that uses it.
        JSONObject login = post(AppConstants.loginUrl, "Mobile", TestSupport.encrypted(session.getMobile()), "Password", "changed99");
        assertEquals("succcess", login.getString("status"));
    }

    @Test
    public void contactShowsTheSupportValuesOfTheSettings() throws Exception {
        // The test relies on starting MainActivity to fill the support keys, and it waits until
        // MD_Support is present.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> session.getValue("MD_Support") != "");
        ContactActivity activity = open(ContactActivity.class);
        // views and keys are paired by index, from plan with Plan_Support through md with
        // MD_Support.
        int[] views = {R.id.plan, R.id.technical, R.id.account, R.id.developer, R.id.md};
        String[] keys = {"Plan_Support", "Technical_Support", "Account_Support", "Developer_Support", "MD_Support"};
        for (int index = 0; index < views.length; index++) {
            assertEquals(session.getValue(keys[index]), text(activity, views[index]));
        }
    }

    @Test
    public void sendQueryNeedsFiftyLettersThenSendsIt() throws Exception {
        // This query is below the fifty-letter minimum, so the form refuses it at once.
        SendQueryActivity activity = sendQuery("My coins are missing.");
        assertEquals("Enter your message minimum 50 letters!", error(activity, R.id.Query));

        // This text meets the minimum, so the form sends it.
        type(activity, R.id.Query, "My coins from yesterday's wheel are missing from my wallet.");
        activity.findViewById(R.id.SendQuery).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your query has been sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletShowsTheAmountsTheServerComputes() throws Exception {
        String username = TestSupport.encrypted(TestSupport.logInNewUser());
        // Game amounts of 5 and 7.5 sum to 12.5, which shows as both team and self. The payment
        // request of 4 shows as withdrawal, and last month and paid stay 0.
        post(AppConstants.setGameAmountAllUrl, "Username", username, "Coin", "5", "GameCounter", "1");
        post(AppConstants.setGameAmountAllUrl, "Username", username, "Coin", "7.5", "GameCounter", "2");
        post(AppConstants.paymentRequestUrl, "Username", username, "Amount", "4", "Password", TestSupport.PASSWORD);
        WalletActivity activity = open(WalletActivity.class);
        // paid_amount is the field the test waits on to know the wallet reply has been shown.
        TestSupport.waitFor(() -> text(activity, R.id.paid_amount).length() > 0);
        assertEquals(Arrays.asList("\u20B9 12.5", "\u20B9 12.5", "\u20B9 4", "\u20B9 0", "\u20B9 0"),
                Arrays.asList(text(activity, R.id.team_amount), text(activity, R.id.self_amount),
                        text(activity, R.id.withdrawal_amount), text(activity, R.id.lastmonth_amount), text(activity, R.id.paid_amount)));
    }

    @Test
    public void levelShowsTheCountsAndTheFirstLevelsMembers() throws Exception {
        String user = TestSupport.logInNewUser();
        // Builds a chain: two children of the user, a grandchild under First Child, and a
        // great-grandchild under that. The expected counts are therefore 2, 1 and 1 for the first
        // three levels and 0 for levels four to six.
        String first = TestSupport.registerUser(TestSupport.newMobile(), "First Child", user);
        TestSupport.registerUser(TestSupport.newMobile(), "Second Child", user);
        String grandchild = TestSupport.registerUser(TestSupport.newMobile(), "Grandchild", first);
        TestSupport.registerUser(TestSupport.newMobile(), "Great Grandchild", grandchild);
        LevelActivity activity = open(LevelActivity.class);
        // user6 is the field the test waits on to know the level reply has arrived.
        TestSupport.waitFor(() -> text(activity, R.id.user6).length() > 0);
        assertEquals(Arrays.asList("2", "1", "1", "0", "0", "0"), Arrays.asList(text(activity, R.id.user1),
                text(activity, R.id.user2), text(activity, R.id.user3), text(activity, R.id.user4),
                text(activity, R.id.user5), text(activity, R.id.user6)));

        // Tapping first_level starts LevelItemActivity. The captured intent is then used to build
        // that activity, so it runs with the same extras.
        activity.findViewById(R.id.first_level).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LevelItemActivity.class.getName(), next.getComponent().getClassName());
        LevelItemActivity members = Robolectric.buildActivity(LevelItemActivity.class, next).setup().get();
        ListView list = members.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        List<Object> names = new ArrayList<Object>();
        for (int index = 0; index < list.getAdapter().getCount(); index++) {
            names.add(list.getAdapter().getItem(index));
        }
        // Only the two direct children appear, in the server's order.
        assertEquals(Arrays.asList("First Child", "Second Child"), names);
    }
}
