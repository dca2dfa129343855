/*
 * Handles a long press by forwarding to GifAdapter.onGifLongClick with its stored adapter and
 * item.
 */
package app.callbacks2;

import android.view.View;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

public final class TenorGifLongClickListener implements View.OnLongClickListener {

    
    public final TenorGifHelper.GifAdapter helperListener;
    public final TenorGifHelper.GifItem gifListener;

    public TenorGifLongClickListener(
            TenorGifHelper.GifAdapter helperListener,
            TenorGifHelper.GifItem gifListener) {
        this.helperListener = helperListener;
        this.gifListener = gifListener;
    }

    @Override
    public boolean onLongClick(View view) {
        TenorGifHelper.GifAdapter.onGifLongClick(helperListener, gifListener);
        // Returning true marks the long press as consumed, so no ordinary click follows it.
        return true;
    }
}
