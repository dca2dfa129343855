package common.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for crowns and badges in the voice room; callers set its drawable directly or load
 * into it with Glide.
 */
public class CustomSVGAView2 extends AppCompatImageView {

    public CustomSVGAView2(Context context) {
        super(context);
    }

    public CustomSVGAView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSVGAView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
