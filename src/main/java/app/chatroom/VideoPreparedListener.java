/*
 * Once the player is ready, sets the video to loop and scales the view by the ratio of the video's
 * aspect ratio to the view's aspect ratio. The overflowing side is enlarged past the view's
 * bounds.
 */
package app.chatroom;

import android.media.MediaPlayer;
import android.widget.VideoView;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoView videoView;

    public VideoPreparedListener(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.setLooping(true);
        final float videoRatio = (float) player.getVideoWidth()
                / player.getVideoHeight();
        final float screenRatio = (float) videoView.getWidth()
                / videoView.getHeight();
        // Example: a 1920x1080 video (1.78) in a 1080x1920 view (0.5625) gives a scale of about
        // 3.16, and a 720x1280 video in a square view gives 0.5625.
        float scale = videoRatio / screenRatio;

        // When scale is 1 or more, the view is stretched horizontally about its default pivot.
        // Otherwise it is stretched vertically by 1/scale, e.g. 1/0.5625 = 1.78.
        if (scale >= 1f) {
            videoView.setScaleX(scale);
        } else {
            // A top pivot keeps the upper edge fixed, so the extra height runs downward.
            videoView.setPivotY(0);
            videoView.setScaleY(1 / scale);
        }
    }
}
