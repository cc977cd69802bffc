package testing;

import android.media.AudioRecord;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's microphone for recording tests (use with @Config(shadows = ShadowMicrophone.class)): Robolectric's own
 * AudioRecord shadow gives a minimum buffer that ignores the channel count (22050 bytes for 44.1 kHz stereo, not a
 * whole number of frames, so the constructor refuses it). This one gives 100 ms of frames, and its reads return
 * silence in real time, as a microphone does.
 */
@Implements(AudioRecord.class)
public class ShadowMicrophone {
    @RealObject
    AudioRecord record;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return sampleRate / 10 * channelCount * 2;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
        Arrays.fill(data, offset, offset + size, (byte) 0);
        int frameBytes = record.getChannelCount() * 2;
        try {
            Thread.sleep(size / frameBytes * 1000L / record.getSampleRate());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
