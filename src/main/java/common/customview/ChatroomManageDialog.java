/*
 * Shows a profile card for the room currently held in ChatRoomController's LiveData and decides
 * what the viewer may change. When the room id equals RoomDataManager.currentIconKey, or the
 * controller reports admin rights, the name, status, announcement and avatar become tappable
 * editors. The block-list, theme and password buttons are also shown, although admins lose theme
 * and password. Other viewers get read-only text, and for some rooms a button that looks up the
 * room owner. Most actions hand off to the activity or another dialog and then close this one.
 * Asynchronous results return through the static on... methods, which pass them to private
 * handlers that switch to the UI thread.
 */
package common.customview;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import app.region.RegionChecker;
import model.RoomInfo;
import model.RoomInfo2;
import model.UserInfo2;
import app.request.PasswordChangeTask;
import app.theme.ThemeHelper;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.BkgTemplateActivity;
import com.dorraro.voice.ChatRoomController;
import com.dorraro.voice.RoomEffectPreviewActivity;
import com.velbetro.sayhi.points.VipDialog;

import app.chatroom.ImageLoadUtil;
import app.chatroom.RoomDataManager;

import java.util.ArrayList;

import live.alohanow.R;

public class ChatroomManageDialog extends DialogFragment
{

    private BaseChatRoomActivity mContext;
    /**
     * A snapshot of the LiveData value taken in onViewCreated; it must be non-null when the dialog
     * opens, because its fields are read without a check.
     */
    private RoomInfo2 mRoomProfile;

