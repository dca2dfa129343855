// Stand-in for Play services' GoogleApiAvailability (play-services-base is not served here; its
// parent GoogleApiAvailabilityLight comes from the served play-services-basement): Play services
// are reported present (SUCCESS), as on a device with them, so Google sign-in goes on to
// androidx.credentials; no error dialog is shown.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    GoogleApiAvailability() {}

    public static GoogleApiAvailability getInstance() { return instance; }

    @Override
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode,
                                           DialogInterface.OnCancelListener cancelListener) {
        return false;
    }
}
