/*
 * Prepares two MediaPlayer instances for a pair of audios on behalf of an AudioMixer2, holding the
 * mixer's lock throughout. It resets the mixer, prepares both sources synchronously and records
 * each measured duration on its Audio. The longer track goes to playerA and the shorter to
 * playerB, with the shorter one's formatted duration stored. Each player gets a LoudnessEnhancer
 * on its audio session before the ordered audios reach setAudios. On any failure both new players
 * are released and the mixer's error callback runs.
 */
package app.audio.clip;

import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;

import com.prisario.ringtone.entity.Audio;

import privacy.ViewUtils;

public class MediaPreparer implements Runnable {
    public final AudioMixer2 owner;
    public final Audio audioA;
    public final Audio audioB;

    public MediaPreparer(AudioMixer2 audioMixer2, Audio audio, Audio audio2) {
        this.owner = audioMixer2;
        this.audioA = audio;
        this.audioB = audio2;
    }

    @Override
    public void run() {
        synchronized (this.owner.lock) {
            MediaPlayer mediaPlayer = null;
            MediaPlayer mediaPlayer2 = null;
            try {
                try {
                    // Reset first so any previous pair is cleared before new players are assigned.
                    this.owner.reset();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer2 = new MediaPlayer();
                    mediaPlayer.setDataSource(this.audioA.path);
                    mediaPlayer2.setDataSource(this.audioB.path);
                    // prepare() blocks until each source is ready, and the durations read next
                    // need prepared players.
                    mediaPlayer.prepare();
                    mediaPlayer2.prepare();
                    int duration = mediaPlayer.getDuration();
                    int duration2 = mediaPlayer2.getDuration();
                    Audio audio = this.audioA;
                    audio.duration = duration;
                    Audio audio2 = this.audioB;
                    audio2.duration = duration2;
                    // the longer track always goes to playerA
                    if (duration < duration2) {
                        // Example: durations 25000 and 40000 swap players and audios, so setAudios
                        // still receives the 40000 audio first and shorterDuration formats 25000.
                        // Equal durations keep the given order.
                        this.owner.playerA = mediaPlayer2;
                        this.owner.playerB = mediaPlayer;
                        this.owner.shorterDuration = ViewUtils.formatDuration(duration);
                        Audio longer = audio2;
                        audio2 = audio;
                        audio = longer;
                    } else {
                        this.owner.playerA = mediaPlayer;
                        this.owner.playerB = mediaPlayer2;
                        this.owner.shorterDuration = ViewUtils.formatDuration(duration2);
                    }
                    this.owner.enhancerA = new LoudnessEnhancer(this.owner.playerA.getAudioSessionId());
                    this.owner.enhancerB = new LoudnessEnhancer(this.owner.playerB.getAudioSessionId());
                    this.owner.setAudios(audio, audio2);
                } catch (Exception e) {
                    this.owner.releasePlayer(mediaPlayer);
                    this.owner.releasePlayer(mediaPlayer2);
                    // Reported with a null player and a zero extra value, after both new players
                    // are released.
                    this.owner.onError(null, 1879048193, 0);
                }
            } finally {
                // Runs on success and on failure; the null checks cover the case where no player
                // was assigned, and listeners attach to whatever the mixer holds.
                if (this.owner.playerA != null) {
                    this.owner.playerA.setOnCompletionListener(this.owner);
                    this.owner.playerA.setOnErrorListener(this.owner);
                }
                if (this.owner.playerB != null) {
                    this.owner.playerB.setOnCompletionListener(this.owner);
                    this.owner.playerB.setOnErrorListener(this.owner);
                }
            }
        }
    }
}
