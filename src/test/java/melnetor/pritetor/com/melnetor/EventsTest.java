/*
 * Tests the events list, the event details screen and CTEventManager against the stub web
 * services. The list screen loads all branches' events when started, and search terms or a chosen
 * branch then narrow it, with each load awaited through the screen's progress dialog. The details
 * screen is built from a CTEvent passed as JSON. Adding it to the calendar must turn the event's
 * iCal start and end strings into begin and end times on the insert intent.
 */
package melnetor.pritetor.com.melnetor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.cteventsmanager.CTEventManager;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EventsTest extends AppTest {

    /**
     * A row's text views joined with " | ": title, date with time, branch and room, as the list
     * shows them.
     */
    static final String KNITTING = "Knitting Circle | Monday, January 11, 2027 at 6:30 PM | Hazlet | Meeting Room A";
    static final String STORY_TIME = "Story Time | Tuesday, January 12, 2027 at 10:00 AM | Holmdel | Children's Room";

    /**
     * The progress dialog closing marks the end of each load, whether from start, a search or a
     * branch choice.
     */
    static void loaded(CTEventsActivity screen) {
        waitFor("events", () -> !screen.pDialog.isShowing());
    }

    @Test
    public void eventsListAllBranchesThenSearchTermsAndABranchAndOpenTheirLinks() {
        CTEventsActivity events = start(CTEventsActivity.class);
        loaded(events);
        assertEquals(3, rows(events.listView).size());
        assertEquals(KNITTING, rows(events.listView).get(0));

        // Typed straight into the screen's field; the search starts only on the click.
        events.txtSearchTerms.setText("story");
        click(events, "Search");
        loaded(events);
        assertEquals(List.of(STORY_TIME), rows(events.listView));

        // The terms are cleared, so only the branch limits the next load.
        events.txtSearchTerms.setText("");
        click(events, "Limit by Branch");
        // The branch dialog's sixth entry is the one that narrows the list to Hazlet's event
        // alone.
        shadowOf(dialog("Limit by Branch:")).clickOnItem(5);
        loaded(events);
        assertEquals(List.of(KNITTING), rows(events.listView));

        shadowOf(events.listView).populateItems();
        // Empties the record so the item tap's intent is the one next() returns.
        started();
        events.listView.performItemClick(events.listView.getChildAt(0), 0, 0);
        assertOpensUrl(events, "https://events.library.example/e1");
    }

    @Test
    public void eventsReportAServerFault() {
        CTEventsActivity events = start(CTEventsActivity.class);
        loaded(events);
        // Repoints the already-loaded manager at an API version the stub service fails on, so the
        // next search shows the error dialog.
        events.eventManager.setAPIVersion("v0", "sachemny");
        click(events, "Search");
        dialog("Error");
    }

    /**
     * Builds an event as the list would pass it, with iCal times in yyyyMMdd'T'HHmmss form. The
     * end time is a parameter, so a test can leave it empty.
     */
    static CTEventDetailsActivity details(String iCalEnd) {
        CTEvent event = new CTEvent();
        event.title = "Knitting Circle";
        event.summary = "Bring your needles and a project.";
        event.date = "Monday, January 11, 2027";
        event.time = "6:30 PM";
        event.location = "Meeting Room A";
        event.library = "Hazlet";
        event.link = "https://events.library.example/e1";
        event.iCalStart = "20270111T183000";
        event.iCalEnd = iCalEnd;
        Intent intent = new Intent(app(), CTEventDetailsActivity.class).putExtra("CHOSENEVENT", new Gson().toJson(event));
        return start(CTEventDetailsActivity.class, intent);
    }

    static String text(CTEventDetailsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eventDetailsShowTheEventRegisterOnlineAndAddItToTheCalendar() throws Exception {
        CTEventDetailsActivity screen = details("20270111T200000");
        assertEquals("Knitting Circle", text(screen, R.id.eventTitle));
        assertEquals("Bring your needles and a project.", text(screen, R.id.eventDetails));
        assertEquals("Monday, January 11, 2027", text(screen, R.id.eventDate));
        assertEquals("6:30 PM", text(screen, R.id.eventTime));
        click(screen, "Register Online");
        assertOpensUrl(screen, "https://events.library.example/e1");

        // Expected instants come from parsing the same strings with this pattern in the default
        // time zone.
        SimpleDateFormat iCal = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        click(screen, "Add to Calendar");
        Intent insert = next(screen);
        assertEquals(Intent.ACTION_EDIT, insert.getAction());
        assertEquals("vnd.android.cursor.item/event", insert.getType());
        assertEquals(iCal.parse("20270111T183000").getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(iCal.parse("20270111T200000").getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Knitting Circle", insert.getStringExtra(CalendarContract.Events.TITLE));
        // The calendar location joins the room and the branch as "room - branch".
        assertEquals("Meeting Room A - Hazlet", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    @Test
    public void anEventWithoutAnEndTimeLastsFortyFiveMinutesInTheCalendar() throws Exception {
        CTEventDetailsActivity screen = details("");
        click(screen, "Add to Calendar");
        Intent insert = next(screen);
        long begin = new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse("20270111T183000").getTime();
        assertEquals(begin, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // With no end, the end is the start plus 45 minutes: 18:30 gives 19:15, that is begin plus
        // 2,700,000 ms.
        assertEquals(begin + 45 * DateUtils.MINUTE_IN_MILLIS, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // With no calendar app to take it
        shadowOf(app()).checkActivities(true);
        click(screen, "Add to Calendar");
        dialog("Unable to Store Event. Do you have a calendar installed?");
    }

    @Test
    public void eventManagerSearchesWithAQueryAlone() {
        List<CTEvent> received = new ArrayList<>();
        CTEventManager manager = new CTEventManager(app());
        manager.setAPIVersion("v1", "sachemny");
        manager.eventsListener = new CTEventManager.CTEventsListener() {
            public void didReceiveEvents(List<CTEvent> events) { received.addAll(events); }
            public void didFailWithError(String errorMessage, int statusCode) { throw new AssertionError(errorMessage); }
        };
        // An empty query with a branch loads only that branch's events.
        manager.executeWithQueryAndLibrary("", "Hazlet");
        waitFor("Hazlet's events", () -> !received.isEmpty());
        assertEquals("Knitting Circle", received.get(0).title);
        // Dispatcher threads counted after the first request; the second search must reuse them.
        long threads = volleyThreads();
        received.clear();
        // A query alone drops the earlier search's branch
        manager.executeWithQuery("author");
        waitFor("events", () -> !received.isEmpty());
        assertEquals("Author Talk: Mara Quill", received.get(0).title);
        // This event has no end, the case the 45-minute calendar test covers.
        assertEquals("", received.get(0).iCalEnd);
        assertEquals(threads, volleyThreads());
    }
}
