/*
 * A FrameLayout that draws the most recent detected face over the camera preview held as its first
 * child. dispatchDraw reads the face, the preview size and the mirror flag under a shared lock. It
 * maps preview coordinates onto the child, lets the FaceOverlay draw, and then outlines the face
 * with a green box. Nothing is drawn unless an overlay is set, a face is present, and the child,
 * the container and the preview all have positive sizes.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CameraPreviewContainer extends FrameLayout {
    /**
     * dispatchDraw holds this lock while it reads the last face and draws it.
     */
    private final Object lock = new Object();

    private com.google.android.gms.vision.Tracker<com.google.android.gms.vision.face.Face> faceListener = new CameraPreviewContainer$1(this);

    private int previewWidth;
    private int previewHeight;

    private com.google.android.gms.vision.face.Face lastFace;
    private FaceOverlay overlay = null;
    /**
     * Reused for every frame; dispatchDraw sets its color again each time.
     */
    private final Paint boxPaint;
    private boolean mirrored;


    /**
     * The two shorter constructors delegate here, so the box paint is set up for every instance: a
     * 5 px green stroke with no fill.
     */
    public CameraPreviewContainer(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        boxPaint = new Paint();
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(5.0f);
    }


    public CameraPreviewContainer(Context context) {
        this(context, null, 0);
    }

    public CameraPreviewContainer(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Sets the overlay that draws over the detected face.
     */
    public final void setOverlay(FaceOverlay overlay) {
        this.overlay = overlay;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the overlay and the box end up on top of the preview.
        super.dispatchDraw(canvas);

        synchronized (lock) {
            final com.google.android.gms.vision.face.Face face = lastFace;
            if(overlay != null && face != null){
                final View view = getChildAt(0);
                if (view != null) {
                    final int cw = view.getWidth();
                    final int ch = view.getHeight();
                    if (cw > 0 && ch > 0 && previewWidth > 0 && previewHeight > 0) {
                        final int vcw = getWidth();
                        final int vch = getHeight();
                        if (vcw > 0 && vch > 0) {
                            // Preview pixels per child pixel: a 1280-wide preview in a 640-wide
                            // child gives 2, and the canvas is then scaled by 1/2.
                            final float childScaleFactorX = previewWidth / (float) cw;
                            final float childScaleFactorY = previewHeight / (float) ch;

                            // Centers the child in the container: a 1200-wide child in a 1000-wide
                            // container gives 100, so the canvas shifts left 100 px and crops 100
                            // px from each side.
                            final float overlayLeft = (cw - vcw) / 2f;
                            final float overlayTop = (ch - vch) / 2f;

                            // The save/restore pair keeps the translate and scale from affecting
                            // later drawing.
                            canvas.save();
                            canvas.translate(-overlayLeft, -overlayTop);
                            // map preview coordinates onto the child view
                            canvas.scale(1f / childScaleFactorX, 1f / childScaleFactorY);
                            overlay.drawFace(canvas, face, previewWidth, mirrored);
                            final PointF faceFrameTopLeft = face.getPosition();
                            // Mirroring flips the box across the preview width: previewWidth 640,
                            // x 100 and face.getWidth() 200 give left 340.
                            float left = mirrored ? previewWidth - faceFrameTopLeft.x - face.getWidth() : faceFrameTopLeft.x;
                            float top = faceFrameTopLeft.y;
                            float right = left + face.getWidth();
                            float bottom = top + face.getHeight();

                            boxPaint.setColor(Color.GREEN);
                            canvas.drawRect(left, top, right, bottom, boxPaint);
                            canvas.restore();
                        }
                    }
                }
            }
        }
    }
}
