/*
 * Labels slider positions as playback speeds using 0.5 + 0.5 × index. Indexes 0 to 3 read "0.5X",
 * "1.0X", "1.5X" and "2.0X", matching the four positions the profile dialog sets.
 */
package com.renlevik.plugin.zenraria;

import hearsilent.discreteslider.DiscreteSlider;

final class SpeedLabelFormatter extends DiscreteSlider.ValueLabelFormatter {
    @Override
    public final String getLabel(int index) {
        return "" + (0.5f + (0.5f * index)) + "X";
    }

    public SpeedLabelFormatter() {}
}
