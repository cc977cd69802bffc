/*
 * Builds the four-entry options popup for one audio set. "Add songs" always opens the
 * item-selection screen. "Add to list" behaves like the clear popup: a toast when the list is
 * empty, otherwise the set-selection screen once privacy is agreed. "Rename" and "delete" each
 * open a dialog behind the same privacy check. Each dialog receives the set through an arguments
 * Bundle.
 */
package app.audio.menu;

import android.os.Bundle;

import com.prisario.base.activity.BActivity;
import com.prisario.mix.activity.ActivityAudioItemSelect;
import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.fragment.audioset.AnchoredPopupSubclassA;
import app.library.action.DeletePlaylistDialog;
import app.library.action.RenamePlaylistDialog;
import app.platform.ToastUtils;
import app.popup.PopupItem;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

public class AudioSetOptionsPopup extends AnchoredPopupSubclassA {

    public final AudioItemSet audioSet;
    public List<AudioItem> audioItems;

    @Override
    public void onItemSelected(PopupItem item) {
        popupWindow.dismiss();
        int titleRes = item.titleRes;
        // This branch has no empty check and no privacy check, so songs can be added even to a set
        // that has no items yet.
        if (titleRes == R.string.add_songs) {
            BActivity activity = this.activity;
            ActivityAudioItemSelect.start(activity, audioSet, ((BaseDJMusicActivity) activity).isLandscapeRequested());
        } else if (titleRes == R.string.add_to_list) {
            // The empty check applies only to copying items elsewhere; renaming and deleting an
            // empty set stay allowed.
            if (ViewUtils.isEmpty(audioItems)) {
                ToastUtils.show(activity, R.string.list_is_empty);
            } else if (ViewUtils.isPrivacyAgreed()) {
                BActivity activity = this.activity;
                ActivityAudioSetSelect.start(activity, audioSet, ((BaseDJMusicActivity) activity).isLandscapeRequested());
            }
        } else if (titleRes == R.string.rename) {
            if (ViewUtils.isPrivacyAgreed()) {
                RenamePlaylistDialog dialog = new RenamePlaylistDialog();
                Bundle bundle = new Bundle();
                // The dialog must read the set back under this exact "AudioItemSet" key, and
                // putParcelable requires AudioItemSet to be Parcelable.
                bundle.putParcelable("AudioItemSet", audioSet);
                dialog.setArguments(bundle);
                dialog.show(activity.getSupportFragmentManager(), null);
            }
        } else if (titleRes == R.string.delete) {
            if (ViewUtils.isPrivacyAgreed()) {
                DeletePlaylistDialog dialog = new DeletePlaylistDialog();
                Bundle bundle = new Bundle();
                // Same key as in the rename branch, so both dialogs can read their argument the
                // same way.
                bundle.putParcelable("AudioItemSet", audioSet);
                dialog.setArguments(bundle);
                dialog.show(activity.getSupportFragmentManager(), null);
            }
        }
    }

    public AudioSetOptionsPopup(BaseDJMusicActivity context, AudioItemSet audioItemSet, List<AudioItem> items) {
        super(context, false);
        this.audioSet = audioItemSet;
        this.audioItems = items;
        // Fields are assigned before inflateContent, so any overridden hook it calls can use them.
        inflateContent();
    }

    @Override
    public List<PopupItem> createItems() {
        List<PopupItem> menuItems = new ArrayList<>();
        // The order of these adds is the on-screen order; selection is matched by titleRes, not by
        // position.
        menuItems.add(PopupItem.create(R.string.add_songs));
        menuItems.add(PopupItem.create(R.string.add_to_list));
        menuItems.add(PopupItem.create(R.string.rename));
        menuItems.add(PopupItem.create(R.string.delete));
        return menuItems;
    }
}
