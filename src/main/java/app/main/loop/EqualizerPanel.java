/*
 * Drives the equalizer for one track, taken from its EffectManager. The constructor builds a fixed
 * list of presets, with a user-editable custom preset at index 0, then wires ten band rows and
 * restores the saved preset without applying it. Dragging a band moves that value into the custom
 * preset and applies it, while the reset button and the preset popup go through selectPreset. The
 * on/off switch enables the track's effect 0, persists its state and enables or disables the
 * panel's child views. Each preset's values are read as fractions of a seek bar's range, one per
 * band.
 */
package app.main.loop;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.view.CustomSeekBar;

import java.util.ArrayList;
import java.util.List;

import app.platform.ToastUtils;
import app.util.AppUtils;
import app.audio.effects.Effect;
import app.audio.effects.PeakEqEffect;
import app.effect.preset.EqPreset;
import app.audio.menu.EqEffectPopup;
import app.player.EffectManager;
import app.player.PlayerManager;
import app.util2.VibrationHelper;
import privacy.ViewUtils;
import mix.music.djing.remix.song.R;

public class EqualizerPanel extends ActivityHolder<MainActivity> implements View.OnClickListener, CustomSeekBar.OnSeekChangeListener {

    /**
     * Ten band rows; their order gives the band index that indexes preset values and
     * PeakEqEffect.BAND_FREQUENCIES.
     */
    public static final int[] itemIds = new int[]{R.id.item_1, R.id.item_2, R.id.item_3,
            R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7,
            R.id.item_8, R.id.item_9, R.id.item_10};

    public final View bandLayout;
    public final View root;
    public final EqualizerPage page;
    public final ImageView backButton;
    public final ImageView switchButton;
    public final TextView effectName;
    public final List<BandHolder> bands;
    public final EffectManager model;
    public final List<EqPreset> presets;
    /**
     * Compared by identity in selectPreset, so selecting the preset already shown does nothing.
     */
    public EqPreset currentPreset;

