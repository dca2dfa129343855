/*
 * Shows one conversation with a single peer and lets the user send text, stickers, photos and
 * gifts to them. onCreate works out who the peer is from the launch intent's extras or from a chat
 * link, then adds a ChatFragment that builds the views and writes them back into this activity's
 * fields (list, input box, panel, refresh layout). The fragment's ChatViewModel keeps a
 * ChatHistoryLoader cursor keyed on the peer, and a ChatReceiver registered between onStart and
 * onStop reacts to new-message, error, profile and sticker broadcasts. Profile changes from
 * broadcasts, fetch callbacks and activity results all funnel into applyChatUser, which updates
 * the shared chatUser and refreshes the title, avatar and adapter. Because the fragment assigns
 * recyclerView, inputText, chatBar and adapter, most activity methods assume the fragment's view
 * already exists.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks2.ChatRowBinder;
import app.callbacks2.GiftInputPanel;
import app.chatutil.ChatActivityHandler;
import app.chatutil.ChatCallback;
import app.chatutil.ChatCallbackWithUser;
import app.chatutil.ChatCancelListener;
import app.chatutil.ChatRunnableCallback;
import app.chatutil.ChatTaskHandler;
import app.chatutil.ChatUpdateListener;
import app.chatutil.ChoiceClickListener;
import app.chatutil.ClickActionHandler;
import app.chatutil.ClickDispatcher;
import app.chatutil.ConfirmClickListener;
import app.chatutil.DismissDialogClickListener;
import app.chatutil.FinishClickListener;
import app.chatutil.HideViewRunnable;
import app.chatutil.MessageTextUtils;
import app.chatutil.NotificationHelper;
import app.chatutil.SessionPrefs;
import app.chatutil.ServerUrls;
import app.ui.ChatAdapterProvider;
import callback.TextListener;
import com.velbetro.sayhi.lifecycle.CursorSource;
import app.dialog2.MessageDetailsDialog;
import app.dialog2.MessageDialog;
import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.billing.PermissionManager;
import app.callbacks.ClickActionListener;
import app.effect.AvatarCache;
import app.effect.UserProfile;
import provider.BlockContract;
import provider.ChatContract;
import app.social.ui.ChatAdapter;
import app.social.ui.GiftAdapter;
import app.db.ExecutionTask;
import app.theme.ThemeHelper;

import com.melrabex.chatroulette.request.InputContentListener;
import com.renlevik.view.arcmenu.ArcMenuFlat;
import com.velbetro.sayhi.receiver.ShortcutReceiver;

import common.customview.CustomAlertBuilderNew;
import common.customview.CustomAlertBuilderRecyclerView;
import common.customview.MyEditText;
import common.customview.RevealColorView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import live.alohanow.MainActivity;
import live.alohanow.MainPageController;
import live.alohanow.R;
import live.alohanow.Tracking;

/**
 * Activity which displays a conversation to the user, receiving messages as they
 * come in and allowing the user to send new messages.
 */
