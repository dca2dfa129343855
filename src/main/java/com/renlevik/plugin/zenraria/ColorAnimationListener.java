/*
 * When the animation ends, paints the view in the target color, hides the second view and stores
 * the color in the shared static ZenraRiaFragment2.lastColor. Start and repeat events are ignored.
 * Any exception is swallowed, and lastColor is then left unchanged.
 */
package com.renlevik.plugin.zenraria;

import android.view.View;
import android.view.animation.Animation;

final class ColorAnimationListener
    implements Animation.AnimationListener
{
    final int color;
    final View hiddenView;
    final View view;

    ColorAnimationListener(View view, View views, int color) {
        this.view = view;
        this.color = color;
        this.hiddenView = views;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        try {
            int scolor = color;
            view.setBackgroundColor(scolor);
            hiddenView.setVisibility(View.INVISIBLE);

            ZenraRiaFragment2.lastColor = scolor;
        } catch (Exception e) {
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationStart(Animation animation) {}
}
