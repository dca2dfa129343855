/*
 * Shows an edit dialog for a chat room's name, status or announcement, chosen by the type passed
 * to showDialog. showDialog stores the current values, type and room id as fragment arguments.
 * onViewCreated reads them back, hides the fields the type does not use, fills in the rest, and
 * sends the action button to performAction. performAction queues a request on
 * ServerUrls.workerPool, or reports a failure code to the listener when offline, and then
 * dismisses at once. Results come back later through the static on...Result methods, which pass
 * them to private handlers that update shared room data.
 */
package common.customview;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import model.RoomInfo2;
import app.request.ProfileUpdateTask;
import app.request.RequestRunnable;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.ChatRoomController;

import app.chatroom.ChatRoomRunnable;
import app.chatroom.RoomDataManager;

import live.alohanow.R;

public class ChatRoomEditDialog extends DialogFragment
{

    /**
     * TYPE_TOTAL shows name and status, TYPE_NAME hides status, TYPE_STATUS hides name, and
     * TYPE_ANNOUNCE reuses the name field for announcement text and hides status.
     */
    public final static int TYPE_TOTAL = 1;
    public final static int TYPE_NAME = 2;
    public final static int TYPE_STATUS = 3;
    public final static int TYPE_ANNOUNCE = 4;

    /**
     * Argument bundle keys; the values travel through setArguments, so a recreated fragment can
     * still read them in onViewCreated.
     */
    private static final String KEY_DATA = "d";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ROOM = "room";

    private BaseChatRoomActivity mActivity;
    private int type;
    private String mRoomId;
    /**
     * Index 0 holds the current name, 1 the status and 2 the announcement; indices 0 and 1 are
     * always read, so the array needs at least two entries, and three for TYPE_ANNOUNCE.
     */
    private String[] mData;

