/*
 * Runs an OpenGL ES 2 render loop on its own thread, drawing into a SurfaceTexture through EGL10.
 * run() sets up EGL with initGL(), then lets the subclass create its GL objects with
 * initGLComponents(). It then repeats draw() and swaps buffers while the volatile running flag
 * holds. Once the flag clears, it tears down the subclass objects and then EGL. Every EGL and GL
 * call stays on the thread executing run(), because the context is made current only there.
 * onPause() or finalization ends the loop from outside by clearing the flag.
 */
package common.customview;

import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public abstract class TextureSurfaceRenderer implements Runnable {
    private final static String LOG_TAG = "SurfaceTest.GL";
    /**
     * Value for EGL_RENDERABLE_TYPE in getConfig(), asking for configs that can render OpenGL ES
     * 2.
     */
    private final static int EGL_OPENGL_ES2_BIT = 4;
    private final static int EGL_CONTEXT_CLIENT_VERSION = 0x3098; // missing in
                                                                  // EGL10

    protected final SurfaceTexture texture;
    protected int width;
    protected int height;

    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;

    /**
     * Volatile because onPause() or the finalizer clear it on another thread, while the render
     * loop reads it each frame.
     */
    private volatile boolean running;

    /**
     * 0 means no frame has been counted yet; pingFps() stamps the current time on the first frame.
     */
    private long lastFpsOutput = 0;
    private int frames;

    public TextureSurfaceRenderer(SurfaceTexture texture, int width, int height) {
        this.texture = texture;
        this.width = width;
        this.height = height;
        this.running = true;
        // The subclass starts the render thread at the end of its own constructor, so the
        // abstract hooks never see its fields unset.
    }

    /**
     * Asks EGL for at most one config matching getConfig(). An EGL failure throws. When no config
     * matches, null is returned.
     */
    private EGLConfig chooseEglConfig() {
        int[] configsCount = new int[1];
        EGLConfig[] configs = new EGLConfig[1];

        int[] configSpec = getConfig();

        if (!egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, configsCount)) {
            throw new IllegalArgumentException("Failed to choose config: " + GLUtils.getEGLErrorString(egl.eglGetError()));
        } else if (configsCount[0] > 0) {
            return configs[0];
        }
        return null;
    }

    private EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
        // Requests an ES client version of 2, to match the ES2 renderable type in getConfig(); the
        // list ends with EGL_NONE.
        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};

        return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
    }

    /**
     * Unbinds the context and surface before destroying them, then terminates the display. Runs on
     * the render thread, where they are current.
     */
    private void deinitGL() {
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
    }

    protected abstract boolean draw();

    protected abstract void initGLComponents();

    protected abstract void deinitGLComponents();

    /**
     * Must run on the thread that will draw, since eglMakeCurrent binds the context to the calling
     * thread.
     */
    private void initGL() {
        egl = (EGL10) EGLContext.getEGL();

        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(eglDisplay, version);

        EGLConfig eglConfig = chooseEglConfig();
        eglContext = createContext(egl, eglDisplay, eglConfig);

        // The window surface is backed by the SurfaceTexture passed to the constructor, so swapped
        // frames go into that texture.
        eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, texture, null);

        // Surface creation is checked for failure, whereas eglInitialize and context creation are
        // not.
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("GL Error: " + GLUtils.getEGLErrorString(egl.eglGetError()));
        }

        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("GL Make current error: " + GLUtils.getEGLErrorString(egl.eglGetError()));
        }
    }

    /**
     * Counts frames in windows of just over a second. For example, if the first frame is at t=0
     * ms, frame 61 at t=1001 ms stamps a new window start and resets the count to 0.
     */
    private void pingFps() {
        if (lastFpsOutput == 0) {
            lastFpsOutput = System.currentTimeMillis();
        }
        frames++;
        if (System.currentTimeMillis() - lastFpsOutput > 1000) {
            lastFpsOutput = System.currentTimeMillis();
            frames = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        running = false;
    }

    /**
     * Setup, loop and teardown all run here in sequence, so subclass hooks always run with the EGL
     * context current.
     */
    public void run() {
        initGL();
        initGLComponents();

        while (running) {
            long frameStartTime = System.currentTimeMillis();
            pingFps();

            // Buffers are swapped only when draw() reports it rendered something; a false return
            // leaves the last shown frame on screen.
            if (draw()) {
                egl.eglSwapBuffers(eglDisplay, eglSurface);
            }

            long delta = System.currentTimeMillis() - frameStartTime;
            // Pads each frame to about 16 ms. If drawing took 5 ms, the thread sleeps 11 ms. If it
            // took 20 ms, it does not sleep. An interrupt only cuts the sleep short.
            long sleep = 16 - delta; // aim for 60 FPS
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException ignored) {
                }
            }
        }

        // Subclass GL objects are released first, while the context is still current; deinitGL()
        // then destroys the context.
        deinitGLComponents();
        deinitGL();
    }

    /**
     * Asks for 8 bits each of red, green, blue and alpha, no depth or stencil buffer, and ES2
     * rendering.
     */
    private int[] getConfig() {
        return new int[]{
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE};
    }

    /**
     * Only clears the flag. The loop finishes its current frame and sleep, then tears down on the
     * render thread, so GL resources are freed after this returns.
     */
    public void onPause() {
        running = false;
    }
}
