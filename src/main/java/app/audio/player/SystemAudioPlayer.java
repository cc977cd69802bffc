/*
 * Wraps an Android MediaPlayer behind the AudioPlayer interface and tracks playback as an int
 * state code, reporting each change to a listener. setDataSource discards any earlier player,
 * builds a fresh one and queues its blocking preparation on a private HandlerThread, which also
 * runs volume, speed and release work. start, pause and seek call the player directly on the
 * caller's thread. Completion, error and seek callbacks keep the data source they were built for
 * and act only while it still matches the current one, so late events from a replaced player are
 * dropped. Releasing hands the player and the worker looper to a ReleaseTask and clears the
 * handler, so the next queued action starts a new thread.
 */
package app.audio.player;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import app.platform.ActivityTracker;
import app.platform.Logger;
import app.platform.MainHandler;
import app.platform.ObjectUtils;
import audio.focus.AudioFocusManager;
import privacy.ViewUtils;

/**
 * Implement an audio player using the system MediaPlayer
 */
public class SystemAudioPlayer implements AudioPlayer {

    private static final String TAG = "SystemAudioPlayer";

    /**
     * Created lazily by getHandler under lock; volatile so the unlocked null check there sees a
     * handler built on another thread. releasePlayer sets it back to null.
     */
    public volatile PlayerHandler handler;

    public MediaPlayer player;
    /**
     * Survives across players: 0 means no session acquired yet, otherwise createMediaPlayer tries
     * to reuse it for each new MediaPlayer.
     */
    public int audioSessionId;

    // 0 idle, 1 preparing, 3 playing, 4 paused, 6 completed, 7 error
    public int state = 0;
    public String dataSource;

    /**
     * -1 means no seek is in flight; otherwise getPosition reports this target until the matching
     * seek completes or the player is released.
     */
    public int pendingSeekPosition = -1;
    /**
     * Start time of the latest seek, which acts as its identity, so only the SeekCompleteListener
     * of the newest seek clears the pending position.
     */
    public long seekStartMillis;

    /**
     * Upper bound for seek targets; releasePlayer resets it to 0.
     */
    public int duration;
    public float volume = 1.0f;
    /**
     * Whether playback should begin once preparation finishes; start, pause and seekTo only change
     * this flag while state is 1.
     */
    public boolean autoPlay;
    public boolean speedPatchNeeded;

    public PlayerStateListener listener;
    public final Object lock = new Object();

    @Override
    public void release() {
        // 0 leaves the player idle and notifies the listener of that transition.
        releasePlayer(0);
    }

    @Override
    public void reset() {
        if (Logger.debugEnabled) {
            Log.i(TAG, "reset");
        }
        releasePlayer(0);
    }

    @Override
    public void setDataSource(String dataSource, boolean autoPlay) {
        if (Logger.debugEnabled) {
            Log.i(TAG, "setDataSource :" + dataSource + " autoPlay:" + autoPlay);
        }

        // clean old data
        releasePlayer(-1);

        // These are assigned after releasePlayer(-1) because that call clears dataSource and
        // autoPlay; -1 skips a state report, since setState(1) below announces the new transition.
        this.dataSource = dataSource;
        this.autoPlay = autoPlay;
        try {
            this.player = createMediaPlayer();
            // Each listener captures this data source, so callbacks from a player replaced by a
            // later setDataSource are ignored.
            player.setOnCompletionListener(new CompletionListener(dataSource));
            player.setOnErrorListener(new ErrorListener(dataSource));

            // PrepareTask async
            setState(1);
            // The task holds this player instance rather than reading the field later, and
            // sendAction drops any prepare still queued, so only the newest pending prepare runs.
            getHandler().sendAction(HANDLE_MESSAGE_PREPARE, new PrepareTask(player, this.dataSource, new SourceToken()));
        } catch (Exception e) {
            Logger.error(TAG, e);
            // Any setup failure ends in error state 7, which also queues release of the partly
            // built player.
            releasePlayer(7);
        }
    }

