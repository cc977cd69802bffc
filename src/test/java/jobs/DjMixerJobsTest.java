/*
 * Drives the DJ mixer end to end under Robolectric. Each test starts from a fresh app process and
 * opens the mixer screen, either from home or directly. It loads generated WAV files onto decks
 * through the same queue path a play action uses, then acts through clicks, touch events,
 * broadcasts and audio focus callbacks. Results are read back from the views, the player
 * singletons, the BASS engine and saved preferences. The helpers expect openMixer before play,
 * since play works on the deck tracks PlayerManager holds, and a settle or waitFor after anything
 * that posts work to the main looper. Several tests build a second EffectManager for a deck to
 * prove that a choice was written to preferences and not only held in memory.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.mix.activity.ActivityMyRecording;
import com.prisario.mix.activity.HomeActivity;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.activity.MyCreationActivity;
import com.prisario.mix.activity.SettingActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.service.RecordService;
import com.prisario.mix.view.CustomSeekBar;
import com.prisario.mix.view.FxBoardView;
import com.prisario.music.view.RotateStepBar;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.helper.BassError;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.audio.effects.FilterEffect;
import app.audio.effects.PeakEqEffect;
import app.audio.effects.PhaserEffect;
import app.dj.recorder.AbstractRecorder;
import app.dj.recorder.EncodingRecorder;
import app.dj.recorder.InternalAudioRecorder;
import app.library.action.RecordOptionDialog;
import app.main.loop.DeckControls;
import app.main.loop.EqualizerPage;
import app.main.loop.FxPanel;
import app.main.loop.GuideOverlay;
import app.main.loop.SamplePanelView;
import app.platform.ActivityTracker;
import app.platform.FileUtils;
import app.platform.util.Interpolation;
import app.player.EffectManager;
import app.player.MusicPlayer;
import app.player.PlayerManager;
import app.player.StreamSoundPool;
import app.playqueue.AudioQueueBridge;
import app.startup.StartupManager;
import app.util2.SettingsPreferences;
import mix.music.djing.remix.song.R;
import privacy.ViewUtils;
import standin.audio.Pcm;
import testing.AppHost;
import testing.ShadowMicrophone;

/** The DJ mixer's sample pads, mixer, FX pad, equalizer, recording, guide and interruptions. */
@RunWith(RobolectricTestRunner.class)
public class DjMixerJobsTest {

