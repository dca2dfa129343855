package startup;

import android.content.Context;

import chatroom.join.TaskCompleteListener;

import com.google.firebase.messaging.FirebaseMessaging;

/** Work that follows a login: the push token goes to the server (AccountSession.sendRequest). */
public final class PostLoginHelper {

    private PostLoginHelper() {}

    public static void onLogin(final Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TaskCompleteListener(context, 1));
    }
}
