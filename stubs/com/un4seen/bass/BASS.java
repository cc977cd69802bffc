// Stand-in for the BASS audio engine (com.un4seen.bass.BASS). Streams are decoded from WAV or MP3 files
// (standin.audio.Pcm); output is silent. A playing channel's position follows
// android.os.SystemClock.uptimeMillis() and its tempo; lengths, levels and FFT data come from the samples.
package com.un4seen.bass;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import standin.audio.Pcm;

public class BASS {
    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_ERROR_ILLPARAM = 20;
    public static final int BASS_ERROR_NOPLAY = 24;
    public static final int BASS_ERROR_DECODE = 38;
    public static final int BASS_ERROR_FILEFORM = 41;
    public static final int BASS_ERROR_ENDED = 45;

    public static final int BASS_SAMPLE_LOOP = 4;
    public static final int BASS_STREAM_DECODE = 0x200000;
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_ATTRIB_VOL = 2;
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_SETPOS = 11;
    public static final int BASS_DATA_FFT256 = 0x80000000;
    public static final int BASS_DATA_FLOAT = 0x40000000;
    public static final int BASS_LEVEL_MONO = 1;
    public static final int BASS_FX_DX8_PARAMEQ = 7;
    public static final int BASS_FX_DX8_REVERB = 8;
    public static final int BASS_FX_VOLUME = 9;

    public static class FloatValue {
        public float value;
    }

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public static class Utils {
        public static int MAKELONG(int low, int high) {
            return low & 0xffff | high << 16;
        }
    }

    public static class BASS_DX8_PARAMEQ {
        public float fCenter;
        public float fBandwidth;
        public float fGain;
    }

    public static class BASS_DX8_REVERB {
        public float fReverbMix;
    }

    public static class BASS_FX_VOLUME_PARAM {
        public float fTarget;
        public float fCurrent;
        public float fTime;
        public int lCurve;
    }

    static final class Channel {
        final int handle;
        final Pcm pcm;
        int flags;
        /** The decoding stream under a tempo stream. */
        Channel source;
        int state = BASS_ACTIVE_STOPPED;
        /** Position in frames at the time {@link #since}. */
        long frame;
        long since;
        final Map<Integer, Float> attribs = new HashMap<>();
        /** Sync handle to {type, proc, user}. */
        final Map<Integer, Object[]> syncs = new HashMap<>();

        Channel(int handle, Pcm pcm, int flags) {
            this.handle = handle;
            this.pcm = pcm;
            this.flags = flags;
        }

        boolean decoding() {
            return (flags & BASS_STREAM_DECODE) != 0;
        }

        int frameBytes() {
            return pcm.channels * 2;
        }
    }

    static final Map<Integer, Channel> channels = new HashMap<>();
    /** FX handle to {channel, type, kept parameters}. */
    static final Map<Integer, Object[]> effects = new HashMap<>();
    static final ThreadLocal<Integer> error = new ThreadLocal<>();
    static int lastHandle;
    static boolean initialized;
    static Handler handler;

    static void setError(int code) {
        error.set(code);
    }

    static synchronized Channel channel(int handle) {
        Channel ch = channels.get(handle);
        setError(ch == null ? BASS_ERROR_HANDLE : BASS_OK);
        return ch;
    }

    static synchronized int add(Pcm pcm, int flags, Channel source) {
        Channel ch = new Channel(++lastHandle, pcm, flags);
        ch.source = source;
        if (source != null) {
            ch.frame = source.frame;
        }
        channels.put(ch.handle, ch);
        setError(BASS_OK);
        return ch.handle;
    }

