/*
 * A Runnable that either refreshes a MemberListDialog.PagerAdapter or advances one SpreadView
 * portrait animation tick, depending on mode.
 */
package common.customview;

public final class PagerAdapterRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public PagerAdapterRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object target = this.target;
        // Mode 0 needs a PagerAdapter target. Any other mode casts the target to
        // PortraitAnimationHandler.
        switch (mode) {
            case 0:
                MemberListDialog.refreshAdapter((MemberListDialog.PagerAdapter) target);
                return;
            default:
                SpreadView.PortraitAnimationHandler.onAnimationTick((SpreadView.PortraitAnimationHandler) target);
                return;
        }
    }
}
