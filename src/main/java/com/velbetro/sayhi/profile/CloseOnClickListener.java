package com.velbetro.sayhi.profile;

import android.content.DialogInterface;

public final class CloseOnClickListener implements DialogInterface.OnClickListener {
    public final ProfileOthersNewActivity.FinishHandler owner;

    public CloseOnClickListener(ProfileOthersNewActivity.FinishHandler handler) {
        this.owner = handler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        owner.host.finish();
    }
}
