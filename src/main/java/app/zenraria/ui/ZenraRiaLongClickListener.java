/*
 * Long-click listener that opens the message menu for its view holder through
 * MessageAdapter.showLongClickMenu.
 */
package app.zenraria.ui;

import android.view.View;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;

public final class ZenraRiaLongClickListener implements View.OnLongClickListener {
    public final ZenraRiaFragment.MessageAdapter adapter;
    public final ZenraRiaFragment.MessageViewHolder holder;

    public ZenraRiaLongClickListener(ZenraRiaFragment.MessageAdapter messageAdapter, ZenraRiaFragment.MessageViewHolder messageViewHolder) {
        this.adapter = messageAdapter;
        this.holder = messageViewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        ZenraRiaFragment.MessageAdapter.showLongClickMenu(this.adapter, this.holder);
        // Returning true consumes the long press, so no ordinary click fires when the finger
        // lifts.
        return true;
    }
}
