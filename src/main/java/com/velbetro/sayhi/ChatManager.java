/*
 * Central singleton for chat sends, friend-list and profile lookups, account requests and avatar
 * downloads. Static entry points check network and login state, then queue a task on
 * AccountSession.executor and report through callbacks with numeric codes: 0 for success, 19235
 * when offline, 103 when not logged in, and 159 or 121 when a request is rejected. Profile lookups
 * are batched: registerListener collects ids in pendingIds, and a handler message debounced by 300
 * ms hands the set to a ContactTask. Given a batch, fetchUsers saves the returned profiles, moves
 * omitted ids to failedIds and notifies each registered callback once. Downloads are de-duplicated
 * through the static inProgress set, and clearSession resets the cached lists, bytes, ids and
 * callbacks.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.billing.AppUtils;
import app.billing.FriendSyncManager;

import request.FriendInfoRequest;
import request.FriendListRequest;

import app.chatutil.MessageBroadcaster;
import app.chatutil.DispatchTask;
import app.chatutil.DownloadTask;
import app.chatutil.FetchAndSaveTask;
import app.chatutil.ClearPromptTask;
import app.chatutil.MessageTextUtils;
import app.chatutil.RequestResultTask;
import app.chatutil.ResultCallback;
import app.chatutil.ServerUrls;
import app.chatutil.SessionPrefs;

import callback.ListResultCallback;
import callback.ProfileCallback;
import callback.UpdateCallback;

import app.effect.UserProfile;

import app.db.ArgRunnable;
import task.RequestRunnable;

import com.melrabex.chatroulette.request.RemoteFileFetcher;
import com.melrabex.chatroulette.request.RequestSession;
import com.melrabex.chatroulette.request.TaskRunnable;
import com.melrabex.chatroulette.request.AccountRequest;
import com.melrabex.chatroulette.request.UserInfoRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import live.alohanow.AHAFirebaseMessagingService;
import live.alohanow.MainActivity;
import live.alohanow.R;

import org.json.JSONArray;

/**
 * Process-wide singleton for chat sends, friend and profile lookups and avatar downloads. Most
 * work is handed to AccountSession.executor, and failures usually come back as callback codes rather
 * than exceptions.
 */
public final class ChatManager {
    /**
     * Holds the file names that have a download queued. fetchAvatar and fetchAvatarFromUrl add a
     * name before queuing and skip a name already present. downloadAndSave and fetchFileByName
     * remove it after any attempt. Static, so it is shared by every instance.
     */
    private static final HashSet<String> inProgress = new HashSet<>();
    /**
     * Maps a file name to its bytes and is guarded by locking on the map itself. A key with a null
     * value marks a fetch that saveImageToFile has started but not filled. loadCachedBytes treats
     * any present key as a hit, so it returns null for such a key and queues nothing.
     */
    private final HashMap<String, byte[]> dataCache = new HashMap<>();
    // Concurrency-safe ID buffer for batching requests
    private final Set<String> pendingIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Keyed by the registering activity's simple class name, so each activity class keeps only its
     * latest listener. fetchUsers calls every entry once and then empties the map.
     */
    private final ConcurrentHashMap<String, ProfileCallback> callbacks = new ConcurrentHashMap<>();
    /**
     * Ids that a batched fetchUsers asked for but the server did not return. registerListener
     * stops scheduling them until clearSession empties the set.
     */
    private final Set<String> failedIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Created lazily by the first registerListener call that queues an id. It is built without a
     * Looper argument, so it binds to the looper of that calling thread.
     */
    private Handler handler;
    /**
     * Friend ids filled on the executor by fetchList: which 1 appends to onlineIds, which 0 to
     * offlineIds, and any other value to both. Each list stays null until its first successful
     * fetch.
     */
    public ArrayList<String> onlineIds = null;
    public ArrayList<String> offlineIds = null;
    /**
     * One in-flight flag per list kind, indexed by fetchList's which, so only 0, 1 and 2 are valid
     * indexes.
     */
    private boolean[] fetchingFlags = {false, false, false};

