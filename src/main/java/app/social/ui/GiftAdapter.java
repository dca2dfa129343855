/*
 * Lists sendable gifts with their prices and, on a tap, checks the user's points and sends the
 * chosen gift. The gift list is static, built once from the gift_keys string array and shared by
 * every adapter; each icon loads through refreshListener, whose success posts a full refresh. A
 * tap reads the row position from the view tag, stops with a points dialog or toast when points
 * fall short, otherwise writes a pending note (mode 0 only) and runs a RequestTask on
 * AccountSession.executor. Its GiftPurchaseListener posts the outcome to
 * GiftPurchaseResultRunnable on the UI thread, which closes progressDialog.
 */
package app.social.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.request.RequestSession;
import com.melrabex.chatroulette.request.RequestTask;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;

import core.ActivityHost;
import callback.UpdateCallback;
import app.billing.AppUtils;
import app.dialog2.Dialogs;
import app.dialog2.NotEnoughPointsDialog;
import app.effect.GiftIcon;

import java.util.ArrayList;

import live.alohanow.R;

// 礼物列表的适配器，负责显示可选礼物并在被点击后处理购买流程
public final class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Shared across instances and never rebuilt, so its icons are built with the activity of the
     * first adapter created.
     */
    private static ArrayList gifts;
    // 聊天会话 ID
    private String chatId;
    private final Activity activity;
    /**
     * Cancelled here when points fall short; otherwise dismissed or cancelled by
     * GiftPurchaseResultRunnable once a result arrives.
     */
    private Dialog progressDialog;
    private final LayoutInflater inflater;
    /**
     * Mode 0 also stores the gift as a local note in the chat; the value is embedded in the gift
     * message.
     */
    private final int mode;

    // 刷新回调，在 UI 线程刷新礼物列表
    final class GiftRefreshListener implements UpdateCallback {
        public final GiftAdapter adapter;

        GiftRefreshListener(GiftAdapter adapter) {
            this.adapter = adapter;
        }

        // 数据更新后的回调，更新列表视图
        @Override
        public final void onUpdate(int result, Object payload) {
            // Icon loads report through this; only result 0 refreshes, and the refresh is posted
            // to the UI thread.
            if (result == 0) {
                Activity activity = GiftAdapter.getActivity(this.adapter);
                activity.runOnUiThread(new AdapterRefreshTask(this));
            }
        }

    }

    // 发送礼物的结果回调，在 UI 线程处理结果
    final class GiftPurchaseListener implements UpdateCallback {
        public final GiftAdapter adapter;
        public final GiftIcon gift;

        GiftPurchaseListener(GiftAdapter adapter, GiftIcon gift) {
            this.adapter = adapter;
            this.gift = gift;
        }

        @Override
        public final void onUpdate(int result, Object payload) {
            // Every result, success or not, goes to the UI thread together with the gift that was
            // tapped.
            Activity activity = GiftAdapter.getActivity(this.adapter);
            activity.runOnUiThread(new GiftPurchaseResultRunnable(this, result, this.gift));
        }

    }

    private final UpdateCallback refreshListener = new GiftRefreshListener(this);
    // 构造函数：初始化所有礼物的图标和标签，并保存聊天 ID 和模式
    public GiftAdapter(Activity activity, AlertDialog progressDialog, String chatId, int mode) {
        this.activity = activity;
        this.mode = mode;
        this.inflater = activity.getLayoutInflater();
        this.progressDialog = progressDialog;
        // 如果还没有加载过礼物列表，则创建图标并保存在内存中
        if (gifts == null) {
            gifts = new ArrayList();
            // 礼物键只加载一次
            if (GiftIcon.giftNames == null) {
                GiftIcon.giftNames = activity.getResources()
                        .getStringArray(R.array.gift_keys);
            }
            String[] giftNames = GiftIcon.giftNames;
            int length = giftNames.length;
            int index = 0;
            // Each key becomes an icon file name with the g-st_ prefix, e.g. key "rose" gives
            // "g-st_rose"; list order follows the string array.
            for (index = 0; index < length; ++index) {
                String name = giftNames[index];
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("g-st_");
                stringBuilder.append(name);
                String iconFileName = stringBuilder.toString();
                GiftIcon icon = new GiftIcon(activity, iconFileName);
                // 将礼物图标加入列表
                gifts.add(icon);
            }
        }
        this.chatId = chatId;
    }

    // 获取关联的 Activity
    static Activity getActivity(GiftAdapter adapter) {
        return adapter.activity;
    }

    // 获取当前的对话框
    static Dialog getDialog(GiftAdapter adapter) {
        return adapter.progressDialog;
    }


    // 返回礼物数量
    @Override
    public int getItemCount() {
        return gifts.size();
    }

    // 绑定视图：设置图标和价格标签
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GiftViewHolder vh = (GiftViewHolder) holder;
        GiftIcon icon = (GiftIcon) this.gifts.get(position);
        ViewGroup container = vh.container;
        UpdateCallback listener = this.refreshListener;
        // The icon loads into the row container and reports to refreshListener, which redraws the
        // whole list on success.
        icon.loadIcon(this.activity, container, listener);
        // onClick reads this tag back as the gift index.
        vh.itemView.setTag(position);

        Activity activity = this.activity;
        String priceStr = String.valueOf(GiftIcon.getPrice(activity, icon.getFileName()));
        vh.label.setText(priceStr);
    }


    // 礼物被点击时触发购买流程，包含积分检查、UI 结果回调与网络请求
    @Override
    public final void onClick(View v) {
        int position = ((Integer) v.getTag()).intValue();
        GiftIcon icon = (GiftIcon) this.gifts.get(position);

        ChatManager instance = ChatManager.instance;
        int points = AccountSession.getPoints();
        String fileName = icon.getFileName();
        Activity activity = this.activity;
        int price = GiftIcon.getPrice(activity, fileName);

        // Equal points are enough: 50 points against price 80 cancels, 80 against 80 proceeds. A
        // ChatActivity host gets the not-enough-points dialog, an ActivityHost a toast plus the
        // buy-points dialog, and any other host only sees the progress dialog cancelled.
        if (points < price) {
            // 积分不足时取消对话框
            progressDialog.cancel();

            if (activity instanceof ChatActivity) {
                NotEnoughPointsDialog dialog = new NotEnoughPointsDialog(activity);
                dialog.show();
            } else if (activity instanceof ActivityHost) {
                AppUtils.showShortToast(R.string.title_not_enough_points, activity);
                ActivityHost host = (ActivityHost) activity;
                Dialogs.showBuyPoints(activity, host.getController().getPointsConfig());
            }
            return;
        }

        // 用户有足够的积分，继续发送礼物请求
        ChatManager.getInstance();
        Activity currentActivity = this.activity;
        String latestChatId = this.chatId;
        String giftFileName = icon.getFileName();
        int currentMode = this.mode;
        GiftPurchaseListener listener = new GiftPurchaseListener(this, icon);
        // 礼物消息格式：g://<模式><礼物名>~<价格>
        String message = "g://" + currentMode + giftFileName + "~" + GiftIcon.getPrice(currentActivity, giftFileName);
        long time;
        if (currentMode == 0) {
            ContentResolver contentResolver = currentActivity.getContentResolver();
            // Both branches compute the same server-adjusted time, so the note and the request
            // carry one timestamp.
            time = System.currentTimeMillis() - RequestSession.sTSOffset;
            // The note is inserted only if absent, with status 5.
            ChatHelper.insertNoteIfAbsent(contentResolver, latestChatId, message, (short) 5, time);
        } else {
            time = System.currentTimeMillis() - RequestSession.sTSOffset;
        }
        // With no connection nothing is sent, and in mode 0 the note just written is set to status
        // 4; the listener goes to checkConnectivity instead of a RequestTask.
        if (!RequestSession.checkConnectivity(currentActivity, listener)) {
            if (currentMode == 0) {
                ChatHelper.setMyselfStatus(currentActivity.getContentResolver(), latestChatId, (short) 4, time);
            }
        } else {
            // The request runs off the UI thread and reports through the GiftPurchaseListener.
            AccountSession.executor.execute(
                    new RequestTask(currentActivity, latestChatId, giftFileName, currentMode, time, listener));
        }
    }
    // 创建 ViewHolder：设置容器、标签并注册点击监听

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.sub_gift_view, parent, false);
        GiftViewHolder holder = new GiftViewHolder(view);
        holder.container = (ViewGroup) view;
        holder.label = (TextView) view.findViewById(android.R.id.text1);
        // The whole item is clickable and routes to onClick above.
        view.setOnClickListener(this);
        return holder;
    }
    // 礼物项的 ViewHolder
    final class GiftViewHolder extends RecyclerView.ViewHolder {
        ViewGroup container;
        TextView label;
        public GiftViewHolder(View view) {
            super(view);
        }
    }

}
