/*
 * Runs the voice chat room screen on top of a process-wide ChatRoomController. The screen either
 * adopts a room the controller already holds or joins roomId through joinRoom, whose result
 * LiveData drives password prompts, saved-password retries and exit dialogs. The static methods
 * that take the activity as their first argument are entry points for the listener classes, so
 * they read the activity's private fields directly. The controller gets this activity as its view
 * only between onResume and onPause. BackgroundHolder turns a background code into a downloaded
 * image or video through a LiveData switchMap chain, and GiftAnimQueue plays one gift animation at
 * a time, parking the others in a pending list.
 */
package com.dorraro.voice;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.tencent.qgame.animplayer.AnimView;

import common.customview.AlertUtil;
import common.customview.ChatRoomEditDialog;
import common.customview.ChatroomManageDialog;
import common.customview.EditAudioMixingDialog;
import common.customview.MemberListDialog;
import common.customview.MusicPresetDialog;
import common.customview.RoomAlertBuilder;
import common.customview.RoomRankListDialog;
import common.customview.UserProfileDialog;

import app.chatroom.ActivityUiUpdateListener;
import app.chatroom.AppSettingsDialogListener;
import app.chatroom.BanAlertObserver;
import app.chatroom.ChatRoomClickListener;
import app.chatroom.DismissAndFinishClickListener;
import app.chatroom.AlertClickListener;
import app.chatroom.DismissFinishListener;
import app.chatroom.BlockNoticeObserver;
import app.chatroom.RoomPermissionUpdateListener;
import app.chatroom.ChatRoomUpdateHandler;
import app.chatroom.TextFormatter;
import app.chatroom.ImageUploadCallback;
import app.chatroom.LottieResultListener;
import app.chatroom.ChatService;
import app.chatroom.CallbackDispatcher;
import app.chatroom.ChatManager;
import app.chatroom.RoomActionClickListener;
import app.chatroom.RoomActivityRunnable;
import app.chatroom.ReportClickListener;
import app.chatroom.RoomDataManager;
import app.chatroom.RoomDialogClickListener;
import app.chatroom.RoomEditorActionListener;
import app.chatroom.RoomEntryClickListener;
import app.chatroom.RoomEvent;
import app.chatroom.RoomExitDialogListener;
import app.chatroom.RoomMenuClickListener;
import app.chatroom.RoomResultListener;
import app.chatroom.UpdateDispatcher;
import app.chatroom.VideoPreparedListener2;

import app.billing.AppUtils;
import app.billing.GestureExclusionUtils;

import chat.adapter.MessageAdapter;
import chat.adapter.SeatAdapter;

import app.request.FollowRequest;
import app.request.ImageUploader;
import app.request.MyRoomListRequest.RoomListCache;

import model.RoomInfo2;
import model.SeatManager;
import model.SeatState;

import app.chatutil.GlideRequestBuilder;
import app.chatutil.GlideRequestManager;
import app.chatutil.ServerUrls;

import app.gift.GiftUrls;
import app.dialog2.Dialogs;
import callback.UpdateCallback;
import app.effect.UserProfile;
import live.alohanow.Tracking;
import floatingoverlay.FloatingChatRoomController;

import com.velbetro.sayhi.ChatHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import live.alohanow.MainPageController;
import live.alohanow.chatroom.R;

/**
 * Chat room screen for roomId, built around the shared ChatRoomController. The manager can outlive
 * this activity, so a room may already be active when the screen is created.
 */
public class BaseChatRoomActivity extends AppCompatActivity implements RoomEvent, SeatAdapter.SeatClickListener, View.OnClickListener {

    public static final int STATE_NONE = 0;
    public static final int MODE_NONE = 0;

    private SeatAdapter seatAdapter;
    private MessageAdapter messageAdapter;
    /**
     * Room being shown. onCreate overwrites it with the controller's current id when a room is
     * already active, and onNewIntent compares incoming ids against it to decide whether to switch
     * rooms.
     */
    private String roomId;

    /**
     * micButton's background follows the current user's mute state through onMicStateChanged.
     * mixingView opens the audio mixing flow via RoomActionClickListener.
     */
    View micButton, mixingView;
    RecyclerView seatGrid, messageList;
    TextView titleView, memberCountView;
    /**
     * Obtained from ChatRoomController.getInstance, so it is shared with other screens and can
     * outlive this activity. Leaving a room therefore takes an explicit leaveRoom call, as
     * exitRoom and leaveAndFinish make before finish().
     */
    private ChatRoomController roomController;
    /**
     * Local flag only. It starts false (remote audio on) and is not read back from the voice
     * engine, so it assumes the engine starts unmuted.
     */
    private boolean speakerOff;

    /**
     * Registered in onCreate, so these launchers can only be launched after onCreate has run.
     */
    public ActivityResultLauncher<String> pickerLauncher;
    public ActivityResultLauncher<Intent> cropLauncher;

    public ActivityResultLauncher<Intent> editLauncher;

    private GiftAnimQueue giftQueue;

    /**
     * Filled from RoomInfo2.avatar by onRoomInfo. While it is empty, shareToBuddy sends an empty
     * avatar part.
     */
    private String avatarPath = "";
    /**
     * Set in onCreate only when joining the user's own room with the eTitle extra. It is consumed
     * by the first matching onRoomInfo, so the edit dialog opens once room data exists and never
     * opens again.
     */
    private boolean pendingTitleEdit = false;

    /**
     * needRefresh - set when the floating controller was removed; it is installed again on resume.
     */
    private boolean needRefresh = false;

    /**
     * Result handler registered in onCreate. A grant re-requests pendingSeat. A denial moves the
     * user to the audience and offers the system settings.
     */
    private ActivityResultLauncher<String> recordPermissionLauncher;

    // Seat waiting for the record audio permission, -1 if none.
    private int pendingSeat = -1;

    // Static entry points below are invoked by the listener classes of this screen.

    public static void confirmUnfollow(BaseChatRoomActivity activity, RoomListCache cache, AlertDialog dialog) {
        // Passing false makes this an unfollow request. The callback receives the cache and the
        // selector 1, and the dialog closes without waiting for the server.
        FollowRequest.follow(activity, activity.roomId, false, new DispatchUpdateCallbackY(cache, 1));
        dialog.dismiss();
    }

    public static void retryJoin(BaseChatRoomActivity activity) {
        activity.joinRoom("", false);
    }

    public static void showRankList(BaseChatRoomActivity activity) {
        RoomRankListDialog.show(activity, activity.roomId);
    }

