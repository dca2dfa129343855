/*
 * Drives the in-call controls of a one-to-one video or audio chat screen: it wires buttons in the
 * hosting Activity to a single click handler, exchanges small JSON events (text messages, likes,
 * contact-add requests and their answers) with the peer through a WebSocketRTCClient, and keeps
 * per-user text message lists shown in a RecyclerView. The constructor sets up button visibility
 * from hasLocalVideo, the peer and the number of cameras. bindSignaling has to supply the client
 * and room id before anything is sent, because each send dereferences signalingClient.
 * onSignalEvent dispatches incoming events and onClick handles local taps, and both update shared
 * fields such as currentUser, zanCount and pendingMessages. A nested ReportSubmitter joins two
 * snapshot file paths with the user's report choice before it submits or deletes them, and
 * GiftAdapter tallies received gifts by file name.
 */
package live.alohanow;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.billing.BillingManager;
import core.ActivityHost;
import callback.ListResultCallback;
import callback.UpdateCallback;
import app.callbacks2.ChatRowBinder;
import app.chat.request.ReportRequest;
import app.chat.request.TextRequest;
import app.chatutil.ResultCallback;
import app.chatutil.SessionPrefs;
import app.dialog2.Dialogs;
import app.effect.AvatarCache;
import app.effect.EffectItem;
import app.effect.GiftIcon;
import app.effect.JsonRecord;
import app.effect.UserProfile;
import app.layout.LayoutChangeHandler;
import app.ui.callbacks.AddAcceptAction;
import app.ui.callbacks.AddDeclineAction;
import app.ui.callbacks.AvatarLoadCallback;
import app.ui.callbacks.StateTimer;
import util.Pair2;

import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import common.customview.CustomAlertBuilder;
import common.customview.CustomAlertBuilderList;
import common.customview.CustomAlertBuilderNew;
import common.customview.CustomAlertBuilderRecyclerView;
import common.customview.RoundDrawable;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;

import resourcenames.DismissDialogTask;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the listener on every button it wires, so onClick tells the buttons apart by
 * view id.
 */
public final class ChatRoomController implements View.OnClickListener {

    /**
     * Keyed by user id. Each list holds (sentByMe, text) pairs in arrival order, and ChatAdapter
     * shows only the list of currentUser, so changing the peer changes the visible history without
     * discarding earlier lists.
     */
    private final HashMap<String, List<Pair2<Boolean, String>>> pendingMessages = new HashMap<>();
    /**
     * Value 0 selects the MatchFlipActivity flow: contact requests the peer must accept, the exit
     * wait timer, and autoNext after a report. Other values take the direct paths.
     */
    public final int callType;
    private final Activity activity;
    /**
     * The peer in this call. It may be null until a profile is passed in or a matched event
     * arrives, and most actions return early or fail when it is null.
     */
    public UserProfile currentUser;
    private RecyclerView chatList;
    private ChatAdapter chatAdapter;
    public View chatView;
    public EditText chatInput;
    public SmileyPanel chatInputHelper;
    private View extraBar;
    /**
     * Shown like count. setZanState sets it, the "zc" field of a matched event overwrites it when
     * callType is not 0, and each bt_zan tap adds one.
     */
    public long zanCount = 0;
    /**
     * Counts incoming zan events. It is only incremented, on the UI thread.
     */
    public int zanReceived = 0;
    /**
     * Makes bt_zan call TextRequest.sendLike only on the first tap while it is false. After that
     * only setZanState can clear it.
     */
    private boolean zanSentByMe = false;
    public final Uri mediaUri;
    private final BillingManager pointsConfig;
    /**
     * True shows the filter, camera and local preview controls and routes the report button to the
     * snapshot report. False shows the sound-device toggle and routes it to the text-only report.
     */
    public final boolean hasLocalVideo;

    /**
     * INVISIBLE rather than GONE, so the button keeps its space in the layout.
     */
    public final void hideReportButton() {
        activity.findViewById(R.id.bt_report).setVisibility(View.INVISIBLE);
    }

    /**
     * The speaker/earpiece toggle. It is only shown and clickable when there is no local video,
     * and updateSoundDeviceIcon swaps its image.
     */
    private final ImageView soundDeviceIcon;
    private FilterPanel filterPopup;

    /**
     * Set by bindSignaling. It goes out as the "d" field of add and zan events, and incoming
     * matched and add events are ignored unless their id equals it.
     */
    private String roomId;
    public long lastEventTime;
    private WebSocketRTCClient signalingClient;
    /**
     * Holds the last add-request dialog from showAddRequest so that other code can reach or
     * dismiss it.
     */
    public AlertDialog activeDialog;

    /**
     * Must run after the Activity's content view is set, because it looks up buttons by id and
     * calls methods on them directly. The parameter isMatchFlip1 is stored as hasLocalVideo. A
     * null userProfile leaves the add-buddy button clickable, and a later tap then shows the
     * no-user toast.
     */
    public ChatRoomController(final Activity activity, final int callType, final boolean isMatchFlip1, final Uri mediaUri, final  UserProfile userProfile, final BillingManager pointsConfig) {
        this.activity = activity;
        hasLocalVideo = isMatchFlip1;

        activity.findViewById(R.id.bt_gift).setOnClickListener(this);
        activity.findViewById(R.id.bt_chat).setOnClickListener(this);
        activity.findViewById(R.id.bt_zan).setOnClickListener(this);
        activity.findViewById(R.id.bt_mic).setOnClickListener(this);
        activity.findViewById(R.id.bt_report).setOnClickListener(this);

        soundDeviceIcon = activity.findViewById(R.id.bt_sound_device);
        // With local video the filter, camera and exit buttons are live, and the sound-device
        // toggle is hidden because that toggle is for audio-only calls.
        if (isMatchFlip1) {
            activity.findViewById(R.id.bt_filter).setOnClickListener(this);
            activity.findViewById(R.id.local_video_layout).setVisibility(View.VISIBLE);
            // Switching cameras needs at least two, so a device with zero or one camera loses the
            // button entirely.
            if (Camera.getNumberOfCameras() < 2) {
                activity.findViewById(R.id.bt_camera).setVisibility(View.GONE);
            } else {
                activity.findViewById(R.id.bt_camera).setOnClickListener(this);
            }
            activity.findViewById(R.id.bt_exit).setOnClickListener(this);
            soundDeviceIcon.setVisibility(View.GONE);
        } else {
            // Without local video, the exit button is only wired when the host is
            // MatchFlipActivity. Other hosts leave it without this listener.
            if (activity instanceof MatchFlipActivity) {
                activity.findViewById(R.id.bt_exit).setOnClickListener(this);
            }
            activity.findViewById(R.id.bt_filter).setVisibility(View.GONE);
            // Some layouts have no local_video_layout, so findViewById returns null here; catching
            // the exception lets the rest of the setup continue.
            try {
                activity.findViewById(R.id.local_video_layout).setVisibility(View.INVISIBLE);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            activity.findViewById(R.id.bt_camera).setVisibility(View.GONE);
            activity.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.bt_chat).setVisibility(View.GONE);
            soundDeviceIcon.setVisibility(View.VISIBLE);
            soundDeviceIcon.setOnClickListener(this);
        }

        this.callType = callType;
        this.mediaUri = mediaUri;
        // The add-buddy button stays active unless the peer already has a chat summary, that is,
        // is already a contact.
        if (userProfile == null) {
            activity.findViewById(R.id.bt_add_buddy).setOnClickListener(this);
        } else {
            currentUser = userProfile;
            if (ChatHelper.hasChatSummary(activity, userProfile.userId)) {
                hideAddBuddyButton();
            } else {
                activity.findViewById(R.id.bt_add_buddy).setOnClickListener(this);
            }
        }
        this.pointsConfig = pointsConfig;
    }

