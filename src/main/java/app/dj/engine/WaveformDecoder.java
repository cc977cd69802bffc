/*
 * Decodes an audio file with BASS on a background thread into one level per interval plus a tempo,
 * posting each stage to a handler. run checks the inputs and the duration, detects BPM if the item
 * has none, then posts FADE_ANIM. It then samples levels from the start, posting DECODE_PROGRESS
 * as it goes, and ends with DECODE_DONE or DECODE_FAILED. Every message carries the same
 * WaveformResult, so the receiving thread sees the sample array as it fills. The finally block
 * frees the stream whenever its handle is valid.
 */
package app.dj.engine;

import android.os.Handler;

import com.prisario.mix.data.AudioItem;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.helper.BassError;
import com.un4seen.bass.helper.BassInitHelper;

import app.platform.Logger;
import androidx.core.math.MathUtils;

import java.util.Arrays;

public class WaveformDecoder extends WaveformTask {
    /**
     * One-element output array reused by each getChannelLevel call on this instance.
     */
    public final float[] levelBuffer = new float[1];

    public WaveformDecoder(AudioItem audioItem, float sampleInterval, int sampleCount, Handler handler) {
        super(audioItem, sampleInterval, sampleCount, handler);
    }

    @Override
    public void run() {
        WaveformResult result = new WaveformResult(canceller);
        // A non-positive interval or count, or a failed BASS init, fails at once with samples
        // still null.
        if (sampleInterval <= 0 || sampleCount <= 0 || (!BassInitHelper.init())) {
            postProgress(WaveformCallback.DECODE_FAILED, result);
            return;
        }
        int stream = 0;
        try {
            stream = BASS.BASS_StreamCreateFile(audioItem.path, 0L, 0L, BASS.BASS_STREAM_DECODE);
            float duration = BassInitHelper.getDuration(stream);
            if (duration <= 0) {
                duration = audioItem.duration; // 无法通过Bass获取时长则取AudioItem中的时长
            }
            if (duration <= 0) {
                postProgress(WaveformCallback.DECODE_FAILED, result);
                return;
            }
            // Duration is in milliseconds, and count adds one slot for the partial tail, e.g.
            // 180000 ms at 0.5 s per sample gives 360 + 1 = 361 entries.
            float total = duration / 1000;
            int count = (int) (total / sampleInterval) + 1;
            float[] samples = result.samples = new float[count];
            if (!BassError.isHandleValid(stream)) { // 无法解码则伪造波形图数据
                Arrays.fill(samples, 0.15f);
                postProgress(WaveformCallback.DECODE_FAILED, result);
                return;
            }
            if (audioItem.bpm == 0) { // 测算节奏
                float bpm = 0;
                int seconds = (int) total;
                if (seconds > 1) {
                    // The analysis window starts at second min(seconds, 10) and runs up to 60 s
                    // further, e.g. a 180 s track is analysed from 10 s to 70 s. The packed value
                    // limits results to 30–200 BPM, and a negative return is stored as 0.
                    int bpmSecond = Math.min(seconds, 10);
                    bpm = BASS_FX.BASS_FX_BPM_DecodeGet(stream, bpmSecond, Math.min(seconds, bpmSecond + 60), BASS.Utils.MAKELONG(30, 200), 2, null, null);
                    if (bpm < 0) {
                        bpm = 0;
                    }
                }
                // Writing the tempo back to the item lets a later load of it skip detection.
                audioItem.bpm = bpm;
                result.bpm = bpm;
            } else {
                result.bpm = audioItem.bpm;
            }
            // Posted with the tempo set while every sample is still zero.
            postProgress(WaveformCallback.FADE_ANIM, result);
            // Rewinds so the first slot covers time zero.
            BassInitHelper.seekTo(stream, 0);
            int step = 1;
            // step spaces progress posts so about sampleCount updates go out, e.g. 361 slots with
            // sampleCount 100 gives step 3, with a post after slots 2, 5, 8 and so on.
            if (sampleCount < count) {
                step = count / sampleCount;
            }
            int i = 0;
            // Stops at the last slot, when the decode stream ends, or once the task is cancelled;
            // slots not reached stay zero.
            while (i < count && BASS.BASS_ChannelIsActive(stream) != BASS.BASS_ACTIVE_STOPPED && (!canceller.isDone())) {
                samples[i] = getChannelLevel(stream, sampleInterval);
                if (i % step == step - 1) {
                    postProgress(WaveformCallback.DECODE_PROGRESS, result);
                }
                i++;
            }
            // Also posted after cancellation; WaveformManager discards it because the shared
            // canceller is done.
            postProgress(WaveformCallback.DECODE_DONE, result);
        } catch (Exception | OutOfMemoryError e) {
            Logger.error(getClass().getSimpleName(), e);
            postProgress(WaveformCallback.DECODE_FAILED, result);
        } finally {
            if (BassError.isHandleValid(stream)) {
                BASS.BASS_StreamFree(stream);
            }
        }
    }

    /**
     * Returns the mono peak level over the next length seconds mapped to 0..1, or 0 if BASS
     * reports failure. log10(level)+1 keeps only the top decade, so level 0.1 maps to 0 and 1 maps
     * to 1. Values above 0.3 are squared, e.g. level 0.5 gives 0.699, then 0.489.
     */
    public final float getChannelLevel(int channel, float length) {
        float value = 0;
        if (BASS.BASS_ChannelGetLevelEx(channel, levelBuffer, length, BASS.BASS_LEVEL_MONO)) {
            float field = levelBuffer[0];
            value = field > 0 ? (float) (Math.log10(field) + 1) : field;
            value = MathUtils.clamp(value, 0, 1);
            if (value > 0.3f) {
                value *= value;
            }
        }
        return value;
    }
}
