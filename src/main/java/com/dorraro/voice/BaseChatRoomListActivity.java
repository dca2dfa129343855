/*
 * Hosts a voice chat room list screen: onCreate reads the launching intent into the static fields
 * of RoomDataManager, then builds a two-page ViewPager2 with tabs, an "all rooms" list and a
 * "followed rooms" list, plus a header that shows the user's own room. The header is driven by
 * roomLiveData, which merges the controller's room data and results passed to the static callbacks
 * such as onRoomListLoaded and onRoomUpdated. The all-rooms page pages through the process-wide
 * RoomListRepository, and RoomListAdapter asks it for the next page when the last row is bound.
 * Room-open requests that arrive before icon config exists are parked in pendingCallbacks until
 * room info loads.
 */
package com.dorraro.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.melrabex.chatroulette.request.RequestSession;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.AlertUtil;
import common.customview.RoomAlertBuilder;

import app.reward.DialogClickListener;

import app.chatroom.TextFormatter;
import app.chatroom.ChatRoomDispatch;
import app.chatroom.ChatRoomListUpdater;
import app.chatroom.ChatRoomListRefresher;
import app.chatroom.DialogDismissClickListener;
import app.chatroom.ImageLoadUtil;
import app.chatroom.LottieResultListener;
import app.chatroom.RoomInfoObserver;
import app.chatroom.RoomMenuClickListener;
import app.chatroom.RoomObserver;
import app.chatroom.RoomDataManager;
import app.chatroom.RoomTabConfigurator;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.billing.GestureExclusionUtils;

import app.request.CreateRoomTask;
import app.request.FollowRequest;
import app.request.MyRoomListRequest;
import app.ui.DividerDecoration;
import app.request.ReportRunnable;
import app.request.RequestRunnable;
import app.request.RoomInfoRequest;
import app.request.SearchRequest;

import model.RoomDetail;
import model.RoomInfo;
import model.RoomInfo2;

import callback.UpdateCallback;

import app.chatutil.ServerUrls;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.Locale;

import live.alohanow.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Subclasses only supply initSession; room opening, room creation and result handling use the
 * static helpers below, which take the activity as a parameter.
 */
public abstract class BaseChatRoomListActivity extends SwipeActionBarActivity {

    /**
     * Exposed constant with the value 0; nothing in this class reads it.
     */
    public static final int DEFAULT_CODE = 0;
    /**
     * Static, so it is measured once per process and kept across activity instances.
     */
    private static int screenWidth;

    /**
     * A MediatorLiveData, so it can take a source in onCreate and still be set directly by
     * onRoomListLoaded and onRoomUpdated.
     */
    private final MediatorLiveData<RoomDetail> roomLiveData = new MediatorLiveData<>();
    /**
     * Room-open actions waiting for room info; onRoomListLoaded runs them with code 0 on success
     * and drops them without running on any failure.
     */
    private final ArrayList<UpdateCallback> pendingCallbacks = new ArrayList<>();
    /**
     * Kept as a field so the pager built in onCreate stays referenced by the activity.
     */
    private ViewPager2 viewPager;

