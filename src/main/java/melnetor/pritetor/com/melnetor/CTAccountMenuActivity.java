package melnetor.pritetor.com.melnetor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

/**
 * Account menu screen. Each handler routes on the number of stored accounts: none shows a message,
 * one opens the feature directly, and more than one shows a chooser.
 */
public class CTAccountMenuActivity extends CTBaseActivity {
    /**
     * Configure the startup of the activity
     *
     * @param savedInstanceState    Bundle object
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view and the stub layout are set up before super.onCreate, so the base setup
        // runs against the inflated account layout.
        setContentView(R.layout.activity_main );
        // Analytics
        screenName = "My Account";
        ViewStub stub = (ViewStub)findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_account);
        stub.inflate();

        // Configure main view
        super.onCreate(savedInstanceState);

        // Google analytics tracking
        gaTracker.setScreenName(screenName);
        // The screen view is sent after super.onCreate, which is where gaTracker is expected to be
        // available.
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Handle when the user presses the Library Card link
     *
     * @param view  The view that launched this method
     */
    @Override
    public void onDigitalLibraryCard(View view) {
        // Check if there are no accounts configured. If so, show a message
        if (accountManager.numberOfAccounts() == 0) {
            Log.e("viewrecord", "0 accounts");
            showAccountConfigurationMessage();
        }

        // If one account is configured, use that account.
        if (accountManager.numberOfAccounts() == 1) {
            Log.e("viewrecord", "More accounts");
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
            Intent intent = new Intent(this, CTDigitalLibraryCardActivity.class);
            // The account goes to the next screen as Gson JSON under "CHOSENACCOUNT"; the
            // receiving activity has to parse it back.
            intent.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
            startActivity(intent);
        }
        // Handle when there are multiple accounts
        if (accountManager.numberOfAccounts() > 1) {
            List<CTPatronAccount> allAccounts = accountManager.getAllStoredAccounts();
            // Names are listed in the order returned by getAllStoredAccounts, so the tapped index
            // maps back to the same account.
            CharSequence items[] = new CharSequence[allAccounts.size()];
            for (int i = 0; i < allAccounts.size(); i++) {
                CTPatronAccount account = allAccounts.get(i);
                items[i] = account.name;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                // When the user makes a choice
                public void onClick(DialogInterface dialog, int item) {
                    Log.e("viewrecord", "More accounts");
                    // The list is fetched again on click. The index only matches if the stored
                    // accounts have not changed since the dialog opened.
                    CTPatronAccount account = accountManager.getAllStoredAccounts().get(item);
                    // The application context is used because "this" here is the click listener,
                    // not the activity.
                    Intent intent = new Intent(getApplicationContext(), CTDigitalLibraryCardActivity.class);
                    intent.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

    /**
     * Handle when the user clicks on the My Accounts link.
     *
     * @param view  The view that launched this event
     */
    public void onAccountListing(View view) {
        Intent intent = new Intent(this, CTAccountListingActivity.class );
        startActivity( intent );
    }

    /**
     * Handle when the user pushes the Add Account button
     *
     * @param view  The view that launched this event
     */
    public void onAccountSetup(View view) {
        Intent intent = new Intent(this, CTAccountSetupActivity.class );
        startActivity( intent );
    }

    /**
     * Handle when the user pushes the checkouts button
     *
     * @param view  The view that launched this event
     */
    public void onCheckouts(View view) {
        // Show message if no accounts are configured.
        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            // Return so nothing further runs when there are no accounts.
            return;
        }

        // If one account is configured, use that account.
        if (accountManager.numberOfAccounts() == 1)
        {
            Intent intent = new Intent(this, CTManageAccountItemsActivity.class );
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", account.toString());
            intent.putExtra( "CHOSENACCOUNT", new Gson().toJson(account));
            // RequestType decides which list the items screen shows. It is the only value that
            // differs between checkouts, holds, bills and reading history.
            intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
            startActivity( intent );
        }

        // If more accounts are configured, allow the user to choose.
        else if (accountManager.numberOfAccounts() > 1) {
            List<CTPatronAccount> allAccounts = accountManager.getAllStoredAccounts();
            CharSequence items[] = new CharSequence[allAccounts.size()];
            for (int i=0; i < allAccounts.size(); i++){
                CTPatronAccount account = allAccounts.get(i);
                items[i] = account.name;
            }
            // Chooser dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            // Same chooser pattern as above. "which" indexes a freshly fetched account list.
            builder.setItems(items, (dialog, which) -> {
                Intent intent = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class );
                CTPatronAccount account = accountManager.getAllStoredAccounts().get(which);
                Log.d("MainAccount", account.toString());
                intent.putExtra( "CHOSENACCOUNT", new Gson().toJson(account));
                intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
                startActivity( intent );
            });
            builder.show();
        }
    }

    /**
     * Handle when the user taps the Holds link
     *
     * @param view  The view that launched this event
     */
    public void onHolds(View view) {
        // Show message if no accounts are configured.
        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }

        // If one account is configured, use that account.
        if (accountManager.numberOfAccounts() == 1)
        {
            Intent intent = new Intent(this, CTManageAccountItemsActivity.class );
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", account.toString());
            intent.putExtra( "CHOSENACCOUNT", new Gson().toJson(account));
            // HOLDS makes the shared items screen show holds.
            intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
            startActivity( intent );
        }

        // If more accounts are configured, allow the user to choose.
        else if (accountManager.numberOfAccounts() > 1) {
            List<CTPatronAccount> allAccounts = accountManager.getAllStoredAccounts();
            CharSequence items[] = new CharSequence[allAccounts.size()];
            for (int i=0; i < allAccounts.size(); i++){
                CTPatronAccount account = allAccounts.get(i);
                items[i] = account.name;
            }
            // Chooser dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(items, (dialog, which) -> {
                Intent intent = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class );
                CTPatronAccount account = accountManager.getAllStoredAccounts().get(which);
                Log.d("MainAccount", account.toString());
                intent.putExtra( "CHOSENACCOUNT", new Gson().toJson(account));
                intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
                startActivity( intent );
            });
            builder.show();
        }
    }

    /**
     * Handle when the user clicks on the Bills link
     *
     * @param view  The view that launched this event
     */
    public void onBills(View view) {
        // Show message if no accounts are configured
        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }

        // If one account is configured, use that account.
        if (accountManager.numberOfAccounts() == 1)
        {
            Intent intent = new Intent(this, CTManageAccountItemsActivity.class );
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", account.toString());
            intent.putExtra( "CHOSENACCOUNT", new Gson().toJson(account));
            // BILLS makes the shared items screen show bills.
            intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.BILLS);
            startActivity( intent );
        }

        // If more accounts are configured, allow the user to choose.
        else if (accountManager.numberOfAccounts() > 1) {
            List<CTPatronAccount> allAccounts = accountManager.getAllStoredAccounts();
            CharSequence items[] = new CharSequence[allAccounts.size()];
            for (int i=0; i < allAccounts.size(); i++){
                CTPatronAccount account = allAccounts.get(i);
                items[i] = account.name;
            }
            // Chooser dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(items, (dialog, which) -> {
                Intent intent = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class );
                CTPatronAccount account = accountManager.getAllStoredAccounts().get(which);
                Log.d("MainAccount", account.toString());
                intent.putExtra( "CHOSENACCOUNT", new Gson().toJson(account));
                intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.BILLS);
                startActivity( intent );
            });
            builder.show();
        }
    }

    /**
     * Handle when the user clicks on the Reading History link
     *
     * @param view  The view that launched this event
     */
    public void onReadingHistory(View view) {
        // Show message if no accounts are configured
        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }

        // If one account is configured, use that account.
        if (accountManager.numberOfAccounts() == 1)
        {
            Intent intent = new Intent(this, CTManageAccountItemsActivity.class );
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", account.toString());
            intent.putExtra( "CHOSENACCOUNT", new Gson().toJson(account));
            // READING_HISTORY makes the shared items screen show reading history.
            intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.READING_HISTORY);
            startActivity( intent );
        }

        // If more accounts are configured, allow the user to choose.
        else if (accountManager.numberOfAccounts() > 1) {
            List<CTPatronAccount> allAccounts = accountManager.getAllStoredAccounts();
            CharSequence items[] = new CharSequence[allAccounts.size()];
            for (int i=0; i < allAccounts.size(); i++){
                CTPatronAccount account = allAccounts.get(i);
                items[i] = account.name;
            }
            // Chooser dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(items, (dialog, which) -> {
                Intent intent = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class );
                CTPatronAccount account = accountManager.getAllStoredAccounts().get(which);
                Log.d("MainAccount", account.toString());
                intent.putExtra( "CHOSENACCOUNT", new Gson().toJson(account));
                intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.READING_HISTORY);
                startActivity( intent );
            });
            builder.show();
        }
    }

    /**
     * Handle when the user clicks on the View my Record link
     *
     * @param view  The view that launched this event
     */
    public void onViewRecord(View view) {
        // This event is sent before the account check, so it is counted even when no account is
        // configured.
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Show View My Record")
                .build());

        Log.e("viewrecord", "VIEW RECORD");
        // Show message if no accounts are configured
        if (accountManager.numberOfAccounts() == 0) {
            Log.e("viewrecord", "0 accounts");
            showAccountConfigurationMessage();
        }

        // If one account is configured, use that account.
        if (accountManager.numberOfAccounts() == 1)
        {
            Log.e("viewrecord", "More accounts");
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
            // View My Record opens the choice screen rather than an item list, so no RequestType
            // is passed.
            Intent intent = new Intent(this, CTAccountItemsChoiceActivity.class );
            intent.putExtra( "CHOSENACCOUNT", new Gson().toJson(account));
            startActivity( intent );
        }

        // If more accounts are configured, allow the user to choose.
        if (accountManager.numberOfAccounts() > 1) {
            List<CTPatronAccount> allAccounts = accountManager.getAllStoredAccounts();
            CharSequence items[] = new CharSequence[allAccounts.size()];
            for (int i=0; i < allAccounts.size(); i++){
                CTPatronAccount account = allAccounts.get(i);
                items[i] = account.name;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Log.e("viewrecord", "More accounts");
                    CTPatronAccount account = accountManager.getAllStoredAccounts().get(item);
                    Intent intent = new Intent(getApplicationContext(), CTAccountItemsChoiceActivity.class );
                    intent.putExtra( "CHOSENACCOUNT", new Gson().toJson(account));
                    startActivity( intent );
                }
            });
            builder.show();
        }
    }
}
