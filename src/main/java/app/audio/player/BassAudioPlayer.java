/*
 * Plays a file through BASS. setDataSource builds a decode stream wrapped in a tempo stream, and
 * start, pause and seekTo move an integer state, with each change reported to one
 * PlayerStateListener. SeekSyncProc and CompleteSyncProc only post SeekResumeRunnable or
 * StopStateRunnable to a main-looper handler, and those runnables compare their captured handle
 * with streamHandle to drop events from a freed stream. seekPosition and seekTime describe a seek
 * in flight, so getPosition reports the target until the seek sync lands.
 */
package app.audio.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.helper.BassDecodeCore;
import com.un4seen.bass.helper.BassError;
import com.un4seen.bass.helper.BassInitHelper;

import app.platform.Logger;
import app.platform.ObjectUtils;
import audio.focus.AudioFocusManager;
import privacy.ViewUtils;

/**
 * Bass音频播放器
 */
public class BassAudioPlayer implements AudioPlayer {

    /**
     * Values written here: 0 after reset, release or an empty path, 2 after a successful
     * setDataSource, 3 once start plays, 4 after pause, 6 when the end sync fires or a seek finds
     * the stream stopped, and 7 when loading fails.
     */
    public int state = 0;
    /**
     * Kept across streams; setDataSource applies it to each new stream, skipping the call when it
     * equals 1.0.
     */
    public float volume = 1.0f;
    /**
     * Handle of the tempo stream, or 0 when there is none; the sync runnables compare their
     * captured handle with it to ignore callbacks from a stream that was freed or replaced.
     */
    public int streamHandle;
    /**
     * SETPOS sync of the latest seekTo; it is removed before the next one is set, so each stream
     * has only one live seek callback.
     */
    public int syncHandle;
    public int duration;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Target of a seek still in flight, or -1; getPosition returns it instead of the stream
     * position until the seek completes or is cleared.
     */
    public int seekPosition = -1;
    /**
     * elapsedRealtime at which the pending seek started; each SeekSyncProc keeps a copy, so an
     * older seek's callback cannot clear a newer one.
     */
    public long seekTime;
    public PlayerStateListener listener;

    @Override
    public void setDataSource(String path, boolean autoPlay) {
        if (Logger.enabled) {
            Log.i("BassAudioPlayer", new StringBuilder().append("setDataSource :").append(path).append(" autoPlay:").append(autoPlay).toString());
        }
        // A negative state frees any previous stream without notifying, so listeners see only the
        // outcome of this load.
        releaseWithState(-1);
        // An empty path reports state 0 with no stream and returns before autoPlay is considered.
        if (ObjectUtils.isEmpty(path)) {
            setState(0);
            return;
        }
        // errorMessage reaches the listener only on failure: a failed BASS init reports the stop
        // message, and every other failure reports the next message.
        String errorMessage = "ERROR_REQUEST_NEXT";
        int finalState = 2;
        if (!BassInitHelper.init()) {
            errorMessage = "ERROR_REQUEST_STOP";
            finalState = 7;
        } else {
            // Opened as a decode-only stream because the tempo stream created next owns it and is
            // the channel that plays.
            int handle = BassDecodeCore.createStreamFile(path, 0, 0, BASS.BASS_STREAM_DECODE);
            if (!BassError.isHandleValid(handle)) {
                finalState = 7;
            } else {
                // BASS_FX_FREESOURCE makes freeing the tempo stream also free the decode stream,
                // so later releases free only streamHandle; if tempo creation fails, the decode
                // stream is freed here by hand.
                int tempoHandle = BASS_FX.BASS_FX_TempoCreate(handle, BASS_FX.BASS_FX_FREESOURCE);
                if (!BassError.isHandleValid(tempoHandle)) {
                    BASS.BASS_StreamFree(handle);
                    finalState = 7;
                } else {
                    streamHandle = tempoHandle;
                    duration = BassInitHelper.getDuration(tempoHandle);
                    // Durations from 1 to 99 are rejected as errors, while values of 0 or less and
                    // of 100 or more proceed; for example, 50 ends in state 7 and 0 continues.
                    if (duration <= 0 || duration >= 100) {
                        // The END sync posts StopStateRunnable so that completion moves the state
                        // to 6; a zero return means the sync could not be set, and the load is
                        // then treated as failed.
                        if (BASS.BASS_ChannelSetSync(tempoHandle, BASS.BASS_SYNC_END, 0, new CompleteSyncProc(tempoHandle), "CompleteCallBack") != 0) {
                            BASS.BASS_ChannelFlags(tempoHandle, 128, 128);
                            if (!ViewUtils.isFloatEqual(1.0f, volume)) {
                                BASS.BASS_ChannelSetAttribute(tempoHandle, BASS.BASS_ATTRIB_VOL, volume);
                            }
                        } else {
                            finalState = 7;
                        }
                    } else {
                        finalState = 7;
                    }
                }
            }
        }
        // On failure streamHandle may already hold the tempo stream, so it is released again
        // before state 7 is reported with errorMessage.
        if (finalState == 7) {
            releaseWithState(-1);
            int prev = state;
            state = 7;
            if (listener != null) {
                listener.onStateChanged(this, prev, 7, errorMessage);
            }
        } else {
            setState(finalState);
        }
        // autoPlay runs even after a failure, but start ignores state 7.
        if (autoPlay) {
            start();
        }
    }

