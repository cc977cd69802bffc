package app.dj.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoopPlaybackTest {

    /** A deck that plays at a set position and records the loop's jumps. */
    static class Deck extends LoopController {
        int time;
        final List<Integer> jumps = new ArrayList<>();

        Deck() {
            super(null);
        }

        @Override
        public int getCurrentTime() {
            return time;
        }

        @Override
        public boolean isLoopAllowed() {
            return true;
        }

        @Override
        public void setLoopPosition(int position, boolean start) {
            jumps.add(position);
        }
    }

    @Test
    public void loopOutLoopsTheMarkedSpanAtTheLongestLevelThatFits() {
        Deck deck = new Deck();
        LoopPlayback loop = new LoopPlayback(0, deck);
        // loop in, as the deck panel sets it
        deck.time = 2100;
        loop.loopState.startTime = loop.currentRoundedTime();
        // under 500 ms marked: no loop
        deck.time = 2400;
        loop.updateLoop();
        assertFalse(loop.loopState.looping);
        // loop out at 3740, rounded to 3500: 1500 ms marked, the longest level within it is "2" (1000 ms)
        deck.time = 3740;
        loop.updateLoop();
        assertTrue(loop.loopState.looping);
        assertEquals(3500, loop.loopState.endTime);
        assertEquals(4, loop.loopState.loopIndex);
        // reaching the end jumps back to the start
        loop.onTick(3400);
        loop.onTick(3500);
        assertEquals(Collections.singletonList(2000), deck.jumps);
        // pressed again: the loop ends and both points are cleared
        loop.updateLoop();
        assertFalse(loop.loopState.looping);
        assertEquals(-1, loop.loopState.startTime);
        assertEquals(-1, loop.loopState.endTime);
    }
}
