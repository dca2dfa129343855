/*
 * Opens the image picker only for users whose VIP status is active. Anyone else gets the vip_only
 * toast and then the points dialog. MultiActionClickListener kind 0 repeats this same logic.
 */
package app.zenraria.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renlevik.plugin.zenraria.ZenraRiaHelper;
import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;
import com.velbetro.sayhi.ChatHelper;

import app.billing.AppUtils;

import androidx.activity.result.ActivityResultLauncher;

import live.alohanow.R;

public final class ImagePickClickListener implements View.OnClickListener {
    public final ZenraRiaProfileDialog fragment;
    public final ActivityResultLauncher listener;

    public ImagePickClickListener(ZenraRiaProfileDialog zenraRiaProfileDialog, ActivityResultLauncher launcher) {
        this.fragment = zenraRiaProfileDialog;
        this.listener = launcher;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        FragmentActivity activity = fragment.getActivity();
        if (ChatHelper.isVipActive(activity)) {
            this.listener.launch("image/*");
        } else {
            AppUtils.showShortToast(R.string.vip_only, fragment.getActivity());
            ZenraRiaHelper.showPointsDialog(fragment.getActivity());
        }
    }
}
