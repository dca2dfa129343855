/*
 * Click handler for a dialog's confirm button that passes everything captured at construction to
 * the static ZenraRiaProfileDialog.confirmSave. It holds no logic of its own. The dialog, slider,
 * settings, input and LiveData are shared references, so confirmSave sees their state as it is at
 * click time.
 */
package com.renlevik.plugin.zenraria;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import hearsilent.discreteslider.DiscreteSlider;

public final class DialogConfirmListener implements View.OnClickListener {
    public final ZenraRiaProfileDialog dialogHost;
    public final AlertDialog dialog;
    public final DiscreteSlider slider;
    public final ZenraRiaHelper.ZenraRia settings;
    public final int speed;
    public final EditText input;
    public final androidx.lifecycle.MutableLiveData state;

    public DialogConfirmListener(
            ZenraRiaProfileDialog dialogHost,
            AlertDialog _dialog,
            DiscreteSlider _slider,
            ZenraRiaHelper.ZenraRia _settings,
            int _speed,
            EditText _input,
            androidx.lifecycle.MutableLiveData _state) {
        this.dialogHost = dialogHost;
        this.dialog = _dialog;
        this.slider = _slider;
        this.settings = _settings;
        // Fixed when the listener is built, unlike the slider, which is passed as a live view
        // reference.
        this.speed = _speed;
        this.input = _input;
        this.state = _state;
    }

    @Override
    public final void onClick(View view) {
        ZenraRiaProfileDialog.confirmSave(
                this.dialogHost, this.dialog, this.slider, this.settings, this.speed, this.input,
                this.state
        );
    }
}
