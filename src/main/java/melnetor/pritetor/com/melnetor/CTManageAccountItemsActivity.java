/*
 * Shows one patron account list (checkouts, holds, bills or reading history), chosen by the
 * "RequestType" intent extra, for the patron decoded from the JSON "CHOSENACCOUNT" extra. onCreate
 * picks the backing list and cell layout for the adapter. It then registers this activity as the
 * account manager's items listener and starts the matching fetch behind a progress dialog. The
 * did* callbacks refill that list, dismiss the dialog and set up the fines label and manage
 * button. Row taps toggle list positions in selectedPositions, and onManageSelectedItems turns
 * those positions into record ids for renew, cancel, freeze or unfreeze calls. A successful action
 * clears the selection and fetches the same list again.
 */
package melnetor.pritetor.com.melnetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTBillItem;
import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTHoldItem;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CTManageAccountItemsActivity extends CTBaseActivity implements CTAccountManager.CTAccountItemsListener {
    /**
     * Decoded from the intent in onCreate and passed to every fetch and manageItems call in this
     * activity.
     */
    CTPatronAccount chosenPatron;
    /**
     * Set once from the intent; it decides the backing list, the screen name, which fetch runs and
     * what the manage button does.
     */
    ManageAccountType requestType;
    /**
     * Built in onCreate over exactly one of the three lists below; reading history shares
     * patronCheckouts with checkouts.
     */
    CTAccountItemsAdapter itemsAdapter;

    /**
     * Typed as Object so one adapter class can hold checkout, hold or bill items; the manage code
     * casts entries back to read their record ids.
     */
    List<Object> patronCheckouts;
    List<Object> patronHolds;
    List<Object> patronBills;

    TextView lblFines;
    Button btnManage;

    /**
     * Passed as a serializable intent extra; any value outside the first three branches in
     * onCreate, including HOLDS itself, takes the holds path.
     */
    public enum ManageAccountType {
        CHECKOUTS,
        HOLDS,
        BILLS,
        READING_HISTORY,
    }
    /**
     * Holds list positions, not record ids. Positions index into whichever list backs the adapter,
     * so the selection must be cleared whenever that list is reloaded.
     */
    ArrayList<Integer> selectedPositions = null;
    ListView listView;

    @Override
    public void didFailWithError(String errorMessage, int errorCode) {
        // The progress dialog is cancelled first so the alert is not left under it; the alert
        // shows fixed text rather than errorMessage or errorCode.
        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving account details. Please try again later.")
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
    public void didReceiveCheckouts(List<CTCheckoutItem> checkouts, CTPatronAccount patronAccount) {
        pDialog.cancel();
        // The list is cleared and refilled in place because the adapter holds this same list
        // instance, and assigning a new list to the field would leave the adapter showing the old
        // one.
        patronCheckouts.clear();
        patronCheckouts.addAll(checkouts);
        itemsAdapter.notifyDataSetChanged();
        // The adapter is attached only once data arrives, so the list view stays empty until the
        // first callback.
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        // totalFines is formatted to two decimals, so a value of 3.5 shows as "Fines: $3.50".
        lblFines.setText("Fines: $" + String.format("%.2f", patronAccount.totalFines));
        lblFines.setVisibility(View.VISIBLE);
        // The button is relabelled and shown only when at least one checkout exists to renew.
        if (patronCheckouts.size() > 0) {
            btnManage.setText("RENEW SELECTED");
            btnManage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void didReceiveHolds(List<CTHoldItem> holds, CTPatronAccount patronAccount) {
        pDialog.cancel();
        patronHolds.clear();
        patronHolds.addAll(holds);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        lblFines.setText("Fines: $" + String.format("%.2f", patronAccount.totalFines));
        lblFines.setVisibility(View.VISIBLE);
        // For holds the button text is not changed here, only its visibility.
        if (patronHolds.size() > 0) {
            btnManage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void didReceiveBills(List<CTBillItem> bills, CTPatronAccount patronAccount) {
        pDialog.cancel();
        patronBills.clear();
        patronBills.addAll(bills);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        // The bills screen reuses totalFines under a different label and always shows the pay
        // button, even for an empty list, because paying needs no selection.
        lblFines.setText("Total Bills: $" + String.format("%.2f", patronAccount.totalFines));
        lblFines.setVisibility(View.VISIBLE);
        btnManage.setText("PAY FINES");
        btnManage.setVisibility(View.VISIBLE);
    }

    @Override
    public void didReceiveReadingHistory(List<CTCheckoutItem> checkouts, CTPatronAccount patronAccount) {
        pDialog.cancel();
        patronCheckouts.clear();
        patronCheckouts.addAll(checkouts);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        lblFines.setText("Fines: $" + String.format("%.2f", patronAccount.totalFines));
        lblFines.setVisibility(View.VISIBLE);
        if (patronCheckouts.size() > 0) {
            btnManage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void itemActionSuccessful(final boolean success, String text, CTAccountManager.AccountItemAction actionType) {
        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle((success && requestType == ManageAccountType.CHECKOUTS ? "Renewed" : "Manage Account"))
                .setMessage(text)
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Only a success reloads. The selection is cleared first because the
                        // stored positions would otherwise point at rows of the reloaded list, and
                        // a new progress dialog is created so the reload callback has one to
                        // cancel.
                        if (success) {
                            selectedPositions.clear();
                            pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                            pDialog.setMessage("Loading...");
                            pDialog.show();
                            if (requestType == ManageAccountType.CHECKOUTS) {
                                accountManager.getCheckouts(chosenPatron);
                            } else if (requestType == ManageAccountType.BILLS) {
                                Log.e("BILLS", "BILLS");
                                accountManager.getBills(chosenPatron);
                            } else if (requestType == ManageAccountType.READING_HISTORY) {
                                Log.e("READING", "READING");
                                accountManager.getReadingHistory(chosenPatron);
                            } else {
                                accountManager.getHolds(chosenPatron);
                            }
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the extra is absent this is null, which matches none of the branches below, so the
        // screen falls to the holds case.
        requestType = (ManageAccountType)getIntent().getSerializableExtra("RequestType");
        Gson gson = new Gson();
        String patronString = getIntent().getStringExtra("CHOSENACCOUNT");
        chosenPatron = gson.fromJson(patronString, CTPatronAccount.class);
        // The lists are created before the adapter so that the adapter and the callbacks share the
        // same instances.
        patronCheckouts = new ArrayList<Object>();
        patronHolds = new ArrayList<Object>();
        patronBills = new ArrayList<Object>();
        selectedPositions = new ArrayList<Integer>();

        // The same four-way choice is repeated below for the fetch, so a new ManageAccountType
        // needs a branch in both places and in itemActionSuccessful.
        if (requestType == ManageAccountType.CHECKOUTS) {
            screenName = "Checkouts";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_checkout, patronCheckouts);
        } else if (requestType == ManageAccountType.BILLS) {
            screenName = "Fines";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_bills, patronBills);
        } else if (requestType == ManageAccountType.READING_HISTORY) {
            screenName = "Reading History";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_checkout, patronCheckouts);
        } else {
            screenName = "Holds";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_hold, patronHolds);
        }

        // The shared main layout is inflated and its stub is filled before super.onCreate, so the
        // base class finds the header title in it.
        setContentView(R.layout.activity_main);
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_manageaccountitems);
        stub.inflate();
        super.onCreate(savedInstanceState);

        // gaTracker is used after super.onCreate, which is where the base class sets it up.
        // screenName must be assigned before this point.
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView = (ListView)findViewById(R.id.listView);
        btnManage = (Button)findViewById(R.id.btnManage);
        lblFines = (TextView)findViewById(R.id.lblFines);

        // Shown before the fetch starts; each did* callback and didFailWithError cancel it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        // The listener is set before the fetch so that the result is delivered to this activity.
        accountManager.accountItemsListener = this;
        if (requestType == ManageAccountType.CHECKOUTS) {
            accountManager.getCheckouts(chosenPatron);
        } else if (requestType == ManageAccountType.BILLS) {
            accountManager.getBills(chosenPatron);
        } else if (requestType == ManageAccountType.READING_HISTORY) {
            accountManager.getReadingHistory(chosenPatron);
        } else {
            accountManager.getHolds(chosenPatron);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.mainLayout);
                // The selection is toggled by row position. remove is given an Integer so it
                // removes by value, not by index. With [3, 7] selected, tapping row 3 leaves [7],
                // whereas remove(3) would try index 3 and throw.
                if (selectedPositions.contains(position)) {
                    selectedPositions.remove(new Integer(position));
                    layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                } else {
                    selectedPositions.add(position);
                    // The grey background on the tapped row's view is the only visual mark of
                    // selection.
                    layout.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }
            }
        });
    }

    public void onManageSelectedItems(View view) {
        // Bills are handled first, so paying works with no rows selected; it logs an analytics
        // event and opens the account web page in a custom tab.
        if (requestType == ManageAccountType.BILLS) {
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("User Interaction")
                    .setAction("Pay Fines")
                    .build());

            customTabsIntent.launchUrl(this, Uri.parse("https://catalog.example/iii/encore/myaccount"));
            return;
        }
        // Every other action needs at least one selected row; with none, an alert is shown and
        // nothing is sent.
        if (selectedPositions.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Items Selected")
                    .setMessage("You must select items from the list first.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return;
        }
        // Renewal asks for confirmation; the request is sent only from the Renew button.
        if (requestType == ManageAccountType.CHECKOUTS) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setTitle("Renew Item(s)")
                    .setCancelable(true)
                    .setPositiveButton("Renew", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                            pDialog.setMessage("Renewing...");
                            pDialog.show();
                            ArrayList<String> ids = new ArrayList<String>();
                            // Ids follow the order the rows were tapped, since selectedPositions
                            // appends; tapping rows 2 then 0 sends the record ids of items 2 and 0
                            // in that order.
                            for (int i : selectedPositions) {
                                CTCheckoutItem checkoutItem = (CTCheckoutItem)patronCheckouts.get(i);
                                ids.add(checkoutItem.recordId);
                            }

                            // The listener is set again right before the call so that the result
                            // is delivered to itemActionSuccessful in this activity.
                            accountManager.accountItemsListener = CTManageAccountItemsActivity.this;
                            accountManager.manageItems(ids, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionRenew);
                        }
                    })
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (requestType == ManageAccountType.HOLDS) {
            ArrayList<String> manageOptions = new ArrayList<String>();
            manageOptions.add("Cancel Holds");
            manageOptions.add("Freeze Holds");
            manageOptions.add("Unfreeze Holds");
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setTitle("Manage Items")
                    .setCancelable(true)
                    .setItems(manageOptions.toArray(new CharSequence[manageOptions.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ArrayList<String> ids;
                            switch (which) {
                                case 0: {
                                    pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                    pDialog.setMessage("Cancelling...");
                                    pDialog.show();
                                    ids = new ArrayList<String>();
                                    for (int i : selectedPositions) {
                                        CTHoldItem holdItem = (CTHoldItem)patronHolds.get(i);
                                        ids.add(holdItem.recordId);
                                    }

                                    accountManager.accountItemsListener = CTManageAccountItemsActivity.this;
                                    accountManager.manageItems(ids, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionCancel);
                                    break;
                                }
                                case 1: {
                                    pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                    pDialog.setMessage("Freezing...");
                                    pDialog.show();
                                    ids = new ArrayList<String>();
                                    for (int i : selectedPositions) {
                                        CTHoldItem holdItem = (CTHoldItem)patronHolds.get(i);
                                        ids.add(holdItem.recordId);
                                    }

                                    accountManager.accountItemsListener = CTManageAccountItemsActivity.this;
                                    accountManager.manageItems(ids, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionFreeze);
                                    break;
                                }
                                case 2: {
                                    pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                    pDialog.setMessage("Unfreezing...");
                                    pDialog.show();
                                    ids = new ArrayList<String>();
                                    for (int i : selectedPositions) {
                                        CTHoldItem holdItem = (CTHoldItem)patronHolds.get(i);
                                        ids.add(holdItem.recordId);
                                    }

                                    accountManager.accountItemsListener = CTManageAccountItemsActivity.this;
                                    accountManager.manageItems(ids, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionUnfreeze);
                                    break;
                                }
                            }
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

}
