/*
 * When the current item has at least two texts, a non-empty second text and an existing audio
 * file, runs a SaveFileTask for that file on the worker pool. Unlike the export listener, it needs
 * no permission and computes no file name.
 */
package com.renlevik.plugin.zenraria;

import android.text.TextUtils;
import android.view.View;

public final class SendAudioClickListener
implements View.OnClickListener {

    public final ZenraRiaFragment2 fragment;
    public final androidx.lifecycle.MutableLiveData liveData;

    public SendAudioClickListener(ZenraRiaFragment2 fragment, androidx.lifecycle.MutableLiveData liveData) {
        this.fragment = fragment;
        this.liveData = liveData;
    }

    @Override
    public final void onClick(View v) {
        final ZenraRiaFragment2 fragment = this.fragment;
        final ZenraRiaFragment2.ZenraRiaItem chatItem = (ZenraRiaFragment2.ZenraRiaItem)this.liveData.getValue();
        if ((chatItem != null) && (chatItem.texts != null) && (chatItem.texts.length >= 2) && !TextUtils.isEmpty(chatItem.texts[1])   && (chatItem.audioFile != null) && chatItem.audioFile.exists()) {
            app.chatutil.ServerUrls.workerPool.execute(new SaveFileTask(fragment, chatItem, chatItem.audioFile));
        }
    }

}
