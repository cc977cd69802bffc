/*
 * Records 44.1 kHz stereo 16-bit PCM and encodes it to a file through AudioCodec, with the capture
 * loop on a RecordThread. startRecording prepares the AudioRecord, output path and encoder, sets
 * STATE_INITIAL and starts the thread, which waits on lock until resumeRecording sets STATE_PAUSE.
 * finishRecording sets STATE_STOP or STATE_RELEASE and wakes the thread. The thread then closes
 * everything and posts RECORD_FINISHED only for STATE_STOP.
 */
package app.dj.recorder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import com.prisario.audio.AudioCodec;

import app.player.PlayerManager;
import app.platform.Logger;
import app.util2.SettingsPreferences;
import lib.media.codec.CodecFormats;

public class EncodingRecorder extends AbstractRecorder {
    final static int STATE_INITIAL = 0;
    final static int STATE_PAUSE = 1;
    final static int STATE_RELEASE = 2;
    final static int STATE_STOP = 3;

    /**
     * Monitor that guards state changes and wakes the recording thread.
     */
    public final Object lock = new Object();
    public int state = STATE_STOP;
    /**
     * Gain applied to each sample by the recording thread; 1 leaves samples untouched.
     */
    public float volume = 1f;

    @Override
    @SuppressLint("MissingPermission")
    public boolean startRecording() {
        long codecHandle = 0;
        AudioRecord audioRecord = null;
        try {
            if (isRecording()) {
                finishRecording(true); // 丢弃未完成的录音
            }
            // Stereo 16-bit frames are 4 bytes each, which RecordThread relies on when it converts
            // bytes to time.
            int minSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = createAudioRecord(minSize, AudioFormat.CHANNEL_IN_STEREO);
            // Capture starts before the encoder opens; if any later step throws, the catch block
            // stops and releases it.
            audioRecord.startRecording();
            // 设置输出路径及编码格式
            int formatType = SettingsPreferences.getInstance().getRecordFormat();
            // Setting 0 maps to codec type 1 and any other value maps to 2; the file extension
            // follows the chosen type.
            int codecType = formatType == 0 ? 1 : 2;
            outputPath = createOutputPath("." + CodecFormats.getExtension(codecType));
            // 创建编码器并打开输出
            codecHandle = AudioCodec.create(true);
            if (codecHandle == 0) {
                throw new IllegalStateException("Can't create");
            }
            AudioCodec.setParami(codecHandle, "key_sample_rate", 44100);
            AudioCodec.setParami(codecHandle, "key_bit_rate", 128000);
            AudioCodec.setParami(codecHandle, "key_channels", 2);
            if (!AudioCodec.openEncoder(codecHandle, outputPath, codecType)) {
                throw new IllegalStateException();
            }
            int frameSize = AudioCodec.getParami(codecHandle, "key_frame_size");
            // Holds one encoder frame of stereo 16-bit audio: frameSize samples times 2 channels
            // times 2 bytes, e.g. frameSize 1024 gives 4096 bytes.
            byte[] buffer = new byte[frameSize * 2 * 2];
            // 已开始启动录音即准备工作完成
            handler.removeMessages(RECORD_PROGRESS);
            handler.removeMessages(PAUSED_CHANGED);
            Message.obtain(handler, RECORD_STARTED).sendToTarget();
            // STATE_INITIAL keeps the new thread waiting, and lastSecond -1 makes its first
            // progress post happen at second 0.
            state = STATE_INITIAL;
            elapsedMillis = 0;
            lastSecond = -1;
            // 启动录音线程
            RecordThread thread = new RecordThread(this, audioRecord, codecHandle, buffer);
            thread.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // 关闭编码器
            if (codecHandle != 0) {
                // The encoder is closed only if it was created before the failure.
                AudioCodec.close(codecHandle);
            }
            // 关闭录音
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (Exception ignore) {
                    Logger.error(getClass().getSimpleName(), e);
                }
                try {
                    audioRecord.release();
                } catch (Exception ignore) {
                    Logger.error(getClass().getSimpleName(), e);
                }
            }
            return false;
        }
    }

    @Override
    public void resumeRecording(String outputFolder) {
        this.outputFolder = outputFolder;
        synchronized (lock) {
            if (isRecording()) {
                // Takes effect only while recording. STATE_PAUSE is the state in which
                // RecordThread reads and encodes, and listeners are sent paused-changed true.
                state = STATE_PAUSE;
                lock.notify(); // 唤醒录音线程，开始录音或继续录音
                postPausedState(true);
            }
        }
    }

    /**
     * release true discards the file; false lets the thread post RECORD_FINISHED so the file is
     * saved. The state is set even when not recording, and notify wakes a waiting thread.
     */
    public final void finishRecording(boolean release) {
        synchronized (lock) {
            if (isRecording()) {
                postPausedState(false);
                // Stops playback through the player dispatcher when an active recording ends.
                PlayerManager.getInstance().dispatcher.stop();
            }
            state = release ? STATE_RELEASE : STATE_STOP;
            lock.notify();
        }
    }

    @Override
    public boolean isRecording() {
        // Both the waiting state and the capturing state count as recording.
        return state == STATE_INITIAL || state == STATE_PAUSE;
    }

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSE;
    }

    @SuppressLint("MissingPermission")
    public AudioRecord createAudioRecord(int bufferSize, int channels) {
        // Microphone source at 44.1 kHz with 16-bit samples; InternalAudioRecorder replaces this.
        return new AudioRecord(MediaRecorder.AudioSource.MIC,
                44100,
                channels,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize
        );
    }

}
