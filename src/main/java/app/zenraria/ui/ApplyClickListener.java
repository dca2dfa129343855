/*
 * Forwards a click to ZenraRiaProfileDialog.saveProfile with the dialog, radio group, enabled
 * flag, slider, text input and live data captured at construction. The fields never change, so the
 * enabled value is the one given when the listener was built, not one read at click time.
 */
package app.zenraria.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.lifecycle.MutableLiveData;

import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;

import hearsilent.discreteslider.DiscreteSlider;

public final class ApplyClickListener implements View.OnClickListener {
    public final ZenraRiaProfileDialog fragment;
    public final RadioGroup group;
    public final boolean enabled;
    public final DiscreteSlider slider;
    public final EditText input;
    public final MutableLiveData state;

    public ApplyClickListener(ZenraRiaProfileDialog zenraRiaProfileDialog, RadioGroup radioGroup, boolean enabled, DiscreteSlider discreteSlider, EditText editText, MutableLiveData state) {
        this.fragment = zenraRiaProfileDialog;
        this.group = radioGroup;
        this.enabled = enabled;
        this.slider = discreteSlider;
        this.input = editText;
        this.state = state;
    }

    @Override
    public final void onClick(View view) {
        ZenraRiaProfileDialog.saveProfile(this.fragment, this.group, this.enabled, this.slider, this.input, this.state);
    }
}
