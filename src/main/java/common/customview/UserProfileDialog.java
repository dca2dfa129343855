/*
 * Shows a chat-room user's profile in a dialog fragment. showDialog packs the user into a String
 * array argument. onCreate reads it and starts a room-info request. That result is posted to a
 * LiveData holding the error code and details, which onViewCreated observes to fill in EXP, gold
 * and the user's room card. onViewCreated also wires the close, enter-room, block, view-profile
 * and gift-history or report buttons depending on who is viewing whom. Block results come back on
 * arbitrary threads and are redrawn on the UI thread.
 */
package common.customview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.ChatRoomController;

import app.chatroom.ImageLoadUtil;
import app.chatroom.RoomDataManager;

import app.request.BlockRequest;
import app.request.RoomInfoRequest;

import app.reward.ActionClickListener;
import app.social.ui.DismissDialogListener;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;

import model.RoomDetail;
import model.RoomInfo;
import model.UserInfo2;

import util.Pair2;

import live.alohanow.R;

public class UserProfileDialog extends DialogFragment {

    private static final String KEY_USER = "u";
    /**
     * Index 0 is the user id and 1 the avatar. Index 2 is the name and 3 the gender as decimal
     * text. Index 4 is the crown URL, or "" when there is none.
     */
    private String[] user;

    /**
     * first is the error code; second is null whenever loading failed. postValue lets the request
     * callback publish from any thread.
     */
    private final MutableLiveData<Pair2<Integer, RoomDetail>> mProfile = new MutableLiveData<>();

    /**
     * Set on the parent fragment manager with an empty Bundle whenever a room is entered from this
     * dialog.
     */
    public static final String KEY_RESULT = "up_result";

    public UserProfileDialog() {
    }

    /**
     * Success needs both error 0 and a RoomDetail; anything else posts a null detail. Error 0 with
     * another type posts (0, null), which bindProfile shows no toast for.
     */
    void onProfileLoaded(int error, Object data) {
        if (error == 0 && data instanceof RoomDetail) {
            mProfile.postValue(new Pair2<>(0, (RoomDetail) data));
        } else {
            mProfile.postValue(new Pair2<>(error, null));
        }
    }