    @Override
    public void start() {
        if (Logger.debugEnabled) {
            Log.i(TAG, "start");
        }
        // While preparing (1) start only records the wish to play; states 2, 4 and 6 start the
        // player; any other state, including 3, is ignored.
        switch (state) {
            case 1:
                autoPlay = true;
                break;
            case 2:
            case 4:
            case 6:
                // If audio focus is refused, nothing happens and the state stays unchanged.
                if (player != null && AudioFocusManager.getInstance().requestFocus()) {
                    try{
                        player.start();
                        setState(3);
                        if (speedPatchNeeded) {
                            if (Logger.debugEnabled) {
                                Log.i(TAG, "resetMediaPlayerSpeedPatch");
                            }
                            if (Build.VERSION.SDK_INT >= 23 && player != null) {
                                // PlaybackParams exists from API 23, so older devices skip the
                                // speed reset; the reset runs on the worker thread.
                                getHandler().sendAction(HANDLE_MESSAGE_SET_PLAYBACK_SPEED, new SpeedPatchTask(player, 1.0f, 1.0f));
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                        // A start failure moves to error state 7 and releases the player.
                        releasePlayer(7);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void pause() {
        if (Logger.debugEnabled) {
            Log.i(TAG, "pause");
        }
        // Pause while preparing cancels auto play; only a playing player (3) is actually paused,
        // and a failure is logged without changing state.
        switch (state) {
            case 1:
                autoPlay = false;
                break;
            case 3:
                try {
                    player.pause();
                    setState(4);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void seekTo(int position, boolean autoPlay) {
        if (Logger.debugEnabled) {
            Log.i(TAG, "seekTo: " + position);
        }
        // Clamping examples: -5 returns at once when already at position 0, otherwise becomes 0;
        // 9000 with a duration of 6000 becomes 6000.
        if (position < 0) {
            if (getPosition() == 0) {
                return;
            } else {
                position = 0;
            }
        } else if (position > duration) {
            position = duration;
        }
        switch (state) {
            case 2:
            case 3:
            case 4:
            case 6:
                // Set before calling seekTo so getPosition reports the target immediately, before
                // the player has moved.
                pendingSeekPosition = position;
                long startMillis = SystemClock.elapsedRealtime();
                seekStartMillis = startMillis;
                try {
                    // A new listener replaces the previous one on each seek, tagged with this
                    // seek's start time so an older completion cannot clear a newer pending seek.
                    player.setOnSeekCompleteListener(new SeekCompleteListener(dataSource, startMillis, autoPlay));
                    player.seekTo(position);
                } catch (Exception e) {
                    Logger.error(SystemAudioPlayer.class.getSimpleName(), e);
                }
                break;
            case 1:
                // While preparing, the target position is dropped; only the auto play choice is
                // kept.
                this.autoPlay = autoPlay;
                break;
            default:
                break;
        }
    }

    @Override
    public int getStreamHandle() {
        return audioSessionId;
    }

    @Override
    public void setVolume(float volume) {
        if (Logger.debugEnabled) {
            Log.i(TAG, "setVolume: " + volume);
        }
        // Unchanged volumes are skipped. The task captures the current player, which may be null;
        // in that case the value is still kept and createMediaPlayer applies it to the next
        // player.
        if (!ViewUtils.isNearlyEqual(this.volume, volume)) {
            this.volume = volume;
            // set system audio player volume asynchronous.
            getHandler().sendAction(HANDLE_MESSAGE_SET_AUDIO_VOLUME, new VolumeTask(player, this.volume));
        }
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getPosition() {
        int position;
        // A pending seek target takes priority over the player's reported position.
        if (pendingSeekPosition != -1) {
            position = pendingSeekPosition;
        } else {
            switch (state) {
                case 2:
                case 3:
                case 4:
                case 6:
                    if (player == null) {
                        position = 0;
                    } else {
                        try {
                            position = player.getCurrentPosition();
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                            position = 0;
                        }
                    }
                    break;
                case 7:
                    // Error state always reports 0 without touching the player.
                    return 0;
                default:
                    position = 0;
                    break;
            }
        }
        return position;
    }

    @Override
    public void setListener(PlayerStateListener listener) {
        this.listener = listener;
    }

    /**
     * Every transition, including one to the same state, is reported with a null extra argument.
     */
    public final void setState(int state) {
        int oldState = this.state;
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(this, oldState, state, null);
        }
    }

    public final void releasePlayer(int newState) {
        if (Logger.debugEnabled) {
            Log.i(TAG, "release newState:" + newState);
        }
        // The ReleaseTask gets this handler's looper, so releasing also ends the worker thread;
        // clearing handler makes the next getHandler start a fresh thread.
        if (player != null) {
            getHandler().sendAction(HANDLE_MESSAGE_RELEASE, new ReleaseTask(player, handler.getLooper()));
            handler = null;
            player = null;
        }
        seekStartMillis = 0;
        pendingSeekPosition = -1;
        dataSource = null;
        duration = 0;
        autoPlay = false;
        // A negative newState resets fields without changing state or notifying the listener.
        if (newState >= 0) {
            setState(newState);
        }
    }

    public final MediaPlayer createMediaPlayer() {
        if (Logger.debugEnabled) {
            Log.i(TAG, "createMediaPlayer");
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            Application app = ActivityTracker.getInstance().application;
            if (app != null) {
                // A partial wake lock keeps the CPU running during playback; it is skipped when no
                // Application is available yet.
                mediaPlayer.setWakeMode(app, PowerManager.PARTIAL_WAKE_LOCK);
            }

            // begin set new mediaPlayer attributes
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build());

            int newAudioSessionId = mediaPlayer.getAudioSessionId();

            // keep using the previously acquired session id; fall back to the new one if it can't be applied
            int acquireAudioSessionId = audioSessionId;
            // Example: with a stored id of 0 the new player's id is adopted; with a different
            // stored id the player is moved onto it, and if that throws the stored id is replaced
            // by the new one.
            if (acquireAudioSessionId != 0) {
                if (acquireAudioSessionId != newAudioSessionId) {
                    try {
                        mediaPlayer.setAudioSessionId(acquireAudioSessionId);
                    } catch (Exception ignore) {
                        audioSessionId = newAudioSessionId;
                    }
                }
            } else {
                audioSessionId = newAudioSessionId;
            }
            // Only a non-default stored volume needs applying to the new player.
            if (!ViewUtils.isNearlyEqual(1.0f, volume)) {
                mediaPlayer.setVolume(volume, volume);
            }
            if (!ViewUtils.isNearlyEqual(1.0f, 1.0f) || !ViewUtils.isNearlyEqual(1.0f, 1.0f)) {
                speedPatchNeeded = true;
            }
        } catch (Exception e) {
            Logger.error(SystemAudioPlayer.class.getSimpleName(), e);
        }
        return mediaPlayer;
    }

    public final PlayerHandler getHandler() {
        // Double-checked locking: the outer check avoids taking the lock once a handler exists,
        // the inner one stops two threads from each creating a thread.
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) {
                    final HandlerThread thread = new HandlerThread("SystemAudioPlayerThread");
                    thread.start();
                    handler = new PlayerHandler(thread.getLooper());
                }
            }
        }
        return handler;
    }

    public static final class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        public void sendAction(int what, Object object) {
            // Only the newest message of each type stays queued: three quick volume changes still
            // waiting produce a single setVolume call with the last value.
            this.removeMessages(what);
            Message msg = obtainMessage(what, object);
            msg.sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            // Payloads that are not Runnable are ignored.
            if (obj instanceof Runnable) {
                ((Runnable)obj).run();
            }
        }
    }

    /**
     * Message types for PlayerHandler; each type keeps at most one pending message, so different
     * kinds of work never replace each other.
     */
    private static final int HANDLE_MESSAGE_PREPARE = 1;
    private static final int HANDLE_MESSAGE_SET_AUDIO_VOLUME = 2;
    private static final int HANDLE_MESSAGE_SET_PLAYBACK_SPEED = 3;
    private static final int HANDLE_MESSAGE_RELEASE = 4;

    /**
     * Records which SystemAudioPlayer issued a prepare; PrepareTask carries it along with the
     * player instance.
     */
    public final class SourceToken {
        public final SystemAudioPlayer player = SystemAudioPlayer.this;

        public SourceToken() {

        }
    }

    public static final class PrepareTask implements Runnable {
        public final MediaPlayer player;
        public final String dataSource;
        public final SourceToken token;

        public PrepareTask(MediaPlayer player, String dataSource, SourceToken token) {
            this.player = player;
            this.dataSource = dataSource;
            this.token = token;
        }

        @Override
        public void run() {
            try {
                if (dataSource.startsWith("file:///android_asset/")) {
                    String path = dataSource.substring(22);
                    AssetManager assets = ActivityTracker.getInstance().application.getAssets();
                    AssetFileDescriptor descriptor = assets.openFd(path);
                    try {
                        // API 24 accepts the AssetFileDescriptor directly; earlier versions need
                        // the raw descriptor, plus offset and length unless the declared length is
                        // negative, in which case the whole descriptor is passed.
                        if (Build.VERSION.SDK_INT >= 24) {
                            player.setDataSource(descriptor);
                        } else {
                            if (descriptor.getDeclaredLength() < 0) {
                                player.setDataSource(descriptor.getFileDescriptor());
                            } else {
                                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength());
                            }
                        }
                    } finally {
                        // Closed in finally, whether or not setDataSource succeeded.
                        descriptor.close();
                    }
                } else {
                    player.setDataSource(dataSource);
                }

                // prepare blocks, which is why this runs on the worker thread; success or failure
                // is then posted to the main thread.
                player.prepare();
                MainHandler.getInstance().handler.post(new PrepareSucceededRunnable(this));
            } catch (Exception e) {
                MainHandler.getInstance().handler.post(new PrepareFailedRunnable(this, e));
            }
        }
    }

    public static final class VolumeTask implements Runnable {
        public final MediaPlayer player;
        public final float volume;

        public VolumeTask(MediaPlayer player, float volume) {
            this.player = player;
            this.volume = volume;
        }

        @Override
        public void run() {
            try {
                // The player may be null when the volume changed before any data source was set.
                if (player != null) {
                    player.setVolume(volume, volume);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    public static final class SpeedPatchTask implements Runnable {
        public final MediaPlayer player;

        public SpeedPatchTask(MediaPlayer player, float volume, float speed) {
            this.player = player;
        }

        @Override
        public void run() {
            try {
                // reset pitch and speed back to 1.0 when they differ
                PlaybackParams param = player.getPlaybackParams();
                boolean changeParamsNeeded = false;
                // Pitch and speed are each forced back to 1.0, and setPlaybackParams is called
                // only if one of them differed.
                if (!ViewUtils.isNearlyEqual(param.getPitch(), 1.0f)) {
                    param.setPitch(1.0f);
                    changeParamsNeeded = true;
                }
                if (!ViewUtils.isNearlyEqual(param.getSpeed(), 1.0f)) {
                    param.setSpeed(1.0f);
                    changeParamsNeeded = true;
                }
                if (changeParamsNeeded) {
                    player.setPlaybackParams(param);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    public static final class ReleaseTask implements Runnable {
        public final MediaPlayer player;
        public final Looper looper;

        public ReleaseTask(MediaPlayer player, Looper looper) {
            this.player = player;
            this.looper = looper;
        }

        @Override
        public void run() {
            try {
                // Listeners are detached first; release runs in finally so it is attempted even if
                // detaching throws.
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                player.setOnPreparedListener(null);
            } catch (Exception e) {
                Logger.error(TAG, e);
            } finally {
                try {
                    player.release();
                } catch (Exception e) {
                    Logger.error(ReleaseTask.class.getSimpleName(), e);
                }
            }
            // Stops the worker looper after messages already due have run, ending the thread tied
            // to this player.
            looper.quitSafely();
        }
    }

    public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

        public final String dataSource;
        public final long seekStartMillis;
        public final boolean autoPlay;

        public SeekCompleteListener(String dataSource, long seekStartMillis, boolean autoPlay) {
            this.dataSource = dataSource;
            this.seekStartMillis = seekStartMillis;
            this.autoPlay = autoPlay;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (Logger.debugEnabled) {
                Log.i(TAG, "onSeekComplete:" + seekStartMillis);
            }
            // Both the data source and the seek start time must match, so a stale seek or one from
            // an earlier source leaves the pending position alone.
            if (ObjectUtils.equals(dataSource, SystemAudioPlayer.this.dataSource) && SystemAudioPlayer.this.seekStartMillis == seekStartMillis) {
                SystemAudioPlayer.this.pendingSeekPosition = -1;
                SystemAudioPlayer.this.seekStartMillis = 0;
                if (autoPlay) {
                    // start applies its own state rules, so auto play after a seek only resumes
                    // from states 2, 4 or 6.
                    SystemAudioPlayer.this.start();
                }
            }
        }
    }

    public final class CompletionListener implements MediaPlayer.OnCompletionListener {

        public final String dataSource;

        public CompletionListener(String dataSource) {
            this.dataSource = dataSource;
        }
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (Logger.debugEnabled) {
                Log.i(TAG, "onCompletion:" + dataSource);
            }
            // Completion of an outdated source is ignored; otherwise state becomes 6, with the
            // same report setState would send.
            if (ObjectUtils.equals(dataSource, SystemAudioPlayer.this.dataSource)) {
                int oldState = SystemAudioPlayer.this.state;
                SystemAudioPlayer.this.state = 6;
                if (SystemAudioPlayer.this.listener != null) {
                    SystemAudioPlayer.this.listener.onStateChanged(SystemAudioPlayer.this, oldState, 6, null);
                }
            }
        }
    }

    public final class ErrorListener implements MediaPlayer.OnErrorListener {

        public final String dataSource;

        public ErrorListener(String dataSource) {
            this.dataSource = dataSource;
        }
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (Logger.debugEnabled) {
                Log.i(TAG, "onError:" + dataSource + " what:" + what + " extra:" + extra);
            }
            if (ObjectUtils.equals(dataSource, SystemAudioPlayer.this.dataSource)) {
                // An error on the current source releases the player into state 7; returning true
                // marks it handled, so MediaPlayer does not go on to call the completion listener.
                releasePlayer(7);
            }
            return true;
        }
    }

}
