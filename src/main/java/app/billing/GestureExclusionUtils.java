/*
 * Keeps a strip along the left screen edge out of system gesture handling on Android 10 and later.
 * The strip is 16 dp wide and as tall as the display.
 */
package app.billing;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public final class GestureExclusionUtils extends AppUtils {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Reused by every call and cleared first, so it only ever holds the single current rectangle.
     */
    private static ArrayList gestureExclusionRects = new ArrayList();

    /**
     * @param activity Activity
     * @return the device screen height.
     */
    public static int getDisplayHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static void updateSystemGestureExclusion(AppCompatActivity activity) {
        // setSystemGestureExclusionRects exists only from API 29, so earlier versions do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        ArrayList list = gestureExclusionRects;
        list.clear();
        int height = GestureExclusionUtils.getDisplayHeight(activity);
        Rect gestureExclusionRect = new Rect(0, 0, AppUtils.dpToPx(activity, 16), height);
        list.add(gestureExclusionRect);
        View contentView = activity.findViewById(android.R.id.content);
        contentView.setSystemGestureExclusionRects(list);
    }


}
