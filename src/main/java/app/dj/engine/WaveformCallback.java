/*
 * State codes a waveform task stores in each result it posts.
 */
package app.dj.engine;

public interface WaveformCallback {
    int DECODE_FAILED = 4;
    int DECODE_PROGRESS = 2;
    int FADE_ANIM = 1;
    int DECODE_DONE = 3;
}
