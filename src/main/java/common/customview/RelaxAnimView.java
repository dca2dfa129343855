/*
 * Runs a looping frame animation inside a custom View. The view holds one pluggable Animator,
 * passes it the size through onSizeChange, and on every draw hands it the canvas and the current
 * uptime. It then invalidates itself, so drawing repeats for as long as an animator is set. Each
 * concrete animator loads seven drawables into the shared mDrawables map and centers a background
 * image. Each frame it paints a gradient circle, the background, and one of three figure frames
 * and one of three bubble frames, picked from the time elapsed in a 1000 ms cycle.
 */
package common.customview;

import util.StringUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;

import live.alohanow.R;

public class RelaxAnimView extends View {
    /**
     * Null means nothing is drawn and no further redraw is requested; it is replaced only through
     * setAnimator.
     */
    private Animator mAnimator = null;

    /**
     * Monotonic uptime in milliseconds; animators only use differences of it against their own
     * start time, so its origin does not matter.
     */
    private static long getCurrentTime() {
        return SystemClock.uptimeMillis();
    }

    public RelaxAnimView(Context context) {
        this(context, null);
    }

    public RelaxAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelaxAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Calling invalidate from inside onDraw schedules another frame, so the animation keeps
        // running while an animator is attached and stops once it is set to null.
        if (mAnimator != null) {
            mAnimator.onDraw(canvas, getCurrentTime());
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The animator recomputes all its bounds from the new size, so a resized view recenters
        // the drawing.
        if (mAnimator != null) {
            mAnimator.onSizeChange(w, h);
        }
    }

