/*
 * Dialog button handler that opens the points-purchase screen and then closes the profile screen
 * that owns the dialog.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.DialogInterface;

import com.velbetro.sayhi.ChatHelper;

public final class CloseAfterClickListener implements DialogInterface.OnClickListener {
    public final ProfileOthersNewActivity owner;

    public CloseAfterClickListener(ProfileOthersNewActivity handler) {
        this.owner = handler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.owner;
        ChatHelper.openBuyPoints(activity);
        // The owner is finished after openBuyPoints is called, so going back from the purchase
        // screen does not return to this profile.
        activity.finish();
    }
}
