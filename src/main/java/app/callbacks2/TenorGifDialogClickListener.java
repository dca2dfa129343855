/*
 * Passes a click straight to TenorGifFragment.finishWithResult, together with the fragment and the
 * AlertDialog it was built with. The clicked view itself is not used.
 */
package app.callbacks2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

public final class TenorGifDialogClickListener implements View.OnClickListener {

    public final TenorGifViewActivity.TenorGifFragment owner;
    public final AlertDialog dialog;

    public TenorGifDialogClickListener(
            TenorGifViewActivity.TenorGifFragment owner,
            AlertDialog dialog
    ) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        TenorGifViewActivity.TenorGifFragment.finishWithResult(
                owner,
                dialog
        );
    }
}
