package app.playqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prisario.mix.data.AudioItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayQueueTest {

    private static List<AudioItem> items(int count) {
        List<AudioItem> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AudioItem item = new AudioItem();
            item.id = i + 1;
            item.sequence = i + 1;
            item.path = "/music/" + i + ".mp3";
            list.add(item);
        }
        return list;
    }

    private static AudioPlayerQueue<AudioItem> queue(PlayMode<AudioItem> mode, List<AudioItem> list, int cursor) {
        AudioPlayerQueue<AudioItem> queue = new AudioPlayerQueue<>(new ItemComparator<>(), mode);
        queue.setQueue(list, cursor);
        return queue;
    }

    @Test
    public void sequentialLoopModesPickTheNextTrack() {
        List<AudioItem> list = items(3);
        // 1, loop all: the end wraps to the start and playback goes on
        AudioPlayerQueue<AudioItem> all = queue(PlayMode.create(1, 1), list, 2);
        assertTrue(all.next(true).succeeded);
        assertEquals(0, all.cursor);
        assertEquals(2, all.mode.previous(list, 0).index);
        // 2, loop off: steps on, and stops after the last track
        AudioPlayerQueue<AudioItem> off = queue(PlayMode.create(1, 2), list, 1);
        assertTrue(off.next(true).succeeded);
        assertEquals(2, off.cursor);
        assertFalse(off.next(true).succeeded);
        // 0, loop single: the track repeats when it ends; the next button still steps on
        AudioPlayerQueue<AudioItem> single = queue(PlayMode.create(1, 0), list, 1);
        assertTrue(single.next(true).succeeded);
        assertEquals(1, single.cursor);
        single.next(false);
        assertEquals(2, single.cursor);
        // 3, single off: stops after the track
        AudioPlayerQueue<AudioItem> once = queue(PlayMode.create(1, 3), list, 1);
        assertFalse(once.next(true).succeeded);
        assertEquals(1, once.cursor);
    }

    @Test
    public void playNextTrackComesFirstThenTheLoopModeHolds() {
        for (PlayMode<AudioItem> mode : Arrays.asList(PlayMode.<AudioItem>create(1, 0), PlayMode.<AudioItem>create(0, 0))) {
            List<AudioItem> list = items(4);
            AudioPlayerQueue<AudioItem> queue = queue(mode, list, 1);
            // as the item menu's "play next" does it
            AudioItem copy = list.get(3).copy();
            copy.sequence = 100;
            queue.queue.add(queue.cursor + 1, copy);
            queue.mode.onAddedForNext(queue.queue, Collections.singletonList(copy), queue.cursor, queue.current);
            queue.next(true);
            assertSame(copy, queue.current);
            queue.next(true);
            assertSame(copy, queue.current);
        }
    }

    @Test
    public void shufflePlaysEveryTrackOnceARoundAndGoesBack() {
        List<AudioItem> list = items(6);
        AudioPlayerQueue<AudioItem> queue = queue(PlayMode.create(0, 1), list, 2);
        assertSame(list.get(2), queue.current);
        List<AudioItem> played = new ArrayList<>();
        played.add(queue.current);
        for (int i = 0; i < 5; i++) {
            assertTrue(queue.next(true).succeeded);
            played.add(queue.current);
        }
        assertEquals(new HashSet<>(list), new HashSet<>(played));
        assertSame(played.get(4), list.get(queue.mode.previous(queue.queue, queue.cursor).index));
        // 2, loop off: a shuffled round plays every track once, then stops
        AudioPlayerQueue<AudioItem> off = queue(PlayMode.create(0, 2), list, 2);
        for (int i = 0; i < 5; i++) {
            assertTrue(off.next(true).succeeded);
        }
        assertFalse(off.next(true).succeeded);
        // the next call starts a new round, which plays through and stops again
        for (int i = 0; i < 6; i++) {
            assertTrue(off.next(true).succeeded);
        }
        assertFalse(off.next(true).succeeded);
    }

    @Test
    public void removingTracksKeepsTheCurrentOne() {
        List<AudioItem> list = items(5);
        AudioPlayerQueue<AudioItem> queue = queue(PlayMode.create(1, 1), list, 4);
        AudioPlayerQueue.QueueResult result = queue.removeMatching(new ContainsFilter(Arrays.asList(list.get(1), list.get(2))));
        assertTrue(result.queueChanged);
        assertFalse(result.dataChanged);
        assertEquals(2, queue.cursor);
        assertSame(list.get(4), queue.current);
        // each removed track before the current one moves the cursor back, up to the first place
        AudioPlayerQueue<AudioItem> front = queue(PlayMode.create(1, 1), list, 3);
        assertFalse(front.removeMatching(new ContainsFilter(list.subList(0, 3))).dataChanged);
        assertEquals(0, front.cursor);
        assertSame(list.get(3), front.current);
        // removing the current track itself reports a new current one
        assertTrue(queue.removeMatching(new IndexFilter(2)).dataChanged);
        assertEquals(Arrays.asList(list.get(0), list.get(3)), queue.queue);
    }

    @Test
    public void settingTheSameListOnlyMovesTheCursor() {
        List<AudioItem> list = items(3);
        AudioPlayerQueue<AudioItem> queue = queue(PlayMode.create(1, 1), list, 0);
        assertFalse(queue.setQueue(new ArrayList<>(list), 2).queueChanged);
        assertSame(list.get(2), queue.current);
        // another list replaces it; an index out of range starts at the first track
        assertTrue(queue.setQueue(items(2), 7).queueChanged);
        assertEquals(0, queue.cursor);
        assertEquals(2, queue.queue.size());
    }
}
