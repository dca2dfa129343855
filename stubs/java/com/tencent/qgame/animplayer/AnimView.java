// Stand-in for Tencent VAP's AnimView (Tencent VAP is not served here): plays nothing and shows nothing, but reports each
// startPlay as started and then complete, and stopPlay as destroyed, on the main thread.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;

import java.io.File;

public class AnimView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IAnimListener listener;
    private boolean running;

    public AnimView(Context context) {
        super(context);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimListener(IAnimListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public void startPlay(File file) {
        running = true;
        handler.post(() -> {
            if (!running) return;
            running = false;
            if (listener != null) {
                listener.onVideoStart();
                listener.onVideoComplete();
            }
        });
    }

    public void stopPlay() {
        if (!running) return;
        running = false;
        handler.post(() -> {
            if (listener != null) listener.onVideoDestroy();
        });
    }
}
