/*
 * Forwards every lifecycle event, not only pauses, to
 * ZenraRiaFragment.AudioPlayer.onLifecycleEvent together with the player it was built with.
 */
package app.zenraria.ui;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;

public final class PauseStateObserver implements LifecycleEventObserver {
    public final ZenraRiaFragment.AudioPlayer controller;

    public PauseStateObserver(ZenraRiaFragment.AudioPlayer playbackController) {
        this.controller = playbackController;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        ZenraRiaFragment.AudioPlayer.onLifecycleEvent(this.controller, event);
    }
}
