/*
 * Capture loop for EncodingRecorder, run at audio priority. Under the recorder's lock it waits
 * while the state is STATE_INITIAL and posts progress once per elapsed second; outside the lock it
 * reads PCM, applies the volume and writes the audio to the encoder. On STATE_STOP or
 * STATE_RELEASE it closes the encoder, stops and releases the AudioRecord and exits, posting
 * RECORD_FINISHED only for STATE_STOP.
 */
package app.dj.recorder;

import android.media.AudioRecord;
import android.os.Message;
import android.os.Process;

import com.prisario.audio.AudioCodec;

public class RecordThread extends Thread {
    public final EncodingRecorder recorder;
    public final AudioRecord audioRecord;
    public final long codecHandle;
    public final byte[] buffer;

    public RecordThread(EncodingRecorder recorder, AudioRecord audioRecord, long codecHandle, byte[] buffer) {
        super();
        this.recorder = recorder;
        this.audioRecord = audioRecord;
        this.codecHandle = codecHandle;
        this.buffer = buffer;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

        final EncodingRecorder recorder = this.recorder;
        final AudioRecord audioRecord = this.audioRecord;
        final long codecHandle = this.codecHandle;
        final byte[] buffer = this.buffer;

        while (true) {
            int length;
            int state;
            synchronized (recorder.lock) {
                while (recorder.state == EncodingRecorder.STATE_INITIAL) {
                    // 等待开始录音
                    try {
                        recorder.lock.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The state is copied while locked, so the rest of the iteration acts on one
                // value.
                state = recorder.state;
                if (state != EncodingRecorder.STATE_STOP && state != EncodingRecorder.STATE_RELEASE) { // 正在录制状态
                    long second = recorder.elapsedMillis / 1000;
                    // e.g. elapsedMillis 2500 gives second 2, which is posted once; the next post
                    // comes when elapsedMillis passes 3000.
                    if (recorder.lastSecond != second) { // 一秒更新一次
                        recorder.lastSecond = second;
                        Message.obtain(recorder.handler, AbstractRecorder.RECORD_PROGRESS, recorder.elapsedMillis).sendToTarget();
                    }
                }
            }
            if (state == EncodingRecorder.STATE_STOP || state == EncodingRecorder.STATE_RELEASE) {
                // 结束录音：关闭编码器和录音
                AudioCodec.flush(codecHandle);
                AudioCodec.close(codecHandle);
                audioRecord.stop();
                audioRecord.release();
                if (state == EncodingRecorder.STATE_STOP) {
                    // arg1 carries the elapsed milliseconds and obj the output path, which
                    // AbstractRecorder.handleMessage reads.
                    Message.obtain(recorder.handler, AbstractRecorder.RECORD_FINISHED, recorder.elapsedMillis, 0, recorder.outputPath).sendToTarget();
                }
                break;
            }
            length = audioRecord.read(buffer, 0, buffer.length);
            if (length > 0) {
                // length/4 converts bytes to stereo 16-bit frames, e.g. 4096 bytes is 1024 frames,
                // and 1024*1000/44100 is about 23.2 ms. The compound assignment truncates the sum
                // to int.
                recorder.elapsedMillis += (length / 4 * 1000f / 44100);
                if (recorder.volume != 1f) {
                    for (int i = 0; i < length; i += 2) {
                        // Rebuilds a little-endian 16-bit sample from the byte pair, scales it and
                        // clamps it to the short range before writing it back.
                        short sample = (short) (((buffer[i + 1] & 0xffff) << 8) | buffer[i] & 0xff);
                        double amplified = sample * recorder.volume;
                        if (amplified > Short.MAX_VALUE) {
                            amplified = Short.MAX_VALUE;
                        } else if (amplified < Short.MIN_VALUE) {
                            amplified = Short.MIN_VALUE;
                        }
                        sample = (short) amplified;
                        buffer[i + 1] = (byte) ((sample & 0xff00) >> 8);
                        buffer[i] = (byte) (sample & 0xff);
                    }
                }
                // The count passed is in stereo frames, not bytes.
                AudioCodec.write(codecHandle, buffer, length / 4);
            }
        }

    }
}
