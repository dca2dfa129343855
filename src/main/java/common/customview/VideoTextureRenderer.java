/*
 * Draws video frames delivered to a SurfaceTexture, which is backed by an external OES texture, as
 * a full-screen quad on the surface given to the base renderer. initGLComponents builds the index
 * and vertex buffers, creates the texture and its SurfaceTexture, and compiles the shaders.
 * onFrameAvailable sets a flag under the object lock. draw consumes that flag, latches the frame
 * and its transform matrix, applies a pending viewport change, swaps the fragment shader if the
 * ShaderEffect output changed, and draws. Callers get the SurfaceTexture through getVideoTexture,
 * which either returns it or stores a listener that setupTexture notifies once. All cross-thread
 * state is guarded by synchronizing on this.
 */
package common.customview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import app.billing.ShaderEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 *   扩展形式：把视频帧渲染到 GL_TEXTURE_EXTERNAL_OES 外部纹理
 */

public class VideoTextureRenderer extends TextureSurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Video size set by setVideoSize. adjustViewport divides by both values, so zeros would yield
     * infinite or NaN ratios.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Holds the single external texture name. It stays null until setupTexture runs, which is why
     * deinit and draw check it.
     */
    private int[] textures = null;
    private int shaderProgram;
    private int vertexShaderHandle;
    private int fragmentShaderHandle;
    private ShortBuffer drawListBuffer;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private SurfaceTexture videoTexture;
    private float[] videoTextureTransform;
    /**
     * An optional effect; when set, its generated source replaces the default fragment shader at
     * the next draw.
     */
    private ShaderEffect mEffect = null;
    /**
     * The source the current program was built from. updateShaderInternal compares the wanted
     * source against it and rebuilds only when they differ.
     */
    private String mCurrentFragShaderCode = fragmentShaderCode;
    /**
     * Set by onFrameAvailable and cleared by draw after updateTexImage, both under the object
     * lock.
     */
    private boolean frameAvailable = false;
    /**
     * A one-shot listener stored by getVideoTexture when the SurfaceTexture did not yet exist;
     * setupTexture calls it and then clears it.
     */
    private TextureReadyListener mTextureReadyListener = null;
    private Context ctx;

    /**
     * Passes positions through, and multiplies the 4-component texture coordinate by the
     * SurfaceTexture matrix, keeping xy.
     */
    private static final String vertexShaderCode =
            "attribute vec4 vPosition;" + "attribute vec4 vTexCoordinate;" +
                    "uniform mat4 textureTransform;" + "varying vec2 interp_tc;" +
                    "void main() {" + "   interp_tc = (textureTransform * vTexCoordinate).xy;" + "   gl_Position = vPosition;" +
                    "}";

    /**
     * The default shader samples the external texture unchanged. The extension directive must come
     * first for samplerExternalOES to compile.
     */
    private static final String fragmentShaderCode =
            "#extension GL_OES_EGL_image_external : require\n" + "precision mediump float;" +
                    "uniform samplerExternalOES oes_tex;" + "varying vec2 interp_tc;" +
                    "void main () {" + "    vec4 color = texture2D(oes_tex, interp_tc);" + "    gl_FragColor = color;" +
                    "}";

    private static float squareSize = 1.0f;
    /**
     * The four corners of clip space: top-left, bottom-left, bottom-right, top-right.
     */
    private static float squareCoords[] = {
            -squareSize, squareSize, 0.0f, -squareSize, -squareSize, 0.0f, squareSize, -squareSize, 0.0f,
            squareSize, squareSize, 0.0f
    };

    /**
     * Two triangles, (0,1,2) and (0,2,3), cover the square.
     */
    private static short drawOrder[] = { 0, 1, 2, 0, 2, 3 };

    public interface TextureReadyListener {
        void onTextureReady(SurfaceTexture st);
    }

    //视频尺寸改变后需要在下一次绘制时重新调整视口
    private boolean adjustViewport = false;


    /**
     * The thread is started last, after ctx and the 16-float matrix are assigned, so the thread
     * sees both set.
     */
    public VideoTextureRenderer(Context context, SurfaceTexture surfaceTexture, int width, int height) {
        super(surfaceTexture, width, height);
        ctx = context;
        videoTextureTransform = new float[16];
        new Thread(this).start();
    }

