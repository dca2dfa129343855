/*
 * Returns a voice player to its idle state by clearing its current track and switching its icon
 * back to the normal play image.
 */
package com.velbetro.sayhi.profile;

import live.alohanow.R;

public final class ResetPlayIconRunnable implements Runnable {
    public final ProfileOthersNewActivity.VoicePlayer player;

    public ResetPlayIconRunnable(ProfileOthersNewActivity.VoicePlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        ProfileOthersNewActivity.VoicePlayer.clearTrack(player);
        ProfileOthersNewActivity.VoicePlayer.getImageView(player).setImageResource(R.drawable.voice_show_play_normal);
    }
}
