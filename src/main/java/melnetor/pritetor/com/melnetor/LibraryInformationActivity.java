package melnetor.pritetor.com.melnetor;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Screen that opens the general information and library card web pages.
 */
public class LibraryInformationActivity extends CTBaseActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Set the content view the the activity_main XML file.  This is the file that contains the header and footer layout.
        setContentView(R.layout.activity_main);
        // Set before super.onCreate, like the other screens, because the parent and the
        // screen-view hit below use it.
        screenName = "Library Information";
        //Get a handle to the ViewStub element for the body of the screen.
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        //Set the appropriate xml layout.  This is the body portion of the screen.  It will be inserted at the included layout element in activity_main.
        stub.setLayoutResource(R.layout.layout_libraryinformation);
        //Inflate that layout.
        stub.inflate();

        // Must run after the stub is inflated so the parent can bind views from both the frame and
        // the body layout.
        super.onCreate(savedInstanceState);

        //Send the screen name and hit to Google Analytics for screen view tracking.
        gaTracker.setScreenName(screenName);
        // The screen-view hit is sent after super.onCreate, once gaTracker is ready to use.
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Opens the general information web view.
     *
     * @param view
     *            - The general library information button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    public void onGeneralInformation(View view) {
        //Configure Google Analytics Tracking.  Thia method will capture the user's interaction.
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("General Information")
                .build());


        //Launch the URL in a Chrome Custom Tabs web view.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("generalInformation")));
    }


    /**
     * Opens the library card information page.
     *
     * @param view
     *            - The Get a library card button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    public void onGetLibraryCard(View view) {
        //Configure Google Analytics Tracking.  Thia method will capture the user's interaction.
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Get a Library Card")
                .build());

        //Launch the URL in a Chrome Custom Tabs web view.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("getCard")));
    }



}
