/*
 * Runs a one-to-one audio or video call screen. onCreate first asks for Bluetooth-connect on newer
 * Android versions, otherwise for the microphone and, in video calls, the camera; once these are
 * held, initCall builds the EGL context, the call controller and the view helper, plays a ringtone
 * when callMode is 1 and arms a 45-second no-answer timeout. The call layer reports back through
 * onRemoteDescriptionSet and onCallConnected, which cancel that timeout and switch the layout to
 * the in-call view. Local broadcasts, registered from onResume to onPause, close the screen on a
 * decline or remote cancel for this room and show received gifts. onPause, onResume, onDestroy,
 * onKeyDown and onUserLeaveHint skip their call work while media permissions are missing, because
 * initCall has then not run.
 */
package live.alohanow;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import common.customview.CustomAlertBuilder;

import app.billing.AnimationLoader;
import app.billing.AppUtils;
import app.billing.BillingManager;
import app.billing.IntValue;
import app.chatutil.NotificationHelper;
import app.effect.GiftIcon;
import app.effect.GiftItem;
import app.effect.UserProfile;
import app.ui.callbacks.AvatarLoader;
import app.ui.callbacks.TermsClickListener;

import core.ActivityHost;
import callback.UpdateCallback;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;

public class SoloCallingActivity extends AppCompatActivity implements ActivityHost {

    /**
     * callMode is compared with this value when the remote side cancels; any other mode also
     * records a missed call.
     */
    public static final int DEFAULT_MODE = 0;
    private Uri mediaUri;
    private String roomId;

    private UserProfile buddy;             // the other party of the call
    /**
     * Read in initCall from "live.aha.dt2", default 0. Value 1 plays the calling tone, shows a
     * calling status and full-screen video and enables the end button; other values show the
     * connecting status.
     */
    private int callMode;
    /**
     * Set in onCreate from the intent, defaulting to true, before any permission check, because
     * needsPermission and requestMediaPermissions only ask for the camera when it is true.
     */
    private boolean videoCall;

    /**
     * The three actions callEventReceiver handles; the receiver is registered with this filter in
     * onResume and removed in onPause.
     */
    private final IntentFilter callEventFilter;
    {
        IntentFilter fi = new IntentFilter();
        fi.addAction("aha.friend.decline");
        fi.addAction("aha.gift.receive");
        fi.addAction("aha.friend.remotecel");
        callEventFilter = fi;
    }


    /**
     * Handles message 1210, sent 45 s after initCall. Unless onRemoteDescriptionSet or
     * onCallConnected removed it first, it stops the ringing, reports no answer and closes the
     * screen. timerTask is posted on this handler too, but posted runnables never reach
     * handleMessage.
     */
    private final class TimeoutHandler extends Handler {


