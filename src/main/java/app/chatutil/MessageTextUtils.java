package app.chatutil;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;


import app.billing.AppUtils;
import app.effect.PromptCard;
import app.social.ui.ChatAdapter;
import app.ui.ChatAdapterProvider;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

import live.alohanow.R;

public final class MessageTextUtils {
	// ===== Static text methods =====

	public static String buildSpFileName(final Activity my) {
		// The chat server's clock is used when it returns a nonzero time; a zero or any exception
		// falls back to the device clock.
		long ts;
		try {
			ChatManager.getInstance();
			ts = ChatManager.getServerTimeMillis();
			if (ts == 0) {
				ts = System.currentTimeMillis();
			}
		} catch (Exception e) {
			ts = System.currentTimeMillis();
		}
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ts);
		final int y = cal.get(Calendar.YEAR);
		final int m = cal.get(Calendar.MONTH) + 1;

		final StringBuilder sb = new StringBuilder();
		// The year minus 2000 is followed by a zero-padded month, so month 3 is appended as "03".
		sb.append(y - 2000);
		if (m < 10) {
			sb.append("0");
		}
		sb.append(m);
		String file = "hi-sp" + sb.toString();
		sb.setLength(0);
		// The final shape is the prefix, an underscore, the user's hi number, an underscore, the
		// millisecond time, then "-jpg" with a dash rather than a dot.
		sb.append(file).append("_").append(SessionPrefs.getHiNo(my));
		sb.append("_").append(ts);
		sb.append("-").append("jpg");
		return sb.toString();
	}

	public static String thumbnailName(String originName) {
		return originName + "_s";
	}

	public static int extractMessageType(long extra) {
		// The shift binds tighter than the mask, so this reads the four bits starting at bit 41
		// and the result is 0 to 15; for example, extra = 3L << 41 gives 3.
		final int n = (int) (extra >> 41 & 0xf);
		return n;
	}

	public static CharSequence getPreviewText(Activity ctx, String lastMessage) {
		final int type = MessageTextUtils.getMessageType(lastMessage);
		switch (type) {
			case MessageTextUtils.TYPE_MSG:
				// Plain text that starts with REM, LFT or ADM previews as empty; other text is
				// styled by AppUtils.buildSpannable.
				if (lastMessage.startsWith("REM")
						|| lastMessage.startsWith("LFT")
						|| lastMessage.startsWith("ADM")) {
					return "";
				}
				return AppUtils.buildSpannable(ctx, lastMessage);
			case MessageTextUtils.TYPE_GIFT:
				// ctx must be a ChatAdapterProvider. The gift direction comes from the adapter's selected
				// row, not from the message.
				ChatAdapter adapter = ((ChatAdapterProvider) ctx).getChatAdapter();
				if (adapter.isOutgoing(adapter.getSelectedPosition())) {
					return ctx.getString(R.string.you_send_gift);
				} else {
					// Incoming gift text is filled with the display name of
					// AccountSession.currentUser.
					ChatManager.getInstance();
					return ctx.getString(R.string.you_receive_gift, AccountSession.currentUser.getDisplayName());
				}
			case MessageTextUtils.TYPE_STICKER:
				return stripPrefix(lastMessage);
			case MessageTextUtils.TYPE_PICTURE:
				return ctx.getString(R.string.new_picture);
			case TYPE_EFFECT:
				// An effect message previews as the title of the PromptCard parsed from the full
				// message.
				final PromptCard pc = PromptCard.parseCached(lastMessage);
				return pc.getTitle();
			default:
				return "";
		}
	}

	public static String resolveIconUrl(String iconPath) {
		try {
			// Path "x/hi-icon/a.jpg" skips the marker plus one character (index + 8) and becomes
			// ServerUrls.cdnUrl + "a.jpg". A "moca-icon" path skips ten characters onto a fixed
			// image host. Any other path, or a null path through the catch, is returned as given.
			int index = iconPath.indexOf("moca-icon");
			if (index == -1) {
				index = iconPath.indexOf("hi-icon");
				return index == -1 ? iconPath : ServerUrls.cdnUrl + iconPath.substring(index + 8);
			} else {
				return "https://cdn4.example/filters:quality(50)/a/" + iconPath.substring(index + 10);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return iconPath;
		}
	}

	/**
	 * Maps the scheme prefix of a message (such as "g://") to its type.
	 */
	public static int getMessageType(String message) {
		if (message.length() > 3 && message.charAt(1) == ':') {
			if (message.startsWith("g://")) {
				return TYPE_GIFT;
			}
			if (message.startsWith("p://")) {
				return TYPE_PICTURE;
			}
			if (message.startsWith("s://")) {
				return TYPE_STICKER;
			}
			if (message.startsWith("d://")) {
				return TYPE_MSG;
			}
			if (message.startsWith("W://STAMP")) {
				return 12;
			}
			if (message.startsWith("o://")) {
				return TYPE_EFFECT;
			}
			if (message.startsWith("c://")) {
				return 24;
			}
			if (message.startsWith("Q://")) {
				return 22;
			}
			if (message.startsWith("Z://")) {
				return 23;
			}
			if (message.startsWith("n://")) {
				return 25;
			}
			if (message.startsWith("a://")) {
				return 26;
			}
			if (message.startsWith("m://")) {
				return 27;
			}
			if (message.startsWith("G://") || message.startsWith("T://")) {
				return 28;
			}
			if (message.startsWith("C://")) {
				return 30;
			}
			if (message.charAt(2) == '/' && message.charAt(3) == '/') {
				return 11;
			}
		}
		return TYPE_MSG;
	}

	public static int getTypeNameRes(String message) {
		if (message.startsWith("g://")) {
			return R.string.type_gift;
		}
		if (message.startsWith("p://")) {
			return R.string.type_pic;
		}
		if (message.startsWith("G://") || message.startsWith("T://")) {
			return R.string.gif;
		}
		if (message.startsWith("w://")) {
			return R.string.plugin_animation;
		}
		if (message.startsWith("W://STAMP")) {
			return R.string.plugin_animation;
		}
		if (message.startsWith("t://")) {
			return R.string.category_notification;
		}
		if (message.startsWith("c://")) {
			String[] parts = stripPrefix(message).split("/");
			if (parts.length > 1) {
				return parts[1].equals("0") ? R.string.call_video : R.string.call_audio;
			}
		}
		return R.string.type_chat;
	}

	/**
	 * Scans the rows from the last one for a message whose status column is at most 2.
	 */
	public static boolean hasUnsentMessage(Cursor cursor) {
		// A closed cursor counts as having an unsent message; otherwise column 2 is read as the
		// status from the newest row back.
		if (cursor != null && cursor.getCount() != 0) {
			if (cursor.isClosed()) {
				return true;
			}
			for (int i = cursor.getCount() - 1; i > -1; i--) {
				cursor.moveToPosition(i);
				if (cursor.getShort(2) <= 2) {
					return true;
				}
			}
		}
		return false;
	}

	static public void setCallStatusText(Context context, TextView textView, String s, boolean updateBG) {
		int category;
		boolean isVideo = true;
		// The payload is category/videoFlag/seconds, and a missing flag defaults to video. The
		// category must be numeric. Categories 2 and 4 also need a numeric third part, which is
		// formatted as a duration.
		s = stripPrefix(s);
		String[] s1 = s.split("/");
		category = Integer.parseInt(s1[0]);
		if (s1.length > 1) {
			isVideo = s1[1].equals("0");
		}
		String text;
		// Calling, connected and unknown categories get the "through" bubble; missed (5 and 6),
		// declined and canceled keep the "fail" bubble.
		boolean bChatBgThrough = false;
		switch (category) {
			case 1:
				bChatBgThrough = true;
				text = context.getString(R.string.call_calling);
				break;
			case 2:
				text = (isVideo ? context.getString(R.string.call_video) : context.getString(R.string.call_audio)) + " " + AppUtils.formatDuration(Integer.parseInt(s1[2]));
				bChatBgThrough = true;
				break;
			case 3:
				bChatBgThrough = true;
				text = context.getString(R.string.call_calling);
				break;
			case 4:
				text = (isVideo ? context.getString(R.string.call_video) : context.getString(R.string.call_audio)) + " " + AppUtils.formatDuration(Integer.parseInt(s1[2]));
				bChatBgThrough = true;
				break;
			case 5:
			case 6:
				text = context.getString(R.string.call_missed);
				break;
			case 7:
				text = context.getString(R.string.call_declined);
				break;
			case 8:
				text = context.getString(R.string.call_canceled);
				break;
			default:
				bChatBgThrough = true;
				text = "";
		}
		textView.setText(text);

		if (updateBG) {
			textView.setCompoundDrawablesRelativeWithIntrinsicBounds(isVideo ? R.drawable.img_video : R.drawable.icon_audio, 0, 0, 0);
			textView.setBackgroundResource(bChatBgThrough ? R.drawable.chat_bubble_call_through : R.drawable.chat_bubble_call_fail);
		}
	}

	static public SpannableString buildUnderlinedText(String message) {
		try {
			// The four-character prefix is dropped. The underline runs from the first "<u>" to the
			// end of the first "</u>", tags included, and only when both tags are present. If
			// "</u>" comes before "<u>", setSpan throws and the untrimmed message is returned.
			final String text = message.substring(4);
			final SpannableString ss = new SpannableString(text);
			final int start = text.indexOf("<u>");
			final int end = text.indexOf("</u>");
			if (start > -1 && end > -1) {
				ss.setSpan(new UnderlineSpan(), start, end + 4, 33);
			}
			return ss;
		} catch (Exception e) {
			e.printStackTrace();
			return new SpannableString(message);
		}
	}

	public static String[] parseCallParts(String message) {
		String cat = "", d = "", uid = "";
		final String[] parts = new String[3];
		try {
			message = stripPrefix(message);
			int slash = message.indexOf("/");
			parts[0] = cat = message.substring(0, slash);
			String left = message.substring(slash + 1);
			slash = left.indexOf("/");
			parts[1] = d = left.substring(0, slash);
			parts[2] = uid = left.substring(slash + 1);
			return parts;
		} catch (Exception e) {
			e.printStackTrace();
			return new String[]{cat, d, uid};
		}
	}


	public static String stripPrefix(String s) {
		try {
			// Strings shorter than four characters, and null, come back unchanged because the
			// exception is swallowed.
			s = s.substring(4);
		} catch (Exception ignore) {
		}
		return s;
	}


	public static void compressThumbnail(String originFileName) {
		Bitmap b = null;
		try {
			String thumb = MessageTextUtils.thumbnailName(originFileName);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass decodes only the bounds so inSampleSize can be chosen for a 96x96
			// target. The file is then opened a second time to decode the downsampled bitmap.
			options.inJustDecodeBounds = true;
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(ServerUrls.localDir + originFileName)));
			BitmapFactory.decodeStream(bis, null, options);
			bis.close();

			final int targetWidth = 96;
			final int targetHeight = 96;
			options.inJustDecodeBounds = false;
			options.inSampleSize = AppUtils.calculateInSampleSize(options, targetWidth, targetHeight);

			bis = new BufferedInputStream(new FileInputStream(new File(ServerUrls.localDir + originFileName)));
			b = BitmapFactory.decodeStream(bis, null, options);
			try {
				bis.close();
			} catch (Exception ignore) {
			}
			// An undecodable file leaves no thumbnail behind.
			if (b == null) {
				return;
			}

			File compressedThumbnail = new File(ServerUrls.localDir + thumb);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(compressedThumbnail));

			b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.close();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The decoded bitmap is recycled only after the quality-80 JPEG has been written.
		try {
			b.recycle();
		} catch (Exception ignore) {
		}
	}

	// ===== Message Type Constants =====

	/**
	 * Virtual gift message (g://).
	 */
	public static final int TYPE_GIFT = 1;

	/**
	 * Picture message (p://).
	 */
	public static final int TYPE_PICTURE = 3;

	/**
	 * Effect message (o://).
	 */
	public static final int TYPE_EFFECT = 13;

	/**
	 * Sticker or emoji message (s://).
	 */
	public static final int TYPE_STICKER = 6;

	/**
	 * Plain-text or unrecognized message.
	 */
	public static final int TYPE_MSG = 0;
}
