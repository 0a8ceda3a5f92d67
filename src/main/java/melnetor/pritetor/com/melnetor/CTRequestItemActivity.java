/*
 * Requests a search result for pickup. The item arrives as JSON in the "ITEM" extra, and the user
 * picks one of the stored patron accounts and a pickup location. onRequestItem sends the request
 * through the account manager with this activity as the listener. Pickup names and codes from the
 * "pickupLocations" config object go into two parallel lists, so a spinner position selects the
 * matching code. A progress dialog covers the request and either callback cancels it; on success,
 * closing the result alert finishes the activity.
 */
package melnetor.pritetor.com.melnetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CTRequestItemActivity extends CTBaseActivity implements CTAccountManager.CTAccountRequestListener {
    WebView webView;
    JSONArray jsonItems = null;
    SharedPreferences preferences;

    Spinner spnrAccounts;
    Spinner spnrLocation;
    Spinner spnrVolumes;
    TextView txtTitle;
    CTSearchResult displayItem;
    /**
     * Parallel to the names shown in the location spinner: the code at index i belongs to the name
     * at spinner position i.
     */
    ArrayList<String> pickupLocationCodes = new ArrayList<String>();
    Button btnRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenName = "Request Item";
        // The layout is set before super.onCreate, and the analytics tracker is used only after
        // that call.
        setContentView(R.layout.dialog_requestitem);
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        spnrAccounts = (Spinner)findViewById(R.id.accountSpinner);
        spnrLocation = (Spinner)findViewById(R.id.pickupSpinner);
        spnrVolumes = (Spinner)findViewById(R.id.volumeSpinner);
        Bundle extra = getIntent().getExtras();
        Gson gson = new Gson();
        displayItem = gson.fromJson(extra.getString("ITEM"), CTSearchResult.class);

        // The volume spinner holds a single fixed entry, and onRequestItem does not read its
        // selection.
        ArrayList<String> volumes = new ArrayList<String>();
        volumes.add("First Available Copy");
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, volumes);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spnrVolumes.setAdapter(spinnerArrayAdapter);

        ArrayList<String> pickupLocationNames = new ArrayList<String>();
        ArrayList<String> accounts = new ArrayList<String>();
        // Account names fill the spinner in the order returned here. onRequestItem calls
        // getAllStoredAccounts again and indexes it by spinner position, so both calls must return
        // accounts in the same order.
        List<CTPatronAccount> storedAccounts = accountManager.getAllStoredAccounts();
        for (CTPatronAccount account : storedAccounts) {
            accounts.add(account.name);
        }

        try {
            // Each key of the pickupLocations object is a display name, and its string value is
            // the code sent with the request.
            for (int i = 0; i < configLibraryInformation.getJSONObject("pickupLocations").names().length(); i++) {
                pickupLocationNames.add(configLibraryInformation.getJSONObject("pickupLocations").names().getString(i));
                pickupLocationCodes.add(configLibraryInformation.getJSONObject("pickupLocations").getString(pickupLocationNames.get(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter<String> arrayAdapterAccounts = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, accounts);
        arrayAdapterAccounts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrAccounts.setAdapter(arrayAdapterAccounts);

        ArrayAdapter<String> arrayAdapterPickupLocations = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, pickupLocationNames);
        arrayAdapterPickupLocations.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrLocation.setAdapter(arrayAdapterPickupLocations);
        try {
            // A default pickup location is preselected by name; any exception from this is
            // ignored.
            int spinnerPosition = arrayAdapterPickupLocations.getPosition("Sachem Library");
            spnrLocation.setSelection(spinnerPosition);
        } catch (Exception e) {
        }
    }

    public void onRequestItem(View view) {
        // The dialog is shown before the checks so that didFailWithError, which cancels it, can be
        // used on the validation path too.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Requesting...");
        pDialog.show();
        // With no stored account or no pickup location, nothing is selected to request with.
        if (spnrAccounts.getSelectedItemPosition() < 0 || spnrLocation.getSelectedItemPosition() < 0) {
            didFailWithError("Choose an account and a pickup location.", 0);
            return;
        }
        // The same spinner positions index both the code list and a fresh list of stored accounts.
        String locationCode = pickupLocationCodes.get(spnrLocation.getSelectedItemPosition());
        CTPatronAccount patron = accountManager.getAllStoredAccounts().get(spnrAccounts.getSelectedItemPosition());

        accountManager.itemRequestListener = this;
        // The record id comes from the search result decoded in onCreate.
        accountManager.requestItem(displayItem.recordId, patron, locationCode, "");
    }

    @Override
    public void didFailWithError(String errorMessage, int errorCode) {
        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error Requesting Item")
                .setMessage(errorMessage)
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void itemRequestSuccessful(final boolean success, String text, CTPatronAccount patronAccount) {
        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle((success ? "Request Successful" : "Unable to Request"))
                .setMessage(text)
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (success) {
                            finish();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
