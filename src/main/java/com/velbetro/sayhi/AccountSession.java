/*
 * Keeps the app's login state and account data in static fields, plus a single instance from
 * getInstance that owns the handler, socket manager, content resolver and login flags. connect
 * hands a LoginTask to the shared executor, and performLogin sends a LoginRequest, copies the
 * response into the statics, stores the session id, starts polling through refreshState, and then
 * runs the tasks that enqueue collected while logged out. The send methods write a local note
 * first, then either run a task at once or queue it until login. Request result codes pass through
 * handleResultCode and handleResponseCode, which reconnect on 44 or 101 and update the note's
 * status. pollLoop either schedules socket heartbeats or runs a ListRequest loop guarded by the
 * pollCount generation counter.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import app.callback.ProgressCallback;
import callback.UpdateCallback;

import app.chatutil.CallbackTask;
import app.chatutil.DeferredTask;
import app.chatutil.FetchTask;
import app.chatutil.MessageBroadcaster;
import app.chatutil.MessageTextUtils;
import app.chatutil.NotificationHelper;
import app.chatutil.OwnerTask;
import app.chatutil.PushHandler;
import app.chatutil.ResultCallback;
import app.chatutil.ScheduledCallTask;
import app.chatutil.ServerUrls;
import app.chatutil.SessionPrefs;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.ListRequest;
import com.melrabex.chatroulette.request.LoginRequest;
import com.melrabex.chatroulette.request.MessageRequest;
import com.melrabex.chatroulette.request.RequestSession;
import com.melrabex.chatroulette.request.StampRequest;
import com.melrabex.chatroulette.structs.MyLocation;

import app.billing.AppUtils;
import app.billing.FriendSyncManager;
import app.billing.RegistrationStore;

import app.db.ExecutionTask;

import app.effect.AvatarCache;
import app.effect.UserProfile;

import app.chat.request.SendImagesRequest;
import app.chat.request.UpdateProfileRequest;
import startup.PostLoginHelper;


import app.chatutil.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import live.alohanow.R;
import live.alohanow.Tracking;

import org.json.JSONArray;

public final class AccountSession{
    /**
     * Every background task in this class, including the tasks drained after login, runs on this
     * executor, which it shares with ChatHelper.
     */
    public final static ExecutorService executor = ChatHelper.executor;
    /**
     * Point balance. Login, handleStamp and updateServerTimeIfNewer set it, and it is -1 when the
     * login response has no readable "pts".
     */
    private static int points;

    /**
     * Profiles keyed by user id, filled by findUser. A concurrent map, so lookups and puts need no
     * extra lock.
     */
    public final static ConcurrentHashMap<String,UserProfile> userCache = new ConcurrentHashMap<>();
    public final static HashMap<String,String> stringCache = new HashMap<>();

    final Context context;
    final ServiceHandler handler;

    private static AccountSession instance;
    public static long joinTime;
    public static UserProfile currentUser;
    public static long userFlags;

    /**
     * Login state is only whether RequestSession holds a session id, which logout and reconnect
     * set to null.
     */
    public static boolean isLoggedIn(){
        return RequestSession.sSessionId!=null;
    }
    public static MessageBroadcaster notifier;
    final private ContentResolver resolver;
    public static  int zoneCount;
    public static int zoneSlots;
    public static  int nearGroupRank;
    public static  long serverTime;

    /**
     * Reads a JSON array of ids stored under "haveME" in the "rxs" prefs into
     * AvatarCache.blockedIds, but only while that set is empty, so a call after a successful load
     * adds nothing. A parse error is printed and keeps whatever ids were added before it.
     */
    public static void loadHaveList(Context context){
        try{
            if(AvatarCache.blockedIds.size()==0){
                SharedPreferences editor = context.getSharedPreferences("rxs",Context.MODE_PRIVATE);
                String value = editor.getString("haveME", null);
                if(value!=null){
                    JSONArray ja = new JSONArray(value);
                    int len = ja.length();
                    for(int i=0;i<len;++i){
                        AvatarCache.blockedIds.add(ja.getString(i));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes the points only when the timestamp is strictly newer. For example, with serverTime
     * 100, (50,120) sets both values and returns true, and a later (60,120) returns false and
     * changes nothing.
     */
    public static boolean updateServerTimeIfNewer(int points2,long timestamp){
        if(timestamp>serverTime){
            serverTime = timestamp;
            points = points2;
            return true;
        }else return false;
    }

    /**
     * Ignores an empty id and the device's own registration id. When logged in the task runs at
     * once; otherwise it waits in pendingTasks until performLogin drains them.
     */
    public static void sendRequest(Context context,final String joy){
        if(joy==null || joy.length()==0)return;
        if(joy.equals(RegistrationStore.getRegistrationId(context))) return;
        if(RequestSession.sSessionId!=null) {
            app.callbacks.BackgroundTask runnable = new app.callbacks.BackgroundTask(1, context, joy);
            executor.execute(runnable);
        }else{
            enqueue(new BackgroundTask(joy, context));
        }

    }

    public static void handleStamp(AccountSession self,String lA,ResultCallback eau,int r,String mOtW,boolean noteAdded,boolean hi){
        String uuid = null;

        // a stamp message looks like W://STAMP_<id>_...
        if(lA.startsWith("W://STAMP_")){
            String stId = lA.substring(10);
            int first = stId.indexOf('_');
            if(first >-1) {
                uuid = stId.substring(0,first);
            }
        }

        // No id could be parsed, so the callback gets 888 and nothing is stored or sent.
        if(uuid==null){
            if(eau!=null) {
                try {
                    eau.onResult(888, null);
                } catch (Exception y) {

                }
            }
            return;
        }
        // Only r==0 inserts and sends; any other r returns without a callback.
        if(r==0) {
            ContentResolver resolver = self.resolver;

            // Send time is local time minus RequestSession's offset. The same value keys the local
            // note and goes with the request, so later status updates find that note.
            final long send_Time = System.currentTimeMillis()-RequestSession.sTSOffset;
            ChatHelper.insertNoteIfAbsent(resolver, mOtW, lA, (short) 5, send_Time);

            ApiRequest cr = new StampRequest(mOtW, userId, lA.substring(4) + "_STAMP_SECRET_PLACEHOLDER", send_Time, noteAdded);
            r = cr.getJSONResult();
            // For 555 the note is set to status 4, and the response's "d" value is broadcast as
            // the error text and returned early without the callback. If reading "d" fails,
            // control falls through to the callback with 555.
            if(r==555){

                try {
                    ChatHelper.setMyselfStatus(resolver,mOtW,(short) 4,send_Time);

                    long d = cr.response.getLong("d");
                    ChatManager.findUser(self.context, mOtW);
                    String code = "" + d;
                    notifier.sendError(r,code);
                    return;
                }catch (Exception eu){
                    eu.printStackTrace();
                }

            }else if(self.handleResultCode(r, send_Time,mOtW )) {
                int points=-1;
                try {
                    if (cr.response.has("pts")) {
                        points = cr.response.getInt("pts");
                    }
                } catch (Exception e) {
                }
                if(points>-1) {
                    AccountSession.points = points;
                }
            }
            if(eau!=null){
                try {
                    eau.onResult(r, lA);
                } catch (Exception e) {

                }
            }


        }
    }

    /**
     * Runs the login request synchronously with a timeout argument of 8000, then turns the
     * response into static state. Each exit clears loginInProgress, so connect can start another
     * attempt.
     */
    public static void performLogin(AccountSession self, String token, String secret, int provider, String model,
                                    boolean getPush, String email, String loc, String country, int versionCode,
                                    String os, String brand, String carrier, String imei, String showAds,
                                    long timestamp, ResultCallback eau, boolean sayHiUser){
        String viewInfo = "";
        final Context context = self.context;
        int deviceCode = AppUtils.getVersionCode(context);
        LoginRequest cr = new LoginRequest(self.context, provider, token, secret, model, getPush, email, deviceCode,
                loc, country, versionCode, os, brand, carrier, imei, showAds, timestamp);
        int r = cr.getJSONResult(8000);
        long offset = 0L;
        // Every nonzero code ends the attempt with the callback getting that code. 119 also wipes
        // stored account data, and only the catch-all branch clears the session id and routes the
        // code through handleError.
        if(r!=0){
            if(r==444){
                notifier.sendError(122, context.getString(R.string.account_deleted));
                self.loginInProgress = false;
                if(eau!=null){
                    try {
                        eau.onResult(r, null);
                    }catch (Exception e){

                    }
                }
            }else if(r==160){
                self.loginInProgress = false;
                if(eau!=null){
                    try {
                        eau.onResult(r, null);
                    }catch (Exception e){

                    }
                }
            }else if(r==119){
                SessionPrefs.clearAccountData(context);
                notifier.sendError(126, context.getString(R.string.verification_failed));
                if(eau!=null){
                    try {
                        eau.onResult(r, null);
                    }catch (Exception e){

                    }
                }
                self.loginInProgress = false;
            }else{
                RequestSession.setSessionIdAndTimeStamp(context, null, 0L);
                self.loginInProgress = false;
                self.handleError(r);
                if(eau!=null){
                    try {
                        eau.onResult(r, null);
                    }catch (Exception e){

                    }
                }
            }
            return;
        }

        long flags;
        try {
            flags = cr.response.getLong("ut");
        }catch (Exception e){
            e.printStackTrace();
            flags = 0L;
        }
        // userFlags is stored before the check, so it holds the flags even for a rejected account.
        // When bit value 4 is set, the method returns before any session id is stored, so the user
        // stays logged out.
        userFlags = flags;
        if((flags & 4L)!=0L){
            notifier.sendError(405, context.getString(R.string.sys_msg_account_suspended, "reinstate@mail.example"));
            self.loginInProgress = false;
            if(eau!=null){
                try {
                    eau.onResult(405, null);
                }catch (Exception e){

                }
            }
            return;
        }
        cr.response.optLong("nn", 0L);
        cr.response.optLong("low", 0L);
        cr.loadSessionKey();
        long ts;
        try {
            if(cr.response.has("ts")){
                ts = cr.response.getLong("ts");
            }else{
                ts = 0L;
            }
        }catch (Exception e){
            ts = 0L;
        }
        // A timestamp is applied only when it is positive, and then it goes to ListRequest,
        // ChatSocketManager and serverTime alike.
        if(ts>0L){
            ListRequest.setLastTimestamp(ts);
            ChatSocketManager.setServerTimestamp(ts);
            serverTime = ts;
        }
        String session;
        try {
            session = cr.response.getString("s");
        }catch (Exception e){
            e.printStackTrace();
            session = null;
        }
        int pts;
        try {
            pts = cr.response.getInt("pts");
        }catch (Exception e){
            e.printStackTrace();
            pts = -1;
        }
        points = pts;
        ChatHelper.setVipExpire(context, cr.response.optLong("vip", 0L));
        long join;
        try {
            join = cr.response.getLong("j");
        }catch (Exception e){
            e.printStackTrace();
            join = -1L;
        }
        joinTime = join;
        try {
            cr.response.getInt("v");
        }catch (Exception e){

        }
        boolean poll;
        try {
            // longPoll is true unless "type" equals "n". A missing "type" gives false, which makes
            // pollLoop use ListRequest polling instead of the socket.
            poll = !cr.response.getString("type").equals("n");
        }catch (Exception e){
            poll = false;
        }
        self.longPoll = poll;
        String url;
        try {
            String hostPort = cr.response.getString("e");
            if(hostPort!=null && hostPort.length()>0){
                url = "http://" + hostPort + "/";
            }else{
                url = "";
            }
        }catch (Exception e){
            e.printStackTrace();
            url = "";
        }
        self.baseUrl = url;
        String host;
        try {
            host = cr.response.getString("e");
            if(host!=null && host.length()>0){
                int colon = host.indexOf(':');
                if(colon>-1){
                    host = host.substring(0, colon);
                }
            }else{
                host = "";
            }
        }catch (Exception e){
            e.printStackTrace();
            host = "";
        }
        serverHost = host;
        try {
            // The offset is local now minus the server's "ls" value, and it stays 0 when "ls" is
            // missing. It is passed along with the session below.
            offset = System.currentTimeMillis() - cr.response.getLong("ls");
        }catch (Exception e){
            e.printStackTrace();
        }
        // imageUrls changes only when "img" is present, and an empty value or "[]" is stored as
        // "".
        if(cr.response.has("img")){
            String images;
            try {
                images = cr.response.getString("img");
                if(images==null || images.length()==0 || images.equals("[]")){
                    images = "";
                }
            }catch (Exception e){
                e.printStackTrace();
                images = "";
            }
            imageUrls = images;
        }
        // From here on isLoggedIn is true. The "srmt" prefs entry is rewritten only when the
        // stored session differs.
        RequestSession.setSessionIdAndTimeStamp(context, session, offset);
        if(!context.getSharedPreferences("srmt", Context.MODE_PRIVATE).getString("sId", "").equals(session)){
            context.getSharedPreferences("srmt", Context.MODE_PRIVATE).edit().putString("sId", session).apply();
        }
        try {
            cr.response.getString("k");
        }catch (Exception e){

        }
        long lastSeen;
        try {
            lastSeen = cr.response.getLong("ls");
        }catch (Exception e){
            lastSeen = -1L;
        }
        String name;
        try {
            name = cr.response.getString("n");
            if(name==null || name.length()==0 || name.equals("[]")){
                name = "";
            }
        }catch (Exception e){
            e.printStackTrace();
            name = "";
        }
        // The flags are passed only for a sayHiUser login; otherwise -1 is passed.
        SessionPrefs.saveUserInfo(sayHiUser ? userFlags : -1L, context, name);
        nickname = name;
        // These reads share one try block, so a missing key skips the rest. For example, an absent
        // "ngr" leaves topCategory, hobbies and rtcUrl untouched for this login.
        try {
            zoneCount = cr.response.getInt("zc");
            zoneSlots = cr.response.getInt("zs");
            nearGroupRank = cr.response.getInt("ngr");
            updateTopCategory(cr.response.getInt("c2"), lastSeen);
            hobbies = cr.response.getString("hob");
            String rtc = cr.response.optString("rtc", "");
            if(rtc!=null && rtc.length()>0){
                ServerUrls.rtcUrl = "https://".concat(rtc);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        String next;
        try {
            next = cr.response.getString("l");
        }catch (Exception e){
            e.printStackTrace();
            next = null;
        }
        // Starting cursor for pollLoop's ListRequest. It is null when "l" is missing.
        cursor = next;
        try {
            if(cr.response.has("sm")){
                statusMessage = cr.response.getString("sm");
            }
            if(cr.response.has("c")){
                channel = cr.response.getString("c");
            }
            // A city found by the constructor before login, or put back by PendingLocationCallback
            // after a failed update. When it differs from the server's channel, channel is set at
            // once and an async profile update is sent.
            String location = self.pendingLocation;
            if(location!=null && location.length()>0){
                String current = channel;
                if(current==null || !current.equals(location)){
                    ArrayList<String> keys = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    keys.add("c");
                    values.add(location);
                    channel = location;
                    UpdateProfileRequest.updateAsync(context, keys, values, new PendingLocationCallback(self, location));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        String hostId;
        try {
            hostId = cr.response.getString("h");
        }catch (Exception e){
            e.printStackTrace();
            hostId = null;
        }
        // Only a response with "h" sets userId, viewData and gender and calls the callback with 0.
        // Without "h", eau never hears of success.
        if(hostId!=null){
            userId = hostId;
            try {
                if(cr.response.has("vd")){
                    viewInfo = cr.response.optString("vd");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            viewData = viewInfo;
            Tracking.applyUserSuffix(context, hostId);
            int g = 0;
            try {
                g = cr.response.getInt("g");
            }catch (Exception e){

            }
            gender = g;
            // Gender is written to prefs only when it differs from the stored value.
            if(g!=SessionPrefs.getGender(context)){
                try {
                    context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putInt("gender", gender).apply();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(eau!=null){
                try {
                    eau.onResult(0, hostId);
                }catch (Exception e){

                }
            }
        }
        // The push key is read only when connect found none cached, so a cached key survives later
        // logins.
        if(getPush){
            String key;
            try {
                if(cr.response.has("pk")){
                    key = cr.response.getString("pk");
                }else{
                    key = null;
                }
            }catch (Exception e){
                key = null;
            }
            pushKey = key;
        }
        // Clears the flag so that the poll refreshState may start is not blocked by an earlier
        // loop's stale flag.
        self.pollRunning = false;
        self.refreshState();
        // The broadcast is limited to one package and carries "vn", which is 0 when missing.
        if(sayHiUser){
            Intent intent = new Intent("aha.lacd");
            int vn;
            try {
                vn = cr.response.getInt("vn");
            }catch (Exception e){
                e.printStackTrace();
                vn = 0;
            }
            intent.putExtra("live.aha.dt", vn);
            intent.setPackage("live.alohanow");
            context.sendBroadcast(intent);
        }
        // run what was queued while logged out
        ArrayList<ProgressCallback> tasks = pendingTasks;
        // Drained under the same lock enqueue takes, so a task added from another thread cannot
        // slip in between the loop and clear() and be lost. Each task runs on the executor wrapped
        // in a TaskRunnable.
        synchronized (tasks) {
        if(tasks.size()>0){
            int size = tasks.size();
            for(int i=0;i<size;i++){
                ProgressCallback task = tasks.get(i);
                executor.execute(new TaskRunnable(task, 1));
            }
            tasks.clear();
        }
        }
        uploadPendingFiles(context);
        PostLoginHelper.onLogin(context);
        // Cleared last, so a connect call during the steps above returns early instead of starting
        // a second login.
        self.loginInProgress = false;
    }

    public static int getPoints(){
        return points;
    }

    public static String userId ="";
    public static String viewData = "";
    protected static String cursor ="";
    protected static String serverHost ="";
    /**
     * Category from the newest timestamp seen. updateTopCategory ignores older or equal
     * timestamps, the same pattern serverTime follows.
     */
    private static int topCategory=0;
    private static long topTimestamp =0;


    public static void updateTopCategory(int category,long timestamp){
        if (timestamp>topTimestamp){
            topTimestamp =timestamp;
            topCategory = category;
        }
    }

    public static  String imageUrls="";
    public static String channel ="";
    public static String hobbies ="";
    protected String baseUrl ="";

    public static String nickname;
    public static int gender;
    /**
     * Work created while logged out. enqueue fills it, and only performLogin empties it.
     */
    private final static ArrayList<ProgressCallback> pendingTasks = new ArrayList<>();
    /**
     * City waiting to be sent as the "c" profile field once logged in.
     */
    private String pendingLocation = null;
    /**
     * Guards connect against overlapping logins. connect sets it, and every exit of performLogin
     * clears it.
     */
    protected boolean loginInProgress = false;

    /**
     * Socket used instead of ListRequest polling when longPoll is true. logout stops it.
     */
    protected final ChatSocketManager heartbeat = new ChatSocketManager(this);
    public static String statusMessage ="";

    protected static String pushKey = null;

    protected boolean pollRunning = false;
    protected boolean longPoll = true;
    /**
     * Generation counter. Each pollLoop run takes ++pollCount and quits once a larger value
     * exists; logout also increments it.
     */
    private int pollCount =0;

    /**
     * A pair of files waiting for upload. Entries 0 and 1 are both used by uploadPendingFiles,
     * which sets the field back to null when the upload reports back.
     */
    public static File[] pendingFiles = null;

    final PushHandler messageSender;

    /**
     * Each construction replaces the static notifier, so static methods broadcast through the
     * newest instance's notifier. The temp and local dirs are wiped, and a location lookup starts
     * whose result may arrive before or after login.
     */
    public AccountSession(final Context context) {
        notifier = new MessageBroadcaster(context);
        this.context = context;
        handler = new ServiceHandler(this,context.getMainLooper());
        messageSender = new PushHandler(context, this,notifier);
        resolver = context.getContentResolver();
        NotificationHelper.loadPreferences(context);
        //clear temp dirs
        for (String dir : new String[]{ServerUrls.tempDir, ServerUrls.localDir}) {
            if (dir != null && new File(dir).exists()) AppUtils.deleteRecursively(new File(dir));
        }
        //check if you have country
        final AccountSession self = this;
        AppUtils.fetchLocationAsync(context,(r,value)->{
            try {
                if (r == 0) {
                    String lol = ((MyLocation) value).city;
                    // The city is ignored when it is empty or "UN". When logged in, the profile is
                    // updated if the city differs from channel; otherwise the city is kept for
                    // performLogin.
                    if (lol != null && lol.length() != 0 && !lol.equals("UN")) {
                        if (AccountSession.isLoggedIn()) {

                            if (channel == null || !channel.equals(lol)) {

                                ArrayList<String> k = new ArrayList<>();
                                ArrayList<String> nal = new ArrayList<>();
                                k.add("c");
                                nal.add(lol);
                                UpdateProfileRequest.updateAsync(self.context, k, nal, new PendingLocationCallback(self,lol));
                            }
                        } else {
                            self.pendingLocation = lol;
                        }
                    }
                }
            }catch (Exception eu){
                eu.printStackTrace();
            }

        });

    }

    /**
     * Empty text, an id in this class's blockedIds set, or no network drops the message without
     * any error broadcast.
     */
    public static void sendNotify(Context context,String rCode,String text){
        if(text.length()==0) return;
        if(AccountSession.blockedIds.contains(rCode))return;
        if (!AppUtils.isNetworkConnected(context))return;
        ExecutionTask authorizedRunnable = new ExecutionTask(7, rCode,text);
        executor.execute(authorizedRunnable);

    }

    public final static HashSet<String> blockedIds = new HashSet<>();

    public static int topCategory(){
        return topCategory;
    }

    /**
     * logout sets instance to null, so the next call builds a fresh session with a new notifier,
     * handler and socket manager.
     */
    public static AccountSession getInstance(final Context context) {
        if(instance ==null)instance = new AccountSession(context);
        return instance;
    }

    /**
     * Static profile fields such as userId and channel are kept; only the session id, currentUser
     * and the poll and socket activity end.
     */
    public final void logout(){
        RequestSession.sSessionId = null;
        currentUser = null;
        // ends this session's poll loop, which would otherwise poll on with the next login's session
        pollCount++;
        try {
            heartbeat.stop();
        }catch (Exception e){

        }
        instance = null;
    }

    /**
     * A sayHiUser login without a secret wipes the stored account and stops. loginInProgress
     * blocks overlapping attempts and is reset when there is no network. When already logged in,
     * no request is made: the socket is restarted if it is stopped or inactive, and eau gets 0
     * with the current userId.
     */
    public final void connect(final int provider, final  String token, final String secret, final  boolean sayHiUser,
                              final ResultCallback eau, final String email, final String loc, final String country, final int version_code,
                              final String model,final String os,final String brand, final String carrier, final String imei,String show_ads){

        if(secret==null && sayHiUser){
            SessionPrefs.clearAccountData(context);
            userId = "";
            notifier.sendError(126, "Please relaunch app");
            return;
        }

        if(loginInProgress)return;
        loginInProgress = true;
        if (!isNetworkAvailable()) {
            loginInProgress = false;
            return;
        }

        if(!isLoggedIn()){
            // A push key is requested only when none is cached yet.
            boolean getPush = (pushKey==null);
            LoginTask runnable = new LoginTask(this,token,secret,provider,model,getPush,email,loc,country,version_code,os,
                    brand,carrier,imei,show_ads,eau,sayHiUser);
            executor.execute(runnable);
            return;
        }
        loginInProgress = false;
        if(longPoll) {
            if (heartbeat != null && (heartbeat.isStopped() || !heartbeat.isActive())) {
                heartbeat.clearStopped();
                refreshState();
            }
        }
        if(eau!=null){
            try {
                eau.onResult(0, AccountSession.userId);
            }catch (Exception e){

            }
        }
    }

    /**
     * Offline, the user's own note at the given time is set to status 4 and no fetch is queued.
     */
    public final void fetchNext(long now){
        final UserProfile me = currentUser;
        String m = me==null ? "":me.userId;
        if (!isNetworkAvailable()) {
            ChatHelper.setMyselfStatus(resolver, m, (short) 4, now );
            return;
        }
        FetchTask runnable = new FetchTask(this,m,now);
        executor.execute(runnable);
    }

    public final void sendPhoto(final String fileName){
        final UserProfile me = currentUser;
        String mOtW = me==null ? "":me.userId;

        String lA = "p://"+fileName;
        final long send_Time = System.currentTimeMillis()-RequestSession.sTSOffset;
        // The note is inserted before the network check, so it shows locally even offline, where
        // it then turns to status 4 and no retry is queued.
        ChatHelper.insertNoteIfAbsent(resolver, mOtW, lA, (short) 5, send_Time);
        if (!isNetworkAvailable()) {
            ChatHelper.setMyselfStatus(resolver, mOtW, (short) 4, send_Time);
            return;
        }


        if(isLoggedIn()) {
            DeferredTask runnable = new DeferredTask(this, fileName, send_Time, mOtW);
            executor.execute(runnable);
        }else{
            enqueue(new OwnerTask(this, fileName, send_Time,mOtW));
        }
    }

    /**
     * Offline, the note becomes status 4 and eau gets 195. Logged out, the send is queued and
     * later runs the same ScheduledCallTask through runInBackground.
     */
    public final void sendText(final String mOtW,final String lA,final boolean hi,final ResultCallback eau){
        ContentResolver resolver = this.resolver;
        final long send_Time = System.currentTimeMillis()-RequestSession.sTSOffset;
        ChatHelper.insertNoteIfAbsent(resolver, mOtW, lA , (short) 5, send_Time);
        if (!isNetworkAvailable()) {
            ChatHelper.setMyselfStatus(resolver, mOtW, (short) 4, send_Time);
            if(eau!=null){
                eau.onResult(195, null);
            }
            return;
        }
        if(isLoggedIn()) {
            ScheduledCallTask runnable = new ScheduledCallTask(this, mOtW, lA, send_Time, hi, eau);
            executor.execute(runnable);
        }else{
            enqueue(()->runInBackground(this,mOtW,lA,hi,send_Time,eau));
            try {
                Tracking.reportState(context,this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a queued text send on the shared executor once pendingTasks is drained.
     */
    public static void runInBackground(AccountSession cs, String mOtW, String lA, boolean hi,long send_Time,ResultCallback eau) {
        ScheduledCallTask j = new ScheduledCallTask(cs,mOtW,lA,send_Time,hi,eau);
        final ExecutorService just = executor;
        just.execute(j);
    }

    /**
     * Sends with a timeout argument of 20000. For a reserved id and success, a local notice is
     * shown only when more than 43200000 ms (12 hours) have passed since "sendSp". For example,
     * last 0 and now 50,000,000 shows it. "sendSp" is rewritten on each such success, so the 12
     * hours count from the latest one.
     */
    public static void sendFeedback(AccountSession self,String mWaste, String lA, String lOn9,long now,boolean hi,ResultCallback eau){
        final Context context = self.context;
        try {

            ApiRequest cr = AppUtils.isReservedId(mWaste)?new MessageRequest( self.context,mWaste, lA, lOn9,now):new MessageRequest( self.context,mWaste, lA, lOn9,now);
            int r = cr.getJSONResult(20000);
           if(self.handleResultCode(r, now,mWaste) && AppUtils.isReservedId(mWaste)){
                long lastTime = System.currentTimeMillis();

                SharedPreferences prefs = context.getSharedPreferences("srxRmt",Context.MODE_PRIVATE);
                long lastScheduledTime = prefs.getLong("sendSp",0L);
                // at most one local feedback note every 12 hours
                if( (lastTime-lastScheduledTime)> 43200000L) {

                    notifier.notifyLocal(lastTime, mWaste, context.getString(R.string.support_msg_feedback));
                }
                try {
                    prefs.edit().putLong("sendSp",lastTime).apply();
                }catch (Exception e){

                }
            }
            if(eau!=null){
                eau.onResult(r,null );
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A full sync is requested when history is empty, or when the key derived from joinTime
     * differs from the stored one; in that case history is deleted first. Without a sync, the
     * blocked list loads from prefs.
     */
    protected final void refreshState() {
        final Context context = this.context;
        int count = ChatHelper.getHistoryCount(context);
        boolean requestSync = (count==0);
        int k = MessageTextUtils.extractMessageType(joinTime);
        int l = SessionPrefs.getSyncKey(context);

        if(!requestSync && k!=l){
            SessionPrefs.getSyncKey(context);
            ChatHelper.deleteHistory(context,null);
            requestSync = true;
        }
        if(requestSync){
            FriendSyncManager.getInstance().requestSync(context,l==-1,new UpdateCallback() {
                @Override
                public void onUpdate(int result, Object data) {
                    // Bit 8 of userFlags makes a successful sync set "OffCal" to false.
                    if( result==0  && ((userFlags>>8)&1L)==1L){
                        context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putBoolean("OffCal", false).apply();
                    }
                }
            });
        }else{
            AccountSession.loadHaveList(context);
        }

        // The socket connects to serverHost; otherwise message 1 is posted to the handler. Any
        // queued copy is removed first, so only one is pending.
        if (longPoll) {
            heartbeat.connect(serverHost);
        }else {
            final Handler hr = handler;
            if(hr.hasMessages(1)){
                hr.removeMessages(1);
            }
            hr.sendEmptyMessage(1);
        }
    }

    static ContentResolver getResolver(AccountSession self) {
        return self.resolver;
    }

    static void setPendingLocation(AccountSession self, String location) {
        self.pendingLocation = location;
    }

    static void handleResult(AccountSession self, int r, String mOtW, long now) {
        self.handleResultCode(r, now, mOtW);
    }

    /**
     * Has the side effect of broadcasting a network error when offline.
     */
    public final boolean isNetworkAvailable(){
        if(!AppUtils.isNetworkConnected(context)){
            notifier.sendResourceError(R.string.error_network_not_available);
            return false;
        }else return true;
    }

    /**
     * 44, 129 and 101 trigger reconnect. 126 and 119 wipe stored account data. Any other nonzero
     * code is broadcast with a text, and 0 is ignored.
     */
    public final void handleError(int r){
        if(r==0)return;
        try{
            if(r==44) {
                reconnect(null);
            }else {

                switch (r) {
                    case 126:
                        SessionPrefs.clearAccountData(context);
                        userId = "";
                        notifier.sendError(r, "Please relaunch app");
                        break;
                    case 103:
                        notifier.sendError(r, "ERROR not connected");
                        break;
                    case 129:
                    case 101:
                        reconnect(null);
                        return;
                    case 102:
                        notifier.sendError(r, "ERROR no user for hino");
                        return;
                    case 121:
                        notifier.sendError(r, "ERROR in");
                        break;
                    case 122:
                        notifier.sendError(r, "ERROR max limit reached");
                        break;
                    case 120:
                        notifier.sendError(r, "ERROR not enough points");
                        break;
                    case 193:
                        notifier.sendError(r, context.getString(R.string.error_wrong_captcha));
                        break;
                    case 119:
                        SessionPrefs.clearAccountData(context);
                        notifier.sendError(r, context.getString(R.string.verification_failed));
                        break;
                    default:
                        notifier.sendError(r, "ERROR result code : " + r);
                        break;
                }
            }
        }catch (Exception ex){
            ex.getMessage();
            ex.printStackTrace();
        }
    }

    public  static void retryPingAlt(AccountSession self,String joy,long now,String threadId){
        self.requestPing(now,joy,threadId);
    }

    public  static void retryPing(AccountSession self,String joy,long now,String mAlohaId){

        self.requestPing(now,joy,mAlohaId);

    }

    /**
     * An exception is treated as code 159, which reaches handleResponseCode's catch-all branch and
     * sets the note to status 4.
     */
    private void requestPing(long now,String what,String mAlohaId){

        try {
            ApiRequest cr = new SendImagesRequest(context,  currentUser==null ? "":currentUser.userId, now,what);
            int r = cr.getJSONResult();
            handleResultCode(r, now,mAlohaId);
        }catch (Exception e){
            e.printStackTrace();
            handleResultCode(159, now, mAlohaId);
        }
    }

    /**
     * A null request does nothing. Code 44 reconnects with a RequestCallback, which is queued to
     * run after the next login; any other code updates the note through handleResultCode.
     */
    public static void fetchMessages(final AccountSession  eau,final String mOtW, final long firstdate, boolean xtr){
        ContentResolver cr = eau.resolver;
        ApiRequest request = ChatHelper.loadMessageRequest( eau.context,userId,cr, mOtW, firstdate, xtr);

        if (request!=null) {
            int code = request.getJSONResult();
            if(code==44){
                try {
                    eau.reconnect(new RequestCallback(eau, request, mOtW, firstdate));
                }catch (Exception e){
                    e.getMessage();
                    e.printStackTrace();
                }
            }else eau.handleResultCode(code, firstdate, mOtW);
        }
    }

    /**
     * Clearing the session makes isLoggedIn false so connect takes the login path, and the
     * callback waits in pendingTasks until performLogin drains it. A login is started only when
     * the last launch recorded 2 or 4, using the "fW" and "fU" values from the "rxs" prefs.
     */
    public final void reconnect(final ResultCallback eau){
        RequestSession.setSessionId(null);
        if(eau!=null)
            enqueue(new CallbackTask(eau));

        Context context = this.context;
        int lastLogin = SessionPrefs.getLastAppLaunch(context);
        if(lastLogin==2 || lastLogin==4){
            String userA = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("fW", "");
            String hOst = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("fU", "");
            String rCode = channel;

            try {
                connect(lastLogin,userA,hOst,false,null,null,null,null,0,
                        rCode,null,null,null,null,null);
            }catch (Exception e){
                e.getMessage();
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconnects on 44 or 101 before updating the note, and returns true only when r is 0.
     */
    private boolean handleResultCode(int r,long now,String mOtW){

        try {
            if (r == 44) {
                reconnect(null);
            } else if (r == 101) {
                reconnect(null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        boolean handled = handleResponseCode(context, this.resolver, r, mOtW, now );

        return handled;
    }

    /**
     * 0 marks the note through markRetry and broadcasts "aha.sdr" with the peer id. 120, 122 and
     * 123 also broadcast an error, and every nonzero code sets the note to status 4. Exceptions
     * are swallowed and give false.
     */
    public static boolean handleResponseCode(Context context, ContentResolver resolver, int r, String mOtW, long now ) {
        try {


            if (r == 0) {

                ChatHelper.markRetry(resolver, mOtW, now);
                Intent intent = new Intent("aha.sdr");
                intent.putExtra("live.aha.dt2",mOtW);
                context.sendBroadcast(intent);
                return true;
            } else if (r == 120) {

                notifier.sendError(r, "");
                ChatHelper.setMyselfStatus(resolver, mOtW, (short) 4, now);


            } else if (r == 122) {

                notifier.sendError(r, context.getString(R.string.error_size_exceed));
                ChatHelper.setMyselfStatus(resolver, mOtW, (short) 4, now);


            } else if (r == 123) {

                notifier.sendError(r, context.getString(R.string.error_daily_limit_reached));
                ChatHelper.setMyselfStatus(resolver, mOtW, (short) 4, now);


            } else {

                ChatHelper.setMyselfStatus(resolver, mOtW, (short) 4, now);
            }
        }catch (Exception e){

        }
        return false;

    }

    /**
     * Checks the cache first and hits the database only when model is true. A loaded profile is
     * cached under its own userId.
     */
    public static UserProfile findUser(ContentResolver resolver , String userId, boolean model) {
        ConcurrentHashMap<String,UserProfile> cache = userCache;

        UserProfile p = cache.get(userId);
        if (p==null && model){
            p = ChatHelper.loadUser(resolver, userId);
            if (p!=null){
                cache.put(p.userId, p);
            }
        }

        return p;
    }


    public static void updateUserInfo(Context context, final String mOtW) {
        // For the user's own id, the profile is rebuilt from the static session fields instead of
        // being read from the cache or database.
        if(userId!=null && userId.equals(mOtW)){

            context.sendBroadcast(new Intent("aha.avtard"));

            UserProfile lp = new UserProfile(AccountSession.gender,AccountSession.userId,AccountSession.nickname,AccountSession.channel
            );
            lp.setLastSeen(System.currentTimeMillis());
            lp.setAvatarFile(imageUrls);
            lp.setFlags(userFlags);
            notifier.sendUpdate(lp);
        }else{
            ContentResolver resolver = context.getContentResolver();
            UserProfile p = findUser(resolver,mOtW,true);
            if (p==null){
                p = userCache.get(mOtW);
            }
            if (p!=null) {
                notifier.sendUpdate(p);
            }
        }
    }



    /**
     * Does nothing without pending files, and clears pendingFiles only from the upload callback,
     * whatever its result. Success also clears the avatar and broadcasts "aha.avtard".
     */
    public static void uploadPendingFiles(Context context) {
        File[] files = pendingFiles;
        String mOtW = userId;
        if(files!=null){
            try {


                File emp = files[0];
                // files saved before login carry no user id yet
                if(emp.getName().indexOf("__")>-1){
                    // Inserts the user id into the names. For example, with userId "u7",
                    // "av__1.jpg" becomes "av_u7_1.jpg"; both files are copied into localDir, the
                    // originals deleted and the array entries replaced.
                    String l = pendingFiles[0].getName().replace("__","_"+mOtW+"_");
                    String l_tn = pendingFiles[1].getName().replace("__","_"+mOtW+"_");
                    emp = new File(ServerUrls.localDir,l);
                    File xlTn = new File(ServerUrls.localDir,l_tn);
                    AppUtils.copyFile(pendingFiles[0],emp);
                    AppUtils.copyFile(pendingFiles[1],xlTn);
                    pendingFiles[0].delete();
                    pendingFiles[1].delete();
                    pendingFiles[0] = emp;
                    pendingFiles[1] = xlTn;
                }
                ChatManager.downloadFile(context,pendingFiles[0],pendingFiles[1] ,true, new UpdateCallback() {
                    @Override
                    public void onUpdate(int eau, Object object) {
                        try {
                            if(eau==0) {
                                SessionPrefs.clearAvatar();
                                context.sendBroadcast(new Intent("aha.avtard"));
                            }
                            pendingFiles = null;
                        }catch (Exception e){
                            pendingFiles = null;
                            e.printStackTrace();
                        }
                    }
                });
            }catch (Exception e){
                e.getMessage();
                e.printStackTrace();
            }
        }
    }

    /**
     * Locks on the list, as performLogin's drain does.
     */
    public static void enqueue(ProgressCallback task){
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    /**
     * Checks the cache first, then falls back to findUser with database loading.
     */
    public static UserProfile getUser(Context context, String mOtW) {
        ConcurrentHashMap<String,UserProfile> cache = userCache;
        if (cache.containsKey(mOtW)) {
            return cache.get(mOtW);
        }
        return findUser(context.getContentResolver(), mOtW, true);
    }

    /**
     * An already running loop makes this return. With longPoll, only a heartbeat is scheduled, and
     * only when the socket is active and not connecting.
     */
    final void pollLoop() {
        final Handler hr = handler;
        try {
            if(pollRunning){
                return;
            }else if(longPoll){
                final ChatSocketManager sock = this.heartbeat;
                if (sock != null) {

                    if (sock.isActive() && !sock.isConnecting()) {
                        sock.scheduleHeartbeat();
                    }
                }
                return;
            }
            pollRunning = true;
            // This loop's generation. Any later pollLoop run or logout raises pollCount, and this
            // loop then stops at its next check.
            int lastPoll = ++pollCount;
            while (isLoggedIn()) {
                // a newer loop has started
                if(lastPoll<pollCount){
                    if(pollRunning) return;
                    break;
                }

                final String baseUrl = this.baseUrl;
                if (baseUrl!=null && baseUrl.length()>0){
                    ListRequest cr = new ListRequest(cursor, this.baseUrl);

                    int codes = cr.getJSONResult();
                    if(codes==0){
                        if(isLoggedIn()){
                            if(!longPoll){
                                String next;
                                try{
                                    next = cr.result.getString("l");
                                }catch (Exception e){
                                    next = "";
                                }
                                cursor = next;
                                ArrayList users = cr.getItems();
                                int baseDelay = 1000;
                                if(users.size()>5){
                                    // More than 5 items are deduplicated before the delay is
                                    // worked out, so repeated ids don't lengthen it.
                                    users = new ArrayList<>(new HashSet(users));
                                }

                                // Delay is items × 256 ms, capped at 15000, plus 1000. For
                                // example, 10 items give 3560 ms, and 100 items give 25600, capped
                                // to 15000, plus 1000, for 16000 ms.
                                final int nextDelay = Math.min(users.size()<<8,15000)+baseDelay;

                                executor.execute(new ListRunnable(2,this,users));
                                Thread.sleep(nextDelay);
                            }else{
                                return;
                            }

                        }else{
                            return;
                        }


                    }else if(lastPoll<pollCount){

                        return;
                    }else{
                        // On a failed request the flag is cleared, 44 triggers reconnect, and a
                        // retry is posted as handler message 1 after 10 s, replacing any queued
                        // one.
                        if(!longPoll) {

                            pollRunning = false;
                            if (codes == 44) {
                                reconnect(null);
                            }

                            hr.removeMessages(1);
                            hr.sendEmptyMessageDelayed(1, 10000L);
                        }else{
                            return;
                        }

                        return;
                    }
                }else {
                    // With no base URL, a retry is posted after 10 s while still logged in.
                    if(lastPoll<pollCount){

                        return;
                    }else{

                        pollRunning = false;
                        if (isLoggedIn()) {
                            hr.sendEmptyMessageDelayed(1, 10000L);
                        }

                        return;
                    }
                }
            }

            // Reached when the loop ended because the session ended or a newer loop exists. A
            // retry is posted only if still logged in.
            pollRunning = false;
            if (isLoggedIn()) {
                hr.sendEmptyMessageDelayed(1, 10000L);
            }
        }catch (Exception e){
            e.printStackTrace();
            pollRunning = false;
            if (isLoggedIn()) {
                hr.sendEmptyMessageDelayed(1, 10000L);
            }
        }

    }

}
