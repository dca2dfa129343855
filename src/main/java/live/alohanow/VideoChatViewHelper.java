/*
 * Drives one WebRTC call inside an activity. bindViews wires the two surface renderers and their
 * layouts, builds peer-connection parameters from the launch intent and connects the WebSocket
 * signaling client to the room; onConnectedToRoom then opens the camera and creates the peer
 * connection, SDP and ICE are relayed between peerClient and signalingClient, and onIceConnected
 * runs onConnectionEstablished on the UI thread. Two VideoSinkProxy objects route each stream to
 * whichever renderer currently shows it, so a tap on the small view swaps them without rebuilding
 * the connection. teardown releases everything, records call history, and either finishes the
 * activity or leaves the helper ready for another bindViews.
 */
package live.alohanow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.api.EndCallRequest;
import app.api.EndFriendRequest;
import app.api.StartCallTask;
import app.billing.AppUtils;
import app.billing.NoEffect;
import app.billing.ShaderEffect;
import app.chatutil.SessionPrefs;
import app.effect.AvatarCache;
import app.effect.EffectItem;
import app.effect.JsonRecord;
import app.effect.ProfileSnapshot;
import app.effect.UserProfile;

import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;

import core.ActivityHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.CallFragment;
import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.PercentFrameLayout;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.webrtc.AHAGlRectDrawer;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * This one object is registered as the call panel listener, the signaling listener, the
 * peer-connection listener and the click listener of both renderers.
 */
