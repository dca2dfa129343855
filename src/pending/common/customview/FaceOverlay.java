/*
 * A view that maps face coordinates from a camera preview into its own coordinate space, and on
 * each draw hands the canvas to drawFace. The scale helpers multiply x and y by width and height
 * factors. For the front camera, translateX also mirrors x against the view width. The constructor
 * prepares the paint: a green, anti-aliased 5 px stroke.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import face.FaceInfo;

public class FaceOverlay extends View {

    private static final float FACE_POSITION_RADIUS = 10.0f;
    private final Paint mPaint;
    private boolean isFrontCamera;
    private FaceInfo mFace;
    private PointF mPoint = new PointF();
    private int previewWidth = 1280;
    private int previewHeight = 720;
    /**
     * Both factors default to 1.0, which makes scaleX and scaleY return their input unchanged.
     */
    private float mWidthScaleFactor = 1.0f;
    private float mHeightScaleFactor = 1.0f;

    public FaceOverlay(Context context) {
        // The shorter constructors pass null attributes and style 0 to the three-argument one, so
        // every instance gets the same paint setup.
        this(context, null, 0);
    }

    public FaceOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFace(canvas);
    }

    private void drawFace(Canvas canvas) {
    }

    public float translateX(float x) {
        if (isFrontCamera) {
            // Mirrors x for the front camera. For example, with a view width of 1080 and a factor
            // of 1.0, an x of 100 maps to 980.
            return getWidth() - scaleX(x);
        } else {
            return scaleX(x);
        }
    }

    public float translateY(float y) {
        return scaleY(y);
    }

    public float scaleX(float horizontal) {
        return horizontal * mWidthScaleFactor;
    }

    public float scaleY(float vertical) {
        return vertical * mHeightScaleFactor;
    }
}
