package com.velbetro.sayhi.profile;

import live.alohanow.R;

public final class ResetPlayIconRunnable implements Runnable {
    public final ProfileOthersNewActivity.VoicePlayer.ResetTask owner;

    public ResetPlayIconRunnable(ProfileOthersNewActivity.VoicePlayer.ResetTask resetTask) {
        this.owner = resetTask;
    }

    @Override
    public final void run() {
        ProfileOthersNewActivity.VoicePlayer player = this.owner.player;
        ProfileOthersNewActivity.VoicePlayer.clearTrack(player);
        ProfileOthersNewActivity.VoicePlayer.getImageView(player).setImageResource(R.drawable.voice_show_play_normal);
    }
}
