/*
 * Marker type for the waveform view, which WaveformManager casts to MainActivity.
 */
package app.dj.engine;

public interface WaveformDisplay {
}
