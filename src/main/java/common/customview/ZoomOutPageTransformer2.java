package common.customview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Page transformer for ViewPager2: pages moving away shrink and fade a little, and slide toward
 * the center so their edges stay in view.
 */
public class ZoomOutPageTransformer2 implements ViewPager2.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1f || position > 1f) {
            // Pages off screen stay invisible.
            page.setAlpha(0f);
            return;
        }
        final float scale = Math.max(MIN_SCALE, 1f - Math.abs(position));
        final float vMargin = page.getHeight() * (1f - scale) / 2f;
        final float hMargin = page.getWidth() * (1f - scale) / 2f;
        if (position < 0f) {
            page.setTranslationX(hMargin - vMargin / 2f);
        } else {
            page.setTranslationX(-hMargin + vMargin / 2f);
        }
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1f - MIN_SCALE) * (1f - MIN_ALPHA));
    }
}
