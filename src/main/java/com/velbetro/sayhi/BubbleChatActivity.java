/*
 * Hosts one chat conversation inside an activity, chosen by the last path segment of the intent's
 * data URI. handleIntent runs from both onCreate and onNewIntent, and swaps in a new ChatFragment
 * unless the one already shown has the same id. The fragment loads the chat history through a
 * CursorLoader and the user profile through loadInfo. It joins the two in LiveData before building
 * a ChatAdapter. Typed text goes out through sendMessage, and text delivered to the activity
 * through onBubbleText goes out through forwardMessage; both end in ChatManager.sendRequest.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.billing.AppUtils;
import app.chatutil.ActivityCallback;
import app.chatutil.ClickActionHandler;
import app.chatutil.DispatchRunnable;
import app.chatutil.DropContentListener;
import app.chatutil.MessageTextUtils;
import app.chatutil.SessionPrefs;
import app.chatutil.TouchActionHandler;
import app.effect.UserProfile;
import app.social.ui.ChatAdapter;

import callback.TextListener;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

import live.alohanow.R;

import provider.ChatContract;

public class BubbleChatActivity extends AppCompatActivity
        implements TextListener {


    /**
     * Returns early when the intent or its data URI is missing. It also skips the transaction when
     * the shown ChatFragment already has the target id, so repeated intents for the same chat keep
     * the current fragment and its state.
     */
    private void handleIntent(final Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        final String targetId = intent.getData().getLastPathSegment();
        final androidx.fragment.app.Fragment current =
                getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (current instanceof ChatFragment
                && TextUtils.equals(((ChatFragment) current).getChatId(), targetId)) {
            return;
        }
        final androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final androidx.fragment.app.Fragment fragment = new ChatFragment();
        final Bundle args = new Bundle();
        args.putString("id", targetId);
        fragment.setArguments(args);
        // Replacing into android.R.id.content means the activity needs no layout of its own; the
        // fragment fills the root content view.
        ft.replace(android.R.id.content, fragment, "bubbleChat");
        ft.commit();
    }

    /**
     * Text is handled only while a ChatFragment is in place; otherwise it is dropped.
     */
    @Override
    public final void onBubbleText(final String text) {
        final androidx.fragment.app.Fragment f = this.getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (f instanceof ChatFragment) {
            ((ChatFragment) f).forwardMessage(this, text);
        }
    }


    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Holds one conversation identified by chatId, read from the "id" argument. chatId must be set
     * before onViewCreated, because the loader id and the query URI are derived from it.
     */
    public static class ChatFragment extends androidx.fragment.app.Fragment {
        public static final int REQUEST_NONE = 0;
        private String chatId;

        private EditText inputEditText;

        private SmileyPanel inputHelper = null;

        /**
         * Static, so the 500 ms send limit is shared by every ChatFragment instance in the process
         * rather than kept per chat.
         */
        private static long lastSendTime;

        public final String getChatId() {
            return chatId;
        }

        @Override
        public final void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Bundle args = getArguments();
            chatId = args.getString("id");
            final Context ctx = getContext();
            // Starts background work on the shared AccountSession executor before the view exists.
            // Anything meant for the view has to arrive through LiveData, which the observers in
            // onViewCreated pick up later.
            AccountSession.executor.execute(new DispatchRunnable(1, this, ctx));
        }

        @Override
        public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_bubble_chat, container, false);
        }

        private ChatAdapter adapter = null;
        /**
         * Profile and history can arrive in either order, so both are held in LiveData and
         * combined by the observers in onViewCreated.
         */
        private final androidx.lifecycle.MutableLiveData<UserProfile> infoLiveData =
                new androidx.lifecycle.MutableLiveData<>();
        private final androidx.lifecycle.MutableLiveData<Cursor> cursorLiveData =
                new androidx.lifecycle.MutableLiveData<>();

        @Override
        public final void onViewCreated(final View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final SwipeRefreshLayout p = view.findViewById(R.id.progressbar);
            // Disabling the SwipeRefreshLayout turns off its pull-to-refresh gesture.
            p.setEnabled(false);
            final RecyclerView recyclerView = view.findViewById(android.R.id.list);
            final LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

            final Context ctx = getContext();

            // Stacking from the end keeps the newest messages at the bottom, in view when the list
            // first fills.
            llm.setStackFromEnd(true);
            recyclerView.setLayoutManager(llm);
            infoLiveData.observe(getViewLifecycleOwner(), info -> {
                // Building the adapter needs the profile. The first profile therefore creates the
                // adapter and applies any cursor that loaded earlier; later profiles only update
                // it.
                if (adapter == null) {
                    recyclerView.setAdapter(adapter = new ChatAdapter(getActivity(), info, recyclerView));
                    final Cursor c = cursorLiveData.getValue();
                    if (c != null) {
                        adapter.swapCursor(c);
                    }
                } else {
                    adapter.updateProfile(info);
                }
            });

            cursorLiveData.observe(getViewLifecycleOwner(), cursor -> {
                // A cursor that arrives before the profile stays in cursorLiveData until the
                // adapter is created.
                if (adapter != null) {
                    adapter.swapCursor(cursor);
                }
            });


            // The loader id and the last URI path segment both use chatId.hashCode(). A chat id
            // hashing to 12345 is queried at CONTENT_URI/title/12345, and two ids with the same
            // hash would share both.
            androidx.loader.app.LoaderManager.getInstance(this).initLoader(chatId.hashCode(), null, new androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public final androidx.loader.content.Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
                    return new androidx.loader.content.CursorLoader(ctx,
                            ChatContract.CONTENT_URI.buildUpon()
                                    .appendPath("title")
                                    .appendPath(String.valueOf(chatId.hashCode()))
                                    .build(),
                            ChatActivity.HISTORY_PROJECTION, null, null, null);
                }

                @Override
                public final void onLoadFinished(final androidx.loader.content.Loader<Cursor> loader, final Cursor data) {
                    // setValue fits here because loader callbacks arrive on the main thread.
                    cursorLiveData.setValue(data);
                }

                @Override
                public final void onLoaderReset(final androidx.loader.content.Loader<Cursor> loader) {
                }
            });

            inputEditText = view.findViewById(R.id.et);
            inputHelper = new SmileyPanel(getActivity(), inputEditText, view.findViewById(R.id.tmp5), true);
            inputHelper.disableAddTab();

            view.findViewById(android.R.id.custom).setOnClickListener(v -> {
                toggleSmileyPanel(this);
            });

            view.findViewById(R.id.bt_video_or_send).setOnClickListener(new ClickActionHandler(this, 0));

            inputEditText.setOnTouchListener(new TouchActionHandler(this, 0));
            // Images dropped or pasted into the input field go to DropContentListener instead of
            // becoming text.
            ViewCompat.setOnReceiveContentListener(inputEditText, new String[]{"image/*"}, new DropContentListener(this));
        }


        /**
         * Trims the message and ignores it if nothing is left. Text that begins with either of the
         * two reserved prefixes is rejected with a toast and cleared.
         */
        protected final void sendMessage(final String msg) {
            final String content = msg.trim();
            if (content.length() > 0) {
                if (content.startsWith("W://") || content.startsWith("o://")) {
                    AppUtils.showLongToast(getActivity(), "Invalid Character");
                    inputEditText.setText("");
                    return;
                }
                final long now = System.currentTimeMillis();
                // Example: a send at 1000 ms followed by one at 1300 ms gives 300 < 500. The
                // second send shows a toast, keeps the text and leaves lastSendTime unchanged.
                if (now - lastSendTime < 500) {
                    AppUtils.showShortToast(R.string.error_action_too_fast, getActivity());
                } else {
                    lastSendTime = now;
                    final Cursor old = cursorLiveData.getValue();
                    // The request goes out only once the history cursor has loaded, since
                    // hasUnsentMessage reads it; the input is cleared either way.
                    if (old != null) {
                        final boolean hadUnread = MessageTextUtils.hasUnsentMessage(old);
                        ChatManager.getInstance().sendRequest(getActivity(), chatId, content, hadUnread, null);
                    }
                    inputEditText.setText("");
                    // When SessionPrefs reports active, an open smiley panel is closed; otherwise
                    // the soft keyboard is hidden.
                    if (SessionPrefs.isActive()) {
                        if (inputHelper.isPanelVisible()) {
                            inputHelper.hidePanel();
                        } else {
                            AppUtils.hideKeyboard(getActivity(), inputEditText);
                        }
                    }
                }

            }
        }


        /**
         * Sends text on behalf of the given activity with an ActivityCallback attached, and does
         * nothing until the history cursor has loaded.
         */
        public final void forwardMessage(final Activity activity, final String text) {

            final Cursor old = cursorLiveData.getValue();
            if (old == null) {
                return;
            }


            final boolean hadUnread = MessageTextUtils.hasUnsentMessage(old);
            final ActivityCallback callback = new ActivityCallback(this, activity, text);
            ChatManager.getInstance().sendRequest(activity,
                    chatId,
                    text,
                    hadUnread,
                    callback);

        }


        /**
         * Only empty text is filtered here. Whitespace-only text reaches sendMessage, which trims
         * it and sends nothing.
         */
        public static void sendInputText(final ChatFragment who) {
            final String msg = who.inputEditText.getText().toString();
            if (msg.length() > 0) {
                who.sendMessage(msg);
            }
        }

        /**
         * Closes an open smiley panel on the first touch of the input field; other touch actions,
         * or a closed panel, are left alone.
         */
        public static void hidePanelOnTouch(final ChatFragment who, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (who.inputHelper.isPanelVisible()) {
                    who.inputHelper.togglePanel();
                }
            }
        }

        public static void loadInfo(final ChatFragment who, final Context ctx) {
            // postValue lets this run off the main thread; the profile then reaches the
            // infoLiveData observer on the main thread.
            who.infoLiveData.postValue(ChatManager.findUser(ctx, who.chatId));
        }


        public static void toggleSmileyPanel(final ChatFragment who) {
            who.inputHelper.togglePanel();
        }

        /**
         * Launches a plugin into the fragment's anim_container and closes the smiley panel. Any
         * exception, including one from a fragment with no view, is printed and swallowed.
         */
        public static void launchPluginFromPanel(final ChatFragment who
                , final Activity act, final String packageName) {
            try {
                final ViewGroup container = (ViewGroup) who.getView().findViewById(R.id.anim_container);
                ChatHelper.launchPlugin(act, container, packageName);
                if (who.inputHelper.isPanelVisible()) {
                    who.inputHelper.hidePanel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
