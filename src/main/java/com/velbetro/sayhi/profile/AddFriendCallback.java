/*
 * Handles the result of a friend request made from another user's profile screen. Every result is
 * handed to the UI thread. On success it records a note in the chat store, shows a confirmation
 * and changes the chat controls. Each known failure code picks its own toast, and any other code
 * shows the raw number.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.widget.Button;

import app.billing.AppUtils;
import app.chatutil.ResultCallback;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;

import live.alohanow.R;

final class AddFriendCallback implements ResultCallback {
    /**
     * Profile screen that supplies strings, views, the content resolver and the profile data read
     * on success.
     */
    final ProfileOthersNewActivity profileActivity;
    /**
     * Context used only for toasts and the hide animation.
     */
    final Activity activity;

    AddFriendCallback(ProfileOthersNewActivity profileActivity, Activity activity) {
        this.profileActivity = profileActivity;
        this.activity = activity;
    }

    @Override
    public final void onResult(int i, String s) {
        // onResult may be called off the main thread, so all view and toast work is wrapped in a
        // Runnable and posted with runOnUiThread.
        Runnable runnable = new Runnable() {

            @Override
            public final void run() {
                if (i == 0) {
                    String mask = profileActivity.getString(R.string.add_friend_msg, new Object[]{profileActivity.profile.getMaskedName()});
                    // A note is inserted when profileInfo is null or the profile is not public. A
                    // public profile gets no note, but it still gets the toast and the button
                    // change.
                    if (profileActivity.profileInfo != null) {
                        if (!profileActivity.profileInfo.isPublic()) {
                            ChatHelper.insertNoteIfAbsent(profileActivity.getContentResolver(),
                                    profileActivity.profile.userId, mask,
                                    (short) 2,
                                    ChatManager.getServerTimeMillis());
                        }
                    } else {
                        ChatHelper.insertNoteIfAbsent(profileActivity.getContentResolver(),
                                profileActivity.profile.userId, mask,
                                (short) 2,
                                ChatManager.getServerTimeMillis());
                    }
                    AppUtils.showLongToast(R.string.add_to_friend_list_succeed, activity);
                    Button button = (Button) profileActivity.findViewById(R.id.bt_start_chat);
                    // On success the chat layout is hidden with an animation, and the start-chat
                    // button is relabelled.
                    ChatHelper.hideWithAnimation(activity, profileActivity.findViewById(R.id.layout_chat));
                    button.setText(R.string.start_new);
                } else if (i == 19235) {
                    AppUtils.showLongToast(R.string.error_network_not_available, activity);
                } else if (i == 103) {
                    AppUtils.showLongToast(R.string.error_not_connected, activity);
                } else if (i == 121) {
                    // For code 121 the server text is shown only when it is non-null, but the
                    // button is relabelled either way.
                    if (s != null) {
                        AppUtils.showLongToast(activity, s);
                    }
                    ((Button) profileActivity.findViewById(R.id.bt_start_chat)).setText(R.string.start_new);
                } else {
                    // Any other code is shown as is; for example, 500 produces the toast
                    // "ERROR:500".
                    AppUtils.showLongToast(activity, "ERROR:" + i);
                }
            }
        };
        profileActivity.runOnUiThread(runnable);
    }
}