    /**
     * On RESULT_OK the output Uri and its size are read, defaulting to -1, so missing size extras
     * fail the 120-pixel minimum. For example, a 200x100 crop is rejected with a toast, while
     * 300x300 is uploaded. roomId is copied into a local before the lambda so the upload on the
     * worker pool uses the id current at this moment.
     */
    public static void onCropResult(BaseChatRoomActivity activity, ActivityResult result) {
        final Context context = activity;
        if (result.getResultCode() == Activity.RESULT_OK) {
            final Uri resultUri = (Uri) result.getData().getParcelableExtra("com.yalantis.ucrop.OutputUri");
            final int w = result.getData().getIntExtra("com.yalantis.ucrop.ImageWidth", -1);
            final int h = result.getData().getIntExtra("com.yalantis.ucrop.ImageHeight", -1);
            if (w >= 120 && h >= 120) {
                final String rid = activity.roomId;
                final UpdateCallback callback = new ActivityUiUpdateListener(activity);
                ServerUrls.workerPool.execute(() -> ImageUploader.upload(context, resultUri, callback, rid));
            } else {
                AppUtils.showShortToast(R.string.error_image_too_small, activity);
            }
        } else if (result.getResultCode() == 96) {
            // The error extra is printed. A null intent or an extra of another type throws, and
            // that exception is caught and printed as well.
            try {
                ((Throwable) result.getData().getSerializableExtra("com.yalantis.ucrop.Error")).printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only code 0 updates the controller's follow flag and refreshes the cached room list. Every
     * other code is ignored without feedback, unlike onFollowResult.
     */
    public static void onFollowToggled(BaseChatRoomActivity activity, boolean follow, RoomListCache cache, int code) {
        if (code == 0) {
            activity.roomController.setFollowed(activity.roomId, follow);
            cache.refresh();
        }
    }

    public static void shareToBuddy(BaseChatRoomActivity activity, AlertDialog dialog) {
        final String rid = activity.roomId;
        final String avatarUrl = TextUtils.isEmpty(activity.avatarPath) ? ""
                : "https://avatars.example/c/avatar/" + activity.avatarPath;
        final String code = TextFormatter.toDisplayCode(rid);
        ExecutorService executor = ChatHelper.executor;
        final String data = "C://" + code + "," + avatarUrl;
        final Dialogs.BuddyPickerFragment buddyDialog = new Dialogs.BuddyPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("d", data);
        buddyDialog.setArguments(bundle);
        buddyDialog.show(activity.getSupportFragmentManager(), "selBuddyDlg");
        dialog.dismiss();
    }

    /**
     * Re-checks the record permission, for example after a return from the settings screen, and
     * repeats the seat request for pendingSeat. pendingSeat keeps its value after this call.
     */
    public static void retakeSeatIfPermitted(BaseChatRoomActivity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            final int seat = activity.pendingSeat;
            if (seat != -1) {
                activity.roomController.onSeatRequested(seat, activity, RoomDataManager.currentIconKey);
            }
        }
    }

    /**
     * Passes true, where refreshMember and onMicStateChanged pass false for the same adapter call.
     */
    public static void refreshSeatHighlighted(BaseChatRoomActivity activity, String userId) {
        activity.seatAdapter.refreshSeat(userId, true);
    }

    /**
     * The checks run in order. Without a seat, or with a muted mic, the same toast appears. If
     * mixing is already running, the edit dialog opens; otherwise the preset picker opens. A
     * seated, unmuted user therefore never sees both dialogs.
     */
    public static void onMusicClicked(BaseChatRoomActivity activity) {
        if (activity.roomController.getSeatManager().indexOfUser(RoomDataManager.currentIconKey) == -1) {
            AppUtils.showShortToast(R.string.error_need_take_mic, activity);
        } else if (activity.roomController.getVoiceEngineInstance().getAudioMixer().micMuted) {
            AppUtils.showShortToast(R.string.error_need_take_mic, activity);
        } else if (activity.roomController.getVoiceEngineInstance().getAudioMixer().isMixingActive()) {
            new EditAudioMixingDialog().show(activity.getSupportFragmentManager(), "editmixing");
        } else {
            new MusicPresetDialog().show(activity.getSupportFragmentManager(), "music_preset");
        }
    }

    /**
     * The enter notice is anchored to the seat grid. If the entering user is the current user and
     * SeatManager already lists them on a seat, takeSeat runs again so the call and permission
     * checks and onSeatRequested repeat for that seat.
     */
    public static void onUserEntered(BaseChatRoomActivity activity, String userId) {
        AlertUtil.notifyUserEnter(activity, activity.findViewById(R.id.rv_seat_grid), RoomDataManager.getUser(userId));
        if (TextUtils.equals(userId, RoomDataManager.currentIconKey)) {
            final int seat = activity.roomController.getSeatManager().indexOfUser(userId);
            if (seat != -1) {
                activity.takeSeat(seat);
            }
        }
    }

    /**
     * leaveRoom runs before finish() so that onDestroy sees the controller's state after the room
     * has been left.
     */
    public static void exitRoom(BaseChatRoomActivity activity, AlertDialog dialog) {
        activity.roomController.leaveRoom();
        activity.finish();
        dialog.dismiss();
    }

    public static void refreshMember(BaseChatRoomActivity activity, String userId) {
        activity.seatAdapter.refreshSeat(userId, false);
        MemberListDialog.notifyDataSetChanged(activity);
    }

    public static void toggleFollowAndDismiss(BaseChatRoomActivity activity, boolean follow, RoomListCache cache,
                                              AlertDialog dialog) {
        FollowRequest.follow(activity, activity.roomId, follow, new ChatRoomUpdateHandler(activity, follow, cache));
        dialog.dismiss();
    }

    /**
     * Scrolls to getItemCount(), one past the last index, to reach the newest message. Any
     * exception from the adapter or the list is caught and printed.
     */
    public static void refreshMessages(BaseChatRoomActivity activity) {
        try {
            activity.messageAdapter.notifyDataSetChanged();
            activity.messageList.smoothScrollToPosition(activity.messageAdapter.getItemCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts either the IME send action or an Enter key event. The event is null for plain IME
     * actions, hence the null check. Blank text is ignored; anything else is handed to bindUser
     * and the field is cleared.
     */
    public static void onEditorAction(BaseChatRoomActivity activity, TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            final String text = view.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                activity.roomController.bindUser(text);
                view.setText("");
            }
        }
    }

    /**
     * Builds an ACTION_SEND text/plain intent from the localized share text and a link built from
     * the room's display code, then shows it through a chooser.
     */
    public static void shareToOthers(BaseChatRoomActivity activity, AlertDialog dialog) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        final String link = "https://app.example/c/" + TextFormatter.toDisplayCode(activity.roomId);
        intent.putExtra("android.intent.extra.TEXT",
                activity.getString(live.alohanow.R.string.ch_share_chatroom) + " " + link);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, activity.getString(live.alohanow.R.string.share)));
        dialog.dismiss();
    }

    /**
     * The controller is shared, so updates for another room are dropped by the id check. For the
     * shown room this sets the title and opens a pending title edit once, with flag cleared first
     * so later updates do not reopen it. It also updates the follow button, marks the owner's
     * input field, and feeds the background code to BackgroundHolder, which reacts only to changed
     * values. The title gets a lock icon at the start when locked is non-zero, and an edit icon at
     * the end in the user's own room.
     */
    public static void onRoomInfo(BaseChatRoomActivity activity, Button followButton, EditText editText,
                                  BackgroundHolder bgh, RoomInfo2 ri) {
        if (TextUtils.equals(ri.roomId, activity.roomId)) {
            activity.titleView.setText(ri.name);
            if (activity.pendingTitleEdit) {
                activity.pendingTitleEdit = false;
                activity.showEditTitleDialog(1);
            }

            if (ri.followed) {
                followButton.setText(R.string.followed);
                followButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_follow_pressed, 0, 0, 0);
            } else {
                followButton.setText(R.string.follow);
                followButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_follow_normal, 0, 0, 0);
            }

