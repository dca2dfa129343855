/*
 * Shows the user's friend list from a Cursor whose column 0 holds user ids and column 2 a time in
 * milliseconds, looking each profile up through ChatManager. Rows bind through ChatRowBinder;
 * stale or missing profiles register dataListener, whose success result posts a full refresh on
 * the UI thread. A long press flips between normal and selection mode, which swaps the floating
 * button for the edit bar. A row's remove button opens a confirmation dialog whose yes action
 * removes the friend on AccountSession.executor.
 */
package app.social.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import common.customview.CustomAlertBuilderNew;
import common.customview.MyViewHolder;
import common.customview.RoundDrawable;

import app.adapter.BlockItemHolder;
import adapters.ClickTarget;
import callback.ProfileCallback;
import callback.UpdateCallback;
import app.billing.AppUtils;
import app.callbacks2.ChatRowBinder;
import app.effect.ActionRunnable;
import app.effect.AvatarCache;
import app.effect.UserProfile;
import app.theme.ThemeHelper;

import java.util.concurrent.ExecutorService;

import live.alohanow.MainActivity;
import live.alohanow.MainPageController;
import live.alohanow.R;

// 好友列表适配器，长按可切换选择模式
public final class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnLongClickListener, View.OnClickListener, ClickTarget {
    /**
     * Null or closed means an empty list; getItemCount drops a closed cursor and swapCursor
     * replaces it.
     */
    protected Cursor cursor;
    private final MainActivity activity;
    private final MainPageController mainCallback;
    private final View.OnClickListener clickListener;
    private final LayoutInflater inflater;
    /**
     * 0 is normal mode and 1 is selection mode. setEditMode and onLongClick switch between them.
     */
    private int selectionMode = 0;

    // 内部类，用于刷新整个列表
    final class DataRefreshListener implements ProfileCallback {
        public final FriendListAdapter adapter;

        DataRefreshListener(FriendListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onResult(int resultCode, UserProfile user) {
            // Only success (0) triggers a refresh, posted through runOnUiThread because
            // notifyDataSetChanged has to run on the UI thread.
            if (resultCode == 0) {
                MainActivity activity = FriendListAdapter.getActivity(this.adapter);
                activity.runOnUiThread(new ListRefreshRunnable(this));
            }
        }

    }

    final class UpdateRefreshListener implements UpdateCallback {
        public final FriendListAdapter adapter;

        UpdateRefreshListener(FriendListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onUpdate(int resultCode, Object result) {
            // Same success-only pattern as above, for the callback that ChatRowBinder receives at
            // bind time.
            if (resultCode == 0) {
                MainActivity activity = FriendListAdapter.getActivity(this.adapter);
                activity.runOnUiThread(new ObserverRefreshRunnable(this));
            }
        }

    }

    /**
     * Created once per adapter and shared by every row, so all registrations and binds call back
     * into this same adapter.
     */
    private ProfileCallback dataListener = new DataRefreshListener(this);
    private UpdateCallback updateListener = new UpdateRefreshListener(this);

    public FriendListAdapter(MainActivity activity, MainPageController controller,
            View.OnClickListener clickListener) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.clickListener = clickListener;
        this.mainCallback = controller;
    }

    /**
     * Maps a result code to UI: 0 refreshes the list, 19235 and 103 show their string toasts, and
     * any other code shows "ERROR:" plus the code, e.g. "ERROR:7".
     */
    public static void onResult(FriendListAdapter adapter, int resultCode) {
        if (resultCode == 0) {
            adapter.notifyDataSetChanged();
        } else {
            MainActivity activity = adapter.activity;
            if (resultCode == 19235) {
                AppUtils.showShortToast(R.string.error_network_not_available, activity);
            } else if (resultCode == 103) {
                AppUtils.showShortToast(R.string.error_not_connected, activity);
            } else {
                AppUtils.showShortToast(activity, "ERROR:" + resultCode);
            }
        }
    }

    // 从好友列表中删除好友
    public static void removeFriend(FriendListAdapter adapter, AlertDialog dialog, String friendId) {
        // The dialog closes before the removal is queued; the ActionRunnable runs on
        // AccountSession.executor and reports to a FriendRemoveCallback for this adapter.
        dialog.dismiss();
        ChatManager contactManager = ChatManager.getInstance();
        FriendRemoveCallback callback = new FriendRemoveCallback(adapter);
        AccountSession.executor.execute(new ActionRunnable(contactManager, adapter.activity, callback, friendId));
    }

    public static void postUpdate(FriendListAdapter adapter, int resultCode) {
        MainActivity activity = adapter.activity;
        // Hands the result code to a ScrollPostRunnable, with 2 as its second argument, on the UI
        // thread.
        ScrollPostRunnable task = new ScrollPostRunnable(resultCode, 2, adapter);
        activity.runOnUiThread(task);
    }

    // 空实现
    public final void onReset() {
    }

    // 静态 getter，返回外部类的 activity
    static MainActivity getActivity(FriendListAdapter adapter) {
        return adapter.activity;
    }

    /**
     * extra is not used. Mode 0 calls toggleEditBar(3, false) and shows the floating button; any
     * other value calls toggleEditBar(3, true) and hides it. Every row then rebinds with the new
     * mode.
     */
    @Override
    public final void setEditMode(int newMode, int extra) {
        this.selectionMode = newMode;
        FloatingActionButton fab = this.activity.findViewById(R.id.fab);
        if (newMode == 0) {
            this.mainCallback.toggleEditBar(3, false);
            fab.show();
        } else {
            this.mainCallback.toggleEditBar(3, true);
            fab.hide();
        }
        this.notifyDataSetChanged();
    }

