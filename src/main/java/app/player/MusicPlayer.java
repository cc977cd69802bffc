/*
 * Drives one player: it owns an engine, a per-player EffectManager, loop and sleepTimer models, a
 * waveform manager and a queue bridge, and registers itself as listener of both the engine and the
 * queue. playItem loads a file, binds every effect to the new stream handle, and resets loop,
 * sleepTimer and tempo when the item changes; stop undoes the binding. Engine state changes arrive
 * in onStateChanged, which handles states 6 and 7. On every switch into or out of state 3 it also
 * starts or stops the position timer, the visualizer and the loop timer, and informs listeners and
 * config.
 */
package app.player;

import com.prisario.mix.data.AudioItem;

import app.platform.ActivityTracker;
import app.platform.ToastUtils;
import app.base.common.task.TaskScheduler;
import app.playlist.AudioDataManager;
import app.audio.effects.VisualizerEffect;
import app.model.QueueEntry;
import app.player.config.PlayerConfig;
import app.audio.player.AudioPlayer;
import app.audio.player.BassAudioPlayer;
import app.audio.player.ListenerList;
import app.audio.player.PlaybackTimer;
import app.audio.player.PlayerEvent;
import app.audio.player.PlayerStateListener;
import app.dj.model.LoopController;
import app.dj.model.LoopPlayback;
import app.dj.model.LoopState;
import app.dj.model.SpeedSelectionModel;
import app.playqueue.AudioQueueBridge;
import app.dj.engine.WaveformCallback;
import app.dj.engine.WaveformHolder;
import app.dj.engine.WaveformManager;
import app.dj.engine.WaveformTask;
import app.util.AppUtils;

import mix.music.djing.remix.song.R;

/**
 * 音乐播放器
 */
public class MusicPlayer implements PlayerStateListener, PlaybackTimer.TimerTickListener, AudioQueueBridge.QueueListener {

    public final int playerId;
    public final PlayerConfig config;
    public final AudioPlayer engine;
    public final LoopPlayback loopPlayback;
    public final SpeedSelectionModel sleepTimer;
    public final ListenerList<PlayerEvent> listeners;
    public final WaveformCallback gainController;
    public final PlaybackTimer delayTimer;
    public final EffectManager effectManager;
    public final AudioQueueBridge playlist;
    public AudioItem currentItem;
    /**
     * Multiplies volume before it reaches the engine; nothing in this class changes it from 1.
     */
    public float speed = 1.0F;
    public float volume = 1.0F;

    public MusicPlayer(int playerId, PlayerConfig config) {
        this.playerId = playerId;
        this.config = config;
        // The listener is set on the concrete class so that onStateChanged here receives the
        // engine's state changes.
        engine = new BassAudioPlayer();
        ((BassAudioPlayer) engine).listener = this;
        loopPlayback = new LoopPlayback(playerId, new LoopController(this));
        sleepTimer = new SpeedSelectionModel(new LoopController(this));
        listeners = new ListenerList<>();
        gainController = new WaveformManager(playerId);
        delayTimer = new PlaybackTimer(150L, this);
        effectManager = new EffectManager(playerId);
        playlist = new AudioQueueBridge(playerId);
        playlist.listener = this;
    }

    @Override
    public void onStateChanged(AudioPlayer player, int oldState, final int newState, final Object obj) {
        // Any state change drops a retry that an earlier error had scheduled.
        TaskScheduler.cancel("TAG_PLAY_NEXT");
        if (newState == 7) {
            ToastUtils.showToast(ActivityTracker.getInstance().application, R.string.play_error);
            // After two seconds the queue advances if the error object is "ERROR_REQUEST_NEXT";
            // otherwise, or when the queue cannot advance, the player stops and resets its loop.
            TaskScheduler.postDelayed("TAG_PLAY_NEXT", new Runnable() {
                @Override
                public void run() {
                    if ("ERROR_REQUEST_NEXT".equals(obj) && playlist.next()) {
                        return;
                    }
                    stop(true);
                    delayTimer.postOnce();
                }
            }, 2000L);
        } else if (newState == 6) {
            // State 6 moves to the next queue entry; when there is none, it rewinds to 0 and falls
            // through to the play-state check below.
            if (playlist.next()) {
                return;
            }
            seekTo(0);
        }
        boolean playing = newState == 3;
        boolean wasPlaying = oldState == 3;
        // Only changes into or out of state 3 go further; for example, 3 to 3 or 4 to 6 return
        // here.
        if (wasPlaying == playing) {
            return;
        }
        this.listeners.dispatch(new OpenSongAction(this, playing));
        if (playing) {
            this.delayTimer.startPeriodic(0L);
        } else {
            this.delayTimer.running = false;
        }
        VisualizerEffect effect = this.effectManager.getEffect(13);
        effect.attached = playing;
        // attached is set first, then the effect's current running flag is applied again.
        effect.setRunning(effect.isRunning());

        LoopPlayback looper = this.loopPlayback;
        looper.timerRunning = playing;
        // The loop timer runs only while a loop is active and playback is on.
        if (!looper.loopState.looping || !playing) {
            looper.timer.running = false;
        } else {
            looper.timer.startPeriodic(0L);
        }
        this.config.notifyPlaying(this.playerId, playing);
    }

