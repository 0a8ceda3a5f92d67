package melnetor.pritetor.com.melnetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;

import java.util.List;

/**
 * Module: CTAccountListingAdapter
 *
 * This class builds out the accounts listing adapter.
 */
public class CTAccountListingAdapter extends ArrayAdapter<CTPatronAccount> {
    /**
     * Only resource is assigned here; the row context always comes from getContext().
     */
    Context context;
    String response;
    int resource;

    public CTAccountListingAdapter(Context context, int resource, List<CTPatronAccount> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the item
        CTPatronAccount account = getItem(position);

        // Check if an existing view is being done (recycled). If not, create the view
        LinearLayout accountInfo;
        // A null convertView means there is no recycled row. The row layout is inflated into a new
        // LinearLayout and attached to it right away, so the wrapper is what gets returned.
        if (convertView == null) {
            accountInfo = new LinearLayout(getContext());

            // Inflate the view
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(resource, accountInfo, true);
        } else {
            // A recycled view is expected to be the LinearLayout wrapper built above; any other
            // view type fails this cast.
            accountInfo = (LinearLayout)convertView;
        }

        // Configure name, expiration, barcode, and home library text labels
        TextView txtUserName = (TextView)accountInfo.findViewById(R.id.patronName);
        TextView txtUserExp = (TextView)accountInfo.findViewById(R.id.patronExpiration);
        TextView txtUserBarcode = (TextView)accountInfo.findViewById(R.id.patronBarcode);
        TextView txtUserHomeLibrary = (TextView)accountInfo.findViewById(R.id.patronHomeLibrary);
        LinearLayout btnRemove = (LinearLayout)accountInfo.findViewById(R.id.btnRemove);
        txtUserName.setText(account.name);
        txtUserExp.setText("Expires: " + account.expirationDate);
        txtUserBarcode.setText("Barcode: " + account.barcode);

        // Branch lookup
        // TO DO: Wouldn't it be very smart to move this to the configuration file.
        String homeLibraryName = account.homeLibrary;
        // Codes not listed keep the raw homeLibrary value, so "9" shows as "Home Library: 9". A
        // null homeLibrary throws here, because a switch on a null String throws.
        switch (account.homeLibrary) {
            case "3":
                homeLibraryName = "Maplewood Branch";
                break;
            case "4":
                homeLibraryName = "Oakdale Annex";
                break;
            case "5":
                homeLibraryName = "Pinecrest Outpost";
                break;
            case "6":
                homeLibraryName = "Elm Depot Kiosk";
                break;
            case "7":
                homeLibraryName = "Cedar Activity Room";
                break;
        }

        // Configure label
        txtUserHomeLibrary.setText("Home Library: " + homeLibraryName);
        // The row position is stored as the tag so the remove button's click handler can tell
        // which account was tapped.
        btnRemove.setTag(Integer.valueOf(position));
        notifyDataSetChanged();
        return accountInfo;
    }
}
