/*
 * Runs runtime permission requests and reports each outcome to a PermissionCallback stored under
 * its request code. checkAndRequest answers at once when nothing is missing; otherwise it stores
 * the callback and asks the system, directly or after a rationale dialog. The host activity must
 * forward its onRequestPermissionsResult here. Answers come through completeRequest, which removes
 * the callback before calling onResult, so each request is answered at most once. Codes are 0
 * granted, 1 denial dialog cancelled, 2 empty result or rationale dismissed, 3 sent to app
 * settings.
 */
package app.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import common.customview.CustomAlertBuilder;

import java.util.ArrayList;
import java.util.Iterator;

import live.alohanow.R;

public final class PermissionManager {
    private final Activity activity;
    /**
     * One pending callback per request code; reusing a code before its answer replaces the earlier
     * callback, which then never gets onResult.
     */
    private final SparseArray<PermissionCallback> pendingRequests  = new SparseArray<>(10);

    public interface PermissionCallback {
        void onResult(int i);

        String getRationaleMessage();

        String getDeniedMessage();
    }

    /**
     * OK in the rationale dialog only issues the system request under the same code, so the answer
     * still arrives through onRequestPermissionsResult.
     */
    static final class PermissionRetryListener implements DialogInterface.OnClickListener {
        final String[] toRequest;
        final int requestCode;
        final Activity activity;

        PermissionRetryListener(Activity activity, String[] toRequest, int requestCode) {
            this.activity = activity;
            this.toRequest = toRequest;
            this.requestCode = requestCode;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            String[] permissions = toRequest;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public PermissionManager(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Fixed code 106, and the only entry point that allows a rationale dialog.
     */
    public final void requestRecordAudio(PermissionCallback permissionCallback) {
        checkAndRequest(new String[]{"android.permission.RECORD_AUDIO"}, 106, permissionCallback, true);
    }

    public final void requestPermission(String permission, int requestCode, PermissionCallback permissionCallback) {
        checkAndRequest(new String[]{permission}, requestCode, permissionCallback, false);
    }


    /**
     * Returns true when the callback already ran with 0 because nothing needed requesting. Returns
     * false when the answer arrives later through onRequestPermissionsResult. Only withRationale
     * enables the rationale dialog.
     */
    private boolean checkAndRequest(String[] permissions, final int requestCode, PermissionCallback permissionCallback, boolean withRationale) {
        boolean legacy = true;
        try {
            legacy = Build.VERSION.SDK_INT < 23;
        } catch (NumberFormatException e) {
            // handled like a platform without runtime permissions
        }
        // Below API 23 permissions are granted at install, so the callback gets 0 right away.
        if (legacy) {
            permissionCallback.onResult(0);
            return true;
        }
        final ArrayList<String> needPermArray = new ArrayList<>(permissions.length + 1);
        boolean showRationale = false;
        int length = permissions.length;
        for (int i = 0; i < length; i += 1) {
            final String perm = permissions[i];
            // 0 is PERMISSION_GRANTED; any other state counts as missing.
            if (ContextCompat.checkSelfPermission(activity, perm) != 0) {
                needPermArray.add(perm);
                if (withRationale && ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                    showRationale = true;
                }
            }
        }
        if (needPermArray.size() > 0) {
            // Stored before any prompt so the later result, or the dialog's cancel, can find it.
            pendingRequests.put(requestCode, permissionCallback);
            String[] toRequest = new String[needPermArray.size()];
            for (int i = 0; i < needPermArray.size(); i += 1) {
                toRequest[i] = needPermArray.get(i);
            }
            if (showRationale) {
                new CustomAlertBuilder(activity, 1).setTitle(R.string.notice).setMessage(permissionCallback.getRationaleMessage())
                        .setPositiveButton(R.string.ok, new PermissionRetryListener(activity, toRequest, requestCode))
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                // Dismissing the rationale dialog answers 2 and never asks the
                                // system.
                                completeRequest(requestCode, 2);
                            }
                        }).show();
            } else {
                ActivityCompat.requestPermissions(activity, toRequest, requestCode);
            }
            return false;
        }
        // Every permission already granted: answered synchronously with 0, nothing stored.
        permissionCallback.onResult(0);
        return true;
    }

    /**
     * Returns false when no callback is stored under the code, such as an unknown code or one
     * already answered.
     */
    private boolean completeRequest(final int requestCode, final int resultCode) {
        final PermissionCallback permissionCallback = this.pendingRequests.get(requestCode);
        if (permissionCallback != null) {
            this.pendingRequests.remove(requestCode);
            permissionCallback.onResult(resultCode);
            return true;
        }
        return false;
    }

    public final boolean onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only the shorter array's length is used; empty arrays, as the system delivers for an
        // interrupted request, answer 2.
        final int min = Math.min(permissions.length, grantResults.length);
        if (min == 0) {
            return this.completeRequest(requestCode, 2);
        }
        final ArrayList<String> list = new ArrayList<String>(permissions.length + 1);
        for (int i = 0; i < min; ++i) {
            // Collects each permission whose result is not PERMISSION_GRANTED.
            if (grantResults[i] != 0) {
                list.add(permissions[i]);
            }
        }
        if (list.size() > 0) {
            final PermissionCallback permissionCallback = this.pendingRequests.get(requestCode);
            // A denial for an unknown or already answered code returns false and shows nothing.
            if (permissionCallback == null) {
                return false;
            }
            final Iterator<String> iterator = list.iterator();
            while (iterator.hasNext() && ActivityCompat.shouldShowRequestPermissionRationale(this.activity, iterator.next())) {
                // stops at the first permission without a rationale; the dialog below follows either way
            }
            // Not cancelable, so the user must pick: OK opens this app's details in system
            // settings and answers 3, cancel answers 1. True is returned before either press.
            new CustomAlertBuilder(this.activity, 0).setTitle(R.string.notice).setMessage(permissionCallback.getDeniedMessage())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                            completeRequest(requestCode, 3);
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            completeRequest(requestCode, 1);
                        }
                    }).setCancelable(false).show();
            return true;
        }
        // Everything granted: answers 0, or returns false when no callback is pending.
        return this.completeRequest(requestCode, 0);
    }
}
