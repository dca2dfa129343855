/*
 * An image view that shows itself with an endless wiggle and hides itself either at once or 500 ms
 * later. show, hide and setToPostdelayClose share one hide Runnable posted to the view's queue.
 * Each of them first removes any pending post, so a delayed hide scheduled earlier cannot later
 * hide a button that has been shown again.
 */
package common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Treasure-chest button shown while a rewarded ad is ready. While shown it wiggles; after a tap,
 * setToPostdelayClose hides it a moment later so the tap feedback is still seen.
 */
public class ChestButton extends AppCompatImageView {
    private static final long CLOSE_DELAY = 500L;
    /**
     * A single fixed instance, so removeCallbacks matches and cancels exactly the Runnable that
     * postDelayed queued.
     */
    private final Runnable hideTask = this::hide;

    public ChestButton(Context context) {
        super(context);
    }

    public ChestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChestButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        removeCallbacks(hideTask);
        setVisibility(View.VISIBLE);
        // Rotates between -8 and +8 degrees about the view's centre (0.5 of width and height
        // relative to itself).
        final RotateAnimation wiggle = new RotateAnimation(-8f, 8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        wiggle.setDuration(1200L);
        // CycleInterpolator(2) swings back and forth twice within each 1200 ms pass, so one swing
        // takes 600 ms. The animation starts after a 300 ms offset and then repeats without end.
        wiggle.setInterpolator(new CycleInterpolator(2f));
        wiggle.setRepeatCount(Animation.INFINITE);
        wiggle.setStartOffset(300L);
        startAnimation(wiggle);
    }

    public void hide() {
        removeCallbacks(hideTask);
        clearAnimation();
        setVisibility(View.GONE);
    }

    public void setToPostdelayClose() {
        // The wiggle stops at once, but the view stays visible until hideTask runs 500 ms later.
        clearAnimation();
        removeCallbacks(hideTask);
        postDelayed(hideTask, CLOSE_DELAY);
    }
}
