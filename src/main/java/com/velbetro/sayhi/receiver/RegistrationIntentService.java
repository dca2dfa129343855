package com.velbetro.sayhi.receiver;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.b;
import com.velbetro.sayhi.AppUtils;

/**
 * Hands a callback to FirebaseInstanceId and stores the token it receives through AppUtils.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

            try {
                FirebaseInstanceId.a().d().a(result -> saveToken(result));
            } catch (Exception e) {
                e.getMessage();
            }
    }

    private void saveToken(b instanceIdResult){
        String token = instanceIdResult.a();
        // A null token is never passed to AppUtils.storeToken.
        if(token != null){
            AppUtils.storeToken(this, token);
        }
    }

}
