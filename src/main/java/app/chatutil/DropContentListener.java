/*
 * Takes content dropped or pasted into the chat view. It loads the first item that carries a URI
 * as an image for the hosting chat fragment. Every item without a URI goes back to the platform
 * for its default handling.
 */
package app.chatutil;

import android.content.ClipData;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

import com.melrabex.chatroulette.request.ImageLoader;
import com.velbetro.sayhi.BubbleChatActivity;
import com.velbetro.sayhi.TypedUpdateListener;

public final class DropContentListener implements OnReceiveContentListener {

    public final BubbleChatActivity.ChatFragment host;

    public DropContentListener(BubbleChatActivity.ChatFragment host) {
        this.host = host;
    }

    @Override
    public final ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
        int requestNone = BubbleChatActivity.ChatFragment.REQUEST_NONE;
        // split off the items that carry a uri
        Pair<ContentInfoCompat, ContentInfoCompat> split = payload.partition(
                item -> item.getUri() != null
        );
        ContentInfoCompat first = split.first;
        ContentInfoCompat second = split.second;
        if (first != null) {
            ClipData clip = first.getClip();
            if (clip.getItemCount() > 0) {
                Uri uri = clip.getItemAt(0).getUri();
                ImageLoader.loadImage(host.getActivity(), uri,
                        new TypedUpdateListener(host, 0));
            }
        }
        // Returning the remainder lets the platform insert the other items, such as plain text,
        // the usual way. partition gives null for a side that matched no item, so this is null
        // when every item had a URI.
        return second;
    }
}
