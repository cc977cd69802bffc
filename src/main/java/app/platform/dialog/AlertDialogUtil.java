/*
 * Builds an alert dialog's view in code and shows it through BaseDialog, so it is registered under
 * its builder's key while it shows. A vertical layout holds the optional title and message, then
 * an end-aligned row with the negative and positive buttons, each added only when it has text. The
 * builder's fields are read once in show; later changes to the builder do not reach a dialog
 * already shown. Window background and dimming are set after the content view and before show.
 */
package app.platform.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import privacy.ViewUtils;

/**
 * Shows a title, a message and up to two buttons as described by an {@link AlertDialogBuilder}. A
 * button with a listener leaves closing to it; a button without one closes the dialog.
 */
public class AlertDialogUtil {

    public static void show(Activity activity, AlertDialogBuilder builder) {
        // The key is the activity plus the builder's class name, so every alert dialog in one
        // activity shares a key and showing a second one closes the first.
        BaseDialog dialog = new BaseDialog(activity, builder);
        // The three names of the outside-touch flag are set by different screens.
        if (!builder.canceledOnTouchOutside || !builder.cancelOnTouchOutside || !builder.cancelableOutside) {
            dialog.setCanceledOnTouchOutside(false);
        }
        // Padding is 24dp on three sides, with half of it used below the content, under the title
        // and above the button row.
        int padding = ViewUtils.dpToPx(activity, 24);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        // Without a background drawable the dialog keeps its theme's default frame.
        if (builder.background != null) {
            root.setBackground(builder.background);
        }
        // A null or empty title or message adds no view at all.
        if (!TextUtils.isEmpty(builder.title)) {
            TextView title = addText(root, builder.title, 18, builder.titleColor);
            title.setPadding(0, 0, 0, padding / 2);
        }
        if (!TextUtils.isEmpty(builder.message)) {
            addText(root, builder.message, 15, builder.messageColor);
        }
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, padding / 2, 0, 0);
        root.addView(buttons);
        // The negative button is added first, so it sits to the left of the positive one in the
        // end-aligned row.
        addButton(dialog, buttons, builder.negativeText, builder.negativeColor, builder.negativeListener,
                DialogInterface.BUTTON_NEGATIVE);
        addButton(dialog, buttons, builder.positiveText, builder.positiveColor, builder.positiveListener,
                DialogInterface.BUTTON_POSITIVE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            if (builder.background != null) {
                // A transparent window lets the builder's drawable be the only visible background
                // instead of drawing over the default window frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // The flag is cleared explicitly when dimming is off, so the activity behind is not
            // darkened.
            if (builder.dimBackground) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        dialog.show();
    }

    private static TextView addText(LinearLayout parent, String text, int sizeSp, int color) {
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        // A color of 0 keeps the TextView's default text color, so a fully transparent color
        // cannot be requested this way.
        if (color != 0) {
            view.setTextColor(color);
        }
        parent.addView(view);
        return view;
    }

    private static void addButton(final BaseDialog dialog, LinearLayout parent, String text, int color,
                                  final DialogInterface.OnClickListener listener, final int which) {
        // A button with null or empty text is not added, so a dialog can have one, two or no
        // buttons.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView button = addText(parent, text, 15, color);
        int padding = ViewUtils.dpToPx(parent.getContext(), 12);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE; the
                // dialog stays open unless the listener dismisses it.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * A plain holder read once by show; cancelable comes from BaseDialog.Config and defaults to
     * true.
     */
    public static class AlertDialogBuilder extends BaseDialog.Config {
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public boolean canceledOnTouchOutside = true;
        public boolean cancelOnTouchOutside = true;
        public boolean cancelableOutside = true;
        public Drawable background;
        public boolean dimBackground;
        public int titleColor;
        public int messageColor;
        public int positiveColor;
        public int negativeColor;
        public int neutralColor;
        public int secondaryTextColor;
        public int hintColor;

        /**
         * Returns a fresh builder with all three outside-touch flags true, no dimming and every
         * color 0.
         */
        public static AlertDialogBuilder create(Context context) {
            return new AlertDialogBuilder();
        }
    }
}
