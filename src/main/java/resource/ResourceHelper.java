package resource;

import android.content.res.Resources;

/**
 * Application resources fetched once and kept for list rows.
 */
public class ResourceHelper {
    public static final ResourceCache cache = new ResourceCache();

    public static class ResourceCache {
        public Resources resources;
    }
}
