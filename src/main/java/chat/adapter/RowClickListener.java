package chat.adapter;

import android.view.View;

/**
 * Click on a notification row: the sender is loaded, then the profile dialog opens.
 */
public final class RowClickListener implements View.OnClickListener {
    public final MessageAdapter adapter;
    public final MessageAdapter.MessageViewHolder holder;

    public RowClickListener(MessageAdapter adapter, MessageAdapter.MessageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        MessageAdapter.requestUserInfo(adapter, holder);
    }
}
