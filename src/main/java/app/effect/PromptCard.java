package app.effect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.callbacks2.SpecialDayBanner;
import app.chatutil.ServerUrls;
import app.social.ui.ChatAdapter;

import chatroom.join.ChatRoomJoinDialog;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.profile.SafetyTipsActivity;

import ui.PromptViewHolder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import live.alohanow.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromptCard {

	/**
	 * Type 0 cards hide the action row and ignore taps. The handled types are 0 to 4; any other
	 * value shows an update hint and sends taps to the market page.
	 */
	public final static int DEFAULT_TYPE = 0;

	/**
	 * Process-wide memo that only parseCached fills and nothing here clears. Because cards live on
	 * in it, leftImage and rightImage persist across rebinds.
	 */
	private final static SparseArray<PromptCard> cache = new SparseArray<>();

	private final int type;

	private final String subtitle;
	private final String description;
	private final String imageUrl;
	private final String iconUrl;
	private final String title;
	private String url;
	private final String recordId;

	/**
	 * Decoded banner image and title icon, set by bindView or through the static setters. Null
	 * means not decoded yet, and bindView then goes to disk or network.
	 */
	private BitmapDrawable leftImage;
	private BitmapDrawable rightImage;

	private PromptCard(
			int type,
			String subtitle,
			@NonNull String description,
			@NonNull String imageUrl,
			@NonNull String iconUrl,
			@NonNull String title,
			String url,
			@NonNull String recordId) {
		this.type = type;

		this.subtitle    = subtitle;
		this.description = description;

		// Relative asset paths get the asset host prefixed, so "a/b.png" becomes a full URL. Empty
		// strings and values starting with http stay as they are, and an empty imageUrl later
		// hides the image view.
		this.imageUrl = (!imageUrl.isEmpty() && !imageUrl.startsWith("http")) ? ("http://assets.example/" + imageUrl) : imageUrl;
		this.iconUrl  = (!iconUrl.isEmpty() && !iconUrl.startsWith("http")) ? ("http://assets.example/" + iconUrl) : iconUrl;
		this.title    = title;
		this.url      = url;
		this.recordId = recordId;
	}


	/**
	 * This does blocking network I/O, so it must not run on the main thread. Only a 200 response
	 * dismisses the message. For any other response the connection is released and nothing is
	 * dismissed.
	 */
	public static void verifyLink(PromptCard pc, Activity activity, String messageId, ChatAdapter adapter) {

		try {
			// Opens pc.url as given, so the card must hold an http or https url. Redirects are
			// followed before the status is read.
			HttpURLConnection uc = ((HttpURLConnection) (new URL(pc.url)).openConnection());
			uc.setInstanceFollowRedirects(true);
			uc.setConnectTimeout(10000);//set timeout to 10 seconds
			final int responseCode = uc.getResponseCode();
			String responseMessage = uc.getResponseMessage();
			// Any status other than 200 returns without posting anything to the UI thread, so the
			// message stays unmarked.
			if (responseCode != 200) {
				uc.disconnect();
				return;
			}
			final BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));

			try {
				String line = reader.readLine();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				reader.close();
			}

			try {
				uc.disconnect();
			} catch (Exception ignored) {
			}
			if (responseCode == 200) {
				// Posted to the UI thread because DismissTask calls notifyDataSetChanged on the
				// adapter, which must happen on the main thread.
				activity.runOnUiThread(new DismissTask(activity, messageId, adapter));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Package-level accessors let load callbacks in this package store a decoded drawable on the
	 * card. Once one is set, bindView reuses it instead of reading the file again.
	 */
	static BitmapDrawable getLeftImage(PromptCard pc) {
		return pc.leftImage;
	}


	static BitmapDrawable getRightImage(PromptCard pc) {
		return pc.rightImage;
	}


	static void setLeftImage(PromptCard pc, BitmapDrawable bd) {
		pc.leftImage = bd;
	}


	static void setRightImage(PromptCard pc, BitmapDrawable bd) {
		pc.rightImage = bd;
	}


	static void fitImage(Activity a, Bitmap bmp, ImageView iv) {
		fitImageHeight(a, bmp, iv);
	}


	/**
	 * Sets the view height so the bitmap keeps its aspect ratio at screen width minus 14dp. For
	 * example, a 1080px screen at 3x density gives 1080 - 42 = 1038, and a 600x300 bitmap gives
	 * 1038*300/600 = 519px. A zero width is skipped to avoid dividing by zero, and the layout
	 * params are reset only when the height changes.
	 */
	private static void fitImageHeight(Activity a, Bitmap bmp, ImageView iv) {
		final int width  = bmp.getWidth();
		final int height = bmp.getHeight();
		if(width > 0) {
			final ViewGroup.LayoutParams
					lp = iv.getLayoutParams();
			final int h = ((AppUtils.getScreenWidth(a) - AppUtils.dpToPx(a, 14)) * height) / width;
			if (lp.height != h) {
				lp.height = h;
				iv.setLayoutParams(lp);
			}
		}

	}


	/**
	 * gt (the type) and d (the title) are required, so a missing one throws JSONException. k, sm,
	 * plk, img and u become subtitle, description, image URL, icon URL and url, each defaulting to
	 * an empty string. _id is read as a long and kept as its decimal string.
	 */
	public static PromptCard fromJson(JSONObject json) throws JSONException {
		return new PromptCard(
				json.getInt("gt"),
				json.has("k") ? json.getString("k") : "",
				json.has("sm") ? json.getString("sm") : "",
				json.has("plk") ? json.getString("plk") : "",
				json.has("img") ? json.getString("img") : "",
				json.getString("d"),
				(json.has("u") ? json.getString("u") : ""),
				json.has("_id") ? String.valueOf(json.getLong("_id")) : "");
	}


	public static PromptCard parseCached(String promptJsonUrl) {

		try {
			final int jsonId = promptJsonUrl.hashCode();
			PromptCard pc = cache.get(jsonId);
			if (pc == null) {
				// Invalid JSON, or a missing gt or d, is logged and yields null without caching.
				// The same string is then parsed again on the next call.
				pc = fromJson(new JSONObject(promptJsonUrl.startsWith("o://") ? promptJsonUrl.substring(4) : promptJsonUrl));
				cache.put(jsonId, pc);
			}
			return pc;
		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}


	public final void bindView(
			Activity activity,
			PromptViewHolder promptViewHolder,
			short daysToExpire) {
		final String title = this.title;
		final String imageUrl = this.imageUrl;
		// SpecialDayBanner draws type 4 cards entirely, so they skip every colour, image, text and
		// action step below.
		if(type == 4) {
			SpecialDayBanner.bindBanner(activity, promptViewHolder, title, imageUrl);
			return;
		}


		{
			// Colours and tints are reset on every bind so a reused holder does not keep styling
			// from an earlier bind. actionText must have an end compound drawable, which is index
			// 2 of start, top, end, bottom.
			promptViewHolder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.bkg_color_find));
			promptViewHolder.titleText.setTextColor(ContextCompat.getColor(activity, R.color.item_text_color));
			promptViewHolder.actionText.setTextColor(ContextCompat.getColor(activity, R.color.dark_grey));
			promptViewHolder.actionText.getCompoundDrawablesRelative()[2].setTintList(null);
			((ImageView) promptViewHolder.actionIcon).setColorFilter(null);

		}

		if (imageUrl == null || imageUrl.isEmpty()) {
			promptViewHolder.imageView.setVisibility(View.GONE);

		} else if (leftImage != null) {
			fitImageHeight(activity, leftImage.getBitmap(), promptViewHolder.imageView);
			promptViewHolder.imageView.setImageDrawable(leftImage);
			promptViewHolder.imageView.setVisibility(View.VISIBLE);

		} else {
			// On a memory miss the image is looked up on disk by the md5Hex of its URL. A
			// successful decode is kept in leftImage, so later binds skip the file.
			final File file = new File(ServerUrls.localDir, AppUtils.md5Hex(imageUrl));
			if (file.exists()) {

				BufferedInputStream bis = null;
				try {
					bis = new BufferedInputStream(new FileInputStream(file));
					// If decodeStream returns null for bad data, the image is hidden, the file is
					// removed and fetched again.
					final Bitmap bmp = BitmapFactory.decodeStream(bis);
					if (bmp == null) {
						promptViewHolder.imageView.setVisibility(View.GONE);
						file.delete();
						ChatManager.getInstance().fetchAvatar(activity, new FileLoadCallback(this, promptViewHolder.position, promptViewHolder, activity), imageUrl);
					} else {
						fitImageHeight(activity, bmp, promptViewHolder.imageView);

						leftImage = new BitmapDrawable(activity.getResources(), bmp);
						promptViewHolder.imageView.setImageDrawable(leftImage);
						promptViewHolder.imageView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (bis != null) {
						try {
							bis.close();
						} catch (Exception ignored) {
						}
					}
				}
			} else {
				// With no file yet, the image stays hidden until the FileLoadCallback handles the
				// download. The callback is given the holder's current position.
				final int position = promptViewHolder.position;
				promptViewHolder.imageView.setVisibility(View.GONE);
				ChatManager.getInstance().fetchAvatar(activity, new FileLoadCallback(this, position, promptViewHolder, activity), imageUrl);

			}
		}

		String iconUrl = this.iconUrl;
		if (iconUrl != null && !iconUrl.isEmpty()) {
			if (rightImage != null) {
				promptViewHolder.titleText. setCompoundDrawablesWithIntrinsicBounds(null, null, rightImage, null);
			} else {
				final File file = new File(ServerUrls.localDir, AppUtils.md5Hex(iconUrl));
				if (file.exists()) {
					BufferedInputStream bis = null;
					try {
						bis = new BufferedInputStream(new FileInputStream(file));
						final Bitmap bmp = BitmapFactory.decodeStream(bis);
						// The decoded icon is kept in rightImage and shown as the end drawable of
						// the title text.
						rightImage = new BitmapDrawable(activity.getResources(), bmp);
						promptViewHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, rightImage, null);
					} catch (Exception ignored) {
					} finally {
						if(bis != null) {
							try {
								bis.close();
							} catch (Exception ignored) {
							}
						}
					}
				} else { // FILE NOT EXISTS
					final int position = promptViewHolder.position;
					// A missing icon file uses DrawableLoadCallback rather than FileLoadCallback.
					// The title's end drawable is not touched on this path.
					ChatManager.getInstance().fetchAvatar(activity, new DrawableLoadCallback(this, position, promptViewHolder, activity), iconUrl);
				}
			}
		} else {
			// Cards without an icon clear any end drawable a reused title view still holds.
			promptViewHolder.titleText. setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		promptViewHolder.titleText.setText(title);

		// SUBTITLE
		if (subtitle != null && subtitle.length() > 0) {
			promptViewHolder.subtitleText.setText(subtitle);
			promptViewHolder.subtitleText.setVisibility(View.VISIBLE);
		} else {
			promptViewHolder.subtitleText.setVisibility(View.GONE);
		}

		// DESCRIPTION
		if (description != null && description.length() > 0) {
			promptViewHolder.descriptionText.setText(description);
			promptViewHolder.descriptionText.setVisibility(View.VISIBLE);
		} else {
			promptViewHolder.descriptionText.setVisibility(View.GONE);
		}


		final View ii = promptViewHolder.actionIcon;
		switch (type) {
			case DEFAULT_TYPE:
				ii.setVisibility(View.GONE);
				promptViewHolder.actionText.setVisibility(View.GONE);
				break;

			case 1:
				ii.setVisibility(View.VISIBLE);
				promptViewHolder.actionText.setText(R.string.prompt_bottom_click_to_view);
				promptViewHolder.actionText.setVisibility(View.VISIBLE);
				break;

			case 2:
				ii.setVisibility(View.VISIBLE);
				promptViewHolder.actionText.setText(R.string.prompt_bottom_click_to_play);
				promptViewHolder.actionText.setVisibility(View.VISIBLE);
				break;
			case 3:
				ii.setVisibility(View.VISIBLE);
				// daysToExpire below 2 (e.g. 0 or 1) shows the get-it text; 2 or more shows the
				// got text.
				if (daysToExpire < 2) {
					promptViewHolder.actionText.setText(R.string.prompt_bottom_click_to_get_it);
				} else {
					promptViewHolder.actionText.setText(R.string.prompt_bottom_click_to_got);
				}
				promptViewHolder.actionText.setVisibility(View.VISIBLE);
				break;

			// Unknown types, for example 7, show the update hint in the action row.
			default:
				ii.setVisibility(View.VISIBLE);

				promptViewHolder.actionText.setText(R.string.please_update_to_latest_version);

				promptViewHolder.actionText.setVisibility(View.VISIBLE);
		}
	}


	public final String getTitle() {
		return title;
	}


	/**
	 * Preview text prefers the subtitle, then the description, then the title. For example, an
	 * empty subtitle with description "Hi" gives "Hi". Type 4 asks SpecialDayBanner instead.
	 */
	public final String getDisplayText(Context ctx) {
		if (type == 4) {
			return SpecialDayBanner.getSpecialDayTitle(ctx, title);
		}
		return subtitle != null && subtitle.length() > 0 ? subtitle : description != null && description.length() > 0 ? description : title;
	}


	public final void onClick(final Activity activity, String messageId, int mode, ChatAdapter adapter){

		// Types 0, 1, 2 and unknown types return inside the switch. Only type 4, and type 3 with a
		// non-http url, fall through to the title check below.
		switch (type) {
			case DEFAULT_TYPE: {
				return;
			}
			case 1: { //open url or in page
				// Links starting with http go to whatever activity handles ACTION_VIEW. Anything
				// else is treated as a plugin or package name.
				if (url.startsWith("http")) {
					try {
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						activity.startActivity(intent);
					} catch (Exception e) {
						e.getMessage();
						e.printStackTrace();
					}
					return;
				}

				ChatHelper.openPluginOrMarket(activity, url);
				return;
			}

			case 2: { //open market app
				String uri = null;
				try {
					if (url.startsWith("market://")) {
						int p1 = url.indexOf("id=");
						if (p1 > -1) {
							uri = url.substring(p1 + 3);
							p1 = uri.indexOf("&");
							if (p1 > -1) {
								uri = uri.substring(0, p1);
							}
						}
					}
				} catch (Exception ignored) {
				}
				// With no id, or the app not installed, the URL itself is opened.
				if (uri == null || uri.length() == 0 || !ChatHelper.isPackageInstalled(activity, uri)) {
					ChatManager.getInstance().refreshFriends(activity, url, recordId, false);
					final Intent intent2 = new Intent(Intent.ACTION_VIEW);
					intent2.setData(Uri.parse(url));
					try {
						activity.startActivity(intent2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				// For an installed app, a plugin id stored under its package name in the CntPrompt
				// preferences first triggers refreshFriends with true. getLaunchIntentForPackage
				// returns null for an app without a launcher activity, and then nothing opens.
				final String pluginId = activity.getSharedPreferences("CntPrompt", Context.MODE_PRIVATE).getString(uri, null);
				if (pluginId != null && pluginId.length() > 0) {
					ChatManager.getInstance().refreshFriends(activity, uri, pluginId, true);
				}
				final Intent launch = activity.getPackageManager().getLaunchIntentForPackage(uri);
				if (launch != null) {
					activity.startActivity(launch);
				}
				return;
			}
			case 3:
				// The status is read from the adapter by mode. Values above 1 end the tap here, so
				// a type 3 message is not acted on again.
				final int status = adapter.getMessageStatus(mode);
				if (status > 1) {
					return;
				}
				if (url.startsWith("http")) {

					// http links go to ActionRunnable on a new thread so network work stays off
					// the UI thread.
					new Thread(new ActionRunnable(this, activity, messageId, adapter)).start();
					return;
				} else { // plugin or pkg name
					ChatHelper.openPluginOrMarket(activity, url);
				}
				break;
			case 4: // special day banner
				break;

			default:
				AppUtils.showShortToast(R.string.please_update_to_latest_version, activity);

				ChatHelper.openMarketPage(activity);
				return;
		}
		// For cards that reach here, the title acts as a numeric action code. 2 opens the chat
		// room join dialog, which needs a FragmentActivity. 3 opens SafetyTipsActivity with a page
		// URL and a caption. Other numbers do nothing, and a non-numeric title only logs the
		// NumberFormatException.
		String t = title;
		try {
			switch (Integer.parseInt(t)) {
				case 2: {
					ChatRoomJoinDialog.launch((FragmentActivity) activity, "RD_001");
					break;
				}
				case 3: {
					Intent intent = new Intent(activity, SafetyTipsActivity.class);
					intent.putExtra("live.aha.dt", "https://app.example/April/AprilFool.html");
					intent.putExtra("live.aha.dt2", activity.getString(R.string.love_detector));
					activity.startActivity(intent);
					ActivityNavigator.applyBackTransition(activity);
					break;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
