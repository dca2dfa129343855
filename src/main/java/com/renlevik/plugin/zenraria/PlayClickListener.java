/*
 * Toggles playback on a click, unless the item held in the LiveData has no usable audio. The item
 * check comes first: type 4 or 5, a null file or a 0-byte file shows a short not-available toast.
 * Otherwise the player's own state picks the action.
 */
package com.renlevik.plugin.zenraria;

import android.view.View;

import app.billing.AppUtils;

import live.alohanow.voicemate.R;

public final class PlayClickListener implements View.OnClickListener {
    public final ZenraRiaFragment2 fragment;
    public final androidx.lifecycle.MutableLiveData playState;
    public final ZenraRiaFragment2.VoicePlayer player;

    public PlayClickListener(
            ZenraRiaFragment2 _fragment,
            androidx.lifecycle.MutableLiveData _playState,
            ZenraRiaFragment2.VoicePlayer _player) {
        this.fragment = _fragment;
        this.playState = _playState;
        this.player = _player;
    }

    @Override
    public final void onClick(View view) {
        int d = ZenraRiaFragment2.DEFAULT_VALUE;
        var f = this.fragment;
        f.getClass();
        androidx.lifecycle.LiveData playStateLive = this.playState;
        // A null LiveData value skips the check entirely and goes straight to the player.
        if (playStateLive.getValue() != null
                && (
                ((ZenraRiaFragment2.ZenraRiaItem) playStateLive.getValue()).type == 4
                        || ((ZenraRiaFragment2.ZenraRiaItem) playStateLive.getValue()).type == 5
                        || ((ZenraRiaFragment2.ZenraRiaItem) playStateLive.getValue()).audioFile == null
                        || ((ZenraRiaFragment2.ZenraRiaItem) playStateLive.getValue()).audioFile.length() == 0L
        )
        ) {
            AppUtils.showShortToast( R.string.voice_mate_voice_not_available, f.getActivity()
            );
        } else {
            var p = this.player;
            // State 5 pauses, and states 4 and 6 both resume; any other player state makes the
            // click do nothing.
            if (p.state == 5) {
                p.pause();
            } else if (p.state == 4) {
                p.resume();
            } else if (p.state == 6) {
                p.resume();
            }
        }
    }
}
