/*
 * Runs on a worker thread to send a contact request for a message and text, and applies the
 * server's answer locally. Codes 121, 122 and unknown codes go to AccountSession.notifier, while
 * 126 saves the returned profile and signals ChatManager with -2. On success the profile and join
 * time are stored. If ChatManager accepts the derived code, a chat summary and sync key follow.
 */
package app.chatutil;

import android.content.Context;

import contact.AddContactRequest;
import app.effect.UserProfile;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

/**
 * Sends an AddContactRequest and acts on the server code. The callback is reached only on the code 0
 * path.
 */
public final class RequestResultTask implements Runnable {

    public final Context context;
    public final String messageId;
    public final String textContent;
    public final boolean loc;
    public final boolean silent;
    public final ResultCallback callback;

    public RequestResultTask(Context context, String messageId, String textContent, boolean loc, boolean silent, ResultCallback callback) {
        this.context = context;
        this.messageId = messageId;
        this.textContent = textContent;
        this.loc = loc;
        this.silent = silent;
        this.callback = callback;
    }

    @Override
    public final void run() {

        final Context context = this.context;
        final String messageId = this.messageId;
        final String textContent = this.textContent;
        final boolean loc = this.loc;
        final boolean silent = this.silent;
        final ApiRequest req;
        UserProfile ud;

        try {
            req = new AddContactRequest(context, messageId, textContent, loc, silent);

            int errCode = req.getJSONResult();
            ud = null;

            // Only case 0 breaks out to the steps below; every other case returns after its own
            // handling.
            switch (errCode) {
                case 0:
                    break;
                case 122:
                    AccountSession.notifier.sendError(errCode, "ERROR max limit reached");
                    return;
                case 121:
                    AccountSession.notifier.sendError(errCode, "ERROR in");
                    return;
                case 126:
                    try {
                        ud = UserProfile.fromJson(req.response);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // The pp value is applied only when present. ts must then be present too, or
                    // the throw ends the run in the catch below.
                    if (req.response.has("pp")) {
                        AccountSession.updateServerTimeIfNewer(req.response.getInt("pp"), req.response.getLong("ts"));
                    }
                    ChatHelper.saveUser(context.getContentResolver(), ud);
                    ChatManager.isSuccessCode(context, -2);
                    return;
                default:
                    AccountSession.notifier.sendError(errCode, "Unknown error");
                    return;
            }
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
            return;
        }

        try {
            // The profile is parsed again from the same response, and a failure here returns
            // before anything is saved.
            ud = UserProfile.fromJson(req.response);
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }

        try {
            if (req.response.has("pp")) {
                AccountSession.updateServerTimeIfNewer(req.response.getInt("pp"), req.response.getLong("ts"));
            }

            ChatHelper.saveUser(context.getContentResolver(), ud);

            // jj is required: without it the catch ends the run before the summary, the sync key
            // and the callback.
            AccountSession.joinTime = req.response.getLong("jj");
            // MessageTextUtils reduces the join time to a code. The summary and sync key are
            // written only when ChatManager.isSuccessCode accepts that code.
            final int code = MessageTextUtils.extractMessageType(AccountSession.joinTime);

            if (ChatManager.isSuccessCode(context, code)) {
                ChatHelper.saveChatSummary(context, ud, 0, System.currentTimeMillis());
                SessionPrefs.setSyncKey(context, code);
            }
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
            return;
        }
        // A null callback is allowed. It receives 0 with the full response JSON as text, and any
        // exception it throws is dropped.
        if (callback != null) {
            try {
                callback.onResult(0, req.response.toString());
            } catch (Exception e1) {
                return;
            }
        }
    }
}
