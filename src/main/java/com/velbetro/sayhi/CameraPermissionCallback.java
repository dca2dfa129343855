package com.velbetro.sayhi;

import android.app.Activity;

import app.billing.AppUtils;

import app.billing.PermissionManager;

import live.alohanow.R;

/**
 * On a granted result (0), this starts avatar capture into "image.jpg" and keeps the returned Uri
 * in AppUtils.pendingUri.
 */
final class CameraPermissionCallback implements PermissionManager.PermissionCallback {

    final Activity activity;

    CameraPermissionCallback(Activity a) {
        activity=a;
    }

    @Override
    public String getRationaleMessage() {
        return "";
    }

    @Override
    public String getDeniedMessage() {
        return activity.getString(R.string.permission_camera_set_in_settings);
    }

    @Override
    public void onResult(int result) {
        if (result == 0) {
            AppUtils.pendingUri = ChatHelper.captureAvatar(activity, "image.jpg", false);
        }
    }
}
