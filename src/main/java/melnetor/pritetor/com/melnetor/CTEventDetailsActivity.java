/*
 * Shows one event decoded from a JSON "CHOSENEVENT" extra, and offers two actions on it.
 * registerOnline opens the event's link in the shared custom tab. onAddToCalendar builds an
 * ACTION_EDIT calendar intent from the event's iCal-style start and end strings. The chosenEvent
 * field set in onCreate is the state both actions read.
 */
package melnetor.pritetor.com.melnetor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CTEventDetailsActivity extends CTBaseActivity {

    CTEvent chosenEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        screenName = "Event Details";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_eventdetails);
        stub.inflate();

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The extras bundle must exist and hold "CHOSENEVENT". The decoded event's fields are used
        // without null checks.
        String eventString = extras.getString("CHOSENEVENT");
        Gson gson = new Gson();
        chosenEvent = gson.fromJson(eventString, CTEvent.class);

        TextView lblTitle = (TextView) findViewById(R.id.eventTitle);
        TextView lblDetails = (TextView) findViewById(R.id.eventDetails);
        TextView lblDate = (TextView) findViewById(R.id.eventDate);
        TextView lblTime = (TextView) findViewById(R.id.eventTime);
        lblTitle.setText(chosenEvent.title);
        lblDetails.setText(chosenEvent.summary);
        lblDate.setText(chosenEvent.date);
        lblTime.setText(chosenEvent.time);

        // Send screen view to GA
        gaTracker.setScreenName(screenName);
        // Send a screen view.
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Records an analytics event first, then opens chosenEvent.link in the custom tab.
     */
    public void registerOnline(View theView) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Event Registration Online").build());
        customTabsIntent.launchUrl(this, Uri.parse(chosenEvent.link));
    }

    /**
     * Fills an event-insert intent with the start time, end time, title, summary and "location -
     * library", then starts it. If the start can't be parsed, the current time is used; if the end
     * can't be parsed, the end is 45 minutes after the start.
     */
    public void onAddToCalendar(View theView) {

        Calendar cal = Calendar.getInstance();
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");

        // The pattern expects a four-digit year, month and day, a literal T, then hours, minutes
        // and seconds, all run together. It is parsed in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        // Starts as the current time, so a start string that fails to parse leaves "now" as the
        // begin time.
        Date parsed = new Date();
        try {
            parsed = dateFormat.parse(chosenEvent.iCalStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parsed.getTime());
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);

        // The outer catch also covers the start in the fallback for an unparsable end.
        try {
            try {
                // When this parse fails, parsed is not reassigned, so the fallback below still
                // adds to the start time.
                parsed = dateFormat.parse(chosenEvent.iCalEnd);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parsed.getTime());

                intent.putExtra(CalendarContract.Events.TITLE, chosenEvent.title);
                intent.putExtra(CalendarContract.Events.DESCRIPTION, chosenEvent.summary);
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, chosenEvent.location + " - " + chosenEvent.library);

                startActivity(intent);
            } catch (ParseException e) {
                e.printStackTrace();
                // Default to 45 minutes from start.
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parsed.getTime() + DateUtils.MINUTE_IN_MILLIS * 45L);

                intent.putExtra(CalendarContract.Events.TITLE, chosenEvent.title);
                intent.putExtra(CalendarContract.Events.DESCRIPTION, chosenEvent.summary);
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, chosenEvent.location + " - " + chosenEvent.library);

                startActivity(intent);
            }
        }
        catch (Exception err) {

            //If there is no calendar installed, a crash will occur
            final CharSequence[] items = {"Close"};
            // Any exception from either startActivity call lands here, for example when no app
            // handles the calendar intent. The dialog's only item, "Close", has an empty handler.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Unable to Store Event. Do you have a calendar installed?");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                }
            });
            builder.show();
        }
    }

}
