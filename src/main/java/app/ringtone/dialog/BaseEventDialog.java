/*
 * Base for fragments that take events. When the view is created, it applies the current skin to
 * rootView and adds itself once to PlaylistManager's listeners. In onDestroyView it removes itself
 * from those listeners before the base teardown runs. The event and refresh callbacks do nothing
 * by default, and onTagApplied returns false for every tag.
 */
package app.ringtone.dialog;

import android.os.Bundle;
import android.view.View;

import app.audio.clip.PlaylistManager;
import app.dialog.BaseFragment;

import com.prisario.ringtone.activity.base.BaseActivity;

import ui.skin.SkinApplier;
import ui.skin.SkinStyle;
import ui.skin.SkinViewCallback;

public abstract class BaseEventDialog extends BaseFragment<BaseActivity> implements EventDialogListener, SkinViewCallback {

    @Override
    public boolean onTagApplied(SkinStyle skinStyle, Object obj, View view) {
        return false;
    }

    @Override
    public void onDestroyView() {
        PlaylistManager.getInstance().listeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        SkinStyle style = SkinApplier.getInstance().getStyle();
        SkinApplier.getInstance().applyStyleRecursive(this.rootView, style, this);
        PlaylistManager manager = PlaylistManager.getInstance();
        // The contains check stops a second registration when the view is created again.
        if (!manager.listeners.contains(this)) {
            manager.listeners.add(this);
        }
    }

    @Override
    public void onEvent(Object obj) {
    }

    @Override
    public void onRefresh() {
    }
}
