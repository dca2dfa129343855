/*
 * Runnable that captures the call start arguments and passes them unchanged to
 * StartCallRequest.send. The blocking network call therefore runs on whichever thread executes it.
 */
package app.api;

import android.app.Activity;
import android.content.Context;

import callback.UpdateCallback;

public final class StartCallTask implements Runnable {
    public final boolean muted;
    public final boolean withVideo;
    public final String remoteName;
    public final String sessionId;
    public final Context context;
    public final UpdateCallback callback;

    /**
     * The activity is kept only as a Context, which is all send needs.
     */
    public StartCallTask(Activity activity, String sessionId, boolean withVideo, boolean muted, String remoteName, UpdateCallback callback) {
        context = activity;
        this.sessionId = sessionId;
        this.withVideo = withVideo;
        this.muted = muted;
        this.remoteName=remoteName;
        this.callback = callback;
    }

    @Override
    public final void run() {
        StartCallRequest.send(context,sessionId,withVideo,muted,remoteName,callback);
    }
}
