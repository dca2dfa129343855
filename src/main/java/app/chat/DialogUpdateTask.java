package app.chat;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.ChatActivity;

import app.billing.AppUtils;

/**
 * The answer to the points dialog of a chat opened from the history (kind 1): the dialog closes;
 * on success the chat stays open, otherwise the code is shown and the chat closes.
 */
public final class DialogUpdateTask implements Runnable {
    private final ChatActivity activity;
    private final int code;
    private final AlertDialog dialog;

    public DialogUpdateTask(ChatActivity activity, int code, AlertDialog dialog, int kind) {
        this.activity = activity;
        this.code = code;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        if (code != 0) {
            AppUtils.showLongToast(activity, "ERROR:" + code);
            activity.finish();
        }
    }
}
