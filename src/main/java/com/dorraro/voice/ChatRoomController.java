/*
 * Runs a voice chat room session through one process-wide controller that ties a room-connection
 * manager, a voice engine and a seat model to LiveData streams that the room screen observes.
 * Room-info replies are parsed into RoomInfo2 and posted to those streams. Seat changes run one at
 * a time on a background handler thread through the inner UpdateQueue, which after each change
 * decides whether to join or leave the voice channel. Seat, mute, admin and join actions go out
 * through the room manager with callbacks that land in the static result handlers here; these
 * update seats, messages and points, then pass the result code on to the caller's callback. The
 * session key used for the voice channel is set only in onRoomJoined, so a join must succeed
 * before seat changes can put the user into the channel.
 */
package com.dorraro.voice;

import androidx.lifecycle.MutableLiveData;
import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestSession;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.AlertUtil;


import app.chatroom.CallbackDispatcher;
import app.chatroom.ChatRoomAction;
import app.chatroom.ChatRoomTask;
import app.chatroom.ChoiceUpdateCallback;
import app.chatroom.DialogConfirmListener;
import app.chatroom.EffectPreviewUpdateListener;
import app.chatroom.ListUpdateListener;
import app.chatroom.ListenerAdapter;
import app.chatroom.NoopUpdateListener;
import app.chatroom.RoomEvent;
import app.chatroom.RoomLabelUpdateListener;
import app.chatroom.RoomNestedUpdateListener;
import app.chatroom.RoomPrivacyUpdateListener;
import app.chatroom.RoomDataManager;
import app.chatroom.RoomUpdateListener;
import app.chatroom.RoomUiPostListener;
import app.chatroom.ChatRoomDispatch;
import app.chatroom.UpdateDispatcher;

import app.gift.GiftConfig;

import app.request.BlockRequest;
import app.request.BlockRequest2;

import model.ChatMessage;
import model.RoomInfo;
import model.RoomInfo2;
import model.SeatManager;
import model.SeatState;
import model.UserInfo2;

import util.Pair2;

import callback.UpdateCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import live.alohanow.chatroom.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chatutil.ServerUrls;

/**
 * Every view passed in is cast to BaseChatRoomActivity, so views given to setView must be of that
 * type.
 */
public final class ChatRoomController {
    /**
     * Success result code; the handlers below test rc against the literal 0, which has the same
     * meaning.
     */
    public static final int NO_ERROR = 0;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ChatRoomController instance;

    /**
     * Only the application context is kept, so the singleton does not hold on to an Activity.
     */
    private final Context appContext;
    /**
     * Holds the seat array, per-user mic states and the chat message list; UpdateQueue changes the
     * seats on the work thread, while some result handlers touch mic states and messages from
     * whatever thread their callback arrives on.
     */
    private final SeatManager seats = new SeatManager();
    private final RoomManager roomConnection;
    private final AgoraRtcManager voiceEngine;

    private final MutableLiveData<RoomInfo2> roomLive = new MutableLiveData<>();
    /**
     * Reset to a one-element array holding an empty string at each createRoom; also handed out by
     * getBlockLive.
     */
    private final MutableLiveData<String[]> titleLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> muteLive = new MutableLiveData<>();
    /**
     * Receives {roomId, userCount} whenever a room-info load reports a higher message sequence
     * than lastSeq; also handed out by getOnlineLive.
     */
    private final MutableLiveData<String[]> unreadLive = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<UserInfo2>> userListLive = new MutableLiveData<>();
    /**
     * Observers get a new set on each change, not adminSet itself, except in syncAdmins, which
     * posts the RoomInfo2's own set.
     */
    private final MutableLiveData<Set<String>> adminIdsLive = new MutableLiveData<>();
    private final MutableLiveData<long[]> pointsLive = new MutableLiveData<>();

    /**
     * Bound to the "ch_manage" thread; admin-set updates and every UpdateQueue task run here, so
     * they never overlap.
     */
    private final Handler workHandler;
    private final UpdateQueue updateQueue;

    /**
     * Current screen, or null when none is attached; every UI update below checks for null first
     * and skips the UI part when it is absent.
     */
    private RoomEvent view;
    /**
     * Rows queued for display, filled through getPendingRequests; flushPendingRequests reads [0]
     * as a room key, [1] to [3] as message fields with [3] the gift label, [5] as epoch
     * milliseconds and [6] as a seat number.
     */
    private final ArrayList<String[]> pendingRequests = new ArrayList<>();
    /**
     * Set true in onRoomJoined and false in leaveRoom; refreshRoomInfo does nothing while it is
     * false.
     */
    private boolean joined = false;
    /**
     * Pairs of user id and the last time that user was announced, used by shouldAnnounce and
     * cleared on leaveRoom.
     */
    private final ArrayList<Pair2<String, Long>> recentSendTimes = new ArrayList<>();
    /**
     * Admin user ids for permission checks (isAdmin, leaveSeat, onSeatClick, requestToAudience);
     * written only from tasks on workHandler.
     */
    private final HashSet adminSet = new HashSet();
    /**
     * Taken from a successful join reply and passed to the voice engine when UpdateQueue joins the
     * channel.
     */
    private String sessionKey = null;
    /**
     * Highest message sequence seen; starting at -1 means the first load with any sequence of 0 or
     * more posts to unreadLive.
     */
    private long lastSeq = -1;
    private long lastJoinTs;
    /**
     * Point price per seat index, ten entries; 0 means free, and takeSeatRequest charges nothing
     * when the current user owns the room.
     */
    private final int[] pointCosts;

