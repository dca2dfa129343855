/*
 * Puts an ArcMenuLayoutCorner into ArcMenuFlat with a plain ImageView center button, and overrides
 * onLayout to anchor the menu against the right edge instead of the left.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ReverseArcMenuFlat extends ArcMenuFlat {

    public ReverseArcMenuFlat(Context context, AttributeSet attrs) {
        super(context, attrs, 0, new ArcMenuLayoutCorner(context), false);
    }

    public ReverseArcMenuFlat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, new ArcMenuLayoutCorner(context), false);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        View parent = (View) getParent();
        int pt = parent.getPaddingTop();
        int pr = parent.getPaddingLeft();

        ArcMenuLayout menu = menuLayout;
        int menuWidth = menuLayout.getMeasuredWidth();
        int menuHeight = menuLayout.getMeasuredHeight();

        // For example, r=1080, pr=0, width 400, b=1800, height 400 and pt=0 give bounds (680,
        // 1400, 1080, 1800).
        menu.layout(r - pr - menuWidth, b - menuHeight, r - pr, b - pt);
        layoutCenterButton();
    }

}
