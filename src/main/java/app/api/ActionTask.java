/*
 * Runnable that defers one of two jobs, with the mode fixed by the constructor used. Mode 0
 * carries a session id and sends a friend call request on the thread that runs it. Mode 1 carries
 * a file, refreshes the activity through ChatHelper and then reports to the callback.
 */
package app.api;

import android.content.Context;

import callback.UpdateCallback;

import java.io.File;

import live.alohanow.VoiceShowActivity;

import app.chatutil.CallStartListener;

import com.velbetro.sayhi.ChatHelper;

public final class ActionTask implements Runnable {
    public final boolean success;
    public final int mode;
    public final Context context;
    public final UpdateCallback callback;
    public final Object payload;

    /**
     * For mode 0 the success flag is later passed to FriendCallRequest.send as its gt argument.
     */
    public ActionTask(Context context, String sessionId, boolean success, CallStartListener callback) {
        this.mode = 0;
        this.context = context;
        this.payload = sessionId;
        this.success = success;
        this.callback = callback;
    }

    public ActionTask(VoiceShowActivity activity, UpdateCallback callback, boolean success, File payload) {
        this.mode = 1;
        this.context = activity;
        this.callback = callback;
        this.success = success;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object payload = this.payload;
        int mode = this.mode;
        UpdateCallback callback = this.callback;
        boolean success = this.success;
        Context context = this.context;

        // run casts payload and context by mode, so each constructor pairs its mode with matching
        // types.
        switch (mode) {
            case 0:
                FriendCallRequest.send(context, (String) payload, success, callback);
                return;

            default:
                VoiceShowActivity activity = (VoiceShowActivity) context;
                File file = (File) payload;
                int defaultValue = VoiceShowActivity.DEFAULT_VALUE;
                ChatHelper.refreshIfAlive(activity);
                // A true flag reports 0 and a false one 195, with the file as the data.
                callback.onUpdate(success ? 0 : 195, file);
                return;
        }
    }
}
