/*
 * Shared language state: English flags keyed by context hash code, plus the RTL-applied flag.
 */
package app.language;

import android.util.SparseBooleanArray;

public class LanguageState {
    public final SparseBooleanArray activityStates = new SparseBooleanArray();
    public boolean rtlApplied;
}
