/*
 * Shows a conversation in which each question is answered through ZenraRiaHelper.requestChat, and
 * the replies can be played as speech. A cursor loader reads the conversation rows from the chat
 * provider, readMessages turns them into ChatMessage objects, and MessageAdapter lays them out,
 * with own rows on the right and replies on the left with a voice toggle. Sending, resending,
 * copying and deleting go through the adapter's static handlers, and sends run sendChatGptMessage
 * on ServerUrls.workerPool, which writes rows back to the same provider URI the loader watches.
 * AudioPlayer plays one reply at a time and tells the adapter which row to redraw.
 */
package com.renlevik.plugin.zenraria;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.chatutil.GlideRequestManager;
import app.chatutil.MessageTextUtils;
import app.chatutil.ServerUrls;
import app.chatutil.SessionPrefs;
import callback.UpdateCallback;
import app.billing.AppUtils;
import provider.ChatContract;
import app.theme.ThemeHelper;
import com.renlevik.plugin.zenraria.AvatarImageTarget;
import app.zenraria.ui.ErrorMessageRunnable;
import app.zenraria.ui.HeightObserver;
import app.zenraria.ui.ChatListTransitionCallback;
import app.zenraria.ui.KeyboardHideObserver;
import app.zenraria.ui.KeyboardLayoutListener;
import app.zenraria.ui.PlaybackStateViewModel;
import app.zenraria.ui.MultiActionClickListener;
import app.zenraria.ui.NoteUpdateRunnable2;
import app.zenraria.ui.NoteUpdateRunnable;
import app.zenraria.ui.PaddingBottomObserver;
import app.zenraria.ui.PauseStateObserver;
import app.zenraria.ui.PlaybackCompletionListener;
import app.zenraria.ui.PlaybackSpeedHelper;
import app.zenraria.ui.PopupDismissOnDestroyObserver;
import app.zenraria.ui.PopupShowOrBindRunnable;
import app.zenraria.ui.SearchEditorActionListener;
import app.zenraria.ui.SpeechRecognizeClickListener;
import app.zenraria.ui.SpeechResultObserver;
import app.zenraria.ui.SwitchClickListener;
import app.zenraria.ui.ToggleCheckedClickListener;
import app.zenraria.ui.ZenraRiaDialogClickListener;
import app.zenraria.ui.ZenraRiaLongClickListener;
import app.zenraria.ui.ZenraRiaUpdateListener;
import util.Pair2;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.TrackingInstant;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import live.alohanow.voicemate.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenraRiaFragment extends Fragment {

	public static final int NO_OP_FLAG;

	static {
		NO_OP_FLAG = 0;
	}

	/**
	 * Builds the request from the stored conversation, stores the question as a note, calls
	 * ZenraRiaHelper.requestChat synchronously and stores the answer. The shown caller runs it on
	 * ServerUrls.workerPool. A null chat means a first send: history is read from the provider,
	 * and r hears the outcome only at the end. A non-null chat is a resend, and r gets 0 as soon
	 * as the question is stored.
	 */
	public static void sendChatGptMessage(UpdateCallback r, String d, ArrayList<ChatMessage> chat, Context context, Fragment fragment) {
		final ChatManager cm = ChatManager.instance;
		// Each early exit reports a code to r and returns before anything is written to the
		// provider.
		if (!AccountSession.isLoggedIn()) {
			r.onUpdate(103, null);
			return ;
		}
		if (d.length() > 3000) {
			r.onUpdate(1013, null);
			return ;
		}
		// initial is fixed here, before chat may be replaced below, so it still tells a first send
		// from a resend.
		final boolean initial;
		if (chat == null) {
			initial = true;
		} else {
			initial = false;
		}
		if (chat == null) {
			// Same URI the fragment's loader builds from its loader id. The cursor is closed here
			// because readMessages leaves it open.
			Uri uri = ChatContract.CONTENT_URI.buildUpon().appendPath("title").appendPath("739122771").build();
			Cursor c = context.getContentResolver().query(uri, ChatActivity.HISTORY_PROJECTION, null, null, null);
			chat = readMessages(c);
			c.close();
		}
		// check quota
		final boolean showTracking = TrackingInstant.enabled;
		final long now = ChatManager.getServerTimeMillis();
		final int limitForFree = ZenraRiaHelper.lowLimit;
		// Only non-VIP users are limited. With no config loaded the cap is midLimit; with one,
		// mode 0 uses midLimit and any other mode uses highLimit. saveTodayCount is called with
		// the same arguments only after an answer is stored.
		if (!ChatHelper.isVipActive(context)) {
			Pair2<ZenraRiaHelper.ZenraRiaConfig, ZenraRiaHelper.ZenraRia> config = ZenraRiaHelper.configLiveData.getValue();
			int mode = 0;
			if (config != null && config.second != null) {
				mode = config.second.mode;
			}
			final int used = ZenraRiaHelper.getTodayCount(context, 9, mode);
			if (config == null) {
				if (used >= ZenraRiaHelper.midLimit) {
					r.onUpdate(122, null);
					return ;
				}
			} else {
				int max = config.second.mode == 0 ? ZenraRiaHelper.midLimit : ZenraRiaHelper.highLimit;
				if (used >= max) {
					r.onUpdate(122, null);
					return ;
				}
			}
		}

		// The history budget is 2000 characters minus the question. For example, a 500-character
		// question leaves 1500, and a question of 2000 or more leaves nothing, so the loop stops
		// on its first check.
		int max = 2000;
		max -= d.length();
		ArrayList<ChatMessage> history = new ArrayList<>(19);
		int count = 0;

		// Walks from newest to oldest and skips rows without content and own rows other than type
		// 6. Questions still at 5 or marked 4 therefore never enter the history.
		for (int i=chat.size()-1; i>=0; --i) {
			ChatMessage m = chat.get(i);
			if (TextUtils.isEmpty(m.content)) {
				continue;
			}
			if (m.type > 2 && m.type != 6) {
				continue;
			}
			// The budget is tested before a message is added, so the last message taken may
			// overshoot. With max 1500 and 1400 used, a 300-character message is still added,
			// making 1700, and the next pass stops.
			if (history.size() >= 19) {
				break;
			}
			if (count >= max) {
				break;
			}
			count+=m.content.length();
			history.add(m);
		}

		Pair2<ZenraRiaHelper.ZenraRiaConfig, ZenraRiaHelper.ZenraRia> config = ZenraRiaHelper.configLiveData.getValue();
		// The style of the loaded config picks the id sent with the request; "1" is used when no
		// config is loaded.
		String id = config == null ? "1" : config.second.style;
		int mode = 0;
		if (config != null && config.second != null) {
			mode = config.second.mode;
		}
		// The question uses the JSON shape ChatMessage parses, with the text under "d" and an
		// empty "k". It has no "vn", so it parses with version 0 and readMessages keeps it.
		final JSONObject dJson = new JSONObject();
		try {
			dJson.put("d", d);
			dJson.put("k", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String dJsonString = dJson.toString();
		// Stored with type 5 at time now. The status calls below pass the same name and the same
		// now.
		ChatHelper.insertNoteIfAbsent(context.getContentResolver(), "chatgpt", dJsonString, (short) 5, now);
		// A resend gets its 0 here. It hears nothing more, even when the request later fails.
		if (!initial) {
			r.onUpdate(0, null);
		}

		// Restores oldest-first order after the newest-first walk. Own rows then map to the user
		// role and replies to the assistant role, and the new question comes last.
		Collections.reverse(history);

		ArrayList<Pair2<String,String>> messages = new ArrayList<>();
		for (ChatMessage m : history) {
			if (m.type > 2) {
				messages.add(new Pair2<>("user", m.content));
			} else {
				messages.add(new Pair2<>("assistant", m.content));
			}
		}
		messages.add(new Pair2<>("user", d));

		String[] result = ZenraRiaHelper.requestChat(context, messages, 9, id);
		// A null result marks the question 4, and only a first send hears 128.
		if (result == null) {
			ChatHelper.setMyselfStatus(context.getContentResolver(), "chatgpt", (short) 4, now);
			if (initial) {
				r.onUpdate(128, null);
			}
			return ;
		}
		// JSONObject.put with a null value leaves the key out. The object therefore reaches three
		// keys only when all three result entries are non-null; for example, a null result[1]
		// gives length 2 and takes the failure branch.
		final JSONObject answerJson = new JSONObject();
		try {
			answerJson.put("d", result[0]);
			answerJson.put("k", result[1]);
			answerJson.put("n", result[2]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (answerJson.length() == 3) {
			// On success the question moves to type 6, which admits it into later histories. The
			// answer is stored as type 1 with a fresh server time rather than now.
			ChatHelper.setMyselfStatus(context.getContentResolver(), "chatgpt", (short) 6, now);
			final String an = answerJson.toString();
			final long an_time = ChatManager.getServerTimeMillis();
			ChatHelper.insertNoteIfAbsent(context.getContentResolver(), "chatgpt", an, (short) 1, an_time);
			ZenraRiaHelper.saveTodayCount(context, 9, mode);
			if (initial) {
				r.onUpdate(0, null);
			}
			// if user don't see it, notify
			if (!fragment.isResumed()) {
				// onResume clears this same flag and posts the same signal.
				SessionPrefs.setVoicemailNew(context, true);
				ChatHelper.refreshSignal.postValue(new Object());
			}
		} else {
			ChatHelper.setMyselfStatus(context.getContentResolver(), "chatgpt", (short) 4, now);
			if (initial) {
				r.onUpdate(128, null);
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		return inflater.inflate(R.layout.fragment_voice_mate_custom, group, false);
	}

	@Override
	public final void onResume() {
		// Clears the new-reply flag that sendChatGptMessage sets while the fragment is not
		// resumed, then posts the refresh signal so observers see the change.
		super.onResume();
		Context context = getContext();
		final int limitForFree = ZenraRiaHelper.lowLimit;
		SessionPrefs.setVoicemailNew(context, false);
		ChatHelper.refreshSignal.postValue(new Object());
	}

	@Override
	public final void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		// The model is scoped to the activity, not to this fragment, so the padding observer
		// follows state held beyond this view.
		PaddingBottomObserver bottomObserver = new PaddingBottomObserver(view);
		FragmentActivity activity = getActivity();
		new ViewModelProvider(activity).get(PlaybackStateViewModel.class).getRightLive().observe(getViewLifecycleOwner(), bottomObserver);
		View keyboardView = view.findViewById(android.R.id.keyboardView);
		HeightObserver heightObserver = new HeightObserver(keyboardView);
		FragmentActivity activity1 = getActivity();
		// Same activity scope and class as above, so this is the same PlaybackStateViewModel
		// instance.
		PlaybackStateViewModel keyboardModel = new ViewModelProvider(activity1).get(PlaybackStateViewModel.class);
		// below Android 11 the keyboard height is measured through an invisible popup window
		if (Build.VERSION.SDK_INT < 30) {
			Activity activity2 = getActivity();
			LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
			View root = getView();
			ChatListTransitionCallback heightCallback = new ChatListTransitionCallback(keyboardModel);
			// A measuring view fills a popup that is zero pixels wide and as tall as its parent,
			// so the popup shows nothing. Layout changes of that view go to KeyboardLayoutListener
			// with the root and a callback wrapping keyboardModel.
			PopupWindow window = new PopupWindow(activity2);
			View measureView = new View(activity2);
			measureView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			window.setContentView(measureView);
			window.setSoftInputMode(21);
			window.setInputMethodMode(1);
			window.setWidth(0);
			window.setHeight(-1);
			// Falls back to the activity's content view when the fragment has no view.
			if (root == null) {
				root = activity2.findViewById(android.R.id.content);
			}
			measureView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(measureView, root, heightCallback));
			// The popup work is posted to the root's queue, and its observer is tied to the view
			// lifecycle rather than the fragment's.
			root.post(new PopupShowOrBindRunnable(1, window, root));
			viewLifecycleOwner.getLifecycle().addObserver(new PopupDismissOnDestroyObserver(window));
		}
		keyboardModel.getLeftLive().observe(getViewLifecycleOwner(), heightObserver);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		// stackFromEnd anchors the content to the bottom, so a short chat sits just above the
		// input.
		layoutManager.setStackFromEnd(true);
		recyclerView.setLayoutManager(layoutManager);
		AudioPlayer player = new AudioPlayer(this) {
			@Override
			protected final void onCurrentChanged(long id) {
				// Only the visible rows are searched, and the match is rebound with the "pevent"
				// payload, so just its voice icon is redrawn.
				MessageAdapter messageAdapter = (MessageAdapter) recyclerView.getAdapter();
				LinearLayoutManager manager = layoutManager;
				messageAdapter.notifyEventChanged(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition(), id);
				// The first time any reply actually starts playing, the play hint is stored as
				// shown and the options menu is rebuilt.
				if (isPlaying(id)) {
					Fragment fragment = ZenraRiaFragment.this;
					if (!ZenraRiaHelper.isPlayHintShown(fragment.getContext())) {
						ZenraRiaHelper.setPlayHintShown(fragment.getContext(), true);
						fragment.getActivity().invalidateOptionsMenu();
					}
				}
			}
		};
		View.OnClickListener profileClickListener = new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				ZenraRiaProfileDialog.showProfile(ZenraRiaFragment.this.getActivity(), true);
			}
		};
		MessageAdapter adapter = new MessageAdapter(this, player, profileClickListener);
		recyclerView.setAdapter(adapter);
		TextView emptyView = (TextView) view.findViewById(R.id.tv_empty);
		ZenraRiaHelper.configLiveData.observe(getViewLifecycleOwner(), new ProfileObserver(this, player, emptyView, adapter));
		// The loader id doubles as the last path segment of the URI. It must therefore equal the
		// segment sendChatGptMessage queries, or sends would write rows this list never shows.
		LoaderManager.getInstance(this).initLoader(739122771, null, new OwnerHolder() {
			@Override
			public final void onLoaderReset(Loader<Cursor> loader) {}

			@Override
			public final void onLoadFinished(Loader<Cursor> loader, Cursor o) {
				ArrayList<ChatMessage> messages = ZenraRiaFragment.readMessages(o);
				int itemCount = adapter.getItemCount();
				adapter.updateList(messages);
				// State 3 is idle. When the conversation becomes empty, a reply that is loading or
				// playing is stopped.
				if (player.state != 3 && messages.size() == 0) {
					player.stop();
				}
				// itemCount is read before updateList, so the runnable is posted only when rows
				// were added, for example 4 rows before and 6 after.
				if (itemCount < messages.size()) {
					recyclerView.post(new HistoryRunnable(this, recyclerView, messages, player));
				}
				if (messages.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}

			@Override
			public final Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
				Uri uri = ChatContract.CONTENT_URI.buildUpon().appendPath("title").appendPath("" + loaderId).build();
				return new CursorLoader(ZenraRiaFragment.this.getContext(), uri, ChatActivity.HISTORY_PROJECTION, null, null, null);
			}
		});
		ImageView actionButton = (ImageView) view.findViewById(R.id.bt_action);
		EditText text = (EditText) view.findViewById(android.R.id.edit);
		text.setOnEditorActionListener(new SearchEditorActionListener(actionButton));
		((TextView) view.findViewById(R.id.bt_voice)).setVisibility(View.GONE);
		// The first icon is set by hand because SendIconWatcher reacts only to later edits.
		if (TextUtils.isEmpty(text.getText().toString())) {
			actionButton.setImageResource(live.alohanow.R.drawable.bt_voice);
		} else {
			actionButton.setImageResource(live.alohanow.R.drawable.bt_send);
		}
		text.addTextChangedListener(new SendIconWatcher(actionButton));
		ActivityResultLauncher speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SpeechResultObserver(text));
		actionButton.setOnClickListener(new SpeechRecognizeClickListener(this, text, speechLauncher, adapter));
		// Registered against the view lifecycle with RESUMED, so the items exist only while the
		// view is resumed and go away when it is destroyed.
		getActivity().addMenuProvider(new FragmentHolder() {
			@Override
			public final boolean onMenuItemSelected(MenuItem item) {
				int itemId = item.getItemId();
				Fragment fragment = ZenraRiaFragment.this;
				if (itemId == 0) {
					// The profile dialog is told whether the chat already has rows.
					ZenraRiaProfileDialog.showProfile(fragment.getActivity(), adapter.getItemCount() > 0);
					return true;
				}
				if (itemId == 1) {
					// The anchor is the view whose id equals the item id, and the popup drops
					// below it.
					View anchor = fragment.getActivity().findViewById(item.getItemId());
					boolean hasMessages = adapter.getItemCount() > 0;
					ChatClickListener menuListener = new ChatClickListener(this, adapter);
					final int flag = NO_OP_FLAG;
					PopupWindow popup = new PopupWindow(fragment.getActivity());
					popup.setAnimationStyle(live.alohanow.R.style.PopupAnimation);
					View content = fragment.getLayoutInflater()
							.inflate(R.layout.popup_menu, (ViewGroup) fragment.getView(), false);
					Drawable background = content.getBackground();
					// The background is a darkened theme color, or the header color when no theme
					// config is loaded. OR-ing 0xff000000 makes the tint opaque before the
					// drawable's own alpha is cut to 223.
					if (ThemeHelper.isConfigLoaded()) {
						background.setColorFilter(AppUtils.darkenColor(0.88F, ThemeHelper.getConfig().backgroundColor) | 0xff000000, PorterDuff.Mode.SRC_ATOP);
					} else {
						background.setColorFilter(AppUtils.darkenColor(0.88F,
								fragment.getResources().getColor(live.alohanow.R.color.bkg_header)) | 0xff000000,
								PorterDuff.Mode.SRC_ATOP);
					}
					background.setAlpha(223);
					content.setBackground(background);
					CheckedTextView autoPlayItem = (CheckedTextView) content.findViewById(android.R.id.text1);
					// The check mark mirrors ZenraRiaHelper.showName, and the StateListDrawable
					// draws the mark only in the checked state.
					autoPlayItem.setChecked(ZenraRiaHelper.showName);
					StateListDrawable drawable = new StateListDrawable();
					drawable.addState(new int[]{android.R.attr.state_checked},
							fragment.getResources().getDrawable(live.alohanow.R.drawable.check_mark));
					autoPlayItem.setCheckMarkDrawable(drawable);
					autoPlayItem.setOnClickListener(new ToggleCheckedClickListener(autoPlayItem, menuListener, popup));
					content.findViewById(android.R.id.text2)
							.setOnClickListener(new ClickActionListener(1, menuListener, popup));
					// The action passing 2 is offered only when there are rows; otherwise its view
					// is hidden.
					if (hasMessages) {
						content.findViewById(android.R.id.button1)
								.setOnClickListener(new ActionClickListener(2, menuListener, popup));
					} else {
						content.findViewById(android.R.id.button1).setVisibility(View.GONE);
					}
					// A transparent background together with outside touch and focus lets a tap
					// outside the popup dismiss it.
					popup.setBackgroundDrawable(new ColorDrawable(0));
					popup.setOutsideTouchable(true);
					popup.setFocusable(true);
					popup.setContentView(content);
					// In right-to-left layouts the content is measured with unspecified sizes so
					// the popup can shift left by its own width. Both directions drop 10 dp below
					// the anchor.
					if (AppUtils.isRtl(fragment.getActivity())) {
						content.measure(0, 0);
						popup.showAsDropDown(anchor, -content.getMeasuredWidth(), AppUtils.dpToPx(fragment.getActivity(), 10));
					} else {
						popup.showAsDropDown(anchor, 0, AppUtils.dpToPx(fragment.getActivity(), 10));
					}
					return true;
				}
				return false;
			}

			@Override
			public final void onMenuClosed(Menu menu) {}

			@Override
			public final void onCreateMenu(Menu menu, MenuInflater inflater) {
				// Item ids 0 and 1 are the ones onMenuItemSelected tests. Show-as-action 2 is
				// SHOW_AS_ACTION_ALWAYS, so both icons stay in the bar.
				MenuItem item = menu.add(0, 0, 0, live.alohanow.R.string.profile);
				item.setShowAsAction(2);
				item.setIcon(live.alohanow.R.drawable.actionbar_profile_icon_new);
				MenuItem item2 = menu.add(0, 1, 0, live.alohanow.R.string.more);
				item2.setShowAsAction(2);
				item2.setIcon(live.alohanow.R.drawable.actionbar_more_icon);
			}

			@Override
			public final void onPrepareMenu(Menu menu) {}
		}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		getViewLifecycleOwner().getLifecycle().addObserver(new KeyboardHideObserver(this, text));
	}

	/**
	 * The menu of this fragment; its listeners reach the fragment through it.
	 */
	public abstract class FragmentHolder implements MenuProvider {
		public final ZenraRiaFragment fragment = ZenraRiaFragment.this;
	}

	/**
	 * The loader callbacks of the chat list; its tasks reach the fragment through it.
	 */
	public abstract class OwnerHolder implements LoaderManager.LoaderCallbacks<Cursor> {
		public final ZenraRiaFragment fragment = ZenraRiaFragment.this;
	}

	/**
	 * One provider row, with its JSON payload parsed once at construction.
	 */
	public static final class ChatMessage {
		public final long id;
		public final short type;
		public final String json;
		public final long timestamp;
		public final String content;
		public final String key;
		public final int version;
		public ChatMessage(long i, short t, String j, long l) {
			this.id = i;
			type = t;
			json = j;
			timestamp = l;
			String kk = "";
			String cc = "";
			// vn starts at 1 and takes the parsed value only when the JSON is valid, and a missing
			// "vn" parses as 0. Unparsable rows therefore end with version 1 and empty content and
			// key, and readMessages drops them along with rows stored with "vn" 1.
			int vn = 1;
			try {
				final JSONObject o = new JSONObject(j);
				cc = o.optString("d");
				kk = o.optString("k");
				o.optString("n");
				vn = o.optInt("vn", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			content = cc;
			key = kk;
			version = vn;
		}
	}

	/**
	 * Expects HISTORY_PROJECTION column order: 0 id, 1 JSON, 2 type, 3 timestamp. It does not
	 * close the cursor. An empty cursor gives an empty list, because moveToFirst fails and
	 * isAfterLast is then true.
	 */
	private static ArrayList<ChatMessage> readMessages(final Cursor c) {
		final ArrayList<ChatMessage> lm = new ArrayList<>(c.getCount());
		long id;
		short type;
		long timestamp;
		String json;
		ChatMessage m;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			id = c.getLong(0);
			type = c.getShort(2);
			timestamp = c.getLong(3);
			json = c.getString(1);
			m = new ChatMessage(id,type,json,timestamp);
			// The cursor must still advance before continue, or the loop would repeat the same row
			// forever.
			if (m.version == 1) {
				c.moveToNext();
				continue;
			}
			lm.add(m);
			c.moveToNext();
		}
		return lm;
	}

	public static final class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

		private final Fragment fragment;
		private final FragmentActivity activity;
		private final LayoutInflater inflater;
		String avatarUrl;
		private ArrayList<ChatMessage> messages = new ArrayList<>();

		private final AudioPlayer player;
		private final View.OnClickListener clickListener;

		public MessageAdapter(Fragment f, AudioPlayer p, View.OnClickListener c) {
			fragment = f;
			activity = f.getActivity();
			inflater = f.getLayoutInflater();
			avatarUrl = ZenraRiaHelper.getIconUrl(f.getContext());
			player = p;
			clickListener = c;
			// Item ids are the provider row ids, so views can be matched by row across full
			// refreshes.
			this.setHasStableIds(true);
		}


		@Override
		public final int getItemViewType(int position) {
			// Types above 2 are own rows, shown with the right-side layout; every other type is a
			// reply.
			if (messages.get(position).type > 2) {
				return 1;
			}
			return 0;
		}


		@Override
		public final int getItemCount() {
			return messages.size();
		}

		@Override
		public final long getItemId(int pos) {
			return messages.get(pos).id;
		}

		/**
		 * Returns the live list; updateList swaps in a new one.
		 */
		public final ArrayList<ChatMessage> getMessages() {
			return messages;
		}

		@Override
		public final MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final boolean right = (viewType != 0);
			final View view = inflater.inflate(right ? R.layout.voice_mate_item_chat_me : R.layout.voice_mate_item_chat_others, parent, false);
			final MessageViewHolder vh = new MessageViewHolder(view, right);
			// Only reply rows get the voice listener; own rows have no speech to play.
			if (viewType == 0) {
				vh.voiceIcon.setOnClickListener(new MultiActionClickListener(2, this, vh));
			}
			vh.avatar.setOnClickListener(new SwitchClickListener(this, 1));
			view.setOnLongClickListener(new ZenraRiaLongClickListener(this, vh));
			return vh;
		}



		@Override
		public final void onBindViewHolder(MessageViewHolder holder, int position, List<Object> payloads) {
			// A lone "pevent" payload, sent by notifyEventChanged, rebinds only the voice icon.
			// Any other payload falls back to a full bind. Preparing and playing both show the
			// running animation.
			if (payloads.size() == 1 && "pevent".equals(payloads.get(0))) {
				final ChatMessage m = messages.get(position);
				if (player.isPreparing(m.id)) {
					AnimationDrawable ad = (AnimationDrawable)ThemeHelper.getDrawableById(activity, live.alohanow.R.drawable.chat_audio_play);
					holder.voiceIcon.setImageDrawable(ad);
					ad.start();
				} else if (player.isPlaying(m.id)) {
					AnimationDrawable ad = (AnimationDrawable)ThemeHelper.getDrawableById(activity, live.alohanow.R.drawable.chat_audio_play);
					holder.voiceIcon.setImageDrawable(ad);
					ad.start();
				} else {
					holder.voiceIcon.setImageResource(live.alohanow.R.drawable.chat_audio_play_static);
				}
			} else {
				super.onBindViewHolder(holder, position, payloads);
			}

		}



		@Override
		public final void onBindViewHolder(MessageViewHolder holder, int position) {
			final ChatMessage m = messages.get(position);
			holder.messageText.setText(m.content);
			final Fragment fragment = this.fragment;
			final ImageView avatar = holder.avatar;
			if (m.type > 2) {
				final int limitForFree = ZenraRiaHelper.lowLimit;
				final Context context = fragment.getContext();
				fragment.getContext();
				final ExecutorService executor = ChatHelper.executor;
				final Drawable drawable = ThemeHelper.getDrawableSafe(context, live.alohanow.R.drawable.avatar_unknown_default);
				final ChatManager cm = ChatManager.instance;
				final String url;
				String cU = "";
				try {
					cU = AccountSession.imageUrls;
				} catch (Exception unused) {}
				url = cU;
				// Own rows use the account image, or the default drawable when no URL is set or
				// loading fails.
				if (TextUtils.isEmpty(url)) {
					avatar.setImageDrawable(drawable);
				} else {
					GlideRequestManager gr = (GlideRequestManager) Glide.with(fragment);
					gr.asBitmap().load(MessageTextUtils.resolveIconUrl(url))
							.error(drawable)
							.into(new AvatarImageTarget(avatar, fragment));
				}
				// set status
				TextView v = holder.statusText;
				// Types 3, 5 and 6 show the sent mark and 4 shows the failed mark. Other own types
				// only clear the text.
				if (m.type == 5) {
					v.setCompoundDrawablesRelativeWithIntrinsicBounds(live.alohanow.R.drawable.msg_stat_sent, 0, 0, 0);
				} else if (m.type == 4) {
					v.setCompoundDrawablesRelativeWithIntrinsicBounds(live.alohanow.R.drawable.msg_stat_failed, 0, 0, 0);
				} else if (m.type == 3) {
					v.setCompoundDrawablesRelativeWithIntrinsicBounds(live.alohanow.R.drawable.msg_stat_sent, 0, 0, 0);
				} else if (m.type == 6) {
					v.setCompoundDrawablesRelativeWithIntrinsicBounds(live.alohanow.R.drawable.msg_stat_sent, 0, 0, 0);
				} else {
					v.setText("");
				}
			} else {
				GlideRequestManager gr = (GlideRequestManager) Glide.with(fragment);
				gr.loadString(avatarUrl)
						.circleCrop().into(avatar);
				if (player.isPreparing(m.id)) {
					AnimationDrawable ad = (AnimationDrawable)ThemeHelper.getDrawableById(activity, live.alohanow.R.drawable.chat_audio_play);
					holder.voiceIcon.setImageDrawable(ad);
					ad.start();
				} else if (player.isPlaying(m.id)) {
					AnimationDrawable ad = (AnimationDrawable)ThemeHelper.getDrawableById(activity, live.alohanow.R.drawable.chat_audio_play);
					holder.voiceIcon.setImageDrawable(ad);
					ad.start();
				} else {
					holder.voiceIcon.setImageResource(live.alohanow.R.drawable.chat_audio_play_static);
				}
			}
			final TextView textTime = holder.timeLabel;
			// A time label heads the first row and any row more than 480000 ms (8 minutes) after
			// the one before. For example, 10:08:01 after 10:00:00 shows a label, while 10:07:59
			// does not.
			if (position==0) {
				final boolean tracking = TrackingInstant.enabled;
				CharSequence va = DateUtils.formatSameDayTime(m.timestamp, ChatManager.getServerTimeMillis(), DateFormat.SHORT, DateFormat.SHORT);
				textTime.setText(va);
				textTime.setVisibility(View.VISIBLE);
			} else if (m.timestamp - messages.get(position-1).timestamp > 480000) {
				final boolean tracking = TrackingInstant.enabled;
				CharSequence va = DateUtils.formatSameDayTime(m.timestamp, ChatManager.getServerTimeMillis(), DateFormat.SHORT, DateFormat.SHORT);
				textTime.setText(va);
				textTime.setVisibility(View.VISIBLE);
			} else {
				textTime.setVisibility(View.GONE);
			}

		}


		/**
		 * The given list is kept as is, not copied, and every row is rebound.
		 */
		public final void updateList(ArrayList<ChatMessage> ml) {
			messages = ml;
			notifyDataSetChanged();
		}

		public static void showLongClickMenu(final MessageAdapter accept, final MessageViewHolder vh) {
			// A negative position means the holder is no longer bound to a row.
			int i = vh.getBindingAdapterPosition();
			if (i<0) {
				return;
			}
			final ChatMessage message = accept.messages.get(i);
			final String[] items;
			// Only failed rows (type 4) get a third entry. Item positions 0, 1 and 2 line up with
			// the branches of onMenuItemSelected.
			if (message.type == 4) {
				items = new String[] {
						accept.fragment.getString(live.alohanow.R.string.message_copy),
						accept.fragment.getString(live.alohanow.R.string.delete),
						accept.fragment.getResources().getStringArray(live.alohanow.R.array.message_text_long_click_plus)[3]
				};
			} else {
				items = new String[] {
						accept.fragment.getString(live.alohanow.R.string.message_copy),
						accept.fragment.getString(live.alohanow.R.string.delete)
				};
			}

			new AlertDialog.Builder(accept.activity).setItems(items, new ZenraRiaDialogClickListener(accept, message)).show();

		}

		public static void onMessageClick(final MessageAdapter accept,
		                                  final MessageViewHolder holder) {
			final int position = holder.getBindingAdapterPosition();
			if (position < 0) {
				return ;
			}
			ChatMessage m = accept.messages.get(position);
			if (TextUtils.isEmpty(m.content)) {
				return ;
			}

			// speech not generated yet: check the daily limit first
			if (TextUtils.isEmpty(m.key) || TextUtils.equals("0", m.key)) {
				final int limitForFree = ZenraRiaHelper.lowLimit;
				ChatManager cm = ChatManager.instance;
				// check vip
				final FragmentActivity c = accept.activity;
				// Without VIP, one speech generation is allowed per day: a count of 1 or more,
				// read with 10 and 0, blocks the click and opens the points dialog.
				if (!ChatHelper.isVipActive(c) && ZenraRiaHelper.getTodayCount(c, 10, 0) >= 1) {
					AppUtils.showShortToast(live.alohanow.R.string.error_daily_limit_reached, c);
					ZenraRiaHelper.showPointsDialog(c);
					return ;
				}
			}
			// Clicking the row that is already current stops it instead, because play toggles.
			accept.player.play(m.id, m.key, m.content);
		}

		public static void onAvatarClick(final MessageAdapter accept, View view) {
			accept.clickListener.onClick(view);
		}

		public static void onMenuItemSelected(final MessageAdapter chatAdapter,
		                                      final ChatMessage m,
		                                      final int which) {
			final FragmentActivity c = chatAdapter.activity;
			final Fragment fragment = chatAdapter.fragment;
			if (which==0) {
				// check vip
				final int limitForFree = ZenraRiaHelper.lowLimit;
				ChatManager cm = ChatManager.instance;
				// Copying is open only to VIP users; others get the points dialog.
				if (ChatHelper.isVipActive(c)) {
					ChatHelper.copyToClipboard(fragment.getActivity(), m.content);
				} else {
					ZenraRiaHelper.showPointsDialog(fragment.getActivity());
				}
			} else if (which==1) {
				String k = m.key;
				long id = m.id;
				// Stops playback first if this row is current, then hands the row to
				// NoteUpdateRunnable2 on the worker pool.
				chatAdapter.player.stopIfCurrent(id);
				final int flag = NO_OP_FLAG;
				ServerUrls.workerPool.execute(new NoteUpdateRunnable2(c, m));


			} else if (which == 2) {
				// The adapter's current list serves as history, so sendChatGptMessage skips the
				// provider query and reports 0 as soon as the question is stored.
				final ArrayList<ChatMessage> history = chatAdapter.messages;
				final String s = m.content;
				final UpdateCallback r = new ZenraRiaUpdateListener(chatAdapter);
				final int flag = NO_OP_FLAG;
				final Context finalC = fragment.getContext();
				ServerUrls.workerPool.execute(new Runnable() {
					@Override
					public void run() {
						ZenraRiaFragment.sendChatGptMessage(r, s, history, finalC, fragment);
					}
				});
			}
		}

		public static void showStatus(MessageAdapter accept, int errorCode) {
			final Fragment fragment = accept.fragment;
			final FragmentActivity a = fragment.getActivity();
			// Codes arrive from worker threads, so the message is shown on the UI thread, and it
			// is skipped when the fragment has no activity.
			if (a != null) {
				a.runOnUiThread(new ErrorMessageRunnable(errorCode, a));
			}
		}

		public final void notifyEventChanged(int start, int end, long id) {
			// Clamps the visible range and makes the end exclusive. With nothing visible both
			// positions are -1, so the loop does not run. With rows 3 to 7 visible and 6 messages,
			// it checks rows 3 to 5. Only the first matching row is notified.
			int s = Math.max(0, start);
			end = Math.min(end+1, messages.size());
			for (int i=s; i<end; ++i) {
				if (messages.get(i).id == id) {
					notifyItemChanged(i, "pevent");
					return;
				}
			}
		}
	}

	public final static class MessageViewHolder extends RecyclerView.ViewHolder {
		public final ImageView avatar;
		public final TextView timeLabel;
		public final TextView messageText;
		public final TextView statusText;
		public final ImageView voiceIcon;
		public MessageViewHolder(View v, boolean m) {
			super(v);
			avatar = v.findViewById(android.R.id.icon);
			timeLabel = v.findViewById(android.R.id.icon2);
			messageText = v.findViewById(android.R.id.message);
			statusText = v.findViewById(android.R.id.text1);
			voiceIcon = v.findViewById(android.R.id.toggle);
			// m picks the bubble: true for own rows, false for replies.
			if (m) {
				messageText.setBackgroundResource(live.alohanow.R.drawable.chat_bubble_me);
			} else {
				messageText.setBackgroundResource(live.alohanow.R.drawable.chat_bubble_others);
			}
		}
	}

	/**
	 * Plays one reply at a time through a single MediaPlayer. current identifies the request in
	 * flight, and every async step compares its request with current by identity, so results for a
	 * replaced or stopped request are dropped.
	 */
	public static class AudioPlayer {

		// 0: requesting speech, 1: loading audio, 2: playing, 3: idle
		private int state=3;

		private final Fragment fragment;
		private final Handler handler;
		private final Context context;
		private final MediaPlayer player;

		private PlayRequest current = null;
		private float speed = 1.0f;
		public AudioPlayer(Fragment f) {
			fragment = f;
			// The no-argument Handler binds to the looper of the building thread, here the main
			// thread from onViewCreated. Posts from Glide callbacks and the worker pool therefore
			// land on the main thread.
			handler = new Handler();
			context = f.getContext();
			// The speed is read once for the saved id; setSpeed changes it for later preparations
			// only.
			speed = ZenraRiaHelper.getSpeed(context, ZenraRiaHelper.getSavedZenraRiaId(context));
			player = new MediaPlayer();
			player.setOnErrorListener(new ErrorListener(this, 1));
			player.setOnCompletionListener(new PlaybackCompletionListener(this));
			player.setOnPreparedListener(mp -> {
				state = 2;
				PlayRequest p = current;
				if (p != null) {
					onCurrentChanged(p.id);
				}
				// Playback speed needs PlaybackParams, which exists from API 23. Older devices
				// play at normal speed.
				if (Build.VERSION.SDK_INT >= 23) {
					PlaybackParams p1 = mp.getPlaybackParams();
					PlaybackSpeedHelper.setSpeed(p1, speed);
					mp.setPlaybackParams(p1);
				}
				mp.start();
			});
			// Observes the fragment's view. Pausing stops playback, and destroying also
			// releases the MediaPlayer.
			f.getViewLifecycleOwner().getLifecycle().addObserver(
					new PauseStateObserver(this));
		}

		final void stop() {
			final PlayRequest old = current;
			// Resetting returns the MediaPlayer to its idle state so a new data source can be set.
			// current is cleared before the old id is reported, so the redraw shows that row as
			// stopped.
			player.reset();
			state = 3;
			current = null;
			if (old != null) {
				onCurrentChanged(old.id);
			}
		}

		public final boolean isPreparing(long id) {
			final PlayRequest p = current;
			// States 0 and 1 both count as preparing: waiting for the speech request or for the
			// audio file.
			return p != null && (p.id == id) && (state == 1 || state == 0);
		}

		public final boolean isPlaying(long id) {
			final PlayRequest p = current;
			return p != null && (p.id == id) && (state == 2);
		}

		public final void play(long id, String url, String content) {
			// Playing the current id again stops it. Another id first stops the old request and
			// then replaces it.
			if (current == null) {
				current = new PlayRequest(new String[] {url, content}, id);
			} else {
				if (current.id == id) {
					stop();
					return ;
				}
				stop();
				current = new PlayRequest(new String[]  {url, content}, id);
			}
			final PlayRequest finalCurrent = current;
			final String cont;
			// An empty key or "0" means no speech exists yet. State 0 asks the worker pool for it
			// and posts the result back to the handler thread.
			if (TextUtils.isEmpty(url) || TextUtils.equals("0", url)) {
				state = 0;
				cont = content;
				ServerUrls.workerPool.execute(() -> {
					final Context c = fragment.getContext();

					String[] result = ZenraRiaHelper.requestSpeech(c, cont);

					handler.post(() -> onUrlResolved(this, finalCurrent, result));

				});
			} else {
				// A known key goes straight to the file download in state 1.
				state = 1;
				String url2 = ZenraRiaHelper.toFullUrl(url);
				final GlideRequestManager gr = (GlideRequestManager) Glide.with(fragment);
				gr.asFile().load(url2).listener(new AudioFileListener(AudioPlayer.this, finalCurrent)).submit();
			}

			// Reported last, so the row shows the preparing animation at once.
			onCurrentChanged(id);
		}

		/**
		 * Subclasses must override this, because the base body throws a NullPointerException.
		 */
		protected void onCurrentChanged(long id){throw null;}

		public final void stopIfCurrent(long id) {
			final PlayRequest p = current;
			if (p == null) {
				return;
			}
			if (p.id == id) {
				stop();
			}
		}

		public final void setSpeed(float v) {
			speed = v;
		}

		public static void onUrlResolved(AudioPlayer accept, final PlayRequest request, String[] result) {

			// A stale request, replaced or stopped while its speech was requested, is ignored.
			if (request != accept.current) {
				return ;
			}
			if (result == null) {
				accept.stop();
			} else {
				accept.state = 1;
				long rowId = request.id;
				String key = result[0];
				String c = result[1];
				Context cc = accept.fragment.getContext();
				// The key, row id and result[1] go to NoteUpdateRunnable only while the fragment
				// still has a context; the download goes ahead either way.
				if (cc != null) {
					ServerUrls.workerPool.execute(new NoteUpdateRunnable(cc, key, rowId, c));
				}
				String audioFileFull = ZenraRiaHelper.toFullUrl(result[0]);
				final GlideRequestManager gr = (GlideRequestManager) Glide.with(accept.fragment);
				gr.asFile().load(audioFileFull).listener(new AudioFileListener(accept, request)).submit();
			}

		}

		static void playFile(AudioPlayer accept, File resource) {
			final MediaPlayer player = accept.player;
			// reset must come before setDataSource, which needs an idle MediaPlayer. An empty or
			// missing file, or either exception, ends in stop.
			player.reset();
			if (resource != null && resource.length() > 0) {
				try {
					// 开始播放
					player.setDataSource(accept.context, Uri.fromFile(resource));
					player.prepareAsync();
					return;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
			}
			accept.stop();
		}

		public static void onLifecycleEvent(AudioPlayer accept, Lifecycle.Event event) {
			// After release the MediaPlayer cannot be reused, so this handles only the view's
			// final event. A pause only stops playback.
			if (event.equals(Lifecycle.Event.ON_DESTROY)) {
				accept.stop();
				accept.player.release();
			} else if (event.equals(Lifecycle.Event.ON_PAUSE)) {
				accept.stop();
			}
		}

		/**
		 * Errors and completion both return the player to idle and redraw the row.
		 */
		public static void onError(AudioPlayer accept) {
			accept.stop();
		}

		public static void onCompletion(AudioPlayer accept) {
			accept.stop();
		}


		/**
		 * Only the id is kept. Requests are compared by identity, so two plays of the same row are
		 * still different requests.
		 */
		private static final class PlayRequest {
			public PlayRequest(String[] p, long id) {
				this.id = id;
			}
			public final long id;
		}

		/**
		 * Plays the downloaded speech file on the player's thread, if the request is still the
		 * current one; a failed download stops playback.
		 */
		static final class AudioFileListener implements RequestListener<File> {
			final AudioPlayer player;
			final PlayRequest request;

			AudioFileListener(AudioPlayer player, PlayRequest request) {
				this.player = player;
				this.request = request;
			}

			@Override
			public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
				player.handler.post(() -> {
					if (request == player.current) {
						playFile(player, resource);
					}
				});
				// Returning false lets Glide also hand the result to the target created by
				// submit().
				return false;
			}

			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
				player.handler.post(() -> {
					if (request == player.current) {
						player.stop();
					}
				});
				return false;
			}
		}
	}

}
