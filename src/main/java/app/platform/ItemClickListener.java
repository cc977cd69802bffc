package app.platform;

import android.view.View;

/**
 * Row click in a list adapter.
 */
public interface ItemClickListener<T> {
    void onItemClick(T item, View view, int position);
}
