/*
 * Shows the messages of one chat in a RecyclerView, reading each row from a Cursor by column
 * index. MessageTextUtils.getMessageType classifies a row's text, and getItemViewType turns that
 * class and the message direction into a view type. onCreateViewHolder then inflates the matching
 * bubble or card, and onBindViewHolder fills it and reports unread rows as received. swapCursor
 * replaces the data, may post a scroll to the newest row, and lets EmptyViewObserver show or hide
 * the empty view. Long presses and clicks come back through showItemMenu and onItemClick, which
 * read the same cursor by adapter position and open dialogs or activities on the owning activity.
 */
package app.social.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.melrabex.chatroulette.request.ImageLoader;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.profile.ImageViewActivity2;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import common.customview.BubbleImageView;
import common.customview.CustomAlertBuilderNew;
import common.customview.MyViewHolder;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.billing.DrawableCache;

import app.callbacks.ClickActionListener;

import app.chatutil.ActivityActionTask;
import app.chatutil.MessageTextUtils;
import app.chatutil.ServerUrls;
import app.chatutil.SessionPrefs;

import app.dialog2.SmileyManager;

import app.effect.GiftIcon;
import app.effect.PromptCard;
import app.effect.UserProfile;

import app.theme.ThemeHelper;

import chatroom.join.ChatRoomJoinDialog;

import app.viewholder.PictureViewHolder;
import ui.PromptViewHolder;
import callback.UpdateCallback;

import java.io.File;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import live.alohanow.R;


/**
 * The cursor columns are used as follows: 0 is the row id and serves as the stable item id, and 1
 * is the message text. Column 2 is a status code where values above 2 mean outgoing, 3 is the time
 * in milliseconds, and 4 is an optional translation. Row accessors move the one shared cursor, so
 * no caller should rely on its position between calls.
 */
