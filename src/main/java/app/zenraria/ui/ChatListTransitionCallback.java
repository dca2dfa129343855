/*
 * When a fragment result arrives, pushes a new ZenraRiaFragment into the container of the activity
 * held in target, ignoring the request key and the bundle. The side it slides from depends on
 * layout direction, and the transaction is added to the back stack so Back pops it.
 */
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

    public ChatListTransitionCallback(Object target) {
        this.target = target;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        ZenraRiaActivity zenraRiaActivity = (ZenraRiaActivity) this.target;
        int i = ZenraRiaActivity.STATE_FLAG;
        int enterAnim;
        int exitAnim;
        // Right-to-left layouts use the right-side slide animations and all others the left-side
        // ones.
        if (AppUtils.isRtl(zenraRiaActivity)) {
            enterAnim = R.anim.slide_in_right;
            exitAnim = R.anim.slide_out_right;
        } else {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_left;
        }
        FragmentManager supportFragmentManager = zenraRiaActivity.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The same pair is passed for the pop animations, so popping the entry replays these
        // slides.
        transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
        transaction.addToBackStack("custom");
        // replace removes whatever fragment is in the container; the tag chatList lets
        // findFragmentByTag locate the new one.
        transaction.replace(live.alohanow.voicemate.R.id.container, new ZenraRiaFragment(), "chatList");
        // commit only schedules the transaction, and it throws IllegalStateException if the
        // activity has already saved its state.
        transaction.commit();
    }
}
