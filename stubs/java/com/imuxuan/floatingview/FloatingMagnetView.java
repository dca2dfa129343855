// Stand-in for imuxuan FloatingView's FloatingMagnetView (not served here): a plain FrameLayout
// that stays where it is put (no dragging or edge magnet).
package com.imuxuan.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FloatingMagnetView extends FrameLayout {

    public FloatingMagnetView(Context context) {
        super(context);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
