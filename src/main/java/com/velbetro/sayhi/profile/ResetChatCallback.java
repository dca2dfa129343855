/*
 * Forwards the reply to the profile request made when unblocking a user to ResetChatRunnable on
 * the UI thread, ignoring status and data.
 */
package com.velbetro.sayhi.profile;

import callback.UpdateCallback;

final class ResetChatCallback implements UpdateCallback {
    final ProfileOthersNewActivity activity;

    ResetChatCallback(ProfileOthersNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int status, Object data) {
        final ResetChatRunnable r = new ResetChatRunnable(this);
        activity.runOnUiThread(r);
    }
}
