/*
 * The first entry of each int[] update drives three outputs in order: the current item is
 * republished, the progress pair is set, and the button icon is chosen. An update with no entries
 * is ignored.
 */
package com.renlevik.plugin.zenraria;

import android.app.Activity;
import android.widget.ImageView;

import live.alohanow.voicemate.R;

/// Observes player state updates; updates the play button icon
///   (pause/play/replay) and the progress state.
public final class PlayButtonObserver implements androidx.lifecycle.Observer {
    public final ZenraRiaFragment2 fragment;
    public final androidx.lifecycle.MutableLiveData currentMessage;
    public final ZenraRiaFragment2.ZenraRiaLoader controller;
    public final androidx.lifecycle.MutableLiveData progressState;
    public final ImageView button;

    public PlayButtonObserver(
            ZenraRiaFragment2 _fragment,
            androidx.lifecycle.MutableLiveData _currentMessage,
            ZenraRiaFragment2.ZenraRiaLoader _controller,
            androidx.lifecycle.MutableLiveData _progressState,
            ImageView _button) {
        this.fragment = _fragment;
        this.currentMessage = _currentMessage;
        this.controller = _controller;
        this.progressState = _progressState;
        this.button = _button;
    }

    @Override
    public final void onChanged(Object Value) {
        int[] info = (int[]) Value;
        int d = ZenraRiaFragment2.DEFAULT_VALUE;
        var f = this.fragment;
        f.getClass();
        if (info != null && info.length != 0) {
            int progress = info[0];
            var controller = this.controller;
            // The array must have a second entry equal to 1 before the item is republished; for
            // example, {5, 1} republishes, but {5} and {5, 0} do not.
            if (
                    (progress == 5 || progress == 4)
                            && info.length > 1
                            && info[1] == 1
            ) {
                var msg = controller.getCurrentItem();
                this.currentMessage.postValue(msg);
            }

            var progressStateLive = this.progressState;
            if (progress == 5) {
                // Code 5 marks the current item's id with 2, so getCurrentItem must not return
                // null here.
                progressStateLive.postValue(new int[] { controller.getCurrentItem().itemId, 2 });
            } else if (!controller.isLoading()) {
                progressStateLive.postValue(new int[] { -1, 0 });
            }

            var bb = this.button;
            boolean soundOn = true;
            if (progress == 6) {
                bb.setImageResource(R.drawable.voice_mate_replay);
            } else if (progress == 5) {
                Activity activity = f.getActivity();
                // With code 5, sound is switched on if it was off, and the options menu is
                // invalidated so it is rebuilt with the new setting.
                if (activity != null && !ZenraRiaHelper.isSoundEnabled(activity)) {
                    ZenraRiaHelper.setSoundEnabled(activity, soundOn);
                    activity.invalidateOptionsMenu();
                }
                bb.setImageResource(R.drawable.voice_mate_pause);
            } else if (progress == 4) {
                bb.setImageResource(R.drawable.voice_mate_play);
            } else {
                bb.setImageResource(R.drawable.voice_mate_replay);
            }
        }
    }
}