    public final void onFinish() {
    }

    public final void onPrepare() {
    }

    @Override
    public int getItemCount() {
        Cursor c = this.cursor;
        // A closed cursor is dropped here so later calls also report zero without touching it.
        if (c != null && c.isClosed()) {
            this.cursor = null;
        }
        c = this.cursor;
        return c == null ? 0 : c.getCount();
    }

    public final UserProfile getItem(int position) {
        // Moves the shared cursor, so position must be below getItemCount.
        cursor.moveToPosition(position);
        String userId = String.valueOf(cursor.getLong(0));
        ChatManager instance = ChatManager.getInstance();
        MainActivity activity = this.activity;
        return instance.findUser(activity, userId);
    }

    public void swapCursor(Cursor cursor) {
        // Passing the current cursor does nothing; the previous cursor is not closed here, so
        // closing it stays with the caller.
        if (cursor == this.cursor)
            return;
        this.cursor = cursor;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getEditMode() {
        return this.selectionMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlockItemHolder bh = (BlockItemHolder) ((MyViewHolder) holder).vh;
        Cursor cursor = this.cursor;
        cursor.moveToPosition(position);
        String userId = String.valueOf(cursor.getLong(0));
        ChatManager instance = ChatManager.getInstance();
        MainActivity activity = this.activity;
        UserProfile profile = instance.findUser(activity, userId);
        // A row needs a fresh profile when it is missing, a system account, or older than
        // 87,400,000 ms; e.g. a timestamp 25 hours old gives 90,000,000 > 87,400,000 and
        // registers.
        long timestamp = cursor.getLong(2);
        // 如果缓存数据中缺少联系人，或者缓存超过约24小时，
        // 则请求刷新联系人数据
        if (System.currentTimeMillis() - timestamp > 87400000L
                || profile == null
                || profile.isSystemAccount()) {
            // Registration happens on every bind that qualifies; dataListener then refreshes the
            // whole list once the profile comes back with result 0.
            ChatManager.getInstance().registerListener(
                    this.activity, userId, this.dataListener);
        }
        UpdateCallback listener = this.updateListener;

        // 将联系人信息应用到 viewholder
        if (profile != null) {
            ChatRowBinder.bindChatRow(activity, profile, bh, ChatRowBinder.MODE_NO_CURSOR, this.selectionMode,
                    listener);
        } else {
            // An unknown user still gets a row, bound from a temporary profile that carries only
            // the id and an empty name.
            profile = new UserProfile(userId, "", 1);
            ChatRowBinder.bindChatRow(activity, profile, bh, ChatRowBinder.MODE_NO_CURSOR, this.selectionMode,
                    listener);
        }
        // 选择模式下记录位置，供点击时使用
        if (this.selectionMode == 1) {
            // onClick reads this tag as the row position; it is set only while selection mode is
            // on.
            bh.removeButton.setTag(position);
        }
        return;
    }

    @Override
    public final void onClick(View v) {
        // The tag set in onBindViewHolder gives the row, and the cursor supplies that row's user
        // id.
        int position = ((Integer) v.getTag()).intValue();
        this.cursor.moveToPosition(position);
        String userId = String.valueOf(this.cursor.getLong(0));
        ChatManager instance = ChatManager.getInstance();
        MainActivity actInst = this.activity;
        UserProfile profile = instance.findUser(actInst, userId);
        String name = profile == null ? "" : profile.getDisplayNameOrFallback(actInst);

        CustomAlertBuilderNew builder = new CustomAlertBuilderNew(actInst, 1)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        String photoId = profile == null ? null : profile.userId;
        ExecutorService executorService = AccountSession.executor;
        // A cached avatar becomes the round top icon; with no profile or no cached bitmap the
        // default request icon is used.
        Bitmap bmp = photoId == null ? null : AvatarCache.getBitmap(photoId);
        if (bmp == null) {
            builder = builder.setTopIcon(R.drawable.img_add_request_big);
        } else {
            builder = builder.setTopIcon(new RoundDrawable(actInst, bmp));
        }
        AlertDialog dialog = builder.setTitle(R.string.ctx_remove_from_friend_list).setMessage(
                actInst.getString(R.string.ctx_remove_from_friend_list_ask, name)).show();
        // The listeners are attached after show() because both need the AlertDialog it returns:
        // yes removes the friend, cancel only dismisses.
        builder.setOnActionListener(R.string.yes, new FriendRemoveConfirmListener(this, dialog, userId));
        builder.setOnActionCancelListener(R.string.cancel, new DismissDialogListener(0, dialog));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.sub_select_child, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        ViewGroup container = (ViewGroup) view;
        BlockItemHolder bh = ChatRowBinder.createRowHolder(container, true);
        // The remove button routes to this adapter's onClick, which opens the removal dialog.
        bh.removeButton.setOnClickListener(this);
        holder.vh = bh;
        view.setBackgroundResource(R.drawable.bkg_lv_selected);
        ThemeHelper.tintView(view);
        // A row click goes to the injected handler, and a long press toggles selection mode. The
        // inner removeButton opens the removal dialog.
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        Vibrator onLongClickListener = (Vibrator) this.activity
                .getSystemService("vibrator");
        // Pattern {100, 80} with repeat -1 waits 100 ms, then vibrates 80 ms once.
        onLongClickListener.vibrate(new long[] { 100L, 80L }, -1);
        if (this.selectionMode == 0) {
            this.setEditMode(1, 0);
        } else {
            this.setEditMode(0, 0);
        }
        this.notifyDataSetChanged();
        // Returning true consumes the press, so the row's click listener does not also fire.
        return true;
    }

}
