/*
 * Back handler installed by ActivityNavigator.registerBackHandler. It pops the fragment back stack
 * while entries remain, otherwise finishes the activity and sets an exit animation. animType is
 * fixed at 1, so only the right-to-left-aware slide branch runs; 2 would fade, 3 would keep the
 * default, and any other value slides like 1.
 */
package app.billing;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import live.alohanow.R;

final class TransitionBackCallback extends OnBackPressedCallback {
    final int animType;
    final FragmentActivity activity;

    TransitionBackCallback(FragmentActivity activity) {
        // Enabled from the start, so it takes every back press while registered.
        super(true);
        this.activity = activity;
        this.animType = 1;
    }

    @Override
    public final void handleOnBackPressed() {
        FragmentActivity activity = this.activity;
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            // finish comes first so the transition override applies to this exit.
            activity.finish();
            try {
                int slot = animType;
                if (slot == 2) {
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else if (slot == 1) {
                    if (AppUtils.isRtl(activity)) {
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                } else if (slot == 3) {
                } else {
                    if (AppUtils.isRtl(activity)) {
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
