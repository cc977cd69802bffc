/*
 * Robolectric tests of the start path: the launcher screen's storage permission request, its
 * ask-again dialog and settings round trip, then the home screen or a requested target screen; the
 * home screen's cards, menu gate, notification permission request, daily consent check and back
 * handling; and the policy screen. Each test first resets the app's static state and installs the
 * media provider. Screens are started through Robolectric controllers, and the helpers read what
 * the app started next by popping the shadow application's queue of started intents, polling where
 * the start work runs on threads.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.activity.BeatMusicActivity;
import com.prisario.mix.activity.HomeActivity;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.activity.MyCreationActivity;
import com.prisario.mix.activity.SettingActivity;
import com.prisario.mix.activity.WelcomeActivity;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.ringtone.activity.AudioSelectActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.ringtone.prefs.PreferenceHelper;
import app.startup.StartupManager;
import mix.music.djing.remix.song.R;
import privacy.ViewUtils;
import testing.AppHost;

/** The launcher and its permission, the home screen, the privacy gate and policy. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * One day in milliseconds (86,400,000), used to age files and consent timestamps.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Runs before every test so singletons and the media provider from an earlier test cannot leak
     * in.
     */
    @Before
    public void freshProcess() {
        AppHost.freshProcess();
        AppHost.installMediaStore();
    }

    private static WelcomeActivity launch(Intent extras) {
        // Builds the same main/launcher intent a home-screen tap sends, so the activity sees a
        // normal launch.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppHost.app(), WelcomeActivity.class);
        // Extras are merged in only when given, which lets a test pass KEY_TARGET_CLASS_NAME.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() drives create, start and resume, so the permission request made at start has
        // already happened on return.
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /** Lets the start task and the splash run until the app opens its next screen. */
    private static String nextScreen() throws InterruptedException {
        // Checks once before looping, so a screen that is already queued is returned without
        // advancing the clock.
        String next = started();
        // At most 200 rounds: up to 20 s of looper time and about 1 s of real sleep; null is
        // returned if nothing starts.
        for (int i = 0; i < 200 && next == null; i++) {
            // Moves the main looper's clock 100 ms so posted splash delays fire.
            AppHost.idle(100);
            // A short real sleep lets the start task's background thread make progress between
            // looper runs.
            Thread.sleep(5);
            next = started();
        }
        return next;
    }

    private static HomeActivity home() {
        // Granting first keeps HomeActivity from asking; the notification test builds it without a
        // grant to see the request.
        AppHost.grant(HomeActivity.NOTIFICATION_PERMISSIONS);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The next app screen started; the system's permission screen is passed over. */
    private static String started() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one entry.
        Intent next;
        do {
            next = shadowOf(AppHost.app()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void openSettingsFromMenu(HomeActivity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Fires the menu item by id directly, the same path as a tap on it, without opening the
        // overflow.
        toolbar.getMenu().performIdentifierAction(R.id.menu_settings, 0);
    }

    private static View find(View view, String text) {
        // Depth-first search by exact text; the first match in child order wins, and null means no
        // view has that text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void deniedStorageShowsTheAskAgainDialogWhoseSettingsPageLeadsHomeOnceAllowed() throws Exception {
        WelcomeActivity welcome = launch(null);
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        // 12306 is the code the storage request uses; the settings page must come back with the
        // same code.
        assertEquals(12306, asked.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED, which is what the dialog reacts to.
        welcome.onRequestPermissionsResult(12306, asked.requestedPermissions, new int[]{-1});

        // Searches the newest dialog's whole view tree for its texts.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(find(dialog, welcome.getString(R.string.permission_storage_ask_again)) != null);
        // The "open" button must start the app details settings page for a result, not a plain
        // start.
        find(dialog, welcome.getString(R.string.permission_open)).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(12306, settings.requestCode);

        // Permissions are granted before the result arrives, and the result is RESULT_CANCELED, so
        // reaching home shows the welcome screen rechecks the granted state instead of trusting
        // the result code.
        AppHost.grant(WelcomeActivity.requiredPermissions);
        shadowOf(welcome).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(HomeActivity.class.getName(), nextScreen());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void comingBackFromTheSettingsPageStillDeniedEndsTheApp() {
        WelcomeActivity welcome = launch(null);
        // No grant has been made, so coming back with 12306 must close the app without starting
        // another screen.
        welcome.onActivityResult(12306, Activity.RESULT_CANCELED, null);
        assertTrue(welcome.isFinishing());
        assertNull(started());
    }

    @Test
    public void aTargetClassNameOpensThatScreenInsteadOfHome() throws Exception {
        AppHost.grant(WelcomeActivity.requiredPermissions);
        // The extra holds a class name; with permissions granted up front the launcher opens that
        // class instead of HomeActivity.
        Intent extras = new Intent().putExtra("KEY_TARGET_CLASS_NAME", MyCreationActivity.class.getName());
        WelcomeActivity welcome = launch(extras);
        assertEquals(MyCreationActivity.class.getName(), nextScreen());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theFirstStartPrunesOldTranscodeFilesAndOpensThePrivacyGate() throws Exception {
        // a later start that finds no consent recorded keeps the cards and the menu shut
        HomeActivity before = home();
        // Runs the start work without the launcher, so no consent is recorded and the gated card
        // and menu must start nothing.
        StartupManager.getInstance().onStartup();
        before.findViewById(R.id.card_dj_mixer).performClick();
        openSettingsFromMenu(before);
        assertNull(started());

        AppHost.grant(WelcomeActivity.requiredPermissions);
        File transcode = new File(ViewUtils.getDataDir() + "Transcode/");
        transcode.mkdirs();
        File old = new File(transcode, "old.pcm");
        File recent = new File(transcode, "recent.pcm");
        old.createNewFile();
        recent.createNewFile();
        // Six days old against four days old: the prune must remove the first and keep the second,
        // so its cutoff lies between them.
        old.setLastModified(System.currentTimeMillis() - 6 * DAY);
        recent.setLastModified(System.currentTimeMillis() - 4 * DAY);

        launch(null);
        assertEquals(HomeActivity.class.getName(), nextScreen());
        assertFalse(old.exists());
        assertTrue(recent.exists());
        // The preference defaults to true when absent, so reading false proves the launch wrote
        // it.
        assertFalse(PreferenceHelper.getInstance().getPreferences().getBoolean("preference_first_start", true));

        HomeActivity after = home();
        // After the full launch the same menu action is no longer gated and opens SettingActivity.
        openSettingsFromMenu(after);
        assertEquals(SettingActivity.class.getName(), started());
    }

    @Test
    public void eachHomeCardOpensItsScreen() {
        HomeActivity home = home();
        // Consent is set directly so the cards are not held back by the privacy gate.
        StartupManager.getInstance().consent.setConsent(true);
        // Parallel arrays: cards[i] must open screens[i] carrying types[i] as the "type" extra.
        int[] cards = {R.id.card_dj_mixer, R.id.card_my_creation, R.id.card_beat_music,
                R.id.card_ringtone_cutter, R.id.card_audio_mixer, R.id.card_audio_merge};
        Class<?>[] screens = {MainActivity.class, MyCreationActivity.class, BeatMusicActivity.class,
                AudioSelectActivity.class, AudioSelectActivity.class, AudioSelectActivity.class};
        // -1 also matches an absent extra, because it is the default passed to getIntExtra; the
        // three AudioSelectActivity cards differ only by type 1, 3 and 2.
        int[] types = {-1, -1, -1, 1, 3, 2};
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getIntExtra("type", -1));
        }
    }

    @Test
    public void theNotificationPermissionIsAskedAndTheConsentCheckRunsOnceADay() {
        SharedPreferences privacy = AppHost.app().getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE);
        // Built without a grant, unlike home(), so HomeActivity has to ask for notification
        // permission.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(12308, asked.requestCode);
        // The consent check has not run yet; it waits for the permission answer.
        assertEquals(0L, privacy.getLong("consent_request_time", 0L));

        AppHost.grant(HomeActivity.NOTIFICATION_PERMISSIONS);
        // 0 is PackageManager.PERMISSION_GRANTED; answering records the consent check time.
        home.onRequestPermissionsResult(12308, asked.requestedPermissions, new int[]{0});
        long checked = privacy.getLong("consent_request_time", 0L);
        assertNotEquals(0L, checked);
        assertFalse(home.isFinishing());

        // Half a day earlier (checked - 43,200,000) is within a day, so the next start must leave
        // the stored time alone.
        privacy.edit().putLong("consent_request_time", checked - DAY / 2).apply();
        home();
        assertEquals(checked - DAY / 2, privacy.getLong("consent_request_time", 0L));
        // A day and 1 ms earlier (checked - 86,400,001) is past the limit, so the next start
        // reruns the check and stores the current time, at least checked.
        privacy.edit().putLong("consent_request_time", checked - DAY - 1).apply();
        home();
        assertTrue(privacy.getLong("consent_request_time", 0L) >= checked);
    }

    @Test
    public void backOnHomeFinishesEveryActivity() {
        HomeActivity home = home();
        StartupManager.getInstance().consent.setConsent(true);
        home.findViewById(R.id.card_my_creation).performClick();
        // Builds the activity from the queued intent so it is alive when back is pressed on home.
        MyCreationActivity creation = AppHost.startNext(MyCreationActivity.class);
        // Back on home must finish the other screens too, not only itself.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(creation.isFinishing());
    }

    @Test
    public void thePolicyScreenShowsTheBundledPolicy() throws Exception {
        String text;
        // The expected text is the bundled asset, read as UTF-8.
        try (InputStream in = AppHost.app().getAssets().open("privacy_policy.txt")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // The policy loads off the main thread, so real time passes before the text is checked.
        AppHost.settle(500);
        // Both sides are trimmed, so only surrounding whitespace may differ.
        assertEquals(text.trim(), policy.textView.getText().toString().trim());
        // The latest dialog must be closed once the text has loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
