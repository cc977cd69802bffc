/*
 * Builds a two-entry popup for an audio set and routes each tap. "Add to list" opens the
 * set-selection screen and "clear" opens a clear-queue dialog. Each tap first dismisses the popup.
 * If ViewUtils.isEmpty reports the item list empty, it shows a list-is-empty toast. Otherwise it
 * acts only when ViewUtils.isPrivacyAgreed returns true.
 */
package app.audio.menu;

import com.prisario.base.activity.BActivity;
import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.fragment.audioset.AnchoredPopupSubclassA;
import app.library.action.ClearQueueDialog;
import app.platform.ToastUtils;
import app.popup.PopupItem;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

public class AudioSetClearPopup extends AnchoredPopupSubclassA {

    public final AudioItemSet audioSet;
    /**
     * Read at tap time rather than when the popup is built, so the empty check sees whatever list
     * this field holds when an entry is chosen.
     */
    public List<AudioItem> audioItems;

    @Override
    public void onItemSelected(PopupItem item) {
        // Dismissal comes first, so the popup closes even when the empty or privacy checks below
        // lead to no action.
        popupWindow.dismiss();
        int titleRes = item.titleRes;
        if (titleRes == R.string.add_to_list) {
            if (ViewUtils.isEmpty(audioItems)) {
                ToastUtils.show(activity, R.string.list_is_empty);
            } else if (ViewUtils.isPrivacyAgreed()) {
                BActivity activity = this.activity;
                // The cast depends on the activity being a BaseDJMusicActivity, as the
                // constructor's context is; its landscape flag is handed on to the selection
                // screen.
                ActivityAudioSetSelect.start(activity, audioSet, ((BaseDJMusicActivity) activity).isLandscapeRequested());
            }
        } else if (titleRes == R.string.clear) {
            if (ViewUtils.isEmpty(audioItems)) {
                ToastUtils.show(activity, R.string.list_is_empty);
            } else if (ViewUtils.isPrivacyAgreed()) {
                // Unlike the rename and delete dialogs, this one gets no arguments Bundle.
                new ClearQueueDialog().show(activity.getSupportFragmentManager(), null);
            }
        }
    }

    public AudioSetClearPopup(BaseDJMusicActivity context, AudioItemSet audioItemSet, List<AudioItem> items) {
        super(context, false);
        this.audioSet = audioItemSet;
        this.audioItems = items;
        // Both fields are set before inflateContent, so any overridden hook it calls can already
        // read them.
        inflateContent();
    }

    @Override
    public List<PopupItem> createItems() {
        List<PopupItem> menuItems = new ArrayList<>();
        // onItemSelected dispatches on titleRes, so each entry added here needs a matching branch
        // there.
        menuItems.add(PopupItem.create(R.string.add_to_list));
        menuItems.add(PopupItem.create(R.string.clear));
        return menuItems;
    }
}
