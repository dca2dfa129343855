package com.renlevik.plugin.zenraria;

import hearsilent.discreteslider.DiscreteSlider;

final class SpeedLabelFormatter extends DiscreteSlider.g_2 {

    @Override
    public final String a(int n) {
        // Must match the formula in the slider listener. Step 2 shows "1.5X".
        return String.valueOf(n * 0.5f + 0.5f) + "X";
    }

}
