package com.dorraro.voice;

import androidx.appcompat.app.AppCompatActivity;

import function.StringFunction;

public final class ActivityStringFunction implements StringFunction {

    public final BaseChatRoomActivity.BackgroundHolder callback;
    public final AppCompatActivity activity;

    public ActivityStringFunction(BaseChatRoomActivity.BackgroundHolder callback, AppCompatActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg0) {
        // The argument must be a String background key, or the cast throws.
        String bgKey = ((String) arg0);
        return BaseChatRoomActivity.BackgroundHolder.resolveBackground(activity, callback, bgKey);
    }
}
