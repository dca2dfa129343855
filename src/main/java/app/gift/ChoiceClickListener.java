/*
 * Routes a click to one of two GiftDialog handlers chosen by type: 0 picks a count from the count
 * popup, and any other value opens that popup; target and item are cast to whatever that handler
 * expects.
 */
package app.gift;

import android.view.View;

import java.util.ArrayList;

public final class ChoiceClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object item;

    public ChoiceClickListener(int type, Object target, Object item) {
        this.type = type;
        this.target = target;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                GiftDialog.GiftNumAdapter.onNumClick((GiftDialog.GiftNumAdapter) target,
                        (GiftDialog.GiftNumAdapter.NumViewHolder) item);
                return;
            default:
                GiftDialog.showNumPopup((GiftDialog) target, (ArrayList) item);
                return;
        }
    }
}
