/*
 * Handles a view click by calling TenorGifHelper.saveGif with the stored activity,
 * GifActionHandler, GifItem and dialog; the call made is a save, not a share.
 */
package app.callbacks2;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

public final class TenorGifShareClickListener
        implements View.OnClickListener {

        public final AlertDialog dialog;
public final Activity activity;
public final TenorGifHelper.GifActionHandler helperListener;
public final TenorGifHelper.GifItem gifAdapterListener;

public TenorGifShareClickListener(
        FragmentActivity activity,
        TenorGifHelper.GifActionHandler helperListener,
        TenorGifHelper.GifItem gifAdapterListener,
        AlertDialog dialog) {
        this.activity = activity;
        this.helperListener = helperListener;
        this.gifAdapterListener = gifAdapterListener;
        this.dialog = dialog;
        }

@Override
public void onClick(View v) {
        // This listener does not dismiss the dialog itself but passes it on to saveGif.
        TenorGifHelper.saveGif(
        activity,
        helperListener,
        gifAdapterListener, dialog);
        }
        }
