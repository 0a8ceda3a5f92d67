package melnetor.pritetor.com.melnetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritetor.ctsearchmanager.CTSearchResult;

import java.util.List;

/**SearchCatalogActivity
 *
 * This class manages the logic for the search catalog screen.
 */

public class SearchCatalogActivity extends CTSearchCatalogActivity {


    /**
     * The parent's onCreate runs first, so lblTopTitle, txtSearchTerms and catalogServicesManager
     * exist before the extras are applied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        //Look for a search term parameter, as sent from the search screens.
        Bundle extras = getIntent().getExtras();
        // The title is fixed, unlike the new-item screen, which shows the material code.
        lblTopTitle.setText("SEARCH CATALOG");
        // Opening with no extras leaves the filters at their inherited values and starts no
        // search.
        if (extras != null) {
            materialCode = extras.getString("MATERIAL", "");
            // When true, onSearch prefixes the query with LIMITAVAIL.
            limitToAvailable = extras.getBoolean("LIMITTOAVAILABLE", false);

            try {
                String searchTerm = extras.getString("searchterm", "");
                String audience = extras.getString("AUDIENCE", "");

                // Material and audience are joined with a pipe. For example, Book with audience
                // Teen becomes "Book|Teen". An audience alone replaces the material.
                if (audience.length() > 0 && materialCode.length() > 0) {
                    materialCode = materialCode + "|" + audience;

                } else if (audience.length() > 0) {
                    materialCode = audience;
                }
                // The term is copied into the field because onSearch reads the query from the
                // field, not from the extra.
                txtSearchTerms.setText(searchTerm);

                // An automatic search runs only when a term arrived. Otherwise onSearch would show
                // its no-terms alert as soon as the screen opens.
                if (searchTerm.length() > 0) {
                onSearch(null);
                }
            } catch (Exception e) {

            }

        }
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
        if (txtSearchTerms.getText().length() > 0) {
            intent.putExtra("QUERY", txtSearchTerms.getText().toString());
        }
        startActivity(intent);

    }

    /**
     * Refuses to search on empty terms. Otherwise it shows the loading dialog and starts the
     * search, whose results arrive through the callbacks below.
     */
    @Override
    public void onSearch (View view) {

        hideKeyboard(this);

        // Returns before the loading dialog is created, so no dialog is left open when the terms
        // are empty.
        if (txtSearchTerms.getText().toString().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Search Terms")
                    .setMessage("You must enter search terms.")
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
            // Returning here means no search is sent.
            return;
        }

        //Initialize a ProgressDialog.  This is the familiar loading animations.
        pDialog = new ProgressDialog(SearchCatalogActivity.this);
        pDialog.setMessage("Searching");
        pDialog.show();

        //Initiate the search.  LIMITAVAIL in front of the terms limits the results to available items.
        String searchQuery = txtSearchTerms.getText().toString();

        // The prefix is joined with no separator. For example, "cats" becomes "LIMITAVAILcats".
        if (limitToAvailable) {
            searchQuery = "LIMITAVAIL" + searchQuery;
        }
        // Execute the query
        catalogServicesManager.executeWithSearchQuery(searchQuery, materialCode, "");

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
        // The loading dialog is cancelled before the error alert so the two never stack.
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
     * After this data is ingested by the adapter, we can notify attached objects of data changes.
     * If there are no results, then launch an alert dialog.
     */
    @Override
    public void didReceiveResults(List<CTSearchResult> records) {
        // Cancelled first so the loading dialog never stays up behind the results or the
        // no-results alert.
        pDialog.cancel();

        searchResultsAdapter.notifyDataSetChanged();
        // The adapter is attached only now, after the manager has filled its cached list.
        listView.setAdapter(searchResultsAdapter);
        searchResultsAdapter.notifyDataSetChanged();

        // An empty list still attaches the adapter, so earlier rows are replaced by an empty list.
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
