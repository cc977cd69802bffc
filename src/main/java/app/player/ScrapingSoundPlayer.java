/*
 * Holds state for scratch sounds: four asset names, a random source, a name-to-stream map and the
 * last active channel. Any message sent to pauseHandler pauses that channel on the main thread, if
 * its handle is valid, and then zeroes it; releaseAll frees every cached stream and empties the
 * map.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.un4seen.bass.BASS;
import com.un4seen.bass.helper.BassError;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ScrapingSoundPlayer {
    public static final String[] SCRAPING_SOUNDS = {"disc_scraping_1.mp3", "disc_scraping_2.mp3", "disc_scraping_3.mp3", "disc_scraping_4.mp3"};
    public final Random random = new Random();
    public final Map<String, Integer> streamIds = new HashMap<>();
    public final Handler pauseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (BassError.isHandleValid(activeChannel)) {
                BASS.BASS_ChannelPause(activeChannel);
                activeChannel = 0;
            }
        }
    };
    public int activeChannel;

    public void releaseAll() {
        for (Integer streamId : this.streamIds.values()) {
            BASS.BASS_StreamFree(streamId);
        }
        this.streamIds.clear();
    }
}
