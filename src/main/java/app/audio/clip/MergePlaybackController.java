/*
 * Plays a list of audios one after another as a single merged timeline on two MixTrackPlayer
 * tracks and keeps the merge screen's controls in step. setAudios builds the timeline:
 * totalDuration sums the durations, and between neighbours mode 1 inserts a silent gap of
 * fadeLength while mode 2 overlaps them by fadeLength, each join kept in ranges. offset is the
 * timeline start of the current index, so track position plus offset gives the merged position. In
 * mode 1 a Timer ticks every 100 ms through the gap before the next audio starts; in mode 2 the
 * tracks hand over inside MixTrackPlayer.getPosition.
 */
package app.audio.clip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisario.ringtone.activity.AudioMergeActivity;
import com.prisario.ringtone.activity.AudioMergeActivity.MergeCallback;
import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.model2.Range;
import app.platform.TimeFormatter;

public class MergePlaybackController implements MixTrackPlayer.TrackOwner {
    public MixTrackPlayer activeTrack;
    public List<Audio> audios;
    public int fadeLength;
    public int fadeInMs;
    public int fadeOutMs;
    /**
     * Runs on the main looper, so ticks sent from the Timer thread touch the controller and the UI
     * on the main thread. Each tick takes 100 ms off remaining; once less than 100 remain the
     * timer stops, remaining refills to fadeLength and trackA plays the next audio.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                MergePlaybackController controller = MergePlaybackController.this;
                if (controller.remaining < 100) {
                    controller.stopTimer();
                    controller.remaining = controller.fadeLength;
                    controller.playNext(true, controller.trackA, 0);
                    return;
                }
                controller.remaining -= 100;
                // Example: first audio 60000 ms, offset 0, range 60000 to 62000, fadeLength 2000;
                // after one tick remaining is 1900, so position is 60000 + 2000 - 1900 - 0 =
                // 60100, passed as onProgress's second argument while trackA is active.
                if (controller.index >= 0 && controller.index < controller.ranges.size()) {
                    // position inside the gap between two tracks
                    int position = controller.ranges.get(controller.index).start + controller.fadeLength - controller.remaining - controller.offset;
                    controller.updateSelected(true, null);
                    MixTrackPlayer trackA = controller.trackA;
                    if (!(controller.listener == null || trackA != controller.activeTrack)) {
                        ((MergeCallback) controller.listener).onProgress(0, position);
                    }
                }
            }
        }
    };
    /**
     * Index into audios of the loaded track; -1 before the first playNext.
     */
    public int index;
    public MergeListener listener;
    public final Object lock = new Object();
    public int mode;
    /**
     * Timeline start in ms of the audio at index, as summed by playAt and computeOffset.
     */
    public int offset;
    public List<Range> ranges;
    /**
     * Milliseconds left in the current mode-1 gap; refilled to fadeLength after each gap and by
     * setAudios and setMode.
     */
    public int remaining;
    public final MixTrackPlayer trackA;
    public final MixTrackPlayer trackB;
    public Timer timer;
    public TimerTask timerTask;
    public int totalDuration;

    public interface MergeListener {
    }

    public MergePlaybackController() {
        this.audios = new ArrayList<>();
        this.index = -1;
        this.offset = 0;
        this.fadeInMs = 0;
        this.fadeOutMs = 0;
        this.mode = 0;
        this.fadeLength = 0;
        this.remaining = 0;
        this.timer = null;
        this.timerTask = null;
        this.trackA = new MixTrackPlayer();
        this.trackB = new MixTrackPlayer();
        this.trackA.owner = this;
        this.trackB.owner = this;
    }

    /**
     * False while no active track is prepared; otherwise tests the merged position, track position
     * plus offset, against the join ranges.
     */
    public final boolean isCurrentInRange() {
        if (this.activeTrack == null) {
            return false;
        }
        if (!this.activeTrack.prepared) {
            return false;
        }
        return inRange(this.activeTrack.getPosition() + this.offset);
    }

    /**
     * Ranges are half-open, start inclusive and end exclusive; null ranges mean no position is
     * inside a join.
     */
    public final boolean inRange(int position) {
        if (this.ranges == null) {
            return false;
        }
        for (Range range : this.ranges) {
            if (position < range.end && position >= range.start) {
                return true;
            }
        }
        return false;
    }

    /**
     * Outside mode 1 the passed flag is replaced by shouldSelect, which looks at the tracks'
     * actual state.
     */
    public void updateSelected(boolean playing, MixTrackPlayer track) {
        if (this.listener != null) {
            if (this.mode != 1) {
                playing = shouldSelect();
            }
            ((MergeCallback) this.listener).activity.playButton.setSelected(playing);
        }
    }

    /**
     * offset sums each earlier audio's duration, adding fadeLength per join in mode 1 and
     * subtracting it in mode 2. Example: durations 30000 and 20000, fadeLength 2000, index 2: mode
     * 1 gives 54000, mode 2 gives 46000, mode 0 gives 50000.
     */
    public final void playAt(int index, boolean play, final int seekPosition, final MixTrackPlayer track) {
        this.index = index;
        this.offset = 0;
        int last = index - 1;
        if (last >= 0 && last < this.audios.size()) {
            for (int i = 0; i <= last; i++) {
                this.offset += this.audios.get(i).duration;
                if (i < this.audios.size() - 1) {
                    if (this.mode == 1) {
                        this.offset += this.fadeLength;
                    } else if (this.mode == 2) {
                        this.offset -= this.fadeLength;
                    }
                }
            }
        }
        Audio audio = this.audios.get(this.index);
        // Seeking runs in the load's callback after the audio is loaded; a zero seekPosition skips
        // it.
        track.load(audio, play, new Runnable() {
            @Override
            public void run() {
                if (seekPosition > 0) {
                    track.seek(seekPosition);
                }
            }
        });
        // A track volume below 1 scales the audio's own volume; at 1 or above the audio volume is
        // used alone.
        track.applyVolume(track.volume >= 1.0f ? audio.volume : audio.volume * track.volume);
    }

