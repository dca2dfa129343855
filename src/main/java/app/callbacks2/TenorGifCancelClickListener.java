/*
 * Handles a dialog button press by calling removeGif on the stored GifActionHandler for the stored
 * GifItem with a false flag. The dialog and the button index are ignored, so the same action
 * follows for any button.
 */
package app.callbacks2;

import android.content.DialogInterface;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

public final class TenorGifCancelClickListener
        implements
        DialogInterface.OnClickListener {

    
    public final TenorGifHelper.GifActionHandler helperListener;
    public final TenorGifHelper.GifItem gifAdapterListener;

    public TenorGifCancelClickListener(
            TenorGifHelper.GifActionHandler helperListener,
            TenorGifHelper.GifItem gifAdapterListener) {
        this.helperListener = helperListener;
        this.gifAdapterListener = gifAdapterListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helperListener.removeGif(gifAdapterListener, false);
    }
}
