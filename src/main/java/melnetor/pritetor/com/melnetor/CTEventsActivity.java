/*
 * Lists library events, with a free-text search and a branch filter. CTEventManager does the
 * fetching and reports back to this activity through CTEventsListener. onSearch shows a progress
 * dialog and starts a query with the search box text and chosenLibrary. didReceiveEvents or
 * didFailWithError then cancels that dialog and either binds the list adapter or shows an error.
 * The adapter and the item click handler both read the manager's getCachedEvents(). Tapping a row
 * opens that event's link in the custom tab.
 */
package melnetor.pritetor.com.melnetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.cteventsmanager.CTEventManager;
import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

public class CTEventsActivity extends CTBaseActivity implements CTEventManager.CTEventsListener {

    CTEventManager eventManager;
    EditText txtSearchTerms;
    Button btnSearch;
    ListView listView;
    CTEventsAdapter eventsAdapter;
    /**
     * An empty string means no branch filter; otherwise it holds a branch name taken from
     * limitBranch.
     */
    String chosenLibrary = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        screenName = "Events";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_events);
        stub.inflate();

        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);

        //Event manager is used to retrieve, manage and store events from the internet.
        eventManager = new CTEventManager(this);
        // The manager is set up with the base class's API version and the current library's code
        // before any query runs.
        eventManager.setAPIVersion(mApiVersion, currentLibrary.code);
        eventManager.eventsListener = this;
        // The adapter is built over the list returned by getCachedEvents(); the click handler
        // reads getCachedEvents() by position as well.
        eventsAdapter = new CTEventsAdapter(this, R.layout.cell_event, eventManager.getCachedEvents());

        //This will catch the "done" button when the user is searching.
        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSearch(v);
                }
                // Returning false leaves the Done action to the system's default handling after
                // the search starts.
                return false;
            }
        });

        listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CTEvent selectedEvent = eventManager.getCachedEvents().get(position);
                customTabsIntent.launchUrl(CTEventsActivity.this, Uri.parse(selectedEvent.link));
            }
        });

        // Send screen view to GA
        gaTracker.setScreenName(screenName);
        // Send a screen view.
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The first search runs with an empty query and no branch filter.
        onSearch(null);
    }


    /**
     * Callers may pass null for theView, as onCreate and limitBranch do. Each call creates a new
     * progress dialog in pDialog, which the listener callbacks cancel when the results or an error
     * arrive.
     */
    public void onSearch(View theView) {
        hideKeyboard(this);

        //It can take a few seconds to retrieve the latest events. Display a message to the user:
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading");
        pDialog.show();

        //Define the query and library for this event search:
        eventManager.executeWithQueryAndLibrary(txtSearchTerms.getText().toString(), chosenLibrary);
    }

    public void limitBranch(View theView) {
        // The position of each entry must match its case in the switch below. Position 0 clears
        // the filter, so a branch added here needs a matching case at the same index.
        final CharSequence[] items = {"All branches", "Allentown", "Atlantic Highlands", "Colts Neck", "Eastern Branch", "Hazlet", "Headquarters", "Holmdel", "Howell", "Marlboro", "Ocean Township", "Oceanport", "Wall Township", "West Long Branch"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Limit by Branch:");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0: chosenLibrary = ""; break;
                    case 1: chosenLibrary = "Allentown"; break;
                    case 2: chosenLibrary = "Atlantic Highlands"; break;
                    case 3: chosenLibrary = "Colts Neck"; break;
                    case 4: chosenLibrary = "Eastern Branch"; break;
                    case 5: chosenLibrary = "Hazlet"; break;
                    case 6: chosenLibrary = "Headquarters"; break;
                    case 7: chosenLibrary = "Holmdel"; break;
                    case 8: chosenLibrary = "Howell"; break;
                    case 9: chosenLibrary = "Marlboro"; break;
                    case 10: chosenLibrary = "Ocean Township"; break;
                    case 11: chosenLibrary = "Oceanport"; break;
                    case 12: chosenLibrary = "Wall Township"; break;
                    case 13: chosenLibrary = "West Long Branch"; break;
                    default: break;
                }

                // Any choice, including "All branches", runs the search again with the current
                // text.
                onSearch(null); //perform search again

            }
        });
        builder.show();

    }

    @Override
    public void didFailWithError(String errorMessage, int nErrorCode) {
        // Closes the dialog opened by onSearch before showing the error.
        pDialog.cancel();

        //Alert user that there is an error
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving events. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

    //Update our list of events:
    @Override
    public void didReceiveEvents(List<CTEvent> arrayEvents) {
        pDialog.cancel();
        eventsAdapter.notifyDataSetChanged();
        // The adapter is set again on every result and notified both before and after, so the list
        // redraws from the manager's cached events.
        listView.setAdapter(eventsAdapter);
        eventsAdapter.notifyDataSetChanged();
    }
}
