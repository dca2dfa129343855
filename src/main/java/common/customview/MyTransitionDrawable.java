package common.customview;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * TransitionDrawable that cross-fades: the first layer fades out while the second fades in.
 */
public class MyTransitionDrawable extends TransitionDrawable {

    public MyTransitionDrawable(Drawable[] layers) {
        super(layers);
        setCrossFadeEnabled(true);
    }
}
