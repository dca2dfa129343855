/*
 * One Observer class serves two kinds of LiveData, chosen by type. Under type 0, a non-empty
 * message string is shown as a toast and then the activity finishes. Under any other type, a
 * Boolean favourite flag switches an ImageView between the filled and outline favourite drawables.
 */
package app.zenraria.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import app.billing.AppUtils;

import com.renlevik.plugin.zenraria.ZenraRiaActivity;
import com.renlevik.plugin.zenraria.ZenraRiaFragment2;

import live.alohanow.voicemate.R;

/**
 * type 0 expects a ZenraRiaActivity and String values; any other type expects an ImageView and
 * Boolean values. A mismatched pairing throws ClassCastException.
 */
public final class FavouriteOrFinishObserver implements androidx.lifecycle.Observer {
    public final int type;
    public final KeyEvent.Callback target;

    /**
     * The arguments come as (target, type), which is the reverse of the field order.
     */
    public FavouriteOrFinishObserver(KeyEvent.Callback callback, int i) {
        this.type = i;
        this.target = callback;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.type;
        KeyEvent.Callback callback = this.target;
        switch (i) {
            case 0:
                ZenraRiaActivity zenraRiaActivity = (ZenraRiaActivity) callback;
                String str = (String) obj;
                int i2 = ZenraRiaActivity.STATE_FLAG;
                // Null and empty strings are ignored, so posting "" keeps the activity open.
                if (!TextUtils.isEmpty(str)) {
                    AppUtils.showShortToast(zenraRiaActivity, str);
                    zenraRiaActivity.finish();
                    return;
                }
                return;
            default:
                ImageView imageView = (ImageView) callback;
                Boolean bool = (Boolean) obj;
                int i3 = ZenraRiaFragment2.DEFAULT_VALUE;
                // A null value keeps the current icon; true selects voice_mate_favourite_full and
                // false selects voice_mate_favourite.
                if (bool != null) {
                    imageView.setImageResource(bool.booleanValue() ? R.drawable.voice_mate_favourite_full : R.drawable.voice_mate_favourite);
                    return;
                }
                return;
        }
    }
}
