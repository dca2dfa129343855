/*
 * Hands a result to the UI thread: when the result code is 0, it posts an ActionRunnable built
 * from the stored fragment, activity and text to the activity's UI thread.
 */
package app.chatutil;

import android.app.Activity;

import com.velbetro.sayhi.BubbleChatActivity;

import app.db.ActionRunnable;

public final class ActivityCallback implements ResultCallback {

    public final String text;
    public final Activity activity;
    public final BubbleChatActivity.ChatFragment holder;

    public ActivityCallback (BubbleChatActivity.ChatFragment fragment, Activity activity, String text) {
        this.holder = fragment;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onResult(int ret, String msg) {
        // Any non-zero code is ignored, and msg is never used.
        if (ret == 0) {
            activity.runOnUiThread(new ActionRunnable(holder, activity, text));
        }
    }
}
