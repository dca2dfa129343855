package com.velbetro.sayhi;

import android.view.View;

/**
 * Actions of the chat screen's notification hint bar, chosen by kind: 0 closes it, 1 opens the
 * notification settings, 2 hides it when the auto-hide timer fires.
 */
final class NotifyHintAction implements Runnable, View.OnClickListener {
    final int kind;
    final ChatActivity.ChatFragment fragment;
    final View hintView;

    NotifyHintAction(int kind, ChatActivity.ChatFragment fragment, View hintView) {
        this.kind = kind;
        this.fragment = fragment;
        this.hintView = hintView;
    }

    @Override
    public void onClick(View v) {
        run();
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ChatActivity.ChatFragment.dismissNotifyHint(fragment, hintView);
                break;
            case 1:
                ChatActivity.ChatFragment.openNotificationSettings(fragment, hintView);
                break;
            default:
                ChatActivity.ChatFragment.hideNotifyHint(fragment, hintView);
        }
    }
}
