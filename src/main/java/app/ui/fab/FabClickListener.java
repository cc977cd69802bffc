/*
 * Opens a NewPlaylistDialog from the floating button's host activity when ViewUtils.isClickAllowed
 * lets the click through.
 */
package app.ui.fab;

import android.view.View;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.view.CustomFloatingActionButton;

import app.library.action.NewPlaylistDialog;
import privacy.ViewUtils;

public final class FabClickListener implements View.OnClickListener {
    public final CustomFloatingActionButton fab;

    public FabClickListener(CustomFloatingActionButton ab) {
        fab = ab;
    }

    @Override
    public final void onClick(View v) {
        // The button's context must be a BaseActivity. The cast runs before the click check, so
        // any other context throws on every click.
        BaseActivity baseActivity = (BaseActivity) fab.getContext();
        if (ViewUtils.isClickAllowed()) {
            new NewPlaylistDialog().show(baseActivity.getSupportFragmentManager(), (String) null);
        }
    }
}