    /**
     * Text-only report used when there is no local video: no snapshots are taken. It does nothing
     * without a peer or a room id, because both go into the report.
     */
    private void showReportOptionsDialog() {
        if (currentUser == null || TextUtils.isEmpty(roomId)) return;

        final UserProfile profile = currentUser;
        final String strUserId = profile.userId;
        final String strAvatarFile = profile.avatarFile;
        final String strRoomId = roomId;

        final Activity activity = this.activity;
        AlertDialog.Builder builder = new CustomAlertBuilder(activity, 0)
                .setTitle(R.string.report_abuse)
                .setMessage(R.string.report_abuse_words)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Activity activity = ChatRoomController.this.activity;
                        // Combines the peer id and the room id with a colon, e.g. user "42" in
                        // room "r7" gives "42:r7". This is passed as the report's text argument.
                        String loadingId = strUserId + ':' + strRoomId;
                        // Runs when the report request finishes. A non-zero code shows "ERROR:"
                        // plus the code. In every case it clears reportSubmitter on the UI thread,
                        // which frees the snapshot report's re-entry guard.
                        UpdateCallback errorRetryListener = new UpdateCallback() {
                            public final void onUpdate(int resultCode, Object data) {
                                if (resultCode != 0) {
                                    AppUtils.showLongToast(activity, "ERROR:" + resultCode);
                                }
                                activity.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        ChatRoomController.this.reportSubmitter = null;
                                    }
                                });
                            }
                        };
                        // The request is only queued on the shared executor when checkConnectivity
                        // returns true. The autoNext step and the "submitted" toast below run
                        // whatever it returns.
                        if (RequestSession.checkConnectivity(activity, errorRetryListener)) {
                            AccountSession.executor.execute(() -> ReportRequest.send(2, loadingId, strAvatarFile, null, null, errorRetryListener));
                        }
                        // In the match-flip flow the reported room id is added to
                        // AvatarCache.loadingIds, and autoNext is called with 5 and the reported
                        // user id.
                        if (ChatRoomController.this.callType == 0) {
                            if (ChatRoomController.this.roomId != null) {
                                AvatarCache.loadingIds.add(ChatRoomController.this.roomId);
                            }

                            ((MatchFlipActivity) ChatRoomController.this.activity).autoNext(5, strUserId);
                        }
                        AppUtils.showShortToast((int) R.string.abuse_submitted, activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false);

        // setCancelable(false) above means only the OK or Cancel button closes this dialog.
        builder.show();

    }

    /**
     * Sends event "m" with the text URL-encoded as UTF-8 in "d", and onSignalEvent decodes the
     * same field on the other side. The local echo is appended as fromMe and the input is cleared
     * only after sendEvent returns. Any exception, including one from a null signalingClient, is
     * printed and the typed text stays in the box.
     */
    private void sendTextMessage(final String message) {
        try {
            final JSONObject json = new JSONObject();
            json.put("e", "m");
            // URL-encoding turns spaces into "+" and non-ASCII characters into %XX escapes, so "hi
            // there" travels as "hi+there" and URLDecoder restores it.
            json.put("d", URLEncoder.encode(message, "UTF-8"));
            signalingClient.sendEvent(JsonRecord.wrap(json));
            appendChatMessage(currentUser, message, true);
            chatInput.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Redraws the avatar only when the profile still matches currentUser. A late avatar load for a
     * peer who has since been replaced therefore does not overwrite the new peer's image.
     */
    public static void refreshUserAvatar(ChatRoomController chatRoomController, UserProfile userProfile, ImageView imageView) {
        try {
            UserProfile userProfile1 = chatRoomController.currentUser;
            if (userProfile1 != null && userProfile1.userId.equals(userProfile.userId)) {
                userProfile.showAvatar(chatRoomController.activity, imageView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles an incoming contact request, and only when its user id equals roomId. The dialog is
     * shown first and the Accept/Decline actions are attached afterwards, because each action
     * needs the shown AlertDialog so it can dismiss it.
     */
    public static void showAddRequest(ChatRoomController chatRoomController, String userId, long ts, String hi) {
        if (userId.equals(chatRoomController.roomId)) {
            Activity activity = chatRoomController.activity;
            CustomAlertBuilderNew builder = new CustomAlertBuilderNew(activity, 1)
                    .setTopIcon(R.drawable.img_add_request_big)
                    .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
            UserProfile profile = chatRoomController.currentUser;
            // Uses an empty name when no peer is known yet, so the message string is still filled
            // in.
            String name = profile == null ? "" : profile.getMaskedName();
            chatRoomController.activeDialog = builder .setTitle(R.string.add_contact_title)
                    .setMessage(chatRoomController.activity.getString(R.string.add_contact_request_ask, new Object[]{name}))
                    .show();
            // AddAcceptAction and AddDeclineAction receive the request's ts, userId and hi, which
            // sendAddAccept and sendAddDecline send back unchanged in the reply event.
            builder.setOnActionListener(R.string.accept, new AddAcceptAction(chatRoomController, ts, userId, hi, chatRoomController.activeDialog, activity));
            builder.setOnActionCancelListener(R.string.decline, new AddDeclineAction(chatRoomController, ts, userId, hi, chatRoomController.activeDialog));
        }
    }

    /**
     * Replies to the peer with event "addAccept", echoing the request's ts, d and h fields, then
     * closes the dialog. The contact is added locally only when hi has no chat summary yet, so
     * accepting a request from someone who is already a contact sends the reply without adding
     * them again.
     */
    public static void sendAddAccept(ChatRoomController chatRoomController, long ts, String userId, String hi, AlertDialog dialog, Activity activity) {
        try {
            final JSONObject json = new JSONObject();
            json.put("e", "addAccept");
            json.put("ts", ts);
            json.put("d", userId);
            json.put("h", hi);
            chatRoomController.signalingClient.sendEvent(JsonRecord.wrap(json));
            dialog.dismiss();
            // A failed add shows "ERROR:" plus the code. The success and error toasts are wrapped
            // so that a failure inside them is only printed.
            if (!ChatHelper.hasChatSummary(activity, hi)) {
                ChatManager.getInstance();
                UpdateCallback updateCallback = new UpdateCallback() {
                    public final void onUpdate(int resultCode, Object data) {
                        try {
                            if (resultCode == 0) {
                                AppUtils.showShortToast((int) R.string.add_contact_request_accepted, activity);
                            } else {
                                AppUtils.showLongToast(activity, "ERROR:" + resultCode);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                ChatManager.addFriendChecked(activity, hi, userId, updateCallback);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread so that signaling and network callbacks on other threads can call it.
     * A missing button is only printed.
     */
    public final void hideAddBuddyButton() {
        Runnable r = new Runnable() {
            public final void run() {
                try {
                    activity.findViewById(R.id.bt_add_buddy).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        activity.runOnUiThread(r);

    }

    /**
     * Fills the peer card: avatar (with a callback that can refresh it once loaded), masked name,
     * country sticker when a country is known, and the diamond icon. Any exception is printed and
     * leaves the card partly filled.
     */
    public static void showUserCard(ChatRoomController chatRoomController, UserProfile profile) {
        final Activity activity = chatRoomController.activity;
        final UserProfile userProfile = profile;

        try {
            ImageView imageView = activity.findViewById(R.id.avatar);
            TextView tv = activity.findViewById(R.id.tv_name);
            imageView.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            UserProfile.loadAvatar(
                    chatRoomController.activity, ChatManager.getInstance(), imageView,
                    userProfile.avatarFile,
                    userProfile.gender,
                    new AvatarLoadCallback(chatRoomController, userProfile, imageView),
                    true);
            tv.setText(userProfile.getMaskedName());
            String strCountry = userProfile.getCountry();
            if (strCountry != null && strCountry.length() > 0) {
                TextView countryTv = activity.findViewById(R.id.tv_country);
                ChatRowBinder.bindStickerIcon(activity, countryTv, strCountry, true, true);
            }
            ChatHelper.setDiamondIcon(activity, userProfile.isRestricted(), userProfile.getAccountType(), tv, true);
            // The like count is only shown for peers whose id is numeric. Other ids leave tv_zan
            // as it was.
            if (AppUtils.isNumeric(userProfile.userId)) {
                TextView b = activity.findViewById(R.id.tv_zan);
                b.setText(String.valueOf(chatRoomController.zanCount));
                b.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void sendAddDecline(ChatRoomController chatRoomController, long ts, String userId, String hi, AlertDialog dialog) {
        try {
            final JSONObject json = new JSONObject();
            json.put("e", "addDecline");
            json.put("ts", ts);
            json.put("d", userId);
            json.put("h", hi);
            chatRoomController.signalingClient.sendEvent(JsonRecord.wrap(json));
            dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The 100 ms delay lets the list lay out newly added rows before scrolling to the last
     * position.
     */
    public static void scrollChatToBottom(final ChatRoomController chatRoomController) {
        try {
            chatRoomController.chatList.postDelayed(new Runnable() {
                public final void run() {
                    try {
                        chatRoomController.chatList.smoothScrollToPosition(chatRoomController.chatList.getAdapter().getItemCount() - 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only result code 0 from the avatar load triggers a refresh, and it is posted to the UI
     * thread because the load callback may arrive on another thread.
     */
    public static void onAvatarLoaded(ChatRoomController chatRoomController, UserProfile profile, ImageView imageView, int arg) {
        if (arg == 0) {
            UserAvatarRefreshTask r = new UserAvatarRefreshTask(chatRoomController, profile, imageView);
            chatRoomController.activity.runOnUiThread(r);
        }
    }

    /**
     * Passes each parsed gift or effect to the video helper's overlay. The host Activity must
     * implement ActivityHost, otherwise the cast throws.
     */
    private void applyGiftsFromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        final Activity activity = this.activity;
        ArrayList<EffectItem> items = EffectItem.parseList(activity, json);
        VideoChatViewHelper helper = ((ActivityHost) activity).getVideoHelper();
        // An empty list still makes one call, with a null item. For example, a "gt" object that
        // parses to no items calls updateOverlay(true, null) once, while three items make three
        // calls.
        if (items.size() == 0) {
            helper.updateOverlay(true, null);
            return;
        }
        int n = items.size();
        for (int i = 0; i < n; i++) {
            helper.updateOverlay(true, items.get(i));
        }
    }

    /**
     * Builds the chat panel lazily and returns true only on the call that built it.
     * appendChatMessage uses that result to tell a new panel from a hidden existing one. Once
     * chatView is set, later calls do nothing and return false.
     */
    private boolean ensureChatView() {
        if (this.chatView == null) {
            Activity activity = this.activity;
            View viewFinder = activity.findViewById(R.id.stub_video_msg_list);
            // Layouts that contain the stub get the panel inflated from it. Otherwise the layout
            // already holds the panel as chat_total_view.
            if (viewFinder == null) {
                this.chatView = activity.findViewById(R.id.chat_total_view);
            } else {
                this.chatView = ((ViewStub) viewFinder).inflate();
            }

            chatList = chatView.findViewById(R.id.list_chat);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            chatList.setLayoutManager(layoutManager);
            chatAdapter = new ChatAdapter(activity);
            chatList.setAdapter(chatAdapter);

            chatList.addOnLayoutChangeListener(new LayoutChangeHandler(this, 1));
            chatView.findViewById(R.id.bt_send).setOnClickListener(this);
            chatView.findViewById(android.R.id.custom).setOnClickListener(this);
            extraBar = chatView.findViewById(R.id.tmp3);

            chatInput = chatView.findViewById(R.id.et);
            // Done, Send, Go and Next all send the typed text when it is not empty. Returning true
            // consumes every editor action, so an empty input neither sends nor lets the keyboard
            // move focus.
            chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public final boolean onEditorAction(TextView editText, int actionId, KeyEvent event) {
                    boolean done = actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_SEND
                            || actionId == EditorInfo.IME_ACTION_GO
                            || actionId == EditorInfo.IME_ACTION_NEXT;
                    if (done) {
                        String msg = ChatRoomController.this.chatInput.getText().toString();
                        if (msg.length() > 0) {
                            sendTextMessage(msg);
                        }
                    }
                    // Returning true here also applies to action ids that were not matched above.
                    return true;
                }
            });
            chatInputHelper = new SmileyPanel((FragmentActivity) activity, chatInput, chatView.findViewById(R.id.tmp5), false);
            return true;
        }
        return false;
    }

    /**
     * Dispatches one incoming signaling event by type. The m, zan and add branches post their UI
     * work with runOnUiThread. Any exception, such as a missing JSON key, is printed and that
     * event is dropped.
     */
    public final void onSignalEvent(String eventType, JSONObject json) {
        try {
            json.toString();
            final JSONObject data = json;
            final Activity activity = this.activity;

            if (eventType.equals("m")) {
                String message = URLDecoder.decode(json.getString("d"), "UTF-8");
                // Incoming text is decoded even when there is no peer, but it is dropped without
                // one, because messages are stored under the peer's user id.
                if (currentUser != null && currentUser.userId != null) {
                    final String msg = message;
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            try {
                                appendChatMessage(currentUser, msg, false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                }
            } else if (eventType.equals("zan")) {
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        try {
                            zanReceived++;
                            ActivityNavigator.showLikeAnim(activity);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else if (eventType.equals("po") || eventType.equals("pf")) {
                return;
            } else if (eventType.equals("aha")) {
                data.toString();
                String key = data.getString("k");
                // A matched event for a room other than roomId is ignored. Its "h" field is the
                // peer's id, which becomes currentUser below.
                if (key.equals("matched")) {
                    if (!data.getString("d").equals(roomId)) {
                        return;
                    }
                    String hiNo = data.getString("h");
                    // For callType other than 0, a "zc" value of 0 or more replaces zanCount. A
                    // missing field falls back to -1 and leaves the count as it was.
                    if (this.callType != 0) {
                        int zc = data.optInt("zc", -1);
                        if (zc >= 0) {
                            zanCount = zc;
                        }
                    }

                    // A locally known peer is set at once. For an unknown peer a placeholder with
                    // only the id is set first, so messages and add requests already have an id.
                    // If the fetch fails, that placeholder stays.
                    UserProfile userProfile = ChatManager.findUser(activity, hiNo);
                    if (userProfile == null) {
                        setCurrentUser(new UserProfile(hiNo, "", 0));
                        ArrayList<String> hiNos = new ArrayList<String>();
                        hiNos.add(hiNo);

                        // The callback uses the first returned profile without checking that the
                        // list is empty, and any error there is not caught by this method's try
                        // block.
                        ChatManager.fetchUsersById(activity, hiNos, new ListResultCallback() {
                            public final void onResult(int resultCode, ArrayList<UserProfile> profiles) {
                                if (resultCode == 0) {
                                    UserProfile userProfile = (UserProfile) profiles.get(0);
                                    setCurrentUser(userProfile);
                                    refreshUserCard(userProfile);
                                }
                            }
                        });
                    } else {
                        setCurrentUser(userProfile);
                        refreshUserCard(userProfile);
                    }
                    data.optInt("type", -1);
                    data.optInt("vn", 0);
                    // "gt" is optional on matched: optJSONObject returns null when it is absent,
                    // and applyGiftsFromJson then returns at once.
                    applyGiftsFromJson(data.optJSONObject("gt"));

                } else if (key.equals("effect")) {
                    // On effect events "gt" is required: getJSONObject throws when it is missing,
                    // and the outer catch drops the event.
                    applyGiftsFromJson(data.getJSONObject("gt"));
                }
            } else if (eventType.equals("add")) {
                // All three fields are read before posting, so a request with a missing field
                // throws here and no dialog appears.
                final String userId = data.getString("d");
                final String hi = data.getString("h");
                final long ts = data.getLong("ts");
                activity.runOnUiThread(() -> {
                    showAddRequest(this, userId, ts, hi);
                });
            } else if (eventType.equals("addAccept")) {
                // The peer accepted our request, so currentUser is added as a contact together
                // with roomId, and the callback ignores the result. With no peer this throws
                // before the toast and the outer catch prints it.
                String userId = currentUser.userId;
                ChatManager.getInstance();
                UpdateCallback updateCallback =  new UpdateCallback() {
                    @Override
                    public void onUpdate(int resultCode, Object data) {
                    }
                };
                ChatManager.addFriendChecked(activity, userId, roomId, updateCallback);
                // This toast is shown as soon as the add has been started, not when it completes.
                AppUtils.showShortToast(R.string.add_contact_request_accepted, activity);
            } else if (eventType.equals("addDecline")) {
                AppUtils.showShortToast(R.string.add_contact_request_declined, activity);
            } else {
                // Any other event type shows a long toast naming the type, and the event is
                // otherwise not handled.
                AppUtils.showLongToast(activity, "Unknown event type:" + eventType);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Besides storing the peer, it keeps the add-buddy button in step: hidden for null or for an
     * existing contact, clickable otherwise. It does not refresh the chat list, which shows the
     * new peer's messages at its next refresh.
     */
    public final void setCurrentUser(UserProfile userProfile) {
        currentUser = userProfile;
        if (userProfile != null) {
            Activity activity = this.activity;

            if (ChatHelper.hasChatSummary(activity, userProfile.userId)) {
                hideAddBuddyButton();
            } else {
                activity.findViewById(R.id.bt_add_buddy).setOnClickListener(this);
            }
        } else {
            hideAddBuddyButton();
        }
    }

    /**
     * Must be called before any send. Until then signalingClient is null, onClick's add branch
     * returns early, and the other sends throw and print.
     */
    public final void bindSignaling(WebSocketRTCClient signalingClient, String roomId) {
        this.roomId = roomId;
        this.signalingClient = signalingClient;
    }

    /**
     * Lets the host restore both like values together, for example when a new match starts.
     */
    public final void setZanState(long count, boolean sent) {
        zanCount = count;
        zanSentByMe = sent;
    }

    /**
     * Only screens with local video refresh the card. The work goes to the UI thread as a
     * DismissDialogTask built with 5, this controller and the profile.
     */
    public final void refreshUserCard(UserProfile userProfile) {
        if (!hasLocalVideo) return;
        DismissDialogTask r = new DismissDialogTask(5, this, userProfile);
        activity.runOnUiThread(r);
    }

    /**
     * Stores the message under profile.userId and then makes sure the panel is visible. It touches
     * views, so it must run on the UI thread; onSignalEvent posts it there for incoming text.
     */
    public final void appendChatMessage(UserProfile profile, String message, boolean fromMe) {
        String userId = profile.userId;
        List<Pair2<Boolean, String>> messages;
        if (!pendingMessages.containsKey(userId)) {
            messages = new ArrayList<>();
            pendingMessages.put(userId, messages);
        } else {
            messages = pendingMessages.get(userId);
        }
        messages.add(new Pair2<>(fromMe, message));
        // On the very first message the adapter does not exist yet. The adapter created by
        // ensureChatView below reads pendingMessages itself, so that message still shows.
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
        // When the panel is not visible: an existing hidden panel is shown and the extra bar is
        // hidden if it was showing, while a panel built just now only has its extra bar toggled.
        // For example, the first incoming message builds the panel and flips the extra bar.
        if (!isChatVisible()) {
            if (!ensureChatView()) {
                toggleChatView();
                if (isExtraBarVisible()) {
                    toggleExtraBar();
                }
            } else {
                toggleExtraBar();
            }
        }

    }

    /**
     * Resets the peer card between matches: avatar, name, diamond, country, like count and
     * buttons. It does not change currentUser or any stored messages. The avatar, name, country
     * and zan views must exist, while the bottom bar and gift button are checked for null.
     */
    public final void clearUserCard() {
        Activity activity = this.activity;
        ((ImageView) activity.findViewById(R.id.avatar)).setImageDrawable(null);
        TextView tv = activity.findViewById(R.id.tv_name);
        tv.setText("");
        ChatHelper.setDiamondIcon(activity, false, 0, tv, true);
        tv = activity.findViewById(R.id.tv_country);
        tv.setText("");
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tv = activity.findViewById(R.id.tv_zan);
        tv.setText("");
        tv.setVisibility(View.INVISIBLE);
        hideAddBuddyButton();
        activity.findViewById(R.id.bt_zan).setVisibility(View.GONE);

        // Hides the bottom bar and puts the mic and speaker icons back to their on and off images,
        // so the next call starts with the default look.
        View tmpView = activity.findViewById(R.id.layout_bottom);
        if (tmpView != null) {
            tmpView.setVisibility(View.GONE);
        }
        ((ImageView)activity.findViewById(R.id.bt_mic)).setImageResource(R.drawable.img_toggle_mic_on);
        ((ImageView)activity.findViewById(R.id.bt_sound_device)).setImageResource(R.drawable.img_toggle_mute_off_solo);
        tmpView = activity.findViewById(R.id.bt_gift);
        if (tmpView != null) {
            tmpView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The first call only builds the panel and leaves whatever visibility the built view has.
     * Later calls switch between GONE and VISIBLE.
     */
    public final void toggleChatView() {
        if (this.chatView == null) {
            ensureChatView();
            return;
        }
        // INVISIBLE counts as shown here, so a panel in that state is set to GONE.
        if (this.chatView.getVisibility() != View.GONE) {
            this.chatView.setVisibility(View.GONE);
        } else {
            chatView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only VISIBLE counts, so a panel that is INVISIBLE reads as not showing.
     */
    public final boolean isChatVisible() {
        View chatView = this.chatView;
        return chatView != null && chatView.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing before ensureChatView has found the bar. It switches between VISIBLE and
     * INVISIBLE, and GONE counts as hidden, so the next call makes it VISIBLE.
     */
    public final void toggleExtraBar() {
        if (this.extraBar == null) return;
        if (this.extraBar.getVisibility() != View.VISIBLE) {
            this.extraBar.setVisibility(View.VISIBLE);
        } else {
            this.extraBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * False both before the bar exists and while it is INVISIBLE or GONE.
     */
    public final boolean isExtraBarVisible() {
        View extraBar = this.extraBar;
        return extraBar != null && extraBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing before the first filter tap has created the panel. Otherwise it calls
     * togglePanel.
     */
    public final void dismissFilterPopup() {
        FilterPanel popup = this.filterPopup;
        if (popup != null) {
            popup.togglePanel();
        }

    }

    /**
     * False until the filter panel has been created.
     */
    public final boolean isFilterShowing() {
        FilterPanel popup = this.filterPopup;
        return popup != null && popup.isPanelVisible();
    }

    /**
     * The effect panel covers the bottom controls, so they are hidden while it is shown.
     */
    public final void setEffectPanelShown(boolean shown) {
        View bottom = activity.findViewById(R.id.layout_bottom);
        if (bottom != null) {
            bottom.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
    }

    public final BillingManager getPointsConfig() {
        return pointsConfig;
    }

    /**
     * The room id from bindSignaling, or null before that call.
     */
    public final String getSessionId() {
        return roomId;
    }

    /**
     * Inflates the received-gift grid, four columns wide, from its ViewStub. A stub inflates only
     * once and is then replaced in the view tree, so this is called once per layout.
     */
    public final RecyclerView createGiftRecycler() {
        Activity activity = this.activity;
        RecyclerView giftList = (RecyclerView) ((ViewStub) activity.findViewById(R.id.stub_gift_received)).inflate();
        giftList.setLayoutManager(new GridLayoutManager(activity, 4));
        giftList.setAdapter(new GiftAdapter(activity));
        return giftList;
    }

    /**
     * The speaker phone shows the mute-off image. Every other audio device, such as the earpiece
     * or a headset, shows the mute-on image.
     */
    public final void updateSoundDeviceIcon(AppRTCAudioManager.AudioDevice audioDevice) {
        this.soundDeviceIcon.setImageResource((audioDevice.equals(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE)) ? R.drawable.img_toggle_mute_off_solo : R.drawable.img_toggle_mute_on_solo);
    }

    /**
     * Branches on the tapped view's id. Any exception in a branch, such as a missing peer or
     * signaling client, is printed and the tap is dropped.
     */
    @Override
    public final void onClick(View view) {
        boolean checked;
        try {
            int viewId = view.getId();
            Activity activity = this.activity;
            int n = this.callType;
            String state = null;
            ImageView view2;
            StateTimer waitTimer;
            // Needs both a peer and a signaling client. A peer who is already a contact only gets
            // the "already in list" toast.
            if (viewId == R.id.bt_add_buddy) {
                if (this.currentUser == null) {
                    AppUtils.showShortToast(R.string.error_no_user_found, activity);
                    return;
                }
                if (this.signalingClient == null) return;
                if (ChatHelper.hasChatSummary(activity, this.currentUser.userId)) {
                    AppUtils.showShortToast(R.string.error_already_in_list_new, activity);
                } else {
                    // In callType 0 the request goes to the peer over signaling, who must accept,
                    // see showAddRequest. Other call types add the contact directly through
                    // ChatManager.
                    if (n == 0) {
                        final JSONObject json = new JSONObject();
                        json.put("e", "add");
                        json.put("d", this.roomId);
                        json.put("h", SessionPrefs.getHiNo(activity));
                        ChatManager.getInstance();
                        json.put("ts", ChatManager.getServerTimeMillis());
                        signalingClient.sendEvent(JsonRecord.wrap(json));
                        AppUtils.showShortToast(R.string.add_contact_request_sent, activity);
                        view.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                        view.setVisibility(View.GONE);
                    } else {
                        // A cached state string for the peer, if any, is passed to addFriend.
                        // Otherwise it passes null.
                        HashMap<String, String> stringCache = AccountSession.stringCache;
                        if (stringCache.containsKey(this.currentUser.userId)) {
                            state = stringCache.get(this.currentUser.userId);
                        }
                        ChatManager.getInstance();
                        String userId = this.currentUser.userId;
                        ResultCallback addCallback = new ResultCallback() {
                            public final void onResult(int resultCode, String arg) {
                                // The add result may arrive off the UI thread, so the toast and
                                // the button change are posted to it. On success the button is
                                // hidden.
                                activity.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        try {
                                            if (resultCode == 0) {
                                                AppUtils.showShortToast(R.string.add_to_friend_list_succeed, activity);
                                                hideAddBuddyButton();
                                            } else {
                                                AppUtils.showLongToast(activity, "ERROR:" + resultCode);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                            }
                        };
                        ChatManager.addFriend(activity, userId, state, false,false, addCallback);
                    }
                }
            } else if (viewId == R.id.bt_gift) {
                if (currentUser == null) {
                    return;
                }
                final String userId = this.currentUser.userId;
                final CustomAlertBuilderRecyclerView builder = new CustomAlertBuilderRecyclerView(activity, 1);
                builder.setTopIcon(R.drawable.img_points_big)
                        .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
                // The dialog is shown before its adapter is set, because the adapter takes the
                // shown AlertDialog so it can dismiss it.
                AlertDialog alert = builder.setTitle(R.string.send_gift).show();

                final AlertDialog alertDialog = alert;
                final Activity activity2 = activity;
                final String userId2 = userId;
                final int n2 = 1;
                app.social.ui.GiftAdapter adapter = new app.social.ui.GiftAdapter(activity2, alertDialog, userId2, n2);
                builder.setAdapter(adapter);
            } else if (viewId == R.id.bt_chat) {
                if (!isChatVisible()) {
                    toggleChatView();
                }
                if (!isExtraBarVisible()) {
                    toggleExtraBar();
                }
                activity.findViewById(R.id.layout_bottom).setVisibility(View.GONE);

            } else if (viewId == R.id.bt_exit) {
                if (n == 0) {
                    waitTimer = ((MatchFlipActivity) activity).getWaitTimer();
                    StateTimer tmpTimer = waitTimer;
                    // Phase 0 leaves at once, with a hang-up and finish.
                    int state1 = tmpTimer.getPhase();
                    if (state1 == 0) {
                        ((MatchFlipActivity) activity).onCallHangUp();
                        activity.finish();
                        return;
                    }
                    // A peer who already has a stored record can always be left at once.
                    if (currentUser != null && ChatHelper.hasHinoRecord(
                            activity.getContentResolver(), currentUser.userId)) {
                        ((MatchFlipActivity) activity).onCallHangUp();
                        activity.finish();
                        return;
                    }
                    // A positive remaining time also allows leaving. Otherwise the user is only
                    // told to wait, and only in phase 1; other phases ignore the tap.
                    long remaining = tmpTimer.getRemainingMillis();
                    state1 = tmpTimer.getPhase();
                    if (remaining > 0L) {
                        ((MatchFlipActivity) activity).onCallHangUp();
                        activity.finish();
                    } else {
                        if (state1 == 1) {
                            // remaining is zero or negative here, and the shown seconds are its
                            // whole seconds plus one. For example, remaining -2500 ms gives 2 + 1
                            // = "3", and 0 ms gives "1".
                            AppUtils.showShortToast(activity, activity.getString(R.string.wait_for_seconds, new Object[]{String.valueOf((int) (-remaining / 1000L) + 1)}));
                        }
                    }
                } else {
                    ((ActivityHost) activity).onCallHangUp();
                }
            } else if (viewId == R.id.bt_zan) {
                final JSONObject json = new JSONObject();
                json.put("e", "zan");
                json.put("d", roomId);
                json.put("h", currentUser.userId);
                signalingClient.sendEvent(JsonRecord.wrap(json));

                ActivityNavigator.showLikeAnim(activity);
                // The server-side like is requested only on the first tap, tracked by zanSentByMe.
                if (!this.zanSentByMe) {
                    this.zanSentByMe = true;
                    TextRequest.sendLike(activity, currentUser.userId, false, null);
                }

                // The count shown here and passed to MatchFlipActivity is the local zanCount plus
                // this tap, e.g. 7 becomes 8.
                ++this.zanCount;
                TextView countView = activity.findViewById(R.id.tv_zan);
                countView.setText(String.valueOf(this.zanCount));
                if (activity instanceof MatchFlipActivity) {
                    ((MatchFlipActivity) activity).updateLikeCount(this.zanCount);
                }
                // Hiding the tapped button blocks repeated taps within the same match.
                view.setVisibility(View.GONE);
                // Shows the gift hint at most once per install, for a peer whose gender is 1 and
                // whose id is numeric. The stored boolean is cleared before the hint is shown, so
                // later taps skip it.
                if (this.currentUser.gender == 1 && AppUtils.isNumeric(this.currentUser.userId)) {
                    SharedPreferences pref = activity.getSharedPreferences("rxs", 0);
                    boolean firstTime = pref.getBoolean("sGs", true);
                    if (firstTime) {
                        pref.edit().putBoolean("sGs", false).apply();
                    }
                    if (firstTime) {
                        VideoChatViewHelper.showGiftHint(activity, this.activity.findViewById(R.id.bt_gift));
                    }
                }

            } else if (viewId == R.id.bt_report) {
                // Screens with local video take snapshots for the report. Audio-only screens use
                // the text report.
                boolean type = this.hasLocalVideo;
                if (type) {
                    this.showReportPicOptions();
                } else {
                    this.showReportOptionsDialog();
                }

            } else if (viewId == R.id.bt_send) {
                // Empty input sends nothing.
                String msg = chatInput.getText().toString();
                if (msg.length() > 0) {
                    sendTextMessage(msg);
                }
            } else if (viewId == android.R.id.custom) {
                chatInputHelper.togglePanel();
            } else if (viewId == R.id.tv_points) {
                Dialogs.showBuyPoints(activity, pointsConfig);
            } else if (viewId == R.id.bt_filter) {
                FilterPanel fp = filterPopup;
                if (fp == null) {
                    filterPopup = new FilterPanel(activity);
                } else {
                    fp.togglePanel();
                }
            } else if (viewId == R.id.bt_camera) {
                ((ActivityHost) activity).getVideoHelper().onCameraSwitch();
            } else if (viewId == R.id.bt_mic) {
                // onToggleMic returns the new mic state, and true shows the mic-on image.
                checked = ((ActivityHost) activity).getVideoHelper().onToggleMic();
                view2 = (ImageView) view;
                view2.setImageResource(checked ? R.drawable.img_toggle_mic_on : R.drawable.img_toggle_mic_off);
            } else {
                // Switches the audio route and shows the icon for the device that is now active.
                if (viewId == R.id.bt_sound_device) {
                    updateSoundDeviceIcon(((ActivityHost) activity).getVideoHelper().toggleAudioDevice());
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Picture-based report: a ReportSubmitter collects the two snapshot paths and the user's
     * choice, and submits once all three are present. While a submitter exists, further taps
     * return at once.
     */
    private void showReportPicOptions() {
        if (reportSubmitter != null) {
            return;
        }
        // The submitter is created before the snapshot callback is registered, so paths that
        // arrive early are not lost.
        reportSubmitter = new ReportSubmitter(reportListener);
        Activity activity = this.activity;
        ((ActivityHost) activity).registerSnapshotCallback(new VideoChatViewHelper.SnapshotCallback() {
            public final void OnSnapshot(boolean isLocal, boolean isSuccessful, String filePath) {
                if (isSuccessful) {
                    ReportSubmitter submitter = reportSubmitter;
                    if (submitter != null) {
                        // The remote shot is the reported image, the local one goes as "me".
                        if (isLocal) {
                            submitter.setSecondFile(filePath);
                        } else {
                            submitter.setFirstFile(filePath);
                        }
                    }
                }
            }
        });
        // This check comes after the submitter and the snapshot callback are set up, so returning
        // here clears the submitter and leaves the callback in place.
        if (currentUser == null || TextUtils.isEmpty(roomId)) {
            reportSubmitter = null;
            return;
        }

        final UserProfile profile = currentUser;
        final String strRoomId = roomId;
        final CustomAlertBuilderList builder = new CustomAlertBuilderList(activity, 0).setTopIcon(R.drawable.img_rise_big).setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        builder.setTitle(R.string.report_abuse);

        final AlertDialog dialog = builder.show();
        // Two options, each with its detail text in small type on a second line. The chosen option
        // goes to GenderChoiceListener, together with the peer, the room id and the dialog.
        builder.setItems(
                new CharSequence[]{
                        Html.fromHtml(activity.getString(R.string.report_abuse_words) +
                                        "<br><small>" +
                                        activity.getString(R.string.report_abuse_words_detail) +
                                        "</small>"),
                        Html.fromHtml(activity.getString(R.string.report_abuse_pic) +
                                        "<br><small>" +
                                        activity.getString(R.string.report_abuse_pic_detail) +
                                        "</small>")},
                new GenderChoiceListener(this, profile, strRoomId, dialog),
                1);

        // Cancelling the dialog is handled by CancelListener with this controller.
        dialog.setOnCancelListener(new CancelListener(this));

    }

    /**
     * Carries only the controller. tryDispatch reaches the controller by casting its listener to
     * this class, so any other listener type would fail that cast.
     */
    final class ReportSubmitAdapterListener implements ReportSubmitter.ReportSubmitListener {
        final ChatRoomController controller;

        ReportSubmitAdapterListener(ChatRoomController controller) {
            this.controller = controller;
        }
    }

    /**
     * One listener per controller, shared by every ReportSubmitter it creates.
     */
    private final ReportSubmitAdapterListener reportListener = new ReportSubmitAdapterListener(this);
    /**
     * Non-null while a picture report is in progress, and it is the guard showReportPicOptions
     * checks. It is cleared by the text-report callback, by the early return there, and through
     * clearReportSubmitter.
     */
    private ReportSubmitter reportSubmitter = null;

    /**
     * Package-level accessors that let helper classes outside this file reach the controller's
     * private report state and its Activity.
     */
    static ReportSubmitter getReportSubmitter(ChatRoomController controller) {
        return controller.reportSubmitter;
    }

    static void clearReportSubmitter(ChatRoomController controller) {
        controller.reportSubmitter = null;
    }

    static Activity getActivityOf(ChatRoomController controller) {
        return controller.activity;
    }

    // Waits until both file paths and a decision are known, then submits the report or deletes the files.
    final static class ReportSubmitter {
        private final ReportSubmitListener listener;
        private int reportType;
        private String reportText;
        private String reportExtra;
        private String firstPath = null;
        private String secondPath = null;
        /**
         * -1 means no decision yet, 0 means submit (set by setReportData) and 1 means delete (set
         * by markDeleteRequested).
         */
        private int state = -1;

        public ReportSubmitter(ReportSubmitListener listener) {
            this.listener = listener;
        }

        public interface ReportSubmitListener {
        }

        /**
         * Called after each setter, so the paths and the decision may arrive in any order. For
         * example: report data, then the local shot, then the remote shot acts only on the third
         * call, when both paths are non-empty and the state is decided.
         */
        private void tryDispatch() {
            if (!TextUtils.isEmpty(firstPath) && !TextUtils.isEmpty(secondPath)) {
                // A null listener blocks any action, because both branches need it to reach the
                // controller.
                if (state != -1 && listener != null) {
                    if (state == 0) {
                        String firstPath = this.firstPath;
                        String secondPath = this.secondPath;
                        int reportType = this.reportType;
                        String reportText = this.reportText;
                        String reportExtra = this.reportExtra;
                        ReportSubmitAdapterListener adapterListener = (ReportSubmitAdapterListener) listener;
                        ChatRoomController controller = adapterListener.controller;
                        Activity activity = controller.activity;
                        File file = new File(firstPath);
                        File file2 = new File(secondPath);
                        ErrorRetryListener retry = new ErrorRetryListener(adapterListener);
                        if (RequestSession.checkConnectivity(activity, retry)) {
                            AccountSession.executor.execute(
                                    () -> ReportRequest.send(reportType, reportText, reportExtra, file, file2, retry));
                        }
                        // As in the text report, the match-flip flow records the room id and calls
                        // autoNext with 5, here passing the report's text value.
                        if (controller.callType == 0) {
                            if (controller.roomId != null) {
                                AvatarCache.loadingIds.add(controller.roomId);
                            }

                            ((MatchFlipActivity) controller.activity).autoNext(5, reportText);
                        }
                        AppUtils.showShortToast(R.string.abuse_submitted, controller.activity);
                    } else {
                        // On a delete decision both snapshot files are removed from storage and a
                        // RetryTask is posted to the UI thread.
                        if (state == 1) {
                            String firstPath = this.firstPath;
                            String secondPath = this.secondPath;
                            ReportSubmitAdapterListener adapterListener = (ReportSubmitAdapterListener) listener;
                            new File(firstPath).delete();
                            new File(secondPath).delete();
                            adapterListener.controller.activity.runOnUiThread(new RetryTask(adapterListener));
                        }

                    }
                }
            }
        }

        /**
         * Records the delete decision, which also replaces an earlier submit decision if nothing
         * has been dispatched yet.
         */
        public final void markDeleteRequested() {
            state = 1;
            tryDispatch();
        }

        public final void setSecondFile(String path) {
            secondPath = path;
            tryDispatch();
        }

        public final void setFirstFile(String path) {
            firstPath = path;
            tryDispatch();
        }

        /**
         * Stores the report fields and marks the decision as submit before checking whether the
         * files are ready.
         */
        public final void setReportData(int type, String text, String extra) {
            state = 0;
            reportType = type;
            reportText = text;
            reportExtra = extra;
            tryDispatch();
        }
    }

    /**
     * An inner class, so it reads the controller's currentUser and pendingMessages directly, and
     * it has no copy of its own.
     */
    final class ChatAdapter extends RecyclerView.Adapter<ChatMessageViewHolder> {
        private Activity activity;
        private LayoutInflater inflater;

        ChatAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = activity.getLayoutInflater();
            // The observer reads the list's layout manager in its constructor, so ensureChatView
            // has to set the layout manager before creating this adapter.
            registerAdapterDataObserver(new ChatScrollObserver(chatList));
        }

        /**
         * Zero with no peer or with no messages stored for the peer, so binding only happens for
         * rows that exist.
         */
        public final int getItemCount() {
            if (currentUser == null) return 0;
            String userId = currentUser.userId;
            if (pendingMessages.containsKey(userId)) {
                return pendingMessages.get(userId).size();
            }
            return 0;
        }

        public final void onBindViewHolder(ChatMessageViewHolder holder, int position) {
            if (currentUser == null) return;
            // Reads straight from the peer's list, and getItemCount has already confirmed that the
            // list exists.
            Pair2<Boolean, String> message = pendingMessages.get(currentUser.userId).get(position);
            boolean sentByMe = message.first;

            Activity activity = this.activity;
            // Own messages use the session's round avatar or the default image. The peer's
            // messages use the peer's own avatar.
            if (sentByMe) {
                RoundDrawable avatar = SessionPrefs.getAvatarDrawable(activity);
                if (avatar != null) {
                    holder.thumbnail.setImageDrawable(avatar);
                } else {
                    holder.thumbnail.setImageResource(R.drawable.avatar_unknown_default);
                }
            } else {
                currentUser.showAvatar(activity, holder.thumbnail);
            }
            holder.messageLabel.setText(AppUtils.buildSpannable(activity, message.second));
        }

        public final ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.sub_chat_video_msg, parent, false);
            ChatMessageViewHolder holder = new ChatMessageViewHolder(view);
            holder.thumbnail = view.findViewById(R.id.iv);
            holder.messageLabel = view.findViewById(R.id.tv);
            return holder;
        }

        // Keeps the newest message in view when the list is already near its end.
        final class ChatScrollObserver extends RecyclerView.AdapterDataObserver {
            private final RecyclerView recyclerView;
            private final LinearLayoutManager layoutManager;

            public ChatScrollObserver(RecyclerView recyclerView) {
                this.recyclerView = recyclerView;
                this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            }

            /**
             * Scrolls to the newest row only when the last visible row was already within two of
             * the end. With 10 rows and row 8 visible it jumps to row 9, while a user reading row
             * 5 stays where they are.
             */
            public final void onChanged() {
                int itemCount = ChatAdapter.this.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // Only onChanged is overridden, which matches the notifyDataSetChanged calls this
                // file makes.
                if (lastVisible >= itemCount - 2) {
                    recyclerView.scrollToPosition(itemCount - 1);
                }
            }
        }
    }

    /**
     * Both fields are filled in by onCreateViewHolder right after construction.
     */
    final class ChatMessageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView messageLabel;

        public ChatMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Tallies received gifts: repeats of the same icon file add to one row's count instead of
     * adding new rows.
     */
    final static class GiftAdapter extends RecyclerView.Adapter<GiftViewHolder> {
        private final ArrayList<GiftTally> gifts = new ArrayList();
        private final Activity activity;
        private final LayoutInflater inflater;
        /**
         * Passed to icon loads, so that when an icon finishes loading the whole list is redrawn on
         * the UI thread. A failure there is ignored.
         */
        private final UpdateCallback refreshListener = new UpdateCallback() {
            public final void onUpdate(int result, Object data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });

            }
        };

        public GiftAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
        }

        /**
         * Replays the tapped gift in the host. Only SoloCallingActivity and MatchFlipActivity are
         * handled, and any other host does nothing.
         */
        public static void onGiftClicked(GiftAdapter adapter, GiftViewHolder holder) {
            int position = holder.getBindingAdapterPosition();
            GiftIcon gift = adapter.gifts.get(position).gift;
            Activity activity = adapter.activity;

            if (activity instanceof SoloCallingActivity) {
                ((SoloCallingActivity) activity).showGift(gift, false);
            } else if (activity instanceof MatchFlipActivity) {
                ((MatchFlipActivity) activity).showReceivedGift(gift, false);
            }
        }

        public final int getItemCount() {
            return gifts.size();
        }

        /**
         * Locale.ENGLISH keeps the count in ASCII digits whatever the device locale, e.g. a tally
         * of 3 reads "x3".
         */
        public final void onBindViewHolder(GiftViewHolder holder, int position) {
            // 1. 获取当前位置的礼物对象
            GiftIcon giftIcon = gifts.get(position).gift;
            // 2. 加载礼物图标
            giftIcon.loadIcon(activity, holder.container, refreshListener);
            // 3. 生成计数文本
            String countText = String.format(Locale.ENGLISH, "x%d", gifts.get(position).count);
            // 4. 设置计数文本
            holder.label.setText(countText);

        }

        /**
         * Each row gets a click listener that holds both this adapter and the row's holder.
         */
        public final GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.sub_video_gift_item, parent, false);
            GiftViewHolder holder = new GiftViewHolder(view);
            view.setOnClickListener(new ReportClickListener(this, holder));
            return holder;
        }

        /**
         * Matches by getFileName only, so two icons with the same file name share one row. For
         * example, receiving the same gift twice gives one row reading "x2", and rows keep the
         * order in which each gift first arrived.
         */
        public final void addGift(GiftIcon giftIcon) {
            // 遍历已有列表，查找是否已存在相同 FileName 的礼物
            GiftTally giftTally;
            for (GiftTally existing : gifts) {
                // 比较文件名（equals用于字符串值比较）
                if (existing.gift.getFileName().equals(giftIcon.getFileName())) {
                    // 已存在：数量+1
                    ++existing.count;
                    // 通知界面刷新
                    notifyDataSetChanged();
                    return; // 直接返回，不再创建新对象
                }
            }
            // 不存在：创建新的GiftTally对象
            giftTally = new GiftTally();
            // 初始化数量为1
            giftTally.count = 1;
            // 关联礼物图标
            giftTally.gift = giftIcon;
            // 添加到列表
            gifts.add(giftTally);
            // 通知界面刷新
            notifyDataSetChanged();

        }

        /**
         * Removes every tally and redraws the now empty grid.
         */
        public final void clear() {
            gifts.clear();
            notifyDataSetChanged();
        }

        /**
         * One row's gift icon and how many times it has been received. The count starts at 1.
         */
        private final static class GiftTally {
            GiftIcon gift;
            int count;

            private GiftTally() {
            }
        }
    }

    /**
     * Holds the row's count label and the container the icon is loaded into.
     */
    final static class GiftViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final ViewGroup container;

        public GiftViewHolder(View itemView) {
            super(itemView);
            ImageView thumbnail = (ImageView) itemView.findViewById(R.id.iv);
            this.label = ((TextView) itemView.findViewById(R.id.tv));
            this.container = ((ViewGroup) itemView.findViewById(R.id.container));
        }
    }
}
