package app.chatutil;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.ChatHelper;

import app.action.ActivityTask;

import live.alohanow.R;

public final class WaitDialogListener implements DialogInterface.OnClickListener {

    public final FragmentActivity activity;

    public WaitDialogListener(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The progress indicator is shown before ActivityTask starts with mode 3 on a new thread.
     * Nothing here hides it again.
     */
    @Override
    public void onClick(DialogInterface d, int which) {
        ChatHelper.showProgress(R.string.please_wait, activity);
        new Thread(new ActivityTask(activity, 3)).start();
    }
}
