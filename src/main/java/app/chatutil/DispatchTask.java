package app.chatutil;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velbetro.sayhi.ChatManager;

import callback.ProfileCallback;

import live.alohanow.MatchFlipActivity;

/**
 * The Object fields change meaning with mode. Mode 0 expects a ChatManager, a Context and a
 * ProfileCallback. Any other mode expects a MatchFlipActivity, an ImageView and a ViewGroup. Wrong
 * types fail with ClassCastException only when run.
 */
public final class DispatchTask implements Runnable {

    public final Object owner;
    public final String text;
    public final Object context;
    public final Object callback;
    public final int mode;

    public DispatchTask(int mode, String value, Object owner, Object context, Object callback) {
       this.mode = mode;
       this.owner = owner;
       this.text = value;
       this.context = context;
       this.callback = callback;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 : {
                ChatManager.fetchSingleUser((ChatManager) owner, text, (Context) context,
                        (ProfileCallback) callback);
                break;
            }

            default: {
                MatchFlipActivity.loadAvatarSafe((MatchFlipActivity) owner,
                        text,
                        (ImageView) context,
                        (ViewGroup) callback);
            }
        }
    }
}
