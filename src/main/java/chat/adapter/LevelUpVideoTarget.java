/*
 * Glide hands this target the downloaded level-up video file, and it plays that file in the
 * VideoView. Playback stops when the load is cleared.
 */
package chat.adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.VideoView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * Plays the downloaded level-up video in the row's VideoView.
 */
public final class LevelUpVideoTarget extends CustomTarget<File> {
    public final VideoView videoView;

    public LevelUpVideoTarget(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onResourceReady(File resource, Transition<? super File> transition) {
        videoView.setVideoURI(Uri.fromFile(resource));
        videoView.start();
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
        // Stopping here means a recycled or cleared row does not keep playing a video.
        videoView.stopPlayback();
    }
}
