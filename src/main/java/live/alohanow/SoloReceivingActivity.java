/*
 * Shows a full-screen incoming-call screen over the lock screen. It resolves the caller from the
 * intent, plays a ringtone and optional vibration, and starts a 30-second timer that records a
 * missed call and posts a notification. Answering with callType 0 sends an accept request on a
 * background executor and then hands the result to handleAnswerResult on the UI thread. Any other
 * callType opens the call activity at once. Decline, back and leaving the app all reject through
 * rejectCall. While resumed, a local broadcast naming this peerId closes the screen. The static
 * current points at the live instance from the end of onCreate until onDestroy.
 */
package live.alohanow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.AcceptFriendRequest;
import app.api.DeclineCallRequest;
import app.api.DeclineFriendRequest;
import app.ui.callbacks.CallSettings;
import app.chatutil.NotificationHelper;
import app.chatutil.ServerUrls;
import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import app.effect.AvatarCache;
import app.effect.ProfileInfo;
import app.effect.UserProfile;
import app.callbacks2.ChatRowBinder;
import app.billing.AppUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class SoloReceivingActivity extends Activity implements View.OnClickListener {

    /**
     * Volatile because the progress dialog's cancel sets it on the UI thread, while requestAnswer
     * reads it on an executor thread.
     */
    private volatile boolean dismissed = false;
    private UserProfile callInfo;
    private Ringtone ringtone;
    /**
     * Static, so it is shared by all instances. onCreate overwrites it from the preference on
     * every launch.
     */
    private static Uri soundUri;
    private boolean vibrateEnabled;
    /**
     * Zero selects the accept/decline-call requests. Non-zero selects the friend-request path,
     * which also needs remoteUri and writes chat records on decline or remote cancel.
     */
    private int callType;
    protected boolean muted = false;
    /**
     * Read from the intent and passed on to the call activity and to every chat record written
     * here, not just used for the button icon.
     */
    protected boolean videoEnabled = true;
    protected boolean speakerOn = true;
    /**
     * Created when the activity object is built, so it posts to the main thread's looper. It only
     * ever receives message 1299, which onCreate posts and which answer, reject and onDestroy
     * remove.
     */
    private Handler timeoutHandler = new CallTimeoutHandler();
    public static SoloReceivingActivity current;
    /**
     * Set just before finish() once the call activity is started, so onUserLeaveHint does not
     * reject a call that was already answered.
     */
    protected boolean answered = false;
    private ImageView iconView;

    /**
     * Runs when nobody answers within the timeout. It stops sound and vibration, writes a type-6
     * chat record, and shows the missed-call notification. finish() sits outside the try so the
     * screen closes even if any of those steps throw. When callType is 0, remoteUri was never set
     * and is passed as null.
     */
    private final class CallTimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (ringtone != null) {
                    ringtone.stop();
                    ringtone = null;
                }
                if (vibrateEnabled) {
                    final Vibrator vibrator = (Vibrator)
                            getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.cancel();
                }
                ChatHelper.insertMessage(getContentResolver(),callInfo.userId,videoEnabled,
                        6,remoteUri,
                        null);
                NotificationHelper.showMissedCall(
                        SoloReceivingActivity.this, callInfo);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
            finish();
        }
    }

    protected String peerId;

    protected Uri remoteUri;

    /**
     * Loads the avatar in three tiers. First the in-memory AvatarCache; then a file under
     * ServerUrls.localDir, decoded and put in the cache; otherwise an async UserProfile.loadAvatar
     * with an ImageLoadListener. That last tier passes callInfo.avatarFile, which equals
     * avatarPath when called from onCreate.
     */
    final void loadIconImage(final ImageView iv, final String avatarPath) {
        final ExecutorService executor = AccountSession.executor;

        Bitmap bitmap = AvatarCache.getBitmap(avatarPath);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            return;
        }
        final File file = new File(ServerUrls.localDir, avatarPath);
        if (file.exists()) {
            // first check local storage
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {

                final BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
                // decodeStream returns null for unreadable data. In that case nothing is cached
                // and the image view keeps its current content.
                bitmap = BitmapFactory.decodeStream(stream);
                try {
                    stream.close();
                }catch (Exception ex) {
                }
                if (bitmap != null) {
                    AvatarCache.putBitmap(avatarPath, bitmap);
                    iv.setImageBitmap(bitmap);
                }
            } catch (Exception ex) {
            }finally {
                try {
                    baos.close();
                }catch (Exception ex) {

                }
            }

        } else {
            ChatManager cm = ChatManager.getInstance();
            UserProfile.loadAvatar(SoloReceivingActivity.this, cm, iv,
                    callInfo.avatarFile, callInfo.gender,
                    new ImageLoadListener(this, avatarPath, iv), true);
        }


    }

    /**
     * Registered only between onResume and onPause, so a cancel that arrives while paused is not
     * seen here. A broadcast with no "live.aha.dt" extra throws inside the try and is ignored. The
     * pending timeout is not removed here; onDestroy clears it after finish().
     */
    private final BroadcastReceiver mIncomingCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("aha.friend.remotecel")) {
                    String peer = intent.getStringExtra("live.aha.dt");
                    if (peer.equals(peerId)) {
                        // Only non-zero call types get a type-6 record and a missed-call
                        // notification when the remote side cancels.
                        if (callType != 0) {
                            ChatHelper.insertMessage(getContentResolver(),
                                    callInfo.userId,
                                    videoEnabled,
                                    6, remoteUri, null);
                            NotificationHelper
                                    .showMissedCall(SoloReceivingActivity.this, callInfo);
                        }
                        if (ringtone != null) {
                            ringtone.stop();
                        }
                        finish();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private static final IntentFilter sIntentFilter = new IntentFilter();

    static {
        sIntentFilter.addAction("aha.friend.remotecel");
    }

    private ImageView muteButton, videoButton, speakerButton;
    /**********************************
     * Activity class methods
     **********************************/

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Stopping the ringing and removing message 1299 first keeps the timeout from logging a
        // missed call after the user answered.
        if (id == R.id.bt_answer) {
            if (ringtone != null) {
                ringtone.stop();
            }
            if (vibrateEnabled)
            {
                final Vibrator vibrator = (Vibrator)
                        getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.cancel();
            }
            timeoutHandler.removeMessages(1299);
            if (callType==0) {
                // If the user cancels the progress dialog, dismissed is set so the pending network
                // result is dropped instead of starting a call on a finished activity.
                ChatHelper.showCancelableProgress(this,R.string.please_wait,
                        new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        dismissed = true;
                        finish();
                    }
                });
                AccountSession.executor.execute(() -> requestAnswer(SoloReceivingActivity.this, SoloReceivingActivity.this));
            } else {
                ExecutorService executor = ChatHelper.executor;
                // Call types other than 0 skip the accept request and open the call activity
                // directly with mode 3.
                new CallSettings(this, false).startCallActivity(3, this, remoteUri, callExtra, peerId, videoEnabled);
                answered = true;
                finish();
            }
        } else if (id == R.id.bt_decline) {
            // rejectCall sends the decline and cleans up. finish() is called separately because
            // rejectCall does not close the screen.
            rejectCall();
            finish();

        } else if (id == R.id.bt_mute) {
            muted = !muted;
            muteButton.setImageResource(muted ? R.drawable.img_toggle_mute_on : R.drawable.img_toggle_mute_off);

        } else if (id == R.id.bt_video) {
            videoEnabled = !videoEnabled;
            videoButton.setImageResource(videoEnabled ? R.drawable.img_toggle_video_on : R.drawable.img_toggle_video_off);

        } else if (id == R.id.bt_speaker) {
            speakerOn = !speakerOn;
            speakerButton.setImageResource(speakerOn ? R.drawable.img_toggle_sound_on : R.drawable.img_toggle_sound_off);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested on every release except Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT!=Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Window window = getWindow();
        window.addFlags(0x00080000); // 如果你的Activity有关锁屏与解锁 WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED; //显示在锁屏上面
        window.addFlags(4194304); //解除锁屏 ，FLAG_DISMISS_KEYGUARD
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(2097152); //打开屏幕，FLAG_TURN_SCREEN_ON
        // When the screen is already interactive, the normal layout is used; otherwise the full
        // layout is used.
        boolean isScreenOn=((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive();
        setContentView(isScreenOn?R.layout.activity_solo_receiving:R.layout.activity_solo_receiving_full);
        final Intent intent = getIntent();


        final String userId = intent.getStringExtra("live.aha.dt");

        // An unknown caller gets a placeholder profile with an empty name, so later steps never
        // see a null callInfo.
        final UserProfile callerDetail = ChatManager.findUser(this, userId);

        if (callerDetail !=  null) {
            callInfo = callerDetail;
        }else {
            callInfo = new UserProfile(userId, "", 0);
        }

        peerId = intent.getStringExtra("live.aha.dt3");

        callType = intent.getIntExtra("live.aha.dt5",0);
        videoEnabled = intent.getBooleanExtra("live.aha.dt6",true);
        try {

                // Any failure to read or parse the extra is caught and leaves callExtra null.
                // Caller data from the extra replaces callInfo only when the local profile has no
                // display name, such as the placeholder built above.
                final JSONObject jso = new JSONObject(intent.getStringExtra("live.aha.dt8"));
                callExtra = ProfileInfo.fromJson(jso);
                if (callExtra != null && callExtra.getUser()!=null && TextUtils.isEmpty(callInfo.getDisplayName())) {
                    callInfo = callExtra.getUser();
                }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        ((TextView)findViewById(R.id.tv_name)).setText(callInfo.getMaskedName());
        muteButton = findViewById(R.id.bt_mute);
        muteButton.setOnClickListener(this);

        videoButton = findViewById(R.id.bt_video);
        videoButton.setOnClickListener(this);

        speakerButton = findViewById(R.id.bt_speaker);
        speakerButton.setOnClickListener(this);
        iconView = findViewById(R.id.iv_icon);
        final String avatarPath = callInfo.avatarFile;
        if (avatarPath != null && !avatarPath.isEmpty()) {
            loadIconImage(iconView, avatarPath);
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String solo_sound = preferences.getString("solo_sound","unknown");
        // A missing preference ("unknown") or an empty one selects the bundled raw ringtone. Any
        // other value is treated as a URI string.
        if (solo_sound.equals("unknown")||solo_sound.equals("")){
            soundUri=Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.ringtone_mobile81);
        }else{
            setSoundUri(solo_sound);
        }

        Uri sound;
        try {
            // The system default ringtone is used only if soundUri is null. If that lookup throws,
            // the Settings default URI is used instead.
            sound=soundUri != null ? soundUri : RingtoneManager
                    .getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        }catch (Exception ex) {
            sound = Settings.System.DEFAULT_RINGTONE_URI;
        }

        if (sound!=null){
            ringtone = RingtoneManager.getRingtone(this, sound);
        }

        if (ringtone != null) ringtone.play();

        // Stores the preference and tests it in one step. In the pattern, off and on times
        // alternate starting with off: 1500 ms wait, 500 ms buzz, repeated. Repeat index 0 loops
        // the whole pattern until cancel().
        if(vibrateEnabled=preferences.getBoolean("pre_vibrate",false)){
            final Vibrator vibrator = (Vibrator)
                    getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{1500, 500, 1500, 500}, 0);
        }
        // remoteUri stays null for callType 0. Every later use passes it through as is.
        if (callType !=0)
            remoteUri=Uri.parse(intent.getStringExtra("live.aha.dt7"));
		final View answerView=findViewById(R.id.bt_answer);
		
		answerView.setOnClickListener(this);
		
    	findViewById(R.id.bt_decline).setOnClickListener(this);
    	
        TextView callStatus = (TextView) findViewById(R.id.tv_call_status);
        callStatus.setText(videoEnabled ? R.string.calling_video : R.string.calling_audio);
        ChatRowBinder.bindStickerIcon(this, callStatus, callInfo.getCountry(), true, false);

        View frame=findViewById(R.id.layout_frame);
        // The root is both scrolled and touched, so dragging anywhere inside the frame moves the
        // frame vertically.
        View root=(View)frame.getParent();
        root.setOnTouchListener(new DragScrollListener(root,frame));

        // Starts the 30-second no-answer timeout handled by CallTimeoutHandler.
        timeoutHandler.sendEmptyMessageDelayed(1299, 30 * 1000);
        current = this;

    }

    protected ProfileInfo callExtra;

    /**
     * Blocks on the accept request, so it must run off the UI thread. dismissed is checked before
     * posting and again on the UI thread, because the user may cancel in between. In the shown
     * caller, who and activity are the same instance.
     */
    public static void requestAnswer(SoloReceivingActivity who, Activity activity) {
		final int ret= new AcceptFriendRequest(activity, who.peerId,who.callInfo.userId).getJSONResult();
		if (!who.dismissed)
			who.runOnUiThread(() -> {
				if (!who.dismissed) handleAnswerResult(who, activity, ret);
			});
	}

    /**
     * ret 0 means accepted. The session is reconnected if needed and the call activity opens with
     * mode 0. Codes 208, 204 and 211 show a fixed message. Any other code goes to
     * ChatHelper.handleConnectionError, with a generic "ERROR:" toast if that returns false. Every
     * branch finishes the activity, and exceptions are only printed.
     */
    public static void handleAnswerResult(SoloReceivingActivity who, Activity activity
                                   , int ret) {
		try{
			ChatHelper.refreshIfAlive(activity);
			if (ret == 0) {
				if (!AccountSession.isLoggedIn()) {
					AccountSession.getInstance(who).reconnect(null);
                }

                new CallSettings(who, false).startCallActivity(0, who, who.remoteUri, who.callExtra, who.peerId, who.videoEnabled);

                who.answered = true;
				who.finish();
			} else {
				int strId = -1;
				switch (ret) {
					case 208:
						strId=R.string.error_pick_by_others;
						break;
					case 204:
						strId=R.string.error_hang_by_remote;
						break;
                    case 211:
                        strId=R.string.error_accept_too_late;
                        break;
                    default:
                        break;
				}
				if (strId!=-1){
					AppUtils.showShortToast(strId, who);
					who.finish();
				}else {
					if (!ChatHelper.handleConnectionError(ret,activity)) {
						AppUtils.showLongToast(who, "ERROR:" + ret);
					}
					who.finish();
				}
			}
		}catch (Exception ex){
            ex.printStackTrace();
		}
	}
    /**
     * Shared by the decline button, the back key and onUserLeaveHint. It stops sound and vibration
     * and cancels the timeout so no missed call is logged. It then sends the decline that matches
     * callType; only non-zero types also write a type-7 chat record. It does not finish the
     * activity.
     */
    private void rejectCall() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (vibrateEnabled) {
            final Vibrator vibrator = (Vibrator)
                    getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.cancel();
        }
        AppUtils.showShortToast(R.string.call_declined, this);
        timeoutHandler.removeMessages(1299);
        if (callType == 0) {
            DeclineCallRequest.send(0, this, peerId, RequestSession.sTmpSessionId);
        } else {
            DeclineFriendRequest.send(0, this, peerId, RequestSession.sTmpSessionId);
            ChatHelper.insertMessage(getContentResolver(), callInfo.userId,
                    videoEnabled, 7,
                    remoteUri, null);
        }
    }

    /**
     * Cleanup repeats what answer or reject may already have done. The null checks and the caught
     * exception keep a second stop or cancel harmless.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        current = null;
        timeoutHandler.removeMessages(1299);
        try {
            if (ringtone != null) {
                ringtone.stop();
                ringtone = null;
            }
            if (vibrateEnabled) {
                final Vibrator vibrator = (Vibrator)
                        getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.cancel();
            }
        }catch (Exception ex) {
           ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back rejects the call first, then lets the superclass handle the key as usual.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            rejectCall();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is never left registered after
        // the screen pauses.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mIncomingCallReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mIncomingCallReceiver, sIntentFilter);
    }


   @Override
   protected void onUserLeaveHint() {
       super.onUserLeaveHint();
        // Leaving the app by user action counts as a decline unless the call was already answered.
        if (!answered) {
            rejectCall();
            finish();
        }
    }

    /**
     * Takes effect until the next onCreate, which sets soundUri again from the preference.
     */
    public static void setSoundUri(String solo_sound) {
        soundUri = Uri.parse(solo_sound);
    }

    public final String getPeerId() {
        return peerId;
    }
}