    /**
     * True when the session's heartbeat reports a connection or its poll loop is running; any
     * exception gives false.
     */
    public static boolean isReady(MainActivity act) {
        try {
            AccountSession chatService = AccountSession.getInstance(act);
            return chatService.heartbeat.isConnected() || chatService.pollRunning;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Forwards every argument to AccountSession.connect with the fourth fixed to true. Exceptions are
     * printed and are not passed to the callback.
     */
    public static void sendChatMessage(Activity act,
                                   int type,
                                      String id, String name,
                                      String message,
                                      String imagePath,
                                      ResultCallback callback,
                                   String msgId,
                                   int groupId, String msg__,
                                   String msg___,
                                   String msg____,
                                   String msg_____,
                                   String msg______,
                                   String msg_______
                                   ) {
        try {
            AccountSession chatService = AccountSession.getInstance(act);
            // The fixed true sits fourth, between name and callback, so message and imagePath are
            // passed after the callback rather than in this method's order.
            chatService.connect(type,
                    id, name, true,
                    callback,
                    message, imagePath,
                    msgId, groupId,
                    msg__, msg___,msg____,
                    msg_____, msg______, msg_______
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels pending notifier work only if the static notifier exists, then always cancels the
     * messaging service's pending timer.
     */
    public static void releaseResources() {
        try {
            MessageBroadcaster notifier = AccountSession.notifier;
            if (notifier != null) {
                notifier.cancelPending();
            }
            AHAFirebaseMessagingService.cancelPendingTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the new object to the static instance field as soon as it is constructed.
     */
    private ChatManager() {
        instance = this;
    }

    /**
     * Creates the singleton on the first call and returns the same object afterwards, unless
     * something reassigns the public instance field.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * Turns local time into server time by subtracting RequestSession's offset: local 1,000,000
     * with an offset of 250 gives 999,750.
     */
    public static long getServerTimeMillis() {
        return System.currentTimeMillis() - RequestSession.sTSOffset;
    }

    /**
     * Passes the text straight to the session's sendText. If getting the session or sending
     * throws, the exception is printed and this method does not call the callback.
     */
    public static void sendRequest(Context context, String id, String message,
                                   boolean silent, ResultCallback callback) {
        try {
            AccountSession chatService = AccountSession.getInstance(context);
            chatService.sendText(id, message,  silent, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When offline or logged out, this returns after a toast that is shown only if the context is
     * an Activity, and updateListener is never called.
     */
    public static void downloadFile(Context activity, File dir,
                                    File file, boolean convert, UpdateCallback updateListener) {
        if (!AppUtils.isNetworkConnected(activity)) {
            if (activity instanceof Activity) {
                AppUtils.showShortToast(R.string.error_network_not_available, (Activity) activity);
            }
            return;
        }
        if (!AccountSession.isLoggedIn()) {
            if (activity instanceof Activity) {
                AppUtils.showShortToast(R.string.error_not_connected, (Activity) activity);
            }
            return;
        }
        // Runs before the task is queued, so the stored avatar is cleared even if the download
        // later fails.
        SessionPrefs.clearAvatar();
        AccountSession.executor.execute(new DownloadTask(activity, dir, file, convert, updateListener));
    }

    /**
     * The request runs inside this call, not on the executor. manager is not read.
     */
    public static void fetchFriendInfo(ChatManager manager, Activity act,
                                       ResultCallback callback,
                                       String id) {
        try {
            if (!AppUtils.isNetworkConnected(act)) {
                // 19235 is the offline code used throughout this class, and 103 means not logged
                // in.
                callback.onResult(19235, null);
                return;
            }
            if (!AccountSession.isLoggedIn()) {
                callback.onResult(103, null);
                return;
            }
            FriendInfoRequest request = new FriendInfoRequest(act, id);
            int oc = request.getJSONResult();
            if (oc == 0) {
                UserProfile user = AccountSession.findUser(act.getContentResolver(), id, false);
                // The assignment also stores the response's "j" value in AccountSession.joinTime.
                int type = MessageTextUtils.extractMessageType(AccountSession.joinTime = request.response.getLong("j"));
                // Posted whether or not the user is found locally.
                act.runOnUiThread(new ShowErrorRunnable(act, type, id));
                // With no local profile the method returns here, so the callback never hears of
                // the success.
                if (user == null) {
                    return;
                }
                if (callback != null) {
                    try {
                        callback.onResult(0, null);
                    } catch (Exception ignored) {
                    }
                }
            } else {
                if (callback != null) {
                    try {
                        callback.onResult(oc, null);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a null marker for fileId first, so that loadCachedBytes returns null instead of
     * starting a second fetch while this one runs. On non-empty bytes it stores them in memory,
     * writes them to file and then calls the listener with 0. Null or empty bytes, or an
     * exception, leave the marker in place and the listener is not called.
     */
    public static void saveImageToFile(ChatManager manager,
                                       String fileId, File file,
                                       UpdateCallback listener) {
        synchronized (manager.dataCache) {
            manager.dataCache.put(fileId, null);
        }
        byte[] av = null;
        try {
            av = RemoteFileFetcher.fetchImageBytes(fileId);
            if (av != null && av.length > 0) {
                synchronized (manager.dataCache) {
                    manager.dataCache.put(fileId, av);
                }
                try (FileOutputStream fout = new FileOutputStream(file)) {
                    fout.write(av);
                }
                listener.onUpdate(0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the listener receives url. Whether or not it succeeds, file then leaves
     * inProgress.
     */
    public static void downloadAndSave(String url, String file,
                                       UpdateCallback listener) {
        try {
            // url and file are passed as given, whereas fetchFileByName passes a hash of the name
            // in the url position.
            RemoteFileFetcher.downloadToFile(ServerUrls.localDir, url, file);
            listener.onUpdate(0, url);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        } finally {
            synchronized (inProgress) {
                inProgress.remove(file);
            }
        }
    }

    /**
     * Looks up one id inside this call. On code 0 the loop handles only the first returned profile
     * because it ends in break: it caches the profile in userCache, saves the user and chat
     * summary, calls back with 0 and drops the id from pendingIds. A nonzero code or an empty
     * result calls nothing and leaves the id pending, so queueRequest ignores later requests for
     * it.
     */
    public static void fetchSingleUser(ChatManager manager,
                                       String userId, Context context,
                                       ProfileCallback callback) {

        try {
            HashSet<String> ids = new HashSet<>();
            ids.add(userId);
            UserInfoRequest request = new UserInfoRequest(ids);
            int oc = request.getJSONResult();
            if (oc == 0) {
                ArrayList<UserProfile> newly = request.getItems();
                for (UserProfile profile : newly) {
                    AccountSession.userCache.put(profile.userId, profile);
                    ChatHelper.saveUser(context.getContentResolver(), profile);
                    ChatHelper.saveChatSummary(context, profile, -1, System.currentTimeMillis());
                    if (callback != null) {
                        try {
                            callback.onResult(0, profile);
                        } catch (Exception ignored) {
                        }
                    }
                    manager.pendingIds.remove(userId);
                    break;
                }
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Passes the md5Hex of file in the position where downloadAndSave passes a url, and gives the
     * listener that hash. loadCachedBytes looks in localDir for a file with the same hashed name.
     */
    public static void fetchFileByName(UpdateCallback listener,
                                String file) {
        try {
            String hashed = AppUtils.md5Hex(file);
            RemoteFileFetcher.downloadToFile(ServerUrls.localDir, hashed, file);
            listener.onUpdate(0, hashed);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        } finally {
            synchronized (ChatManager.inProgress) {
                ChatManager.inProgress.remove(file);
            }
        }
    }

    /**
     * Runs one batched lookup inside this call and modifies the caller's ids set. On code 0, each
     * returned profile is cached and saved and its id is struck from ids, so the set ends up
     * holding only what the server omitted, and those ids go to failedIds. For example, asking for
     * {a, b, c} and receiving a and c leaves {b} in failedIds. Whatever the code, every registered
     * callback gets it with null data, and the map is then cleared.
     */
    public static void fetchUsers(ChatManager manager,
                                  HashSet<String> ids, Context context) {
        UserInfoRequest request = new UserInfoRequest(ids);
        int result = request.getJSONResult();
        if (result == 0) {
            ArrayList<UserProfile> users = request.getItems();
            ContentResolver resolver = context.getContentResolver();
            for (UserProfile profile : users) {
                AccountSession.userCache.put(profile.userId, profile);
                ChatHelper.saveUser(resolver, profile);
                ChatHelper.saveChatSummary(context, profile, -1, System.currentTimeMillis());
                ids.remove(profile.userId);
            }
            if (ids.size() > 0) {// has some left for later
                manager.failedIds.addAll(ids);
            }
            for (ProfileCallback listener : manager.callbacks.values()) {
                try {
                    listener.onResult(0, null);
                } catch (Exception ignored) {
                }
            }
            manager.callbacks.clear();
            return;
        }
        for (ProfileCallback listener : manager.callbacks.values()) {
            try {
                listener.onResult(result, null);
            } catch (Exception ignored) {
            }
        }
        manager.callbacks.clear();
    }

    /**
     * Asks the server to delete the account (reason given) or to cancel a pending deletion
     * (reason null). The callback gets the result code on the executor thread; offline gives
     * 19235 and logged out 103.
     */
    public static void deleteAccount(Context context, ResultCallback callback, String reason) {
        // These early results reach the callback on the calling thread, not on the executor.
        if (!AppUtils.isNetworkConnected(context)) {
            callback.onResult(19235, null);
            return;
        }
        if (!AccountSession.isLoggedIn()) {
            callback.onResult(103, null);
            return;
        }
        AccountSession.executor.execute(() -> {
            try {
                final AccountRequest request = new AccountRequest(AccountSession.userId, reason, 0);
                callback.onResult(request.getJSONResult(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Drops everything cached for the signed-in user: friend lists, fetched bytes, pending and
     * failed ids, registered callbacks and queued downloads.
     */
    public static void clearSession() {
        // inProgress is static, so it is cleared even when no instance exists; the remaining steps
        // need the instance and are skipped when it is null.
        synchronized (inProgress) {
            inProgress.clear();
        }
        final ChatManager manager = instance;
        if (manager == null) {
            return;
        }
        manager.onlineIds = null;
        manager.offlineIds = null;
        synchronized (manager.dataCache) {
            manager.dataCache.clear();
        }
        manager.pendingIds.clear();
        manager.failedIds.clear();
        manager.callbacks.clear();
    }

    /**
     * Public, and assigned by the constructor; getInstance and clearSession read it.
     */
    public static ChatManager instance;

    /**
     * Returns the session user id, or "" when that id is null or empty.
     */
    public static String getLocalUserName() {
        return (AccountSession.userId != null && AccountSession.userId.length() > 0) ? AccountSession.userId : "";
    }

    /**
     * The handler created in registerListener reaches pendingIds through this accessor.
     */
    static Set<String> getPendingIds(ChatManager manager) {
        return manager.pendingIds;
    }

    /**
     * Accepts code only when it is one above the stored sync key or fifteen below it: with a key
     * of 40, only 41 and 25 pass. Any other code deletes the chat history and requests a fresh
     * friend sync before the method returns false.
     */
    public static boolean isSuccessCode(Context context, int code) {
        int syncKey = SessionPrefs.getSyncKey(context);
        if (code - syncKey == 1 || code - syncKey == -15) {
            return true;
        }
        ChatHelper.deleteHistory(context, null);
        FriendSyncManager.getInstance().requestSync(context, false, null);
        return false;
    }

    /**
     * The checks run in order. A sync key of -1 or a non-numeric id gives 159. An id that already
     * has a chat summary or is reserved gives 121 after a notifier error. Being offline gives
     * 19235 and being logged out gives 103. Only when every check passes is a RequestResultTask
     * queued. An exception thrown inside the checks is printed and the task is still queued.
     */
    public static void addFriend(Context context, String addID,
                                 String myName,
                                 boolean silent,
                                 boolean sameSex,
                                 ResultCallback callback) {
        try {
            int syncKey = SessionPrefs.getSyncKey(context);
            if (syncKey == -1) {
                callback.onResult(159,
                        context.getString(R.string.error_try_later));
                return;
            }
            if (!AppUtils.isNumeric(addID)) {
                callback.onResult(159,
                        context.getString(R.string.error_try_later));
                return;
            }
            if (ChatHelper.hasChatSummary(context, addID)) {
                AccountSession.notifier.sendError(-1, context.getString(R.string.error_already_in_list_new));
                callback.onResult(121,
                        context.getString(R.string.error_already_in_list_new));
                return;
            }
            if (AppUtils.isReservedId(addID)) {
                AccountSession.notifier.sendError(-1, context.getString(R.string.error_invalid));
                callback.onResult(121,
                        context.getString(R.string.error_invalid));
                return;
            }
            if (!AppUtils.isNetworkConnected(context)) {
                callback.onResult(19235, null);
                return;
            }
            if (!AccountSession.isLoggedIn()) {
                callback.onResult(103, null);
                return;
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

        AccountSession.executor.execute(new RequestResultTask(context, addID, myName, silent, sameSex, callback));
    }

    /**
     * Uses the same gate as addFriend, minus the reserved-id check, and reports through an
     * UpdateCallback before queuing TaskRunnable mode 3. For an id that is already listed, the
     * notifier message includes the friend's status text when the profile is found, but the
     * listener always gets the generic already-in-list string. As in addFriend, an exception in
     * the checks still lets the task be queued.
     */
    public static void addFriendChecked(Context context,
                                        String userId,
                                        String myName,
                                        UpdateCallback listener) {
        try {
            int syncKey = SessionPrefs.getSyncKey(context);
            if (syncKey == -1) {
                listener.onUpdate(159,
                        context.getString(R.string.error_try_later));
                return;
            }
            if (!AppUtils.isNumeric(userId)) {
                listener.onUpdate(159,
                        context.getString(R.string.error_try_later));
                return;
            }
            if (ChatHelper.hasChatSummary(context, userId)) {
                UserProfile profile = ChatManager.findUser(context, userId);
                if (profile != null) {
                    String status = profile.getStatusText(context);
                    AccountSession.notifier.sendError(-1, context.getString(R.string.error_already_in_friend_list, status));
                } else {
                    AccountSession.notifier.sendError(-1, context.getString(R.string.error_already_in_list_new));
                }
                listener.onUpdate(121,
                        context.getString(R.string.error_already_in_list_new));
                return;
            }
            if (!AppUtils.isNetworkConnected(context)) {
                listener.onUpdate(19235, null);
                return;
            }
            if (!AccountSession.isLoggedIn()) {
                listener.onUpdate(103, null);
                return;
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
        AccountSession.executor.execute(new TaskRunnable(context, userId, myName, listener, 3));
    }

    /**
     * transferOK true blocks the user, false unblocks; both run on AccountSession.executor.
     */
    public static void requestProfile(Activity activity, String friendId,
                                      boolean transferOK,
                                      UpdateCallback callback) {
        if (transferOK) {
            AccountSession.executor.execute(new RequestRunnable(activity, friendId, callback, 2));
        } else {
            AccountSession.executor.execute(new RequestRunnable(activity, friendId, callback, 1));
        }
    }

    /**
     * Queues RequestRunnable mode 3 only when logged in and online. Otherwise the listener gets
     * 195, with a try-later message when the network is up (so the user is logged out) or a
     * no-network message when it is not.
     */
    public static void sendMessageTo(Context context, ResultCallback listener, String msgId) {
        if (AccountSession.isLoggedIn() && AppUtils.isNetworkConnected(context)) {
            AccountSession.executor.execute(new RequestRunnable(context, msgId, listener, 3));
        } else {
            try {
                listener.onResult(195,
                                           AppUtils.isNetworkConnected(context) ? context.getString(R.string.error_try_later)
                                                : context.getString(R.string.error_network_not_available));
            } catch (Exception ignored) {

            }
        }
    }
    /**
     * Every id goes into missing, and duplicates collapse in the set. An empty list therefore
     * calls back at once with 0 and an empty list. A non-empty list queues one FetchAndSaveTask
     * mode 1 with the set and the still-empty fetched list.
     */
    public static void fetchUsersById(Context context, ArrayList<String> idList,
                                       ListResultCallback callback) {
        try {
            ArrayList<UserProfile> fetched = new ArrayList<>();
            int size = idList.size();
            HashSet<String> missing = null;
            String id;
            for (int i=0;i<size;i++) {
                id = idList.get(i);
                if (missing == null) {
                    missing = new HashSet<>();
                }
                missing.add(id);
            }
            if (missing != null) {// batch it
                AccountSession.executor.execute(new FetchAndSaveTask(missing, context, fetched, callback, 1));
            } else {
                callback.onResult(0, fetched);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true only when a FileSaveTask was queued. An empty id, a blocked id or no network
     * returns false without calling the listener. Unlike fetchAvatar, this does not consult
     * inProgress.
     */
    public static boolean requestAvatar(Context context, UpdateCallback listener, String friendId) {
        if (friendId == null || friendId.length() == 0) {
            //invalid id, discard
            return false;
        }
        if (AccountSession.blockedIds.contains(friendId)) {
            return false;
        }
        if (!AppUtils.isNetworkConnected(context)) {
            return false;
        }
        AccountSession.executor.execute(new FileSaveTask(friendId, listener));
        return true;
    }

    /**
     * The check and the add share one lock, so concurrent callers for the same name queue a single
     * ArgRunnable. The name stays blocked until it is removed, which downloadAndSave and
     * fetchFileByName do after each attempt and clearSession does for all names. The early returns
     * never call the listener.
     */
    public static void fetchAvatar(Context context, UpdateCallback listener, String file) {
        if (file == null || file.length() == 0) {
            //invalid file name
            return;
        }
        if (!AppUtils.isNetworkConnected(context)) {
            return;
        }
        synchronized (inProgress) {
            if (inProgress.contains(file)) {//already downloading
                return;
            }
            inProgress.add(file);
        }
        AccountSession.executor.execute(new ArgRunnable(listener, file));
    }

    /**
     * Uses the same de-duplication as fetchAvatar, keyed by file, but queues ContactTask mode 5
     * with the url.
     */
    public static void fetchAvatarFromUrl(Context context, String file, String url, UpdateCallback listener) {
        if (file == null || file.length() == 0) {
            //invalid file name
            return;
        }
        if (!AppUtils.isNetworkConnected(context)) {
            return;
        }
        synchronized (inProgress) {
            if (inProgress.contains(file)) {//already downloading
                return;
            }
            inProgress.add(file);
        }
        AccountSession.executor.execute(new ContactTask(url, file, listener, 5));
    }

    /**
     * Checks the memory cache first and falls back to AccountSession.findUser on a miss. Any
     * exception gives null.
     */
    public static UserProfile getCachedUser(ContentResolver resolver, String id) {
        try {
            ConcurrentHashMap<String, UserProfile> users = AccountSession.userCache;
            if (users.containsKey(id)) {
                return users.get(id);
            } else {
                return AccountSession.findUser(resolver, id, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps AccountSession.getUser; an exception is printed and null is returned.
     */
    public static UserProfile findUser(Context context, String id) {
        try {
            return AccountSession.getUser(context, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ignores empty ids and ids already pending; otherwise it marks the id pending and queues
     * DispatchTask mode 0. The id leaves pendingIds through fetchSingleUser's success, the
     * registerListener batch drain or clearSession.
     */
    public final void queueRequest(Context context,
                                    final ProfileCallback listener, String userId) {
        if (userId == null || userId.length() == 0) {
            return;
        }
        if (pendingIds.contains(userId)) {
            return;
        }
        pendingIds.add(userId);
        AccountSession.executor.execute(new DispatchTask(0, userId, this, context, listener));
    }
    /**
     * We call this multiple times. So if the activity has already requested the user, we just wait.
     */
    public final synchronized void registerListener(Activity activity, String id,
                                        final ProfileCallback listener) {
        if (id == null || id.length() == 0) {
            //invalid id
            return;
        }
        //register the callback
        callbacks.put(activity.getClass().getSimpleName(), listener);
        if (failedIds.contains(id)) {//already sent, but failed
            return;
        }
        if (pendingIds.add(id)) {//newly queued: (re)schedule the batched request
            // The handler is built only once, so it keeps the application context from the call
            // that created it.
            final Context appContext = activity.getApplicationContext();
            if (handler == null) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1966) {
                            // Takes a snapshot of the pending ids and then empties the set, so ids
                            // registered afterwards start a new batch.
                            ArrayList<String> ids = new ArrayList<>(getPendingIds(ChatManager.this));
                            getPendingIds(ChatManager.this).clear();
                            if (ids.size() > 0) {
                                try {
                                    HashSet<String> idSet = new HashSet<>(ids);
                                    AccountSession.executor.execute(new ContactTask(ChatManager.this, idSet, appContext, 4));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };
                handler.sendEmptyMessageDelayed(1966, 300);
            } else {
                // Each newly queued id pushes the send back to 300 ms from now, so ids registered
                // within 300 ms of each other go out in one batch: ids at 0, 100 and 250 ms send
                // once at 550 ms.
                handler.removeMessages(1966);
                handler.sendEmptyMessageDelayed(1966, 300);
            }
        }
    }

    /**
     * Looks in three places: the memory map, then a localDir file named by md5Hex(file), then a
     * download queued as TaskRunnable mode 2. Only the first two return bytes. A queued download,
     * being offline, or a key present with a null value returns null, and only the queued task
     * uses the callback.
     */
    public final byte[] loadCachedBytes(Activity activity, UpdateCallback callback, String file) {
        boolean cached;
        byte[] cachedBytes;
        synchronized (dataCache) {
            cached = dataCache.containsKey(file);
            cachedBytes = dataCache.get(file);
        }
        if (cached) {
            return cachedBytes;
        } else {
            File avatarFile = new File(ServerUrls.localDir, AppUtils.md5Hex(file));
            if (avatarFile.exists()) {//file cached before
                try (BufferedInputStream bfStream = new BufferedInputStream(new FileInputStream(avatarFile))) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int read;
                    byte[] fileData = new byte[256];
                    while ((read = bfStream.read(fileData)) > -1) {
                        baos.write(fileData, 0, read);
                    }
                    baos.flush();
                    byte[] bytes = baos.toByteArray();
                    // Filling the memory map lets the next call skip the disk read.
                    synchronized (dataCache) {
                        dataCache.put(file, bytes);
                    }
                    baos.close();
                    return bytes;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Also reached when reading the file fails, so when online a copy that cannot be read
            // leads to a fresh download.
            if (!AppUtils.isNetworkConnected(activity)) {
                return null;
            }
            AccountSession.executor.execute(new TaskRunnable(this, file, avatarFile, callback, 2));
        }
        return null;
    }

    /**
     * Calls back 0 at once when a cached list is longer than custom; which 0 checks offlineIds, 1
     * checks onlineIds, and any other value accepts either list. With 20 online ids and which 1, a
     * custom of 19 is answered from the cache, while a custom of 20 fetches again. Otherwise,
     * being offline gives 19235, and a fetch already running for the same which returns with no
     * callback at all. Fetched ids are appended, so repeated fetches grow the lists, and an
     * exception gives 159.
     */
    public final void fetchList(Context context, int which, int custom,
                         UpdateCallback callback) {
        if (which == 0) {
            if (offlineIds != null && offlineIds.size() > custom) {
                callback.onUpdate(0, which);
                return;
            }
        } else if (which == 1) {
            if (onlineIds != null && onlineIds.size() > custom) {
                callback.onUpdate(0, which);
                return;
            }
        } else {
            if (onlineIds != null && onlineIds.size() > custom) {
                callback.onUpdate(0, which);
                return;
            }
            if (offlineIds != null && offlineIds.size() > custom) {
                callback.onUpdate(0, which);
                return;
            }
        }
        if (!AppUtils.isNetworkConnected(context)) {
            callback.onUpdate(19235, which);
            return;
        }
        // check here if we are already fetching from server. if a flag is set, don't dispatch another request to server.
        if (fetchingFlags[which]) {
            return;
        }
        fetchingFlags[which] = true;
        AccountSession.executor.execute(() -> {
            try {
                FriendListRequest request = new FriendListRequest(which, custom);
                int oc = request.getJSONResult();
                if (oc == 0) {
                    if (which == 1) {
                        if (onlineIds == null) {
                            onlineIds = new ArrayList<>();
                        }
                        JSONArray previews = request.response.getJSONArray("d");
                        int size = previews.length();
                        for (int i = 0; i < size; i++) {
                            onlineIds.add(previews.getString(i));
                        }
                    } else if (which == 0) {
                        if (offlineIds == null) {
                            offlineIds = new ArrayList<>();
                        }
                        JSONArray previews = request.response.getJSONArray("d");
                        int size = previews.length();
                        for (int i = 0; i < size; i++) {
                            offlineIds.add(previews.getString(i));
                        }
                    } else {
                        // Any other which reads offline ids from key "d" and online ids from key
                        // "k" of one response.
                        JSONArray offlines = request.response.getJSONArray("d");
                        if (offlineIds == null) {
                            offlineIds = new ArrayList<>();
                        }
                        int size = offlines.length();
                        for (int i = 0; i < size; i++) {
                            offlineIds.add(offlines.getString(i));
                        }
                        if (onlineIds == null) {
                            onlineIds = new ArrayList<>();
                        }
                        JSONArray onlines = request.response.getJSONArray("k");
                        size = onlines.length();
                        for (int i = 0; i < size; i++) {
                            onlineIds.add(onlines.getString(i));
                        }
                    }
                }
                callback.onUpdate(oc, which);
                // Cleared only after the callback returns, so a same-which fetchList call made
                // from inside the callback that misses the cache still sees the flag set and
                // returns.
                fetchingFlags[which] = false;
            } catch (Exception e) {
                e.printStackTrace();
                callback.onUpdate(159, which);
                fetchingFlags[which] = false;
            }
        });
    }

    /**
     * Queues a ClearPromptTask only when logged in and online; otherwise it does nothing and
     * reports nothing.
     */
    public final void refreshFriends(Context context,
                                String friendId,
                                String myName,
                                boolean silent) {
        try {
            if (AccountSession.isLoggedIn()) {
                if (AppUtils.isNetworkConnected(context)) {
                    AccountSession.executor.execute(new ClearPromptTask(this, friendId, silent, myName, context));
                }
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }
}
