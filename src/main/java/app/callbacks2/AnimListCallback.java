package app.callbacks2;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

public final class AnimListCallback implements app.result.Callback {
    public final AnimListActivity.GifEncodeDialog animListFragment;
    public final app.callbacks.UpdateCallback callback;

    public AnimListCallback(AnimListActivity.GifEncodeDialog animListFragment, FragmentUpdateCallback fragmentUpdateCallback) {
        this.animListFragment = animListFragment;
        this.callback = fragmentUpdateCallback;
    }

    @Override
    public void onResult(Object o) {
        // The result must be a Boolean, or this throws ClassCastException. The choice is passed on
        // together with the stored callback.
        AnimListActivity.GifEncodeDialog.handleChoice(animListFragment, callback, (Boolean) o);
    }
}
