// Stand-in for Firebase IID's InstanceIdResult (Firebase is not served here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
