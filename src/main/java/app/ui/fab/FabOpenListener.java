/*
 * On an allowed click, adds a new AudioQueueFragment with an empty argument Bundle to the floating
 * button's host BaseActivity.
 */
package app.ui.fab;

import android.os.Bundle;
import android.view.View;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.view.CustomFloatingActionButton;

import app.fragment.audioset.AudioQueueFragment;
import privacy.ViewUtils;

public final class FabOpenListener implements View.OnClickListener {
    public final CustomFloatingActionButton fab;

    public FabOpenListener(CustomFloatingActionButton ab) {
        fab = ab;
    }

    @Override
    public final void onClick(View v) {
        // Precondition: the button's context must itself be a BaseActivity.
        BaseActivity baseActivity = (BaseActivity) fab.getContext();
        if (ViewUtils.isClickAllowed()) {
            AudioQueueFragment audioQueueFragment = new AudioQueueFragment();
            // The empty Bundle gives the fragment non-null arguments.
            audioQueueFragment.setArguments(new Bundle());
            baseActivity.addFragment(audioQueueFragment, true);
        }
    }
}
