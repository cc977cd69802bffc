package modules.common.ringtone.clip.wave;

import lib.core.app.audio.edit.ClipSource;

/**
 * The waveform of the trim editor at six zoom levels. waveData holds one peak per millisecond
 * ("sample" below); at zoomLevel z a column of columnWidth pixels covers 5 << z of them, so level
 * 0 shows the most detail.
 */
public class WaveState {
    public static final int ZOOM_LEVELS = 6;

    public ClipSource soundFile;
    public float[] waveData;
    public int maxFrames;
    public int zoomLevel;
    public int columnWidth = 1;
    public int duration;
    /** Column heights 0..1 at the current zoom level. */
    public float[] heights;
    public float[][] levels;

    public boolean isReady() {
        return heights != null;
    }

    public float getSamplesPerColumn() {
        return 5 << zoomLevel;
    }

    public int pixelsToSamples(float pixels) {
        return (int) (pixels / columnWidth * getSamplesPerColumn());
    }

    public float samplesToPixels(float samples) {
        return samples / getSamplesPerColumn() * columnWidth;
    }

    /**
     * Builds the column heights of every zoom level from the first maxFrames of waveData,
     * scaled so that the loudest column is 1.
     */
    public void computeZoomLevels() {
        int frames = Math.max(0, Math.min(maxFrames, waveData == null ? 0 : waveData.length));
        float peak = 0;
        for (int i = 0; i < frames; i++) {
            peak = Math.max(peak, waveData[i]);
        }
        levels = new float[ZOOM_LEVELS][];
        for (int level = 0; level < ZOOM_LEVELS; level++) {
            int span = 5 << level;
            float[] columns = new float[(frames + span - 1) / span];
            for (int i = 0; i < frames; i++) {
                columns[i / span] = Math.max(columns[i / span], peak > 0 ? waveData[i] / peak : 0);
            }
            levels[level] = columns;
        }
        duration = frames;
        zoomLevel = Math.max(0, Math.min(zoomLevel, ZOOM_LEVELS - 1));
        updateZoom();
    }

    public void updateZoom() {
        if (levels != null) {
            heights = levels[zoomLevel];
        }
    }
}
