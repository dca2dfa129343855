/*
 * Runs one of three click actions, chosen by kind, and casts target and extra to the types that
 * action expects. Kind 0 starts or stops a favourite row's clip. Kind 1 closes a dialog and queues
 * a GiftCallback on the shared worker pool. Any other kind forwards the click to a wrapped
 * listener and then closes a popup.
 */
package com.renlevik.plugin.zenraria;

import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;

import app.chatutil.ServerUrls;

/**
 * A kind paired with the wrong target or extra types fails with ClassCastException on the first
 * click, not at construction.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Object target;
    public final Object extra;

    public final int kind;

    public ActionClickListener(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        final Object extra = this.extra;
        final Object target = this.target;
        switch (this.kind) {
            case 0:
                FavouriteDialogFragment.FavouriteAdapter.onPlayClick((FavouriteDialogFragment.FavouriteAdapter) target, (FavouriteDialogFragment.FavouriteViewHolder) extra);
                break;
            case 1: {
                final ZenraRiaFragment.FragmentHolder holder = (ZenraRiaFragment.FragmentHolder) target;
                final AlertDialog d = (AlertDialog) extra;
                ((AppCompatDialog) d).dismiss();
                FragmentActivity activity = holder.fragment.getActivity();
                Runnable task = new GiftCallback(activity, 1);
                ServerUrls.workerPool.execute(task);
                return;
            }
            default: {
                // Only the wrapped listener receives the clicked view; the popup is closed after
                // it returns.
                View.OnClickListener listener = (View.OnClickListener) target;
                PopupWindow popupWindow = (PopupWindow) extra;
                listener.onClick(view);
                popupWindow.dismiss();
            }
        }
    }
}
