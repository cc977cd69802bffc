/*
 * Lazily built singleton for a two-deck setup: two MusicPlayer tracks, a StreamSoundPool and a
 * ScrapingSoundPlayer at each deck index, one PlayerConfig shared with a PlayerController, and the
 * active recorder. setVolumeFraction crossfades deck 0 and deck 1 from one 0..1 value, and reset
 * stops and releases all of them. startRecording replaces the recorder when the saved record type
 * changes, then either asks for screen-capture consent or starts encoding directly.
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import app.audio.player.PlayerController;
import app.dj.recorder.AbstractRecorder;
import app.dj.recorder.EncodingRecorder;
import app.dj.recorder.InternalAudioRecorder;
import app.player.config.PlayerConfig;
import app.platform.ToastUtils;
import app.util2.SettingsPreferences;

import java.util.List;
import java.util.Vector;

import mix.music.djing.remix.song.R;

public class PlayerManager {

    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile PlayerManager instance;
    public final MusicPlayer[] tracks;
    public final boolean[] flags;
    public final StreamSoundPool[] fades;
    public final ScrapingSoundPlayer[] volumes;
    public final List<Runnable> pendingResumeTasks;
    public final PlayerController playerController;
    public final PlayerConfig dispatcher;
    public float volume = .5f;

    public AbstractRecorder current;

    public PlayerManager() {
        this.pendingResumeTasks = new Vector<>();
        this.dispatcher = new PlayerConfig();
        this.tracks = new MusicPlayer[2];
        tracks[0] = new MusicPlayer(0, dispatcher);
        tracks[1] = new MusicPlayer(1, dispatcher);
        this.flags = new boolean[2];
        this.fades = new StreamSoundPool[2];
        this.volumes = new ScrapingSoundPlayer[]{new ScrapingSoundPlayer(), new ScrapingSoundPlayer()};
        this.fades[0] = new StreamSoundPool(true, 1.0f);
        this.fades[1] = new StreamSoundPool(true, 1.0f);
        this.playerController = new PlayerController(dispatcher);
        this.current = createController();
        setVolumeFraction(volume);
    }

    public static AbstractRecorder createController() {
        int recordType;
        // Internal capture is chosen only on API 29 or later with saved record type 1; any other
        // type, or an older device, gets EncodingRecorder.
        if (Build.VERSION.SDK_INT < 29 || SettingsPreferences.getInstance().getRecordType() != 1) {
            recordType = 0;
        } else {
            recordType = 1;
        }
        if (recordType == 1) {
            return new InternalAudioRecorder();
        }
        return new EncodingRecorder();
    }

    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    public void reset() {
        pendingResumeTasks.clear();
        tracks[0].stop(false);
        tracks[1].stop(false);
        fades[0].releaseAll();
        fades[1].releaseAll();
        volumes[0].releaseAll();
        volumes[1].releaseAll();
        playerController.stopPlayback(true);
        ((EncodingRecorder) current).finishRecording(true);
    }

    /**
     * 根据录音类型，创建对应的录音控制者，并开始录音。
     *
     * @param dir      录音文件存储的目录
     */
    public void startRecording(Activity activity, String dir, AbstractRecorder.RecordListener listener) {
        // 正在录音,则停止录音
        if (getCurrent().isRecording()) {
            ((EncodingRecorder) getCurrent()).finishRecording(false);
            // A call made while recording acts as stop: it finishes the recording and starts
            // nothing.
            return;
        }
        // 录音类型变化，则需要切换录音者。
        boolean isTypeChanged = false;
        synchronized (this) {
            AbstractRecorder controller = getCurrent();
            // A changed saved record type finishes the old recorder, empties its listener list and
            // replaces it, all under the same lock getCurrent takes.
            if (controller.getSourceType() != SettingsPreferences.getInstance().getRecordType()) {
                ((EncodingRecorder) controller).finishRecording(true);
                controller.listeners.clear();
                isTypeChanged = true;
                current = createController();
            }
        }
        // The listener is registered only on a newly created recorder, and the contains check
        // keeps it from being added twice.
        if (isTypeChanged) {
            AbstractRecorder controller = getCurrent();
            if (!controller.listeners.contains(listener)) {
                controller.listeners.add(listener);
            }
        }

        AbstractRecorder controller = getCurrent();
        if (controller instanceof InternalAudioRecorder) {
            // On API 29 and later this stores the folder and opens the system screen-capture
            // consent screen with request code 1111; no recording starts in this method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ((InternalAudioRecorder) controller).outputFolder = dir;
                MediaProjectionManager manager = ((InternalAudioRecorder) controller).getProjectionManager();
                Intent captureIntent = manager.createScreenCaptureIntent();
                activity.startActivityForResult(captureIntent, 1111);
            }
        } else {
            if (controller.startRecording()) {
                controller.resumeRecording(dir);
            } else {
                ToastUtils.showToast(activity, 0, activity.getResources().getString(R.string.failed));
            }
        }

    }

    public synchronized AbstractRecorder getCurrent() {
        if (current == null) {
            createController();
        }
        return current;
    }

    /**
     * Indices wrap modulo 2, so 2 gives track 0 and 3 gives track 1; i must be non-negative,
     * because -1 % 2 is -1 in Java.
     */
    public MusicPlayer getTrack(int i) {
        return tracks[i % tracks.length];
    }

    /**
     * Below 0.5 deck 0 stays at 1 and deck 1 scales up; above it the reverse, with each
     * StreamSoundPool following its track. For f = 0.25 track 1 gets 0.5; for f = 0.75 track 0
     * gets 2 - 1.5 = 0.5; the starting 0.5 leaves all of them at 1.
     */
    public void setVolumeFraction(float f) {
        this.volume = f;
        if (f <= .5f) {
            this.tracks[0].setVolume(1f);
            this.tracks[1].setVolume(f / .5f);
            this.fades[0].setVolume(1f);
            this.fades[1].setVolume(f / .5f);
        } else {
            this.tracks[0].setVolume(2f - (f / .5f));
            this.tracks[1].setVolume(1f);
            this.fades[0].setVolume(2f - (f / .5f));
            this.fades[1].setVolume(1f);
        }
    }
}
