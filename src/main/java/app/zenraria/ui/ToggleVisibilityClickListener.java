/*
 * Click listener that shows the DiscreteSlider when it is hidden and hides it when it is visible.
 */
package app.zenraria.ui;

import android.view.View;

import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;

import hearsilent.discreteslider.DiscreteSlider;

public final class ToggleVisibilityClickListener implements View.OnClickListener {
    public final DiscreteSlider slider;

    public ToggleVisibilityClickListener(DiscreteSlider discreteSlider) {
        this.slider = discreteSlider;
    }

    @Override
    public final void onClick(View view) {
        int i = ZenraRiaProfileDialog.defaultIndex;
        DiscreteSlider discreteSlider = this.slider;
        // 0 is View.VISIBLE and 8 is View.GONE; an INVISIBLE slider counts as hidden and becomes
        // visible, and GONE also frees its layout space.
        if (discreteSlider.getVisibility() == 0) {
            discreteSlider.setVisibility(8);
        } else {
            discreteSlider.setVisibility(0);
        }
    }
}
