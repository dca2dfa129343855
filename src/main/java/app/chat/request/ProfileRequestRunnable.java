package app.chat.request;

import android.content.Context;

import callback.UpdateCallback;

/** Runs a profile request off the UI thread: kind 1 loads a user's profile, kind 2 uploads the voice intro. */
public final class ProfileRequestRunnable implements Runnable {
    private final Context context;
    private final Object arg;
    private final UpdateCallback cb;
    private final int kind;

    /** @param arg the user id (kind 1) or the recorded audio bytes (kind 2) */
    public ProfileRequestRunnable(final Context context, final Object arg, final UpdateCallback cb, final int kind) {
        this.context = context;
        this.arg = arg;
        this.cb = cb;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            UserProfileRequest.load(context, cb, (String) arg);
        } else {
            UploadVideoRequest.upload(context, (byte[]) arg, cb);
        }
    }
}
