/*
 * Shows one image full-screen with pinch zoom, double-tap zoom, drag panning and zoom buttons, and
 * closes on a single confirmed tap. When the intent's data names an existing file, loadImage
 * decodes a downsampled bitmap on AccountSession.executor and posts it as message 200 to
 * ImageHandler, which installs it on the UI thread and swaps the loading view for the content
 * view. Otherwise a download is started, and its callback calls loadImage again on the UI thread.
 * Touches are swallowed between onStop and onStart. onStop clears the view and flags a reload that
 * the next onStart performs.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ZoomButtonsController;

import androidx.annotation.NonNull;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import common.customview.ImageViewTouchBase;
import common.customview.RotateBitmap;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.billing.PermissionManager;

import callback.UpdateCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import live.alohanow.R;

import app.callbacks.ClickActionListener;

import app.chatutil.ClickDispatcher;
import app.chatutil.FetchAndSaveTask;
import app.chatutil.ServerUrls;

public class ImageViewActivity2 extends Activity {
    private int screenWidth;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;
    private RotateBitmap bitmap;
    private ImageViewTouchBase imageView;
    private View contentView, loadingView;
    private ZoomButtonsController zoomController;

    /**
     * Starts true, so touches are swallowed until the first onStart. onStop sets it back to true.
     */
    private boolean ignoreTouch = true;

    private PermissionManager permissionHelper = null;

    /**
     * The zoom buttons are created with auto-dismiss off, so this runnable is what hides them. It
     * is posted 2000 ms after the latest touch.
     */
    private final Runnable hideZoomRunnable = () -> {
        try {
            zoomController.setVisible(false);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    };

    /**
     * Pinch zoom. It scales from the image view's current scale, and rejects any step that would
     * leave the range 1 to mMaxZoom.
     */
    private static final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private final ImageViewTouchBase imageView;

        public ScaleListener(final ImageViewTouchBase imageView) {
            this.imageView = imageView;
        }

        @Override
        public boolean onScale(@NonNull final ScaleGestureDetector detector) {
            final float scale = imageView.getScale() * detector.getScaleFactor();
            // Don't let the object get too big/small.
            if (scale > imageView.mMaxZoom || scale < 1.f) {
                return false;
            }
            imageView.zoomTo(scale);
            return true;
        }
    }

    /**
     * Double tap toggles between scale 1 and 3x around the tapped point. Dragging pans only while
     * zoomed in. A single confirmed tap closes the activity.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(@NonNull final MotionEvent e) {
            if (imageView.getScale() > 1f) {
                imageView.zoomTo(1f);
            } else {
                // At scale 1 or below, zooms to 3x centred on the tap.
                imageView.zoomToPoint(3f, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1,
                               final MotionEvent e2,
                               final float velocityX,
                               final float velocityY) {
            // Consumes flings without moving the image, so only onScroll moves it.
            return true;
        }

        @Override
        public boolean onScroll(@NonNull final MotionEvent e1,
                                @NonNull final MotionEvent e2,
                                final float distanceX,
                                final float distanceY) {
            if (imageView.getScale() > 1f) {
                // Scroll distances are the finger's movement reversed, so they are negated to make
                // the image follow the finger. center(true, true) then pulls it back if the pan
                // went past an edge.
                imageView.postTranslate(-distanceX, -distanceY);
                imageView.center(true, true);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(@NonNull final MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull final MotionEvent e) {
            // Confirmed means the tap was not the first half of a double tap, so double-tap
            // zooming does not also close the screen.
            ActivityNavigator.finishWithTransition(ImageViewActivity2.this, true);
            return true;
        }
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity alive.
     * Messages that arrive after it has been collected are dropped.
     */
    static final class ImageHandler extends Handler {
        private final WeakReference<ImageViewActivity2> activityRef;

        public ImageHandler(final ImageViewActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull final Message msg) {
            ImageViewActivity2 activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Message 100 carries a Runnable to run on the main thread. onStop removes any
                // still pending.
                case 100 -> ((Runnable) msg.obj).run();
                case 200 -> {
                    final Bitmap b = (Bitmap) msg.obj;
                    // A failed decode gives a null bitmap; it is ignored and the current image
                    // stays.
                    if (b == null) {
                        return;
                    }
                    // The previous bitmap is recycled before being replaced, so a reload after
                    // onStop/onStart does not keep two decoded images.
                    if (activity.bitmap != null) {
                        activity.bitmap.recycle();
                        activity.bitmap = null;
                    }
                    activity.bitmap = new RotateBitmap(b, 0);
                    activity.imageView.setImageRotateBitmapResetBase(activity.bitmap, true);
                    // The pinch detector is rebuilt for each new image, still bound to the same
                    // image view.
                    activity.scaleDetector = new ScaleGestureDetector(activity,
                            new ScaleListener(activity.imageView));
                    activity.loadingView.setVisibility(View.GONE);
                    activity.contentView.setVisibility(View.VISIBLE);
                    updateZoomControls(activity);
                }
            }
        }
    }

    private ImageHandler handler = new ImageHandler(this);
    private boolean pendingReload = false;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        AppUtils.setWindowDim(this, 0.75f);
        setContentView(R.layout.zimage_view);
        // Every load path reads the intent data, so without it there is nothing to show.
        if (getIntent().getData() == null) {
            finish();
            return;
        }

        // Extras that are absent default to true, so a button is hidden only when its extra is
        // explicitly false.
        if (!getIntent().getBooleanExtra("live.aha.dt6", true)){
            findViewById(R.id.bt_delete).setVisibility(View.GONE);
        }

        if (!getIntent().getBooleanExtra("live.aha.dt10", true)){
            findViewById(R.id.bt_save).setVisibility(View.GONE);
        }

        imageView = (ImageViewTouchBase) findViewById(android.R.id.icon);
        imageView.setRecycler(new ImageRecycler());
        loadingView = findViewById(android.R.id.icon1);
        contentView = findViewById(android.R.id.primary);
        gestureDetector = new GestureDetector(this, new GestureListener());
        scaleDetector = new ScaleGestureDetector(this,
                new ScaleListener(imageView));
        final ImageTouchListener touchListener = new ImageTouchListener(this);

        final CompositeTouchListener compositeTouchListener =
                new CompositeTouchListener(this, touchListener);
        contentView.setOnTouchListener(compositeTouchListener);

        // Auto-dismiss is off; hideZoomRunnable and dispatchTouchEvent control how long the
        // buttons stay visible.
        zoomController = new ZoomButtonsController(imageView);
        zoomController.setZoomSpeed(100L);
        zoomController.setAutoDismissed(false);
        zoomController.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {

            @Override
            public void onZoom(final boolean zoomIn) {
                if (zoomIn) {
                    imageView.zoomIn();
                } else {
                    imageView.zoomOut();
                }
                // Keeps the buttons showing after each press and refreshes which directions are
                // still enabled.
                zoomController.setVisible(true);
                updateZoomControls(ImageViewActivity2.this);
            }

            @Override
            public void onVisibilityChanged(final boolean visible) {
                if (visible) {
                    updateZoomControls(ImageViewActivity2.this);
                }
            }
        });
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen width in pixels is the only target size loadImage uses when choosing a sample
        // size.
        screenWidth = metrics.widthPixels;
        permissionHelper = new PermissionManager(this);

        findViewById(R.id.bt_save).setOnClickListener(new ClickDispatcher(2, this, permissionHelper));
        findViewById(R.id.bt_delete).setOnClickListener(new ClickActionListener(this, 3));
        findViewById(R.id.bt_share).setOnClickListener(new ProfileClickListener(0, this, permissionHelper));

        // a local file is shown directly
        final String filePath = getIntent().getData().toString();
        final File file = new File(filePath);
        if (file.exists()) {

            loadImage();
            return;// jump out, don't do rest task
        }
        if (getIntent().hasExtra("live.aha.dt2")) {

            final String uid = getIntent().getStringExtra("live.aha.dt2");
            final String mtk = getIntent().getStringExtra("live.aha.dt3");
            ChatManager.getInstance();
            // Whatever the callback's arguments, the image is reloaded from the same path on the
            // UI thread, and any exception from that is discarded.
            final UpdateCallback callback = (i, o) -> runOnUiThread(() -> {
                try {
                    reloadImage(this);
                } catch (Exception e) {
                }
            });
            if (uid != null) {
                try {
                    // The fetch starts only for a non-empty id that is not in
                    // AccountSession.blockedIds, and only when a network is connected. Otherwise
                    // the loading view simply stays.
                    if (uid.length() != 0 && !AccountSession.blockedIds.contains(uid)
                            && AppUtils.isNetworkConnected(this)) {
                        AccountSession.executor.execute(new FetchAndSaveTask(uid, mtk, uid, callback, 0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        if (getIntent().hasExtra("live.aha.dt3")) {
            final String mtk = getIntent().getStringExtra("live.aha.dt3");
            ChatManager.getInstance();
            // With only the key extra present, the URL is ServerUrls.s3Url with the key appended.
            final String url = ServerUrls.s3Url + mtk;
            final UpdateCallback callback = (i, o) -> runOnUiThread(() -> {
                try {
                    reloadImage(this);
                } catch (Exception ignored) {
                }
            });
            ChatManager.fetchAvatarFromUrl(this, url, mtk, callback);
            return;
        }
    }

    static void hideZoomControls(ImageViewActivity2 activity) {
        try {
            activity.zoomController.setVisible(false);
        } catch (Exception e1) {
            e1.getMessage();
            e1.printStackTrace();
        }
    }

    static void scheduleHideZoom(ImageViewActivity2 activity) {
        final Runnable hide = activity.hideZoomRunnable;
        final ImageHandler h = activity.handler;
        // Removing first keeps at most one hide pending, so each call restarts the 2000 ms
        // countdown.
        h.removeCallbacks(hide);
        h.postDelayed(hide, 2000L);
    }

    static void reloadImage(ImageViewActivity2 activity) {
        activity.loadImage();
    }

    /**
     * Runs in two passes over the file: the first reads only the dimensions, the second decodes
     * with the chosen inSampleSize. The stream is reopened for the second pass because the first
     * has consumed it.
     */
    private void loadImage() {
        final String filePath = getIntent().getData().toString();

        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Object doInBackground(final Object... params) {
                BufferedInputStream is;
                try {
                    is = new BufferedInputStream(new FileInputStream(filePath));
                } catch (FileNotFoundException e) {
                    // A missing file ends the task quietly, with no message sent and the loading
                    // view still showing.
                    return null;
                }
                // how big is the image?
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);

                try {
                    is.close();
                } catch (IOException e) {
                }


                int sampleSize;
                final int w = options.outWidth;
                final int h = options.outHeight;

                // Both dimensions are compared with the screen width. Example: 4320x1000 on a
                // 1080-pixel screen gives max(4, 0) = 4. If the bounds pass could not read the
                // file, the sizes are -1 and this becomes negative, which the clamp below turns
                // into 1.
                sampleSize = Math.max(w / screenWidth, h / screenWidth);

                if (sampleSize > 1) {
                    // keep width greater than required
                    if (sampleSize > 1 && w > screenWidth && w / sampleSize < screenWidth) {
                        --sampleSize;
                    }
                    if (sampleSize > 1 && h > screenWidth && h / sampleSize < screenWidth) {
                        --sampleSize;
                    }
                }
                if (sampleSize <= 1) {
                    sampleSize = 1;
                }
                options.inSampleSize = sampleSize;
                try {
                    is = new BufferedInputStream(new FileInputStream(filePath));
                } catch (FileNotFoundException e) {
                    return null;
                }

                options.inJustDecodeBounds = false;
                final Bitmap b = BitmapFactory.decodeStream(is, null, options);
                try {
                    is.close();
                } catch (IOException ignored) {
                }

                final Message msg = Message.obtain();
                msg.what = 200;
                msg.obj = b;
                // The bitmap goes to the main thread through the handler rather than
                // onPostExecute, which is left empty.
                handler.sendMessage(msg);
                return null;
            }

            @Override
            protected void onProgressUpdate(final Object... values) {
            }

            @Override
            protected void onPostExecute(final Object result) {

            }
        }.executeOnExecutor(AccountSession.executor);
    }

    static void showZoomControls(ImageViewActivity2 activity) {
        activity.updateZoomButtons();
        activity.zoomController.setVisible(true);
    }

    static void updateZoomControls(ImageViewActivity2 activity) {
        activity.updateZoomButtons();
    }

    private void updateZoomButtons() {
        final float zoom = imageView.getScale();
        // Zoom in is enabled below mMaxZoom and zoom out above 1, the same range ScaleListener
        // allows for pinching.
        zoomController.setZoomInEnabled(zoom < imageView.mMaxZoom);
        zoomController.setZoomOutEnabled(zoom > 1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so nothing reaches the views while the activity is
        // stopped or not yet started.
        if (ignoreTouch) {
            return true;
        }

        // While the buttons are showing, each touch restarts the 2000 ms hide countdown, the same
        // as scheduleHideZoom.
        if (zoomController.isVisible()) {
            final Runnable hide = hideZoomRunnable;

            final ImageHandler h = handler;
            h.removeCallbacks(hide);
            h.postDelayed(hide, 2000L);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission helper sees the result first. If it reports the result as handled, the
        // superclass is not called.
        if (permissionHelper != null && permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        if (zoomController != null) {
            zoomController.setVisible(false);
        }
        // Frees the decoded pixels now rather than waiting for garbage collection.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        ignoreTouch = false;
        // Set by onStop after it clears the view, so an activity that comes back to the foreground
        // decodes the file again.
        if (pendingReload) {
            loadImage();
            pendingReload = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ignoreTouch = true;
        handler.removeMessages(100);

        try {
            zoomController.setVisible(false);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
        // Clears the image view when leaving the foreground; onStart reloads from the file.
        imageView.clear();

        pendingReload = true;

    }

    /**
     * Despite the name, this saves the file at the given activity's intent data to the gallery
     * through AppUtils, with a PicSavedListener for the outcome.
     */
    public static void openImage(Activity activity, final PermissionManager permissionHelper) {
        String path = activity.getIntent().getData().toString();
        AppUtils.saveImageToGallery(activity, permissionHelper, new File(path), new PicSavedListener(activity));
    }
}