    private ChatRoomController(Context context) {
        RoomManager.RoomListener mgrCallback = new ManagerListener(this);
        // Maps voice-engine user numbers back to room users through seatManagerUserAt before
        // touching mic state.
        AgoraRtcManager.VoiceStateListener voiceCallback = new AgoraRtcManager.VoiceStateListener() {
            @Override
            public final void onUserMuteChanged(int seatIndex, boolean speaking) {
                // An unknown number gives a null user and so an empty id, and the event is then
                // dropped.
                UserInfo2 speaker = seatManagerUserAt(ChatRoomController.this, seatIndex);
                String userId = speaker == null ? "" : speaker.getUserId();
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                // The speaking flag is stored before the UI is told, so the screen reads a value
                // that is already current.
                seats.putMicState(userId, speaking);
                if (view != null) {
                    // Boxed because onMicStateChanged takes a Boolean, where null means the user
                    // has no mic state at all.
                    Boolean state = speaking;
                    BaseChatRoomActivity activity = (BaseChatRoomActivity) view;
                    activity.runOnUiThread(() -> BaseChatRoomActivity.onMicStateChanged(activity, userId, state));
                }
            }

            @Override
            public final ChatRoomController getController() {
                return ChatRoomController.this;
            }

            @Override
            public final void onUserPresenceChanged(int seatIndex, boolean newRole) {
                UserInfo2 speaker = seatManagerUserAt(ChatRoomController.this, seatIndex);
                String userId = speaker == null ? "" : speaker.getUserId();
                // The user must be known both by id and in RoomDataManager; otherwise the local
                // user list is stale and the room info is reloaded instead.
                if (!TextUtils.isEmpty(userId) && RoomDataManager.getUser(userId) != null) {
                    // true means the user has come on mic: they start as not speaking; false means
                    // they left, so their mic state is removed and the UI gets null.
                    if (newRole) {
                        seats.putMicState(userId, false);
                        if (view != null) {
                            BaseChatRoomActivity activity = (BaseChatRoomActivity) view;
                            activity.runOnUiThread(
                                    () -> BaseChatRoomActivity.onMicStateChanged(activity, userId, Boolean.FALSE));
                        }
                    } else {
                        seats.removeMicState(userId);
                        if (view != null) {
                            BaseChatRoomActivity activity = (BaseChatRoomActivity) view;
                            activity.runOnUiThread(() -> BaseChatRoomActivity.onMicStateChanged(activity, userId, null));
                        }
                    }
                } else {
                    reloadRoom(ChatRoomController.this, roomConnection.getRoomKey());
                }
            }
        };

        appContext = context.getApplicationContext();

        // 1. Background handler for queued work
        HandlerThread workThread = new HandlerThread("ch_manage");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        // All seat and voice-channel work goes through this queue on the same thread as the
        // admin-set updates.
        updateQueue = new UpdateQueue(workHandler);

        // 2. Configure GiftConfig base url
        GiftConfig.baseUrl = "https://assets.example/";

        // 3. Initialize the streaming client
        voiceEngine = AgoraRtcManager.getInstance(context);
        // The engine is set up before the listener is attached, so callbacks arrive only on a
        // ready engine.
        voiceEngine.initEngine();
        voiceEngine.setVoiceStateListener(voiceCallback);

        // 4. Initialize the room manager and connect to chat server
        roomConnection = RoomManager.getInstance(context);
        // When already logged in the chat server connection opens now; otherwise the connect waits
        // for the login callback queued below.
        if (RoomDataManager.isLoggedIn()) {
            roomConnection.connect(RequestSession.sSessionId);
        } else {
            // Runs once the next login succeeds.
            final UpdateCallback loginListener = new EffectPreviewUpdateListener(this, 0);
            // The queued task fires the listener with code 0 when the next login succeeds.
            AccountSession.enqueue(() -> loginListener.onUpdate(0, null));
        }
        roomConnection.setListener(mgrCallback);

        // 5. Initialize cached values
        pointCosts = new int[10];
        // Every seat starts free until onPointCostsLoaded fills in real prices.
        Arrays.fill(pointCosts, 0);
        // Gives admin observers an empty, non-null set from the start.
        adminIdsLive.postValue(new HashSet<>());
    }

    /**
     * The first call builds the controller, and its constructor already connects; later calls with
     * switchRoom true reconnect the room manager with the current session id, and with false just
     * return the instance.
     */
    public static ChatRoomController getInstance(Context context, boolean switchRoom) {
        if (instance == null) {
            synchronized (ChatRoomController.class) {
                if (instance == null) {
                    instance = new ChatRoomController(context);
                }
            }
        } else if (switchRoom) {
            instance.roomConnection.switchRoom(RequestSession.sSessionId);
        }
        return instance;
    }

