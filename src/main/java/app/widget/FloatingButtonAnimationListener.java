/*
 * Animation listener for a floating action button. It makes the button visible in software layer
 * mode while animating, then applies its target visibility and restores the earlier layer type.
 */
package app.widget;

import android.view.View;
import android.view.animation.Animation;

import app.platform.AnimationAdapter;

import com.prisario.libfloatingbutton.FloatingActionButton;

public class FloatingButtonAnimationListener extends AnimationAdapter {

    public final FloatingActionButton button;

    @Override
    public void onAnimationStart(Animation animation) {
        // Saves the current layer type in button.flags so onAnimationEnd can restore it.
        button.flags = button.getLayerType();
        button.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(android.view.animation.Animation animation) {
        // The button is forced visible for the animation, then set to visibilityState, e.g. hidden
        // after a hide animation.
        button.setVisibility(button.visibilityState);
        button.setLayerType(button.flags, null);
    }

    public FloatingButtonAnimationListener(FloatingActionButton button) {
        this.button = button;
    }

}
