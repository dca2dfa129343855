/*
 * A stateless callback that forwards every update result to
 * UserProfileDialog.onIgnoredResultInternal.
 */
package common.customview;

import callback.UpdateCallback;

public final class UserProfileUpdateListener implements UpdateCallback {
    @Override
    public final void onUpdate(int i, Object obj) {
        UserProfileDialog.onIgnoredResultInternal(i, obj);
    }
}
