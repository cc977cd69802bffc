/*
 * Drives the app's merge, mix and convert screens under Robolectric, from picking files through
 * the render screen to the preview, outputs and converted-files screens. It then checks the
 * written audio, the audio table's rows, and the intents, notifications and default sounds the app
 * sets. Each test starts from freshProcess, which resets process state, gives the shadow media
 * player real file durations and writes two short WAV files. Rendering is asynchronous, so helpers
 * find rows, fragments and views by their shown text and poll until the app starts its next
 * activity. Tests that need jobs to wait call holdBackground first, and releaseBackground later
 * opens the gate and drops that executor.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.audio.AudioProcessor;
import com.prisario.mix.activity.HomeActivity;
import com.prisario.mix.activity.MyCreationActivity;
import com.prisario.ringtone.activity.AudioConvertActivity;
import com.prisario.ringtone.activity.AudioMergeActivity;
import com.prisario.ringtone.activity.AudioMixActivity;
import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.activity.AudioPreviewActivity;
import com.prisario.ringtone.activity.AudioRenderActivity;
import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.activity.ConvertPreviewActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.service.RenderService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.audio.clip.AudioPlayerController;
import app.audio.clip.PlaylistManager;
import app.audio.data.AudioDaoHolder;
import app.audio.dialog.AudioDetailsDialog;
import app.audio.dialog.AudioMoreDialog;
import app.audio.dialog.DeleteAudioDialog;
import app.audio.dialog.MergeItemMoreDialog;
import app.audio.dialog.MergePlayModeDialog;
import app.audio.dialog.RenameDialog;
import app.audio.dialog.SeniorDialog;
import app.audio.dialog.SetVolumeDialog;
import app.audio.dialog.VolumeDialog;
import app.core.ringtone.media.player.render.ConvertManager;
import app.platform.ActivityTracker;
import app.platform.thread.BackgroundExecutor;
import app.ringtone.event.MediaUpdatedEvent;
import app.ringtone.selector.OutputFolderFragment;
import app.ringtone.selector.RingtoneListFragment;
import app.startup.StartupManager;
import mix.music.djing.remix.song.R;
import privacy.ViewUtils;
import standin.audio.Pcm;
import testing.AppHost;

/** Merge, mix, convert, the render queue, the converted files and the outputs. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneRenderJobsTest {
    /**
     * Alpha.wav, 2 seconds long, as the convert test's 2000 ms check shows.
     */
    File alpha;
    /**
     * Beta.wav, 3 seconds long; the mix test expects it as the longer item at 3000 ms.
     */
    File beta;
    /**
     * Stays null unless holdBackground ran, and releaseBackground does its cleanup only when it is
     * set.
     */
    CountDownLatch gate;

    @Before
    public void freshProcess() throws Exception {
        AppHost.freshProcess();
        // The background-render test sets this static flag through the doInBackground button, so
        // it is reset here to keep one test's value out of the next.
        RenderService.background = false;
        // the media player learns each file's length from the file, as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Reads the player's private dataSource field by reflection and decodes that file, so
            // the shadow reports the real duration with a preparation delay of 0. Any failure
            // returns null, which leaves that source without media info.
            try {
                String path = ReflectionHelpers.getField(source, "dataSource");
                return new ShadowMediaPlayer.MediaInfo((int) Pcm.decode(path).durationMs(), 0);
            } catch (Exception e) {
                return null;
            }
        });
        AppHost.installMediaStore();
        // Registers the tracker with the application before any activity is built; the null second
        // argument is passed as it stands.
        ActivityTracker.getInstance().register(AppHost.app(), null);
        StartupManager.getInstance().consent.setConsent(true);
        // Both files sit in the music directory, so the picker lists them under the titles Alpha
        // and Beta, which pick looks up.
        alpha = AppHost.writeWav(new File(AppHost.musicDir(), "Alpha.wav"), 2, 8000, 0);
        beta = AppHost.writeWav(new File(AppHost.musicDir(), "Beta.wav"), 3, 8000, 0);
    }

    @After
    public void releaseBackground() {
        // Only tests that called holdBackground replaced the executor, so the others skip this
        // cleanup.
        if (gate != null) {
            // The gate opens first so the blocking task can return and shutdown can let the worker
            // end, instead of leaving it parked on await.
            gate.countDown();
            BackgroundExecutor.executor.shutdown();
            // Clears the static field that holdBackground set, so the replacement does not carry
            // into the next test.
            BackgroundExecutor.executor = null;
        }
    }

    /** Holds the app's background work until gate opens (a single worker, busy until then). */
    void holdBackground() {
        gate = new CountDownLatch(1);
        // With a single thread, any job submitted here queues behind the gate task below and
        // cannot start until gate.countDown runs.
        BackgroundExecutor.executor = Executors.newSingleThreadExecutor();
        BackgroundExecutor.executor.execute(() -> {
            try {
                // An interrupt also ends the wait; it only releases the worker early.
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
    }

    static AudioSelectActivity selectFromHome(int card) {
        // The grant comes before setup, so HomeActivity is created with its notification
        // permissions already held.
        AppHost.grant(HomeActivity.NOTIFICATION_PERMISSIONS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The card id chooses the flow; the merge and mixer cards both lead to the same picker.
        home.findViewById(card).performClick();
        AudioSelectActivity select = AppHost.startNext(AudioSelectActivity.class);
        // Gives the picker time to fill its list before pick reads its rows.
        AppHost.settle(300);
        return select;
    }

    /** Taps the picker's rows of these titles. */
    static void pick(AudioSelectActivity select, String... titles) {
        // The picker's rows live in its RingtoneListFragment, which must already be attached when
        // this runs.
        RecyclerView list = fragment(select, RingtoneListFragment.class).recyclerView;
        for (String title : titles) {
            // Each title must match a laid-out row exactly, or row fails the test.
            row(list, R.id.title, title).performClick();
        }
    }

    /** The laid-out row whose text view shows this text. */
    static View row(RecyclerView list, int textId, String text) {
        // Measuring and laying out at a phone-sized 1080 by 1920 makes the RecyclerView bind its
        // children. Only rows that fit in that height are searched.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Compares against the whole displayed text, so a title must match exactly, and the
            // first matching child wins.
            if (text.equals(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test at once and names the text it looked for.
        throw new AssertionError("no row " + text);
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Idling first lets pending fragment transactions commit before the search, such as a
        // dialog that a click has just shown.
        AppHost.idle(10);
        // Returns the first attached fragment of the type, or null when none is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Lets the render run until the app opens its next screen. */
    static <T extends Activity> T next(Class<T> type) {
        // Polls at most 200 rounds of settle(50) until an activity start is queued. After the last
        // round it calls startNext anyway.
        for (int i = 0; i < 200 && shadowOf(AppHost.app()).peekNextStartedActivity() == null; i++) {
            AppHost.settle(50);
        }
        return AppHost.startNext(type);
    }

    /** The loudest sample between the two times, 0..1. */
    static float peak(Pcm pcm, double from, double to) {
        float peak = 0;
        // Frames run from from times the rate up to, but not including, to times the rate. At 8000
        // Hz, 0.5 to 1.5 s reads frames 4000 through 11999.
        for (int f = (int) (from * pcm.sampleRate); f < to * pcm.sampleRate; f++) {
            // Takes the absolute mono sample, so negative swings count as loud as positive ones.
            peak = Math.max(peak, Math.abs(pcm.mono(f)));
        }
        return peak;
    }

    static Intent convertIntent(File... files) {
        ArrayList<AudioSource> sources = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (File file : files) {
            // Each source starts at 0 with end -1 and volume 1f, passed as they stand.
            sources.add(new AudioSource(file.getPath(), 0, -1, 1f));
            // Display names drop the .wav suffix, so Alpha.wav becomes Alpha, the title that the
            // later screens and the convert-folder file names use.
            names.add(file.getName().replace(".wav", ""));
        }
        float[] volumes = new float[files.length];
        // One volume per file, each 1f.
        java.util.Arrays.fill(volumes, 1f);
        // Type 3 with formatType 1 are the values that lead the render screen to
        // ConvertPreviewActivity and .wav files in the tests below.
        return new Intent(AppHost.app(), AudioRenderActivity.class).putExtra("type", 3)
                .putExtra("audioSourceList", sources).putStringArrayListExtra("filenames", names)
                .putExtra("volumes", volumes).putExtra("formatType", 1);
    }

    /** Converts the files to WAV as the convert screen's save does, and returns the converted files list. */
    static ConvertPreviewActivity convert(File... files) {
        // Only setup is needed: the render screen then runs its jobs, and next waits for it to
        // open the converted files list.
        Robolectric.buildActivity(AudioRenderActivity.class, convertIntent(files)).setup();
        return next(ConvertPreviewActivity.class);
    }

    /** The audio table's column for the file's row, -1 without one. */
    static int column(String column, String path) {
        app.audio.data.AudioDao dao = AudioDaoHolder.getInstance();
        // The row is matched by its data path and state 0; if several rows match, the first one is
        // read.
        try (Cursor cursor = dao.getDatabase().rawQuery("select " + column + " from audiotbl where data = ? and state = 0", new String[]{path})) {
            // -1 marks that no row matches, which the delete and cancel tests check for.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            // Try-with-resources closes the cursor before this finally closes the DAO.
            dao.close();
        }
    }

    static File convertDir() {
        // The folder where converted WAV files land; the rename, delete and cancel checks look
        // here.
        return new File(AppHost.musicDir(), "DJMusicGrid/Convert");
    }

    /**
     * Merges Alpha (2 s) and then Beta (3 s) with Beta at volume 50 and a one-second silent gap,
     * so the result lasts 2 + 1 + 3 = 6 s. Alpha's peak between 0.5 and 1.5 s is 0.2, the gap from
     * 2.2 to 2.8 s is silent, and Beta's stretch from 3.5 to 5.5 s peaks at 0.1, half of Alpha's.
     * The output is stored with output_type 2 under the ringtone directory.
     */
    @Test
    public void mergesTwoFilesWithAOneSecondGapAndItemVolumes() throws Exception {
        AudioSelectActivity select = selectFromHome(R.id.card_audio_merge);
        pick(select, "Alpha", "Beta");
        select.findViewById(R.id.next).performClick();
        AudioMergeActivity merge = AppHost.startNext(AudioMergeActivity.class);

        RecyclerView items = merge.findViewById(R.id.recyclerview);
        row(items, R.id.item_title, "Beta").findViewById(R.id.more_view).performClick();
        fragment(merge, MergeItemMoreDialog.class).getView().findViewById(R.id.menu_item_volume).performClick();
        SetVolumeDialog volume = fragment(merge, SetVolumeDialog.class);
        // Progress 50 halves Beta relative to Alpha, which the 0.1 against 0.2 peaks confirm.
        volume.seekBar.setProgress(50);
        volume.getView().findViewById(R.id.save).performClick();
        merge.findViewById(R.id.audio_editor_volume).performClick();
        // The overall volume dialog is opened and saved without changes, so only the per-item
        // volume differs.
        fragment(merge, VolumeDialog.class).getView().findViewById(R.id.save).performClick();

        merge.findViewById(R.id.merge_play_mode).performClick();
        MergePlayModeDialog mode = fragment(merge, MergePlayModeDialog.class);
        mode.muteSwitch.performClick();
        // onProgressChanged is called with fromUser true so the dialog takes the value as a user
        // drag; the output's silence shows that 10 steps give the one-second gap.
        mode.muteSeekBar.setProgress(10);
        mode.onProgressChanged(mode.muteSeekBar, 10, true);
        mode.getView().findViewById(R.id.enter_tv).performClick();
        merge.findViewById(R.id.menu_save).performClick();

        // The render screen opens first, and next then waits for it to hand over to the preview.
        AppHost.startNext(AudioRenderActivity.class);
        AudioPreviewActivity preview = next(AudioPreviewActivity.class);
        Pcm out = Pcm.decode(preview.audio.path);
        assertEquals(6.0, out.frames() / (double) out.sampleRate, 0.1);
        assertEquals(0.2, peak(out, 0.5, 1.5), 0.03);
        assertEquals(0, peak(out, 2.2, 2.8), 0.01);
        assertEquals(0.1, peak(out, 3.5, 5.5), 0.02);
        assertEquals(2, column("output_type", preview.audio.path));
        assertTrue(preview.audio.path.startsWith(ViewUtils.getRingtoneDir()));
    }

    /**
     * Mixes the same pair in longest mode, which turns adaptShort off, so the result lasts as long
     * as Beta, 3 s. It is stored with output_type 3 under the mix directory.
     */
    @Test
    public void mixesTwoFilesInLongestModeAsLongAsTheLonger() throws Exception {
        AudioSelectActivity select = selectFromHome(R.id.card_audio_mixer);
        pick(select, "Alpha", "Beta");
        select.findViewById(R.id.next).performClick();
        AudioMixActivity mix = AppHost.startNext(AudioMixActivity.class);
        // Waits up to 100 rounds of settle(50) for the screen to set shortAudio before reading the
        // pair's durations.
        for (int i = 0; i < 100 && mix.shortAudio == null; i++) {
            AppHost.settle(50);
        }
        // Beta, at 3000 ms, is the longer item.
        assertEquals(3000, mix.longAudio.duration);
        mix.findViewById(R.id.longest).performClick();
        assertFalse(mix.mixer.adaptShort);
        mix.findViewById(R.id.menu_save).performClick();

        AppHost.startNext(AudioRenderActivity.class);
        AudioPreviewActivity preview = next(AudioPreviewActivity.class);
        Pcm out = Pcm.decode(preview.audio.path);
        assertEquals(3.0, out.frames() / (double) out.sampleRate, 0.1);
        assertEquals(3, column("output_type", preview.audio.path));
        assertTrue(preview.audio.path.startsWith(ViewUtils.getMixDir()));
    }

    /**
     * Opens the picker directly with type 5 and taps the first format and the first sample-rate
     * option. Per the checks, these give .wav files at 22050 Hz that keep each source's length and
     * carry output_type 6.
     */
    @Test
    public void convertsEachFileToWavAt22050Hz() throws Exception {
        AudioSelectActivity select = Robolectric.buildActivity(AudioSelectActivity.class,
                new Intent(AppHost.app(), AudioSelectActivity.class).putExtra("type", 5)).setup().get();
        AppHost.settle(300);
        pick(select, "Alpha", "Beta");
        select.findViewById(R.id.next).performClick();
        AudioConvertActivity convert = AppHost.startNext(AudioConvertActivity.class);
        ((ViewGroup) convert.findViewById(R.id.format_layout)).getChildAt(0).performClick();
        ((ViewGroup) convert.findViewById(R.id.sample_rate_layout)).getChildAt(0).performClick();
        convert.findViewById(R.id.menu_save).performClick();

        AppHost.startNext(AudioRenderActivity.class);
        ConvertPreviewActivity preview = next(ConvertPreviewActivity.class);
        AppHost.settle(200);
        // One converted row per picked file.
        assertEquals(2, preview.adapter.getItemCount());
        for (Audio audio : preview.adapter.audioList) {
            Pcm out = Pcm.decode(audio.path);
            assertTrue(audio.path.endsWith(".wav"));
            assertEquals(22050, out.sampleRate);
            // Lengths are matched by title, 2000 ms for Alpha and 3000 ms for Beta, within 50 ms.
            assertEquals(audio.title.equals("Alpha") ? 2000 : 3000, out.durationMs(), 50);
            assertEquals(6, column("output_type", audio.path));
        }
    }

    /**
     * Starts a type 1 render of Alpha's 0 to 2000 and Beta's 0 to 3000 named Joined, and holds the
     * worker so the job cannot finish before the screen is sent to the background. It then follows
     * the service from its progress notification to the completion notification and the written
     * Joined.mp3.
     */
    @Test
    public void rendersInTheBackgroundUnderItsProgressNotification() throws Exception {
        ArrayList<AudioSource> sources = new ArrayList<>();
        sources.add(new AudioSource(alpha.getPath(), 0, 2000, 1f));
        sources.add(new AudioSource(beta.getPath(), 0, 3000, 1f));
        Intent intent = new Intent(AppHost.app(), AudioRenderActivity.class).putExtra("type", 1)
                .putExtra("audioSourceList", sources).putExtra("fileName", "Joined");
        holdBackground();
        // The held executor exists before setup, so the render job queues behind the gate.
        AudioRenderActivity render = Robolectric.buildActivity(AudioRenderActivity.class, intent).setup().get();
        // Robolectric records started services without running them, so the command is taken from
        // the queue and the service is built by hand with it.
        Intent command = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(RenderService.ACTION_COMPLETE_NOTIFICATION, command.getAction());
        RenderService service = Robolectric.buildService(RenderService.class, command).create().startCommand(0, 1).get();

        // Sending the render to the background finishes the screen, returns to Home and sets
        // RenderService.background.
        render.findViewById(R.id.doInBackground).performClick();
        assertTrue(render.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(RenderService.background);
        // Only now may the queued job run.
        gate.countDown();
        // Polls until the service posts its foreground progress notification, whose maximum is
        // 100.
        for (int i = 0; i < 200 && shadowOf(service).getLastForegroundNotification() == null; i++) {
            AppHost.settle(5);
        }
        Notification progress = shadowOf(service).getLastForegroundNotification();
        assertEquals("audio_render_channel_id", progress.getChannelId());
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // Waits for stopSelf, which comes after the render finishes.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            AppHost.settle(50);
        }
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notification is read under NOTIFICATION_ID. It shows render_completed,
        // and its content intent opens AudioOutputActivity with outType 1.
        Notification done = shadowOf(manager).getNotification(RenderService.NOTIFICATION_ID);
        assertEquals("audio_render_channel_id", done.getChannelId());
        assertEquals(AppHost.app().getString(R.string.render_completed), shadowOf(done).getContentText());
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(AudioOutputActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("outType", -1));
        // The path is the fileName extra plus .mp3 under the ringtone directory, stored with
        // output_type 2 as in the interactive merge.
        File joined = new File(ViewUtils.getRingtoneDir() + "Joined.mp3");
        assertEquals(2, column("output_type", joined.getPath()));
        // While in the background, the render opens no preview screen.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    /**
     * Converts both files, then works the first converted row's play, open-with, share,
     * set-as-alarm and rename buttons, and finally opens the outputs screen from the toolbar.
     */
    @Test
    public void convertedFilesPlayRenameOpenWithSetAsAndShare() throws Exception {
        ConvertPreviewActivity preview = convert(alpha, beta);
        AppHost.settle(200);
        RecyclerView list = preview.findViewById(R.id.recyclerview);
        View row = row(list, com.prisario.audio.R.id.title, "Alpha");
        // Maps the found row back to its adapter item, so the later checks compare against the
        // same Audio.
        Audio audio = preview.adapter.audioList.get(list.getChildAdapterPosition(row));

        // Tapping the row's image plays that item.
        row.findViewById(com.prisario.audio.R.id.image).performClick();
        AppHost.settle(200);
        assertTrue(AudioPlayerController.getInstance().isPlaying());
        assertEquals(audio, AudioPlayerController.getInstance().getCurrentAudio());

        row.findViewById(R.id.more_view).performClick();
        // more_view expands the row's function buttons.
        assertEquals(View.VISIBLE, row.findViewById(R.id.function_layout).getVisibility());
        row.findViewById(R.id.open_with_image).performClick();
        Intent view = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        row.findViewById(R.id.set_share).performClick();
        // The share goes through a chooser, so the ACTION_SEND intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(AppHost.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        row.findViewById(R.id.set_alarm).performClick();
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(AppHost.app(), RingtoneManager.TYPE_ALARM);
        // The default alarm URI ends in the item's id.
        assertEquals(audio.id, Long.parseLong(alarm.getLastPathSegment()));

        row.findViewById(R.id.rename_image).performClick();
        RenameDialog rename = fragment(preview, RenameDialog.class);
        rename.nameEdit.setText("Renamed");
        rename.getView().findViewById(R.id.dialog_button_ok).performClick();
        AppHost.settle(500);
        // Rename moves the file: the old path is gone, Renamed.wav is in the convert folder with
        // the same output_type, the row shows the new title, and playback has stopped.
        assertFalse(new File(audio.path).exists());
        File renamed = new File(convertDir(), "Renamed.wav");
        assertTrue(renamed.exists());
        assertEquals(6, column("output_type", renamed.getPath()));
        assertNotNull(row(list, com.prisario.audio.R.id.title, "Renamed"));
        assertFalse(AudioPlayerController.getInstance().isPlaying());
        ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_output, 0);
        // The output menu item opens the outputs screen.
        assertEquals(AudioOutputActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reaches the outputs list through Home and My Creation, then shares one and then two selected
     * files and deletes one. It then works the remaining file's more menu: details, set as
     * ringtone, senior options and edit.
     */
    @Test
    public void outputsListSelectShareDeleteAndThePerFileMenu() throws Exception {
        convert(alpha, beta);
        AppHost.grant(HomeActivity.NOTIFICATION_PERMISSIONS);
        Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.card_my_creation).performClick();
        // The ringtone item in MyCreationActivity opens the outputs list.
        AppHost.startNext(MyCreationActivity.class).findViewById(R.id.item_ringtone).performClick();
        AudioOutputActivity outputs = AppHost.startNext(AudioOutputActivity.class);
        AppHost.settle(300);
        RecyclerView list = outputs.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());

        Toolbar toolbar = outputs.toolbar;
        // In select mode, tapping a row selects it instead of playing it.
        toolbar.getMenu().performIdentifierAction(R.id.menu_select, 0);
        row(list, R.id.title, "Alpha").performClick();
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        // A single selected file is shared as ACTION_SEND inside the chooser.
        Intent one = shadowOf(AppHost.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        row(list, R.id.title, "Beta").performClick();
        // The toolbar title counts the selection.
        assertEquals("2 " + outputs.getString(R.string.selectd), toolbar.getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent share = shadowOf(AppHost.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // The streams are content URIs whose authority is the app's file provider.
        assertEquals(outputs.getString(R.string.file_provider_name), streams.get(0).getAuthority());

        // Tapping Beta again deselects it, so the delete applies only to Alpha.
        row(list, R.id.title, "Beta").performClick();
        AppHost.idle(600);
        toolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        fragment(outputs, DeleteAudioDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
        AppHost.settle(500);
        // Delete removes Alpha's file and table row, shrinks the list to one and ends select mode.
        assertFalse(new File(convertDir(), "Alpha.wav").exists());
        assertEquals(-1, column("output_type", new File(convertDir(), "Alpha.wav").getPath()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(outputs.selectMode);

        View beta = row(list, R.id.title, "Beta");
        // The single remaining adapter item is Beta.
        Audio audio = ((OutputFolderFragment) outputs.getOutputFragment()).adapter.items.get(0);
        String[] entries = {"menu_item_details", "menu_item_set_ringtone", "menu_item_senior", "menu_item_edit"};
        // Each pass reopens AudioMoreDialog and taps one entry, with ids looked up by name at run
        // time. The checks after the loop read what all four entries left behind.
        for (String entry : entries) {
            beta.findViewById(R.id.more_view).performClick();
            int id = outputs.getResources().getIdentifier(entry, "id", outputs.getPackageName());
            fragment(outputs, AudioMoreDialog.class).getView().findViewById(id).performClick();
        }
        // The senior dialog from the third pass is still attached. Choosing its set-notification
        // row and confirming makes Beta the default notification sound.
        SeniorDialog senior = fragment(outputs, SeniorDialog.class);
        row(senior.getView().findViewById(R.id.recyclerview), com.prisario.audio.R.id.title, outputs.getString(R.string.set_notifaction)).performClick();
        senior.getView().findViewById(R.id.dialog_button_ok).performClick();
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(AppHost.app(), RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(audio.id, Long.parseLong(notification.getLastPathSegment()));
        // The details dialog shows Beta's path.
        AudioDetailsDialog details = fragment(outputs, AudioDetailsDialog.class);
        TextView path = details.getView().findViewById(R.id.item_path).findViewById(com.prisario.audio.R.id.content);
        assertEquals(audio.path, path.getText().toString());
        // The set-ringtone entry made Beta the default ringtone.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(AppHost.app(), RingtoneManager.TYPE_RINGTONE);
        assertEquals(audio.id, Long.parseLong(ringtone.getLastPathSegment()));
        // The edit entry opened AudioTrimActivity with Beta as its "audio" extra.
        Intent edit = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(AudioTrimActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(audio.path, ((Audio) edit.getParcelableExtra("audio")).path);
    }

    /**
     * Checks that a merge overlap is refused when it is longer than half an item and accepted at
     * exactly half. It then checks that the mixer's picker stops at two files and that the mix
     * screen finishes when given three.
     */
    @Test
    public void crossFadeIsRefusedWhenLongerThanHalfAnItemAndMixTakesExactlyTwo() throws Exception {
        AudioSelectActivity select = selectFromHome(R.id.card_audio_merge);
        pick(select, "Alpha", "Beta");
        select.findViewById(R.id.next).performClick();
        AudioMergeActivity merge = AppHost.startNext(AudioMergeActivity.class);
        merge.findViewById(R.id.merge_play_mode).performClick();
        MergePlayModeDialog mode = fragment(merge, MergePlayModeDialog.class);
        mode.overlapSwitch.performClick();
        // Going by the merge test, where 10 steps give one second, 15 asks for a 1.5 s overlap,
        // which is more than half of Alpha's 2 s.
        mode.overlapSeekBar.setProgress(15);
        mode.onProgressChanged(mode.overlapSeekBar, 15, true);
        mode.getView().findViewById(R.id.enter_tv).performClick();
        // The refusal shows a toast, leaves the mode at 0 and keeps the dialog open.
        assertEquals(merge.getString(R.string.overlap_error_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, merge.mergeController.mode);
        assertTrue(mode.isAdded());
        // 10 steps, one second, is exactly half of Alpha and is accepted, setting the mode to 2.
        mode.overlapSeekBar.setProgress(10);
        mode.onProgressChanged(mode.overlapSeekBar, 10, true);
        mode.getView().findViewById(R.id.enter_tv).performClick();
        assertEquals(2, merge.mergeController.mode);

        // A third file, 1 s long, so the picker offers three titles.
        AppHost.writeWav(new File(AppHost.musicDir(), "Gamma.wav"), 1, 8000, 0);
        select = selectFromHome(R.id.card_audio_mixer);
        pick(select, "Alpha", "Beta", "Gamma");
        // The third pick is refused with a toast, and the playlist keeps two.
        assertEquals(select.getString(R.string.select_audio_2), ShadowToast.getTextOfLatestToast());
        assertEquals(2, PlaylistManager.getInstance().size());
        ArrayList<Audio> three = new ArrayList<>(PlaylistManager.getInstance().playlist);
        // Copying the first item forces three audios through the intent, around the picker; the
        // mix screen finishes at once.
        three.add(three.get(0).copy());
        Intent intent = new Intent(AppHost.app(), AudioMixActivity.class).putExtra("audioList", three);
        assertTrue(Robolectric.buildActivity(AudioMixActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aFailedRowLeavesTheOthersTheirProgressAndBackCancelsTheRender() throws Exception {
        // Holds the jobs so none can start before the progress and failure calls are made by hand.
        holdBackground();
        ActivityController<AudioRenderActivity> controller =
                Robolectric.buildActivity(AudioRenderActivity.class, convertIntent(alpha, beta)).setup();
        // turned while the jobs wait, the screen keeps its rows
        controller.recreate();
        // After recreate, the controller hands back the new instance, which still lists both rows.
        AudioRenderActivity render = controller.get();
        RecyclerView rows = render.findViewById(R.id.recyclerview);
        Audio first = render.adapter.items.get(0);
        // Progress and then failure are sent directly for the first item, Alpha.
        render.onConvertProgress(first, 40);
        render.onConvertFailed(first, AudioProcessor.ERROR_IO);
        View left = row(rows, R.id.title_view, "Beta");
        // Beta's row still reads 0%, untouched by Alpha's 40 and its failure.
        assertEquals("0%", ((TextView) left.findViewById(R.id.progress_tv)).getText().toString());

        // Back asks for confirmation, and the yes button is found by its text in the latest
        // dialog.
        render.onBackPressed();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, render.getString(R.string.yes)).performClick();
        assertTrue(render.isFinishing());
        // The gate opens only after the cancel, so any queued work runs afterwards and, per the
        // checks below, writes nothing.
        gate.countDown();
        // Waits up to 100 rounds of settle(50) until the convert manager has no current audio.
        for (int i = 0; i < 100 && ConvertManager.getInstance().getCurrentAudio() != null; i++) {
            AppHost.settle(50);
        }
        AppHost.settle(100);
        // The cancelled render opens no preview.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        controller.pause().stop().destroy();
        assertEquals(0, ConvertManager.getInstance().getPendingCount());
        File[] written = convertDir().listFiles();
        // listFiles returns null when the folder was never created, and that counts as zero files.
        assertEquals(0, written == null ? 0 : written.length);
        assertEquals(-1, column("output_type", new File(convertDir(), "Alpha.wav").getPath()));
    }

    /**
     * Checks that a rename to a name already taken is refused and keeps the file. It also checks
     * that deleting the playing file stops playback, and that leaving the outputs screen marks the
     * remaining file viewed and posts a MediaUpdatedEvent.
     */
    @Test
    public void renameRefusesATakenNameDeletingThePlayingFileStopsItAndBackMarksViewed() throws Exception {
        convert(alpha, beta);
        // Built directly, without the path through My Creation.
        AudioOutputActivity outputs = Robolectric.buildActivity(AudioOutputActivity.class).setup().get();
        AppHost.settle(300);
        RecyclerView list = outputs.findViewById(R.id.recyclerview);
        View beta = row(list, R.id.title, "Beta");
        // Outside select mode, tapping a row plays it.
        beta.performClick();
        AppHost.settle(200);
        assertTrue(AudioPlayerController.getInstance().isPlaying());
        String betaPath = AudioPlayerController.getInstance().getCurrentAudio().path;

        beta.findViewById(R.id.more_view).performClick();
        fragment(outputs, AudioMoreDialog.class).getView().findViewById(R.id.menu_item_rename).performClick();
        RenameDialog rename = fragment(outputs, RenameDialog.class);
        rename.nameEdit.setText("Alpha");
        rename.getView().findViewById(R.id.dialog_button_ok).performClick();
        // The name is taken by Alpha.wav, so a toast appears, the dialog stays and Beta.wav is
        // kept; the dialog is then dismissed by hand.
        assertEquals(outputs.getString(R.string.edit_input_name_repeat), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isAdded());
        assertTrue(new File(convertDir(), "Beta.wav").exists());
        rename.dismiss();

        beta.findViewById(R.id.more_view).performClick();
        fragment(outputs, AudioMoreDialog.class).getView().findViewById(R.id.menu_item_delete).performClick();
        fragment(outputs, DeleteAudioDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
        // Deleting the playing file stops playback, and the current audio moves to another file.
        assertFalse(AudioPlayerController.getInstance().isPlaying());
        assertNotEquals(betaPath, AudioPlayerController.getInstance().getCurrentAudio().path);
        AppHost.settle(300);
        assertFalse(new File(convertDir(), "Beta.wav").exists());

        List<Object> events = new ArrayList<>();
        // Registered on the playlist manager's listeners to catch the events posted when the
        // screen is left.
        PlaylistManager.getInstance().listeners.add(new app.ringtone.dialog.EventDialogListener() {
            public void onEvent(Object event) {
                events.add(event);
            }

            public void onRefresh() {
            }
        });
        String alphaPath = new File(convertDir(), "Alpha.wav").getPath();
        // Alpha's row starts unviewed at 0; going back sets it to 1.
        assertEquals(0, column("viewed", alphaPath));
        outputs.onBackPressed();
        AppHost.settle(300);
        assertTrue(outputs.isFinishing());
        assertEquals(1, column("viewed", alphaPath));
        assertTrue(events.stream().anyMatch(e -> e instanceof MediaUpdatedEvent));
    }

    /**
     * Depth-first search starting with the view itself. It returns the first TextView whose text
     * equals the given text exactly, or null if none does.
     */
    static View find(View view, String text) {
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
}
