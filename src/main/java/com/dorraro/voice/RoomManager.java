/*
 * Keeps one process-wide socket connection to a chat room, turning room actions into JSON commands
 * and server pushes into controller updates. Callers first open or connect a RoomSocket, then
 * join, which yields the room key stored in roomKey; messages, gifts and seat commands are then
 * sent tagged with that key. RoomSocket sends every command on its own handler thread and matches
 * each reply to a pending callback by its "m" tag. All other frames go to socketListener, which
 * decodes events by their "e" field and updates the controller through postValue or tasks posted
 * to the main looper.
 */
package com.dorraro.voice;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.TrackingInstant;

import app.chatroom.TextFormatter;
import app.chatroom.ChatRoomTask;
import app.chatroom.NoopUpdateListener;
import app.chatroom.RoomDataManager;

import model.ChatMessage;
import model.UserInfo2;

import callback.UpdateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import live.alohanow.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理房间相关socket操作的类
 * 收到事件会通过RoomListener返回
 */
public final class RoomManager {

    public static final int DEFAULT_STATE = 0;

    // 接收数据回调
    public interface RoomListener { }

    /**
     * Written once, under the class lock in getInstance; it is volatile so that another thread's
     * unsynchronized first check sees a fully built instance.
     */
    private static volatile RoomManager sInstance;
    /**
     * Holds the application context taken in the constructor, so the singleton keeps no Activity
     * alive.
     */
    private Context context;
    /**
     * Declared as the empty RoomListener, but socketListener casts it to ManagerListener on every
     * callback. setListener must therefore receive a ManagerListener before the socket reports
     * anything, or those callbacks fail.
     */
    private RoomListener listener;
    /**
     * Room key from the join reply. onJoinResponse stores it, leaveRoom clears it, and every room
     * command sends it as "k", so commands sent before a successful join have no room key to send.
     */
    private String roomKey = null;

    /**
     * True from socket creation until the first connection change or a call to resetConnecting.
     * While it is set, connect creates nothing and openRoom fails its callback with -2.
     */
    private boolean connecting = false;

    /**
     * Current socket. connect creates one only when none exists, while openRoom always closes it
     * and replaces it.
     */
    private RoomSocket socket;

