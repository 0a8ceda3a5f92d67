package melnetor.pritetor.com.melnetor;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

/**NewOnOrderActivity
 *
 * This class performs a query on the new and on order items.
 */

public class NewOnOrderActivity extends CTBaseActivity
{

    // Set variable referencing a permissions.
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Set the content view the the activity_main XML file.  This is the file that contains the header and footer layout.
        setContentView(R.layout.activity_main);
        // Matches the results screen name, so both screens report as "New and On Order".
        screenName = "New and On Order";


        //Get a handle to the ViewStub element for the body of the screen.
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        //Set the appropriate xml layout.  This is the body portion of the screen.  It will be inserted at the included layout element in activity_main.
        stub.setLayoutResource(R.layout.layout_newonorder);
        //Inflate that layout.
        stub.inflate();
        // Runs after the body is inflated so the parent can bind views from the frame and the
        // body.
        super.onCreate(savedInstanceState);

        //Send the screen name and hit to Google Analytics for screen view tracking.
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Setup for the search screen based on the button tag set in the layout file
     *
     * @param view
     *            - New Item button
     */
    public void onStartSearch(View view) {
        // The default is an empty material, which searches with no material filter.
        String materialCode = "";
        try {
            // The material code comes from the tapped button's tag in the layout. A button with no
            // tag throws NullPointerException, which is swallowed, so the code stays empty.
            materialCode = view.getTag().toString();
        } catch (NullPointerException e) {}

        // Launch New Item Search Screen
        Intent intent = new Intent(this, NewItemSearchActivity.class);
        // NewItemSearchActivity reads this MATERIAL extra and starts its search from it.
        intent.putExtra("MATERIAL", materialCode);
        startActivity(intent);

    }


}
