/*
 * Stores the location code from a successful lookup (code 0) as the login activity's invite code,
 * which the profile listeners later send. Other codes leave the previous value.
 */
package live.alohanow;

import com.melrabex.chatroulette.structs.MyLocation;

import callback.UpdateCallback;

final class LocationUpdateListener implements UpdateCallback {
    final FirstTimeLoginActivity activity;

    LocationUpdateListener(FirstTimeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(final int id, final Object obj) {
        if (id == 0) {
            final MyLocation loc = (MyLocation) obj;
            activity.inviteCode = loc.locationCode;
        }
    }
}
