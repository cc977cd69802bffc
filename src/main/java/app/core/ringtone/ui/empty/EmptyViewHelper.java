/*
 * Extends the shared empty-state view with a switch for its icon and an optional replacement text,
 * both applied each time the empty view is shown.
 */
package app.core.ringtone.ui.empty;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.state.EmptyStateHelper;

import mix.music.djing.remix.song.R;

/**
 * The empty state of the ringtone lists, with its own text and with or without its icon.
 */
public class EmptyViewHelper extends EmptyStateHelper {
    public boolean emptyIconVisible = true;
    public CharSequence emptyText;

    public EmptyViewHelper(RecyclerView recyclerView, ViewStub viewStub) {
        super(recyclerView, viewStub);
    }

    public void showEmpty() {
        showEmptyView();
        // This runs after showEmptyView, which provides emptyView; a null emptyText leaves the
        // view's existing text.
        emptyView.findViewById(R.id.empty_image).setVisibility(emptyIconVisible ? View.VISIBLE : View.GONE);
        if (emptyText != null) {
            ((TextView) emptyView.findViewById(R.id.empty_text)).setText(emptyText);
        }
    }

    public void hideEmpty() {
        hideEmptyView();
    }
}