    public EqualizerPanel(MainActivity parent, EqualizerPage page, View root, boolean active) {
        super(parent, active);
        this.page = page;
        this.root = root;
        model = PlayerManager.getInstance().getTrack(active ? 0 : 1).effectManager;

        presets = new ArrayList<>();
        int index = 0;
        Effect localEffect = model.getEffect(0);
        SharedPreferences preferences = model.preferences.getPreferences();
        // The custom preset starts from the saved values_custom_eq string when preferences exist
        // and falls back to effect 0's default values otherwise.
        presets.add(AppUtils.createClampedFilter(index, R.string.equalizer_custom, model.parseValues(
                preferences != null ? preferences.getString("values_custom_eq", null) : null, localEffect.getDefaultValues())));
        // Each preset's index is its position in the list, because index starts at 0 and is
        // pre-incremented once per add; 19 presets in all, with flat at 1.
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_flat, new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_classical, new float[]{0, 0, 0, 0, 0, -4.5f, -4.5f, -4.5f, -4.5f, -5.5f}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_club, new float[]{0, 0, 4.75f, 3.2f, 3.2f, 3.2f, 1.9f, 0, 0, 0}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_pure_dance, new float[]{5.8f, 4.4f, 1.3f, 0, 0, -3.4f, -4.34f, -4.34f, 0, 0}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_bass, new float[]{-4.8f, 5.8f, 5.8f, 3.4f, 1, -2.4f, -4.7f, -6.2f, -6.6f, -6.6f}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_bass_treble, new float[]{4.3f, 3.4f, 0, -4.3f, -2.8f, 1, 4.8f, 6.5f, 7.2f, 7.2f}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_treble, new float[]{-5.7f, -5.7f, -5.7f, -2.7f, 1.7f, 6.7f, 9.5f, 9.5f, 9.5f, 10}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_headphones, new float[]{2.8f, 6.4f, 3.4f, -1.9f, -1.3f, 1.1f, 3, 5.8f, 7.6f, 8.6f}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_large_hall, new float[]{6.1f, 6.1f, 3.4f, 3.4f, 0, -2.9f, -2.9f, -2.9f, 0, 0}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_live, new float[]{-3, 0, 2.3f, 3.4f, 3.4f, 3.4f, 2.4f, 1.4f, 1.4f, 1.4f}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_party, new float[]{4.4f, 4.4f, 0, 0, 0, 0, 0, 0, 4.4f, 4.4f}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_pop, new float[]{1, 3, 4.3f, 4.8f, 2.4f, 0, -1.4f, -1.4f, -1, -1}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_reggae, new float[]{0, 0, 0, -3.4f, 0, 3.8f, 3.8f, 0, 0, 0}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_rock, new float[]{4.8f, 2.7f, -3.4f, -4.8f, -1.9f, 2.4f, 5.3f, 6.5f, 6.5f, 6.5f}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_ska, new float[]{-1.4f, -2.8f, -2.4f, 0, 2.5f, 3.3f, 5.3f, 5.8f, 5.7f, 5.4f}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_soft, new float[]{2.7f, 1, 0, 1.4f, 0, 2.3f, 4.8f, 5.7f, 6.5f, 7.1f}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_soft_rock, new float[]{2.3f, 2.3f, 1.3f, 0, -2.4f, -3.4f, -1.8f, 0, 1.5f, 5.3f}));
        presets.add(AppUtils.createClampedFilter(++index, R.string.equalizer_techno, new float[]{4.7f, 3.4f, 0, -3.4f, -3, 0, 4.8f, 5.7f, 5.7f, 5.3f}));

        root.findViewById(R.id.reset).setOnClickListener(this);
        root.findViewById(R.id.eq_effect_layout).setOnClickListener(this);
        backButton = root.findViewById(R.id.back);
        effectName = root.findViewById(R.id.eq_effect_name);

        switchButton = root.findViewById(R.id.eq_switch);
        switchButton.setSelected(model.isEffectEnabled(0));
        switchButton.setOnClickListener(this);

        if (active) {
            backButton.setOnClickListener(this);
        } else {
            backButton.setVisibility(View.INVISIBLE);
            switchButton.setImageResource(R.drawable.eq_switch_selector_right);
        }

        bandLayout = root.findViewById(R.id.eq_item_layout);
        bands = new ArrayList<>();
        for (int i = 0; i < itemIds.length; i++) {
            View bandView = bandLayout.findViewById(itemIds[i]);
            BandHolder bandHolder = new BandHolder(bandView, i);
            bands.add(bandHolder);
        }

        SharedPreferences savedPreferences = model.preferences.getPreferences();
        // The saved index defaults to 1 (flat), and the modulo keeps it inside the 19 presets; a
        // stored 20, for example, becomes 20 % 19 = 1.
        int selectIndex = (savedPreferences != null ? savedPreferences.getInt("index_eq", 1) : 1) % presets.size();
        // currentPreset is still null here, so the identity check in selectPreset always passes;
        // apply is false because the preset is only shown here, not applied.
        selectPreset(presets.get(selectIndex), false);
        // Child views are enabled to match the switch state, with ViewMatcher deciding which views
        // this affects.
        ToastUtils.setChildrenEnabled(this.root, switchButton.isSelected(), new ViewMatcher(this));
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seek) {
    }

    @Override
    public void onProgressChanged(CustomSeekBar seek, int progress, boolean isFromUser) {
        // Only user drags edit values; progress set in code by selectPreset is ignored here.
        if (isFromUser) {
            // Progress is stored as a fraction of the bar's range; for example, 75 of a max of 100
            // stores 0.75.
            float newProgress = (float) progress / seek.getMax();
            // Dragging any band while another preset is shown switches to the custom preset. The
            // custom preset keeps its own stored values for the other bands, so only the dragged
            // band takes the new value.
            boolean fromSelect = currentPreset.index == 0;
            if (!fromSelect) {
                currentPreset = presets.get(0);
                effectName.setText(currentPreset.type);
            }
            // The band index comes from the tag set in BandHolder, so it matches the preset value
            // slot.
            int bandIndex = (int) seek.getTag(R.id.seek_bar_index);
            currentPreset.values[bandIndex] = newProgress;
            model.applyCustomEq(currentPreset);
            if (!ViewUtils.isInvalidIndex(bands, bandIndex)) {
                TextView text =  bands.get(bandIndex).valueText;
                text.setText(String.valueOf(ToastUtils.interpolate(-12, 12, newProgress)));
            }
            VibrationHelper.getInstance().vibrate();
        }
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seek) {
    }

    /**
     * Moves every seek bar to max times the band's fraction and labels it with that fraction
     * mapped through ToastUtils.interpolate between -12 and 12. The model is updated only when
     * apply is true.
     */
    public void selectPreset(EqPreset newPreset, boolean apply) {
        if (currentPreset != newPreset) {
            currentPreset = newPreset;
            effectName.setText(newPreset.type);

            for (BandHolder band : bands) {
                float fval = currentPreset.values[band.bandIndex];
                int progress = (int) (band.seekBar.getMax() * fval);
                band.seekBar.setProgress(progress);
                TextView textView =  band.valueText;
                textView.setText(String.valueOf(ToastUtils.interpolate(-12, 12, fval)));
            }

            if (apply) {
                model.applyCustomEq(newPreset);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back only appears on the track 0 panel; the constructor hides it for track 1.
                page.attachView(false, false);
                break;
            case R.id.eq_effect_layout:
                // The popup's height spans the band area plus its top margin and the layout
                // padding, so it covers the band sliders below the preset name.
                float coverY = bandLayout.getHeight() + activity.getResources()
                        .getDimension(R.dimen.eq_seekbar_item_layout_margin_top);
                new EqEffectPopup(activity, this, presets, v.getWidth(),
                        (int) (coverY + activity.getResources().getDimension(R.dimen.eq_layout_padding_h)), currentPreset.index).show(v);
                break;
            case R.id.eq_switch:
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                ToastUtils.setChildrenEnabled(this.root, selected, new ViewMatcher(this));
                // Enables effect 0, stores the state under enable_0, and then notifies the model
                // with freshly computed effect flags.
                model.getEffect(0).setEnabled(selected);
                model.preferences.putBoolean("enable_0", selected);
                model.notifyEffectChanged(false, model.computeEffectFlags());
                break;
            case R.id.reset:
                // Reset selects the flat preset at index 1 and applies it at once.
                selectPreset(presets.get(1), true);
                break;
            default:
                break;
        }
    }

    public class BandHolder {

        public TextView valueText;
        public CustomSeekBar seekBar;
        public int bandIndex;
        public View bandView;

        /**
         * When shown is false, the band takes the right-hand colours for its value text, progress
         * and thumb. The seek bar carries its band index as a tag so the shared progress callback
         * knows which value to change.
         */
        public BandHolder(View bandView, int bandIndex) {
            this.bandView = bandView;
            this.bandIndex = bandIndex;
            valueText = bandView.findViewById(R.id.equalizer_item_value);
            seekBar = bandView.findViewById(R.id.equalizer_item_seek);
            seekBar.setOnSeekBarChangeListener(EqualizerPanel.this);
            seekBar.setTag(R.id.seek_bar_index, bandIndex);
            if (!shown) {
                int color = activity.getResources().getColor(R.color.theme_color_right);
                valueText.setTextColor(activity.getResources().getColorStateList(R.color.eq_text_color_selector_right));
                seekBar.setProgressColor(color);
                seekBar.setThumbDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.seekbar_thumb_eq_selector_right, null));
            }

            TextView textView = bandView.findViewById(R.id.equalizer_item_text);
            int freq = PeakEqEffect.BAND_FREQUENCIES[bandIndex];
            // Frequencies below 1000 print as plain numbers; larger ones use integer thousands
            // with K, so 2000 gives "2K" and 1500 gives "1K".
            textView.setText(freq < 1000 ? "" + freq : freq / 1000 + "K");
        }
    }
}
