/*
 * Runs a vertically flipping pager of match pages, each a card with avatar, name, hobbies and a
 * count, onto which one shared pair of local and remote video views is moved as the user flips.
 * onCreate first obtains BLUETOOTH_CONNECT (SDK above 30) and RECORD_AUDIO, and only then does
 * setupPager build the timer, adapter and flip interceptor. Selecting a page inflates the video
 * views once and calls initSession, which creates a ChatRoomController and a VideoChatViewHelper
 * for the new match. Local broadcasts (registered between onResume and onPause) and EventBus
 * messages (between onStart and onStop) update the card, toasts and gift list. The StateTimer
 * phase and remaining time decide whether flips and back presses are allowed.
 */
package live.alohanow;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import core.ActivityHost;
import callback.UpdateCallback;

import app.callbacks2.ChatRowBinder;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import common.customview.CustomAlertBuilder;
import common.customview.CustomAlertBuilderNew;
import common.customview.RelaxAnimView;
import common.customview.RoundDrawable;

import profile.listeners.OnClickDispatcher;

import app.ui.callbacks.AutoNextTask;
import app.ui.callbacks.MatchImageUpdateCallback;
import app.ui.callbacks.AvatarLoader;
import app.ui.callbacks.StateTimer;
import app.social.ui.DismissDialogListener;

import app.effect.AvatarCache;
import app.effect.GiftIcon;
import app.effect.GiftItem;
import app.effect.ProfileInfo;
import app.effect.UserProfile;

import app.chatutil.ServerUrls;

import app.api.EndCallRequest;

import app.billing.ActivityNavigator;
import app.billing.AnimationLoader;
import app.billing.AppUtils;
import app.billing.BillingManager;
import app.billing.IntValue;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;

import offsetscroll.VerticalViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;

public class MatchFlipActivity extends AppCompatActivity implements ActivityHost {

    private VerticalViewPager videoPager;
    private MatchPagerAdapter pagerAdapter;
    /**
     * Replaced by initSession on each new match; handlers that can run before the first session
     * check it for null.
     */
    private ChatRoomController callSession;
    private VideoChatViewHelper callController;
    /**
     * Its phase (0 to 3) and remaining milliseconds gate flips, back presses, card filling and
     * avatar loading; a positive remaining value means the wait is over.
     */
    private StateTimer waitTimer;
    /**
     * Inflated on the first page selection and afterwards only re-parented by placeVideosFor,
     * always at child index 0 so the card and local view draw above it.
     */
    private View remoteView;
    /**
     * Appended last to the page so it sits on top; its renderer is put in the media overlay layer
     * to stay above the remote surface.
     */
    private View localView;

    private TextView pointsView;
    private FrameLayout commentsContainer;

    /**
     * Created in setupPager, handed to every VideoChatViewHelper and released in onDestroy.
     */
    private EglBase eglBase;

    private BillingManager userSession;
    /**
     * Created lazily when the first public gift is ready; cleared and hidden on flipping away,
     * shown again when a call connects.
     */
    private RecyclerView giftListView = null;

    /**
     * Built and loaded on the first received gift, then reused for all later gift animations.
     */
    private AnimationLoader giftManager2;

