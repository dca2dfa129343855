package app.callbacks2;

import android.view.View;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final int kind;

    public ViewClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View v) {
        // Kind 0 needs a GifAdapter and a GifItem, and any other kind a TenorGifFragment and
        // TenorGifViewModel. Wrong types throw ClassCastException on click.
        switch (kind) {
            case 0:
                TenorGifHelper.GifAdapter.onGifClick((TenorGifHelper.GifAdapter)first, (TenorGifHelper.GifItem) second);
                return;
            default:
                TenorGifViewActivity.TenorGifFragment.downloadGif((TenorGifViewActivity.TenorGifFragment) first, (TenorGifHelper.TenorGifViewModel) second);
                return;
        }
    }
}
