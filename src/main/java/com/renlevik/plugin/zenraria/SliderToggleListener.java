/*
 * Shows or hides the speed slider on each click. Before showing it, the listener posts the
 * player's current speed to the LiveData as a one-element float array; hiding posts nothing.
 */
package com.renlevik.plugin.zenraria;

import android.view.View;

import hearsilent.discreteslider.DiscreteSlider;

public final class SliderToggleListener implements View.OnClickListener {
    public final DiscreteSlider slider;
    public final androidx.lifecycle.MutableLiveData speedState;
    public final ZenraRiaFragment2.VoicePlayer player;

    public SliderToggleListener(
            DiscreteSlider _slider,
            androidx.lifecycle.MutableLiveData _speedState,
            ZenraRiaFragment2.VoicePlayer _player) {
        this.slider = _slider;
        this.speedState = _speedState;
        this.player = _player;
    }

    @Override
    public final void onClick(View view) {
        int d = ZenraRiaFragment2.DEFAULT_VALUE;
        // Held as a plain View, since only visibility is needed here.
        View s = this.slider;
        if (s.getVisibility() == View.VISIBLE) {
            // GONE rather than INVISIBLE, so the hidden slider takes no layout space.
            s.setVisibility(View.GONE);
        } else {
            float speed2 = this.player.getSpeed2();
            this.speedState.postValue(new float[]{speed2});
            s.setVisibility(View.VISIBLE);
        }
    }
}
