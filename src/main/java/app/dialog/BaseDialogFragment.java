/*
 * Base for the app's dialogs hosted in a BActivity. It sizes, positions, dims and animates the
 * dialog window from hooks that subclasses can override, and it keeps show and dismiss from
 * running while the activity is paused or its state is saved. onAttach stores the activity and its
 * orientation, onStart pushes the window parameters, and onConfigurationChanged resizes the window
 * when the orientation flips. A dismiss while paused is handed to the activity's runWhenReady and
 * finished later through dismissInternal.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.base.activity.BActivity;

import app.audio.dialog.AudioDialog;
import app.platform.StatusBarUtils;
import app.task.TaskQueue;
import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

public abstract class BaseDialogFragment<T extends BActivity> extends DialogFragment {
    /**
     * Orientation last applied to the window; onConfigurationChanged compares against it so the
     * window is resized only on a real flip.
     */
    public boolean landscape;
    /**
     * Set in onAttach and null before that; while it is null, dismiss does nothing and
     * show(FragmentTransaction) refuses to commit.
     */
    public T activity;

    public abstract Drawable createBackground();

    public float getDimAmount() {
        return 0.35f;
    }

    public int getHeight(Configuration configuration) {
        // -2 is WRAP_CONTENT in window layout params.
        return -2;
    }

    public int getSoftInputMode() {
        // -1 is a sentinel: applyWindowParams then leaves the window's own soft input mode
        // unchanged.
        return -1;
    }

    public int getWidth(Configuration configuration) {
        // Bottom sheets get -1 (MATCH_PARENT); other dialogs get a width computed from the
        // configuration with a 0.9 factor.
        if (isBottomSheet()) {
            return -1;
        }
        return StatusBarUtils.getDialogWidth(this.activity, configuration, 0.9f);
    }

    public boolean isBottomSheet() {
        return false;
    }

    public boolean shouldCancelOnTouchOutside() {
        // AudioDialog instances stay open when the user taps outside them.
        return !(this instanceof AudioDialog);
    }

    public boolean shouldPadNavigationBar() {
        return false;
    }

    public void applyWindowParams(android.view.WindowManager.LayoutParams layoutParams) {
        // 17 is Gravity.CENTER and 80 is Gravity.BOTTOM, so bottom sheets sit at the bottom of the
        // screen.
        int i = 17;
        if (isBottomSheet()) {
            i = 80;
        }
        layoutParams.gravity = i;
        Configuration configuration = this.activity.getResources().getConfiguration();
        layoutParams.width = getWidth(configuration);
        layoutParams.height = getHeight(configuration);
        layoutParams.horizontalMargin = 0.0f;
        layoutParams.dimAmount = getDimAmount();
        int softInputMode = getSoftInputMode();
        if (softInputMode != -1) {
            layoutParams.softInputMode = softInputMode;
        }
        // The animation style follows the same bottom-sheet switch as gravity and width.
        layoutParams.windowAnimations = isBottomSheet() ? R.style.BottomDialogAnim : R.style.DialogAnim;
    }

    public void onOrientationChanged() {
    }

    public void applyWindowStyle(Window window) {
        if (isTranslucentNavigation()) {
            StatusBarUtils.applySystemBars(window, ViewUtils.getBarColor(0), 0, shouldPadNavigationBar(), ViewUtils.getBarColor(0), 0);
        }
    }

    public boolean isTranslucentNavigation() {
        return false;
    }

    /**
     * Every dismiss goes through the state-loss path, so a plain dismiss also tolerates a saved
     * activity state.
     */
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    public void dismissAllowingStateLoss() {
        if (this.activity != null) {
            if (!this.activity.paused) {
                super.dismissAllowingStateLoss();
            } else {
                // deferred until the activity is resumed again
                this.activity.runWhenReady(new TaskQueue.NamedTask("dismiss-" + getClass().getName()) {
                    public void run() {
                        BaseDialogFragment.this.dismissInternal();
                    }
                }, true);
            }
        }
    }

    /**
     * Calls the superclass directly, so the deferred task closes the dialog without passing
     * through the paused check again.
     */
    public void dismissInternal() {
        super.dismissAllowingStateLoss();
    }

    public Context getContext() {
        return this.activity;
    }

    public int getTheme() {
        if (isTranslucentNavigation()) {
            return R.style.DialogTranslucentNavigationTheme;
        }
        return super.getTheme();
    }

    /**
     * The dialog window exists by now, so the system bar styling can be applied to it.
     */
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                applyWindowStyle(window);
            }
        }
    }

    public void onAttach(Activity activity2) {
        super.onAttach(activity2);
        // Unchecked cast: a host that is not a BActivity throws ClassCastException here.
        this.activity = (T) ((BActivity) activity2);
        this.landscape = StatusBarUtils.isLandscape(this.activity.getResources().getConfiguration());
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only a change of orientation is acted on; other configuration changes leave the window
        // as it is.
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (this.landscape != landscape) {
            this.landscape = landscape;
            Dialog dialog = getDialog();
            Window window = dialog.getWindow();
            if (window != null) {
                android.view.WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    // Only width and height are reapplied here; gravity, dim and animation stay as
                    // onStart set them.
                    attributes.width = getWidth(configuration);
                    attributes.height = getHeight(configuration);
                    window.setAttributes(attributes);
                }
            }
            onOrientationChanged();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Up to API 22, style 0 (STYLE_NORMAL) is used with a no-action-bar theme; later versions
        // use 1, which is STYLE_NO_TITLE.
        if (Build.VERSION.SDK_INT <= 22) {
            setStyle(0, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            setStyle(1, android.R.style.Theme_Holo_Light_Dialog);
        }
        setShowsDialog(true);
        setCancelable(true);
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    public void onStart() {
        super.onStart();
        // Window parameters are reapplied on every start, so the hook values take effect each time
        // the dialog becomes visible again.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                android.view.WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    applyWindowParams(attributes);
                    window.setAttributes(attributes);
                    // The window itself is made transparent; the visible background comes from
                    // createBackground on the content view in onViewCreated.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                }
            }
            dialog.setCanceledOnTouchOutside(shouldCancelOnTouchOutside());
        }
    }

    public void onViewCreated(View view, Bundle bundle) {
        view.setBackground(createBackground());
        super.onViewCreated(view, bundle);
    }

    public void show(FragmentManager fragmentManager, String str) {
        // A show after the state is saved is skipped silently, instead of committing a transaction
        // that would throw.
        if (!fragmentManager.isStateSaved()) {
            super.show(fragmentManager, str);
        }
    }

    public int show(FragmentTransaction fragmentTransaction, String str) {
        // Returns -1 without committing when the fragment has no activity yet or the activity is
        // paused.
        if (this.activity == null || this.activity.paused) {
            return -1;
        }
        return super.show(fragmentTransaction, str);
    }

    public void showNow(FragmentManager fragmentManager, String str) {
        if (!fragmentManager.isStateSaved()) {
            super.showNow(fragmentManager, str);
        }
    }

}
