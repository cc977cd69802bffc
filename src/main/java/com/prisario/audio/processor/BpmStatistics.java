/*
 * Picks the most likely tempo from many noisy readings. addBpm files each reading in a bucket of
 * width mThreshold, and getMostFrequentlyBpm returns the average of the fullest bucket. isAllowed
 * only reports whether mMaxBpmCount readings have been reached; addBpm does not check it, so the
 * caller must.
 */
package com.prisario.audio.processor;

import android.util.SparseArray;

public class BpmStatistics {
    private final int mThreshold;
    private final int mMaxBpmCount;
    private final SparseArray<BpmCounter> mCache;
    private int mTotalCount;

    public BpmStatistics(int mThreshold, int mMaxBpmCount) {
        this.mThreshold = mThreshold;
        this.mMaxBpmCount = mMaxBpmCount;
        this.mCache = new SparseArray<>();
    }

    public void addBpm(float bpm) {
        // Rounds to the nearest multiple of mThreshold using float division. With threshold 5,
        // 122.4 gives 24.48, which rounds to 24 and key 120, while 123 gives 24.6 and key 125.
        final int key = Math.round(bpm / mThreshold) * mThreshold;
        BpmCounter counter = mCache.get(key);
        if (counter == null) {
            counter = new BpmCounter();
            mCache.put(key, counter);
        }
        counter.add(bpm);
        mTotalCount++;
    }

    public float getMostFrequentlyBpm() {
        final int count = mCache.size();
        if (count == 0) {
            return 0;
        }
        BpmCounter max = mCache.valueAt(0);
        for (int i = 1; i < count; i++) {
            BpmCounter other = mCache.valueAt(i);
            if (max.mCount < other.mCount) {
                max = other;
            } else if (max.mCount == other.mCount && max.mTotalBpm < other.mTotalBpm) {
                max = other;
            }
        }
        return max.getAverageBpm();
    }

    public boolean isAllowed() {
        return mTotalCount < mMaxBpmCount;
    }

    public final class BpmCounter {
        private int mCount;
        private float mTotalBpm;

        public void add(float bpm) {
            mTotalBpm += bpm;
            mCount++;
        }

        public float getAverageBpm() {
            return mCount == 0 ? 0 : mTotalBpm / mCount;
        }

    }

}