    /**
     * Same offset sum as playAt without loading anything; an index outside the list leaves offset
     * at 0.
     */
    public final void computeOffset(int index) {
        this.offset = 0;
        if (index >= 0 && index < this.audios.size()) {
            for (int i = 0; i < index; i++) {
                this.offset += this.audios.get(i).duration;
                if (i < this.audios.size() - 1) {
                    if (this.mode == 1) {
                        this.offset += this.fadeLength;
                    } else if (this.mode == 2) {
                        this.offset -= this.fadeLength;
                    }
                }
            }
        }
    }

    /**
     * Stops any gap timer and resets both tracks before rebuilding. A null list with clear false
     * rebuilds the timeline from the current audios, which setMode relies on.
     */
    public void setAudios(List<Audio> list, boolean clear) {
        stopTimer();
        this.remaining = this.fadeLength;
        this.trackA.reset(true);
        this.trackB.reset(true);
        if (clear) {
            this.audios.clear();
        }
        if (list != null) {
            this.audios.addAll(list);
        }
        this.totalDuration = 0;
        if (this.mode != 0) {
            // One range per join; in mode 0 ranges is not rebuilt and keeps its previous value.
            this.ranges = new ArrayList<>(Math.max(0, this.audios.size() - 1));
        }
        for (int i = 0; i < this.audios.size(); i++) {
            this.totalDuration += this.audios.get(i).duration;
            if (i < this.audios.size() - 1) {
                Range range = new Range();
                // Example: durations 30000 and 20000, fadeLength 2000. Mode 1 records 30000 to
                // 32000 and ends with total 52000; mode 2 records 28000 to 30000 and ends with
                // 48000.
                if (this.mode == 1) {
                    // a gap is inserted after the track
                    range.start = this.totalDuration;
                    this.totalDuration += this.fadeLength;
                    range.end = this.totalDuration;
                } else if (this.mode == 2) {
                    // the tracks overlap by the fade length
                    range.end = this.totalDuration;
                    this.totalDuration -= this.fadeLength;
                    range.start = this.totalDuration;
                } else {
                    continue;
                }
                // Inserting at i appends, since exactly one range is added for each earlier index.
                this.ranges.add(i, range);
            }
        }
        this.offset = 0;
        this.index = -1;
        this.activeTrack = this.trackA;
        // Loads the first audio into trackA without playing: playNext moves index from -1 to 0.
        playNext(false, this.activeTrack, 0);
    }

    /**
     * seconds becomes milliseconds for both fadeLength and remaining, so 1.5 gives 1500. Only mode
     * 2 hands the value to the tracks as overlapMs. The timeline is then rebuilt and the seek bar,
     * current time and duration text are reset to it.
     */
    public void setMode(int mode, float seconds) {
        this.mode = mode;
        float millis = seconds * 1000.0f;
        this.remaining = (int) millis;
        this.fadeLength = this.remaining;
        if (mode == 2) {
            this.trackA.overlapMs = millis;
            this.trackB.overlapMs = millis;
        }
        setAudios(null, false);
        if (this.listener != null) {
            MergeCallback callback = (MergeCallback) this.listener;
            AudioMergeActivity activity = callback.activity;
            activity.seekBar.setMax(activity.mergeController.totalDuration);
            callback.activity.seekBar.setProgress(0);
            callback.activity.currentTimeText.setText(TimeFormatter.format(0L));
            AudioMergeActivity activity1 = callback.activity;
            activity1.durationText.setText(TimeFormatter.format(activity1.mergeController.totalDuration));
        }
    }

    /**
     * In mode 2 inside a join both tracks must play for the button to show selected; elsewhere in
     * mode 2 only the active track counts, and in other modes only trackA.
     */
    public final boolean shouldSelect() {
        AudioPlayer track;
        if (this.mode == 2) {
            if (isCurrentInRange()) {
                return this.trackA.isPlaying() && this.trackB.isPlaying();
            } else {
                track = this.activeTrack;
            }
        } else {
            track = this.trackA;
        }
        return track.isPlaying();
    }

    public void pauseAll() {
        this.trackA.pause();
        this.trackB.pause();
    }

    /**
     * An empty list does nothing. Past the last audio the index wraps to 0 and play is forced to
     * false.
     */
    public void playNext(boolean play, MixTrackPlayer track, int seekPosition) {
        if (!this.audios.isEmpty()) {
            this.index++;
            if (this.index >= this.audios.size()) {
                this.index = 0;
                // Wrapping rewinds to the first audio paused; the seek is sent to the track before
                // the first audio is loaded into it.
                track.seek(seekPosition);
                play = false;
            }
            playAt(this.index, play, seekPosition, track);
        }
    }

    public final void startTimer() {
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                MergePlaybackController.this.handler.sendEmptyMessage(1);
            }
        };
        // The first tick fires after at most 100 ms, sooner if less remains, then every 100 ms.
        // Example: remaining 60 fires at 60 ms, and that tick finds less than 100 left and ends
        // the gap.
        int period = this.remaining >= 100 ? 100 : this.remaining;
        this.timer.schedule(this.timerTask, (long) period, 100L);
    }

    /**
     * Clears the play button's selection through updateSelected, but only when a timer was
     * running.
     */
    public final void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
            updateSelected(false, null);
        }
    }
}
