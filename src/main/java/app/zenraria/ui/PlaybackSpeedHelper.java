/*
 * Sets the speed on the given PlaybackParams object in place.
 */
package app.zenraria.ui;

import android.media.PlaybackParams;

public final class PlaybackSpeedHelper {
    public static void setSpeed(PlaybackParams params, float speed) {
        params.setSpeed(speed);
    }
}
