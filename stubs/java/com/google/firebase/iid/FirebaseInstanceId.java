// Stand-in for Firebase IID's FirebaseInstanceId (Firebase is not served here): there is no push
// service, so getInstanceId() gives a failed task and no token, unless a test has handed the
// messaging stand-in a token (FirebaseMessaging.handToken); then it answers with that one.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {}

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return FirebaseMessaging.getInstance().getToken().onSuccessTask(token -> {
            InstanceIdResult result = () -> token;
            return Tasks.forResult(result);
        });
    }
}
