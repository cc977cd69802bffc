/*
 * Controls the XY effect board for one track: active picks the left layout and track 0, otherwise
 * the right layout and track 1. A fixed map from effect type codes to name strings is stepped
 * through by position in index, and showEffect loads that effect's two stored values onto the
 * board. Dragging the board writes both values back to the EffectManager. The lock button and the
 * board's own lock callback together decide whether effects are enabled.
 */
package app.main.loop;

import android.graphics.Color;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.view.FxBoardView;

import java.util.Arrays;

import app.platform.ColorUtils;
import app.platform.Logger;
import app.platform.StatusBarUtils;
import app.audio.menu.FxPopup;
import app.player.EffectManager;
import app.player.PlayerManager;
import mix.music.djing.remix.song.R;

public class FxPanel extends AttachedViewHolder<MainActivity> implements View.OnClickListener,
        FxBoardView.OnFxBoardListener {

    /**
     * SparseIntArray keeps keys sorted, so positions run by ascending type (5, 6, 7, 9, 10, 11,
     * 12), not in insertion order; previous and next follow that order.
     */
    public final SparseIntArray effectTypes = new SparseIntArray();
    public final FxBoardView board;
    public final ImageView lockButton;
    public final TextView nameText;
    public final EffectManager model;
    public final View nameLayout;
    /**
     * Holds the current effect's X and Y; showEffect copies model values into it, which requires
     * getValues to return no more than two entries.
     */
    public float[] point = new float[2];
    public int index;
    public boolean wasLocked;

    public FxPanel(MainActivity parent, ViewGroup root, boolean active) {
        super(parent, root, active ? R.layout.activity_main_fx_layout_left : R.layout.activity_main_fx_layout_right, active);
        model = PlayerManager.getInstance().getTrack(active ? 0 : 1).effectManager;
        nameLayout = childView.findViewById(R.id.fx_name_layout);
        childView.findViewById(R.id.fx_previous).setOnClickListener(this);
        childView.findViewById(R.id.fx_next).setOnClickListener(this);

        nameText = childView.findViewById(R.id.fx_name);
        nameText.setOnClickListener(this);
        lockButton = childView.findViewById(R.id.fx_lock);
        lockButton.setOnClickListener(this);
        int color = StatusBarUtils.getColorCompat(parent, active ? R.color.theme_color_left : R.color.theme_color_right);
        androidx.core.widget.ImageViewCompat.setImageTintList(lockButton, ColorUtils.createSelectedColors(Color.WHITE, color));
        lockButton.setSelected(model.isFxEnabled());

        board = childView.findViewById(R.id.FxBoardView);
        board.setOnFxBoardListener(this);
        board.setLocked(lockButton.isSelected());

        effectTypes.put(6, R.string.fx_echo);
        effectTypes.put(5, R.string.fx_auto_wah);
        effectTypes.put(11, R.string.fx_phaser);
        effectTypes.put(10, R.string.fx_chorus);
        effectTypes.put(9, R.string.fx_reverb);
        effectTypes.put(7, R.string.fx_damp);
        effectTypes.put(12, R.string.fx_rotate);

        int effectType = model.getEffectType();
        // If the model's current type is not in the map, index stays 0 and the first type by key
        // is shown.
        for (int i = 0; i < effectTypes.size(); i++) {
            if (effectTypes.keyAt(i) == effectType) {
                index = i;
                break;
            }
        }
        showEffect(false);
    }

    public final void showEffect(boolean checkEnabled) {
        int effectType = effectTypes.keyAt(index);
        nameText.setText(effectTypes.valueAt(index));

        float[] pos = model.getValues(effectType);
        System.arraycopy(pos, 0, point, 0, pos.length);
        if (Logger.DEBUG) {
            Log.e("ToolFXModel", "setPercentX :" + Arrays.toString(pos));
        }
        float x = pos[0];
        float y = pos[1];
        board.valueX = x;
        board.valueY = y;
        board.invalidate();
        // The listener is this panel, set in the constructor; passing false means the loaded
        // values are not written back to the model.
        FxBoardView.OnFxBoardListener listener = board.listener;
        if (listener != null) {
            ((FxPanel) listener).onFxBoardChanged(board, x, y, false);
        }

        // Only user navigation (checkEnabled true) updates effect states and persists the selected
        // type; the constructor's initial call does neither.
        if (checkEnabled) {
            model.updateEffectStates(model.isFxEnabled(), effectType);
            model.preferences.putInt("select_fx_effect_type", effectType);
        }
    }

    public void onFxBoardChanged(FxBoardView view, float x, float y, boolean invalidate) {
        // Values go to the model only when invalidate is true, so the redisplay in showEffect
        // never writes them back.
        if (invalidate) {
            int effectType = effectTypes.keyAt(index);
            point[0] = x;
            point[1] = y;
            if (Logger.DEBUG) {
                Log.e("ToolFXModel", "onFxBoardChanged :" + Arrays.toString(point));
            }
            model.setBandValues(effectType, point);
        }
    }

    /**
     * When a board lock starts, wasLocked records whether the lock button was already on. If it
     * was off, the button and the FX state follow the board, so effects run only while the board
     * is locked and stop once it releases. If it was on, the board cannot change either.
     */
    public void onFxLockChanged(FxBoardView view, boolean isLock) {
        if (isLock) {
            wasLocked = lockButton.isSelected();
        }
        if (!wasLocked) {
            lockButton.setSelected(isLock);
            model.setFxEnabled(isLock, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fx_previous:
                index--;
                // Stepping wraps at both ends; previous from 0 goes to the last of the seven
                // entries, at position 6.
                if (index < 0) {
                    index = effectTypes.size() - 1;
                }
                showEffect(true);
                break;
            case R.id.fx_next:
                index++;
                if (index >= effectTypes.size()) {
                    index = 0;
                }
                showEffect(true);
                break;
            case R.id.fx_name:
                float coverY = board.getHeight() + activity.getResources()
                        .getDimension(R.dimen.fx_board_margin_top);
                new FxPopup(activity, this, effectTypes, index, nameLayout.getWidth(), (int) (coverY + activity.getResources()
                        .getDimension(R.dimen.fx_layout_padding_v))).show(nameLayout);
                break;
            case R.id.fx_lock:
                // The lock button is the lasting toggle: it locks the board and enables FX with
                // true as setFxEnabled's second argument, where the board callback passes false.
                lockButton.setSelected(!lockButton.isSelected());
                board.setLocked(lockButton.isSelected());
                model.setFxEnabled(lockButton.isSelected(), true);
                break;
            default:
                break;
        }
    }
}
