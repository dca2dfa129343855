package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.DialogInterface;

import com.velbetro.sayhi.ChatHelper;

public final class CloseAfterClickListener implements DialogInterface.OnClickListener {
    public final ProfileOthersNewActivity.FinishHandler owner;

    public CloseAfterClickListener(ProfileOthersNewActivity.FinishHandler handler) {
        this.owner = handler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.owner.host;
        ChatHelper.openBuyPoints(activity);
        activity.finish();
    }
}
