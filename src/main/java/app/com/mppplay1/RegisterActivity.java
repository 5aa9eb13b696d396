/*
 * Runs the sign-up screen. It fills country and state suggestions from bundled JSON assets and
 * narrows city suggestions to the state the user picks from the list. The register button checks
 * fields in a fixed order and stops at the first failure. It marks that field and, if an
 * interstitial has finished loading, shows it. Only when every check passes does registerUser run:
 * it generates an ID, posts the form through the app-wide Volley queue, and on a success status
 * stores login details in SessionManager and opens HomeActivity. Banner and interstitial ad unit
 * IDs are read from SessionManager values.
 */
package app.com.mppplay1;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.com.mppi31play3.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();
    private EditText nameInput, mobileInput, emailInput, passwordInput, refCodeInput;
    private RadioGroup genderGroup;
    private RadioButton selectedGender;
    /**
     * Autocomplete fields whose adapters are set by loadStates, loadCountries and loadCities.
     * Their text, whether typed or picked from a list, is what gets validated and sent.
     */
    AutoCompleteTextView stateInput, countryInput, cityInput;
    ArrayList<String> states = new ArrayList<>();
    /**
     * Backing list for the city adapter; loadCities clears and refills it for each chosen state.
     */
    ArrayList<String> cities = new ArrayList<>();
    /**
     * Maps each state name from the asset to its StateId. The state list's click handler looks up
     * the picked name here to decide which cities to load. If a name appears twice, the later ID
     * read wins.
     */
    final HashMap<String, String> stateIds = new HashMap<>();
    /**
     * Maps each country name to its CountryId as read by loadCountries. If a name appears twice,
     * the later ID wins.
     */
    final HashMap<String, String> countryIds = new HashMap<>();
    private ProgressDialog progressDialog;
    private DatabaseHelper dbHelper;
    private SessionManager sessionManager;
    private Crypto crypto;
    /**
     * Created by loadInterstitialAds. The validation branches and the Up button show
     * interstitialAd only after isLoaded reports true, so an ad that is still loading is skipped
     * without waiting.
     */
    private InterstitialAd interstitialAd, secondInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        sessionManager = new SessionManager(getApplicationContext());
        dbHelper = new DatabaseHelper(getApplicationContext());
        crypto = new Crypto();
        TextView login = (TextView) findViewById(R.id.Login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                // Finishing here removes this screen from the back stack, so going back from
                // LoginActivity does not return to it.
                finish();
            }
        });
        this.stateInput = (AutoCompleteTextView) this.findViewById(R.id.State);
        this.countryInput = (AutoCompleteTextView) this.findViewById(R.id.Country);
        this.cityInput = (AutoCompleteTextView) this.findViewById(R.id.City);
        // Both asset lists are read and parsed on this thread before the rest of the screen is
        // wired, so the adapters are in place before the user can type. loadStates also installs
        // the listener that drives city loading.
        loadStates();
        loadCountries();
        final Button buttonRegister = (Button) findViewById(R.id.Register);
        mobileInput = (EditText) findViewById(R.id.Mobile);
        emailInput = (EditText) findViewById(R.id.Email);
        nameInput = (EditText) findViewById(R.id.Name);
        refCodeInput = (EditText) findViewById(R.id.Refcode);
        genderGroup = (RadioGroup) findViewById(R.id.Gender);
        passwordInput = (EditText) findViewById(R.id.Password);

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked button is looked up on each click, so the gender label passed to
                // registerUser matches the current selection.
                int selectedId = genderGroup.getCheckedRadioButtonId();
                selectedGender = (RadioButton) findViewById(selectedId);

                // Checks run in this order and only the first failure is reported. For example, a
                // 4-letter name with a bad email shows only the name error. A name needs at least
                // 5 characters.
                if (nameInput.getText().toString().length() < 5) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    nameInput.setError("Enter Name!");
                } else if (!isValidMobile(mobileInput.getText().toString())) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    mobileInput.setError("Enter Valid Mobile!");
                } else if (emailInput.getText().toString().length() < 0 || !emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    emailInput.setError("Enter Valid Email!");
                } else if (countryInput.getText().toString().length() < 1) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    countryInput.setError("Enter Country!");
                } else if (stateInput.getText().toString().length() < 1) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    stateInput.setError("Enter State!");
                } else if (cityInput.getText().toString().length() < 1) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    cityInput.setError("Enter City!");
                } else if (passwordInput.getText().toString().length() < 6) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    passwordInput.setError("Enter Minimum 6 Digit Password!");
                } else {
                    // Values are passed as plain text; inside registerUser only the generated ID
                    // and the mobile number are encrypted.
                    registerUser(mobileInput.getText().toString(), emailInput.getText().toString(), nameInput.getText().toString(), passwordInput.getText().toString(), selectedGender.getText().toString(), countryInput.getText().toString(), stateInput.getText().toString(), cityInput.getText().toString(), refCodeInput.getText().toString());
                }
            }
        });
        // interstitialAd is assigned by loadInterstitialAds below. The click handlers above read
        // it only when invoked, which is after onCreate returns.
        loadBannerAds();
        loadInterstitialAds();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Input made only of letters is rejected outright, with no error set here. Otherwise any
     * length from 10 to 14 inclusive is accepted, and the characters are not checked further. For
     * example, '+919876543210' (13 characters) passes, while '98765' fails and sets 'Not Valid
     * Number'.
     */
    private boolean isValidMobile(String phone)
    {
        boolean check=false;
        if(!Pattern.matches("[a-zA-Z]+", phone))
        {
            if(phone.length() < 10 || phone.length() > 14)
            {
                mobileInput.setError("Not Valid Number");
                check=false;
            }
            else
            {
                check=true;
            }
        }
        return check;
    }

    /**
     * Any menu item finishes the screen. For the Up item, interstitialAd is shown first if it has
     * loaded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a full-width banner, attaches it to the given container and starts loading it with a
     * default request. The ads library needs the unit ID and size set before loadAd is called.
     */
    private void loadBanner(LinearLayout layout, String admobId) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(admobId);
        AdRequest adRequest = new AdRequest.Builder().build();
        layout.addView(adView, adParams);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
    }

    /**
     * Each of the three layout containers gets a banner whose unit ID is the SessionManager value
     * under Reg1, Reg2 or Reg3.
     */
    public void loadBannerAds() {
        loadBanner((LinearLayout) findViewById(R.id.banner0), sessionManager.getValue("Reg1"));
        loadBanner((LinearLayout) findViewById(R.id.banner1), sessionManager.getValue("Reg2"));
        loadBanner((LinearLayout) findViewById(R.id.banner2), sessionManager.getValue("Reg3"));
    }

    /**
     * Both interstitials start loading at creation so one may be ready by the time validation
     * first fails. The isLoaded checks elsewhere cover the time before loading finishes.
     */
    public void loadInterstitialAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(sessionManager.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        secondInterstitialAd = new InterstitialAd(this);
        secondInterstitialAd.setAdUnitId(sessionManager.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder().build();
        secondInterstitialAd.loadAd(adRequest2);
    }

    /**
     * Parses the 'arrays' list from the state asset, adding each name to the dropdown list and to
     * stateIds. Any exception ends parsing early and leaves the dropdown with the names added so
     * far; that includes a null string from a failed read. The click listener is attached whether
     * or not parsing succeeded.
     */
    public void loadStates() {
        // This local list, not the states field, backs the adapter.
        ArrayList<String> states = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(readStateJson());
            JSONArray jsonArray = jsonObject.getJSONArray("arrays");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject stateJsonObject = jsonArray.getJSONObject(i);
                states.add(stateJsonObject.getString("StateName"));
                stateIds.put(stateJsonObject.getString("StateName"), stateJsonObject.getString("StateId"));
            }
        } catch (Exception e) {

        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, states);
        this.stateInput.setAdapter(adapter);
        this.stateInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The adapter item is the state name, and its ID from stateIds selects the cities.
                // If the lookup returns null, the city list is left as it was.
                String result = stateIds.get(parent.getAdapter().getItem(position));
                if (result != null) {
                    // The city listener is reinstalled on every state pick, before the city
                    // adapter is replaced.
                    setCityClickListener();
                    loadCities(result);
                }
            }
        });
    }

    /**
     * Same pattern as loadStates, using the country asset's CountryName and CountryId keys. A
     * parse failure leaves a partial or empty dropdown.
     */
    public void loadCountries() {
        ArrayList<String> countries = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(readCountryJson());
            JSONArray jsonArray = jsonObject.getJSONArray("arrays");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject stateJsonObject = jsonArray.getJSONObject(i);

                countries.add(stateJsonObject.getString("CountryName"));
                countryIds.put(stateJsonObject.getString("CountryName"), stateJsonObject.getString("CountryId"));
            }
        } catch (Exception e) {

        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, countries);
        this.countryInput.setAdapter(adapter);
    }

    /**
     * Re-reads and parses the whole city asset on each call and keeps the rows whose StateId
     * equals the given ID, in file order. The match is exact string equality, so '7' and '07'
     * differ. The city list is cleared only after the asset parses and its 'array' key is found,
     * so on a JSONException the previous list and adapter stay in place.
     */
    void loadCities(String stateId) {
        try {
            JSONObject jsonObject = new JSONObject(readCityJson());
            JSONArray jsonArray = jsonObject.getJSONArray("array");
            cities.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject stateJsonObject = jsonArray.getJSONObject(i);
                if (stateId.equals(stateJsonObject.getString("StateId"))) {
                    cities.add(stateJsonObject.getString("CityName"));
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_dropdown_item_1line, cities);
            cityInput.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the picked city name; it changes no fields.
     */
    void setCityClickListener() {
        this.cityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Log.d("MyApp", (String) parent.getAdapter().getItem(position));
            }
        });
    }

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. On
     * IOException it returns null, and the caller's JSON parse then fails.
     */
    public String readCountryJson() {
        String json = null;
        try {
            InputStream is = getAssets().open("countrymaster.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Same reading steps as readCountryJson, applied to the state asset.
     */
    public String readStateJson() {
        String json = null;
        try {
            InputStream is = getAssets().open("tblstatemaster.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Same reading steps as readCountryJson, applied to the city asset.
     */
    public String readCityJson() {
        String json = null;
        try {
            InputStream is = getAssets().open("tblcitymaster.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Builds 'MPP' followed by 8 characters, each drawn uniformly from the ten digits by
     * SecureRandom, for example 'MPP04718325'. Leading zeros are kept because the digits are
     * appended as characters. That gives 10^8 possible values.
     */
    public String generateUserId() {
        char[] chars = "1234567890".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < 8; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        String userId = "MPP" + sb.toString();
        return userId;
    }

    private void registerUser(final String mobile, final String email, final String name, final String password, final String gender, final String country, final String state, final String city, final String refcode) {
        // The ID is generated once per submission. Its encrypted, encoded form is sent as
        // Username, while the plain ID is what SessionManager stores on success.
        final String userId = generateUserId();
        final String username = Crypto.encode(crypto.encrypt(userId));
        progressDialog.setMessage("Signup in ...");
        // This dialog, not progressDialog, is what appears on screen. It is cancelable (the last
        // argument is true) and both callbacks dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(this, "Sign Up Processing", "Please wait...", true, true);
        final StringRequest signupRequest = new StringRequest(Request.Method.POST, AppConstants.registrationUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Signup Response: " + response.toString());
                dialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String msg = jObj.getString("message");
                    // Only a status equal to this exact literal counts as success. Any other
                    // status shows the server's message and keeps the form open for another try.
                    if (status.equals("succcess")) {
                        // Session values are written before HomeActivity is started.
                        sessionManager.setLoggedIn(true);
                        sessionManager.setMobile(mobile);
                        sessionManager.setUsername(userId);
                        finish(); //Closing RegisterActivity
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                        finish();
                    } else {
                        // Show the error message from the server
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // If the body is not JSON, or lacks status or message, it is shown raw in a
                    // toast.
                    Toast.makeText(getApplicationContext(), response.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Signup Error: " + error.getMessage());
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Every request carries the fixed API credentials from AppConstants as headers.
                headers.put("Login", AppConstants.apiLogin);
                headers.put("Password", AppConstants.apiPassword);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Username and Mobile are encrypted and then encoded. The remaining fields, the
                // password included, are sent as entered, and FcmToken is sent as an empty string.
                params.put("Username", username);
                params.put("Mobile", Crypto.encode(crypto.encrypt(mobile)));
                params.put("Email", email);
                params.put("Name", name);
                params.put("Password", password);
                params.put("Country", country);
                params.put("State", state);
                params.put("City", city);
                params.put("Gender", gender);
                params.put("FcmToken", "");
                params.put("Refcode", refcode);
                return params;
            }
        };
        // Volley runs the request off the main thread and delivers both callbacks back on it,
        // which is why they can update views and start activities. The tag 'req_login' groups this
        // request with others carrying the same tag.
        AppController.getInstance().addToRequestQueue(signupRequest, "req_login");

    }
}
