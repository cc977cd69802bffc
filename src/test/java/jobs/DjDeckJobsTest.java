package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.prisario.audio.AudioCodec;
import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.HomeActivity;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.view.CustomSeekBar;
import com.prisario.mix.view.RotateAlbumView;
import com.prisario.mix.view.WaveProgressView;
import com.prisario.mix.view.WaveView;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import app.audio.player.PlaybackTimer;
import app.fragment.audioset.AudioLibraryFragment;
import app.fragment.audioset.AudioListFragment;
import app.main.loop.CuesPanel;
import app.main.loop.DeckControls;
import app.main.loop.DeckPanel;
import app.main.loop.PopupTextPanel;
import app.platform.ActivityTracker;
import app.player.MusicPlayer;
import app.player.PlayerManager;
import app.player.ScrapingSoundPlayer;
import app.playlist.database.DatabaseHelper;
import app.popup.PopupItem;
import app.startup.StartupManager;
import app.util.AppUtils;
import app.util2.SettingsPreferences;
import mix.music.djing.remix.song.R;
import testing.AppHost;

/**
 * The DJ mixer's decks, from Home's DJ mixer card, on a WAV (120 BPM) and an MP3 (90 BPM) of 20 s in
 * the Music folder; then the rules they rest on (queue save and load, sync ratio, cues).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class DjDeckJobsTest {
    static final String WAV = "beat120";
    static final String MP3 = "beat90";

    @Before
    public void freshProcess() throws Exception {
        restart();
        AppHost.installMediaStore();
        StartupManager.getInstance().consent.setConsent(true);
        AppHost.grant(HomeActivity.NOTIFICATION_PERMISSIONS);
        AppHost.writeWav(new File(AppHost.musicDir(), WAV + ".wav"), 20, 22050, 120);
        writeMp3(AppHost.writeWav(new File(AppHost.app().getCacheDir(), "mp3.wav"), 20, 22050, 90),
                new File(AppHost.musicDir(), MP3 + ".mp3"));
    }

    /** A new start of the app (its deck timer thread too); a frame asked for by a view would move the test clock on. */
    static void restart() {
        AppHost.freshProcess();
        PlaybackTimer.sharedHandler = null;
        ShadowChoreographer.setPaused(true);
        ActivityTracker.getInstance().register(AppHost.app(), null);
    }

    /** Encodes a WAV to MP3 through the codec stand-in. */
    static void writeMp3(File wav, File mp3) {
        long in = AudioCodec.create(false);
        AudioCodec.openDecoder(in, wav.getPath());
        long out = AudioCodec.create(true);
        AudioCodec.setParami(out, "key_sample_rate", AudioCodec.getParami(in, "key_sample_rate"));
        AudioCodec.setParami(out, "key_channels", 1);
        assertTrue(AudioCodec.openEncoder(out, mp3.getPath(), AudioCodec.CODEC_MP3));
        byte[] buffer = new byte[4096 * 2];
        for (int n; (n = AudioCodec.read(in, buffer, 4096)) > 0; ) {
            AudioCodec.write(out, buffer, n);
        }
        AudioCodec.close(out);
        AudioCodec.release(in);
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            AppHost.settle(20);
            play(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Home, the DJ mixer card. */
    static MainActivity openMixer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.card_dj_mixer).performClick();
        MainActivity main = AppHost.startNext(MainActivity.class);
        // The test clock moves on only in play: the background threads (the decks' timer, preference writes) are
        // held and run in step with it, and the spectrum's polling thread is not started.
        PlaybackTimer.getSharedHandler();
        background();
        main.leftVisualizer.setEnabled(false);
        main.rightVisualizer.setEnabled(false);
        play(100);
        return main;
    }

    /** Lets the decks play on for ms, their timers ticking on the way. */
    static void play(long ms) {
        for (long left = ms; left >= 0; left -= 5) {
            AppHost.idle(Math.min(5, left));
            for (Looper looper : background()) {
                shadowOf(looper).idle();
            }
            AppHost.idle(0);
        }
    }

    /** The live loopers other than the main one, held. */
    static List<Looper> background() {
        List<Looper> loopers = new ArrayList<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).pause();
                loopers.add(looper);
            }
        }
        return loopers;
    }

    /** The library the mixer opened for deck (0 A, 1 B): the tracks page, the row of title, its menu entry. */
    static void pickInLibrary(int deck, String title, int menuEntry) {
        ActivityAudioLibrary library = AppHost.startNext(ActivityAudioLibrary.class);
        assertEquals(deck, library.options.type);
        play(100);
        AudioLibraryFragment pages = (AudioLibraryFragment) library.getSupportFragmentManager()
                .findFragmentById(R.id.audio_fragment_container);
        AudioListFragment tracks = (AudioListFragment) pages.pagerAdapter.getItem(1);
        waitFor(() -> tracks.adapter.getItemCount() == 2);
        int row = tracks.adapter.items.get(0).title.equals(title) ? 0 : 1;
        tracks.recyclerView.getChildAt(row).performClick();
        ListView menu = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((PopupItem) menu.getAdapter().getItem(i)).titleRes == menuEntry) {
                menu.performItemClick(null, i, 0);
            }
        }
        library.finish();
    }

    /** Deck A's or B's add-music button, the track played from the library; waits for its waveform and BPM. */
    static MusicPlayer load(MainActivity main, int deck, String title, int menuEntry) {
        play(500);
        main.findViewById(deck == 0 ? R.id.add_music_left : R.id.add_music_right).performClick();
        play(20);
        pickInLibrary(deck, title, menuEntry);
        MusicPlayer player = PlayerManager.getInstance().getTrack(deck);
        waitFor(() -> (deck == 0 ? main.leftDeck : main.rightDeck).controlPanel.rotateAlbum.getBpm() > 0);
        return player;
    }

    /** Draws the screen once, as a frame would (the wave views take their scale from it). */
    static void frame(MainActivity main) {
        View root = main.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch on the (vertical) tempo slider at the height of progress fraction. */
    static void slide(CustomSeekBar bar, int action, float fraction) {
        touch(bar, action, bar.bounds.exactCenterX(), bar.bounds.bottom - fraction * bar.bounds.height());
    }

    static float attribute(MusicPlayer player, int attrib) {
        BASS.FloatValue value = new BASS.FloatValue();
        BASS.BASS_ChannelGetAttribute(player.engine.getStreamHandle(), attrib, value);
        return value.value;
    }

    static float maxOf(float[] values) {
        float max = 0;
        for (float v : values) {
            max = Math.max(max, v);
        }
        return max;
    }

    @Test
    public void loadsATrackOnEachDeckFromTheLibrary() {
        MainActivity main = openMixer();
        assertEquals(main.getString(R.string.music), main.leftDeck.titleText.getText().toString());
        MusicPlayer a = load(main, 0, WAV, R.string.operation_play);
        // deck B from its empty disc
        play(500);
        main.rightDeck.controlPanel.rotateAlbum.performClick();
        play(20);
        pickInLibrary(1, MP3, R.string.operation_play);
        MusicPlayer b = PlayerManager.getInstance().getTrack(1);
        waitFor(() -> main.rightDeck.waveView.samples != null && b.getCurrentItem().bpm > 0);
        assertEquals(WAV, main.leftDeck.titleText.getText().toString());
        assertEquals(MP3, main.rightDeck.titleText.getText().toString());
        assertEquals(20000, a.getDuration());
        assertEquals(20000, b.getDuration(), 200);
        // the waveform spans the track; the beats' clicks stand out
        float step = main.leftDeck.waveView.getDurationPerSample();
        assertEquals(20000, main.leftDeck.waveView.samples.length * step, 2 * step);
        assertTrue(maxOf(main.rightDeck.waveView.samples) > 0.5f);
        // no album art in the media store: the disc keeps its placeholder
        assertNull(main.leftDeck.controlPanel.rotateAlbum.albumDrawable);
        assertNotNull(main.leftDeck.controlPanel.rotateAlbum.defaultAlbum);
    }

    @Test
    public void playsPausesStepsThroughTheQueueAndKeepsItsModesPerDeck() {
        MainActivity main = openMixer();
        MusicPlayer a = load(main, 0, WAV, R.string.play_this_list);
        View play = main.findViewById(R.id.activity_main_layout_left).findViewById(R.id.play_pause);
        assertTrue(a.isPlaying());
        assertTrue(play.isSelected());
        play.performClick();
        assertEquals(4, a.engine.getState());
        assertEquals(BASS.BASS_ACTIVE_PAUSED, BASS.BASS_ChannelIsActive(a.engine.getStreamHandle()));
        assertFalse(play.isSelected());
        play.performClick();
        assertTrue(a.isPlaying());
        // next and previous move through the two tracks of the list
        main.leftDeck.controlPanel.childView.findViewById(R.id.play_next).performClick();
        assertEquals(MP3, a.getCurrentItem().title);
        assertEquals(MP3, main.leftDeck.titleText.getText().toString());
        main.leftDeck.controlPanel.childView.findViewById(R.id.play_previous).performClick();
        assertEquals(WAV, a.getCurrentItem().title);
        // at the end of a track, loop-all plays the next one
        a.seekTo(19800);
        play(400);
        assertEquals(MP3, a.getCurrentItem().title);
        assertTrue(a.isPlaying());
        // repeat: all -> off; shuffle: off -> on; saved for deck A only
        main.leftDeck.controlPanel.playModeButton.performClick();
        main.leftDeck.controlPanel.shuffleButton.performClick();
        assertEquals(2, a.playlist.queue.mode.loopMode);
        assertEquals(0, a.playlist.queue.mode.modeType);
        SettingsPreferences prefs = SettingsPreferences.getInstance();
        assertEquals(2, prefs.getInt("loop_mode_0", -1));
        assertEquals(0, prefs.getInt("random_mode_0", -1));
        assertEquals(-1, prefs.getInt("loop_mode_1", -1));
        assertEquals(1, PlayerManager.getInstance().getTrack(1).playlist.queue.mode.loopMode);
    }

    @Test
    public void seeksByBothWaveViewsAndScratchesOnTheDisc() {
        MainActivity main = openMixer();
        MusicPlayer a = load(main, 0, WAV, R.string.operation_play);
        main.findViewById(R.id.activity_main_layout_left).findViewById(R.id.play_pause).performClick();
        frame(main);
        // the progress strip: a touch at a quarter of its width
        WaveProgressView strip = main.leftDeck.waveProgress;
        float x = strip.getPaddingLeft() + (strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight()) / 4f;
        touch(strip, MotionEvent.ACTION_DOWN, x, strip.getHeight() / 2f);
        touch(strip, MotionEvent.ACTION_UP, x, strip.getHeight() / 2f);
        assertEquals(5000, a.getPosition(), 100);
        play(200);
        // the scrolling wave: dragging 40 px to the left moves on by 40 px of time
        WaveView wave = main.leftDeck.waveView;
        frame(main);
        int before = a.getPosition();
        float y = wave.getHeight() / 2f;
        touch(wave, MotionEvent.ACTION_DOWN, 200, y);
        touch(wave, MotionEvent.ACTION_MOVE, 180, y);
        touch(wave, MotionEvent.ACTION_MOVE, 160, y);
        touch(wave, MotionEvent.ACTION_UP, 160, y);
        assertEquals(before + 40 * wave.getDurationPerSample(), a.getPosition(), 2 * wave.getDurationPerSample());
        // the disc: a quarter turn clockwise from 6000 ms moves on by 625 ms, with a scratch sound
        a.seekTo(6000);
        main.leftDeck.controlPanel.childView.findViewById(R.id.play_pause).performClick();
        RotateAlbumView disc = main.leftDeck.controlPanel.rotateAlbum;
        frame(main);
        float cx = disc.squareBounds.exactCenterX(), cy = disc.squareBounds.exactCenterY(), r = disc.squareBounds.width() / 3f;
        touch(disc, MotionEvent.ACTION_DOWN, cx, cy - r);
        assertFalse(a.isPlaying());
        for (int i = 1; i <= 9; i++) {
            double angle = Math.toRadians(10 * i);
            touch(disc, MotionEvent.ACTION_MOVE, cx + (float) (r * Math.sin(angle)), cy - (float) (r * Math.cos(angle)));
        }
        assertEquals(6625, a.getPosition(), 20);
        ScrapingSoundPlayer scratch = PlayerManager.getInstance().volumes[0];
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(scratch.activeChannel));
        touch(disc, MotionEvent.ACTION_UP, cx + r, cy);
        assertTrue(a.isPlaying());
        play(150);
        assertEquals(0, scratch.activeChannel);
    }

    @Test
    public void tempoSliderKeyLockResetAndItsPopup() {
        MainActivity main = openMixer();
        MusicPlayer a = load(main, 0, WAV, R.string.operation_play);
        DeckPanel deck = main.leftDeck;
        CustomSeekBar bar = deck.pitchSeekBar;
        slide(bar, MotionEvent.ACTION_DOWN, 0.5f);
        play(20);
        PopupTextPanel popup = main.panelLayout.panels.get(R.id.seekbar_pitch_left);
        assertEquals(View.VISIBLE, popup.childView.getVisibility());
        assertEquals("0%", popup.popupText.getText().toString());
        // the faster half reads what the deck plays: 0.7 plays x1.4, the top x2
        slide(bar, MotionEvent.ACTION_MOVE, 0.3f);
        assertEquals("40%", popup.popupText.getText().toString());
        slide(bar, MotionEvent.ACTION_MOVE, 0f);
        assertEquals("100%", popup.popupText.getText().toString());
        // three quarters up: a quarter slower, and lower in pitch with it
        slide(bar, MotionEvent.ACTION_MOVE, 0.75f);
        assertEquals("-25%", popup.popupText.getText().toString());
        assertEquals(-25, attribute(a, BASS_FX.BASS_ATTRIB_TEMPO), 0.01);
        assertEquals(-6, attribute(a, BASS_FX.BASS_ATTRIB_TEMPO_PITCH), 0.01);
        int from = a.getPosition();
        play(1000);
        assertEquals(from + 750, a.getPosition(), 20);
        slide(bar, MotionEvent.ACTION_UP, 0.75f);
        assertFalse(popup.isAttached());
        // key lock keeps the pitch while the tempo stays
        deck.pitchText.performClick();
        assertTrue(deck.pitchText.isSelected());
        assertEquals(0, attribute(a, BASS_FX.BASS_ATTRIB_TEMPO_PITCH), 0.01);
        assertEquals(-25, attribute(a, BASS_FX.BASS_ATTRIB_TEMPO), 0.01);
        play(200);
        assertTrue(deck.resetButton.isSelected());
        // reset: normal speed, key lock off, the slider in the middle
        deck.resetButton.performClick();
        play(200);
        assertEquals(0, attribute(a, BASS_FX.BASS_ATTRIB_TEMPO), 0.01);
        assertFalse(deck.pitchText.isSelected());
        assertEquals(50, bar.getProgress());
        assertFalse(deck.resetButton.isSelected());
    }

    @Test
    public void detectsEachTracksTempoAndSyncsOneDeckToTheOther() {
        MainActivity main = openMixer();
        MusicPlayer a = load(main, 0, WAV, R.string.operation_play);
        MusicPlayer b = load(main, 1, MP3, R.string.operation_play);
        assertEquals(120, a.getCurrentItem().bpm, 1);
        assertEquals(90, b.getCurrentItem().bpm, 1);
        assertEquals(90, main.rightDeck.controlPanel.rotateAlbum.getBpm(), 1);
        // deck B follows deck A, in the slider's faster half: it plays at A's tempo and its disc shows A's BPM
        main.findViewById(R.id.activity_main_layout_right).findViewById(R.id.sync).performClick();
        float ratio = a.getCurrentItem().bpm / b.getCurrentItem().bpm;
        int from = b.getPosition();
        play(1200);
        assertEquals(from + 1200 * ratio, b.getPosition(), 20);
        assertEquals(a.getCurrentItem().bpm, Float.parseFloat(main.rightDeck.controlPanel.rotateAlbum.bpmText), 0.1);
    }

    @Test
    public void loopsInOutReloopAndTheLoopLengthPanel() {
        MainActivity main = openMixer();
        MusicPlayer a = load(main, 0, WAV, R.string.operation_play);
        DeckPanel deck = main.leftDeck;
        a.seekTo(2100);
        deck.loopInButton.performClick();
        assertTrue(deck.loopInButton.isSelected());
        play(1640);
        // out at 3740: the loop runs from 2000 to 3500, the longest level (2, 1000 ms) within the span marked
        deck.loopOutButton.performClick();
        assertTrue(a.loopPlayback.loopState.looping);
        assertEquals(4, a.loopPlayback.loopState.loopIndex);
        assertTrue(deck.reLoopButton.isSelected());
        for (int i = 0; i < 40; i++) {
            play(100);
            assertTrue(a.getPosition() >= 2000 && a.getPosition() <= 3560);
        }
        // reloop ends the loop; pressed again it loops the stored length from the playing position
        deck.reLoopButton.performClick();
        assertFalse(a.loopPlayback.loopState.looping);
        assertEquals(4, SettingsPreferences.getInstance().getInt("key_loop_index_0", -1));
        a.seekTo(6300);
        deck.reLoopButton.performClick();
        assertEquals(6000, a.loopPlayback.loopState.startTime);
        assertEquals(7000, a.loopPlayback.loopState.endTime);
        // the panel: 1/2 beat loops 250 ms from the same start, and the choice is kept for reloop
        DeckControls controls = deck.controlPanel;
        controls.loopButton.performClick();
        controls.loopPanel.loop12Text.performClick();
        assertTrue(controls.loopPanel.loop12Text.isSelected());
        assertFalse(controls.loopPanel.loop2Text.isSelected());
        assertEquals(6250, a.loopPlayback.loopState.endTime);
        assertEquals(2, SettingsPreferences.getInstance().getInt("key_loop_index_0", -1));
        play(1000);
        assertTrue(a.getPosition() >= 6000 && a.getPosition() <= 6310);
    }

    @Test
    public void hotCuesClearModeAndTheCueButton() {
        MainActivity main = openMixer();
        MusicPlayer a = load(main, 0, WAV, R.string.operation_play);
        DeckControls controls = main.leftDeck.controlPanel;
        CuesPanel cues = controls.hotCuesPanel;
        View pad1 = cues.holders.get(0).view;
        a.seekTo(4321);
        play(20);
        // an empty pad stores the playing position, to the half second below
        touch(pad1, MotionEvent.ACTION_DOWN, 1, 1);
        touch(pad1, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(4000, a.sleepTimer.items.get(0).position);
        assertEquals("00:04", cues.holders.get(0).timeText.getText().toString());
        assertTrue(pad1.isSelected());
        // a set pad plays from its cue
        controls.playPauseButton.performClick();
        a.seekTo(9000);
        touch(pad1, MotionEvent.ACTION_DOWN, 1, 1);
        play(20);
        assertTrue(a.isPlaying());
        assertEquals(4000, a.getPosition(), 25);
        // held on a paused deck: released, it stops back at the cue
        touch(pad1, MotionEvent.ACTION_UP, 1, 1);
        play(20);
        assertFalse(a.isPlaying());
        assertEquals(4000, a.getPosition());
        // clear mode: a press unsets the cue; with no cue left, clear turns off
        cues.clearView.performClick();
        assertEquals(main.getString(R.string.done), cues.clearView.getText().toString());
        assertEquals(View.VISIBLE, cues.holders.get(0).deleteButton.getVisibility());
        touch(pad1, MotionEvent.ACTION_DOWN, 1, 1);
        touch(pad1, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(-1, a.sleepTimer.items.get(0).position);
        assertFalse(cues.clearView.isEnabled());
        assertEquals(main.getString(R.string.clear), cues.clearView.getText().toString());
        // CUE: held on a paused deck it plays from the cue (the start); released it stops back there
        View cue = controls.childView.findViewById(R.id.cues);
        touch(cue, MotionEvent.ACTION_DOWN, 1, 1);
        play(800);
        assertTrue(a.isPlaying());
        assertEquals(800, a.getPosition(), 20);
        touch(cue, MotionEvent.ACTION_UP, 1, 1);
        play(20);
        assertFalse(a.isPlaying());
        assertEquals(0, a.getPosition());
    }

    static List<String> titles(List<AudioItem> items) {
        List<String> titles = new ArrayList<>();
        for (AudioItem item : items) {
            titles.add(item.title);
        }
        return titles;
    }

    @Test
    public void deckQueuesAreSavedAndLoadedBackWhenTheMixerOpensAgain() {
        MainActivity main = openMixer();
        MusicPlayer a = load(main, 0, WAV, R.string.play_this_list);
        load(main, 1, MP3, R.string.operation_play);
        List<String> queueA = titles(a.playlist.queue.queue);
        main.leftDeck.controlPanel.playModeButton.performClick();
        play(3000);
        waitFor(() -> DatabaseHelper.getInstance().queryItems(AppUtils.createQueueSet(0)).size() == 2
                && DatabaseHelper.getInstance().queryItems(AppUtils.createQueueSet(1)).size() == 1);
        restart();
        MainActivity again = openMixer();
        waitFor(() -> again.leftPlayer.playlist.initialized && again.rightPlayer.engine.getState() == 2);
        assertEquals(queueA, titles(again.leftPlayer.playlist.queue.queue));
        assertEquals(queueA.get(0), again.leftDeck.titleText.getText().toString());
        assertEquals(2, again.leftPlayer.engine.getState());
        assertEquals(MP3, again.rightDeck.titleText.getText().toString());
        assertEquals(2, again.leftPlayer.playlist.queue.mode.loopMode);
    }

    @Test
    public void syncSetsTheTempoThatMatchesTheOtherDecksBeatsWithinTheSlidersRange() {
        MainActivity main = openMixer();
        MusicPlayer a = load(main, 0, WAV, R.string.operation_play);
        MusicPlayer b = load(main, 1, MP3, R.string.operation_play);
        View syncA = main.findViewById(R.id.activity_main_layout_left).findViewById(R.id.sync);
        View syncB = main.findViewById(R.id.activity_main_layout_right).findViewById(R.id.sync);
        a.getCurrentItem().bpm = 120;
        b.getCurrentItem().bpm = 100;
        // B up to A: 1.2 times, in the slider's faster half
        syncB.performClick();
        assertEquals(0.6f, b.effectManager.getValues(4)[0], 0.001);
        assertEquals(40, main.rightDeck.pitchSeekBar.getProgress(), 1);
        // A to B as it now plays (120): unchanged
        syncA.performClick();
        assertEquals(0.5f, a.effectManager.getValues(4)[0], 0.001);
        // beyond double or half speed the slider stops at its end
        a.getCurrentItem().bpm = 50;
        syncA.performClick();
        assertEquals(1f, a.effectManager.getValues(4)[0], 0.001);
        a.getCurrentItem().bpm = 300;
        syncA.performClick();
        assertEquals(0f, a.effectManager.getValues(4)[0], 0.001);
        // a tempo not known: nothing changes
        b.getCurrentItem().bpm = 0;
        syncA.performClick();
        assertEquals(0f, a.effectManager.getValues(4)[0], 0.001);
    }

    @Test
    public void cuePadsSnapToTheHalfSecondBelowOnceATrackIsLoadedAndANewTrackClearsThem() {
        MainActivity main = openMixer();
        CuesPanel cues = main.leftDeck.controlPanel.hotCuesPanel;
        // no track yet: a pad stays empty
        touch(cues.holders.get(0).view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(cues.holders.get(0).view, MotionEvent.ACTION_UP, 1, 1);
        MusicPlayer a = load(main, 0, WAV, R.string.play_this_list);
        assertEquals(-1, a.sleepTimer.items.get(0).position);
        main.leftDeck.controlPanel.playPauseButton.performClick();
        int[][] cases = {{12345, 12000}, {499, 0}, {500, 500}};
        for (int i = 0; i < cases.length; i++) {
            a.seekTo(cases[i][0]);
            touch(cues.holders.get(i).view, MotionEvent.ACTION_DOWN, 1, 1);
            touch(cues.holders.get(i).view, MotionEvent.ACTION_UP, 1, 1);
            assertEquals(cases[i][1], a.sleepTimer.items.get(i).position);
        }
        assertEquals("00:12", cues.holders.get(0).timeText.getText().toString());
        // in clear mode the empty pads can't be pressed
        cues.clearView.performClick();
        assertFalse(cues.holders.get(3).view.isEnabled());
        assertTrue(cues.holders.get(0).view.isEnabled());
        cues.clearView.performClick();
        // the next track starts with empty pads
        main.leftDeck.controlPanel.childView.findViewById(R.id.play_next).performClick();
        for (int i = 0; i < 8; i++) {
            assertEquals(-1, a.sleepTimer.items.get(i).position);
            assertFalse(cues.holders.get(i).view.isSelected());
        }
    }
}
