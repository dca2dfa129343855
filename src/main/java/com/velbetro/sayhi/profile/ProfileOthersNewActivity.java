/*
 * Shows another user's profile and the actions on it. onCreate takes the profile id from the
 * live.aha.dt extra or from a profile deep link, shows any locally known user record, and starts
 * an asynchronous profile load. Loaded ProfileInfo reaches applyProfileData through the static
 * handle methods, which refresh the avatar, title, like count, local time, hobby tags and voice
 * button. The int mode from the intent steers the chat button, the options menu and the back
 * result; it becomes 5 on load for an active buddy entry and 0 after an unblock. Like, unblock and
 * avatar callbacks post their work to the UI thread, and VoicePlayer downloads, decodes and plays
 * the voice intro.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melrabex.chatroulette.media.Codec;
import com.melrabex.chatroulette.request.RemoteFileFetcher;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilder;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import util.StringUtils;

import app.effect.AvatarCache;
import app.effect.ProfileInfo;
import app.effect.UserProfile;
import app.theme.ThemeHelper;
import app.chat.request.TextRequest;
import app.chat.request.UserProfileRequest;
import app.chatutil.SessionPrefs;
import app.callbacks2.ChatRowBinder;
import app.dialog2.FriendOptionsDialog;
import profile.listeners.ActivityUpdateListener;
import profile.listeners.ProfileLoadTask;
import profile.listeners.UserUpdateListener;

import callback.UpdateCallback;

import live.alohanow.MainActivity;
import live.alohanow.MainPageController;
import live.alohanow.R;
import live.alohanow.Tracking;
import live.alohanow.VoiceShowActivity;

/**
 * Many fields are package-visible so the callbacks and runnables in this package can read and
 * change them directly.
 */
public class ProfileOthersNewActivity extends SwipeActionBarActivity implements View.OnClickListener {

    /**
     * Id from the extra or the deep link; it stays set even when no local user record was found
     * for it.
     */
    protected String profileId;
    /**
     * Launch mode from the live.aha.dt8 extra: 4 and 5 relabel the chat button, 1 and 6 choose the
     * menu, 3 and 7 make the chat button close the screen, and 88 makes back and up return result
     * code 1.
     */
    protected int mode = DEFAULT_MODE;
    protected UserProfile profile;
    /**
     * Null until the first applyProfileData call; the like, voice and options handlers and
     * LikeResultRunnable read it.
     */
    protected ProfileInfo profileInfo;
    private View layoutView;
    protected Toolbar toolbar;
    private Menu optionsMenu;
    private ImageView avatarView;
    protected Button chatButton;
    protected TextView likesText;

    private ImageView voiceButton;
    /**
     * Created on the first voice tap and reused, so the decoded audio is fetched only once per
     * screen.
     */
    private VoicePlayer voicePlayer = null;


    private final IntentFilter messageFilter = new IntentFilter();

