/*
 * Walks through ordering from the two product lists. Each list loads its rows from the local
 * server, and tapping the second row opens the order screen with that product's amount. The order
 * screen validates its fields before sending. Invalid input must leave an error on the field and
 * send nothing, which shows as the absence of any toast. A valid send ends in the server's
 * confirmation toast. A logged-in user is created before each test, and the last test fails each
 * send to check that the wait dialog closes.
 */
package app.com.mppplay1;

import static app.com.mppplay1.TestSupport.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.com.mppi31play3.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.logInNewUser();
    }

    /** Taps the list's second row and opens the screen it starts. */
    private static <T extends Activity> T buy(Activity list, Class<T> screen) throws Exception {
        // The adapter is set only after the list arrives from the server, so rows can't be read
        // before this wait.
        ListView view = list.findViewById(R.id.list);
        TestSupport.waitFor(() -> view.getAdapter() != null);
        // Builds row 1 (the second product) straight from the adapter and clicks it, which queues
        // the start of the order screen.
        view.getAdapter().getView(1, null, view).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The order screen is launched with the captured intent, so it gets whatever the list put
        // into it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String submit(Activity activity, int field, String text) throws Exception {
        ((EditText) activity.findViewById(field)).setText(text);
        // Waits for the first toast after the tap; callers use this only once every other field is
        // valid.
        activity.findViewById(R.id.SendQuery).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aProductIsOrderedWithItsAmountToAnAddressOfTenLetters() throws Exception {
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        // Rows are id and amount; the second row, 499, is the product buy picks.
        assertEquals(Arrays.asList("1 | 199", "2 | 499", "3 | 999"), ListsTest.rows(products, R.id.id, R.id.amount));
        BuyProductActivity activity = buy(products, BuyProductActivity.class);
        assertEquals("Amount : \u20B9 499", ((EditText) activity.findViewById(R.id.Amount)).getText().toString());

        ((EditText) activity.findViewById(R.id.Address)).setText("9 Main St");
        activity.findViewById(R.id.SendQuery).performClick();
        // "9 Main St" has nine characters and is refused with nothing sent; "12 Main St" has ten
        // and goes through.
        assertEquals("Enter Valid Address!", error(activity, R.id.Address));
        assertNull(ShadowToast.getLatestToast());

        assertEquals("Your order has been placed", submit(activity, R.id.Address, "12 Main St"));
    }

    @Test
    public void aRedeemProductIsOrderedWithAddressMobileAndName() throws Exception {
        RedeemproductsActivity products = Robolectric.buildActivity(RedeemproductsActivity.class).setup().get();
        // The second row, amount 1000, is the one bought.
        assertEquals(Arrays.asList("101 | 500", "102 | 1000"), ListsTest.rows(products, R.id.id, R.id.amount));
        BuyRedeemProductActivity activity = buy(products, BuyRedeemProductActivity.class);
        assertEquals("Amount : \u20B9 1000", ((EditText) activity.findViewById(R.id.Amount)).getText().toString());

        ((EditText) activity.findViewById(R.id.Address)).setText("9 Main St");
        ((EditText) activity.findViewById(R.id.Mobile)).setText("987654321");
        ((EditText) activity.findViewById(R.id.Name)).setText("R");
        // All three fields start invalid. Each click reports the next failing field once the
        // earlier one is fixed: first the address, then the nine-digit mobile, then the one-letter
        // name.
        activity.findViewById(R.id.SendQuery).performClick();
        assertEquals("Enter Valid Address!", error(activity, R.id.Address));
        ((EditText) activity.findViewById(R.id.Address)).setText("12 Main St");
        activity.findViewById(R.id.SendQuery).performClick();
        assertEquals("Enter Valid Mobile!", error(activity, R.id.Mobile));
        ((EditText) activity.findViewById(R.id.Mobile)).setText("9876543210");
        activity.findViewById(R.id.SendQuery).performClick();
        assertEquals("Enter Valid Name!", error(activity, R.id.Name));
        // No toast after three rejected clicks shows that none of them reached the server.
        assertNull(ShadowToast.getLatestToast());

        assertEquals("Your redeem order has been placed", submit(activity, R.id.Name, "Ravi"));
    }

    @Test
    public void aNetworkErrorClosesTheOrderDialogAndTellsTheUser() throws Exception {
        BuyProductActivity product = buy(Robolectric.buildActivity(ProductsActivity.class).setup().get(), BuyProductActivity.class);
        ((EditText) product.findViewById(R.id.Address)).setText("12 Main St");
        // The order is in flight when failRequestsAndExpectTheUserTold fails it; the redeem order
        // repeats the same check on its own screen.
        product.findViewById(R.id.SendQuery).performClick();
        TestSupport.failRequestsAndExpectTheUserTold();

        BuyRedeemProductActivity redeem = buy(Robolectric.buildActivity(RedeemproductsActivity.class).setup().get(),
                BuyRedeemProductActivity.class);
        ((EditText) redeem.findViewById(R.id.Address)).setText("12 Main St");
        ((EditText) redeem.findViewById(R.id.Mobile)).setText("9876543210");
        ((EditText) redeem.findViewById(R.id.Name)).setText("Ravi");
        redeem.findViewById(R.id.SendQuery).performClick();
        TestSupport.failRequestsAndExpectTheUserTold();
    }
}
