package app.chatutil;

import android.app.Activity;
import android.content.DialogInterface;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.SettingsNewActivity;

import live.alohanow.R;

public final class WaitAndRunClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public WaitAndRunClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final int code = SettingsNewActivity.DEFAULT_CODE;

        final Activity activity = this.activity;
        // The progress indicator is shown on the click thread first. DispatchRunnable kind 2 (sign-out)
        // then runs on a new thread, so the click returns at once.
        ChatHelper.showProgress(R.string.please_wait, activity);

        new Thread(new com.velbetro.sayhi.DispatchRunnable(activity, 2)).start();
    }
}
