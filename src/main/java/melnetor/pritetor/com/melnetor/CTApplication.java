/*
 * Sets up app-wide services when the process starts: an analytics tracker, a configuration
 * download, a notification channel, and a lazily built BeaconManager. It also moves accounts saved
 * in an older format, as a JSON list under "UsersArray" in default shared preferences, into the
 * shared CTAccountManager. Each old barcode and password pair goes to validateCredentials, and a
 * listener stores every account that validates. The old list is deleted only if the manager holds
 * at least one account when the final check runs; otherwise it stays and the migration is tried
 * again on the next start.
 */
package melnetor.pritetor.com.melnetor;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctutilities.CTConfigurationManager;
import com.estimote.sdk.BeaconManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Module: CTApplication
 *
 * This module handles app initialization.
 */
public class CTApplication extends Application {
    GoogleAnalytics analytics;
    CTConfigurationManager configurationManager;
    private static final String PROPERTY_ID = "UA-XXXXXXX-X";
    private BeaconManager beaconManager = null;
    Tracker tracker;
    /**
     * Old-format accounts read by loadUsers. It starts as an empty list, so it is not null before
     * migration runs.
     */
    ArrayList<ObjUserAccounts> userAccounts = new ArrayList<>();

    /**
     * Synchronized accessor for the tracker that onCreate builds. It returns null if called before
     * onCreate.
     */
    synchronized public Tracker getTracker()
    {
        return tracker;
    }

    /**
     * Handle application startup
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(PROPERTY_ID);
        configurationManager = new CTConfigurationManager(this);
        configurationManager.downloadConfigurationFromUrl("library.json", "https://config-service.example/configurations/app/");

        // Register channel for OS8.0 compatibility
        try {
            // Wrapped so that a channel failure is only logged and the account migration below
            // still runs.
            registerChannel();
        }
        catch (Exception ex) {
            Log.e("RegisterChannel", ex.getLocalizedMessage());
        }

        try {
            upgradeOldAccounts();
        } catch (Exception ex) {
            // Migration failures are ignored
        }
    }

    /**
     * Migrate old accounts
     */
    private void upgradeOldAccounts()
    {
        try {
            CTAccountManager manager = CTAccountManager.sharedInstance(this);
            // The API version is set on the shared manager before any validateCredentials call
            // made below.
            manager.setAPIVersion("v1", "sachemny");
            userAccounts = loadUsers();

            // If there is user information, but no CTAccountsKit user information, do the upgrade
            if (userAccounts.size() > 0 && manager.numberOfAccounts() == 0) {
                try {
                    // Validation listener setup
                    manager.validationListener = new CTAccountManager.CTAccountValidationListener() {
                        @Override
                        public void onAccountValidated(CTPatronAccount account) {
                            // Add the account to storage
                            CTAccountManager.sharedInstance(CTApplication.this).addAccount(account);
                        }

                        @Override
                        public void onAccountInvalidated(CTPatronAccount account) {
                            // Do nothing
                        }

                        @Override
                        public void validationFailed() {
                            // Do nothing
                        }

                        @Override
                        public void didFailWithError(String message, int errorCode) {
                            // Do nothing
                        }
                    };

                    // Loop through the existing accounts and process them with the validation system
                    for (ObjUserAccounts o : userAccounts) {
                        String barcode = o.accountBarcode;
                        String password = o.accountPassword;
                        Log.e("Creds", barcode);

                        // Load in the credentials
                        manager.validateCredentials(barcode, password);
                        Log.e("Checking", "Check");
                    }
                }
                catch (Exception ex)
                {
                    // Log out the error that prevented account migration
                    Log.e("COULD NOT MIGRATE", Integer.toString(ex.getStackTrace()[0].getLineNumber()));
                }
            }

            // Once accounts exist, remove the old stored users
            if (manager.numberOfAccounts() > 0) {
                SharedPreferences.Editor userDefaults = PreferenceManager.getDefaultSharedPreferences(this).edit();
                userDefaults.remove("UsersArray").commit();
            }
        } catch (Exception ex)
        {
            // Migration errors are ignored
        }
    }

    /**
     * Register channel for Android
     */
    private void registerChannel()
    {
        NotificationChannel channel;
        NotificationManager notificationManager;
        String channelName = "sachemny";
        // NotificationChannel exists only from Android 8.0 (API 26), so older devices skip channel
        // setup entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel id and its user-visible name are the two strings here, and the
            // importance is the default level.
            channel = new NotificationChannel(channelName, "Standard",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
            Log.e("CreateChannel", "createNotifChannel: created=" + channelName);
        }
    }

    /**
     * Load a list of user accounts
     *
     * @return    ArrayList with user accounts
     */
    @SuppressWarnings("unchecked")
    protected ArrayList loadUsers() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // When the key is missing, this returns an empty list instead of null, so size() in the
        // caller is safe.
        if (prefs.contains("UsersArray")) {
            String json = prefs.getString("UsersArray", null);
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds ObjUserAccounts objects
            // rather than plain maps.
            Type type = new TypeToken<List<ObjUserAccounts>>(){}.getType();
            ArrayList resultObject = gson.fromJson(json, type);
            Log.e("Found users", "USERS FOUND");
            return resultObject;
        } else {
            Log.e("No users", "NO USERS");
            return new ArrayList();
        }
    }

    /**
     * Built on first use and reused afterwards. Setting null through setBeaconManager makes the
     * next call build a new one.
     */
    public BeaconManager getBeaconManager() {
        if (beaconManager == null) {
            beaconManager = new BeaconManager(this);
        }
        return beaconManager;
    }

    public void setBeaconManager(BeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }
}