    public static void showDialog(final FragmentActivity c,
                                  final String[] data,
                                  final String roomId,
                                  final int type) {
        final ChatRoomEditDialog d = new ChatRoomEditDialog();
        Bundle b = new Bundle();
        b.putStringArray(KEY_DATA, data);
        b.putInt(KEY_TYPE, type);
        b.putString(KEY_ROOM, roomId);
        d.setArguments(b);
        d.show(c.getSupportFragmentManager(), "room_edit");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new Dialog(getActivity(), R.style.Theme_AppCompat_DayNight_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(live.alohanow.chatroom.R.layout.dialog_chatroom_edit, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        this.getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog; only the close button or the
        // action button dismisses it.
        setCancelable(false);

        final Bundle b = getArguments();
        mData = b.getStringArray(KEY_DATA);
        type = b.getInt(KEY_TYPE);
        mRoomId = b.getString(KEY_ROOM);
        // The host must be a BaseChatRoomActivity, or this cast throws ClassCastException.
        mActivity = (BaseChatRoomActivity) getActivity();
        v.findViewById(live.alohanow.chatroom.R.id.btn_close).setOnClickListener(vv -> closeDialog(vv));

        final EditText etName = v.findViewById(live.alohanow.chatroom.R.id.et_title);
        if (type == TYPE_STATUS) {
            v.findViewById(live.alohanow.chatroom.R.id.tv_name).setVisibility(View.GONE);
            etName.setVisibility(View.GONE);
        }

        // An empty or null stored name falls back to the default room-name string, formatted with
        // RoomDataManager.chatRoomId.
        if (!TextUtils.isEmpty(mData[0])) {
            etName.setText(mData[0]);
        } else {
            etName.setText(mActivity.getString(live.alohanow.chatroom.R.string.ch_room_name_default,
                    RoomDataManager.chatRoomId));
        }

        final EditText etStatus = v.findViewById(live.alohanow.chatroom.R.id.et_status);
        if (type == TYPE_NAME || type == TYPE_ANNOUNCE) {
            v.findViewById(live.alohanow.chatroom.R.id.tv_status).setVisibility(View.GONE);
            etStatus.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mData[1])) {
            etStatus.setText(mData[1]);
        }
        // In announcement mode the name field is relabelled and capped at 100 characters and 6
        // lines, and a counter shows the current length; for example, an announcement "Hello"
        // starts the counter at "5/100".
        if (type == TYPE_ANNOUNCE) {
            etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            ((TextView) v.findViewById(live.alohanow.chatroom.R.id.tv_name))
                    .setText(live.alohanow.chatroom.R.string.ch_room_announcement);
            etName.setText(TextUtils.isEmpty(mData[2]) ? "" : mData[2]);
            etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            etName.setMaxLines(6);
            final TextView tvCount = v.findViewById(live.alohanow.chatroom.R.id.tv_count);
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(TextUtils.isEmpty(mData[2]) ? "0/100" : (mData[2].length() + "/100"));
            // The counter is refreshed after every edit from the field's current length.
            etName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    tvCount.setText(s.length() + "/100");
                }
            });
        }
        // The action button gets both fields, even hidden ones, so performAction can read
        // whichever the type needs.
        v.findViewById(live.alohanow.chatroom.R.id.bt_action).setOnClickListener(vv -> performAction(etName, etStatus, vv));
    }

    void closeDialog(View v) {
        dismiss();
    }

    /** Action button of the dialog; also reached through app.reward.ActionClickListener. */
    public static void onActionClicked(ChatRoomEditDialog dialog, EditText etName, EditText etStatus, View v) {
        dialog.performAction(etName, etStatus, v);
    }

    /**
     * Announcements always send an "announce" request with the typed text; every other type sends
     * only when something changed.
     */
    private void performAction(EditText etName, EditText etStatus, View v) {
        final String name = etName.getText().toString();
        if (type == ChatRoomEditDialog.TYPE_ANNOUNCE) {
            ChatDialogUpdateListener listener = new ChatDialogUpdateListener(this, name, 0);
            if (AppUtils.isNetworkConnected(mActivity)) {
                ServerUrls.workerPool.execute(new RequestRunnable(mRoomId, "announce", name,
                        listener, 1));
            } else {
                // no network
                listener.onUpdate(19235, null);
            }
            // The dialog closes without waiting for the server, so results are handled later on
            // mActivity.
            dismiss();
            return;
        }
        String status = etStatus.getText().toString();
        // When the stored status was empty and the field holds the default welcome text, the
        // status is reset to the stored value, so an untouched default does not count as a change.
        if ((type == TYPE_TOTAL) && status.equals(getString(live.alohanow.chatroom.R.string.welcome_everyone))
                && TextUtils.isEmpty(mData[1])) {
            status = mData[1];
        }
        // With the name and status both unchanged, no ProfileUpdateTask is queued and the dialog
        // just closes.
        if (!TextUtils.equals(mData[0], name)
                || !TextUtils.equals(mData[1], status)) {
            BlockUserUpdateListener listener = new BlockUserUpdateListener(1, this, name);
            if (AppUtils.isNetworkConnected(mActivity)) {
                ServerUrls.workerPool.execute(new ProfileUpdateTask(mRoomId, name, null, status, listener));
            } else {
                // no network
                listener.onUpdate(19235, null);
            }
        }
        dismiss();
    }

    public static void onNameUpdateResult(ChatRoomEditDialog dialog, final String name, int errorCode, Object result) {
        dialog.handleNameUpdate(name, errorCode, result);
    }

    private void handleNameUpdate(String name, int errorCode, Object result) {
        // Results may arrive off the main thread, so the update is posted to the UI thread.
        mActivity.runOnUiThread(() -> updateRoomAnnouncement(errorCode, name));
    }

    /**
     * Only on error code 0, the announcement field of the room object in the controller's LiveData
     * is changed in place, and only if that room's id matches this dialog's room.
     */
    private void updateRoomAnnouncement(int errorCode, String data) {
        if (errorCode == 0) {
            final RoomInfo2 ri = ChatRoomController.getInstance(mActivity, false).getRoomLiveData().getValue();
            if (ri != null && TextUtils.equals(mRoomId, ri.roomId)) {
                ri.announcement = data;
            }
        }
    }

    public static void onAnnouncementResult(ChatRoomEditDialog dlg, String data, int errorCode, Object result) {
        dlg.handleAnnouncement(data, errorCode, result);
    }

    public static void onRoomInfoResult(ChatRoomEditDialog dlg, int errorCode, String result) {
        dlg.handleRoomInfo(errorCode, result);
    }

    private void handleRoomInfo(int errorCode, String result) {
        // On success the result is stored as RoomDataManager.roomLanguage only when this dialog's
        // room is RoomDataManager.currentIconKey; any error shows a "try later" toast.
        if (errorCode == 0) {
            if (TextUtils.equals(mRoomId, RoomDataManager.currentIconKey)) {
                RoomDataManager.roomLanguage = result;
            }
        } else {
            AppUtils.showShortToast(R.string.error_try_later, mActivity);
        }
    }

    private void handleAnnouncement(String data, int errorCode, Object result) {
        // Handing off to a ChatRoomRunnable in mode 2 on the UI thread, carrying this dialog, the
        // error code and the announcement text.
        mActivity.runOnUiThread(new ChatRoomRunnable(this, errorCode, 2, data));
    }
}
