package app.main.loop;

import android.view.View;

import app.platform.ItemPredicate;

/* Predicate: Matches the panel's on/off switch or its back button, which stay enabled. */
public final class ViewMatcher implements ItemPredicate {
    public final EqualizerPanel target;

    public ViewMatcher(EqualizerPanel panel) {
        this.target = panel;
    }

    @Override
    public boolean test(Object view) {
        EqualizerPanel panel = target;
        View input = (View) view;
        // Anything other than the panel's switch or its back button fails. A non-View argument
        // makes the cast throw.
        if (panel.switchButton == input) {
            return true;
        }
        return input == panel.backButton;
    }
}
