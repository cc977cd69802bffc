package app.core.component.intent;

import android.content.Intent;

/**
 * Stands for a missing launch intent, so extras fall back to their defaults.
 */
public class IntentUtils {
    public static final Intent EMPTY_INTENT = new Intent();
}
