/*
 * Dialog button handler that only closes the owning profile screen. The button index is ignored,
 * so any button wired to it acts the same.
 */
package com.velbetro.sayhi.profile;

import android.content.DialogInterface;

public final class CloseOnClickListener implements DialogInterface.OnClickListener {
    public final ProfileOthersNewActivity owner;

    public CloseOnClickListener(ProfileOthersNewActivity handler) {
        this.owner = handler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        owner.finish();
    }
}
