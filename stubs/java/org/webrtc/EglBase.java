// Stand-in for WebRTC's EglBase (WebRTC is not served here): holds no EGL context; release() does nothing.
package org.webrtc;

public interface EglBase {

    interface Context {
    }

    static EglBase create() {
        final Context context = new Context() {};
        return new EglBase() {
            @Override
            public Context getEglBaseContext() { return context; }

            @Override
            public void release() {}
        };
    }

    Context getEglBaseContext();

    void release();
}
