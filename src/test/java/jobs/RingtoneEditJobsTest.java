/*
 * Drives the ringtone cutter end to end under Robolectric: the picker opened from Home's card, its
 * folders and search, the trim editor with its markers, modes, fade, volume and speed, the save
 * dialog, and the preview screen. Before each test, freshProcess writes a five-second WAV in the
 * music folder and a two-second MP3 in its "sub" folder, and makes the shadow media player report
 * the decoded length of whatever the app plays. Loading and saving run in the background, so the
 * helpers poll with waitFor, and waitLoaded follows each editor step that reloads or writes audio.
 * Saved clips are measured straight from their bytes: wavSeconds reads the WAV header and
 * mp3Seconds adds up frame durations.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.HomeActivity;
import com.prisario.ringtone.activity.AudioConvertActivity;
import com.prisario.ringtone.activity.AudioMixActivity;
import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.activity.AudioPreviewActivity;
import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.activity.AudioSelectForTrimActivity;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.activity.FolderActivity;
import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.audio.clip.AudioClipper;
import app.audio.clip.AudioPlayerController;
import app.audio.clip.ClipManager;
import app.audio.data.AudioDaoFactory;
import app.audio.dialog.AudioInfoDialogFragment;
import app.audio.dialog.AudioSaveDialog;
import app.audio.dialog.FadeSettingDialog;
import app.audio.dialog.SaveClipDialog;
import app.audio.dialog.TrimVolumeSpeedDialog;
import app.platform.ActivityTracker;
import app.ringtone.prefs.PreferenceHelper;
import app.ringtone.selector.FolderFragment;
import app.ringtone.selector.RingtoneListFragment;
import app.startup.StartupManager;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;
import mix.music.djing.remix.song.R;
import modules.common.ringtone.clip.wave.WaveState;
import privacy.ViewUtils;
import standin.audio.Pcm;
import testing.AppHost;

/** The ringtone cutter's jobs, from Home's card, on a WAV and an MP3 made here. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneEditJobsTest {
    /**
     * Written fresh before every test in freshProcess; tests compare its path with the editor's
     * and picker's current audio.
     */
    File wav;
    /**
     * Sits one folder below the WAV, so the library spans two folders and the folder list shows
     * two rows.
     */
    File mp3;

    @Before
    public void freshProcess() throws Exception {
        // Each test starts from a new host process, with a media store installed before the two
        // files are written into the music folder.
        AppHost.freshProcess();
        AppHost.installMediaStore();
        // The editor tests assert this file lasts 5000 ms.
        wav = AppHost.writeWav(new File(AppHost.musicDir(), "Beta.wav"), 5, 8000, 0);
        // The MP3 carries the title "Alpha", which the picker and editor show.
        mp3 = AppHost.writeMp3(new File(AppHost.musicDir(), "sub/Alpha.mp3"), 2, "Alpha", null, null, null);
        // the host's part of playback: each file the app plays has the length decoded from it
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // Reads the player's private "dataSource" field by reflection to get the path the
                // app handed to the player.
                String path = ReflectionHelpers.getField(source, "dataSource");
                // The player's duration is the decoded length in milliseconds, with no preparation
                // delay.
                return new ShadowMediaPlayer.MediaInfo((int) Pcm.decode(path).durationMs(), 0);
            } catch (IOException e) {
                // The provider is a lambda that cannot throw checked exceptions, so a decoding
                // failure is rethrown unchecked and fails the test.
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Home, its ringtone cutter card, the picker of type 1 with its list loaded. */
    static ActivityController<AudioSelectActivity> openCutter() {
        // Builds Home through create, start and resume, so its card views exist before the click.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Consent is set before the card is tapped.
        StartupManager.getInstance().consent.setConsent(true);
        home.findViewById(R.id.card_ringtone_cutter).performClick();
        // Lets the click's posted work run so the picker's start is recorded.
        AppHost.idle(100);
        // A missing "type" extra would read as 0 and fail this check.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("type", 0));
        // The picker is built from the recorded intent, so it receives the same type extra the
        // card sent.
        ActivityController<AudioSelectActivity> controller = Robolectric.buildActivity(AudioSelectActivity.class, next).setup();
        // Returns only once both written files are listed; a slower load fails after ten seconds.
        waitFor(() -> controller.get().libraryFragment.adapter.getItemCount() == 2);
        return controller;
    }

    /** The editor opened on the file's row of the audio table, as a row of the picker opens it, with its wave loaded. */
    static AudioTrimActivity openEditor(File file) {
        // Registers the activity tracker on the application before any editor screen is created.
        ActivityTracker.getInstance().register(AppHost.app(), null);
        // Queries the whole audio table before the lookup by path, then passes the found row in
        // the "audio" extra, as a picker row does.
        AudioDaoFactory.getInstance().queryAllAudios();
        Audio audio = AudioDaoFactory.getInstance().getAudioByPath(file.getPath());
        Intent intent = new Intent(AppHost.app(), AudioTrimActivity.class).putExtra("audio", audio);
        AudioTrimActivity trim = Robolectric.buildActivity(AudioTrimActivity.class, intent).setup().get();
        // Returns only after the wave and any clip work are finished, so callers can read
        // durations and positions at once.
        waitLoaded(trim);
        return trim;
    }

    /** Lets the app's background work run until done holds (at most 10 s). */
    static void waitFor(BooleanSupplier done) {
        // At most 200 rounds of 50 ms, which is ten seconds; the loop ends early as soon as the
        // condition holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            AppHost.settle(50);
        }
        // Checked once more after the loop, so a timeout fails the test here instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    static void waitLoaded(AudioTrimActivity trim) {
        // Both the transcoder's loading flag and the clipper's busy flag must be clear; either one
        // alone can still be set while the other has finished.
        waitFor(() -> !trim.transcoder.loading && !AudioClipper.getInstance().busy.get());
        // One more 50 ms settle after both flags clear.
        AppHost.settle(50);
    }

    /** Types a time into the editor's start or end field and presses Done. */
    static void typeTime(TextView timeView, EditText editView, String text) {
        // Tapping the time label opens its edit field; the text is set, then Done commits it to
        // the wave's marker.
        timeView.performClick();
        editView.setText(text);
        editView.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // Idles 50 ms first, so a dialog fragment shown by the last click has been added.
        AppHost.idle(50);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // Returns the first fragment of the type in the manager's list; a missing one
                // fails with its class name.
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The length of a 16-bit PCM WAV with the 44-byte header, in seconds. */
    static double wavSeconds(File file) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Offset 28 of the canonical header holds the byte rate, little-endian, hence
            // reverseBytes.
            in.seek(28);
            int byteRate = Integer.reverseBytes(in.readInt());
            // Offset 40 holds the data chunk size in bytes.
            in.seek(40);
            // The size is masked to an unsigned value before dividing; for example, 32000 data
            // bytes at a byte rate of 16000 give 2.0 seconds.
            return (Integer.reverseBytes(in.readInt()) & 0xffffffffL) / (double) byteRate;
        }
    }

    static View row(RecyclerView list, int position) {
        // The list is measured and laid out at an exact 1080 by 1920 so its rows get bound view
        // holders; without a layout the holder lookup finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Throws a NullPointerException if the position is not laid out within that size.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> titles(RingtoneListFragment fragment) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's filtered list, so the titles reflect the current search or folder
        // and the adapter's sort order.
        for (Audio audio : fragment.adapter.filteredAudios) {
            titles.add(audio.title);
        }
        return titles;
    }

    /** Taps the given row of the popup menu shown last. */
    static void pickPopupItem(int position) {
        // Takes the popup window opened most recently, such as the sort menu or the save dialog's
        // type menu.
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        // Builds a fresh row view for the position and clicks it, passing the position as the item
        // id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Depth-first search that checks the view itself before its children in child order; returns
     * null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickerListsSortsSearchesAndOpensTheEditor() {
        // Opens the picker through Home's card with both files listed.
        ActivityController<AudioSelectActivity> controller = openCutter();
        AudioSelectActivity select = controller.get();
        RingtoneListFragment list = select.libraryFragment;
        // Under the starting sort, Alpha is listed before Beta, and the index bar is on with two
        // sections.
        assertEquals(List.of("Alpha", "Beta"), titles(list));
        assertTrue(list.indexBarHelper.indexBar.isEnabled());
        assertEquals(2, list.indexBarHelper.sections.size());

        // Picking row 2 of the sort menu stores sort type 1, and under that sort the index bar
        // turns off.
        select.findViewById(R.id.menu_sort).performClick();
        pickPopupItem(2);
        assertEquals(1, PreferenceHelper.getInstance().getSortType());
        waitFor(() -> !list.indexBarHelper.indexBar.isEnabled());

        // the title switches to the folders; a folder lists its own audios
        select.findViewById(R.id.title_layout).performClick();
        // The folder view lists two folders: the music folder and "sub".
        FolderFragment folders = select.folderFragment;
        waitFor(() -> folders.adapter.getItemCount() == 2);
        // Opening row 1, "sub", shows its name as the title and narrows the list to the one audio
        // inside.
        row(folders.recyclerView, 1).performClick();
        assertEquals("sub", select.titleView.getText().toString());
        waitFor(() -> titles(list).equals(List.of("Alpha")));

        // search, from the folders, goes over the whole library
        select.findViewById(R.id.title_layout).performClick();
        // Search lists both audios again even though a folder was open.
        select.findViewById(R.id.menu_search).performClick();
        waitFor(() -> list.adapter.getItemCount() == 2);
        // "BET" matches "Beta" although the letter case differs.
        select.searchEdit.setText("BET");
        assertEquals(List.of("Beta"), titles(list));
        // Recreating the activity keeps the search bar open, its text, and the filtered result.
        controller.recreate();
        AppHost.idle(300);
        AudioSelectActivity rotated = controller.get();
        assertEquals(View.VISIBLE, rotated.layoutTitleSearch.getVisibility());
        assertEquals("BET", rotated.searchEdit.getText().toString());
        waitFor(() -> titles(rotated.libraryFragment).equals(List.of("Beta")));

        // Tapping a row starts the editor on that row's file.
        row(rotated.libraryFragment.recyclerView, 0).performClick();
        AudioTrimActivity trim = AppHost.startNext(AudioTrimActivity.class);
        assertEquals(wav.getPath(), trim.currentAudio.path);
    }

    @Test
    public void selectionCountsAndNextPerType() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StartupManager.getInstance().consent.setConsent(true);
        // Type 3 is the mix picker.
        AudioSelectActivity.start(home, 3);
        AudioSelectActivity mix = AppHost.startNext(AudioSelectActivity.class);
        waitFor(() -> mix.libraryFragment.adapter.getItemCount() == 2);
        // a row's icon previews it; the row itself is chosen
        row(mix.libraryFragment.recyclerView, 0).findViewById(R.id.image).performClick();
        AppHost.idle(100);
        // Tapping the icon starts preview playback and shows the row's progress layout.
        assertTrue(AudioPlayerController.getInstance().isPlaying());
        assertEquals(View.VISIBLE, row(mix.libraryFragment.recyclerView, 0).findViewById(R.id.item_progress_layout).getVisibility());
        row(mix.libraryFragment.recyclerView, 0).performClick();
        // One chosen row shows the count but keeps Next disabled for this type; the second choice
        // enables it.
        assertEquals("1 selected", mix.selectCountView.getText().toString());
        assertFalse(mix.nextButton.isEnabled());
        row(mix.libraryFragment.recyclerView, 1).performClick();
        assertTrue(mix.nextButton.isEnabled());
        mix.nextButton.performClick();
        // Next stops the preview before it starts the mix screen with both audios in "audioList".
        assertFalse(AudioPlayerController.getInstance().isPlaying());
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(AudioMixActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.<Audio>getParcelableArrayListExtra("audioList").size());

        // convert takes one or more
        AudioSelectActivity.start(home, 5);
        // Type 5 is the convert picker.
        AudioSelectActivity convert = AppHost.startNext(AudioSelectActivity.class);
        waitFor(() -> convert.libraryFragment.adapter.getItemCount() == 2);
        // With nothing chosen, Next stays disabled; one row is enough to enable it.
        assertEquals("0 selected", convert.selectCountView.getText().toString());
        assertFalse(convert.nextButton.isEnabled());
        row(convert.libraryFragment.recyclerView, 0).performClick();
        assertTrue(convert.nextButton.isEnabled());
        convert.nextButton.performClick();
        assertEquals(AudioConvertActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void foldersOpenAndBackGoesUp() {
        AudioSelectActivity select = openCutter().get();
        // The folder menu opens a separate folder activity.
        select.findViewById(R.id.menu_folder).performClick();
        FolderActivity folders = AppHost.startNext(FolderActivity.class);
        FolderFragment fragment = (FolderFragment) folders.getCurrentFragment();
        // The music folder shows two rows; row 1 is "sub".
        waitFor(() -> fragment.adapter.getItemCount() == 2);
        row(fragment.recyclerView, 1).performClick();
        // Entering "sub" makes it the browser's current folder and adds one breadcrumb to the path
        // bar.
        assertEquals(mp3.getParentFile(), fragment.fileBrowser.currentFile);
        assertEquals(1, fragment.pathLayout.getChildCount());
        // "sub" holds only the MP3.
        waitFor(() -> fragment.adapter.getItemCount() == 1);
        // Back climbs to the parent folder instead of finishing the activity, and clears the
        // breadcrumb.
        folders.onBackPressed();
        assertFalse(folders.isFinishing());
        assertEquals(AppHost.musicDir(), fragment.fileBrowser.currentFile);
        assertEquals(0, fragment.pathLayout.getChildCount());
        waitFor(() -> fragment.adapter.getItemCount() == 2);
    }
    @Test
    public void editorCutsASecondsPartAndSavesIt() throws Exception {
        AudioTrimActivity trim = openEditor(wav);
        WaveState wave = trim.waveView.waveState;
        // The wave spans the whole five seconds, and its loudest column reaches height 1.
        assertEquals(5000, trim.waveView.getDuration());
        assertEquals(1f, max(wave.heights), 0.001f);
        // under 10 s the editor zooms in to the finest of its six levels; the zoom-out button steps back
        assertEquals(0, wave.zoomLevel);
        trim.zoomOutView.performClick();
        assertEquals(1, wave.zoomLevel);
        // After one step out, zoom-in is enabled again.
        assertTrue(trim.zoomInView.isEnabled());

        // a time of colons alone is ignored
        typeTime(trim.editTimeView.startTimeView, trim.editTimeView.startEditView, ":");
        // Rejected input leaves the start marker at 0.
        assertEquals(0, trim.waveView.getLeftClipPosition());
        // A bare "1" is read as one second, and "0:03.0" as three, so the markers sit at 1000 and
        // 3000 ms.
        typeTime(trim.editTimeView.startTimeView, trim.editTimeView.startEditView, "1");
        typeTime(trim.editTimeView.endTimeView, trim.editTimeView.endEditView, "0:03.0");
        assertEquals(1000, trim.waveView.getLeftClipPosition());
        assertEquals(3000, trim.waveView.getRightClipPosition());
        // the preview plays the selection and stops at its end
        trim.playPauseView.performClick();
        AppHost.idle(50);
        // After 50 ms of idling, playback has started at the start marker and moved 50 ms, to
        // 1050.
        assertTrue(trim.player.isPlaying());
        assertEquals(1050, trim.player.getPosition());
        // 2500 ms of idling runs past the end marker at 3000 ms, so playback has stopped there,
        // within 100 ms.
        AppHost.idle(2500);
        assertFalse(trim.player.isPlaying());
        assertEquals(3000, trim.player.getPosition(), 100);

        // The save dialog proposes "Ringtone_Beta" for a ringtone cut from Beta.
        trim.findViewById(R.id.menu_save).performClick();
        SaveClipDialog save = shown(trim, SaveClipDialog.class);
        assertEquals("Ringtone_Beta", save.saveEdit.getText().toString());
        save.getView().findViewById(R.id.dialog_button_ok).performClick();
        waitLoaded(trim);

        File clip = new File(ViewUtils.getRingtoneDir(), "Ringtone_Beta.wav");
        // The saved clip lasts 2.0 seconds, the 3000 ms end minus the 1000 ms start.
        assertEquals(2.0, wavSeconds(clip), 0.001);
        // The media store row for the clip has the file's byte size and a duration of 2000 ms.
        try (Cursor row = AppHost.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_size", "duration"}, "_data = ?", new String[]{clip.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(clip.length(), row.getLong(0));
            assertEquals(2000, row.getInt(1));
        }
        // The app's audio table also records the clip, with its length and a ringtone type.
        Audio saved = AudioDaoFactory.getInstance().getAudioByPath(clip.getPath());
        assertEquals(2000, saved.duration);
        assertEquals(8, saved.ringtoneType);
        // Saving goes on to the preview screen for the new clip.
        AudioPreviewActivity preview = AppHost.startNext(AudioPreviewActivity.class);
        assertEquals(clip.getPath(), preview.audio.path);
    }

    @Test
    public void editorTakesAnotherAudioFromItsList() throws Exception {
        AudioTrimActivity trim = openEditor(wav);
        // The list button starts the audio chooser for a result; the test builds that chooser from
        // the same intent.
        trim.findViewById(R.id.audio_editor_audio_list).performClick();
        Intent asked = shadowOf(trim).getNextStartedActivityForResult().intent;
        AudioSelectForTrimActivity list = Robolectric.buildActivity(AudioSelectForTrimActivity.class, asked).setup().get();
        // Both files are listed.
        waitFor(() -> list.adapter.getItemCount() == 2);
        // the audio being edited is marked
        assertEquals(wav.getPath(), list.adapter.filteredList.get(list.adapter.selectedPosition).path);
        // "alp" finds "Alpha" whatever the case, leaving one row.
        list.searchEdit.setText("alp");
        assertEquals(1, list.adapter.getItemCount());
        row(list.findViewById(R.id.recyclerview), 0).performClick();
        // Tapping the row finishes the chooser with a result, which is handed back to the editor
        // by hand.
        assertTrue(list.isFinishing());
        shadowOf(trim).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitLoaded(trim);
        // The editor switches to the MP3, with its two-second wave within 30 ms, and its title.
        assertEquals(mp3.getPath(), trim.currentAudio.path);
        assertEquals(2000, trim.waveView.getDuration(), 30);
        assertEquals("Alpha", trim.titleView.getText().toString());

        // a part of the MP3 is saved as an MP3
        typeTime(trim.editTimeView.startTimeView, trim.editTimeView.startEditView, "0.5");
        // The markers at 0.5 and 1.5 s select one second.
        typeTime(trim.editTimeView.endTimeView, trim.editTimeView.endEditView, "1.5");
        // The test idles 600 ms before it taps Save.
        AppHost.idle(600);
        trim.findViewById(R.id.menu_save).performClick();
        shown(trim, SaveClipDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
        waitLoaded(trim);
        // The saved clip keeps the MP3 format and lasts one second, within 0.1.
        assertEquals(1.0, mp3Seconds(new File(ViewUtils.getRingtoneDir(), "Ringtone_Alpha.mp3")), 0.1);
    }

    @Test
    public void previewPlaysSetsAsRingtoneAlarmNotificationSharesAndOpensOutputs() {
        // Opens the preview directly on the WAV's audio table row, as openEditor does for the
        // editor.
        ActivityTracker.getInstance().register(AppHost.app(), null);
        AudioDaoFactory.getInstance().queryAllAudios();
        Audio audio = AudioDaoFactory.getInstance().getAudioByPath(wav.getPath());
        Intent intent = new Intent(AppHost.app(), AudioPreviewActivity.class).putExtra("audio", audio);
        AudioPreviewActivity preview = Robolectric.buildActivity(AudioPreviewActivity.class, intent).setup().get();
        AppHost.idle(50);
        preview.playPauseView.performClick();
        // After 500 ms of idling the player is running and the progress bar is near 500, within
        // 100.
        AppHost.idle(500);
        assertTrue(preview.player.isPlaying());
        assertEquals(500, preview.progressBar.getProgress(), 100);

        // setting a sound needs "modify system settings": its page is asked for first
        writeSettings(AppOpsManager.MODE_ERRORED);
        // With the permission refused, tapping "set as ringtone" starts the system page for it
        // instead of setting anything.
        preview.findViewById(R.id.set_call).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(AppHost.app()).getNextStartedActivity().getAction());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Each sound is set to the media store URI built from the audio's id.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.id);
        // The two arrays are parallel: each button sets the default of the type at the same index.
        int[] buttons = {R.id.set_call, R.id.set_alarm, R.id.set_notification};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
        for (int i = 0; i < buttons.length; i++) {
            // Each default starts unset and then points at the audio.
            assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(AppHost.app(), types[i]));
            preview.findViewById(buttons[i]).performClick();
            assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(AppHost.app(), types[i]));
        }

        // Share starts a chooser wrapping a SEND intent that carries the audio as its stream.
        preview.findViewById(R.id.set_share).performClick();
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        Toolbar toolbar = preview.findViewById(R.id.toolbar);
        // The toolbar's output item opens the output list.
        toolbar.getMenu().performIdentifierAction(R.id.menu_output, 0);
        assertEquals(AudioOutputActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveDialogNameRules() throws Exception {
        AudioTrimActivity trim = openEditor(wav);
        // A file already named Ringtone_Beta.wav pushes the suggestion to "_1".
        new File(ViewUtils.getRingtoneDir(), "Ringtone_Beta.wav").createNewFile();
        trim.findViewById(R.id.menu_save).performClick();
        SaveClipDialog save = shown(trim, SaveClipDialog.class);
        // the suggested name is "<type>_<audio>", numbered past the files that exist
        assertEquals("Ringtone_Beta_1", save.saveEdit.getText().toString());
        // Choosing row 2 of the type menu renames the suggestion to "Alarm_Beta" and sets the
        // dialog's type to 2.
        save.typeText.performClick();
        pickPopupItem(2);
        assertEquals("Alarm_Beta", save.saveEdit.getText().toString());
        assertEquals(2, save.audioType);

        View ok = save.getView().findViewById(R.id.dialog_button_ok);
        // An empty name is refused with a toast.
        save.saveEdit.setText("");
        ok.performClick();
        assertEquals(trim.getString(R.string.filename_null), ShadowToast.getTextOfLatestToast());
        // The name of an existing file is refused with a toast, and the dialog stays open.
        save.saveEdit.setText("Ringtone_Beta");
        ok.performClick();
        assertEquals(trim.getString(R.string.file_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isAdded());
        // The field caps names at 100 characters.
        save.saveEdit.setText("x".repeat(150));
        assertEquals(100, save.saveEdit.getText().length());

        // The '?' becomes '_', so the clip is saved as Wake_up.wav with the alarm type the dialog
        // held.
        save.saveEdit.setText("Wake?up");
        ok.performClick();
        waitLoaded(trim);
        Audio saved = AudioDaoFactory.getInstance().getAudioByPath(new File(ViewUtils.getRingtoneDir(), "Wake_up.wav").getPath());
        assertEquals(2, saved.ringtoneType);
        assertEquals("Wake_up", saved.title);
    }

    @Test
    public void deleteAndPasteModesAndTheClipboard() throws Exception {
        AudioTrimActivity trim = openEditor(wav);
        // Selects 1 to 3 s, two seconds.
        typeTime(trim.editTimeView.startTimeView, trim.editTimeView.startEditView, "1");
        typeTime(trim.editTimeView.endTimeView, trim.editTimeView.endEditView, "3");

        // cut: the selection goes to the clipboard and the editor goes on with the rest
        trim.findViewById(R.id.menu_more).performClick();
        // Row 1 of the more menu cuts.
        pickPopupItem(1);
        waitLoaded(trim);
        // Five seconds minus the two cut leaves three, and the clipboard holds one two-second
        // segment.
        assertEquals(3000, trim.waveView.getDuration(), 30);
        assertEquals(1, ClipManager.getInstance().segments.size());
        assertEquals(2000, ClipManager.getInstance().segments.get(0).length);

        // paste mode: the play button previews the clipboard put in at the end marker, OK applies it
        trim.editModeView.getChildAt(2).performClick();
        // The third mode button switches to mode 3.
        assertEquals(3, trim.editModeView.getCurrentMode());
        typeTime(trim.editTimeView.startTimeView, trim.editTimeView.startEditView, "0");
        // The end marker at 1 s is where the clipboard goes in.
        typeTime(trim.editTimeView.endTimeView, trim.editTimeView.endEditView, "1");
        trim.playPauseView.performClick();
        waitLoaded(trim);
        AudioInfoDialogFragment pasted = shown(trim, AudioInfoDialogFragment.class);
        // The previewed result is the three seconds plus the two on the clipboard, five seconds
        // within 30 ms.
        assertEquals(5000, pasted.audio.duration, 30);
        pasted.getView().findViewById(R.id.dialog_button_ok).performClick();
        waitLoaded(trim);
        // OK keeps the pasted audio, returns the editor to mode 1 and empties the clipboard.
        assertEquals(5000, trim.waveView.getDuration(), 30);
        assertEquals(1, trim.editModeView.getCurrentMode());
        assertFalse(ClipManager.getInstance().hasSegments());

        // delete mode keeps what is outside the markers, and at least a second of it
        trim.editModeView.getChildAt(1).performClick();
        // Markers at 0.5 and 4.8 s would keep only 0.7 s, so saving is refused with a toast.
        typeTime(trim.editTimeView.startTimeView, trim.editTimeView.startEditView, "0.5");
        typeTime(trim.editTimeView.endTimeView, trim.editTimeView.endEditView, "4.8");
        trim.findViewById(R.id.menu_save).performClick();
        assertEquals(trim.getString(R.string.song_clip_error_tip), ShadowToast.getTextOfLatestToast());
        // With the end at 2.5 s, two seconds are removed and three remain.
        typeTime(trim.editTimeView.endTimeView, trim.editTimeView.endEditView, "2.5");
        AppHost.idle(600);
        trim.findViewById(R.id.menu_save).performClick();
        SaveClipDialog save = shown(trim, SaveClipDialog.class);
        // The suggested name is still "Ringtone_Beta", because no file was saved in this test.
        assertEquals("Ringtone_Beta", save.saveEdit.getText().toString());
        save.saveEdit.setText("Deleted");
        save.getView().findViewById(R.id.dialog_button_ok).performClick();
        waitLoaded(trim);
        // The saved file keeps the three seconds outside the markers, within 0.03.
        assertEquals(3.0, wavSeconds(new File(ViewUtils.getRingtoneDir(), "Deleted.wav")), 0.03);
    }

    @Test
    public void fadeVolumeAndSpeedLimits() throws Exception {
        AudioTrimActivity trim = openEditor(wav);
        typeTime(trim.editTimeView.startTimeView, trim.editTimeView.startEditView, "1");
        typeTime(trim.editTimeView.endTimeView, trim.editTimeView.endEditView, "4");
        // In the mode of the second button, fade is refused with a toast; the first button's mode
        // is then chosen.
        trim.editModeView.getChildAt(1).performClick();
        trim.findViewById(R.id.audio_editor_fade).performClick();
        assertEquals(trim.getString(R.string.fade_failure), ShadowToast.getTextOfLatestToast());
        trim.editModeView.getChildAt(0).performClick();

        // fade: 0.1 s steps up to 10 s
        AppHost.idle(600);
        trim.findViewById(R.id.audio_editor_fade).performClick();
        FadeSettingDialog fade = shown(trim, FadeSettingDialog.class);
        View fadeInAdd = fade.getView().findViewById(R.id.fade_in_add);
        // From 0, 105 taps of 0.1 s would pass 10 s; the value stops at 10 and the button disables
        // itself.
        for (int i = 0; i < 105; i++) {
            fadeInAdd.performClick();
        }
        assertEquals(10f, fade.fadeIn, 0.001f);
        assertFalse(fadeInAdd.isEnabled());
        // Seek bar progress 5 is 0.5 s, so saving gives the editor 0.5 s and the player a 500 ms
        // fade-in.
        fade.fadeInSeekBar.setProgress(5);
        fade.getView().findViewById(R.id.save).performClick();
        assertEquals(0.5f, trim.fadeIn, 0.001f);
        assertEquals(500, trim.player.fadeInMs);

        // volume 0..5x (above 1 through the loudness enhancer), speed 0.5..2x
        AppHost.idle(600);
        trim.findViewById(R.id.audio_editor_volume).performClick();
        TrimVolumeSpeedDialog volume = shown(trim, TrimVolumeSpeedDialog.class);
        // The volume bar's maximum of 500 stands for 5x, so progress 200 is 2x.
        assertEquals(500, volume.volumeSeekBar.getMax());
        volume.volumeSeekBar.setProgress(200);
        View speedAdd = volume.getView().findViewById(R.id.speed_add);
        speedAdd.performClick();
        // Each speed tap adds 0.1 from 1.0; nine more taps reach 2.0, and the last three are
        // ignored at the top.
        assertEquals(1.1f, volume.speed, 0.01f);
        for (int i = 0; i < 12; i++) {
            speedAdd.performClick();
        }
        assertEquals(2f, volume.speed, 0.001f);
        assertFalse(speedAdd.isEnabled());
        View speedSub = volume.getView().findViewById(R.id.speed_sub);
        // Twenty taps down stop at 0.5, and five up go back to 1.0, confirming steps of 0.1 at the
        // bottom as well.
        for (int i = 0; i < 20; i++) {
            speedSub.performClick();
        }
        assertEquals(0.5f, volume.speed, 0.001f);
        for (int i = 0; i < 5; i++) {
            speedAdd.performClick();
        }
        assertEquals(1f, volume.speed, 0.01f);
        volume.getView().findViewById(R.id.save).performClick();
        // Saving applies volume 2, which is above 1, so the player's loudness enhancer is on with
        // a target gain of 300.
        assertEquals(2f, trim.volume, 0.001f);
        assertTrue(trim.player.loudnessEnhancer.getEnabled());
        assertEquals(300, (int) trim.player.loudnessEnhancer.getTargetGain());
        // opened again, the dialog starts from the saved volume and speed, 105% and 1.05x too
        AppHost.idle(600);
        trim.findViewById(R.id.audio_editor_volume).performClick();
        volume = shown(trim, TrimVolumeSpeedDialog.class);
        assertEquals(200, volume.volumeSeekBar.getProgress());
        // Progress values 105 and 24 are saved, then restored when the dialog opens again.
        volume.volumeSeekBar.setProgress(105);
        volume.speedSeekBar.setProgress(24);
        volume.getView().findViewById(R.id.save).performClick();
        AppHost.idle(600);
        trim.findViewById(R.id.audio_editor_volume).performClick();
        volume = shown(trim, TrimVolumeSpeedDialog.class);
        assertEquals(105, volume.volumeSeekBar.getProgress());
        assertEquals(24, volume.speedSeekBar.getProgress());
    }

    @Test
    public void aClipWithAFadeIsRenderedToAnMp3() throws Exception {
        AudioTrimActivity trim = openEditor(wav);
        typeTime(trim.editTimeView.startTimeView, trim.editTimeView.startEditView, "1");
        typeTime(trim.editTimeView.endTimeView, trim.editTimeView.endEditView, "4");
        trim.findViewById(R.id.audio_editor_fade).performClick();
        FadeSettingDialog fade = shown(trim, FadeSettingDialog.class);
        // One tap of fade-out gives a non-zero fade out on the 1 to 4 s selection.
        fade.getView().findViewById(R.id.fade_out_add).performClick();
        fade.getView().findViewById(R.id.save).performClick();

        AppHost.idle(600);
        trim.findViewById(R.id.menu_save).performClick();
        SaveClipDialog save = shown(trim, SaveClipDialog.class);
        save.saveEdit.setText("Faded");
        save.getView().findViewById(R.id.dialog_button_ok).performClick();
        // Saving with a fade shows the save progress dialog and writes an MP3 although the source
        // is a WAV.
        shown(trim, AudioSaveDialog.class);
        File faded = new File(ViewUtils.getRingtoneDir(), "Faded.mp3");
        // Waits until the rendered file has an audio table row.
        waitFor(() -> AudioDaoFactory.getInstance().getAudioByPath(faded.getPath()) != null);
        // The file and its row both last three seconds, the 4 s end minus the 1 s start, and the
        // preview is started next.
        assertEquals(3.0, mp3Seconds(faded), 0.1);
        assertEquals(3000, AudioDaoFactory.getInstance().getAudioByPath(faded.getPath()).duration);
        assertEquals(AudioPreviewActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The length of an MP3 from its frame headers. */
    static double mp3Seconds(File file) throws Exception {
        // Sums the duration of every frame the decoder reads, in milliseconds.
        double ms = 0;
        try (InputStream in = new FileInputStream(file)) {
            Bitstream stream = new Bitstream(in);
            // Each frame is closed before the next read; reading stops when readFrame returns null
            // at the end of the stream.
            for (Header header; (header = stream.readFrame()) != null; stream.closeFrame()) {
                ms += header.ms_per_frame();
            }
        }
        // Converts the millisecond total to seconds.
        return ms / 1000;
    }

    /** The user's "modify system settings" switch for the app. */
    static void writeSettings(int mode) {
        // Sets the write-settings app-op for this process's uid and the app's package, which
        // decides whether "set as" is allowed.
        AppOpsManager appOps = AppHost.app().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), AppHost.app().getPackageName(), mode);
    }

    static float max(float[] values) {
        // Starts from 0, so an empty array, or one with only negative values, gives 0.
        float max = 0;
        for (float value : values) {
            max = Math.max(max, value);
        }
        return max;
    }
}