//    根据画布与视频的宽高比例调整视口，超出画布的部分居中裁掉
    private void adjustViewport() {
        int canvasWidth = width; // 屏幕宽度（或指定的渲染视野宽度）
        int canvasHeight = height; //屏幕高度（或指定的渲染视野高度）

        // Both ratios are height over width. For example, 1920/1080 gives 1.778 for a portrait
        // canvas.
        float canvasScale = canvasHeight / (float) canvasWidth; //画布的宽高比例
        float videoScale = videoHeight / (float) videoWidth; //视频的宽高比例

        // Example: canvas 1080x1920 and video 1920x1080 give 1.778 > 0.5625, so scaledWidth = 1920
        // * (1920/1080) = 3413, offset 1166, viewport (-1166, 0, 3413, 1920).
        if (canvasScale > videoScale) {
            //高度充满画布，宽度按 画布高度/视频高度 放大，左右居中
            int scaledWidth = (int) (videoWidth * (canvasHeight / (float) videoHeight));
            int offset = (scaledWidth - canvasWidth) / 2;
            GLES20.glViewport(-offset, 0, scaledWidth, canvasHeight);
        } else {
            //宽度充满画布，高度按 画布宽度/视频宽度 放大，上下居中
            int scaledHeight = (int) (videoHeight * (canvasWidth / (float) videoWidth));
            // Example: a 1080x1920 canvas and a 720x1280 video have equal ratios, so this branch
            // gives scaledHeight = 1280*1.5 = 1920, offset 0, and a viewport matching the canvas.
            int offset = (scaledHeight - canvasHeight) / 2;
            GLES20.glViewport(0, -offset, canvasWidth, scaledHeight);
        }

        // The viewport is recomputed only after setVideoSize marks it dirty again; setViewSize
        // alone does not trigger it.
        adjustViewport = false;
    }

    private void loadShaders() {
        vertexShaderHandle = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShaderHandle, vertexShaderCode);
        GLES20.glCompileShader(vertexShaderHandle);
        // checkGlError only drains and logs pending GL errors; it never throws, so execution
        // continues.
        checkGlError("Vertex shader compile");

        fragmentShaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fragmentShaderHandle, mCurrentFragShaderCode);
        GLES20.glCompileShader(fragmentShaderHandle);
        checkGlError("Pixel shader compile");

        shaderProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(shaderProgram, vertexShaderHandle);
        GLES20.glAttachShader(shaderProgram, fragmentShaderHandle);
        GLES20.glLinkProgram(shaderProgram);
        checkGlError("Shader program compile");

        int[] status = new int[1];
        GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            GLES20.glGetProgramInfoLog(shaderProgram);
        }
    }

    private void setupTexture(Context context) {
        // 64 bytes holds 16 floats of 4 bytes each: 4 vertices with 4 components per vertex.
        ByteBuffer texturebb = ByteBuffer.allocateDirect(64); //16个float纹理坐标 (4个顶点，每个顶点4个分量，float=4 byte)
        texturebb.order(ByteOrder.nativeOrder());
        textureBuffer = texturebb.asFloatBuffer();
        // Each vertex is (s, t, 0, 1), in the same corner order as squareCoords: top-left to
        // (0,1), bottom-left to (0,0), bottom-right to (1,0), top-right to (1,1).
        float textureCords[] ={
                0.0f, 1.0f, 0.0f, 1.0f,
                0.0f, 0.0f, 0.0f, 1.0f,
                1.0f, 0.0f, 0.0f, 1.0f,
                1.0f, 1.0f, 0.0f, 1.0f
        };

        textureBuffer.put(textureCords); // 定义纹理坐标的映射 (把坐标放入缓冲区)
        // The buffer is rewound so GL reads from the first coordinate.
        textureBuffer.position(0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0); // 选择要操作的纹理单元
        textures = new int[1];
        GLES20.glGenTextures(1, textures, 0); // 创建 纹理对象 并告诉系统需要1个句柄，数据存放在 textures 数组中，此时只是创建了句柄，此时无法操作，需要绑定
        checkGlError("Texture generate");
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]); //在将此对象绑定到相应的类型目标，然后就可以创建纹理图

        checkGlError("Texture bind");
        //基于此外部纹理创建 SurfaceTexture，视频帧写入后会回调 onFrameAvailable
        synchronized (this) {
            // Creating the texture under the lock that getVideoTexture holds means a caller either
            // gets the texture or has its listener stored, so no listener is missed between the
            // two.
            videoTexture = new SurfaceTexture(textures[0]);
            videoTexture.setOnFrameAvailableListener(this);

            // 通知已经创建好 SurfaceTexture 缓冲区.
            if (mTextureReadyListener != null) {
                mTextureReadyListener.onTextureReady(videoTexture);
                mTextureReadyListener = null; // 调用一次
            }
        }
    }

    /**
     * Fills native-order direct buffers: 6 indices at 2 bytes each is 12 bytes, and 12 coordinates
     * at 4 bytes each is 48 bytes.
     */
    private void setupVertexBuffer() {
        // (短类型数据，每个数据有2byte) 创建内存空间用于保存顶点顺序索引值
        ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder); // 放入顶点顺序索引
        drawListBuffer.position(0);

        //(32位的浮点类型的数据，每个浮点占4个字节) 缓冲区的数据就是 squareCoords 顶点坐标数组
        ByteBuffer bb = ByteBuffer.allocateDirect(squareCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(squareCoords);
        vertexBuffer.position(0);
    }

    /**
     * Runs from draw on every drawn frame. mCurrentFragShaderCode is updated before compiling, so
     * a source whose link fails is not retried until a different source is wanted, and the old
     * program keeps being used.
     */
    private void updateShaderInternal() {
        synchronized (this) {
            String shaderString = fragmentShaderCode;

            if (mEffect != null) {
                shaderString = mEffect.buildShaderSource(width, height); //根据渲染尺寸生成片元着色器
            }

            if (!mCurrentFragShaderCode.equals(shaderString)){
                mCurrentFragShaderCode = shaderString;
                int newFragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
                GLES20.glShaderSource(newFragmentShader, mCurrentFragShaderCode);
                GLES20.glCompileShader(newFragmentShader);
                checkGlError("Pixel shader compile");

                int newProgram = GLES20.glCreateProgram();
                // Reuses the vertex shader compiled in loadShaders.
                GLES20.glAttachShader(newProgram, vertexShaderHandle);
                GLES20.glAttachShader(newProgram, newFragmentShader);
                GLES20.glLinkProgram(newProgram);
                checkGlError("Shader program compile");

                int[] status = new int[1];
                GLES20.glGetProgramiv(newProgram, GLES20.GL_LINK_STATUS, status, 0);
                if (status[0] != GLES20.GL_TRUE) {
                    Log.e("VideoTextureRenderer", "Shader program link failed: " + GLES20.glGetProgramInfoLog(newProgram));
                    GLES20.glDeleteProgram(newProgram);
                    GLES20.glDeleteShader(newFragmentShader);
                } else {
                    // The old program and fragment shader are deleted only after the new link
                    // succeeds.
                    GLES20.glDeleteProgram(shaderProgram);
                    GLES20.glDeleteShader(fragmentShaderHandle);
                    shaderProgram = newProgram;
                    fragmentShaderHandle = newFragmentShader;
                }
            }
        }
    }

    public void checkGlError(String op) {
        int error;
        // glGetError reports one error flag per call, so it is looped until GL_NO_ERROR.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("VideoTextureRenderer", op + ": glError " + GLUtils.getEGLErrorString(error));
        }
    }

    @Override
    protected void deinitGLComponents() {
        if (textures != null) GLES20.glDeleteTextures(1, textures, 0);
        GLES20.glDeleteProgram(shaderProgram);
        videoTexture.release();
        videoTexture.setOnFrameAvailableListener(null);
    }

    /**
     * opengl渲染，没有新帧时返回 false
     */
    @Override
    protected boolean draw() {
        // One lock covers frame latching and the viewport update, so setVideoSize and
        // onFrameAvailable cannot interleave with them.
        synchronized (this) {
            if (frameAvailable) {
                videoTexture.updateTexImage(); // 通过 updateTexImage 方法把GPU中的纹理应用起来
                // 获取 SurfaceTexture 的纹理坐标变换矩阵 (16个float), 随后传给 GLSL 程序中的 textureTransform
                videoTexture.getTransformMatrix(videoTextureTransform);
                frameAvailable = false; //本帧已取出
            } else {
                return false; //surface中没有新数据要渲染到画布
            }

            // Runs after the frame is latched, using the current width and height.
            if (adjustViewport) adjustViewport(); // 自定义调整视图
        }

        // glClear fills the whole surface, not just the viewport, with red at zero alpha.
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Called after the lock is released; updateShaderInternal takes the lock itself.
        updateShaderInternal(); //GLSL片元着色器-更改展示效果

        GLES20.glUseProgram(shaderProgram);
        // 获取GLSL中变量的位置 (视频外部纹理句柄、采样的纹理坐标、顶点句柄、纹理矩阵修改句柄)
        int textureParamHandle = GLES20.glGetUniformLocation(shaderProgram, "oes_tex");
        int textureCoordinateHandle = GLES20.glGetAttribLocation(shaderProgram, "vTexCoordinate");
        int positionHandle = GLES20.glGetAttribLocation(shaderProgram, "vPosition");
        int textureTranformHandle = GLES20.glGetUniformLocation(shaderProgram, "textureTransform");

        // 顶点属性数组默认是禁用的，所以在调用 glVertexAttribPointer 之前需要先启用
        GLES20.glEnableVertexAttribArray(positionHandle); //启用一般顶点属性数组以用于渲染
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer); // 定义顶点数据并设置格式(参数-顶点句柄,尺寸(3次元XYZ),精度,是否自动归一化,字长,顶点坐标)
        if (textures != null) GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]); // 此事物绑定到OpenGL ES 渲染器的外部类型
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0); // 激活纹理
        GLES20.glUniform1i(textureParamHandle, 0); // Uniform数据 采样image变量采用纹理单元0

        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
        // 将纹理坐标映射到顶点着色器的 vTexCoordinate，每个顶点4个分量
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, textureBuffer);
        //给GLSL中的textureTransform变量赋值 (1个4*4矩阵，不转置)
        GLES20.glUniformMatrix4fv(textureTranformHandle, 1, false, videoTextureTransform, 0);
        //按索引缓冲区绘制两个三角形
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        // Both attribute arrays are disabled again after drawing, so each frame re-enables them.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);

        return true;
    }

    /**
     * Shares the lock with setupTexture. Before the texture exists it returns null, and a later
     * call replaces any listener that is still stored.
     */
    public synchronized SurfaceTexture getVideoTexture(TextureReadyListener textureReadyListener) {
        if (textureReadyListener != null) {
            if (videoTexture != null)
                textureReadyListener.onTextureReady(videoTexture); //通知已经创建好SurfaceTexture缓冲区
            else
                mTextureReadyListener = textureReadyListener;
        }

        return videoTexture;
    }

    @Override
    protected void initGLComponents() {
        // The buffers are built first, then the texture (which notifies any waiting listener),
        // then the shaders.
        setupVertexBuffer();
        setupTexture(ctx);
        loadShaders();
    }

    /**
     * 新界面数据 填充
     */
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (this) {
            // 新surface有数据将要渲染到 样本采样纹理(外部类型纹理)
            frameAvailable = true;
        }
    }

    /**
     * Marks the viewport dirty; the change applies at the next draw that has a new frame.
     */
    public void setVideoSize(int width, int height) {
        synchronized (this) {
            videoWidth = width;
            videoHeight = height;
            adjustViewport = true;
        }
    }

    /**
     * Changes the canvas size used by adjustViewport and buildShaderSource without marking the
     * viewport dirty.
     */
    public void setViewSize(int width, int height) {
        synchronized (this) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Takes effect at the next draw; null switches back to the default fragment shader.
     */
    public void updateShader(ShaderEffect effect) {
        synchronized (this) {
            mEffect = effect;
        }
    }

}
