/*
 * Wraps the popup text layout that its superclass sets up in the given container, keeping that
 * layout's TextView and a padding of 4 dp converted to pixels for the current screen.
 */
package app.main.loop;

import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.mix.activity.MainActivity;

import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

public class PopupTextPanel extends AttachedViewHolder<MainActivity> {
    public final TextView popupText;
    public final int padding;

    public PopupTextPanel(MainActivity activity, ViewGroup container) {
        super(activity, container, R.layout.activity_main_popup_text_layout, true);
        this.popupText = childView.findViewById(R.id.popup_text);
        this.padding = ViewUtils.dpToPx(activity, 4.0f);
    }
}
