package app.social.ui;

import android.view.View;

import com.velbetro.sayhi.ChatHelper;

/**
 * Share button of the crystal tip dialog in a chat: shares the app.
 */
final class ShareListener implements View.OnClickListener {
    final ChatAdapter adapter;

    ShareListener(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        ChatHelper.shareApp(adapter.activity);
    }
}
