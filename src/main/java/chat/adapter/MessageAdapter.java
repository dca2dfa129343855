/*
 * Renders the room's chat messages in a RecyclerView, reading them live from the controller's
 * shared SeatManager, so the item count, view type and bound content all come from
 * data.getMessages() at call time. onCreateViewHolder picks a row layout from the message type and
 * wires the click listeners. onBindViewHolder then fills in the crown, avatar and text for each
 * type, and Glide loads the images asynchronously. The static helpers take the adapter as their
 * first argument and let listener and callback objects reach its private activity, sizes and name
 * lookup. For example, they rebuild gift text once a remote gift image arrives, or open a profile
 * dialog.
 */
package chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.dorraro.voice.ChatRoomController;

import common.customview.CustomSVGAView2;
import common.customview.UserProfileDialog;

import app.chatroom.RoomDataManager;

import app.billing.AppUtils;

import app.gift.GiftUrls;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.Transition;


import model.ChatMessage;
import model.RoomInfo;
import model.SeatManager;
import model.UserInfo2;

import java.util.ArrayList;

import live.alohanow.chatroom.R;

public final class MessageAdapter extends RecyclerView.Adapter {
    private final FragmentActivity activity;
    private final LayoutInflater inflater;
    /**
     * Shared room state from the controller singleton; the adapter keeps no copy of the messages
     * and reads the list on each call.
     */
    private final SeatManager data;
    /**
     * Avatar edge length in pixels, 40dp converted once at construction; it sizes the placeholder
     * bounds and the gift image target.
     */
    private final int avatarSize;

    public MessageAdapter(FragmentActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        data = ChatRoomController.getInstance(activity, false).getSeatManager();
        avatarSize = AppUtils.dpToPx(activity, 40);
        // Needed because getItemId is overridden; ids here are plain positions.
        setHasStableIds(true);
    }

