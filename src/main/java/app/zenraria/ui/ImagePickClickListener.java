package app.zenraria.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renlevik.plugin.zenraria.AiChatHelper;
import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;
import com.velbetro.sayhi.MembershipUtils;

import app.billing.AppUtils;

import e.b_2;

import live.alohanow.R;

public final class ImagePickClickListener implements View.OnClickListener {
    public final ZenraRiaProfileDialog fragment;
    public final b_2 listener;

    public ImagePickClickListener(ZenraRiaProfileDialog zenraRiaProfileDialog, b_2 launcher) {
        this.fragment = zenraRiaProfileDialog;
        this.listener = launcher;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        FragmentActivity activity = fragment.getActivity();
        if (MembershipUtils.isVip(activity)) {
            this.listener.b("image/*");
        } else {
            AppUtils.showNotice(R.string.vip_only, fragment.getActivity());
            AiChatHelper.showVipPrompt(fragment.getActivity());
        }
    }
}
