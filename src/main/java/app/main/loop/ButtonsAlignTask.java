/*
 * Places each label view of a guide overlay next to the DJ control it describes. The controls are
 * found under the container's main middle, left and right layouts, and the labels are found in the
 * guide's child view. After hiding the guide's other children, it calls positionRelativeTo for
 * twelve pairs. Each pair passes its own value of 3, 5, 48 or 80, followed by two zeros.
 */
package app.main.loop;

import android.view.View;

import mix.music.djing.remix.song.R;

/* Task: Positions each guide view next to its matching DJ control. */
public final class ButtonsAlignTask implements Runnable {
    public final GuideOverlay target;

    public ButtonsAlignTask(GuideOverlay guide) {
        this.target = guide;
    }

    @Override
    public void run() {
        target.hideOtherChildren();
        // All control lookups start from the container; a missing parent layout makes the chained
        // findViewById calls throw.
        View mainMiddleView = target.container.findViewById(R.id.activity_main_middle_layout);
        View buttonLayout1 = mainMiddleView.findViewById(R.id.activity_main_middle_layout_button);
        View middleTopView =
                mainMiddleView.findViewById(R.id.activity_main_middle_layout_middle_top);
        View middle =
                mainMiddleView.findViewById(R.id.activity_main_middle_layout_middle);
        View mainLeftView = target.container.findViewById(R.id.activity_main_layout_left);
        // Both deck sides contain a play_rotate_layout, so each one is looked up within its own
        // side's layout.
        View leftLayout = mainLeftView.findViewById(R.id.play_rotate_layout);
        View rightView =
                target.container.findViewById(R.id.activity_main_layout_right);
        View rightLayout = rightView.findViewById(R.id.play_rotate_layout);
        View recordBase = buttonLayout1.findViewById(R.id.record_button_layout);
        View equalizerBase = buttonLayout1.findViewById(R.id.equalizer);
        // The filter label uses the right filter knob, and the three-band label uses the left
        // treble knob.
        View filterBase = middleTopView.findViewById(R.id.rotate_bar_filter_right);
        View trebleLeft = middle.findViewById(R.id.rotate_bar_treble_left);
        View panBase = middle.findViewById(R.id.seekbar_sound_right);
        // The reloop, shuffle, hot cue and FX controls come from the left deck.
        View loopBase1 = mainLeftView.findViewById(R.id.reLoop);
        View shuffleBase1 = leftLayout.findViewById(R.id.play_shuffle);
        View hotCueBase1 = leftLayout.findViewById(R.id.hot_cues);
        View fxBase1 = mainLeftView.findViewById(R.id.btn_fx);
        // The sampler, sync and play/pause controls come from the right deck.
        View perspectiveBase1 = rightLayout.findViewById(R.id.sampler_1);
        View quantizeBase1 = rightView.findViewById(R.id.sync);
        View playPauseBase1 = rightView.findViewById(R.id.play_pause);
        // Label views are searched only in the guide's child view, never in the container.
        View recordBase1 = target.childView.findViewById(R.id.start_recording);
        View equalizerBase1 = target.childView.findViewById(R.id.ten_bands_eq);
        View filterBase1 = target.childView.findViewById(R.id.gain_filter);
        View threeBandsEq = target.childView.findViewById(R.id.three_bands_eq);
        View volumeBase1 = target.childView.findViewById(R.id.deck_volume);
        View loopBase =
                target.childView.findViewById(
                                R.id.reloop_exit);
        View shuffleBase =
                target.childView.findViewById(
                                R.id.repeat_shuffle);
        // hot_cues names both this label and the left deck's control; the view each search starts
        // from tells them apart.
        View hotCueBase =
                target.childView.findViewById(
                                R.id.hot_cues);
        View fxBase =
                target.childView.findViewById(
                                R.id.fx_effects);
        View perspectiveBase =
                target.childView.findViewById(
                                R.id.sampler_pack);
        View quantizeBase =
                target.childView.findViewById(
                                R.id.tempo_sync);
        View playPauseBase =
                target.childView.findViewById(
                                R.id.previous_play_next);
        // The label comes first and the control second. The third value varies per pair, and the
        // last two are always 0.
        target.positionRelativeTo(recordBase1, recordBase, 80, 0, 0);
        target.positionRelativeTo(equalizerBase1, equalizerBase, 48, 0, 0);
        target.positionRelativeTo(filterBase1, filterBase, 5, 0, 0);
        target.positionRelativeTo(threeBandsEq, trebleLeft, 5, 0, 0);
        target.positionRelativeTo(volumeBase1, panBase, 5, 0, 0);
        target.positionRelativeTo(loopBase, loopBase1, 5, 0, 0);
        target.positionRelativeTo(shuffleBase, shuffleBase1, 5, 0, 0);
        target.positionRelativeTo(hotCueBase, hotCueBase1, 48, 0, 0);
        target.positionRelativeTo(fxBase, fxBase1, 3, 0, 0);
        target.positionRelativeTo(perspectiveBase, perspectiveBase1, 48, 0, 0);
        target.positionRelativeTo(quantizeBase, quantizeBase1, 80, 0, 0);
        target.positionRelativeTo(playPauseBase, playPauseBase1, 3, 0, 0);
    }
}
