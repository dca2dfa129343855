// Stand-in for Firebase Messaging's FirebaseMessaging (Firebase is not served here): there is no
// push service, so getToken() gives a failed task and no token, unless a test has handed the
// stand-in the token the service would have issued (handToken); then it answers with that one.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private static String token;

    private FirebaseMessaging() {}

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /** For tests: the token the push service has issued to this device (null: none). */
    public static synchronized void handToken(String issued) {
        token = issued;
    }

    private static synchronized String issuedToken() {
        return token;
    }

    public Task<String> getToken() {
        String issued = issuedToken();
        if (issued == null) return Tasks.forException(new java.io.IOException("SERVICE_NOT_AVAILABLE"));
        return Tasks.forResult(issued);
    }
}
