package melnetor.pritetor.com.melnetor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;

/**
 * My Accounts: lists the stored accounts, each row with a remove button.
 */
public class CTAccountListingActivity extends CTBaseActivity {

    CTAccountListingAdapter listingAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "My Accounts";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountlisting);
        stub.inflate();

        // super.onCreate sets up accountManager, so the adapter can only be built after it.
        super.onCreate(savedInstanceState);

        // The adapter shows the manager's own list, so removals show up on notifyDataSetChanged.
        listingAdapter = new CTAccountListingAdapter(this, R.layout.cell_account, accountManager.getAllStoredAccounts());
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(listingAdapter);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Remove the account of the row whose remove button was tapped; the adapter tags the button
     * with the row position.
     *
     * @param view  The remove button
     */
    public void onRemoveAccount(View view) {
        // The tag must be a boxed Integer row position; with no tag the unboxing throws.
        CTPatronAccount account = listingAdapter.getItem((Integer) view.getTag());
        accountManager.removeAccountWithBarcode(account.barcode);
        // The manager's list no longer holds the account, so the redraw drops its row.
        listingAdapter.notifyDataSetChanged();
    }
}
