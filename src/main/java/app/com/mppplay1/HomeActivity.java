/*
 * Builds the home menu at run time. For each class in SCREENS it adds a button labelled with the
 * entry at the same index of the home_screens string array, and a tap starts that screen. Labels
 * and classes are paired by position only, so the array needs at least as many entries as SCREENS
 * has classes.
 */
package app.com.mppplay1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.com.mppi31play3.R;

/**
 * The hub opened after login: one button for each screen of the app.
 */
public class HomeActivity extends AppCompatActivity {

    // In the order of the home_screens labels.
    private static final Class<?>[] SCREENS = {
            GameActivity.class, GameActivity1.class, GameActivity2.class, GameActivity3.class,
            GameActivity4.class, GameActivity5.class, GameActivity6.class, GameActivity7.class,
            GameActivity8.class, GameActivity9.class, GameActivity10.class, GameActivity11.class,
            WalletActivity.class, LevelActivity.class, ProductsActivity.class, RedeemproductsActivity.class,
            PaymentRequestActivity.class, MyRequestActivity.class, NewsActivity.class,
            NotificationActivity.class, AdsActivity.class, ContactActivity.class,
            SendQueryActivity.class, ChangePasswordActivity.class
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        LinearLayout menu = (LinearLayout) findViewById(R.id.menu);
        String[] labels = getResources().getStringArray(R.array.home_screens);
        // The loop runs over SCREENS, not labels. A shorter label array throws
        // ArrayIndexOutOfBoundsException, and extra labels are left unused.
        for (int index = 0; index < SCREENS.length; index++) {
            // Copied into a final local so that each anonymous listener captures its own class.
            final Class<?> screen = SCREENS[index];
            Button button = new Button(this);
            button.setText(labels[index]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 12, for example, holds WalletActivity, so the thirteenth button opens
                    // the wallet.
                    startActivity(new Intent(getApplicationContext(), screen));
                }
            });
            menu.addView(button);
        }
    }
}
