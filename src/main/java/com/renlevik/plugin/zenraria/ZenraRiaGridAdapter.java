package com.renlevik.plugin.zenraria;

import androidx.fragment.app.Fragment;

/**
 * Carries the player and loader so that ZenraRiaAdapter.onItemClick can reach them through a
 * cast.
 */
final class ZenraRiaGridAdapter extends com.renlevik.plugin.zenraria.ZenraRiaFragment2.ZenraRiaAdapter {
    final com.renlevik.plugin.zenraria.ZenraRiaFragment2.VoicePlayer player;
    final com.renlevik.plugin.zenraria.ZenraRiaFragment2.ZenraRiaLoader loader;

    ZenraRiaGridAdapter(final Fragment fragment, final com.renlevik.plugin.zenraria.ZenraRiaFragment2.VoicePlayer player, final com.renlevik.plugin.zenraria.ZenraRiaFragment2.ZenraRiaLoader loader) {
        super(fragment);
        this.player = player;
        this.loader = loader;
    }
}