    /**
     * Builds the gift line from a localized HTML template with these parts: the sender name
     * HTML-escaped, the count formatted through the multiply string, the recipient's escaped
     * display name (or the everyone string when target is null), and the message content
     * unescaped. The MenuTouchListener is passed as fromHtml's image getter, so img tags in the
     * template resolve through it. Any exception, such as a format mismatch, is printed and the
     * text stays unchanged.
     */
    public static void setGiftText(MessageAdapter adapter, String senderName, ChatMessage message, String target, MessageViewHolder holder) {
        Context ctx = adapter.activity;
        try {
            String template = ctx.getString(R.string.ch_msg_send_gift_text,
                    TextUtils.htmlEncode(senderName),
                    ctx.getString(R.string.multiply, message.count),
                    target == null ? ctx.getString(R.string.ch_everyone) : TextUtils.htmlEncode(adapter.getDisplayName(target)),
                    message.getContent());
            holder.messageView.setText(Html.fromHtml(template, new MenuTouchListener(adapter), null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative binding position means the holder is not bound to a row, so it returns early. Ids
     * passing isUpperCasePrefixed are never fetched; any other id is sent to loadUsers as a
     * one-element list, with a ProfileLoadCallback holding this adapter and that id.
     */
    public static void requestUserInfo(MessageAdapter adapter, MessageViewHolder holder) {
        int pos = holder.getBindingAdapterPosition();
        if (pos < 0) return;

        String userId = adapter.data.getMessages().get(pos).getUserId();
        if (!RoomDataManager.isUpperCasePrefixed(userId)) {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(userId);
            RoomDataManager.loadUsers(ids, new ProfileLoadCallback(adapter, userId));
        }
    }

    /**
     * The gift text is rebuilt on the UI thread only when Glide reports the drawable came from
     * DataSource.REMOTE; memory and disk cache hits skip the rebuild. NoTransition is returned in
     * every case, so the image appears without animation.
     */
    public static Transition<Drawable> onGiftImageLoaded(MessageAdapter adapter, String senderName, ChatMessage message, String target, MessageViewHolder holder, DataSource source) {
        if (source == DataSource.REMOTE) {
            Runnable update = () -> MessageAdapter.setGiftText(adapter, senderName, message, target, holder);
            adapter.activity.runOnUiThread(update);
        }
        return NoTransition.get();
    }

    /**
     * Bounds are set by hand because a ColorDrawable has no intrinsic size; it becomes an
     * invisible avatarSize square.
     */
    public static ColorDrawable createPlaceholder(MessageAdapter adapter) {
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        cd.setBounds(0, 0, adapter.avatarSize, adapter.avatarSize);
        return cd;
    }

    /**
     * Returns silently when the user is not cached. Otherwise the dialog is posted to the UI
     * thread, so callers may run on any thread; the user is looked up again inside the runnable.
     */
    public static void showUserProfile(MessageAdapter adapter, String userId) {
        if (RoomDataManager.getUser(userId) != null) {
            adapter.activity.runOnUiThread(() -> {
                UserProfileDialog.showDialog(adapter.activity.getSupportFragmentManager(), RoomDataManager.getUser(userId));
            });
        }
    }

    /**
     * Opens the profile of the sender of the tapped row, except when the sender id is the literal
     * 10003, the same id that bind type 4 gives the default avatar.
     */
    public static void onAvatarClicked(MessageAdapter adapter, MessageViewHolder holder) {
        int pos = holder.getBindingAdapterPosition();
        if (pos < 0) return;

        String senderId = adapter.data.getMessages().get(pos).getUserId();
        if (!TextUtils.equals(senderId, "10003")) {
            UserProfileDialog.showDialog(adapter.activity.getSupportFragmentManager(), RoomDataManager.getUser(senderId));
        }
    }

    /**
     * Package-private accessors for the helper classes in this package, which cannot read these
     * private fields directly.
     */
    static int getAvatarSize(MessageAdapter adapter) {
        return adapter.avatarSize;
    }

    static FragmentActivity getActivity(MessageAdapter adapter) {
        return adapter.activity;
    }

    static String getSenderName(MessageAdapter adapter, String senderId) {
        return adapter.getDisplayName(senderId);
    }

    /**
     * Falls back to the localized someone string when the id is not cached. That resource comes
     * from the other R class, not the chatroom one.
     */
    private String getDisplayName(String uid) {
        if (RoomDataManager.getUser(uid) != null) {
            return RoomDataManager.getUser(uid).getName();
        }
        return activity.getString(live.alohanow.R.string.someone);
    }

    @Override
    public final int getItemCount() {
        return data.getMessages().size();
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so with stable ids enabled an item's id shifts whenever
        // earlier messages are inserted or removed.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // The message type is the view type: 6 and 4 use the notification layout, 2 the gift
        // layout, 5 the level-up layout, and any other value the text layout.
        return data.getMessages().get(position).getType();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        MessageViewHolder holder = (MessageViewHolder) rawHolder;
        ChatMessage message = data.getMessages().get(position);
        String senderId = message.getUserId();
        holder.messageView.setVisibility(View.VISIBLE);
        UserInfo2 userInfo = RoomDataManager.getUser(senderId);

        // Set crown/level icon
        String url = RoomDataManager.getCrownUrl(userInfo);
        ImageView crownView = holder.crownView;
        // Only layouts that contain iv_crown yield a crown view, so it can be null here.
        if (crownView != null) {
            if (!TextUtils.isEmpty(url)) {
                Glide.with(crownView).load(url).into(crownView);
            } else {
                // Cleared explicitly so a recycled row does not keep the previous sender's crown.
                crownView.setImageDrawable(null);
            }
        }

        String displayName = getDisplayName(senderId);

        TextView textView = holder.messageView;
        ImageView avatarView = holder.avatarView;

        int type = message.getType();
        if (type == 0) {
            // TEXT message
            String avatarUrl = RoomDataManager.getAvatarUrl(RoomDataManager.getUser(senderId));
            Glide.with(avatarView).load(avatarUrl).circleCrop().into(avatarView);
            String nameText = TextUtils.htmlEncode(displayName);
            String contentText = TextUtils.htmlEncode(message.getContent());
            // Name and content are escaped first, so user text cannot add markup to fromHtml. Only
            // the user whose id equals currentIconKey gets a bold name; the host branch and the
            // default branch produce identical markup. A sender who is not cached (null userInfo)
            // falls to the default.
            if (userInfo != null && data.isHost(userInfo.getUserId())) {
                textView.setText(Html.fromHtml(String.format("<small>%s</small><br>%s", nameText, contentText)));
            } else if (userInfo != null && TextUtils.equals(RoomDataManager.currentIconKey, userInfo.getUserId())) {
                textView.setText(Html.fromHtml(String.format("<small><b>%s</b></small><br>%s", nameText, contentText)));
            } else {
                textView.setText(Html.fromHtml(String.format("<small>%s</small><br>%s", nameText, contentText)));
            }
        } else if (type == 6) {
            // NOTIFICATION
            if (RoomDataManager.isUpperCasePrefixed(senderId)) {
                // Ids passing isUpperCasePrefixed get the avatar for a null user instead of a
                // profile lookup.
                Glide.with(avatarView).load(RoomDataManager.getAvatarUrl(null)).circleCrop().into(avatarView);
            } else {
                Glide.with(avatarView).load(RoomDataManager.getAvatarUrl(RoomDataManager.getUser(senderId))).circleCrop().into(avatarView);
            }
            // Content goes to fromHtml unescaped, so notification messages carry their own markup.
            textView.setText(Html.fromHtml(message.getContent()));
        } else if (type == 4) {
            if (senderId.equals("10003")) {
                Glide.with(avatarView).load(RoomDataManager.getAvatarUrl(null)).circleCrop().into(avatarView);
            } else {
                String avatarUrl = RoomDataManager.getAvatarUrl(RoomDataManager.getUser(senderId));
                Glide.with(avatarView).load(avatarUrl).circleCrop().into(avatarView);
            }
            textView.setText(Html.fromHtml(message.getContent()));
        } else if (type == 5) {
            // LEVEL UP
            String[] parts = message.getContent().split(",");
            long from = Long.parseLong(parts[0]);
            long to = Long.parseLong(parts[1]);
            textView.setText(RoomInfo.getLevelName(from) + " -> " + RoomInfo.getLevelName(to));
            VideoView videoView = (VideoView) holder.itemView.findViewById(R.id.video_view);
            // Glide downloads the clip as a file, and LevelUpVideoTarget receives it for the
            // VideoView found on this bind.
            Glide.with(videoView).asFile().load("https://media.example/0banner/level_up.mp4")
                    .into(new LevelUpVideoTarget(videoView));
        } else if (type == 2) {
            // GIFT message
            String avatarUrl = RoomDataManager.getAvatarUrl(RoomDataManager.getUser(senderId));
            Glide.with(avatarView).load(avatarUrl).circleCrop().into(avatarView);

            // For gifts, extra holds the recipient id (null renders as everyone in setGiftText),
            // and content is the gift key that GiftUrls maps to an image URL.
            String target = message.getExtra();
            String giftUrl = message.getContent();
            RequestBuilder<Drawable> drawable = Glide.with(activity)
                    .load(GiftUrls.getImageUrl(giftUrl))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(AppUtils.dpToPx(activity, 4))));
            // The ArcMenuCallback is installed as the transition factory, and GiftImageListener is
            // the avatarSize-square target. Both carry the same sender name, message, target and
            // holder.
            ArcMenuCallback callback = new ArcMenuCallback(this, displayName, message, target, holder);
            DrawableTransitionOptions transitionOptions = new DrawableTransitionOptions();
            transitionOptions.transition(callback);
            RequestBuilder<Drawable> request = drawable.transition(transitionOptions);
            request.into(new GiftImageListener(this, avatarSize, avatarSize, displayName, message, target, holder));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Types 6 and 4 share the notification layout; 5 gets level-up, 2 gets gift, and
        // everything else gets text.
        if (viewType == 6) {
            view = inflater.inflate(R.layout.layout_item_message_notif, parent, false);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.layout_item_message_gift, parent, false);
        } else if (viewType != 4) {
            if (viewType == 5) {
                view = inflater.inflate(R.layout.layout_item_message_levelup, parent, false);
            } else {
                view = inflater.inflate(R.layout.layout_item_message_text, parent, false);
            }
        } else {
            view = inflater.inflate(R.layout.layout_item_message_notif, parent, false);
        }

        MessageViewHolder holder = new MessageViewHolder(view);
        holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        holder.messageView = (TextView) view.findViewById(R.id.tv_message);
        holder.crownView = (CustomSVGAView2) view.findViewById(R.id.iv_crown);
        // Avatar taps on every type but 6 go to ItemClickListener with 0 as its third argument;
        // SeatAdapter passes 1 to the same class.
        if (holder.avatarView != null && viewType != 6) {
            holder.avatarView.setOnClickListener(new ItemClickListener(this, holder, 0));
        }

        // Notification rows are clickable as a whole
        if (viewType == 6) {
            // In type 6 rows the whole row takes the click instead of the avatar.
            view.setOnClickListener(new RowClickListener(this, holder));
        }

        return holder;
    }

    /**
     * Views are assigned by onCreateViewHolder after construction, and each may be null when the
     * inflated layout lacks that id.
     */
    final class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView messageView;
        CustomSVGAView2 crownView;

        public MessageViewHolder(View view) {
            super(view);
        }
    }
}