    void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Looking at yourself only shows a toast. Other ids open either an in-app profile or a deep
     * link into another app.
     */
    void onViewProfileClicked(View v) {
        if (TextUtils.equals(RoomDataManager.currentIconKey, user[0])) {
            AppUtils.showShortToast(R.string.this_is_yourself, getActivity());
        } else {
            // For these users, the hosting chat room activity is marked to refresh before the
            // in-app profile opens.
            if (RoomDataManager.isLPrefixUser(user[0])) {
                if (getActivity() instanceof BaseChatRoomActivity) {
                    ((BaseChatRoomActivity) getActivity()).markNeedRefresh();
                }
            }
            Activity activity = getActivity();
            String userId = user[0];
            if (RoomDataManager.isIconUserId(userId)) {
                if (RoomDataManager.isLPrefixUser(userId)) {
                    // The first two characters are dropped, so an id such as "l_123" opens profile
                    // "123".
                    ActivityNavigator.openUserProfile(activity, 0, userId.substring(2));
                } else if (RoomDataManager.isIconUserId(userId)) {
                    // the id prefix tells which app the user comes from: deep link and package name
                    Pair<String, String> pair;
                    if (userId.startsWith("h_")) {
                        String link = "hala://starapp/p/" + userId.substring(2);
                        pair = new Pair<>(link, "app.voice.chatroom");
                    } else if (userId.startsWith("s_")) {
                        String link = "sayhi://starapp/p/" + userId.substring(2);
                        pair = new Pair<>(link, "com.velbetro.sayhi");
                    } else if (userId.startsWith("a_")) {
                        String link = "aha://starapp/p/" + userId.substring(2);
                        pair = new Pair<>(link, "live.aha.n");
                    } else if (userId.startsWith("l_")) {
                        String link = "aloha://starapp/p/" + userId.substring(2);
                        pair = new Pair<>(link, "live.alohanow");
                    } else {
                        // An id with none of the four prefixes leaves pair null, so the click does
                        // nothing.
                        pair = null;
                    }
                    if (pair != null) {
                        String link = pair.first;
                        String packageName = pair.second;
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles the link. An alert explains the user is
                            // from another app, OK passes the package name to ActionClickListener
                            // and Cancel goes through DismissDialogListener. The listeners are
                            // attached after show().
                            CustomAlertBuilderNew builder = new CustomAlertBuilderNew(activity, 0)
                                    .setTopIcon(R.drawable.img_rise_big)
                                    .setBanner(R.drawable.alert_dialog_banner_bkg, 0);
                            AlertDialog dialog = builder.setTitle(R.string.title_select_action).setCancelable(true)
                                    .setMessage(R.string.user_from_other_app_hint).show();
                            builder.setOnActionListener(R.string.ok,
                                    new ActionClickListener(packageName, activity, dialog, 0));
                            builder.setOnActionCancelListener(R.string.cancel, new DismissDialogListener(0, dialog));
                        } catch (Exception e) {
                            // Any other failure to launch is only logged.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    void onGiftHistoryClicked(View v) {
        GiftHistoryDialog.launch(getActivity());
    }

    void openReportDialog(View v) {
        new RoomReportAbuseDialog(getActivity(), user[0]).show();
    }

    /**
     * The call site passes the room_info container as hisRoom, tv_his_room as tvRoomTitle and the
     * dialog root as viRoomInfo, so the lookups below search the whole dialog.
     */
    void bindProfile(
            @NonNull TextView tvExp,
            @NonNull TextView tvGold,
            @NonNull View hisRoom,
            @NonNull TextView tvRoomName,
            @NonNull TextView tvRoomTitle,
            @NonNull View viRoomInfo,
            @NonNull ImageView ivFlag,
            Pair2<Integer, RoomDetail> data) {
        final RoomDetail room = data.second;
        // A null detail means the load failed; the branch below handles its error code.
        if (room != null) {
            tvExp.setText("EXP "
                    + room.exp);
            tvGold.setText(String.valueOf(room.gold));
            RoomDetail.RoomData chatroom = room.info;
            // The room card is revealed only when the user has a room; otherwise it keeps its
            // layout visibility.
            if (chatroom != null) {
                hisRoom.setVisibility(View.VISIBLE);
                tvRoomName.setText(chatroom.name);
                tvRoomTitle.setVisibility(View.VISIBLE);
                // user[3] is always an integer string when built by showDialog. 0 picks the "his"
                // wording, and any other value picks "her".
                tvRoomTitle.setText(Integer.parseInt(user[3]) == 0 ? live.alohanow.chatroom.R.string.ch_his_chatroom
                        : live.alohanow.chatroom.R.string.ch_her_chatroom);
                TextView tvLevel = viRoomInfo.findViewById(live.alohanow.chatroom.R.id.iv_level);
                // The level text also depends on whether the room id passes
                // RoomDataManager.isUpperCasePrefixed.
                tvLevel.setText(RoomInfo.getLevelText(getContext(), chatroom.level,
                        RoomDataManager.isUpperCasePrefixed(chatroom.roomId)));
                ImageLoadUtil
                        .loadFlag(getActivity(), ivFlag, chatroom.country);
                ImageLoadUtil
                        .loadAvatar(getContext(), chatroom.roomId, chatroom.avatar, viRoomInfo
                                .findViewById(live.alohanow.chatroom.R.id.iv_room_avatar));
                ((AnimationDrawable) ((ImageView) viRoomInfo
                        .findViewById(live.alohanow.chatroom.R.id.iv_voice_playing))
                        .getDrawable())
                        .start();
                TextView tvNumber = viRoomInfo
                        .findViewById(live.alohanow.chatroom.R.id.tv_number);
                tvNumber.setText(String.valueOf(chatroom.userCount));

            }
        } else {
            int errorCode = data.first;
            // Only 413 is reported, as an account-banned toast; other errors leave the dialog
            // without room info.
            if (errorCode == 413) {
                AppUtils.showShortToast(R.string.account_banned, getActivity());
            }
        }
    }

    /**
     * When the room id equals the controller's getCurrentUserId(), the user is already there, so
     * only a toast is shown. Otherwise the current activity finishes and the new room opens, with
     * locked == 1 passed on.
     */
    private void onEnterRoomConfirmed(RoomDetail.RoomData room, DialogInterface dlg, int which) {
        ChatRoomController manager = ChatRoomController.getInstance(getActivity(), false);
        if (TextUtils.equals(room.roomId, manager.getCurrentUserId())) {
            AppUtils.showShortToast(live.alohanow.chatroom.R.string.ch_in_room_now, getActivity());
            dismiss();
            // getParentFragmentManager() throws IllegalStateException once the fragment is
            // detached. That is logged so the room change still goes ahead.
            try {
                getParentFragmentManager().setFragmentResult(KEY_RESULT, new Bundle());
            } catch (IllegalStateException ignore) {
                ignore.printStackTrace();
            }
        } else {
            dismiss();
            try {
                getParentFragmentManager().setFragmentResult(KEY_RESULT, new Bundle());
            } catch (IllegalStateException ignore) {
                ignore.printStackTrace();
            }
            getActivity().finish();
            BaseChatRoomActivity.openRoom(getActivity(), room.roomId, room.name,
                    room.locked == 1, false);
        }
    }

    void onEnterRoomClicked(View v) {
        // Does nothing until a profile with room info has loaded. The room is captured now, so the
        // confirm action uses this value even if mProfile changes later.
        Pair2<Integer, RoomDetail> data = mProfile.getValue();
        if (data != null && data.second != null && data.second.info != null) {
            final RoomDetail.RoomData room = data.second.info;
            AlertUtil.showAlertDialog(getActivity(),
                    getString(live.alohanow.chatroom.R.string.enter_room),
                    getString(R.string.ok),
                    (dlg, which) -> this.onEnterRoomConfirmed(room, dlg, which)
            );
        }
    }

    /**
     * Completion callback for fetchMembers whose result is ignored; the block button is instead
     * refreshed through member-change events.
     */
    static void onIgnoredResultInternal(int opCode, Object obj) {

    }

    /**
     * Re-reads membership rather than trusting the response, and makes the button visible again
     * after onBlockClicked hid it. A nonzero code c adds a try-later toast.
     */
    private void applyBlockStatus(Button button, String fromId, int c, FragmentActivity activity) {
        updateBlockBtnView(button,
                RoomDataManager.isMember(fromId, user[0]));
        if (c != 0) {
            AppUtils.showShortToast(R.string.error_try_later, activity);
        }
    }

    /** Result of a block-state request; also reached through app.chatroom.ProfileUpdateCallback. */
    public static void onBlockStatusResult(UserProfileDialog dialog, Button button, String fromId, int c, Object result) {
        dialog.onBlockStatusResult(button, fromId, c, result);
    }

    /**
     * Callbacks may arrive after the dialog is detached or off the main thread. A null activity
     * drops the result; otherwise the button update hops to the UI thread.
     */
    private void onBlockStatusResult(Button button, String fromId, int c, Object resutls) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> applyBlockStatus(button, fromId, c, activity));
    }

    private void onBlockClicked(Button button, String fromId, ChatRoomController manager, View v) {
        // Being in fromId's member list is shown as "unblock", so this branch sends
        // BlockRequest.block with false. The other branch calls fetchRoomMembers for the user.
        if (RoomDataManager.isMember(fromId,
                user[0])) {
            BlockRequest.block(getActivity(), fromId,
                    user[0], false, (c, results) -> onBlockStatusResult(button, fromId, c, results));
        } else {
            manager.fetchRoomMembers((c, results) -> onBlockStatusResult(button, fromId, c, results), user[0]);
        }
        // The button is hidden at once so it cannot be tapped again while a request is pending;
        // applyBlockStatus shows it again.
        button.setVisibility(View.GONE);
    }

    /**
     * updateFrom is not used; any member-change event re-reads the block state.
     */
    void onBlockStateChanged(Button button, String userId, String updateFrom) {
        updateBlockBtnView(button,
                RoomDataManager.isMember(userId,
                        user[0]));
    }


    private void loadData() {
        // Issued once from onCreate; the result goes through onProfileLoaded into mProfile.
        RoomInfoRequest.loadRoomInfo(getContext(), (error, data) -> onProfileLoaded(error, data), user[0]);
    }


    public static void showDialog(FragmentManager fragmentManager, UserInfo2 userInfo) {
        // A null user or empty id opens nothing.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }
        // A null or empty crown URL is stored as "", so user[4] is never null.
        String avatar = RoomDataManager.getCrownUrl(userInfo);
        showDialog(fragmentManager, new String[]{
                userInfo.getUserId(),
                userInfo.getAvatar(),
                userInfo.getName(),
                String.valueOf(userInfo.getGender()),
                !TextUtils.isEmpty(avatar) ? avatar : ""
        });
    }

    private static void showDialog(FragmentManager fragmentManager, String[] user) {
        // Showing after state is saved would commit a fragment transaction too late and throw, so
        // the request is dropped instead.
        if (fragmentManager.isStateSaved()) {
            return;
        }
        UserProfileDialog dlg = new UserProfileDialog();
        Bundle args = new Bundle();
        args.putStringArray(KEY_USER, user);
        dlg.setArguments(args);
        dlg.show(fragmentManager, "UserProfileDialog");
    }

    /**
     * true means the user is in the member list and the button offers unblock. The button is
     * always made visible.
     */
    private void updateBlockBtnView(Button button, boolean blocked) {
        button.setText(blocked ? live.alohanow.chatroom.R.string.ch_unblock_in_room
                : live.alohanow.chatroom.R.string.ch_block_in_room);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come only from showDialog. Loading starts here, before any view exists;
        // LiveData keeps the result until the observer in onViewCreated starts.
        user = getArguments().getStringArray(KEY_USER);
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(live.alohanow.chatroom.R.layout.dialog_chatroom_user_profile, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume, when the dialog window exists: full screen width, height fitted to
        // content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the window background transparent so only the layout's own background shows.
        getDialog().getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        view.findViewById(live.alohanow.chatroom.R.id.iv_close).setOnClickListener(this::onCloseClicked);

        ((TextView) view.findViewById(live.alohanow.chatroom.R.id.tv_name)).setText(user[2]);
        ImageView ivAvatar = view.findViewById(live.alohanow.chatroom.R.id.iv_avatar);
        ((RequestBuilder<?>) Glide.with(this).
                load(RoomDataManager.buildAvatarUrl(Integer.parseInt(user[3]),
                        user[0], user[1]
                )).circleCrop()).into(ivAvatar);
        String avatar = user[4];
        // The crown view is left unloaded when user[4] is "".
        if (!TextUtils.isEmpty(avatar)) {
            CustomSVGAView2 ivCrown = view.findViewById(live.alohanow.chatroom.R.id.iv_crown);
            Glide.with(this).load(avatar).into(ivCrown);
        }
        TextView tvExp = view.findViewById(live.alohanow.chatroom.R.id.tv_exp);
        TextView tvGold = view.findViewById(live.alohanow.chatroom.R.id.tv_gold);
        TextView hisRoom = view.findViewById(live.alohanow.chatroom.R.id.tv_his_room);
        View roomInfo = view.findViewById(live.alohanow.chatroom.R.id.room_info);
        ImageView ivFlag = view.findViewById(live.alohanow.chatroom.R.id.iv);
        TextView tvName = view.findViewById(live.alohanow.chatroom.R.id.tv_room_name);
        // Bound to the view lifecycle, so updates stop when the view is destroyed, and the last
        // value is delivered again when it is recreated.
        mProfile.observe(getViewLifecycleOwner(),
                data -> bindProfile(tvExp, tvGold,
                        roomInfo, tvName, hisRoom, view, ivFlag, data)
        );
        view.findViewById(live.alohanow.chatroom.R.id.room_info).setOnClickListener(v -> onEnterRoomClicked(v));
        ChatRoomController manager = ChatRoomController.getInstance(getContext(), false);
        Button button = view.findViewById(live.alohanow.chatroom.R.id.bt_block);
        String fromId = manager.getCurrentUserId();
        // Block controls are wired only when the viewer is an admin or owns fromId, and the target
        // is not an admin.
        if ((manager.isAdmin(RoomDataManager.currentIconKey) || TextUtils.equals(fromId, RoomDataManager.currentIconKey))
                && !manager.isAdmin(user[0])) {
            String toId = user[0];
            // The viewer or fromId as target gets no block action; the button keeps its layout
            // state.
            if (TextUtils.equals(RoomDataManager.currentIconKey, toId)
                    || TextUtils.equals(fromId, user[0])) {
            } else {
                button.setOnClickListener(v -> onBlockClicked(button, fromId, manager, v));
                // With no cached member list, one is fetched. The button stays as laid out until a
                // member-change event or a click result redraws it.
                if (RoomDataManager.getMembers(fromId) == null) {
                    RoomDataManager.fetchMembers(getActivity(), fromId,
                            false, UserProfileDialog::onIgnoredResultInternal);
                } else {
                    updateBlockBtnView(button,
                            RoomDataManager.isMember(fromId, user[0]));
                }
                RoomDataManager.getMemberChangeEvents()
                        .observe(getViewLifecycleOwner(), updateFrom -> onBlockStateChanged(button, fromId, updateFrom));
            }
        }
        Button btView = view.findViewById(live.alohanow.chatroom.R.id.bt_view);
        // The view-profile button appears only for ids that pass isIconUserId.
        if (RoomDataManager.isIconUserId(user[0])) {
            btView.setVisibility(View.VISIBLE);
            btView.setOnClickListener(this::onViewProfileClicked);
        }
        // Viewing yourself shows gift history; anyone else can be reported.
        if (TextUtils.equals(RoomDataManager.currentIconKey, user[0])) {
            View vi = view.findViewById(live.alohanow.chatroom.R.id.bt_gift_history);
            vi.setVisibility(View.VISIBLE);
            vi.setOnClickListener(this::onGiftHistoryClicked);
        } else {
            View vi = view.findViewById(live.alohanow.chatroom.R.id.bt_report);
            vi.setVisibility(View.VISIBLE);
            vi.setOnClickListener(this::openReportDialog);
        }
    }
}
