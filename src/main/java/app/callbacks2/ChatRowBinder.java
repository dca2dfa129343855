package app.callbacks2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AppUtils;
import app.chatutil.MessageTextUtils;
import app.chatutil.ServerUrls;
import app.chatutil.SessionPrefs;
import app.effect.AvatarCache;
import app.effect.PromptCard;
import app.effect.UserProfile;
import app.adapter.BlockItemHolder;
import callback.UpdateCallback;
import provider.ChatContract;
import app.social.ui.FlagLanguageAdapter;
import app.social.ui.HobbyTagAdapter;
import app.theme.ThemeHelper;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatManager;

import common.customview.CustomAlertBuilderNew;
import common.customview.NewMsgDrawable;
import common.customview.RoundDrawable;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

import live.alohanow.R;

/**
 * Binds chat rows and hosts small UI helpers for block dialogs, hobby tags, country flags and
 * deep-link extras.
 */
public final class ChatRowBinder {
	/**
	 * Avatar file names already requested from ChatManager. Nothing in this class removes
	 * entries, so each missing file is requested at most once per process.
	 */
	public static final HashSet<String> pendingAvatarNames = new HashSet<>();
	public static int MODE_NO_CURSOR = 1;
	public static int MODE_HIDDEN = 2;
	
	/**
	 * Fills one row from up. MODE_HIDDEN skips the last-message section, MODE_NO_CURSOR treats the
	 * row as having no message, and any other mode queries the newest stored message. When which
	 * is 1 the row shows the flag and remove button instead of the last-seen time.
	 */
	public static void bindChatRow(
			Activity activity,
			UserProfile up,
			BlockItemHolder holder,
			int mode,
			int which,
			UpdateCallback mACb) {
		// Avatar
		final ChatManager con = ChatManager.getInstance();

		final String uid = up.userId;

		// A cached bitmap wins over the local file and the download path.
		final Bitmap b = AvatarCache.getBitmap(uid);

		if (b != null) {
			final RoundDrawable rd = new RoundDrawable(activity, b);
			holder.avatar.setImageDrawable(rd);
		} else {


			final String avName = up.avatarFile;

			if (avName != null && (avName.length() > 0)) {
				final File af = new File(ServerUrls.localDir, avName);
				// While the file is missing, the placeholder stays until the download reports
				// through mACb.
				if (af.exists()) {
					up.loadAvatarAsync(activity, holder.avatar, af);
				} else {
					// request each missing avatar only once
					if (!pendingAvatarNames.contains(avName)) {
						pendingAvatarNames.add(avName);
						con.requestAvatar(activity, mACb, avName);
					}

					holder.avatar.setImageResource(R.drawable.avatar_unknown_default);
				}
			} else {
				// With no avatar file name, the profile chooses its own picture.
				up.showAvatar(activity, holder.avatar);
			}
		}

		// An empty display name leaves the row blank instead of showing the fallback name.
		holder.nameView.setText(TextUtils.isEmpty(up.getDisplayName())
				? ""
				: up.getDisplayNameOrFallback(activity));

		Cursor lastmsg = null;
		if (mode != MODE_HIDDEN) {
			if (mode == MODE_NO_CURSOR) {
				lastmsg = null;
			} else {
				// Messages are stored under uid.hashCode() in the title column. They are sorted
				// newest first, and only the first row is read.
				lastmsg = activity.getContentResolver().query(
						ChatContract.CONTENT_URI,
						ChatActivity.HISTORY_PROJECTION,
						"title=" + uid.hashCode(),
						null,
						"_id DESC"
				);
			}
			if (lastmsg != null && lastmsg.moveToFirst()) {
				// The indexes assume HISTORY_PROJECTION has the text at 1, the status at 2 and the
				// time at 3.
				String message = lastmsg.getString(1);
				long time = lastmsg.getLong(3);
				short status = lastmsg.getShort(2);
				// The cursor is closed here, before the return below, so the close in the else
				// branch only sees empty cursors.
				lastmsg.close();

				// statuses above 2 belong to messages sent by this user
				final boolean me = status > 2;
				final TextView tv = holder.messageView;
				// Each type code maps to a one-line summary. Unknown codes show empty text.
				final int type = MessageTextUtils.getMessageType(message);
				switch (type) {
					case 0:
						tv.setText(AppUtils.buildSpannable(activity, message));
						break;
					case 1:
						if (me) {
							tv.setText(activity.getString(R.string.you_send_gift));
						} else {
							tv.setText(activity.getString(R.string.you_receive_gift, up.getStatusText(activity)));
						}
						break;
					case 3:
						tv.setText(activity.getString(R.string.type_pic));
						break;
					case 6:
						tv.setText(MessageTextUtils.buildUnderlinedText(message));
						break;
					case 11:
						tv.setText(activity.getText(R.string.please_update_to_see));
						break;
					case 12:
						if (me) {
							tv.setText(activity.getString(R.string.winks_send));
						} else {
							tv.setText(activity.getString(R.string.winks_receive));
						}
						break;
					case 13:
						try {
							PromptCard fastReply = PromptCard.parseCached(message);
							tv.setText(fastReply.getDisplayText(activity));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 22:
						tv.setText(R.string.checkout_people_nearby);
						break;
					case 23:
						tv.setText(R.string.zan_got_new_likes_aha);
						break;
					case 24: {
						MessageTextUtils.setCallStatusText(activity, tv, message, false);
					}
					break;
					case 25:
						tv.setText(R.string.new_friend_request_received);
						break;
					case 26:
						tv.setText(R.string.friend_each_other);
						break;
					case 27:
						tv.setText(activity.getString(R.string.new_user_in_phonebook_joined));
						break;
					case 28:
						tv.setText(R.string.gif);
						break;
					case 30:
						tv.setText(R.string.ch_share_chatroom);
						break;
					default:
						tv.setText("");
						break;
				}
				tv.setVisibility(android.view.View.VISIBLE);

				if (me) {
					if (holder.unreadView != null) {
						holder.unreadView.setBackground(null);
					}
				} else {
					// The badge is refreshed only for status 0 or call records (type 24). It shows
					// the number of rows stored with myself=0 for this user, so 3 such rows draw
					// 3.
					if (status == 0 || type == 24) {
						if (holder.unreadView != null) {
							final Cursor c = activity.getContentResolver().query(ChatContract.CONTENT_URI,
									new String[]{"_id"}, "title=" + uid.hashCode() + " AND myself=0", null, null);
							if (c == null) {
								holder.unreadView.setBackground(null);
							} else {
								// A zero count clears the badge rather than drawing 0.
								if (c.getCount() == 0) {
									c.close();
									holder.unreadView.setBackground(null);
								} else {
									NewMsgDrawable pic = NewMsgDrawable.obtain(activity, c.getCount());
									c.close();
									holder.unreadView.setBackground(pic);
								}
							}
						}
					} else {
						if (holder.unreadView != null) {
							holder.unreadView.setBackgroundDrawable(null);
						}
					}
				}
				// resId stays 0 for incoming messages. Status 4 and 5 pick the failed and sending
				// icons, and any other outgoing status picks sent.
				int resId = 0;
				if (me) {
					switch (status) {
						case 4:
							resId = R.drawable.msg_stat_failed;
							break;
						case 5:
							resId = R.drawable.msg_stat_sending;
							break;
						default:
							resId = R.drawable.msg_stat_sent;
					}
				}
				AppUtils.setStartDrawable(holder.messageView, ThemeHelper.getDrawableSafe(activity, resId));

				// Same-day messages show only the time, and older ones show the date.
				final String formatted = DateUtils.formatSameDayTime(
						time, System.currentTimeMillis(),
						java.text.DateFormat.SHORT,
						java.text.DateFormat.SHORT).toString();
				holder.lastSeenView.setText(formatted);

				// Muted contacts get the notification-off icon at the start of the last-seen text.
				if (!SessionPrefs.isNotify(activity, uid)) {
					holder.lastSeenView.setCompoundDrawablesRelativeWithIntrinsicBounds(
							R.drawable.notification_off, 0, 0, 0);
				} else {
					holder.lastSeenView.setCompoundDrawablesRelativeWithIntrinsicBounds(
							0, 0, 0, 0);
				}

				if (which == 1) {

					bindStickerIcon(activity, holder.nameView, up.getCountry(), true, false);

					// The remove button is hidden for the message center and reserved ids, unless
					// mode is 0.
					if (mode != 0 && (up.isMessageCenter() || AppUtils.isReservedId(uid))) {
						holder.removeButton.setVisibility(View.GONE);
					} else {
						holder.removeButton.setVisibility(View.VISIBLE);
					}
					holder.lastSeenView.setVisibility(View.GONE);
				} else {

					if (up.isRestricted()) {
						holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.z_diamond_normal, 0, 0, 0);
					} else {
						holder.nameView.setCompoundDrawablesRelative(null, null, null, null);
					}
					holder.removeButton.setVisibility(View.GONE);
					holder.lastSeenView.setVisibility(View.VISIBLE);
				}
				// Returning here keeps the no-message tail below from overwriting the message text
				// and the badge.
				return;
			} else {
				AppUtils.setStartDrawable(holder.messageView, null);
				holder.messageView.setVisibility(android.view.View.GONE);
				holder.lastSeenView.setText("");
				if (!SessionPrefs.isNotify(activity, uid)) {
					holder.lastSeenView.setCompoundDrawablesRelativeWithIntrinsicBounds(
							R.drawable.notification_off, 0, 0, 0);
				} else {
					holder.lastSeenView.setCompoundDrawablesRelativeWithIntrinsicBounds(
							0, 0, 0, 0);
				}
				if (lastmsg != null) {
					try {
						lastmsg.close();
					} catch (Exception e) {
					}
				}
			}
		} else {
			AppUtils.setStartDrawable(holder.messageView, null);
		}
		// Reached in hidden mode and when there is no message row. The badge is always cleared
		// here.
		if (holder.unreadView != null) {
			holder.unreadView.setBackgroundDrawable(null);
		}
		// The message center always shows a placeholder line, even with no messages.
		if (up.isMessageCenter()) {
			holder.messageView.setText(R.string.no_new_messages);
			holder.messageView.setVisibility(android.view.View.VISIBLE);
		} else {
			holder.messageView.setVisibility(android.view.View.GONE);
		}

		if (which == 1) {

			bindStickerIcon(activity, holder.nameView, up.getCountry(), true, false);

			if (mode != 0 && (up.isMessageCenter() || AppUtils.isReservedId(uid))) {
				holder.removeButton.setVisibility(View.GONE);
			} else {
				holder.removeButton.setVisibility(View.VISIBLE);
			}
			holder.lastSeenView.setVisibility(View.GONE);
		} else {

			if (up.isRestricted()) {
				holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.z_diamond_normal, 0, 0, 0);
			} else {
				holder.nameView.setCompoundDrawablesRelative(null, null, null, null);
			}
			holder.removeButton.setVisibility(View.GONE);
			holder.lastSeenView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Shows a non-cancelable block confirmation. The listeners are attached after show() because
	 * both need the dialog that show() returns.
	 */
	public static void showBlockDialog(Activity activity, UserProfile up) {

		final String name = up.getStatusText(activity);
		final CustomAlertBuilderNew cb = new CustomAlertBuilderNew(activity, 1)
				.setTopIcon(R.drawable.img_add_request_big)
				.setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
		final AlertDialog dlg = cb.setTitle(R.string.block_and_exit)
				.setCancelable(false)
				.setMessage(activity.getString(R.string.block_exit_explain, name, name))
				.show();
		cb.setOnActionListener(R.string.ok,
				new ShareContactClickListener(activity, up, dlg));
		cb.setOnActionCancelListener(R.string.cancel,
				new DialogButtonClickListener(0, dlg));
	}

	/**
	 * unreadView stays null when hasUnreadView is false, and bindChatRow null-checks it before
	 * each use. The tag maps the row view back to its holder.
	 */
	public static BlockItemHolder createRowHolder(final ViewGroup p, final boolean hasUnreadView) {


		BlockItemHolder rh = new BlockItemHolder(p);
		rh.avatar = p.findViewById(android.R.id.icon);
		rh.removeButton = p.findViewById(R.id.bt_remove);
		rh.nameView = p.findViewById(android.R.id.text1);
		rh.messageView = p.findViewById(android.R.id.title);
		rh.lastSeenView = p.findViewById(R.id.tv_last_seen);
		if (hasUnreadView) {
			rh.unreadView = p.findViewById(R.id.iv_unread_view);
		}
		ThemeHelper.applyBubbleText(rh);

		p.setTag(rh);
		return rh;
	}

	public static void handleDeepLinkIntent(AppCompatActivity activity, Intent i) {
		try {
			// When dt equals 555, the method returns before the dt2 toast is shown.
			if (i.hasExtra("live.aha.dt") && i.getIntExtra("live.aha.dt", -1) == 555) {
				return;
			}
			String s2 = i.getStringExtra("live.aha.dt2");
			if (s2 != null) {
				AppUtils.showLongToast(activity, s2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showHobbyTags(Activity activity, final String[] tags) {
		// Null tags clear an existing list without inflating the stub.
		if (tags == null) {
			View view = activity.findViewById(R.id.list_hobby_tag);
			if (view != null) {
				((HobbyTagAdapter) ((RecyclerView) view).getAdapter()).clear();
			}
			return;
		}
		RecyclerView view = (RecyclerView) activity.findViewById(R.id.list_hobby_tag);
		if (view == null) {
			// The first call inflates the stub. Later calls find the list by its id.
			view = (RecyclerView) ((ViewStub) activity.findViewById(R.id.stub_hobby_tag)).inflate();
		}
		// The span count is the screen width in pixels, so one span is one pixel. On a 1080 px
		// screen, a tag 100 px wide takes 100 px plus 45dp of spans.
		GridLayoutManager gm = new GridLayoutManager(activity,
				AppUtils.getScreenWidth(activity));

		final Rect bRect = new Rect();
		final Paint paint = new Paint();
		// each tag spans as many columns as its text is wide, plus padding
		gm.setSpanSizeLookup(

				new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				final String tag = tags[position];
				paint.setTextSize(AppUtils.dpToPx(activity, 15));

				paint.getTextBounds(tag, 0, tag.length(), bRect);
				return bRect.width() + AppUtils.dpToPx(activity, 45);
			}
		});
		view.setLayoutManager(gm);
		final Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		view.startAnimation(anim);

		view.setAdapter(
				new HobbyTagAdapter(
						activity,
						tags)
		);
	}

	/**
	 * Sets the country flag as the start drawable and keeps the current end drawable ds[2]. A
	 * null, empty or "UN" code removes the flag. The flag file is named by the md5 of its URL.
	 */
	public static void bindStickerIcon(Activity activity, TextView tv, final String countryCode, boolean forceDownload, boolean updateView) {
		try {
			Drawable[] ds = tv.getCompoundDrawablesRelative();
			if (countryCode == null) {
				tv.setCompoundDrawablesRelative(null, null, ds == null ? null : ds[2], null);
			} else if (countryCode.length() > 0) {
				if (countryCode.equals("UN")) {
					tv.setCompoundDrawablesRelative(null, null, ds == null ? null : ds[2], null);
				} else {
					final String sad_name = FlagLanguageAdapter.flagBaseUrl + countryCode.toLowerCase(Locale.ENGLISH);
					final String md5 = AppUtils.md5Hex(sad_name);
					File f = new File(ServerUrls.localDir, md5);
					if (f.exists()) {
						final BitmapDrawable d2 = new BitmapDrawable(activity.getResources(), ServerUrls.localDir + md5);
						int width = d2.getBitmap().getWidth();
						int h = d2.getBitmap().getHeight();
						// 20dp wide, height keeps the flag's aspect ratio
						d2.setBounds(0, 0, AppUtils.dpToPx(activity, 20), AppUtils.dpToPx(activity, h * 20 / width));
						tv.setCompoundDrawablesRelative(d2, null, ds == null ? null : ds[2], null);
					} else if (forceDownload) {

						final ChatManager con = ChatManager.getInstance();
						// The flag is not shown on this call. The download result goes to
						// TextUpdateCallback.
						con.fetchAvatar(activity, new TextUpdateCallback(activity, tv, countryCode, updateView), sad_name);
					}
					if (updateView) {
						FlagLanguageAdapter.loadLanguages(
								activity,
								FlagLanguageAdapter.languageList,
								FlagLanguageAdapter.flagNames,
								FlagLanguageAdapter.localizedNames,
								new ViewUpdateCallback(activity, tv, countryCode)
						);
					}
				}
			} else {
				tv.setCompoundDrawablesRelative(null, null, ds == null ? null : ds[2], null);
			}
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
	}
}
