/*
 * Reacts to scroll-state changes in the chat list by adjusting two parts of ChatActivity. It can
 * hide the history button in long chats, and it closes whichever input surface is open when a drag
 * begins. The state it reads and changes is shared through the activity's fields: the adapter,
 * historyButton, chatBar and inputText.
 */
package com.velbetro.sayhi;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AppUtils;

 final class ChatScrollListener extends RecyclerView.OnScrollListener {

    final ChatActivity activity;
    final LinearLayoutManager layoutManager;

    ChatScrollListener(ChatActivity activity, LinearLayoutManager linearLayoutManager) {
        this.activity = activity;
        this.layoutManager = linearLayoutManager;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        // Once layoutManager.findFirstVisibleItemPosition() is above 0 and the chat holds at least 300 items, a visible
        // history button is hidden with a fade-out.
        if (this.layoutManager.findFirstVisibleItemPosition() > 0 && this.activity.adapter.getItemCount() >= 300 && this.activity.historyButton.getVisibility() == View.VISIBLE) {
            this.activity.historyButton.setVisibility(View.GONE);
            this.activity.historyButton.startAnimation(AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_out));
        }
        // State 1 is RecyclerView.SCROLL_STATE_DRAGGING. If the input helper's panel is showing,
        // only the panel is hidden; otherwise the keyboard is dismissed.
        if (i == 1) {
            if (this.activity.chatBar.inputHelper.isPanelVisible()) {
                this.activity.chatBar.inputHelper.hidePanel();
            } else {
                AppUtils.hideKeyboard(this.activity, this.activity.inputText);
            }
        }

    }
}
