/*
 * Keeps a floating chat-room button on screens other than the chat room itself by listening to the
 * application's activity lifecycle. install creates one controller, which builds the button
 * through the shared FloatingWindowManager and registers for callbacks. Each resume moves the
 * button into the resumed activity and binds it to the room LiveData, and each pause detaches it
 * again. activityRef holds the resumed activity, and dismissFloating and showRoomDialog act only
 * through it.
 */
package floatingoverlay;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.chatroom.ImageLoadUtil;
import app.chatroom.RoomDataManager;
import app.reward.ActionClickListener2;
import app.chatroom.RequestFactory;
import model.RoomInfo2;

import com.melrabex.chatroulette.request.RequestSession;
import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.ChatRoomController;

import java.lang.ref.WeakReference;

import live.alohanow.chatroom.R;

public final class FloatingChatRoomController implements Application.ActivityLifecycleCallbacks {
    /**
     * Shared by install and uninstall; uninstall only unregisters it and never clears it, so later
     * installs reuse the same controller.
     */
    private static FloatingChatRoomController instance;

    private final Application application;
    private final FloatingWindowManager floatingWindow;

    /**
     * Weak so a paused activity can still be collected; it is set on resume and cleared on pause,
     * on dismissal, or when the current user id is empty.
     */
    private WeakReference<Activity> activityRef;

    public FloatingChatRoomController(Application app) {
        this.application = app;
        this.floatingWindow = FloatingWindowManager.getInstance(app);
        // Layout and icon must be set before attach, because attach builds the view from them only
        // while no view exists yet.
        this.floatingWindow.useDefaultLayout();
        this.floatingWindow.useDefaultIcon();
        // 首次附加
        floatingWindow.attach();

        floatingWindow.getFloatingView().setOnClickListener(new ActionClickListener2(this, 2));

        // Tapping the mask view inside the button ends the floating room through
        // DismissClickListener.
        floatingWindow.getFloatingView().findViewById(android.R.id.mask).setOnClickListener(new DismissClickListener(this));

        // Both voice-playing icons must hold AnimationDrawables or the casts fail; they are
        // started once here because the same view is reused for each activity.
        AnimationDrawable voicePlayingAnimation = (AnimationDrawable) ((ImageView)floatingWindow.getFloatingView().findViewById(R.id.iv_voice_playing_1)).getDrawable();
        voicePlayingAnimation.start();
        voicePlayingAnimation = (AnimationDrawable) ((ImageView)floatingWindow.getFloatingView().findViewById(R.id.iv_voice_playing_2)).getDrawable();
        voicePlayingAnimation.start();
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        // With a non-empty session id the button is only detached from the pausing activity;
        // otherwise the mask click runs dismissFloating while activityRef still points at this
        // activity.
        if(!TextUtils.isEmpty(RequestSession.sSessionId)) {
            floatingWindow.detachFromActivity(activity);

            // 清理指向该 Activity 的弱引用
            if ((activityRef == null ? null : activityRef.get()) == activity) {
                activityRef = null;
            }
            return;
        }
        floatingWindow.getFloatingView().findViewById(android.R.id.mask).performClick();
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if(activity instanceof BaseChatRoomActivity) {
            // 聊天室界面本身不处理
            return;
        }
        // An empty current user id makes the controller unregister itself, so later resumes no
        // longer reach it until install runs again.
        if(TextUtils.isEmpty(ChatRoomController.getInstance(activity, false).getCurrentUserId())) {
            application.unregisterActivityLifecycleCallbacks(this);
            this.activityRef = null;
            return;
        }
        floatingWindow.attachToActivity(activity);
        // 更新弱引用
        activityRef = new WeakReference<>(activity);
        // AppCompat activities observe the room LiveData for their own lifecycle, so updates stop
        // when they are destroyed; other activities get a one-time bind with the current value.
        RoomInfoObserver roomObserver = new RoomInfoObserver(this, activity);
        if(activity instanceof AppCompatActivity) {
            ChatRoomController.getInstance(application, false).getRoomLiveData().observe((AppCompatActivity) activity, roomObserver);
            return;
        }
        roomObserver.onChanged(ChatRoomController.getInstance(application, false).getRoomLiveData().getValue());
    }

    /**
     * A null room leaves the previous title and avatar in place, and a null or empty name shows an
     * empty title.
     */
    public static void bindRoomInfo(FloatingChatRoomController controller, final Activity activity, RoomInfo2 newValue) {
        if(newValue == null) return;
        // 更新悬浮窗中的数据：图标和标题
        FloatingWindowManager window = controller.floatingWindow;
        final ImageView icon = window.getFloatingView().findViewById(R.id.floating_icon);
        ((TextView)window.getFloatingView().findViewById(R.id.floating_title)).setText(TextUtils.isEmpty(newValue.name) ? "" : newValue.name);
        ImageLoadUtil.loadAvatar(activity.getApplicationContext(), newValue.roomId, newValue.avatar, icon);
    }

    public static void dismissFloating(FloatingChatRoomController controller) {
        // With a live recorded activity it leaves the room, stops lifecycle tracking and removes
        // the button; with none, nothing happens and the button stays.
        Activity activity = controller.activityRef == null ? null : controller.activityRef.get();

        if(activity != null) {
            ChatRoomController.getInstance(activity, false).leaveRoom();
            controller.application.unregisterActivityLifecycleCallbacks(controller);

            controller.floatingWindow.detachFromActivity(activity);

            controller.activityRef = null;
        }
    }

    public static void showRoomDialog(FloatingChatRoomController controller) {
        Activity activity = controller.activityRef == null ? null : controller.activityRef.get();
        if(activity != null) {
            // Opens the chat room screen from the recorded activity; without one the call is
            // skipped.
            RequestFactory roomSessionProvider = RoomDataManager.getSessionProvider();
            roomSessionProvider.openChatRoom(activity, null, "", false, false);
        }
    }

    @Override
    public final void onActivityCreated(Activity a, Bundle s) {}
    @Override
    public final void onActivityStarted(Activity a) {}
    @Override
    public final void onActivityStopped(Activity a) {}
    @Override
    public final void onActivitySaveInstanceState(Activity a, Bundle o) {}
    @Override
    public final void onActivityDestroyed(Activity a) {}


    public static void install(Application app) {
        try {
            // Unregistering first keeps the instance from being registered twice; because instance
            // is never cleared, a later install keeps the Application passed to the first one.
            uninstall();
            if(instance == null) {
                instance = new FloatingChatRoomController(app);
            }
            app.registerActivityLifecycleCallbacks(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uninstall() {
        // 空指针防护
        try {
            if (instance != null) {
                instance.application.unregisterActivityLifecycleCallbacks(instance);
            }
        } catch (Exception e) {
            e.printStackTrace(); // 记录日志
        }
    }
}
