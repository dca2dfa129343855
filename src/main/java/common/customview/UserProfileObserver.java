/*
 * A LiveData observer that holds the profile dialog's name, id, badge, fans, follow, divider and
 * avatar views. On each emitted value it hands them, with that value, to
 * UserProfileDialog.bindProfile. The views stay referenced for as long as the observer is
 * registered or held.
 */
package common.customview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import util.Pair2;

public final class UserProfileObserver implements Observer {
    public final UserProfileDialog dialog;
    public final TextView nameText;
    public final TextView idText;
    public final View badgeView;
    public final TextView fansText;
    public final TextView followText;
    public final View dividerView;
    public final ImageView avatarView;

    public UserProfileObserver(UserProfileDialog dialog, TextView nameText, TextView idText, View badgeView, TextView fansText, TextView followText, View dividerView, ImageView avatarView) {
        this.dialog = dialog;
        this.nameText = nameText;
        this.idText = idText;
        this.badgeView = badgeView;
        this.fansText = fansText;
        this.followText = followText;
        this.dividerView = dividerView;
        this.avatarView = avatarView;
    }

    @Override
    public final void onChanged(Object obj) {
        // Each emitted value must be a Pair2; any other type fails the cast before bindProfile
        // runs.
        this.dialog.bindProfile(this.nameText, this.idText, this.badgeView, this.fansText, this.followText, this.dividerView, this.avatarView, (Pair2) obj);
    }
}
