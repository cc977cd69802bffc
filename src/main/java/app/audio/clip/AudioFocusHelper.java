/*
 * Reacts to system audio focus changes by pausing the shared AudioPlayerController's player and,
 * after a short transient loss, resuming it if it had been playing. A transient loss records when
 * playback was interrupted and sets autoPlayIfFocus. A regained focus resumes only when that flag
 * is set and less than five minutes have passed, then clears it. A permanent loss drops any
 * pending resume.
 */
package app.audio.clip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

import app.platform.Logger;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    @SuppressLint("StaticFieldLeak")
    public static AudioFocusHelper instance;
    /**
     * Elapsed-realtime timestamp of the transient loss that armed autoPlayIfFocus, compared
     * against the five-minute limit when focus returns.
     */
    public long lostTime;
    public boolean autoPlayIfFocus = false;
    public AudioManager audioManager;

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (Logger.enabled) {
            Log.e("AudioHelper", "onAudioFocusChange:" + focusChange);
        }
        // 1, -2 and -1 are AudioManager's gain, transient-loss and loss values; any other value
        // only logs.
        if (focusChange == 1) {
            // resume only if focus came back within five minutes
            if (this.autoPlayIfFocus && SystemClock.elapsedRealtime() - this.lostTime < 300000) {
                this.lostTime = 0;
                AudioPlayerController.getInstance().player.play();
            }
            this.autoPlayIfFocus = false;
        } else if (focusChange == -2) {
            // The assignment inside the condition samples isPlaying only on the first transient
            // loss, so repeated transient losses keep the first timestamp and flag.
            if (!this.autoPlayIfFocus && (this.autoPlayIfFocus = AudioPlayerController.getInstance().isPlaying())) {
                this.lostTime = SystemClock.elapsedRealtime();
            }
            AudioPlayerController.getInstance().player.pause();
        } else if (focusChange == -1) {
            if (this.autoPlayIfFocus) {
                this.autoPlayIfFocus = false;
                this.lostTime = 0;
            }
            AudioPlayerController.getInstance().player.pause();
        }
        if (Logger.enabled) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onAudioFocusChange->autoPlayIfFocus:");
            stringBuilder.append(this.autoPlayIfFocus);
            Log.e("AudioHelper", stringBuilder.toString());
        }
    }

    public AudioFocusHelper(Context context) {
        this.audioManager = (AudioManager) context.getSystemService("audio");
        new ArrayList<>();
    }
}
