package melnetor.pritetor.com.melnetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

/**NewItemSearchActivity
 *
 * This class manages the logic for the new and on order search results screen.
 */

public class NewItemSearchActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesSearchListener {

    /**
     * The adapter is backed by the manager's cached result list, so it shows whatever the manager
     * last stored there.
     */
    CTSearchResultsAdapter searchResultsAdapter;
    ListView listView;
    Button btnSearch;
    /**
     * Declared but never assigned in this class, whose layout has no search field, so it stays
     * null here.
     */
    EditText txtSearchTerms;

    /**
     * Holds the cached results that row clicks read by position. The list view and this cache must
     * stay in the same order.
     */
    CTCatalogServices catalogServicesManager;

    /**
     * Material code passed in the MATERIAL extra. It is used both as the title and as the only
     * search filter.
     */
    protected String materialCode;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Set the content view the the activity_main XML file.  This is the file that contains the header and footer layout.
        setContentView(R.layout.activity_main);
        // Shares its screen name with NewOnOrderActivity, so analytics counts both under one name.
        screenName = "New and On Order";

        //Get a handle to the ViewStub element for the body of the screen.
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        //Set the appropriate xml layout.  This is the body portion of the screen.  It will be inserted at the included layout element in activity_main.  The search is a special case because we need only the results underneath the header.
        stub.setLayoutResource(R.layout.layout_search_nobar);
        //Inflate that layout.
        stub.inflate();

        // Called only after inflation so the parent class can find views in both the frame and the
        // body.
        super.onCreate(savedInstanceState);

        //Create a reference to the listView object defined in the xml file.
        listView = (ListView) findViewById(R.id.listView);
        // Looked up but given no listener here. The search starts automatically from onCreate
        // instead.
        btnSearch = (Button) findViewById(R.id.btnSearch);

        //Listen for a click event on the individual rows
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // pos indexes the cached results directly, so it is only valid while the adapter shows
            // that same cached list.
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                //Get the item at this location.
                CTSearchResult record = catalogServicesManager.getCachedSearchResults().get(pos);

                //pass the object to the details class
                Intent intent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
                //Send the CTSearchResult alang as a JSON entity.
                intent.putExtra("ITEM", new Gson().toJson(record));
                // The record is sent as JSON because the Intent carries it as a string extra.
                startActivity(intent);

            }
        });

        ////////////
        // SEARCH //
        ////////////

        //Create an instance of the CT Search Manager
        catalogServicesManager = new CTCatalogServices(this);
        //Set the API version and library code to allow communication with the Sirsi server.
        catalogServicesManager.setAPIVersion(mApiVersion, currentLibrary.code);
        //Bind to listener methods to receive error and success events.
        catalogServicesManager.catalogServicesSearchListener = this;

        //Create an instance of the CTSearchResults adapter, backed by the cached search results.
        searchResultsAdapter = new CTSearchResultsAdapter(this, R.layout.cell_item, catalogServicesManager.getCachedSearchResults());


        //Look for the MATERIAL parameter, as sent from the New and On Order screen.
        Bundle extras = getIntent().getExtras();
        // With no extras, materialCode stays null. The title then shows nothing and the search
        // runs with a null material.
        if (extras != null) {
            // A missing MATERIAL key gives an empty string, not null.
            materialCode = extras.getString("MATERIAL","");
        }

        // The material code doubles as the screen title.
        lblTopTitle.setText(materialCode);
        // Starts the search right away with no search terms. The results depend only on the
        // material code.
        onSearch(null);

        //Send the screen name and hit to Google Analytics for screen view tracking.
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Opens the Search Filters screen.
     *
     * @param view
     *            - The search filters button (Provide a reference to enable access to the GUI controls used in the screen XML.)
     */
    public void onFilter(View view) {

        // Launch Search Menu Filters Screen
        Intent intent = new Intent(this, SearchFiltersActivity.class);
        // No query is passed on while there is no search field.
        if (txtSearchTerms != null && txtSearchTerms.getText().length() > 0) {
            intent.putExtra("QUERY", txtSearchTerms.getText().toString());
        }
        startActivity(intent);

    }

    /**
     * Shows a loading dialog, then searches with an empty query and this material. The results
     * arrive through didReceiveResults or didFailWithError.
     */
    public void onSearch(View view) {

        // Hides the keyboard first so it does not cover the loading dialog or the results.
        hideKeyboard(this);

        //Initialize a ProgressDialog.  This is the familiar loading animations.
        pDialog = new ProgressDialog(NewItemSearchActivity.this);
        pDialog.setMessage("Searching");
        pDialog.show();

        //Initiate the search for the selected material.
        catalogServicesManager.executeWithSearchQuery("", materialCode, "");

    }



    /////////////////////////////////////////////////////
    // CTSearchManager Search Callback Implementations //
    /////////////////////////////////////////////////////

    /**
     * Launches an error dialog when the search manager reports an error.
     *
     * @param error - The error message passed to the method from the search manager.

     */
    @Override
    public void didFailWithError(String error, int HTTPErrorCode) {
        // The loading dialog must be cancelled on failure too, or it stays on screen over the
        // error.
        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving results. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dismiss the loading dialog and attach the search results adapter to the listView.

     */
    @Override
    public void didReceiveResults(List<CTSearchResult> records) {
        // Cancelled first so the loading dialog never stays up behind the results or the
        // no-results alert.
        pDialog.cancel();

        searchResultsAdapter.notifyDataSetChanged();
        // The adapter is attached only on the first result, after the manager has filled its
        // cache.
        listView.setAdapter(searchResultsAdapter);
        searchResultsAdapter.notifyDataSetChanged();

        // An empty list still attaches the adapter, then tells the user nothing matched.
        if (records.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Results")
                    .setMessage("Your search returned no results.")
                    .setCancelable(true)
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }


}
