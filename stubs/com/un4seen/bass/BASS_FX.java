// Stand-in for the BASS_FX add-on (com.un4seen.bass.BASS_FX): tempo streams over a decoding stream,
// the BFX effect types with their parameter holders (kept by BASS), and a BPM detector over the decoded samples.
package com.un4seen.bass;

import standin.audio.Pcm;

public class BASS_FX {
    public static final int BASS_FX_FREESOURCE = 0x10000;
    public static final int BASS_ATTRIB_TEMPO = 0x10000;
    public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;
    public static final int BASS_ATTRIB_TEMPO_FREQ = 0x10002;

    public static final int BASS_FX_BFX_ROTATE = 0x10000;
    public static final int BASS_FX_BFX_VOLUME = 0x10003;
    public static final int BASS_FX_BFX_PEAKEQ = 0x10004;
    public static final int BASS_FX_BFX_DAMP = 0x10008;
    public static final int BASS_FX_BFX_AUTOWAH = 0x10009;
    public static final int BASS_FX_BFX_PHASER = 0x1000b;
    public static final int BASS_FX_BFX_CHORUS = 0x1000d;
    public static final int BASS_FX_BFX_BQF = 0x10013;
    public static final int BASS_FX_BFX_ECHO4 = 0x10014;

    public static final int BASS_BFX_CHANALL = -1;
    public static final int BASS_BFX_BQF_BANDPASS = 2;
    public static final int BASS_BFX_BQF_NOTCH = 4;

    public static class BASS_BFX_ROTATE {
        public float fRate;
        public int lChannel;
    }

    public static class BASS_BFX_VOLUME {
        public int lChannel;
        public float fVolume;
    }

    public static class BASS_BFX_PEAKEQ {
        public int lBand;
        public float fBandwidth;
        public float fCenter;
        public float fGain;
        public int lChannel;
    }

    public static class BASS_BFX_DAMP {
        public float fTarget;
        public float fQuiet;
        public float fRate;
        public float fGain;
        public float fDelay;
        public int lChannel;
    }

    public static class BASS_BFX_AUTOWAH {
        public float fDryMix;
        public float fWetMix;
        public float fFeedback;
        public float fRate;
        public float fRange;
        public float fFreq;
        public int lChannel;
    }

    public static class BASS_BFX_PHASER {
        public float fDryMix;
        public float fWetMix;
        public float fFeedback;
        public float fRate;
        public float fRange;
        public float fFreq;
        public int lChannel;
    }

    public static class BASS_BFX_CHORUS {
        public float fDryMix;
        public float fWetMix;
        public float fFeedback;
        public float fRate;
        public int lChannel;
    }

    public static class BASS_BFX_BQF {
        public int lFilter;
        public float fCenter;
        public float fGain;
        public float fBandwidth;
        public int lChannel;
    }

    public static class BASS_BFX_ECHO4 {
        public float fDryMix;
        public float fWetMix;
        public float fFeedback;
        public float fDelay;
        public boolean bStereo;
        public int lChannel;
    }

    /** A playable stream over a decoding stream; its position is in the source's terms. */
    public static int BASS_FX_TempoCreate(int chan, int flags) {
        synchronized (BASS.class) {
            BASS.Channel source = BASS.channel(chan);
            if (source == null || !source.decoding()) {
                BASS.setError(source == null ? BASS.BASS_ERROR_HANDLE : BASS.BASS_ERROR_DECODE);
                return 0;
            }
            return BASS.add(source.pcm, flags, source);
        }
    }

    /**
     * Tempo between startSec and endSec: the autocorrelation of an onset envelope (rises of the RMS
     * over 10 ms frames, 5 ms apart), its best lag within the BPM range of minMaxBPM (low word min,
     * high word max). The stream stays open for its caller, which reads it on afterwards.
     */
    public static float BASS_FX_BPM_DecodeGet(int chan, double startSec, double endSec, int minMaxBPM, int flags, Object proc, Object user) {
        BASS.Channel ch = BASS.channel(chan);
        if (ch == null) {
            return -1;
        }
        Pcm pcm = ch.pcm;
        int rate = pcm.sampleRate;
        int hop = Math.max(1, rate / 200);
        int from = (int) Math.max(0, startSec * rate);
        int n = ((int) Math.min(pcm.frames(), endSec * rate) - from - hop) / hop;
        int minLag = Math.max(1, (int) (60.0 * rate / ((minMaxBPM >>> 16) * hop)));
        int maxLag = Math.min(n / 2, (int) Math.ceil(60.0 * rate / ((minMaxBPM & 0xffff) * hop)));
        if (maxLag <= minLag) {
            BASS.setError(BASS.BASS_ERROR_ILLPARAM);
            return -1;
        }
        double[] onset = new double[n];
        double previous = 0, mean = 0;
        // frames of two hops: a click shorter than a hop still lies whole in one of them, whatever its phase
        for (int i = 0; i < n; i++) {
            double energy = 0;
            for (int f = from + i * hop, end = f + 2 * hop; f < end; f++) {
                float v = pcm.mono(f);
                energy += v * v;
            }
            energy = Math.sqrt(energy / (2 * hop));
            onset[i] = Math.max(0, energy - previous);
            previous = energy;
            mean += onset[i] / n;
        }
        for (int i = 0; i < n; i++) {
            onset[i] -= mean;
        }
        double[] acf = new double[maxLag + 2];
        for (int lag = minLag - 1; lag <= maxLag + 1; lag++) {
            double sum = 0;
            for (int i = 0; i + lag < n; i++) {
                sum += onset[i] * onset[i + lag];
            }
            acf[lag] = sum / (n - lag);
        }
        // A beat's lag rarely falls on a whole hop: its score is spread over two or three lags, so
        // each lag is scored with its neighbours. Multiples of the beat score about as high: the
        // shortest lag near the top is the beat, at its peak.
        double[] score = new double[maxLag + 1];
        double max = 0;
        for (int lag = minLag; lag <= maxLag; lag++) {
            score[lag] = acf[lag - 1] + acf[lag] + acf[lag + 1];
            max = Math.max(max, score[lag]);
        }
        if (max <= 0) {
            return 0;
        }
        int best = minLag;
        while (score[best] < 0.9 * max) {
            best++;
        }
        while (best < maxLag && score[best + 1] > score[best]) {
            best++;
        }
        // the lag in fractions of a hop: the centre of the positive scores around the peak
        double weight = 0, sum = 0;
        for (int lag = best - 1; lag <= best + 1; lag++) {
            weight += Math.max(0, acf[lag]);
            sum += lag * Math.max(0, acf[lag]);
        }
        double period = sum / weight;
        return (float) (60.0 * rate / (period * hop));
    }
}
