/*
 * Each change of the checked radio button calls ZenraRiaProfileDialog.applyPersonality with the
 * new checked id plus the slider, input and live data captured at construction. The listener keeps
 * no state of its own.
 */
package app.zenraria.ui;

import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.lifecycle.MutableLiveData;

import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;

import hearsilent.discreteslider.DiscreteSlider;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final ZenraRiaProfileDialog fragment;
    public final DiscreteSlider slider;
    public final EditText input;
    public final MutableLiveData state;

    public RadioCheckListener(ZenraRiaProfileDialog zenraRiaProfileDialog, DiscreteSlider discreteSlider, EditText editText, MutableLiveData state) {
        this.fragment = zenraRiaProfileDialog;
        this.slider = discreteSlider;
        this.input = editText;
        this.state = state;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        ZenraRiaProfileDialog.applyPersonality(this.fragment, this.slider, this.input, this.state, checkedId);
    }
}
