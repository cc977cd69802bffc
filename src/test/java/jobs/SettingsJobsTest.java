/*
 * Drives the settings screen, the scan-settings folder tree, the library scan, the sampler store
 * and the 16-file audio picker under Robolectric, asserting on saved preferences, started intents,
 * activity results and files written. Every test starts from the @Before reset of process state,
 * consent, media store and permissions, then builds activities and, after taps, lets queued work
 * run through AppHost.idle or AppHost.settle before it asserts. Small static helpers lay views out
 * at a fixed 1080 by 1920 size and search view trees depth first for a text or a view type, so
 * rows in RecyclerViews and dialogs can be found and clicked by what they show.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.appwall.display.GiftActivity;
import com.prisario.mix.activity.ActivitySamplerStore;
import com.prisario.mix.activity.AudioPickerActivity;
import com.prisario.mix.activity.HomeActivity;
import com.prisario.mix.activity.SettingActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.music.activity.ScanSettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.audio.data.MusicEventListener;
import app.language.LanguageHelper;
import app.library.action.RecordOptionDialog;
import app.model.ShowGuideEvent;
import app.platform.ActivityTracker;
import app.platform.FileUtils;
import app.playlist.AudioDataManager;
import app.startup.StartupManager;
import app.update.UpdateManager;
import app.util2.SettingsPreferences;
import app.util2.VibrationHelper;
import mix.music.djing.remix.song.R;
import testing.AppHost;

/** Settings, scan settings with the library scan, the sampler store with the 16-audio import. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Runs before each test so none sees the previous one's picked folder, tracker registration or
     * consent state.
     */
    @Before
    public void freshApp() {
        AppHost.freshProcess();
        // The picker's static folder outlives an activity, so clearing it makes a new picker start
        // at its top list, which openPicker walks down from; the last test relies on a picker in
        // the same test setting it again.
        AudioPickerActivity.pickedDirectory = null;
        ActivityTracker.getInstance().register(AppHost.app(), null);
        // Consent is given before any activity is built, so the screens start without waiting on
        // it.
        StartupManager.getInstance().consent.setConsent(true);
        AppHost.installMediaStore();
        // Grants audio read and notification permissions so the library load and the screens find
        // them already granted.
        AppHost.grant(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Measures at an exact width of 1080 and at most 1920 high, then lays out at that size;
     * without a layout pass RecyclerViews and ListViews place no children, so position and text
     * lookups would find nothing.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Returns null when the position falls outside what the 1920-high layout placed.
     */
    static View child(RecyclerView list, int position) {
        layout(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Depth-first, in child order, so the first matching TextView wins; contentEquals compares the
     * characters of the CharSequence, so styled text still matches, and null comes back when no
     * view shows the text.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Reaches settings as a user does: the home toolbar's settings action starts SettingActivity,
     * and AppHost.startNext builds it from that started intent; the waits let home's startup and
     * the new screen's setup run first.
     */
    static SettingActivity openSettingsFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.settle(200);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_settings, 0);
        AppHost.idle(100);
        SettingActivity settings = AppHost.startNext(SettingActivity.class);
        AppHost.settle(200);
        return settings;
    }

    /**
     * Takes fragment 0 as the RecordOptionDialog the row opens, so it assumes no other fragment is
     * attached to settings at that moment.
     */
    static void chooseRecordOption(SettingActivity settings, int itemId, int row) {
        settings.findViewById(itemId).performClick();
        AppHost.idle(100);
        RecordOptionDialog dialog = (RecordOptionDialog) settings.getSupportFragmentManager().getFragments().get(0);
        child(dialog.recyclerView, row).performClick();
        AppHost.idle(100);
    }

    @Test
    public void settingsFromHomeMenu() {
        SettingActivity settings = openSettingsFromHome();
        // MP3 is what a fresh install shows; row 0 of the format dialog is WAV and is stored as 0.
        assertEquals("MP3", settings.recordFormatItem.tipsView.getText().toString());
        chooseRecordOption(settings, R.id.preference_record_format, 0);
        assertEquals(0, SettingsPreferences.getInstance().getRecordFormat());
        assertEquals(settings.getString(R.string.pref_recording_format_wav), settings.recordFormatItem.tipsView.getText().toString());
        // Row 1 of the type dialog is internal audio and is stored as 1.
        chooseRecordOption(settings, R.id.preference_record_type, 1);
        assertEquals(1, SettingsPreferences.getInstance().getRecordType());
        assertEquals(settings.getString(R.string.internal_audio), settings.recordTypeItem.tipsView.getText().toString());

        // Vibration starts off, so seeing it on after one click shows the switch both toggles and
        // reaches VibrationHelper at once, not on restart.
        assertFalse(VibrationHelper.getInstance().vibrateEnabled);
        settings.findViewById(R.id.preference_keep_screen_on).performClick();
        settings.findViewById(R.id.preference_vibration_during_sliding).performClick();
        assertTrue(SettingsPreferences.getInstance().getBoolean("key_keep_screen_on", false));
        assertTrue(VibrationHelper.getInstance().vibrateEnabled);
        settings.findViewById(R.id.preference_hide_update_reminder).performClick();
        assertTrue(UpdateManager.getInstance().isReminderHidden());
        settings.findViewById(R.id.preference_check_update).performClick();
        // The check opens a dialog at once, before any settle, so it is looked up while still
        // showing.
        Dialog checking = ShadowDialog.getLatestDialog();
        assertNotNull(findText(checking.getWindow().getDecorView(), settings.getString(R.string.check_for_update)));
        // nothing newer is found: the message closes and says so
        AppHost.settle(200);
        assertFalse(checking.isShowing());
        assertEquals(settings.getString(R.string.update_latest), ShadowToast.getTextOfLatestToast());

        // getNextStartedActivity consumes started intents in order, so each click must be followed
        // by its own check before the next click.
        settings.findViewById(R.id.preference_hot_app).performClick();
        assertEquals(GiftActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.preference_stop_ads).performClick();
        Intent store = shadowOf(AppHost.app()).getNextStartedActivity();
        // The stop-ads row opens the store details page of the package named in
        // charge_package_name.
        assertEquals("https://play.google.com/store/apps/details?id=" + settings.getString(R.string.charge_package_name), store.getDataString());
        settings.findViewById(R.id.preference_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(AppHost.app()).getNextStartedActivity().getAction());

        // Collects events posted to AudioDataManager's listeners; the guide row is expected to
        // post a ShowGuideEvent there and close settings.
        List<Object> events = new ArrayList<>();
        AudioDataManager.getInstance().listeners.add(new MusicEventListener() {
            @Override
            public void onMusicChanged() {
            }

            @Override
            public void onMusicEvent(Object event) {
                events.add(event);
            }
        });
        settings.findViewById(R.id.preference_guide).performClick();
        AppHost.idle(100);
        assertTrue(events.stream().anyMatch(e -> e instanceof ShowGuideEvent));
        assertTrue(settings.isFinishing());
    }

    /**
     * Like findText but matches on class; used to reach the ListView inside the time mode dialog,
     * which has no id here.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the screen saves it shows when opened anew: time mode (offered from the mixer), record format, switches. */
    @Test
    public void settingsAreSavedAndReadBack() {
        // requestLandscape marks the screen as opened from the mixer, and only then is the time
        // mode row expected to be visible.
        Intent fromMixer = new Intent(AppHost.app(), SettingActivity.class).putExtra("requestLandscape", true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, fromMixer).setup().get();
        assertEquals(View.VISIBLE, settings.timeModeItem.getVisibility());
        settings.timeModeItem.performClick();
        ListView modes = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        layout(modes);
        // Position and id 1 select the second mode, read back below as time_mode 1 and its tips
        // text.
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        chooseRecordOption(settings, R.id.preference_record_format, 0);
        // Full screen applies to the current window right away, not only to screens opened later.
        settings.findViewById(R.id.preference_full_screen).performClick();
        // the mixer's screens lay out into the display cutout at once
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, settings.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // A second activity from the same intent can only show what SettingsPreferences stored, so
        // it proves what was saved: mode 1, WAV, full screen on, keep screen on off.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, fromMixer).setup().get();
        assertEquals(settings.getTimeModeTips(1), again.timeModeItem.tipsView.getText().toString());
        assertEquals(1, SettingsPreferences.getInstance().getInt("time_mode", 0));
        assertEquals(settings.getString(R.string.pref_recording_format_wav), again.recordFormatItem.tipsView.getText().toString());
        assertTrue(again.findViewById(R.id.preference_full_screen).isSelected());
        assertFalse(again.findViewById(R.id.preference_keep_screen_on).isSelected());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, again.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // Masking the flags with FLAG_KEEP_SCREEN_ON gives 0 when that flag is clear, whatever
        // other flags are set.
        assertEquals(0, again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The notification row shows while notifications are off, opens their settings page, and goes once they are on. */
    @Test
    public void notificationRowFollowsThePermission() {
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are turned off before setup so the row's first visibility check sees them
        // off.
        shadowOf(notifications).setNotificationsEnabled(false);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        assertEquals(View.VISIBLE, settings.useNotificationItem.getVisibility());
        settings.useNotificationItem.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's open button takes its text from the audio module's resources, hence the
        // other R class.
        findText(dialog.getWindow().getDecorView(), settings.getString(com.prisario.audio.R.string.permission_open)).performClick();
        Intent page = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.getAction());
        assertEquals(settings.getPackageName(), page.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        shadowOf(notifications).setNotificationsEnabled(true);
        // Pausing and resuming runs the screen's resume again, and with notifications now on the
        // row is expected to hide.
        controller.pause().resume();
        assertEquals(View.GONE, settings.useNotificationItem.getVisibility());
    }

    /** The English switch puts a French device's screens into English and back; a screen behind follows on resume. */
    @Test
    @Config(qualifiers = "fr")
    public void englishSwitchRecreatesTheScreenInEnglish() {
        // systemLocale is static, so the French value and the key_use_english preference are reset
        // in finally to keep later tests in their own language.
        Locale system = LanguageHelper.systemLocale;
        LanguageHelper.systemLocale = Locale.FRENCH;
        try {
            // Home is built and then paused so it stands as the screen behind settings during the
            // switch.
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().pause();
            HomeActivity homeBefore = home.get();
            ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
            assertEquals("fr", controller.get().getResources().getConfiguration().locale.getLanguage());
            controller.get().findViewById(R.id.preference_use_english).performClick();
            AppHost.idle(100);
            // Read from the controller after the click because the switch recreates settings and
            // the controller then holds the new instance.
            SettingActivity english = controller.get();
            assertEquals("en", english.getResources().getConfiguration().locale.getLanguage());
            assertTrue(english.findViewById(R.id.preference_use_english).isSelected());
            home.resume();
            AppHost.idle(100);
            // Resuming home after the language change recreates it, so its instance differs from
            // the one built before.
            assertNotSame(homeBefore, home.get());
            english.findViewById(R.id.preference_use_english).performClick();
            AppHost.idle(100);
            // Switching back recreates settings again and returns it to the French system locale.
            assertNotSame(english, controller.get());
            assertEquals("fr", controller.get().getResources().getConfiguration().locale.getLanguage());
        } finally {
            LanguageHelper.systemLocale = system;
            SettingsPreferences.getInstance().putBoolean("key_use_english", false);
        }
    }

    /** Clicks the row of a list that shows the given title; with open, waits for the folder it opens. */
    static void clickRow(RecyclerView list, String title, boolean open) {
        // Rows beyond the 1920-high layout are not placed, so a title further down the list fails
        // here; findContainingItemView climbs from the text to the row that takes the click.
        layout(list);
        View text = findText(list, title);
        assertNotNull("no row " + title, text);
        list.findContainingItemView(text).performClick();
        if (open) {
            AppHost.settle(200);
        }
    }

    /** Taps the picker's rows of the given pads, then lets their file checks finish. */
    static void pick(AudioPickerActivity picker, int from, int to) {
        for (int i = from; i < to; i++) {
            // Names count from 'a': i of 0 gives pada.wav and i of 16 gives padq.wav.
            clickRow(picker.recyclerView, "pad" + (char) ('a' + i) + ".wav", false);
        }
        // One settle after all taps, so every tap in a call lands before the file checks run.
        AppHost.settle(200);
    }

    /** The library load that the start runs (WelcomeActivity.initApp), until its first scan is in. */
    static void loadLibrary() {
        // load returns before the scan ends; the loop polls loaded up to 50 times with a settle of
        // 100 each and returns even if loading never finishes, leaving the test's asserts to fail.
        AudioDataManager.getInstance().load();
        for (int i = 0; i < 50 && !AudioDataManager.getInstance().loaded; i++) {
            AppHost.settle(100);
        }
    }

    static String countOf(ScanSettingActivity scan, String title) {
        layout(scan.recyclerView);
        View text = findText(scan.recyclerView, title);
        // The count sits in the FolderViewHolder of the row that shows the title.
        return ((ScanSettingActivity.FolderViewHolder) scan.recyclerView.findContainingViewHolder(text)).countView.getText().toString();
    }

    @Test
    public void scanSettingsFolderTreeReturnsSelectedPaths() throws Exception {
        File music = AppHost.musicDir();
        // Album holds two songs, one of them in Album/Live, and Album2 holds one, so counts
        // include subfolders: the volume shows 3, Album 2 and Album2 1.
        AppHost.writeWav(new File(music, "Album/a.wav"), 8, 8000, 0);
        AppHost.writeWav(new File(music, "Album/Live/b.wav"), 8, 8000, 0);
        AppHost.writeWav(new File(music, "Album2/c.wav"), 8, 8000, 0);
        loadLibrary();
        Intent intent = new Intent(AppHost.app(), ScanSettingActivity.class);
        // The path passed in is kept and comes first in the result, ahead of what is checked here.
        intent.putStringArrayListExtra("selectPaths", new ArrayList<>(List.of("/preselected")));
        ScanSettingActivity scan = Robolectric.buildActivity(ScanSettingActivity.class, intent).setup().get();
        AppHost.settle(300);
        // The first adapter item is the storage volume; its name is read rather than fixed.
        String volume = scan.adapter.items.get(0).name;
        assertEquals("3 songs", countOf(scan, volume));
        clickRow(scan.recyclerView, volume, true);
        clickRow(scan.recyclerView, "Music", true);
        assertEquals("Music", scan.toolbar.getTitle().toString());
        assertEquals("2 songs", countOf(scan, "Album"));
        assertEquals("1 song", countOf(scan, "Album2"));

        View albumText = findText(scan.recyclerView, "Album");
        ((ScanSettingActivity.FolderViewHolder) scan.recyclerView.findContainingViewHolder(albumText)).checkBox.performClick();
        scan.findViewById(R.id.scan_setting_path_start).performClick();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(List.of("/preselected", new File(music, "Album").getPath() + "/"),
                shadowOf(scan).getResultIntent().getStringArrayListExtra("selectPaths"));
    }

    /** The library scan keeps files of at least 50 KB and 5 s, and any file in the app's Output and Beat folders. */
    @Test
    public void libraryScanAppliesTheSizeAndLengthRule() throws Exception {
        File music = AppHost.musicDir();
        // Only long.wav meets the size and length rule; short.wav and small.wav each fall short,
        // while the two DJMusicGrid files are kept whatever their size.
        AppHost.writeWav(new File(music, "long.wav"), 8, 8000, 0);
        AppHost.writeWav(new File(music, "short.wav"), 2, 44100, 0);
        AppHost.writeWav(new File(music, "small.wav"), 6, 4000, 0);
        AppHost.writeWav(new File(music, "DJMusicGrid/Output/mix.wav"), 1, 8000, 0);
        AppHost.writeWav(new File(music, "DJMusicGrid/Beat/beat.wav"), 1, 8000, 0);
        loadLibrary();
        List<String> names = new ArrayList<>();
        for (AudioItem item : AudioDataManager.getInstance().audioItems) {
            names.add(new File(item.path).getName());
        }
        // Sorting by natural order makes the check independent of scan order.
        names.sort(null);
        assertEquals(List.of("beat.wav", "long.wav", "mix.wav"), names);
    }

    static File[] writePads(int count) throws Exception {
        // Pads go to Music/Pads named pada.wav onward, and the files are returned in that order.
        File[] pads = new File[count];
        for (int i = 0; i < count; i++) {
            pads[i] = AppHost.writeWav(new File(AppHost.musicDir(), "Pads/pad" + (char) ('a' + i) + ".wav"), 0.2, 8000, 0);
        }
        return pads;
    }

    static AudioPickerActivity openPicker(Intent intent) {
        // Walks from the picker's top list: the volume, then Music, then Pads, waiting for each
        // folder to load.
        AudioPickerActivity picker = Robolectric.buildActivity(AudioPickerActivity.class, intent).setup().get();
        AppHost.settle(200);
        clickRow(picker.recyclerView, picker.adapter.items.get(0).name, true);
        clickRow(picker.recyclerView, "Music", true);
        clickRow(picker.recyclerView, "Pads", true);
        return picker;
    }

    @Test
    public void samplerStoreListsPreviewsDownloadsAndImports() throws Exception {
        // A local store of two packs with three files each, pointed to through the
        // sampler.store.dir system property.
        File store = new File(AppHost.app().getCacheDir(), "store");
        for (int pack = 1; pack <= 2; pack++) {
            for (int i = 1; i <= 3; i++) {
                AppHost.writeWav(new File(store, "Pack" + pack + "/s" + i + ".wav"), 1, 8000, 0);
            }
        }
        System.setProperty("sampler.store.dir", store.getPath());
        // Gives ShadowMediaPlayer a 1000 ms duration and no preparation delay for Pack1/s1.wav, so
        // its preview can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(store, "Pack1/s1.wav").getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivitySamplerStore samplerStore = Robolectric.buildActivity(ActivitySamplerStore.class,
                new Intent(AppHost.app(), ActivitySamplerStore.class)).setup().get();
        AppHost.settle(300);
        assertEquals(View.GONE, samplerStore.progressView.getVisibility());
        // Three cells for two packs: position 0 is the import cell clicked later, positions 1 and
        // 2 are Pack1 and Pack2.
        assertEquals(3, samplerStore.adapter.getItemCount());

        RecyclerView cells = samplerStore.recyclerView;
        ((adapter.SamplerStoreAdapter.PackHolder) cells.findViewHolderForAdapterPosition(1)).previewView.performClick();
        AppHost.settle(200);
        assertTrue(samplerStore.storeController.player.isPlaying());
        // Lays the list out so the holder at position 2 exists before it is fetched.
        child(cells, 2);
        ((adapter.SamplerStoreAdapter.PackHolder) cells.findViewHolderForAdapterPosition(2)).downloadView.performClick();
        AppHost.settle(300);
        // Download copies all three files of Pack2 into sampler/Pack2 under the root path.
        assertEquals(3, new File(FileUtils.getRootPath() + "sampler/Pack2").list().length);

        child(cells, 0).performClick();
        // The same request intent opens the picker and is later handed back with its result.
        Intent pick = shadowOf(samplerStore).getNextStartedActivityForResult().intent;
        writePads(16);
        AudioPickerActivity picker = openPicker(pick);
        pick(picker, 0, 16);
        picker.findViewById(R.id.menu_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not deliver the picker's result on its own; receiveResult passes it to
        // the store with the original request intent.
        shadowOf(samplerStore).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppHost.settle(300);
        assertEquals(16, new File(FileUtils.getRootPath() + "sampler/import").list().length);
    }

    /** The picker saves only with exactly 16 files: fewer stay open, a 17th is refused. */
    @Test
    public void pickerTakesExactlySixteenFiles() throws Exception {
        // Seventeen pads, so a 17th, padq.wav, is there to be refused.
        writePads(17);
        AudioPickerActivity picker = openPicker(new Intent(AppHost.app(), AudioPickerActivity.class));
        // Fifteen picks are one short, so save must leave the picker open.
        pick(picker, 0, 15);
        picker.findViewById(R.id.menu_save).performClick();
        assertFalse(picker.isFinishing());
        pick(picker, 15, 16);
        pick(picker, 16, 17);
        assertEquals(16, picker.selectedItems.size());
        assertFalse(picker.selectedItems.contains(new File(AppHost.musicDir(), "Pads/padq.wav").getPath()));
        picker.findViewById(R.id.menu_save).performClick();
        assertTrue(picker.isFinishing());
        // The result carries the 16 chosen paths under EXTRA_DATA.
        assertEquals(16, shadowOf(picker).getResultIntent().getStringArrayListExtra("EXTRA_DATA").size());
        // in the folder it opens again, taps quicker than the file checks still stop at 16
        AudioPickerActivity quick = Robolectric.buildActivity(AudioPickerActivity.class).setup().get();
        AppHost.settle(200);
        pick(quick, 0, 17);
        assertEquals(16, quick.selectedItems.size());
    }
}
