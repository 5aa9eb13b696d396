/*
 * Shows the names of the user's first-level members in a list. On create it posts the encrypted
 * stored username to the level item endpoint, with the API pair as headers. On a success status it
 * fills the list with the Name of each data entry; otherwise it toasts the reply's message. JSON
 * and network failures are shown as toasts too, and any menu item closes the screen.
 */
package app.com.mppplay1;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.com.mppi31play3.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's first-level members: the users who registered with the user's username as Refcode.
 */
public class LevelItemActivity extends AppCompatActivity {
    private static final String TAG = LevelItemActivity.class.getSimpleName();
    private SessionManager sessionManager;
    private Crypto crypto;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_item);

        // The session supplies the username that getParams sends.
        sessionManager = new SessionManager(getApplicationContext());
        crypto = new Crypto();
        listView = (ListView) findViewById(R.id.list);

        // getSupportActionBar is null when the theme has no action bar, so the up arrow is only
        // enabled when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The request is sent once per onCreate, so recreating the activity sends it again.
        fetchMembers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item finishes the screen, not only android.R.id.home.
        finish();
        return super.onOptionsItemSelected(item);
    }

    private void fetchMembers() {
        // Volley delivers both listeners on the main thread, so they can touch listView directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConstants.levelItemUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Only an exact match with the success literal fills the list. A reply that
                    // lacks the status or message key throws JSONException and ends in the Json
                    // error toast.
                    if (jObj.getString("status").equals("succcess")) {
                        JSONArray jsonArr = jObj.getJSONArray("data");
                        ArrayList<String> names = new ArrayList<String>();
                        // Names keep the order of the server's data array. An empty array gives an
                        // empty list, not a toast.
                        for (int index = 0; index < jsonArr.length(); index++) {
                            names.add(jsonArr.getJSONObject(index).getString("Name"));
                        }
                        listView.setAdapter(new ArrayAdapter<String>(LevelItemActivity.this,
                                android.R.layout.simple_list_item_1, names));
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage may be null, which the concatenation logs as the text null.
                Log.e(TAG, "Level Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // The headers carry the API pair, while the form body carries only the user.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Login", AppConstants.apiLogin);
                params.put("Password", AppConstants.apiPassword);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The username is AES-encrypted by Crypto and Base64-encoded, so the server can
                // decrypt it with the same key.
                params.put("Username", Crypto.encode(crypto.encrypt(sessionManager.getUsername())));
                return params;
            }
        };

        // Queued through the shared application queue; the response runs the listeners above.
        AppController.getInstance().addToRequestQueue(strReq, "req_level_item");
    }
}
