package chat.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Image getter for the gift line: each img tag gets a transparent avatar-sized square, so the
 * space is reserved before the gift image arrives.
 */
public final class MenuTouchListener implements Html.ImageGetter {
    public final MessageAdapter adapter;

    public MenuTouchListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final Drawable getDrawable(String source) {
        return MessageAdapter.createPlaceholder(adapter);
    }
}
