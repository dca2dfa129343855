package com.renlevik.plugin.zenraria;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import live.alohanow.R;

/**
 * Kind 1 (the only one): offers the copied audio file of a voice-mate reply to other apps through
 * the system share sheet. Runs on the UI thread.
 */
public final class UriReadyTask implements Runnable {
    public final int kind;
    public final ZenraRiaFragment2 fragment;
    public final Uri uri;

    public UriReadyTask(int kind, ZenraRiaFragment2 fragment, Uri uri) {
        this.kind = kind;
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public final void run() {
        FragmentActivity activity = this.fragment.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/mpeg");
        intent.putExtra(Intent.EXTRA_STREAM, this.uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