    /**
     * device, freq and flags are ignored here and no output device is opened. As in BASS, only a
     * repeated call fails, with BASS_ERROR_ALREADY.
     */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized) {
            setError(BASS_ERROR_ALREADY);
            return false;
        }
        initialized = true;
        setError(BASS_OK);
        return true;
    }

    public static int BASS_ErrorGetCode() {
        Integer code = error.get();
        return code == null ? BASS_OK : code;
    }

    /**
     * offset and length are ignored here, so the whole file is always decoded. BASS instead starts
     * at offset and reads length bytes, with 0 meaning the rest of the file. This stub also does
     * not check that BASS_Init succeeded first, where BASS fails with BASS_ERROR_INIT.
     */
    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        try {
            return add(Pcm.decode(file), flags, null);
        } catch (FileNotFoundException e) {
            setError(BASS_ERROR_FILEOPEN);
        } catch (Exception e) {
            setError(BASS_ERROR_FILEFORM);
        }
        return 0;
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        Channel ch = channel(handle);
        if (ch != null) {
            free(ch);
        }
        return ch != null;
    }

    static void free(Channel ch) {
        channels.remove(ch.handle);
        if (handler != null) {
            handler.removeCallbacksAndMessages(ch);
        }
        for (Iterator<Object[]> it = effects.values().iterator(); it.hasNext(); ) {
            if (it.next()[0] == ch) {
                it.remove();
            }
        }
        if (ch.source != null && (ch.flags & BASS_FX.BASS_FX_FREESOURCE) != 0) {
            free(ch.source);
        }
    }

    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel ch = channel(handle);
        if (ch == null || ch.decoding()) {
            setError(ch == null ? BASS_ERROR_HANDLE : BASS_ERROR_DECODE);
            return false;
        }
        update(ch);
        if (restart) {
            ch.frame = 0;
        } else {
            ch.frame = position(ch);
        }
        ch.since = SystemClock.uptimeMillis();
        ch.state = BASS_ACTIVE_PLAYING;
        schedule(ch);
        return true;
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        Channel ch = channel(handle);
        if (ch == null) {
            return false;
        }
        update(ch);
        if (ch.state != BASS_ACTIVE_PLAYING) {
            setError(ch.decoding() ? BASS_ERROR_DECODE : BASS_ERROR_NOPLAY);
            return false;
        }
        ch.frame = position(ch);
        ch.state = BASS_ACTIVE_PAUSED;
        schedule(ch);
        return true;
    }

    public static synchronized int BASS_ChannelIsActive(int handle) {
        Channel ch = channel(handle);
        if (ch == null) {
            return BASS_ACTIVE_STOPPED;
        }
        if (ch.decoding()) {
            return ch.frame < ch.pcm.frames() ? BASS_ACTIVE_PLAYING : BASS_ACTIVE_STOPPED;
        }
        update(ch);
        return ch.state;
    }

    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Channel ch = channel(handle);
        if (ch == null) {
            return false;
        }
        update(ch);
        ch.frame = position(ch);
        ch.since = SystemClock.uptimeMillis();
        ch.attribs.put(attrib, value);
        schedule(ch);
        return true;
    }

    public static synchronized boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatValue value) {
        Channel ch = channel(handle);
        if (ch != null) {
            value.value = attribute(ch, attrib);
        }
        return ch != null;
    }

    static float attribute(Channel ch, int attrib) {
        Float value = ch.attribs.get(attrib);
        if (value != null) {
            return value;
        }
        return attrib == BASS_FX.BASS_ATTRIB_TEMPO_FREQ ? ch.pcm.sampleRate : attrib == BASS_ATTRIB_VOL ? 1 : 0;
    }

    public static synchronized int BASS_ChannelFlags(int handle, int flags, int mask) {
        Channel ch = channel(handle);
        if (ch == null) {
            return -1;
        }
        ch.flags = ch.flags & ~mask | flags & mask;
        return ch.flags;
    }

    /**
     * param is ignored here. Only END and SETPOS syncs are ever fired (see fire), always with data
     * 0, where BASS also fires other sync types such as position syncs.
     */
    public static synchronized int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel ch = channel(handle);
        if (ch == null) {
            return 0;
        }
        ch.syncs.put(++lastHandle, new Object[]{type, proc, user});
        return lastHandle;
    }

    public static synchronized boolean BASS_ChannelRemoveSync(int handle, int sync) {
        Channel ch = channel(handle);
        boolean removed = ch != null && ch.syncs.remove(sync) != null;
        setError(removed ? BASS_OK : BASS_ERROR_HANDLE);
        return removed;
    }

    /**
     * priority is ignored, and the effect never changes the sound in this stub. It only keeps the
     * parameters passed to BASS_FXSetParameters, where BASS applies the effect to the channel's
     * output.
     */
    public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
        Channel ch = channel(handle);
        if (ch == null) {
            return 0;
        }
        effects.put(++lastHandle, new Object[]{ch, type, null});
        return lastHandle;
    }

    public static synchronized boolean BASS_ChannelRemoveFX(int handle, int fx) {
        Object[] effect = effects.get(fx);
        boolean removed = effect != null && effect[0] == channels.get(handle) && effects.remove(fx) != null;
        setError(removed ? BASS_OK : BASS_ERROR_HANDLE);
        return removed;
    }

    public static synchronized boolean BASS_FXSetParameters(int fx, Object params) {
        Object[] effect = effects.get(fx);
        if (effect == null) {
            setError(BASS_ERROR_HANDLE);
            return false;
        }
        try {
            Object kept = params.getClass().getDeclaredConstructor().newInstance();
            copyFields(params, kept);
            effect[2] = kept;
        } catch (ReflectiveOperationException e) {
            setError(BASS_ERROR_ILLPARAM);
            return false;
        }
        setError(BASS_OK);
        return true;
    }

    public static synchronized boolean BASS_FXGetParameters(int fx, Object params) {
        Object[] effect = effects.get(fx);
        if (effect == null || effect[2] != null && effect[2].getClass() != params.getClass()) {
            setError(effect == null ? BASS_ERROR_HANDLE : BASS_ERROR_ILLPARAM);
            return false;
        }
        if (effect[2] != null) {
            copyFields(effect[2], params);
        }
        setError(BASS_OK);
        return true;
    }

    static void copyFields(Object from, Object to) {
        try {
            for (Field field : from.getClass().getFields()) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** FFT256: 128 magnitudes of a Hann-windowed 256-sample FFT (see readStart). */
    public static synchronized int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        // Only FFT256, with or without BASS_DATA_FLOAT, is handled here. Any other length, such as
        // a plain request for sample data that BASS answers, fails with BASS_ERROR_ILLPARAM.
        Channel ch = channel(handle);
        if (ch == null || (length & ~BASS_DATA_FLOAT) != BASS_DATA_FFT256) {
            setError(ch == null ? BASS_ERROR_HANDLE : BASS_ERROR_ILLPARAM);
            return -1;
        }
        long start = readStart(ch, 256);
        if (start < 0) {
            return -1;
        }
        float[] re = new float[256];
        for (int i = 0; i < 256 && start + i < ch.pcm.frames(); i++) {
            re[i] = ch.pcm.mono((int) start + i) * (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / 255));
        }
        float[] im = new float[256];
        fft(re, im);
        for (int i = 0; i < 128; i++) {
            buffer.putFloat(i * 4, (float) Math.hypot(re[i], im[i]) / 64);
        }
        return 256 * ch.frameBytes();
    }

    static void fft(float[] re, float[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                float t = re[i];
                re[i] = re[j];
                re[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    float wr = (float) Math.cos(angle * k), wi = (float) Math.sin(angle * k);
                    int a = i + k, b = a + len / 2;
                    float xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
    }

    /** Peak level over length seconds (see readStart). */
    public static synchronized boolean BASS_ChannelGetLevelEx(int handle, float[] levels, float length, int flags) {
        Channel ch = channel(handle);
        if (ch == null) {
            return false;
        }
        int frames = Math.max(1, Math.round(length * ch.pcm.sampleRate));
        long start = readStart(ch, frames);
        if (start < 0) {
            return false;
        }
        long end = Math.min(ch.pcm.frames(), start + frames);
        int outputs = (flags & BASS_LEVEL_MONO) != 0 ? 1 : ch.pcm.channels;
        for (int i = 0; i < outputs; i++) {
            levels[i] = 0;
        }
        for (long f = start; f < end; f++) {
            for (int c = 0; c < ch.pcm.channels; c++) {
                int i = outputs == 1 ? 0 : c;
                levels[i] = Math.max(levels[i], Math.abs(ch.pcm.data[(int) f * ch.pcm.channels + c]) / 32768f);
            }
        }
        return true;
    }

    /**
     * Start frame of a read of frames: a decoding channel reads on from its position (and moves on,
     * failing at its end); a playing channel gives what was heard last.
     */
    static long readStart(Channel ch, int frames) {
        if (ch.decoding()) {
            long start = ch.frame;
            if (start >= ch.pcm.frames()) {
                setError(BASS_ERROR_ENDED);
                return -1;
            }
            ch.frame = Math.min(ch.pcm.frames(), start + frames);
            return start;
        }
        update(ch);
        if (ch.state != BASS_ACTIVE_PLAYING) {
            setError(BASS_ERROR_NOPLAY);
            return -1;
        }
        return Math.max(0, Math.min(position(ch), ch.pcm.frames()) - frames);
    }

    /**
     * mode is ignored and the length is always given in bytes, where BASS also answers other
     * position modes.
     */
    public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
        Channel ch = channel(handle);
        return ch == null ? -1 : (long) ch.pcm.frames() * ch.frameBytes();
    }

    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        Channel ch = channel(handle);
        if (ch == null) {
            return -1;
        }
        update(ch);
        return Math.min(position(ch), ch.pcm.frames()) * ch.frameBytes();
    }

    /**
     * mode is ignored: pos is always read as bytes and clamped to the stream's length, where BASS
     * honours other position modes.
     */
    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel ch = channel(handle);
        if (ch == null) {
            return false;
        }
        ch.frame = Math.max(0, Math.min(ch.pcm.frames(), pos / ch.frameBytes()));
        ch.since = SystemClock.uptimeMillis();
        fire(ch, BASS_SYNC_SETPOS);
        schedule(ch);
        return true;
    }

    public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Channel ch = channel(handle);
        return ch == null || pos < 0 ? -1 : (double) (pos / ch.frameBytes()) / ch.pcm.sampleRate;
    }

    /**
     * The channel handle only supplies the sample rate and frame size here, so any valid handle
     * converts the same way for streams of equal format.
     */
    public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        Channel ch = channel(handle);
        return ch == null ? -1 : (long) (pos * ch.pcm.sampleRate) * ch.frameBytes();
    }

    static long position(Channel ch) {
        if (ch.state != BASS_ACTIVE_PLAYING) {
            return ch.frame;
        }
        return ch.frame + (long) ((SystemClock.uptimeMillis() - ch.since) * ch.pcm.sampleRate * speed(ch) / 1000);
    }

    /** Tempo in percent and the tempo sample rate both change how fast a channel plays. */
    static double speed(Channel ch) {
        return (1 + attribute(ch, BASS_FX.BASS_ATTRIB_TEMPO) / 100.0)
                * attribute(ch, BASS_FX.BASS_ATTRIB_TEMPO_FREQ) / ch.pcm.sampleRate;
    }

    /** Stops a playing channel at its end (or loops it) and fires the END syncs. */
    static void update(Channel ch) {
        long frames = ch.pcm.frames();
        long pos = position(ch);
        if (ch.state != BASS_ACTIVE_PLAYING || pos < frames) {
            return;
        }
        if ((ch.flags & BASS_SAMPLE_LOOP) != 0 && frames > 0) {
            ch.frame = pos % frames;
            ch.since = SystemClock.uptimeMillis();
        } else {
            ch.frame = frames;
            ch.state = BASS_ACTIVE_STOPPED;
        }
        fire(ch, BASS_SYNC_END);
    }

    static void fire(Channel ch, int type) {
        for (Map.Entry<Integer, Object[]> sync : new ArrayList<>(ch.syncs.entrySet())) {
            Object[] s = sync.getValue();
            if ((Integer) s[0] == type) {
                ((SYNCPROC) s[1]).SYNCPROC(sync.getKey(), ch.handle, 0, s[2]);
            }
        }
    }

    /** Posts an end check on the main looper for the time a playing channel reaches its end. */
    static void schedule(Channel ch) {
        Looper main = Looper.getMainLooper();
        if (handler == null || handler.getLooper() != main) {
            handler = new Handler(main);
        }
        handler.removeCallbacksAndMessages(ch);
        if (ch.state == BASS_ACTIVE_PLAYING) {
            double left = (ch.pcm.frames() - position(ch)) * 1000.0 / (ch.pcm.sampleRate * speed(ch));
            handler.postAtTime(() -> {
                synchronized (BASS.class) {
                    if (channels.get(ch.handle) == ch) {
                        update(ch);
                        schedule(ch);
                    }
                }
            }, ch, SystemClock.uptimeMillis() + (long) Math.ceil(Math.max(0, left)) + 1);
        }
    }
}
