/*
 * Checks how library and ringtone events reach registered listeners. Screen records every event it
 * receives through either listener interface. A post made on a worker thread must not arrive until
 * the Robolectric main looper is idled, which shows that delivery is queued onto the main thread.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.audio.clip.PlaylistManager;
import app.audio.data.MusicEventListener;
import app.model.PlaylistChangedEvent;
import app.platform.ActivityTracker;
import app.ringtone.dialog.EventDialogListener;
import app.ringtone.event.MediaUpdatedEvent;

@RunWith(RobolectricTestRunner.class)
public class EventDeliveryTest {

    static class Screen implements MusicEventListener, EventDialogListener {
        final List<Object> events = new ArrayList<>();

        @Override
        public void onMusicChanged() {
        }

        @Override
        public void onMusicEvent(Object event) {
            events.add(event);
        }

        @Override
        public void onEvent(Object event) {
            events.add(event);
        }

        @Override
        public void onRefresh() {
        }
    }

    @Before
    public void freshBuses() {
        ActivityTracker.getInstance().register(RuntimeEnvironment.getApplication(), null);
        // Reset so that each test gets new managers with empty listener lists.
        AudioDataManager.instance = null;
        PlaylistManager.instance = null;
    }

    /**
     * Joining makes sure the post has been made before the test asserts that nothing has arrived
     * yet.
     */
    private static void postFromAWorker(Runnable post) throws InterruptedException {
        Thread worker = new Thread(post);
        worker.start();
        worker.join();
    }

    @Test
    public void aLibraryEventReachesEveryRegisteredScreenButItsSenderOnTheMainThread() throws InterruptedException {
        final AudioDataManager library = AudioDataManager.getInstance();
        Screen list = new Screen();
        Screen selection = new Screen();
        // list goes on the regular listener list and selection on the separate selection list.
        library.listeners.add(list);
        library.selectionListeners.add(selection);
        Object event = new PlaylistChangedEvent();
        // Posted from the test thread, which is the main looper thread under Robolectric. The
        // assertions that follow show the event arrives without idling the looper: selection
        // receives it, and list, the sender, is skipped.
        library.postEventFrom(event, list);
        assertEquals(Collections.emptyList(), list.events);
        assertEquals(Collections.singletonList(event), selection.events);

        final Object later = new PlaylistChangedEvent();
        postFromAWorker(new Runnable() {
            @Override
            public void run() {
                library.post(later);
            }
        });
        // Nothing has arrived yet, because the worker's post is still waiting in the main queue.
        assertTrue(list.events.isEmpty());
        // Runs the queued main-thread work, which delivers the later event to list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(later), list.events);
    }

    @Test
    public void aRingtoneEventReachesTheRegisteredScreensOnTheMainThread() throws InterruptedException {
        Screen screen = new Screen();
        PlaylistManager.getInstance().listeners.add(screen);
        final Object event = new MediaUpdatedEvent();
        postFromAWorker(new Runnable() {
            @Override
            public void run() {
                PlaylistManager.getInstance().notifyEvent(event);
            }
        });
        // Nothing has arrived yet, because the notification from the worker is still queued on the
        // main thread.
        assertTrue(screen.events.isEmpty());
        // Idling the main looper delivers the event to the registered screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(event), screen.events);
    }
}
