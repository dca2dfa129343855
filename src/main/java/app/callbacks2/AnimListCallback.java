/*
 * Passes an activity result, cast to Boolean, to GifEncodeDialog.onPermissionResult along with the
 * dialog and the FragmentUpdateCallback stored at construction, so a permission answer reaches the
 * dialog's result handling.
 */
package app.callbacks2;

import callback.UpdateCallback;

import com.velbetro.sayhi.viewhelper.AnimListActivity;
import androidx.activity.result.ActivityResultCallback;

public final class AnimListCallback implements ActivityResultCallback {
    public final AnimListActivity.GifEncodeDialog animListFragment;
    public final UpdateCallback callback;

    public AnimListCallback(AnimListActivity.GifEncodeDialog animListFragment, FragmentUpdateCallback fragmentUpdateCallback) {
        this.animListFragment = animListFragment;
        this.callback = fragmentUpdateCallback;
    }

    @Override
    public void onActivityResult(Object o) {
        // A null result passes through the cast unchanged, but a result of any other type throws
        // ClassCastException.
        AnimListActivity.GifEncodeDialog.onPermissionResult(animListFragment, callback, (Boolean) o);
    }
}
