/*
 * Holds the animation list activity and a key for use as an AnimAdapter selection listener, and
 * adds no methods of its own.
 */
package app.callbacks2;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

public final class AnimListItemCallback implements AnimListActivity.AnimAdapter.AnimSelectListener {

    public final AnimListActivity activity;
    public final String key;

    public AnimListItemCallback(
            AnimListActivity activity,
            String key
    ) {
        this.activity = activity;
        this.key = key;
    }
}
