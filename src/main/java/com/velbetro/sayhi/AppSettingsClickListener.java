/*
 * Opens the system app-details settings screen for this app's own package when the dialog button
 * is pressed, so the user can change the permission there; the dialog and which arguments are not
 * used.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK of the permission notice: opens this app's page in the system settings.
 */
final class AppSettingsClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    AppSettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package: scheme Uri tells the settings screen which app's page to show.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
