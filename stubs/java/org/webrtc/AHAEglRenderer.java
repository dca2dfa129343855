// Stand-in for the app's AHAEglRenderer, its variant of WebRTC's EglRenderer kept in the
// org.webrtc package (absent from this tree; WebRTC is not served here): only the frame listener
// type that AHASurfaceViewRenderer.addFrameListener takes.
package org.webrtc;

import android.graphics.Bitmap;

public class AHAEglRenderer {
    private AHAEglRenderer() {}

    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
