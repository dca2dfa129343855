/*
 * Handles a view click by hiding the stored GifItem through the GifActionHandler with a false
 * flag, then closing the dialog.
 */
package app.callbacks2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

public final class TenorGifDismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final TenorGifHelper.GifActionHandler helperListener;
    public final TenorGifHelper.GifItem gifAdapterListener;

    public TenorGifDismissClickListener(
            TenorGifHelper.GifActionHandler helperListener,
            TenorGifHelper.GifItem gifAdapterListener,
            AlertDialog dlg) {
        this.helperListener = helperListener;
        this.gifAdapterListener = gifAdapterListener;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        // hideGif runs before dismiss, so the handler acts while the dialog is still showing.
        helperListener.hideGif(gifAdapterListener,false);
        dialog.dismiss();
    }


}
