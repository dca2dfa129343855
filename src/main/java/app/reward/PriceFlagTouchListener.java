/*
 * Touch listener on the points dialog's close button that shows a no-thanks flag while the button
 * is pressed. It does this only when the second plan's discount flag is visible.
 */
package app.reward;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import live.alohanow.chatroom.R;

public final class PriceFlagTouchListener implements View.OnTouchListener {

    public final PointsHintDialog dialog;
    public final View flagView;

    public PriceFlagTouchListener(PointsHintDialog dialog, View flagView) {
        this.dialog = dialog;
        this.flagView = flagView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = PointsHintDialog.CALLBACK_STAGE;
        PointsHintDialog showPointsHint = this.dialog;
        showPointsHint.getClass();
        View view2 = this.flagView;
        if (view2.findViewById(R.id.flag_price_2).getVisibility() == View.VISIBLE) {
            int actionMasked = motionEvent.getAction();
            View flagPriceNoThanks = view2.findViewById(R.id.flag_price_no_thanks);
            // Action 0 is a press: the flag is animated in and made visible.
            if (actionMasked == 0) {
                flagPriceNoThanks.startAnimation(AnimationUtils.loadAnimation(showPointsHint.getContext(), 17432576));
                flagPriceNoThanks.setVisibility(View.VISIBLE);
            } else if (actionMasked != 2) {
                flagPriceNoThanks.setVisibility(View.INVISIBLE);
            }
        }
        // Returning false leaves the event unconsumed, so the button's click listener still
        // receives the click and dismisses the dialog.
        return false;
    }
}
