package app.util.operation;

import android.content.Context;

import app.media.MediaSource;

/** An operation on one media source; perform runs it off the main thread. */
public abstract class MediaEntry<T extends MediaSource> implements ListEntry<T> {
    public final T source;

    public MediaEntry(T source) {
        this.source = source;
    }

    @Override
    public T getValue() {
        return source;
    }

    public abstract boolean perform(Context context, OperationPool pool);
}
