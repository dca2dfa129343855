package common.customview;

import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.dorraro.voice.ChatRoomController;

/**
 * Each emitted value must be a String[]. It is forwarded, with the captured views, the
 * ChatRoomController, the Handler and the Runnable, to EditAudioMixingDialog.updateMusicInfo. These
 * references stay held for as long as the observer does.
 */
public final class AudioMixingObserver implements Observer {
    public final EditAudioMixingDialog dialog;
    public final TextView currentTimeText;
    public final TextView totalTimeText;
    public final SeekBar seekBar;
    public final ChatRoomController effect;
    public final TextView titleText;
    public final Handler handler;
    public final Runnable runnable;

    public AudioMixingObserver(EditAudioMixingDialog dialog, TextView currentTimeText, TextView totalTimeText, SeekBar seekBar, ChatRoomController effect, TextView titleText, Handler handler, Runnable runnable) {
        this.dialog = dialog;
        this.currentTimeText = currentTimeText;
        this.totalTimeText = totalTimeText;
        this.seekBar = seekBar;
        this.effect = effect;
        this.titleText = titleText;
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    public final void onChanged(Object obj) {
        EditAudioMixingDialog.updateMusicInfo(this.dialog, this.currentTimeText, this.totalTimeText, this.seekBar, this.effect, this.titleText, this.handler, this.runnable, (String[]) obj);
    }
}
