/*
 * Robolectric tests of the account screens: setup, the account menu's routing, the My Accounts
 * list, the digital card with its swipes, the View My Record chooser, and the account manager used
 * directly. They check that a stored account is seen by the shared manager and by a new
 * CTAccountManager on the app context, so it is persisted. The menu is expected to open a screen
 * at once for one stored account and to ask which account first when there are several. Sign-in
 * and the screen and dialog helpers are inherited from AppTest.
 */
package melnetor.pritetor.com.melnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import org.junit.Test;

import java.util.List;

public class AccountTest extends AppTest {

    /**
     * Fills the setup form before Add Account is clicked.
     */
    static void enter(CTAccountSetupActivity setup, String barcode, String password) {
        ((TextView) setup.findViewById(R.id.txtBarcode)).setText(barcode);
        ((TextView) setup.findViewById(R.id.txtPassword)).setText(password);
    }

    /**
     * The current text of a TextView on the given screen, as a string.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void accountSetupStoresAValidAccountAndRefusesAWrongPassword() {
        // A wrong password must store nothing; the right one stores the account and closes setup.
        CTAccountSetupActivity setup = start(CTAccountSetupActivity.class);
        enter(setup, JOHN, "wrong");
        click(setup, "Add Account");
        press(dialog("Invalid Information"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, accounts().numberOfAccounts());

        enter(setup, JOHN, JOHN_PASSWORD);
        click(setup, "Add Account");
        AlertDialog success = dialog("Success");
        assertEquals("John Borrower", accounts().getAllStoredAccounts().get(0).name);
        // A new manager instance reads the same storage, so the account is persisted and not only
        // held in the shared instance.
        assertTrue(new CTAccountManager(app()).accountExistsWithBarcode(JOHN));
        press(success, AlertDialog.BUTTON_POSITIVE);
        // Closing the success dialog finishes the setup screen.
        assertTrue(setup.isFinishing());
    }

    @Test
    public void accountSetupRefusesAnEmptyBarcodeAndReportsAServerFault() {
        CTAccountSetupActivity setup = start(CTAccountSetupActivity.class);
        // An empty barcode is refused before any request, with its own dialog.
        enter(setup, "", JOHN_PASSWORD);
        click(setup, "Add Account");
        press(dialog("No Barcode Provided"), AlertDialog.BUTTON_POSITIVE);

        // The web service has no such API version: its error reply reaches the screen
        setup.accountManager.setAPIVersion("v0", "sachemny");
        // The correct credentials now fail only because of the API version set above.
        enter(setup, JOHN, JOHN_PASSWORD);
        click(setup, "Add Account");
        dialog("Error");
        assertEquals(0, accounts().numberOfAccounts());
        // On an error nothing is stored and setup stays open for another try.
        assertFalse(setup.isFinishing());
    }

    @Test
    public void accountMenuRoutesEveryItemOnTheNumberOfStoredAccounts() {
        CTAccountMenuActivity menu = start(CTAccountMenuActivity.class);
        // With no accounts, Checkouts shows the No Accounts Configured message and starts nothing.
        click(menu, "Checkouts");
        press(dialog("No Accounts Configured"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), started());

        signIn(JANE, JANE_PASSWORD);
        // With a single stored account, the menu opens the screen at once, passing that account as
        // CHOSENACCOUNT JSON.
        click(menu, "Holds");
        Intent opened = next(menu);
        assertEquals(CTManageAccountItemsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(CTManageAccountItemsActivity.ManageAccountType.HOLDS, opened.getSerializableExtra("RequestType"));
        assertEquals(JANE, new Gson().fromJson(opened.getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class).barcode);

        // A second account makes each item below ask first; picker index 1 is John, the second one
        // signed in.
        signIn(JOHN, JOHN_PASSWORD);
        // Each entry is the menu label, the screen it must start, and its RequestType extra, null
        // for screens that take none.
        Object[][] items = {
                {"Digital Library Card", CTDigitalLibraryCardActivity.class, null},
                {"View My Record", CTAccountItemsChoiceActivity.class, null},
                {"Checkouts", CTManageAccountItemsActivity.class, CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS},
                {"Holds", CTManageAccountItemsActivity.class, CTManageAccountItemsActivity.ManageAccountType.HOLDS},
                {"Bills", CTManageAccountItemsActivity.class, CTManageAccountItemsActivity.ManageAccountType.BILLS},
                {"Reading History", CTManageAccountItemsActivity.class, CTManageAccountItemsActivity.ManageAccountType.READING_HISTORY},
        };
        for (Object[] item : items) {
            click(menu, (String) item[0]);
            shadowOf(dialog("Pick an account")).clickOnItem(1);
            opened = next(menu);
            assertEquals(((Class<?>) item[1]).getName(), opened.getComponent().getClassName());
            assertEquals(item[2], opened.getSerializableExtra("RequestType"));
            assertEquals(JOHN, new Gson().fromJson(opened.getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class).barcode);
        }

        // My Accounts and Add Account open their screens without asking for an account.
        click(menu, "My Accounts");
        assertOpens(menu, CTAccountListingActivity.class);
        click(menu, "Add Account");
        assertOpens(menu, CTAccountSetupActivity.class);
    }

    @Test
    public void myAccountsListsTheStoredAccountsAndRemovesOne() {
        signIn(JANE, JANE_PASSWORD);
        signIn(JOHN, JOHN_PASSWORD);
        CTAccountListingActivity listing = start(CTAccountListingActivity.class);
        ListView list = (ListView) listing.findViewById(R.id.listView);
        // Each row joins name, expiry, barcode and home library with the remove button's text, in
        // sign-in order.
        assertEquals(List.of(
                "Jane Reader | Expires: 2027-06-30 | Barcode: " + JANE + " | Home Library: Maplewood Branch | Remove",
                "John Borrower | Expires: 2028-01-31 | Barcode: " + JOHN + " | Home Library: 9 | Remove"), rows(list));

        // The list's child views must be filled before a row's remove button can be clicked.
        shadowOf(list).populateItems();
        // Removing the first row deletes Jane from the shared manager and from storage, and the
        // list redraws with only John.
        list.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        assertFalse(accounts().accountExistsWithBarcode(JANE));
        assertFalse(new CTAccountManager(app()).accountExistsWithBarcode(JANE));
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).startsWith("John Borrower"));
    }

    /**
     * Sends a down, two moves and an up 30 ms apart along y 300; a swipe from 100 to 600 covers
     * 500 pixels in 90 ms.
     */
    static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (2 * fromX + toX) / 3, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, (fromX + 2 * toX) / 3, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /**
     * The drawable resource the card image was made from, which shows the colour picked for the
     * account.
     */
    static int card(CTDigitalLibraryCardActivity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.imgLibraryCard)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void digitalCardShowsTheAccountWithItsBarcodeAndSwipesWrap() {
        // With no accounts, the card screen shows the No Accounts Configured message.
        start(CTDigitalLibraryCardActivity.class);
        press(dialog("No Accounts Configured"), AlertDialog.BUTTON_POSITIVE);

        signIn(JANE, JANE_PASSWORD);
        signIn(JOHN, JOHN_PASSWORD);
        signIn(ADA, ADA_PASSWORD);
        Intent intent = new Intent(app(), CTDigitalLibraryCardActivity.class)
                .putExtra("CHOSENACCOUNT", new Gson().toJson(accounts().getAccountWithBarcode(JANE)));
        CTDigitalLibraryCardActivity card = start(CTDigitalLibraryCardActivity.class, intent);
        assertEquals("Jane Reader", text(card, R.id.lblName));
        assertEquals(JANE, text(card, R.id.lblBarcode));
        assertEquals("Expires: 2027-06-30", text(card, R.id.lblExpiration));
        // Jane's card is orange; the later swipes check blue for Ada and green for John.
        assertEquals(R.drawable.card_orange, card(card));
        Bitmap barcode = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.imgBarcode)).getDrawable()).getBitmap();
        // The barcode bitmap is measured in pixels: at least 260 dp wide and exactly 60 dp high
        // after density scaling.
        assertTrue(barcode.getWidth() >= card.densityPixelsToPixels(260));
        assertEquals(card.densityPixelsToPixels(60), barcode.getHeight());

        View swipeArea = card.findViewById(R.id.swipeArea);
        // Accounts are in sign-in order Jane, John, Ada. From Jane, right gives Ada by wrapping
        // back to the last account, then John; left moves forward, giving Ada, then Jane by
        // wrapping past the end.
        String[][] expected = {{"right", "Ada Patron"}, {"right", "John Borrower"}, {"left", "Ada Patron"}, {"left", "Jane Reader"}};
        for (String[] step : expected) {
            if (step[0].equals("right")) swipe(swipeArea, 100, 600);
            else swipe(swipeArea, 600, 100);
            assertEquals(step[1], text(card, R.id.lblName));
        }
        // From Jane, right wraps to Ada again, and the barcode and card colour follow the shown
        // account.
        swipe(swipeArea, 100, 600);
        assertEquals("Ada Patron", text(card, R.id.lblName));
        assertEquals(ADA, text(card, R.id.lblBarcode));
        assertEquals(R.drawable.card_blue, card(card));
        // One more right swipe reaches John, whose card is green.
        swipe(swipeArea, 100, 600);
        assertEquals(R.drawable.card_green, card(card));
    }

    @Test
    public void viewMyRecordOpensTheChosenAccountsItems() {
        signIn(JANE, JANE_PASSWORD);
        CTAccountMenuActivity menu = start(CTAccountMenuActivity.class);
        click(menu, "View My Record");
        // The chooser is started with the intent the menu sent, so it gets Jane's account.
        CTAccountItemsChoiceActivity choice = start(CTAccountItemsChoiceActivity.class, next(menu));
        click(choice, "Bills");
        Intent opened = next(choice);
        assertEquals(CTManageAccountItemsActivity.ManageAccountType.BILLS, opened.getSerializableExtra("RequestType"));
        CTManageAccountItemsActivity bills = start(CTManageAccountItemsActivity.class, opened);
        // Waits until both of Jane's bills are listed, since they arrive after the screen starts.
        waitFor("Jane's bills", () -> rows(bills.listView).size() == 2);
        assertEquals("Lost card replacement | $2.00", rows(bills.listView).get(1));
        // The other choices must carry the matching RequestType name and Jane's account.
        for (String[] item : new String[][]{{"Checkouts", "CHECKOUTS"}, {"Holds", "HOLDS"}, {"Reading History", "READING_HISTORY"}}) {
            click(choice, item[0]);
            opened = next(choice);
            assertEquals(item[1], opened.getSerializableExtra("RequestType").toString());
            assertEquals(JANE, new Gson().fromJson(opened.getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class).barcode);
        }
    }

    @Test
    public void accountManagerCallsWithoutAScreen() {
        signIn(JANE, JANE_PASSWORD);
        // The volleyThreads count must be the same after another sign-in, so the second sign-in
        // adds none.
        long threads = volleyThreads();
        signIn(JOHN, JOHN_PASSWORD);
        assertEquals(threads, volleyThreads());
        CTAccountManager manager = accounts();
        assertTrue(manager.accountExistsWithBarcode(JOHN));
        assertFalse(manager.accountExistsWithBarcode("999"));
        assertEquals("John Borrower", manager.getAccountWithBarcode(JOHN).name);
        // An unknown barcode gives back an account object whose barcode is null, not null itself.
        assertNull(manager.getAccountWithBarcode("999").barcode);
        manager.removeAllAccounts();
        assertEquals(0, manager.numberOfAccounts());
        // removeAllAccounts also clears the persisted storage, since a new manager finds no
        // accounts.
        assertEquals(0, new CTAccountManager(app()).numberOfAccounts());
    }
}
