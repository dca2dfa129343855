/*
 * Cancel listener that RewardHelper.loadAd passes to ChatHelper.showCancelableProgress; it keeps
 * the helper, but its callback does nothing.
 */
package app.reward;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final RewardHelper owner;

    public DialogCancelListener(RewardHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
