/*
 * Connects a SystemAudioPlayer to BeatMusicActivity listeners and to PlayerConfig by registering
 * itself as the player's state listener. The prepared, error and completion states each dispatch
 * their own notifier. Any move into or out of state 3 additionally updates the play button and
 * calls notifyPlaying. togglePlayPause and stopPlayback are the control entry points, and they act
 * on the player, whose state callbacks then arrive back here.
 */
package app.audio.player;

import com.prisario.mix.data.AudioItem;

import app.platform.ActivityTracker;
import app.platform.ToastUtils;
import audio.focus.AudioFocusManager;
import app.player.StreamSoundPool;
import app.player.config.PlayerConfig;

import mix.music.djing.remix.song.R;

/**
 * 播放器控制器
 */
public class PlayerController implements PlayerStateListener {

    /**
     * Item shown as selected; notifiers read it when they run, and stopPlayback sets it to null.
     */
    public AudioItem currentItem;
    public final StreamSoundPool config;
    public final PlayerConfig activity;
    public final ListenerList<PlayerListener> listeners;
    public AudioPlayer player;

    public PlayerController(PlayerConfig config) {
        this.activity = config;
        this.listeners = new ListenerList<>();
        SystemAudioPlayer systemPlayer = new SystemAudioPlayer();
        this.player = systemPlayer;
        systemPlayer.listener = this;
        this.config = new StreamSoundPool(false, 1.0f);
    }

    //收到播放状态改变的回调
    @Override
    public void onStateChanged(AudioPlayer player, int oldState, int newState, Object message) {
        if (newState == 2) {
            //播放准备完成，通知更新信息
            listeners.dispatch(new ActivityItemListener(this));
        } else if (newState == 7) {
            //播放错误
            stopPlayback(true);
            ToastUtils.showToast(ActivityTracker.getInstance().application, R.string.play_error);
            // Dispatched after stopPlayback, so if an item was set, activities first receive the
            // null current item and then a cleared selection.
            listeners.dispatch(new ActivityClearItemListener(this));
        } else if (newState == 6) {
            //播放时长结束
            this.player.seekTo(0, false);
            // At completion the player is rewound to 0 without playing; NoopActivityListener
            // changes no UI.
            listeners.dispatch(new NoopActivityListener(this));
        }
        // This check runs for every transition, including the ones handled above; for example, 3
        // to 6 performs the completion handling and also dispatches a play button set to false.
        boolean wasPlaying = oldState == 3;
        boolean isPlaying = newState == 3;
        if (wasPlaying != isPlaying) {
            //播放状态改变，通知更新播放按钮状态
            listeners.dispatch(new PlayButtonStateListener(this, isPlaying));
            activity.notifyPlaying(123, isPlaying);
        }
    }

    /**
     * 切换播放/暂停
     */
    public void togglePlayPause() {
        if (isPlaying()) {
            player.pause();
        } else if (AudioFocusManager.getInstance().requestFocus()) {
            // Reached only when focus was granted; otherwise nothing starts and no state is
            // reported.
            player.start();
        }
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return player.getState() == 3;
    }

    /**
     * 停止播放
     * @param notify 是否发送通知
     */
    public void stopPlayback(boolean notify) {
        // The player is reset even when no item is set; item notifications go out only if there
        // was an item, and PlayerConfig is told only when notify is true.
        player.reset();
        if (currentItem != null) {
            if (notify) activity.notifyItemChanged(123, null);
            currentItem = null;
            listeners.dispatch(new ActivityItemUpdateListener(this));
        }
    }

    public interface PlayerListener {}
}
