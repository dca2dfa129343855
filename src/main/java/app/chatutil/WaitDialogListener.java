package app.chatutil;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.ChatHelper;


import live.alohanow.R;

public final class WaitDialogListener implements DialogInterface.OnClickListener {

    public final FragmentActivity activity;

    public WaitDialogListener(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The progress indicator is shown before app.db.DispatchRunnable starts with kind 3
     * (clear all local data) on a new thread.
     * Nothing here hides it again.
     */
    @Override
    public void onClick(DialogInterface d, int which) {
        ChatHelper.showProgress(R.string.please_wait, activity);
        new Thread(new app.db.DispatchRunnable(activity, 3)).start();
    }
}
