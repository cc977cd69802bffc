/*
 * Runs one deck's loop-length buttons, whose ids go from 1/8 up to 16, for the deck chosen by the
 * shown flag: deck 0 when it is true, deck 1 otherwise. A tap maps the button to an index from 0
 * to 7, starts a loop at that index on the deck and saves the index in settings under a key for
 * that deck. The panel registers itself as a loop-state listener on the deck so the highlighted
 * button follows the deck's looping state, and unregisterListener is what removes it again.
 */
package app.main.loop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.player.ListenerList;
import app.dj.model.LoopPlayback;
import app.dj.model.LoopState;
import app.player.PlayerManager;
import app.util2.SettingsPreferences;

import com.prisario.mix.activity.MainActivity;

import mix.music.djing.remix.song.R;

public class LoopPanelView extends AttachedViewHolder<MainActivity> implements View.OnClickListener, LoopPlayback.LoopStateListener {
    public final LoopPlayback deck;
    public final ImageView loopInIcon;
    public final TextView loop18Text;
    public final TextView loop14Text;
    public final TextView loop12Text;
    public final TextView loop1Text;
    public final TextView loop2Text;
    public final TextView loop4Text;
    public final TextView loop8Text;
    public final TextView loop16Text;

    public LoopPanelView(MainActivity host, ViewGroup parent, boolean shown) {
        super(host, parent, R.layout.activity_main_loop_layout, shown);
        deck = PlayerManager.getInstance().getTrack(shown ? 0 : 1).loopPlayback;
        ListenerList listenerList = deck.listeners;
        // Joins the deck's listener list at most once and stays there until unregisterListener
        // removes it.
        if (!listenerList.list.contains(this)) {
            listenerList.list.add(this);
        }
        // The loop-in icon sits in the host's left or right deck layout, not in this panel's view,
        // and may be missing, hence the null check in selectLoop.
        loopInIcon = host.findViewById(shown ? R.id.activity_main_layout_left : R.id.activity_main_layout_right).findViewById(R.id.loop_in);
        loop18Text = childView.findViewById(R.id.loop_1_8);
        loop14Text = childView.findViewById(R.id.loop_1_4);
        loop12Text = childView.findViewById(R.id.loop_1_2);
        loop1Text = childView.findViewById(R.id.loop_1);
        loop2Text = childView.findViewById(R.id.loop_2);
        loop4Text = childView.findViewById(R.id.loop_4);
        loop8Text = childView.findViewById(R.id.loop_8);
        loop16Text = childView.findViewById(R.id.loop_16);
        loop18Text.setOnClickListener(this);
        loop14Text.setOnClickListener(this);
        loop12Text.setOnClickListener(this);
        loop1Text.setOnClickListener(this);
        loop2Text.setOnClickListener(this);
        loop4Text.setOnClickListener(this);
        loop8Text.setOnClickListener(this);
        loop16Text.setOnClickListener(this);
        LoopState state = deck.loopState;
        // The highlight starts from the deck's current state: the active loop index while looping,
        // otherwise -1, which clears every button.
        updateSelected(state.looping ? state.loopIndex : -1);
    }

    public void unregisterListener() {
        deck.listeners.list.remove(this);
    }

    /**
     * Clears the loop-in icon, starts the loop and saves the index, for example under
     * "key_loop_index_1" for deck 1; it does not touch the highlight itself, which changes only
     * when onLoopStateChanged reports the new state.
     */
    public void selectLoop(int i) {
        if (loopInIcon != null) {
            loopInIcon.setSelected(false);
        }
        deck.startLoopAt(i);
        SettingsPreferences.getInstance().putInt("key_loop_index_" + (shown ? 0 : 1), i);
    }

    @Override
    public void onLoopStateChanged(int deckId, LoopState state) {
        updateSelected(state.looping ? state.loopIndex : -1);
    }

    public final void updateSelected(int index) {
        // Index 0 selects the 1/8 button and so on up to 7 for the 16 button; any other value,
        // such as -1, leaves every button unselected.
        loop18Text.setSelected(index == 0);
        loop14Text.setSelected(index == 1);
        loop12Text.setSelected(index == 2);
        loop1Text.setSelected(index == 3);
        loop2Text.setSelected(index == 4);
        loop4Text.setSelected(index == 5);
        loop8Text.setSelected(index == 6);
        loop16Text.setSelected(index == 7);
    }

    @Override
    public void onClick(View view) {
        final int index;
        switch (view.getId()) {
            case R.id.loop_1_8:
                index = 0;
                break;
            case R.id.loop_1_4:
                index = 1;
                break;
            case R.id.loop_1_2:
                index = 2;
                break;
            case R.id.loop_1:
                index = 3;
                break;
            case R.id.loop_2:
                index = 4;
                break;
            case R.id.loop_4:
                index = 5;
                break;
            case R.id.loop_8:
                index = 6;
                break;
            case R.id.loop_16:
                index = 7;
                break;
            // Clicks from any other view are ignored.
            default:
                return;
        }
        selectLoop(index);
    }
}
