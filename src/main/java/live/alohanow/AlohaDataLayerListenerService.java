/*
 * Phone-side Wear OS data-layer service that answers requests from connected watch nodes and
 * pushes chat updates to them. Incoming messages reach onMessageReceived, which routes on the
 * message path. Chat and recent-session requests build JSON payloads from content-provider cursors
 * and send them back through sendToNodes. Image requests stream local files over channels, and
 * "/send/" paths hand a typed reply to DirectReplyActivity. Other app code calls the static
 * sendToastMessage and notifyNewMessage, which start this service with an intent action that
 * onStartCommand turns into broadcasts to capability nodes. Every path shares the one
 * GoogleApiClient that is built and connected in onCreate and disconnected in onDestroy.
 */
package live.alohanow;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.receiver.DirectReplyActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.effect.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import provider.ChatContract;
import provider.SummaryContract;

import app.billing.AppUtils;
import app.chatutil.MessageTextUtils;
import app.chatutil.ServerUrls;
import app.effect.AvatarCache;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;

import logging.AppLog;

import android.text.format.DateUtils;

public class AlohaDataLayerListenerService extends WearableListenerService {
    /**
     * Shared by every handler and result callback. It is created and connect() is started in
     * onCreate, and it is disconnected in onDestroy.
     */
    private GoogleApiClient apiClient;

