/*
 * Hides one captured view when run, using GONE so it also gives up its layout space.
 */
package app.chatutil;

import android.view.View;

public final class HideViewRunnable implements Runnable {
    public final View view;

    public HideViewRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.setVisibility(View.GONE);
    }
}
