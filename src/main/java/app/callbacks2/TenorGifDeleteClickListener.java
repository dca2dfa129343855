/*
 * Handles a dialog button press by passing the stored activity, GifActionHandler and GifItem to
 * TenorGifHelper.deleteGif. The dialog and the button index are ignored.
 */
package app.callbacks2;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

public final class TenorGifDeleteClickListener
        implements
        DialogInterface.OnClickListener {

   
    public final TenorGifHelper.GifActionHandler helperListener;
    public final TenorGifHelper.GifItem gifAdapterListener;
    public final Activity activity;

    /**
     * The constructor takes a FragmentActivity but stores it in an Activity-typed field, so only
     * Activity members are reachable through the field.
     */
    public TenorGifDeleteClickListener(
            FragmentActivity activity,
            TenorGifHelper.GifActionHandler helperListener,
            TenorGifHelper.GifItem gifAdapterListener) {
        this.activity = activity;
        this.helperListener = helperListener;
        this.gifAdapterListener = gifAdapterListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TenorGifHelper.deleteGif(activity, helperListener, gifAdapterListener);
    }
}
