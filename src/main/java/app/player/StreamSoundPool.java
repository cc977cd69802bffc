/*
 * Plays short sounds through BASS, creating one stream per file path on first use and reusing it
 * afterwards. All streams share one effective volume: volume times baseVolume when volumeEnabled
 * is set, and baseVolume alone otherwise. Relative names are first resolved by copying the asset
 * to local storage, and playback starts only when audio focus is granted.
 */
package app.player;

import android.util.Log;

import app.platform.ActivityTracker;
import app.platform.FileUtils;
import app.platform.Logger;
import audio.focus.AudioFocusManager;
import privacy.ViewUtils;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSEncrypt;
import com.un4seen.bass.helper.BassError;
import com.un4seen.bass.helper.BassInitHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class StreamSoundPool {

    public final Map<String, Integer> streamIds = new HashMap<>();
    public boolean volumeEnabled;
    public float baseVolume;
    public float volume = 1.0F;

    public StreamSoundPool(boolean volumeEnabled, float baseVolume) {
        this.volumeEnabled = volumeEnabled;
        this.baseVolume = baseVolume;
    }

    public void releaseAll() {
        for (Integer k : streamIds.values()) {
            BASS.BASS_StreamFree(k);
        }
        streamIds.clear();
    }

    /**
     * 设置音量
     *
     * @param volume 音量大小
     */
    public void setVolume(float volume) {
        this.volume = Math.max(0.0f, Math.min(1.0f, volume));
        // Example: volume 0.5 and baseVolume 0.8 give 0.4; with volumeEnabled false the result
        // stays 0.8 and volume is only remembered.
        float volumeValue = volumeEnabled ? this.volume * baseVolume : baseVolume;
        //所有的soundPool都同时变化
        for (Integer k : streamIds.values()) {
            if (BassError.isHandleValid(k)) {
                BASS.BASS_ChannelSetAttribute(k, BASS.BASS_ATTRIB_VOL, volumeValue);
            }
        }
    }

    //播放文件
    public void play(String filePath) {
        BassInitHelper.init();
        Integer streamId = streamIds.get(filePath);
        if (streamId == null) {
            if (Logger.debugEnabled) {
                Log.e("BassStreamHandler", "StreamCreateFileUser :" + filePath);
            }
            streamId = BASSEncrypt.BASS_StreamCreateFile(resolvePath(filePath), 0);
            if (BassError.isHandleValid(streamId)) {
                BASS.BASS_ChannelSetAttribute(streamId, BASS.BASS_ATTRIB_VOL, volumeEnabled ? volume * baseVolume : baseVolume);
            }
            BassError.checkNoError("SoundPoolManager->loadRawHandle");
            // The handle is cached even when creation failed, so later calls for that path stop at
            // the validity check below instead of retrying.
            streamIds.put(filePath, streamId);
        }
        if (!BassError.isHandleValid(streamId)) return;
        if (AudioFocusManager.getInstance().requestFocus()) {
            // The true argument restarts the stream from its beginning, so repeated calls replay
            // the sound from the start.
            BASS.BASS_ChannelPlay(streamId, true);
            BassError.checkNoError("SoundPoolManager->play");
        }
    }

    // Copies an asset to local storage on first use so BASS can open it by path
    public static String resolvePath(String fileName) {

        // Paths starting with / are treated as files already on disk and returned unchanged.
        if (fileName.startsWith("/")) return fileName;

        File file = new File(FileUtils.getBaseDirectory() + "/assets/" + fileName);
        // An existing copy is reused without comparing it to the asset.
        if (!file.exists()) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = ActivityTracker.getInstance().application.getAssets().open(fileName);
                try {
                    File parent = file.getParentFile();
                    if (!parent.exists()) parent.mkdirs();
                    out = new FileOutputStream(file);
                    ViewUtils.copy(in, out);
                } catch (IOException e) {
                    Logger.logError("IOUtil", e);
                    ViewUtils.closeQuietly(out);
                    // A partly written file is removed so that the next call copies it again.
                    file.delete();
                }
            } catch (IOException e) {
                Logger.logError("IOUtil", e);
            } finally {
                ViewUtils.closeQuietly(in);
                ViewUtils.closeQuietly(out);
            }
        }

        // The path is returned whether or not the copy succeeded.
        return file.getAbsolutePath();
    }

}
