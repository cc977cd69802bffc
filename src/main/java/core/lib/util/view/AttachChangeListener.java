package core.lib.util.view;

import android.view.View;

/**
 * Told when a view is attached to or detached from its window.
 */
public interface AttachChangeListener {
    void onAttachChange(View view, boolean isAttached);
}
