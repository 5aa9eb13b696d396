/*
 * Clicks every button that HomeActivity added, records the class of the activity each click
 * starts, and compares the list with the expected order of screens. Any change to the order or
 * length of SCREENS must be mirrored in the expected list.
 */
package app.com.mppplay1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import app.com.mppi31play3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void eachButtonOpensItsScreen() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout menu = activity.findViewById(R.id.menu);
        List<String> opened = new ArrayList<String>();
        // Each click records one started intent and getNextStartedActivity removes it, so each
        // iteration reads only its own button's screen.
        for (int index = 0; index < menu.getChildCount(); index++) {
            menu.getChildAt(index).performClick();
            // Strips the package prefix so that only simple class names are compared.
            opened.add(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().substring("app.com.mppplay1.".length()));
        }
        assertEquals(Arrays.asList("GameActivity", "GameActivity1", "GameActivity2", "GameActivity3",
                "GameActivity4", "GameActivity5", "GameActivity6", "GameActivity7", "GameActivity8",
                "GameActivity9", "GameActivity10", "GameActivity11", "WalletActivity", "LevelActivity",
                "ProductsActivity", "RedeemproductsActivity", "PaymentRequestActivity", "MyRequestActivity",
                "NewsActivity", "NotificationActivity", "AdsActivity", "ContactActivity", "SendQueryActivity",
                "ChangePasswordActivity"), opened);
    }
}