    public void setAnimator(Animator animator) {
        mAnimator = animator;
        // onSizeChanged fires only when the size changes, so an animator attached after layout
        // would otherwise never receive a size; before layout the width or height is 0 and the
        // first onSizeChanged delivers it instead.
        if (mAnimator != null && getWidth() > 0 && getHeight() > 0) {
            mAnimator.onSizeChange(getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * Subclasses fill mDrawables in their constructor, position the drawables in onSizeChange and
     * draw them in onDraw with the time the view passes in; onSizeChange must run before onDraw.
     */
    static public abstract class Animator {
        /**
         * Keyed by each subclass's int constants; lookups pass null as the default, so an absent
         * key yields null.
         */
        protected final SparseArrayCompat<Drawable> mDrawables = new SparseArrayCompat<>();

        protected static float getValue(long now, long startTime, int duration, float start,
                                        float end) {
            if (now <= startTime) {
                return 0;
            }
            now = (now - startTime) % duration;

            // triangle wave over one period: 0 -> 1 at the half, then back to 0
            float val = (float) now / duration;
            if (val > 0.5f) {
                val = 1.0f - val;
            }
            val /= 0.5f;
            return StringUtils.interpolate(start, end, val, end);
        }

        /**
         * Stores whatever ContextCompat.getDrawable returns under key, replacing any earlier entry
         * for that key.
         */
        protected void putDrawable(Context context, int key, int resId) {
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            mDrawables.put(key, drawable);
        }

        public Animator(Context context) {
        }

        /**
         * Receives the view size in pixels whenever it is known or changes and must set up every
         * field that onDraw reads.
         */
        public abstract void onSizeChange(int w, int h);

        /**
         * now is uptime in milliseconds, supplied once per frame by the view.
         */
        public abstract void onDraw(Canvas canvas, long now);
    }

    /**
     * Shows a background with a figure and a bubble, each stepping through three frames per
     * second, over a circle filled with a vertical two-color gradient.
     */
    static public class RelaxAnimator1 extends Animator {
        private static final int KEY_BASE = 0;
        private static final int KEY_ET1 = 1;
        private static final int KEY_ET2 = 2;
        private static final int KEY_ET3 = 3;
        private static final int KEY_BUBBLE1 = 4;
        private static final int KEY_BUBBLE2 = 5;
        private static final int KEY_BUBBLE3 = 6;
        /**
         * Length in milliseconds of one full cycle through the three frames.
         */
        private static final int DURATION = 1000;

        /**
         * Intrinsic height of the background drawable; the figure offsets and the bubble inset are
         * fractions of it.
         */
        private int baseHeight;
        /**
         * First bubble frame, kept so onDraw can read its intrinsic size when placing the gradient
         * circle.
         */
        private Drawable bubble1;
        /**
         * Fraction of baseHeight by which the bubble is pulled left of the background's right
         * edge.
         */
        private float bubbleInset;
        /**
         * Background bounds in view coordinates after centering; onDraw places the circle from its
         * right edge.
         */
        private Rect tmp;
        /**
         * Negative until the first onDraw, which stores its time so the frame cycle starts at zero
         * elapsed.
         */
        private long startTime = -1;

        /**
         * Reused for the gradient circle; a new shader is set on it every frame.
         */
        private Paint mpaint;

        public RelaxAnimator1(Context context) {
            super(context);
            putDrawable(context, KEY_BASE, R.drawable.et_bg);
            putDrawable(context, KEY_ET1, R.drawable.et_1);
            putDrawable(context, KEY_ET2, R.drawable.et_2);
            putDrawable(context, KEY_ET3, R.drawable.et_3);
            putDrawable(context, KEY_BUBBLE1, R.drawable.bubble_1);
            putDrawable(context, KEY_BUBBLE2, R.drawable.bubble_2);
            putDrawable(context, KEY_BUBBLE3, R.drawable.bubble_3);
            mpaint = new Paint();
        }

        @Override
        public void onSizeChange(int w, int h) {
            // Centers the background: a width of 1080 and an intrinsic width of 600 give an x
            // offset of (1080 - 600) / 2 = 240, so tmp spans 240 to 840; the height is centered
            // the same way.
            Drawable drawable = mDrawables.get(KEY_BASE, null);
            baseHeight = drawable.getIntrinsicHeight();
            tmp = new Rect(0, 0, drawable.getIntrinsicWidth(), baseHeight);
            tmp.offset((int) ((w - tmp.width()) / 2), (int) ((h - tmp.height()) / 2));

            drawable.setBounds(new Rect(tmp));
            drawable = mDrawables.get(KEY_ET1, null);
            // The first figure frame sits at fixed fractions of baseHeight measured from the view
            // origin, at its intrinsic size; baseHeight 400 gives left 182 and top (int) 1.6 = 1.
            // The other two frames copy these bounds, so swapping frames keeps the figure in
            // place.
            drawable.setBounds((int) (baseHeight * 0.455f), (int) (baseHeight * 0.004f), (int) (baseHeight * 0.455f + drawable.getIntrinsicWidth()),
                    drawable.getIntrinsicHeight() + (int) (baseHeight * 0.004f));
            mDrawables.get(KEY_ET2, null).setBounds(drawable.copyBounds());
            mDrawables.get(KEY_ET3, null).setBounds(drawable.copyBounds());
            // The bubble's left edge is the background's right edge minus 5.5% of baseHeight, with
            // its top at 0; a right edge of 840 and baseHeight 400 give 840 - 22 = 818. All three
            // bubble frames share these bounds.
            bubbleInset = 0.055f;
            bubble1 = mDrawables.get(KEY_BUBBLE1, null);
            bubble1.setBounds((int) (tmp.right - bubbleInset * baseHeight), 0, tmp.right - (int) (bubbleInset * baseHeight) + bubble1.getIntrinsicWidth(),
                    bubble1.getIntrinsicHeight());
            mDrawables.get(KEY_BUBBLE2, null).setBounds(bubble1.copyBounds());
            mDrawables.get(KEY_BUBBLE3, null).setBounds(bubble1.copyBounds());
        }

        /**
         * Maps elapsed time within the 1000 ms cycle onto [0, 3): 0 to 333 ms picks frame 1, 334
         * to 666 ms frame 2, and 667 to 999 ms frame 3. For example, 500 ms gives 1.5, which picks
         * frame 2.
         */
        private Drawable getCurrentEtDrawable(long now) {
            float val = (float) ((now - startTime) % DURATION) / DURATION * 3;
            if (val > 2) {
                return mDrawables.get(KEY_ET3, null);
            } else if (val > 1) {
                return mDrawables.get(KEY_ET2, null);
            }
            return mDrawables.get(KEY_ET1, null);
        }

        /**
         * Uses the same timing as the figure, so bubble and figure always change frame together.
         */
        private Drawable getCurrentBubbleDrawable(long now) {
            float val = (float) ((now - startTime) % DURATION) / DURATION * 3;
            if (val > 2) {
                return mDrawables.get(KEY_BUBBLE3, null);
            } else if (val > 1) {
                return mDrawables.get(KEY_BUBBLE2, null);
            }
            return mDrawables.get(KEY_BUBBLE1, null);
        }

        @Override
        public void onDraw(Canvas canvas, long now) {
            // The gradient runs straight down from y = 0 to the bubble's intrinsic height at the
            // bubble's horizontal center, blending the two colors top to bottom and clamping
            // beyond them.
            Shader shader = new LinearGradient(tmp.right - (int) (bubbleInset * baseHeight) + bubble1.getIntrinsicWidth() / 2, 0, tmp.right - (int) (bubbleInset * baseHeight) + bubble1.getIntrinsicWidth() / 2, bubble1.getIntrinsicHeight(), Color.parseColor("#96b6f4"), Color.parseColor("#f379c1"), Shader.TileMode.CLAMP);
            mpaint.setShader(shader);
            // The circle is centered on the bubble, with a radius of four fifths of half its
            // height in integer math; a height of 99 gives 49 * 4 / 5 = 39. It is drawn first, so
            // the background and bubble paint over it.
            canvas.drawCircle(tmp.right - (int) (bubbleInset * baseHeight) + bubble1.getIntrinsicWidth() / 2,bubble1.getIntrinsicHeight() / 2, bubble1.getIntrinsicHeight() / 2 * 4/5, mpaint);
            mDrawables.get(KEY_BASE,null).draw(canvas);
            // Recorded before the frame lookups, so the very first frame sees zero elapsed time
            // and shows frame 1.
            if (startTime < 0) {
                startTime = now;
            }
            // The figure is drawn before the bubble, so the bubble is painted on top of it.
            getCurrentEtDrawable(now).draw(canvas);

            getCurrentBubbleDrawable(now).draw(canvas);
        }
    }

    /**
     * Same layout, timing and draw order as RelaxAnimator1, with its own background and figure
     * images, a figure offset of 0.445 and 0.030 of baseHeight, and different gradient colors.
     */
    static public class RelaxAnimator2 extends Animator {
        private static final int KEY_BASE = 0;
        private static final int KEY_BEAR1 = 1;
        private static final int KEY_BEAR2 = 2;
        private static final int KEY_BEAR3 = 3;
        private static final int KEY_BUBBLE1 = 4;
        private static final int KEY_BUBBLE2 = 5;
        private static final int KEY_BUBBLE3 = 6;
        private static final int DURATION = 1000;

        private int baseHeight;
        private Drawable bubble1;
        private float bubbleInset;
        private Rect tmp;
        private long startTime = -1;

        private Paint mpaint;

        public RelaxAnimator2(Context context) {
            super(context);
            putDrawable(context, KEY_BASE, R.drawable.bear_bg);
            putDrawable(context, KEY_BEAR1, R.drawable.bear_1);
            putDrawable(context, KEY_BEAR2, R.drawable.bear_2);
            putDrawable(context, KEY_BEAR3, R.drawable.bear_3);
            putDrawable(context, KEY_BUBBLE1, R.drawable.bubble_1);
            putDrawable(context, KEY_BUBBLE2, R.drawable.bubble_2);
            putDrawable(context, KEY_BUBBLE3, R.drawable.bubble_3);
            mpaint = new Paint();
        }

        @Override
        public void onSizeChange(int w, int h) {
            Drawable drawable = mDrawables.get(KEY_BASE, null);
            baseHeight = drawable.getIntrinsicHeight();
            tmp = new Rect(0, 0, drawable.getIntrinsicWidth(), baseHeight);
            tmp.offset((int) ((w - tmp.width()) / 2), (int) ((h - tmp.height()) / 2));

            drawable.setBounds(new Rect(tmp));
            drawable = mDrawables.get(KEY_BEAR1, null);
            drawable.setBounds((int) (baseHeight * 0.445f), (int) (baseHeight * 0.030f), (int) (baseHeight * 0.445f + drawable.getIntrinsicWidth()),
                    drawable.getIntrinsicHeight() + (int) (baseHeight * 0.030f));
            mDrawables.get(KEY_BEAR2, null).setBounds(drawable.copyBounds());
            mDrawables.get(KEY_BEAR3, null).setBounds(drawable.copyBounds());
            bubbleInset = 0.055f;
            bubble1 = mDrawables.get(KEY_BUBBLE1, null);
            bubble1.setBounds((int) (tmp.right - bubbleInset * baseHeight), 0, tmp.right - (int) (bubbleInset * baseHeight) + bubble1.getIntrinsicWidth(),
                    bubble1.getIntrinsicHeight());
            mDrawables.get(KEY_BUBBLE2, null).setBounds(bubble1.copyBounds());
            mDrawables.get(KEY_BUBBLE3, null).setBounds(bubble1.copyBounds());
        }

        /**
         * Each frame holds about a third of the 1000 ms cycle, with the same boundaries as in
         * RelaxAnimator1.
         */
        private Drawable getCurrentBearDrawable(long now) {
            float val = (float) ((now - startTime) % DURATION) / DURATION * 3;
            if (val > 2) {
                return mDrawables.get(KEY_BEAR3, null);
            } else if (val > 1) {
                return mDrawables.get(KEY_BEAR2, null);
            }
            return mDrawables.get(KEY_BEAR1, null);
        }

        private Drawable getCurrentBubbleDrawable(long now) {
            float val = (float) ((now - startTime) % DURATION) / DURATION * 3;
            if (val > 2) {
                return mDrawables.get(KEY_BUBBLE3, null);
            } else if (val > 1) {
                return mDrawables.get(KEY_BUBBLE2, null);
            }
            return mDrawables.get(KEY_BUBBLE1, null);
        }

        @Override
        public void onDraw(Canvas canvas, long now) {
            Shader shader = new LinearGradient(tmp.right - (int) (bubbleInset * baseHeight) + bubble1.getIntrinsicWidth() / 2, 0, tmp.right - (int) (bubbleInset * baseHeight) + bubble1.getIntrinsicWidth() / 2, bubble1.getIntrinsicHeight(), Color.parseColor("#94bdde"), Color.parseColor("#3b2f6c"), Shader.TileMode.CLAMP);
            mpaint.setShader(shader);
            canvas.drawCircle(tmp.right - (int) (bubbleInset * baseHeight) + bubble1.getIntrinsicWidth() / 2,bubble1.getIntrinsicHeight() / 2, bubble1.getIntrinsicHeight() / 2 * 4/5, mpaint);
            mDrawables.get(KEY_BASE,null).draw(canvas);
            // Set before the frame lookups below, so the first frame counts from zero.
            if (startTime < 0) {
                startTime = now;
            }
            getCurrentBearDrawable(now).draw(canvas);

            getCurrentBubbleDrawable(now).draw(canvas);
        }
    }

    /**
     * Same as RelaxAnimator1 apart from its images, a figure offset of 0.416 and about 0.0713 of
     * baseHeight, and its gradient colors.
     */
    static public class RelaxAnimator3 extends Animator {
        private static final int KEY_BASE = 0;
        private static final int KEY_GIRL1 = 1;
        private static final int KEY_GIRL2 = 2;
        private static final int KEY_GIRL3 = 3;
        private static final int KEY_BUBBLE1 = 4;
        private static final int KEY_BUBBLE2 = 5;
        private static final int KEY_BUBBLE3 = 6;
        private static final int DURATION = 1000;

        private int baseHeight;
        private Drawable bubble1;
        private float bubbleInset;
        private Rect tmp;
        private long startTime = -1;

        private Paint mpaint;

        public RelaxAnimator3(Context context) {
            super(context);
            putDrawable(context, KEY_BASE, R.drawable.girl_bg);
            putDrawable(context, KEY_GIRL1, R.drawable.girl_1);
            putDrawable(context, KEY_GIRL2, R.drawable.girl_2);
            putDrawable(context, KEY_GIRL3, R.drawable.girl_3);
            putDrawable(context, KEY_BUBBLE1, R.drawable.bubble_1);
            putDrawable(context, KEY_BUBBLE2, R.drawable.bubble_2);
            putDrawable(context, KEY_BUBBLE3, R.drawable.bubble_3);
            mpaint = new Paint();
        }

        @Override
        public void onSizeChange(int w, int h) {
            Drawable drawable = mDrawables.get(KEY_BASE, null);
            baseHeight = drawable.getIntrinsicHeight();
            tmp = new Rect(0, 0, drawable.getIntrinsicWidth(), baseHeight);
            tmp.offset((int) ((w - tmp.width()) / 2), (int) ((h - tmp.height()) / 2));

            drawable.setBounds(new Rect(tmp));
            drawable = mDrawables.get(KEY_GIRL1, null);
            drawable.setBounds((int) (baseHeight * 0.416f), (int) (baseHeight * 0.0712835f), (int) (baseHeight * 0.416f + drawable.getIntrinsicWidth()),
                    drawable.getIntrinsicHeight() + (int) (baseHeight * 0.0712835f));
            mDrawables.get(KEY_GIRL2, null).setBounds(drawable.copyBounds());
            mDrawables.get(KEY_GIRL3, null).setBounds(drawable.copyBounds());
            bubbleInset = 0.055f;
            bubble1 = mDrawables.get(KEY_BUBBLE1, null);
            bubble1.setBounds((int) (tmp.right - bubbleInset * baseHeight), 0, tmp.right - (int) (bubbleInset * baseHeight) + bubble1.getIntrinsicWidth(),
                    bubble1.getIntrinsicHeight());
            mDrawables.get(KEY_BUBBLE2, null).setBounds(bubble1.copyBounds());
            mDrawables.get(KEY_BUBBLE3, null).setBounds(bubble1.copyBounds());
        }

        /**
         * Thirds of the 1000 ms cycle select the three figure frames, as in the other animators.
         */
        private Drawable getCurrentGirlDrawable(long now) {
            float val = (float) ((now - startTime) % DURATION) / DURATION * 3;
            if (val > 2) {
                return mDrawables.get(KEY_GIRL3, null);
            } else if (val > 1) {
                return mDrawables.get(KEY_GIRL2, null);
            }
            return mDrawables.get(KEY_GIRL1, null);
        }

        private Drawable getCurrentBubbleDrawable(long now) {
            float val = (float) ((now - startTime) % DURATION) / DURATION * 3;
            if (val > 2) {
                return mDrawables.get(KEY_BUBBLE3, null);
            } else if (val > 1) {
                return mDrawables.get(KEY_BUBBLE2, null);
            }
            return mDrawables.get(KEY_BUBBLE1, null);
        }

        @Override
        public void onDraw(Canvas canvas, long now) {
            Shader shader = new LinearGradient(tmp.right - (int) (bubbleInset * baseHeight) + bubble1.getIntrinsicWidth() / 2, 0, tmp.right - (int) (bubbleInset * baseHeight) + bubble1.getIntrinsicWidth() / 2, bubble1.getIntrinsicHeight(), Color.parseColor("#ffad73"), Color.parseColor("#ea7667"), Shader.TileMode.CLAMP);
            mpaint.setShader(shader);
            canvas.drawCircle(tmp.right - (int) (bubbleInset * baseHeight) + bubble1.getIntrinsicWidth() / 2,bubble1.getIntrinsicHeight() / 2, bubble1.getIntrinsicHeight() / 2 * 4/5, mpaint);
            mDrawables.get(KEY_BASE,null).draw(canvas);
            // Set before the frame lookups below, so the first frame counts from zero.
            if (startTime < 0) {
                startTime = now;
            }
            getCurrentGirlDrawable(now).draw(canvas);

            getCurrentBubbleDrawable(now).draw(canvas);
        }
    }
}
