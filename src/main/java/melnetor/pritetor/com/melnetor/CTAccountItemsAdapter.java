/*
 * Builds the list rows for account items, choosing what to fill by each item's runtime type. Holds
 * get status and pickup, checkouts a due or checkout date, and bills a description and amount.
 * Each adapter inflates one layout resource, so its list must hold items that match that cell.
 * Rows handed back through convertView are reused.
 */
package melnetor.pritetor.com.melnetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTBillItem;
import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTHoldItem;

import java.util.List;

/**
 * Module: CTAccountItemsAdapter
 *
 * Rows for checkouts and reading history (cell_checkout), holds (cell_hold) and bills
 * (cell_bills). Each cell's root is the LinearLayout mainLayout.
 */
public class CTAccountItemsAdapter extends ArrayAdapter<Object> {

    /**
     * The cell layout inflated for each new row, used for every item this adapter shows.
     */
    int resource;

    public CTAccountItemsAdapter(Context context, int resource, List<Object> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        View row = convertView;
        // A reused row keeps its views and gets new text below; a new one is inflated without
        // being attached to the parent.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // Every cell has lblTitle, so it is found before the type check; the other labels are
        // looked up only in their own type's branch.
        TextView lblTitle = (TextView) row.findViewById(R.id.lblTitle);

        if (item instanceof CTHoldItem) {
            CTHoldItem holdItem = (CTHoldItem) item;
            lblTitle.setText(holdItem.title);
            ((TextView) row.findViewById(R.id.lblStatus)).setText(holdItem.status);
            ((TextView) row.findViewById(R.id.lblPickup)).setText("Pickup: " + holdItem.pickupLocation);
        } else if (item instanceof CTCheckoutItem) {
            // Reading history items carry a checkout date and no due date
            CTCheckoutItem checkoutItem = (CTCheckoutItem) item;
            lblTitle.setText(checkoutItem.title);
            String date;
            // A non-empty due date marks a current checkout, shown as "Due: date" plus "
            // (OVERDUE)" when overdue; otherwise it is a reading history entry shown by its
            // checkout date.
            if (checkoutItem.dueDate.length() > 0) {
                date = "Due: " + checkoutItem.dueDate + (checkoutItem.isOverdue ? " (OVERDUE)" : "");
            } else {
                date = "Checked out: " + checkoutItem.checkoutDate;
            }
            ((TextView) row.findViewById(R.id.lblDate)).setText(date);
        } else if (item instanceof CTBillItem) {
            CTBillItem billItem = (CTBillItem) item;
            // Bills use their description as the title, and the amount is added after a dollar
            // sign as it stands, so its text format comes from the bill item.
            lblTitle.setText(billItem.description);
            ((TextView) row.findViewById(R.id.lblAmount)).setText("$" + billItem.amount);
        }
        return row;
    }
}
