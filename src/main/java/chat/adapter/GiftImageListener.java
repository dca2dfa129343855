/*
 * Glide delivers the gift image here at the size given. The line's text is rebuilt first, and the
 * image is then set as the start compound drawable of the message view. Clearing the load removes
 * that drawable again.
 */
package chat.adapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import model.ChatMessage;

/**
 * Target of the gift image (avatar-sized): the text of the gift line is set, and the image is
 * shown at its start.
 */
public final class GiftImageListener extends CustomTarget<Drawable> {
    public final MessageAdapter adapter;
    public final int width;
    public final int height;
    public final String senderName;
    public final ChatMessage message;
    public final String target;
    public final MessageAdapter.MessageViewHolder holder;

    public GiftImageListener(MessageAdapter adapter, int width, int height, String senderName, ChatMessage message,
                             String target, MessageAdapter.MessageViewHolder holder) {
        // The size passed to CustomTarget is the size Glide loads the image at.
        super(width, height);
        this.adapter = adapter;
        this.width = width;
        this.height = height;
        this.senderName = senderName;
        this.message = message;
        this.target = target;
        this.holder = holder;
    }

    @Override
    public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // setCompoundDrawablesRelative draws with the drawable's own bounds, so without this call
        // the image could be drawn with zero or wrong bounds.
        resource.setBounds(0, 0, width, height);
        // The text goes in before the drawable is attached, so the image ends up next to the gift
        // line that has just been set.
        MessageAdapter.setGiftText(adapter, senderName, message, target, holder);
        holder.messageView.setCompoundDrawablesRelative(resource, null, null, null);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
        // When the load is cleared, the view stops pointing at the released image, which also
        // keeps a recycled row from showing the old gift.
        holder.messageView.setCompoundDrawablesRelative(null, null, null, null);
    }
}
