/*
 * Moves a view below the avatar by setting its top margin from the avatar's measured height, then
 * makes it visible. Because getHeight is 0 before layout, the task is useful only once the avatar
 * has been laid out.
 */
package live.alohanow;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

final class AvatarOffsetTask implements Runnable {
    final View view;
    final Activity activity;

    AvatarOffsetTask(View view, Activity a) { this.view = view; this.activity = a; }

    @Override
    public final void run() {
        final View age = this.view;
        // The cast requires the view's parent to be a RelativeLayout. For example, an avatar 200
        // px tall gives a margin of 220.
        final RelativeLayout.LayoutParams ageLayoutParams = (RelativeLayout.LayoutParams) age.getLayoutParams();
        // top margin is 1.1 times the avatar height
        ageLayoutParams.topMargin = Math.round(activity.findViewById(R.id.avatar)
                .getHeight() * 1.10f);
        // Setting the params back requests a layout pass, so the new margin takes effect.
        age.setLayoutParams(ageLayoutParams);
        age.setVisibility(View.VISIBLE);
    }
}
