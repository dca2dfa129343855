/*
 * Forwards a click on a row view to the adapter's static onItemClick, passing the adapter and view
 * holder captured when this listener was built.
 */
package com.renlevik.plugin.zenraria;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final ZenraRiaFragment2.ZenraRiaAdapter handler;
    public final ZenraRiaFragment2.ZenraRiaViewHolder item;

    public ClickDispatcher(ZenraRiaFragment2.ZenraRiaAdapter handler, ZenraRiaFragment2.ZenraRiaViewHolder item) {
        this.handler = handler;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        ZenraRiaFragment2.ZenraRiaAdapter.onItemClick(handler, item);
    }
}
