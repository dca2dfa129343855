package com.velbetro.sayhi;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * When layoutManager.findFirstVisibleItemPosition() is positive and the adapter holds 300 or more items, the history view
 * fades out. The hide and its animation happen only while the view is visible.
 */
final class ScrollFadeListener extends RecyclerView.OnScrollListener {
    final ChatOfficialActivity activity;
    final LinearLayoutManager layoutManager;

    ScrollFadeListener(ChatOfficialActivity a, LinearLayoutManager m) {
        activity=a;
        layoutManager=m;
    }

    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
        if (layoutManager.findFirstVisibleItemPosition()> 0 && ChatOfficialActivity.getAdapter(activity).getItemCount() >= 300) {
            if (ChatOfficialActivity.getHistoryView(activity).getVisibility() == View.VISIBLE) {
                ChatOfficialActivity.getHistoryView(activity).setVisibility(View.GONE);
                ChatOfficialActivity.getHistoryView(activity).startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
            }
        }
    }
}
