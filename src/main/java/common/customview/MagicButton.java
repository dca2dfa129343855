/*
 * Draws a button face drawable with centred text in place of the standard button rendering, plus a
 * click effect: a second, inset drawable tinted with the theme colour that rotates and fades out.
 * animateClickFeedback stamps a start time, and onDraw then redraws every 10 ms until 350 ms have
 * passed. While the button is pressed and no animation runs, the tint shows at full strength
 * without rotation. onSizeChanged and onTextChanged both re-run measureText so the text stays
 * centred.
 */
package common.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.billing.AppUtils;
import app.theme.ThemeHelper;

import live.alohanow.R;

public class MagicButton extends AppCompatButton {
    View.OnClickListener mListener;
    Drawable mButton;
    Drawable mButtonBackground;
    float mTextX, mTextY;
    int CLICK_FEEDBACK_COLOR;
    static final int CLICK_FEEDBACK_DURATION = 350;
    static final int CLICK_FEEDBACK_INTERVAL = 10;
    long mAnimStart;
    private int mMarginDpi;

    public MagicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Resources res = getResources();
        mButton = res.getDrawable(R.drawable.zkeyboard);
        mButtonBackground = res.getDrawable(R.drawable.zkeyboard_bg);
        int highlightColor = ThemeHelper.getTintColor();
        if (highlightColor != 0) {
            CLICK_FEEDBACK_COLOR = highlightColor;
        } else {
            // The fallback colour has no alpha byte; drawMagicFlame ORs the fading alpha into the
            // top byte.
            CLICK_FEEDBACK_COLOR = 0x34B6E4;
        }
        getPaint().setColor(Color.BLACK);

        // -1 means no click animation is running.
        mAnimStart = -1;
        mMarginDpi = AppUtils.dpToPx(context, 12);
    }

    private void measureText() {
        Paint paint = getPaint();

        CharSequence text = getText();
        float textWidth = paint.measureText(text.toString());

        mTextX = (getWidth() - textWidth) / 2f;
        // ascent is negative, so this centres the glyph box vertically: with height 100, ascent
        // -30 and descent 8, the baseline is (100 + 30 - 8) / 2 = 61.
        mTextY = (getHeight() - paint.ascent() - paint.descent()) / 2f;
    }

    public void animateClickFeedback() {
        mAnimStart = System.currentTimeMillis();
        invalidate();
    }

    @Override
    public void onDraw(Canvas c) {
        mButton.draw(c);
        if (mAnimStart != -1) {
            int elapsed = (int) (System.currentTimeMillis() - mAnimStart);
            if (elapsed >= CLICK_FEEDBACK_DURATION) {
                // When the animation is over, the tint is dropped and the state is marked idle, so
                // no further redraw is posted.
                mButtonBackground.clearColorFilter();
                mAnimStart = -1;
            } else {
                drawMagicFlame(elapsed, c);
                postInvalidateDelayed(CLICK_FEEDBACK_INTERVAL);
            }
        } else if (isPressed()) {
            drawMagicFlame(0, c);
        }

        // The text is drawn here with the view's paint instead of by the superclass, at the
        // position measureText computed.
        CharSequence text = getText();
        c.drawText(text, 0, text.length(), mTextX, mTextY, getPaint());
    }

    private void drawMagicFlame(int elapsed, Canvas c) {
        // Alpha falls linearly from 255 and the angle rises toward 250°. At 175 ms, alpha is 255 -
        // 44625/350 = 128 and the rotation is 125°. The canvas is rotated back afterwards so the
        // text is drawn upright.
        int color = ((255 - 255 * elapsed / CLICK_FEEDBACK_DURATION) << 24)
                | CLICK_FEEDBACK_COLOR;
        mButtonBackground.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        float a = 250f * elapsed / CLICK_FEEDBACK_DURATION;

        c.rotate(a, cx, cy);
        mButtonBackground.draw(c);
        c.rotate(-a, cx, cy);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        int buttonWidth = mButton.getIntrinsicWidth();
        int buttonHeight = mButton.getIntrinsicHeight();
        int buttonX = (w - buttonWidth) / 2;
        int buttonY = (h - buttonHeight) / 2;

        // The face keeps its intrinsic size, centred in the view; the effect drawable sits inside
        // it, inset by 12 dp on each side.
        mButtonBackground.setBounds(buttonX + mMarginDpi, buttonY + mMarginDpi, buttonX + buttonWidth - mMarginDpi, buttonY + buttonHeight - mMarginDpi);
        mButton.setBounds(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);

        measureText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        measureText();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Redrawing on press, release and cancel lets onDraw show or clear the pressed
                // tint.
                invalidate();
        }

        return super.onTouchEvent(event);
    }
    public Drawable getMagicButtonBkg() {
        return mButton;
    }


}