    /**
     * Frees the current stream and clears duration and any pending seek; a negative nextState
     * skips the state change and listener call, which setDataSource relies on for silent cleanup.
     */
    public final void releaseWithState(int nextState) {
        if (Logger.enabled) {
            Log.i("BassAudioPlayer", new StringBuilder().append("release newState:").append(nextState).toString());
        }
        if (BassError.isHandleValid(streamHandle)) {
            // Zeroing streamHandle makes any sync runnable already posted for this stream fail its
            // handle check.
            BASS.BASS_StreamFree(streamHandle);
            streamHandle = 0;
            syncHandle = 0;
        }
        seekTime = 0;
        seekPosition = -1;
        duration = 0;
        if (nextState >= 0) {
            int prev = state;
            state = nextState;
            if (listener != null) {
                listener.onStateChanged(this, prev, nextState, null);
            }
        }
    }

    /**
     * Notifies the listener on every call, even when the state does not change.
     */
    public final void setState(int nextState) {
        int prev = state;
        state = nextState;
        if (listener != null) {
            listener.onStateChanged(this, prev, nextState, null);
        }
    }

    @Override
    public void reset() {
        if (Logger.enabled) {
            Log.i("BassAudioPlayer", "reset");
        }
        releaseWithState(0);
    }

    @Override
    public void pause() {
        if (Logger.enabled) {
            Log.i("BassAudioPlayer", "pause");
        }
        // Only a playing stream (3) is paused; in any other state the call does nothing.
        if (state == 3) {
            BASS.BASS_ChannelPause(streamHandle);
            setState(4);
        }
    }

    @Override
    public int getStreamHandle() {
        return streamHandle;
    }