    @Override
    public void onTick(int position) {
        listeners.dispatch(new OpenSetAction(this, position));
    }

    public AudioItem getCurrentItem() {
        return playlist.getCurrentItem();
    }

    public void playNext() {
        int state = engine.getState();
        // Does nothing unless the engine is in state 0 or 7; it then loads the queue's current
        // item without auto-start and jumps to the loop start if a loop is active.
        if (state != 0 && state != 7) {
            return;
        }
        AudioItem item = playlist.getCurrentItem();
        if (AppUtils.isValidItem(item)) {
            playItem(item, false);
            config.notifyPlayStarted(playerId, playlist.getCurrentItem(), isPlaying());
            LoopState loopState = loopPlayback.loopState;
            if (loopState.looping) {
                seekTo(loopState.startTime);
            }
        }
    }

    public boolean isActive() {
        // True for states 2 through 6 inclusive.
        return engine.getState() >= 2 && engine.getState() <= 6;
    }

    public int getPosition() {
        return engine.getPosition();
    }

    public void seekTo(int position) {
        engine.seekTo(position, false);
        delayTimer.postOnce();
    }

    public void setVolume(float volume) {
        // Clamped to 0..1 and then scaled by speed; for example, 1.4 with speed 1 sends 1.0 to the
        // engine.
        this.volume = Math.max(0.0f, Math.min(1.0f, volume));
        engine.setVolume(this.volume * speed);
    }

    public int getDuration() {
        return engine.getDuration();
    }

    public void stop(boolean resetLoop) {
        engine.reset();
        for (int i = 0; i < effectManager.effects.size(); i++) {
            // Channel 0 replaces the stream handle that playItem set on each effect.
            effectManager.effects.valueAt(i).setChannel(0);
        }
        if (resetLoop) {
            // Loop index 3 is the same value playItem sets for a new item.
            loopPlayback.loopState.loopIndex = 3;
            loopPlayback.stopLoop();
            sleepTimer.reset();
            // drop any pending waveform work and clear the loaded waveform
            WaveformManager waveformManager = (WaveformManager) gainController;
            WaveformTask task = waveformManager.currentTask;
            if (task != null) {
                task.canceller.setDone();
                waveformManager.currentTask = null;
            }
            WaveformHolder holder = waveformManager.holder;
            holder.samples = null;
            holder.bpm = 0.0F;
        }
        config.notifyItemChanged(playerId, null);
        // Clearing currentItem makes the next playItem treat even the same item as new and run its
        // reset steps.
        currentItem = null;
    }

    public void togglePlayPause() {
        // Cancels a pending error retry so that it does not act after this manual toggle.
        TaskScheduler.cancel("TAG_PLAY_NEXT");
        if (isPlaying()) {
            engine.pause();
        } else {
            engine.start();
        }
    }

    public boolean isPlaying() {
        return engine.getState() == 3;
    }

    public final void playItem(AudioItem item, boolean autoPlay) {
        engine.setVolume(volume * speed);
        engine.setDataSource(item.path, autoPlay);
        // Every effect is bound to the handle of the stream just loaded.
        int streamHandle = engine.getStreamHandle();
        for (int i = 0; i < effectManager.effects.size(); i++) {
            effectManager.effects.valueAt(i).setChannel(streamHandle);
        }
        // Reset steps run only for a different item; replaying the same one keeps its loop,
        // sleepTimer and tempo values.
        if (!item.equals(currentItem)) {
            config.notifyItemChanged(playerId, item);
            loopPlayback.loopState.loopIndex = 3;
            loopPlayback.stopLoop();
            sleepTimer.reset();
            effectManager.saveBassIfChanged();
        }
        delayTimer.postOnce();
        // currentItem changes only after the comparison above, so during that comparison it still
        // holds the previous item.
        currentItem = item;
        listeners.dispatch(new OpenItemAction(this, item));
        // Every play, including a repeat of the same item, adds a QueueEntry to AudioDataManager.
        AudioDataManager.getInstance().add(new QueueEntry(playerId, item));
    }

    /**
     * Returns the same value as getPosition.
     */
    public int getPosition2() {
        return getPosition();
    }
}
