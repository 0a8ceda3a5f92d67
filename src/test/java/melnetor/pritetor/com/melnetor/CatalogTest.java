/*
 * Drives the catalog screens against the stub web services the way a user would. The filters,
 * search menu, new-and-on-order and digital-downloads screens each record an intent. The tests
 * start that intent as the next screen, wait for its progress dialog to close, and read its list
 * rows as joined text. Item details and requests are opened from those results, and requesting
 * needs a patron signed in through the setup screen first. The last test calls CTCatalogServices
 * directly, collecting every listener callback in one list whose size shows how many answers have
 * arrived.
 */
package melnetor.pritetor.com.melnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CatalogTest extends AppTest {

    /**
     * Expected rows as rows() builds them: each text view of a list row, in layout order, joined
     * with " | ".
     */
    static final String RIVER_BOOK = "The River Between Hills | Book | Mara Quill | Lantern House";
    static final String RIVER_EBOOK = "River Stories | eBook Download | Mara Quill | Lantern House";

    /**
     * Only fills the field that several screens share by id. The search starts only when the test
     * clicks.
     */
    static void type(Activity screen, String terms) {
        ((TextView) screen.findViewById(R.id.txtSearchTerms)).setText(terms);
    }

    /** Starts the search screen from an intent and waits for its search to answer. */
    static SearchCatalogActivity searched(Intent intent) {
        // setup() creates the screen, which searches on its own from the intent's extras.
        SearchCatalogActivity screen = start(SearchCatalogActivity.class, intent);
        // The progress dialog closing is taken as the search's answer arriving. If the dialog
        // never showed, the wait would end at once with no results checked.
        waitFor("search results", () -> !screen.pDialog.isShowing());
        return screen;
    }

    /**
     * An empty MATERIAL is what the tests pass when they want no material filter.
     */
    static Intent search(String terms, String material) {
        return new Intent(app(), SearchCatalogActivity.class).putExtra("searchterm", terms).putExtra("MATERIAL", material);
    }

    static View row(ListView list, int position) {
        // Robolectric lays the adapter's rows out as the list's children, so getChildAt returns a
        // real row view that can be tapped or searched.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    static int resourceOf(Drawable drawable) {
        // Robolectric records which resource a drawable was made from. That tells the default
        // cover apart from anything loaded later.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Builds the ITEM extra as Gson's JSON for a result with only a record id and a title set;
     * every other field keeps its default.
     */
    static String item(String recordId, String title) {
        CTSearchResult result = new CTSearchResult();
        result.recordId = recordId;
        result.title = title;
        return new Gson().toJson(result);
    }

    /**
     * The filters screen opens the catalog search with its terms and material. Changing the
     * material changes which rows the search lists.
     */
    @Test
    public void filtersOpenTheCatalogSearchWhichListsRowsWithCovers() {
        SearchFiltersActivity filters = start(SearchFiltersActivity.class);
        type(filters, "river");
        Spinner material = (Spinner) filters.findViewById(R.id.spnrMaterial);
        // Picks the spinner entry by its label, so the test does not depend on where "Book" sits
        // in the list.
        material.setSelection(((ArrayAdapter<String>) material.getAdapter()).getPosition("Book"));
        click(filters, "Search");
        Intent intent = next(filters);
        assertEquals(SearchCatalogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Book", intent.getStringExtra("MATERIAL"));
        // With Book chosen, only the printed book matches "river", not the eBook.
        assertEquals(List.of(RIVER_BOOK), rows(searched(intent).listView));

        // The same filters screen is reused; "Any" lets both the book and the eBook through.
        material.setSelection(((ArrayAdapter<String>) material.getAdapter()).getPosition("Any"));
        click(filters, "Search");
        SearchCatalogActivity screen = searched(next(filters));
        assertEquals("SEARCH CATALOG", screen.lblTopTitle.getText().toString());
        assertEquals(List.of(RIVER_BOOK, RIVER_EBOOK), rows(screen.listView));
        ImageView cover = (ImageView) row(screen.listView, 0).findViewById(R.id.coverImage);
        // Covers load asynchronously. The first row counts as done once its image is a bitmap not
        // made from the default cover.
        waitFor("the fetched cover", () -> cover.getDrawable() instanceof BitmapDrawable
                && resourceOf(cover.getDrawable()) != R.drawable.defaultcover);
        ImageView noCover = (ImageView) row(screen.listView, 1).findViewById(R.id.coverImage);
        // The second row has no fetched cover, so its image stays the default resource.
        assertEquals(R.drawable.defaultcover, resourceOf(noCover.getDrawable()));
    }

    @Test
    public void catalogSearchReportsNoResultsAndEmptyTermsReopensFiltersAndLimitsToAvailable() {
        // Starts with an empty material, so the single row for "northern" comes from an unfiltered
        // search.
        SearchCatalogActivity screen = searched(search("northern", ""));
        assertEquals(1, rows(screen.listView).size());
        type(screen, "zzz");
        click(screen, "Search");
        // Each refusal dialog is dismissed before the next click, so dialog() for the next title
        // sees a fresh dialog.
        press(dialog("No Results"), AlertDialog.BUTTON_POSITIVE);
        type(screen, "");
        click(screen, "Search");
        // Empty terms give a different title than terms with no match: the screen refuses before
        // searching.
        press(dialog("No Search Terms"), AlertDialog.BUTTON_POSITIVE);

        type(screen, "northern");
        // Empties the app's record of started screens, so next() returns the filter icon's intent
        // and not an older one.
        started();
        // The filter icon shows no text for click() to find, so it is tapped directly.
        screen.findViewById(R.id.imgFilter).performClick();
        Intent filters = next(screen);
        assertEquals(SearchFiltersActivity.class.getName(), filters.getComponent().getClassName());
        // The terms typed on the search screen travel to the filters screen as QUERY.
        assertEquals("northern", filters.getStringExtra("QUERY"));

        // The only match is checked out
        searched(search("northern", "").putExtra("LIMITTOAVAILABLE", true));
        // Only waits for the dialog; it stays open, since nothing in this test follows it.
        dialog("No Results");
    }

    @Test
    public void searchMenuOpensMaterialsTypedTermsFiltersAndPartnerCatalogs() {
        SearchMenuActivity menu = start(SearchMenuActivity.class);
        // The button label is plural, but the MATERIAL it sends is the singular catalog name.
        click(menu, "Books");
        Intent intent = next(menu);
        assertEquals(SearchCatalogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Book", intent.getStringExtra("MATERIAL"));

        type(menu, "harbor");
        click(menu, "Search");
        SearchCatalogActivity results = searched(next(menu));
        // A search typed into the menu lists both matches, a DVD and a CD, so no material limit is
        // applied.
        assertEquals(List.of("Quiet Harbor | DVD | Lena Marsh | Seaside Films",
                "Harbor Lights | Music CD | The Tidewater Band | Dockside Records"), rows(results.listView));

        click(menu, "Advanced Search");
        // Each click's intent is read straight after the click, so every assertion sees only that
        // click's screen.
        assertOpens(menu, SearchFiltersActivity.class);
        click(menu, "Search OHIO");
        assertOpensUrl(menu, "https://search.ohio.example/");
        click(menu, "OhioLINK");
        assertOpensUrl(menu, "https://ohiolink.example/");
    }

    @Test
    public void emptySearchTermsAreRefusedByTheMenuAndTheFilters() {
        SearchMenuActivity menu = start(SearchMenuActivity.class);
        click(menu, "Search");
        dialog("Invalid Search Terms");
        // click() empties the record before tapping, so an empty list here means the refused
        // search started nothing.
        assertEquals(List.of(), started());

        SearchFiltersActivity filters = start(SearchFiltersActivity.class);
        click(filters, "Search");
        dialog("No Search Terms");
        assertEquals(List.of(), started());
    }

    @Test
    public void itemDetailsShowTheHtmlToggleAndOfferRequestOrDigitalContent() {
        SearchCatalogActivity results = searched(search("river", ""));
        // Passes the row view, its position and an id to the list's item-click handler, as a tap
        // would.
        results.listView.performItemClick(row(results.listView, 0), 0, 0);
        // The details screen is started from the intent the results screen recorded, with the
        // chosen item in it.
        CTItemDetailsActivity details = start(CTItemDetailsActivity.class, next(results));
        WebView web = (WebView) details.findViewById(R.id.webView);
        // The item's HTML reaches the WebView asynchronously; waiting for the last
        // loadDataWithBaseURL call avoids reading it too early.
        waitFor("the item's HTML", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h2>The River Between Hills</h2>"));

        ImageView arrow = (ImageView) details.findViewById(R.id.imgArrow);
        View panel = details.findViewById(R.id.layoutCellContent);
        // Each tap on the arrow flips the panel's visibility and swaps the arrow image, so two
        // taps return to the start.
        arrow.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(R.drawable.cell_arrowdown_dark, resourceOf(arrow.getDrawable()));
        arrow.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(R.drawable.cell_arrowup_dark, resourceOf(arrow.getDrawable()));

        click(details, "REQUEST ITEM");
        // Each test starts with a fresh account manager, so no patron exists yet. Requesting first
        // explains this, then opens account setup.
        press(dialog("No Accounts Configured"), AlertDialog.BUTTON_POSITIVE);
        assertOpens(details, CTAccountSetupActivity.class);
        signIn(ADA, ADA_PASSWORD);
        // After sign-in, the same details screen's button opens the request screen instead, with
        // the item as JSON in ITEM.
        click(details, "REQUEST ITEM");
        Intent request = next(details);
        assertEquals(CTRequestItemActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("b1001", new Gson().fromJson(request.getStringExtra("ITEM"), CTSearchResult.class).recordId);

        // The second row is the eBook. Its details screen offers digital content instead of a
        // request.
        results.listView.performItemClick(row(results.listView, 1), 1, 1);
        CTItemDetailsActivity digital = start(CTItemDetailsActivity.class, next(results));
        click(digital, "VIEW DIGITAL CONTENT");
        assertOpensUrl(digital, "https://downloads.library.example/b1008");
    }

    @Test
    public void requestItemSendsAccountAndPickupAndShowsTheServersAnswer() {
        // This one intent is reused to start several request screens.
        Intent intent = new Intent(app(), CTRequestItemActivity.class).putExtra("ITEM", item("b1003", "Quiet Harbor"));
        CTRequestItemActivity noAccount = start(CTRequestItemActivity.class, intent);
        click(noAccount, "Request");
        press(dialog("Error Requesting Item"), AlertDialog.BUTTON_POSITIVE);
        // After the error, the progress dialog is closed, not left over the screen.
        assertFalse(noAccount.pDialog.isShowing());

        signIn(ADA, ADA_PASSWORD);
        CTRequestItemActivity request = start(CTRequestItemActivity.class, intent);
        assertEquals("Sachem Library", request.spnrLocation.getSelectedItem());
        // With one signed-in patron, both spinners come up already set, so Request can be pressed
        // straight away.
        assertEquals("Ada Patron", request.spnrAccounts.getSelectedItem());
        click(request, "Request");
        AlertDialog answer = dialog("Request Successful");
        assertEquals("Quiet Harbor will be held for you at Sachem Library.", shadowOf(answer).getMessage().toString());
        press(answer, AlertDialog.BUTTON_POSITIVE);
        // Dismissing a success answer finishes the screen. The refusal below leaves it open.
        assertTrue(request.isFinishing());

        CTRequestItemActivity again = start(CTRequestItemActivity.class, intent);
        click(again, "Request");
        // The hold made just before makes the service refuse a second request for the same item.
        answer = dialog("Unable to Request");
        assertEquals("You already have a hold on Quiet Harbor.", shadowOf(answer).getMessage().toString());
        press(answer, AlertDialog.BUTTON_POSITIVE);
        assertFalse(again.isFinishing());

        // An item the catalog doesn't hold: the server's fault is shown
        CTRequestItemActivity unknown = start(CTRequestItemActivity.class, intent.putExtra("ITEM", item("b9999", "Nothing")));
        click(unknown, "Request");
        assertTrue(shadowOf(dialog("Error Requesting Item")).getMessage().toString().contains("No such item: b9999"));
    }

    @Test
    public void newAndOnOrderListsAMaterialsItemsWhichOpenTheirDetails() {
        NewOnOrderActivity newOnOrder = start(NewOnOrderActivity.class);
        click(newOnOrder, "DVDs");
        // The material button's intent starts the new-items screen, which loads that material's
        // items when created.
        NewItemSearchActivity items = start(NewItemSearchActivity.class, next(newOnOrder));
        waitFor("the material's items", () -> !items.pDialog.isShowing());
        // The title shows the material's catalog name, "DVD", not the button's plural label.
        assertEquals("DVD", items.lblTopTitle.getText().toString());
        assertEquals(List.of("Quiet Harbor | DVD | Lena Marsh | Seaside Films"), rows(items.listView));
        items.listView.performItemClick(row(items.listView, 0), 0, 0);
        Intent details = next(items);
        assertEquals(CTItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("b1003", new Gson().fromJson(details.getStringExtra("ITEM"), CTSearchResult.class).recordId);
        // The filter handler is called directly with no view; it must not need the view it is
        // given.
        items.onFilter(null);
        assertOpens(items, SearchFiltersActivity.class);
    }

    @Test
    public void digitalDownloadsOpenTheCatalogSearchForEachDigitalMaterial() {
        DigitalDownloadsActivity downloads = start(DigitalDownloadsActivity.class);
        assertEquals("Digital Downloads", downloads.lblTopTitle.getText().toString());
        // Each pair is a button label and the MATERIAL it must send. The material names differ
        // from the labels and are not all plural alike.
        String[][] buttons = {{"eBooks", "eBook Download"}, {"eAudiobooks", "eAudiobook Download"},
                {"eMagazines", "eMagazine Downloads"}, {"eMusic", "eMusic Downloads"}, {"eVideo", "eVideo Downloads"}};
        for (String[] button : buttons) {
            click(downloads, button[0]);
            // Reading each click's intent before the next click keeps every label matched with its
            // own intent.
            assertEquals(button[1], next(downloads).getStringExtra("MATERIAL"));
        }
        click(downloads, "eBooks");
        SearchCatalogActivity search = start(SearchCatalogActivity.class, next(downloads));
        type(search, "river");
        // A search typed on a screen opened for eBooks keeps that material, so only the eBook row
        // matches "river".
        click(search, "Search");
        waitFor("eBook results", () -> !search.pDialog.isShowing());
        assertEquals(List.of(RIVER_EBOOK), rows(search.listView));
    }

    @Test
    public void catalogServicesLookUpAnIsbnAndSearchWithAQueryAlone() {
        // Every callback appends here in arrival order. The list's size tells which answer has
        // come, and each entry's type tells which callback ran.
        List<Object> answers = new ArrayList<>();
        CTCatalogServices services = new CTCatalogServices(app());
        // The API version and library code are set before any call, because each request depends
        // on them.
        services.setAPIVersion("v1", "sachemny");
        services.catalogServicesISBNLookupListener = new CTCatalogServices.CTCatalogServicesISBNLookupListener() {
            public void didReceiveISBNResult(CTSearchResult searchResult) { answers.add(searchResult); }
            public void lookupError(String message) { answers.add(message); }
            // A failure adds its status code as an Integer, which would make a later cast at that
            // index fail.
            public void didFailWithError(String errorMessage, int statusCode) { answers.add(statusCode); }
        };
        services.lookupISBN("978-0000000011");
        waitFor("the ISBN result", () -> answers.size() == 1);
        // Dispatcher threads counted after the first request; the end of the test checks that
        // later requests added none.
        long threads = volleyThreads();
        CTSearchResult found = (CTSearchResult) answers.get(0);
        assertEquals("The River Between Hills", found.title);
        assertEquals(1, found.volumes.size());
        // An ISBN the stub catalog lacks ends in lookupError with the message below, not in
        // didFailWithError.
        services.lookupISBN("9789999999999");
        waitFor("the ISBN lookup error", () -> answers.size() == 2);
        assertEquals("This ISBN could not be found in our catalog.", answers.get(1));

        services.catalogServicesSearchListener = new CTCatalogServices.CTCatalogServicesSearchListener() {
            // The results are copied, so the entry keeps what this answer held even if the
            // services reuse the list.
            public void didReceiveResults(List<CTSearchResult> results) { answers.add(new ArrayList<>(results)); }
            public void didFailWithError(String errorMessage, int statusCode) { answers.add(statusCode); }
        };
        services.executeWithSearchQuery("gardens", "Book", "");
        waitFor("the Book results", () -> answers.size() == 3);
        assertEquals(1, ((List<CTSearchResult>) answers.get(2)).size());
        // A query alone drops the earlier search's material
        services.executeWithSearchQuery("gardens");
        waitFor("the search results", () -> answers.size() == 4);
        List<CTSearchResult> results = (List<CTSearchResult>) answers.get(3);
        assertEquals(2, results.size());
        // The two results differ in material, showing that no material filter was applied.
        assertNotEquals(results.get(0).material, results.get(1).material);

        // A later ISBN lookup keeps the search's results, and every request shares one queue
        services.lookupISBN("978-0000000011");
        waitFor("the second ISBN result", () -> answers.size() == 5);
        // The cached search results still hold the two results from the search before the ISBN
        // lookup.
        assertEquals(2, services.getCachedSearchResults().size());
        assertEquals(threads, volleyThreads());
    }
}
