/*
 * startAnim runs one AnimationSet on the whole view: a scale from 30% to full size over 400 ms
 * with overshoot, then after a 900 ms offset a 400 ms fade to transparent, so the like is gone
 * about 1.3 s after start and the end listener sets the view GONE.
 */
package common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

/**
 * Overlay played when a like is sent: its content pops up, then fades out, and the view hides
 * itself when done.
 */
public class LikeAnimView extends FrameLayout {

    public LikeAnimView(Context context) {
        super(context);
    }

    public LikeAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnim() {
        // Drops any running set so a repeated like starts over from the small size.
        clearAnimation();
        setVisibility(View.VISIBLE);
        // false lets each child keep its own interpolator, so the overshoot shapes only the pop
        // and not the fade.
        final AnimationSet set = new AnimationSet(false);
        // Pivot 0.5, 0.5 relative to the view, so the content grows from its middle.
        final ScaleAnimation pop = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pop.setDuration(400L);
        pop.setInterpolator(new OvershootInterpolator(2f));
        final AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setStartOffset(900L);
        fade.setDuration(400L);
        set.addAnimation(pop);
        set.addAnimation(fade);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(set);
    }
}
