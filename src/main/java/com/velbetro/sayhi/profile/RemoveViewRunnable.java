/*
 * Cleanup step posted when a gift animation ends. It removes the gift image, clears any tint that
 * was applied, then notifies the ready listener if there is one.
 */
package com.velbetro.sayhi.profile;

final class RemoveViewRunnable implements Runnable {
    final GiftAnimationListener listener;

    RemoveViewRunnable(GiftAnimationListener animationListener) {
        listener = animationListener;
    }

    @Override
    public final void run() {
        GiftAnimationListener animationListener = listener;
        // Errors are caught and printed, so a failure here, including one from onReady, does not
        // propagate out of the posted runnable.
        try {
            animationListener.runnable.container.removeView(animationListener.imageView);
            // The colour is reset to 0 only when a tint was set, which mirrors the check in
            // onAnimationStart.
            if (animationListener.runnable.backgroundColor != 0) {
                animationListener.runnable.container.setBackgroundColor(0);
            }
            if (animationListener.runnable.listener != null) {
                animationListener.runnable.listener.onReady();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
