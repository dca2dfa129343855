/*
 * Wraps one RtcEngine for a voice chat room and keeps engine state, a background handler thread
 * and a background-music mixer together in a lazily created singleton. initEngine must run before
 * joinChannel, because the queued join returns early while the engine is null. Joins, leaves and
 * most mixer changes are posted to one HandlerThread, so they run one at a time in the order they
 * were posted. Engine events arrive in RtcCallback, which reports presence, mute and speaking to
 * the registered VoiceStateListener and passes mixing and file-info results to AudioMixer on that
 * thread. AudioMixer publishes its last state pair through LiveData for observers.
 */
package com.dorraro.voice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import app.chatroom.DelayedRoomRunnable;
import app.chatroom.ErrorCodeMatcher;
import app.chatroom.ResultRunnable;
import app.chatroom.RoomActivityRunnable;
import app.chatroom.RoomDataManager;
import app.chatroom.ChatRoomAction;

import model.UserInfo2;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;

import java.util.HashMap;

/**
 * 语聊房 声网WRAPPER
 */
public final class AgoraRtcManager {
    /**
     * Built once by getInstance; the static reference keeps the manager, its engine and its
     * handler thread reachable for the life of the process.
     */
    private static AgoraRtcManager instance;
    /**
     * Handler on the RoomRtcHandler thread; flag checks, joins, leaves and mixer state changes
     * posted here run one at a time in posting order, except tasks posted with a delay.
     */
    private final Handler handler;
    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * keep an Activity alive.
     */
    private Context appContext;
    private final String tag = AgoraRtcManager.class.getSimpleName();
    private RtcEngine rtcEngine;
    private VoiceStateListener voiceStateListener;
    /**
     * Inner-class instance that reaches rtcEngine and handler through this manager.
     */
    private final AudioMixer audioMixer;

    /**是否正在加入声网频道*/
    public boolean joining = false;

    /**是否加入了声网频道*/
    public boolean joined = false;

    /**uid*/
    private int localUid;

