/*
 * Runs the catalog search screen. The user types terms, a query goes to CTCatalogServices, and the
 * results fill a list whose rows open an item detail screen. onCreate inflates the search layout
 * into the stub before calling the base onCreate. It then wires the Done key and row taps, reads
 * the material and availability options from the launching intent, and creates the services
 * manager with this activity as its search listener. onSearch shows a progress dialog, which the
 * listener callbacks later cancel.
 */
package melnetor.pritetor.com.melnetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

public class CTSearchCatalogActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesSearchListener {

    //views
    ListView listView;
    Button btnSearch;
    EditText txtSearchTerms;

    //managers
    CTCatalogServices catalogServicesManager;

    //adapters
    CTSearchResultsAdapter searchResultsAdapter;

    //search options
    protected String materialCode;
    /**
     * Read from the LIMITTOAVAILABLE extra. When true, onSearch puts LIMITAVAIL in front of the
     * typed query.
     */
    protected boolean limitToAvailable = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        //layouts
        setContentView(R.layout.activity_main);
        // Reused below as the analytics screen name for the screen view hit.
        this.screenName = "Search the Catalog";
        // The shared main layout holds a ViewStub. Setting its resource before inflate() swaps in
        // the search layout, so the views looked up below exist.
        ViewStub includedLayout = (ViewStub) findViewById(R.id.includeLayout);
        includedLayout.setLayoutResource(R.layout.layout_search);
        includedLayout.inflate();

        // Runs after the content view and the search layout are in place.
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);

        //done button
        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search. Returning false leaves the action
                // unconsumed, so the framework's default handling still runs.
                if (actionId ==  EditorInfo.IME_ACTION_DONE){
                    CTSearchCatalogActivity.this.onSearch(v);
                }
                return false;
            }
        });

        //adapter listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the list returned by getCachedSearchResults, the same getter
                // the adapter was built over. The chosen result is serialized with Gson and passed
                // to the detail screen as a JSON string under ITEM.
                CTSearchResult selectedResult = catalogServicesManager.getCachedSearchResults().get(position);

                Intent searchResultsIntent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
                String jsonItem = new Gson().toJson(selectedResult);
                searchResultsIntent.putExtra("ITEM", jsonItem);
                startActivity(searchResultsIntent);
            }
        });

        //material code
        Bundle extras = getIntent().getExtras();
        // Without extras, materialCode becomes empty and limitToAvailable stays false. With extras
        // but no MATERIAL key, getString returns null, so materialCode is null.
        if (extras != null) {
            materialCode = extras.getString("MATERIAL");
            Log.d("Material", "The chosen material is " + materialCode);
            limitToAvailable = extras.getBoolean("LIMITTOAVAILABLE", false);
        }
        else {
            materialCode = "";
        }

        //catalog services manager
        catalogServicesManager = new CTCatalogServices(this);
        // mApiVersion and currentLibrary come from the base activity and must be set by its
        // onCreate, which has already run.
        catalogServicesManager.setAPIVersion(this.mApiVersion, currentLibrary.code);
        // Routes didReceiveResults, didFailWithError and didFailWithoutResults back to this
        // activity.
        catalogServicesManager.catalogServicesSearchListener = this;

        //setup cached array adapters
        searchResultsAdapter = new CTSearchResultsAdapter(this, R.layout.cell_item, catalogServicesManager.getCachedSearchResults());

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * When the search button is tapped, kick-off the catalog query
     * @param v
     */
    public void onSearch(View v) {

        //hide the keyboard, just in case
        hideKeyboard(this);

        //check to see if the search terms are populated
        if (txtSearchTerms.getText().toString().length() == 0) {

            // Only an empty string stops here, with an alert and no request. Text made only of
            // spaces has a nonzero length and is sent.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Search Terms")
                    .setMessage("You must enter search terms.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        //show hud
        pDialog = new ProgressDialog(CTSearchCatalogActivity.this);
        // pDialog is a shared base field. Each search replaces it, and the callback for that
        // search cancels it.
        pDialog.setMessage("Searching");
        pDialog.show();

        //execute the query
        String searchQuery = txtSearchTerms.getText().toString();
        // Example: the terms moon with limitToAvailable true are sent as LIMITAVAILmoon.
        if (limitToAvailable) {
            searchQuery = "LIMITAVAIL" + searchQuery;
        }
        catalogServicesManager.executeWithSearchQuery(searchQuery, materialCode, "");
    }

    @Override
    public void didFailWithError(String errorMessage, int errorCode) {

        // errorMessage and errorCode are not shown; the user always sees the same fixed text.
        pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving events. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void didFailWithoutResults() {

        pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Results")
                .setMessage("Your search query returned no results")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void didReceiveResults(List<CTSearchResult> results) {

        // The results argument is not read. The adapter shows the manager's cached list, so that
        // list has to hold the new results before this callback runs.
        pDialog.cancel();

        //update the cached results and notify
        searchResultsAdapter.notifyDataSetChanged();
        // The list stays empty until the first successful search attaches the adapter. Later calls
        // set the same adapter again.
        listView.setAdapter(searchResultsAdapter);
        searchResultsAdapter.notifyDataSetChanged();
    }
}
