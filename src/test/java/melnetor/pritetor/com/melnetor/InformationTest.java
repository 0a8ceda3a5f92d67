/*
 * Tests the information screens: the library pages, the location and hours text, and the social
 * network links. It also tests the card renewal form. The stub card-form service records each
 * accepted post, and the tests read those posts back through recorded() as a JSON array. This lets
 * them check what the form sent, or that nothing was sent when it refused.
 */
package melnetor.pritetor.com.melnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class InformationTest extends AppTest {

    /**
     * The card-form service path; fetching it returns every form the stub has recorded so far.
     */
    static final String CARD_FORMS = "https://webservices.mobileapp.example/v1/cardform/";

    @Test
    public void libraryInformationOpensItsPages() {
        LibraryInformationActivity info = start(LibraryInformationActivity.class);
        click(info, "General Information");
        assertOpensUrl(info, "https://www.library.example/about");
        click(info, "Get a Library Card");
        assertOpensUrl(info, "https://www.library.example/get-a-card");
    }

    @Test
    public void locationAndHoursShowsItsContent() {
        LocationHoursLibrary screen = start(LocationHoursLibrary.class);
        assertEquals("Location & Hours", screen.lblTopTitle.getText().toString());
        // findByText needs the whole multi-line text to match one TextView exactly.
        assertTrue(findByText(screen.getWindow().getDecorView(), "Main Library\n150 Library Road\n\n"
                + "Monday - Thursday: 9:00 AM - 9:00 PM\nFriday: 9:00 AM - 6:00 PM\n"
                + "Saturday: 9:00 AM - 5:00 PM\nSunday: 1:00 PM - 5:00 PM") != null);
    }

    @Test
    public void connectWithUsOpensEachNetwork() {
        ConnectActivity connect = start(ConnectActivity.class);
        String[][] networks = {
                {"Facebook", "https://facebook.example/library"}, {"Twitter", "https://twitter.example/library"},
                {"Pinterest", "https://pinterest.example/library"}, {"YouTube", "https://youtube.example/library"},
                {"TikTok", "https://tiktok.example/@library"}, {"Snapchat", "https://snapchat.example/add/library"},
                {"Instagram", "https://instagram.example/library"}};
        for (String[] network : networks) {
            click(connect, network[0]);
            assertOpensUrl(connect, network[1]);
        }
    }

    /**
     * Nine form fields, in the same order as the values filledForm types into them.
     */
    static final int[] FIELDS = {R.id.txtFirstName, R.id.txtLastName, R.id.txtEmailAddress, R.id.txtBarcode,
            R.id.txtStreetAddress, R.id.txtCity, R.id.txtState, R.id.txtZipCode, R.id.txtPhone};

    static CardFormActivity filledForm(String firstName) {
        CardFormActivity form = start(CardFormActivity.class);
        // Each value goes to the FIELDS entry at the same index.
        String[] values = {firstName, "Reader", "ann@mail.example", JANE, "1 Elm St", "Springfield", "NY", "11111", "555-0199"};
        for (int i = 0; i < FIELDS.length; i++) ((TextView) form.findViewById(FIELDS[i])).setText(values[i]);
        return form;
    }

    @Test
    public void cardRenewalFormPostsEveryFieldAsARenewal() throws Exception {
        CardFormActivity form = filledForm("Ann");
        click(form, "Submit");
        AlertDialog submitted = dialog("Form Submitted");
        JSONArray forms = new JSONArray(recorded(CARD_FORMS));
        // Posts accumulate across tests, so this test's post is the last one in the array.
        JSONObject posted = forms.getJSONObject(forms.length() - 1);
        assertEquals("sachemny", posted.getString("code"));
        JSONObject data = posted.getJSONObject("formData");
        assertEquals("Ann", data.getString("First Name"));
        assertEquals("555-0199", data.getString("Phone"));
        assertEquals("RENEWAL", data.getString("Application Type"));
        // Ten entries: the nine typed fields plus the Application Type the form adds.
        assertEquals(10, data.length());
        press(submitted, AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }

    @Test
    public void cardRenewalFormRequiresEveryFieldAndStaysOpenOnFailure() throws Exception {
        for (int field : FIELDS) {
            // Each pass fills a fresh form, blanks one field and submits it.
            CardFormActivity form = filledForm("Bea");
            ((TextView) form.findViewById(field)).setText("");
            click(form, "Submit");
            // Read at once with no wait: the refusal is shown before any request is sent.
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                    .startsWith("You must fill out all fields including First Name, Last Name, Email"));
        }
        // No refused form reached the service.
        assertFalse(recorded(CARD_FORMS).contains("Bea"));

        // The service refuses a form for another library; a second try shares the first's queue
        CardFormActivity form = filledForm("Cy");
        // Changing the library code makes the service refuse the post.
        form.currentLibrary.code = "elsewhere";
        click(form, "Submit");
        press(dialog("Error"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(form.isFinishing());
        long threads = volleyThreads();
        // A second submit after a refusal reuses the same request queue's dispatcher threads.
        click(form, "Submit");
        press(dialog("Error"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(threads, volleyThreads());
    }
}
