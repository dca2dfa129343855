package app.callbacks2;

import android.app.Activity;
import android.widget.TextView;

/**
 * Binds the country flag again once its file has been downloaded. No second download is asked for.
 */
final class TextUpdateRunnable implements Runnable {
    final Activity activity;
    final TextView textView;
    final String countryCode;
    final boolean updateView;

    TextUpdateRunnable(Activity activity, TextView textView, String countryCode, boolean updateView) {
        this.activity = activity;
        this.textView = textView;
        this.countryCode = countryCode;
        this.updateView = updateView;
    }

    @Override
    public void run() {
        ChatRowBinder.bindStickerIcon(this.activity, this.textView, this.countryCode, false, this.updateView);
    }
}
