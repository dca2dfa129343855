package task;

import android.content.Context;

import callback.UpdateCallback;

/**
 * Background job of ChatManager, chosen by kind: 1 unblocks and 2 blocks the user id
 * (ChatManager.requestProfile); the callback gets the result code and, on failure, the server
 * message if there is one. Kind 3 (ChatManager.sendMessageTo) is reached by no caller.
 */
public final class RequestRunnable implements Runnable {
    public final Context context;
    public final String id;
    public final Object callback;
    public final int kind;

    public RequestRunnable(Context context, String id, Object callback, int kind) {
        this.context = context;
        this.id = id;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
            case 2: {
                try {
                    final BlockUserRequest request = new BlockUserRequest(id, kind == 2);
                    final int code = request.getJSONResult();
                    String message = null;
                    if (code != 0 && request.response != null) {
                        message = request.response.optString("m", null);
                    }
                    if (callback != null) {
                        ((UpdateCallback) callback).onUpdate(code, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }
}
