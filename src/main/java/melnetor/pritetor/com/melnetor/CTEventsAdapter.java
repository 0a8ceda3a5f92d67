/*
 * ArrayAdapter over CTEvent that draws each event row as title, "date at time", library and
 * location from the given row layout. New rows wrap that layout in a LinearLayout, and recycled
 * rows are cast back to LinearLayout.
 */
package melnetor.pritetor.com.melnetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;

import java.util.List;

public class CTEventsAdapter extends ArrayAdapter<CTEvent> {

    Context context;
    int resource;
    String response;

    public CTEventsAdapter(Context context, int resource, List<CTEvent> items) {
        super(context, resource, items);
        // Only the layout resource is kept; the base ArrayAdapter holds the items and the context
        // returned by getContext().
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout eventView;

        // Get the data item for this position
        CTEvent event = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // The row layout is inflated into a new LinearLayout wrapper, so every row this
            // adapter returns is a LinearLayout. That is what makes the cast of a recycled
            // convertView below valid.
            eventView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater)getContext().getSystemService(inflater);

            //Define the cell with our custom cell XML
            li.inflate(resource, eventView, true);
        } else {
            eventView = (LinearLayout) convertView;
        }

        // Set UI fields with Data
        TextView lblTitle = (TextView) eventView.findViewById(R.id.eventTitle);
        TextView lblDateTime = (TextView) eventView.findViewById(R.id.eventDateTime);
        TextView lblLocationType = (TextView) eventView.findViewById(R.id.eventLocationType);
        TextView lblRoom = (TextView) eventView.findViewById(R.id.eventRoom);

        lblTitle.setText(event.title);
        // Joins the two fields with " at ", so a date of "Mon" and a time of "7pm" show as "Mon at
        // 7pm".
        lblDateTime.setText(event.date + " at " + event.time);
        lblLocationType.setText(event.library);
        lblRoom.setText(event.location);

        return eventView;
    }

}
