/*
 * Shows and edits eight cue slots for one of the two player tracks, chosen by the active flag
 * (track 0 when true, track 1 otherwise). The panel registers itself as a listener on that track's
 * SpeedSelectionModel, and onSelectionChanged redraws every slot from the model's item list. The
 * clear button switches a delete mode held in its selected state, which both the redraw and the
 * touch handling in CueHolder read. Touches on a slot set, toggle or clear the cue in the model,
 * which then notifies listeners so the panel redraws. A position of -1 marks an empty cue and any
 * value from zero up marks a set one.
 */
package app.main.loop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mix.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.platform.TimeFormatter;
import app.mix.dj.data.EmptyCue;
import app.player.PlayerManager;
import app.dj.model.CueItem;
import app.dj.model.LoopTouchCallback;
import app.dj.model.LoopTouchListener;
import app.dj.model.SpeedSelectionModel;
import privacy.ViewUtils;
import mix.music.djing.remix.song.R;

public class CuesPanel extends AttachedViewHolder<MainActivity> implements View.OnClickListener,
        SpeedSelectionModel.SelectionListener {

    /**
     * Backgrounds for the eight slots; the constructor picks one by slot index modulo this length,
     * so each slot in cueIds gets its own entry.
     */
    public static final int[] cueBackgrounds = new int[]{R.drawable.cues_bg_1_selector, R.drawable.cues_bg_2_selector,
            R.drawable.cues_bg_3_selector, R.drawable.cues_bg_4_selector, R.drawable.cues_bg_5_selector, R.drawable.cues_bg_6_selector,
            R.drawable.cues_bg_7_selector, R.drawable.cues_bg_8_selector};
    public static final int[] cueIds = new int[]{R.id.cues_1, R.id.cues_2, R.id.cues_3, R.id.cues_4,
            R.id.cues_5, R.id.cues_6, R.id.cues_7, R.id.cues_8};

    public final TextView clearView;
    public final List<CueHolder> holders;
    public final SpeedSelectionModel manager;

    /**
     * Everything onSelectionChanged reads (clearView, holders, manager) is assigned before the
     * first call at the end, so the initial render cannot meet a null field.
     */
    public CuesPanel(MainActivity parent, ViewGroup root, TextView clearView, boolean active) {
        super(parent, root, R.layout.activity_main_cues_layout, active);
        manager = PlayerManager.getInstance().getTrack(active ? 0 : 1).sleepTimer;
        // The contains check stops the same panel from being registered twice, which would make
        // every notification redraw it twice.
        if (!manager.listeners.contains(this)) {
            manager.listeners.add(this);
        }

        this.clearView = clearView;
        // Only the panel for track 1 swaps in the right-hand clear button background and text
        // colours; track 0 keeps the layout defaults.
        if (!active) {
            clearView.setBackgroundResource(R.drawable.cues_clear_bg_selector_right);
            clearView.setTextColor(parent.getResources().getColorStateList(R.color.cues_clear_text_color_selector_right));
        }
        clearView.setOnClickListener(this);
        // Delete mode always starts off, whatever state the view was left in.
        clearView.setSelected(false);

        holders = new ArrayList<>();
        for (int i = 0; i < cueIds.length; i++) {
            View itemView = childView.findViewById(cueIds[i]);
            CueHolder holder = new CueHolder(itemView);
            itemView.setBackgroundResource(cueBackgrounds[i % cueBackgrounds.length]);
            holders.add(holder);
        }
        // Draws the initial state from the model without waiting for a notification.
        onSelectionChanged(manager, manager.items, manager.defaultItem);
    }

    /**
     * The clear button is enabled only while at least one cue is set, and leaving it disabled also
     * forces delete mode off. Slot i shows items[i], or the shared EmptyCue.ITEM when i is out of
     * range. Set cues show their formatted time and, in delete mode, a delete icon. Empty cues
     * show their name and are disabled and dimmed to half-transparent white while delete mode is
     * on, so only set cues respond.
     */
    @Override
    public void onSelectionChanged(SpeedSelectionModel model, List<CueItem> items, CueItem defaultItem) {
        // This test reads manager.items rather than the items parameter; the two are the same list
        // on every call shown here.
        clearView.setEnabled(manager.items.stream().anyMatch(cueItem -> cueItem.position >= 0));
        if (!clearView.isEnabled()) {
            clearView.setSelected(false);
        }

        boolean select = clearView.isSelected();
        clearView.setText(select ? R.string.done : R.string.clear);

        for (int i = 0; i < cueBackgrounds.length; i++) {
            CueHolder holder = holders.get(i);
            holder.cue = !ViewUtils.isInvalidIndex(items, i) ? items.get(i) : EmptyCue.ITEM;
            holder.nameText.setText(holder.cue.name);
            if (holder.cue.position >= 0) {
                holder.view.setSelected(true);
                holder.view.setEnabled(true);
                holder.nameText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(select ? View.VISIBLE : View.GONE);
                holder.timeText.setText(TimeFormatter.format(holder.cue.position));
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.view.setSelected(false);
                holder.view.setEnabled(!select);
                holder.nameText.setTextColor(select ? 0x80ffffff : 0xffffffff);
            }
        }
    }

    /**
     * Undoes the registration made in the constructor; until it runs, the model keeps a reference
     * to this panel and keeps calling it.
     */
    public void unregister() {
        manager.listeners.remove(this);
    }

    /**
     * The clear button's only job is to flip delete mode and redraw, so its label switches between
     * done and clear.
     */
    @Override
    public void onClick(View v) {
        clearView.setSelected(!clearView.isSelected());
        onSelectionChanged(manager, manager.items, manager.defaultItem);
    }

    public class CueHolder implements LoopTouchCallback {
        public CueItem cue;
        public View view;
        public TextView nameText;
        public TextView timeText;
        public ImageView deleteButton;

        public CueHolder(View itemView) {
            view = itemView;
            nameText = itemView.findViewById(R.id.name);
            timeText = itemView.findViewById(com.prisario.audio.R.id.time);
            deleteButton = itemView.findViewById(R.id.delete);
            itemView.setOnTouchListener(new LoopTouchListener(this, null));
        }

        @Override
        public boolean onPress(View v, boolean singlePress) {
            if (singlePress) {
                if (clearView.isSelected()) {
                    cue.position = -1;
                    manager.notifyListeners();
                    return false;
                }
                if (cue.position == -1) {
                    if (manager.loopController.isLoopAllowed()) {
                        int position = manager.loopController.getCurrentTime();
                        // snap the cue point down to a multiple of 500
                        cue.position = position / 500 * 500;
                        manager.notifyListeners();
                    }
                    return false;
                }
                return manager.toggleItem(cue);
            } else {
                manager.clearItem(cue);
                return false;
            }
        }
    }
}
