/*
 * Feeds BPM values into BpmStatistics and checks two things: the most frequent value is the
 * average of the fullest bucket, and isAllowed turns false once enough values have been added.
 */
package com.prisario.audio.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BpmStatisticsTest {

    @Test
    public void theFullestBucketGivesItsAverageUntilTheLimit() {
        // Two constructor arguments are given here. In this test, isAllowed is still true after
        // three values and false after the fourth.
        BpmStatistics statistics = new BpmStatistics(5, 4);
        // An empty statistics object reports 0.
        assertEquals(0f, statistics.getMostFrequentlyBpm(), 0f);
        // 119 and 121.5 both round to the bucket 120, 90 stands alone
        statistics.addBpm(119f);
        statistics.addBpm(90f);
        statistics.addBpm(121.5f);
        // Worked value: (119 + 121.5) / 2 = 120.25. The bucket holding 90 has only one value, so
        // it loses.
        assertEquals(120.25f, statistics.getMostFrequentlyBpm(), 1e-4f);
        assertTrue(statistics.isAllowed());
        statistics.addBpm(60f);
        // The fourth value, 60, is what turns isAllowed false.
        assertFalse(statistics.isAllowed());
    }
}
