/*
 * Once the media is prepared, loops playback and stretches the VideoView along one axis by the
 * video aspect ratio divided by the view aspect ratio.
 */
package app.chatroom;

import android.media.MediaPlayer;
import android.widget.VideoView;

/** 视频准备完成后循环播放，并按视频与视图的宽高比缩放视图 */
public final class VideoPreparedListener2 implements MediaPlayer.OnPreparedListener {
    /** 视频宽高比适配目标视图 */
    public final VideoView videoView;

    public VideoPreparedListener2(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        float scale;
        mp.setLooping(true);
        float videoRatio = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
        VideoView view = videoView;
        scale = (float) view.getWidth() / (float) view.getHeight();
        scale = videoRatio / scale;
        // For example, a 16:9 video (1.78) in a 9:16 view (0.56) gives about 3.16, applied on X. A
        // ratio below 1 scales Y by its inverse, pivoting at the top.
        if (scale >= 1.0f) {
             view.setScaleX(scale);
        } else {
            view.setPivotY(0.0f);
            view.setScaleY(1.0f / scale);
        }
    }
}
