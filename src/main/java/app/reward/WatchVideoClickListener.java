/*
 * Click listener that dispatches on an integer type. Type 0 builds a RewardHelper for the points
 * dialog's activity and loads a rewarded ad with a please_wait progress dialog, passing one id as
 * the PAG slot and one as the fallback string. Any other type calls GiftDialog.sendGift.
 */
package app.reward;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.gift.GiftDialog;

import live.alohanow.R;

public final class WatchVideoClickListener implements View.OnClickListener {

    public final DialogFragment target;
    public final int type;

    public WatchVideoClickListener(DialogFragment target, int i) {
        this.type = i;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                PointsHintDialog showPointsHint = (PointsHintDialog) this.target;
                int i = PointsHintDialog.CALLBACK_STAGE;
                RewardHelper rewardHelper = new RewardHelper(showPointsHint.getActivity());
                rewardHelper.loadAd("YOUR_PANGLE_REWARDED_SLOT_ID", true, R.string.please_wait, "YOUR_ADMOB_REWARDED_AD_UNIT_ID");
                return;
            default:
                GiftDialog.sendGift((GiftDialog) this.target);
        }
    }
}
