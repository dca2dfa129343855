/*
 * Draws a logo bitmap decoded from a resource as a circle over a colored disc. The disc is inset
 * 15 px on each side, so it is smaller than the logo circle. The view measures to the bitmap's
 * width in both directions unless the parent forces a size. Both ovals come from the bitmap width
 * rather than the view size and are built in onSizeChanged, which must run before onDraw.
 */
package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import live.alohanow.R;

public class ImageViewFloatinglogo extends AppCompatImageView {
    private Bitmap bitmap;

    private BitmapShader bitmapShader;
    private Paint bitmapPaint;
    private Paint bkgpaint;
    private RectF srcoval;
    private RectF bkgoval;

    private int srcOvalWidth;

    public ImageViewFloatinglogo(Context context) {
        this(context, null);
    }

    public ImageViewFloatinglogo(Context context, AttributeSet atts) {
        this(context, atts, 0);
    }

    public ImageViewFloatinglogo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_floating);
        srcOvalWidth = bitmap.getWidth();
        // CLAMP leaves the bitmap at its own pixel coordinates, so an oval starting at 0,0 with
        // the bitmap's width lines up with it.
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        init();
    }

    /**
     * Attaching the shader makes shapes drawn with bitmapPaint show the bitmap's pixels.
     */
    private void init() {
        /*防止锯齿*/
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setShader(bitmapShader);
        bkgpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    //onMeasure()方法的工具方法，计算view的宽高
    protected int measureDimension(int defaultSize, int measureSpec) {
        // EXACTLY takes the spec size, AT_MOST caps the default and UNSPECIFIED keeps it, e.g. a
        // default of 120 under AT_MOST 100 gives 100.
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bkgpaint.setColor(SlidingTabStrip.BLAND_COLOR_IV_FLOATING_LOGO);
        // The background disc is drawn first and the bitmap circle is painted over it.
        canvas.drawArc(bkgoval, 0, 360, true, bkgpaint);
        canvas.drawArc(srcoval, 0, 360, true, bitmapPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int mWidth = srcOvalWidth;
        int mHeight = srcOvalWidth;
        int width = measureDimension(mWidth, widthMeasureSpec);
        int height = measureDimension(mHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ovals depend only on srcOvalWidth; onDraw uses them, and they stay null until this
        // runs.
        srcoval = new RectF(0, 0, srcOvalWidth, srcOvalWidth);
        bkgoval = new RectF(15, 15, srcOvalWidth - 15, srcOvalWidth - 15);
    }
}
