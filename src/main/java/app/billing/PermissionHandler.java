/*
 * Handles runtime permission results by request code. For code 104, a granted result creates the
 * temp and local directories from ServerUrls. A refusal instead shows a notice that cannot be
 * cancelled, whose two buttons both end the activity, one of them after opening this app's
 * settings page. Codes 105, 106 and 109 only inspect the results, and any other code is ignored.
 */
package app.billing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import common.customview.CustomAlertBuilder;

import live.alohanow.R;
import app.chatutil.ServerUrls;

public final class PermissionHandler {

    public static void onPermissionResult(Activity activity, int requestCode, String permissions[],
                                          int[] grantResults) {
        switch (requestCode) {
            case 105: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                }
                break;

            }
            case 106: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                }


                break;
            }
            case 104: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Both directories are prepared once the first result is granted; results past
                    // index 0 are not read.
                    AppUtils.ensureDirectory(ServerUrls.tempDir);
                    AppUtils.ensureDirectory(ServerUrls.localDir);

                } else {

                    // permission denied
                    final Activity self = activity;

                    (new CustomAlertBuilder(activity, 0))
                            .setTitle(R.string.notice)
                            .setMessage(R.string.permission_prompt_save_universal)
                            .setPositiveButton(R.string.ok, (dialog1, id) -> {
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The settings page opened is for the fixed package name given
                                // here, not one read from the activity.
                                i.setData(Uri.fromParts("package", "live.alohanow", null));
                                self.startActivity(i);
                                // ActivityNavigator.finishWithTransition is called with false from
                                // both buttons, so the activity gets the same treatment whether
                                // the user opens settings or cancels.
                                ActivityNavigator.finishWithTransition(self, false);
                            })
                            .setNegativeButton(R.string.cancel, (dialog1, id) -> {
                                ActivityNavigator.finishWithTransition(self, false);
                            }).setCancelable(false)
                            .show();

                }
                // Returning here has the same effect as break, since no code follows the switch.
                return;
            }
            case 109: {
                // These grant states are read from the system, independent of the arrays passed
                // in.
                final boolean canUseCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;
                final boolean canWriteStorage = ContextCompat
                        .checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;

                // Null arrays skip the loop entirely.
                if (grantResults != null && permissions != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        // Indices without a matching result are skipped, so a results array
                        // shorter than the permissions array cannot throw.
                        if (grantResults.length <= i) {
                            continue;
                        }
                        final String permission = permissions[i];
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            }
                        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            }

                        }
                    }
                }
                break;
            }
        }
    }
}
