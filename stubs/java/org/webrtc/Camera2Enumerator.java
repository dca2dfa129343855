// Stand-in for WebRTC's Camera2Enumerator (WebRTC is not served here): Camera2 is reported unsupported, so callers take
// the Camera1Enumerator stand-in.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator extends Camera1Enumerator {

    public Camera2Enumerator(Context context) {
        super(true);
    }

    public static boolean isSupported(Context context) {
        return false;
    }
}
