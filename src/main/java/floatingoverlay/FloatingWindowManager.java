/*
 * Process-wide holder of the single floating button, which it moves between activities'
 * android.R.id.content frames. attach builds the button once from the layout and icon chosen
 * beforehand. attachToActivity and detachFromActivity then add it to and remove it from an
 * activity's frame. containerRef remembers the last frame used, so attach can add a newly built
 * button there.
 */
package floatingoverlay;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import live.alohanow.chatroom.R;

public final class FloatingWindowManager {
    private FloatingIconView floatingView;
    /**
     * Weak so the container, and with it its activity, can still be collected.
     */
    private WeakReference<FrameLayout> containerRef;
    private final Context appContext;
    private int layoutRes;
    private int iconRes;
    private FrameLayout.LayoutParams layoutParams;

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built manager.
     */
    private static volatile FloatingWindowManager instance;

    private FloatingWindowManager(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // The margins that follow are pixels: 13 from the left and 500 up from the bottom, so the
        // button starts above the lower-left corner.
        params.gravity = Gravity.START | Gravity.BOTTOM; // 使用左下角
        // 设置初始位置（左下角上方）
        params.setMargins(13, params.topMargin, params.rightMargin, 500);
        this.layoutParams = params;
        // Only the application context is kept, so the singleton holds no activity.
        this.appContext = context.getApplicationContext();
    }


    public static FloatingWindowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatingWindowManager.class) {
                if (instance == null) {
                    instance = new FloatingWindowManager(context);
                }
            }
        }
        return instance;
    }

    private static FrameLayout findContentContainer(Activity activity) {
        if (activity == null) return null;

        try {
            // Any exception, including a failed cast, yields null, which callers treat as having
            // no container.
            return (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void attach() {
        synchronized (this) {
            // Runs once: later calls keep the existing view even if the layout or icon resources
            // have changed.
            if (floatingView == null) {
                // 创建悬浮按钮
                floatingView = new FloatingIconView(appContext, layoutRes);
                floatingView.setLayoutParams(layoutParams);

                floatingView.setIconResource(iconRes);

                // When no frame has been recorded yet, the button waits for attachToActivity to
                // place it.
                if ((containerRef == null ? null : containerRef.get()) != null) {
                    ((FrameLayout)(containerRef == null ? null : containerRef.get())).addView(floatingView);
                }
            }
        }
    }

    public final void attachToActivity(Activity activity) {
        // A null container or button only records the container, so a later attach can add the
        // button there.
        FrameLayout container = findContentContainer(activity);
        System.out.println("container null:"+(container == null));
        // 检查是否需要移动悬浮按钮
        if (container == null || floatingView == null) {
            // 如果目标容器为空或悬浮按钮为空，直接设置弱引用并返回
            containerRef = new WeakReference<>(container);
            return;
        }

        // 检查按钮是否已经在目标容器中
        if (floatingView.getParent() == container) {
            return; // 已经在同一容器中，无需移动
        }

        // 从现有容器中移除
        if (floatingView.getParent() != null) {
            ((ViewGroup) floatingView.getParent()).removeView(floatingView);
        }

        // 更新弱引用并添加到新容器
        containerRef = new WeakReference<>(container);
        // addView throws IllegalStateException if the button still has a parent, which is why it
        // was removed from its previous frame first.
        container.addView(floatingView);
    }

    public final void useDefaultLayout() {
        this.layoutRes = R.layout.layout_floating_window;
    }

    public final void detachFromActivity(Activity activity) {
        ViewGroup container = findContentContainer(activity);

        // Removal requires the button to be attached to a window; a button that is not shown is
        // left where it is.
        if (floatingView != null && container != null
                && floatingView.isAttachedToWindow()) {
            container.removeView(floatingView);
        }

        // 清理指向该容器的弱引用
        if ((containerRef == null ? null : (FrameLayout)containerRef.get()) == container) {
            // The record is dropped only when it points at this activity's frame, so detaching an
            // older activity does not forget a newer one.
            containerRef = null;
        }
    }

    public final FloatingIconView getFloatingView() {
        return floatingView;
    }
    public final void useDefaultIcon() {
        this.iconRes = R.drawable.ch_chatroom_avatar_default_small_transparent;
    }
}
