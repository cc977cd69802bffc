/*
 * Single app-wide handler for audio focus, call state and system volume changes. getInstance
 * lazily builds it from the tracked application context, using the AudioFocusRequest helper on API
 * 26+ and the legacy helper otherwise. requestFocus asks for focus and, on older APIs, starts
 * call-state listeners that feed back into onAudioFocusChange. Every focus code is first passed to
 * volumeListeners; a loss then pauses all players and, when transient, queues resume tasks that a
 * later regain runs. Volume callbacks come from a broadcast receiver that updateVolumeObserver
 * keeps registered only while the listener list is non-empty.
 */
package audio.focus;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.un4seen.bass.BASS;
import com.un4seen.bass.helper.BassError;

import app.audio.player.ListenerList;
import app.audio.player.PlayerController;
import app.platform.ActivityTracker;
import app.platform.Logger;
import app.player.MusicPlayer;
import app.player.PlayerManager;
import app.player.ScrapingSoundPlayer;
import app.player.StartRecordTask;
import app.player.StartTask;
import app.player.StreamSoundPool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    /**
     * The volatile field lets the double-checked locking in getInstance hand other threads a fully
     * built instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile AudioFocusManager instance;
    public final AudioFocusHelper focusHelper;

    public VolumeChangeReceiver volumeReceiver;

    public final List<VolumeChangedListener> listeners;
    public final ListenerList<AudioManager.OnAudioFocusChangeListener> volumeListeners;

    public static AudioFocusManager getInstance() {
        if (instance == null) {
            synchronized (AudioFocusManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two instances.
                if (instance == null) {
                    instance = new AudioFocusManager(ActivityTracker.getInstance().applicationContext);
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the volume receiver registered only while callbacks exist. Call this after changing
     * listeners; the list alone does nothing.
     */
    public final void updateVolumeObserver() {
        if (!listeners.isEmpty()) {
            if (this.volumeReceiver == null) {
                // Created only when none exists, so repeated calls never register a second
                // receiver.
                this.volumeReceiver = new VolumeChangeReceiver(null);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
                ActivityTracker.getInstance().applicationContext.registerReceiver(this.volumeReceiver, intentFilter);
            }
        } else if (this.volumeReceiver != null) {
            // Unregistered and cleared, so a later non-empty list registers a fresh receiver.
            ActivityTracker.getInstance().applicationContext.unregisterReceiver(this.volumeReceiver);
            this.volumeReceiver = null;
        }
    }

    public float getVolumeRatio() {
        // Example: volume 7 of a maximum of 15 gives about 0.47.
        float originalVolume = (float) this.focusHelper.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return originalVolume / ((float) getMaxVolume());
    }

    public int getMaxVolume() {
        return this.focusHelper.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Listeners hear every code, including the call codes, before any player is touched.
        this.volumeListeners.dispatch(new AudioFocusEvent(focusChange));
        PlayerManager playerManager = PlayerManager.getInstance();
        // Anything other than a permanent loss, a transient loss or a call start (-100) falls
        // here; ducking codes such as AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK pause nothing.
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS && focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && focusChange != -100) {
            // focus regained (or call ended): resume what was paused on a transient loss
            if ((focusChange == AudioManager.AUDIOFOCUS_GAIN || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT || focusChange == -101)
                    && !playerManager.pendingResumeTasks.isEmpty()) {
                for (Runnable runnable : playerManager.pendingResumeTasks) {
                    runnable.run();
                }
                // Cleared after running, so each queued resume happens once.
                playerManager.pendingResumeTasks.clear();
            }
        } else {
            // -2 is AUDIOFOCUS_LOSS_TRANSIENT and a call start counts the same. Example: a call
            // starts while two tracks play, both pause and two StartTask entries are queued; the
            // call ending (-101) runs them. A permanent loss (-1) drops queued resumes instead.
            boolean transientLoss = focusChange == -2 || focusChange == -100;
            if (!transientLoss) {
                playerManager.pendingResumeTasks.clear();
            }
            // Only tracks that were playing are queued, so paused tracks stay paused after a
            // regain.
            for (MusicPlayer player : playerManager.tracks) {
                if (player.isPlaying()) {
                    player.engine.pause();
                    if (transientLoss) {
                        playerManager.pendingResumeTasks.add(new StartTask(player));
                    }
                }
            }
            for (ScrapingSoundPlayer scrapingPlayer : playerManager.volumes) {
                // Valid scraping channels are paused and their handle reset to 0; they are not
                // queued for resume.
                if (BassError.isHandleValid(scrapingPlayer.activeChannel)) {
                    BASS.BASS_ChannelPause(scrapingPlayer.activeChannel);
                    scrapingPlayer.activeChannel = 0;
                }
            }
            // Every stream in each pool is paused whatever its state, and none is queued for
            // resume.
            for (StreamSoundPool soundPool : playerManager.fades) {
                for (Integer stream : soundPool.streamIds.values()) {
                    BASS.BASS_ChannelPause(stream);
                }
            }
            // The controller's player is paused and, on a transient loss, gets its own
            // StartRecordTask in the queue.
            if (playerManager.playerController.isPlaying()) {
                playerManager.playerController.player.pause();
                if (transientLoss) {
                    List<Runnable> tasks = playerManager.pendingResumeTasks;
                    PlayerController controller = playerManager.playerController;
                    tasks.add(new StartRecordTask(controller));
                }
            }
        }
    }

    /**
     * Returns true only for an immediate grant. Locking on the helper keeps two callers from
     * registering the call-state listeners twice.
     */
    public boolean requestFocus() {
        AudioFocusHelper focusHelper = this.focusHelper;
        synchronized (focusHelper) {
            // focusRequested only records that a request was made; nothing below depends on it.
            if (!focusHelper.focusRequested) {
                focusHelper.focusRequested = true;
            }
            // Focus is requested on every call, even when it was requested before.
            int requestFocus = focusHelper.requestFocus();
            PhoneStateHelper phoneStateHelper = focusHelper.phoneStateHelper;
            // The listening flag is set before registering, so the call-state receiver and
            // listener are attached once per helper; on API 31+ the helper is null and this block
            // is skipped.
            if (phoneStateHelper != null && !phoneStateHelper.listening) {
                phoneStateHelper.listening = true;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                phoneStateHelper.context.registerReceiver(phoneStateHelper.callStateReceiver, intentFilter);
                // A failure to attach the PhoneStateListener is only logged, leaving the broadcast
                // receiver as the call-state source.
                try {
                    phoneStateHelper.telephonyManager.listen(phoneStateHelper.phoneStateListener,
                            PhoneStateListener.LISTEN_CALL_STATE);
                } catch (Exception e) {
                    Logger.logException(PhoneStateHelper.class.getSimpleName(), e);
                }
            }
            // Delayed or failed requests both return false.
            return requestFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    public AudioFocusManager(Context context) {
        // The helper is chosen once, by the running API level, for the life of the instance.
        if (Build.VERSION.SDK_INT >= 26) {
            this.focusHelper = new FocusRequestV26(context, this);
        } else {
            this.focusHelper = new LegacyFocusHelper(context, this);
        }
        this.volumeListeners = new ListenerList<>();
        this.listeners = new ArrayList<>();
    }

    /**
     * Callback fired for each system volume broadcast while registered.
     */
    public interface VolumeChangedListener {
        void onVolumeChanged();
    }

    /**
     * Inner class so it reads the outer listeners list directly; the FocusHandler argument is not
     * stored.
     */
    public class VolumeChangeReceiver extends BroadcastReceiver {

        public VolumeChangeReceiver(FocusHandler focusHandler) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Iterator<VolumeChangedListener> it = AudioFocusManager.this.listeners.iterator();
            while (it.hasNext()) {
                VolumeChangedListener next = it.next();
                // Null entries in the list are skipped.
                if (next != null) {
                    next.onVolumeChanged();
                }
            }
        }
    }
}