    /**
     * Builds the JSON for one conversation. It loads the session profile for sessionId, then the
     * buddy profile for that session's userId, and reads that buddy's history rows. The result
     * holds key "i" (own icon or empty), "b" (buddy avatar, only when the file exists locally),
     * "k" (the session id) and "d" (an array of messages with keys m, s, c, r and t). It returns
     * null when the query gives no cursor or JSON building throws.
     */
    private static byte[] buildChatPayload(Context context, String sessionId) {
        UserProfile session = AccountSession.getUser(context, sessionId);
        UserProfile buddy = AccountSession.getUser(context, session.userId);
        
        // The history URI ends with "title" and the buddy id's hashCode as decimal text, so
        // conversations are keyed by that hash, as in the selection used in
        // buildRecentSessionPayload.
        Uri uri = ChatContract.CONTENT_URI.buildUpon()
            .appendPath("title")
            .appendPath("" + (buddy.userId.length() >0? buddy.userId.hashCode(): ""))
            .build();
        
        Cursor cursor = context.getContentResolver().query(uri, ChatActivity.HISTORY_PROJECTION, null, null, null);
        
        if (cursor != null) {
            try {
                AppLog.log("AHADataLayerService", "get message:"+ sessionId + ":"+ cursor.getCount());
                JSONObject obj = new JSONObject();
                String myIcon = AccountSession.imageUrls;
                AppLog.log("AHADataLayerService", "my icon:"+ myIcon + ", buddy:"+buddy.avatarFile+", myid:"+AccountSession.userId);
                // The own icon is sent only when it names an existing file inside
                // ServerUrls.localDir. Otherwise an empty string is sent, so key "i" is always
                // present, while "b" may be absent.
                if(!TextUtils.isEmpty(myIcon)&&getExistingFile(myIcon)!=null) {
                    obj.put("i", myIcon);
                } else {
                    obj.put("i", "");
                }
                if(!TextUtils.isEmpty(buddy.avatarFile)&&getExistingFile(buddy.avatarFile)!=null) {
                    obj.put("b", buddy.avatarFile);
                } 
                
                obj.put("k", sessionId);
                JSONArray array = new JSONArray();
                // only the last 10 messages are sent
                if(cursor.getCount() > 10) {
                    // With 25 rows this starts at index 15 and reads indexes 15 to 24. Status-4
                    // rows are skipped below, so fewer than ten may be sent. With 0 rows,
                    // moveToFirst fails, isAfterLast is true, and "d" stays empty.
                    cursor.moveToPosition(cursor.getCount()-10);
                } else {
                    cursor.moveToFirst();
                }
                while (!cursor.isAfterLast()) {
                    // Column indexes 1 to 4 follow the order of ChatActivity.HISTORY_PROJECTION, so
                    // reordering that projection changes what is read here.
                    short status = cursor.getShort(2);
                    // Rows with status 4 never reach the watch. The cursor must still be advanced
                    // before continue, or the loop would not end.
                    if(status == 4) {
                        cursor.moveToNext();
                        continue;
                    }
                    String ref = cursor.getString(1);
                    int short_st = MessageTextUtils.getMessageType(ref);
                    // Status values above 2 count as sent by the user and give "m" = 1. Values up
                    // to 2 give "m" = 0.
                    boolean isMine = status > 2;
                    long timeLen = cursor.getLong(3);
                    String txt = cursor.getString(4);
                    // The text read from column 4 is replaced right away. The preview shown on the
                    // watch comes from the ref in column 1, which is also sent raw under "r".
                    txt = getMessagePreview(context, buddy, isMine, short_st, ref);
                    // getMessagePreview returns null for unlisted types, and getCallStatusText
                    // returns "" for unknown call states, so such rows are dropped.
                    if(!TextUtils.isEmpty(txt)) {
                        JSONObject jobj = new JSONObject();
                        jobj.put("m", isMine? 1: 0);
                        jobj.put("s", short_st);
                        jobj.put("c", txt);
                        jobj.put("r", ref);
                        jobj.put("t", timeLen);
                        array.put(jobj);
                    }
                    cursor.moveToNext();
                }
                
                obj.put("d", array);
                AppLog.log("AHADataLayerService", "chat message:"+ obj.toString());
                // The bytes use the platform default charset, which is UTF-8 on Android.
                return obj.toString().getBytes();
                
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        
        return null;
    }
    /**
     * Resolves a name inside ServerUrls.localDir and returns the file only when it stays inside
     * that directory and exists. It returns null otherwise, and also when canonicalising throws
     * IOException. Both avatar checks and watch image requests go through it.
     */
    private static File getExistingFile(String name) {
        File file = new File(ServerUrls.localDir, name);
        try {
            // Canonicalising "." gives the directory's own resolved path, which is compared
            // against the resolved path of the file.
            String basePath = new File(ServerUrls.localDir, ".").getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve ".." segments and symbolic links, so a name such as "../x"
            // that leads outside ServerUrls.localDir returns null before the existence check. The
            // separator is appended so that a sibling directory whose name merely starts with the
            // same text does not pass.
            if(!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        if(file.exists()) {
            return file;
        }
        return null;
    }
    
    /**
     * Builds the recent-conversations list from the summary rows. For each conversation it takes
     * the newest history row whose status is not 4 and adds an entry with name "n", id "k", icon
     * "i", preview "c", relative time "t" and raw ref "r". The result is {"d": [...]} in bytes, or
     * null when JSON building throws.
     */
    private static byte[] buildRecentSessionPayload(Context context) {
        Cursor cursor = null;
        try {
            Uri uri = SummaryContract.CONTENT_URI.buildUpon().build();
            cursor = context.getContentResolver().query(uri, ChatHelper.SUMMARY_COLUMNS, null, null, null);
            
            AppLog.log("AHADataLayerService", "cursor:"+ cursor.getCount());
            JSONArray array = new JSONArray();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The "_id" column is read as a long and turned into text. It is the key for
                // loading the profile and is also sent back as "k".
                String id = ""+ cursor.getLong(cursor.getColumnIndex("_id"));
                AppLog.log("AHADataLayerService", "id:"+ id);
                UserProfile session = ChatHelper.loadUser(context.getContentResolver(), id);
                if(session == null) {
                    // An unknown id gets a placeholder profile with an empty name. It still goes
                    // through the filters below and gets a fallback display name.
                    session = new UserProfile(id, "", 1);
                }
                // System accounts, the message center, reserved ids and blocked ids are left out
                // of the list entirely.
                if(session.isSystemAccount() || session.isMessageCenter() || AppUtils.isReservedId(session.userId) || AvatarCache.blockedIds.contains(session.userId)) {
                    cursor.moveToNext();
                    continue;
                }
                String name = session.getDisplayNameOrFallback(context);
                String icon = session.avatarFile;
                // The icon becomes empty when no avatar is set or when no file of that name exists
                // under ServerUrls.localDir.
                if(icon == null || icon.length() <= 0) {
                    icon = "";
                } else {
                    File iconFile = new File(ServerUrls.localDir, icon);
                    if(!iconFile.exists()) {
                        icon = "";
                    }
                }
                Cursor chatCursor = context.getContentResolver().query(ChatContract.CONTENT_URI, 
                        ChatActivity.HISTORY_PROJECTION, 
                        "title="+ session.userId.hashCode(), null, "_id DESC");
                if(chatCursor != null && chatCursor.moveToFirst()) {
                    short status = -1;
                    boolean b2 = false;
                    // find the newest message whose status is not 4
                    while (!chatCursor.isAfterLast()) {
                        status = chatCursor.getShort(2);
                        if(status != 4) {
                            b2 = true;
                            break;
                        }
                        chatCursor.moveToNext();
                    }
                    // A conversation whose every row has status 4 is left out. The inner cursor is
                    // closed before moving on.
                    if(!b2) {
                        chatCursor.close();
                        cursor.moveToNext();
                        continue;
                    }
                    
                    String ref = chatCursor.getString(1);
                    long timeLen = chatCursor.getLong(3);
                   
                    chatCursor.close();
                    // Same direction rule as in buildChatPayload: status above 2 means the user
                    // sent it.
                    boolean isMine = status > 2;
                    
                    int short_st = MessageTextUtils.getMessageType(ref);
                    String txt = getMessagePreview(context, session, isMine, short_st, ref);
                    // The time is relative to now at minute resolution, so the watch gets
                    // ready-made text rather than a timestamp.
                    String time_str = DateUtils.getRelativeTimeSpanString(timeLen, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
                    // If the newest usable message has type 6 or 13, the whole conversation is
                    // skipped, even when older rows would give a preview.
                    if(short_st == 6 
                            || short_st == 13) {
                        chatCursor.close();
                        cursor.moveToNext();
                        continue;
                    }
                    // When the preview is null or empty, nothing is added for this conversation.
                    if(TextUtils.isEmpty(txt)) {
                        cursor.moveToNext();
                        continue;
                    }
                    JSONObject jobj = new JSONObject();
                    jobj.put("n", name);
                    jobj.put("k", id);
                    jobj.put("i", icon);
                    jobj.put("c", txt);
                    jobj.put("t", time_str);
                    jobj.put("r", ref);
                    array.put(jobj);
                } else {
                    if(chatCursor != null) {
                        chatCursor.close();
                    }
                }
                cursor.moveToNext();
            }
            JSONObject obj = new JSONObject();
            obj.put("d", array);
            AppLog.log("AHADataLayerService", "recent session:"+ obj.toString());
            return obj.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * Maps a message type to the text shown on the watch. The txt parameter is the stored ref.
     * Type 0 returns it unchanged, gifts and winks depend on direction, gifts received show the
     * sender's masked name, and type 24 is decoded by getCallStatusText. Every other type returns
     * null, which callers treat as "leave this message out".
     */
    private static String getMessagePreview(Context context, UserProfile s, boolean isMine, int sType, String txt) {
        switch (sType) {
        case 0:
            return txt;
        case 1:
            if(isMine) {
                return context.getString(R.string.you_send_gift);
            } else {
                return context.getString(R.string.you_receive_gift, s.getMaskedName());
            }
        case 3:
            return context.getString(R.string.type_pic);
        case 11:
            return context.getText(R.string.please_update_to_see).toString();
        case 12:
            if(isMine) {
                return context.getString(R.string.winks_send);
            } else {
                return context.getString(R.string.winks_receive);
            }
        
        case 24:
            return getCallStatusText(context, txt);
        default:
            return null;
        }
    }
    
    /**
     * The message data is the session id as text. The payload goes back only to the requesting
     * node, and only if sendToNodes finds it among nodes with "chat_active".
     */
    private void handleUpdateChatRequest(MessageEvent msg) {
        final String chatId = new String(msg.getData());
        String nodeId = msg.getSourceNodeId();
        byte[] data = buildChatPayload(this, chatId);
        
        if(data != null) {
            sendToNodes(apiClient, "chat_active", nodeId, "/update_chat", data);
        }
    }
    
    /**
     * The message data is a JSON array of file names. Each name that getExistingFile accepts is
     * streamed over its own channel with path "/image/" plus the name. Each rejected or missing
     * name is answered with "/image_not_found" carrying the name. If the JSON cannot be parsed,
     * the error is printed and nothing is sent.
     */
    private void handleImageRequest(MessageEvent msg) {
        final String fileNamesStr = new String(msg.getData());
        String nodeId = msg.getSourceNodeId();
        try {
            
            JSONArray array = new JSONArray(fileNamesStr);
            
            for(int i = 0; i < array.length(); i++) {
                final String fileName = array.getString(i);
                final File file = getExistingFile(fileName);
                if(file != null) {
                    // Opening the channel and sending the file both complete later in callbacks.
                    // That is why the file and the channel are held in final locals that the
                    // callbacks capture.
                    Wearable.ChannelApi.openChannel(apiClient, nodeId, "/image/"+fileName)
                            .setResultCallback(new ResultCallbacks<ChannelApi.OpenChannelResult> (){
                        @Override
                        public void onSuccess(ChannelApi.OpenChannelResult result) {
                            AppLog.log("AHADataLayerService",
                                "open channel result:"+ result.getStatus().isSuccess()
                                        + "::"+ (result.getChannel()!=null));
                            // When the channel fails to open, nothing more happens, and no
                            // not-found message is sent for that file.
                            if(result.getStatus().isSuccess() && result.getChannel()!=null) {
                                final Channel channel = result.getChannel();
                                channel.sendFile(apiClient, Uri.fromFile(file)).setResultCallback(new ResultCallbacks<Status>(){

                                    @Override
                                    public void onFailure(Status status) {
                                       AppLog.log("AHADataLayerService", "send file result 11:"+status);
                                       // The channel is closed on both failure and success, so
                                       // each opened channel is released once the transfer ends.
                                       channel.close(apiClient);
                                    }

                                    @Override
                                    public void onSuccess(Status status) {
                                        AppLog.log("AHADataLayerService", "send file result:"+status);
                                        channel.close(apiClient);
                                    }
                                    
                                });
                            }
                        }

                        @Override
                        public void onFailure(Status status) {
                        }
                    });
                } else {
                    Wearable.MessageApi.sendMessage(apiClient, nodeId, "/image_not_found", fileName.getBytes());
                }
            }
            
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The payload goes back only to the requesting node, and only if that node advertises
     * "recent_chat_active".
     */
    private void handleRecentSessionRequest(MessageEvent messageEvent) {
        String id = messageEvent.getSourceNodeId();
    
        byte[] data = buildRecentSessionPayload(this);
        if(data != null) {
            sendToNodes(apiClient, "recent_chat_active", id, "/recent_session", data); 
        }
        
    }
    
    /**
     * The ref is stripped of its prefix and split on "/". Field 0 is the status code, optional
     * field 1 picks video or audio, and field 2 is the value passed to AppUtils.formatDuration for
     * statuses 2 and 4. For example, "2/1/30" gives status 2, audio, and the audio label followed
     * by formatDuration(30). A non-numeric field, or a missing third field for statuses 2 and 4,
     * throws.
     */
    private static String getCallStatusText(Context context, String txt) {
        String[] ary = MessageTextUtils.stripPrefix(txt).split("/");
        int status = Integer.parseInt(ary[0]);
        boolean isVideo = true;
        if(ary.length > 1) {
            // Only "0" counts as video. Any other second field means audio, and video is assumed
            // when there is no second field.
            isVideo = ary[1].equals("0");
        }
        switch (status) {
        case 1:
            return context.getString(R.string.call_calling);
        case 2:
            return context.getString(isVideo? R.string.call_video: R.string.call_audio)+ " "+ AppUtils.formatDuration(Integer.parseInt(ary[2]));  
        case 3:
            return context.getString(R.string.call_calling);
        case 4:
            
            return context.getString(isVideo? R.string.call_video: R.string.call_audio)+ " "+ AppUtils.formatDuration(Integer.parseInt(ary[2]));  
        case 5:
            return context.getString(R.string.call_missed);
        case 6:
            return context.getString(R.string.call_missed);
        case 7:
            return context.getString(R.string.call_declined);
        case 8:
            return context.getString(R.string.call_canceled);
        default:
            // An unknown status gives "", which callers treat as no preview, so the message is not
            // sent.
            return "";
        }
    }
    
    /**
     * Sends data to nodeId only if that node is among the nodes with the given capability. Filter
     * value 1 is CapabilityApi's reachable-nodes filter. If the node is not found or the lookup
     * fails, the message is silently dropped.
     */
    private static void sendToNodes(GoogleApiClient apiClient, String capability, 
                String nodeId, 
                String path, 
                byte[] data) {
        Wearable.CapabilityApi.getCapability(apiClient, capability, 1).setResultCallback(new ResultCallbacks<CapabilityApi.GetCapabilityResult> () {
            @Override
            public void onFailure(Status status) {
            }
            @Override
            public void onSuccess(CapabilityApi.GetCapabilityResult result) {
                if(result.getStatus().isSuccess()) {
                    CapabilityInfo info = result.getCapability();
                    for(Node node: info.getNodes()) {
                        if(node.getId().equals(nodeId)) {
                            Wearable.MessageApi.sendMessage(apiClient, nodeId, path, data);
                            break;
                        }
                    }
                }
                
            }
            
        });
    }

    /**
     * Called from elsewhere in the app. It starts this service with "action_toast", and
     * onStartCommand passes the text to broadcastToast.
     */
    public static void sendToastMessage(Context context, String text) {
        Intent i = new Intent(context, AlohaDataLayerListenerService.class);
        i.setAction("action_toast");
        i.putExtra("toast_msg", text);
        context.startService(i);
    }
    /**
     * Sends the encoded text to every node with "chat_active" and to every node with
     * "recent_chat_active". A node with both capabilities receives it twice. Empty text, or an
     * empty encoding, sends nothing.
     */
    private static void broadcastToast(GoogleApiClient apiClient, String text) {
        if(TextUtils.isEmpty(text)) {
            return;
        }
        final byte[] msg = AppLog.encodeText(text);
        if(msg == null || msg.length == 0) {
            return;
        }
        Wearable.CapabilityApi.getAllCapabilities(apiClient, 1).setResultCallback(new ResultCallbacks<CapabilityApi.GetAllCapabilitiesResult>(){

            @Override
            public void onFailure(Status status) {
            }

            @Override
            public void onSuccess(CapabilityApi.GetAllCapabilitiesResult result) {
                if(result.getStatus().isSuccess()) {
                    Map<String, CapabilityInfo> caps = result.getAllCapabilities();
                    if(caps.containsKey("chat_active")) {
                        CapabilityInfo aps = caps.get("chat_active");
                        for(Node n: aps.getNodes()) {
                            Wearable.MessageApi.sendMessage(apiClient, n.getId(), "/toast_msg", msg);
                        }
                    }
                    if(caps.containsKey("recent_chat_active")) {
                        CapabilityInfo aps = caps.get("recent_chat_active");
                        for(Node n: aps.getNodes()) {
                            Wearable.MessageApi.sendMessage(apiClient, n.getId(), "/toast_msg", msg);
                        }
                    }
                }
            }
            
        });
       
    }
    /**
     * Starts this service with "action_new_msg_notify", and onStartCommand then calls
     * pushUpdatesToNodes. If startService throws IllegalStateException, the error is printed and
     * no update is pushed.
     */
    public static void notifyNewMessage(Context context, String sessionId) {
        try {
            Intent i = new Intent(context, AlohaDataLayerListenerService.class);
            i.setAction("action_new_msg_notify");
            i.putExtra("chat_id", sessionId);
            context.startService(i);
        } catch(IllegalStateException ise) {
            ise.printStackTrace();
        }
    }
    /**
     * Lists every capability and node for logging. Then it builds the chat payload once and sends
     * it to every "chat_active" node, and builds the recent list once and sends it to every
     * "recent_chat_active" node. Each payload is built only when its capability has an entry.
     */
    private static void pushUpdatesToNodes(GoogleApiClient apiClient,
            final Context context,
            final String chatId) {
        
        Wearable.CapabilityApi.getAllCapabilities(apiClient, 1).setResultCallback(new ResultCallbacks<CapabilityApi.GetAllCapabilitiesResult>(){

            @Override
            public void onFailure(Status status) {
            }

            @Override
            public void onSuccess(CapabilityApi.GetAllCapabilitiesResult result) {
                if(result.getStatus().isSuccess()) {
                    Map<String, CapabilityInfo> caps = result.getAllCapabilities();
                    for(String k:caps.keySet()) {
                        AppLog.log("AHADataLayerService", "capa:"+k);
                        CapabilityInfo aps = caps.get(k);
                        for(Node n: aps.getNodes()) {
                            AppLog.log("AHADataLayerService", "node:"+n.getDisplayName()+":"+n.getId());
                        }
                    }
                    if(caps.containsKey("chat_active")) {
                        byte[] data = null;
                        data = buildChatPayload(context, chatId);
                        if(data != null) {
                            CapabilityInfo aps = caps.get("chat_active");
                            for(Node n: aps.getNodes()) {
                                Wearable.MessageApi.sendMessage(apiClient, n.getId(), "/update_chat", data);
                            }
                        }
                    }
                    if(caps.containsKey("recent_chat_active")) {
                        byte[] data = buildRecentSessionPayload(context);
                        if(data != null) {
                            CapabilityInfo aps = caps.get("recent_chat_active");
                            for(Node n: aps.getNodes()) {
                                Wearable.MessageApi.sendMessage(apiClient, n.getId(), "/recent_session", data);
                            }
                        }
                    }
                }
            }
            
        });
    }
  
    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        super.onCapabilityChanged(capabilityInfo);
        for(Node node: capabilityInfo.getNodes()) {
            AppLog.log("AHADataLayerService", 
                    "capability changed:"+ capabilityInfo.getName() 
                    + ", name:"+node.getDisplayName()+", id:"+ node.getId()+", isNearby:"+node.isNearby());
        }
    }

    @Override
    public void onConnectedNodes(List<Node> nodes) {
        super.onConnectedNodes(nodes);
        for(Node node: nodes) {
            AppLog.log("AHADataLayerService", "connect node:"+ node.getDisplayName()+", id:"+node.getId()+", isNearby:"+node.isNearby());
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer event) {
       super.onDataChanged(event);
        
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        AppLog.log("AHADataLayerService", "message received:["+ messageEvent.getPath()
                +"] from [" + messageEvent.getSourceNodeId() + "], data:"+ messageEvent.getData().length);
        AppLog.log("AHADataLayerService", "is ui Thread:"+(Looper.myLooper() == Looper.getMainLooper()));
        if(messageEvent.getPath().equals("/check_version")) {
            // Replies on the same path to the sender with AppLog's version payload.
            Wearable.MessageApi.sendMessage(apiClient, messageEvent.getSourceNodeId(), "/check_version", AppLog.getVersionPayload(this));
            
        } else if(messageEvent.getPath().equals("/recent_session")) {
            handleRecentSessionRequest(messageEvent);
        } else if(messageEvent.getPath().equals("/image/")) {
            handleImageRequest(messageEvent);
            
        } else if(messageEvent.getPath().equals("/update_chat")) {
            handleUpdateChatRequest(messageEvent);
        }  else if(messageEvent.getPath().startsWith("/send/")) {
            // substring(6) drops the six characters of "/send/", so "/send/123" gives session id
            // "123".
            String sessionId = messageEvent.getPath().substring(6);
            String msg = new String(messageEvent.getData());
            AppLog.log("AHADataLayerService", "action:send message:"+ msg+" to "+ sessionId);
           
            Intent intent = new Intent(this, DirectReplyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UserProfile replyUser = ChatHelper.loadUser(getContentResolver(), sessionId);
            if(replyUser == null) {
                replyUser = new UserProfile(sessionId, "", 1);
            }
            // The extra is the session id, the profile's gender and the current time, joined with
            // "_". For session "123" with gender 1 this gives "123_1_" followed by the time.
            intent.putExtra("live.aha.dt", sessionId+"_"+
                    replyUser.gender+"_"+System.currentTimeMillis());
            intent.putExtra("live.aha.dt2", msg);
            startActivity(intent);
            
            // After handing off the reply, the sender is answered on "/send/" with an encoded 0,
            // and only if it advertises "chat_input_active".
            sendToNodes(apiClient, "chat_input_active", messageEvent.getSourceNodeId(), "/send/", AppLog.encodeInt(0));
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        apiClient = new GoogleApiClient.Builder(this)
        .addApi(Wearable.API)
            .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks(){

                @Override
                public void onConnected(Bundle connectionHint) {
                    AppLog.log("AHADataLayerService", "on client connected");
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    AppLog.log("AHADataLayerService", "on suspend");
                    
                }
                
            })
            .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener(){
                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    AppLog.log("AHADataLayerService", "connection failed:"+ result.toString());
                }
                
            }).build();
        apiClient.connect();
        // Advertises the "mobile" capability from this device to the other nodes.
        Wearable.CapabilityApi.addLocalCapability(apiClient, "mobile");
        
    
    }
    
    @Override
    public void onDestroy() {
        apiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            if(intent.getAction().equals("action_new_msg_notify")) {
                String chatId = intent.getStringExtra("chat_id");
                if(chatId != null) {
                    pushUpdatesToNodes(apiClient, this, chatId);
                }
            } else if(intent.getAction().equals("action_toast")) {
                String msg = intent.getStringExtra("toast_msg");
                if(msg!=null) {
                    broadcastToast(apiClient, msg);
                }
            } 
        }
        
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        AppLog.log("AHADataLayerService", "peer connected:"+ peer.getDisplayName());
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        AppLog.log("AHADataLayerService", "peer disconnected:"+peer.getDisplayName());
    
    }
}
