/*
 * Click handler that hands the fragment, item, update callback and permission launcher, all fixed
 * at construction, to the fragment's static downloadWithPermission. It keeps no state of its own.
 */
package app.callbacks2;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import callback.UpdateCallback;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

public final class FavClickListener implements View.OnClickListener {
    public final TenorGifViewActivity.TenorGifFragment fragment;

    public final TenorGifHelper.TenorGifViewModel item;
    public final UpdateCallback callback;
    public final ActivityResultLauncher request;

    /**
     * The parameter is a FragmentUpdateCallback while the field is the wider UpdateCallback, so
     * callers must supply that subtype.
     */
    public FavClickListener(TenorGifViewActivity.TenorGifFragment fragment, TenorGifHelper.TenorGifViewModel item, FragmentUpdateCallback callback, ActivityResultLauncher request) {
        this.fragment = fragment;
        this.item = item;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public final void onClick(View v) {
        TenorGifViewActivity.TenorGifFragment.downloadWithPermission(this.fragment, this.item, this.callback, this.request);
    }
}
