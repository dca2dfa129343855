/*
 * UpdateCallback that passes each update's int code to MessageAdapter.showStatus and ignores the
 * object argument.
 */
package app.zenraria.ui;

import callback.UpdateCallback;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;

public final class ZenraRiaUpdateListener implements UpdateCallback {
    public final ZenraRiaFragment.MessageAdapter adapter;

    public ZenraRiaUpdateListener(ZenraRiaFragment.MessageAdapter messageAdapter) {
        this.adapter = messageAdapter;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        ZenraRiaFragment.MessageAdapter.showStatus(this.adapter, i);
    }
}
