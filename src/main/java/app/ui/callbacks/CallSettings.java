/*
 * Reads call preferences into a launch intent and lets only one match request run at a time.
 * requestCall checks network and login, sets the pending flag and runs a CallRunnable. Its
 * MatchResponseCallback later calls startCallActivity, which adds peer extras and passes the
 * intent to startCallWithIntent. That method copies every media preference into extras, then
 * starts the call screen or re-initialises a MatchFlipActivity in place. The pending flag links
 * these steps and is cleared only by clearPending.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import com.melrabex.chatroulette.request.RequestSession;

import app.billing.AppUtils;

import app.api.EndCallRequest;

import app.chat.request.CallRunnable;

import app.chatutil.PushHandler;
import app.chatutil.ServerUrls;
import app.chatutil.SessionPrefs;

import app.effect.ProfileInfo;
import app.effect.UserProfile;

import live.alohanow.MainActivity;
import live.alohanow.MatchFlipActivity;
import live.alohanow.R;
import live.alohanow.SoloCallingActivity;

public final class CallSettings {
	/**
	 * Set by requestCall and reset only by clearPending. It blocks a second request, and it lets a
	 * type 0 match result on MainActivity go ahead instead of being ended.
	 */
	private boolean pending = false;
	/**
	 * Assigned only by constructors called with store true, so the last such object wins;
	 * getInstance returns null before any has been built.
	 */
	private static CallSettings instance;
	private SharedPreferences sharedPref;
	/**
	 * These preference keys are resolved once from string resources in the constructor and used as
	 * sharedPref keys in startCallWithIntent.
	 */
	private String keyprefCamera2;
	private String keyprefResolution;
	private String keyprefFps;
	private String keyprefCaptureQuality;
	private String keyprefVideoBitrateType;
	private String keyprefVideoBitrateValue;
	private String keyprefVideoCodec;
	private String keyprefHwCodec;
	private String keyprefCaptureToTexture;
	private String keyprefAudioBitrateType;
	private String keyprefAudioBitrateValue;
	private String keyprefAudioCodec;
	private String keyprefNoAudioProcessing;
	private String keyprefAecDump;
	private String keyprefOpenSLES;
	private String keyprefDisableBuiltInAec;
	private String keyprefDisableBuiltInAgc;
	private String keyprefDisableBuiltInNs;
	private String keyprefEnableLevelControl;
	private String keyprefDisplayHud;
	private String keyprefTracing;

	public CallSettings(Activity activity, boolean store) {
		// With readAgain false, the XML defaults are written only if they have never been applied,
		// so user changes survive; each read below still passes its own resource default as a
		// fallback.
		PreferenceManager.setDefaultValues(activity, R.xml.preferences, false);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		activity.getString(R.string.pref_videocall_key);
		keyprefCamera2 = activity.getString(R.string.pref_camera2_key);
		keyprefResolution = activity.getString(R.string.pref_resolution_key);
		keyprefFps = activity.getString(R.string.pref_fps_key);
		keyprefCaptureQuality = activity.getString(R.string.pref_capturequalityslider_key);
		keyprefVideoBitrateType = activity.getString(R.string.pref_startvideobitrate_key);
		keyprefVideoBitrateValue = activity.getString(R.string.pref_startvideobitratevalue_key);
		keyprefVideoCodec = activity.getString(R.string.pref_videocodec_key);
		keyprefHwCodec = activity.getString(R.string.pref_hwcodec_key);
		keyprefCaptureToTexture = activity.getString(R.string.pref_capturetotexture_key);
		keyprefAudioBitrateType = activity.getString(R.string.pref_startaudiobitrate_key);
		keyprefAudioBitrateValue = activity.getString(R.string.pref_startaudiobitratevalue_key);
		keyprefAudioCodec = activity.getString(R.string.pref_audiocodec_key);
		keyprefNoAudioProcessing = activity.getString(R.string.pref_noaudioprocessing_key);
		keyprefAecDump = activity.getString(R.string.pref_aecdump_key);
		keyprefOpenSLES = activity.getString(R.string.pref_opensles_key);
		keyprefDisableBuiltInAec = activity.getString(R.string.pref_disable_built_in_aec_key);
		keyprefDisableBuiltInAgc = activity.getString(R.string.pref_disable_built_in_agc_key);
		keyprefDisableBuiltInNs = activity.getString(R.string.pref_disable_built_in_ns_key);
		keyprefEnableLevelControl = activity.getString(R.string.pref_enable_level_control_key);
		keyprefDisplayHud = activity.getString(R.string.pref_displayhud_key);
		keyprefTracing = activity.getString(R.string.pref_tracing_key);
		activity.getString(R.string.pref_room_server_url_key);
		if(store) {
			instance = this;
		}
	}

	public static CallSettings getInstance() {
		return instance;
	}

	/**
	 * Copies each call preference into extras on the given intent, then dispatches it. For
	 * requestType 0, a MatchFlipActivity gets the intent set and calls initSession on itself,
	 * while any other activity starts the intent for result with request code 1. In both of those
	 * cases, a finishing or destroyed activity ends the room with EndCallRequest instead. Any
	 * other requestType always starts the intent with request code 2 and skips that liveness
	 * check.
	 */
	public final void startCallWithIntent(Activity activity, String roomId, int requestType, boolean isVideoCall, Uri callInfo, Intent intent) {
		// Get room server endpoint.
		String roomUrl = ServerUrls.euServerUrl;

		// Video call enabled flag.
		boolean videoCallEnabled = isVideoCall;

		// Use Camera2 option.
		boolean useCamera2 = sharedPref.getBoolean(keyprefCamera2, Boolean.valueOf(activity.getString(R.string.pref_camera2_default)));

		// Get video resolution from settings.
		int videoWidth = 0;
		int videoHeight = 0;

		String resolution = sharedPref.getString(keyprefResolution, activity.getString(R.string.pref_resolution_default));
		// The regex splits on runs of spaces and lowercase x, so "1280 x 720" becomes ["1280",
		// "720"], giving 1280 by 720. Any other part count, or a part that is not a number, leaves
		// both sizes at 0.
		String[] dimensions = resolution.split("[ x]+");
		if(dimensions.length == 2) {
			try {
				videoWidth = Integer.parseInt(dimensions[0]);
				videoHeight = Integer.parseInt(dimensions[1]);
			} catch(NumberFormatException e) {
				videoWidth = 0;
				videoHeight = 0;
			}
		}

		// Get camera fps from settings.
		int cameraFps = 0;
		String fps = sharedPref.getString(keyprefFps, activity.getString(R.string.pref_fps_default));
		// The fps value uses the same split: a stored "30 fps" gives ["30", "fps"] and a rate of
		// 30, while a value with no second part leaves it at 0.
		String[] fpsValues = fps.split("[ x]+");
		if(fpsValues.length == 2) {
			try {
				cameraFps = Integer.parseInt(fpsValues[0]);
			} catch(NumberFormatException e) {
				cameraFps = 0;
			}
		}

		// Check capture quality slider flag.
		boolean captureQualitySlider = sharedPref.getBoolean(keyprefCaptureQuality, Boolean.valueOf(activity.getString(R.string.pref_capturequalityslider_default)));

		// Get video and audio start bitrate.
		int videoStartBitrate = 0;
		String bitrateTypeDefault = activity.getString(R.string.pref_startvideobitrate_default);
		String bitrateType = sharedPref.getString(keyprefVideoBitrateType, bitrateTypeDefault);
		// A custom value is read only when the bitrate type differs from its default; otherwise 0
		// is sent. The parse has no catch, so the value must be a decimal integer or
		// NumberFormatException leaves the method before any extra is written.
		if(!bitrateType.equals(bitrateTypeDefault)) {
			String bitrateValue = sharedPref.getString(keyprefVideoBitrateValue, activity.getString(R.string.pref_startvideobitratevalue_default));
			videoStartBitrate = Integer.parseInt(bitrateValue);
		}

		int audioStartBitrate = 0;
		bitrateTypeDefault = activity.getString(R.string.pref_startaudiobitrate_default);
		bitrateType = sharedPref.getString(keyprefAudioBitrateType, bitrateTypeDefault);
		if(!bitrateType.equals(bitrateTypeDefault)) {
			String bitrateValue = sharedPref.getString(keyprefAudioBitrateValue, activity.getString(R.string.pref_startaudiobitratevalue_default));
			audioStartBitrate = Integer.parseInt(bitrateValue);
		}

		// Check statistics display option.
		boolean displayHud = sharedPref.getBoolean(keyprefDisplayHud, Boolean.valueOf(activity.getString(R.string.pref_displayhud_default)));

		boolean tracing = sharedPref.getBoolean(keyprefTracing, Boolean.valueOf(activity.getString(R.string.pref_tracing_default)));

		// Check Disable Audio Processing flag.
		boolean noAudioProcessing = sharedPref.getBoolean(keyprefNoAudioProcessing, Boolean.valueOf(activity.getString(R.string.pref_noaudioprocessing_default)));

		// Check AEC dump flag.
		boolean aecDump = sharedPref.getBoolean(keyprefAecDump, Boolean.valueOf(activity.getString(R.string.pref_aecdump_default)));

		// Get video codec preference.
		String videoCodec = sharedPref.getString(keyprefVideoCodec, activity.getString(R.string.pref_videocodec_default));

		// Check hardware codec flag.
		boolean hwCodec = sharedPref.getBoolean(keyprefHwCodec, Boolean.valueOf(activity.getString(R.string.pref_hwcodec_default)));

		// Check Capture to texture.
		boolean captureToTexture = sharedPref.getBoolean(keyprefCaptureToTexture, Boolean.valueOf(activity.getString(R.string.pref_capturetotexture_default)));

		// Check Disable built-in AEC flag.
		boolean disableBuiltInAEC = sharedPref.getBoolean(keyprefDisableBuiltInAec, Boolean.valueOf(activity.getString(R.string.pref_disable_built_in_aec_default)));

		// Check Disable built-in AGC flag.
		boolean disableBuiltInAGC = sharedPref.getBoolean(keyprefDisableBuiltInAgc, Boolean.valueOf(activity.getString(R.string.pref_disable_built_in_agc_default)));

		// Check Disable built-in NS flag.
		boolean disableBuiltInNS = sharedPref.getBoolean(this.keyprefDisableBuiltInNs, Boolean.valueOf(activity.getString(R.string.pref_disable_built_in_ns_default)));

		// Read level control flag; the value is not used.
		sharedPref.getBoolean(this.keyprefEnableLevelControl, Boolean.valueOf(activity.getString(R.string.pref_enable_level_control_key)));

		// Get audio codec preference.
		String audioCodec = sharedPref.getString(keyprefAudioCodec, activity.getString(R.string.pref_audiocodec_default));

		// Check OpenSL ES enabled flag.
		boolean useOpenSLES = sharedPref.getBoolean(keyprefOpenSLES, Boolean.valueOf(activity.getString(R.string.pref_opensles_default)));

		// The data URI is the fixed server URL from ServerUrls, whatever the roomId.
		intent.setData(Uri.parse(roomUrl));

		intent.putExtra("org.appspot.apprtc.ROOMID", roomId);
		intent.putExtra("org.appspot.apprtc.LOOPBACK", false);
		intent.putExtra("org.appspot.apprtc.VIDEO_CALL", videoCallEnabled);
		intent.putExtra("org.appspot.apprtc.CAMERA2", useCamera2);
		intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", videoWidth);
		intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", videoHeight);
		intent.putExtra("org.appspot.apprtc.VIDEO_FPS", cameraFps);
		intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", captureQualitySlider);
		intent.putExtra("org.appspot.apprtc.VIDEO_BITRATE", videoStartBitrate);
		intent.putExtra("org.appspot.apprtc.VIDEOCODEC", videoCodec);
		intent.putExtra("org.appspot.apprtc.HWCODEC", hwCodec);
		intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", captureToTexture);
		intent.putExtra("org.appspot.apprtc.NOAUDIOPROCESSING", noAudioProcessing);
		intent.putExtra("org.appspot.apprtc.AECDUMP", aecDump);
		intent.putExtra("org.appspot.apprtc.OPENSLES", useOpenSLES);
		intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
		intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", disableBuiltInAGC);
		intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", disableBuiltInNS);
		intent.putExtra("org.appspot.apprtc.AUDIO_BITRATE", audioStartBitrate);
		intent.putExtra("org.appspot.apprtc.AUDIOCODEC", audioCodec);
		intent.putExtra("org.appspot.apprtc.DISPLAY_HUD", displayHud);
		intent.putExtra("org.appspot.apprtc.TRACING", tracing);
		intent.putExtra("org.appspot.apprtc.CMDLINE", false);
		intent.putExtra("org.appspot.apprtc.RUNTIME", 0);

		intent.putExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", false);

		// The request type, and callInfo as a string when it is non-null, are added under the
		// app's own keys next to the media extras.
		intent.putExtra("live.aha.dt2", requestType);
		if(callInfo != null) {
			intent.putExtra("live.aha.dt3", callInfo.toString());
		}
		if(requestType == 0) {
			if(activity instanceof MatchFlipActivity) {
				// setIntent runs before the liveness check, so the activity's current intent
				// reflects this call even when the room is ended instead.
				activity.setIntent(intent);
				if(activity.isFinishing() || activity.isDestroyed()) {
					EndCallRequest.send(activity, roomId, 0, false, null);
				} else {
					final MatchFlipActivity mf = (MatchFlipActivity) activity;
					mf.initSession(intent);
				}
			} else {
				if(activity.isFinishing() || activity.isDestroyed()) {
					EndCallRequest.send(activity, roomId, 0, false, null);
				} else {
					activity.startActivityForResult(intent, 1);
				}
			}
		} else {
			activity.startActivityForResult(intent, 2);
		}
	}

	/**
	 * Targets MatchFlipActivity for requestType 0 and SoloCallingActivity otherwise. When peerInfo
	 * is present, it adds the peer's user id, timestamp and enabled flag, and caches the user in
	 * AccountSession.userCache if ChatManager has no record of it. A non-empty int array from
	 * PushHandler is added as well. A type 0 call on MainActivity proceeds only while pending is
	 * set; otherwise the room is ended. pending is not cleared here.
	 */
	public final void startCallActivity(int requestType, Activity activity, Uri callInfo, ProfileInfo peerInfo, String roomId, boolean isVideoCall) {
		final Intent intent = new Intent(activity, requestType == 0 ? MatchFlipActivity.class : SoloCallingActivity.class);
		if(peerInfo != null) {
			String remoteId = peerInfo.getUser().userId;
			intent.putExtra("live.aha.dt", remoteId);
			UserProfile p = ChatManager.findUser(activity, remoteId);
			if(p == null) {
				AccountSession.userCache.put(remoteId, peerInfo.getUser());
			}
		}

		int[] p = PushHandler.parseIntArray(peerInfo);
		if(p != null && p.length > 0) {
			intent.putExtra("live.aha.dt4", p);
		}
		if(peerInfo != null) {
			intent.putExtra("live.aha.dt5", peerInfo.timestamp);
			intent.putExtra("live.aha.dt6", peerInfo.enabled);
		}
		if(requestType == 0 && activity instanceof MainActivity) {
			if(this.pending) {
				this.startCallWithIntent(activity, roomId, requestType, isVideoCall, callInfo, intent);
			} else {
				EndCallRequest.send(activity, roomId, 0, false, null);
			}
		} else {
			this.startCallWithIntent(activity, roomId, requestType, isVideoCall, callInfo, intent);
		}
	}

	/**
	 * Lets the next requestCall send a new request; a type 0 match result that arrives on
	 * MainActivity afterwards is then ended rather than started.
	 */
	public final void clearPending() {
		this.pending = false;
	}

	/**
	 * When a non-default mode is set but the account has fewer than 8 points, the mode is forced
	 * to 2 before mode, region and the card flag are read, so the request uses the adjusted
	 * values. Missing network or login only shows a toast.
	 */
	public final void requestCall(MainActivity activity) {
		if(SessionPrefs.isNotDefaultMode() && (AccountSession.getPoints() < 8)) {
			SessionPrefs.setMode(2);
		}
		final int mode = SessionPrefs.getMode();
		final String region = SessionPrefs.getRegion(activity);
		final boolean card = SessionPrefs.isNotDefaultMode();
		if(!AppUtils.isNetworkConnected(activity)) {
			AppUtils.showShortToast(R.string.error_network_not_available, activity);
		} else if(!AccountSession.isLoggedIn()) {
			AppUtils.showShortToast(R.string.error_not_connected, activity);
		} else {
			// Ignored while a request is pending. pending is set before the connectivity check, so
			// it stays set even when checkConnectivity returns false and no CallRunnable is
			// queued.
			if(!this.pending) {
				this.pending = true;
				final MatchResponseCallback callback = new MatchResponseCallback(this, activity);
				if(RequestSession.checkConnectivity(activity, callback)) {
					// The result comes back through MatchResponseCallback, which calls
					// startCallActivity with request type 0 on success.
					AccountSession.executor.execute(new CallRunnable(activity, mode, region, card, callback));
				}
			}
		}
	}
}
