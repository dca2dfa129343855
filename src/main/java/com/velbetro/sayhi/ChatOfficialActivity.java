/*
 * Shows a single chat thread and sends text, photos and pre-filled messages to one peer. onCreate
 * builds the peer's UserProfile from launch extras, then attaches a ChatFragment. The fragment's
 * onCreateView calls createChatView, which sets recyclerView, and its onActivityCreated then calls
 * initAdapter, so createChatView must run first. A CursorViewModel wraps a TitleCursorLoader whose
 * cursors are swapped into the adapter. While the activity is started, a broadcast receiver
 * refreshes the list, applies profile changes or shows send errors for this peer, and static
 * accessors let the nested fragment reach the activity's private fields.
 */
package com.velbetro.sayhi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.social.ui.ChatAdapter;
import common.customview.RoundDrawable;
import com.velbetro.sayhi.lifecycle.CursorSource;
import app.dialog2.MessageDetailsDialog;
import app.dialog2.MessageDialog;
import app.dialog2.NotEnoughPointsDialog;
import app.chatutil.DelayedCallTask;
import app.chatutil.MessageTextUtils;
import app.chatutil.NotificationHelper;
import app.effect.UserProfile;
import provider.ChatContract;
import app.theme.ThemeHelper;
import app.ui.ChatAdapterProvider;
import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.billing.PermissionManager;

import java.util.concurrent.ExecutorService;

import live.alohanow.MainPageController;
import live.alohanow.R;

