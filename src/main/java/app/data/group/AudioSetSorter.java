/*
 * Sorts sets by name without regard to case; String.valueOf turns a null name into "null" instead
 * of throwing.
 */
package app.data.group;

import com.prisario.mix.data.AudioItemSet;

import java.util.Comparator;

/** Orders built sets by name, ignoring case. */
public final class AudioSetSorter {
    public static final Comparator<AudioItemSet> COMPARATOR =
            (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.name), String.valueOf(b.name));

    private AudioSetSorter() {
    }
}