    /**
     * Handles the four actions of actionFilter; except for gifts, each handler does nothing while
     * there is no session, and most drop intents whose "live.aha.dt" extra is not the current
     * session id, so messages about earlier matches are ignored.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("bdy.up".equals(action)) {
                if (callSession == null) {
                    return;
                }
                // The timer moves to phase three before the session id is compared, so this
                // happens for any such intent while a session exists.
                waitTimer.beginPhaseThree();
                if (!intent.getStringExtra("live.aha.dt").equals(callSession.getSessionId())) {
                    return;
                }
                final UserProfile remoteUser = ChatManager.findUser(MatchFlipActivity.this,
                        intent.getStringExtra("live.aha.dt2"));
                callSession.setCurrentUser(remoteUser);
                final int[] hobbies;
                if (intent.hasExtra("live.aha.dt4")) {
                    hobbies = intent.getIntArrayExtra("live.aha.dt4");
                } else {
                    hobbies = null;
                }
                // Defaults to -1 so fillCard leaves the count hidden when the extra is missing;
                // initSession uses 0 instead, which shows "0".
                final long zans = intent.getLongExtra("live.aha.dt5", -1);
                final boolean zanMe = intent.getBooleanExtra("live.aha.dt6", false);
                if (callSession != null) {
                    callSession.setZanState(zans, zanMe);
                }
                fillCard(remoteUser, hobbies, zans);
                return;
            } else if (action.equals("aha.friend.oflncel")) {
                if (callSession == null) {
                    return;
                }
                if (!intent.getStringExtra("live.aha.dt").equals(callSession.getSessionId())) {
                    return;
                }
                // Only values 0 and 1 produce a toast; any other value is silently ignored.
                int reason = intent.getIntExtra("live.aha.dt2", 0);
                if (reason == 0) {
                    AppUtils.showLongToast(R.string.error_pick_by_others, MatchFlipActivity.this);
                } else if (reason == 1) {
                    AppUtils.showLongToast(R.string.error_hang_by_remote, MatchFlipActivity.this);
                }
            } else if (action.equals("aha.rmex")) {
                if (callSession == null) {
                    return;
                }
                String remoteSessionId = intent.getStringExtra("live.aha.dt");
                // A matching session id triggers autoNext with reason 0, which is reported as a
                // channel close.
                if (callSession.getSessionId() != null && callSession.getSessionId()
                        .equals(remoteSessionId)) {
                    autoNext(0, null);
                }
            } else if ("aha.gift.receive".equals(action)) {
                try {
                    String giftData = intent.getStringExtra("live.aha.dt");
                    JSONObject giftJson = new JSONObject(giftData);
                    GiftItem gi = GiftItem.fromJson(MatchFlipActivity.this, giftJson);
                    showReceivedGift(gi.icon, true);
                    // The score grows only when both numbers are positive; for example comboCount
                    // 3 and count 2 add 6. A parse failure is printed and the gift is skipped.
                    if (gi.comboCount > 0 && gi.count > 0) {
                        giftScore += gi.comboCount * gi.count;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int iPos, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int position) {
            if (pagerAdapter != null) {
                // When bit 4 of the account flags is set, any page selection finishes the
                // activity.
                if ((AccountSession.userFlags & 4L) != 0L) {
                    finish();
                    return;
                }
                int[] colors = pagerAdapter.getColors(position);
                // Page 0, or any page while no session or no remote user exists, receives the
                // video views; flipping onward while a remote user is still set instead tears down
                // the previous call's rendering, gifts, card and report button.
                if (position <= 0 || callSession == null || callSession.currentUser == null) {
                    ViewGroup vg = pagerAdapter.getPageView(position);
                    if (vg == null) {
                        return;
                    }
                    if (remoteView == null) {
                        remoteView = getLayoutInflater().inflate(R.layout.include_remote_video_layout,
                                null, false);
                        vg.addView(remoteView, 0);
                    }
                    // Inflating the local view the first time also starts the first session, so no
                    // session exists until a page has been selected.
                    if (localView == null) {
                        localView = getLayoutInflater().inflate(R.layout.include_local_video_layout,
                                null, false);
                        vg.addView(localView, vg.getChildCount());
                        AHASurfaceViewRenderer areaV = localView
                                .findViewById(R.id.local_video_view);
                        areaV.setZOrderMediaOverlay(true);
                        initSession(getIntent());
                        // Views are bound only if the local renderer really ended up inside this
                        // page.
                        if (vg.findViewById(R.id.local_video_view) != null) {
                            callController.bindViews(vg);
                        }
                    }
                    // Moves both video views here and paints their backgrounds with the page's
                    // colour 0, so the video area matches the page before video arrives.
                    placeVideosFor(vg, colors[0]);
                    if (callController != null) {
                        callController.onGroupLayout(vg);
                    }
                    AHASurfaceViewRenderer areaV = localView
                            .findViewById(R.id.local_video_view);
                    areaV.setBlackScreenColor(colors[0]);
                    areaV = remoteView.findViewById(R.id.remote_video_view);
                    areaV.setBlackScreenColor(colors[0]);
                } else {
                    if (callController.localRenderer != null) {
                        callController.teardown(false);
                        //清除礼物
                        if (giftListView != null) {
                            ((ChatRoomController.GiftAdapter) giftListView.getAdapter()).clear();
                            giftListView.setVisibility(View.INVISIBLE);
                        }

                        callSession.clearUserCard();

                        callSession.hideReportButton();
                    }
                }

                //这个是旧的VideoPager的某个Page
                View vOld = pagerAdapter.getPageView(position - 1);
                //这个是刚滑进来的VideoPager的某个Page
                ViewGroup vg = pagerAdapter.getPageView(position);
                // Only the page just above the new one is cleaned up: its logo animation is hidden
                // and its audio call timer stopped and removed.
                if (vOld != null) {
                    ActivityNavigator.hideLogoAnim(MatchFlipActivity.this, vOld);
                    Chronometer t = vOld.findViewById(R.id.audio_timer);
                    t.stop();
                    t.setVisibility(View.GONE);
                }

                // Colours 1 and 2 drive the logo animation; page 0 uses the styled variant sized
                // with MainActivity.pageExtent.
                if (vg != null && colors != null) {
                    if (position == 0) {
                        ActivityNavigator.showLogoAnimStyled(MatchFlipActivity.this, vg, MainActivity.pageExtent, colors[1], colors[2]);

                    } else {
                        ActivityNavigator.showMatchLogoAnim(MatchFlipActivity.this, vg, colors[1], colors[2]);
                    }
                }
            }
        }
    };

    /**
     * Filled by the instance initializer below and registered with the local broadcast manager
     * only while resumed.
     */
    private final IntentFilter actionFilter = new IntentFilter();