    /**
     * The outer null test skips the lock once an instance exists; the inner test stops two threads
     * that both saw null from each building a manager. Later calls ignore their context argument.
     */
    public static AgoraRtcManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AgoraRtcManager.class) {
                if (instance == null) {
                    instance = new AgoraRtcManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The thread must be started before getLooper is called. Otherwise there is no looper to build
     * the Handler on.
     */
    private AgoraRtcManager(Context context) {
        this.appContext = context.getApplicationContext();
        HandlerThread handlerThread = new HandlerThread("RoomRtcHandler");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.audioMixer = new AudioMixer();
    }

    public AudioMixer getAudioMixer() {
        return audioMixer;
    }

    public void setVoiceStateListener(VoiceStateListener listener) {
        this.voiceStateListener = listener;
    }

    /**
     * Creates the engine only once, but reapplies the broadcast profile, audio profile and volume
     * indication on every call. If create throws, the trace is printed and rtcEngine stays null,
     * so every engine-guarded method that follows does nothing.
     */
    public void initEngine() {
        if (rtcEngine == null) {
            try {
                rtcEngine = RtcEngine.create(appContext, "YOUR_AGORA_APP_ID", eventHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (rtcEngine != null) {
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            rtcEngine.setAudioProfile(4, 8);
            // Asks for volume reports every 500 ms with smoothing 3 and without local voice
            // detection. These reports drive onAudioVolumeIndication.
            rtcEngine.enableAudioVolumeIndication(500, 3, false);
        }
    }

    /**
     * The checks run on the handler thread, so a join posted after a leave sees the flags that the
     * leave cleared. A call made while the engine is missing, or while already joined or joining,
     * is dropped and not queued.
     */
    public void joinChannel(final int uid, final String channelName, final String token) {
        handler.post(() -> {
            if (rtcEngine == null || joined || joining) {
                return;
            }
            rtcEngine.joinChannel(token, channelName, null, uid);
            // The engine call and the flag change happen in the same handler task, so no other
            // queued join can run between them.
            joining = true;
        });
    }

    /**
     * The flags are checked on the handler thread, after any queued join. The actual teardown is
     * posted to the handler thread.
     */
    public void leaveChannel() {
        handler.post(() -> {
            if (!joined && !joining) {
                return;
            }
            if (rtcEngine == null) {
                return;
            }
            // Switches to audience first, while joined is still true. setClientRole acts only
            // while joined, so this step is skipped when the channel is still only joining.
            setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
            if (voiceStateListener != null) {
                // Reports the user as absent before the flags are cleared; the uid comes from
                // RoomDataManager, not from localUid.
                voiceStateListener.onUserPresenceChanged(RoomDataManager.getUid(RoomDataManager.currentIconKey), false);
            }
            // Both flags are cleared before the engine leaves, so a join posted after this task is
            // not rejected as a duplicate.
            joined = false;
            joining = false;
            // Saves the playback position and stops mixing while still in the channel, so
            // resumeMixing can later restart the track from that point.
            audioMixer.saveMixingPosition();
            rtcEngine.leaveChannel();
        });
    }

    public void muteAllRemoteAudio(boolean mute) {
        if (rtcEngine != null) {
            rtcEngine.muteAllRemoteAudioStreams(mute);
        }
    }

    /**
     * The engine mute takes effect at once, but the mixer update is queued on the handler. The
     * listener hears about localUid even when there is no engine.
     */
    public void muteLocalAudio(boolean mute) {
        if (rtcEngine != null) {
            rtcEngine.muteLocalAudioStream(mute);
            handler.post(() -> audioMixer.setMicMuted(mute));
        }
        if (voiceStateListener != null) {
            voiceStateListener.onUserMuteChanged(localUid, mute);
        }
    }

    /**
     * Applied only while joined. The broadcaster role passes true to onRoleChanged, which restarts
     * mixing. Any other role passes false, which saves the position and stops mixing.
     */
    public void setClientRole(int role) {
        if (rtcEngine != null && joined) {
            rtcEngine.setClientRole(role);
            boolean broadcaster = role == IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER;
            handler.post(() -> audioMixer.onRoleChanged(broadcaster));
        }
    }

    /**
     * Always starts from position 0. The first argument is stored as the track name sent out in
     * mixingStateLiveData, and the second is the file path that is played.
     */
    public void startAudioMixing2(String bgmVolumeStr, String filePathForMixing) {
        if (rtcEngine != null) {
            audioMixer.startMixing(0, bgmVolumeStr, filePathForMixing);
        }
    }

    /**
     * Does nothing without an engine; otherwise the stop is queued on the handler through the
     * mixer.
     */
    public void stopAudioMixing2() {
        if (rtcEngine != null) {
            audioMixer.stopMixingAsync();
        }
    }

    /**
     * Created when the manager is built, before initEngine hands it to RtcEngine.create.
     */
    private final RtcCallback eventHandler = new RtcCallback();

    /**
     * Engine callbacks arrive on the engine's own thread, so mixer changes and leave cleanup are
     * passed to the handler thread and not applied here.
     */
    final class RtcCallback extends IRtcEngineEventHandler {
        final AgoraRtcManager manager = AgoraRtcManager.this;

        @Override
        public void onLocalUserRegistered(int uid, String userAccount) {
            super.onLocalUserRegistered(uid, userAccount);
            logEvent(AgoraRtcManager.this);
            final String LogText = String.format("on local user registerd %s %d", userAccount, uid);
        }

        @Override
        public void onUserInfoUpdated(int uid, UserInfo userInfo) {
            super.onUserInfoUpdated(uid, userInfo);
            logEvent(AgoraRtcManager.this);
            String LogText = String.format("onUserUpdated %d", uid);
            LogText += ":" + userInfo.userAccount;
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            logEvent(AgoraRtcManager.this);
            final String LogText = String.format("onJoinChannelSuccess %s %d", channel, uid);
            // Stored before the posted task runs, so later volume reports with uid 0, role changes
            // and local mute reports use this uid.
            localUid = uid;
            handler.post(new ClearMicTask(this, channel));
        }

        /**
         * Maps the new role to presence of the local user; only the broadcaster and audience roles
         * are reported.
         */
        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            super.onClientRoleChanged(oldRole, newRole);
            logEvent(AgoraRtcManager.this);
            String LogText = String.format("onClientRoleChanged %d %d", oldRole, newRole);
            if (voiceStateListener != null) {
                if (newRole == IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER) {
                    voiceStateListener.onUserPresenceChanged(localUid, true);
                } else if (newRole == IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE) {
                    voiceStateListener.onUserPresenceChanged(localUid, false);
                }
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            super.onUserMuteAudio(uid, muted);
            logEvent(AgoraRtcManager.this);
            String LogText = String.format("onUserMuteAudio %d %b", uid, muted);
            if (voiceStateListener != null) {
                voiceStateListener.onUserMuteChanged(uid, muted);
            }
        }

        /**
         * For each speaker louder than 0, looks up the seat user for that uid through the
         * listener's controller and posts a speaking hint to the room Activity on the UI thread.
         */
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            for (AudioVolumeInfo info : speakers) {
                if (info.volume > 0) {
                    // Uid 0 marks the local user in volume reports. For example, entries {uid 0:
                    // volume 30, uid 1234: volume 0} produce one hint, for localUid's seat.
                    final int spUid = info.uid == 0 ? localUid : info.uid;
                    if (voiceStateListener != null) {
                        ChatRoomController controller = voiceStateListener.getController();
                        if (ChatRoomController.getView(controller) != null) {
                            UserInfo2 user = ChatRoomController.seatManagerUserAt(controller, spUid);
                            String userId = user == null ? "" : user.getUserId();
                            // Users who are not found, or who have an empty id, get no hint; the hint animates their seat.
                            if (!TextUtils.isEmpty(userId)) {
                                // The controller's view must be a BaseChatRoomActivity, because
                                // the hint is run through that Activity's runOnUiThread.
                                Activity activity = (BaseChatRoomActivity) ChatRoomController.getView(controller);
                                activity.runOnUiThread(new ChatRoomAction(0, activity, userId));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onAudioMixingStateChanged(int state, int reasonCode) {
            super.onAudioMixingStateChanged(state, reasonCode);
            // Applied on the handler thread, so it stays in order with the queued start and stop
            // tasks.
            handler.post(() -> audioMixer.onMixingStateChanged(state, reasonCode));
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            logEvent(AgoraRtcManager.this);
            final String LogText = String.format("onUserJoined %d", uid);
            if (voiceStateListener != null) {
                voiceStateListener.onUserPresenceChanged(uid, true);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            logEvent(AgoraRtcManager.this);
            final String LogText = String.format("onUserOffline %d", uid);
            if (voiceStateListener != null) {
                voiceStateListener.onUserPresenceChanged(uid, false);
            }
        }

        @Override
        public void onRequestAudioFileInfo(AudioFileInfo audioFileInfo, int error) {
            super.onRequestAudioFileInfo(audioFileInfo, error);
            // Sends the file-info result, with its error code, to the mixer on the handler thread.
            handler.post(new ResultRunnable(audioMixer, error, 1, audioFileInfo));
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            // Leave cleanup is queued behind any handler tasks that are still pending.
            handler.post(new ResetFlagsTask(this));
        }
    }

    static void logEvent(AgoraRtcManager manager) {
        final String log = manager.tag;
    }

    /**
     * Returns null until setVoiceStateListener has been called.
     */
    static VoiceStateListener getVoiceStateListener(AgoraRtcManager manager) {
        return manager.voiceStateListener;
    }

    /**
     * Presence and mute changes are keyed by engine uid; getController supplies the controller
     * used to map those uids to seats for speaking hints.
     */
    public interface VoiceStateListener {
        void onUserMuteChanged(int uid, boolean muted);

        void onUserPresenceChanged(int uid, boolean present);

        ChatRoomController getController();
    }

    /**
     * Tracks background music. mixingStateCodes holds the last {state, reason} pair, stopped and
     * paused follow it, and mixingPosition keeps the offset from which a stopped track restarts.
     */
    public final class AudioMixer {
        /**
         * Receives every {state, reason} pair; each change posts a new array and never edits the
         * old one.
         */
        public final MutableLiveData<int[]> mixingState = new MutableLiveData<>();
        /**
         * Receives {track name, duration} each time mixing enters state 710.
         */
        public final MutableLiveData<String[]> mixingStateLiveData = new MutableLiveData<>();

        /**
         * Field initializers run before this body, so mixingStateCodes already holds its starting
         * pair when it is posted.
         */
        public AudioMixer() {
            mixingState.postValue(mixingStateCodes);
            Transformations.map(mixingState, new ErrorCodeMatcher());
        }

        public boolean micMuted = false;

        // only one start runs at a time; later requests wait in pendingSources
        private boolean readyToStart = true;
        /**
         * {name, file path, start position as text} of the last started track. stopMixing sets it
         * to null, which stops resumeMixing and onRoleChanged from restarting anything.
         */
        private String[] currentSources = null;
        /**
         * The latest request that arrived while a start was in progress. A newer request
         * overwrites it, so only the last waiting one runs.
         */
        private String[] pendingSources = null;

        /**
         * Starts with the same pair that stopMixing and the non-broadcaster role post.
         */
        private int[] mixingStateCodes = new int[]{713, 724};

        /**
         * False only while the engine reports state 710 or 711; the methods here that stop the
         * engine set it to true.
         */
        private boolean stopped = true;
        private boolean paused = false;
        /**
         * Set when the mic is muted during state 710, so that a later unmute in state 711 posts
         * its task.
         */
        private boolean pausedByMute = false;

        /**
         * -1 means no volume has been chosen; any other value is reapplied whenever playback
         * enters state 710.
         */
        private int mixingVolume = -1;
        private int mixingPosition = 0;

        /**
         * positionBaseTime is the uptime at which playback would have been at 0 ms, and
         * positionSampleTime is when that base was last set by an engine read or a seek. Both are
         * -1 until the first one.
         */
        private long positionBaseTime = -1;
        private long positionSampleTime = -1;

        /**
         * Duration in ms for each file path, filled only from file-info results whose reason is 0.
         */
        private final HashMap<String, Integer> fileDurations = new HashMap<>();

        public boolean isMixingActive() {
            return mixingStateCodes[0] == 710 || mixingStateCodes[0] == 711;
        }

        public void scheduleResumeNotify() {
            handler.post(new DelayedSwipeRefresh(this, 5));
        }

        public void scheduleResumeNotifyAfterMute() {
            handler.post(new MediaTask(this, 2));
        }

        /**
         * Stores the current position only when it is not negative, then stops the engine. It does
         * nothing when already stopped, so a second call keeps the first saved position.
         */
        public void saveMixingPosition() {
            if (rtcEngine == null) {
                return;
            }
            if (!stopped) {
                int pos = getMixingPosition();
                if (pos >= 0) {
                    mixingPosition = pos;
                }
                rtcEngine.stopAudioMixing();
                stopped = true;
            }
        }

        /**
         * While stopped, only records the position for the next restart, and only if there is a
         * track to restart. While playing, it resets the time base, so getMixingPosition reports
         * num plus the time since the seek without asking the engine for up to 800 ms.
         */
        public void seekMixing(final int num) {
            handler.post(() -> {
                if (rtcEngine == null) {
                    return;
                }
                if (stopped) {
                    if (currentSources != null) {
                        mixingPosition = num;
                    }
                } else {
                    long now = SystemClock.uptimeMillis();
                    positionSampleTime = now;
                    positionBaseTime = now - num;
                    rtcEngine.setAudioMixingPosition(num);
                }
            });
        }

        /**
         * Clears paused. A stopped mixer restarts the remembered track at mixingPosition; a
         * running one is resumed by the engine.
         */
        public void resumeMixing() {
            if (rtcEngine == null) {
                return;
            }
            paused = false;
            if (stopped) {
                if (currentSources != null) {
                    startMixing(mixingPosition, currentSources[0], currentSources[1]);
                }
            } else {
                rtcEngine.resumeAudioMixing();
            }
        }

        /**
         * Outside state 710 it returns the stored position. In 710 it extrapolates from
         * positionBaseTime while the base is at most 800 ms old; otherwise it reads the engine,
         * clamps a negative reading to 0 and sets a new base. Example: a read of 4000 at uptime
         * 10000 gives base 6000, so at 10500 it returns 4500 with no engine call, and at 10900 it
         * reads the engine again.
         */
        public int getMixingPosition() {
            if (mixingStateCodes[0] != 710) {
                return mixingPosition;
            }
            long now = SystemClock.uptimeMillis();
            if (positionBaseTime >= 0 && (now - positionSampleTime) <= 800) {
                return (int) (now - positionBaseTime);
            } else {
                int position = rtcEngine.getAudioMixingCurrentPosition();
                int seekPos = position;
                if(position < 0) {
                    seekPos = 0;
                }
                positionSampleTime = now;
                positionBaseTime = now - seekPos;
                return seekPos;
            }
        }

        public void postSeek(final int position) {
            handler.post(new DelayedRoomRunnable(this, position));
        }

        /**
         * On the handler, a free gate starts playback of path at position, records the sources,
         * closes the gate and queues a UiTask to run 800 ms later. A closed gate parks the request
         * in pendingSources. With no engine, the request is dropped and the gate stays open.
         */
        public void startMixing(final int position, final String bgm, final String path) {
            final String[] sources = new String[]{bgm, path, String.valueOf(position)};

            handler.post(() -> {
                if (this.readyToStart) {
                    if (rtcEngine != null) {
                        // No loopback, the mic is not replaced, the track loops without end (-1),
                        // and playback starts at position ms.
                        rtcEngine.startAudioMixing(sources[1], false, false, -1, position);
                        currentSources = sources;
                        readyToStart = false;
                        handler.postDelayed(new UiTask(this, 1), 800);
                    }
                } else {
                    this.pendingSources = sources;
                }
            });
        }

        public void stopMixingAsync() {
            handler.post(new RoomActivityRunnable(this, 1));
        }

        /**
         * Becoming broadcaster clears micMuted. If a track is known and not active, it is
         * restarted at mixingPosition, or, when paused, only the pair {711, 725} is published. Any
         * other role saves the position, stops the engine and publishes {713, 724}.
         */
        public void onRoleChanged(boolean broadcaster) {
            if (rtcEngine == null) {
                return;
            }
            if (broadcaster) {
                micMuted = false;
                if (currentSources != null) {
                    if (!isMixingActive()) {
                        if (!paused) {
                            startMixing(mixingPosition, currentSources[0], currentSources[1]);
                        }
                        else {
                            stopped = true;
                            mixingStateCodes = new int[]{711, 725};
                            mixingState.postValue(mixingStateCodes);
                        }
                    }
                }
            } else {
                if (!stopped) {
                    int pos = getMixingPosition();
                    if (pos >= 0) {
                        mixingPosition = pos;
                    }
                    rtcEngine.stopAudioMixing();
                    stopped = true;
                }
                mixingStateCodes = new int[]{713, 724};
                mixingState.postValue(mixingStateCodes);
            }
        }

        /**
         * Records the position before pausing, so resumeMixing can restart from it if mixing is
         * stopped in the meantime.
         */
        public void pauseMixing() {
            if (rtcEngine == null) {
                return;
            }
            paused = true;
            mixingPosition = getMixingPosition();
            rtcEngine.pauseAudioMixing();
        }

        /**
         * When the mic is muted during state 710, it sets pausedByMute and posts a task. When
         * it is unmuted during 711, it posts a task only if that flag was set.
         */
        public void setMicMuted(boolean micMuted) {
            if (rtcEngine == null) {
                return;
            }
            this.micMuted = micMuted;
            if (micMuted) {
                if (mixingStateCodes[0] == 710) {
                    pausedByMute = true;
                    scheduleResumeNotify();
                } else {
                    pausedByMute = false;
                }
            } else if (mixingStateCodes[0] == 711) {
                if (pausedByMute) {
                    scheduleResumeNotifyAfterMute();
                }
            }
        }

        /**
         * The value is kept so that onMixingStateChanged can reapply it each time playback enters
         * state 710.
         */
        public void setMixingVolume(final int volume) {
            if (rtcEngine == null) {
                return;
            }
            mixingVolume = volume;
            rtcEngine.adjustAudioMixingVolume(volume);
        }

        /**
         * Results with a reason other than 0 are ignored, so a failed lookup leaves no entry.
         */
        public void onFileInfo(int reason, IRtcEngineEventHandler.AudioFileInfo audioFileInfo) {
            if (reason == 0) {
                fileDurations.put(audioFileInfo.filePath, audioFileInfo.durationMs);
            }
        }

        /**
         * A full stop that also forgets the current and pending tracks and resets the position,
         * unlike saveMixingPosition, so nothing can restart the track afterwards.
         */
        public void stopMixing() {
            if (rtcEngine == null) {
                return;
            }
            currentSources = null;
            pendingSources = null;
            mixingPosition = 0;
            mixingStateCodes = new int[]{713, 724};
            mixingState.postValue(mixingStateCodes);
            rtcEngine.stopAudioMixing();
            stopped = true;
        }

        /**
         * Returns 0 when there is no engine.
         */
        public int getPublishVolume() {
            if (rtcEngine == null) {
                return 0;
            }
            return rtcEngine.getAudioMixingPublishVolume();
        }

        /**
         * Replaces the pair, sets stopped (false only for 710 and 711) and publishes the pair. On
         * 710 it also reapplies any chosen volume and publishes the track name with the engine's
         * duration.
         */
        public void onMixingStateChanged(int state, int reason) {
            mixingStateCodes = new int[] {state, reason};
            stopped = state != 710 && state != 711;
            mixingState.postValue(mixingStateCodes);
            if (state == 710) {
                if (rtcEngine != null && mixingVolume >= 0) {
                    rtcEngine.adjustAudioMixingVolume(mixingVolume);
                }
                // The name is empty when no track is recorded.
                mixingStateLiveData.postValue(new String[]{currentSources == null || currentSources.length == 0 ? "" : currentSources[0], String.valueOf(rtcEngine.getAudioMixingDuration())});
            }
        }

        /**
         * Opens the start gate and starts the parked request at its stored position. For example,
         * pending {name, path, "1500"} restarts at 1500 ms. pendingSources is cleared before the
         * call, so the request is not started twice.
         */
        public void onMixingFinished() {
            readyToStart = true;
            if (pendingSources != null) {
                final String[] source = pendingSources;
                pendingSources = null;
                startMixing(Integer.parseInt(source[2]), source[0], source[1]);
            }
        }
    }
}