            // Ownership is decided by comparing the room id with the current user's key, so a
            // user's own room carries their id.
            final boolean isMyRoom = TextUtils.equals(activity.roomId, RoomDataManager.currentIconKey);
            if (isMyRoom) {
                editText.setBackgroundResource(R.drawable.et_chatroom_owner);
            }
            bgh.setBgValue(ri.background);

            activity.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(ri.locked == 0 ? 0 : R.drawable.ic_room_lock, 0,
                    isMyRoom ? R.drawable.ch_edit : 0, 0);

            activity.avatarPath = ri.avatar;
        }
    }

    public static void notifySeatChanged(BaseChatRoomActivity activity, int seat) {
        activity.seatAdapter.notifyItemChanged(seat);
    }

    /**
     * The chosen background code is copied into the cached RoomInfo2 only when that info belongs
     * to the user's own room. BackgroundHolder gets the new code either way, so the screen updates
     * at once.
     */
    public static void onBackgroundResult(BaseChatRoomActivity activity, BackgroundHolder holder, ActivityResult res) {
        if (res.getResultCode() == Activity.RESULT_OK) {
            final String bvp = res.getData().getStringExtra("live.aha.dt");
            final RoomInfo2 ri = (RoomInfo2) activity.roomController.getRoomLiveData().getValue();
            if (ri != null && TextUtils.equals(ri.roomId, RoomDataManager.currentIconKey)) {
                ri.background = bvp;
            }
            holder.setBgValue(bvp);
        }
    }

    /**
     * Observes createRoom with this activity's lifecycle. Codes 0 and 417 both count as joined and
     * store the password, which may be "". For 416, a first attempt with no password retries with
     * a saved password if there is one. If that retry also fails, the saved password is cleared
     * and the password dialog opens. A wrong typed password shows a toast, then the dialog again.
     * Codes 421 and 419 show a toast and finish. Any other code shows an exit dialog, with the
     * block hint for 424.
     */
    private void joinRoom(String password, boolean fromInput) {
        roomController.createRoom(roomId, password).observe(this, code -> {
            if (code == 0 || code == 417) {
                RoomDataManager.savePassword(this, roomId, password);
            }
            if (code != 0 && code != 417) {
                final String failedMessage = getString(live.alohanow.R.string.msg_status_send_failed);
                if (code == 416) {
                    // Password required or wrong
                    if (fromInput && !TextUtils.isEmpty(password)) {
                        AppUtils.showShortToast(live.alohanow.R.string.error_wrong_password, this);
                    }
                    if (!fromInput && TextUtils.isEmpty(password)) {
                        final String saved = RoomDataManager.getSavedPassword(this, roomId);
                        if (!TextUtils.isEmpty(saved)) {
                            joinRoom(saved, false);
                            return;
                        }
                    }
                    if (!fromInput && !TextUtils.isEmpty(password)) {
                        RoomDataManager.savePassword(this, roomId, null);
                    }
                    // The input dialog gets an extra unfollow action only when the room is in the
                    // cached list; otherwise extraAction is null.
                    final RoomListCache cache = RoomListCache.getInstance(this);
                    final String extraAction = cache.hasRoom(roomId) ? getString(R.string.unfollow) : null;
                    AlertUtil.showInputDialog(this, getString(live.alohanow.R.string.password), "", true,
                            extraAction, new CallbackDispatcher(0, this, cache));
                } else if (code == 421) {
                    AppUtils.showLongToast(R.string.error_room_not_exist, this);
                    finish();
                } else if (code == 419) {
                    AppUtils.showShortToast(live.alohanow.R.string.error_daily_limit_reached, this);
                    finish();
                } else {
                    final String message = code == 424 ? getString(R.string.hint_block) : failedMessage;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(R.string.exit, new RoomExitDialogListener(this)).setMessage(message);
                    Dialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_member_dialog);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Requires a logged-in session. If the controller holds a different room, it is detached from
     * any view and left first, so only one room stays joined. Reopening the room already held
     * keeps its session.
     */
    public static void openRoom(Activity activity, String rid, String name, boolean isRoom, boolean editTitle) {
        if (!RoomDataManager.isLoggedIn()) {
            AppUtils.showShortToast(live.alohanow.R.string.error_try_later, activity);
            return;
        }
        final ChatRoomController manager = ChatRoomController.getInstance(activity, false);
        if (!TextUtils.isEmpty(manager.getCurrentUserId()) && !TextUtils.equals(rid, manager.getCurrentUserId())) {
            manager.setView(null);
            manager.leaveRoom();
        }
        RoomDataManager.getSessionProvider().openChatRoom(activity, rid, name, isRoom, editTitle);
    }

    /**
     * Maps popup menu ids to controller calls. to_broadcast goes through takeSeat, so the call
     * state and record permission are checked before any seat request, and show_profile opens the
     * user's profile dialog. Unknown ids do nothing.
     */
    public static void onSeatMenuItem(BaseChatRoomActivity activity, int seatNo, String userId, me.kareluo.ui.OptionMenu item) {
        if (item.getId() == R.id.to_broadcast) {
            activity.takeSeat(seatNo);
        } else if (item.getId() == R.id.to_audience) {
            activity.roomController.requestToAudience(null, userId);
        } else if (item.getId() == R.id.turn_off_mic) {
            activity.roomController.setUserMuted(userId, true);
        } else if (item.getId() == R.id.turn_on_mic) {
            activity.roomController.setUserMuted(userId, false);
        } else if (item.getId() == R.id.close_seat) {
            activity.roomController.onSeatClick(seatNo);
        } else if (item.getId() == R.id.open_seat) {
            activity.roomController.leaveSeat(seatNo);
        } else if (item.getId() == R.id.show_profile) {
            final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            UserProfileDialog.showDialog(supportFragmentManager, RoomDataManager.getUser(userId));
        }
    }

    /**
     * Code 0 updates the follow flag and refreshes the cache. Code 122 gets a long toast. Any
     * other code is ignored.
     */
    public static void onFollowResult(BaseChatRoomActivity activity, boolean follow, RoomListCache cache, int code) {
        if (code == 0) {
            activity.roomController.setFollowed(activity.roomId, follow);
            cache.refresh();
        } else if (code == 122) {
            AppUtils.showLongToast(R.string.ch_error_max_reached, activity);
        }
    }

    public static void leaveAndFinish(BaseChatRoomActivity activity) {
        activity.roomController.leaveRoom();
        activity.finish();
    }

    /**
     * The mic button tracks only the current user. A null muted value counts as unmuted. The seat
     * and the member list row refresh for every user.
     */
    public static void onMicStateChanged(BaseChatRoomActivity activity, String userId, Boolean muted) {
        if (TextUtils.equals(RoomDataManager.currentIconKey, userId)) {
            if (muted != null && muted) {
                activity.micButton.setBackgroundResource(R.drawable.ic_mic_off);
            } else {
                activity.micButton.setBackgroundResource(R.drawable.ic_mic_on);
            }
        }
        activity.seatAdapter.refreshSeat(userId, false);
        MemberListDialog.notifyItemChangedByUserId(activity, userId);
    }

    public static void refreshRoomState(BaseChatRoomActivity activity) {
        activity.roomController.fetchRoomList(new UpdateDispatcher(0, activity));
    }

    /**
     * Does nothing until room info has loaded. Following is sent at once. Unfollowing first shows
     * a confirmation, and the unfollow request is left to ChatManager on the action button.
     */
    public static void onFollowClicked(BaseChatRoomActivity activity, RoomListCache cache) {
        final RoomInfo2 info = (RoomInfo2) activity.roomController.getRoomLiveData().getValue();
        if (info != null) {
            final boolean follow = !info.followed;
            if (follow) {
                FollowRequest.follow(activity, activity.roomId, follow, new RoomPermissionUpdateListener(activity, follow, cache));
            } else {
                RoomAlertBuilder builder = new RoomAlertBuilder(activity).setLottie(R.raw.unfollowheart);
                builder.setBackground(R.drawable.bg_room_dlg_yellow);
                final AlertDialog dialog = builder.setMessage(R.string.unfollow_confirm).show();
                // The action and cancel listeners are attached after show(), using the same
                // builder that produced the dialog.
                builder.setOnActionListener(activity.getString(R.string.unfollow), R.drawable.ch_bt_red,
                                new ChatManager(activity, follow, cache, dialog))
                        .setOnActionCancelListener(live.alohanow.R.string.cancel, new RoomActionClickListener(dialog, 1));
            }
        }
    }

    /**
     * Code 0 joins with "" for empty input, otherwise with the MD5 hex of the input. joinRoom, and
     * the password it saves, therefore see the hash, never the typed text. Code -2 shows an
     * unfollow confirmation whose dismissal finishes the activity. Any other code, such as a
     * cancel, finishes at once.
     */
    public static void onPasswordResult(BaseChatRoomActivity activity, RoomListCache cache, int code, Object result) {
        if (code == 0) {
            final String input = (String) result;
            if (TextUtils.isEmpty(input)) {
                activity.joinRoom("", true);
            } else {
                activity.joinRoom(AppUtils.md5Hex(input), true);
            }
        } else if (code == -2) {
            RoomAlertBuilder builder = new RoomAlertBuilder(activity).setLottie(R.raw.unfollowheart);
            builder.setOnDismissListener(new DismissFinishListener(activity));
            builder.setBackground(R.drawable.bg_room_dlg_yellow);
            final AlertDialog dialog = builder.setMessage(R.string.unfollow_confirm).show();
            builder.setOnActionListener(activity.getString(R.string.unfollow), R.drawable.ch_bt_red,
                            new ReportClickListener(activity, cache, dialog))
                    .setOnActionCancelListener(live.alohanow.R.string.cancel, new RoomActionClickListener(dialog, 1));
        } else {
            activity.finish();
        }
    }

    /**
     * A String result is applied to the controller as a room update only on code 0. A success
     * toast appears even when the result is not a String.
     */
    public static void onUpdateResult(BaseChatRoomActivity activity, int code, Object result) {
        if (code == 0) {
            if (result instanceof String) {
                activity.roomController.applyRoomUpdate(activity.roomId, (String) result);
            }
            AppUtils.showShortToast(live.alohanow.R.string.action_succeed, activity);
        } else {
            AppUtils.showShortToast(live.alohanow.R.string.send_failed, activity);
        }
    }

    /**
     * All plain clicks of the screen arrive here and are told apart by view id.
     */
    @Override
    public final void onClick(View view) {
        int oid = view.getId();
        if (oid == R.id.btn_exit) {
            // The exit prompt offers two ways out: exit through AlertClickListener, or keep the
            // room through DismissAndFinishClickListener.
            RoomAlertBuilder builder = new RoomAlertBuilder(this);
            final AlertDialog dlg = builder.setMessage(R.string.exit_or_keep).show();
            builder.setOnActionListener(getString(R.string.exit), R.drawable.ch_bt_red,
                            new AlertClickListener(this, dlg))
                    .setOnActionCancelListener(R.string.keep_chatroom, R.drawable.ch_bt_ok,
                            new DismissAndFinishClickListener(this, dlg));
        } else if (oid == R.id.btn_num) {
            MemberListDialog.showDialog(this);
        } else if (oid == R.id.btn_mic) {
            final String myId = RoomDataManager.currentIconKey;
            final ChatRoomController controller = roomController;
            // The new mute state is the opposite of what SeatManager reports now. The button icon
            // itself changes later, through onMicStateChanged.
            controller.setUserMuted(myId, !controller.getSeatManager().isMuted(myId));
        } else if (oid == R.id.btn_speaker) {
            // Toggling mutes or unmutes every remote stream in the voice engine. The user's own
            // mic is unaffected.
            speakerOff = !speakerOff;
            view.setBackgroundResource(speakerOff ? R.drawable.ic_speaker_off : R.drawable.ic_speaker_on);
            roomController.getVoiceEngineInstance().muteAllRemoteAudio(speakerOff);
        }else if(oid == R.id.bt_share){
            // The share dialog has a transparent window, keeps the keyboard hidden, cancels on
            // outside touch and sits at the bottom of the screen. Each option closes it through
            // its own listener.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View bottomView = getLayoutInflater().inflate(R.layout.dialog_bottom_share, null);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            alertDialog.setView(bottomView, 0, 0, 0, 0);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setCancelable(true);
            final WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
            attributes.gravity = Gravity.BOTTOM;

            TextView tv1 = bottomView.findViewById(R.id.tv1);
            tv1.setText(getString(R.string.share_by_sayhi,
                    getString(live.alohanow.R.string.app_name_aloha)));
            tv1.setOnClickListener(new ClickHandler(1, BaseChatRoomActivity.this, alertDialog));

            TextView tv2 = bottomView.findViewById(R.id.tv2);
            tv2.setText(R.string.share_by_others);
            tv2.setOnClickListener(new RoomDialogClickListener(BaseChatRoomActivity.this, alertDialog));

            builder.setView(bottomView);
            alertDialog.show();
        } else if (oid == R.id.tv_title) {
            // The manage dialog opens only after room info has loaded.
            final RoomInfo2 roomInfo = (RoomInfo2) roomController.getRoomLiveData().getValue();
            if (roomInfo != null) {
                ChatroomManageDialog.showDialog(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and listeners are wired first. Everything that reads roomId waits until the room
        // has been resolved further down.
        AppUtils.setTransparentStatusBar(this, false);
        setContentView(R.layout.activity_chat_room);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        final ConstraintLayout container = findViewById(R.id.container);

        titleView = findViewById(R.id.tv_title);
        memberCountView = findViewById(R.id.btn_num);
        memberCountView.setOnClickListener(this);
        seatGrid = findViewById(R.id.rv_seat_grid);

        messageList = findViewById(R.id.rv_message_list);
        ViewGroup.LayoutParams rmlLp = messageList.getLayoutParams();
        // The list height is the display height minus 300dp, with a floor of 260dp. For example,
        // on a 2000px display at density 3, 2000 - 900 = 1100px, which beats the 780px floor. On a
        // 1000px display, 1000 - 900 = 100px, so the height is 780px.
        rmlLp.height = Math.max(GestureExclusionUtils.getDisplayHeight(this) - AppUtils.dpToPx(this, 300), AppUtils.dpToPx(this, 260));
        messageList.setLayoutParams(rmlLp);

        mixingView = findViewById(R.id.cb_mixing);

        micButton = findViewById(R.id.btn_mic);
        micButton.setOnClickListener(this);

        findViewById(R.id.btn_gift).setOnClickListener(new ChatRoomClickListener(this, 0));

        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.btn_speaker).setOnClickListener(this);

        findViewById(R.id.bt_share).setOnClickListener(this);

        final EditText editText = findViewById(R.id.et_input);
        editText.setOnEditorActionListener(new RoomEditorActionListener(this));

        // Every launcher is registered during onCreate, because activity result registration has
        // to happen before the activity is started.
        final ActivityResultLauncher<Intent> appSettingLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new RoomResultListener(this));

        // On a grant, pendingSeat is requested if set. On a denial, a user who already holds a
        // seat is moved to the audience before the settings alert appears, so they never stay
        // seated without mic permission.
        recordPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            if (granted) {
                if(pendingSeat != -1){
                    roomController.onSeatRequested(pendingSeat,BaseChatRoomActivity.this,RoomDataManager.currentIconKey);
                }
            } else {
                // Leave the seat and point the user to the system settings
                if (roomController.getSeatManager().indexOfUser(RoomDataManager.currentIconKey) != -1) {
                    roomController.requestToAudience(null, RoomDataManager.currentIconKey);
                }

                AlertUtil.showAlertDialog(
                        BaseChatRoomActivity.this,
                        getString(live.alohanow.R.string.permission_record_audio_set_in_settings),
                        getString(live.alohanow.R.string.ok), getString(live.alohanow.R.string.action_settings),new RoomExitDialogListener(BaseChatRoomActivity.this) ,new AppSettingsDialogListener(BaseChatRoomActivity.this,appSettingLauncher));

            }
        });

        Intent intent = getIntent();
        roomId = intent.getStringExtra("rid");

        final RecyclerView.ItemAnimator ria = seatGrid.getItemAnimator();
        // Turning off change animations lets notifyItemChanged redraw a seat in place, without the
        // cross-fade.
        if (ria instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) ria).setSupportsChangeAnimations(false);
        }
        seatAdapter = new SeatAdapter(this);
        seatAdapter.setSeatClickListener(this);
        seatGrid.setAdapter(seatAdapter);
        // The seat grid has five columns, and the same spacing decoration class serves both lists
        // with different sizes.
        seatGrid.setLayoutManager(new GridLayoutManager(this, 5));
        int seatSpacing = getResources().getDimensionPixelSize(R.dimen.item_seat_spacing);
        seatGrid.addItemDecoration(new SeatSpacingDecoration(seatSpacing));

        messageAdapter = new MessageAdapter(this);
        messageList.setAdapter(messageAdapter);
        final LinearLayoutManager lm = MainPageController.createLayoutManager();
        // Stacking from the end keeps the newest messages at the bottom. The item animator is
        // removed so bulk refreshes do not animate.
        lm.setStackFromEnd(true);
        messageList.setLayoutManager(lm);
        messageList.setItemAnimator(null);
        int messageSpacing = getResources().getDimensionPixelSize(R.dimen.item_message_spacing);
        messageList.addItemDecoration(new SeatSpacingDecoration(messageSpacing));

        // "#" marks a locked room, "O" an open one
        String name = intent.getStringExtra("rname");
        boolean isRoom = false;
        // Traced: "#Chill" becomes "Chill" and is shown as locked, "OChill" becomes "Chill"
        // unlocked, and any other name is used as is.
        if(TextUtils.isEmpty(name)){
            name = "";
        } else if (name.startsWith("#")) {
            name = name.substring(1);
            isRoom = true;
        } else if (name.startsWith("O")) {
            name = name.substring(1);
        }
        if (TextUtils.equals(roomId, RoomDataManager.currentIconKey)) {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(isRoom ? R.drawable.ic_room_lock : 0, 0, R.drawable.ch_edit, 0);
        } else {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(isRoom ? R.drawable.ic_room_lock : 0, 0, 0, 0);
        }
        titleView.setText(name);
        titleView.setOnClickListener(this);

        // 加入房间
        roomController = ChatRoomController.getInstance(this, false);
        // An active room in the controller wins over the intent's rid, and then no join is made.
        // Without an active room, a missing rid finishes. Otherwise the join starts and the title
        // edit is queued only for the user's own room.
        if(!TextUtils.isEmpty(roomController.getCurrentUserId())){
            roomId = roomController.getCurrentUserId();
        }else if(TextUtils.isEmpty(roomId)){
            finish();
        }else{
            joinRoom("", false);
            pendingTitleEdit = TextUtils.equals(roomId,RoomDataManager.currentIconKey) &&
                    getIntent().getBooleanExtra("eTitle", false);
        }

        try {
            // finish() does not stop onCreate, so a null roomId has to return here before the
            // holders and observers below use it.
            if (roomId == null) {
                AppUtils.showShortToast(this, "Room not found");
                finish();
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        final BackgroundHolder bgh = new BackgroundHolder(this, roomId);

        final Button followButton = findViewById(R.id.bt_follow);
        roomController.getRoomLiveData().observe(this, ri -> onRoomInfo(this, followButton, editText, bgh, (RoomInfo2) ri));

        // The unread array holds a room id at index 0 and the text for the member count at index
        // 1. Entries for other rooms are skipped.
        roomController.getUnreadLiveData().observe(this, unreadArr -> {
            if (TextUtils.equals(unreadArr[0], roomId)) {
                memberCountView.setText(unreadArr[1]);
            }
        });

        roomController.getTitleLiveData().observe(this, new BlockNoticeObserver(this));

        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), ar -> onCropResult(this, ar));

        pickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ImageUploadCallback(this));

        editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), ar -> onBackgroundResult(this, bgh, ar));

        final RoomListCache rlc = RoomListCache.getInstance(this);
        followButton.setOnClickListener(new RoomEntryClickListener(this, rlc));

        // The floating controller is installed while the room screen is shown, as well as in
        // onDestroy.
        FloatingChatRoomController.install(getApplication());

        giftQueue = new GiftAnimQueue(this);

        final View rankingIcon = findViewById(R.id.iv_ranking);
        rankingIcon.setOnClickListener(new RoomMenuClickListener(this, 0));

        roomController.getMuteLiveData().observe(this, new DispatchLiveDataObserver(this, 1));

        mixingView.setOnClickListener(new RoomActionClickListener(this, 0));

        roomController.getPointsLiveData().observe(this, new BanAlertObserver(this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * While the controller still holds a room, the floating controller is installed again so the
     * session stays reachable after the screen is gone. Exceptions from super.onDestroy are
     * swallowed.
     */
    @Override
    protected final void onDestroy() {
        if (!TextUtils.isEmpty(roomController.getCurrentUserId())) {
            FloatingChatRoomController.install(getApplication());
        }
        try{
            super.onDestroy();
        }catch (Exception e){
            // ignored
        }

    }

    /**
     * A missing rid finishes the screen only when no room is active. The same rid leaves the
     * screen as it is. A different rid finishes this screen and reopens through openRoom, which
     * leaves the current room because the ids differ.
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String id = intent.getStringExtra("rid");
        if (TextUtils.isEmpty(id)) {
            if (TextUtils.isEmpty(roomController.getCurrentUserId())) {
                finish();
            }
            return;
        }

        String name = intent.getStringExtra("rname");
        boolean isRoom = false;
        if (TextUtils.isEmpty(name)) {
            name = "";
        } else if (name.startsWith("#")) {
            name = name.substring(1);
            isRoom = true;
        } else if (name.startsWith("O")) {
            name = name.substring(1);
        }

        if (!TextUtils.equals(id, roomId)) {
            finish();
            openRoom(this, id, name, isRoom, false);
        }
    }

    /**
     * Any menu item opens the manage dialog, once room info exists, and the event always reports
     * as handled.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final RoomInfo2 roomInfo = (RoomInfo2) roomController.getRoomLiveData().getValue();
        if (roomInfo != null) {
            ChatroomManageDialog.showDialog(this);
        }
        return true;
    }

    /**
     * Detaching the view stops controller callbacks from reaching a paused screen, and open popups
     * are cleared with it. onResume attaches again.
     */
    @Override
    protected final void onPause() {
        roomController.setView(null);
        AlertUtil.clearPopupWindow();
        super.onPause();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        roomController.setView(this);

        // Installs the floating controller again once after markNeedRefresh removed it.
        if (needRefresh) {
            FloatingChatRoomController.install(getApplication());
            needRefresh = false;
        }
    }

    /**
     * Without loaded room info the three fields stay null, and the dialog still opens for this
     * room and the given type.
     */
    public final void showEditTitleDialog(int type) {
        final String[] fields = new String[3];
        final RoomInfo2 info = (RoomInfo2) roomController.getRoomLiveData().getValue();
        if (info != null) {
            fields[0] = info.name;
            fields[1] = info.status;
            fields[2] = info.announcement;
        }
        ChatRoomEditDialog.showDialog(this, fields, roomId, type);
    }

    /**
     * Only choices[0] is passed on, so the array must hold at least one entry. The dialog is
     * dismissed without waiting for the UpdateDispatcher result.
     */
    public final void applyChoiceAndDismiss(DialogFragment dlg,
                                       String[] choices, String myId, int currentSeat) {
        roomController.requestJoinSeat(this, choices[0], currentSeat, myId, new UpdateDispatcher(1, this));
        dlg.dismiss();
    }

    /**
     * Does nothing while a call is in progress. Without the record permission, the seat is kept
     * in pendingSeat and requested again from the permission callback.
     */
    public final void takeSeat(int seat) {
        if (Tracking.isInCall()) {
            // no seat is taken in this state
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                roomController.onSeatRequested(seat,this,RoomDataManager.currentIconKey);
            } else {
                this.pendingSeat = seat;
                recordPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
            }
        }
    }


    public final ChatRoomController getRoomController(){
        return roomController;
    }

    /**
     * Removes the floating controller now. The next onResume installs it again and clears the
     * flag.
     */
    public final void markNeedRefresh(){
        needRefresh = true;
        FloatingChatRoomController.uninstall();
    }

    /**
     * Owners and admins count as managing users here. A locked seat offers them open_seat, while
     * others get a toast placed under the seat. For an occupied seat, a managing user gets
     * to_audience and show_profile, plus a mic toggle on their own seat. A non-manager gets the
     * same on their own seat and the profile elsewhere. An empty seat builds its menu from where
     * the current user sits.
     */
    public final void showSeatMenu(View dropdownAnchor,int seatNo, SeatState seat) {

        final SeatManager seatManager = roomController.getSeatManager();

        final boolean isRightSide = seatManager.isRoomOwner() || roomController.isAdmin(RoomDataManager.currentIconKey);

        if (seat != null) {
            if (seat.isLocked()) {
                if (isRightSide) {
                    AlertUtil.showPop(this, dropdownAnchor, new int[]{R.id.open_seat}, new ChatService(this, seatNo, null), null);
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_seat_closed, Toast.LENGTH_SHORT);
                    View toastView = toast.getView();

                    // getView() can return null, and then the toast cannot be placed, so a
                    // standard long toast is shown instead.
                    if (toastView == null) {
                        AppUtils.showLongToast(R.string.error_seat_closed, BaseChatRoomActivity.this);
                        return;
                    } else {
                        // Center the toast under the seat
                        toastView.measure(0, 0);
                        int measuredWidth = toastView.getMeasuredWidth();
                        int measuredHeight = toastView.getMeasuredHeight();
                        int xoff[] = new int[2];
                        dropdownAnchor.getLocationInWindow(xoff);
                        // x centers the toast on the anchor, and y centers it on the anchor's
                        // bottom edge. For example, an anchor at x=100 with width 80 and a 200px
                        // toast gives 100 + 40 - 100 = 40.
                        toast.setGravity(Gravity.TOP | Gravity.LEFT, xoff[0] + dropdownAnchor.getWidth() / 2 - measuredWidth / 2, xoff[1] + dropdownAnchor.getHeight() - measuredHeight / 2);
                    }
                    toast.show();

                }
            } else {
                // A user id on a seat that SeatManager no longer lists as seated only opens the
                // profile.
                final String userId = seat.getUserId();
                if (seatManager.isOnSeat(userId)) {
                    if (isRightSide) {
                        int menuArr[];
                        if (TextUtils.equals(RoomDataManager.currentIconKey, userId)) {
                            final boolean isMicOff = seatManager.isMuted(userId);
                            menuArr = new int[]{R.id.to_audience, isMicOff ? R.id.turn_on_mic : R.id.turn_off_mic, R.id.show_profile};
                        } else {
                            menuArr = new int[]{R.id.to_audience, R.id.show_profile};
                        }

                        AlertUtil.showPop(this, dropdownAnchor, menuArr, new ChatService(this,seatNo,userId), null);
                    } else if (TextUtils.equals(RoomDataManager.currentIconKey, userId)) {
                        AlertUtil.showPop(this, dropdownAnchor, new int[]{R.id.to_audience, R.id.show_profile}, new ChatService(this,seatNo, userId), null);
                    } else {
                        UserProfileDialog.showDialog(getSupportFragmentManager(), RoomDataManager.getUser(userId));
                    }
                } else {
                    UserProfileDialog.showDialog(getSupportFragmentManager(), RoomDataManager.getUser(userId));
                }
            }
        } else {
            // empty seat
            final int currentSeat = seatManager.indexOfUser(RoomDataManager.currentIconKey);

            int menuArr[] = null;
            if (currentSeat == -1) {
                // no seat currently
                if (isRightSide) {
                    menuArr = new int[]{ R.id.to_broadcast, R.id.close_seat};
                } else {
                    menuArr = new int[]{R.id.to_broadcast};
                }
            } else if (currentSeat == seatNo) {
                // this seat
                menuArr = new int[]{R.id.to_audience};
            } else if (isRightSide) {
                menuArr = new int[]{R.id.close_seat};
            }

            if (menuArr == null) {
                return;
            }
            AlertUtil.showPop(this, dropdownAnchor, menuArr, new ChatService(this,seatNo,RoomDataManager.currentIconKey), null);
        }
    }

    /**
     * Posts RoomActivityRunnable through runOnUiThread, so this can be called from any thread.
     */
    public final void refreshUi(){
        runOnUiThread(new RoomActivityRunnable(this, 0));
    }

    /**
     * The download runs on the worker pool. GiftAnimQueue then moves the result to the main
     * thread.
     */
    public final void loadGift(String giftName) {
        final GiftAnimQueue queue = this.giftQueue;
        ServerUrls.workerPool.execute(() -> GiftAnimQueue.downloadGift(queue, giftName));
    }

    /**
     * Chooses between a downloaded room background, image or video, and the default Lottie
     * gradient. Background codes flow through bgLiveData, are mapped to a loader LiveData by
     * switchMap, and end in showBackground.
     */
    public static final class BackgroundHolder {
        /**
         * Static map from room id to whether that room may show a custom background. It lasts
         * across screens for the whole process, so a user's info is fetched once per room.
         */
        private static final HashMap<String, Boolean> bgCache = new HashMap<>();

        /**
         * True when a custom background may be shown. It gates both the download and the display
         * branch.
         */
        private boolean hasVideoBg;
        private final MutableLiveData<String> bgLiveData;
        private final AppCompatActivity activity;
        private final ImageView bgImage;


        /**
         * Whether a custom background is allowed is decided in order. The user's own room follows
         * session readiness, and a cached room uses the cached value. A lower-case prefix triggers
         * an asynchronous user fetch. An upper-case prefix is allowed at once with a UI task
         * posted. Any other id stays false.
         */
        public BackgroundHolder(AppCompatActivity ac, String roomId) {
            hasVideoBg = false;
            bgLiveData = new MutableLiveData<>();
            this.activity = ac;
            bgImage = activity.findViewById(R.id.iv_bkgrnd);
            if (TextUtils.equals(roomId, RoomDataManager.currentIconKey)) {
                this.hasVideoBg = RoomDataManager.isSessionReady();
            } else if (bgCache.containsKey(roomId)) {
                this.hasVideoBg = bgCache.get(roomId);
            } else if (RoomDataManager.hasLowerPrefix(roomId)) {
                // fetch user
                RoomDataManager.fetchUserInfo(new JoinActionTask(activity, this, roomId), roomId);
            } else if (RoomDataManager.isUpperCasePrefixed(roomId)) {
                this.hasVideoBg = true;
                new Handler(Looper.getMainLooper()).post(new UiTask(this, 0));
            }
            Transformations.switchMap(bgLiveData, new ActivityStringFunction(this, ac)).observe(ac,
                    stringPair -> showBackground(this, ac, (Pair) stringPair));
            // The lifecycle observer reloads or stops the background on start and stop.
            ac.getLifecycle().addObserver(new ActivityEventObserver(this.activity, this, roomId));
        }

        /**
         * The instanceof check also rejects null. The result is cached for later visits, and a
         * refresh is posted only while the activity is neither finishing nor destroyed.
         */
        public static void onUserInfoLoaded(BackgroundHolder holder, String roomId, AppCompatActivity activity,
                                            UserProfile profile) {
            try {
                if (profile instanceof UserProfile) {
                    final boolean allowed = holder.hasVideoBg = profile.hasCustomBackground();
                    bgCache.put(roomId, allowed);
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        new Handler(Looper.getMainLooper()).post(new DelayedSwipeRefresh(holder, 0));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void applyBackground(BackgroundHolder holder) {
            holder.updateBgView();
        }

        /**
         * Returns a fresh LiveData for switchMap. An empty code, or a room without permission,
         * posts a null source at once, which sends showBackground to the default branch.
         */
        public static MutableLiveData<Pair> loadBackground(AppCompatActivity activity, BackgroundHolder holder, String value) {
            final MutableLiveData result = new MutableLiveData<>();
            if (!TextUtils.isEmpty(value) && holder.hasVideoBg) {
                ServerUrls.workerPool.execute(() -> downloadBackground(holder, value, activity, result));
            } else {
                result.postValue(new Pair<>(null, new boolean[]{holder.hasVideoBg, false}));
            }
            return result;
        }

        /**
         * Runs on the worker pool. A valid background code is fetched as a JPEG image, anything
         * else as an MP4 video, through a blocking Glide file download. On failure nothing is
         * posted, so the current background stays. The flags hold [allowed, isImage].
         */
        public static void downloadBackground(BackgroundHolder holder, String value, AppCompatActivity activity,
                                              MutableLiveData result) {
            final boolean isImage = BkgPreviewActivity.isValidBkgCode(value);
            final String url;
            if (isImage) {
                url = "https://media.example/0room_bkg/1080_1920/" + value + ".jpeg";
            } else {
                int effectType = RoomEffectPreviewActivity.DEFAULT_EFFECT_TYPE;
                url = "https://media.example/0room/" + value + ".mp4";
            }
            try {
                final File file = (File) ((GlideRequestManager) Glide.with(activity)).asFile().load(url).submit().get();
                result.postValue(new Pair<>(Uri.fromFile(file), new boolean[]{holder.hasVideoBg, isImage}));
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public static void reapplyBackground(BackgroundHolder holder) {
            holder.updateBgView();
        }

        /**
         * ON_START refreshes the allowance for the user's own room and redraws. ON_STOP stops any
         * playing video and hides it.
         */
        public static void onLifecycleEvent(BackgroundHolder holder, String roomId, AppCompatActivity activity,
                                            Lifecycle.Event event) {
            if (event.equals(Lifecycle.Event.ON_START)) {
                if (TextUtils.equals(roomId, RoomDataManager.currentIconKey)) {
                    holder.hasVideoBg = RoomDataManager.isSessionReady();
                }
                holder.updateBgView();
            } else if (event.equals(Lifecycle.Event.ON_STOP)) {
                final VideoView vv = findVideoView(activity, false);
                if (vv != null) {
                    vv.stopPlayback();
                    vv.setVisibility(View.GONE);
                }
            }
        }

        /**
         * A source with the allowed flag set shows either the image through Glide, with any video
         * stopped, or the video, with the image cleared. Every other case stops the video and
         * falls back to the default gradient.
         */
        public static void showBackground(BackgroundHolder holder, AppCompatActivity activity, Pair stringPair) {
            final Object source = stringPair.first;
            if (source != null) {
                final boolean[] flags = (boolean[]) stringPair.second;
                if (flags[0]) {
                    final ImageView image = holder.bgImage;
                    if (flags[1]) {
                        GlideRequestManager gm = (GlideRequestManager) Glide.with(activity);
                        ((GlideRequestBuilder) gm.asDrawable().load((Uri) source)).into(image);
                        final VideoView vv = findVideoView(activity, false);
                        if (vv != null) {
                            vv.stopPlayback();
                            vv.setVisibility(View.GONE);
                        }
                        return;
                    }
                    final VideoView vv = findVideoView(activity, true);
                    vv.setVisibility(View.VISIBLE);
                    vv.setVideoURI((Uri) source);
                    vv.start();
                    image.setImageDrawable(null);
                    return;
                }
            }
            final VideoView vv = findVideoView(activity, false);
            if (vv != null) {
                vv.stopPlayback();
                vv.setVisibility(View.GONE);
            }
            holder.showDefaultBg();
        }

        /**
         * The Lottie composition loads asynchronously, and the listener fills the drawable already
         * set as the container background.
         */
        private void showDefaultBg() {
            final LottieDrawable btd = new LottieDrawable();
            final AppCompatActivity act = this.activity;
            act.findViewById(R.id.container).setBackground(btd);
            LottieCompositionFactory.fromRawRes(act, R.raw.ch_gradient_bkg).addListener(new LottieResultListener(btd, 0));
        }

        /**
         * With create false, this returns null until the stub has been inflated once. With create
         * true, the first call inflates the stub and attaches the prepared listener.
         */
        private static VideoView findVideoView(Activity activity, boolean create) {
            VideoView vv = activity.findViewById(R.id.video_view);
            if (vv == null && create) {
                final ViewStub vs = activity.findViewById(R.id.stub_video_view);
                vv = (VideoView) vs.inflate();
                vv.setOnPreparedListener(new VideoPreparedListener2(vv));
            }
            return vv;
        }

        /**
         * Setting the same value again still reaches the switchMap observer, so the current
         * background is reloaded. An empty value, or no permission, shows the default.
         */
        private void updateBgView() {
            if (!hasVideoBg) {
                showDefaultBg();
            } else {
                String bv = bgLiveData.getValue();
                if (!TextUtils.isEmpty(bv)) {
                    bgLiveData.setValue(bv);
                } else {
                    showDefaultBg();
                }
            }
        }

        /**
         * Emits only on a real change, so repeated room info with the same code does not download
         * again. An empty value clears the code only if one was set.
         */
        public final void setBgValue(String value) {
            String bv = bgLiveData.getValue();
            if (TextUtils.isEmpty(value)) {
                if (!TextUtils.isEmpty(bv)) {
                    bgLiveData.setValue("");
                }
            } else if (!TextUtils.equals(bv, value)) {
                bgLiveData.setValue(value);
            }
        }
    }

    /**
     * Plays gift animations one at a time. Downloads finish on worker threads but hand over
     * through the main-thread handler, so pendingGifts and animating are only touched on the main
     * thread.
     */
    public static final class GiftAnimQueue {
        private AnimView animView;
        private final ArrayList<Pair<String, File>> pendingGifts;
        private boolean animating;
        private final AppCompatActivity activity;
        private final Handler handler;

        public GiftAnimQueue(AppCompatActivity ac) {
            this.pendingGifts = new ArrayList<>();
            this.animating = false;
            this.activity = ac;
            handler = new Handler(Looper.getMainLooper());
            ac.getLifecycle().addObserver(new ChatRoomEventObserver(this));
        }

        /**
         * A gift that finishes downloading while another plays is queued; otherwise it starts at
         * once. Download failures are printed and the gift is dropped.
         */
        public static void downloadGift(GiftAnimQueue queue, String fname) {
            try {
                final File file = (File) ((GlideRequestManager) Glide.with(queue.activity)).asFile().load(GiftUrls.getVideoUrl(fname)).submit().get();
                queue.handler.post(() -> {
                    if (queue.animating) {
                        queue.pendingGifts.add(new Pair<>(fname, file));
                    } else {
                        queue.playGift(file,fname);
                    }
                });
            } catch (final ExecutionException e) {
                e.printStackTrace();
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }

        }

        /**
         * ON_RESUME starts at most one pending gift if nothing is playing. ON_STOP stops the
         * current animation.
         */
        public static void onLifecycleEvent(GiftAnimQueue queue, Lifecycle.Event event) {
            if (event.equals(Lifecycle.Event.ON_RESUME)) {
                final ArrayList<Pair<String, File>> pending = queue.pendingGifts;
                if (pending.size() > 0 && !queue.animating) {
                    final Pair<String, File> next = pending.remove(0);
                    queue.playGift(next.second, next.first);
                }
            } else if (event.equals(Lifecycle.Event.ON_STOP)) {
                final AnimView view = queue.animView;
                if (view != null) {
                    view.stopPlay();
                }
            }
        }

        /**
         * These accessors give the listener classes, which live outside this class, access to the
         * queue state.
         */
        static ArrayList getPendingGifts(GiftAnimQueue queue) {
            return queue.pendingGifts;
        }

        static Handler getHandler(GiftAnimQueue queue) {
            return queue.handler;
        }

        static void clearAnimating(GiftAnimQueue queue) {
            queue.animating = false;
        }

        static void startGift(GiftAnimQueue queue, String giftName, File file) {
            queue.playGift(file, giftName);
        }

        /**
         * animating is set before playback and only cleared through clearAnimating. The animation
         * view is found or inflated from its stub once, and its listener is attached once.
         */
        private void playGift(File file,String giftName) {
            if (animating) {
                return;
            }
            animating = true;

            if (animView == null) {
                animView = activity.findViewById(R.id.anim_view);

                if(animView == null){
                    final ViewStub vs = activity.findViewById(R.id.stub_gift_view);
                    View iv = vs.inflate();
                    animView = iv.findViewById(R.id.anim_view);
                    animView.isRunning();
                }


                animView.setAnimListener(new VideoPlayerListener(this));
            }
            // 计算布局显示位置
            try {
                String[] afiles = giftName.split("_");

                // A gift name with exactly five parts separated by underscores sets the layout.
                // Part 3 starting with t or b places the view at the top or bottom; anything else
                // centers it. The height is the screen width times part 2 divided by part 1. For
                // example, "g_720_1280_b_x" on a 1080px-wide screen gives 1080 * 1280 / 720 =
                // 1920px, at the bottom.
                if(afiles.length == 5){
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)animView.getLayoutParams();
                    if(afiles[3].startsWith("t")){
                        flp.gravity = Gravity.TOP;
                    } else  if(afiles[3].startsWith("b")){
                        flp.gravity = Gravity.BOTTOM;
                    } else{
                        flp.gravity = Gravity.CENTER;
                    }


                    WindowManager mWindowManager = activity.getWindowManager();
                    Display mDisplay = mWindowManager.getDefaultDisplay();
                    Point sz = new Point();
                    mDisplay.getSize(sz);
                    flp.height =  sz.x * Integer.parseInt(afiles[2]) /Integer.parseInt(afiles[1]);
                    animView.setLayoutParams(flp);
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            animView.startPlay(file);
        }

    }

}
