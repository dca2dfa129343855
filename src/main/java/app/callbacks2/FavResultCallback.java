/*
 * Receives the launcher's result and passes it to the fragment's static onDownloadResult, together
 * with the fragment, item and callback fixed at construction.
 */
package app.callbacks2;

import androidx.activity.result.ActivityResultCallback;
import callback.UpdateCallback;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

public final class FavResultCallback implements ActivityResultCallback {

    public final TenorGifViewActivity.TenorGifFragment fragment;
    public final TenorGifHelper.TenorGifViewModel item;
    public final UpdateCallback callback;

    public FavResultCallback(TenorGifViewActivity.TenorGifFragment fragment,
                             TenorGifHelper.TenorGifViewModel item,
                             FragmentUpdateCallback callback) {
        this.fragment = fragment;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void onActivityResult(Object obj) {
        // The result is cast to Boolean, so a result of any other type throws here. Null passes
        // through as null.
        TenorGifViewActivity.TenorGifFragment.onDownloadResult(this.fragment, this.item, this.callback, (Boolean) obj);
    }
}
