package com.velbetro.sayhi.receiver;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.velbetro.sayhi.AccountSession;

/**
 * Hands a callback to FirebaseInstanceId and stores the token it receives through AccountSession.sendRequest.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

            try {
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> saveToken(result));
            } catch (Exception e) {
                e.getMessage();
            }
    }

    private void saveToken(InstanceIdResult instanceIdResult){
        String token = instanceIdResult.getToken();
        // A null token is never passed to AccountSession.sendRequest.
        if(token != null){
            AccountSession.sendRequest(this, token);
        }
    }

}
