package app.zenraria.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;

import app.billing.AppUtils;

import com.renlevik.plugin.zenraria.ZenraRiaActivity;
import com.renlevik.plugin.zenraria.ZenraRiaFragment;

import live.alohanow.R;

/**
 * target is untyped: a() needs it to be a ZenraRiaActivity, while KeyboardLayoutListener reads it
 * as a PlaybackStateViewModel.
 */
public final class ChatListTransitionCallback implements FragmentResultListener {
    public final Object target;

    public ChatListTransitionCallback(Object obj) {
        this.target = obj;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        ZenraRiaActivity zenraRiaActivity = (ZenraRiaActivity) this.target;
        int i = ZenraRiaActivity.STATE_FLAG;
        int i2;
        int i3;
        // Right-to-left layouts slide from the right instead of the left.
        if (AppUtils.isRtl(zenraRiaActivity)) {
            i2 = R.anim.slide_in_right;
            i3 = R.anim.slide_out_right;
        } else {
            i2 = R.anim.slide_in_left;
            i3 = R.anim.slide_out_left;
        }
        FragmentManager supportFragmentManager = zenraRiaActivity.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.setCustomAnimations(i2, i3, i2, i3);
        transaction.addToBackStack("custom");
        transaction.replace(live.alohanow.voicemate.R.id.container, new ZenraRiaFragment(), "chatList");
        transaction.commit();
    }
}