public class ChatOfficialActivity extends SwipeActionBarActivity implements View.OnClickListener, ChatAdapterProvider, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Column list that TitleCursorLoader.getProjection hands to the title cursor query.
     */
    public static final String[] PROJECTION = {"_id", "note", "myself", "created", "tm"};
    private ChatAdapter adapter;
    private EditText inputText;
    private UserProfile conversation;
    private View historyView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Intent intent;
    private int startIndex;
    /**
     * Set false in onPause and true in onResume; while false, onKeyDown and onKeyUp return false
     * without handling the key.
     */
    boolean resumed = true;
    private final IntentFilter filter;
    private PermissionManager permissionHelper = null;
    private final ChatManager chatManager;

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts only reach it between those
     * calls.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("live.aha.nmsg")) {
                    // Runs for every new-message broadcast before the sender check, so it also
                    // happens for messages meant for other conversations.
                    chatManager.releaseResources();
                    String from = intent.getStringExtra("live.aha.dt2");
                    // In this branch the "live.aha.dt2" extra is the sender id; a null sender or
                    // any other peer's id leaves the list untouched.
                    if (from == null || !from.equals(conversation.userId)) return;
                    if (adapter != null) {
                        // Signals one row appended after the current last position, so the new
                        // message appears at the bottom.
                        adapter.notifyItemInserted(adapter.getItemCount());
                    }

                } else if (action.equals("aha.sdr")) {
                    String from = intent.getStringExtra("live.aha.dt2");
                    if (from == null || !from.equals(conversation.userId)) return;
                    if (null != adapter) {
                        // The broadcast does not say which rows changed, so the whole list is
                        // rebound.
                        adapter.notifyDataSetChanged();
                    }
                } else if (action.equals("live.aha.emsg")) {
                    // A missing code defaults to -1 and falls through to the generic text branch.
                    int errorCode = intent.getIntExtra("live.aha.dt", -1);
                    if (errorCode == 120) {
                        new NotEnoughPointsDialog(ChatOfficialActivity.this).show();
                    } else if (errorCode == 122) {
                        AppUtils.showShortToast(
                                R.string.error_daily_limit_reached, ChatOfficialActivity.this);
                    } else if (errorCode == 192) {
                        AppUtils.showShortToast(
                                R.string.error_action_too_fast, ChatOfficialActivity.this);
                    } else {
                        // Here "live.aha.dt2" carries the error text rather than a sender id;
                        // without it the literal "error" is shown.
                        String msg = intent.getStringExtra("live.aha.dt2");
                        if(msg!=null) {
                            AppUtils.showShortToast(ChatOfficialActivity.this, msg);
                        }else{
                            AppUtils.showShortToast(ChatOfficialActivity.this, "error");

                        }
                    }
                    return;
                } else if (action.equals("bdy.up")) {
                    final UserProfile profile = intent.getParcelableExtra("live.aha.dt");
                    // Profile updates for other users are ignored; a null profile is skipped as
                    // well.
                    if ((profile != null) && profile.userId.equals(conversation.userId)) {
                        updateConversation(profile);
                    }
                    return;
                } else {
                    return;
                }
            } catch (Exception e) {
                // Any exception from a branch, including a broadcast without an action, is printed
                // and swallowed, so the receiver never crashes the activity.
                e.printStackTrace();
            }
        }
    };

    {
        // Runs before the constructor body; the four actions added here are exactly the ones
        // onReceive branches on.
        filter = new IntentFilter();
        filter.addAction("live.aha.emsg");
        filter.addAction("live.aha.nmsg");
        filter.addAction("aha.sdr");
        filter.addAction("bdy.up");
        chatManager =ChatManager.getInstance();
    }

    /**
     * Static, so the duplicate check in sendMessage compares against the last text sent from any
     * instance of this activity in the process, not just this one.
     */
    private static String lastQuery = "";

    static void sendTextFrom(ChatOfficialActivity c, String text) {
        // Routes text through sendMessage, so it gets the same trim, throttle and duplicate checks
        // as the send button.
        c.sendMessage(text);
    }

    static void initAdapter(ChatOfficialActivity c, UserProfile profile) {
        // Needs c.recyclerView, which only createChatView assigns; calling this before the view is
        // created would dereference null.
        ChatAdapter chatAdapter = c.adapter = new ChatAdapter(c, profile, c.recyclerView);
        c.recyclerView.setAdapter(chatAdapter);
        // Publishes the open profile on AccountSession and marks its messages read as soon as the
        // adapter exists.
        AccountSession.currentUser = profile;
        // The read-marking key is userId.hashCode(), the same key ChatFragment uses for the cursor
        // when the id is non-empty.
        ChatHelper.markReceived(c.getContentResolver(), profile.userId.hashCode());
    }

    static ChatAdapter getAdapter(ChatOfficialActivity c) {
        return c.adapter;
    }

    static UserProfile getConversation(ChatOfficialActivity c) {
        return c.conversation;
    }

    static View getHistoryView(ChatOfficialActivity c) {
        return c.historyView;
    }

    static EditText getInputText(ChatOfficialActivity c) {
        return c.inputText;
    }

    static Intent getLaunchIntent(ChatOfficialActivity c) {
        return c.intent;
    }

    static int getStartIndex(ChatOfficialActivity c) {
        return c.startIndex;
    }

    static View createChatView(ChatOfficialActivity c) {
        // Builds the chat layout and wires every listener to the activity; it also assigns
        // historyView, refreshLayout, recyclerView and, for normal peers, inputText.
        View view = ThemeHelper.inflateThemedView(c, R.layout.chat_official, false);
        (c.historyView = view.findViewById(R.id.bt_view_history)).setOnClickListener(c);
        RecyclerView list = (RecyclerView) view.findViewById(android.R.id.list);
        ThemeHelper.setViewBackground(list);
        LinearLayoutManager manager = MainPageController.createLayoutManager();
        // Stacking from the end keeps the newest messages anchored at the bottom of the list.
        manager.setStackFromEnd(true);
        list.setLayoutManager(manager);
        (c.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.progressbar)).setOnRefreshListener(c);
        ThemeHelper.applySwipeColors(c.refreshLayout);
        list.addOnScrollListener(new ScrollFadeListener(c, manager));
        c.recyclerView = list;
        // official accounts get a logo and no input bar
        if (c.conversation.isMessageCenter()) {
            RoundDrawable drawable = new RoundDrawable(c,
                    BitmapFactory.decodeResource(c.getResources(), R.drawable.avatar_message_center_small));
            c.getSupportActionBar().setLogo(drawable);
            view.findViewById(android.R.id.primary).setVisibility(View.GONE);
        } else {
            EditText et = (EditText) view.findViewById(R.id.et);
            et.setOnKeyListener(new EnterKeyListener(c, et));
            c.inputText = et;
            ImageView sendButton = (ImageView) view.findViewById(R.id.bt_voice_or_send);
            sendButton.setOnClickListener(c);
            ImageView mediaButton = (ImageView) view.findViewById(android.R.id.secondaryProgress);
            mediaButton.setOnClickListener(c);
            ThemeHelper.tintImage(sendButton);
            ThemeHelper.tintImage(mediaButton);
            ThemeHelper.tintIcons(mediaButton, sendButton, et);
            Button reportButton = (Button) view.findViewById(android.R.id.button1);
            reportButton.setText(c.getString(R.string.report_issue));
            // Clicking this swaps the input panel (primary) for the progress panel; the send
            // button swaps them back.
            reportButton.setOnClickListener(c);
            Button helpButton = (Button) view.findViewById(android.R.id.button2);
            helpButton.setText(c.getString(R.string.plugin_sayhihelp));
            helpButton.setOnClickListener(c);
        }
        return view;
    }

    private void updateConversation(final UserProfile profile) {
        // Writes the new name and avatar into the existing conversation object, updates the action
        // bar title and passes the profile to the adapter if one exists.
        final String newTitle=profile.getMaskedName();
        conversation.setDisplayName(newTitle);
        getSupportActionBar().setTitle(newTitle);
        conversation.setAvatarFile(profile.avatarFile);
        if(adapter!=null){
            adapter.updateProfile(profile);
        }


    }

    private void sendMessage(String message) {
        // Leading and trailing spaces are dropped, so whitespace-only input sends nothing.
        message = message.trim();

        if (message.length() > 0) {
            long now = System.currentTimeMillis();
            // Gate of 900 ms between sends. Example: a send at t=1000 and a try at t=1800 gives
            // 800 < 900, so it is rejected; lastSendTime stays 1000, so a try at t=1950 passes.
            if (now - lastSendTime < 900L) {
                AppUtils.showShortToast(R.string.error_action_too_fast, this);
                return;
            }
            // Updated before the duplicate check, so a rejected duplicate still restarts the 900
            // ms window.
            lastSendTime = now;

            // Identical text twice in a row is refused even when the sends are far apart; the
            // input keeps the text because the field is only cleared below.
            if (message.equals(lastQuery)) {
                AppUtils.showShortToast(R.string.warning_no_duplicate_words, this);
                return;
            }

            lastQuery = message;
            // The input is cleared only after the request is handed off, so any rejected message
            // stays in the box for editing.
            chatManager.sendRequest(this, conversation.userId, message,true, null);
            inputText.setText("");
            AppUtils.hideKeyboard(this, inputText);
        }
    }

    /**
     * Static, shared by every instance of the activity, so the throttle applies across chat
     * screens.
     */
    private static long lastSendTime;

    @Override
    public void onRefresh() {
        // Refresh loads nothing; it only reveals the history button once the list holds 300 or
        // more items, fading it in the first time. With 299 items, only the spinner stops.
        if (adapter.getItemCount() >= 300) {
            if (historyView.getVisibility() != View.VISIBLE) {
                historyView.setVisibility(View.VISIBLE);
                historyView.startAnimation(
                        AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        }
        // Always stops the spinner, whatever the item count.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public ChatAdapter getChatAdapter() {
        return adapter;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // For this request code the picked image is saved and sent on a new thread so file
            // work stays off the main thread; a cancelled result does nothing.
            if (requestCode == 1231) {
                if (resultCode != RESULT_OK) return;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String fullPath =
                                AppUtils.saveAvatarFromIntent(ChatOfficialActivity.this, data);
                        if (fullPath != null) {
                            try {
                                AccountSession.getInstance(ChatOfficialActivity.this).sendPhoto(fullPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
                return;
            }

            if (requestCode == 155) {

                if (resultCode == RESULT_OK) {
                    final UserProfile newProfile = ChatManager.findUser(this, conversation.userId);
                    if (newProfile != null) {
                        // The field is replaced first, so updateConversation writes the name and
                        // avatar onto the new object and refreshes the title and adapter.
                        conversation = newProfile;
                        updateConversation(newProfile);
                    }
                }
                return;
            }
            if (requestCode == 1232) {
                if (resultCode == RESULT_OK) {
                    // The message id arrives in the "live.aha.dt" extra, defaulting to -1 when
                    // absent.
                    long id = data.getExtras().getLong("live.aha.dt", -1L);
                    ChatHelper.deleteMessage(getContentResolver(), conversation.userId, id);
                }
            }

        } catch (Exception e) {
            // Any failure here, for example result data with no extras, is printed and ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids with no branch are ignored.
        final int id = v.getId();
            if (id == android.R.id.title) {
                ActivityNavigator.openProfile(this, conversation);
        } else if (id == R.id.bt_voice_or_send) {
            String message = inputText.getText().toString();
            // Only the empty check happens here; whitespace-only text still reaches sendMessage,
            // which drops it after trimming.
            if (message.length() > 0) {
                sendMessage(message);
            }
            // After a send tap the input panel is shown again in place of the report panel.
            findViewById(android.R.id.progress).setVisibility(View.GONE);
            findViewById(android.R.id.primary).setVisibility(View.VISIBLE);
        } else if (id == android.R.id.button1) {
            findViewById(android.R.id.primary).setVisibility(View.GONE);
            findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
        }else if (id == android.R.id.button2) {
            ChatHelper.openSafetyTips(this);
        }else if (id == android.R.id.secondaryProgress) {
            // Uses the managed dialog API; onCreateDialog builds the media picker for this id.
            showDialog(DIALOG_MEDIA);
        }
        else if (id == R.id.bt_view_history) {
            ChatHelper.openHistory(this, conversation, startIndex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();


        // With "live.aha.dt" the profile is looked up by user id, and "live.aha.dt3" is an
        // optional int start index; without it the profile is built from the separate extras
        // below.
        if (intent.hasExtra("live.aha.dt")) {
            conversation = ChatManager.findUser(this, intent.getStringExtra("live.aha.dt"));
            if (intent.hasExtra("live.aha.dt3")) {
                startIndex = intent.getIntExtra("live.aha.dt3", 0);
            }

        } else {
            final String from = intent.getStringExtra("live.aha.dt2");
            final String maskedName = intent.getStringExtra("live.aha.dt3");
            // Gender defaults to 1 and status flags to 0 when the extras are missing.
            final int gender = intent.getIntExtra("live.aha.dt4", 1);
            final long status = intent.getLongExtra("live.aha.dt5", 0L);

            conversation = new UserProfile(from, maskedName, gender);
            conversation.setFlags(status);
            if (intent.hasExtra("live.aha.dt6")) {
                final String avatarFile = intent.getStringExtra("live.aha.dt6");
                conversation.setAvatarFile(avatarFile);

            }

        }
        FragmentManager fm=getSupportFragmentManager();
        Fragment frag=fm.findFragmentById(android.R.id.content);
        // After recreation the FragmentManager restores the earlier fragment, so a new one is only
        // added when none is found, which avoids stacking two chat views.
        if(frag==null){
            frag=new ChatFragment();
            FragmentTransaction ft=fm.beginTransaction();
            ft.add(android.R.id.content, frag);
            ft.commit();
        }

        // Clears any pending notification for this peer once the thread is opened.
        NotificationHelper.cancelNotification(this, conversation.userId);

        // Created last in onCreate; onRequestPermissionsResult checks for null in case a result
        // arrives before this line.
        permissionHelper = new PermissionManager(this);

    }

    /**
     * Ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_MESSAGE_CENTER = 1189;
    private static final int DIALOG_MESSAGE_INFO = 1194;
    private static final int DIALOG_MEDIA = 1193;

    @Override
    protected Dialog onCreateDialog(int id) {
        // The one-argument form delegates with null args, so both entry points share one switch.
        return onCreateDialog(id, null);
    }

    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        switch (id) {
            case DIALOG_MEDIA:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.select_media)
                        .setItems(R.array.select_media, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface a_d, int a_choice) {
                                // Choice 0 asks for the camera permission with request code 105
                                // and continues in CameraPermissionCallback; every other choice
                                // opens the image picker.
                                if (a_choice == 0) {
                                    ExecutorService executor = ChatHelper.executor;
                                    permissionHelper.requestPermission(Manifest.permission.CAMERA, 105, new CameraPermissionCallback(ChatOfficialActivity.this));
                                    return;
                                }

                                ChatHelper.pickImage(ChatOfficialActivity.this);

                            }
                        }).create();
            case DIALOG_MESSAGE_CENTER:
                return new MessageDialog(this, conversation, permissionHelper);
            case DIALOG_MESSAGE_INFO:
                return new MessageDetailsDialog(this);
        }
        // Unknown dialog ids produce no dialog.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's resources when the activity is destroyed.
        adapter.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!resumed) {
            return false;
        }
        switch (keyCode) {
            // Volume keys change the music stream with the system volume UI and are consumed; all
            // other keys go to the default handling.
            case KeyEvent.KEYCODE_VOLUME_UP:

                AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
                audio.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI
                );
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                AudioManager audio2 = (AudioManager) getSystemService(AUDIO_SERVICE);
                audio2.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI
                );
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!resumed) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, @NonNull final String[] permissions,
            @NonNull final int[] grantResults) {
        // The permission manager gets the result first; the default handling runs only when it is
        // absent or reports the code as not its own.
        if (permissionHelper == null || !permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is not exported, so it only gets broadcasts sent from within this app.
        ContextCompat.registerReceiver(
                this, receiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /**
     * Owns one TitleCursorLoader for the conversation id and closes its latest cursor when the
     * ViewModel is cleared.
     */
    public static final class CursorViewModel extends AndroidViewModel {
        protected final TitleCursorLoader loader;

        public CursorViewModel(Application app, long conversationId) {
            super(app);
            loader = new TitleCursorLoader(app, conversationId);
        }

        @Override
        protected void onCleared() {
            Cursor c = loader.getValue();
            if (c != null) {
                c.close();
            }
        }

        /**
         * Needed because CursorViewModel's constructor takes a conversation id besides the
         * Application, which the default factory cannot supply.
         */
        public static final class CursorViewModelFactory extends ViewModelProvider.NewInstanceFactory {
            private final Application application;
            private final long conversationId;

            public CursorViewModelFactory(final Application app, final long toInformId) {
                application = app;
                conversationId = toInformId;
            }

            @SuppressWarnings("unchecked")
            @Override
            public final <T extends ViewModel> T create(@NonNull final Class<T> modelClass) {
                // Always builds a CursorViewModel whatever modelClass is, so the cast only holds
                // when CursorViewModel itself is requested, as ChatFragment does.
                return (T) new CursorViewModel(application, conversationId);
            }
        }

    }
    public static final class TitleCursorLoader extends CursorSource {
        private final long conversationId;

        public TitleCursorLoader(final Application application, final long c) {
            super(application);
            conversationId = c;
        }

        @Override
        public final Uri getUri() {
            // Appends "title" and the id to the content URI; for id 42 the path ends in
            // "/title/42", and negative hash ids keep their minus sign.
            return ChatContract.CONTENT_URI
                    .buildUpon()
                    .appendPath("title")
                    .appendPath(String.valueOf(conversationId))
                    .build();
        }

        @Override
        public final String[] getProjection() {
            return PROJECTION;
        }
    }
    /**
     * Hosts the chat view; onCreateView builds it with createChatView, and onActivityCreated runs
     * afterwards, so the adapter can attach to the already created list.
     */
    public static class ChatFragment extends Fragment {
        private ChatOfficialActivity chatActivity;

        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            final ChatOfficialActivity c = (ChatOfficialActivity) getActivity();
            chatActivity = c;

            initAdapter(c, getConversation(c));
            final Intent i = getLaunchIntent(c);
            // Pre-filled text in "aha.txt" is either sent at once in the background when its
            // message type is 12, or otherwise inserted into the input box.
            if (i.hasExtra("aha.txt")) {
                final String txt = i.getStringExtra("aha.txt");
                if (MessageTextUtils.getMessageType(txt) == 12) {
                    final ChatManager chatManager =ChatManager.getInstance();
                    final String toUserId = getConversation(c).userId;
                    try {
                        final AccountSession service = AccountSession.getInstance(chatActivity);
                        // With no network or no login the text is not sent, and a resource error
                        // goes through the notifier instead.
                        if (!service.isNetworkAvailable()) {
                            AccountSession.notifier.sendResourceError(R.string.error_network_not_available);
                        } else if (AccountSession.isLoggedIn()) {
                            DelayedCallTask task = new DelayedCallTask(service, txt, toUserId);
                            AccountSession.executor.execute(task);
                        } else {
                            AccountSession.notifier.sendResourceError(R.string.error_try_later);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    final TextView et = getInputText(c);
                    SpannableStringBuilder template = AppUtils.buildSpannable(c, txt);
                    int start = et.getSelectionStart();
                    int end = et.getSelectionEnd();
                    // Replaces the current selection with the built text, or inserts it at the
                    // cursor when start equals end.
                    et.getEditableText().replace(start, end, template);
                }
            }

            final String userId = getConversation(chatActivity).userId;
            // Room key is the user id's hash, the same key initAdapter marks as read; with an
            // empty id it falls back to the start index, e.g. "" with start index 0 gives 0.
            final long roomId = userId.length() > 0 ? userId.hashCode() : getStartIndex(chatActivity);
            CursorViewModel viewModel = new ViewModelProvider(this, new CursorViewModel.CursorViewModelFactory(getActivity().getApplication(), roomId)).get(CursorViewModel.class);
            // Each new cursor is swapped into the adapter; tying the observer to the view
            // lifecycle stops updates once the fragment's view is destroyed.
            viewModel.loader.observe(getViewLifecycleOwner(), cursor -> getAdapter(chatActivity).swapCursor(cursor));
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return createChatView((ChatOfficialActivity) getActivity());
        }
    }
}
