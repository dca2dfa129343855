/*
 * Kind 0 refreshes both likes lists, 1 expands a sliding-up panel, and 2 clears the local
 * renderer's background. Any other kind shows the "try later" toast on an activity. The
 * constructor takes the target before the kind, the reverse of DispatchRunner and ClickDispatcher.
 */
package live.alohanow;

import android.app.Activity;
import android.view.View;

import app.billing.AppUtils;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

// Runs one of several small UI updates, chosen by kind.
public final class UiTaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public UiTaskRunner(Object target, int kind) { this.kind = kind; this.target = target; }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                LikesActivity likesActivity = ((LikesActivity.DataListener) target).this$0;
                try {
                    // No null checks here: a null received adapter throws before the sent list is
                    // refreshed, and the exception is swallowed.
                    LikesActivity.getReceivedAdapter(likesActivity).notifyDataSetChanged();
                    LikesActivity.getSentAdapter(likesActivity).notifyDataSetChanged();
                } catch (Exception e) {
                }
                break;
            }
            case 1: {
                ((SlidingUpPanelLayout) target).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;
            }
            case 2: {
                View renderer = ((VideoChatViewHelper.BackgroundResetTask) target).this$0.localRenderer;
                if (renderer != null) {
                    // Color 0 is fully transparent.
                    renderer.setBackgroundColor(0);
                }
                break;
            }
            default: {
                Activity a = (Activity) target;
                AppUtils.showLongToast(a, a.getString(R.string.error_try_later));
                break;
            }
        }
    }
}