        @Override
        public void handleMessage(final Message msg) {
            try {
                stopRingtone(); //等待的时间太长
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The toast needs buddy resolved; the screen is closed either way.
            if (buddy != null) {
                AppUtils.showLongToast(SoloCallingActivity.this,
                        getString(R.string.solo_call_no_response, buddy.getDisplayNameOrFallback(SoloCallingActivity.this))
                        );
            }

            finish();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the timeout message and the
     * posted timerTask both run on the UI thread.
     */
    private Handler timeoutHandler = new TimeoutHandler();
    private VideoChatViewHelper rtcManager;
    private ChatRoomController callController;
    private BillingManager callSession;

    /**
     * Created only in initCall, so a non-null value tells onDestroy that the call was set up and
     * Tracking.enterCall was reported.
     */
    EglBase eglBase;
    private AnimationLoader giftManager;
    private FrameLayout giftContainer;
    private TextView audioTimerText;
    /**
     * Built on the first animated gift and reused for later ones.
     */
    private RecyclerView giftList = null;
    private TextView nameText, statusText;

    protected TextView pointsText;
    /**
     * Set only when callMode is 1 and MediaPlayer.create succeeds; stopRingtone releases and
     * clears it.
     */
    private MediaPlayer ringPlayer;

    /**
     * Elapsed-time display for audio calls: seconds since callController.lastEventTime, e.g. a
     * difference of 125000 ms gives 125 passed to formatDuration. It reschedules itself every
     * second while audioTimerText is set; onCallConnected starts it and onDestroy removes it.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public final void run() {
            try {
                if (audioTimerText != null) {
                    final long trackTime = callController.lastEventTime;
                    final  int sec = (int)((System.currentTimeMillis() - trackTime) / 1000);
                    audioTimerText.setText(AppUtils.formatDuration(sec));
                    // Removing before posting keeps at most one pending copy even if run is
                    // entered twice.
                    timeoutHandler.removeCallbacks(this);
                    timeoutHandler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Time of the last unanswered back press in milliseconds; 0 means none is pending.
     */
    private long lastBackPress = 0;

    /**
     * 显示礼物。
     */
    public final void showGift(final GiftIcon gi, final boolean anim) {
        // The animation loader is built and loaded once, on the first gift, then reused.
        if (giftManager == null) {
            giftManager = new AnimationLoader(this, getPackageName());
            giftManager.load();
        }

        // Only animated gifts get a ready listener; when the animation is ready the gift is also
        // added to the in-call gift list.
        final ReceivedGiftsActivity.OnGiftReadyListener readyListener = anim ? new ReceivedGiftsActivity.OnGiftReadyListener() {
            @Override
            public void onReady() {

                if (callController != null) {
                    if (giftList == null) {
                        giftList = callController.createGiftRecycler();
                        // With local video shown, the gift list gets a 65 dp top margin, converted
                        // to pixels for this screen.
                        if (callController.hasLocalVideo) {
                            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)giftList.getLayoutParams();
                            params.topMargin = AppUtils.dpToPx(SoloCallingActivity.this, 65);
                        }
                    }
                    ((ChatRoomController.GiftAdapter) giftList.getAdapter()).addGift(gi);
                }

            }
        } : null;
        // giftContainer is only set at the end of initCall, so gifts arriving earlier are not
        // shown.
        if (giftContainer != null) {
            ReceivedGiftsActivity.showGift(this, giftContainer, giftManager, gi.getFileName(), readyListener, 0);

        }
    }

    /**
     * Collects only the permissions still missing, camera only for video calls, and requests them
     * together with code 105. Callers run it only when needsPermission is true, so the array is
     * not empty.
     */
    private void requestMediaPermissions() {

        final ArrayList<String> neededPermissions = new ArrayList<>();
        if (videoCall && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            neededPermissions.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            neededPermissions.add(Manifest.permission.RECORD_AUDIO);
        }

        final String[] mPerms = new String[neededPermissions.size()];
        for (int i = 0; i < neededPermissions.size(); i++) {
            mPerms[i] = neededPermissions.get(i);
        }
        ActivityCompat.requestPermissions(this, mPerms, 105);

    }
    /**
     * Any denied permission other than the camera is counted as the microphone. Results for other
     * request codes, and an empty result as when the request is interrupted, are ignored. Each denied
     * permission is explained again while the system still allows asking. Once it does not, the
     * user is pointed to settings.
     */
    @Override
    public final void onRequestPermissionsResult(
            final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 105 || grantResults.length == 0) {
            return;
        }
        // Both start true so a permission absent from the request counts as held; an audio call
        // asks only for the microphone and never clears the camera flag.
        boolean hasCameraPermission = true;
        boolean hasAudioPermission = true;

        for (int i = 0, len = grantResults.length; i < len; i++){
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                    hasCameraPermission = false;
                } else {
                    hasAudioPermission = false;
                }
            }
        }

