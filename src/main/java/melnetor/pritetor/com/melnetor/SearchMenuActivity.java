package melnetor.pritetor.com.melnetor;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;

/**SearchMenuActivity
 *
 * This class manages the on click actions for the search menu buttons.
 */

public class SearchMenuActivity extends CTSearchMenuActivity {



    /**
     * The search field of layout_searchmenu, looked up when a search is made.
     */
    EditText txtSearchTerms;



    /**
     * Open the Search Catalog screen.
     *
     * @param view
     *            - The search catalog button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */

    public void onSearch(View view) {
        txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);
        // A single character is enough to pass this check. Whitespace-only terms are accepted.
        if (txtSearchTerms.getText().length() < 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Invalid Search Terms");
            builder.setMessage("You have not entered any terms to search for.");
            // A null listener simply closes the dialog when the button is tapped.
            builder.setPositiveButton("Close", null);
            builder.show();
            return;
        }
        Intent intent = new Intent(this, SearchCatalogActivity.class);
        intent.putExtra("searchterm", txtSearchTerms.getText().toString());
        // An empty material means no material filter. No AUDIENCE extra is sent, so the receiving
        // screen falls back to an empty audience.
        intent.putExtra("MATERIAL", "");
        startActivity(intent);

    }


    /**
     * Open the Advanced Filters screen.
     *
     * @param view
     *            - The search filters button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */

    public void onAdvancedSearch(View view) {
        // Opens the filter screen with no extras, so it starts with an empty search field.
        Intent intent = new Intent(this, SearchFiltersActivity.class);
        startActivity(intent);
    }

    /**
     * Launches the Search OHIO web site.
     *
     * @param view
     *            - The search OHIO button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */

    public void onSearchOhio(View view) {
        //Configure Google Analytics Tracking.  Thia method will capture the user's interaction.
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Search OHIO")
                .build());

        //Launch the URL in a Chrome Custom Tabs web view.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("searchOhio")));

    }


    /**
     * Launches the Ohio Link web site.
     *
     * @param view
     *            - The onOhioLink button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */

    public void onOhioLink(View view) {
        //Configure Google Analytics Tracking.  Thia method will capture the user's interaction.
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("OhioLINK")
                .build());

        //Launch the URL in a Chrome Custom Tabs web view.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("ohioLink")));
    }


}
