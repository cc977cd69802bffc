package app.dj.model;

/**
 * Represents the settings for a loop quality level.
 *
 */
public class SpeedLevel {
    public float ratio;

    /**
     * Only the ratio is kept; the title argument is dropped.
     */
    public SpeedLevel(String title, float ratio) {
        this.ratio = ratio;
    }
}
