/*
 * Fixes the ThemedDialogFragment options for a bottom sheet. It cannot be cancelled or dismissed
 * by a touch outside, and it draws under a translucent navigation bar with padding for that bar.
 * Its background is a drawable resource instead of the skin placeholder.
 */
package app.ringtone.dialog;

import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import mix.music.djing.remix.song.R;

public class BottomSheetDialog extends ThemedDialogFragment {
    @Override
    public boolean shouldCancelOnTouchOutside() {
        return false;
    }

    @Override
    public final boolean shouldPadNavigationBar() {
        return true;
    }

    @Override
    public boolean isTranslucentNavigation() {
        return true;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public Drawable createBackground() {
        return AppCompatResources.getDrawable(this.activity, R.drawable.bottom_dialog_bg);
    }

    @Override
    public boolean isBottomSheet() {
        return true;
    }
}
