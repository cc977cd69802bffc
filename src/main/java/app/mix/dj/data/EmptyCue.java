package app.mix.dj.data;

import app.dj.model.CueItem;

/**
 * The cue shown on a pad that has no cue item: unnamed and unset.
 */
public final class EmptyCue {
    public static final CueItem ITEM = new CueItem("", -1, 0);

    private EmptyCue() {
    }
}
