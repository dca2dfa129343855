/*
 * Puts the profile screen into a fresh-chat state after an unblock. It hides the chat layout,
 * relabels the chat button and reports the profile id to the caller with RESULT_FIRST_USER.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.SwipeActionBarActivity;

import live.alohanow.R;

final class ResetChatRunnable implements Runnable {
    final ResetChatCallback callback;

    ResetChatRunnable(ResetChatCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            final SwipeActionBarActivity act = callback.activity;
            ProfileOthersNewActivity ctx = callback.activity;
            final Button chatButton = act.findViewById(R.id.bt_start_chat);
            ChatHelper.hideWithAnimation(ctx, ctx.findViewById(R.id.layout_chat));
            chatButton.setText(R.string.start_new);
            // Mode 0 sends the next chat-button press down onClick's default open-chat branch.
            ctx.mode = 0;

            final Intent resulted = new Intent();
            resulted.putExtra("live.aha.dt", ctx.profileId);
            ctx.setResult(Activity.RESULT_FIRST_USER, resulted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
