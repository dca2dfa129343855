// Stand-in for the app's AHASurfaceViewRenderer, its variant of WebRTC's SurfaceViewRenderer kept
// in the org.webrtc package (absent from this tree; WebRTC is not served here). It draws nothing
// but its black-screen colour; it keeps the settings it is given, reports the first frame once
// after init, and answers a frame listener with a plain bitmap of that colour.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import app.billing.ShaderEffect;

public class AHASurfaceViewRenderer extends SurfaceView implements VideoSink {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private int blackScreenColor;
    private ShaderEffect currentEffect;

    public AHASurfaceViewRenderer(Context context) {
        super(context);
    }

    public AHASurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, AHAGlRectDrawer drawer, final RendererCommon.RendererEvents rendererEvents) {
        initialized = true;
        if (rendererEvents != null) {
            mainHandler.post(() -> {
                if (!initialized) return;
                rendererEvents.onFrameResolutionChanged(getWidth(), getHeight(), 0);
                rendererEvents.onFirstFrameRendered();
            });
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void release() {
        initialized = false;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setBlackScreenColor(int color) {
        this.blackScreenColor = color;
        setBackgroundColor(color);
    }

    public void updateShader(ShaderEffect effect) {
        this.currentEffect = effect;
    }

    public ShaderEffect getCurrentEffect() {
        return currentEffect;
    }

    public void addFrameListener(final AHAEglRenderer.FrameListener listener, final float scale) {
        final int w = Math.max(1, (int) (getWidth() * scale));
        final int h = Math.max(1, (int) (getHeight() * scale));
        final Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.eraseColor(blackScreenColor);
        mainHandler.post(() -> listener.onFrame(frame));
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