public final class VideoChatViewHelper implements CallFragment.OnCallEvents, AppRTCClient.SignalingEvents,
		PeerConnectionClient.PeerConnectionEvents, View.OnClickListener {

	/**
	 * Called once per captured view by PhotoSavedTask on the UI thread; a frame that fails to save
	 * produces no call for that view.
	 */
	public interface SnapshotCallback{
		void OnSnapshot(boolean isLocal, boolean success, String imageUrl);
	}

	private final Activity activity;
	/**
	 * Both renderers are set by bindViews and set to null by teardown, which is why many methods
	 * check them before use.
	 */
	public AHASurfaceViewRenderer localRenderer;
	public AHASurfaceViewRenderer remoteRenderer;
	/**
	 * Frames are delivered into these proxies rather than into the renderers, so a swap only
	 * retargets the proxies.
	 */
	private final VideoSinkProxy localSink= new VideoSinkProxy();
	private final VideoSinkProxy remoteSink= new VideoSinkProxy();
	private PercentFrameLayout localLayout, remoteLayout;
	private ViewGroup localFrame, remoteFrame;

	public PeerConnectionClient peerClient= null;
	private AppRTCAudioManager audioManager = null;
	/**
	 * Set just before connectToRoom in bindViews.
	 */
	public long callStartTime= 0;
	private final ChatRoomController callSession;

	/**
	 * connected is written on the UI thread by the ICE callbacks and gates the tap handlers;
	 * errorShown makes showChannelError run once, blocks onConnectionEstablished and makes
	 * teardown(true) report RESULT_CANCELED.
	 */
	private boolean connected, errorShown;
	private boolean micEnabled= true;
	private AppRTCAudioManager.AudioDevice audioDevice= AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
	/**
	 * Cleared by teardown(true); while false, the call type 0 error and close handlers skip
	 * autoNext, and showChannelError hangs up instead of showing a dialog.
	 */
	public boolean dialogEnabled= true;
	/**
	 * pipDragEnabled stays false until onConnectionEstablished, so the PIP cannot be dragged
	 * before the call connects; teardown also sends its negation to EndFriendRequest.
	 * userCancelled chooses history type 7 over 8 for an unanswered call type 1.
	 */
	private boolean pipDragEnabled= false, userCancelled= false;
	private final Handler uiHandler= new Handler();

	/**
	 * Filled by other classes through getPopupWindows; onPeerConnectionClosed dismisses every
	 * entry and clears the list.
	 */
	private final ArrayList<PopupWindow> popupWindows= new ArrayList<PopupWindow>(4);

	private AppRTCClient.RoomConnectionParameters roomParameters;
	private Intent intent;
	private PeerConnectionClient.PeerConnectionParameters peerParameters;
	private AppRTCClient.SignalingParameters signalingParams;
	public RendererCommon.ScalingType scalingType;
	/**
	 * swapped is true while the two renderers show each other's streams; frontCamera records which
	 * capturer createCameraCapturer or a camera switch picked, and updateMirror uses it.
	 */
	private boolean swapped= false, frontCamera= true;

	private WebSocketRTCClient signalingClient;
	private EglBase eglBase;
	private View rootView;
	/**
	 * Copied from the session; 0 takes the MatchFlipActivity paths (autoNext, EndCallRequest,
	 * profile record), while 1 and 3 change the history message type written in teardown.
	 */
	private int callType;

	public VideoChatViewHelper(Activity act, Intent intent, ChatRoomController callSession, EglBase eglBase){
		this.activity= act;
		this.callSession= callSession;
		this.callType= callSession.callType;
		this.connected= false;
		this.signalingParams = null;
		this.scalingType= RendererCommon.ScalingType.SCALE_ASPECT_FILL;
		this.intent= intent;
		this.eglBase= eglBase;
		// Example: on a 1080 by 1920 screen, 1080 * 25 / 1920 * 4 / 3 = 18.75, truncated to 18, so
		// a PIP box 25% wide (270 px) is about 346 px tall, close to 3 wide by 4 high.
		int[] scW_scH= AppUtils.getScreenSize(this.activity);
		// PIP_height = PIP_width(25) * screen_width / screen_height * 4 / 3
		pipHeight= (int)(scW_scH[0]* 25.0f/ scW_scH[1]* 4.0f/3.0f);
	}

	/**
	 * Positions and size in percent of the screen, shared by every instance because they are
	 * static. The initializer value 25 for pipHeight is replaced by each constructor call.
	 */
	private static int pipLeft= 73, pipTop= 75, pipHeight= 25;

	/**
	 * -1 means no touch down has been recorded; ACTION_MOVE ignores events until ACTION_DOWN
	 * stores positive raw coordinates.
	 */
	private float touchStartX= -1, touchStartY= -1;
	private float dragOffsetX= -1, dragOffsetY= -1;

	private boolean dragged= false;
	/**
	 * Moves the local PIP with the finger once drag is enabled. It returns false for taps and
	 * short moves so the renderer's click still fires, and true only for moves past the threshold
	 * and for the lifting finger after a drag, which keeps a drag from also triggering the swap
	 * click.
	 */
	public static boolean onPipTouch(final VideoChatViewHelper parent, final int[] screenWH_MN, final MotionEvent event){
		if(!parent.pipDragEnabled){
			return false;
		}
		final int action= event.getAction();
		final float curX= event.getRawX(), curY= event.getRawY();
		if(action == MotionEvent.ACTION_DOWN){
			parent.touchStartX= event.getRawX();
			parent.touchStartY= event.getRawY();
			// Raw minus view-relative coordinate gives the screen position of the view's top-left
			// corner at touch down.
			parent.dragOffsetX= parent.touchStartX- event.getX();
			parent.dragOffsetY= parent.touchStartY- event.getY();
			parent.dragged= false;
			return false;
		}
		else if(action == MotionEvent.ACTION_MOVE){
			// A move without a recorded touch down, or after teardown released the renderers, is
			// ignored.
			if(parent.touchStartX <=0 || parent.touchStartY <=0){
				return false;
			}
			else if(parent.remoteRenderer == null || parent.localRenderer ==null){
				return false;
			}
			final float deltaX= parent.touchStartX- curX, deltaY=parent.touchStartY- curY;
			if(!parent.dragged){
				// The finger must travel more than 35 px on either axis before it counts as a
				// drag; after that it stays a drag until the next touch down.
				if(Math.abs(deltaX) > 35 || Math.abs(deltaY) > 35){
					parent.dragged= true;
				}
			}
			if(!parent.dragged){
				return false;
			}
			int pip_max= 75;
			int pip_min= 0;
			// New position is the view's start corner minus the finger's travel, in percent,
			// clamped to 0..75 so the 25% wide box stays on screen. Example: offset 800, finger
			// moved 100 px right (deltaX -100), width 1080: 900 * 100 / 1080 = 83, clamped to 75.
			pipLeft= Math.max(Math.min((int)((parent.dragOffsetX - deltaX)* 100.0f/ screenWH_MN[0]), pip_max),pip_min);
			pipTop= Math.max(Math.min((int)((parent.dragOffsetY - deltaY)* 100.0f/ screenWH_MN[1]), pip_max), pip_min);
			// Reapplies the layout with the new static pipLeft and pipTop.
			parent.setFullscreen(false);
		}
		else if(action != MotionEvent.ACTION_UP || !parent.dragged){
			return false;
		}
		return true;
	}

	/**
	 * Tries every front-facing camera first and then every other one, taking the first that yields
	 * a capturer and recording which kind it was in frontCamera; returns null when the device list
	 * is empty or no capturer can be created.
	 */
	private CameraVideoCapturer createCameraCapturer(final CameraEnumerator enumerator){
		final String[] names= enumerator.getDeviceNames();
		// First, try to find front facing camera
		Logging.d("VideoChatViewHlpr", "Looking for front facing cameras.");
		for(int ii=0; ii< names.length; ii++){
			if(enumerator.isFrontFacing(names[ii])){
				Logging.d("VideoChatViewHlpr", "Creating front facing camera capturer.");
				final CameraVideoCapturer videoCapturer= enumerator.createCapturer(names[ii], null);
				if(videoCapturer != null){
					this.frontCamera= true;
					return videoCapturer;
				}
			}
		}
		// Front facing camera not found, try something else
		Logging.d("VideoChatViewHlpr", "Looking for other cameras.");
		for(int ii=0; ii<names.length; ii++){
			if(!enumerator.isFrontFacing(names[ii])){
				Logging.d("VideoChatViewHlpr", "Creating other camera capturer.");
				final CameraVideoCapturer videoCapturer= enumerator.createCapturer(names[ii], null);
				if(videoCapturer != null){
					this.frontCamera= false;
					return videoCapturer;
				}
			}
		}
		return null;
	}

	/**
	 * The frame listener gets one frame at full scale (1.0f); an error while registering is only
	 * logged and no snapshot callback follows.
	 */
	private static void addSnapshotListener(final Activity activity, final AHASurfaceViewRenderer renderer,
					final String filename, final boolean bIsRemote, final SnapshotCallback callback){
		try{
			renderer.addFrameListener(new PhotoSaveListener(filename, activity, bIsRemote, callback), 1.0f);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Saves one image from each renderer, named with an "ls" or "rs" prefix plus the uptime in
	 * milliseconds. The remote flag follows the stream rather than the view: unswapped,
	 * localRenderer's image is reported as local; swapped, remoteRenderer's is. Nothing happens
	 * before bindViews or after teardown.
	 */
	public final void captureSnapshots(final SnapshotCallback callback){
		if(localRenderer== null || remoteRenderer== null){
			return;
		}
		if(swapped){
			addSnapshotListener(activity, remoteRenderer, "ls"+ SystemClock.uptimeMillis(), false, callback);
			addSnapshotListener(activity, localRenderer, "rs"+SystemClock.uptimeMillis(), true, callback);
		}
		else{
			addSnapshotListener(activity, localRenderer, "ls"+SystemClock.uptimeMillis(), false, callback);
			addSnapshotListener(activity, remoteRenderer, "rs"+ SystemClock.uptimeMillis(), true, callback);
		}
	}

	/**
	 * Keeps the remote layout full screen and either shrinks the local one to the PIP box at
	 * pipLeft and pipTop or stretches it over the whole screen. Any exception, such as views not
	 * bound yet, is only logged.
	 */
	public final void setFullscreen(final boolean bLocalFullscreen){
		try{
			remoteLayout.setPosition(0, 0, 100, 100);
			remoteRenderer.setScalingType(scalingType);

			final ViewGroup.LayoutParams layoutParams= localFrame.getLayoutParams();
			if(!bLocalFullscreen){
				localLayout.setPosition(pipLeft, pipTop, 25, pipHeight);
				localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
				// In PIP mode the local frame matches its parent; in full screen it is given the
				// explicit screen size in pixels.
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				// Reloads the user's own background effect without a follow-up callback.
				postViewUpdate(true, false, false);
			}
			else{
				localLayout.setPosition(0, 0, 100, 100);
				localRenderer.setScalingType(scalingType);
				final int[] scW_scH= AppUtils.getScreenSize(activity);
				layoutParams.width= scW_scH[0];
				layoutParams.height= scW_scH[1];
			}
			localFrame.setLayoutParams(layoutParams);
			localFrame.requestLayout();

			localRenderer.requestLayout();
			remoteRenderer.requestLayout();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Note the argument order: postHandler becomes ViewUpdateTask's withCallback, effects becomes
	 * loadEffects and background becomes loadOverlay.
	 */
	private void postViewUpdate(final boolean effects, final boolean background, final boolean postHandler){
		final Runnable task= new ViewUpdateTask(this, postHandler, effects, background);
		activity.runOnUiThread(task);
	}

	/**
	 * Called from onConnectedToRoom. It stores the room's signaling parameters, points the sinks
	 * at the renderers, opens a camera when the session has local video, creates the peer
	 * connection, and then either makes an offer or answers the offer and applies the candidates
	 * that came with the room join.
	 */
	private void startPeerConnection(final AppRTCClient.SignalingParameters params){
		final long time0= System.currentTimeMillis();
		signalingParams = params;
		final boolean videoEnabled= callSession.hasLocalVideo;
		if(videoEnabled){
			// Unswapped wiring: the first sink handed to createPeerConnection targets
			// localRenderer, which is mirrored for a front camera.
			remoteSink.setTarget(localRenderer);
			localSink.setTarget(remoteRenderer);
			localRenderer.setMirror(true);
			remoteRenderer.setMirror(false);
		}

		CameraVideoCapturer videoCapturer= null;
		if(videoEnabled){
			CameraEnumerator cameraEnumerator= null;
			// do-while(false) serves as a block that break can leave once an enumerator has been
			// chosen or given up.
			do{
				if (Camera2Enumerator.isSupported(activity)) {
					if(intent.getBooleanExtra("org.appspot.apprtc.CAMERA2", true)){
						if(intent.getBooleanExtra("org.appspot.apprtc.CAPTURETOTEXTURE", false)&& Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
							Logging.d("VideoChatViewHlpr", "Creating capturer using camera2 API.");
							cameraEnumerator= new Camera2Enumerator(activity);
							break;
						}
						else{
							// Camera2 was requested but capture-to-texture is off or the SDK is
							// below M: the error is shown, the enumerator stays null and the call
							// proceeds without a camera.
							final String sError= activity.getString(R.string.camera2_texture_only_error);
							activity.runOnUiThread(new DispatchRunner(2, this, sError));
							// go on without a camera
							break;
						}
					}
				}
				Logging.d("VideoChatViewHlpr", "Creating capturer using camera1 API.");
				// Reached when Camera2 is unsupported or the CAMERA2 extra is false;
				// capture-to-texture is enabled only when its extra is set and the SDK is M or
				// later.
				cameraEnumerator = new Camera1Enumerator(!intent.getBooleanExtra("org.appspot.apprtc.CAPTURETOTEXTURE", false) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M? false : true);
			}
			while(false);

			if(cameraEnumerator != null){
				videoCapturer= createCameraCapturer(cameraEnumerator);
				// The error is shown but the call still proceeds, and createPeerConnection
				// receives a null capturer.
				if(videoCapturer == null ){
					activity.runOnUiThread(new DispatchRunner(2, this, "Failed to open camera"));
				}
			}
		}
		// A new connection starts with the unswapped sink wiring set above, so the swap state is
		// reset to match it.
		swapped= false;
		if(videoEnabled){
			updateMirror();
		}
		peerClient.createPeerConnection(remoteSink, localSink, videoCapturer, signalingParams);

		// The initiator makes the offer; the other side must set the remote offer before
		// createAnswer, and then adds any candidates delivered with the room parameters.
		if(signalingParams.initiator) {
			peerClient.createOffer();
		}
		else{
			if(params.offerSdp != null){
				peerClient.setRemoteDescription(params.offerSdp);
				peerClient.createAnswer();
			}
			if(params.iceCandidates != null) {
				for (IceCandidate iceCandidate : params.iceCandidates) {
					peerClient.addRemoteIceCandidate(iceCandidate);
				}
			}
		}
	}

	/**
	 * Does nothing without a session id, so a second hang-up after the first has cleared the
	 * session has no effect.
	 */
	public final void hangUp(){
		if(callSession.getSessionId()==null){
			return;
		}
		teardown(true);
		callSession.setCurrentUser(null);
		callSession.bindSignaling(null, null);
	}

	/**
	 * Ends the current call. With sendEnd true it reports the end to the server, sets the activity
	 * result and finishes the activity; with false it only resets connection state so bindViews
	 * can start another call. Either way it releases signaling, peer connection, renderers and
	 * audio, and writes a history record.
	 */
	public final void teardown(final boolean sendEnd){
		// View hiding is posted to the UI thread, so it may run after the releases below.
		final Runnable hideViewTask= new HideViewsTask(this);
		activity.runOnUiThread(hideViewTask);

		// The peer's id is read here because currentUser is cleared at the end of this method.
		final UserProfile user= callSession.currentUser;
		final String userId= user ==null?null: user.userId;

		int secs= 0;
		final String sessionId= callSession.getSessionId();
		if(sessionId !=null){
			if(callSession.currentUser!=null){
				if(callSession.lastEventTime > 0){
					// Duration in whole seconds plus one, counted from lastEventTime set in
					// onConnectionEstablished. Example: 4500 ms elapsed gives 4 + 1 = 5.
					secs= (int)((System.currentTimeMillis()- callSession.lastEventTime)/1000)+1;
				}
				if(callType==0){
					if(sendEnd){
						EndCallRequest.send(activity, sessionId, secs, false, null);
					}
				}
				else{
					final String sid= callSession.getSessionId();
					final String userid= callSession.currentUser.userId;
					// pipDragEnabled is true only after onConnectionEstablished; the request
					// receives its negation, and is sent on the executor whether or not sendEnd is
					// set.
					final boolean badUser= pipDragEnabled;
					AccountSession.executor.execute(()-> EndFriendRequest.send(activity, sid, userid, !badUser));
				}
			}
			else if(callType== 0 && sendEnd){
				EndCallRequest.send(activity, sessionId, 0, false, null);
			}
		}
		// From here on, errors and channel closes no longer show dialogs or request the next
		// match.
		if(sendEnd){
			dialogEnabled = false;
		}

		// Each resource is released at most once and its field cleared, so a later teardown or
		// callback sees null.
		if(signalingClient !=null){
			signalingClient.disconnectFromRoom();
			signalingClient = null;
		}
		if(peerClient !=null){
			peerClient.close();
			peerClient = null;
		}
		if(localRenderer !=null){
			localRenderer.release();
			localRenderer = null;
		}
		if(remoteRenderer !=null){
			remoteRenderer.release();
			remoteRenderer = null;
		}
		if(audioManager !=null){
			// audioManager.stop errors are only logged so the remaining teardown still runs.
			try{
				audioManager.stop();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			audioManager = null;
		}
		if(sendEnd){
			// RESULT_OK only when ICE was connected and no channel error was shown.
			if(connected && !errorShown){
				activity.setResult(Activity.RESULT_OK);
			}
			else{
				activity.setResult(Activity.RESULT_CANCELED);
			}
			try{
				// A wake lock taken by acquireWakeLock is released here only on the finishing
				// path.
				if(wakeLock !=null && wakeLock.isHeld()){
					wakeLock.release();
					wakeLock= null;
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			activity.finish();
		}
		else{
			// Clears per-call state so the next bindViews starts clean.
			connected= false;
			signalingParams = null;
			roomParameters= null;
			peerParameters= null;
		}
		if(callType==0){
			// For random calls a profile record is written with the duration, unless the session
			// id is in AvatarCache.loadingIds.
			if(callSession.currentUser !=null && !AvatarCache.loadingIds.contains(sessionId)){
				final ProfileSnapshot profile= new ProfileSnapshot(callSession.currentUser, secs);
				ChatHelper.insertRecord(activity.getContentResolver(), profile);
			}
		}
		else{
			// History message type: 2 by default; for call type 1 with no duration, 7 if the user
			// cancelled and 8 otherwise; for call type 3, 6 with no duration and 4 otherwise.
			int type= 2;
			if(callType== 1){
				if(secs<=0){
					type= userCancelled? 7: 8;
				}
			}
			else if(callType== 3){
				type= (secs <= 0)? 6: 4;
			}
			if(userId!=null){
				ChatHelper.insertMessage(activity.getContentResolver(), userId, callSession.hasLocalVideo, type, callSession.mediaUri,secs);
			}
		}
		callSession.currentUser = null;
	}

	/**
	 * Flips the bottom layout between VISIBLE and GONE and returns true when it was just made
	 * visible.
	 */
	private boolean toggleBottomLayout(){
		final View bottom= activity.findViewById(R.id.layout_bottom);
		if(bottom.getVisibility() !=View.VISIBLE){
			bottom.setVisibility(View.VISIBLE);
			return true;
		}
		else{
			bottom.setVisibility(View.GONE);
			return false;
		}
	}

	/**
	 * Only the renderer showing the camera stream is mirrored, and only for a front camera;
	 * swapping moves the camera stream to remoteRenderer.
	 */
	private void updateMirror(){
		if(swapped){
			localRenderer.setMirror(false);
			remoteRenderer.setMirror(frontCamera);
		}
		else{
			localRenderer.setMirror(frontCamera);
			remoteRenderer.setMirror(false);
		}
	}

	private PowerManager.WakeLock wakeLock= null;
	/**
	 * Acts only for audio-only calls in SoloCallingActivity. turnOn selects a bright screen lock
	 * that keeps the screen on after release; otherwise a proximity lock that turns the screen off
	 * near the ear. Any held lock is released before the new one replaces it.
	 */
	private void acquireWakeLock(final boolean turnOn){
		if(callSession==null || callSession.hasLocalVideo ){
			return;
		}
		if(!(activity instanceof SoloCallingActivity)){
			return;
		}
		final PowerManager pm= (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		// bright screen when turned on, proximity screen-off otherwise
		final int modeFlag= turnOn? PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE
				: PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
		if(this.wakeLock!= null && wakeLock.isHeld()){
			wakeLock.release();
		}
		this.wakeLock= pm.newWakeLock(modeFlag, "al:tag");
		wakeLock.acquire();
	}

	/**
	 * Puts the remote layout full screen and the local layout in the PIP box, with the PIP scaled
	 * to fit.
	 */
	private void updateLayout(){
		remoteLayout.setPosition(0, 0, 100, 100);
		remoteRenderer.setScalingType(scalingType);
		localLayout.setPosition(pipLeft, pipTop, 25, pipHeight);
		localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
		localRenderer.requestLayout();
		remoteRenderer.requestLayout();
	}

	/**
	 * With the bar shown the PIP top is fixed at 35 percent; otherwise the dragged pipTop is used.
	 */
	public final void setLocalPipPosition(final boolean hasZanBoBar){
		localLayout.setPosition(pipLeft, hasZanBoBar? 35: pipTop, 25, pipHeight);
		localRenderer.requestLayout();
		remoteRenderer.requestLayout();
	}

	/**
	 * Applies an effect either to the peer's stream (overlayRemote) or to the user's own, picking
	 * the renderer that currently shows that stream. A null overlay removes the shader from that
	 * renderer. Type 0 sets a shader, type 1 refreshes the image backgrounds through
	 * ViewUpdateTask, and type 2 on the peer's stream calls applyVariant.
	 */
	public final void updateOverlay(final boolean overlayRemote, final EffectItem overlay){
		AHASurfaceViewRenderer renderer= null;
		if(overlayRemote){
			if(swapped) renderer = localRenderer;
			else        renderer = remoteRenderer;

			// Peer effects other than type 2 are kept by type, replacing any earlier one of the
			// same type; ViewUpdateTask later reads the background from key 1.
			if(overlay !=null && overlay.getType() != 2) {
				if(overlays ==null){
					overlays= new HashMap<Integer, EffectItem>();
				}
				overlays.put(overlay.getType(), overlay);
			}
		}
		else{
			if(swapped) renderer= remoteRenderer;
			else        renderer=localRenderer;

			if(overlay !=null){
				// The user's own effect is sent to the peer as an event, and the choice is saved
				// in preferences even when it is null.
				sendEvent(overlay.toJson());
			}
			SessionPrefs.saveEffect(activity, overlay);
		}

		if(overlay==null){
			if(renderer !=null){
				renderer.updateShader(new NoEffect());
			}
			return;
		}

		final int type= overlay.getType();
		// A type 0 effect with no filter clears the shader rather than keeping the previous one.
		if(type== 0){
			// filter effect
			if(renderer !=null) {
				final ShaderEffect shader = overlay.getFilter();
				if(shader !=null){
					renderer.updateShader(shader);
				}
				else{
					renderer.updateShader(new NoEffect());
				}
			}
		}
		else if(type== 1){
			// background effect
			if(overlayRemote){
				// Refreshes the peer's background with a follow-up callback; the branch below
				// refreshes the user's own saved background.
				postViewUpdate(false, true, true);
			}
			else{
				postViewUpdate(true, false, true);
			}
		}
		else if(type == 2 && overlayRemote){
			overlay.applyVariant(activity);
		}
	}

	/**
	 * Flips between speaker and earpiece only while an audio manager exists; otherwise it just
	 * returns the current device.
	 */
	public final AppRTCAudioManager.AudioDevice toggleAudioDevice(){
		if(audioManager !=null){
			if(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE.equals(audioDevice)){
				audioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
			}
			else{
				audioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
			}
			audioManager.setDefaultAudioDevice(audioDevice);
		}
		return audioDevice;
	}

	/**
	 * Events are dropped when there is no signaling client, such as before bindViews or after
	 * teardown.
	 */
	public final void sendEvent(final JsonRecord event){
		if(signalingClient !=null){
			signalingClient.sendEvent(event);
		}
	}

	public final void markUserCancelled(){
		userCancelled= true;
	}

	/**
	 * Sets up a new call on the given view tree. It must run on the UI thread with an intent that
	 * carries a room URI. Rebinding while renderers exist first tears the old call down without
	 * ending the activity. Saved effects are reapplied at the end.
	 */
	public final void bindViews(final View v){
		if(localRenderer!= null){
			teardown(false);
		}
		rootView= v;
		localRenderer= v.findViewById(R.id.local_video_view);
		remoteRenderer= v.findViewById(R.id.remote_video_view);
		localLayout= v.findViewById(R.id.local_video_layout);
		remoteLayout= v.findViewById(R.id.remote_video_layout);
		localFrame= v.findViewById(R.id.iv_frame_local);
		remoteFrame= v.findViewById(R.id.iv_frame_remote);

		localRenderer.setOnClickListener(this);
		remoteRenderer.setOnClickListener(this);

		// Renderers are initialized only once; after teardown releases them, a rebind is expected
		// to find them uninitialized.
		if(!localRenderer.isInitialized()){
			// Initialize rendering.
			localRenderer.init(eglBase.getEglBaseContext(), new AHAGlRectDrawer(), new BackgroundResetTask(this));
		}

		if(!remoteRenderer.isInitialized()){
			// Initialize rendering.
			remoteRenderer.init(eglBase.getEglBaseContext(), new AHAGlRectDrawer(), new OverlayCallback(this));
		}

		// Draws the local surface above the remote surface so the PIP stays visible.
		localRenderer.setZOrderMediaOverlay(true);

		final int[] screenWH_MN= AppUtils.getScreenSize(activity);
		// Screen size is measured once here and used for all later drags on this view.
		localRenderer.setOnTouchListener(new PipTouchListener(this, screenWH_MN));

		updateLayout();

		final Uri roomUri= intent.getData();
		final String roomId= intent.getStringExtra("org.appspot.apprtc.ROOMID");

		// Data channel parameters, if enabled.
		PeerConnectionClient.DataChannelParameters dataChannelParameters = null;
		// The data channel is on by default; missing numeric extras become -1 and a missing
		// protocol becomes the empty string.
		if(intent.getBooleanExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", true)){
			final String protocol = intent.hasExtra("org.appspot.apprtc.PROTOCOL") ? intent.getStringExtra("org.appspot.apprtc.PROTOCOL") : "";
			dataChannelParameters = new PeerConnectionClient.DataChannelParameters(intent.getBooleanExtra("org.appspot.apprtc.ORDERED", true),
					intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS_MS", -1),
					intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS", -1),
					protocol,
					intent.getBooleanExtra("org.appspot.apprtc.NEGOTIATED", false),
					intent.getIntExtra("org.appspot.apprtc.ID", -1));
		}
		// Video defaults to on; the two false arguments are fixed, and missing numeric extras
		// become 0.
		peerParameters = new PeerConnectionClient.PeerConnectionParameters(
				intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true),
				false,
				false,
				intent.getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0),
				intent.getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0),
				intent.getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0),
				intent.getIntExtra("org.appspot.apprtc.VIDEO_BITRATE", 0),
				intent.getStringExtra("org.appspot.apprtc.VIDEOCODEC"),
				intent.getBooleanExtra("org.appspot.apprtc.HWCODEC", true),
				intent.getBooleanExtra("org.appspot.apprtc.FLEXFEC", false),
				intent.getIntExtra("org.appspot.apprtc.AUDIO_BITRATE", 0),
				intent.getStringExtra("org.appspot.apprtc.AUDIOCODEC"),
				intent.getBooleanExtra("org.appspot.apprtc.NOAUDIOPROCESSING", false),
				intent.getBooleanExtra("org.appspot.apprtc.AECDUMP", false),
				intent.getBooleanExtra("org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE", false),
				intent.getBooleanExtra("org.appspot.apprtc.OPENSLES", false),
				intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", false),
				intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", false),
				intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", false),
				intent.getBooleanExtra("org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", false),
				intent.getBooleanExtra("org.appspot.apprtc.ENABLE_RTCEVENTLOG", false),
				dataChannelParameters);

		// The factory must exist before onConnectedToRoom calls createPeerConnection.
		peerClient= new PeerConnectionClient(activity.getApplicationContext(), eglBase, peerParameters, this);
		final PeerConnectionFactory.Options options= new PeerConnectionFactory.Options();
		peerClient.createPeerConnectionFactory(options);

		signalingClient= new WebSocketRTCClient(this);

		// Loopback is off, so a real peer is expected in the room.
		roomParameters= new AppRTCClient.RoomConnectionParameters(roomUri.toString(), roomId, false /* loopback */);

		// Connect to the room.
		if(signalingClient !=null){
			callStartTime= System.currentTimeMillis();
			String roomUrl= roomParameters.roomUrl;
			activity.getString(R.string.connecting_to, roomUrl);
			signalingClient.connectToRoom(roomParameters);
			// Create and audio manager that will take care of audio routing,
			// audio modes, audio device enumeration etc.
			audioManager= AppRTCAudioManager.create(activity);
			try{
				AppRTCAudioManager.AudioManagerEvents audioManagerEvents= new AudioSelectionListener(this);
				AudioDeviceSelector audioDeviceSelector= null;
				// An audio device selector is used only for audio-only calls in
				// SoloCallingActivity; other calls start the manager without one.
				if(!(activity instanceof SoloCallingActivity) || callSession.hasLocalVideo){
					// no device selector
				}
				else{
					// for SoloCallingActivity
					audioDeviceSelector= new AudioDeviceSelector(this);
				}
				audioManager.start(audioManagerEvents, audioDeviceSelector);
			}
			catch(NullPointerException ex){
				ex.printStackTrace();
			}
		}
		// Hand the signaling client to the call panel
		callSession.bindSignaling(signalingClient, roomId);

		// Saved type 0 effects set the local shader directly; type 1 effects draw a background
		// into the local frame, and OverlayUpdateListener redraws it once the load succeeds.
		final ArrayList<EffectItem> list= EffectItem.parseList(activity, SessionPrefs.getEffects(activity));
		for(final EffectItem effect: list){
			final int type= effect.getType();
			if(type == 0){
				localRenderer.updateShader(effect.getFilter());
			}
			else if(type ==1){
				effect.setBackground(activity, localFrame, callType==0, new OverlayUpdateListener(this, effect));
			}
		}
	}

	/**
	 * Intentionally has no effect.
	 */
	public final void onGroupLayout(final ViewGroup groupView) {
	}

	/**
	 * Peer effects by type, filled only by updateOverlay and null until the first one arrives.
	 */
	private HashMap<Integer, EffectItem> overlays;
	/**
	 * Blocks the calling thread for 450 ms, then sends the SDP as an offer or an answer according
	 * to the now-available signaling parameters; if the client or the parameters are still
	 * missing, the SDP is dropped.
	 */
	public static void sendDescriptionDelayed(final VideoChatViewHelper parent, final SessionDescription sdp){
		try{
			Thread.sleep(450);
			if(parent.signalingClient !=null && parent.signalingParams !=null){
				if(parent.signalingParams.initiator){
					parent.signalingClient.sendOfferSdp(sdp);
				}
				else{
					parent.signalingClient.sendAnswerSdp(sdp);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Sends a local ICE candidate to the signaling server.
	 */
	@Override
	public final void onIceCandidate(final IceCandidate candidate) {
		if(signalingClient !=null){
			signalingClient.sendLocalIceCandidate(candidate);
		}
	}

	/**
	 * Candidate removals are forwarded only while a signaling client exists.
	 */
	@Override
	public final void onIceCandidatesRemoved(final IceCandidate[] candidates) {
		if(signalingClient !=null){
			signalingClient.sendLocalIceCandidateRemovals(candidates);
		}
	}

	/**
	 * The flag is updated on the UI thread, where the tap handlers read it.
	 */
	@Override
	public final void onIceDisconnected(){
		final Runnable runnable = new Runnable(){
			@Override
			public void run(){
				connected= false;
			}
		};
		activity.runOnUiThread(runnable);
	}

	/**
	 * Marks the call connected and runs the connection setup on the UI thread.
	 */
	@Override
	public final void onIceConnected(){
		final Runnable runnable = new Runnable(){
			@Override
			public final void run(){
				connected= true;
				onConnectionEstablished(VideoChatViewHelper.this);
			}
		};
		final long delta= (System.currentTimeMillis()- callStartTime);
		activity.runOnUiThread(runnable);
	}

	/**
	 * Runs once ICE connects. It skips everything after teardown or a shown error, restores the
	 * default layout, tells the peer about the match, starts the call timer, schedules the timed
	 * UI hints, reports the call start, enables PIP dragging and, for audio-only
	 * SoloCallingActivity calls, routes audio to the earpiece. Any exception, such as an activity
	 * that is not an ActivityHost, is only logged.
	 */
	static void onConnectionEstablished(final VideoChatViewHelper parent){
		final ChatRoomController viewSession= parent.callSession;
		try{
			System.currentTimeMillis();
			if(parent.peerClient==null || parent.errorShown){
				return;
			}
			parent.updateLayout();
			final UserProfile user= viewSession.currentUser;
			final int type= parent.callType;
			final Activity act= parent.activity;
			if(user!= null){
				// The match event carries the session id, the user's saved effects and the app
				// version code; zc is added only for non-random calls.
				final JSONObject obj= new JSONObject();
				obj.put("e", "aha");
				obj.put("k", "matched");
				obj.put("d", viewSession.getSessionId());
				obj.put("h", SessionPrefs.getHiNo(parent.activity));
				final JSONObject sEffect= SessionPrefs.getEffects(parent.activity);
				obj.put("gt", sEffect);
				obj.put("type", 0);
				obj.put("vn", AppUtils.getVersionCode(act));
				if(type!= 0){
					obj.put("zc", AccountSession.zoneCount);
				}
				final JsonRecord jEvent= JsonRecord.wrap(obj);
				parent.signalingClient.sendEvent(jEvent);
			}
			// teardown measures the call duration from this time.
			viewSession.lastEventTime= System.currentTimeMillis();
			final String sid= viewSession.getSessionId();
			final UserProfile peer= viewSession.currentUser;
			// These delayed tasks are cancelled when onPeerConnectionClosed clears the handler.
			parent.uiHandler.postDelayed(new ZanVisibilityRunnable(parent, sid, peer), 10000);

			final String cnyDisplay= (peer==null? null: peer.userId);
			// The mode flag is true for any mode other than 2.
			final boolean modeFlag= SessionPrefs.getMode() != 2;
			final String id_session= viewSession.getSessionId();
			final boolean bRandom= (type==0);
			final PostEventCallback callback= new PostEventCallback();
			// The start request is sent on the executor only when connectivity checks out.
			if(RequestSession.checkConnectivity(act, callback)){
				final Runnable task= new StartCallTask(act, id_session, bRandom, modeFlag, cnyDisplay, callback);
				AccountSession.executor.execute(task);
			}
			parent.pipDragEnabled= true;

			// Only audio-only calls in SoloCallingActivity switch to the earpiece here; the
			// matching device is also stored so toggleAudioDevice flips from it.
			if(!(parent.activity instanceof SoloCallingActivity) || viewSession.hasLocalVideo){
				// nothing to switch
			}
			else{
				// for SoloCallingActivity
				parent.audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
				parent.audioDevice= AppRTCAudioManager.AudioDevice.EARPIECE;
				act.runOnUiThread(new PendingCallTask(parent));
			}
			((ActivityHost)act).onCallConnected();
			final ReportTipTask task= new ReportTipTask(parent);
			parent.uiHandler.postDelayed(task, 5000);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Passes the negation of turnOn, so turnOn true takes the proximity screen-off lock and false
	 * the bright screen lock; runs on the UI thread and only logs failures.
	 */
	public static void applyWakeLock(final VideoChatViewHelper parent, final boolean turnOn){
		final Runnable task= ()->{
			try{
				parent.acquireWakeLock(!turnOn);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		};
		parent.activity.runOnUiThread(task);
	}

	@Override
	public final void onPeerConnectionStatsReady(final StatsReport[] reports){
	}

	/*************************************
	 *
	 *       CALLBACKS
	 *
	 *************************************/
	@Override
	public final void onLocalDescription(final SessionDescription sdp){
		// Sends the local offer or answer according to the initiator flag. Without a signaling
		// client nothing is sent; without signaling parameters the SDP is handed to
		// DeferredSdpTask on the executor.
		final long time= System.currentTimeMillis();
		if(signalingClient!=null){
			if(signalingParams != null){
				Objects.toString(sdp.type);
				if(signalingClient != null){
					if(signalingParams.initiator){
						signalingClient.sendOfferSdp(sdp);
					}
					else{
						signalingClient.sendAnswerSdp(sdp);
					}
				}
			}
			else{
				// signaling parameters not there yet, send later
				AccountSession.executor.execute(new DeferredSdpTask(this, sdp));
			}
		}
		try{
			// A positive maximum bitrate from the intent is applied after every local description.
			if(peerParameters.videoMaxBitrate > 0){
				peerClient.setVideoMaxBitrate(peerParameters.videoMaxBitrate);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public final void onRemoteDescription(final SessionDescription sdp){
		final long time= System.currentTimeMillis();
		// Applies the peer's SDP and, on the answering side, creates the answer; the activity is
		// then told on the UI thread. Errors, including missing signaling parameters, are only
		// logged.
		try{
			if(peerClient ==null){
				return;
			}
			Objects.toString(sdp.type);
			peerClient.setRemoteDescription(sdp);
			if(!signalingParams.initiator) {
				peerClient.createAnswer();
			}
			final Runnable runnable =
					new Runnable(){
						@Override
						public void run() {
							try{
								((ActivityHost)activity).onRemoteDescriptionSet();
							}
							catch(Exception ex){
								ex.printStackTrace();
							}
						}
					};
			activity.runOnUiThread(runnable);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public final void onRemoteIceCandidate(final IceCandidate candidate){
		try{
			// Candidates arriving after teardown are ignored.
			if(peerClient ==null){
				return;
			}
			peerClient.addRemoteIceCandidate(candidate);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public final void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates){
		if(peerClient ==null){
			return;
		}
		peerClient.removeRemoteIceCandidates(candidates);
	}

	@Override
	public final void onPeerConnectionClosed() {
		// A MatchFlipActivity asks for the next match, passing whether dialogs are still enabled.
		if(activity instanceof MatchFlipActivity){
			((MatchFlipActivity)activity).requestNextMatch(dialogEnabled);
		}
		final Handler handler= uiHandler;
		try{
			// Removes every pending task on the shared handler, including the delayed hint tasks
			// from onConnectionEstablished, before dismissing the popups on the same handler.
			handler.removeCallbacksAndMessages(null);
			handler.post(
				new Runnable(){
					@Override
					public final void run(){
						for(final PopupWindow w: popupWindows){
							try{
								w.dismiss();
							}
							catch(Exception ex){
								ex.printStackTrace();
							}
						}
						popupWindows.clear();
					}
				});
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public final void onPeerConnectionError(final String description) {
		// For random calls the activity moves to the next match with reason 3 unless dialogs are
		// disabled; other call types hand the message to DispatchRunner on the UI thread.
		if(callType==0){
			if(dialogEnabled){
				final Runnable runnable = new //
				Runnable(){
					@Override
					public void run(){
						try{
							((MatchFlipActivity)activity).autoNext(3, description);
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}
				};
				activity.runOnUiThread(runnable);
			}
		}
		else{
			activity.runOnUiThread(new DispatchRunner(2, this, description));
		}
	}

	@Override
	public final void onConnectedToRoom(final AppRTCClient.SignalingParameters aParams){
		try{
			// Errors while starting the connection are only logged, so a failed camera or SDP step
			// does not end the call here.
			startPeerConnection(aParams);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public final void onWebSocketMessage(final String type, final JSONObject source){
		// Room messages are passed through to the session unchanged.
		callSession.onSignalEvent(type, source);
	}

	@Override
	public final void onChannelError(final String description) {
		// Same pattern as onPeerConnectionError, with reason 2 for random calls.
		if(callType== 0){
			if(dialogEnabled){
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						((MatchFlipActivity)activity).autoNext(2, description);
					}
				});
			}
		}
		else{
			activity.runOnUiThread(new DispatchRunner(2, this, description));
		}
	}

	@Override
	public final void onChannelClose(){
		final Runnable runnable = new Runnable(){
			@Override
			public final void run(){
				// A closed channel ends a non-random call through hangUp and moves a random call
				// on with reason 1.
				if(callType==0){
					if(dialogEnabled){
						((MatchFlipActivity)activity).autoNext(1, null);
					}
				}
				else{
					hangUp();
				}
			}
		};
		activity.runOnUiThread(runnable);
	}

	/**
	 * Shows at most one error per helper. With dialogs disabled it hangs up at once; otherwise it
	 * shows a dialog that cannot be dismissed except through its OK button, handled by
	 * ChannelErrorListener. A failure to show the dialog is ignored.
	 */
	public static void showChannelError(final VideoChatViewHelper parent, final String msg){
		if(!parent.errorShown){
			parent.errorShown= true;
			final Context ctx = parent.activity;
			if(!parent.dialogEnabled){
				parent.hangUp();
				return;
			}
			try{
				final AlertDialog dlg = new AlertDialog.Builder(ctx) //
						.setTitle(ctx.getText(R.string.channel_error_title)) //
						.setMessage(msg) //
						.setCancelable(false) //
						.setNeutralButton(R.string.ok, new ChannelErrorListener(parent)).create();
				dlg.show();
			}
			catch(Exception ex){
				// the dialog could not be shown
			}
		}
	}

	// CallFragment.OnCallEvents interface implementation.
	@Override
	public final void onCallHangUp(){
		hangUp();
	}

	@Override
	public final void onCameraSwitch(){
		if(peerClient !=null){
			// ShowTask applies the result on the UI thread; switch errors are ignored.
			peerClient.switchCamera(new ShowTask(this));
		}
	}

	@Override
	public final boolean onToggleMic(){
		// The mic state flips only while a peer connection exists; the returned value is the state
		// after the call.
		if(peerClient !=null){
			micEnabled= !micEnabled;
			peerClient.setAudioEnabled(micEnabled);
		}
		return micEnabled;
	}

	@Override
	public final void onVideoScalingSwitch(final RendererCommon.ScalingType scalingType) {
		// The new scaling applies to the full-screen view; the PIP keeps aspect-fit.
		this.scalingType= scalingType;
		updateLayout();
	}

	@Override
	public final void onCaptureFormatChange(final int width, final int height, final int framerate){
		if(peerClient !=null){
			peerClient.changeCaptureFormat(width, height, framerate);
		}
	}

	/*************************************
	 *
	 *     View.OnClickListener
	 *
	 *************************************/
	@Override
	public final void onClick(final View v){
		// Taps on the full-screen view close open panels or toggle the bottom bar and chat; taps
		// on the PIP swap the two streams.
		final int id= v.getId();
		if(id == R.id.remote_video_view){
			// An open filter popup takes the tap on its own; nothing else reacts until the call is
			// connected.
			if(callSession.isFilterShowing()){
				callSession.dismissFilterPopup();
				return;
			}
			if(!connected){
				return;
			}
			final ChatRoomController session= callSession;
			if(session.chatInputHelper != null){
				// With the smiley panel open, one tap closes it together with the keyboard, chat
				// and bottom layout.
				if(session.chatInputHelper.isPanelVisible()){  //////// SmileyPanel
					session.chatInputHelper.togglePanel(); // smileys, hide!
					AppUtils.hideKeyboard(activity, session.chatInput);
					session.toggleChatView();      //   chat window, hide !
					final boolean bottomVisible= toggleBottomLayout();  // bottom layout, hide !
					return;
				}
				else if(session.isChatVisible()){ ////////// chat view (ListView)
					session.toggleChatView();      //       chat window, hide !
					final boolean bottomVisible= toggleBottomLayout();  // bottom layout, hide !
					AppUtils.hideKeyboard(activity, session.chatInput);
					return;
				}
			}

			// Otherwise the chat follows the bottom layout: shown with it, hiding the extra bar,
			// and hidden with it.
			final boolean bottomVisible= toggleBottomLayout(); //     show or hide bottom layout!
			if(bottomVisible){
				if(session.chatView != null){
					if(!session.isChatVisible()){//    show Chat View ?
						session.toggleChatView();
						if(session.isExtraBarVisible()) {
							session.toggleExtraBar();
						}
					}
				}
			}
			else if(session.chatView != null){
				if(session.isChatVisible()){ //   hide Chat View ?
					session.toggleChatView();
				}
			}
		}
		else if(id == R.id.local_video_view){
			// Swapping needs a connected call with local video and both renderers present.
			if(!connected){
				return;
			}
			else if(!callSession.hasLocalVideo){
				return;
			}
			else if(localRenderer==null || remoteRenderer==null){
				return;
			}
			// swap the local and the remote views
			swapped= !swapped;
			// Each proxy is pointed at the other renderer, so frames switch views without touching
			// the peer connection.
			final AHASurfaceViewRenderer new_remote= swapped?remoteRenderer: localRenderer;
			remoteSink.setTarget(new_remote);
			final AHASurfaceViewRenderer new_local= swapped?localRenderer: remoteRenderer;
			localSink.setTarget(new_local);
			localRenderer.setMirror(!swapped);
			remoteRenderer.setMirror(swapped);
			updateMirror();

			// Each renderer's shader is moved to the other, so an effect stays with its stream
			// after the swap.
			final ShaderEffect aRemote= remoteRenderer.getCurrentEffect();
			final ShaderEffect aLocal= localRenderer.getCurrentEffect();
			localRenderer.updateShader(aRemote);
			remoteRenderer.updateShader(aLocal);
			// Redraws both image backgrounds for the new layout.
			postViewUpdate(true, true, true);
		} // end R.id.local_video_view
	}

	/**
	 * These static accessors give the helper classes in this package access to private state; they
	 * return live fields, not copies.
	 */
	static boolean isSwapped(final VideoChatViewHelper parent){
		return parent.swapped;
	}

	static PercentFrameLayout getLocalLayout(final VideoChatViewHelper parent){
		return parent.localLayout;
	}

	static int getCallType(final VideoChatViewHelper parent){
		return parent.callType;
	}

	static Activity getActivity(final VideoChatViewHelper parent){
		return parent.activity;
	}

	static ViewGroup getLocalFrame(final VideoChatViewHelper parent){
		return parent.localFrame;
	}

	static ViewGroup getRemoteFrame(final VideoChatViewHelper parent){
		return parent.remoteFrame;
	}

	static ArrayList<PopupWindow> getPopupWindows(final VideoChatViewHelper parent){
		return parent.popupWindows;
	}

	static Handler getUiHandler(final VideoChatViewHelper parent){
		return parent.uiHandler;
	}

	static ChatRoomController getCallSession(final VideoChatViewHelper parent){
		return parent.callSession;
	}

	static HashMap<Integer, EffectItem> getOverlays(final VideoChatViewHelper parent){
		return parent.overlays;
	}

	static PercentFrameLayout getRemoteLayout(final VideoChatViewHelper parent){
		return parent.remoteLayout;
	}

	static AppRTCAudioManager.AudioDevice getAudioDevice(final VideoChatViewHelper parent){
		return parent.audioDevice;
	}

	static void setAudioDevice(final VideoChatViewHelper parent, final AppRTCAudioManager.AudioDevice device){
		parent.audioDevice= device;
	}

	/**
	 * Renderer events of the local view: after the first frame the effects are refreshed and the
	 * view's background is cleared.
	 */
	static final class BackgroundResetTask implements RendererCommon.RendererEvents{
		final VideoChatViewHelper this$0;
		BackgroundResetTask(final VideoChatViewHelper outer){
			this$0= outer;
		}
		@Override
		public final void onFirstFrameRendered(){
			// The user's background is refreshed after the first frame; the later step is skipped
			// if teardown released the renderer meanwhile.
			this$0.postViewUpdate(true, false, true);
			if(this$0.localRenderer ==null){
				return;
			}
			this$0.localRenderer.post(new UiTaskRunner(this, 2));
		}
		@Override
		public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

		}
	}

	/**
	 * Renderer events of the remote view: after the first frame the background is refreshed and
	 * the view's background is cleared.
	 */
	static final class OverlayCallback implements RendererCommon.RendererEvents{
		final VideoChatViewHelper outer;
		OverlayCallback(final VideoChatViewHelper outer){
			this.outer= outer;
		}
		@Override
		public final void onFirstFrameRendered(){
			// Refreshes the peer's background after the first frame, unless teardown released the
			// renderer meanwhile.
			outer.postViewUpdate(false, true, true);
			if(outer.remoteRenderer ==null){
				return;
			}
			outer.remoteRenderer.post(new TaskRunnable2(this, 1));
		}
		@Override
		public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

		}
	}

	/**
	 * The camera switch result is applied on the UI thread, and switch errors are ignored.
	 */
	static final class ShowTask implements CameraVideoCapturer.CameraSwitchHandler{
		final VideoChatViewHelper this$0;
		ShowTask(final VideoChatViewHelper outer){
			this$0= outer;
		}
		@Override
		public final void onCameraSwitchDone(final boolean isFront){
			// The switch result arrives off the UI thread and is handed to ToggleTask on it.
			getActivity(this$0).runOnUiThread(new ToggleTask(this, isFront));
		}
		@Override
		public final void onCameraSwitchError(final String msg){}
	}

	static void setConnected(final VideoChatViewHelper parent, final boolean connected){
		parent.connected= connected;
	}

	static void setFrontCamera(final VideoChatViewHelper parent, final boolean frontCamera){
		parent.frontCamera= frontCamera;
	}

	static void requestViewUpdate(final VideoChatViewHelper parent, final boolean effects, final boolean background,
					final boolean postHandler){
		parent.postViewUpdate(effects, background, postHandler);
	}

	static void refreshMirror(final VideoChatViewHelper parent){
		parent.updateMirror();
	}

	/**
	 * Lets frames from the peer connection be retargeted to either renderer. The synchronized
	 * methods keep a retarget and a frame delivery from overlapping; with no target, frames are
	 * dropped.
	 */
	private static final class VideoSinkProxy implements VideoSink{
		private VideoSink target;
		public final synchronized void setTarget(final AHASurfaceViewRenderer vSink){
			target= vSink;
		}
		@Override
		public final synchronized void onFrame(final VideoFrame videoFrame){
			if(target== null){
				return;
			}
			target.onFrame(videoFrame);
		}
	}	//////////////// end class VideoSinkProxy

	/**
	 * Shows a transparent popup with the gift hint at the top-right of the anchor's window, 2 dp
	 * from the edge and 100 dp down, and dismisses it after 8 seconds. It is not added to
	 * popupWindows.
	 */
	public static void showGiftHint(final Activity activity, final View anchor){
		final PopupWindow popupWindow= new PopupWindow(activity);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		final TextView textView= new TextView(activity);
		textView.setBackgroundResource(R.drawable.hint_bubble_top_right);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(R.string.send_gift_hint);
		textView.setTextColor(Color.WHITE);

		final LinearLayout layout_main= new LinearLayout(activity);
		final LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,//
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout_main.setOrientation(LinearLayout.VERTICAL);
		layout_main.addView(textView, param);
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(layout_main);
		int xyd= AppUtils.dpToPx(activity, 2);
		final int miy= 100;
		popupWindow.showAtLocation(anchor, Gravity.TOP|Gravity.RIGHT, xyd, AppUtils.dpToPx(activity, miy));
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){
				try{
					popupWindow.dismiss();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}, 8000);
	}

	/**
	 * Same bubble style at the top-left, with the vertical margin in pixels given by the caller;
	 * there is no timed dismissal, so the caller must dismiss the returned window.
	 */
	public static PopupWindow showReportHint(final Activity activity, final View anchor, final int marginY){
		final PopupWindow popupWindow= new PopupWindow(activity);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		final TextView textView= new TextView(activity);
		textView.setBackgroundResource(R.drawable.hint_bubble_top_left);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(R.string.report_hint);
		textView.setTextColor(Color.WHITE);

		final LinearLayout layout_main= new LinearLayout(activity);
		final LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,//
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout_main.setOrientation(LinearLayout.VERTICAL);
		layout_main.addView(textView, param);
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(layout_main);
		int xyd= AppUtils.dpToPx(activity, 2);
		popupWindow.showAtLocation(anchor, Gravity.TOP|Gravity.LEFT, xyd, marginY);
		return popupWindow;
	}
}
