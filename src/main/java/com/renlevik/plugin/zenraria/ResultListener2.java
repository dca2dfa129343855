/*
 * On any fragment result, whatever its key or bundle, turns off the voice player's autoPlay flag.
 */
package com.renlevik.plugin.zenraria;

import android.os.Bundle;

import androidx.annotation.NonNull;

public final class ResultListener2
implements androidx.fragment.app.FragmentResultListener
{
    public final ZenraRiaFragment2.VoicePlayer player;

    public ResultListener2(ZenraRiaFragment2.VoicePlayer player){
        this.player = player;
    }

    @Override
    public final void onFragmentResult(@NonNull final String requestKey, @NonNull final Bundle bundle) {
        player.autoPlay = false;

    }
}
