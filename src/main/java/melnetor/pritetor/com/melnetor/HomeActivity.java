package melnetor.pritetor.com.melnetor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.HitBuilders;

/**HomeActivity
 *
 * This class is responsible for the elements in the initial start up screen.
 */
public class HomeActivity extends CTBaseActivity {

    /**
     * Permissions requested at start-up. Only the camera is listed, so hasPermissions checks just
     * that one.
     */
    String[] PERMISSIONS = {Manifest.permission.CAMERA};


    /**
     * The layout is set and the ViewStub inflated before super.onCreate, so the parent class finds
     * the header, footer and body views when it runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Set the content view the the activity_main XML file.  This is the file that contains the header and footer layout.
        setContentView(R.layout.activity_main);
        // screenName is assigned before super.onCreate so the parent can read it while setting up
        // the screen.
        screenName = "Welcome";

        //Get a handle to the ViewStub element for the body of the screen.
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        //Set the appropriate xml layout.  This is the body portion of the screen.  It will be inserted at the included layout element in activity_main.
        stub.setLayoutResource(R.layout.layout_home);
        //Inflate that layout.
        stub.inflate();

        // Execute the onCreate() method of the parent class.
        super.onCreate(savedInstanceState);

        // Asks for the permission on every launch until it is granted. Request code 1 is passed to
        // ActivityCompat.requestPermissions.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1 );
        }


        // The first-setup screen opens only when no account is stored and the user has not skipped
        // setup. Either condition alone keeps the home screen in front.
        if (accountManager.numberOfAccounts() == 0 && !this.didSkipFirstSetup()) {
            Intent intent = new Intent(this, CTAccountSetupActivity.class);
            // The FirstSetup flag tells CTAccountSetupActivity it was opened from this start-up
            // check rather than from the menus.
            intent.putExtra("FirstSetup", true);
            startActivity(intent);
        }

    }


    /**
     * Runs each time the screen comes back to the front, not only on first creation, so the
     * registration call repeats on every resume.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Sends the registration with two empty strings.
        FirebaseServerUtilities.sendRegistrationToServer(this, "", "");
    }


    /**
     * Open the Accounts Menu Screen.
     *
     * @param view
     *            - The accounts button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
        @Override
        public void onAccount(View view) {
        // Launch Accounts Screen
            Intent intent = new Intent(this, CTAccountMenuActivity.class);
            startActivity(intent);
    }


    /**
     * Open the Library Information screen.
     *
     * @param view
     *            - The library information button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    public void onLibraryInformation(View view) {
        // Launch the Library Information Screen
        Intent intent = new Intent(this, LibraryInformationActivity.class);
        startActivity(intent);
    }

    /**
     * Open the Study Room Screen.
     *
     * @param view
     *            - The study rooms button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    public void onStudyRooms(View view) {
        //Configure Google Analytics Tracking.  Thia method will capture the user's interaction.
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Study Rooms")
                .build());

        //Launch the URL in a Chrome Custom Tabs web view.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("studyRooms")));

    }

    /**
     * Open the Events screen.
     *
     * @param view
     *            - The events button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    public void onEvents(View view) {
        //Launch the URL in a Chrome Custom Tabs Web View.
        customTabsIntent.launchUrl(this, Uri.parse("https://calendar.example/#today"));

    }


    /**
     * Open the Live Chat screen.
     *
     * @param view
     *            - The live chat button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    public void onLiveChat(View view) {
        //Launch the URL in a Chrome Custom Tabs Web View.
        customTabsIntent.launchUrl(this, Uri.parse("https://libraryh3lp.com/chat/chat-queue@chat.libraryh3lp.com?skin=00000"));
    }

    /**
     * Open the New On Order screen.
     *
     * @param view
     *            - The new and on order button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    public void onNewOnOrder(View view) {
        // Launch New and On Order Screen
        Intent intent = new Intent(this, NewOnOrderActivity.class);
        startActivity(intent);

    }

    /**
     * Open the Search Filters screen.
     *
     * @param view
     *            - The search catalog button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    @Override
    public void onSearchCatalog(View view) {
        // Launch Search Filters Screen
        Intent intent = new Intent(this, SearchFiltersActivity.class);
        startActivity(intent);

    }

    /**
     * Open the Digital Downloads Screen.
     *
     * @param view
     *            - The digital downloads button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    public void onDigitalDownloads(View view) {
        // Launch Digital Downloads Screen
        Intent intent = new Intent(this, DigitalDownloadsActivity.class);
        startActivity(intent);

    }

    /**
     * Opens the Location & Hours screen.
     *
     * @param view
     *            - The location and hours button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    public void onLocationHours(View view) {
        // Launch Location & Hours Screen
        Intent intent = new Intent(this, LocationHoursLibrary.class);
        startActivity(intent);


    }

    /**
     * Opens the Connect With Us screen.
     *
     * @param view
     *            - The connect with us button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    @Override
    public void onConnectWithUs(View view) {
        // Launch Connect With Us Screen
        Intent intent = new Intent(this, ConnectActivity.class);
        startActivity(intent);

    }

    /**
     * Opens the Museum Passes screen.
     *
     * @param view
     *            - The museum passes button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    public void onMuseumPasses(View view) {
        //Launch the URL in a Chrome Custom Tabs Web View.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("museumPasses")));

    }


    /**
     * Returns true only if every listed permission is granted. A null context or null list also
     * returns true, as does an empty list, because no check fails.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                // A single missing permission ends the loop early with false.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


}
