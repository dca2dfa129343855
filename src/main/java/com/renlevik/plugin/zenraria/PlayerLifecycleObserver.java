package com.renlevik.plugin.zenraria;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Passes every lifecycle event of the observed owner to ZenraRiaFragment2.VoicePlayer, which
 * decides which events matter.
 */
public final class PlayerLifecycleObserver implements LifecycleEventObserver {
    public final ZenraRiaFragment2.VoicePlayer controller;
    public PlayerLifecycleObserver(ZenraRiaFragment2.VoicePlayer controller) {
        this.controller = controller;
    }
    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        ZenraRiaFragment2.VoicePlayer.onLifecycleEvent(this.controller, event);
    }
}
