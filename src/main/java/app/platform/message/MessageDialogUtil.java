/*
 * Shows a horizontal row with a progress spinner and a message in a BaseDialog and returns without
 * waiting. The dialog is registered under the builder's key, so a later call in the same activity
 * replaces the shown one, and DialogManager can close it.
 */
package app.platform.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.platform.dialog.BaseDialog;
import privacy.ViewUtils;

/**
 * Shows a wait message with a spinner, for example while a check runs.
 */
public class MessageDialogUtil {

    public static void show(Activity activity, MessageDialogBuilder builder) {
        BaseDialog dialog = new BaseDialog(activity, builder);
        // The listener runs when the user cancels with back or an outside touch, which only works
        // while cancelable is true.
        dialog.setOnCancelListener(builder.cancelListener);
        int padding = ViewUtils.dpToPx(activity, 24);
        LinearLayout root = new LinearLayout(activity);
        // The layout keeps LinearLayout's default horizontal orientation, so the spinner sits left
        // of the message.
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(activity));
        TextView message = new TextView(activity);
        message.setText(builder.message);
        message.setPadding(padding, 0, 0, 0);
        root.addView(message);
        dialog.setContentView(root);
        dialog.show();
    }

    public static class MessageDialogBuilder extends BaseDialog.Config {
        public String message;
        public DialogInterface.OnCancelListener cancelListener;

        public static MessageDialogBuilder create(Context context) {
            return new MessageDialogBuilder();
        }
    }
}
