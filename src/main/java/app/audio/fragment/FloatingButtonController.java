/*
 * Sets up the activity's main floating button, which is hidden at first but allowed to show. It
 * also provides one SelectionToolbarController per content view, stored as a tag on that view, so
 * every controller made for the same activity shares it.
 */
package app.audio.fragment;

import android.widget.FrameLayout;

import app.fragment.audioset.SelectionToolbarController;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.view.CustomFloatingActionButton;

import mix.music.djing.remix.song.R;

public class FloatingButtonController {

    public final SelectionToolbarController selectionView;
    public final CustomFloatingActionButton floatingButton;

    public FloatingButtonController(BaseActivity activity) {
        floatingButton = activity.findViewById(R.id.main_float_button);
        floatingButton.setAllowShown(true);
        floatingButton.setShown(false);
        FrameLayout container = activity.findViewById(android.R.id.content);
        SelectionToolbarController selectionView = (SelectionToolbarController) container.getTag(R.id.audio_selection_view);
        // A tag that is already set means an earlier controller created the toolbar; only the
        // first controller creates and stores one.
        if (selectionView == null) {
            selectionView = new SelectionToolbarController(activity, container);
            container.setTag(R.id.audio_selection_view, selectionView);
        }
        this.selectionView = selectionView;
    }

    public void refresh() {
        // Detaching the button from any list and resetting the selection with nulls clears any
        // earlier binding.
        floatingButton.attachToRecyclerView(null);
        selectionView.reset(null, null);
    }
}
