package chat.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click on a row view of the room lists: kind 0 is the avatar of a chat message (MessageAdapter),
 * kind 1 a seat (SeatAdapter).
 */
public final class ItemClickListener implements View.OnClickListener {
    public final Object adapter;
    public final RecyclerView.ViewHolder holder;
    public final int kind;

    public ItemClickListener(Object adapter, RecyclerView.ViewHolder holder, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                MessageAdapter.onAvatarClicked((MessageAdapter) adapter, (MessageAdapter.MessageViewHolder) holder);
                break;
            default:
                SeatAdapter.onSeatClicked((SeatAdapter) adapter, (SeatAdapter.SeatViewHolder) holder);
                break;
        }
    }
}
