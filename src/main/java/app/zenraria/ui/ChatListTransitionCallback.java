package app.zenraria.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.billing.AppUtils;

import com.renlevik.plugin.zenraria.ZenraRiaActivity;
import com.renlevik.plugin.zenraria.ZenraRiaFragment;

import live.alohanow.R;

/**
 * target is untyped: a() needs it to be a ZenraRiaActivity, while KeyboardLayoutListener reads it
 * as a JoinCallback.
 */
public final class ChatListTransitionCallback implements MessageCallback, androidx.fragment.app.f0 {
    public final Object target;

    public ChatListTransitionCallback(Object obj) {
        this.target = obj;
    }

    @Override
    public final void a(Bundle result, String requestKey) {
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
        androidx.fragment.app.i0_2 transaction = supportFragmentManager.n();
        transaction.p(i2, i3, i2, i3);
        transaction.f("custom");
        transaction.o(live.alohanow.voicemate.R.id.container, new ZenraRiaFragment(), "chatList");
        transaction.g();
    }
}
