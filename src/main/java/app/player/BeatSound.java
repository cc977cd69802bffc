package app.player;

/**
 * A pad sound: its background or image resource, the asset path it plays and its title.
 */
public class BeatSound {
    public final int resId;
    public final String path;
    public final String title;

    public BeatSound(int resId, String path, String title) {
        this.resId = resId;
        this.path = path;
        this.title = title;
    }
}