public class ChatActivity extends SwipeActionBarActivity implements View.OnClickListener, ChatAdapterProvider, TextListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so the 500 ms throttle in sendMessage applies across every ChatActivity instance in
     * the process; it starts at 0, so the first send always passes the check.
     */
    private static long lastSendTime;
    /**
     * Singleton used here for sendRequest and releaseResources; other methods also fetch it again
     * through ChatManager.getInstance().
     */
    protected final ChatManager manager=ChatManager.getInstance();

    /**
     * Set only when the activity is opened with a dt extra that also carries an int dt3 extra,
     * otherwise 0. It is passed to ChatHelper.openHistory and becomes the view-model key when the
     * peer id is empty.
     */
    private int initialCount;

    /**
     * Assigned by ChatFragment.onCreateView; onRefresh fades it in once the adapter holds at least
     * 300 items.
     */
    protected View historyButton;
    /**
     * Looked up in onCreateOptionsMenu; onOptionsItemSelected flips its checked state and stores
     * it in the rxs preferences.
     */
    private MenuItem translationItem;
    /**
     * Milliseconds (10 seconds) before the notification hint bar hides itself through the
     * NotifyHintAction that checkNotifyHint posts.
     */
    private static final long NOTIFY_HINT_TIMEOUT = 10000;

    /**
     * Kept from onCreateOptionsMenu so updateHotlistMenu can change item visibility later; it is
     * null until the menu has been created.
     */
    protected Menu optionsMenu;

    ///////////////////////////////////
    /// BROADCAST RECEIVER
    ///////////////////////////////////
    boolean resumed=true;
    /**
     * Built once in the constructor; onStart registers it with messageReceiver and onStop
     * unregisters the receiver.
     */
    private final IntentFilter intentFilter;

    /**
     * Assigned by ChatFragment.onCreateView. onStart and onStop toggle its visibility, so both
     * rely on the fragment view having been created first.
     */
    protected RecyclerView recyclerView;
    /**
     * Swipe-to-refresh wrapper around the list; onRefresh clears its spinner right away because no
     * loading happens there.
     */
    protected SwipeRefreshLayout refreshLayout;

    ///////////////////////////////////
    /// ACTIVITY
    ///////////////////////////////////

    protected MyEditText inputText;
    /**
     * Captured in onCreate and read by the fragment through getLaunchIntent to pick up a prefilled
     * aha.txt extra.
     */
    private Intent launchIntent;
    /**
     * Null until the last step of onCreate. onRequestPermissionsResult checks it for null before
     * delegating, while onMediaSelected and the message dialog use it directly.
     */
    private PermissionManager permissionHelper;
    /**
     * The peer of this conversation. When the user is not found locally, onCreate builds a
     * placeholder profile and fills it in later through applyChatUser.
     */
    public UserProfile chatUser;
    /**
     * Created in ChatFragment.onActivityCreated, so it is null before that; applyChatUser and
     * onDestroy check for null.
     */
    protected ChatAdapter adapter;
    /**
     * Only builds the broadcast filter. Views and the peer profile are set up later, in onCreate
     * and by the fragment.
     */
    public ChatActivity() {
        Handler h=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    updateTitle();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        permissionHelper =null;
        IntentFilter intentFilter = new IntentFilter();
        // These four actions must match the branches in ChatReceiver.onReceive; any other action
        // never reaches the receiver.
        intentFilter.addAction("live.aha.emsg");
        intentFilter.addAction("live.aha.nmsg");
        intentFilter.addAction("bdy.up");
        intentFilter.addAction("aha.animadded");

        this.intentFilter = intentFilter;
    }

    /**
     * One receiver instance, so the same object is passed to registration in onStart and to
     * unregisterReceiver in onStop.
     */
    private final BroadcastReceiver messageReceiver = new ChatReceiver();

    /**
     * Receives the in-app message, error, profile and sticker broadcasts for this screen.
     */
    final class ChatReceiver extends BroadcastReceiver {
        final ChatActivity activity = ChatActivity.this;

        /**
         * Dispatches on the action string and returns after each branch. Any exception, such as a
         * null action or a view that is not built yet, is printed and swallowed.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if(action.equals("live.aha.nmsg")){
                    manager.releaseResources();
                    // A new message is reported as an item appended at the current end. When the
                    // dt2 extra names this peer, a DelayedTask is also queued on the session
                    // executor.
                    adapter.notifyItemInserted(adapter.getItemCount());
                    final String talker = intent.getStringExtra("live.aha.dt2");
                    if (talker != null && talker.equals(chatUser.userId) && adapter != null) {
                        AccountSession.executor.execute(new DelayedTask(this, 0));
                    }
                    return;
                }
                if (action.equals("live.aha.emsg")) {
                    // ret defaults to -1 when the extra is missing. That matches none of the codes
                    // below, so it falls through to the generic toast, which shows only while
                    // resumed.
                    final int ret = intent.getIntExtra("live.aha.dt", -1);
                    // 192 and 122 each show their own short toast and keep the chat open, whether
                    // or not the screen is resumed.
                    if (ret == 192) {

                        AppUtils.showShortToast(R.string.error_action_too_fast, ChatActivity.this);
                        return;
                    }
                    if (ret == 122) {

                        AppUtils.showShortToast(R.string.error_daily_limit_reached, ChatActivity.this);

                        return;
                    }
                    // 407 shows the dt2 text as a long toast and closes the chat; 404 opens the
                    // store page and then closes it.
                    if(ret==407){
                        AppUtils.showLongToast(ChatActivity.this,intent.getStringExtra("live.aha.dt2"));
                        ChatActivity.this.finish();
                        return;
                    }
                    if (ret==404) {
                        AppUtils.showShortToast(R.string.please_update_to_latest_version, ChatActivity.this);
                        ChatHelper.openMarketPage(ChatActivity.this);
                        ChatActivity.this.finish();
                        return;
                    }
                    // 204 returns silently, even in the foreground.
                    if(ret==204){
                        //do nothing
                        return;
                    }

                    // The remaining codes surface only while the screen is in the foreground,
                    // because onPause clears resumed. The toast shows the dt2 text, or "error"
                    // when that extra is null.
                    if (!resumed) {
                        return;
                    }
                    String extra = intent.getStringExtra("live.aha.dt2");
                    if (extra != null) {
                        AppUtils.showLongToast(ChatActivity.this, extra);
                    } else {
                        AppUtils.showLongToast(ChatActivity.this, "error");
                    }
                    return;
                }
                // Applied only when the parcelled user has this peer's id, so profile updates
                // about other users leave this screen unchanged.
                if (action.equals("bdy.up")) {
                    final UserProfile user = intent.getParcelableExtra("live.aha.dt");
                    if (user != null && user.userId.equals(chatUser.userId)) {

                        refreshFromBroadcast(ChatActivity.this, user);
                    }
                    return;
                }
                // Inserts the saved icon name into the input through the panel helper, so chatBar
                // must already have been built by the fragment.
                if(action.equals("aha.animadded")){
                    String savedStr=intent.getStringExtra("live.aha.dt");
                    chatBar.inputHelper.insertIcon(savedStr);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no try/catch, unlike the onUser helpers below; a failure here is caught by
     * ChatReceiver's handler instead.
     */
    static void refreshFromBroadcast(ChatActivity activity, final UserProfile user) {

        activity.applyChatUser(user);
    }

    /**
     * This and the similar static helpers below let outside callbacks that hold the activity push
     * a loaded profile into it. Each wraps applyChatUser in a catch-all, so an exception from the
     * views is only logged.
     */
    public static void onUserLoaded(ChatActivity activity, UserProfile user) {
        try {
            activity.applyChatUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing false means a missing local avatar file shows the default image without sending
     * another server request.
     */
    public static void reloadAvatar(ChatActivity activity) {
        try {
            activity.loadAvatar(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same catch-all wrapper around applyChatUser as onUserLoaded.
     */
    public static void onUserFetched(ChatActivity activity, UserProfile user) {
        try {
            activity.applyChatUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onUserReceived(ChatActivity activity, UserProfile user) {
        try {
            activity.applyChatUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onUserUpdated(ChatActivity activity, UserProfile user) {
        try {
            activity.applyChatUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Catch-all wrapper so callers outside the activity can show the 300-point prompt.
     */
    public static void showPointsDialogSafely(ChatActivity activity) {
        try {
            activity.showPointsDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the image from the result intent through AppUtils.saveAvatarFromIntent. Only a
     * non-null result is sent as a photo, and a failed send is only logged.
     */
    public static void onIntentResult(ChatActivity activity, Intent intent) {
        String text = AppUtils.saveAvatarFromIntent(activity, intent);
        if (text != null) {
            try {
                AccountSession.getInstance(activity).sendPhoto(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // choice 0 takes a photo with the camera, any other picks from the gallery
    public static void onMediaSelected(ChatActivity activity, int choice) {
        if (choice == 0) {
            // Request code 105 with CameraPermissionCallback routes the permission answer back
            // through permissionHelper, which must already be set, since onCreate assigns it last.
            activity.permissionHelper.requestPermission("android.permission.CAMERA", 105,
                    new CameraPermissionCallback(activity));
        } else {
            ChatHelper.pickImage(activity);
        }
    }


    /**
     * The columns ChatHistoryLoader.getProjection returns for every history query.
     */
    public static final String[] HISTORY_PROJECTION = {"_id", "note", "myself", "created", "tm"};


    ////////////////////////////////////////
    ///MENU
    ///////////////////////////////////////

    public final void updateHotlistMenu() {
       // The add-to-hotlist item is visible only while no chat summary exists for this peer, and
       // block is always shown. optionsMenu must be set, so this has to run after
       // onCreateOptionsMenu.
       if(ChatHelper.hasChatSummary(this, chatUser.userId)){
            optionsMenu.findItem(R.id.menu_chat_add_to_hotlist).setVisible(false);
        }else{
            optionsMenu.findItem(R.id.menu_chat_add_to_hotlist).setVisible(true);
        }
        optionsMenu.findItem(R.id.menu_chat_block).setVisible(true);
    }
    ////////////////////////////////////////
    ///POINTS DIALOG
    ///////////////////////////////////////


    private void showPointsDialog() {

        ChatManager.getInstance();
        // Starting the chat costs 300 points. For example, a balance of 299 makes enoughPoints
        // false, so only the buy-points action is offered.
        final boolean enoughPoints= (AccountSession.getPoints()>=300);

        CustomAlertBuilderNew b=new CustomAlertBuilderNew(this,1).setTopIcon(R.drawable.img_points_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg,R.drawable.alert_dialog_banner_img);

        // The message combines the explanation, the 300-point cost and the current balance into
        // one string, with a newline after the first part.
        StringBuilder builder= new StringBuilder();
        builder.append(getString(R.string.reduce_points_chat_from_history_message)).append("\n");
        builder.append(getString(R.string.points_will_be_used, String.valueOf(300))).append(" ");
        builder.append(getString(R.string.you_have_points_now, String.valueOf(AccountSession.getPoints())));

        // The action listeners are attached after show, so each ConfirmClickListener can be given
        // the dialog instance that is already on screen. Cancelling goes to ChatCancelListener.
        AlertDialog dialog=b.setTitle(R.string.reduce_points_title).
                setCancelable(true).setOnCancelListener(new ChatCancelListener(this))
                .setMessage(builder.toString()).show();
        if(enoughPoints){
            b.setOnActionListener(R.string.start_new, new ConfirmClickListener(this, true, dialog));
            // Only the enough-points case gets a second button, wired to FinishClickListener.
            b.setOnActionCancelListener(R.string.cancel, new FinishClickListener(this));
        }else{
            //not enough points: offer to buy some
            b.setOnActionListener(R.string.buy_points, new ConfirmClickListener(this, false, dialog));
        }
    }

    protected final void sendMessage(String message, boolean checkChar) {
        message = message.trim();
        if (message.length() > 0) {
            if(checkChar){
                if(message.startsWith("W://") || message.startsWith("o://")){
                    AppUtils.showLongToast(this, "Invalid Character");
                    inputText.setText("");
                   return;
                }
            }
            final long now=System.currentTimeMillis();
            // Example: with lastSendTime at 10,000, a send at 10,400 is refused and leaves the
            // timestamp unchanged, while a send at 10,500 goes through and becomes the new
            // timestamp.
            if(now-lastSendTime<500){
                AppUtils.showShortToast(R.string.error_action_too_fast, this);
                return;
            }
            lastSendTime=now;

            // The flag comes from MessageTextUtils.hasUnsentMessage over the adapter's current
            // cursor and is passed to sendRequest unchanged; the adapter must already exist.
            final boolean aloha=MessageTextUtils.hasUnsentMessage(adapter.getCursor());
            if(translationItem.isChecked()){
                UserProfile c=chatUser;
            }
            final String toUser=chatUser.userId;
            // No callback is passed here, unlike onSendText.
            manager.sendRequest(this, toUser, message, aloha,null);
            inputText.setText("");
            // Only one of the two is closed, and an open panel takes priority over the keyboard.
            if (SessionPrefs.isActive()) {
                if (chatBar.inputHelper.isPanelVisible()) {
                    chatBar.inputHelper.hidePanel();
                } else {
                    AppUtils.hideKeyboard(this, inputText);
                }
            }

        }
    }

    /**
     * Forwards the text to the input panel's gift display; it is ignored when the fragment has not
     * built chatBar yet.
     */
    public final void insertText(String text) {
       if(chatBar!=null){
           chatBar.showGift(text);
       }
    }

    /**
     * Returns null before the fragment's onActivityCreated has created the adapter.
     */
    @Override
    public final ChatAdapter getChatAdapter() {
        return adapter;
    }

    /**
     * Stickers and GIFs picked in the smiley panel are sent like a typed message.
     */
    @Override
    public final void onBubbleText(String text) {
        onSendText(text);
    }

    /**
     * Sends the text as it is, skipping the trim, the prefix check and the 500 ms throttle that
     * sendMessage applies. It passes a ChatSendCallback that holds the message.
     */
    public final void onSendText(String message) {
        final boolean aloha=MessageTextUtils.hasUnsentMessage(adapter.getCursor());
        final String toUser=chatUser.userId;
        ChatSendCallback c=new ChatSendCallback(this, message);
        manager.sendRequest(this, toUser, message, aloha,c);
    }

    /**
     * Pull-to-refresh loads nothing. At 300 or more items it fades in the history button, but only
     * if the button is not already visible; the spinner is always cleared. With 250 items, only
     * the spinner stops.
     */
    @Override
    public final void onRefresh() {

        if(adapter.getItemCount()>=300 && historyButton.getVisibility()!= View.VISIBLE) {
            historyButton.setVisibility(View.VISIBLE);
            Animation anim= AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
            historyButton.startAnimation(anim);
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Created by ChatFragment.onCreateView. Its inputHelper owns the panel that onClick,
     * onKeyDown, sendMessage and the receiver toggle or fill.
     */
    protected GiftInputPanel chatBar;

    /**
     * Branches on the request code. Each known code acts only on its own result codes, and any
     * unlisted code is forwarded to ChatHelper's SDK instance. Exceptions, for example from a null
     * intent, are printed.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // A successful 1231 result is handed, with the intent, to ExecutionTask with 6 on a
            // new thread, keeping that work off the main thread.
            if (requestCode == 1231) {
                if(resultCode!=RESULT_OK){
                    return;
                }
                Thread t=new Thread(new ExecutionTask(6,this,intent));
                t.start();
            } else if (requestCode == 155) {
                // On success the peer is read again from the store and applied. Result code 1
                // closes the chat, and any other result does nothing.
                if (resultCode == RESULT_OK) {
                    final UserProfile user = ChatManager.findUser(this, chatUser.userId);
                    if (null != user) {
                        this.chatUser=user;
                        applyChatUser(user);
                    }

                } else if (resultCode == 1) {
                    finish();
                }

            } else if (requestCode == 1232) {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    // The message id comes from the dt extra, with -1 as the default when it is
                    // absent, and is deleted for this peer.
                    long id = bundle.getLong("live.aha.dt", -1);
                    ChatHelper.deleteMessage(getContentResolver(), chatUser.userId, id);
                }
            } else if (requestCode == 994) {
                if (resultCode == RESULT_OK) {
                    chatBar.inputHelper.getClass();
                }
            } else if (requestCode == 1514) {
                if (resultCode == RESULT_OK) {
                    // The returned icon name is inserted into the input box.
                    String iconName = intent.getStringExtra("live.aha.dt");
                    chatBar.inputHelper.insertIcon(iconName);
                }
            }else{
                ChatHelper.getSdkInstance(this).onActivityResult(requestCode, resultCode, intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public final void onClick(View v) {
        // Handles the panel toggle, send, history and header views; ids not listed here do
        // nothing.
        int id=v.getId();
        if(id==android.R.id.custom){
            chatBar.inputHelper.togglePanel();
        }else if (id==R.id.bt_video_or_send){
            String message = inputText.getText().toString();
            if (message.length() > 0) {
                // An empty box is ignored here; sendMessage then trims the text and applies the
                // prefix check and the throttle.
                sendMessage(message, true);
            }
        }else if(id==R.id.bt_view_history){
                ChatHelper.openHistory(this,chatUser,initialCount);
        }else if(id==R.id.layout_top){
            ActivityNavigator.openProfile(this, chatUser);
        }
    }

    /**
     * Resolves chatUser in one of three ways: a dt user-id extra, a chat link in the intent data,
     * or a full profile in the dt2 to dt6 extras. Unknown ids get a placeholder while the real
     * profile is fetched now if logged in, or queued until login. The fragment is added only when
     * none exists, because after recreation the FragmentManager restores it. Without a chat
     * summary or a block row for the peer, the 300-point prompt is shown or deferred.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        launchIntent=getIntent();
        if (launchIntent.hasExtra("live.aha.dt")) {
            final String id = launchIntent.getStringExtra("live.aha.dt");
            chatUser = ChatManager.findUser(this, id);
            if (launchIntent.hasExtra("live.aha.dt3")) {
                // initialCount stays 0 unless dt3 is present alongside dt.
                initialCount = launchIntent.getIntExtra("live.aha.dt3", 0);
            }
            if (chatUser != null) {
                final ChatManager conn = ChatManager.getInstance();
                chatUser = ChatManager.findUser(this, chatUser.userId);
            } else {
                // Placeholder profile with an empty name, gender 2 and last-seen set to now, so
                // the title can render until ChatActivityHandler or ChatCallback supplies the real
                // profile.
                chatUser = new UserProfile(id, "", 2);
                chatUser.setLastSeen(System.currentTimeMillis());
                if(AccountSession.isLoggedIn()){
                    final ChatManager conn = ChatManager.getInstance();
                    conn.queueRequest(this,new ChatActivityHandler(this),id);
                }else{
                    AccountSession.enqueue(new ChatCallback(this,id));
                }
            }


        } else {
            try {
                // On a first run the link is not handled: the main screen opens and this activity
                // finishes before any fragment is added.
                if (SessionPrefs.isFirstRun(this)) {
                    Intent newIntent = new Intent(this, MainActivity.class);
                    startActivity(newIntent);
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String id = null;
            try {
                final Uri data = launchIntent.getData();
                if (data != null && data.toString().length() > 0) {
                    String link = data.toString();
                    if (link.startsWith("aloha://chat/")) {
                        if (link.endsWith("/")) {
                            link = link.substring(0, link.length() - 1);
                        }
                        final int pos = link.lastIndexOf("/");
                        link = link.substring(pos + 1);
                        if (AppUtils.isNumeric(link)) {
                            id = link;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (id != null) {
                chatUser = ChatManager.findUser(this, id);
                if (chatUser == null) {
                    chatUser = new UserProfile(id, "", 2);
                    chatUser.setLastSeen(System.currentTimeMillis());
                    if(AccountSession.isLoggedIn()){
                        final ChatManager conn = ChatManager.getInstance();
                        conn.queueRequest(this,new ChatTaskHandler(this, 0), id);
                    }else{
                        AccountSession.enqueue(new ChatCallbackWithUser(this,id));
                    }
                }
            } else {
                // These are the same dt2 to dt6 extras the shortcut intent in
                // onOptionsItemSelected writes. A stored copy of the user wins; otherwise the
                // profile built from the extras is saved.
                final String userId = launchIntent.getStringExtra("live.aha.dt2");
                final String name = launchIntent.getStringExtra("live.aha.dt3");
                final int gender = launchIntent.getIntExtra("live.aha.dt4", 1);
                final long connectTime=launchIntent.getLongExtra("live.aha.dt5",0);
                chatUser =new UserProfile (userId, name, gender);
                chatUser.setFlags(connectTime);
                if(launchIntent.hasExtra("live.aha.dt6")){
                    chatUser.setAvatarFile(launchIntent.getStringExtra("live.aha.dt6"));
                }
                final UserProfile dbUser = ChatManager.findUser(this, userId);
                if (null == dbUser) {
                    ChatHelper.saveUser(getContentResolver(), chatUser);
                }else{
                    chatUser=dbUser;
                }
            }
        }
        FragmentManager fm = getSupportFragmentManager();

        // Adding the fragment only when none exists avoids a duplicate after a configuration
        // change.
        if (fm.findFragmentById(android.R.id.content) == null) {
            final ChatFragment fragment = new ChatFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, fragment);
            ft.commit();
        }
        // Clears any pending notification for this peer; onResume does the same every time the
        // screen returns.
        NotificationHelper.cancelNotification(this, chatUser.userId);

        try {
            if(!AccountSession.isLoggedIn()){
                Tracking.reportState(this,AccountSession.getInstance(this));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        final String toUser=chatUser.userId;
        // The prompt applies only to peers without a chat summary, and a row in the block table
        // for this id also skips it. A null cursor counts as no record, but a query that throws
        // leaves noRecord false, so no prompt is shown.
        if(!ChatHelper.hasChatSummary(this,toUser)){
            ContentResolver cr=getContentResolver();
            Cursor c=null;
            boolean noRecord=false;
            try{
                c=cr.query(BlockContract.CONTENT_URI,null,"_id=?",
                        new String[]{toUser},"_id ASC");
                noRecord=c==null||c.getCount()==0;
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(c!=null){
                    try{
                        c.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            if(noRecord){
                if(AccountSession.isLoggedIn()){
                    showPointsDialog();
                }else{
                    AccountSession.enqueue(new ChatRunnableCallback(this));
                }
            }
        }
        // Assigned last, so everything earlier in onCreate, including showPointsDialog, runs while
        // permissionHelper is still null.
        permissionHelper=new PermissionManager(this);
    }

    /**
     * Delegates to the two-argument version so both platform entry points share one switch.
     */
    @Override
    protected final Dialog onCreateDialog(final int id) {
        return onCreateDialog(id, null);
    }

    /**
     * Sets the notification item's check from the per-peer preference, keeps the menu and
     * translation item, and updates the hotlist items. The avatar is loaded here, with a server
     * request allowed, only when the header icon view exists.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat, menu);
        this.optionsMenu=menu;
        MenuItem item=menu.findItem(R.id.menu_chat_notification);
        if (SessionPrefs.isNotify(this,chatUser.userId)) {
            item.setChecked(true);
        } else {
            item.setChecked(false);
        }
        translationItem= menu.findItem(R.id.menu_chat_translation);
        updateHotlistMenu();
        if(findViewById(R.id.iv_icon)!=null){
           loadAvatar(true);
        }
        return true;
    }

    /**
     * Saves the unsent draft per peer with Tracking.setLabel before teardown; onCreateView reads
     * it back with Tracking.getLabel to refill the box.
     */
    @Override
    protected final void onDestroy() {
        try{
            Editable editable=inputText.getText();
            Tracking.setLabel(chatUser.userId,editable);
        }catch (Exception e){
            e.printStackTrace();
        }
       super.onDestroy();
       // The adapter is released only if the fragment ever created it.
       if(adapter!=null){
            adapter.release();
        }
    }

    /**
     * All keys are ignored while paused. The volume keys adjust the music stream and show the
     * system volume UI. Back first closes an open panel and otherwise falls through to the default
     * handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if(!resumed){
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            }
            case KeyEvent.KEYCODE_BACK: {
                if(chatBar.inputHelper.isPanelVisible()){
                    chatBar.inputHelper.togglePanel();
                    return true;
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same paused check as onKeyDown, so key-up events are also dropped while the screen is not
     * resumed.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if(!resumed){
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Avatar lookup order is: the cache by user id, the cache by file name, the local file in
     * ServerUrls.localDir, then the default image. The server is asked only if requestFromServer
     * is true and no local file exists.
     */
    private void loadAvatar(boolean requestFromServer){
        try {
            if(chatUser==null){
                return;
            }
            final String id = chatUser.userId;
            final String avaName = chatUser.avatarFile;
            Bitmap avaBitmap = AvatarCache.getBitmap(id);
            // The second lookup uses the avatar file name as the key, which is the key the disk
            // branch below stores decoded bitmaps under.
            if (avaBitmap == null && avaName!=null && avaName.length() > 0) {
                avaBitmap = AvatarCache.getBitmap(chatUser.avatarFile);
            }
            if (avaBitmap != null) {
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), avaBitmap);
                // A corner radius of half the larger side makes the drawable round; for example, a
                // 120x80 bitmap gets radius 60.
                dr.setCornerRadius(Math.max(avaBitmap.getWidth(), avaBitmap.getHeight()) / 2.0f);
                ((ImageView) findViewById(R.id.iv_icon)).setImageDrawable(dr);
            } else {

                if (avaName != null && avaName.length() > 0) {
                    final File localFile = new File(ServerUrls.localDir, avaName);
                    if (localFile.exists()) {
                        try {
                            final BufferedInputStream in = new BufferedInputStream(new FileInputStream(localFile));
                            Bitmap b;
                            try {
                                b = BitmapFactory.decodeStream(in);
                            } finally {
                                // The stream is closed even when decoding throws.
                                in.close();
                            }
                            // decodeStream returns null for an unreadable file; in that case the
                            // current image stays and nothing is cached.
                            if (b != null) {
                                AvatarCache.putBitmap(chatUser.avatarFile, b);
                                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), b);
                                dr.setCornerRadius(Math.max(b.getWidth(), b.getHeight()) / 2.0f);
                                ((ImageView) findViewById(R.id.iv_icon)).setImageDrawable(dr);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        ((ImageView) findViewById(R.id.iv_icon)).setImageResource(R.drawable.avatar_unknown_default);
                        // The default image is shown first, and the server is asked only when
                        // requestFromServer is true; ChatUpdateListener receives the answer.
                        if(requestFromServer){
                            final ChatManager conn=ChatManager.getInstance();
                            conn.requestAvatar(this,new ChatUpdateListener(this),avaName);
                        }
                    }

                }else{
                    ((ImageView) findViewById(R.id.iv_icon)).setImageResource(R.drawable.avatar_unknown_default);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item returns true; anything else goes to the superclass.
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this, false);
              return true;
        }
        if(id==R.id.menu_chat_add_to_hotlist){
            // A cached auth string for this peer, if present in AccountSession.stringCache, is
            // passed to addFriend, otherwise null.
            String auth = null;
            HashMap<String, String> map = AccountSession.stringCache;
            if (map.containsKey(chatUser.userId)) {
                auth = map.get(chatUser.userId);
            }
            final ChatManager conn = ChatManager.getInstance();
            conn.addFriend(ChatActivity.this, chatUser.userId,auth,false, false,new LogoutClickListener(this));
            return true;
        }
        if (id == R.id.menu_chat_end_chat) {
            ChatHelper.deleteChat(this, chatUser.userId);
            finish();
            return true;
        }if (id == R.id.menu_chat_create_shotcut) {
            final UserProfile user = chatUser;
            try {
                // Reserved ids and message-center users open ChatOfficialActivity; every other
                // peer opens this activity.
                Class<?> target = ChatOfficialActivity.class;
                if (!AppUtils.isReservedId(user.userId) && !user.isMessageCenter()) {
                    target = ChatActivity.class;
                }
                final String userId = user.userId;
                // The shortcut carries the same dt2 to dt6 extras that onCreate reads on its third
                // path, so a tap can rebuild the profile from the intent alone.
                Intent intent = new Intent(this, target);
                // NEW_TASK is needed because the launcher starts the intent from outside any task
                // of this app.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("live.aha.dt2", userId);
                intent.putExtra("live.aha.dt3", user.getDisplayName());
                intent.putExtra("live.aha.dt4", user.gender);
                intent.putExtra("live.aha.dt5", user.getAccountFlags());
                if (user.avatarFile != null) {
                    intent.putExtra("live.aha.dt6", user.avatarFile);
                }
                Bitmap bitmap = null;
                if (user.avatarFile != null && user.avatarFile.length() > 0) {
                    // The bitmap is taken from the cache by user id, and only when the user has a
                    // non-empty avatar file name.
                    bitmap = AvatarCache.getBitmap(userId);
                }
                // iconRes is 0 when a bitmap exists, and is then not used.
                final int iconRes = bitmap == null ? R.drawable.avatar_unknown_default : 0;
                if (Build.VERSION.SDK_INT < 26) {
                    // older launchers install shortcuts through a broadcast
                    Intent install = new Intent();
                    install.putExtra("android.intent.extra.shortcut.INTENT", intent);
                    install.putExtra("android.intent.extra.shortcut.NAME", user.getDisplayNameOrFallback(this));
                    if (bitmap != null) {
                        install.putExtra("android.intent.extra.shortcut.ICON", bitmap);
                    } else {
                        install.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                                Intent.ShortcutIconResource.fromContext(this, iconRes));
                    }
                    install.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    sendBroadcast(install);
                    AppUtils.showShortToast(R.string.shortcut_created, this);
                    return true;
                }
                // On API 26 and later the pin request is sent only if the launcher supports it,
                // with the ShortcutReceiver broadcast attached as the callback. Unsupported
                // launchers get no request, yet the item still returns true.
                ShortcutManager shortcutManager = (ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE);
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    // The shortcut id is the peer id, so pinning the same peer again reuses that
                    // id.
                    ShortcutInfo.Builder builder = new ShortcutInfo.Builder(this, userId);
                    if (bitmap != null) {
                        builder.setIcon(Icon.createWithAdaptiveBitmap(bitmap));
                    } else {
                        builder.setIcon(Icon.createWithResource(this, iconRes));
                    }
                    // ShortcutInfo rejects an intent without an action, hence MAIN is set here.
                    intent.setAction("android.intent.action.MAIN");
                    builder.setShortLabel(user.getDisplayNameOrFallback(this));
                    builder.setIntent(intent);
                    shortcutManager.requestPinShortcut(builder.build(),
                            PendingIntent.getBroadcast(this, 0,
                                    new Intent(this, ShortcutReceiver.class).setAction("shortcut_created"),
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                    .getIntentSender());
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (id == R.id.menu_chat_block) {
            ChatRowBinder.showBlockDialog(this, chatUser);
            return true;
        }
        if (id == R.id.action_video_chat) {
            CustomAlertBuilderNew b=new CustomAlertBuilderNew(this,1)
                    .setTopIcon(R.drawable.img_add_request_big)
                    .setBanner(R.drawable.alert_dialog_banner_bkg,R.drawable.alert_dialog_banner_img);
            // The dialog is shown before its buttons are wired, so the listeners can be given the
            // shown dialog instance; the audio branch below follows the same order.
            AlertDialog dialog=b.setTitle(R.string.video_chat).setCancelable(true)
                    .setMessage(getString(R.string.chat_start_confirm_video)).show();
            b.setOnActionListener(R.string.ok, new DismissDialogClickListener(this, dialog));
            b.setOnActionCancelListener(R.string.cancel,new ClickActionHandler(dialog,1));
            return true;

        }
        if (id == R.id.action_audio_chat) {
            CustomAlertBuilderNew b=new CustomAlertBuilderNew(this,1)
                    .setTopIcon(R.drawable.img_add_request_big)
                    .setBanner(R.drawable.alert_dialog_banner_bkg,R.drawable.alert_dialog_banner_img);
            AlertDialog dialog=b.setTitle(R.string.call_audio).setCancelable(true)
                    .setMessage(getString(R.string.chat_start_confirm_audio)).show();
            b.setOnActionListener(R.string.ok, new ClickDispatcher(0, this, dialog));
            b.setOnActionCancelListener(R.string.cancel,new ClickActionListener(dialog,2));
            return true;

        } else if (id == R.id.menu_chat_report) {
            // The current chat id is set before showDialog, and onCreateDialog sets it again when
            // it builds the report dialog.
            ChatHelper.setCurrentChatId(chatUser.userId);
            showDialog(1204);
            return true;
        }

        if (id == R.id.menu_chat_notification) {
            // Flips the check and stores the new value per peer through SessionPrefs.
            item.setChecked(!item.isChecked());
            SessionPrefs.setNotify(this,item.isChecked(), chatUser.userId);
            return true;
        }
        if(id==R.id.menu_chat_translation){
            item.setChecked(!item.isChecked());
            final String language = chatUser.getLanguage();
            final boolean checked = item.isChecked();
            // The key joins TlsN, the own user id and the peer's language, so the choice is shared
            // by every peer with that language.
            getSharedPreferences("rxs", MODE_PRIVATE).edit()
                    .putBoolean("TlsN" + AccountSession.userId + language, checked).apply();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * resumed is cleared first, so broadcasts and key events that arrive during pause are ignored.
     * The peer is also recorded as AccountSession.currentUser and stored if absent.
     */
    @Override
    protected final void onPause() {
        resumed=false;
        super.onPause();
        Tracking.setInvisible();
        ChatManager.getInstance();
        AccountSession.currentUser = chatUser;
        ChatHelper.insertUserIfAbsent(getContentResolver(), chatUser);
    }


    /**
     * permissionHelper gets the first chance to handle the result; when it is still null or
     * returns false, the superclass handles it.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(permissionHelper!=null && permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)){
            //done, do nothing
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each return to the foreground releases manager resources and clears this peer's
     * notification.
     */
    @Override
    protected final void onResume() {
        resumed=true;
        super.onResume();
        Tracking.setVisible();
        manager.releaseResources();
        NotificationHelper.cancelNotification(this, chatUser.userId);
    }

    /**
     * Fields are copied into the existing chatUser instead of replacing the reference. The
     * adapter, fragment and AccountSession.currentUser all hold this same object and see the
     * new values.
     */
    private void applyChatUser(final UserProfile newUser) {

        // The display name is taken from getStatusText rather than from a name field.
        chatUser.setDisplayName(newUser.getStatusText(this));
        chatUser.setFlags(newUser.getAccountFlags());
        chatUser.setLastSeen(newUser.getLastSeen());
        chatUser.setAvatarFile(newUser.avatarFile);
        updateTitle();
        // loadAvatar(true) may request the avatar from the server when the new file is not on
        // disk.
        loadAvatar(true);
        if(adapter!=null){
            adapter.updateProfile(newUser);
        }
        chatUser.setLastSeen(newUser.getLastSeen());
    }


    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent within this app.
     */
    @Override
    protected final void onStart() {
        super.onStart();
        ContextCompat.registerReceiver(this, messageReceiver, intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Unregisters the receiver that onStart registered and hides the list until the next onStart.
     */
    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(messageReceiver);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Needs the fragment's tv_title view. Restricted users get a diamond drawn at the start of the
     * title, and others get none.
     */
    public final void updateTitle(){
        TextView tv=(TextView)findViewById(R.id.tv_title);
        tv.setText(AppUtils.buildSpannable(this,chatUser.getDisplayNameOrFallback(this)));
        if(chatUser.isRestricted()) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.z_diamond_normal,0,0,0);
        }else{
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
        }
    }

    /**
     * Builds the report, message-details, photo-choice and message dialogs; any other id returns
     * null.
     */
    @Override
    protected final Dialog onCreateDialog(final int id, Bundle args) {

        switch (id) {
            case 1204: {
                ChatHelper.setCurrentChatId(chatUser.userId);
                return new ChatHelper.ReportAbuseDialog(this);
            }
            case 1194: {
                return new MessageDetailsDialog(this);
            }
            case DIALOG_PHOTO_SELECT: {
                return new AlertDialog.Builder(this).setTitle(R.string.select_media).
                        setItems(R.array.select_media, new ChoiceClickListener(0,this)).create();
            }
            case DIALOG_MESSAGE_DIALOG: {
                return new MessageDialog(this, chatUser, permissionHelper);
            }

        }
        return null;
    }

    /**
     * Inflates the chat layout and hands its views to the activity in onCreateView. In
     * onActivityCreated it then creates the adapter, the arc menu and the history view model. It
     * also shows, hides and acts on the notification hint bar.
     */
    public static class ChatFragment extends Fragment implements View.OnClickListener {

        /**
         * Plain numbers used as arc-menu item ids and matched in onClick; they are not resource
         * ids.
         */
        private static final int MENU_CHAT_TAB_PIC = 192341;
        private static final int MENU_CHAT_TAB_GIFT = 192342;
        private static final int MENU_CHAT_TAB_AUDIO = 192343;

        protected ChatActivity activity;

        /**
         * The delayed auto-hide posted by checkNotifyHint. The dismiss and open-settings actions
         * remove it so it does not run after the user has acted.
         */
        private NotifyHintAction hideRunnable;

        protected RevealColorView revealView;
        protected ArcMenuFlat arcMenu;

        /**
         * Public no-argument constructor so the FragmentManager can recreate the fragment.
         */
        public ChatFragment() {
        }

        /**
         * Runs after onCreateView, so the recyclerView and inputText it uses on the activity are
         * already set.
         */
        @Override
        public final void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            final ChatActivity a = (ChatActivity)getActivity();
            activity=a;
            final View fragView = getView();
            arcMenu = (ArcMenuFlat) fragView.findViewById(R.id.arc_menu);
            arcMenu.enableAnimation();
            arcMenu.setIcon(a);
            arcMenu.addItem(R.drawable.widget_icon_chat_send_pic, MENU_CHAT_TAB_PIC, getString(R.string.tab_pic));
            arcMenu.addItem(R.drawable.widget_icon_chat_audio, MENU_CHAT_TAB_AUDIO, getString(R.string.call_audio));
            arcMenu.addItem(R.drawable.widget_icon_chat_send_gift, MENU_CHAT_TAB_GIFT, getString(R.string.send_gift));

            arcMenu.setMenuClickListener(this);
            arcMenu.resetLayout();
            revealView = (RevealColorView) fragView.findViewById(R.id.reveal_color_view);
            final UserProfile chatter = a.chatUser;

            // The adapter is created only here, once the activity's recyclerView exists.
            a.adapter = new ChatAdapter(a, chatter, a.recyclerView);
            a.recyclerView.setAdapter(a.adapter);

            AccountSession.currentUser = chatter;
            ChatHelper.insertUserIfAbsent(a.getContentResolver(), chatter);
            a.updateTitle();
            final Intent intent=getLaunchIntent(a);
            // A prefilled aha.txt whose type is 12 is sent right away; any other text replaces the
            // current selection as a spannable.
            if(intent.hasExtra("aha.txt")){
                String txt=intent.getStringExtra("aha.txt");
                int msgType=MessageTextUtils.getMessageType(txt);
                if(msgType==12){
                    a.onSendText(txt);
                }else{
                    Editable editable = a.inputText.getEditableText();
                    int start = a.inputText.getSelectionStart();
                    int end = a.inputText.getSelectionEnd();
                    SpannableStringBuilder spanned = AppUtils.buildSpannable(a, txt);
                    editable.replace(start, end, spanned);
                }
            }
            // The loader key is the hash of the peer id, or initialCount when the id is empty; for
            // example, the id "5" hashes to 53.
            long chatId = chatter.userId.length()>0?chatter.userId.hashCode():getInitialCount(a);
            // The factory is needed because ChatViewModel takes the key in its constructor;
            // because the model is scoped to this fragment, it survives configuration changes.
            ChatViewModel mChatViewModel = new ViewModelProvider(this, new ChatViewModel.ChatViewModelFactory(getActivity().getApplication(), chatId)).get(ChatViewModel.class);
            // Observing with the view lifecycle owner stops updates when the fragment's view is
            // destroyed.
            mChatViewModel.loader.observe(getViewLifecycleOwner(), new CursorObserver(this));

            checkNotifyHint(true);
        }

        /**
         * Returns early unless Play services report success (0), and a failing check also returns.
         * When both notification checks pass, the bar is hidden, animated only on later checks.
         * Otherwise it is shown, animated only on the first check, and hides itself after
         * NOTIFY_HINT_TIMEOUT.
         */
        private void checkNotifyHint(boolean firstTime) {
            final FragmentActivity activity=getActivity();
            try {
                if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity, com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) != 0) {
                      return;
                }
            }catch (Exception ex){
                ex.printStackTrace();
                return;
            }
            final View notifyBar=getView().findViewById(R.id.notify_hint);
            if(NotificationManagerCompat.from(getActivity()).areNotificationsEnabled() && NotificationHelper.areNotificationsEnabled(getActivity())){
                animateVisibility(notifyBar, false, !firstTime);
                return;
            }
            animateVisibility(notifyBar, true, firstTime);
            if(this.activity.chatUser!=null){
                TextView tv= (TextView) notifyBar.findViewById(R.id.notify_hint_title);
                tv.setText(getString(R.string.push_on_hint, this.activity.chatUser.getDisplayNameOrFallback(getActivity())));
            }
            // Action 1 opens the settings, 0 dismisses the bar, and 2, posted with a delay, hides
            // it.
            notifyBar.findViewById(R.id.action_open_notification).setOnClickListener(new NotifyHintAction(1, this, notifyBar));
            notifyBar.findViewById(android.R.id.closeButton).setOnClickListener(new NotifyHintAction(0, this, notifyBar));
            // Each call posts a new auto-hide and stores it in hideRunnable, replacing the earlier
            // reference.
            notifyBar.postDelayed(hideRunnable = new NotifyHintAction(2,this,notifyBar), NOTIFY_HINT_TIMEOUT);
        }

        /**
         * Cancels the pending auto-hide, then slides the bar away.
         */
        public static void dismissNotifyHint(ChatFragment fragment, View targetView) {
            targetView.removeCallbacks(fragment.hideRunnable);
            animateVisibility(targetView ,false, true);
        }

        /**
         * When app notifications are off, opens the app notification settings, falling back to the
         * app details screen if that cannot start. When only NotificationHelper's check fails, it
         * opens the channel settings on API 26 and later. Request code 101 makes onActivityResult
         * run checkNotifyHint again. Both sets of package extras are included.
         */
        public static void openNotificationSettings(ChatFragment fragment, View targetView) {
            if(!NotificationManagerCompat.from(fragment.getActivity()).areNotificationsEnabled()){
                targetView.removeCallbacks(fragment.hideRunnable);
                Context context=fragment.getContext();
                Intent i = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                i.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                i.putExtra("app_package", context.getPackageName());
                i.putExtra("app_uid", context.getApplicationInfo().uid);
                try {
                    fragment.startActivityForResult(i,101);
                }catch (Exception e){
                    e.printStackTrace();
                    Intent detailsIntent=new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    detailsIntent.addCategory("android.intent.category.DEFAULT");
                    detailsIntent.setData(Uri.parse("package:" + context.getPackageName()));
                    try{
                        fragment.startActivityForResult(detailsIntent,101);
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }
                }
            }else if (!NotificationHelper.areNotificationsEnabled(fragment.getActivity())) {
                targetView.removeCallbacks(fragment.hideRunnable);
                final Context context=fragment.getContext();
                if (Build.VERSION.SDK_INT >= 26) {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                            .putExtra(Settings.EXTRA_CHANNEL_ID, "aloha_notif");
                    fragment.startActivityForResult(intent,101);
                }
            }
        }

        /**
         * Slides the bar vertically by its own height and fades it over 500 ms: showing moves from
         * -1 to 0 with alpha 0.3 to 1, and hiding does the reverse. Without animate, the
         * visibility is set at once.
         */
        private static void animateVisibility(View notifyBar, boolean show, boolean animate) {
            if(animate){
                float[] anim = new float[4];
                if (show) {
                    anim[0] = -1;
                    anim[1] = 0;
                    anim[2] = 0.3f;
                    anim[3] = 1;
                } else {
                    anim[0] = 0;
                    anim[1] = -1;
                    anim[2] = 1;
                    anim[3] = 0.3f;
                }
                Animation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, anim[0], Animation.RELATIVE_TO_SELF, anim[1]);
                ta.setDuration(500);
                Animation aa = new AlphaAnimation(anim[2], anim[3]);
                aa.setDuration(500);
                AnimationSet set = new AnimationSet(false);
                set.addAnimation(ta);
                set.addAnimation(aa);
                // Showing makes the view visible before the animation so it is drawn while it
                // slides in.
                if (show) {
                    notifyBar.setVisibility(View.VISIBLE);
                } else {
                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public final void onAnimationStart(Animation animation) {
                            //do nothing
                        }

                        @Override
                        public final void onAnimationEnd(Animation animation) {
                            // GONE is set only after the hide animation ends, posted to the view
                            // so it runs outside the animation callback.
                            notifyBar.post(new HideViewRunnable(notifyBar));
                        }

                        @Override
                        public final void onAnimationRepeat(Animation animation) {
                            //do nothing
                        }
                    });
                }
                notifyBar.startAnimation(set);
            }else{
                notifyBar.setVisibility(show?View.VISIBLE:View.GONE);
            }
        }

        /**
         * Used by the auto-hide action; unlike dismissNotifyHint, it removes no callbacks.
         */
        public static void hideNotifyHint(ChatFragment fragment, View targetView) {
            animateVisibility(targetView ,false, true);
        }

        /**
         * Inflates the themed layout and writes chatBar, historyButton, refreshLayout,
         * recyclerView and inputText into the activity, so those fields exist only after this has
         * run.
         */
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final ChatActivity activity = (ChatActivity) getActivity();
            View view = ThemeHelper.inflateThemedView(activity, R.layout.activity_chat, false);
            final String id = activity.chatUser.userId;
            activity.chatBar =new GiftInputPanel(activity,view);
            activity.historyButton = view.findViewById(R.id.bt_view_history);
            activity.historyButton.setOnClickListener(activity);
            final RecyclerView list = (RecyclerView) view.findViewById(android.R.id.list);
            ThemeHelper.applyChatBackground(activity,view,list,view.findViewById(android.R.id.empty));
            final LinearLayoutManager linearLayoutManager = MainPageController.createLayoutManager();
            // Stacking from the end keeps the newest messages at the bottom of the list.
            linearLayoutManager.setStackFromEnd(true);
            list.setLayoutManager(linearLayoutManager);

            final SwipeRefreshLayout refresh = (SwipeRefreshLayout) view.findViewById(R.id.progressbar);
            activity.refreshLayout=refresh;
            refresh.setOnRefreshListener(activity);
            ThemeHelper.applySwipeColors(refresh);

            list.addOnScrollListener(new ChatScrollListener(activity, linearLayoutManager));
            activity.recyclerView = list;



            MyEditText editText = (MyEditText) view.findViewById(R.id.et);
            try {
                // Restores the draft saved in onDestroy, with the cursor placed at its end; a
                // failure only logs.
                CharSequence chars=Tracking.getLabel(activity.chatUser.userId);
                if(!TextUtils.isEmpty(chars)){
                    editText.setText(chars);
                    editText.setSelection(chars.length());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            editText.setOnKeyListener(new ChatKeyListener(activity,editText));
            activity.inputText=editText;
            final ChatActivityUpdateListener c=new ChatActivityUpdateListener(activity);
            // InputContentListener receives rich content from the keyboard and reports to the
            // activity through ChatActivityUpdateListener.
            editText.setKeyBoardInputCallbackListener(new InputContentListener(activity,c));

            ImageView panelButton = (ImageView) view.findViewById(android.R.id.custom);
            panelButton.setOnClickListener(activity);
            ImageView sendButton = (ImageView) view.findViewById(R.id.bt_video_or_send);
            sendButton.setOnClickListener(activity);

            ThemeHelper.tintIcons(panelButton,sendButton,editText);

            view.findViewById(R.id.layout_top).setOnClickListener(activity);
            return view;
        }

        /**
         * Request code 101 comes from openNotificationSettings and rechecks the hint bar without
         * animating a show.
         */
        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (101 == requestCode) {
                checkNotifyHint(false);
            }else{
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * The reveal starts at the centre of the tapped item; for example, a view at x=100 with
         * width 40 reveals from x=120. Each handled item also rotates the menu back.
         */
        @Override
        public final void onClick(View view) {
            final int id=view.getId();
            final int[] screenLocation = new int[2];
            view.getLocationOnScreen(screenLocation);
            revealView.reveal(
                    screenLocation[0] + (view.getWidth() / 2),
                    screenLocation[1] + (view.getHeight() / 2));
            final Activity activity=(ChatActivity) getActivity();
            switch (id) {
                case MENU_CHAT_TAB_AUDIO:{
                    arcMenu.animateRotation(45,0);
                    // Sends an audio request to the peer with false as the last argument.
                    ChatHelper.sendRequest(this.activity,this.activity.chatUser,false);
                    break;
                }
                case MENU_CHAT_TAB_GIFT: {
                    arcMenu.animateRotation(45,0);
                    CustomAlertBuilderRecyclerView b=  new CustomAlertBuilderRecyclerView(this.activity,1)
                            .setTopIcon(R.drawable.img_points_big)
                            .setBanner(R.drawable.alert_dialog_banner_bkg,R.drawable.alert_dialog_banner_img);
                    // The dialog is shown before its adapter is set, so GiftAdapter can be given
                    // the shown dialog instance.
                    AlertDialog d=b.setTitle(R.string.send_gift).show();
                    b.setAdapter(new GiftAdapter(this.activity, d, this.activity.chatUser.userId,0));
                    break;
                }
                case MENU_CHAT_TAB_PIC: {
                    arcMenu.animateRotation(45,0);
                    // The photo choice dialog leads to onMediaSelected through
                    // ChoiceClickListener.
                    activity.showDialog(DIALOG_PHOTO_SELECT);
                    break;
                }
            }
        }
    }

    /**
     * Dialog id for the photo-source choice, handled in onCreateDialog.
     */
    protected static final int DIALOG_PHOTO_SELECT=1193;
    private static final int DIALOG_MESSAGE_DIALOG = 1189;

    /**
     * Static accessors let the nested fragment read private activity fields.
     */
    static Intent getLaunchIntent(ChatActivity chatActivity) {
        return chatActivity.launchIntent;
    }

    static int getInitialCount(ChatActivity chatActivity){
        return chatActivity.initialCount;
    }

    /**
     * Owns the loader so the cursor outlives the fragment's view; onCleared closes the last cursor
     * it produced.
     */
    public static final class ChatViewModel extends AndroidViewModel {

        protected final ChatHistoryLoader loader;

        public ChatViewModel(Application application, long userId) {
            super(application);
            loader = new ChatHistoryLoader(application, userId);
        }

        @Override
        protected final void onCleared() {
            final Cursor loaderCursor = this.loader.getValue();
            if (loaderCursor != null) {
                loaderCursor.close();
            }
        }

        /**
         * create returns a ChatViewModel for whatever class is requested, so this factory must be
         * used only for ChatViewModel.
         */
        public static final class ChatViewModelFactory extends ViewModelProvider.NewInstanceFactory {
            private final Application app;
            private final long chatId;

            public ChatViewModelFactory(Application app, long chatId) {
                this.app = app;
                this.chatId = chatId;
            }

            @Override
            public final <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new ChatViewModel(app, chatId);
            }
        }
    }

    /**
     * Gives CursorSource a fixed projection and a per-chat URI built from the chat key.
     */
    public static final class ChatHistoryLoader extends CursorSource {

        private final long chatId;
        public ChatHistoryLoader(Application application, long chatId) {
            super(application);
            this.chatId=chatId;
        }


        @Override
        public final String[] getProjection() {
            return ChatActivity.HISTORY_PROJECTION;
        }

        @Override
        public final Uri getUri() {
              // The URI is the chat contract's content URI plus /title/ and the key; for example,
              // chatId 53 gives a URI ending in /title/53.
              return ChatContract.CONTENT_URI.buildUpon().appendPath("title").appendPath(""+chatId).build();
        }
    }

}