    /**
     * Runs before every test so no singleton, preference or file from an earlier test carries
     * over. Consent and the media and notification permissions are set up front, so each test
     * begins past those checks.
     */
    @Before
    public void freshApp() throws Exception {
        AppHost.freshProcess();
        ActivityTracker.getInstance().register(AppHost.app(), null);
        StartupManager.getInstance().consent.setConsent(true);
        AppHost.installMediaStore();
        AppHost.grant(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Home, then the DJ mixer card. */
    static MainActivity openMixer() {
        // A real HomeActivity is set up and its mixer card clicked, so the mixer is reached
        // through the intent the app itself fires; AppHost.startNext then builds the MainActivity
        // that click started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.settle(200);
        home.findViewById(R.id.card_dj_mixer).performClick();
        MainActivity main = AppHost.startNext(MainActivity.class);
        // Settling lets the layout and the work the mixer posts on start run before any view is
        // read.
        AppHost.settle(300);
        return main;
    }

    /** Plays a file on a deck the way the library's "play" item does. */
    static MusicPlayer play(int deck, File file) {
        // The item carries only a path and a title, which is all a deck needs here to open the
        // file.
        AudioItem item = new AudioItem();
        item.path = file.getAbsolutePath();
        item.title = file.getName();
        // Each deck track owns its own playlist bridge, so deck 0 and deck 1 keep separate queues.
        AudioQueueBridge queue = PlayerManager.getInstance().getTrack(deck).playlist;
        // The file becomes a one-item queue whose current index is 0, and the result of setQueue
        // is passed on to dispatchResult with the code 1024; the deck starts that item once the
        // looper settles.
        queue.dispatchResult(1024, queue.queue.setQueue(Collections.singletonList(item), 0));
        AppHost.settle(200);
        // Returns the deck's player so callers can read its volume, effects and stream handle.
        return PlayerManager.getInstance().getTrack(deck);
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    static void waitFor(BooleanSupplier condition) {
        // At most 100 rounds of 50 ms, giving a condition about 5 seconds of looper time; the loop
        // stops early as soon as it holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppHost.settle(50);
        }
        // Checked once more after the loop, so a timeout fails right here instead of letting the
        // test go on with stale state.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Sends one touch event with the given action at a point relative to the view, stamped with
     * the current uptime as both down time and event time. The event is recycled after dispatch
     * because MotionEvent instances come from a shared pool.
     */
    static void touch(View view, float x, float y, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The first sampler button attaches its page. The pad labelled Alarm plays
     * sampler/audio_18.mp3 through the first StreamSoundPool, whose streamIds map an asset path to
     * the BASS stream handle checked below.
     */
    @Test
    public void samplePads() {
        MainActivity main = openMixer();
        DeckControls controls = main.leftDeck.controlPanel;
        controls.sampler1Button.performClick();
        SamplePanelView page1 = controls.sampler1Panel;
        assertTrue(page1.isAttached());
        TextView first = page1.childView.findViewById(R.id.samples_1);
        assertEquals("Alarm", first.getText().toString());
        first.performClick();
        StreamSoundPool pool = PlayerManager.getInstance().fades[0];
        int stream = pool.streamIds.get("sampler/audio_18.mp3");
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(stream));

        // Opening the second page detaches the first, so a deck shows one sampler page at a time.
        // The same pad slot there plays a different asset through the same pool.
        controls.sampler2Button.performClick();
        assertFalse(page1.isAttached());
        TextView ninth = controls.sampler2Panel.childView.findViewById(R.id.samples_1);
        assertEquals("Come on", ninth.getText().toString());
        ninth.performClick();
        assertTrue(pool.streamIds.containsKey("sampler/audio_1.mp3"));
    }

    @Test
    public void mixerPanel() throws Exception {
        MainActivity main = openMixer();
        MusicPlayer left = play(0, AppHost.writeWav(new File(AppHost.musicDir(), "a.wav"), 8, 44100, 120));
        MusicPlayer right = play(1, AppHost.writeWav(new File(AppHost.musicDir(), "b.wav"), 8, 44100, 90));
        assertTrue(left.isPlaying());

        // crossfader to the right: deck A fades out
        main.leftMixer.crossSeekBar.setProgress(main.leftMixer.crossSeekBar.getMax(), true);
        // With the crossfader at its maximum, deck A's volume drops to 0 and deck B's reaches 1.
        assertEquals(0f, left.volume, 0.001f);
        assertEquals(1f, right.volume, 0.001f);
        // deck fader
        main.rightMixer.soundSeekBar.setProgress(main.rightMixer.soundSeekBar.getMax() / 4, true);
        // The right deck fader at a quarter of its range sets the field named speed to 0.25. The
        // BASS volume attributes read next follow from both controls: A's stream stays at 0 from
        // the crossfader, while B's equals the fader's 0.25 with the crossfader giving B full
        // level.
        assertEquals(0.25f, right.speed, 0.01f);
        BASS.FloatValue vol = new BASS.FloatValue();
        BASS.BASS_ChannelGetAttribute(left.engine.getStreamHandle(), BASS.BASS_ATTRIB_VOL, vol);
        assertEquals(0f, vol.value, 0.001f);
        BASS.BASS_ChannelGetAttribute(right.engine.getStreamHandle(), BASS.BASS_ATTRIB_VOL, vol);
        assertEquals(0.25f, vol.value, 0.01f);

        // filter knob turned to the right: a band-pass filter on deck A's stream
        RotateStepBar knob = main.leftMixer.filterBar;
        // The knob needs a laid-out size, or every touch point below would collapse onto one spot.
        assertTrue(knob.getWidth() > 0);
        // Press at the centre, drag to the right edge one pixel above the centre line, then lift:
        // a turn to the right.
        touch(knob, knob.getWidth() / 2f, knob.getHeight() / 2f, MotionEvent.ACTION_DOWN);
        touch(knob, knob.getWidth(), knob.getHeight() / 2f - 1, MotionEvent.ACTION_MOVE);
        touch(knob, knob.getWidth(), knob.getHeight() / 2f - 1, MotionEvent.ACTION_UP);
        // Slot 2 of deck A's effect manager holds the filter. A value above 0.7 is well right of
        // the middle, where the BASS FX parameters read back as a band-pass biquad.
        FilterEffect filter = left.effectManager.getEffect(2);
        assertTrue(filter.values[0] > 0.7f);
        BASS_FX.BASS_BFX_BQF bqf = new BASS_FX.BASS_BFX_BQF();
        assertTrue(BASS.BASS_FXGetParameters(filter.filter.handle, bqf));
        assertEquals(BASS_FX.BASS_BFX_BQF_BANDPASS, bqf.lFilter);

        // master volume display follows the system volume
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The system music volume is set to its maximum, then the volume-changed broadcast is
        // sent; the master knob follows it to its own maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        main.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        AppHost.idle(10);
        RotateStepBar master = main.leftMixer.volumeBar;
        assertEquals(master.getMax(), master.getProgress());
        // turned to the left, the master knob sets the system volume with it
        touch(master, master.getWidth() / 2f, master.getHeight() / 2f, MotionEvent.ACTION_DOWN);
        touch(master, 0, master.getHeight() / 2f - 1, MotionEvent.ACTION_MOVE);
        touch(master, 0, master.getHeight() / 2f - 1, MotionEvent.ACTION_UP);
        assertTrue(master.getProgress() < master.getMax());
        assertEquals(master.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // spectrum of the playing deck
        waitFor(() -> main.leftMixer.visualizer.level > 0);
    }

    @Test
    public void fxPad() throws Exception {
        MainActivity main = openMixer();
        MusicPlayer left = play(0, AppHost.writeWav(new File(AppHost.musicDir(), "a.wav"), 8, 44100, 120));
        // Deck A's FX button attaches the panel showing Auto Wah; the next arrow steps to Echo.
        main.leftDeck.fxButton.performClick();
        AppHost.idle(10);
        FxPanel fx = main.leftDeck.fxPanel;
        assertTrue(fx.isAttached());
        assertEquals(main.getString(R.string.fx_auto_wah), fx.nameText.getText().toString());
        fx.childView.findViewById(R.id.fx_next).performClick();
        assertEquals(main.getString(R.string.fx_echo), fx.nameText.getText().toString());

        // the list picks phaser
        fx.nameText.performClick();
        // Tapping the effect name opens a popup list. effectTypes is keyed by effect type, so
        // indexOfKey(11) gives the row of type 11, which the name check shows is the phaser.
        // Choosing it does not switch the effect on yet.
        ListView list = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        int phaser = fx.effectTypes.indexOfKey(11);
        list.performItemClick(list.getAdapter().getView(phaser, null, list), phaser, phaser);
        assertEquals(main.getString(R.string.fx_phaser), fx.nameText.getText().toString());
        PhaserEffect effect = left.effectManager.getEffect(11);
        assertFalse(effect.isEnabled());

        // dragging the XY pad applies the effect while held; the lock keeps it on
        FxBoardView board = fx.board;
        assertTrue(board.getWidth() > 0);
        // A press at 80% across and 20% down turns the phaser on and creates a valid BASS FX
        // handle. Lifting turns it off again, unless the lock button is on.
        touch(board, board.getWidth() * 0.8f, board.getHeight() * 0.2f, MotionEvent.ACTION_DOWN);
        assertTrue(effect.isEnabled());
        assertTrue(BassError.isHandleValid(effect.phaser.handle));
        touch(board, board.getWidth() * 0.8f, board.getHeight() * 0.2f, MotionEvent.ACTION_UP);
        assertFalse(effect.isEnabled());
        fx.lockButton.performClick();
        assertTrue(effect.isEnabled());
        // Copied, so the later comparison with the saved values cannot pass just because both
        // sides are the same array.
        float[] xy = effect.getValues().clone();
        // The x value follows the touch at 0.8 of the width; y stays under 0.4 for a touch near
        // the top.
        assertTrue(xy[0] > 0.6f && xy[1] < 0.4f);

        // saved: a new effect manager for deck A reads the same choice
        EffectManager saved = new EffectManager(0);
        assertEquals(11, saved.getEffectType());
        assertTrue(saved.isFxEnabled());
        assertTrue(saved.getEffect(11).isEnabled());
        assertArrayEquals(xy, saved.getValues(11), 0.0001f);
    }

    @Test
    public void equalizerPanel() throws Exception {
        MainActivity main = openMixer();
        MusicPlayer left = play(0, AppHost.writeWav(new File(AppHost.musicDir(), "a.wav"), 8, 44100, 120));
        // The equalizer button attaches the effects panel. Deck A's half starts with the peak EQ
        // off and its band sliders disabled, while the on/off switch stays usable so it can turn
        // them on.
        main.findViewById(R.id.equalizer).performClick();
        assertTrue(main.effectsPanel.isAttached());
        View panel = main.effectsPanel.childView.findViewById(R.id.eq_layout_left);
        View onOff = panel.findViewById(R.id.eq_switch);
        PeakEqEffect eq = left.effectManager.getEffect(0);
        assertFalse(eq.isEnabled());
        assertFalse(panel.findViewById(R.id.item_1).findViewById(R.id.equalizer_item_seek).isEnabled());
        assertTrue(onOff.isEnabled());
        onOff.performClick();
        assertTrue(eq.isEnabled());

        // preset "Rock" from the list
        panel.findViewById(R.id.eq_effect_layout).performClick();
        // Row 14 of the preset popup is Rock. Stored band values run from 0 to 1 and are mapped
        // onto -12 to 12, so with a linear blend 4.8 stands for a stored 0.7 (-12 + 24 × 0.7). The
        // first BASS band reads back an exact gain of 5.
        ListView list = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        int rock = 14;
        list.performItemClick(list.getAdapter().getView(rock, null, list), rock, rock);
        TextView name = panel.findViewById(R.id.eq_effect_name);
        assertEquals(main.getString(R.string.equalizer_rock), name.getText().toString());
        assertEquals(4.8f, Interpolation.lerp(-12, 12, eq.values[0]), 0.01f);
        BASS_FX.BASS_BFX_PEAKEQ band = new BASS_FX.BASS_BFX_PEAKEQ();
        assertTrue(BASS.BASS_FXGetParameters(eq.bands.get(0).handle, band));
        assertEquals(5f, band.fGain, 0f);

        // a band slider makes it Custom
        CustomSeekBar seek = panel.findViewById(R.id.item_10).findViewById(R.id.equalizer_item_seek);
        // Moving band 10 to its maximum turns the preset name to Custom and stores 1 at index 9,
        // the tenth band.
        seek.setProgress(seek.getMax(), true);
        assertEquals(main.getString(R.string.equalizer_custom), name.getText().toString());
        assertEquals(1f, eq.values[9], 0.001f);
        // More than a second of idle time passes first, so any save posted for later has run
        // before a new manager reads the preferences.
        AppHost.idle(1100);
        EffectManager saved = new EffectManager(0);
        assertTrue(saved.isEffectEnabled(0));
        assertEquals(1f, saved.getValues(0)[9], 0.001f);

        // the page built again shows the saved Custom curve
        View again = new EqualizerPage(main, main.effectsPanel.container).childView.findViewById(R.id.eq_layout_left);
        // A freshly built EqualizerPage over the same container shows the name and slider position
        // loaded from the saved Custom curve.
        assertEquals(name.getText(), ((TextView) again.findViewById(R.id.eq_effect_name)).getText());
        assertEquals(seek.getMax(), ((CustomSeekBar) again.findViewById(R.id.item_10).findViewById(R.id.equalizer_item_seek)).getProgress());

        // reset selects Flat
        panel.findViewById(R.id.reset).performClick();
        // Reset chooses Flat, which puts band 10 back at the midpoint 0.5.
        assertEquals(main.getString(R.string.equalizer_flat), name.getText().toString());
        assertEquals(0.5f, eq.values[9], 0.001f);
        // back closes the page
        panel.findViewById(R.id.back).performClick();
        assertFalse(main.effectsPanel.isAttached());
    }

    /** Picks a row of the recording format dialog, from the mixer's settings. */
    static void recordFormat(MainActivity main, int row) {
        // Opens settings from the mixer, taps the record format preference, and clicks the given
        // row of the RecordOptionDialog, taken as the first fragment of settings. The dialog's
        // RecyclerView is measured and laid out at 400 × 400 by hand because without a layout pass
        // it has no child rows to click. Settings is then finished.
        main.findViewById(R.id.settings).performClick();
        SettingActivity settings = AppHost.startNext(SettingActivity.class);
        settings.findViewById(R.id.preference_record_format).performClick();
        AppHost.idle(10);
        RecordOptionDialog dialog = (RecordOptionDialog) settings.getSupportFragmentManager().getFragments().get(0);
        dialog.recyclerView.measure(0, 0);
        dialog.recyclerView.layout(0, 0, 400, 400);
        dialog.recyclerView.getChildAt(row).performClick();
        settings.finish();
    }

    /**
     * Row 0 of the format dialog is the choice whose output this test checks as WAV. A record
     * click before any deck plays leaves the recorder idle; once deck A plays, the same button
     * starts and stops it.
     */
    @Test
    @Config(shadows = ShadowMicrophone.class)
    public void recordTheMix() throws Exception {
        AppHost.grant(Manifest.permission.RECORD_AUDIO);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.card_dj_mixer).performClick();
        MainActivity main = AppHost.startNext(MainActivity.class);
        recordFormat(main, 0);
        View record = main.findViewById(R.id.record_button_layout);
        record.performClick();
        AbstractRecorder recorder = PlayerManager.getInstance().getCurrent();
        assertFalse(recorder.isRecording());
        play(0, AppHost.writeWav(new File(AppHost.musicDir(), "a.wav"), 8, 44100, 120));
        record.performClick();
        assertTrue(recorder.isRecording());
        // After 1.2 seconds of recording, the record icon shows as selected.
        AppHost.settle(1200);
        assertTrue(main.recordIcon.isSelected());
        record.performClick();
        assertFalse(recorder.isRecording());
        // The take is written at outputPath and then moved under the same name into the Output
        // folder. The wait ends when the first file is gone and the second exists.
        File saved = new File(ViewUtils.resolveFolder("Output"), new File(recorder.outputPath).getName());
        waitFor(() -> !new File(recorder.outputPath).exists() && saved.exists());
        assertEquals(main.getString(R.string.rec_en), main.recordTime.getText().toString());
        // In the length check that follows, the data bytes are divided by 4 bytes per stereo
        // 16-bit frame. For example, 1.2 s is 52,920 frames, or 211,680 bytes after the header,
        // which maps back to 1200 ms, within 50 ms of the recorder's count.
        assertTrue(saved.getName().matches("Record-[-0-9]+\\.wav"));
        // 44100 Hz stereo 16-bit after a 44-byte header, as long as the recorder counted
        assertEquals(recorder.elapsedMillis, (saved.length() - 44) / 4 * 1000 / 44100, 50);

        // The saved mix then appears as the only item of My Creation's DJ mixer list, which fills
        // in the background.
        home.findViewById(R.id.card_my_creation).performClick();
        MyCreationActivity creation = AppHost.startNext(MyCreationActivity.class);
        creation.findViewById(R.id.item_dj_mixer).performClick();
        ActivityMyRecording list = AppHost.startNext(ActivityMyRecording.class);
        waitFor(() -> list.adapter.getItemCount() > 0);
        AppHost.settle(200);
        assertEquals(1, list.adapter.getItemCount());
        assertEquals(saved.getPath(), list.adapter.items.get(0).path);
    }

    /**
     * On first open the guide overlay is attached and show_guide reads true. The first tap moves
     * to a step that shows add_music and hides start_recording; the second tap closes the guide.
     */
    @Test
    public void guideOverlay() {
        MainActivity main = openMixer();
        GuideOverlay guide = main.beatPanel;
        assertTrue(guide.isAttached());
        assertTrue(SettingsPreferences.getInstance().getBoolean("show_guide", false));
        guide.childView.performClick();
        AppHost.idle(10);
        assertEquals(View.VISIBLE, guide.childView.findViewById(R.id.add_music).getVisibility());
        assertEquals(View.INVISIBLE, guide.childView.findViewById(R.id.start_recording).getVisibility());
        guide.childView.performClick();
        assertFalse(guide.isAttached());

        // The guide preference in settings finishes the settings screen and attaches the guide
        // again over the mixer. One more idle round later, the start_recording step is visible.
        // Back then closes only the guide and leaves the mixer running.
        main.findViewById(R.id.settings).performClick();
        SettingActivity settings = AppHost.startNext(SettingActivity.class);
        settings.findViewById(R.id.preference_guide).performClick();
        assertTrue(settings.isFinishing());
        AppHost.idle(10);
        assertTrue(guide.isAttached());
        AppHost.idle(10);
        assertEquals(View.VISIBLE, guide.childView.findViewById(R.id.start_recording).getVisibility());
        main.onBackPressed();
        assertFalse(guide.isAttached());
        assertFalse(main.isFinishing());
    }

    @Test
    public void interruptionsPauseTheDecks() throws Exception {
        MainActivity main = openMixer();
        MusicPlayer a = play(0, AppHost.writeWav(new File(AppHost.musicDir(), "a.wav"), 8, 44100, 120));
        MusicPlayer b = play(1, AppHost.writeWav(new File(AppHost.musicDir(), "b.wav"), 8, 44100, 90));
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The listener is taken from the last audio focus request the mixer made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // a call takes the focus for a while (from Android 12 the call state comes this way)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A transient loss pauses both decks and clears deck A's play button; the following gain
        // resumes both.
        assertFalse(a.isPlaying() || b.isPlaying());
        assertFalse(main.leftDeck.controlPanel.playPauseButton.isSelected());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(a.isPlaying() && b.isPlaying());
        // another player takes it for good: no resume
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // After a permanent loss, the mixer no longer treats the decks as interrupted, so a later
        // gain starts nothing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(a.isPlaying() || b.isPlaying());

        // headset unplugged, with pausing on unplug turned on
        main.leftDeck.controlPanel.playPauseButton.performClick();
        // With the setting off, becoming noisy leaves deck A playing; once key_bluetooth_auto_stop
        // is true, the same broadcast pauses it.
        assertTrue(a.isPlaying());
        main.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idle(10);
        assertTrue(a.isPlaying());
        SettingsPreferences.getInstance().putBoolean("key_bluetooth_auto_stop", true);
        main.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idle(10);
        assertFalse(a.isPlaying());
    }

    @Test
    public void effectValuesAreSavedPerDeck() {
        EffectManager deckA = new EffectManager(0);
        // the FX pad: only the chosen effect runs, and only while FX is on
        deckA.preferences.putInt("select_fx_effect_type", 9);
        // The FX type is written straight into the preferences. setFxEnabled with false as its
        // second argument turns FX on without saving: type 9 runs, type 5 does not, and a new
        // manager still reads FX as off. The call with true saves it.
        deckA.setFxEnabled(true, false);
        assertTrue(deckA.getEffect(9).isEnabled());
        assertFalse(deckA.getEffect(5).isEnabled());
        assertFalse(new EffectManager(0).isFxEnabled());
        deckA.setFxEnabled(true, true);
        // a mixer knob: one band of the 3-band EQ
        deckA.setBandValue(1, 2, 0.9f);

        // A new manager sees the saved FX state and effect 1's three band values with only the
        // third changed from 0.5 to 0.9. The flag word expected is 4 | 1, which is 5.
        EffectManager again = new EffectManager(0);
        assertTrue(again.getEffect(9).isEnabled());
        assertArrayEquals(new float[]{0.5f, 0.5f, 0.9f}, again.getValues(1), 0f);
        assertEquals(4 | 1, again.computeEffectFlags());
        // the other deck keeps its own
        EffectManager deckB = new EffectManager(1);
        // Deck 1 uses its own keys, so it keeps FX off and type 9 at its default values. In the
        // parse check, each comma-separated entry that does not parse takes the default at its
        // position, so "1.0,x" gives 1 and then the default's 0.5.
        assertFalse(deckB.isFxEnabled());
        assertArrayEquals(deckB.getEffect(9).getDefaultValues(), deckB.getValues(9), 0f);
        // a value that does not parse falls back to the default
        assertArrayEquals(new float[]{1f, 0.5f}, deckA.parseValues("1.0,x", new float[]{0.5f, 0.5f}), 0f);
    }

    /**
     * With no format setting, the microphone recorder writes an MP3 under the root's record/
     * folder. The name is Record- followed by four digits and five dash-joined two-digit groups.
     * The same PlayerManager.startRecording call starts the take and then, called again, stops it.
     */
    @Test
    @Config(shadows = ShadowMicrophone.class)
    public void recordingFollowsTheSettings() throws Exception {
        AppHost.grant(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // microphone, MP3 unless the setting says WAV; the take is written under record/ first
        EncodingRecorder mic = (EncodingRecorder) PlayerManager.getInstance().getCurrent();
        PlayerManager.getInstance().startRecording(main, "Output", main);
        String take = mic.outputPath;
        assertTrue(take, take.matches(Pattern.quote(FileUtils.getRootPath() + "record/Record-") + "\\d{4}(-\\d\\d){5}\\.mp3"));
        AppHost.settle(700);
        PlayerManager.getInstance().startRecording(main, "Output", main);
        assertFalse(mic.isRecording());
        // The finished take moves into Output, and its decoded length matches elapsedMillis within
        // 100 ms.
        File saved = new File(ViewUtils.resolveFolder("Output"), new File(take).getName());
        waitFor(() -> saved.length() > 0 && !new File(take).exists());
        assertEquals(mic.elapsedMillis, Pcm.decode(saved.getPath()).durationMs(), 100);

        // a discarded take is not saved
        assertTrue(mic.startRecording());
        // Driven on the recorder itself, startRecording and resumeRecording begin a take in
        // Output. finishRecording(true) discards it, so nothing under that name reaches the
        // folder.
        mic.resumeRecording("Output");
        String discarded = mic.outputPath;
        AppHost.settle(300);
        mic.finishRecording(true);
        AppHost.settle(300);
        assertFalse(new File(ViewUtils.resolveFolder("Output"), new File(discarded).getName()).exists());

        // internal audio: the screen capture consent, then RecordService records
        SettingsPreferences.getInstance().putInt("key_record_type", 1);
        // key_record_type 1 selects the internal audio recorder, which first asks for an activity
        // result with request code 1111. An OK result starts RecordService with the
        // internal-record action and the output folder as an extra.
        PlayerManager.getInstance().startRecording(main, "Output", main);
        assertTrue(PlayerManager.getInstance().getCurrent() instanceof InternalAudioRecorder);
        assertEquals(1111, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.onActivityResult(1111, Activity.RESULT_OK, new Intent());
        Intent service = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals("ACTION_RECORD_INTERNAL", service.getAction());
        assertEquals("Output", service.getStringExtra("outputFolder"));
        Robolectric.buildService(RecordService.class, service).create().startCommand(0, 1);
        // no capture here (the system gives none to a test): the service says so and stops
        assertEquals(main.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        // Started by hand, the service gets no capture, shows the failed toast and clears its
        // static recording flag.
        assertFalse(RecordService.recording);
    }
}
