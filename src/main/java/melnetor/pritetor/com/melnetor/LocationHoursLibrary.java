package melnetor.pritetor.com.melnetor;

import android.os.Bundle;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

/**LocationHoursLibrary
 *
 *This class manages the logic for the location and hours screen.
 */


public class LocationHoursLibrary extends CTBaseActivity

{


    /**
     * Sets up the layout of the screen and sends the screen view to Google Analytics.
     *
     * @param savedInstanceState
     *            the previously saved state of the activity, if any.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)

    {

        //Set the content view the the activity_main XML file.  This is the file that contains the header and footer layout.
        setContentView(R.layout.activity_main);
        // Set before super.onCreate. The same value is sent below as the screen name for the
        // screen-view hit.
        screenName = "Location & Hours";

        //Get a handle to the ViewStub element for the body of the screen.
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        //Set the appropriate xml layout.  This is the body portion of the screen.  It will be inserted at the included layout element in activity_main.
        stub.setLayoutResource(R.layout.layout_locationhours);
        //Inflate that layout.
        stub.inflate();


        // Called after the body layout is inflated so the parent can see the full view tree.
        super.onCreate(savedInstanceState);


        //Send the screen name and hit to Google Analytics for screen view tracking.
        gaTracker.setScreenName(screenName);
        // The screen view is recorded only once per creation, not on every resume.
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }


}
