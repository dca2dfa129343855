package app.social.ui;

import android.view.View;

import common.customview.MyViewHolder;

/**
 * Long press on a chat row opens the row's message menu.
 */
final class ItemLongClickListener implements View.OnLongClickListener {
    final ChatAdapter adapter;
    final MyViewHolder holder;

    ItemLongClickListener(ChatAdapter adapter, MyViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        ChatAdapter.showItemMenu(adapter, holder);
        // Returning true consumes the long press, so a click does not also fire.
        return true;
    }
}
