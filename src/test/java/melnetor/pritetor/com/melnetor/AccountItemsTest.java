/*
 * Robolectric tests of the account items screen for each request type, started with the same two
 * extras the choice screen sends, CHOSENACCOUNT holding the stored account as Gson JSON. The
 * expected rows, totals and dialogs come from the test accounts' data. The helpers below start the
 * screen, wait for loading, select rows and act through the holds chooser; sign-in and the screen
 * and dialog helpers are inherited from AppTest.
 */
package melnetor.pritetor.com.melnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

public class AccountItemsTest extends AppTest {

    /**
     * Returns only once loading has ended, so callers can read the rows at once.
     */
    static CTManageAccountItemsActivity open(CTManageAccountItemsActivity.ManageAccountType type, String account) {
        Intent intent = new Intent(app(), CTManageAccountItemsActivity.class)
                .putExtra("CHOSENACCOUNT", account)
                .putExtra("RequestType", type);
        CTManageAccountItemsActivity screen = start(CTManageAccountItemsActivity.class, intent);
        loaded(screen);
        return screen;
    }

    /**
     * The stored account as JSON, in the form the menu screens pass as CHOSENACCOUNT.
     */
    static String stored(String barcode) {
        return new Gson().toJson(accounts().getAccountWithBarcode(barcode));
    }

    /**
     * Loading counts as finished once the screen's progress dialog stops showing.
     */
    static void loaded(CTManageAccountItemsActivity screen) {
        waitFor("the account items", () -> !screen.pDialog.isShowing());
    }

    static void select(ListView list, int position) {
        // The shadow fills in the list's child views first, so getChildAt has a row to click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Picks an action of the holds' "Manage Items" chooser for the first row, and reloads. */
    static void manageFirstHold(CTManageAccountItemsActivity screen, int action, String message) {
        select(screen.listView, 0);
        click(screen, "MANAGE SELECTED");
        // action is the chooser's item index; the holds test uses 0 to cancel, 1 to freeze and 2
        // to unfreeze.
        shadowOf(dialog("Manage Items")).clickOnItem(action);
        AlertDialog result = dialog("Manage Account");
        assertEquals(message, shadowOf(result).getMessage().toString());
        press(result, AlertDialog.BUTTON_POSITIVE);
        loaded(screen);
    }

    @Test
    public void checkoutsShowDueDatesAndFinesAndRenewTheSelectedRows() {
        signIn(JANE, JANE_PASSWORD);
        CTManageAccountItemsActivity screen = open(CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS, stored(JANE));
        List<String> rows = rows(screen.listView);
        assertEquals(2, rows.size());
        // Due dates are relative to today, so the expected text is built from LocalDate.now rather
        // than fixed dates.
        assertEquals("The River Between Hills | Due: " + LocalDate.now().plusDays(7), rows.get(0));
        assertEquals("Northern Lights Cookbook | Due: " + LocalDate.now().minusDays(3) + " (OVERDUE)", rows.get(1));
        assertEquals("Fines: $3.50", screen.lblFines.getText().toString());

        // Renewing with nothing selected must stop at the No Items Selected dialog.
        click(screen, "RENEW SELECTED");
        press(dialog("No Items Selected"), AlertDialog.BUTTON_POSITIVE);

        select(screen.listView, 0);
        click(screen, "RENEW SELECTED");
        press(dialog("Renew Item(s)"), AlertDialog.BUTTON_POSITIVE);
        press(dialog("Renewed"), AlertDialog.BUTTON_POSITIVE);
        loaded(screen);
        // Only the selected first row is renewed: its due date moves from 7 to 28 days out, and
        // the second row is unchanged.
        assertEquals("The River Between Hills | Due: " + LocalDate.now().plusDays(28), rows(screen.listView).get(0));
        assertEquals(rows.get(1), rows(screen.listView).get(1));
    }

    @Test
    public void holdsShowStatusAndPickupAndAreFrozenUnfrozenAndCancelled() {
        signIn(JOHN, JOHN_PASSWORD);
        CTManageAccountItemsActivity screen = open(CTManageAccountItemsActivity.ManageAccountType.HOLDS, stored(JOHN));
        assertEquals(List.of("The River Between Hills | Pending | Pickup: Oakdale Annex"), rows(screen.listView));

        // Each action reloads the list, so the row's status goes from Pending to Frozen, back to
        // Pending, then the row is gone after cancelling.
        manageFirstHold(screen, 1, "1 item(s) frozen.");
        assertEquals(List.of("The River Between Hills | Frozen | Pickup: Oakdale Annex"), rows(screen.listView));
        manageFirstHold(screen, 2, "1 item(s) unfrozen.");
        assertEquals(List.of("The River Between Hills | Pending | Pickup: Oakdale Annex"), rows(screen.listView));
        manageFirstHold(screen, 0, "1 item(s) cancelled.");
        assertEquals(List.of(), rows(screen.listView));
    }

    @Test
    public void billsShowTheirTotalAndPayFinesOpensTheCatalogAccount() {
        signIn(JANE, JANE_PASSWORD);
        CTManageAccountItemsActivity screen = open(CTManageAccountItemsActivity.ManageAccountType.BILLS, stored(JANE));
        assertEquals(List.of("Overdue: Northern Lights Cookbook | $1.50", "Lost card replacement | $2.00"), rows(screen.listView));
        // The total is the sum of the two bills, 1.50 plus 2.00.
        assertEquals("Total Bills: $3.50", screen.lblFines.getText().toString());
        click(screen, "PAY FINES");
        // PAY FINES opens the catalog's account web page instead of a screen of the app.
        assertOpensUrl(screen, "https://catalog.example/iii/encore/myaccount");
    }

    @Test
    public void readingHistoryShowsCheckoutDatesWithoutAManageButton() {
        signIn(JANE, JANE_PASSWORD);
        CTManageAccountItemsActivity screen = open(CTManageAccountItemsActivity.ManageAccountType.READING_HISTORY, stored(JANE));
        assertEquals(List.of("A Year of Gardens | Checked out: 2026-03-14", "The River Between Hills | Checked out: 2026-11-29"),
                rows(screen.listView));
        assertEquals("Reading History", screen.lblTopTitle.getText().toString());
        // Reading history cannot be managed, so its manage button must not be visible.
        assertNotEquals(View.VISIBLE, screen.btnManage.getVisibility());
    }

    @Test
    public void aRefusedAccountReachesTheScreensErrorDialog() {
        // Jane's barcode with an outdated password, never stored; the web service refuses it and
        // only the Error dialog is checked.
        CTPatronAccount changedPassword = new CTPatronAccount();
        changedPassword.barcode = JANE;
        changedPassword.password = "old";
        changedPassword.name = "Jane Reader";
        open(CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS, new Gson().toJson(changedPassword));
        dialog("Error");
    }
}
