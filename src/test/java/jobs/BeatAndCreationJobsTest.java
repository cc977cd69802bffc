/*
 * Drives the beat pad screen and the My creation screens the way a user reaches them from Home's
 * cards. The @Before method starts each test from a fresh process with media and notification
 * access granted and consent given. Helpers chain together: home() leads to openBeat() or
 * openCreation(), and openCreation() leads to openRecordings(). On a recordings list, itemMenu
 * opens a row's menu, choose taps an entry of the newest ListPopup, and rename or delete finish
 * the dialog that opens. rows and itemMenu give each RecyclerView a fixed measure and layout
 * first, so its child rows exist to read. After the journeys, the later tests pin down the rules
 * behind them: rotation, consent, the microphone, folder scope and rescans.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.ActivityMyRecording;
import com.prisario.mix.activity.BeatMusicActivity;
import com.prisario.mix.activity.HomeActivity;
import com.prisario.mix.activity.MyCreationActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.ringtone.activity.AudioOutputActivity;
import com.un4seen.bass.BASS;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.audio.menu.AudioPreviewDialog;
import app.data.RecordSavedCallback;
import app.fragment.audioset.AudioLibraryFragment;
import app.fragment.audioset.AudioListFragment;
import app.library.action.DeleteItemsDialog;
import app.library.action.RenameAudioItemDialog;
import app.platform.ActivityTracker;
import app.player.PlayerManager;
import app.playlist.AudioDataManager;
import app.popup.BasePopup;
import app.popup.ListPopup;
import app.popup.PopupItem;
import app.startup.StartupManager;
import app.util.AppUtils;
import mix.music.djing.remix.song.R;
import testing.AppHost;
import testing.ShadowMicrophone;

/** The beat pads and My creation, from Home's cards, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMicrophone.class)
public class BeatAndCreationJobsTest {

    @Before
    public void freshProcess() {
        // Each test starts from a fresh process, so singletons, databases and files from an
        // earlier test are not seen.
        AppHost.freshProcess();
        AppHost.installMediaStore();
        AppHost.grant(Manifest.permission.READ_MEDIA_AUDIO);
        // Notification permission is granted up front, so Home does not stop on that request
        // before its cards can be used.
        AppHost.grant(HomeActivity.NOTIFICATION_PERMISSIONS);
        ActivityTracker.getInstance().register(AppHost.app(), null);
        // Consent is set to true, because select music opens nothing without it, as the rotation
        // test later shows by clearing it.
        StartupManager.getInstance().consent.setConsent(true);
    }

    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets Home finish its startup work before a card is clicked.
        AppHost.settle(300);
        return home;
    }

    /** Home's Beat card: the interstitial stand-in hands straight on to the beat screen. */
    static BeatMusicActivity openBeat() {
        // The click only starts the next activity. idle runs the posted work so that startNext can
        // find the started intent and build the beat screen from it.
        home().findViewById(R.id.card_beat_music).performClick();
        AppHost.idle(100);
        BeatMusicActivity beat = AppHost.startNext(BeatMusicActivity.class);
        AppHost.settle(200);
        return beat;
    }

    static RecyclerView laidOut(RecyclerView list) {
        // Exact 1080 by 4000 specs give the list a real size. Without a measure and layout pass it
        // has no child rows to read or click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static List<String> rows(RecyclerView list, int textId) {
        laidOut(list);
        List<String> texts = new ArrayList<>();
        // Only child views that are attached count, so the result holds just the rows that fit
        // inside the 4000 px layout.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static void itemMenu(ActivityMyRecording screen, String title) {
        RecyclerView list = laidOut(screen.recyclerView);
        // Matches the exact title text. A title that is not on screen throws an AssertionError
        // instead of quietly doing nothing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.music_item_title)).getText().toString())) {
                row.findViewById(R.id.music_item_menu).performClick();
                AppHost.idle(100);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static ListPopup<?> lastPopup() {
        // The newest popup is taken to be the last one in BasePopup.popupList. The cast fails if
        // that popup is not a ListPopup.
        return (ListPopup<?>) BasePopup.popupList.get(BasePopup.popupList.size() - 1);
    }

    static List<String> menu() {
        ListPopup<?> popup = lastPopup();
        List<String> titles = new ArrayList<>();
        for (PopupItem item : popup.items) titles.add(item.getTitle(popup.activity));
        return titles;
    }

    /** Picks an entry of the menu shown last, as a tap on its row does. */
    static void choose(String title) {
        // The entry's index in the title list is used both as the position and as the id passed to
        // performItemClick.
        int i = menu().indexOf(title);
        assertTrue(title + " in " + menu(), i >= 0);
        lastPopup().listView.performItemClick(null, i, i);
        AppHost.idle(100);
    }

    static <T extends Fragment> T dialog(ActivityMyRecording screen, String tag) {
        // Idles first, so the dialog fragment shown by choose has been added before it is looked
        // up by its tag. The cast to T is unchecked.
        AppHost.idle(100);
        return (T) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void rename(ActivityMyRecording screen, String title, String newName) {
        itemMenu(screen, title);
        choose("Rename");
        RenameAudioItemDialog rename = dialog(screen, "DialogAudioItemRename");
        rename.nameEdit.setText(newName);
        rename.getView().findViewById(R.id.dialog_button_ok).performClick();
        // The long settle covers the file rename and the list refresh that follow it.
        AppHost.settle(500);
    }

    static void delete(ActivityMyRecording screen, String title) {
        itemMenu(screen, title);
        choose("Delete");
        DeleteItemsDialog delete = dialog(screen, "DialogAudioItemDelete");
        delete.getView().findViewById(R.id.dialog_button_ok).performClick();
        AppHost.settle(500);
    }

    static void waitFor(BooleanSupplier done) {
        // Polls up to 100 times with 50 ms of settling each, about five seconds of simulated time.
        // The final assert fails the test if the condition never came true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppHost.settle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static File recording(String folder, String name, double seconds) throws Exception {
        // The file is named <name>.wav and written into the app's subfolder for the given folder
        // name.
        return AppHost.writeWav(new File(AppUtils.getAppSubPath(folder), name + ".wav"), seconds, 8000, 0);
    }

    /** The media store tells of a change; the scanner runs again once six seconds have passed since its last scan. */
    static void rescan() {
        AudioDataManager.getInstance().reload();
        // The settle after the idle lets the reloaded items reach the lists that are already open.
        AppHost.idle(6000);
        AppHost.settle(300);
    }

    static ActivityMyRecording openRecordings(MyCreationActivity creation, int item) {
        // Unlike openBeat, this does not idle before startNext.
        creation.findViewById(item).performClick();
        ActivityMyRecording screen = AppHost.startNext(ActivityMyRecording.class);
        AppHost.settle(500);
        return screen;
    }

    static MyCreationActivity openCreation() {
        home().findViewById(R.id.card_my_creation).performClick();
        return AppHost.startNext(MyCreationActivity.class);
    }

    @Test
    public void padGridPlaysEachPadsSoundOnTwoPages() {
        BeatMusicActivity beat = openBeat();
        // Portrait shows three pads per row.
        assertEquals(3, ((GridLayoutManager) beat.recyclerView.getLayoutManager()).getSpanCount());
        Set<String> played = new HashSet<>();
        for (int page = 0; page < 2; page++) {
            RecyclerView grid = laidOut(beat.recyclerView);
            // Each page must lay out exactly eight pads.
            assertEquals(8, grid.getChildCount());
            for (int i = 0; i < grid.getChildCount(); i++) {
                View pad = grid.getChildAt(i);
                pad.performClick();
                String sound = ((BeatMusicActivity.BeatItemHolder) grid.getChildViewHolder(pad)).item.path;
                // Looks up the BASS stream that the selector holds for this pad's sound, so the
                // check is on the real channel and not on a view state.
                int stream = beat.musicSelector.streamIds.get(sound);
                assertEquals(sound, BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(stream));
                played.add(sound);
            }
            beat.nextPageButton.performClick();
        }
        // two pages of eight different sounds
        assertEquals(16, played.size());
    }

    @Test
    public void selectMusicOpensTheLibraryAndTheChosenTrackPlaysAndPauses() throws Exception {
        // A 6-second wav is written to the music folder. Its media info (6000 ms) is registered
        // with ShadowMediaPlayer so that the shadow player can prepare it.
        File track = AppHost.writeWav(new File(AppHost.musicDir(), "Backing.wav"), 6, 8000, 120);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        BeatMusicActivity beat = openBeat();
        // Play/pause stays disabled until a track has been chosen.
        assertFalse(beat.playPauseButton.isEnabled());
        beat.findViewById(R.id.btn_select_music).performClick();
        AppHost.idle(100);
        ShadowActivity.IntentForResult asked = shadowOf(beat).getNextStartedActivityForResult();
        // Select music starts the library for a result with request code 123. The test builds the
        // library from that same intent itself.
        assertEquals(123, asked.requestCode);
        ActivityAudioLibrary library = Robolectric.buildActivity(ActivityAudioLibrary.class, asked.intent).setup().get();
        AppHost.settle(500);
        AudioLibraryFragment tabs = (AudioLibraryFragment) library.getSupportFragmentManager()
                .findFragmentByTag(AudioLibraryFragment.class.getName());
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages. This finds the track list on the current tab.
        AudioListFragment tracks = (AudioListFragment) tabs.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + tabs.viewPager.getId() + ":" + tabs.viewPager.getCurrentItem());
        assertEquals(Arrays.asList("Backing"), rows(tracks.recyclerView, R.id.music_item_title));
        tracks.recyclerView.getChildAt(0).performClick();
        // Tapping a row finishes the library, and its result is then handed back to the beat
        // screen by hand.
        assertTrue(library.isFinishing());
        shadowOf(beat).receiveResult(asked.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        AppHost.settle(300);

        assertEquals("Backing", beat.titleText.getText().toString());
        assertTrue(beat.playPauseButton.isEnabled());
        assertFalse(beat.musicPlayer.isPlaying());
        beat.playPauseButton.performClick();
        AppHost.idle(1000);
        assertTrue(beat.musicPlayer.isPlaying());
        assertTrue(beat.playPauseButton.isSelected());
        int position = beat.musicPlayer.player.getPosition();
        // After one second of play the position is at least 1000 ms. The second click pauses, and
        // another second of idling must leave the position unchanged.
        assertTrue(position >= 1000);
        beat.playPauseButton.performClick();
        AppHost.idle(1000);
        assertFalse(beat.playPauseButton.isSelected());
        assertEquals(position, beat.musicPlayer.player.getPosition());
        // leaving stops the shared player
        beat.onBackPressed();
        assertTrue(beat.isFinishing());
        // Back clears the player's current item, and the test expects its state to be 0.
        assertNull(beat.musicPlayer.currentItem);
        assertEquals(0, beat.musicPlayer.player.getState());
    }

    @Test
    public void recordAsksForTheMicrophoneAndSavesIntoBeat() {
        BeatMusicActivity beat = openBeat();
        beat.recordButton.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(beat).getLastRequestedPermission();
        // The test expects request code 12306 and a request for RECORD_AUDIO alone.
        assertEquals(12306, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        AppHost.grant(Manifest.permission.RECORD_AUDIO);
        // The permission is granted in the shadow first, then reported with result 0, which is
        // PERMISSION_GRANTED, as a user tapping allow would do.
        beat.onRequestPermissionsResult(12306, asked.requestedPermissions, new int[]{0});
        AppHost.settle(1500);
        assertTrue(beat.recordButton.isSelected());
        assertEquals(View.VISIBLE, beat.timeText.getVisibility());

        // back while recording ends the take, and the screen stays
        beat.onBackPressed();
        assertFalse(beat.isFinishing());
        List<AudioItem> listed = new ArrayList<>();
        // Re-reads the Beat folder set on each poll. listed is cleared every time, so it holds
        // only the latest result.
        waitFor(() -> {
            listed.clear();
            listed.addAll(AudioDataManager.getInstance().getItems(AppUtils.createFolderSet("Beat")));
            return !listed.isEmpty();
        });
        assertFalse(beat.recordButton.isSelected());
        assertEquals(View.INVISIBLE, beat.timeText.getVisibility());
        File[] saved = new File(AppUtils.getAppSubPath("Beat")).listFiles();
        // Exactly one file is in the Beat folder. It is larger than 1000 bytes, and it is the same
        // file the folder set lists, with a duration over 500.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 1000);
        assertEquals(saved[0].getPath(), listed.get(0).path);
        assertTrue(listed.get(0).duration > 500);
    }

    @Test
    public void myCreationOpensTheRecordingsOfBeatAndOutputAndTheRingtoneOutputs() throws Exception {
        // The Output recording and Song.wav in the music folder sit alongside the Beat recordings
        // and must stay out of the Beat list. Only "Beat one" gets media info, because it is the
        // one that is previewed.
        File one = recording("Beat", "Beat one", 3);
        recording("Beat", "Beat two", 2);
        recording("Output", "Mix one", 2);
        AppHost.writeWav(new File(AppHost.musicDir(), "Song.wav"), 2, 8000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(one.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MyCreationActivity creation = openCreation();

        ActivityMyRecording beats = openRecordings(creation, R.id.item_beat_music);
        assertEquals("My Recordings", ((Toolbar) beats.findViewById(R.id.toolbar)).getTitle());
        assertEquals(Arrays.asList("Beat one", "Beat two"), rows(beats.recyclerView, R.id.music_item_title));
        // The 3- and 2-second files are shown as 00:03 and 00:02.
        assertEquals(Arrays.asList("00:03", "00:02"), rows(beats.recyclerView, R.id.music_item_des));
        itemMenu(beats, "Beat one");
        // The menu's first entry is the track's own title, followed by its actions.
        assertEquals(Arrays.asList("Beat one", "Rename", "Preview", "Share", "Delete"), menu());
        choose("Preview");
        AudioPreviewDialog preview = (AudioPreviewDialog) BasePopup.popupList.get(BasePopup.popupList.size() - 1);
        AppHost.settle(300);
        // The test expects preview state 3 once the dialog has settled, and 4 after play is
        // clicked.
        assertEquals(3, preview.player.player.getState());
        preview.playButton.performClick();
        assertEquals(4, preview.player.player.getState());
        preview.popupWindow.dismiss();

        itemMenu(beats, "Beat one");
        choose("Share");
        // Share goes out as a chooser wrapping ACTION_SEND. The stream URI carries the space in
        // the file name as %20.
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("Beat%20one.wav"));

        // The rename must change both the file on disk and the row in the list.
        rename(beats, "Beat two", "Drums");
        assertTrue(new File(AppUtils.getAppSubPath("Beat"), "Drums.wav").exists());
        assertEquals(Arrays.asList("Beat one", "Drums"), rows(beats.recyclerView, R.id.music_item_title));
        delete(beats, "Beat one");
        assertFalse(one.exists());
        assertEquals(Arrays.asList("Drums"), rows(beats.recyclerView, R.id.music_item_title));

        // The DJ mixer item opens the Output folder's list under the title My Mixes.
        ActivityMyRecording mixes = openRecordings(creation, R.id.item_dj_mixer);
        assertEquals("My Mixes", ((Toolbar) mixes.findViewById(R.id.toolbar)).getTitle());
        assertEquals(Arrays.asList("Mix one"), rows(mixes.recyclerView, R.id.music_item_title));

        creation.findViewById(R.id.item_ringtone).performClick();
        // The ringtone item starts AudioOutputActivity directly instead of a recordings list.
        assertEquals(AudioOutputActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void beatScreenKeepsItsPageOverRotationAndNeedsConsentAndTheMicrophone() {
        // The controller is kept so that recreate() rebuilds the same activity after the landscape
        // qualifier is set.
        ActivityController<BeatMusicActivity> controller = Robolectric.buildActivity(BeatMusicActivity.class).setup();
        BeatMusicActivity beat = controller.get();
        beat.nextPageButton.performClick();
        String secondPage = beat.itemAdapter.items.get(0).path;
        RuntimeEnvironment.setQualifiers("+land");
        beat = controller.recreate().get();
        assertTrue(beat.nextPageButton.isSelected());
        // The second page survives the rebuild: the next-page button is still selected, the first
        // pad's path is unchanged, and landscape shows six pads per row.
        assertEquals(secondPage, beat.itemAdapter.items.get(0).path);
        assertEquals(6, ((GridLayoutManager) beat.recyclerView.getLayoutManager()).getSpanCount());

        // without consent, select music opens nothing
        StartupManager.getInstance().consent.setConsent(false);
        beat.findViewById(R.id.btn_select_music).performClick();
        AppHost.idle(100);
        assertNull(shadowOf(beat).getNextStartedActivityForResult());

        // the microphone refused: the screen explains and opens the settings, no take starts
        beat.recordButton.performClick();
        // -1 is PERMISSION_DENIED. A dialog must be showing afterwards, and the current player
        // must not be recording.
        beat.onRequestPermissionsResult(12306, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        AppHost.idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PlayerManager.getInstance().getCurrent().isRecording());
    }

    @Test
    public void recordingsListOfAFolderTakesOnlyItsOwnFilesAndFollowsNewRecordings() throws Exception {
        recording("Beat", "Take", 1);
        // The take in the Beat/old subfolder, the Output mix and the music-folder song must all
        // stay out of the Beat list.
        recording("Beat/old", "Older take", 1);
        recording("Output", "Mix", 1);
        AppHost.writeWav(new File(AppHost.musicDir(), "Song.wav"), 1, 8000, 0);
        MyCreationActivity creation = openCreation();
        ActivityMyRecording beats = openRecordings(creation, R.id.item_beat_music);
        assertEquals(Arrays.asList("Take"), rows(beats.recyclerView, R.id.music_item_title));
        // a take saved while the list is open shows at once, as the recorder hands it on
        File next = recording("Beat", "Next take", 2);
        // Hands the saved path on as the recorder does. The new take appears at the top of the
        // open list without a rescan.
        new RecordSavedCallback(AudioDataManager.getInstance(), 2000).onResult(next.getPath());
        AppHost.idle(100);
        assertEquals(Arrays.asList("Next take", "Take"), rows(beats.recyclerView, R.id.music_item_title));

        // a folder with no recordings shows the empty view
        new File(AppUtils.getAppSubPath("Output"), "Mix.wav").delete();
        // Mix.wav is deleted and a rescan follows, so the Output list opens with no items and
        // shows its empty view.
        rescan();
        ActivityMyRecording mixes = openRecordings(creation, R.id.item_dj_mixer);
        assertEquals(0, mixes.adapter.getItemCount());
        assertEquals(View.VISIBLE, mixes.emptyViewHelper.emptyView.getVisibility());
    }

    @Test
    public void renameAndDeleteOfARecordingKeepToTheFolderAndHoldOverARescan() throws Exception {
        recording("Beat", "Take", 1);
        recording("Beat", "Groove", 1);
        ActivityMyRecording beats = openRecordings(openCreation(), R.id.item_beat_music);
        // a name already taken gets a number; an empty one is refused
        rename(beats, "Take", "Groove");
        File numbered = new File(AppUtils.getAppSubPath("Beat"), "Groove(1).wav");
        assertTrue(numbered.exists());
        rename(beats, "Groove", "");
        assertTrue(new File(AppUtils.getAppSubPath("Beat"), "Groove.wav").exists());
        assertEquals(Arrays.asList("Groove", "Groove(1)"), rows(beats.recyclerView, R.id.music_item_title));
        delete(beats, "Groove");
        // a rescan of the media store brings back neither the old name nor the deleted file
        rescan();
        assertEquals(Arrays.asList("Groove(1)"), rows(beats.recyclerView, R.id.music_item_title));
        assertEquals(numbered.getPath(), beats.adapter.items.get(0).path);
    }
}
