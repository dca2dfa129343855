package callback;

import app.effect.UserProfile;

import java.util.ArrayList;

/** Receives a batch of looked-up users: a result code (0 = success) and the profiles. */
public interface ListResultCallback {
    void onResult(int code, ArrayList<UserProfile> profiles);
}