    /**
     * Receives connection changes on OkHttp's callback thread and room frames on the RoomSocket
     * handler thread, neither of which is the main thread. That is why LiveData is updated here
     * with postValue or through main-looper posts, never with setValue.
     */
    private final RoomSocket.ConnectionListener socketListener = new RoomSocket.ConnectionListener() {
        @Override
        public void onConnectionChanged(final boolean connected) {
            // Cleared on open, close and failure alike, so a finished attempt never blocks the
            // next connect or openRoom. The connection state itself goes to the controller's mute
            // LiveData.
            connecting = false;
            ChatRoomController.getMuteLive(((ManagerListener) listener).controller).postValue(connected);
        }

        @Override
        public void onRoomMessage(final JSONObject data) {
            data.toString();
            ManagerListener ml = (ManagerListener) listener;
            ChatRoomController controller = ml.controller;
            try {
                // Frames without an "e" name stop here, and names that match no branch below fall
                // through and are ignored.
                String event = data.optString("e");
                if (TextUtils.isEmpty(event)) {
                    return;
                }
                if (event.equals("msg")) {
                    String from = data.getString("f");
                    String text = data.getString("d");
                    ChatMessage msg = new ChatMessage(from, text);
                    // The second addMessage argument says whether a view is attached, and the UI
                    // is refreshed only in that case.
                    ChatRoomController.getSeats(controller).addMessage(msg, ChatRoomController.getView(controller) != null);
                    if (ChatRoomController.getView(controller) != null) {
                        ((BaseChatRoomActivity) ChatRoomController.getView(controller)).refreshUi();
                    }
                    return;
                }
                if (event.equals("join")) {
                    String userKey = data.getString("h");
                    int count = data.getInt("p");
                    // "h" and "p" are required, so a frame missing either one throws and is
                    // skipped. The timestamp falls back to the local clock when absent.
                    long ts = data.optLong("ts", System.currentTimeMillis());
                    // Only a newer timestamp republishes the online count, so a late frame cannot
                    // roll it back. For example, with a stored 5000, a join stamped 4000 still
                    // caches the user below but posts no count.
                    if (ts > ChatRoomController.getLastJoinTs(controller)) {
                        ChatRoomController.setLastJoinTs(controller, ts);
                        ChatRoomController.getOnlineLive(controller).postValue(new String[]{
                                ChatRoomController.getRoomManager(controller).getRoomKey(), String.valueOf(count)});
                    }
                    String name = data.optString("n", "");
                    String img = data.optString("img", "");
                    int gender = data.optInt("g", 0);
                    // Optional profile fields fall back to empty strings, gender 0 and flags 0.
                    UserInfo2 user = new UserInfo2(gender, userKey, name, img);
                    user.statusMark = data.optString("sm", "");
                    user.userFlags = data.optLong("ut", 0L);
                    data.optLong("nn", 0L);
                    // The user is cached in RoomDataManager before DeferredListTask is posted, so
                    // later lookups by key, such as the receiver lookup for gift notices, can find
                    // it.
                    RoomDataManager.putUser(user);
                    new Handler(Looper.getMainLooper()).post(new DeferredListTask(0, ml, user));
                    // An arrival line is shown only when a view is attached and shouldAnnounce
                    // accepts this user and timestamp, and it runs on the activity's UI thread.
                    if (ChatRoomController.getView(controller) != null
                            && ChatRoomController.shouldAnnounce(controller, user, ts)) {
                        Activity activity = (BaseChatRoomActivity) ChatRoomController.getView(controller);
                        activity.runOnUiThread(new ChatRoomTask(0, activity, userKey));
                    }
                    return;
                }
                if (event.equals("leave")) {
                    String userKey = data.getString("h");
                    int count = data.getInt("p");
                    long ts = data.optLong("ts", System.currentTimeMillis());
                    // Applies the same timestamp rule as join and shares its stored value, so
                    // joins and leaves are ordered against each other.
                    if (ts > ChatRoomController.getLastJoinTs(controller)) {
                        ChatRoomController.setLastJoinTs(controller, ts);
                        ChatRoomController.getOnlineLive(controller).postValue(new String[]{
                                ChatRoomController.getRoomManager(controller).getRoomKey(), String.valueOf(count)});
                    }
                    // The user is dropped from the seat queue here, and from the user list on the
                    // main thread through ChatTask type 0, because that list's LiveData is changed
                    // there with setValue.
                    ChatRoomController.getUpdateQueue(controller).removeUser(userKey);
                    new Handler(Looper.getMainLooper()).post(new ChatTask(0, ml, userKey));
                    return;
                }
                if (event.equals("up")) {
                    int position = data.getInt("p");
                    String userKey = data.getString("h");
                    // When the seated user is the local user, the voice engine role becomes 1; the
                    // seat assignment itself is queued for every user.
                    if (TextUtils.equals(RoomDataManager.currentIconKey, userKey)) {
                        ChatRoomController.getVoiceEngine(controller).setClientRole(1);
                    }
                    ChatRoomController.getUpdateQueue(controller).setSlotUser(position, userKey);
                    return;
                }
                if (event.equals("gift")) {
                    String from = data.getString("f");
                    String to = data.getString("t");
                    // "0" marks a gift with no single receiver, matching how RoomSocket.sendGift
                    // encodes an empty receiver; here it becomes null.
                    if (to.equals("0")) {
                        to = null;
                    }
                    String giftKey = data.getString("d");
                    String key = data.getString("k");
                    // Count defaults to 1 because sendGift omits "n" unless the quantity exceeds
                    // 1.
                    int count = data.optInt("n", 1);
                    // Expiry defaults to -1. checkLevelUp receives "exp0", or the expiry when
                    // "exp0" is absent, and GiftExpiryTask applies the expiry to the room only
                    // when it is 0 or more.
                    long expireTime = data.optLong("exp", -1L);
                    controller.checkLevelUp(data.optLong("exp0", expireTime), expireTime);
                    if (expireTime >= 0L) {
                        new Handler(Looper.getMainLooper()).post(new GiftExpiryTask(ml, key, expireTime));
                    }
                    // With a view attached, the gift is loaded by key and the chat line is added
                    // and shown, and no notice is built.
                    if (ChatRoomController.getView(controller) != null) {
                        ((BaseChatRoomActivity) ChatRoomController.getView(controller)).loadGift(giftKey);
                        ChatMessage msg = new ChatMessage(count, from, to, giftKey);
                        controller.getSeatManager().addMessage(msg, ChatRoomController.getView(controller) != null);
                        ((BaseChatRoomActivity) ChatRoomController.getView(controller)).refreshUi();
                        return;
                    }
                    // Without a view, a notice string is built instead. It is the generic text
                    // when there is no receiver, the receiver's name when RoomDataManager has that
                    // user, and null otherwise.
                    String notice;
                    if (to == null) {
                        notice = ChatRoomController.getAppContext(controller).getString(R.string.send_gift);
                    } else {
                        UserInfo2 user = RoomDataManager.getUser(to);
                        if (user != null) {
                            notice = ChatRoomController.getAppContext(controller)
                                    .getString(live.alohanow.chatroom.R.string.ch_msg_send_gift_to, user.getName());
                        } else {
                            notice = null;
                        }
                    }
                    // A null or empty notice posts nothing, so a gift to a receiver who is not
                    // cached produces no notice while no view is attached.
                    if (!TextUtils.isEmpty(notice)) {
                        new Handler(Looper.getMainLooper())
                                .post(new GiftNoticeTask(ml, key, from, to, giftKey, notice, count));
                    }
                    return;
                }
                if (event.equals("down")) {
                    String userKey = data.getString("h");
                    // Leaving a seat sets the local user's voice role to 2.
                    if (TextUtils.equals(RoomDataManager.currentIconKey, userKey)) {
                        ChatRoomController.getVoiceEngine(controller).setClientRole(2);
                    }
                    // The value of "p" is discarded, but a frame without it still throws, and the
                    // seat removal is then skipped.
                    data.getInt("p");
                    ChatRoomController.getUpdateQueue(controller).removeUser(userKey);
                    return;
                }
                if (event.equals("block")) {
                    // All four fields are required; a missing one throws and skips the whole block
                    // event, including the LiveData post.
                    String userKey = data.getString("h");
                    String name = data.getString("n");
                    String img = data.getString("img");
                    int gender = data.getInt("g");
                    // Blocking the local user makes the controller leave the room. Any other user
                    // is removed from the seats if seated, and from the member list on the main
                    // thread.
                    if (TextUtils.equals(RoomDataManager.currentIconKey, userKey)) {
                        controller.leaveRoom();
                    } else {
                        if (ChatRoomController.getSeats(controller).indexOfUser(userKey) >= 0) {
                            ChatRoomController.getUpdateQueue(controller).removeUser(userKey);
                        }
                        new Handler(Looper.getMainLooper()).post(new RemoveEntryTask(ml, userKey, name, img, gender));
                        if (ChatRoomController.getView(controller) != null) {
                            Activity activity = (BaseChatRoomActivity) ChatRoomController.getView(controller);
                            // Passes a null user key to refreshMember.
                            activity.runOnUiThread(new ChatTask(1, activity, null));
                        }
                    }
                    // Posted in both branches, with gender converted to a string so all four
                    // values fit one String array.
                    ChatRoomController.getBlockLive(controller).postValue(new String[]{userKey, name, img, String.valueOf(gender)});
                    return;
                }
                if (event.equals("update")) {
                    // "d" is optional, so RoomUpdateTask may receive null.
                    JSONObject info = data.optJSONObject("d");
                    // An update sent by "admin" also adds a fixed system chat message before the
                    // room info is applied.
                    if (TextUtils.equals("admin", data.optString("f", ""))) {
                        ChatMessage msg = new ChatMessage(4,
                                ChatRoomController.getAppContext(controller).getString(live.alohanow.chatroom.R.string.ch_info_removed),
                                "10003");
                        ChatRoomController.getSeats(controller).addMessage(msg, ChatRoomController.getView(controller) != null);
                        if (ChatRoomController.getView(controller) != null) {
                            ((BaseChatRoomActivity) ChatRoomController.getView(controller)).refreshUi();
                        }
                    }
                    new Handler(Looper.getMainLooper()).post(new RoomUpdateTask(0, ml, info));
                    return;
                }
                if (event.equals("edit")) {
                    // Seat states arrive as the comma-joined list that sendEdit builds, so "3,0,5"
                    // splits into {"3","0","5"}, still as strings.
                    String[] states = data.getString("d").split(",");
                    ChatRoomController.getUpdateQueue(controller).postSeatUpdate(states);
                    return;
                }
                if (event.equals("adm")) {
                    String operatorKey = data.getString("k");
                    String userKey = data.getString("h");
                    // The target user is always loaded, and the operator only when not already
                    // cached; "gt" equal to 1 marks the grant.
                    boolean granted = data.getInt("gt") == 1;
                    ArrayList<String> list = new ArrayList<>();
                    list.add(userKey);
                    if (RoomDataManager.getUser(operatorKey) == null) {
                        list.add(operatorKey);
                    }
                    RoomDataManager.loadUsers(list, new MemberUpdateCallback(ml, userKey, operatorKey, granted));
                    return;
                }
                if (TextUtils.equals(event, "ban")) {
                    // Both times fall back when absent: the ban stamp to the local clock, and the
                    // event stamp to ChatManager's server time. The pair is posted as {banTs, ts}.
                    long banTs = data.optLong("bants", System.currentTimeMillis());
                    boolean trackingEnabled = TrackingInstant.enabled;
                    long ts = data.optLong("ts", ChatManager.getServerTimeMillis());
                    data.optString("f");
                    ChatRoomController.getBanLive(controller).postValue(new long[]{banTs, ts});
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the join reply, where codes 0 and 417 both count as success. On success, "k" is
     * stored as the room key before the callback receives the token, so the callback can already
     * send commands; any other code reaches the callback with a null token. A success reply
     * missing "k" or "token" throws before the callback, which then never runs.
     */
    public static void onJoinResponse(RoomManager rm, UpdateCallback callback, int code, JSONObject data) {
        try {
            if (code == 0 || code == 417) {
                String key = data.getString("k");
                String token = data.getString("token");
                int pos = data.optInt("p");
                rm.roomKey = key;
                callback.onUpdate(code, token);
            } else {
                callback.onUpdate(code, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets package code clear the connecting flag; socketListener's connection callback is the
     * only other place it is cleared.
     */
    void resetConnecting() {
        connecting = false;
    }

    /**
     * Returns the same listener that connect attaches to the sockets it creates.
     */
    RoomSocket.ConnectionListener getSocketListener() {
        return socketListener;
    }

    /**
     * Asks for the price of each of the 10 seats; the reply carries them in "d".
     */
    public void fetchSeatPrices(UpdateCallback callback) {
        // Does nothing without a socket; otherwise the reply reaches the caller through
        // ForwardingCallbackX.
        if (this.socket == null) {
            return;
        }
        try {
            this.socket.sendSeatPrices(this.roomKey, new ForwardingCallbackX(callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking means only the first call builds the instance, so the context passed
     * by later calls is ignored.
     */
    public static RoomManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RoomManager.class) {
                if (sInstance == null) {
                    sInstance = new RoomManager(context);
                }
            }
        }
        return sInstance;
    }

    private RoomManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 连接房间
     */
    public void connect(String roomId) {
        // Creates a socket wired to socketListener only when none exists and no attempt is
        // pending. Unlike openRoom, it reports no result.
        if (socket == null && !connecting) {
            connecting = true;
            socket = new RoomSocket(roomId, socketListener);
        }
    }

    public void switchRoom(String toRoomId) {
        // Switches only to a non-empty room that differs from the open socket's room. The old
        // socket is closed first, and the new one is opened with a NoopUpdateListener instead of a
        // caller's callback.
        if (!TextUtils.isEmpty(toRoomId)
                && socket != null
                && !TextUtils.equals(toRoomId, socket.getRoomId())) {
            socket.close();
            openRoom(new NoopUpdateListener(1), toRoomId);
        }
    }
    
    /**
     * 打开房间连接
     *
     * @see #connect(String)
     */
    public void openRoom(final UpdateCallback callback, String roomId) {
        // A pending attempt fails the request at once with -2 and keeps the current socket.
        // Otherwise the old socket is closed, and a new one is built whose events go through
        // ActionCallbackAdapter with this callback.
        if (connecting) {
            callback.onUpdate(-2, null);
            return;
        }
        if (this.socket != null) {
            this.socket.close();
        }
        connecting = true;
        this.socket = new RoomSocket(roomId, new ActionCallbackAdapter(this, callback));
    }

    /**
     * Without a socket the request is dropped and the callback never runs; otherwise the join
     * command goes out with the callback wrapped in DelegatingUpdateListener.
     */
    public void joinRoom(final String roomId, final String name, final String img, final int gender,
                         final String pwd, final String signature, final long utRefMillis, final long lpNanos, final UpdateCallback callback) {
        if (this.socket == null) {
            return;
        }
        this.socket.sendJoin(roomId, name, img, gender, pwd, signature, utRefMillis, lpNanos,
        new DelegatingUpdateListener(this, callback)
        );
    }

    public void leaveRoom() {
        // Without a socket, only the local key is cleared.
        if (this.socket == null) {
            roomKey = null;
            return;
        }
        // With no key there is nothing to leave. The key is cleared only after the command is
        // queued, so a JSON failure keeps it. Leave is sent without a callback, so any reply to it
        // goes to socketListener.
        if (!TextUtils.isEmpty(roomKey)) {
            try {
                socket.sendLeave(roomKey);
                roomKey = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The send methods from here on share one pattern: without a socket the call is dropped and
     * the callback is never invoked, and a JSONException while building the command is only
     * logged.
     */
    public void sendMessage(UpdateCallback callback, String text) {
        if (this.socket == null) {
            return;
        }
        try {
            this.socket.sendMsg(new JsonUpdateForwarder(callback), this.roomKey, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * seatDown and editSeats share SwitchForwardingCallback, told apart by its first argument: 0
     * here and 1 in editSeats.
     */
    public void seatDown(int position, final UpdateCallback callback) {
        if (this.socket == null) {
            return;
        }
        try {
            this.socket.sendDown(this.roomKey, position, new SwitchForwardingCallback(0, callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void seatUp(final UpdateCallback callback) {
        if (this.socket == null) {
            return;
        }
        try {
            this.socket.sendUp(this.roomKey, new ForwardingCallbackZ(callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void editSeats(int[] seats, UpdateCallback callback) {
        if (this.socket == null) {
            return;
        }
        try {
            this.socket.sendEdit(this.roomKey, seats, new SwitchForwardingCallback(1, callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty receiver is sent as "0", which the gift event handler reads back as no
     * single receiver.
     */
    public void sendGift(final int qty, final UpdateCallback callback, final String toId, final String giftKey) {
        if (this.socket == null) {
            return;
        }
        try {
            this.socket.sendGift(this.roomKey, toId, qty, giftKey, new CallbackUpdateForwarder(callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no caller callback; the reply goes to a NullSafeForwardingCallback built here.
     */
    public void forbidUser(final int duration, final String userId) {
        if (this.socket == null) {
            return;
        }
        try {
            this.socket.sendForbid(this.roomKey, userId, duration, new NullSafeForwardingCallback());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setListener(RoomListener listener) {
        this.listener = listener;
    }

    public String getRoomKey() {
        return this.roomKey;
    }

    /**
     * The duration is sent in the "p" field of the kick command.
     */
    public void kickUser(final int duration, final UpdateCallback callback, final String userId) {
        if (this.socket == null) {
            return;
        }
        try {
            this.socket.sendKick(this.roomKey, userId, duration, new ForwardingCallbackX(callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same "up" command name as seatUp, but adds position "p" and points "pts".
     */
    public void setSeat(final int position, final int points, final UpdateCallback callback) {
        if (this.socket == null) {
            return;
        }
        try {
            this.socket.sendSetSeat(this.roomKey, position, points, new ForwardingCallbackY(callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 内部Socket类
     */
    static final class RoomSocket {

        /**
         * Receives connection state, plus every frame that is not a reply to a pending tag.
         */
        interface ConnectionListener {
            void onConnectionChanged(boolean connected);
            void onRoomMessage(JSONObject data);
        }

        /**
         * Receives the reply's "r" status together with the whole reply object.
         */
        interface ResponseCallback {
            void onResponse(int status, JSONObject params);
        }

        /**
         * One WebSocket per room. Outgoing commands and incoming frames are both handled on the
         * private RoomHandler thread, so pendingCallbacks needs no locking.
         */
        private final String roomId;
        private final WebSocket webSocket;
        private final OkHttpClient client;
        private final HandlerThread handlerThread;
        private final Handler handler;
        /**
         * Maps each outgoing command's "m" tag to its callback until the matching reply arrives.
         * It is touched only on the handler thread, in send, dispatchMessage and close.
         */
        private final HashMap<String, ResponseCallback> pendingCallbacks = new HashMap<>();
        private final ConnectionListener listener;

        public RoomSocket(String roomId, ConnectionListener listener) {
            this.roomId = roomId;
            this.listener = listener;
            RoomDataManager.requireSession();
            String sb = "wss://rooms.example/chatroom/" + roomId + "/l";

            // Pings every 25 seconds and disables the read timeout, so an idle room connection
            // stays open instead of timing out between events.
            this.client = new OkHttpClient.Builder()
                    .pingInterval(25, TimeUnit.SECONDS)
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .build();

            // The handler must exist before the WebSocket is requested, because onMessage may post
            // to it as soon as frames arrive.
            handlerThread = new HandlerThread("RoomHandler");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            this.webSocket = client.newWebSocket(
                    new Request.Builder().url(sb).build(),
                    new WebSocketListener() {
                        // Closing, closed and failure each report false, so the listener can
                        // receive false more than once for a single connection.
                        @Override
                        public void onClosed(WebSocket webSocket, int code, String reason) {
                            listener.onConnectionChanged(false);
                        }

                        @Override
                        public void onClosing(WebSocket webSocket, int code, String reason) {
                            listener.onConnectionChanged(false);
                        }

                        @Override
                        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                            t.printStackTrace();
                            listener.onConnectionChanged(false);
                        }

                        // Frames move off OkHttp's reader thread onto the handler thread, where
                        // reply matching and pendingCallbacks stay in order with sends.
                        @Override
                        public void onMessage(WebSocket webSocket, String text) {
                            handler.post(new SocketMessageTask(RoomSocket.this, text));
                        }

                        @Override
                        public void onOpen(WebSocket webSocket, Response response) {
                            listener.onConnectionChanged(true);
                        }
                    });
        }

        public String getRoomId() {
            return roomId;
        }

        /**
         * Closes with normal status 1000 and stops OkHttp's dispatcher. The cleanup runs ahead of
         * queued work, and quitting the looper discards the rest, so commands still queued are
         * never sent and pending callbacks never fire.
         */
        public void close() {
            this.webSocket.close(1000, "close");
            this.client.dispatcher().executorService().shutdown();
            handler.postAtFrontOfQueue(() -> {
                pendingCallbacks.clear();
                handlerThread.quit();
            });
        }

        /**
         * The callback is registered and the text sent in one handler task. Because replies are
         * dispatched on this same thread, no reply can be matched before its tag is stored. A
         * command with no callback or no tag gets no entry, so its reply goes to the listener.
         */
        private void send(final ResponseCallback callback, final String data, final String key) {
            handler.post(() -> {
                if (!TextUtils.isEmpty(key) && callback != null) {
                    pendingCallbacks.put(key, callback);
                }
                webSocket.send(data);
            });
        }

        void sendLeave(final String roomKey) throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "leave");
            obj.put("k", roomKey);
            // Every command carries a unique "m" tag from createUniqueKey, and a reply carrying
            // the same "m" is matched in dispatchMessage.
            final String tag = TextFormatter.createUniqueKey("leave");
            obj.put("m", tag);
            send(null, obj.toString(), tag);
        }

        void sendJoin(final String roomId, final String name, final String img,
                      final int gender, final String pwd, final String signature,
                      final long utRefMillis, final long lpNanos, final DelegatingUpdateListener callback) {
            // Unlike the other senders, sendJoin catches JSONException itself, so a failure is
            // only logged and the callback never runs.
            try {
                final JSONObject obj = new JSONObject();
                obj.put("cmd", "join");
                obj.put("k", roomId);
                obj.put("n", name);
                // An empty signature is sent as "", while an empty image or password leaves its
                // field out.
                obj.put("sm", TextUtils.isEmpty(signature) ? "" : signature);
                obj.put("ut", utRefMillis);
                obj.put("nn", lpNanos);
                if (!TextUtils.isEmpty(img)) {
                    obj.put("img", img);
                }
                obj.put("g", gender);
                if (!TextUtils.isEmpty(pwd)) {
                    obj.put("pwd", pwd);
                }
                final String tag = TextFormatter.createUniqueKey("join");
                obj.put("m", tag);
                send(callback, obj.toString(), tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        void sendMsg(JsonUpdateForwarder callback, final String roomKey, final String text) throws JSONException {
            final JSONObject object = new JSONObject();
            object.put("cmd", "msg");
            object.put("k", roomKey);
            final String tag = TextFormatter.createUniqueKey("msg");
            object.put("m", tag);
            object.put("d", text);
            send(callback, object.toString(), tag);
        }

        void sendDown(final String roomKey, int position, final SwitchForwardingCallback callback) throws JSONException {
            final JSONObject obj = new JSONObject();
            obj.put("cmd", "down");
            obj.put("k", roomKey);
            obj.put("p", position);
            final String tag = TextFormatter.createUniqueKey("down");
            obj.put("m", tag);
            send(callback, obj.toString(), tag);
        }

        void sendUp(final String roomKey, final ForwardingCallbackZ callback) throws JSONException {
            final JSONObject obj = new JSONObject();
            obj.put("cmd", "up");
            obj.put("k", roomKey);
            final String tag = TextFormatter.createUniqueKey("seat");
            obj.put("m", tag);
            send(callback, obj.toString(), tag);
        }

        void sendEdit(final String roomKey, int[] seats, final SwitchForwardingCallback callback) throws JSONException {
            final JSONObject obj = new JSONObject();
            obj.put("cmd", "edit");
            obj.put("k", roomKey);
            final StringBuilder sb = new StringBuilder(32);
            // seats must hold at least one value, since the first is read unconditionally; for
            // example {3,0,5} becomes "3,0,5".
            sb.append(seats[0]);
            for (int t = 1; t < seats.length; ++t) {
                sb.append(",").append(seats[t]);
            }
            obj.put("d", sb.toString());
            final String tag = TextFormatter.createUniqueKey("edit");
            obj.put("m", tag);
            send(callback, obj.toString(), tag);
        }

        void sendGift(final String key, final String receiver, final int quantity, final String giftKey, final CallbackUpdateForwarder callback) throws JSONException {
            final JSONObject obj = new JSONObject();
            obj.put("cmd", "gift");
            obj.put("k", key);
            if (TextUtils.isEmpty(receiver)) {
                obj.put("t", "0"); 
            } else {
                obj.put("t", receiver);
            }
            // "n" is sent only for quantities above 1, and the receiving side defaults it to 1.
            if (quantity > 1) {
                obj.put("n", quantity);
            }
            obj.put("d", giftKey);
            final String tag = TextFormatter.createUniqueKey("gift_");
            obj.put("m", tag);
            send(callback, obj.toString(), tag);
        }

        void sendForbid(final String roomKey, final String userId, int duration,
                        final NullSafeForwardingCallback callback) throws JSONException {
            final JSONObject obj = new JSONObject();
            obj.put("cmd", "forbid");
            obj.put("k", roomKey);
            obj.put("t", userId);
            obj.put("dur", duration);
            final String tag = TextFormatter.createUniqueKey("forbid");
            obj.put("m", tag);
            send(callback, obj.toString(), tag);
        }

        void sendKick(final String roomKey, final String userId, int duration,
                      final ForwardingCallbackX callback) throws JSONException {
            final JSONObject obj = new JSONObject();
            obj.put("cmd", "kick");
            obj.put("k", roomKey);
            obj.put("t", userId);
            obj.put("p", duration);
            final String tag = TextFormatter.createUniqueKey("kick");
            obj.put("m", tag);
            send(callback, obj.toString(), tag);
        }

        void sendSeatPrices(final String roomKey, final ForwardingCallbackX callback) throws JSONException {
            final JSONObject obj = new JSONObject();
            obj.put("cmd", "price");
            obj.put("k", roomKey);
            final String tag = TextFormatter.createUniqueKey("price");
            obj.put("m", tag);
            send(callback, obj.toString(), tag);
        }

        void sendSetSeat(final String roomKey, final int position,
                         final int points, final ForwardingCallbackY callback) throws JSONException {
            final JSONObject obj = new JSONObject();
            obj.put("cmd", "up");
            obj.put("k", roomKey);
            obj.put("p", position);
            obj.put("pts", points);
            final String tag = TextFormatter.createUniqueKey("set_seat");
            obj.put("m", tag);
            send(callback, obj.toString(), tag);
        }

        void dispatchMessage(JSONObject data) throws JSONException {
            // A frame counts as a reply only if it has both "r" and "m" and the tag is pending.
            // The entry is removed before the callback runs, so each reply is delivered once.
            // Everything else, including replies to unknown or already answered tags, goes to the
            // listener as a room event.
            if (data.has("r") && data.has("m")) {
                int rc = data.getInt("r");
                String msg = data.getString("m");
                if (pendingCallbacks.containsKey(msg)) {
                    ResponseCallback callback = pendingCallbacks.get(msg);
                    pendingCallbacks.remove(msg);
                    callback.onResponse(rc, data);
                    return;
                }
            }
            listener.onRoomMessage(data);
        }
    }
}
