/*
 * Shows a catalog item decoded from a JSON "ITEM" extra. The item's details are loaded as HTML
 * into a WebView through CTCatalogServices. A tap on the details header collapses or expands the
 * description and moves the request bar to match. onRequestItem opens digital items' links and
 * sends physical items to CTRequestItemActivity, or asks the user to set up an account when none
 * is stored. pDialog opened in onCreate is closed by whichever listener callback arrives.
 */
package melnetor.pritetor.com.melnetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

public class CTItemDetailsActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesItemDetailsListener {

    WebView webView;
    CTSearchResult displayItem;
    Button btnRequest;
    CTCatalogServices catalogServices;
    TextView lblActionTitle;
    LinearLayout layoutRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        screenName = "Item Details";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_itemdetails);
        stub.inflate();

        super.onCreate(savedInstanceState);

        //Configure UI
        webView = (WebView) findViewById(R.id.webView);
        lblActionTitle = (TextView) findViewById(R.id.lblActionTitle);
        layoutRequest = (LinearLayout) findViewById(R.id.layoutRequest);

        //Retrieve our selected item
        Bundle extras = getIntent().getExtras();
        String selectedItem = extras.getString("ITEM");
        Gson gson = new Gson();
        // The extras must hold "ITEM". Its isDigital flag picks both the action label here and the
        // branch taken in onRequestItem.
        displayItem = gson.fromJson(selectedItem, CTSearchResult.class);

        if (displayItem.isDigital)
        {
            lblActionTitle.setText("VIEW DIGITAL CONTENT");
        }

        //Get item details
        catalogServices = new CTCatalogServices(this);
        catalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
        catalogServices.catalogServicesItemDetailsListener = this;

        //Display a busy cursor while this loads:
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        catalogServices.retrieveItemDetails(displayItem.recordId);

        //Set the state of the UI at initialization
        RelativeLayout layoutDetails = (RelativeLayout) findViewById(R.id.layoutCellContent);
        ImageView imgArrow = (ImageView) findViewById(R.id.imgArrow);

        // The starting state matches the expanded branch of onTouchItemDetails: arrow up, details
        // visible, request bar pinned to the parent bottom, and its BELOW rule cleared by passing
        // 0.
        imgArrow.setImageResource(R.drawable.cell_arrowup_dark);
        layoutDetails.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.BELOW, 0);
        layoutRequest.setLayoutParams(lp);

        // Send screen view to GA
        gaTracker.setScreenName(screenName);
        // Send a screen view.
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }


    //Removes the description from the screen, saving more screen real estate for the webview
    public void onTouchItemDetails(View theView)
    {
        RelativeLayout layoutDetails = (RelativeLayout) findViewById(R.id.layoutCellContent);

        ImageView imgArrow = (ImageView) findViewById(R.id.imgArrow);

        // Flips between the two states. The layout params are edited in place and set again so the
        // bar moves.
        if (layoutDetails.getVisibility() == View.GONE) {

            imgArrow.setImageResource(R.drawable.cell_arrowup_dark);
            layoutDetails.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.BELOW, 0);
            layoutRequest.setLayoutParams(lp);
        } else {

            imgArrow.setImageResource(R.drawable.cell_arrowdown_dark);
            layoutDetails.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();
            // The bar leaves the bottom and sits below the details.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // Uses the id layoutDetails as the anchor, while the view hidden above is looked up by
            // layoutCellContent.
            lp.addRule(RelativeLayout.BELOW, R.id.layoutDetails);
            layoutRequest.setLayoutParams(lp);
        }
    }


    //Request this item, OR, see if there are cards
    public void onRequestItem(View theView) {

        if (displayItem.isDigital) {
            //Send a GA event
            gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("View Digital Content").setLabel(displayItem.recordId).build());
            customTabsIntent.launchUrl(this, Uri.parse(displayItem.link));
        }
        else {
            // A physical item needs at least one stored account. The item is passed on as JSON
            // under the same "ITEM" key this activity reads.
            if (accountManager.numberOfAccounts() > 0) {
                Intent detailIntent = new Intent(this, CTRequestItemActivity.class);
                Gson gson = new Gson();
                String jsonItem = gson.toJson(displayItem);
                detailIntent.putExtra("ITEM", jsonItem);
                startActivity(detailIntent);
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("No Accounts Configured")
                        .setMessage("You currently have no accounts configured. Would you like to set one up now?")
                        .setCancelable(true)
                        .setPositiveButton("Configure",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // The setup screen opens on top of this one, so backing
                                        // out of setup returns here.
                                        startActivity(new Intent(CTItemDetailsActivity.this, CTAccountSetupActivity.class));
                                    }
                                }
                        )
                        .setNegativeButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }
                        );
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void didFailWithError(String errorMessage, int nErrorCode) {
        pDialog.cancel();
        // A null listener on "Close" leaves only the dialog's default dismissal on tap.
        new AlertDialog.Builder(this).setTitle("Error")
                .setMessage("There was an error retrieving the item's details. Please try again later.")
                .setPositiveButton("Close", null).show();
    }

    @Override
    public void didReceiveItemDetails(String itemDetails) {
        pDialog.cancel();
        // The HTML is loaded with an empty base URL and an empty history URL, decoded as UTF-8.
        webView.loadDataWithBaseURL("", itemDetails, "text/html", "UTF-8", "");
    }

}
