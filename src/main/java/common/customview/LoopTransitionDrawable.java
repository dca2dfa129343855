/*
 * Loops a fade of layer 1 over layer 0 indefinitely. startTransition fades it in over 300 ms; each
 * time a fade ends, draw calls reverseTransition, which waits 800 ms on a background executor and
 * then, on the activity's UI thread, starts the fade in the other direction. mTransitionState
 * steps through STARTING, RUNNING and NONE, and each frame requests the next through
 * invalidateSelf. startTransition must run first, because it is the only code that sets mDuration.
 */
package common.customview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.velbetro.sayhi.ChatHelper;

public class LoopTransitionDrawable extends LayerDrawable {
    private static final int TRANSITION_STARTING = 0;
    private static final int TRANSITION_RUNNING = 1;
    private static final int TRANSITION_NONE = 2;

    private final Activity mContext;
    private int mTransitionState = TRANSITION_NONE;

    private long mStartTimeMillis;
    private int mTo;
    private int mFrom;
    private int mDuration;

    private boolean mCrossFade;
    private int mAlpha = 0;

    private final Interpolator DEFAULT_INTERPOLATOR = new LinearInterpolator();
    private Interpolator mInterpolator = DEFAULT_INTERPOLATOR;

    public LoopTransitionDrawable(Activity context, Drawable drawable1,
                                  Drawable drawable2) {
        super(new Drawable[]{drawable1, drawable2});
        mContext = context;
    }

    /**
     * After a short pause, restarts the transition in the opposite direction.
     */
    private void reverseTransition() {
        // The pause sleeps on the executor rather than the UI thread. If the sleep is interrupted,
        // the exception is swallowed and no reversal is scheduled, which ends the loop.
        ChatHelper.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(800);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mTo == 0 means the last fade ended hidden, so the next fade runs
                            // back in from 0; otherwise it fades out from 255. mAlpha is set to
                            // the new mFrom so the first frame doesn't jump.
                            if (mTo == 0) {
                                mFrom = 0;
                                mTo = 255;
                                mAlpha = 0;
                            } else {
                                mFrom = 255;
                                mTo = 0;
                                mAlpha = 255;
                            }
                            mTransitionState = TRANSITION_STARTING;
                            invalidateSelf();
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });

    }

    @Override
    public void draw(Canvas canvas) {
        boolean done = true;

        switch (mTransitionState) {
            case TRANSITION_STARTING:
                // The first frame only stamps the start time and draws at the current mAlpha. done
                // stays false, so the frame re-invalidates and the next draw enters RUNNING.
                mStartTimeMillis = SystemClock.uptimeMillis();
                done = false;
                mTransitionState = TRANSITION_RUNNING;
                break;

            case TRANSITION_RUNNING:
                if (mStartTimeMillis >= 0) {
                    // Example: 150 ms into a 300 ms fade from 0 to 255 gives 0.5, so with the
                    // linear interpolator mAlpha = (int)(255 × 0.5) = 127. Clamping to 1 stops a
                    // late frame from overshooting mTo.
                    float normalized = (float) (SystemClock.uptimeMillis()
                            - mStartTimeMillis) / mDuration;
                    done = normalized >= 1.0f;

                    normalized = Math.min(normalized, 1.0f);
                    float intepolated = mInterpolator.getInterpolation(normalized);
                    mAlpha = (int) (mFrom + (mTo - mFrom) * intepolated);
                }
                break;
            case TRANSITION_NONE:
                break;
        }

        final int alpha = mAlpha;
        final boolean crossFade = mCrossFade;

        // This branch runs once per fade. It draws the end state, switches to NONE so later frames
        // skip it, and queues the reversal. Without cross-fade, layer 0 is always drawn, and layer
        // 1 goes on top only if the fade ended at 255.
        if (done && mTransitionState != TRANSITION_NONE) {
            if (!crossFade || alpha == 0) {
                getDrawable(0).draw(canvas);
            }
            if (alpha == 0xFF) {
                getDrawable(1).draw(canvas);
            }
            mTransitionState = TRANSITION_NONE;
            reverseTransition();
            return;
        }

        Drawable d;
        d = getDrawable(0);
        if (crossFade) {
            d.setAlpha(0xFF - alpha);
        }
        d.draw(canvas);
        if (crossFade) {
            d.setAlpha(0xFF);
        }

        if (alpha > 0) {
            d = getDrawable(1);
            // Alpha is stored on the drawable itself, so it is reset to 0xFF after this draw.
            d.setAlpha(alpha);
            d.draw(canvas);
            d.setAlpha(0xFF);
        }
        // In NONE nothing is redrawn until reverseTransition sets STARTING again.
        if (!done) {
            invalidateSelf();
        }
    }

    /**
     * Begin the second layer on top of the first layer.
     */
    public void startTransition() {
        mFrom = 0;
        mTo = 255;
        mAlpha = 0;
        mDuration = 300;
        mTransitionState = TRANSITION_STARTING;
        mInterpolator = DEFAULT_INTERPOLATOR;
        invalidateSelf();
    }
}