    /**
     * Registered only between onStart and onStop, so broadcasts sent while the screen is stopped
     * are not received.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                if (!intent.getAction().equals("live.aha.emsg")) {
                    return;
                }
                // A missing extra gives -1, which is not 120 and so goes to the deep-link handler
                // below.
                final int dt = intent.getIntExtra("live.aha.dt", -1);
                final ProfileOthersNewActivity act = ProfileOthersNewActivity.this;
                // not enough points
                if (dt == 120) {
                    new CustomAlertBuilder(act, 1)
                            .setTitle(R.string.title_not_enough_points)
                            .setMessage(R.string.text_not_enough_points)
                            .setPositiveButton(R.string.yes, new CloseAfterClickListener(act))
                            .setNegativeButton(R.string.no, new CloseOnClickListener(act))
                            .show();
                    return;
                }
                ChatRowBinder.handleDeepLinkIntent(act, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public ProfileOthersNewActivity() {
        // Field initializers have run before the constructor body, so the filter exists and gets
        // its single action before onStart registers the receiver.
        messageFilter.addAction("live.aha.emsg");
    }


    public static final int DEFAULT_MODE = 0;


    /**
     * Fills profile from the local user store first, because applyProfileData compares against
     * profile.avatarFile; a bad cast or any other error is only printed.
     */
    public static void handleProfileResult(ProfileOthersNewActivity act, String userId, Object data) {
        try {
            if (act.profile == null) {
                act.profile = ChatManager.findUser(act, userId);
            }
            act.applyProfileData((ProfileInfo) data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other two entry points, relies on profile already being set; with a null profile
     * the exception from applyProfileData is only printed.
     */
    public static void handleProfileUpdate(ProfileOthersNewActivity act, Object data) {
        try {
            act.applyProfileData((ProfileInfo) data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as handleProfileResult.
     */
    public static void handlePendingProfileResult(ProfileOthersNewActivity act, String userId, Object data) {
        try {
            if (act.profile == null) {
                act.profile = ChatManager.findUser(act, userId);
            }
            act.applyProfileData((ProfileInfo) data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static View getLayoutView(ProfileOthersNewActivity act) {
        return act.layoutView;
    }

    /**
     * Reloads the avatar without first painting a cached bitmap; called from the avatar download
     * callback.
     */
    static void refreshAvatarFromActivity(ProfileOthersNewActivity act) {
        act.loadAvatar(false);
    }


    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 154 opens the chat with this user and closes the profile when the launched
            // screen returns RESULT_OK; other codes and results do nothing.
            case 154:
                if (resultCode == RESULT_OK) {
                    ActivityNavigator.openChat(this, profile);
                    finish();
                }
                break;

        }

    }

    @Override
    public final void onBackPressed() {
        // Mode 88 reports result code 1 to the caller; the up button does the same in
        // onOptionsItemSelected.
        if (mode == 88) {
            setResult(1);
        }

        super.onBackPressed();
    }

    @Override
    public final void onClick(View v) {
        // Until the first run is complete, any tap leaves for MainActivity instead of acting on
        // the profile.
        if (SessionPrefs.isFirstRun(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        switch (v.getId()) {
            case R.id.iv_avatar: {
            }
            break;
            case R.id.bt_start_chat: {

                switch (mode) {
                    // opened for adding as a friend
                    case 4: {
                        // With no chat summary yet, sends a friend request that passes the id
                        // cached in stringCache for this user, or null, and AddFriendCallback
                        // handles the reply; with one, it just opens the chat.
                        if (!ChatHelper.hasChatSummary(this, profile.userId)) {
                            final String fromId = AccountSession.stringCache.containsKey(profile.userId)
                                    ? AccountSession.stringCache.get(profile.userId)
                                    : null;
                            ChatManager
                                    .getInstance().addFriend(this, profile.userId,
                                            fromId, false, false, new AddFriendCallback(this, this));
                        } else {
                            ActivityNavigator.openChat(this, profile);
                            finish();
                        }

                    }
                    break;
                    // user is blocked
                    case 5: {
                        // Requests the profile again; ResetChatCallback then switches the screen
                        // to the start-new state whatever the status.
                        ChatManager
                                .getInstance().requestProfile(this, profile.userId, false, new ResetChatCallback(this));
                    }
                    break;
                    case 3:
                    case 7:
                        ActivityNavigator.finishWithTransition(this, false);
                        break;
                    default:
                        ActivityNavigator.openChat(this, profile);
                        break;
                }
            }
            break;
            case R.id.bt_video_call: {
                ChatHelper.sendRequest(this, profile, true);
            }
            break;
            case R.id.bt_audio_call: {
                ChatHelper.sendRequest(this, profile, false);
            }
            break;
            case R.id.bt_like: {
                // A like is sent only when nothing is loaded yet or the loaded profile is not
                // marked liked; LikeResultRunnable sets enabled on success.
                if (profileInfo == null || !profileInfo.enabled) {
                    TextRequest.sendLike(this, profile.userId, true, new LikeResultCallback(this));
                } else {
                    AppUtils.showShortToast(R.string.already_liked, this);
                }
            }
            break;
            case R.id.iv_voice: {
                // The voice button gets its click listener only in applyProfileData after a
                // non-empty description, so profileInfo is set by the time this runs.
                if (voicePlayer == null) {
                    voicePlayer = new VoicePlayer(this, voiceButton, profileInfo.voiceDescription);
                }
                // Taps toggle: playOrLoad starts playback, stops it when already playing, and
                // ignores taps while a download runs.
                voicePlayer.playOrLoad();

            }
            break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested on every release except Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AccountSession.getInstance(this);
        MainPageController.setupStatusBar(this);
        final Intent intent = getIntent();
        mode = intent.getIntExtra("live.aha.dt8", DEFAULT_MODE);

        layoutView = ThemeHelper.inflateThemedView(this, R.layout.profile_others, true);
        chatButton = findViewById(R.id.bt_start_chat);
        toolbar = layoutView.findViewById(R.id.toolbar);
        likesText = findViewById(R.id.tv_likes);
        voiceButton = findViewById(R.id.iv_voice);
        avatarView = findViewById(R.id.iv_avatar);

        if (intent.hasExtra("live.aha.dt")) {
            final String profileIdFromIntent = intent.getStringExtra("live.aha.dt");
            profileId = profileIdFromIntent;
            profile = ChatManager.findUser(this, profileIdFromIntent);
            // Only numeric ids start a server load; other ids show only what the local store
            // holds.
            if (AppUtils.isNumeric(profileIdFromIntent)) {
                UserProfileRequest.loadAsync(this
                        , new ActivityUpdateListener(this), profileIdFromIntent);
            }
        } else {
            //it is a deep link
            String profileIdFromDeepLink = null;
            // Accepts only URIs in one of the two profile link forms and takes the last path
            // segment after trimming one trailing slash, so a link ending in /12345/ yields 12345;
            // a non-numeric segment leaves the id null.
            try {
                Uri uriPath = intent.getData();
                if (uriPath != null && uriPath.toString().length() > 0) {
                    final String uPath = uriPath.toString();
                    if (uPath.startsWith("exampleapp://profile/p") || uPath.contains("www.profile-app.example/p")) {
                        String uri = uPath;
                        if (uri.endsWith("/")) {
                            uri = uri.substring(0, uri.length() - 1);
                        }

                        final String lastSegment = uri.substring(uri.lastIndexOf("/") + 1);
                        if (AppUtils.isNumeric(lastSegment)) {
                            profileIdFromDeepLink = lastSegment;
                        }
                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            profileId = profileIdFromDeepLink;
            // No usable id: show an error toast and close.
            if (profileIdFromDeepLink == null || profileIdFromDeepLink.length() == 0) {
                AppUtils.showShortToast(R.string.error_try_later, this);
                finish();
                return;
            }
            profile = ChatManager.getInstance().findUser(this, profileIdFromDeepLink);
            // When logged in, the profile loads now; otherwise a ProfileLoadTask is queued on
            // AccountSession and the session state is reported to Tracking.
            if (AccountSession.isLoggedIn()) {
                UserProfileRequest.loadAsync(this
                        , new UserUpdateListener(this, profileIdFromDeepLink), profileIdFromDeepLink);
            } else {
                AccountSession.enqueue(new ProfileLoadTask(this, profileIdFromDeepLink));
                Tracking.reportState(this, AccountSession.getInstance(this));
            }
            // Everything below dereferences profile, so without a local user record setup stops
            // here and only the async load fills the screen through applyProfileData.
            if (profile == null) {
                return;
            }
        }


        refreshTitle();

        loadAvatar(true);
        avatarView.setOnClickListener(this);


        final View buttonLike = findViewById(R.id.bt_like);

        final Button chat = chatButton;

        // Banned users and users with no last-seen time get neither a chat nor a like button.
        if (profile.isBanned() || profile.hasNoLastSeen()) {
            chat.setVisibility(View.GONE);
            buttonLike.setVisibility(View.GONE);

        } else {

            // Mode 4 relabels the button to add-friend unless a chat already exists, and mode 5 to
            // unblock; onClick branches on the same mode values.
            switch (mode) {
                case 4:
                    if (!ChatHelper.hasChatSummary(this, profile.userId)) {
                        chat.setText(R.string.ctx_add_friend);
                    }
                    break;
                case 5:
                    chat.setText(R.string.ctx_unblock);
                    break;
            }

            ThemeHelper.styleButton(chat);
            chat.setOnClickListener(this);

            ChatHelper.hideWithAnimation(this, findViewById(R.id.layout_chat));
        }

        // Call buttons appear only for users who already have a chat summary, excluding reserved
        // ids and 10003.
        if (ChatHelper.hasChatSummary(this, profileId)
                && !(AppUtils.isReservedId(profileId) || "10003".equals(profileId))) {
            final View butVideo = findViewById(R.id.bt_video_call);
            butVideo.setVisibility(View.VISIBLE);
            butVideo.setOnClickListener(this);
            final View butAudio = findViewById(R.id.bt_audio_call);
            butAudio.setVisibility(View.VISIBLE);
            butAudio.setOnClickListener(this);
        }

        buttonLike.setOnClickListener(this);

        //adjust the avatar image
        final ImageView ivAvatar = findViewById(R.id.iv_avatar);
        // Sets the avatar's height to the screen width in pixels.
        final int w = AppUtils.getScreenWidth(this);
        final ViewGroup.LayoutParams layoutParams = ((View) ivAvatar).getLayoutParams();
        layoutParams.height = w;
        ivAvatar.setLayoutParams(layoutParams);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            // report abuse
            case 1204:
                // Sets the current chat id so the dialog applies to this user.
                ChatHelper.setCurrentChatId(profile.userId);
                return ChatHelper.createReportAbuseDialog(this);

        }
        return null;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        try {
            // getCallingActivity() is null when the screen was not started for a result; the
            // exception is caught below, which also returns without inflating a menu.
            if (mode == 4) {
                if (getCallingActivity().getShortClassName().endsWith("AddBuddyActivity")) {
                    return super.onCreateOptionsMenu(menu);
                }
            }
            // Reserved ids get no menu.
            if (profile != null && AppUtils.isReservedId(profile.userId)) {
                return super.onCreateOptionsMenu(menu);
            }
            switch (mode) {
                // Mode 1 offers the report menu unless the user is banned or has no last-seen
                // time.
                case 1: {
                    if (profile != null && (profile.isBanned() || profile.hasNoLastSeen())) {
                        return super.onCreateOptionsMenu(menu);
                    }
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.profile_others_report, menu);
                }
                break;

                case 6: {
                    // Item id 1 is handled in onOptionsItemSelected by returning this user's id to
                    // the caller.
                    menu.add(0, 1, 0, R.string.group_news_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    return super.onCreateOptionsMenu(menu);
                }

                default: {
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.profile_others, menu);
                }
                break;
            }

            // Set only when a menu resource was inflated; mode 6 and the early returns leave it
            // unset.
            optionsMenu = menu;
            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            return super.onCreateOptionsMenu(menu);
        }
    }


    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (SessionPrefs.isFirstRun(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }

        final int id = item.getItemId();
        if (id == android.R.id.home) {
            if (mode == 88) {
                setResult(1);
            }

            ActivityNavigator.finishWithTransition(this, false);
            return true;
        } else if (id == R.id.action_more) {
            // Opening the options on one's own profile only shows a toast.
            if (profile != null) {
                if (ChatManager.getInstance().getLocalUserName().equals(profile.userId)) {
                    AppUtils.showLongToast(this, getString(R.string.this_is_yourself));
                } else {
                    new FriendOptionsDialog(this, profile, profileInfo).show();
                }
            }
            return true;
        } else if (id == R.id.action_report) {
            // Unlike the other branches, this one does not return true and continues to super
            // after showing dialog 1204.
            ChatHelper.setCurrentChatId(profile.userId);
            showDialog(1204);
        } else if (id == 1) {
            // Returns the user id in EXTRA_TEXT with RESULT_OK, then finishes after any running
            // shared-element transition.
            Intent result = new Intent();
            result.putExtra(Intent.EXTRA_TEXT, profile.userId);
            setResult(RESULT_OK, result);
            ActivityCompat.finishAfterTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected final void onPause() {
        // Stops voice playback whenever the screen is paused.
        if (voicePlayer != null) {
            voicePlayer.stopAudio();
        }
        super.onPause();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Not exported, so only broadcasts from this app reach the receiver; it must stay paired
        // with the unregister in onStop.
        ContextCompat.registerReceiver(this, messageReceiver
                , messageFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(messageReceiver);
    }

    /**
     * Shows freshly loaded profile data. The avatar cache entry is dropped and the image reloaded
     * only when the avatar file changed; the user is then cached in memory and saved through the
     * ContentResolver, and RESULT_OK is set so the caller learns that data was loaded.
     */
    protected final void applyProfileData(final ProfileInfo newInfo) {
        this.profileInfo = newInfo;
        // profile must be non-null here. The comparison has to run before
        // profile is replaced.
        final boolean reloadFace = !TextUtils.equals(profile.avatarFile, newInfo.getUser().avatarFile);
        profile = newInfo.getUser();
        if (reloadFace) {
            AvatarCache.memoryCache.remove(profile.userId);
            loadAvatar(false);

        }
        refreshTitle();
        AccountSession.userCache.put(profile.userId, profile);
        ChatHelper.saveUser(getContentResolver(), profile);
        loadAvatar(true);


        final Intent resulted = new Intent();
        setResult(RESULT_OK, resulted);
        final FloatingActionButton fab = findViewById(R.id.bt_like);
        fab.show();
        likesText.setText(String.valueOf(newInfo.timestamp));
        likesText.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

        // Shows the user's current local time in 12-hour form under the title.
        DateFormat df = new SimpleDateFormat("hh:mm a");
        // the timezone is given in half hours
        SimpleTimeZone timeZone = new SimpleTimeZone(profileInfo.timezone * 1800000, "UTC");
        df.setTimeZone(timeZone);
        Date date = new Date();
        final TextView tvTime = toolbar.findViewById(R.id.tv_sub_title);
        tvTime.setText(df.format(date));

        Calendar calendar = Calendar.getInstance(timeZone);
        final int toolbarIconId;
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 0–5 and 19–23 get the evening icon and 6–18 the noon icon, so 18:40 local still
        // shows noon.
        if (hour < 6 || hour > 18) {
            toolbarIconId = R.drawable.weather_evening;
        } else {
            toolbarIconId = R.drawable.weather_noon;
        }
        tvTime.setCompoundDrawablesWithIntrinsicBounds(toolbarIconId, 0, 0, 0);

        ChatRowBinder.showHobbyTags(this, ProfileInfo.parseHobbyNames(this, newInfo.hobbies));

        // An active buddy entry switches mode to 5, so the chat button offers unblock and onClick
        // sends the unblock request.
        if (newInfo.isBuddyActive()) {
            if (mode != 5) {
                mode = 5;
                chatButton.setText(R.string.ctx_unblock);
            }
        }

        // The voice button is only ever shown here; a later load does not hide it again.
        if (!TextUtils.isEmpty(newInfo.voiceDescription)) {
            voiceButton.setVisibility(View.VISIBLE);
            voiceButton.setOnClickListener(this);
        }

    }

    /**
     * With withCache, first paints a placeholder when there is no avatar file, otherwise the
     * cached large bitmap or the small one keyed by user id; in both modes it then requests the
     * full image.
     */
    private void loadAvatar(boolean withCache) {
        final String s = profile.avatarFile;
        if (withCache) {
            if (s == null || s.length() == 0) {
                avatarView.setImageDrawable(ThemeHelper.getDrawableSafe(this, R.drawable.avatar_unknown_default_large));
                return;
            } else {
                final Bitmap large = AvatarCache.getBitmap(s);
                if (large != null) {
                    avatarView.setImageBitmap(large);
                } else {
                    final Bitmap small = AvatarCache.getBitmap(profile.userId);
                    if (small != null) {
                        avatarView.setImageBitmap(small);
                    }
                }
            }
        }
        // Numeric user ids use the avatar file name plus _l; other ids replace everything up to
        // the first underscore with urpo_, so abc_9f.jpg becomes urpo_9f.jpg, and names without an
        // underscore stay unchanged.
        String fn = profile.avatarFile;
        if (AppUtils.isNumeric(profile.userId)) {
            fn = StringUtils.concat(fn, "_l");
        } else {
            final int i = fn.indexOf("_");
            if (i != -1) {
                fn = "urpo_" + fn.substring(i + 1);
            }

        }
        // always refresh the image
        UserProfile.loadAvatar(this
                , ChatManager.getInstance(), avatarView
                , fn, -1
                , new UpdateCallback() {

                    @Override
                    public final void onUpdate(final int status, Object data) {
                        // Only status 0 triggers the reload, which is posted to the UI thread
                        // through refreshAvatarFromActivity.
                        if (status != 0) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    refreshAvatarFromActivity(ProfileOthersNewActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }, false);

    }

    /**
     * Clears the action bar title and writes the name, or the banned text, into the toolbar's own
     * title view, then adds the country sticker and the diamond icon driven by isRestricted().
     */
    public final void refreshTitle() {
        getSupportActionBar().setTitle("");
        final TextView tvTitle = toolbar.findViewById(R.id.tv_title);
        if (profile.isBanned()) {
            tvTitle.setText(R.string.account_banned);
        } else {
            tvTitle.setText(profile.getDisplayNameOrFallback(this));
        }
        ChatRowBinder.bindStickerIcon(this, tvTitle, profile.getCountry(), true, false);
        ChatHelper.setDiamondIcon(this, profile.isRestricted(), 1, tvTitle, false);
    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }


    /**
     * Plays a user's voice intro. The first playOrLoad downloads and decodes it on
     * AccountSession.executor, and later calls reuse the decoded PCM.
     */
    static final class VoicePlayer {
        private final Activity activity;
        private AudioTrack track = null;
        private final ImageView imageView;
        private final String voiceUrl;
        /**
         * playing makes the next play request act as stop; loading blocks new requests while a
         * download runs.
         */
        private boolean playing = false;
        private boolean loading = false;
        /**
         * Decoded 16-bit 8 kHz mono PCM, kept after the first successful decode.
         */
        private byte[] audioData = null;

        public VoicePlayer(Activity act, ImageView voiceButton, String voiceUrl) {
            this.activity = act;
            this.imageView = voiceButton;
            this.voiceUrl = voiceUrl;
        }

        /**
         * Runs off the UI thread. The encoded file is cached under an MD5 of the URL in the first
         * external files directory, or internal storage if there is none, and is downloaded only
         * when missing; both outcomes are posted back to the UI thread, which clears loading.
         */
        public static void downloadAndDecode(final VoicePlayer player) {
            final Activity activity = player.activity;
            byte[] audioData = null;
            final File[] filesDirs = ContextCompat.getExternalFilesDirs(activity, null);
            final File microphoneDir = filesDirs.length > 0 ? filesDirs[0] : activity.getFilesDir();
            final File haiFile = new File(microphoneDir, AppUtils.md5Hex(player.voiceUrl));
            if (!haiFile.exists()) {
                try {
                    RemoteFileFetcher.downloadToFile(haiFile.getParent(), haiFile.getName()
                            , "https://media-app.example/a/" + player.voiceUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a failed download, clears loading and shows the retry toast on the UI
                    // thread.
                    activity.runOnUiThread(() -> {
                        player.loading = false;
                        ChatHelper.refreshIfAlive(activity);
                        AppUtils.showShortToast(R.string.error_try_later, activity);
                    });
                    return;
                }
            }
            try {
                final FileInputStream fis = new FileInputStream(haiFile);
                BufferedInputStream bis = (new BufferedInputStream(fis));
                final byte[] encodeData;
                try {
                    encodeData = VoiceShowActivity.RecordController.readAllBytes(bis);
                } finally {
                    try {
                        bis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 38 bytes per encoded frame of 20 ms, decoded to 16-bit PCM at 8 kHz
                float audioSec = encodeData.length / 38 * 20 / 1000f;
                // Integer division drops a trailing partial frame: 3,837 bytes give 100 frames,
                // 2,000 ms, 16,000 samples and a 32,000-byte buffer.
                int pcmSize = (int) (audioSec * 8000) << 1;
                final byte[] decoded = new byte[pcmSize];
                Codec.getInstance().decode(encodeData, 0, encodeData.length
                        , decoded, 0);
                audioData = decoded;
            } catch (Exception e) {
                // A read or decode failure leaves audioData null, which leads to the retry toast
                // below.
                e.printStackTrace();
            }
            byte[] finalAudioData = audioData;
            activity.runOnUiThread(() -> {
                player.loading = false;
                ChatHelper.refreshIfAlive(activity);
                if (finalAudioData != null) {
                    player.audioData = finalAudioData;
                    player.playAudio(finalAudioData);
                } else {
                    AppUtils.showShortToast(R.string.error_try_later, activity);
                }
            });
        }


        private void playAudio(byte[] pcmData) {
            // A call while playing acts as stop, which is how a second tap halts playback.
            if (this.playing) {
                stopAudio();
                return;
            }
            this.playing = true;
            // Static mode takes the whole PCM buffer at once; 8000 Hz mono 16-bit matches the
            // decoder output size computed above.
            this.track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000
                    , AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT
                    , pcmData.length, AudioTrack.MODE_STATIC);
            this.track.write(pcmData, 0, pcmData.length);
            this.track.flush();
            // The end marker is set at 50/51 of the sample count: 32,000 bytes are 16,000 samples,
            // so the marker fires at sample 15,686.
            this.track.setNotificationMarkerPosition(((pcmData.length >> 1) * 50) / 51);

            this.track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onMarkerReached(AudioTrack track) {
                    // Skips the release when stopAudio has already cleared track; otherwise frees
                    // it and resets the icon on the UI thread.
                    if (VoicePlayer.this.track != null) {
                        VoicePlayer.this.track.release();
                        VoicePlayer.this.activity.runOnUiThread(new ResetPlayIconRunnable(VoicePlayer.this));
                    }
                }


                @Override
                public void onPeriodicNotification(AudioTrack track) {
                    // Do nothing.
                }
            });
            this.track.play();
            // Swaps the button to the animated playing drawable while audio plays.
            final AnimationDrawable playingDrawable = (AnimationDrawable) ContextCompat.getDrawable(activity,
                    R.drawable.voice_show_playing);
            this.imageView.setImageDrawable(playingDrawable);
            playingDrawable.start();
        }


        public final void playOrLoad() {
            // Ignores taps while a download is in progress.
            if (loading) {
                return;
            }
            if (audioData == null) {
                loading = true;
                ChatHelper.showProgress(R.string.please_wait, activity);
                // Decoding happens on the shared executor; its result comes back on the UI thread,
                // which caches and plays it.
                AccountSession.executor.execute(() -> downloadAndDecode(this));
            } else {
                playAudio(audioData);
            }
        }

        /**
         * Playback reached its end and the track was released: forget it.
         */
        static void clearTrack(VoicePlayer player) {
            player.playing = false;
            player.track = null;
        }

        static ImageView getImageView(VoicePlayer player) {
            return player.imageView;
        }

        public final void stopAudio() {
            // Does nothing unless playing. stop and release are guarded separately so release
            // still runs if stop throws, and the icon returns to the idle image.
            if (playing) {
                playing = false;
                try {
                    track.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    track.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                track = null;
                imageView.setImageResource(R.drawable.voice_show_play_normal);

            }
        }

    }

}