    {
        actionFilter.addAction("bdy.up");
        actionFilter.addAction("aha.friend.oflncel");
        actionFilter.addAction("aha.rmex");
        actionFilter.addAction("aha.gift.receive");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on and lets the call show over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        MainPageController.setupStatusBar(this);
        // Paired with Tracking.exitCall in onDestroy.
        Tracking.enterCall();
        setContentView(R.layout.activity_match_flip);
        // On API 31 and later the Bluetooth permission is asked first; whatever the answer, its
        // callback continues with the audio permission, and returning here keeps the audio request
        // from running twice.
        if (Build.VERSION.SDK_INT > 30) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                        granted -> requestAudioPermission(this))
                        .launch(Manifest.permission.BLUETOOTH_CONNECT);
                return;
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Code 105 is the one onRequestPermissionsResult answers, and RecordAudioRetryListener
            // reuses it.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, 105);
        } else {
            setupPager();
        }
    }

    // 初始化ViewPager等组件
    private void setupPager() {
        // The static counters are reset every time the pager is set up, so they count only this
        // run of the screen.
        flipCount = 0;
        matchCount = 0;
        giftScore = 0;

        userSession = BillingManager.getInstance(this);
        eglBase = EglBase.create();
        waitTimer = new StateTimer();
        videoPager = findViewById(R.id.vp);
        pagerAdapter = new MatchPagerAdapter(this);
        videoPager.setAdapter(pagerAdapter);
        commentsContainer = findViewById(R.id.comments_container);
        pointsView = findViewById(R.id.tv_points);
        AvatarLoader.updatePointsTextView(pointsView);

        // Returning true blocks the flip. When the remaining time is positive the flip is allowed,
        // except in phase 1 with the chat visible, where a confirm dialog is shown instead; when
        // it is zero or negative the flip is always blocked with a toast.
        videoPager.setFlipInterceptor(new VerticalViewPager.FlipInterceptor() {
            @Override
            public final boolean interceptFlip() {
                final long remainWaitTime = waitTimer.getRemainingMillis();
                final int p = waitTimer.getPhase();
                if (remainWaitTime > 0) {
                    if (p == 1) {
                        if (callSession.isChatVisible()) {
                            final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(MatchFlipActivity.this,
                                    0);
                            builder.setTopIcon(R.drawable.img_gender_filter_big)
                                    .setBanner(R.drawable.alert_dialog_banner_bkg,
                                            R.drawable.alert_dialog_banner_img);
                            final AlertDialog dialog = builder
                                    .setTitle(R.string.title_select_action)
                                    .setCancelable(true)
                                    .setMessage(R.string.looking_for_new_buddy_ask).show();
                            builder.setOnActionListener(R.string.ok,
                                    new OnClickDispatcher(1, MatchFlipActivity.this, dialog));
                            builder.setOnActionCancelListener(R.string.cancel,
                                    new DismissDialogListener(3, dialog));
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
                if (p == 1) {
                    // The remaining time is negative while waiting; for -2500 ms this shows
                    // (int)(2500 / 1000) + 1 = 3 seconds.
                    AppUtils.showShortToast(MatchFlipActivity.this, getString(R.string.flip_in_secs,
                            String.valueOf((int) (-remainWaitTime / 1000L) + 1)));
                } else {
                    AppUtils.showShortToast(R.string.please_wait, MatchFlipActivity.this);
                }
                return true;
            }
        });
        videoPager.addOnPageChangeListener(pageListener);
        videoPager.post(new DispatchRunnable2(this, 3));
    }

    /**
     * 初始化一个新的Session
     *
     * @param intent 用来读取对方用户信息的intent
     */
    public final void initSession(final Intent intent) {
        // Each call starts a fresh wait and a new controller pair; the previous ones are simply
        // replaced.
        waitTimer.reset();
        if ((AccountSession.userFlags & 4L) != 0L) {
            AppUtils.showLongToast(R.string.error_try_later, this);
            finish();
            return;
        }
        callSession = new ChatRoomController(this, 0, false,
                null, null, userSession);
        callController = new VideoChatViewHelper(this, intent,
                callSession, eglBase);
        // Without the user extra the session starts with no remote user, and the card keeps its
        // searching text until a broadcast arrives.
        if (intent.hasExtra("live.aha.dt")) {
            final UserProfile remoteUser = ChatManager.findUser(this,
                    intent.getStringExtra("live.aha.dt"));
            callSession.setCurrentUser(remoteUser);
            int[] hobbies = null;
            if (intent.hasExtra("live.aha.dt4")) {
                hobbies = intent.getIntArrayExtra("live.aha.dt4");
            }

            final long zanCount = intent.getLongExtra("live.aha.dt5", 0L);
            final boolean zanMe = intent.getBooleanExtra("live.aha.dt6", false);
            callSession.setZanState(zanCount, zanMe);
            fillCard(remoteUser, hobbies, zanCount);
        }

        // Taps on the points view are handled by the session controller, so the listener must be
        // reset for each new session.
        pointsView.setOnClickListener(callSession);
        // For pages other than 0 the views are moved and bound here, since onPageSelected only
        // binds on first inflation.
        if (videoPager.getCurrentItem() != 0) {
            ViewGroup vg = pagerAdapter.getPageView(videoPager.getCurrentItem());
            placeVideosFor(vg, pagerAdapter.getColors(videoPager.getCurrentItem())[0]);
            callController.bindViews(vg);
        }
    }

    /**
     * 这个方法每次新用户配对，都会调用一次
     */
    private void fillCard(final UserProfile user, final int[] hobbies, long latestZanCount) {
        // Always works on the current page, so it must only run after that page has been
        // instantiated.
        ViewGroup vg = pagerAdapter.getPageView(videoPager.getCurrentItem());
        ImageView iv = vg.findViewById(R.id.iv_big_icon);
        TextView tv = vg.findViewById(R.id.tv_big_name);
        final TextView zanView = vg.findViewById(R.id.tv_big_zan);

        final int p = waitTimer.getPhase();
        // Phase 1 means connected: the remote user goes to the session's own card, and with local
        // video the big card is hidden entirely.
        if (p == 1) {
            if (user != null) {
                callSession.refreshUserCard(user);
            }
            if (callSession.hasLocalVideo) {
                iv.setImageDrawable(null);
                iv.setVisibility(View.INVISIBLE);
                tv.setVisibility(View.GONE);
                ((TextView) vg.findViewById(R.id.tv_big_hobby)).setVisibility(View.GONE);
                zanView.setVisibility(View.GONE);
            }
        } else {
            if (user != null) {
                tv.setText(user.getStatusText(this));
                final String avatar = user.avatarFile;
                // With no avatar file the default image is shown only for audio calls, and the
                // logo animation is stopped so it does not cover it.
                if (avatar != null && avatar.length() > 0) {
                    loadAvatar(avatar, iv, vg);
                } else if (callSession != null && !callSession.hasLocalVideo) {
                    iv.setImageResource(R.drawable.avatar_unknown_default);
                    iv.setVisibility(View.VISIBLE);
                    RelaxAnimView logoView = vg.findViewById(R.id.logo_anim_view);
                    logoView.setAnimator(null);
                    logoView.setVisibility(View.INVISIBLE);
                }
                ChatRowBinder.bindStickerIcon(this, tv, user.getCountry(), true, false);
                ChatHelper.setDiamondIcon(this, user.isRestricted(), user.getAccountType(), tv,
                        false);
            } else {
                ChatHelper.setDiamondIcon(this, false, 0, tv, false);
            }
            tv.setVisibility(View.VISIBLE);
            if (hobbies != null && hobbies.length > 0) {
                TextView hobbyTextView = vg.findViewById(R.id.tv_big_hobby);
                final StringBuilder sb = new StringBuilder();
                // Each hobby value is used directly as an index into the names array, one name per
                // line; hobbies {2, 5} give names[2] and names[5] each followed by a newline.
                final String[] names = ProfileInfo.getHobbyNames(this);
                for (int i : hobbies) {
                    sb.append(names[i]).append("\n");
                }
                hobbyTextView.setText(sb.toString());
                hobbyTextView.setVisibility(View.VISIBLE);
            }
            // Negative counts, such as the -1 passed from onCallConnected, leave the count view
            // untouched.
            if (latestZanCount >= 0) {
                zanView.setText(String.valueOf(latestZanCount));
                zanView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 把localView和remoteView放入指定的页面
     */
    private void placeVideosFor(ViewGroup target, int color) {
        // Both views must already have a parent, which onPageSelected guarantees by adding them on
        // first inflation; the remote view goes underneath at index 0 and the local view on top.
        if (remoteView.getParent() != target) {
            ((ViewGroup) remoteView.getParent()).removeView(remoteView);
            target.addView(remoteView, 0);
        }
        if (localView.getParent() != target) {
            ((ViewGroup) localView.getParent()).removeView(localView);
            target.addView(localView, target.getChildCount());

        }
        remoteView.findViewById(R.id.remote_video_view).setBackgroundColor(color);
        localView.findViewById(R.id.local_video_view).setBackgroundColor(color);
    }

    /**
     * Runs loadAvatar and prints any exception instead of letting it escape to the caller.
     */
    public static void loadAvatarSafe(MatchFlipActivity activity, String path, ImageView imageView, ViewGroup vg) {
        try {
            activity.loadAvatar(path, imageView, vg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAvatar(String path, ImageView imageView,
            final ViewGroup vg) {
        // Results are discarded in phase 1, with no remote user, or when the path is no longer the
        // current user's avatar, so a late load for an earlier match never shows up on the new
        // card.
        if (waitTimer.getPhase() == 1) {
            return;
        }
        UserProfile u = callSession.currentUser;
        if (u == null) {
            return;
        }
        if (!path.equals(u.avatarFile)) {
            return;
        }
        // Looks up the memory cache first, then a file under ServerUrls.localDir, and only then
        // starts a remote load whose callback comes back here.
        Bitmap b = AvatarCache.getBitmap(path);
        if (b != null) {
            imageView.setImageDrawable(new RoundDrawable(this, b));
            imageView.setVisibility(View.VISIBLE);
            RelaxAnimView logoView = vg.findViewById(R.id.logo_anim_view);
            logoView.setAnimator(null);
            logoView.setVisibility(View.INVISIBLE);
        } else {
            final File file = new File(ServerUrls.localDir, path);
            if (file.exists()) {
                ByteArrayOutputStream baos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                    b = BitmapFactory.decodeStream(bis);
                    try {
                        bis.close();
                    } catch (Exception ignored2) {
                    }
                    // A file that fails to decode leaves the image view unchanged and nothing is
                    // cached.
                    if (b != null) {
                        AvatarCache.putBitmap(path, b);
                        imageView.setImageDrawable(new RoundDrawable(this, b));
                        imageView.setVisibility(View.VISIBLE);
                        RelaxAnimView logoView = vg.findViewById(R.id.logo_anim_view);
                        logoView.setAnimator(null);
                        logoView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    // ignore
                } finally {
                    if (baos != null) {
                        try {
                            baos.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else {
                UserProfile.loadAvatar(
                        this,
                        ChatManager.getInstance(),
                        imageView,
                        path, 2,
                        new MatchImageUpdateCallback(this, path, imageView, vg),
                        true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // A grant for RECORD_AUDIO starts the pager; anything else either explains and offers a
        // retry, or, when the system says no rationale is needed, tells the user to enable it in
        // settings.
        if (requestCode == 105) {//record audio
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissions != null && permissions.length > 0) {
                    if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                        setupPager();
                        return;
                    }
                }
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                new CustomAlertBuilder(this, 1)
                        .setTitle(R.string.notice)
                        .setMessage(R.string.permission_record_audio_explain)
                        .setPositiveButton(R.string.ok, new RecordAudioRetryListener(this))
                        .show();
            } else {
                ChatHelper.showNoticeDialog(this,
                        getString(R.string.permission_record_audio_set_in_settings));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        // After returning from the screen started with code 997 the audio permission is checked
        // again, repeating the request or starting the pager.
        if (requestCode == 997) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, 105);
            } else {
                setupPager();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntValue intValue) {
        // Code 1 shows an error toast and code 2 refreshes the points display; other codes do
        // nothing.
        final int code = intValue.value;
        try {
            if (code == 1) {
                AppUtils.showLongToast(R.string.error_try_later, this);
            } else if (code == 2) {
                AvatarLoader.updatePointsTextView(pointsView);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        if (callController != null) {
            // Disables the helper's dialogs while paused; onResume turns them back on and
            // re-registers the receiver.
            callController.dialogEnabled = false;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    public void requestNextMatch(final boolean loyal) {
        // Counted before the session check, so a match with zanReceived above 0 is counted even
        // when no request is sent.
        matchCount += (callSession.zanReceived > 0 ? 1 : 0);
        final String session = callSession.getSessionId();
        if (session == null || session.length() == 0) {
            return;
        }
        int period = 0;
        if (callSession.lastEventTime > 0) {
            long ts = System.currentTimeMillis();
            // Whole seconds since the last event, plus one; 4500 ms gives 4 + 1 = 5. Resetting
            // lastEventTime makes a second call report 0.
            period = (int) ((ts - callSession.lastEventTime) / 1000L + 1L);
            callSession.lastEventTime = 0;
        }
        EndCallRequest.send(this, session, period, loyal, new ActivityRef(this, loyal));
    }

    /**
     * Reply of the end-call request sent by requestNextMatch.
     */
    static final class ActivityRef implements UpdateCallback {
        final MatchFlipActivity activity;
        private final boolean loyal;

        ActivityRef(final MatchFlipActivity activity, final boolean loyal) {
            this.activity = activity;
            this.loyal = loyal;
        }

        @Override
        public void onUpdate(final int retCode, Object data) {
            try {
                if (retCode != 0 || !loyal) {
                    return;
                }
                JSONObject json = (JSONObject) data;
                final String wict = json.getString("d");
                ProfileInfo profile = null;
                if (json.has("u")) {
                    json = json.getJSONObject("u");
                    profile = ProfileInfo.fromJson(json);
                    // The profile is saved on the callback thread; only the follow-up work is
                    // moved to the UI thread.
                    ChatHelper.saveUser(activity.getContentResolver(), profile.getUser());
                }
                activity.runOnUiThread(new PointsCheckRunnable(this, wict, profile, false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallHangUp() {
        if (callController != null) {
            callController.hangUp();
        }
    }

    /**
     * 本页面的回合
     *
     */
    @Override
    public String getSessionId() {
        // Returns null until initSession has run.
        return callSession != null ? callSession.getSessionId() : null;
    }

    public void updateLikeCount(long zanCount) {
        try {
            // Failures such as an uninstantiated current page are printed rather than thrown.
            View vg = pagerAdapter.getPageView(videoPager.getCurrentItem());
            ((TextView) vg.findViewById(R.id.tv_big_zan))
                    .setText(String.valueOf(zanCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callController != null) {
            callController.dialogEnabled = true;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, actionFilter);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Without the audio permission leaving is ignored; otherwise the call ends and the screen
        // closes unless the billing manager is showing a dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (userSession == null || userSession.getDialog() == null) {
            onCallHangUp();
            finish();
        }
    }

    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (callSession == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Back first closes the chat panel, then the filter popup, and ends the call at once for a
        // user with a stored record.
        if (callSession.chatInputHelper != null
                && callSession.chatInputHelper.isPanelVisible()) {
            callSession.chatInputHelper.togglePanel();
            return true;
        }
        if (callSession.isFilterShowing()) {
            callSession.dismissFilterPopup();
            return true;
        }
        UserProfile u = callSession.currentUser;
        if (u != null && ChatHelper.hasHinoRecord(getContentResolver(), u.userId)) {
            onCallHangUp();
            finish();
            return true;
        }
        final long deltaTime = waitTimer.getRemainingMillis();
        final int p = waitTimer.getPhase();
        // With positive remaining time, phase 0 or no remote user exits directly; otherwise a
        // second press within 6000 ms of the first exits.
        if (deltaTime > 0) {
            if (p == 0) {
                onCallHangUp();
                finish();
            } else if (u == null) {
                lastBackPressTime = 0;
                onCallHangUp();
                finish();
            } else {
                final long now = System.currentTimeMillis();
                if (now - lastBackPressTime < 6000) {
                    lastBackPressTime = 0;
                    onCallHangUp();
                    finish();
                } else {
                    lastBackPressTime = now;
                    AppUtils.showShortToast(R.string.press_again_to_quit,
                            this);
                }
            }
        } else if (u == null) {
            onCallHangUp();
            finish();
        } else if (p == 1) {
            lastBackPressTime = System.currentTimeMillis();
            AppUtils.showShortToast(this, getString(R.string.wait_for_seconds,
                    String.valueOf((int) (-deltaTime / 1000L) + 1)));
        } else {
            AppUtils.showShortToast(this, getString(R.string.wait_for_seconds, String.valueOf((int) (-deltaTime / 1000L) + 1)));
        }
        return true;
    }

    @Override
    public void registerSnapshotCallback(final VideoChatViewHelper.SnapshotCallback sc) {
        callController.captureSnapshots(sc);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRemoteDescriptionSet() {
        // Once the remote description is set the timer enters phase two and any pending
        // double-press is forgotten.
        waitTimer.beginPhaseTwo();
        lastBackPressTime = 0;
    }

    @Override
    public VideoChatViewHelper getVideoHelper() {
        return callController;
    }

    @Override
    public ChatRoomController getController() {
        return callSession;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eglBase != null) {
            eglBase.release();
        }
        Tracking.exitCall();
    }

    public StateTimer getWaitTimer() {
        return waitTimer;
    }

    /**
     * Reasons 0 to 5 choose the message, with extra appended for 2 to 4; the actual work runs on
     * the UI thread in AutoNextTask, so this may be called from any thread.
     */
    public void autoNext(int reason, String extra) {
        String reasonMessage;
        if (reason == 0) {
            reasonMessage = "auto next by channel close...";
        } else if (reason == 1) {
            reasonMessage = "auto next by event...";
        } else if (reason == 2) {
            reasonMessage = "auto next by channel error..." + extra;
        } else if (reason == 3) {
            reasonMessage = "auto next by peer connection error..." + extra;
        } else if (reason == 4) {
            reasonMessage = "auto next by peer ice disconnected..." + extra;
        } else if (reason == 5) {
            reasonMessage = "report";
        } else {
            reasonMessage = "auto next with not expected";
        }
        runOnUiThread(new AutoNextTask(this, reason, extra, reasonMessage));
    }

    /**
     * Pages are kept by position in pageViews; pages destroyed by the pager go into unusedViews
     * and are reset and reused instead of inflated again.
     */
    public static final class MatchPagerAdapter extends PagerAdapter {
        private final SparseArray<ViewGroup> pageViews;
        private final LinkedList<ViewGroup> unusedViews;
        private final SparseArray<int[]> pageColors;
        private final LayoutInflater inflater;
        private final AppCompatActivity activity;

        public MatchPagerAdapter(final AppCompatActivity activity) {
            inflater = LayoutInflater.from(activity);
            this.activity = activity;
            pageViews = new SparseArray<>();
            unusedViews = new LinkedList<>();
            pageColors = new SparseArray<>();
            // A background thread is started with this adapter as soon as it is built.
            new Thread(new ActivityPostRunnable(this)).start();
        }

        static AppCompatActivity getActivity(final MatchPagerAdapter adapter) {
            return adapter.activity;
        }

        final void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        @Override
        public int getCount() {
            // A fixed count, which bounds how many pages can be flipped through.
            return 1999;
        }

        @Override
        public Object instantiateItem(ViewGroup vg, int position) {
            ViewGroup page = pageViews.get(position);
            if (page == null) {
                // A reused page is reset to its searching state: icon hidden, name text and
                // drawables restored, hobby and count hidden.
                if (unusedViews.size() > 0) {
                    page = unusedViews.removeFirst();
                    page.findViewById(R.id.iv_big_icon).setVisibility(View.INVISIBLE);
                    TextView tv = page.findViewById(R.id.tv_big_name);
                    tv.setText(R.string.looking_for_new_buddy);
                    tv.setCompoundDrawablesRelative(null, null, null, null);
                    tv.setVisibility(View.VISIBLE);
                    page.findViewById(R.id.tv_big_hobby).setVisibility(View.GONE);
                    page.findViewById(R.id.tv_big_zan).setVisibility(View.GONE);
                } else {
                    page = (ViewGroup) inflater.inflate(R.layout.list_camera_match, vg, false);
                }
                ActivityNavigator.hideLogoAnim(activity, page);
                int[] colors;
                // Page 0 takes MainActivity.pageOffsets when set; every other page gets a new
                // palette. Index 0 is the background, 1 and 2 the logo animation, 3 the text
                // colour.
                if (position != 0 || (colors = MainActivity.pageOffsets) == null) {
                    colors = ActivityNavigator.nextPalette();
                }
                page.setBackgroundColor(colors[0]);
                ((TextView) page.findViewById(R.id.tv_big_name)).setTextColor(colors[3]);
                ((TextView) page.findViewById(R.id.tv_big_hobby)).setTextColor(colors[3]);
                ((TextView) page.findViewById(R.id.tv_big_zan)).setTextColor(colors[3]);
                pageColors.put(position, colors);
                pageViews.put(position, page);
            }
            vg.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup page, int position, Object view) {
            // Dropping the colours means getColors and getPageView return null for pages the pager
            // has destroyed.
            page.removeView((View) view);
            final ViewGroup pView = pageViews.get(position);
            if (pView != null) {
                pageViews.remove(position);
                unusedViews.add(pView);
            }
            pageColors.remove(position);

        }

        public int[] getColors(int position) {
            return pageColors.get(position);
        }

        public ViewGroup getPageView(int position) {
            return pageViews.get(position);
        }
    }

    @Override
    public void onCallConnected() {
        // Reveals the call controls with a fade; the gift button needs a numeric user id.
        View v = findViewById(R.id.layout_bottom);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

        v = findViewById(R.id.bt_gift);
        final UserProfile u = callSession.currentUser;
        if (u != null) {
            boolean canSend = AppUtils.isNumeric(u.userId);
            if (canSend) {
                v.setVisibility(View.VISIBLE);
                v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        }

        // The add-buddy button shows when there is no prior chat with a numeric user, or when no
        // remote user is known.
        if (u != null) {
            boolean hadChat = ChatHelper.hasChatSummary(this, u.userId);
            if (!hadChat && AppUtils.isNumeric(callSession.currentUser.userId)) {
                v = findViewById(R.id.bt_add_buddy);
                v.setVisibility(View.VISIBLE);
                v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        } else {
            v = findViewById(R.id.bt_add_buddy);
            v.setVisibility(View.VISIBLE);
            v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }

        // The phase must change before fillCard, so the card takes its connected branch.
        waitTimer.beginPhaseOne();
        fillCard(callSession.currentUser, null, -1);
        findViewById(R.id.bt_exit).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_chat).setVisibility(View.VISIBLE);
        // Audio-only calls show a chronometer starting now and hide the logo animation.
        if (!callSession.hasLocalVideo) {
            ViewGroup vg = pagerAdapter.getPageView(videoPager.getCurrentItem());
            Chronometer t2 = vg.findViewById(R.id.audio_timer);
            t2.setBase(SystemClock.elapsedRealtime());
            t2.setVisibility(View.VISIBLE);
            t2.start();
            ActivityNavigator.hideLogoAnim(this, vg);
        }
        final View reportView = findViewById(R.id.bt_report);
        if (callSession.hasLocalVideo) {
            // With local video the report button is handled after layout by AvatarOffsetTask;
            // otherwise it is shown directly.
            reportView.post(new AvatarOffsetTask(reportView, this));
        } else {
            reportView.setVisibility(View.VISIBLE);
        }
        if (giftListView != null) {
            giftListView.setVisibility(View.VISIBLE);
        }
        lastBackPressTime = 0;
        flipCount++;
    }

    /**
     * Static counters shared by all instances; reset in setupPager.
     */
    public static int flipCount = 0;

    public static int matchCount = 0;

    public static int giftScore = 0;

    public static void onChannelEvent(MatchFlipActivity activity, int event, String msg) {
        // For event 2, a message without this session's join path ends the call unless it is a
        // leave or message for this session; a join arriving in phase 0 also ends it. Every other
        // case flips to the next page without animation.
        if (event == 2 && msg != null) {
            if (msg.indexOf("/join/" + activity.getSessionId()) == -1) {
                if (msg.indexOf("/leave/" + activity.getSessionId()) != -1
                        || msg.indexOf("/message/" + activity.getSessionId()) != -1) {
                    return;
                }
                AppUtils.showShortToast(R.string.error_try_later, activity);
                activity.onCallHangUp();
                activity.finish();
                return;
            }
            if (activity.waitTimer.getPhase() == 0) {
                AppUtils.showShortToast(R.string.error_try_later, activity);
                activity.onCallHangUp();
                activity.finish();
                return;
            }
        }
        int index = activity.videoPager.getCurrentItem();
        activity.videoPager.setCurrentItem(index + 1, false);
    }

    public static void nextAndDismiss(MatchFlipActivity activity, AlertDialog dialog) {
        int page = activity.videoPager.getCurrentItem();
        // Flips with animation before dismissing the dialog that asked.
        activity.videoPager.setCurrentItem(page + 1, true);
        dialog.dismiss();
    }

    /**
     * Same audio check as onCreate; reached from the Bluetooth permission callback.
     */
    public static void requestAudioPermission(MatchFlipActivity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO}, 105);
        } else {
            activity.setupPager();
        }
    }

    public static void selectFirstPage(MatchFlipActivity activity) {
        // Calls the listener directly, since setting up the pager does not report its first page
        // as selected.
        activity.pageListener.onPageSelected(0);
    }

    public void showReceivedGift(GiftIcon giftIcon, boolean isPublic) {
        if (giftManager2 == null) {
            giftManager2 = new AnimationLoader(this, getPackageName());
            giftManager2.load();
        }
        ReceivedGiftsActivity.OnGiftReadyListener goListener = null;
        // Only public gifts are added to the on-screen list once their animation is ready; private
        // ones are just animated.
        if (isPublic) {
            goListener = new ReceivedGiftsActivity.OnGiftReadyListener() {
                @Override
                public void onReady() {
                    if (callSession != null) {
                        if (giftListView == null) {
                            giftListView = callSession.createGiftRecycler();
                        }
                        ((ChatRoomController.GiftAdapter) giftListView.getAdapter()).addGift(giftIcon);
                    }
                }
            };

        }
        ReceivedGiftsActivity.showGift(this,
                commentsContainer, giftManager2, giftIcon.getFileName(), goListener, 0);
    }
}
