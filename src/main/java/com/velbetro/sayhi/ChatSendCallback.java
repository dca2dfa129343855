package com.velbetro.sayhi;

import app.billing.AppUtils;
import app.chatutil.ResultCallback;

import live.alohanow.R;

/**
 * Result of a text sent with ChatActivity.onSendText: a failed send is reported with a toast.
 */
final class ChatSendCallback implements ResultCallback {
    final ChatActivity activity;
    final String message;

    ChatSendCallback(ChatActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onResult(int code, String text) {
        if (code != 0) {
            AppUtils.showShortToast(R.string.msg_status_send_failed, activity);
        }
    }
}