    /**
     * Maps a voice-engine user number to a room user. The number equal to RoomDataManager.crownId
     * maps to the current user; otherwise userListLive is scanned linearly, comparing each user's
     * RoomDataManager.getUid value. An entry that throws is logged and skipped, and the result is
     * null when nothing matches or the list is not yet loaded.
     */
    static UserInfo2 seatManagerUserAt(ChatRoomController self, int uid) {
        if (uid == RoomDataManager.crownId) {
            return RoomDataManager.getUser(RoomDataManager.currentIconKey);
        }
        ArrayList<UserInfo2> users = self.userListLive.getValue();
        if (users != null) {
            int size = users.size();
            for (int i = 0; i < size; i++) {
                try {
                    UserInfo2 user = users.get(i);
                    if (RoomDataManager.getUid(user.getUserId()) == uid) {
                        return user;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Static accessors that give helper classes in this package access to private state.
     */
    static Context getAppContext(ChatRoomController self) {
        return self.appContext;
    }

    static SeatManager getSeats(ChatRoomController self) {
        return self.seats;
    }

    static RoomEvent getView(ChatRoomController self) {
        return self.view;
    }

    static MutableLiveData<RoomInfo2> getRoomLive(ChatRoomController self) {
        return self.roomLive;
    }

    static MutableLiveData<ArrayList<UserInfo2>> getUserListLive(ChatRoomController self) {
        return self.userListLive;
    }

    static MutableLiveData<Boolean> getMuteLive(ChatRoomController self) {
        return self.muteLive;
    }

    /**
     * Returns unreadLive, the stream of {roomId, userCount} pairs.
     */
    static MutableLiveData<String[]> getOnlineLive(ChatRoomController self) {
        return self.unreadLive;
    }

    /**
     * Returns titleLive.
     */
    static MutableLiveData<String[]> getBlockLive(ChatRoomController self) {
        return self.titleLive;
    }

    /**
     * Returns pointsLive.
     */
    static MutableLiveData<long[]> getBanLive(ChatRoomController self) {
        return self.pointsLive;
    }

    static UpdateQueue getUpdateQueue(ChatRoomController self) {
        return self.updateQueue;
    }

    static AgoraRtcManager getVoiceEngine(ChatRoomController self) {
        return self.voiceEngine;
    }

    static RoomManager getRoomManager(ChatRoomController self) {
        return self.roomConnection;
    }

    static ArrayList<String[]> getPendingRequests(ChatRoomController self) {
        return self.pendingRequests;
    }

    static long getLastJoinTs(ChatRoomController self) {
        return self.lastJoinTs;
    }

    static void setLastJoinTs(ChatRoomController self, long ts) {
        self.lastJoinTs = ts;
    }

    /**
     * Safe to call from the work thread: the seat refresh is posted to the UI thread, and nothing
     * happens when no view is attached.
     */
    static void notifySeatChanged(ChatRoomController self, int seatIndex) {
        RoomEvent v = self.view;
        if (v != null) {
            Activity activity = (BaseChatRoomActivity) v;
            activity.runOnUiThread(new ChatRoomDispatch(seatIndex, 0, activity));
        }
    }

    // True when the user has not been announced within the last three minutes
    static boolean shouldAnnounce(ChatRoomController self, UserInfo2 user, long now) {
        // Example: an entry stamped 1000 with now at 100000 gives 99000 < 180000, so false and the
        // entry stays; with now at 181000 the gap is 180000, so the entry is replaced and true is
        // returned.
        ArrayList<Pair2<String, Long>> times = self.recentSendTimes;
        for (Pair2<String, Long> entry : times) {
            if (TextUtils.equals(entry.first, user.getUserId())) {
                if (now - entry.second >= 180000L) {
                    // The list is changed inside the for-each loop, but the return right after it
                    // means the iteration never continues.
                    times.remove(entry);
                    times.add(new Pair2<>(user.getUserId(), now));
                    return true;
                }
                return false;
            }
        }
        // A user seen for the first time is always announced and recorded.
        times.add(new Pair2<>(user.getUserId(), now));
        return true;
    }

    /**
     * Reloads without the welcome messages that a fresh join shows.
     */
    public static void reloadRoom(ChatRoomController self, String chatRoomId) {
        self.requestRoomInfo(chatRoomId, false);
    }

    public final AgoraRtcManager getVoiceEngineInstance() {
        return voiceEngine;
    }

    /**
     * Returns the room key; scheduleHeartbeat compares it with the current user id to tell whether
     * the user is in their own room.
     */
    public final String getCurrentUserId() {
        return roomConnection.getRoomKey();
    }

    public final boolean isAdmin(String userId) {
        return adminSet.contains(userId);
    }

    /**
     * The current user on a seat toggles the local microphone directly; for anyone else, only the
     * room owner can act, sending a server mute; every other case does nothing.
     */
    public final void setUserMuted(String userId, boolean mute) {
        if (TextUtils.equals(RoomDataManager.currentIconKey, userId)) {
            if (seats.isOnSeat(userId)) {
                voiceEngine.muteLocalAudio(mute);
            } else {
                return;
            }
        } else if (seats.isRoomOwner()) {
            sendRoomCommand(userId, "mute", String.valueOf(mute));
        } else {
            return;
        }
    }

    /**
     * Sends a gift for seatCost points to target; RoomNestedUpdateListener receives the outcome
     * together with the activity and the caller's callback.
     */
    public final void requestJoinSeat(Activity activity, String roomId, int seatCost, String target, UpdateCallback callback) {
        RoomNestedUpdateListener updateCallback = new RoomNestedUpdateListener(this, activity, roomId, target, seatCost, callback);
        roomConnection.sendGift(seatCost, updateCallback, roomId, target);
    }

    /**
     * Does nothing unless the current user owns the room. "mute" bans the target for 3600 while
     * muting and sends 0 to lift it; "toAudience" needs value to parse as a seat index, otherwise
     * parseInt throws.
     */
    private void sendRoomCommand(String target, String action, String value) {
        if (!seats.isRoomOwner()) {
            return;
        }
        if (action.equals("mute")) {
            final boolean muteOn = Boolean.parseBoolean(value);
            final int duration = muteOn ? 3600 : 0;
            roomConnection.forbidUser(duration, target);
        } else if (action.equals("toAudience")) {
            final int targetSlot = Integer.parseInt(value);
            UpdateCallback callback = new RoomLabelUpdateListener(this, value, target);
            roomConnection.kickUser(targetSlot, callback, target);
        } else if (action.equals("toBroadcaster")) {
        }
    }

    /**
     * Acts only when the view actually changes; when a new view arrives while a room key is set
     * and requests are queued, a ChatTask is posted to the main looper to handle them there.
     */
    public final void setView(RoomEvent newView) {
        if (view != newView) {
            view = newView;
            if (newView != null && !TextUtils.isEmpty(roomConnection.getRoomKey())) {
                if (!pendingRequests.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(
                            new ChatTask(2, this, newView));
                }
            }
        }
    }

    /**
     * Returns early if the room manager is absent; the reply is handled by ChoiceUpdateCallback
     * for this userId.
     */
    public final void bindUser(String userId) {
        if (roomConnection == null) {
            return;
        }
        roomConnection.sendMessage(
                new ChoiceUpdateCallback(this, userId), userId);
    }

    /**
     * Sends a block request for userId in the current room; the reply goes to onLeaveRoomResult,
     * which on success takes the user off any seat and refreshes the UI before calling callback.
     */
    public final void fetchRoomMembers(UpdateCallback callback, String userId) {
        String roomId = roomConnection.getRoomKey();
        UpdateCallback relay = (code, response) -> {
            onLeaveRoomResult(this, userId, callback, code, response);
        };
        BlockRequest.block(appContext, roomId, userId, true, relay);
    }

    /**
     * Clears the admin set on the work thread, keeping it in order with the other admin updates
     * there.
     */
    public final void leaveRoom() {
        workHandler.post(() -> {
            adminSet.clear();
            adminIdsLive.postValue(new HashSet<>());
        });
        // The cached count drops by one, never below zero, only when the cached room is the one
        // being left; the room key is read before roomConnection.leaveRoom is called.
        RoomInfo2 info = roomLive.getValue();
        if (info != null && TextUtils.equals(info.roomId, roomConnection.getRoomKey())) {
            info.userCount = Math.max(0L, info.userCount - 1);
            roomLive.postValue(info);
        }
        recentSendTimes.clear();
        // Leaves the server room first, then stops audio mixing and the voice channel, then resets
        // the local flags, user list, timers and seats.
        roomConnection.leaveRoom();
        voiceEngine.stopAudioMixing2();
        voiceEngine.leaveChannel();
        joined = false;
        userListLive.postValue(new ArrayList<>());
        // Drops the pending heartbeat and session timers so none fire after leaving.
        updateQueue.cancelPending();
        seats.clear();
        TrackingInstant.enabled = false;
    }

    public final void fetchRoomList(UpdateCallback callback) {
        roomConnection.openRoom(callback, RequestSession.sSessionId);
    }

    public final MutableLiveData<long[]> getPointsLiveData() {
        return pointsLive;
    }

    public final MutableLiveData<String[]> getTitleLiveData() {
        return titleLive;
    }

    public final SeatManager getSeatManager() {
        return seats;
    }

    public final MutableLiveData<Set<String>> getAdminIdsLiveData() {
        return adminIdsLive;
    }

    public final MutableLiveData<ArrayList<UserInfo2>> getUserListLiveData() {
        return userListLive;
    }

    public final MutableLiveData<RoomInfo2> getRoomLiveData() {
        return roomLive;
    }

    public final MutableLiveData<Boolean> getMuteLiveData() {
        return muteLive;
    }

    public final MutableLiveData<String[]> getUnreadLiveData() {
        return unreadLive;
    }

    /**
     * Returns a LiveData that is handed to the join request's ListenerAdapter; onRoomJoined is the
     * handler that posts a join code into such a target.
     */
    public final MutableLiveData<Integer> createRoom(String seatOwnerId, String roomTitle) {
        // Turned off again in onRoomJoined when the join fails and in leaveRoom.
        TrackingInstant.enabled = true;
        titleLive.postValue(new String[]{""});
        MutableLiveData<Integer> result = new MutableLiveData<>();
        roomConnection.joinRoom(seatOwnerId, RoomDataManager.chatRoomId, RoomDataManager.roomName, RoomDataManager.roomType, roomTitle,
                RoomDataManager.roomTopic, RoomDataManager.lastUpdateTime, RoomDataManager.lastSyncTime,
                new ListenerAdapter(1, this, result, seatOwnerId));
        return result;
    }

    /**
     * Only the owner or an admin can do this; passing false gives the seat a 1 in the map
     * applySeatMutes sends.
     */
    public final void leaveSeat(int slotIndex) {
        if (!seats.isRoomOwner() && !adminSet.contains(RoomDataManager.currentIconKey)) {
            return;
        }
        applySeatMutes(slotIndex, false, new NoopUpdateListener(0));
    }

    /**
     * Skipped until a join has succeeded, so no request is made for a stale or empty room key.
     */
    public final void refreshRoomInfo() {
        if (joined) {
            requestRoomInfo(roomConnection.getRoomKey(), false);
        }
    }

    /**
     * The current user can always step down from their own seat, and nothing happens if they have
     * none. Others can be moved only by the owner or an admin, and only when the target sits on a
     * seat.
     */
    public final void requestToAudience(UpdateCallback callback, String userId) {
        String.format("toAudience %s", userId);
        if (TextUtils.equals(RoomDataManager.currentIconKey, userId)) {
            int slot = seats.indexOfUser(userId);
            if (slot >= 0) {
                roomConnection.seatDown(slot,
                        new CallbackDispatcher(1, this, userId));
            }
            return;
        }

        if (!seats.isRoomOwner() && !adminSet.contains(RoomDataManager.currentIconKey)) {
            return;
        }

        int slot = seats.indexOfUser(userId);
        if (slot == -1) {
            return;
        }
        // The reply reaches the caller's callback through ListenerAdapter.
        roomConnection.kickUser(slot, new ListenerAdapter(0, this, callback, userId), userId);
    }

    /**
     * Only the owner or an admin may act. An empty or locked seat is sent as 0 through
     * applySeatMutes; an occupied seat is acted on only when the current user sits on it, which
     * moves that user to the audience.
     */
    public final void onSeatClick(int seatIndex) {
        if (!seats.isRoomOwner() && !adminSet.contains(RoomDataManager.currentIconKey)) {
            return;
        }
        SeatState state = seats.getSeats()[seatIndex];
        if (state == null || state.isLocked()) {
            applySeatMutes(seatIndex, true, new NoopUpdateListener(1));
            return;
        }
        String userId = state.getUserId();
        if (TextUtils.equals(RoomDataManager.currentIconKey, userId)) {
            requestToAudience(new RoomUpdateListener(this, seatIndex), userId);
        }
    }

    /**
     * -1 means no seat was chosen. A seat the current user already holds is left alone.
     */
    public final void onSeatRequested(int seatIndex, FragmentActivity activity, String userId) {
        if (seatIndex == -1) {
            return;
        }
        if (TextUtils.equals(RoomDataManager.currentIconKey, userId)) {
            SeatState state = seats.getSeats()[seatIndex];
            if (state != null && TextUtils.equals(state.getUserId(), userId)) {
                return;
            }
        }
        // The room owner takes the seat directly whether the request is for themselves or someone
        // else; a non-owner can ask only for themselves, and prices are fetched first so the
        // prompt can show the cost.
        if (seats.isRoomOwner()) {
            if (TextUtils.equals(RoomDataManager.currentIconKey, userId)) {
                takeSeatRequest(seatIndex, new NoopUpdateListener(0), userId);
            } else {
                takeSeatRequest(seatIndex, new NoopUpdateListener(0), userId);
            }
        } else if (TextUtils.equals(RoomDataManager.currentIconKey, userId)) {
            RoomUiPostListener prompt = new RoomUiPostListener(seatIndex, activity, this, userId);
            roomConnection.fetchSeatPrices(new DispatchUpdateCallbackX(1, this, prompt));
        }
    }

    /**
     * Posted to the main looper because setValue must run there; the stored flag is 1 for locked
     * and 0 for unlocked.
     */
    public final void setRoomLocked(String roomId, boolean locked) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RoomInfo2 info = roomLive.getValue();
            if (info != null && TextUtils.equals(roomId, info.roomId)) {
                info.locked = locked ? 1 : 0;
                roomLive.setValue(info);
            }
        });
    }

    public final void setFollowed(String userId, boolean followed) {
        RoomInfo2 info = roomLive.getValue();
        if (info != null && TextUtils.equals(userId, info.roomId)) {
            info.followed = followed;
            // the follow reply comes on a worker thread
            roomLive.postValue(info);
        }
    }

    /**
     * Uses setValue, so the caller must be on the main thread.
     */
    public final void applyRoomUpdate(String roomId, String avatar) {
        RoomInfo2 info = roomLive.getValue();
        if (info != null && TextUtils.equals(roomId, info.roomId)) {
            info.avatar = avatar;
            roomLive.setValue(info);
        }
    }

    /**
     * userId is checked against the current room key, so isSelf means the event concerns the room
     * now open. The admin set changes on the work thread, and a copy is posted only when add or
     * remove really changed it.
     */
    public final void onAdminUpdate(String userId, UserInfo2 targetUser, boolean toAdmin) {
        boolean isSelf = TextUtils.equals(roomConnection.getRoomKey(), userId);
        if (isSelf) {
            workHandler.post(() -> {
                if (toAdmin) {
                    if (adminSet.add(targetUser.getUserId())) {
                        adminIdsLive.postValue(new HashSet<String>(adminSet));
                    }
                } else if (adminSet.remove(targetUser.getUserId())) {
                    adminIdsLive.postValue(new HashSet<String>(adminSet));
                }
            });
            String targetId = targetUser.getUserId();
            // When the current user is the target and the cached room matches, a personal message
            // naming the room is added; otherwise the room info is fetched so ListUpdateListener
            // can build the message.
            if (TextUtils.equals(RoomDataManager.currentIconKey, targetId)) {
                RoomInfo2 info = roomLive.getValue();
                if (info != null && TextUtils.equals(userId, info.roomId)) {
                    try {
                        int msgRes = toAdmin ? R.string.ch_msg_set_admin_me : R.string.ch_msg_remove_admin_me;
                        String roomName = info.name;
                        String text = appContext.getString(msgRes, roomName);
                        ChatMessage msg = new ChatMessage(6, text, userId);
                        seats.addMessage(msg, this.view != null);
                        RoomEvent v = view;
                        if (v != null) {
                            ((BaseChatRoomActivity) v).refreshUi();
                        }
                    } catch (Resources.NotFoundException e) {
                    }
                } else {
                    BlockRequest2.blockUser(appContext, userId, false, false,
                            new ListUpdateListener(this, userId, toAdmin));
                }
            } else {
                // A target with a null name is shown with an empty name.
                String name = targetUser.getName() == null ? "" : targetUser.getName();
                int msgRes = toAdmin ? R.string.ch_msg_set_admin_other : R.string.ch_msg_remove_admin_other;
                try {
                    String text = appContext.getString(msgRes, name);
                    ChatMessage msg = new ChatMessage(4, text, targetUser.getUserId());
                    seats.addMessage(msg, this.view != null);
                    RoomEvent v = view;
                    if (v != null) {
                        ((BaseChatRoomActivity) v).refreshUi();
                    }
                } catch (Resources.NotFoundException e) {
                }
            }
        } else if (TextUtils.equals(RoomDataManager.currentIconKey, targetUser.getUserId())) {
            BlockRequest2.blockUser(appContext, userId, false, false,
                    new ListUpdateListener(this, userId, toAdmin));
        }
    }

    /**
     * An empty id makes no request; the reply goes to onRoomInfoLoaded, and greet decides whether
     * the welcome messages are added.
     */
    private void requestRoomInfo(final String roomId, final boolean greet) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        UpdateCallback callback = (code, response) -> {
            onRoomInfoLoaded(this, greet, code, response);
        };
        BlockRequest2.blockUser(appContext, roomId, true, false, callback);
    }

    private void takeSeatRequest(int seatIndex, UpdateCallback callback, String userId) {
        String.format("toBroadcaster %s %d", userId, seatIndex);
        // Only the current user's own seat changes go straight to the server; for others it falls
        // through to sendRoomCommand with the seat index.
        if (TextUtils.equals(RoomDataManager.currentIconKey, userId)) {
            int currentSeat = seats.indexOfUser(userId);
            // Moving seats is two requests: the old seat is released, and only after a 0 reply is
            // the new one claimed. Example: a non-owner on seat 2 asks for seat 5 priced 20;
            // seatDown(2) runs, then setSeat(5, 20), and onSeatTakeResult gets both replies.
            if (currentSeat >= 0) {
                // Already seated, just change mic position
                if (seatIndex != currentSeat) {
                    roomConnection.seatDown(currentSeat, (code, response) -> {
                        if (code == 0) {
                            int cost = seats.isRoomOwner() ? 0 : pointCosts[seatIndex];
                            UpdateCallback cb = (rc, resp) -> {
                                onSeatTakeResult(this, seatIndex, userId, callback, code, response, rc, resp);
                            };
                            roomConnection.setSeat(seatIndex, cost, cb);
                        } else {
                            // If releasing the old seat fails, the caller gets that failure and no
                            // new seat is requested.
                            if (callback != null) {
                                callback.onUpdate(code, response);
                            }
                        }
                    });
                }
                // Reached also when the requested seat is the one already held; then no request is
                // sent and callback is never called.
                return;
            }
            // Owners sit for free; everyone else pays the cached price for that seat.
            int cost = seats.isRoomOwner() ? 0 : pointCosts[seatIndex];
            UpdateCallback cb = (code, response) -> handleSeatTaken(this, seatIndex, callback, code, response);
            roomConnection.setSeat(seatIndex, cost, cb);
        } else {
            sendRoomCommand(userId, "toBroadcaster", String.valueOf(seatIndex));
        }
    }

    /**
     * Takes seatIndex for userId and reports through an UpdateDispatcher bound to the activity.
     */
    public static void confirmSeatPurchase(ChatRoomController self, String userId, int seatIndex, FragmentActivity activity) {
        self.takeSeatRequest(seatIndex, new UpdateDispatcher(1, activity), userId);
    }

    public static void flushPendingRequests(ChatRoomController self, RoomEvent newView) {
        long now = System.currentTimeMillis();
        ArrayList<String[]> requests = self.pendingRequests;
        for (String[] request : requests) {
            // A row is shown only if it is under five minutes old (300000 ms) and belongs to the
            // current room; example: stamped 200000 ms ago it is shown, 400000 ms ago it is
            // dropped.
            if (now - Long.parseLong(request[5]) < 300000L
                    && TextUtils.equals(self.roomConnection.getRoomKey(), request[0])) {
                // Non-numeric values in [5] or [6] throw NumberFormatException out of the loop
                // before the list is cleared.
                int seatNumber = Integer.parseInt(request[6]);
                BaseChatRoomActivity activity = (BaseChatRoomActivity) newView;
                activity.loadGift(request[3]);
                ChatMessage msg = new ChatMessage(seatNumber, request[1], request[2], request[3]);
                self.seats.addMessage(msg, false);
                activity.refreshUi();
            }
        }
        // Every row is dropped after the pass, shown or not.
        requests.clear();
    }

    public static void onRoomJoined(ChatRoomController self, String chatRoomId, MutableLiveData target, int rc, Object response) {
        // Both codes count as a successful join. The current user is registered locally from
        // RoomDataManager fields, the reply is kept as the voice session key, and room info is
        // requested with the welcome messages.
        if (rc == 0 || rc == 417) {
            UserInfo2 me = new UserInfo2(RoomDataManager.roomType, RoomDataManager.currentIconKey, RoomDataManager.chatRoomId, RoomDataManager.roomName);
            me.statusMark = RoomDataManager.roomTopic;
            me.userFlags = RoomDataManager.lastUpdateTime;
            RoomDataManager.putUser(me);

            // The reply must be a String here, since the cast would fail otherwise.
            self.sessionKey = (String) response;

            RoomEvent v = self.view;
            if (v != null) {
                String myId = RoomDataManager.currentIconKey;
                Activity activity = (BaseChatRoomActivity) v;
                activity.runOnUiThread(new ChatTask(1, activity, myId));
            }
            self.joined = true;
            self.requestRoomInfo(chatRoomId, true);
        } else {
            TrackingInstant.enabled = false;
        }
        // The target always gets the code, success or not.
        target.postValue(rc);
    }

    /**
     * After a successful session reply, connects to the chat server only if the user is logged in.
     */
    public static void onRoomSession(ChatRoomController self, int rc) {
        if (rc != 0) {
            return;
        }
        if (RoomDataManager.isLoggedIn()) {
            self.roomConnection.connect(RequestSession.sSessionId);
        }
    }

    /**
     * Fills pointCosts from the "d" array starting at index 0; the array has ten slots and only
     * JSONException is caught, so the server list must hold no more than ten prices. inner runs
     * only after every price is stored.
     */
    public static void onPointCostsLoaded(ChatRoomController self, UpdateCallback inner, int rc, Object response) {
        if (rc != 0 || !(response instanceof JSONObject)) {
            return;
        }
        try {
            JSONArray data = ((JSONObject) response).getJSONArray("d");
            for (int i = 0; i < data.length(); i++) {
                self.pointCosts[i] = data.getInt(i);
            }
            if (inner != null) {
                inner.onUpdate(0, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a room-info reply, posts the room and user list, replays seat and member data, and on
     * a fresh join adds the welcome messages. A non-zero code changes nothing.
     */
    public static void onRoomInfoLoaded(ChatRoomController self, boolean showWelcome, int rc, Object response) {
        UpdateQueue queue = self.updateQueue;
        SeatManager sm = self.seats;
        Context appContext = self.appContext;
        if (rc != 0) {
            return;
        }
        try {
            // The reply object must be the BlockRequest2 that made the call; its parsed body
            // carries the room under "d" and the server time under "ts".
            ApiRequest request = (BlockRequest2) response;
            JSONObject root = request.response.getJSONObject("d");
            // Falls back to the device clock when the reply has no server time.
            long serverTime = request.response.optLong("ts", System.currentTimeMillis());
            RoomInfo2 info = new RoomInfo2(appContext, root, serverTime);
            self.roomLive.postValue(info);
            ArrayList<UserInfo2> users = info.users;
            self.userListLive.postValue(users);
            // Counted from the parsed list, not userListLive, because postValue has not delivered
            // yet at this point.
            boolean hasMultiple = users.size() > 1;
            queue.onLevelChanged(hasMultiple);

            // Check for new messages
            long remoteSeq = info.messageSeq;
            long localSeq = self.lastSeq;
            String ownerId = info.roomId;
            // Sequences that are equal or lower post nothing, so repeated reloads of the same room
            // do not signal again.
            if (remoteSeq > localSeq) {
                self.lastSeq = remoteSeq;
                String[] updateData = new String[]{ownerId, String.valueOf(info.userCount)};
                self.unreadLive.postValue(updateData);
            }

            sm.setRoomId(ownerId);

            // Populate the seat list
            for (String[] userData : (ArrayList<String[]>) info.memberRows) {
                // Row columns: [0] user id, [1] and [2] further constructor fields, [3] an integer
                // type, [4] status mark, [5] numeric flags.
                String seatOwner = userData[0];
                String entryDate = userData[2];

                UserInfo2 seatUser = new UserInfo2(
                        Integer.parseInt(userData[3]), seatOwner, entryDate, userData[1]);
                seatUser.statusMark = userData[4];
                seatUser.userFlags = Long.parseLong(userData[5]);
                // A non-numeric [6] throws NumberFormatException here, which neither catch below
                // handles.
                Long.parseLong(userData[6]);
                RoomDataManager.putUser(seatUser);

                RoomEvent v = self.view;
                if (v != null) {
                    String joinedId = userData[0];
                    Activity activity = (BaseChatRoomActivity) v;
                    activity.runOnUiThread(new ChatTask(1, activity, joinedId));
                }
            }

            // Apply seat assignments
            queue.applySeats(info.seatMap, showWelcome);
            // Check administrators
            self.workHandler.post(new ChatRoomAction(1, self, info));

            // Send welcome message if entering room
            if (showWelcome) {
                // Welcome messages are added only when a view is attached to show them.
                RoomEvent v = self.view;
                if (v != null) {
                    String currentId = RoomDataManager.currentIconKey;
                    Activity activity = (BaseChatRoomActivity) v;
                    activity.runOnUiThread(new ChatRoomTask(0, activity, currentId));

                    String welcomeText = appContext.getString(R.string.ch_first_msg_rules, info.name);
                    // The rules message is always added; the announcement follows only when the
                    // room has one.
                    sm.addMessage(new ChatMessage(4, welcomeText, "10003"), true);

                    String announcement = info.announcement;
                    if (!TextUtils.isEmpty(announcement)) {
                        String headerText = appContext.getString(R.string.bold_text_green,
                                appContext.getString(R.string.ch_room_announcement) + "<br>" + announcement);
                        sm.addMessage(new ChatMessage(4, headerText, "10003"), true);
                    }

                    ((BaseChatRoomActivity) self.view).refreshUi();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the reply may carry points, server time and experience; "pts" is required there,
     * and its absence throws into the broad catch, which also skips the callback.
     */
    public static void onEnterRoomResult(ChatRoomController self, String roomName, String label, int seatNumber, UpdateCallback callback, int rc, Object response) {
        try {
            if (rc == 0) {
                if (response instanceof JSONObject) {
                    JSONObject data = (JSONObject) response;
                    int points = data.getInt("pts");
                    long ts = data.optLong("ts", ChatManager.getServerTimeMillis());
                    // -1 means no experience value; a missing "exp0" defaults to the new value, so
                    // no level change is seen.
                    long expAmount = data.optLong("exp", -1);
                    long prevExp = data.optLong("exp0", expAmount);

                    self.checkLevelUp(prevExp, expAmount);

                    if (expAmount >= 0) {
                        // The level is written on the main thread because setValue must run there.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            RoomInfo2 info = self.roomLive.getValue();
                            if (info != null) {
                                info.level = expAmount;
                                self.roomLive.setValue(info);
                            }
                        });
                    }

                    AccountSession.updateServerTimeIfNewer(points, ts);
                }
                RoomEvent v = self.view;
                if (v != null) {
                    ((BaseChatRoomActivity) v).loadGift(label);
                    ChatMessage msg = new ChatMessage(seatNumber, RoomDataManager.currentIconKey, roomName, label);
                    self.seats.addMessage(msg, self.view != null);
                    ((BaseChatRoomActivity) self.view).refreshUi();
                }
            }
            // The caller hears the code whether or not a view was attached.
            callback.onUpdate(rc, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Triggers the level-up clip only when both values are present, a room key exists, that key
     * does not start with an uppercase prefix, and the level names differ. Example: two experience
     * values within the same named level do nothing.
     */
    void checkLevelUp(long prevExp, long newExp) {
        if (prevExp >= 0 && newExp >= 0) {
            if (roomConnection.getRoomKey() == null) {
                return;
            }
            if (RoomDataManager.isUpperCasePrefixed(roomConnection.getRoomKey())) {
                return;
            }
            String oldLevel = RoomInfo.getLevelName(prevExp);
            String newLevel = RoomInfo.getLevelName(newExp);
            if (!TextUtils.equals(oldLevel, newLevel)) {
                // Show level up animation
                ServerUrls.workerPool.execute(() -> {
                    playLevelUpVideo(this, prevExp, newExp);
                });
            }
        }
    }

    /**
     * Blocks until the clip is cached locally, so it must never run on the main thread; if the
     * download fails or is interrupted, no message is added.
     */
    public static void playLevelUpVideo(ChatRoomController self, long prevExp, long newExp) {
        try {
            Glide.with(self.appContext).asFile()
                    .load("https://assets.example/0banner/level_up.mp4")
                    .submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            return;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        // The text carries both values, e.g. "1200,1500", for the message renderer.
        ChatMessage msg = new ChatMessage(5, prevExp + "," + newExp, "10003");
        RoomEvent v = self.view;
        SeatManager sm = self.seats;
        // Without a view the message is still stored, with the flag off, so it shows later.
        if (v == null) {
            sm.addMessage(msg, false);
        } else {
            sm.addMessage(msg, true);
            ((BaseChatRoomActivity) self.view).refreshUi();
        }
    }

    /**
     * Adds the message only when seatNumber is 0; other values do nothing.
     */
    public static void addWelcomeMessage(int seatNumber, ChatRoomController self, String label) {
        if (seatNumber == 0) {
            ChatMessage msg = new ChatMessage(RoomDataManager.currentIconKey, label);
            self.seats.addMessage(msg, self.view != null);
            if (self.view != null) {
                ((BaseChatRoomActivity) self.view).refreshUi();
            }
        }
    }

    /**
     * Here userId holds the seat index as text and seatStr holds the user id; the seat is cleared
     * only if it still belongs to that user. A non-numeric userId throws.
     */
    public static void onSeatReleased(ChatRoomController self, String userId, String seatStr, UpdateCallback callback, int rc, Object response) {
        if (rc == 0) {
            int seat = Integer.parseInt(userId);
            SeatState state = self.seats.getSeats()[seat];
            if (state != null && TextUtils.equals(seatStr, state.getUserId())) {
                self.updateQueue.removeUser(seatStr);
            }
        }
        if (callback != null) {
            callback.onUpdate(rc, response);
        }
    }

    public static void promptSeatPoints(int seatIndex, FragmentActivity activity, ChatRoomController self, String userId) {
        try {
            // An index outside the ten prices lands in the catch, and nothing happens.
            int costAmount = self.pointCosts[seatIndex];

            // A free seat is taken at once; a priced seat first asks for confirmation, e.g. cost
            // 30 shows a dialog with "30"; a negative cost does nothing.
            if (costAmount == 0) {
                self.takeSeatRequest(seatIndex, new NoopUpdateListener(1), userId);
            } else if (costAmount > 0) {
                AlertUtil.showAlertDialog(activity,
                        activity.getString(R.string.ch_use_points_to_talk, String.valueOf(costAmount)),
                        activity.getString(live.alohanow.R.string.yes),
                        new DialogConfirmListener(seatIndex, activity, self, userId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success any returned points are applied with their timestamp, which must be present when
     * "pts" is.
     */
    public static void handleSeatTaken(ChatRoomController self, int seatIndex, UpdateCallback callback, int rc, Object response) {
        if (rc == 0) {
            if (response instanceof JSONObject) {
                JSONObject results = (JSONObject) response;
                if (results.has("pts")) {
                    try {
                        int earnedPoints = results.getInt("pts");
                        long earnedTime = results.getLong("ts");
                        AccountSession.updateServerTimeIfNewer(earnedPoints, earnedTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            String userId = RoomDataManager.currentIconKey;
            SeatManager sm = self.seats;
            // Checked before the queued seat update runs, so this reflects the seat held before;
            // an existing mic state is reset to not speaking.
            if (sm.isOnSeat(userId) && sm.hasMicState(RoomDataManager.currentIconKey)) {
                sm.putMicState(RoomDataManager.currentIconKey, false);
            }
            // Placed through the queue, which also clears any other seat held by this user and
            // then syncs the voice channel.
            self.updateQueue.setSlotUser(seatIndex, RoomDataManager.currentIconKey);
            // The client role is switched right away, before the queued seat update has run.
            self.voiceEngine.setClientRole(1);
        }
        if (callback != null) {
            callback.onUpdate(rc, response);
        }
    }

    /**
     * Records the new lock state on the queue only on success; the callback always gets the code,
     * with no payload.
     */
    public static void onSeatMuteResult(ChatRoomController self, int seat, boolean isMute, UpdateCallback callback, int rc) {
        if (rc == 0) {
            self.updateQueue.setSlotMuted(seat, isMute);
        }
        if (callback != null) {
            callback.onUpdate(rc, null);
        }
    }

    /**
     * Second step of a seat move: leaveResult is the release reply and takeResult the claim reply.
     * If the claim fails, the user has already left their old seat, so they are removed locally
     * and switched back with role 2.
     */
    public static void onSeatTakeResult(ChatRoomController self, int seatIndex, String userId, UpdateCallback callback, int leaveResult, Object leaveData, int takeResult, Object takeData) {
        UpdateQueue updateQueue = self.updateQueue;
        if (takeResult == 0) {
            if (takeData instanceof JSONObject) {
                JSONObject result = (JSONObject) takeData;
                if (result.has("pts")) {
                    try {
                        int pointsEarned = result.getInt("pts");
                        long pointsTime = result.getLong("ts");
                        AccountSession.updateServerTimeIfNewer(pointsEarned, pointsTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            updateQueue.setSlotUser(seatIndex, RoomDataManager.currentIconKey);
        } else {
            updateQueue.removeUser(userId);
            self.voiceEngine.setClientRole(2);
        }
        if (callback != null) {
            // The callback gets the release reply, not the claim reply.
            callback.onUpdate(leaveResult, leaveData);
        }
    }

    /**
     * Re-parses the fetched room only to get its name for the personal admin message; a missing
     * string resource is ignored.
     */
    public static void onAdminChanged(ChatRoomController self, boolean isAdding, String userId, int rc, Object response) {
        Context appContext = self.appContext;
        if (rc != 0) {
            return;
        }
        try {
            ApiRequest request = (BlockRequest2) response;
            long serverTime = request.response.optLong("ts", System.currentTimeMillis());
            RoomInfo2 room = new RoomInfo2(appContext, request.response.getJSONObject("d"), serverTime);
            int msgRes = isAdding ? R.string.ch_msg_set_admin_me : R.string.ch_msg_remove_admin_me;
            String roomName = room.name;
            String msgText = appContext.getString(msgRes, roomName);
            ChatMessage message = new ChatMessage(6, msgText, userId);
            self.seats.addMessage(message, self.view != null);
            RoomEvent v = self.view;
            if (v != null) {
                ((BaseChatRoomActivity) v).refreshUi();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
        }
    }

    /**
     * On success sends a map with this seat set to 0 through applySeatMutes.
     */
    public static void autoTakeSeat(ChatRoomController self, int seatIndex, int rc) {
        if (rc == 0) {
            self.applySeatMutes(seatIndex, true, new NoopUpdateListener(1));
        }
    }

    /**
     * message is the id of the user to take off their seat.
     */
    public static void onUserRemoved(ChatRoomController self, String message, UpdateCallback callback, int rc, Object response) {
        if (rc == 0) {
            self.updateQueue.removeUser(message);
        }
        if (callback != null) {
            callback.onUpdate(rc, response);
        }
    }

    /**
     * Replaces the cached admins only when the sets differ, then posts the RoomInfo2's own set,
     * not a copy.
     */
    public static void syncAdmins(ChatRoomController self, RoomInfo2 info) {
        HashSet cachedAdmins = self.adminSet;
        if (!cachedAdmins.equals(info.admins)) {
            cachedAdmins.clear();
            HashSet latestAdmins = info.admins;
            cachedAdmins.addAll(latestAdmins);
            self.adminIdsLive.postValue(latestAdmins);
        }
    }

    /**
     * A fresh list is posted so observers see a new instance; setValue means this must run on the
     * main thread, and nothing happens if the user or list is unknown.
     */
    public static void removeAdminFromList(ChatRoomController self, String adminId) {
        UserInfo2 admin = RoomDataManager.getUser(adminId);
        ArrayList<UserInfo2> userList = self.userListLive.getValue();
        if (userList != null && admin != null) {
            ArrayList<UserInfo2> updatedList = new ArrayList<>(userList);
            updatedList.remove(admin);
            self.userListLive.setValue(updatedList);
            // With one user or fewer left, the heartbeat timer may be restarted.
            self.updateQueue.onLevelChanged(updatedList.size() > 1);
        }
    }

    public static void onLeaveRoomResult(ChatRoomController self, String leavingUserId, UpdateCallback callback, int rc, Object response) {
        if (rc == 0) {
            // The seat removal is queued only if the user sits somewhere; the UI task is posted
            // either way.
            int index = self.seats.indexOfUser(leavingUserId);
            if (index >= 0) {
                self.updateQueue.removeUser(leavingUserId);
            }
            // Remove user message
            new Handler(Looper.getMainLooper()).post(new ChatRoomTask(1, self, leavingUserId));
            RoomEvent v = self.view;
            if (v != null) {
                Activity activity = (BaseChatRoomActivity) v;
                activity.runOnUiThread(new ChatTask(1, activity, null));
            }
        }
        if (callback != null) {
            callback.onUpdate(rc, response);
        }
    }

    /**
     * Only seat equal to 0 clears the user and switches the role to 2; any other value does
     * nothing.
     */
    public static void onSlotCleared(int seat, ChatRoomController self, String userId) {
        if (seat == 0) {
            self.updateQueue.removeUser(userId);
            self.voiceEngine.setClientRole(2);
        }
    }

    /**
     * Sends the full lock map for all ten seats: 0 for locked and 1 for open, with the target set
     * from shouldMute. Example: target 3 with true and seat 5 locked gives [1,1,1,0,1,0,1,1,1,1].
     * getSeats must have at least ten entries.
     */
    private void applySeatMutes(int targetSeat, boolean shouldMute, UpdateCallback cb) {
        int[] muteStates = new int[10];
        SeatState[] states = seats.getSeats();
        for (int i = 0; i < 10; i++) {
            if (i == targetSeat) {
                muteStates[i] = shouldMute ? 0 : 1;
            } else {
                SeatState state = states[i];
                if (state == null) {
                    muteStates[i] = 1;
                } else {
                    muteStates[i] = state.isLocked() ? 0 : 1;
                }
            }
        }
        UpdateCallback callback = new RoomPrivacyUpdateListener(this, targetSeat, shouldMute, cb);
        roomConnection.editSeats(muteStates, callback);
    }

    /**
     * Runs every seat change on one handler so the seat array is changed by one thread at a time;
     * the two tokens tag delayed tasks so cancelPending can drop them.
     */
    final class UpdateQueue {
        final ChatRoomController controller = ChatRoomController.this;
        private final Object heartbeatToken = new Object();
        private final Object sessionToken = new Object();
        private final Handler handler;

        public UpdateQueue(Handler handler) {
            this.handler = handler;
        }

        // Joins the voice channel while any seat is taken, otherwise clears mic states and leaves it
        private void syncVoiceChannel() {
            // Any open seat with a user, not just the current user's, keeps the channel joined,
            // using the session key from the last successful join.
            for (SeatState state : seats.getSeats()) {
                if (state != null && !state.isLocked() && !TextUtils.isEmpty(state.getUserId())) {
                    voiceEngine.joinChannel(RoomDataManager.getUid(RoomDataManager.currentIconKey), getCurrentUserId(), sessionKey);
                    return;
                }
            }
            for (String userId : (HashSet<String>) seats.getMicStateUsers()) {
                seats.removeMicState(userId);
                if (view != null) {
                    BaseChatRoomActivity activity = (BaseChatRoomActivity) view;
                    activity.runOnUiThread(() -> BaseChatRoomActivity.onMicStateChanged(activity, userId, null));
                }
            }
            // Timers are cancelled after leaving because they only matter while connected.
            voiceEngine.leaveChannel();
            cancelPending();
        }

        /**
         * Always cancels the previous heartbeat. A new one is set only when the user is alone and
         * the engine has joined: 60000 ms in their own room, 600000 ms elsewhere.
         */
        private void scheduleHeartbeat(boolean hasOthers) {
            handler.removeCallbacksAndMessages(heartbeatToken);
            if (!hasOthers && voiceEngine.joined) {
                int delay = TextUtils.equals(getCurrentUserId(), RoomDataManager.currentIconKey) ? 60000 : 600000;
                handler.postAtTime(new AudioQueueTask(this, 1), heartbeatToken, SystemClock.uptimeMillis() + delay);
            }
        }

        public final void setSlotMuted(int seatIndex, boolean muted) {
            handler.post(new MicStateUpdater(this, seatIndex, muted));
        }

        public final void postSeatUpdate(String[] data) {
            handler.post(new RoomUpdateTask(1, this, data));
        }

        /**
         * If the session is not ready, a DelayedSwipeRefresh is set for four hours (14400000 ms)
         * on the session token; the heartbeat is then scheduled from the current user count, with
         * a missing list counted as alone.
         */
        public final void startTimers() {
            if (!RoomDataManager.isSessionReady()) {
                handler.postAtTime(new DelayedSwipeRefresh(this, 3), sessionToken,
                        SystemClock.uptimeMillis() + 14400000L);
            }
            boolean hasOthers;
            if (userListLive.getValue() != null) {
                hasOthers = userListLive.getValue().size() > 1;
            } else {
                hasOthers = false;
            }
            scheduleHeartbeat(hasOthers);
        }

        public final void cancelPending() {
            handler.removeCallbacksAndMessages(heartbeatToken);
            handler.removeCallbacksAndMessages(sessionToken);
        }

        /**
         * Clears every unlocked seat the user holds, refreshes each, then rechecks the voice
         * channel.
         */
        public final void removeUser(String userId) {
            handler.post(() -> {
                SeatState[] states = seats.getSeats();
                for (int i = 0; i < states.length; i++) {
                    SeatState state = states[i];
                    if (state != null && !state.isLocked() && TextUtils.equals(userId, state.getUserId())) {
                        seats.setSeat(i, null);
                        notifySeatChanged(ChatRoomController.this, i);
                    }
                }
                syncVoiceChannel();
            });
        }

        public final void onLevelChanged(boolean hasOthers) {
            scheduleHeartbeat(hasOthers);
        }

        /**
         * The value "0" marks a locked seat; greet starts each seated user as not speaking. Seats
         * not in the map keep their state.
         */
        public final void applySeats(SparseArray<String> seatMap, boolean greet) {
            handler.post(() -> {
                for (int i = 0; i < seatMap.size(); i++) {
                    int seatIndex = seatMap.keyAt(i);
                    String userId = seatMap.valueAt(i);
                    if (TextUtils.equals("0", userId)) {
                        seats.setSeat(seatIndex, new SeatState(true));
                    } else {
                        if (greet) {
                            seats.putMicState(userId, false);
                        }
                        seats.setSeat(seatIndex, new SeatState(userId));
                    }
                    notifySeatChanged(ChatRoomController.this, seatIndex);
                }
                syncVoiceChannel();
            });
        }

        /**
         * Puts the user on seatIndex and empties any other unlocked seat they hold, so one user
         * has one seat; example: moving from 2 to 5 sets 5 and clears 2.
         */
        public final void setSlotUser(int seatIndex, String userId) {
            handler.post(() -> {
                SeatState[] states = seats.getSeats();
                for (int i = 0; i < states.length; i++) {
                    if (i == seatIndex) {
                        seats.setSeat(i, new SeatState(userId));
                        notifySeatChanged(ChatRoomController.this, i);
                    } else {
                        SeatState state = states[i];
                        if (state != null && !state.isLocked() && TextUtils.equals(userId, state.getUserId())) {
                            seats.setSeat(i, null);
                            notifySeatChanged(ChatRoomController.this, i);
                        }
                    }
                }
                syncVoiceChannel();
            });
        }
    }
}
