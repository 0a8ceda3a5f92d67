package melnetor.pritetor.com.melnetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

public class StartAndHomeTest extends AppTest {

    static final String REGISTRATIONS = "https://webservices.mobileapp.example/v1/register/";

    static boolean registered(String token) {
        try {
            return recorded(REGISTRATIONS).contains("\"token\":\"" + token + "\"");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitForConfigurationDownload() {
        File kept = new File(app().getFilesDir(), "library.json");
        waitFor("library.json download", () -> kept.length() > 0);
    }

    @Test
    public void appStartKeepsTheConfigurationRegistersTheChannelAndMigratesLegacyUsers() {
        CTApplication app = app();
        assertNotNull(app.getTracker());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("sachemny"));

        // The screens read the downloaded library.json, and the shipped one before any download
        waitForConfigurationDownload();
        assertEquals("https://www.library.example/study-rooms/reserve", start(HomeActivity.class).getWebsiteByKey("studyRooms"));
        assertTrue(new File(app.getFilesDir(), "library.json").delete());
        assertEquals("https://www.library.example/study-rooms", start(HomeActivity.class).getWebsiteByKey("studyRooms"));

        // Legacy users: the valid one becomes an account; "UsersArray" goes at the start after that
        ObjUserAccounts valid = new ObjUserAccounts();
        valid.accountBarcode = JANE;
        valid.accountPassword = JANE_PASSWORD;
        ObjUserAccounts invalid = new ObjUserAccounts();
        invalid.accountBarcode = JOHN;
        invalid.accountPassword = "wrong";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putString("UsersArray", new Gson().toJson(new ObjUserAccounts[]{valid, invalid})).commit();
        app.onCreate();
        waitFor("the legacy user's account", () -> accounts().numberOfAccounts() == 1);
        CTPatronAccount account = accounts().getAllStoredAccounts().get(0);
        assertEquals("Jane Reader", account.name);
        assertEquals("555-0102", account.telephone2);
        assertTrue(preferences.contains("UsersArray"));
        app.onCreate();
        assertFalse(preferences.contains("UsersArray"));
    }

    @Test
    public void homeScreenAsksForTheCameraOffersSetupOnceRegistersOnResumeAndOpensEachButton() {
        waitForConfigurationDownload();
        HomeActivity home = start(HomeActivity.class);
        assertEquals("Welcome", ((TextView) home.findViewById(R.id.lblTopTitle)).getText().toString());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        Intent setup = next(home);
        assertEquals(CTAccountSetupActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("FirstSetup", false));

        // Once the offered setup was left, and the camera granted, neither is asked again
        start(CTAccountSetupActivity.class, setup).finish();
        started();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("Token", "home-token-1").commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        assertEquals(List.of(), started());
        assertNull(shadowOf(home).getLastRequestedPermission());

        // Every resume posts the device registration
        waitFor("registration on start", () -> registered("home-token-1"));
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("Token", "home-token-2").commit();
        controller.pause().resume();
        waitFor("registration on resume", () -> registered("home-token-2"));

        Object[][] buttons = {
                {"My Account", CTAccountMenuActivity.class},
                {"Library Information", LibraryInformationActivity.class},
                {"Study Rooms", "https://www.library.example/study-rooms/reserve"},
                {"Museum Passes", "https://www.library.example/museum-passes"},
                {"Events", "https://calendar.example/#today"},
                {"Live Chat", "https://libraryh3lp.com/chat/chat-queue@chat.libraryh3lp.com?skin=00000"},
                {"New & On Order", NewOnOrderActivity.class},
                {"Search Catalog", SearchFiltersActivity.class},
                {"Digital Downloads", DigitalDownloadsActivity.class},
                {"Location & Hours", LocationHoursLibrary.class},
                {"Connect With Us", ConnectActivity.class},
        };
        for (Object[] button : buttons) {
            click(home, (String) button[0]);
            if (button[1] instanceof String) assertOpensUrl(home, (String) button[1]);
            else assertOpens(home, (Class<?>) button[1]);
        }
    }

    @Test
    public void frameShowsTheScreenNameAndTheFooterWorksFromAnyScreen() {
        LibraryInformationActivity screen = start(LibraryInformationActivity.class);
        assertEquals("Library Information", ((TextView) screen.findViewById(R.id.lblTopTitle)).getText().toString());
        click(screen, "Account");
        assertOpens(screen, CTAccountMenuActivity.class);
        click(screen, "Search");
        assertOpens(screen, SearchMenuActivity.class);
        click(screen, "Connect");
        assertOpens(screen, ConnectActivity.class);

        // No account: the card isn't opened
        click(screen, "Card");
        assertNull(shadowOf(screen).getNextStartedActivity());
        press(dialog("No Accounts Configured"), AlertDialog.BUTTON_POSITIVE);

        signIn(JANE, JANE_PASSWORD);
        click(screen, "Card");
        CTDigitalLibraryCardActivity card = start(CTDigitalLibraryCardActivity.class, next(screen));
        assertEquals("Jane Reader", ((TextView) card.findViewById(R.id.lblName)).getText().toString());
    }

    @Test
    public void pushMessagesStoreTheTokenRegisterAndNotify() throws Exception {
        FirebaseInstanceIDService tokens = Robolectric.setupService(FirebaseInstanceIDService.class);
        tokens.onNewToken("push-token-1");
        assertEquals("push-token-1", PreferenceManager.getDefaultSharedPreferences(app()).getString("Token", null));
        waitFor("registration with the new token", () -> registered("push-token-1"));

        FirebaseMessagingService[] services = {tokens, Robolectric.setupService(FirebaseNotificationService.class)};
        for (FirebaseMessagingService service : services) {
            Bundle message = new Bundle();
            message.putString("gcm.n.e", "1");
            message.putString("gcm.n.body", "Your hold is ready");
            service.onMessageReceived(new RemoteMessage(message));
        }
        List<Notification> posted = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            assertEquals("sachemny", notification.getChannelId());
            assertEquals("Your hold is ready", shadowOf(notification).getContentText().toString());
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        }
        // Tapping one notification leaves the other's tap working
        posted.get(0).contentIntent.send();
        assertFalse(shadowOf(posted.get(1).contentIntent).isCanceled());

        // A data-only message has nothing to show
        for (FirebaseMessagingService service : services) service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals(2, shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void libraryBeaconAndPermissionCallsWithoutAScreen() throws Exception {
        JSONObject config = new JSONObject(new String(app().getAssets().open("library.json").readAllBytes()));
        assertTrue(new CTLibrary(config).SMSEnabled());
        config.getJSONObject("sms").put("number", "");
        assertFalse(new CTLibrary(config).SMSEnabled());

        assertSame(app().getBeaconManager(), app().getBeaconManager());

        assertFalse(HomeActivity.hasPermissions(app(), Manifest.permission.CAMERA));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(HomeActivity.hasPermissions(app(), Manifest.permission.CAMERA));
    }
}
