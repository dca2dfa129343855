/*
 * Draggable floating button that inflates the given layout into itself and lets callers replace
 * the image of its floating_icon child.
 */
package floatingoverlay;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.imuxuan.floatingview.FloatingMagnetView;

import live.alohanow.chatroom.R;

public final class FloatingIconView extends FloatingMagnetView {
    private final ImageView icon;
    public FloatingIconView(Context context, int layoutRes) {
        super(context, null);
        View.inflate(context, layoutRes, this);
        // The layout must contain floating_icon, or setIconResource fails on a null icon.
        icon = findViewById(R.id.floating_icon);
    }

    public final void setIconResource(final int resId) {
        icon.setImageResource(resId);
    }
}
