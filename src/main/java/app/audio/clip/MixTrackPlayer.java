/*
 * Extends AudioPlayer as one of the two tracks a MergePlaybackController drives. Its own
 * PlaybackListener, registered in the constructor, turns completion into the controller's next
 * step for each mode and forwards state and progress of the active track to the merge screen.
 * getPosition also does timeline work: in mode 2 it starts the next audio on the other track once
 * the time left fits in the overlap, and for the active track it applies fade-in and fade-out over
 * the whole merged timeline. Both happen only when getPosition is called.
 */
package app.audio.clip;

import com.prisario.ringtone.activity.AudioMergeActivity.MergeCallback;
import com.prisario.ringtone.entity.Audio;

public class MixTrackPlayer extends AudioPlayer {
    public Audio audio;
    /**
     * Makes the handover fire once per approach to the end; cleared when the position leaves the
     * overlap window or a new audio is set.
     */
    public boolean crossfadeTriggered = false;
    public float overlapMs;
    public PlaybackListener listener = new PlaybackListener() {
        @Override
        public void onCompletion() {
            if (MixTrackPlayer.this.owner != null) {
                MergePlaybackController controller = (MergePlaybackController) MixTrackPlayer.this.owner;
                // Mode 0 always chains trackA straight to the next audio.
                if (controller.mode == 0) {
                    controller.playNext(true, controller.trackA, 0);
                } else if (controller.mode == 2) {
                    // In mode 2 handovers happen in getPosition, so completion acts only after the
                    // last audio once both tracks have stopped; trackA then wraps to the first
                    // audio, which playNext leaves paused.
                    if (controller.index == controller.audios.size() - 1 && !controller.trackA.isPlaying() && !controller.trackB.isPlaying()) {
                        controller.activeTrack = controller.trackA;
                        controller.playNext(true, controller.trackA, 0);
                    }
                } else if (controller.mode == 1) {
                    // After the last audio there is no gap to wait out; playNext wraps and stops.
                    if (controller.index == controller.audios.size() - 1) {
                        controller.playNext(true, controller.trackA, 0);
                        return;
                    }
                    // wait out the gap before the next track
                    controller.stopTimer();
                    controller.startTimer();
                }
            }
        }

        @Override
        public void onPlayStateChanged(boolean playing) {
            if (MixTrackPlayer.this.owner != null) {
                ((MergePlaybackController) MixTrackPlayer.this.owner).updateSelected(playing, MixTrackPlayer.this);
            }
        }

        @Override
        public void onProgressChanged(int position, int duration) {
            if (MixTrackPlayer.this.owner != null) {
                MergePlaybackController controller = (MergePlaybackController) MixTrackPlayer.this.owner;
                // Only the active track reports, so the other track in a crossfade does not reach
                // the listener.
                if (!(controller.listener == null || MixTrackPlayer.this != controller.activeTrack)) {
                    ((MergeCallback) controller.listener).onProgress(position, duration);
                }
            }
        }

        @Override
        public void onPlayError(int error) {
        }

        @Override
        public void onPrepared(Audio audio) {
        }
    };
    public TrackOwner owner;

    public interface TrackOwner {
    }

