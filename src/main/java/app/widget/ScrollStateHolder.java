/*
 * Base scroll listener that keeps an offset value for subclasses to update.
 */
package app.widget;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ScrollStateHolder extends RecyclerView.OnScrollListener {

    public int scrollOffset;

}