        // All requested permissions granted: the call is set up now.
        if (hasCameraPermission && hasAudioPermission){
            initCall();

        } else if (hasCameraPermission) {
            // Camera held but microphone denied.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                new CustomAlertBuilder(this, 1)
                        .setTitle(R.string.notice)
                        .setMessage(R.string.permission_record_audio_explain)
                        .setPositiveButton(R.string.ok, new RecordAudioRetryListener(this))
                        .show();
            } else {
                ChatHelper.showNoticeDialog(this, getString(R.string.permission_record_audio_set_in_settings));
            }
        } else if (hasAudioPermission) {
            // Microphone held but camera denied.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                new CustomAlertBuilder(this, 1)
                        .setTitle(R.string.notice)
                        .setMessage(R.string.permission_camera_explain)
                        .setPositiveButton(R.string.ok, new CameraRetryListener(this))
                        .show();
            } else {
                ChatHelper.showNoticeDialog(this, getString(R.string.permission_camera_set_in_settings));
            }


        } else {
            // Both denied: a single dialog is shown, and the camera rationale is checked before
            // the microphone one.
            final boolean showCameraRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

            final boolean showAudioRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);

            if (showCameraRationale) {
                new CustomAlertBuilder(this, 1)
                        .setTitle(R.string.notice)
                        .setMessage(R.string.permission_camera_explain)
                        .setPositiveButton(R.string.ok, new CameraOnlyListener(this))
                        .show();
            } else if (showAudioRationale) {
                new CustomAlertBuilder(this, 1)
                        .setTitle(R.string.notice)
                        .setMessage(R.string.permission_record_audio_explain)
                        .setPositiveButton(R.string.ok, new RecordAudioOnlyListener(this))
                        .show();
            } else {
                ChatHelper.showNoticeDialog(this, getString(R.string.permission_audio_camera_set_in_settings));
            }

        }

    }

    /**
     * 权限已具备，初始化通话
     */
    private void initCall() {

        // Created first because the view helper built below receives it.
        eglBase = EglBase.create();

        Tracking.enterCall();
        // No-answer timeout. Cancelled by onRemoteDescriptionSet and onCallConnected, and removed
        // in onDestroy.
        timeoutHandler.sendEmptyMessageDelayed(1210, 45000);

        final Intent intent = getIntent();
        // set buddy object
        buddy = ChatManager.findUser(this, intent.getStringExtra("live.aha.dt"));
        roomId = intent.getStringExtra("org.appspot.apprtc.ROOMID");

        mediaUri = Uri.parse(intent.getStringExtra("live.aha.dt3"));
        callSession = BillingManager.getInstance(this);

        callMode = intent.getIntExtra("live.aha.dt2", 0);
        // The controller is built before the view helper, which takes it as an argument.
        callController = new ChatRoomController(this, callMode, videoCall, mediaUri, buddy, callSession);

        intent.hasExtra("live.aha.dt4");

        // The Zan state is applied only when the zan count extra is present. live.aha.dt6 defaults
        // to false.
        if (intent.hasExtra("live.aha.dt5")) {
            final long zanCount = intent.getLongExtra("live.aha.dt5", 0L);
            final boolean zanMe = intent.getBooleanExtra("live.aha.dt6", false);
            callController.setZanState(zanCount,zanMe);
        }


        callController.refreshUserCard(buddy);
        // The view helper gets the same intent, the controller and the EGL context shared with the
        // renderers.
        rtcManager = new VideoChatViewHelper(this, getIntent(), callController, eglBase);

        ((AHASurfaceViewRenderer) findViewById(R.id.local_video_view))
                .setBlackScreenColor(ContextCompat.getColor(this, R.color.matching_bkg));

        rtcManager.bindViews(findViewById(R.id.layout_total));

        statusText = findViewById(R.id.tv_call_status);

        // Mode 1: full-screen preview, calling status by call type, and the end button handled by
        // TermsClickListener.
        if (callMode == 1) {
            rtcManager.setFullscreen(true);

            if (videoCall) {
                statusText.setText(R.string.calling_video);
            } else {
                statusText.setText(R.string.calling_audio);
            }
            findViewById(R.id.bt_end_call).setOnClickListener(new TermsClickListener(this, 1));

        } else {
            statusText.setText(R.string.calling_connecting);

            // In other modes a video call hides the end button, while an audio call keeps it
            // active.
            if (videoCall) {
                findViewById(R.id.bt_end_call).setVisibility(View.GONE);

            } else {
                findViewById(R.id.bt_end_call).setOnClickListener(new TermsClickListener(this, 1));
            }
        }
        nameText = findViewById(R.id.tv_name_large);
        nameText.setText(buddy.getDisplayNameOrFallback(this));

        // The looping tone plays until stopRingtone runs from the timeout, onCallConnected,
        // hangUpAndStop or onDestroy.
        if (callMode == 1) {
            // start ring tune
            ringPlayer = MediaPlayer.create(this, R.raw.tone_calling);
            if (ringPlayer != null) {
                ringPlayer.setLooping(true);
                ringPlayer.start();
            }
        }
        final ImageView avatarView = findViewById(R.id.iv_avatar_large);


        // Video calls hide the avatar with INVISIBLE, which keeps its layout space; audio calls
        // load the avatar and pick up the timer view.
        if (videoCall) {
            avatarView.setVisibility(View.INVISIBLE);
        } else {
            final ChatManager contactManager = ChatManager.getInstance();
            UserProfile.loadAvatar(this, contactManager, avatarView, buddy.avatarFile, buddy.gender, new AvatarCallback(this, avatarView), true);


            // audioTimerText is set only for audio calls, which timerTask and the audio branch of
            // onCallConnected rely on.
            audioTimerText = findViewById(R.id.tv_audio_timer);
        }

        // Hidden until onCallConnected. Taps go to callController.
        pointsText = findViewById(R.id.tv_points);
        pointsText.setVisibility(View.INVISIBLE);
        pointsText.setOnClickListener(callController);
        // Shows the current points once; value 2 from onMessageEvent refreshes it later.
        AvatarLoader.updatePointsTextView(pointsText);

        giftContainer = findViewById(R.id.gift_anim_container);
    }


    private void stopRingtone() {
        // stop ring tune
        if (ringPlayer != null && ringPlayer.isPlaying()) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
    }
    /**
     * 检查是否需要请求权限
     */
    private boolean needsPermission() {
        // The microphone is needed for every call, the camera only for video calls;
        // Bluetooth-connect is not checked here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (videoCall && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return true;

        }

        return false;
    }


    /**
     * 检查权限，缺少则请求，否则初始化通话。
     */
    static UserProfile buddyOf(final SoloCallingActivity sca) {
        // Returns the buddy field, which stays null until initCall has run.
        return sca.buddy;
    }

    /**
     * Avatar load callback of an audio call. Only update type 0 is acted on, and it is moved to
     * the UI thread. Other types are ignored.
     */
    static final class AvatarCallback implements UpdateCallback {
        /**
         * The activity whose runOnUiThread receives the update.
         */
        final SoloCallingActivity this$0;
        private final ImageView avatarView;

        AvatarCallback(final SoloCallingActivity outer, final ImageView avatarView) {
            this$0 = outer;
            this.avatarView = avatarView;
        }

        @Override
        public final void onUpdate(final int type, final Object obj) {
            switch (type) {
                case 0:
                    this$0.runOnUiThread(new DispatchRunner(1, this, avatarView));
                    break;
            }
        }
    }

    /**
     * Same choice as the end of onCreate, without the Bluetooth step.
     */
    public static void startOrRequestPermissions(final SoloCallingActivity sca) {
        if (sca.needsPermission()) {
            sca.requestMediaPermissions();
        } else {
            sca.initCall();
        }
    }

    /**
     * 停止铃声并挂断
     */
    public static void hangUpAndStop(final SoloCallingActivity sca) {
        // The ringtone is stopped before hanging up; the activity itself is not finished here.
        sca.stopRingtone();
        sca.onCallHangUp();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 锁屏时也显示并点亮屏幕
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        MainPageController.setupStatusBar(this);
        // Read before any permission check because both permission helpers consult it.
        videoCall = getIntent().getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true);
        // The layout must be set before findViewById calls, here and in initCall.
        setContentView(R.layout.activity_solo_calling);
        ((SurfaceView) findViewById(R.id.local_video_view)).setZOrderMediaOverlay(true);

        // On API 31 and above a missing Bluetooth-connect permission is requested first through an
        // activity-result launcher, registered here in onCreate; in that case this method neither
        // checks media permissions nor starts the call.
        if (Build.VERSION.SDK_INT > 30
                && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new BluetoothPermissionCallback(this)).launch("android.permission.BLUETOOTH_CONNECT");
        } else if (needsPermission()) {
            requestMediaPermissions();
        } else {
            initCall();
        }
    }

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 997 reruns the permission check and starts the call once permissions are
        // held; other codes go to the superclass.
        if (requestCode == 997) {
            if (needsPermission()) {
                requestMediaPermissions();
            } else {
                initCall();
            }
        } else if (requestCode == 997) {
            if (needsPermission()) {
                requestMediaPermissions();
            } else {
                initCall();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected final void onDestroy() {
        // With media permissions still missing, the call-related teardown is skipped and only the
        // superclass runs.
        if (needsPermission()) {
            super.onDestroy();
            return;
        }

        stopRingtone();

        // The connection is hung up and the helper's dialogs disabled before the EGL context is
        // released below.
        if (rtcManager != null) {
            rtcManager.hangUp();
            rtcManager.dialogEnabled = false;
        }
        if(eglBase!=null){
            eglBase.release();
        }

        // Removing the pending timeout and timer keeps them from running after the activity is
        // gone.
        timeoutHandler.removeMessages(1210);
        timeoutHandler.removeCallbacks(timerTask);
        super.onDestroy();

        // eglBase is non-null only after initCall, so exitCall pairs with its enterCall.
        if (eglBase != null) {
            Tracking.exitCall();
        }
    }
    /**
     * 点击返回键时提示按两次才挂断
     */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (needsPermission()) {
            return super.onKeyDown(keyCode, event);
        }
        if ( keyCode != KeyEvent.KEYCODE_BACK ) {
            return super.onKeyDown(keyCode, event);
        }
        // Back first closes the chat input panel, then the filter popup, and only then counts
        // toward hanging up.
        if (callController != null && callController.chatInputHelper != null && callController.chatInputHelper.isPanelVisible()) {
            callController.chatInputHelper.togglePanel();
        } else if (callController != null && callController.isFilterShowing()) {
            callController.dismissFilterPopup();
        } else {
            long now = System.currentTimeMillis();
            // Two presses within 6000 ms hang up: presses at t and t+3000 end the call; a second
            // press at t+7000 only restarts the wait.
            if (now - lastBackPress < 6000) {
                lastBackPress = 0;
                onCallHangUp();
                finish();
            } else {
                lastBackPress = now;
                AppUtils.showShortToast(R.string.press_again_to_quit, this);
            }

        }

        // Consuming the back key keeps the default handling from closing the activity.
        return true;
    }

    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (needsPermission()) {
            return;
        }


        // In the background the helper's dialogs are disabled and the local video source stopped;
        // onResume reverses both.
        if (rtcManager != null) {
            rtcManager.dialogEnabled = false;
            if (rtcManager.peerClient != null) {
                rtcManager.peerClient.stopVideoSource();
            }
        }

        // Pairs with the registration in onResume, so broadcasts are only handled while the screen
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callEventReceiver);

    }

    @Override
    public final void onResume() {
        super.onResume();
        if (needsPermission()) {
            return;
        }

        if (rtcManager != null) {
            rtcManager.dialogEnabled = true;
            if (rtcManager.peerClient != null) {
                rtcManager.peerClient.startVideoSource();
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(callEventReceiver, callEventFilter);

    }

    @Override
    protected final void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (needsPermission()) {
            return;
        }
        // Leaving via home ends the call and closes the screen, unless callSession currently holds
        // a dialog.
        if (callSession == null || callSession.getDialog() == null) {
            onCallHangUp();
            finish();
        }
    }

    private final BroadcastReceiver callEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                final String action = intent.getAction();
                // A null action or missing room extra throws here and is swallowed by the outer
                // catch.
                if (action.equals("aha.friend.decline")) {
                    final String roomId = intent.getStringExtra("live.aha.dt");
                    // Only a decline for this room marks the call cancelled, shows the reason and
                    // closes the screen.
                    if (roomId.equals(SoloCallingActivity.this.roomId)) {
                        rtcManager.markUserCancelled();
                        final int code = intent.getIntExtra("live.aha.dt2", 0);
                        String msg;
                        // Reason code from "live.aha.dt2": 0 declined, 1 busy, 2 slow network with
                        // the buddy's status text, any other value a generic error.
                        switch (code) {
                            case 0:
                                msg = getString(R.string.call_declined);
                                break;
                            case 1:
                                msg = getString(R.string.call_busy);
                                break;
                            case 2:
                                msg = getString(R.string.call_decline_network_slow, buddy.getStatusText(SoloCallingActivity.this));
                                break;
                            default:
                                msg = getString(R.string.error_try_later);
                        }
                        AppUtils.showLongToast(SoloCallingActivity.this, msg);
                        onCallHangUp();
                        finish();
                    }

                } else if ("aha.gift.receive".equals(action)) {
                    try {
                        // The payload is parsed as JSON into a GiftItem; a malformed payload only
                        // skips this gift.
                        final String payload = intent.getStringExtra("live.aha.dt");
                        final GiftItem gi = GiftItem.fromJson(SoloCallingActivity.this, new JSONObject(payload));
                        showGift(gi.icon, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (action.equals("aha.friend.remotecel")) {
                    final String roomId = intent.getStringExtra("live.aha.dt");
                    if (roomId.equals(SoloCallingActivity.this.roomId)) {
                        // Outside the default mode, the cancelled call is also stored as a chat
                        // record with type 6 and shown as a missed-call notification.
                        if (callMode != DEFAULT_MODE) {
                            ChatHelper.insertMessage(getContentResolver(), buddy.userId, videoCall, 6, mediaUri, null);
                            NotificationHelper.showMissedCall(SoloCallingActivity.this, buddy);
                        }

                        AppUtils.showShortToast(R.string.call_canceled, SoloCallingActivity.this);

                        // This path finishes without onCallHangUp; onDestroy hangs up through
                        // rtcManager when it runs.
                        finish();
                    }
                }

            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    };

    @Override
    public final void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so onMessageEvent only runs while the screen is
        // visible.
        EventBus.getDefault().register(this);

    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final IntValue e) {
        final int value = e.value;
        try {
            // Value 1 shows an error toast, value 2 refreshes the points label; other values are
            // ignored and any exception is dropped.
            if (value == 1) {
                AppUtils.showShortToast(R.string.error_try_later, this);
            } else if (value == 2) {
                AvatarLoader.updatePointsTextView(pointsText);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 通话接通后调用，切换到通话界面
     */
    @Override
    public final void onCallConnected() {

        // The call is answered, so the tone stops before the layout switches.
        stopRingtone();
        // Video calls drop the status, name and end button in favour of the exit button; audio
        // calls show the status and start the one-second timer.
        if (videoCall) {
            statusText.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            findViewById(R.id.bt_end_call).setVisibility(View.GONE);
            findViewById(R.id.bt_exit).setVisibility(View.VISIBLE);

        } else {
            statusText.setText(R.string.call_audio);
            audioTimerText.setVisibility(View.VISIBLE);
            timeoutHandler.postDelayed(timerTask, 1000);
            AppUtils.showShortToast(R.string.hint_place_phone_to_ear, this);
        }

        findViewById(R.id.layout_hidden).setVisibility(View.VISIBLE);

        findViewById(R.id.bt_chat).setVisibility(View.VISIBLE);
        // Leaves the full-screen preview that mode 1 set in initCall.
        rtcManager.setFullscreen(false);

        // The add-buddy button appears when there is no chat summary with the current user, or
        // when the controller has no current user.
        if (callController.currentUser != null) {
            if (!ChatHelper.hasChatSummary(this, callController.currentUser.userId)) {
                final View v = findViewById(R.id.bt_add_buddy);
                v.setVisibility(View.VISIBLE);
                v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        } else {
            final View v = findViewById(R.id.bt_add_buddy);
            v.setVisibility(View.VISIBLE);
            v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }

        // Cancels the no-answer timeout in case onRemoteDescriptionSet did not run first.
        timeoutHandler.removeMessages(1210);

        // Points and the gift button are shown only once the call is connected.
        pointsText.setVisibility(View.VISIBLE);

        View v = findViewById(R.id.bt_gift);
        v.setVisibility(View.VISIBLE);
        Animation textViewAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        v.startAnimation(textViewAnim);
    }

    @Override
    public final void onCallHangUp() {
        // Only hangs up the connection; callers that close the screen call finish themselves.
        if (rtcManager != null) {
            rtcManager.hangUp();
        }

    }

    /**
     * 返回视频视图助手。
     */
    @Override
    public VideoChatViewHelper getVideoHelper() {
        return rtcManager;
    }
    /**
     * 返回视频控制台。
     */
    @Override
    public ChatRoomController getController() {
        return callController;
    }
    /**
     * 显示正在连接并取消超时。
     */
    @Override
    public void onRemoteDescriptionSet() {
        statusText.setText(R.string.calling_connecting);
        timeoutHandler.removeMessages(1210);
    }
    /**
     * 获取通话会话号。
     */
    @Override
    public String getSessionId() {
        return callController != null ? callController.getSessionId() : null;
    }

    @Override
    public void registerSnapshotCallback(final VideoChatViewHelper.SnapshotCallback callback) {
        // rtcManager exists only after initCall, so this must not be called before then.
        rtcManager.captureSnapshots( callback);
    }
}