public final class ChatAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    protected final Activity activity;
    /**
     * Hash of the conversation partner's user id, handed to ChatHelper.markSent and markReceived
     * while rows are bound.
     */
    private final int profileIdHash;
    /**
     * Changed only by swapCursor, except that getItemCount sets it to null once it finds it
     * closed.
     */
    protected Cursor cursor;
    private UserProfile profile;
    protected final DrawableCache imageLoader;
    /**
     * 80 dp converted to pixels; it becomes the width and height of the square text views built
     * for view types 0 and 2.
     */
    protected final int avatarSize;
    /**
     * Adapter position stored by showItemMenu, or by a click on a gift that is still sending or
     * has failed; getSelectedPosition and isSelectedFailed read it back.
     */
    private int selectedPosition;
    private final RecyclerView recyclerView;
    public ChatAdapter(final Activity act, UserProfile profile,
                RecyclerView recyclerView) {
        activity = act;
        this.profile = profile;
        inflater = act.getLayoutInflater();

        imageLoader = new DrawableCache(act);
        profileIdHash = profile.userId.hashCode();
        act.getSharedPreferences("rxs",
                                 Context.MODE_PRIVATE
                                ).getString("displayName", "");
        // Stable ids come from column 0 through getItemId, so RecyclerView can match rows across
        // the notifyDataSetChanged calls made by swapCursor.
        setHasStableIds(true);
        // The observer only overrides onChanged, which notifyDataSetChanged triggers, so the empty
        // view is updated after each cursor swap.
        registerAdapterDataObserver(new EmptyViewObserver());
        avatarSize = AppUtils.dpToPx(act, 80);
        this.recyclerView = recyclerView;
    }

    @Override
    public final int getItemCount() {
        // A closed cursor is discarded, so the list reports zero rows instead of failing when the
        // cursor is queried.
        if (cursor != null && cursor.isClosed())  cursor = null;
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public final long getItemId(int pos) {
        // Returns 0 when there is no cursor or the position cannot be reached.
        return (cursor != null && cursor.moveToPosition(pos)) ? cursor.getLong(0) : 0;
    }

    /**
     * Needs a non-null cursor. Text, image, gift, gif and message types 12 and 24 get one view
     * type per side. Prompts, tips, friend notices and types 22 and 23 use a single view type for
     * both sides. Any other message type falls back to 5 (outgoing) or 6 (incoming). For example,
     * an incoming gift with message type 1 and status 1 gives view type 19.
     */
    @Override
    public int getItemViewType(int position) {
        cursor.moveToPosition(position);
        String t = cursor.getString(1);
        boolean outgoing = cursor.getShort(2) > 2;
        int tt = MessageTextUtils.getMessageType(t);
        switch (tt) {
            case 0: // text
                return outgoing ? 1 : 3;
            case 12:
                return outgoing ? 0 : 2;
            case 13: // prompt
                return 4;
            case 24:
                return outgoing ? 12 : 15;
            case 3: // image
                return outgoing ? 9 : 10;
            case 6: // tip
                return 11;
            case 22:
                return 13;
            case 23:
                return 14;
            case 25: // added as friend
                return 16;
            case 26: // friends with each other
                return 17;
            case 27: // phone contact joined
                return 20;
            case 1: // gift
                return outgoing ? 18 : 19;
            case 28: // gif
                return outgoing ? 21 : 22;
            default:
                return outgoing ? 5 : 6;
        }
    }

    public final String getMessageText(int pos) {
        // -1 is RecyclerView's NO_POSITION. A cursor that throws IllegalStateException, such as a
        // closed one, also gives an empty string.
        if (pos == -1) return "";
        try {
            cursor.moveToPosition(pos);
            return cursor.getString(1);
        } catch (IllegalStateException ignored) {
            return "";
        }
    }


    /**
     * Called by swapCursor just before notifyDataSetChanged. The scroll is posted, so it runs on a
     * later pass of the UI thread's message loop, after the adapter has been told about the new
     * rows.
     */
    private void scrollIfNewMessage(Cursor oldCursor, Cursor newCursor) {
        final RecyclerView r = recyclerView;
        if (r == null) return;
        // Nothing happens when either cursor is missing or the row count did not grow, so
        // deletions and status changes never move the list.
        if (oldCursor == null || newCursor == null
            || oldCursor.getCount() >= newCursor.getCount()) return;

        // Which side wrote the newest row decides whether to scroll; a status above 2 means the
        // row is outgoing.
        newCursor.moveToLast();
        boolean isMine = newCursor.getShort(2) > 2;
        int lastPosition = newCursor.getCount() - 1;
        if (isMine) {
            // Own message, always scroll to it
            r.post(new ScrollPostRunnable(lastPosition, 1, this));
        } else {
            // Incoming message: only scroll if user is already at the bottom
            if (r.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) r.getLayoutManager();
                int lastVisible = llm.findLastVisibleItemPosition();
                // The old count is used because the layout still shows the old rows. Example: with
                // an old count of 20, row 19 visible and a new count of 21, the list scrolls to
                // row 20. With row 15 as the last visible row, the list stays where it is.
                if (lastVisible == oldCursor.getCount() - 1) {
                    // User is at the bottom, follow the new message
                    r.post(new ScrollPostRunnable(lastPosition, 0, this));
                }
            }
        }
    }

    /**
     * Asks whether to accept a friend request from userId. The message names the user through
     * ChatManager's cached profile, so getCachedUser must return a profile for this id. Accept
     * passes the adapter, the dialog and the id to AcceptListener; ignore goes to
     * DismissDialogListener.
     */
    protected final void showAddFriendDialog(final String userId) {
        final var act = activity;

        final var ad = new CustomAlertBuilderNew(act, 1)
                .setTopIcon(R.drawable.img_gender_filter_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg,
                           R.drawable.alert_dialog_banner_img);
        final UserProfile p1 = ChatManager.getInstance()
                .getCachedUser(act.getContentResolver(), userId);
        final var builder = ad.setTitle(R.string.add_contact_title)
                                 .setCancelable(false)
                                 .setMessage(act.getString(R.string.someone_add_me_as_friend_ask, p1.getStatusText(act)));

        final AlertDialog dialog = builder.show();

        // The action listeners are attached after show() because both need the AlertDialog
        // instance that show() returns.
        ad.setOnActionListener(R.string.accept, new AcceptListener(this, dialog, userId));
        ad.setOnActionCancelListener(R.string.ignore, new DismissDialogListener(0, dialog));
    }

    public final void release() {
        // Releases what this adapter's DrawableCache holds; image thumbnails in the list are
        // loaded through that cache.
        imageLoader.recycleAll();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MyViewHolder holder = (MyViewHolder) viewHolder;
        final Cursor c = cursor;
        c.moveToPosition(position);
        String text = c.getString(1);
        final int type = MessageTextUtils.getMessageType(text);
        final short status = c.getShort(2);
        final boolean outgoing = status > 2;
        final long time = c.getLong(3);
        final String translation = c.getString(4);
        final int hash = profileIdHash;
        final var act = activity;
        if (type == 13) {
            try {
                final var ph = (PromptViewHolder) holder.vh;
                ph.position = position;
                // the time is shown only when more than 8 minutes passed since the previous message
                if (c.moveToPrevious()) {
                    if (time - c.getLong(3) > 480000L) {
                        ph.timeView.setText(DateUtils.formatSameDayTime(time, System.currentTimeMillis(),
                                DateFormat.SHORT, DateFormat.SHORT));
                        ph.timeView.setVisibility(View.VISIBLE);
                    } else {
                        ph.timeView.setVisibility(View.GONE);
                    }
                } else {
                    ph.timeView.setText(DateUtils.formatSameDayTime(time, System.currentTimeMillis(),
                            DateFormat.SHORT, DateFormat.SHORT));
                    ph.timeView.setVisibility(View.VISIBLE);
                }
                // PromptCard builds the card from the message text and fills the prompt holder's
                // views, taking the status into account.
                PromptCard.parseCached(text).bindView(act, ph, status);
                if (status == 0) {
                    ChatHelper.markSent(act.getContentResolver(), hash);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 24) {
            try {
                final var ih = (ChatHelper.ItemViewHolder) holder.vh;
                // Type 24 rows put the time header in nameText and a call status line, produced by
                // MessageTextUtils.setCallStatusText, in messageText.
                if (c.moveToPrevious()) {
                    if (time - c.getLong(3) > 480000L) {
                        ih.nameText.setText(DateUtils.formatSameDayTime(time, System.currentTimeMillis(),
                                DateFormat.SHORT, DateFormat.SHORT));
                        ih.nameText.setVisibility(View.VISIBLE);
                    } else {
                        ih.nameText.setVisibility(View.GONE);
                    }
                } else {
                    ih.nameText.setText(DateUtils.formatSameDayTime(time, System.currentTimeMillis(),
                            DateFormat.SHORT, DateFormat.SHORT));
                    ih.nameText.setVisibility(View.VISIBLE);
                }
                MessageTextUtils.setCallStatusText(act, ih.messageText, text, true);
                if (status < 2) {
                    ChatHelper.markReceived(act.getContentResolver(), hash);
                }
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        } else if (type == 22) {
            // The picture card (view type 13) holds no item views, so it keeps what it was built
            // with.
        } else {
            final var ih = (ChatHelper.ItemViewHolder) holder.vh;
            // In outgoing holders avatarView is the delivery icon taken from android.R.id.text2.
            // It is only updated for outgoing rows, and holders built without it leave it null.
            final ImageView statusIcon = ih.avatarView;
            if (c.moveToPrevious()) {
                // 480000 ms is 8 minutes. A message at 12:10:00 following one at 12:01:00 (540000
                // ms apart) shows its time; one at 12:05:00 (240000 ms apart) hides it. The first
                // row has no predecessor, so it always shows its time.
                if (time - c.getLong(3) > 480000L) {
                    ih.nameText.setText(DateUtils.formatSameDayTime(time, System.currentTimeMillis(),
                            DateFormat.SHORT, DateFormat.SHORT));
                    ih.nameText.setVisibility(View.VISIBLE);
                } else {
                    ih.nameText.setVisibility(View.GONE);
                }
            } else {
                ih.nameText.setText(DateUtils.formatSameDayTime(time, System.currentTimeMillis(),
                        DateFormat.SHORT, DateFormat.SHORT));
                ih.nameText.setVisibility(View.VISIBLE);
            }
            if (outgoing && statusIcon != null) {
                // Status 5 shows the sending icon and 4 the failed icon. Any other outgoing
                // status, such as 3, shows the sent icon.
                if (status == 5) {
                    statusIcon.setImageResource(R.drawable.msg_stat_sending);
                } else if (status == 4) {
                    statusIcon.setImageResource(R.drawable.msg_stat_failed);
                } else {
                    statusIcon.setImageResource(R.drawable.msg_stat_sent);
                }
            }
            final TextView tv = ih.messageText;
            switch (type) {
                case 0: { // text
                    // With a stored translation, the original and the translated text are
                    // HTML-escaped into a two-part template and converted to spans, then passed
                    // through SmileyManager when one is available. Without a translation,
                    // AppUtils.buildSpannable renders the text.
                    if (translation != null && translation.length() > 0) {
                        Spanned spanned = Html.fromHtml(act.getString(outgoing ? R.string.translate_template_me
                                : R.string.translate_template_others,
                                TextUtils.htmlEncode(text), TextUtils.htmlEncode(translation)));
                        SmileyManager smileys = SmileyManager.getInstance(act);
                        SpannableStringBuilder builder;
                        if (smileys != null) {
                            builder = new SpannableStringBuilder();
                            // Only a non-empty result is converted to smileys; otherwise the
                            // builder stays empty.
                            if (!TextUtils.isEmpty(spanned)) {
                                builder.append(smileys.toSpannable(spanned));
                            }
                        } else {
                            builder = new SpannableStringBuilder(spanned);
                        }
                        tv.setText(builder);
                    } else {
                        tv.setText(AppUtils.buildSpannable(act, text));
                    }
                    if (status < 2) {
                        ChatHelper.markReceived(act.getContentResolver(), hash);
                    }
                    // Recycled holders can still carry compound drawables from an earlier row, so
                    // they are cleared here.
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                break;
                case 1: { // gift
                    String giftId;
                    try {
                        // The gift id starts at character 5 and ends before the first '~'. For a
                        // 5-character prefix followed by rose~3, the id is rose and the count
                        // shown is 3. A text shorter than 5 characters makes substring throw, and
                        // then the whole text is used as the id.
                        giftId = text.substring(5);
                        int end = giftId.indexOf('~');
                        if (end > 0) {
                            giftId = giftId.substring(0, end);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        giftId = text;
                    }
                    final ImageView giftView = ih.badgeView;
                    final UpdateCallback callback = this.updateListener;
                    final HashMap<String, BitmapDrawable> giftCache = GiftIcon.drawableCache;
                    // GiftIcon.drawableCache is a static map, so a gift decoded for one row is
                    // reused by any later row with the same id.
                    Drawable drawable = giftCache.get(giftId);
                    if (drawable != null) {
                        giftView.setImageDrawable(drawable);
                    } else {
                        // When no bytes come back, the badge is left untouched. loadCachedBytes
                        // receives updateListener, whose type-0 callback re-renders the whole list
                        // on the UI thread.
                        byte[] bs = ChatManager.getInstance().loadCachedBytes(act, callback, giftId);
                        if (bs != null) {
                            BitmapDrawable giftDrawable = new BitmapDrawable(tv.getResources(),
                                    BitmapFactory.decodeByteArray(bs, 0, bs.length));
                            giftCache.put(giftId, giftDrawable);
                            giftView.setImageDrawable(giftDrawable);
                        }
                    }
                    // Without a '~', or with '~' as the first character, the count stays 0.
                    String count = "0";
                    try {
                        int end = text.indexOf('~');
                        if (end > 0) {
                            count = text.substring(end + 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tv.setText(count);
                    if (status < 2) {
                        ChatHelper.markReceived(act.getContentResolver(), hash);
                    }
                }
                break;
                case 3: { // image
                    if (text.startsWith("p://")) {
                        text = text.substring(4);
                    }
                    // The shared static paths are set on first use. Both are built under the
                    // external files dir, or under the internal files dir when no external one is
                    // available, and localDir is the cache/ folder inside tempDir. Both
                    // directories are created before use.
                    if (ServerUrls.localDir == null) {
                        File externalFilesDir = act.getExternalFilesDir(null);
                        ServerUrls.tempDir = (externalFilesDir == null ? act.getFilesDir() : externalFilesDir)
                                .getAbsolutePath() + "/aloha/";
                        ServerUrls.localDir = ServerUrls.tempDir + "cache/";
                        AppUtils.ensureDirectory(ServerUrls.tempDir);
                        AppUtils.ensureDirectory(ServerUrls.localDir);
                    }
                    // The list shows the small copy, named after the image with an _s suffix, so
                    // image abc is read from localDir + abc_s. onItemClick opens the name without
                    // the suffix.
                    String thumbPath = ServerUrls.localDir + text + "_s";
                    ih.statusView.setImageDrawable(this.imageLoader.loadDrawable(thumbPath));
                    if (status < 2) {
                        ChatHelper.markReceived(act.getContentResolver(), hash);
                    }
                }
                break;
                case 6: // tip
                case 23: // message center notice
                    // Tips and notices show the text returned by MessageTextUtils.stripPrefix,
                    // with the same received reporting and drawable clearing as plain text.
                    tv.setText(MessageTextUtils.stripPrefix(text));
                    if (status < 2) {
                        ChatHelper.markReceived(act.getContentResolver(), hash);
                    }
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    break;
                // Chat room shares have no view type of their own: getItemViewType sends them to
                // the default 5 or 6, which are plain text bubbles.
                case 30: { // chat room share
                    String iconUrl = "";
                    try {
                        // After the 4-character prefix, the text holds comma-separated fields: the
                        // room id first and an icon address second. onItemClick reads the room id
                        // from the same place.
                        String[] parts = text.substring(4).split(",");
                        if (parts.length != 1) {
                            iconUrl = parts[1];
                        }
                        tv.setText(R.string.ch_share_chatroom);
                        if (status < 2) {
                            ChatHelper.markReceived(act.getContentResolver(), hash);
                        }
                        // Only addresses starting with http are fetched, sized to 48 dp with 5 dp
                        // rounded corners. Anything else shows the bundled default room icon. Both
                        // loads go through targets built around the text view.
                        if (iconUrl != null && iconUrl.length() > 0 && iconUrl.startsWith("http")) {
                            Glide.with(act).load(iconUrl).override(AppUtils.dpToPx(act, 48))
                                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(AppUtils.dpToPx(act, 5))))
                                    .into(new DrawableTarget(tv));
                        } else {
                            Glide.with(act)
                                    .load(R.drawable.chatroom_avatar_default_small_transparent_sayhi)
                                    .into(new SafeDrawableTarget(tv));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 11:
                    // Message type 11 lands on the default view type and shows a fixed update
                    // notice; tapping it calls ChatHelper.openMarketPage.
                    tv.setText(act.getText(R.string.please_update_to_see));
                    if (status < 2) {
                        ChatHelper.markReceived(act.getContentResolver(), hash);
                    }
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    break;
                case 12: {
                    // Type 12 rows (view types 0 and 2) show no text.
                    // ChatHelper.loadPluginBackground fills the square text view from the message.
                    tv.setText("");
                    if (status < 2) {
                        ChatHelper.markReceived(act.getContentResolver(), hash);
                        int count = c.getCount();
                        // only the last messages get the animation
                        if (position < count && position > count - 3) {
                            ChatHelper.launchPlugin(act,
                                    (ViewGroup) act.findViewById(R.id.anim_container), text);
                        }
                    }
                    ChatHelper.loadPluginBackground(act, tv, text);
                }
                break;
                case 25: { // added as friend
                    // An empty id after the prefix falls back to the chat partner's user id.
                    String userId = MessageTextUtils.stripPrefix(text);
                    if (userId == null || userId.length() == 0) {
                        userId = profile.userId;
                    }
                    tv.setText(act.getString(R.string.someone_add_me_as_friend,
                            ChatManager.getInstance().getCachedUser(act.getContentResolver(), userId)
                                    .getStatusText(act)));
                    if (status < 2) {
                        ChatHelper.markReceived(act.getContentResolver(), hash);
                        // The dialog is raised during binding, on each bind of a row whose status
                        // is still below 2.
                        showAddFriendDialog(userId);
                    }
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                break;
                case 26: // friends with each other
                    tv.setText(act.getString(R.string.friend_each_other));
                    if (status < 2) {
                        ChatHelper.markReceived(act.getContentResolver(), hash);
                    }
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    break;
                case 27: { // phone contact joined
                    // parseCallParts must give at least three parts: the user id, then the two
                    // values placed in the detail line.
                    String[] parts = MessageTextUtils.parseCallParts(text);
                    // When findUser returns no profile, the name part is left blank.
                    UserProfile p1 = ChatManager.findUser(act, parts[0]);
                    tv.setText(act.getString(R.string.phone_contacts_joined,
                            p1 != null ? p1.getDisplayNameOrFallback(act) : "") + "\n"
                            + act.getString(R.string.new_user_in_phonebook_joined_detail, parts[1], parts[2]));
                    if (status < 2) {
                        ChatHelper.markReceived(act.getContentResolver(), hash);
                    }
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                break;
                case 28: { // gif
                    String gifPath = MessageTextUtils.stripPrefix(text);
                    if (!TextUtils.isEmpty(text) && text.startsWith("T://")) {
                        if (gifPath.startsWith("https://")) {
                            ImageLoader.load(act, ih.statusView, gifPath);
                        } else {
                            ih.statusView.setImageResource(R.drawable.gif_tab_icon);
                        }
                    } else {
                        ImageLoader.load(act, ih.statusView, "http://gifs.example/gif/" + gifPath);
                    }
                    if (status < 2) {
                        ChatHelper.markReceived(act.getContentResolver(), hash);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    // user long press
    public static void showItemMenu(ChatAdapter a, MyViewHolder vh) {
        // The bound adapter position is stored, so the menu acts on the matching cursor row. The
        // activity is then asked to show dialog 1189.
        a.selectedPosition = vh.getBindingAdapterPosition();
        a.activity.showDialog(1189);
    }

    /**
     * Chooses one of four layouts: picture or text bubble, on the right side for own messages or
     * the left side for others.
     */
    private View inflateBubble(boolean right, ViewGroup parent, boolean asImage) {
        return inflater.inflate(
                asImage
                        ? (right ? R.layout.sub_chat_view_pic_me : R.layout.sub_chat_view_pic_others)
                        : (right ? R.layout.sub_chat_view_me : R.layout.sub_chat_view_others),
                parent, false);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var inflater = this.inflater;
        final int s = avatarSize;
        final var act = activity;
        MyViewHolder vh = null;
        View itemView = null;
        // Each case here covers view types that getItemViewType returns.
        switch (viewType) {
            case 0:
            case 1:  // text - mine
            case 5:
            case 7:
            case 9:  // image - mine
            case 21: {// gif - mine
                var holder = new ChatHelper.ItemViewHolder();

                if (viewType == 9) {
                    itemView = inflateBubble(true, parent, true);
                    final BubbleImageView iv = (BubbleImageView) (holder.statusView = itemView.findViewById(android.R.id.text1));
                    iv.setArrowPosition(BubbleImageView.ArrowPosition.END);
                    holder.avatarView = itemView.findViewById(android.R.id.text2);
                    holder.nameText = itemView.findViewById(android.R.id.icon2);
                } else if (viewType == 21) {
                    itemView = inflater.inflate(R.layout.sub_chat_view_gif_me, parent, false);
                    final ImageView iv = holder.statusView = itemView.findViewById(android.R.id.text1);
                    iv.setClipToOutline(true);
                    holder.avatarView = itemView.findViewById(android.R.id.text2);
                    holder.nameText = itemView.findViewById(android.R.id.icon2);
                } else {
                    itemView = inflateBubble(true, parent, false);
                    final TextView tv = itemView.findViewById(android.R.id.text1);
                    holder.messageText = tv;

                    holder.avatarView = itemView.findViewById(android.R.id.text2);
                    holder.nameText = itemView.findViewById(android.R.id.icon2);
                    // View type 0 is a plugin row whose text view becomes an 80 dp square. Of the
                    // remaining types in this group, only view type 1 keeps the layout's link
                    // detection.
                    if (viewType == 0) {
                        tv.setWidth(s);
                        tv.setHeight(s);
                    } else if (viewType != 1) {
                        tv.setAutoLinkMask(0);
                    }
                    ThemeHelper.styleBubble(act, holder, true);
                }
                vh = new MyViewHolder(itemView);
                vh.vh = holder;
            }
                break;
            case 2:
            case 3:  // text - others
            case 6:
            case 8:
            case 10:  // image - others
            case 11:
            case 14: // message center notice
            case 16:
            case 17:
            case 20:
            case 22: { // gif - others
                var holder = new ChatHelper.ItemViewHolder();

                if (viewType == 10) {
                    itemView = inflateBubble(false, parent, true);
                    final BubbleImageView iv = (BubbleImageView) (holder.statusView = itemView.findViewById(android.R.id.text1));
                    iv.setArrowPosition(BubbleImageView.ArrowPosition.START);
                    holder.nameText = itemView.findViewById(android.R.id.icon2);
                } else if (viewType == 22) {
                    itemView = inflater.inflate(R.layout.sub_chat_view_gif_others, parent, false);
                    final ImageView iv = holder.statusView = itemView.findViewById(android.R.id.text1);
                    iv.setClipToOutline(true);
                    holder.avatarView = itemView.findViewById(android.R.id.text2);
                    holder.nameText = itemView.findViewById(android.R.id.icon2);
                } else {
                    itemView = inflateBubble(false, parent, false);
                    final TextView tv = itemView.findViewById(android.R.id.text1);
                    holder.messageText = tv;
                    holder.nameText = itemView.findViewById(android.R.id.icon2);
                    if (viewType == 2) {
                        tv.setWidth(s);
                        tv.setHeight(s);
                    } else if (viewType != 3) {
                        tv.setAutoLinkMask(0);
                    }
                    ThemeHelper.styleBubble(act, holder, false);
                }
                vh = new MyViewHolder(itemView);
                vh.vh = holder;
            }
                break;
            case 4: {// prompt
                itemView = act.getLayoutInflater()
                        .inflate(R.layout.zsub_prompt_item, parent, false);
                var holder = new PromptViewHolder();

                // The prompt layout is read by child position. Child 1 is the card: its children 0
                // to 4 are title, image, subtitle, action text and action icon, and its last child
                // is the description. Reordering the XML breaks these casts.
                var v = (ViewGroup) itemView;
                holder.timeView = itemView.findViewById(android.R.id.icon2);
                var v2 = (ViewGroup) v.getChildAt(1);
                holder.container = v2;
                v2.setBackgroundColor(ContextCompat.getColor(act,
                        R.color.bkg_color_find));
                int radius = AppUtils.dpToPx(act, 6);
                // Clipping to a 6 dp rounded outline rounds the corners of the card's background.
                v2.setOutlineProvider(new RoundedOutline(radius));
                v2.setClipToOutline(true);
                holder.titleText = (TextView) v2.getChildAt(0);
                holder.imageView = (ImageView) v2.getChildAt(1);
                holder.subtitleText = (TextView) v2.getChildAt(2);
                holder.actionText = (TextView) v2.getChildAt(3);
                holder.actionIcon = v2.getChildAt(4);
                holder.descriptionText = (TextView) v2.getChildAt(v2.getChildCount() - 1);
                vh = new MyViewHolder(itemView);
                vh.vh = holder;
            }
                break;
            case 12: {
                var holder = new ChatHelper.ItemViewHolder();
                itemView = inflateBubble(true, parent, false);
                final TextView tv = itemView.findViewById(android.R.id.text1);
                tv.setTextColor(Color.WHITE);
                holder.messageText = tv;
                holder.nameText = itemView.findViewById(android.R.id.icon2);
                vh = new MyViewHolder(itemView);
                vh.vh = holder;
            }
                break;
            case 13: {
                itemView = act.getLayoutInflater()
                        .inflate(R.layout.sub_items_picture_8, parent, false);
                var holder2 = new PictureViewHolder();

                var v = (ViewGroup) itemView;
                TextView header = (TextView) v.getChildAt(0);
                var v2 = (ViewGroup) v.getChildAt(1);
                TextView title = (TextView) v2.getChildAt(0);
                ChatManager.getInstance();
                // Eight avatar slots: the first four are the children of the card's third child,
                // the next four are the children of its fourth child.
                holder2.avatarViews = new ImageView[8];
                v2 = (ViewGroup) v2.getChildAt(2);
                for (int i = 0; i < 4; ++i) {
                    holder2.avatarViews[i] = (ImageView) v2.getChildAt(i);
                }
                v2 = (ViewGroup) ((ViewGroup) v.getChildAt(1)).getChildAt(3);
                for (int i = 4; i < 8; ++i) {
                    holder2.avatarViews[i] = (ImageView) v2.getChildAt(i - 4);
                }
                vh = new MyViewHolder(itemView);
                vh.vh = holder2;
            }
                break;
            case 15: {
                var holder = new ChatHelper.ItemViewHolder();
                itemView = inflateBubble(false, parent, false);
                final TextView tv = itemView.findViewById(android.R.id.text1);

                tv.setTextColor(Color.WHITE);
                holder.messageText = tv;

                holder.nameText = itemView.findViewById(android.R.id.icon2);
                vh = new MyViewHolder(itemView);
                vh.vh = holder;
            }
                break;
            case 18: {// gift - mine
                var holder = new ChatHelper.ItemViewHolder();
                itemView = inflater.inflate(R.layout.sub_chat_gift_me, parent, false);
                final TextView tv = itemView.findViewById(android.R.id.text1);
                tv.setAutoLinkMask(0);
                tv.setTextColor(Color.DKGRAY);
                holder.messageText = tv;

                holder.nameText = itemView.findViewById(android.R.id.icon2);
                holder.avatarView = itemView.findViewById(android.R.id.text2);
                // badgeView receives the gift image that onBindViewHolder loads by gift id, while
                // messageText shows the count.
                holder.badgeView = itemView.findViewById(R.id.iv_gift);
                vh = new MyViewHolder(itemView);
                vh.vh = holder;
            }
                break;
            case 19: {// gift - others
                var holder = new ChatHelper.ItemViewHolder();
                itemView = inflater.inflate(R.layout.sub_chat_gift_others, parent, false);
                final TextView tv = itemView.findViewById(android.R.id.text1);
                tv.setAutoLinkMask(0);
                tv.setTextColor(Color.DKGRAY);
                holder.messageText = tv;

                holder.nameText = itemView.findViewById(android.R.id.icon2);
                holder.badgeView = itemView.findViewById(R.id.iv_gift);
                vh = new MyViewHolder(itemView);
                vh.vh = holder;
            }
                break;
        }
        if (itemView != null) {
            // Both listeners keep the holder, so at event time they can ask it for its current
            // adapter position.
            itemView.setOnLongClickListener(new ItemLongClickListener(this, vh));
            itemView.setOnClickListener(new ItemClickListener(0, this, vh));
        }
        return vh;
    }

    public final Cursor getCursor() {
        return cursor;
    }

    /**
     * Like the other row accessors, this moves the shared cursor and needs an open cursor and a
     * valid position.
     */
    public final short getMessageStatus(int position) {
        final var c = cursor;
        c.moveToPosition(position);
        return c.getShort(2);
    }

    public final long getMessageTime(int position) {
        final var c = cursor;
        c.moveToPosition(position);
        return c.getLong(3);
    }

    public final void swapCursor(Cursor newCursor) {
        try {
            var oldCursor = cursor;
            // Passing the current cursor again is ignored, so it causes no refresh and no scroll.
            if (newCursor == oldCursor) return;
            cursor = newCursor;
            scrollIfNewMessage(oldCursor, newCursor);
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
    }


    /**
     * Given to ChatManager.loadCachedBytes for gift images. An update of type 0 re-renders the
     * whole list on the UI thread; other types are ignored.
     */
    private UpdateCallback updateListener = new UpdateCallback() {
        @Override
        public final void onUpdate(int type, Object param) {
            if (type == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    };

    /**
     * Shows android.R.id.empty while a cursor is present but has no rows, and fades it out once
     * rows appear. With no cursor at all, the view is left as it is.
     */
    final class EmptyViewObserver extends RecyclerView.AdapterDataObserver {

        private View emptyView;

        public EmptyViewObserver() {
        }

        @Override
        public final void onChanged() {
            ChatAdapter adapter = ChatAdapter.this;
            int count = adapter.getItemCount();
            try {
                if (count == 0) {
                    if (adapter.cursor != null) {
                        if (emptyView == null) {
                            // Looked up once and kept. If the activity has no such view, the
                            // lookup is repeated on the next empty change.
                            emptyView = adapter.activity
                                    .findViewById(android.R.id.empty);
                        }
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // The fade runs only when the view is not already gone, so later changes with
                    // rows do not replay it.
                    if (emptyView != null
                            && emptyView.getVisibility() != View.GONE) {
                        emptyView.startAnimation(AnimationUtils.loadAnimation(
                                adapter.activity, android.R.anim.fade_out));
                        emptyView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
                ex.getMessage();
                ex.printStackTrace();
            }
        }
    }

    public final boolean isOutgoing(int pos) {
        final var c = cursor;
        c.moveToPosition(pos);
        return c.getShort(2) > 2;
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Status 4 marks a failed send, the same value that shows the failed icon when a row is bound.
     */
    public final boolean isSelectedFailed() {
        final var c = cursor;
        c.moveToPosition(selectedPosition);
        return c.getShort(2) == 4;
    }

    /**
     * Only the avatar file is taken from p1, and only when it is non-null and differs from the
     * stored one.
     */
    public final void updateProfile(final UserProfile p1) {
        final String newImgUrl = p1.avatarFile;
        if (newImgUrl == null) return;
        final UserProfile p0 = profile;
        if (!newImgUrl.equals(p0.avatarFile)) {
            p0.setAvatarFile(newImgUrl);
        }
    }

    public static void scrollToPosition(ChatAdapter adapter, int position) {
        adapter.recyclerView.scrollToPosition(position);
    }

    public static void scrollToPositionAfterUpdate(ChatAdapter adapter, int position) {
        adapter.recyclerView.scrollToPosition(position);
    }

    public static void onItemClick(ChatAdapter a, MyViewHolder vh) {
        // -1 means the row currently has no adapter position, so the click is ignored.
        final var ci = vh.getAdapterPosition();
        if (ci == -1) return;
        String text = a.getMessageText(ci);
        int type = MessageTextUtils.getMessageType(text);
        final var act = a.activity;
        switch (type) {
            case 1: { // gift
                var c = a.cursor;
                c.moveToPosition(ci);
                short pb = c.getShort(2);

                // 5: sending, 4: failed
                if (pb == 5 || pb == 4) {
                    // A gift that is still sending or has failed opens the same menu as a long
                    // press. Otherwise the gift part of the text is passed to
                    // ChatActivity.insertText.
                    a.selectedPosition = ci;
                    act.showDialog(1189);
                } else if (act instanceof ChatActivity) {
                    ChatActivity ca = (ChatActivity) act;
                    int end = text.indexOf("~");
                    // Takes the text between its 4-character prefix and the first '~' (or the end
                    // when there is none), then drops 4 more characters. A part shorter than 4
                    // characters is inserted as is.
                    String msg2 = end < 0 ? text.substring(4) : text.substring(4, end);
                    try {
                        // For a part abcdrose, the inserted text is rose.
                        msg2 = msg2.substring(4);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ca.insertText(msg2);
                }
            }
            break;
            case 3: // image
                Intent intent = new Intent(act, ImageViewActivity2.class);
                try {
                    // Drops the 4-character prefix. The full-size file at localDir plus this name
                    // is opened, with the message time and the name passed as extras.
                    text = text.substring(4);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                intent.setData(Uri.parse(ServerUrls.localDir +text));
                intent.putExtra("live.aha.dt", a.getMessageTime(ci));
                intent.putExtra("live.aha.dt3", text);
                act.startActivityForResult(intent, 1232);
                break;
            case 13: { // prompt
                final var me = a.profile.userId;

                final var parsed = PromptCard.parseCached(text);
                parsed.onClick(act, me, ci, a);
            }
            break;
            case 6: // tip
                // Only a tip whose text ends with the crystal_explain string opens the dialog. Its
                // redeem action goes to ClickActionListener and its share action to ShareListener.
                if (text.endsWith(act.getString(R.string.crystal_explain))) {
                    final var ad = new CustomAlertBuilderNew(act, 1)
                            .setTopIcon(R.drawable.img_add_request_big)
                            .setBanner(R.drawable.alert_dialog_banner_bkg,
                                    R.drawable.alert_dialog_banner_img);

                    ad.setTitle(R.string.group_choose)
                            .setMessage(R.string.crystal_explain)
                            .setCancelable(true);
                    ad.setOnActionCancelListener(R.string.redeem,
                            new ClickActionListener(a, 1));
                    ad.setOnActionListener(R.string.share, new ShareListener(a));
                    ad.show();
                }
                break;
            case 25: { // added as friend
                String userId = MessageTextUtils.stripPrefix(text);
                if (userId == null || userId.length() == 0) {
                    userId = a.profile.userId;
                }
                // No dialog is shown when ChatHelper already has a chat summary for that user.
                if (!ChatHelper.hasChatSummary(act, userId)) {
                    a.showAddFriendDialog(userId);
                }
                break;
            }
            case 28: { // gif
                if (!TextUtils.isEmpty(text) && text.startsWith("T://")) {
                    Intent i = new Intent(act, TenorGifViewActivity.class);
                    String gifPath = MessageTextUtils.stripPrefix(text);
                    i.putExtra("live.aha.dt", gifPath);
                    long msgTime = a.getMessageTime(ci);
                    i.putExtra("live.aha.dt2", msgTime);
                    // The live.aha.dt9 extra is set only for the first and the last row.
                    if (ci == 0 || ci == a.getItemCount() - 1) {
                        i.putExtra("live.aha.dt9", true);
                    }
                    act.startActivityForResult(i, 1232);
                } else if (!TextUtils.isEmpty(text) && text.startsWith("G://")) {
                    Intent i = new Intent(act, TenorGifViewActivity.class);
                    String gifPath = "http://gifs.example/gif/"
                            + MessageTextUtils.stripPrefix(text);
                    i.putExtra("live.aha.dt", gifPath);
                    long msgTime = a.getMessageTime(ci);
                    i.putExtra("live.aha.dt2", msgTime);
                    if (ci == 0 || ci == a.getItemCount() - 1) {
                        i.putExtra("live.aha.dt9", true);
                    }
                    act.startActivityForResult(i, 1232);
                }
            }
            break;
            case 11:
                ChatHelper.openMarketPage(act);
                break;
            case 27: { // phone contact joined
                String[] parts = MessageTextUtils.parseCallParts(text);
                String userId = parts[0];
                // A user who already has a chat summary gets a toast; otherwise their profile is
                // opened through ActivityNavigator.
                if (!ChatHelper.hasChatSummary(act, userId)) {
                    UserProfile p1 = ChatManager.findUser(act, userId);
                    ActivityNavigator.openProfileWithPosition(act, p1, 4);
                } else {
                    AppUtils.showShortToast(R.string.error_already_in_friend_list, act);
                }
            }
            break;
            case 12: {
                ChatHelper.showPluginInfo(act, text);
            }
            break;
            case 30: { // chat room share
                // The room id is the first comma field after the 4-character prefix, the same
                // layout that binding reads.
                final String roomId = text.substring(4).split(",")[0];
                final var fa = (FragmentActivity) act;
                final ExecutorService executor = ChatHelper.executor;
                // Without a network, a toast is shown, and on a first run nothing happens.
                // Otherwise, logged-in users get the join dialog, and for others an
                // ActivityActionTask with the room id is queued on AccountSession.
                if (!AppUtils.isNetworkConnected(fa)) {
                    AppUtils.showShortToast(R.string.error_network_not_available, fa);
                } else if (!SessionPrefs.isFirstRun(fa)) {
                    if (AccountSession.isLoggedIn()) {
                        ChatRoomJoinDialog.launch(fa, roomId);
                    } else {
                        AccountSession.enqueue(new ActivityActionTask(fa, roomId));
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Opens the crystal screen through ChatHelper.openCrystal, using the adapter's activity.
     */
    public static void handleClick(ChatAdapter c) {
        ChatHelper.openCrystal(c.activity);
    }

}