    public static void showDialog(FragmentActivity a) {
        new ChatroomManageDialog().show(a.getSupportFragmentManager(), "chMDlg");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(live.alohanow.chatroom.R.layout.dialog_chatroom_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = (BaseChatRoomActivity) getActivity();
        ChatRoomController crm = ChatRoomController.getInstance(getActivity(), false);
        mRoomProfile = ChatRoomController.getInstance(getActivity(), false).getRoomLiveData().getValue();

        // A fragment result under "up_result" on the parent manager closes this dialog; the
        // listener is tied to the view lifecycle, so it is removed with the view.
        getParentFragmentManager().setFragmentResultListener(
                "up_result", getViewLifecycleOwner(), (key, result) -> handleUpResult(key, result));
        // The width is the screen width less 20 dp converted to pixels, and the height wraps the
        // content.
        getDialog().getWindow().setLayout(AppUtils.getScreenWidth(mContext) - AppUtils.dpToPx(mContext, 20), ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView tvName = view.findViewById(live.alohanow.chatroom.R.id.tv_name);
        tvName.setText(mRoomProfile.name);

        final TextView tvStatus = view.findViewById(live.alohanow.chatroom.R.id.tv_status);
        // If the welcome string resource cannot be found, a literal English fallback is shown
        // instead.
        try {
            tvStatus.setText(TextUtils.isEmpty(mRoomProfile.status)
                    ? mContext.getString(live.alohanow.chatroom.R.string.welcome_everyone) : mRoomProfile.status);
        } catch (Resources.NotFoundException e) {
            tvStatus.setText("Welcome everyone!");
        }

        final TextView tvAnnouncement = view.findViewById(live.alohanow.chatroom.R.id.tv_announcement);
        if (!TextUtils.isEmpty(mRoomProfile.announcement)) {
            tvAnnouncement.setText(mRoomProfile.announcement);
        }
        ImageView ivAvatar = view.findViewById(live.alohanow.chatroom.R.id.iv_avatar);
        ImageLoadUtil.loadAvatar(mContext, mRoomProfile.roomId, mRoomProfile.avatar, ivAvatar);

        TextView tvCategory = view.findViewById(live.alohanow.chatroom.R.id.tv_room_level);
        tvCategory.setText(RoomInfo.getLevelText(mContext,
                mRoomProfile.level, RoomDataManager.isUpperCasePrefixed(mRoomProfile.roomId)));
        ImageView ivFlag = view.findViewById(live.alohanow.chatroom.R.id.iv_room_country);

        // The flag image is loaded only when a country is set; otherwise the image view keeps its
        // layout default.
        if (mRoomProfile.country != null) {
            ImageLoadUtil.loadFlag(mContext, ivFlag, mRoomProfile.country);
        }
        view.findViewById(live.alohanow.chatroom.R.id.iv_close).setOnClickListener(v -> dismissDialog(v));

        // Edit mode is chosen for the owner, meaning the room id equals currentIconKey, or for a
        // user the controller reports as admin.
        if (TextUtils.equals(mRoomProfile.roomId, RoomDataManager.currentIconKey)
                || crm.isAdmin(RoomDataManager.currentIconKey)) {
            view.findViewById(live.alohanow.chatroom.R.id.iv_edit).setVisibility(View.VISIBLE);

            ivAvatar.setOnClickListener(v -> changeAvatar(v));
            // View.setForeground exists only from API 23, so older devices get no highlight on the
            // avatar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ivAvatar.setForeground(ThemeHelper.getDrawableById(mContext,
                        live.alohanow.chatroom.R.drawable.ch_bkg_lv_selected));
            }

            tvName.setOnClickListener(v -> editName(v));
            tvStatus.setOnClickListener(v -> editStatus(v));
            tvAnnouncement.setOnClickListener(v -> editAnnouncement(v));

            // Admins keep the name, status, announcement and avatar editors and the block list,
            // but theme and password are hidden.
            if (crm.isAdmin(RoomDataManager.currentIconKey)) {
                view.findViewById(live.alohanow.chatroom.R.id.bt_set_theme).setVisibility(View.GONE);
                view.findViewById(live.alohanow.chatroom.R.id.bt_set_password).setVisibility(View.GONE);
            }
            view.findViewById(live.alohanow.chatroom.R.id.bt_block_list).setOnClickListener(v -> showBlockList(v));
            view.findViewById(live.alohanow.chatroom.R.id.bt_set_theme).setOnClickListener(v -> showThemeOptions(v));
            view.findViewById(live.alohanow.chatroom.R.id.bt_set_password).setOnClickListener(v -> startPasswordSet(v));
        } else {
            // Both read-only branches clear the edit icons and hide an empty announcement;
            // prefixed rooms hide all three buttons, while other rooms turn the block-list button
            // into a room-owner lookup.
            if (RoomDataManager.isUpperCasePrefixed(mRoomProfile.roomId)) {
                tvName.setCompoundDrawables(null, null, null, null);
                tvStatus.setCompoundDrawables(null, null, null, null);
                tvAnnouncement.setCompoundDrawables(null, null, null, null);
                if (TextUtils.isEmpty(mRoomProfile.announcement)) {
                    view.findViewById(live.alohanow.chatroom.R.id.tv_room_announcement).setVisibility(View.GONE);
                    tvAnnouncement.setVisibility(View.GONE);
                }
                view.findViewById(live.alohanow.chatroom.R.id.bt_block_list).setVisibility(View.GONE);
                view.findViewById(live.alohanow.chatroom.R.id.bt_set_theme).setVisibility(View.GONE);
                view.findViewById(live.alohanow.chatroom.R.id.bt_set_password).setVisibility(View.GONE);
            } else {
                tvName.setCompoundDrawables(null, null, null, null);
                tvStatus.setCompoundDrawables(null, null, null, null);
                tvAnnouncement.setCompoundDrawables(null, null, null, null);
                if (TextUtils.isEmpty(mRoomProfile.announcement)) {
                    view.findViewById(live.alohanow.chatroom.R.id.tv_room_announcement).setVisibility(View.GONE);
                    tvAnnouncement.setVisibility(View.GONE);
                }
                final Button btBlock = view.findViewById(live.alohanow.chatroom.R.id.bt_block_list);
                btBlock.setText(live.alohanow.chatroom.R.string.ch_view_room_owner);
                btBlock.setOnClickListener(v -> showMemberList(v));
                view.findViewById(live.alohanow.chatroom.R.id.bt_set_theme).setVisibility(View.GONE);
                view.findViewById(live.alohanow.chatroom.R.id.bt_set_password).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static forwarders like this one let listener objects outside the class reach a given
     * dialog's private handlers.
     */
    public static void onUserProfileLoaded(ChatroomManageDialog dlg, ArrayList<String> uids, int errorCode, Object result) {
        dlg.handleUserProfileLoaded(uids, errorCode, result);
    }

    private void showUserProfile(UserInfo2 ui) {
        UserProfileDialog.showDialog(mContext.getSupportFragmentManager(), ui);
    }

    /**
     * Handles a successful list result by looking up the first requested uid in RoomDataManager
     * and showing that profile on the UI thread; a missing profile or any error is ignored
     * silently.
     */
    private void handleUserProfileLoaded(ArrayList<String> uids, int errorCode, Object result) {
        if (errorCode == 0 && result instanceof ArrayList) {
            final UserInfo2 profile = RoomDataManager.getUser(uids.get(0));
            if (profile != null) {
                mContext.runOnUiThread(() -> showUserProfile(profile));
            }
        }
    }

    /**
     * Asks RoomDataManager for the user whose id equals the room id, with a
     * ChatDialogUpdateListener in mode 1 to receive the loaded users.
     */
    private void showMemberList(View v) {
        ArrayList<String> uids = new ArrayList<>();
        uids.add(mRoomProfile.roomId);
        RoomDataManager.loadUsers(uids, new ChatDialogUpdateListener(this, uids, 1));
    }

    private void showBlockList(View v) {
        BlockUserListDialog.showDialog(mContext, mRoomProfile.roomId);
        dismiss();
    }

    public static void onBlockListClicked(ChatroomManageDialog dlg, View view) {
        dlg.showBlockList(view);
    }

    public static void onMemberListClicked(ChatroomManageDialog dlg, View view) {
        dlg.showMemberList(view);
    }


    /**
     * Each edit action asks the activity to open ChatRoomEditDialog in the matching mode, then
     * closes this card.
     */
    private void editAnnouncement(View v) {
        mContext.showEditTitleDialog(ChatRoomEditDialog.TYPE_ANNOUNCE);
        dismiss();
    }

    private void editStatus(View v) {
        mContext.showEditTitleDialog(ChatRoomEditDialog.TYPE_STATUS);
        dismiss();
    }

    private void editName(View v) {
        mContext.showEditTitleDialog(ChatRoomEditDialog.TYPE_NAME);
        dismiss();
    }

    private void changeAvatar(View v) {
        if (RegionChecker.isRestrictedRegion(getContext())) {
            // no image is picked in this case
            RoomDataManager.getSessionProvider();
            getActivity();
        } else {
            // Launches the activity's content picker for any image type and closes this card.
            mContext.pickerLauncher.launch("image/*");
            dismiss();
        }
    }

    /**
     * Without reward support, the card closes and a VIP toast and VIP dialog are shown instead of
     * the password prompt.
     */
    private void startPasswordSet(View v) {
        if (!RoomDataManager.getSessionProvider().isRewardSupported()) {
            dismiss();
            AppUtils.showShortToast(R.string.vip_only, mContext);
            RoomDataManager.getSessionProvider();
            VipDialog.showVipDialog(mContext.getSupportFragmentManager());
            return;
        }
        final String hint = mContext.getString(R.string.group_news_remove);
        // The prompt starts empty, and its answer goes to handlePasswordInput; this card closes
        // right away while the prompt stays open.
        AlertUtil.showInputDialog(
                mContext,
                mContext.getString(R.string.set_password),
                "",
                true,
                hint,
                (which, data) -> handlePasswordInput(which, data));

        dismiss();
    }

    public static void onPasswordSetResult(ChatroomManageDialog dlg, boolean isSet, int errorCode, Object result) {
        dlg.runPasswordSetResult(isSet, errorCode, result);
    }

    private void runPasswordSetResult(boolean isSet, int errorCode, Object result) {
        mContext.runOnUiThread(() -> handlePasswordSetResult(errorCode, isSet));
    }

    /**
     * On success a toast reports whether the password was set or disabled, and the controller's
     * locked state for the room is updated to match; any error shows a send-failed toast.
     */
    private void handlePasswordSetResult(int error, boolean isSet) {
        if (error == 0) {
            AppUtils.showShortToast(
                    isSet ? live.alohanow.chatroom.R.string.password_set
                            : live.alohanow.chatroom.R.string.password_disabled, mContext);
            mContext.getRoomController().setRoomLocked(mRoomProfile.roomId, isSet);

        } else {
            AppUtils.showShortToast(R.string.send_failed, mContext);
        }
    }

    private void handlePasswordInput(int which, Object data) {
        // Only the button codes 0 and -2 lead to a request; any other code drops the input.
        if (which == 0 || which == -2) {
            final String input = (String) data;
            String hash = input;
            final boolean isSet;
            // A non-empty password is sent as its md5Hex result with isSet true; for example,
            // "1234" is sent as its hash and later reported as set. Empty input is sent unchanged
            // with isSet false.
            if (!TextUtils.isEmpty(input)) {
                hash = AppUtils.md5Hex(input);
                isSet = true;
            } else {
                isSet = false;
            }
            ChatroomManageUpdateListener listener = new ChatroomManageUpdateListener(this, isSet);
            // When offline, no task runs and the listener is handed code 19235 directly.
            if (AppUtils.isNetworkConnected(mContext)) {
                ServerUrls.workerPool.execute(new PasswordChangeTask(mRoomProfile.roomId, hash, listener));
            } else {
                // no network
                listener.onUpdate(19235, null);
            }
        }
    }

    public static void onPasswordClicked(ChatroomManageDialog dlg, View v) {
        dlg.startPasswordSet(v);
    }

    public static void onPasswordInput(ChatroomManageDialog dlg, int which, Object data) {
        dlg.handlePasswordInput(which, data);
    }

    public static void onAnnouncementMenuClicked(ChatroomManageDialog dlg, View v) {
        dlg.editAnnouncement(v);
    }

    public static void onStatusMenuClicked(ChatroomManageDialog dlg, View v) {
        dlg.editStatus(v);
    }

    public static void onNameMenuClicked(ChatroomManageDialog dlg, View v) {
        dlg.editName(v);
    }

    public static void onAvatarClicked(ChatroomManageDialog dlg, View v) {
        dlg.changeAvatar(v);
    }

    /**
     * Passes the snapshot's background to BkgTemplateActivity under "live.aha.dt" only when it is
     * non-empty, then closes both this card and the theme alert.
     */
    private void openBackgroundPicker(AlertDialog dlg, View v) {
        final String dir = mRoomProfile.background;
        Intent intent = new Intent(mContext, BkgTemplateActivity.class);
        if (!TextUtils.isEmpty(dir)) {
            intent.putExtra("live.aha.dt", dir);
        }
        mContext.editLauncher.launch(intent);
        dismiss();
        dlg.dismiss();
    }

    private void openEffectPreview(AlertDialog dlg, View v) {
        // Reads the live room value again rather than the snapshot; if it is null, a toast is
        // shown and no activity starts, but the theme alert is closed either way.
        RoomInfo2 ri = mContext.getRoomController().getRoomLiveData().getValue();
        if (ri != null) {
            final String dir = ri.background;
            Intent intent = new Intent(mContext, RoomEffectPreviewActivity.class);
            if (!TextUtils.isEmpty(dir)) {
                intent.putExtra("live.aha.dt", dir);
            }
            mContext.editLauncher.launch(intent);
            dismiss();
        } else {
            AppUtils.showShortToast(R.string.error_try_later, mContext);
        }
        dlg.dismiss();
    }

    /**
     * Shows a message alert first, then wires two actions to it: static theme through
     * RoomItemClickListener in mode 2 and dynamic theme through BonusItemClickListener in mode 1.
     * Both get the alert so they can close it, and this card closes while the alert stays open.
     */
    private void showThemeOptions(View v) {
        RoomAlertBuilder builder = new RoomAlertBuilder(mContext);
        final AlertDialog dlg = builder.setMessage(live.alohanow.chatroom.R.string.ch_choose_theme).show();
        builder.setOnActionListener(live.alohanow.chatroom.R.string.ch_static_theme, new RoomItemClickListener(2, this, dlg))
                .setOnActionCancelListener(live.alohanow.chatroom.R.string.ch_dynamic_theme,
                        live.alohanow.chatroom.R.drawable.ch_bt_red, new BonusItemClickListener(1, this, dlg));
        dismiss();
    }

    public static void onThemeClicked(ChatroomManageDialog dlg, View v) {
        dlg.showThemeOptions(v);
    }

    public static void onEffectClicked(ChatroomManageDialog dlg, AlertDialog d, View v) {
        dlg.openEffectPreview(d, v);
    }

    public static void onBackgroundClicked(ChatroomManageDialog dlg, AlertDialog d, View v) {
        dlg.openBackgroundPicker(d, v);
    }


    // Dismiss dialog
    private void dismissDialog(View v) {
        dismiss();
    }

    public static void onDismissClicked(ChatroomManageDialog dlg, View v) {
        dlg.dismissDialog(v);
    }

    private void handleUpResult(String key, Bundle b) {
        // The key check keeps other results that might reach this handler from closing the card.
        if (TextUtils.equals("up_result", key)) {
            dismiss();
        }
    }

    public static void onUpResult(ChatroomManageDialog dlg, String key, Bundle b) {
        dlg.handleUpResult(key, b);
    }

}
