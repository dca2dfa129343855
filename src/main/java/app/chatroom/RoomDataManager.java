/*
 * Keeps static, process-wide chat room state: a cache of user profiles keyed by prefixed user id,
 * per-room member sets, room passwords persisted to SharedPreferences, and an icon configuration
 * map keyed by id prefix. Member lists come back through BlockRequest2 and are stored by
 * handleMembersResponse, which posts the room id to a LiveData so observers can re-read
 * getMembers. updateMember posts the same way for single joins and leaves. fetchUsers parses
 * profile responses into the cache, and loadUsers and fetchUserInfo queue DeferredListTask work on
 * the shared worker pool. parseIconConfig must run before buildAvatarUrl or getUid can resolve
 * anything.
 */
package app.chatroom;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import callback.ProfileCallback;
import callback.UpdateCallback;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestSession;
import com.dorraro.voice.DeferredListTask;
import com.dorraro.voice.MediaTask;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import app.effect.UserProfile;

import app.request.BlockRequest2;

import model.UserInfo2;


import app.reward.RewardAdHelper;

import app.chatutil.ServerUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RoomDataManager {
    /**
     * Set by parseIconConfig to getUid(currentIconKey), but only when that lookup gives a non-zero
     * number.
     */
    public static long crownId;
    public static String currentIconKey;
    public static String chatRoomId;
    public static String roomName;
    public static int roomType;
    public static String roomTopic;
    public static String roomLanguage;
    public static long lastUpdateTime;
    public static long lastSyncTime;
    /**
     * Must be set through setSessionProvider before requireSession, releaseSession, isSessionReady
     * or getUserId are called, since each of them dereferences it.
     */
    private static RequestFactory sessionProvider;
    /**
     * Loaded lazily by savePassword or getSavedPassword; savePasswords iterates it directly, so
     * one of those two must have run first.
     */
    private static HashMap roomPasswords;
    /**
     * Profiles are only added or overwritten here, keyed by the id rebuilt as prefix, underscore
     * and handle.
     */
    private static final HashMap<String, UserInfo2> userCache = new HashMap<>();
    /**
     * A missing key means the room's list was never fetched, which differs from an empty set
     * meaning the room was fetched with no members.
     */
    private static final HashMap<String, HashSet<String>> roomMembers = new HashMap<>();
    /**
     * Carries the id of the room whose member set changed; postValue lets this be fired from
     * worker threads.
     */
    private static final MutableLiveData<String> memberChangeEvents = new MutableLiveData<>();
    // type -> {tiền tố URL ảnh, tiền tố ID số}
    private static HashMap iconPrefixes = new HashMap<>();
    /**
     * User ids with a profile fetch in flight; it is a concurrent set because it is read on the
     * caller's thread and cleared inside the worker callback.
     */
    private static final Set<String> pendingRequests = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * True only when the first underscore sits at index 2 and both leading characters are A to Z:
     * "AB_9" passes, while "Ab_9", "A_B" and "ABC_" fail.
     */
    public static boolean isUpperCasePrefixed(String id) {
        if (id.indexOf("_") == 2) {
            char firstChar = id.charAt(0);
            char secondChar = id.charAt(1);
            if (firstChar >= 'A' && firstChar <= 'Z') {
                if (secondChar >= 'A' && secondChar <= 'Z') {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each stored string is split at its first colon, so "r1:a:b" maps room "r1" to password
     * "a:b". Strings with no colon are dropped.
     */
    private static HashMap loadPasswords(Context context) {
        Set<String> set = context.getSharedPreferences("chatroom", 0).getStringSet("pwds", new HashSet<>());
        HashMap hashMap = new HashMap<>();
        for (String entry : set) {
            int indexOf = entry.indexOf(":");
            if (indexOf != -1) {
                hashMap.put(entry.substring(0, indexOf), entry.substring(indexOf + 1));
            }
        }
        return hashMap;
    }

    /**
     * A null or empty password removes the room's entry, and re-saving an unchanged password
     * writes nothing.
     */
    public static void savePassword(Context context, String roomId, String password) {
        if (roomPasswords == null) {
            roomPasswords = loadPasswords(context);
        }

        boolean shouldSave = false;
        if (TextUtils.isEmpty(password)) {
            if (roomPasswords.containsKey(roomId)) {
                roomPasswords.remove(roomId);
                shouldSave = true;
            }
        } else {
            if (!roomPasswords.containsKey(roomId) || !TextUtils.equals((CharSequence) roomPasswords.get(roomId), password)) {
                roomPasswords.put(roomId, password);
                shouldSave = true;
            }
        }

        if (shouldSave) {
            // Persisting happens on the worker pool, and only when the in-memory map actually
            // changed.
            ServerUrls.workerPool.execute(new MediaTask(context, 1));
        }
    }

    public static void onRoomLeft(String roomId) {
    }

    public static void setSessionProvider(RewardAdHelper provider) {
        sessionProvider = provider;
    }

    /**
     * Ignored for rooms whose list was never fetched. A duplicate join or an unknown leave changes
     * nothing and posts no event.
     */
    public static void updateMember(String roomId, String userId, boolean isJoin) {
        HashSet<String> members = roomMembers.get(roomId);
        if (members == null) return;

        boolean changed = false;
        if (isJoin) {
            if (members.add(userId)) changed = true;
        } else {
            if (members.remove(userId)) changed = true;
        }

        if (changed) {
            memberChangeEvents.postValue(roomId);
        }
    }

    /**
     * A cached set is handed back as the live object with code 0. Passing isHousemate forces a
     * network refetch even when a cached set exists.
     */
    public static void fetchMembers(FragmentActivity context, String roomId, boolean isHousemate, UpdateCallback callback) {
        HashSet<String> members = roomMembers.get(roomId);
        if (members != null && !isHousemate) {
            callback.onUpdate(0, members);
            return;
        }
        // The wrapper carries the room id, so the reply can be stored against the right room.
        BlockRequest2.blockUser(context, roomId, false, true, new ChoiceUpdateCallback(callback, roomId));
    }

    public static void putUser(UserInfo2 user) {
        userCache.put(user.getUserId(), user);
    }

    public static void parseIconConfig(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            String type = json.getString("type");
            String img = json.getString("img");
            int id = json.getInt("id");
            iconPrefixes.put(type, new String[]{"https://" + img + "/", String.valueOf(id)});
        }
        int mode = getUid(currentIconKey);
        if (mode != 0) {
            crownId = mode;
        }
    }

    /**
     * Results come only from userCache, in the order of userIds. Ids not in the cache are skipped,
     * and the event's list contents are never read.
     */
    public static void resolveUsers(List userIds, ArrayList result, UpdateCallback callback, int err, Object event) {
        if (err == 0 && event instanceof ArrayList) {
            int size = userIds.size();
            for (int i = 0; i < size; i++) {
                UserInfo2 userInfo = userCache.get(userIds.get(i));
                if (userInfo != null) {
                    result.add(userInfo);
                } else {
                    String missingId = (String) userIds.get(i);
                }
            }
            callback.onUpdate(0, result);
        } else {
            callback.onUpdate(err, event);
        }
    }

    /**
     * The member ids are read from the "b" array inside "d". A missing array stores an empty set,
     * yet still posts the event. On a JSON error nothing is stored, but the callback still
     * receives err. The callback gets a null payload, so callers read the members through
     * getMembers.
     */
    public static void handleMembersResponse(int err, UpdateCallback callback, Object event, String roomId) {
        if (err == 0 && event instanceof BlockRequest2) {
            try {
                JSONArray array = ((BlockRequest2) event).response.getJSONObject("d").optJSONArray("b");
                ArrayList list;
                if (array != null) {
                    list = new ArrayList<>(array.length() + 1);
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                } else {
                    list = new ArrayList<>();
                }
                roomMembers.put(roomId, new HashSet<>(list));
                memberChangeEvents.postValue(roomId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onUpdate(err, null);
        }
    }

    /**
     * The ids are joined with commas, so ["s_1","a_2"] is sent as "s_1,a_2".
     */
    public static void fetchUsers(List userIds, UpdateCallback callback) {
        try {
            StringBuilder builder = new StringBuilder();
            int size = userIds.size();
            for (int i = 0; i < size; i++) {
                builder.append((String) userIds.get(i));
                if (i != size - 1) {
                    builder.append(",");
                }
            }
            ApiRequest request = new ChatRoomInfoRequest(builder.toString());
            int jsonResult = request.getJSONResult();
            if (jsonResult != 0) {
                callback.onUpdate(jsonResult, null);
                return;
            }
            JSONObject data = request.response.getJSONObject("d");
            // Each key of "d" is an id prefix mapped to an array of users.
            Iterator<String> prefixes = data.keys();
            while (prefixes.hasNext()) {
                String prefix = prefixes.next();
                JSONArray users = data.getJSONArray(prefix);
                int length = users.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = users.getJSONObject(i);
                    String name = json.getString("n");
                    int gender = json.getInt("g");
                    String handle = json.getString("h");
                    String img = json.optString("img", "");
                    // The stored avatar name drops its 8- or 10-character icon prefix;
                    // fetchUserInfo and buildAvatarUrl rely on this bare form.
                    if (img.startsWith("hi-icon_")) {
                        img = img.substring(8);
                    } else if (img.startsWith("moca-icon_")) {
                        img = img.substring(10);
                    }
                    int vipLevel = json.optInt("is_vip", 0);
                    // The id is rebuilt from the prefix and the handle: prefix "s" with handle
                    // "42" gives "s_42".
                    UserInfo2 user = new UserInfo2(gender, prefix + "_" + handle, name, img);
                    user.statusMark = json.optString("sm", "");
                    // When "ut" is absent, the flags default to 1 for a VIP user and 0 otherwise.
                    user.userFlags = json.optLong("ut", vipLevel == 0 ? 0L : 1L);
                    json.optLong("nn", 0L);
                    user.setVipLevel(vipLevel);
                    userCache.put(user.getUserId(), user);
                }
            }
            // The reply follows the order of the request, leaving out ids the response did not
            // supply.
            ArrayList result = new ArrayList<>();
            for (String userId : (List<String>) userIds) {
                UserInfo2 user = userCache.get(userId);
                if (user != null) {
                    result.add(user);
                }
            }
            callback.onUpdate(0, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same "roomId:password" form that loadPasswords parses; apply() commits it
     * asynchronously.
     */
    public static void savePasswords(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("chatroom", 0);
        HashSet set = new HashSet<>();
        for (Map.Entry entry : (Set<Map.Entry>) roomPasswords.entrySet()) {
            set.add((String) entry.getKey() + ":" + (String) entry.getValue());
        }
        prefs.edit().putStringSet("pwds", set).apply();
    }

    /**
     * Null or empty ids, and ids already being fetched, return at once without calling the
     * listener.
     */
    public static void fetchUserInfo(ProfileCallback listener, String userId) {
        if (userId == null || userId.length() == 0) {
            return;
        }

        Set<String> pendingUserRequests = RoomDataManager.pendingRequests;
        if (pendingUserRequests.contains(userId)) {
            return;
        }

        pendingUserRequests.add(userId);

        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(userId);

        // Each completion path clears the pending marker, so the same user can be requested again.
        UpdateCallback callback = (errorCode, result) -> {
            if (errorCode == 0) {
                try {
                    ArrayList list = (ArrayList) result;
                    UserInfo2 info = (UserInfo2) list.get(0);

                    // The profile id drops the first two characters, so "s_42" becomes "42".
                    UserProfile profile = new UserProfile(
                            info.getUserId().substring(2),
                            info.getName(),
                            info.getGender()
                    );

                    String img = info.getAvatar();
                    String uid = info.getUserId();
                    // This restores the icon prefix that fetchUsers stripped: "s_" users get
                    // "hi-icon_", "a_" and "l_" users get "moca-icon_", and other users keep the
                    // bare name.
                    if (uid.startsWith("s_")) {
                        profile.setAvatarFile("hi-icon_" + img);
                    } else if (uid.startsWith("a_")) {
                        profile.setAvatarFile("moca-icon_" + img);
                    } else if (uid.startsWith("l_")) {
                        profile.setAvatarFile("moca-icon_" + img);
                    } else {
                        profile.setAvatarFile(img);
                    }

                    if (info.isVip()) {
                        profile.setVipLevel(info.getVipLevel());
                    }

                    listener.onResult(0, profile);
                    pendingUserRequests.remove(userId);

                } catch (IndexOutOfBoundsException e) {
                    // An empty result list ends up here, and the listener receives code 102.
                    listener.onResult(102, null); // Không tìm thấy User
                    pendingUserRequests.remove(userId);
                }
            } else {
                // Lỗi từ API
                listener.onResult(errorCode, null);
                pendingUserRequests.remove(userId);
            }
        };

        if (userIds.size() != 0) {
            ServerUrls.workerPool.execute(new DeferredListTask(1, userIds, callback));
        }
    }

    public static HashSet<String> getMembers(String roomId) {
        return roomMembers.get(roomId);
    }

    public static MutableLiveData<String> getMemberChangeEvents() {
        return memberChangeEvents;
    }

    /**
     * Dereferencing the provider throws if no session provider was set; the id itself comes from
     * AccountSession.
     */
    public static String getUserId() {
        ((RewardAdHelper) sessionProvider).getClass();
        ChatManager contactManager = ChatManager.instance;
        return AccountSession.userId;
    }

    /**
     * Returns null for a null user or when no crown level can be derived.
     */
    public static String getCrownUrl(UserInfo2 userInfo) {
        if (userInfo == null) {
            return null;
        } else {
            long flags = userInfo.userFlags;
            int crownId = 0;
            String statusMark = userInfo.statusMark;
            // Cấp vương miện lấy từ chuỗi "sm", nếu không có thì suy ra từ cờ người dùng
            try {
                // The level is the status number shifted right by 2 and masked to 9 bits: "20"
                // gives 5. A comma list needs at least four fields and uses the first, so
                // "20,0,0,0" gives 5 while "20,1" gives 0. A parse failure leaves the level at 0.
                if (!TextUtils.isEmpty(statusMark)) {
                    if (statusMark.indexOf(44) != -1) {
                        if (statusMark.split(",").length >= 4) {
                            int v = statusMark.indexOf(44);
                            crownId = (Integer.parseInt(statusMark.substring(0, v)) >> 2) & 0b111111111;
                        }
                    } else {
                        crownId = (Integer.parseInt(statusMark) >> 2) & 0b111111111;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (crownId == 0) {
                // Fallback to the flags: when bit 3 (value 8) is set, bits 6 and 7 select the
                // level, with 1, 2 and 3 mapping to 4, 5 and 6.
                if ((8 & flags) != 0) {
                    int level = (int) (flags >> 6 & 3);
                    if (level == 1) {
                        crownId = 4;
                    } else if (level == 2) {
                        crownId = 5;
                    } else if (level == 3) {
                        crownId = 6;
                    }
                }
                if (crownId == 0) {
                    int level = (int) (flags & 3);
                    int crownBit = (int) (flags >> 5 & 1);
                    // crownId is 0 here, so this tests bit 5 alone. Flags 34 have bit 5 set and
                    // give 3. Otherwise the low two bits give 2 for 2 and 1 for 1.
                    if (crownBit - crownId != 0) {
                        crownId = 3;
                    } else if (level == 2) {
                        crownId = 2;
                    } else if (level == 1) {
                        crownId = 1;
                    }
                }
            }
            if (crownId != 0) {
                String iconDir = ServerUrls.tempDir;
                // The crown id is appended to a fixed base path.
                return "http://crown-cdn.example/crown/" + crownId;
            }
        }
        return null;
    }

    public static RequestFactory getSessionProvider() {
        return sessionProvider;
    }

    /**
     * Only dereferences the provider, so it throws when setSessionProvider has not run.
     */
    public static void requireSession() {
        sessionProvider.getClass();
    }

    public static UserInfo2 getUser(String userId) {
        return userCache.get(userId);
    }

    /**
     * A null user gets the gender-0 default avatar.
     */
    public static String getAvatarUrl(UserInfo2 userA) {
        if (userA == null) return "https://avatar-cdn.example/avatar00";
        String userId = userA.getUserId();
        String imgUrl = userA.getAvatar();
        return buildAvatarUrl(userA.getGender(), userId, imgUrl);
    }

    /**
     * Only uncached ids are fetched, but the callback wrapper receives the full id list and the
     * shared result list to fill. When every id is cached, the callback fires synchronously with
     * the entries in order.
     */
    public static void loadUsers(ArrayList<String> userIds, UpdateCallback callback) {
        ArrayList<String> needFetch = new ArrayList<>(userIds.size());
        ArrayList<UserInfo2> result = new ArrayList<>(userIds.size());
        for (String userId : userIds) {
            // Chỉ fetch những user chưa có trong cache
            if (!userCache.containsKey(userId)) {
                needFetch.add(userId);
            }
        }

        if (needFetch.size() != 0) {
            ProfileUpdateCallback fetchCallback = new ProfileUpdateCallback(userIds, result, callback, 0);
            ServerUrls.workerPool.execute(new DeferredListTask(1, needFetch, fetchCallback));
        } else {
            for (int i = 0; i < userIds.size(); i++) {
                String userId = userIds.get(i);
                result.add(userCache.get(userId));
            }
            callback.onUpdate(0, result);
        }
    }

    /**
     * Returns null when no password is stored for the room.
     */
    public static String getSavedPassword(Context context, String roomId) {
        if (roomPasswords == null) {
            roomPasswords = loadPasswords(context);
        }
        return (String) roomPasswords.get(roomId);
    }

    /**
     * Takes the text after the matching prefix and its separator, then prefixes it with the
     * configured id. Type "s", id "7" and user id "s_42" give "742", which is 742. A non-numeric
     * result is logged and the next prefix is tried, and 0 is returned when none parses. Prefixes
     * are matched with startsWith in HashMap order.
     */
    public static int getUid(String userId) {
        for (Map.Entry<String, String[]> entry : ((Map<String, String[]>) iconPrefixes).entrySet()) {
            if (userId.startsWith(entry.getKey())) {
                try {
                    String iconId = userId.substring(entry.getKey().length() + 1);
                    return Integer.parseInt(entry.getValue()[1] + iconId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * The avatar URL is the matching prefix's base followed by the image name with any icon prefix
     * removed. An empty image name or no matching prefix gives a default chosen by gender: 0
     * selects one default and any other value the other.
     */
    public static String buildAvatarUrl(int gender, String userId, String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            Iterator it = iconPrefixes.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String prefix = (String) entry.getKey();
                if (userId.startsWith(prefix)) {
                    if (imgUrl.startsWith("hi-icon_")) {
                        return ((String[]) entry.getValue())[0] + imgUrl.substring(8);
                    } else if (imgUrl.startsWith("moca-icon_")) {
                        return ((String[]) entry.getValue())[0] + imgUrl.substring(10);
                    } else {
                        return ((String[]) entry.getValue())[0] + imgUrl;
                    }
                }
            }
        }
        return (gender == 0) ? "https://avatar-cdn.example/avatar00" : "https://avatar-cdn.example/avatar10";
    }

    public static void releaseSession() {
        sessionProvider.getClass();
    }

    /**
     * True once parseIconConfig has added at least one entry.
     */
    public static boolean hasIconConfig() {
        return !iconPrefixes.isEmpty();
    }

    public static boolean isLoggedIn() {
        return RequestSession.sSessionId != null;
    }

    /**
     * Null-safe; only the four listed prefixes count.
     */
    public static boolean isIconUserId(String id) {
        if (id == null) {
            return false;
        }
        return id.startsWith("s_") || id.startsWith("h_") || id.startsWith("a_") || id.startsWith("l_");
    }

    /**
     * Always false while no provider is set. Otherwise userId must be non-empty, and only its
     * first character is compared with 'l'.
     */
    public static boolean isLPrefixUser(String userId) {
        RequestFactory provider = sessionProvider;
        boolean result = false;
        if (provider != null) {
            requireSession();
            if ("l".charAt(0) == userId.charAt(0)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * False for rooms whose members were never fetched.
     */
    public static boolean isMember(String roomId, String userId) {
        HashMap<String, HashSet<String>> members = roomMembers;
        if (members.containsKey(roomId)) {
            return members.get(roomId).contains(userId);
        }
        return false;
    }

    /**
     * Requires setSessionProvider to have run.
     */
    public static boolean isSessionReady() {
        return sessionProvider.isRewardSupported();
    }

    /**
     * Needs more than two characters, an underscore at index 1 and a lowercase first letter: "s_1"
     * passes, while "s_" and "S_1" fail.
     */
    public static boolean hasLowerPrefix(String id) {
        int length = id.length();
        if (length > 2 && id.charAt(1) == '_') {
            char firstChar = id.charAt(0);
            if (firstChar >= 'a' && firstChar <= 'z') {
                return true;
            }
        }
        return false;
    }
}
