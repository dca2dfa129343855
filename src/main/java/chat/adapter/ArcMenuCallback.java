package chat.adapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

import model.ChatMessage;

/**
 * Transition factory of the gift image: tells the adapter where the image came from (a remote
 * load rebuilds the gift line) and uses no animation.
 */
public final class ArcMenuCallback implements TransitionFactory<Drawable> {
    public final MessageAdapter adapter;
    public final String senderName;
    public final ChatMessage message;
    public final String target;
    public final MessageAdapter.MessageViewHolder holder;

    public ArcMenuCallback(MessageAdapter adapter, String senderName, ChatMessage message, String target,
                           MessageAdapter.MessageViewHolder holder) {
        this.adapter = adapter;
        this.senderName = senderName;
        this.message = message;
        this.target = target;
        this.holder = holder;
    }

    @Override
    public final Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        return MessageAdapter.onGiftImageLoaded(adapter, senderName, message, target, holder, dataSource);
    }
}