    /**
     * All setup happens here, and the order matters: the session is checked first, then
     * RoomDataManager is filled from the intent before the controller, pager and header read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The subclass session hook runs before the session id check, so initSession has a chance
        // to fill that id.
        super.onCreate(savedInstanceState);

        initSession(this);

        // Without a session id nothing on this screen can load, so the activity closes with an
        // error toast and skips the rest of setup.
        if (TextUtils.isEmpty(RequestSession.sSessionId)) {
            ActivityNavigator.finishWithTransition(this, false);
            AppUtils.showShortToast(R.string.error_try_later, this);
            return;
        }

        AppUtils.setTransparentStatusBar(this, true);

        // Inflated with a null parent, so the root's own layout params come from setContentView
        // and not from the XML parent.
        final View root = getLayoutInflater().inflate(live.alohanow.chatroom.R.layout.chatroom_list, null, false);
        setContentView(root);

        // Immersive gestures, once the first layout pass is done
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // The listener removes itself, so the gesture exclusion update runs once after the
                // first layout, when view bounds are known.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                GestureExclusionUtils.updateSystemGestureExclusion(BaseChatRoomListActivity.this);
            }
        });

        // Background gradient (Lottie)
        final LottieDrawable backgroundDrawable = new LottieDrawable();
        // The drawable is set as the background while still empty; the listener fills it once the
        // raw Lottie file has been parsed.
        root.setBackground(backgroundDrawable);
        LottieCompositionFactory.fromRawRes(this, live.alohanow.chatroom.R.raw.ch_gradient_bkg)
                .addListener(new LottieResultListener(backgroundDrawable, 1));

        // ---- Room session data ----
        final Intent intent = getIntent();
        final boolean trackingEnabled = TrackingInstant.enabled;
        // The "live.aha.dt" extra feeds both the crown id and the icon key, so it must be present
        // and made of digits.
        final String agoraChannelId = intent.getStringExtra("live.aha.dt");

        // The previous session is released before the new ids are written, so values from an
        // earlier room do not linger.
        RoomDataManager.releaseSession();
        // The id is "4" followed by the extra's digits, e.g. "123" gives 4123; a null or
        // non-numeric extra makes parseLong throw and aborts onCreate.
        RoomDataManager.crownId = Long.parseLong("4" + agoraChannelId);
        RoomDataManager.requireSession();
        // The icon key is "l_" plus the extra, e.g. "123" gives "l_123"; later header loads and
        // openRoom calls use this key.
        RoomDataManager.currentIconKey = "l_" + agoraChannelId;
        RoomDataManager.chatRoomId = intent.getStringExtra("live.aha.dt2");

        String roomName = intent.getStringExtra("live.aha.dt3");
        // Known prefixes are stripped by length: "hi-icon_" is 8 characters and "moca-icon_" is
        // 10, so "hi-icon_Sun" becomes "Sun"; a missing name becomes "".
        if (TextUtils.isEmpty(roomName)) roomName = "";
        else if (roomName.startsWith("hi-icon_")) roomName = roomName.substring(8);
        else if (roomName.startsWith("moca-icon_")) roomName = roomName.substring(10);
        RoomDataManager.roomName = roomName;

        // Room type defaults to 0 when the extra is absent.
        RoomDataManager.roomType = intent.getIntExtra("live.aha.dt4", 0);

        // The controller is created here with true, and later calls in this file fetch it with
        // false.
        ChatRoomController.getInstance(this, true);

        // Optional: pre-open a room if DT5 is present
        if (intent.hasExtra("live.aha.dt5")) {
            // Keys that already contain "_" pass through unchanged; other keys are normalized into
            // a prefix plus "_" plus a decoded body.
            String selectedRoomIconKey = intent.getStringExtra("live.aha.dt5");
            try {
                if (selectedRoomIconKey.indexOf("_") == -1) {
                    // An upper-case first letter becomes the lower-cased prefix, e.g. "Kabc" gives
                    // "k_" plus the decoded "abc"; any other key gets the "s_" prefix and is
                    // decoded whole.
                    char c = selectedRoomIconKey.charAt(0);
                    if (c >= 'A' && c <= 'Z') {
                        selectedRoomIconKey = selectedRoomIconKey.substring(0, 1).toLowerCase()
                                + "_" + TextFormatter.decode(selectedRoomIconKey.substring(1));
                    } else {
                        selectedRoomIconKey = "s_" + TextFormatter.decode(selectedRoomIconKey);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If icon config is not ready yet, the room is opened later, when onRoomListLoaded
            // runs the pending callbacks after a successful load.
            if (!RoomDataManager.hasIconConfig()) {
                pendingCallbacks.add(new ChatRoomListUpdater(this, selectedRoomIconKey));
            } else {
                BaseChatRoomActivity.openRoom(this, selectedRoomIconKey, "", false, false);
            }
        }

        // Optional: topic and times from DT6
        String[] arg6 = intent.getStringArrayExtra("live.aha.dt6");
        // The array needs at least three entries; the second and third must be numeric strings, or
        // parseLong throws.
        if ((arg6 != null) && (arg6.length >= 3)) {
            RoomDataManager.roomTopic = arg6[0];
            RoomDataManager.lastUpdateTime = Long.parseLong(arg6[1]);
            RoomDataManager.lastSyncTime = Long.parseLong(arg6[2]);
        }

        // Zero means not yet measured, since a static int starts at 0.
        if (screenWidth == 0) {
            screenWidth = AppUtils.getScreenWidth(this);
        }

        // ---- Tabs + Pager ----
        final TabLayout tabLayout = findViewById(live.alohanow.chatroom.R.id.tab_layout);
        viewPager = findViewById(live.alohanow.chatroom.R.id.view_pager);

        // Unselected tab text is partly transparent white and selected text is opaque white, since
        // -1 is 0xFFFFFFFF.
        tabLayout.setTabTextColors(0x9FFFFFFF, -1);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // The adapter supplies exactly two pages: position 0 lists all rooms and position 1 lists
        // followed rooms.
        viewPager.setAdapter(new RoomListPagerAdapter(BaseChatRoomListActivity.this));

        // Attach mediator (ViewPager2 + TabLayout)
        new TabLayoutMediator(tabLayout, viewPager, true, new RoomTabConfigurator()).attach();

        // Horizontal margins for each tab view
        final int pheight = AppUtils.dpToPx(BaseChatRoomListActivity.this, 20);
        // attach() above has already created the tab views, so the strip in child 0 holds them
        // here; running this loop before attach would find no tabs to adjust.
        final View strip = tabLayout.getChildAt(0);
        if (strip instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) strip;
            // Each tab gets 20dp on both sides, and a single requestLayout afterwards applies all
            // the margins together.
            for (int j = 0; j < vg.getChildCount(); j++) {
                final View tabView = vg.getChildAt(j);
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = pheight;
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = pheight;
                }
            }
            tabLayout.requestLayout();
        }

        // Animate tab strip color between 0 and 1
        viewPager.registerOnPageChangeCallback(new TabColorPageListener(tabLayout));
        // Sets the starting indicator color for the current page, matching the two end colors used
        // by TabColorPageListener.
        tabLayout.setSelectedTabIndicatorColor(viewPager.getCurrentItem() == 0 ? 0xFF007AFF : 0xFF16FFBC);

        // ---- Room info header ----
        roomLiveData.addSource(ChatRoomController.getInstance(this, false).getRoomLiveData(), new RoomObserver(this, 0));

        // The header views below are handed to RoomInfoObserver, which updates them from
        // roomLiveData.
        final ImageView myAvatar = findViewById(live.alohanow.chatroom.R.id.my_avatar);
        final TextView myName = findViewById(live.alohanow.chatroom.R.id.tv_my_name);
        final TextView myLevel = findViewById(live.alohanow.chatroom.R.id.tv_my_level);
        // The level label's background is removed before any room data is shown.
        myLevel.setBackground(null);

        final ImageView myCountry = findViewById(live.alohanow.chatroom.R.id.iv_my_country);
        final TextView chatState = findViewById(live.alohanow.chatroom.R.id.tv_status);
        final TextView myNumber = findViewById(live.alohanow.chatroom.R.id.tv_my_number);
        final ViewGroup myIcon = findViewById(live.alohanow.chatroom.R.id.room_me);
        // Tapping the user's own room area is handled by DialogClickListener with mode 1.
        myIcon.setOnClickListener(new DialogClickListener(this, 1));

        final ImageView myWave = findViewById(live.alohanow.chatroom.R.id.iv_my_wave);
        // Observing roomLiveData makes it active, which in turn activates the source added above;
        // with no observer the mediator would not receive source updates.
        roomLiveData.observe(this, new RoomInfoObserver(this, myName, myLevel, this, myCountry, chatState,
                myAvatar, myNumber, myWave));

        // The first header load is started at once for the current icon key, whether or not the
        // controller already holds room data.
        RoomInfoRequest.loadRoomInfo(this, new DispatchUpdateCallback(this, 2), RoomDataManager.currentIconKey);

        // Search button
        findViewById(live.alohanow.chatroom.R.id.iv_search).setOnClickListener(new RoomMenuClickListener(this, 1));

        // ---- Banned state handling ----
        final ChatRoomController controller = ChatRoomController.getInstance(this, false);
        // On a fresh start where the points value is already present, the ban hint dialog is shown
        // at once; after a recreation, or when no value is present yet, the value is observed
        // instead.
        if (savedInstanceState == null && controller.getPointsLiveData().getValue() != null) {
            AlertUtil.showBanHintDialog(this);
        } else {
            ChatRoomController.getInstance(this, false).getPointsLiveData().observe(this, new DispatchLiveDataObserver(this, 2));
        }
    }

    // Subclasses provide session bootstrapping
    protected abstract void initSession(Context context);

    /**
     * Final so subclasses cannot change the menu; it only delegates.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen the same way a failed session check does.
        if (item.getItemId() == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Exceptions thrown by the superclass teardown are swallowed, so destroy never fails.
     */
    @Override
    protected final void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception ignored) {
        }
    }

    // Creates the user's own room with a default name, or opens it if it already exists
    public static void createOrEnterMyRoom(BaseChatRoomListActivity activity) {
        // Reads the header's current room: with no data yet it shows a toast, with data but no
        // room info it creates the room, and otherwise it opens the existing room.
        final LiveData<RoomDetail> roomLiveData = activity.roomLiveData;
        final RoomDetail detail = roomLiveData.getValue();
        // A null value means room info has not loaded yet, so neither creation nor entry is
        // possible.
        if (detail == null) {
            AppUtils.showShortToast(R.string.error_try_later, activity);
        } else {
            final RoomDetail.RoomData data = detail.info;
            boolean locked = true;
            // A detail without info means the user has no room yet, so one is created with a
            // default name built from chatRoomId.
            if (data == null) {
                final Locale locale = Locale.getDefault();
                final String userId = RoomDataManager.getUserId();
                final String language = locale.getLanguage();
                final int roomType = RoomDataManager.roomType;
                final String defaultName = activity.getString(live.alohanow.chatroom.R.string.ch_room_name_default,
                        RoomDataManager.chatRoomId);
                final ChatRoomListRefresher callback = new ChatRoomListRefresher(activity);
                // When offline, the callback gets code 19235 right away, the same code the
                // repository treats as "network not available", and no task is queued.
                if (!AppUtils.isNetworkConnected(activity)) {
                    callback.onUpdate(19235, null);
                } else {
                    ServerUrls.workerPool.execute(new CreateRoomTask(userId, language, roomType, defaultName, callback));
                }
            } else {
                // Reading the value again gives the same detail unless it changed in between; the
                // room is treated as locked only when its locked field is exactly 1.
                final RoomDetail current = roomLiveData.getValue();
                RoomDetail.RoomData currentData;
                if (current == null || (currentData = current.info) == null || currentData.locked != 1) {
                    locked = false;
                }
                BaseChatRoomActivity.openRoom(activity, RoomDataManager.currentIconKey, RoomDataManager.roomLanguage, locked, false);
            }
        }
    }

    /**
     * Code 0 means success and triggers a header reload; codes 0 and 420 are both passed to
     * ChatRoomDispatch on the UI thread, and any other code only shows a toast.
     */
    public static void onLoginResult(BaseChatRoomListActivity activity, int code) {
        if (code == 0) {
            // Reload room info now that we're logged in
            RoomInfoRequest.loadRoomInfo(activity, new DispatchUpdateCallback(activity, 2), RoomDataManager.currentIconKey);
        }

        if ((code == 0) || (code == 420)) {
            activity.runOnUiThread(new ChatRoomDispatch(code, 1, activity));
        } else {
            AppUtils.showShortToast(R.string.error_try_later, activity);
        }
    }

    /**
     * Handles the room info result: on success it publishes the detail, stores the language, and
     * runs the parked room-open requests.
     */
    public static void onRoomListLoaded(BaseChatRoomListActivity activity, int code, Object extra) {
        final MutableLiveData<RoomDetail> roomLiveData = activity.roomLiveData;
        final ArrayList<UpdateCallback> pendingCallbacks = activity.pendingCallbacks;
        try {
            // Both conditions must hold; code 0 with any other payload type falls into the failure
            // branch and drops the pending callbacks.
            if ((code == 0) && (extra instanceof RoomDetail)) {
                RoomDetail data = (RoomDetail) extra;
                // postValue delivers on the main thread later, so the pending callbacks below run
                // before observers see the new value.
                roomLiveData.postValue(data);

                final RoomDetail.RoomData dt = data.info;
                if (dt != null) {
                    // The info's name field is what gets stored as roomLanguage, and it is later
                    // passed to openRoom.
                    RoomDataManager.roomLanguage = dt.name;
                }

                // Callbacks run in the order they were added, each with code 0, and the list is
                // emptied afterwards so none runs twice.
                final int n = pendingCallbacks.size();
                if (n > 0) {
                    for (int j = 0; j < n; j++) {
                        pendingCallbacks.get(j).onUpdate(0, null);
                    }
                    pendingCallbacks.clear();
                }
            } else {
                // Failed loads discard pending requests without running them.
                pendingCallbacks.clear();
                // Code 413 still publishes its detail, so the header can show whatever the server
                // returned with that code.
                if ((code == 413) && (extra instanceof RoomDetail)) {
                    roomLiveData.postValue((RoomDetail) extra);
                }
            }
        } catch (Exception e) {
            // Any exception from a callback or the payload also empties the queue, so a failed
            // load never leaves stale room-open requests.
            pendingCallbacks.clear();
            e.printStackTrace();
        }
    }

    /**
     * Applies a pushed room change to the header, but only when the update's room id matches the
     * displayed detail's id.
     */
    public static void onRoomUpdated(BaseChatRoomListActivity activity, RoomInfo2 update) {
        final MediatorLiveData<RoomDetail> roomLiveData = activity.roomLiveData;
        final RoomDetail detail = roomLiveData.getValue();
        if (detail != null && TextUtils.equals(update.roomId, detail.id)) {
            final RoomDetail.RoomData data = detail.info;
            // With no info to patch, a full reload is requested instead.
            if (data == null) {
                RoomInfoRequest.loadRoomInfo(activity, new DispatchUpdateCallback(activity, 2), RoomDataManager.currentIconKey);
            } else {
                // Name, avatar, status, lock, level and user count are copied into the existing
                // object; other fields, such as followed, are not.
                data.name = update.name;
                data.avatar = update.avatar;
                data.status = update.status;
                data.locked = update.locked;
                data.level = update.level;
                data.userCount = update.userCount;
                // setValue with the same object still notifies observers; unlike postValue it has
                // to run on the main thread.
                roomLiveData.setValue(detail);
            }
        }
    }

    /**
     * Enters the user's own room; locked is true only when the loaded info has locked equal to 1,
     * and the last flag passed to openRoom is whether code equals 0.
     */
    public static void enterMyRoom(BaseChatRoomListActivity activity, int code) {
        final RoomDetail detail = activity.roomLiveData.getValue();
        final RoomDetail.RoomData data;
        final boolean locked;
        if (detail != null && (data = detail.info) != null && data.locked == 1) {
            locked = true;
        } else {
            locked = false;
        }
        BaseChatRoomActivity.openRoom(activity, RoomDataManager.currentIconKey, RoomDataManager.roomLanguage, locked, code == 0);
    }

    // Paged list of all rooms, shared by the list fragments
    public static final class RoomListRepository {
        /**
         * One repository per process, created by the first getInstance call, so every all-rooms
         * list shares one paged list and cursor.
         */
        private static RoomListRepository INSTANCE;

        /**
         * The application context is kept instead of the activity, so the singleton does not hold
         * a finished activity.
         */
        private final Context appContext;
        /**
         * Built once with code 0 and passed to every RequestRunnable that load starts.
         */
        private final UpdateCallback cb;
        private final MutableLiveData<String> messageLiveData = new MutableLiveData<>();
        private final ArrayList<RoomInfo> roomInfoList = new ArrayList<>();
        private final MutableLiveData<ArrayList<RoomInfo>> roomListLiveData = new MutableLiveData<>();
        /**
         * Uptime of the first page load, or -1 if no page has loaded since the last refresh.
         */
        private long lastLoadUptimeMillis = -1L;
        /**
         * True while a request is in flight; it blocks new loads and refreshes and is cleared in
         * onRoomsLoaded.
         */
        private boolean loading = false;
        /**
         * Page cursor from the last response; null asks the server for the first page.
         */
        private long[] params = null;
        /**
         * Set when a response reports gt equal to -1, after which load does nothing until refresh.
         */
        private boolean lastLoaded = false;

        /**
         * Creating the repository starts the first page load at once.
         */
        private RoomListRepository(FragmentActivity activity) {
            this.appContext = activity.getApplicationContext();
            this.cb = new DispatchUpdateCallbackX(0, this, activity);
            load();
        }

        /**
         * Merges one page of results into roomInfoList, or turns a failure code into an error
         * message, and then always publishes the list.
         */
        public static void onRoomsLoaded(final RoomListRepository repo, final Context context,
                                         final int code, final Object data) {
            final ArrayList<RoomInfo> roomInfoList = repo.roomInfoList;
            if (code == 0) {
                final ArrayList<RoomInfo> tempList = new ArrayList<>();
                if (data instanceof SearchRequest) {
                    final SearchRequest request = (SearchRequest) data;
                    final JSONArray array;
                    try {
                        // The timestamp is taken only when the list is still empty, so it marks
                        // the first page and not later pages.
                        if (roomInfoList.size() == 0) {
                            repo.lastLoadUptimeMillis = SystemClock.uptimeMillis();
                        }
                        // The cursor is saved before the result code is checked, so even a
                        // non-zero r moves paging forward.
                        repo.params = request.getPageCursor();
                        // r equal to 0 means the page has rooms in the "d" array; any other value
                        // gives no rooms for this page.
                        final int res = request.response.getInt("r");
                        final ArrayList<RoomInfo> roomList;
                        if (res == 0) {
                            array = request.response.getJSONArray("d");
                            roomList = new ArrayList<>(array.length() + 1);
                            for (int i = 0; i < array.length(); i++) {
                                final RoomInfo info = new RoomInfo(context, array.getJSONObject(i));
                                roomList.add(info);
                            }
                        } else {
                            roomList = null;
                        }

                        // Rooms already in the list or earlier in this batch are skipped, using
                        // RoomInfo.equals, so overlapping pages do not add duplicates.
                        if (roomList != null) {
                            for (RoomInfo updated : roomList) {
                                if (roomInfoList.contains(updated) == false &&
                                        tempList.contains(updated) == false) {
                                    tempList.add(updated);
                                }
                            }
                        }

                        // A JSONException before this line leaves lastLoaded unchanged, so a later
                        // load may request the same cursor again.
                        repo.lastLoaded = request.response.getInt("gt") == -1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // New rooms are appended after the existing ones, keeping the server order across
                // pages.
                roomInfoList.addAll(tempList);

            } else {
                // Maps 19235 to "network not available", 103 to "not connected", and every other
                // non-zero code to "try later".
                if (code == 19235) {
                    repo.messageLiveData.postValue(repo.appContext.getString(R.string.error_network_not_available));
                } else if (code == 103) {
                    repo.messageLiveData.postValue(repo.appContext.getString(R.string.error_not_connected));
                } else {
                    repo.messageLiveData.postValue(repo.appContext.getString(R.string.error_try_later));
                }
            }
            // loading is cleared on every path, so one bad response does not block later pages.
            repo.loading = false;
            // A copy is posted, so observers never share the list this method keeps changing.
            repo.roomListLiveData.postValue(new ArrayList<>(roomInfoList));
        }

        /**
         * Synchronized, so two callers racing on the first call still get a single instance.
         */
        public static synchronized RoomListRepository getInstance(FragmentActivity activity) {
            if (INSTANCE == null) {
                INSTANCE = new RoomListRepository(activity);
            }
            return INSTANCE;
        }

        /**
         * Setting "" replaces any old message, so a new observer is not handed a stale error.
         */
        public final void clearError() {
            messageLiveData.setValue("");
        }

        public final MutableLiveData<String> getMessageLiveData() {
            return messageLiveData;
        }

        public final MutableLiveData<ArrayList<RoomInfo>> getRoomListLiveData() {
            return roomListLiveData;
        }

        /**
         * Milliseconds since the first page loaded, or 0 if none has, e.g. loaded at uptime 5000
         * and asked at 8000 gives 3000.
         */
        public final long getLoadAgeMillis() {
            return lastLoadUptimeMillis >= 0L ? (SystemClock.uptimeMillis() - lastLoadUptimeMillis) : 0L;
        }

        /**
         * Requests the next page unless one is in flight or the last page was reached; bound rows
         * call this repeatedly, and the guards make those extra calls no-ops.
         */
        public final void load() {
            // Before login nothing is requested and loading stays false; a DispatchUpdateCallbackY
            // is queued with AccountSession instead.
            if (RoomDataManager.isLoggedIn() == false) {
                // Load once the session is ready
                final DispatchUpdateCallbackY readyCallback = new DispatchUpdateCallbackY(this, 0);
                AccountSession.enqueue(() -> readyCallback.onUpdate(0, null));
                return;
            }
            // Stops duplicate requests while one is in flight and stops requests past the last
            // page.
            if (loading || lastLoaded) return;

            // Set before the connectivity checks, so on those early exits it is cleared only if
            // the callback leads to onRoomsLoaded.
            loading = true;

            final String sessionId = RoomDataManager.getUserId();
            final String language = Locale.getDefault().getLanguage();
            final long[] cursor = params;
            final UpdateCallback callback = cb;

            // When offline, the shared callback gets code 19235 and no request is started.
            if (!AppUtils.isNetworkConnected(appContext)) {
                if (callback != null) {
                    callback.onUpdate(19235, null);
                }
                return;
            }
            if (!RoomDataManager.isLoggedIn()) {
                if (callback != null) {
                    callback.onUpdate(103, null);
                }
                return;
            }
            // The saved cursor picks the page, and the response comes back through the shared
            // callback.
            ServerUrls.workerPool.execute(new RequestRunnable(sessionId, language, cursor, callback, 0));
        }

        /**
         * Restarts paging from the first page and returns false, doing nothing, if a load is in
         * flight; it must run on the main thread because it uses setValue.
         */
        public final boolean refresh() {
            if (loading) return false;

            // The list, the published value and the message are cleared together, so the UI
            // empties before the new first page arrives.
            roomInfoList.clear();
            roomListLiveData.setValue(new ArrayList<>());
            messageLiveData.setValue("");

            // Clearing the cursor and the last-page flag is what lets load fetch page one again.
            params = null;
            lastLoaded = false;

            load();
            return true;
        }
    }

    /**
     * Fragment with a list of rooms. If `follow == true`, shows followed rooms cache,
     * otherwise it paginates all rooms from the repository.
     */
    public static class RoomListFragment extends Fragment {

        /**
         * Constant with the value 0; pages are chosen by the "follow" argument set in
         * RoomListPagerAdapter.
         */
        public static final int TAB_INDEX = 0;

        /**
         * If inflation throws, the hosting activity is finished and null is returned, so no view
         * is created.
         */
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            try {
                return inflater.inflate(live.alohanow.chatroom.R.layout.fragment_room_list, container, false);
            } catch (Exception e) {
                try {
                    getActivity().finish();
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        /**
         * Builds the list and connects it to one of two sources, chosen by the "follow" argument.
         */
        @Override
        public final void onViewCreated(View itemView, Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            final RecyclerView recyclerView = itemView.findViewById(android.R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            final Paint dividerPaint = new Paint();
            dividerPaint.setStyle(Paint.Style.FILL);
            recyclerView.addItemDecoration(new DividerDecoration(activity));

            final SwipeRefreshLayout refreshLayout = itemView.findViewById(live.alohanow.chatroom.R.id.refresh_view);
            // A missing argument bundle counts as follow false, i.e. the all-rooms list.
            final boolean follow = (getArguments() != null) && getArguments().getBoolean("follow", false);
            final RoomListAdapter roomListAdapter = new RoomListAdapter(activity, itemView.findViewById(android.R.id.text1), follow);
            recyclerView.setAdapter(roomListAdapter);

            // The followed list comes from the cache in MyRoomListRequest, which is refreshed
            // elsewhere, so pull-to-refresh is turned off here.
            if (follow) {
                MyRoomListRequest.RoomListCache.getInstance(getActivity()).getRooms()
                        .observe(getViewLifecycleOwner(), new DispatchLiveDataObserver(roomListAdapter, 0));
                refreshLayout.setEnabled(false);
            } else {
                final RoomListRepository repository = RoomListRepository.getInstance(activity);
                // The error is cleared before observing, since LiveData hands its last value to a
                // new observer and would otherwise show an old message.
                repository.clearError();

                // Messages are observed with the view lifecycle, so observers go away when the
                // view is destroyed even if the fragment stays.
                repository.getMessageLiveData().observe(getViewLifecycleOwner(), new RoomObserver(this, 1));

                // List updates are handed to the adapter through RoomListRefreshObserver, which
                // also receives the refresh layout.
                repository.getRoomListLiveData().observe(getViewLifecycleOwner(), new RoomListRefreshObserver(this, refreshLayout, roomListAdapter));

                refreshLayout.setEnabled(true);
                // Pull-to-refresh is handled by RoomListRefreshListener, which receives the shared
                // repository.
                refreshLayout.setOnRefreshListener(new RoomListRefreshListener(this, repository, refreshLayout));
            }

            // Both list modes also observe the controller's room data through
            // RoomListDataObserver.
            ChatRoomController.getInstance(activity, false).getRoomLiveData().observe(getViewLifecycleOwner(), new RoomListDataObserver(roomListAdapter));
        }
    }

    /**
     * Builds the two pages, each a RoomListFragment that differs only in its "follow" argument.
     */
    public static final class RoomListPagerAdapter extends FragmentStateAdapter {
        public RoomListPagerAdapter(FragmentActivity fragment) {
            super(fragment);
        }

        @Override
        public final Fragment createFragment(int position) {
            // Position 0 gets follow false, the paged all-rooms list, and position 1 gets follow
            // true, the followed list.
            if (position == 0) {
                final Bundle bundle = new Bundle();
                bundle.putBoolean("follow", false);
                final Fragment fragment = new RoomListFragment();
                fragment.setArguments(bundle);
                return fragment;
            } else if (position == 1) {
                final Bundle bundle = new Bundle();
                bundle.putBoolean("follow", true);
                final Fragment fragment = new RoomListFragment();
                fragment.setArguments(bundle);
                return fragment;
            }
            // No page exists past position 1, because getItemCount returns 2.
            return null;
        }

        @Override
        public final int getItemCount() {
            return 2;
        }
    }

    /**
     * Rows are bound from rooms, which updateData replaces in full; item ids come from the room id
     * hash, so rows keep their identity across updates.
     */
    public static final class RoomListAdapter extends RecyclerView.Adapter {
        private final Activity activity;
        private final ArrayList<RoomInfo> rooms = new ArrayList<>();
        private final LayoutInflater inflater;
        /**
         * Null in follow mode, which turns off end-of-list paging in onBindViewHolder.
         */
        private final RoomListRepository repository;
        private final TextView emptyView;

        /**
         * Chooses between unfollow actions and report or ignore actions for a room.
         */
        private boolean followMode;

        /**
         * Stable ids are turned on here, matching getItemId.
         */
        RoomListAdapter(final FragmentActivity activity, TextView empty, boolean follow) {
            this.activity = activity;
            this.emptyView = empty;
            this.inflater = activity.getLayoutInflater();
            this.followMode = follow;
            this.repository = follow ? null : RoomListRepository.getInstance(activity);
            setHasStableIds(true);
        }

        /**
         * Only a successful result, code 0, refreshes the followed-rooms cache.
         */
        public static void onUnfollowDone(RoomListAdapter adapter, int code) {
            if (code == 0) {
                // Follow/unfollow affects the follow cache
                MyRoomListRequest.RoomListCache.getInstance(adapter.activity).refresh();
            }
        }

        /**
         * On code 0 a DelayedSwipeRefresh with mode 2 is posted to the UI thread.
         */
        public static void onBlockDone(RoomListAdapter adapter, int code) {
            if (code == 0) {
                adapter.activity.runOnUiThread(new DelayedSwipeRefresh(adapter, 2));
            }
        }

        /**
         * Calls FollowRequest.follow for the room with false, sends its result to a
         * DispatchUpdateCallback with code 0, and closes the dialog without waiting for the
         * result.
         */
        public static void reportRoom(RoomListAdapter adapter, RoomInfo info, AlertDialog dialog) {
            final String roomId = info.roomId;
            final UpdateCallback callback = new DispatchUpdateCallback(adapter, 0);
            FollowRequest.follow(adapter.activity, roomId, false, callback);

            dialog.dismiss();
        }

        /**
         * Long-press handler that offers a single action for the room held by the pressed row.
         */
        public static void showRoomActions(RoomListAdapter adapter, RoomViewHolder holder) {
            final int pos = holder.getBindingAdapterPosition();
            // A negative position means the row is not bound to any data, so nothing is shown.
            if (pos >= 0) {
                final RoomInfo info = adapter.rooms.get(pos);
                final boolean followMode = adapter.followMode;
                // In all-rooms mode the action is offered only for rooms whose id is not
                // upper-case prefixed; in follow mode it is always offered.
                if (followMode || RoomDataManager.isUpperCasePrefixed(info.roomId) == false) {
                    final Context context = adapter.activity;
                    final String title = context.getString(R.string.title_select_action);
                    // The one action is "unfollow" in follow mode and "report abuse" otherwise.
                    final String unfollow = context.getString(followMode
                            ? live.alohanow.chatroom.R.string.unfollow : R.string.report_abuse);
                    AlertUtil.showAlertDialog(new ContextThemeWrapper(context, R.style.Theme_AppCompat),
                            title, unfollow, new DialogConfirmListener(adapter, info));
                }
            }
        }

        public static void showActionSucceeded(RoomListAdapter adapter) {
            AppUtils.showShortToast(R.string.action_succeed, adapter.activity);
        }

        /**
         * In follow mode it asks for unfollow confirmation; in all-rooms mode it sends a report at
         * once.
         */
        public static void toggleFollow(RoomListAdapter adapter, RoomInfo info) {
            if (adapter.followMode) {
                // The builder is configured with a Lottie animation, a background and a message
                // before show().
                final RoomAlertBuilder builder = new RoomAlertBuilder(adapter.activity)
                        .setLottie(live.alohanow.chatroom.R.raw.unfollowheart);
                builder.setBackground(live.alohanow.chatroom.R.drawable.bg_room_dlg_yellow);
                final AlertDialog dialog = builder.setMessage(live.alohanow.chatroom.R.string.unfollow_confirm)
                        .show();

                // Action buttons are attached after show(), to the builder whose dialog is already
                // visible; the confirm listener gets that dialog so it can close it.
                builder.setOnActionListener(
                                adapter.activity.getString(live.alohanow.chatroom.R.string.unfollow),
                                live.alohanow.chatroom.R.drawable.ch_bt_red,
                                new ConfirmDialogClickListener(adapter, info, dialog))
                        .setOnActionCancelListener(R.string.cancel, new DialogDismissClickListener(dialog));
            } else {

                final String roomId = info.roomId;
                final RoomListUpdateCallback callback = new RoomListUpdateCallback(adapter);
                // When offline, the callback gets code 19235 and no report is sent.
                if (!AppUtils.isNetworkConnected(adapter.activity)) {
                    callback.onUpdate(19235, null);
                } else {
                    // The room id is passed both as the target and as the second argument, with
                    // type 7.
                    ServerUrls.workerPool.execute(new ReportRunnable(roomId, roomId, 7, null, null, callback));
                }
            }
        }

        @Override
        public final int getItemCount() {
            return rooms.size();
        }

        /**
         * Returns the hash of roomId, so the id follows the room and not its position.
         */
        @Override
        public final long getItemId(int position) {
            return rooms.get(position).roomId.hashCode();
        }

        /**
         * Copies a pushed change into the first row with the same room id and redraws the whole
         * list.
         */
        public final void updateRoom(RoomInfo2 update) {
            for (RoomInfo info : rooms) {
                if (info.roomId.equals(update.roomId)) {
                    info.name = update.name;
                    info.avatar = update.avatar;
                    info.status = update.status;
                    info.userCount = update.userCount;
                    info.locked = update.locked;
                    info.level = update.level;
                    notifyDataSetChanged();

                    // In follow mode, an update marking the room as no longer followed also
                    // refreshes the followed-rooms cache.
                    if (followMode && update.followed == false) {
                        MyRoomListRequest.RoomListCache.getInstance(this.activity).refresh();
                    }
                    // Only the first matching row is updated.
                    break;
                }
            }
        }

        /**
         * Tap handler that resolves the row position at tap time, so it uses the holder's current
         * data.
         */
        public static void enterRoom(RoomListAdapter adapter, RoomViewHolder holder) {
            final int pos = holder.getBindingAdapterPosition();
            if (pos >= 0) {
                final RoomInfo info = adapter.rooms.get(pos);
                final String roomId = info.roomId;
                final String roomName = info.name;
                // The flag passed as the fourth argument of openRoom is whether the room's locked
                // field equals 1.
                final boolean isFollowed = (info.locked == 1);
                BaseChatRoomActivity.openRoom(adapter.activity, roomId, roomName, isFollowed, false);
            }
        }

        /**
         * Creates a row and wires its views; when the layout cannot be found it shows a toast,
         * finishes the activity and returns null.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final Activity activity = this.activity;
            RoomViewHolder holder = null;
            View view;
            // Only Resources.NotFoundException is caught here; other inflation errors are thrown
            // to the caller.
            try {
                view = inflater.inflate(live.alohanow.chatroom.R.layout.item_chatroom, parent, false);
            } catch (Resources.NotFoundException e) {
                view = null;
                try {
                    try {
                        AppUtils.showLongToast(R.string.error_try_later, activity);
                    } catch (NoSuchFieldError ignored) {
                    }
                    // Finishing the activity is what ends the failed list; a NoSuchFieldError from
                    // the toast is ignored, so finish still runs.
                    activity.finish();
                    return holder;
                } catch (Exception ignored) {
                }
            }
            // Views are looked up once per holder and stored in its fields, so binding does no
            // lookups.
            holder = new RoomViewHolder(view);
            holder.avatar = view.findViewById(live.alohanow.chatroom.R.id.iv);
            holder.nameView = view.findViewById(live.alohanow.chatroom.R.id.tv_name);
            holder.roomIcon = view.findViewById(live.alohanow.chatroom.R.id.iv_room);
            holder.levelView = view.findViewById(live.alohanow.chatroom.R.id.iv_level);
            holder.numberView = view.findViewById(live.alohanow.chatroom.R.id.tv_number);
            // The wave animation is started once when the row is created, not on each bind; a
            // missing view or a drawable of another type is only logged.
            try {
                final ImageView wave = view.findViewById(live.alohanow.chatroom.R.id.iv_voice_playing);
                ((AnimationDrawable) wave.getDrawable()).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.statusView = view.findViewById(live.alohanow.chatroom.R.id.tv_status);

            // Both listeners keep the holder and not a position, because the same holder is reused
            // for different rows.
            view.setOnClickListener(new ItemClickListener(this, holder));
            view.setOnLongClickListener(new ItemLongClickListener(this, holder));
            return holder;
        }

        /**
         * Binds one room to a row and, on the last row, asks the repository for the next page.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final RoomViewHolder holder = (RoomViewHolder) viewHolder;
            final ArrayList<RoomInfo> roomInfoList = this.rooms;
            final RoomInfo info = roomInfoList.get(position);
            holder.nameView.setText(info.name);
            // A lock icon goes at the start edge only when locked equals 1; passing 0 clears the
            // icon when the holder is reused.
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    (info.locked == 1 ? live.alohanow.chatroom.R.drawable.ic_room_lock : 0),
                    0, 0, 0);

            // An empty or null status shows a welcome line, and a literal string is used if the
            // resource is missing.
            if (TextUtils.isEmpty(info.status)) {
                try {
                    holder.statusView.setText(live.alohanow.chatroom.R.string.welcome_everyone);
                } catch (Resources.NotFoundException e) {
                    holder.statusView.setText("Welcome everyone!");
                }
            } else {
                holder.statusView.setText(info.status);
            }

            // The count is converted to a String so setText does not read the int as a resource
            // id.
            holder.numberView.setText(String.valueOf(info.userCount));

            final Activity a = this.activity;
            ImageLoadUtil.loadFlag(a, holder.avatar, info.country);

            // The level text also depends on whether the room id is upper-case prefixed.
            final String levelText = RoomInfo.getLevelText(a, info.level, RoomDataManager.isUpperCasePrefixed(info.roomId));
            holder.levelView.setText(levelText);
            ImageLoadUtil.loadAvatar(a, info.roomId, info.avatar, holder.roomIcon);

            // Reaching the last item loads the next page
            if (position == roomInfoList.size() - 1 && repository != null) {
                // Runs on every bind of the last row, and load's guards turn extra calls into
                // no-ops while a page is loading or after the last page.
                repository.load();
            }
        }

        /**
         * Replaces the whole row list and redraws everything, since rows may be added, removed or
         * changed.
         */
        public final void updateData(final ArrayList<RoomInfo> dataList) {
            this.rooms.clear();
            this.rooms.addAll(dataList);
            // The empty view is faded out and hidden only once, on the first non-empty data.
            if (rooms.size() > 0) {
                // The visibility check keeps the fade-out from replaying on later updates.
                if (emptyView.getVisibility() != View.GONE) {
                    emptyView.setVisibility(View.GONE);
                    emptyView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                }
            } else {
                // Empty data only sets the text; an empty view that was already hidden stays
                // hidden.
                emptyView.setText(live.alohanow.chatroom.R.string.error_no_data_cry);
            }
            notifyDataSetChanged();
        }
    }

    // Typed ViewHolder with named views
    public static final class RoomViewHolder extends RecyclerView.ViewHolder {
        /**
         * Package-private fields, filled by onCreateViewHolder and read by onBindViewHolder.
         */
        ImageView avatar;
        TextView nameView;
        TextView numberView;
        TextView statusView;
        ImageView roomIcon;
        TextView levelView;

        /**
         * Only passes the row view to the base class; the view fields are set by the adapter.
         */
        public RoomViewHolder(View itemView) {
            super(itemView);
        }
    }
}
