/*
 * Runs one of two background jobs, chosen by the constructor that built it. Kind 0 sends text
 * through TextRequest; kind 1 hands a FriendSyncManager to FriendSyncManager.fetchFriends. param
 * is typed Object and run casts it according to kind, so the two must stay as each constructor set
 * them.
 */
package app.chat.request;

import android.content.Context;

import app.billing.FriendSyncManager;
import com.velbetro.sayhi.AccountSession;
import callback.UpdateCallback;

public final class TaskRunnable implements Runnable {
    public TaskRunnable(Context context, String data, boolean proc, UpdateCallback callBack) {
        kind = 0;
        param = data;
        mContext = context;
        cb = callBack;
        processing = proc;
    }
    public TaskRunnable(FriendSyncManager manager, Context context, boolean proc, UpdateCallback callBack) {
        kind = 1;
        param = manager;
        mContext = context;
        cb = callBack;
        processing = proc;
    }
    // 0: param is the text to send, otherwise a FriendSyncManager
    public final int kind;
    public final Context mContext;
    public final UpdateCallback cb;
    public final boolean processing;
    public final Object param;

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // Kind 0 is set only by the constructor that stores a String in param.
                final String data = (String) param;
                try {
                    TextRequest tr = new TextRequest(mContext, processing, data);
                    int errorCode = tr.getJSONResult();
                    if(errorCode == 0) {
                        // Each successful send raises AccountSession.zoneSlots by one.
                        ++ AccountSession.zoneSlots;
                    }
                    // cb may be null, so both outcomes check it before calling.
                    if (cb != null) cb.onUpdate(errorCode,null);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception reaches cb as code 159 rather than as a server code.
                    if (cb != null) cb.onUpdate(159,null);
                }
                return;
            }
            // The constructors set only 0 or 1, so the default branch handles kind 1.
            default:
                FriendSyncManager.fetchFriends((FriendSyncManager) param, mContext, processing, cb);
                return;
        }
    }
}
