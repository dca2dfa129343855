package icon;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.ImageView;

/**
 * Shows an installed app's launcher icon (SmileySettingsActivity: the smiley plug-in packages).
 * A package that is not installed leaves the view empty.
 */
public final class AppIconLoader {
    private AppIconLoader() {
    }

    public static void load(Activity activity, ImageView view, String packageName) {
        try {
            view.setImageDrawable(activity.getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            view.setImageDrawable(null);
        }
    }
}