    @Override
    public void setListener(PlayerStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVolume(float volume) {
        if (Logger.enabled) {
            Log.i("BassAudioPlayer", new StringBuilder().append("setVolume: ").append(volume).toString());
        }
        // The volume is stored even with no stream loaded, so the next setDataSource can apply it.
        if (!ViewUtils.isFloatEqual(this.volume, volume)) {
            this.volume = volume;
            if (BassError.isHandleValid(streamHandle)) {
                BASS.BASS_ChannelSetAttribute(streamHandle, BASS.BASS_ATTRIB_VOL, volume);
            }
        }
    }

    @Override
    public void seekTo(int position, boolean resume) {
        // Clamps to [0, duration]; with a duration of 5000, -20 becomes 0 and 7000 becomes 5000.
        if (position < 0) {
            position = 0;
        } else if (position > duration) {
            position = duration;
        }
        int currentState = state;
        // Seeks only while a stream is loaded (2, 3, 4 or 6); in other states the call is ignored.
        if (currentState == 2 || currentState == 3 || currentState == 4 || currentState == 6) {
            // A true result abandons the seek. That happens when the state is already 6, or when a
            // playing or paused stream has stopped or the target equals the duration; in the last
            // two cases the stream is first moved to state 6.
            boolean shouldResume = prepareSeekState(streamHandle, position == duration);
            if (shouldResume) {
                return;
            }
            seekPosition = position;
            seekTime = SystemClock.elapsedRealtime();
            // Removing the previous seek's sync keeps its callback from firing for this seek.
            if (BassError.isHandleValid(syncHandle)) {
                BASS.BASS_ChannelRemoveSync(streamHandle, syncHandle);
            }
            int handle = streamHandle;
            long startTime = seekTime;
            // The SETPOS sync captures the handle, seekTime and resume, so SeekResumeRunnable can
            // tell whether this is still the latest seek on the same stream.
            syncHandle = BASS.BASS_ChannelSetSync(handle, BASS.BASS_SYNC_SETPOS, 0, new SeekSyncProc(handle, startTime, resume), 0);
            boolean result = BassInitHelper.seekTo(streamHandle, position);
            if (Logger.enabled) {
                StringBuilder sb = new StringBuilder();
                sb.append("seekTo position: ").append(position).append(" seekTime:").append(seekTime).append(" result:").append(result);
                Log.i("BassAudioPlayer", sb.toString());
            }
            // If the seek call fails, prepareSeekState may still move a stopped playing or paused
            // stream to state 6.
            if (!result) {
                prepareSeekState(streamHandle, false);
            } else if (resume) {
                seekPosition = -1;
                seekTime = 0;
                start();
            }
        }
    }

    /**
     * Decides whether a seek should be abandoned. It returns false in state 2, so a prepared
     * stream seeks normally. It returns true after moving a playing or paused stream whose channel
     * has stopped, or whose target is the end, to state 6. It returns true if the state is already
     * 6, and false otherwise. SeekResumeRunnable passes false for completed to catch a stream that
     * stopped during the seek.
     */
    public final boolean prepareSeekState(int handle, boolean completed) {
        if (state == 2) {
            return false;
        }
        if ((state == 3 || state == 4) &&
                (BASS.BASS_ChannelIsActive(handle) == BASS.BASS_ACTIVE_STOPPED || completed)) {
            seekTime = 0;
            seekPosition = -1;
            setState(6);
            return true;
        }
        return state == 6;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getPosition() {
        // A pending seek target takes precedence over the stream's own position, so progress does
        // not jump back while the seek is in flight.
        int position = seekPosition;
        if (position != -1) {
            return position;
        }
        int currentState = state;
        // States without a loaded stream report 0.
        return (currentState == 2 || currentState == 3 || currentState == 4 || currentState == 6)
                ? BassInitHelper.getPosition(streamHandle) : 0;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void release() {
        releaseWithState(0);
    }

    @Override
    public void start() {
        if (Logger.enabled) {
            Log.i("BassAudioPlayer", "start");
        }
        int currentState = state;
        // Plays only from prepared, paused or completed states; in states 0, 3 and 7 nothing
        // happens.
        if (currentState == 2 || currentState == 4 || currentState == 6) {
            if (BassError.isHandleValid(streamHandle)) {
                // Audio focus is requested on every start; if it is refused, the state stays
                // unchanged.
                boolean hasFocus = AudioFocusManager.getInstance().requestFocus();
                if (hasFocus) {
                    // The restart flag makes BASS play from the beginning after completion (6), or
                    // when a pending seek lies within 1000 of the end. With a duration of 60000, a
                    // pending seek to 59500 restarts, while one to 50000 resumes in place. The
                    // state becomes 3 only if the play call succeeds.
                    boolean playResult = BASS.BASS_ChannelPlay(streamHandle, state == 6 || seekPosition > duration - 1000);
                    if (playResult) {
                        setState(3);
                    }
                }
            }
        }
    }

    /**
     * BASS SETPOS sync for one seek; it only posts SeekResumeRunnable to the main-looper handler,
     * where the state work happens.
     */
    public final class SeekSyncProc implements BASS.SYNCPROC {
        public final int handle;
        /**
         * The player's seekTime when this sync was registered, compared later to detect a seek
         * that has been superseded.
         */
        public final long seekTime;
        public final boolean resume;
        // 所属播放器
        final BassAudioPlayer player = BassAudioPlayer.this;

        @Override
        public void SYNCPROC(int channel, int data, int mode, Object user) {
            if (Logger.enabled) {
                Log.i("BassAudioPlayer", new StringBuilder().append("onSeekComplete seekTime:").append(seekTime).append(" handle:").append(channel).toString());
            }
            handler.post(new SeekResumeRunnable(this));
        }

        public SeekSyncProc(int handle, long seekTime, boolean resume) {
            this.handle = handle;
            this.seekTime = seekTime;
            this.resume = resume;
        }
    }

    /**
     * BASS END sync for one stream; it posts StopStateRunnable, which sets state 6 only if handle
     * is still the current streamHandle.
     */
    public final class CompleteSyncProc implements BASS.SYNCPROC {
        public final int handle;
        // 所属播放器
        final BassAudioPlayer player = BassAudioPlayer.this;

        @Override
        public void SYNCPROC(int channel, int data, int pos, Object user) {
            handler.post(new StopStateRunnable(this));
        }

        public CompleteSyncProc(int handle) {
            this.handle = handle;
        }
    }
}
