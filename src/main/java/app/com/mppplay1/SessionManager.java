/*
 * Wraps one private SharedPreferences file that holds the login flag and string values such as
 * Mobile, Username and the last ad time. Each typed accessor delegates to getValue or setValue
 * under its fixed key. Screens can also read any other key by name, such as the support contacts.
 */
package app.com.mppplay1;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's session and every value the screens keep between runs, in one preferences file.
 */
public class SessionManager {
    private static final String PREF_NAME = "MppPlay";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_MOBILE = "Mobile";
    private static final String KEY_USERNAME = "Username";
    private static final String KEY_LAST_AD_TIME = "LastAdTime";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        // MODE_PRIVATE limits the file to this app. Every SessionManager opens the same named
        // file, so all instances see the same values.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        // Returns false until setLoggedIn(true) has been written.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean isLoggedIn) {
        // apply updates memory at once and writes to disk in the background, so a following read
        // sees the new value.
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public String getMobile() {
        return getValue(KEY_MOBILE);
    }

    public void setMobile(String mobile) {
        setValue(KEY_MOBILE, mobile);
    }

    public String getUsername() {
        return getValue(KEY_USERNAME);
    }

    public void setUsername(String username) {
        setValue(KEY_USERNAME, username);
    }

    /** A missing key gives the literal "" itself, as the screens compare it with !=. */
    public String getValue(String key) {
        return pref.getString(key, "");
    }

    public void setValue(String key, String value) {
        // Writing null through putString removes the key, after which getValue returns its default
        // again.
        pref.edit().putString(key, value).apply();
    }

    public String getLastAdTime() {
        return getValue(KEY_LAST_AD_TIME);
    }

    public void setLastAdTime(String time) {
        setValue(KEY_LAST_AD_TIME, time);
    }
}
