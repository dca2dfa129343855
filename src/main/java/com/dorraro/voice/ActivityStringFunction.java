/*
 * Adapts BackgroundHolder.loadBackground to a Kotlin one-argument function. Each invoke passes the
 * stored activity and holder plus the given background key, and returns whatever LiveData
 * loadBackground produces.
 */
package com.dorraro.voice;

import androidx.core.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function1;

public final class ActivityStringFunction implements Function1<String, LiveData<Pair>> {

    public final BaseChatRoomActivity.BackgroundHolder callback;
    public final AppCompatActivity activity;

    public ActivityStringFunction(BaseChatRoomActivity.BackgroundHolder callback, AppCompatActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final LiveData<Pair> invoke(String arg0) {
        // The argument is the background key.
        String bgKey = arg0;
        return BaseChatRoomActivity.BackgroundHolder.loadBackground(activity, callback, bgKey);
    }
}
