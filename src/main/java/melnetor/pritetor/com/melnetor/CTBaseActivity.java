package melnetor.pritetor.com.melnetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.analytics.Tracker;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctutilities.CTConfigurationManager;

import org.json.JSONObject;

/**
 * Module: CTBaseActivity
 *
 * The frame every screen extends: the header title, the footer buttons and what the screens share
 * (analytics tracker, account manager, library configuration, custom tabs). Subclasses set their
 * content view, screen name and body layout before calling super.onCreate.
 */
public class CTBaseActivity extends Activity {

    protected String screenName = "";
    protected Tracker gaTracker;
    protected CTAccountManager accountManager;
    protected ProgressDialog pDialog;
    protected CustomTabsIntent customTabsIntent;
    protected String mApiVersion = "v1";
    protected CTLibrary currentLibrary;
    protected JSONObject configLibraryInformation;
    protected TextView lblTopTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screens must run under CTApplication, or this cast fails.
        gaTracker = ((CTApplication) getApplication()).getTracker();

        // The downloaded library.json, or the shipped one before the first download
        try {
            configLibraryInformation = new CTConfigurationManager(this).getConfiguration("library.json");
            currentLibrary = new CTLibrary(configLibraryInformation);
        } catch (Exception e) {
            // Every screen needs the library, so an unreadable configuration stops the screen
            // rather than letting it run without one.
            throw new IllegalStateException("Library configuration unreadable", e);
        }

        // Fetched only after currentLibrary is set, because the next line needs its code.
        accountManager = CTAccountManager.sharedInstance(getApplicationContext());
        // The API version and library code must be set before any account request; each screen
        // sets them again when it is created.
        accountManager.setAPIVersion(mApiVersion, currentLibrary.code);

        customTabsIntent = new CustomTabsIntent.Builder().build();

        // The two dialog layouts have no header
        lblTopTitle = (TextView) findViewById(R.id.lblTopTitle);
        if (lblTopTitle != null) {
            // screenName is read here, so a subclass must set it before calling super.onCreate.
            lblTopTitle.setText(screenName);
        }
    }

    /**
     * The address stored under key in the configuration's custom websites, else its social media
     */
    public String getWebsiteByKey(String key) {
        // A key present in customWebsites wins even if its value is empty. A key missing from both
        // gives an empty string, from optString.
        if (currentLibrary.customWebsites.has(key)) {
            return currentLibrary.customWebsites.optString(key);
        }
        return currentLibrary.socialMedia.optString(key);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // hideSoftInputFromWindow needs a view's window token, so a new view stands in when
            // nothing has focus.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public int densityPixelsToPixels(int dp) {
        // Rounds to the nearest pixel: 13 dp at density 1.5 is 19.5, which gives 20 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * True once the account setup screen was opened by the start-up check (see CTAccountSetupActivity)
     */
    public boolean didSkipFirstSetup() {
        // False until something stores FirstSetup, as on a fresh install.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("FirstSetup", false);
    }

    ///////////////////////////
    // Footer button handlers //
    ///////////////////////////

    public void onAccount(View view) {
        startActivity(new Intent(this, CTAccountMenuActivity.class));
    }

    public void onSearchCatalog(View view) {
        startActivity(new Intent(this, SearchMenuActivity.class));
    }

    public void onConnectWithUs(View view) {
        startActivity(new Intent(this, ConnectActivity.class));
    }

    /**
     * Display a message indicating that no account configuration is available
     */
    protected void showAccountConfigurationMessage()
    {
        // Configure dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Accounts Configured");
        builder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.");
        // Cancelable lets back or an outside tap close the message.
        builder.setCancelable(true);

        // Add close button
        builder.setPositiveButton(
                "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling rather than dismissing makes the button act like back or an
                        // outside tap.
                        dialog.cancel();
                    }
                });

        // Show dialog
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The card screen shows the stored accounts, so with none it is not opened
     */
    public void onDigitalLibraryCard(View view) {
        // Checked on every tap, since accounts can be added or removed while this screen stays
        // open.
        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }
        startActivity(new Intent(this, CTDigitalLibraryCardActivity.class));
    }
}
