/*
 * Forwards every lifecycle event of an activity to a static handler on
 * BaseChatRoomActivity.BackgroundHolder, passing along the holder, tag and activity captured at
 * construction, so one static method can serve several registrations.
 */
package com.dorraro.voice;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ActivityEventObserver implements LifecycleEventObserver {
    public final AppCompatActivity activity;
    public final String tag;
    public final BaseChatRoomActivity.BackgroundHolder owner;

    public ActivityEventObserver(AppCompatActivity activity, BaseChatRoomActivity.BackgroundHolder owner, String tag) {
        this.owner = owner;
        this.tag = tag;
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // The event source is ignored and the stored activity is passed in its place.
        BaseChatRoomActivity.BackgroundHolder.onLifecycleEvent(owner, tag, activity, event);
    }
}
