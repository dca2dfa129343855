/*
 * Dialog click listener that passes the tapped index and the message the dialog was opened for to
 * MessageAdapter.onMenuItemSelected.
 */
package app.zenraria.ui;

import android.content.DialogInterface;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;

public final class ZenraRiaDialogClickListener implements DialogInterface.OnClickListener {
    public final ZenraRiaFragment.MessageAdapter adapter;
    public final ZenraRiaFragment.ChatMessage message;

    public ZenraRiaDialogClickListener(ZenraRiaFragment.MessageAdapter messageAdapter, ZenraRiaFragment.ChatMessage chatMessage) {
        this.adapter = messageAdapter;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // i is the chosen item's position for list dialogs, or a negative DialogInterface button
        // constant for button clicks.
        ZenraRiaFragment.MessageAdapter.onMenuItemSelected(this.adapter, this.message, i);
    }
}