    @Override
    public int getPosition() {
        int position = super.getPosition();
        int duration = this.duration;
        // Example: overlapMs 3000, duration 60000, position 58000. 2000 ms are left, which is within
        // 3000. The other player starts at 3000 - 2000 = 1000 ms, so both tracks stay aligned.
        if (duration - position <= overlapMs) {
            // start the next track on the other player so both overlap for the crossfade
            if (!this.crossfadeTriggered && this.owner != null) {
                int seekPosition = (int) (overlapMs - (duration - position));
                MergePlaybackController controller = (MergePlaybackController) this.owner;
                // Handover needs mode 2 and a later audio; crossfadeTriggered is set either way,
                // so the check waits until the position leaves the window.
                if (controller.index < controller.audios.size() - 1 && controller.mode == 2) {
                    MixTrackPlayer trackA = controller.trackA;
                    if (this == trackA) {
                        controller.playNext(true, controller.trackB, seekPosition);
                        // The newly started track becomes active, so the offset playAt just set
                        // and the fades follow it.
                        controller.activeTrack = controller.trackB;
                    } else if (this == controller.trackB) {
                        controller.playNext(true, trackA, seekPosition);
                        controller.activeTrack = controller.trackA;
                    }
                }
                this.crossfadeTriggered = true;
            }
        } else {
            this.crossfadeTriggered = false;
        }
        // Fades use the merged position and apply only while this active track plays. If fadeIn
        // plus fadeOut reach the total they are scaled proportionally. Example: total 10000,
        // fadeIn 8000, fadeOut 4000 becomes fadeIn 6666 and fadeOut 3334.
        if (isPlaying() && this.owner != null && this == ((MergePlaybackController) this.owner).activeTrack) {
            MergePlaybackController controller = (MergePlaybackController) this.owner;
            int current = controller.offset + position;
            int fadeIn = controller.fadeInMs;
            if (fadeIn > 0 || controller.fadeOutMs > 0) {
                int fadeOut = controller.fadeOutMs;
                int fadeTotal = fadeIn + fadeOut;
                int total = controller.totalDuration;
                if (fadeTotal >= total) {
                    fadeIn = (int) (fadeIn * 1.0 / fadeTotal * total);
                    fadeOut = total - fadeIn;
                }
                int fadeOutStart = total - fadeOut;
                float factor;
                // Example: fadeIn 2000 at merged position 500 gives 0.25. Fade-out, checked
                // second, overrides it: fadeOutStart 57000, fadeOut 3000, position 58500 gives
                // 0.5.
                if (fadeIn > 0 && current >= 0 && current < fadeIn) {
                    factor = (float) (current * 1.0 / fadeIn);
                } else {
                    factor = 1.0f;
                }
                if (fadeOut > 0 && current >= fadeOutStart) {
                    factor = 1.0f - (float) ((current - fadeOutStart) * 1.0 / fadeOut);
                }
                float volume = controller.activeTrack.volume;
                // A track volume below 1 scales the fade factor; at 1 or above the factor is left
                // as is.
                if (volume < 1.0f) {
                    factor *= volume;
                }
                int index = controller.index;
                // The current audio's own volume multiplies in last; an index outside the list
                // uses the fade factor alone.
                float applied = index >= 0 && index < controller.audios.size() ? factor * controller.audios.get(controller.index).volume : factor;
                controller.activeTrack.applyVolume(applied);
            }
        }
        return position;
    }

    public MixTrackPlayer() {
        this.mergeTrack = true;
        addListener(this.listener);
    }

    @Override
    public void setAudio(Audio audio) {
        // Resets first and clears the handover flag, then loads without playing; the
        // DeferredSeeker with 0 performs no seek.
        reset(true);
        this.audio = audio;
        this.crossfadeTriggered = false;
        if (this.audio != null) {
            load(audio, false, new DeferredSeeker(this, 0));
            float f = this.volume;
            applyVolume(f >= 1.0f ? this.audio.volume : this.audio.volume * f);
        }
    }

    @Override
    public void seekTo(int i) {
        super.seekTo(i);
    }

    public void seek(int i) {
        super.seekTo(i);
    }

    /**
     * Up to 1 the volume scales the audio's volume; above 1 the audio plays at its own volume and
     * the loudness enhancer adds (volume - 1) * 300 millibels, so 1.5 gives 150.
     */
    public void setVolume(float f) {
        this.volume = f;
        Audio audio = this.audio;
        if (audio != null) {
            f = this.volume;
            applyVolume(f >= 1.0f ? audio.volume : f * audio.volume);
        }
        if (this.volume > 1.0f) {
            this.loudnessEnhancer.setTargetGain((int) ((this.volume - 1.0f) * 300.0f));
            this.loudnessEnhancer.setEnabled(true);
            return;
        }
        this.loudnessEnhancer.setEnabled(false);
    }

    public static void seekFromOther(MixTrackPlayer player, int i) {
        player.seekTo(i);
    }

    @Override
    public void release() {
        super.release();
    }
}
