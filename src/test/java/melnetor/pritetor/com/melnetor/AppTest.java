package melnetor.pritetor.com.melnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.pritetor.ctaccountsmanager.CTAccountManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the app starts as its manifest says (CTApplication), the stub web
 * services answer (stubs/server), and these helpers drive the screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String JANE = "21000000000001", JANE_PASSWORD = "1234";
    static final String JOHN = "21000000000002", JOHN_PASSWORD = "5678";
    static final String ADA = "21000000000003", ADA_PASSWORD = "4321";

    @Before
    public void freshAccountManager() throws Exception {
        // The shared manager outlives a test's application; each test starts with a new one.
        Field shared = CTAccountManager.class.getDeclaredField("accountManager");
        // The field is static, hence the null target. setAccessible lets the write go through
        // whatever the field's access.
        shared.setAccessible(true);
        shared.set(null, null);
    }

    static CTApplication app() {
        return (CTApplication) RuntimeEnvironment.getApplication();
    }

    static CTAccountManager accounts() {
        return CTAccountManager.sharedInstance(app());
    }

    /** Lets the main looper run, while the web services answer on their threads, until done. */
    static void waitFor(String what, BooleanSupplier done) {
        // Every wait gets the same 20-second budget, and a timeout fails with `what` in the
        // message so the stuck step can be told apart.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before each check, so main-thread callbacks posted by answers
            // from the service threads get run. A condition that is already true returns after one
            // pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                // The 25 ms pause gives the service threads time to answer without a busy spin. An
                // interrupt fails the test instead of cutting the wait short unnoticed.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    /** Validates the patron with the web service, as the setup screen does, and stores it. */
    static void signIn(String barcode, String password) {
        CTAccountSetupActivity setup = start(CTAccountSetupActivity.class);
        ((TextView) setup.findViewById(R.id.txtBarcode)).setText(barcode);
        ((TextView) setup.findViewById(R.id.txtPassword)).setText(password);
        // The count is read before the click, so an account that is already stored cannot end the
        // wait early.
        int before = accounts().numberOfAccounts();
        click(setup, "Add Account");
        waitFor("sign-in of " + barcode, () -> accounts().numberOfAccounts() > before);
        // The wait ends when the account is stored, which can be before the dialog shows, so
        // dialog() waits again for the dialog before its button is pressed.
        press(dialog("Success"), AlertDialog.BUTTON_POSITIVE);
    }

    static View findByText(View view, String text) {
        // contentEquals compares whatever CharSequence is shown, styled or not, and only a full
        // exact match counts. The search is depth-first, so the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view showing text, as laid out by the screen's layout and its onClick; next() then gives what it started. */
    static void click(Activity screen, String text) {
        View view = findByText(screen.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        // A tap on a label that takes no clicks lands on the enclosing view that does
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        // This drains the app's record of started screens, so next() afterwards reports only what
        // this tap started.
        started();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    /** Waits until the latest dialog, past any progress dialog, is the one titled title. */
    static AlertDialog dialog(String title) {
        waitFor("dialog " + title, () -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // A ProgressDialog is also an AlertDialog and may be the latest one shown, so it is
            // excluded. Otherwise the wait could end on the progress dialog instead of the titled
            // one.
            return latest != null && !(latest instanceof ProgressDialog) && latest.isShowing()
                    && title.equals(title(latest));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    static void press(AlertDialog dialog, int button) {
        // A dialog without that button has no view to click, and this call then throws.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /** Takes every screen started so far (the record is the app's, not one screen's). */
    static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // The loop reads until null, so the record is empty afterwards. The intents come back in
        // the order they were started.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) intents.add(i);
        return intents;
    }

    static void assertOpens(Activity screen, Class<?> expected) {
        // Only the target class is compared; extras and flags are not checked.
        assertEquals(expected.getName(), next(screen).getComponent().getClassName());
    }

    static void assertOpensUrl(Activity screen, String url) {
        Intent intent = next(screen);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** Each row of a list as the text of its views, joined with " | ". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A list with no adapter gives an empty list instead of a failure.
        if (list.getAdapter() == null) return rows;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            // A null convertView makes the adapter build a new view for each position, whether or
            // not the ListView has laid that row out. For example, a row showing "A" and "B"
            // becomes "A | B".
            collectTexts(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The live dispatcher threads of every Volley request queue made so far. */
    static long volleyThreads() {
        // A count taken before and after an action shows whether that action made a new request
        // queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** What the stub web services recorded at a path (card forms, registrations). */
    static String recorded(String url) throws Exception {
        // The whole body is read as UTF-8, and a failed connection throws out of the test.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
