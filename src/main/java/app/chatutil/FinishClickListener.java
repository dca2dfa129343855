/*
 * A click handler that closes the given ChatActivity by calling finish on any tap.
 */
package app.chatutil;

import android.view.View;

import com.velbetro.sayhi.ChatActivity;

public final class FinishClickListener implements View.OnClickListener {
    public final ChatActivity activity;

    public FinishClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
