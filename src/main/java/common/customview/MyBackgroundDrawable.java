package common.customview;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Wraps one drawable as the single layer of a LayerDrawable, used as a view background; the
 * wrapped drawable is layer 0.
 */
public class MyBackgroundDrawable extends LayerDrawable {

    public MyBackgroundDrawable(Drawable drawable) {
        super(new Drawable[]{drawable});
    }
}
