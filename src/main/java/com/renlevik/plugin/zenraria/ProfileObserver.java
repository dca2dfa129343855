/*
 * Runs on each config change. It takes the selected mate from the pair's second value and applies
 * that mate's saved speed to the audio player. It then sets the mate's intro text on the label and
 * loads the shared icon URL into the label as an 80dp circle. Last, it gives the adapter the
 * mate's own icon path and redraws every row.
 */
package com.renlevik.plugin.zenraria;

import android.widget.TextView;

import app.billing.AppUtils;
import app.chatutil.GlideRequestManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import util.Pair2;

/**
 * Reapplies playback speed, intro text, header icon and row avatar whenever the mate config
 * changes. value and value.second must be non-null.
 */
public final class ProfileObserver
    implements androidx.lifecycle.Observer<Pair2<?, ZenraRiaHelper.ZenraRia>>
{

    public final TextView label;

    public final ZenraRiaFragment.MessageAdapter adapter;

    public final ZenraRiaFragment.AudioPlayer listener;

    public final ZenraRiaFragment owner;

    public ProfileObserver(ZenraRiaFragment owner, ZenraRiaFragment.AudioPlayer listener, TextView label, ZenraRiaFragment.MessageAdapter adapter) {
        this.owner = owner;
        this.listener = listener;
        this.label = label;
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(Pair2<?, ZenraRiaHelper.ZenraRia> value) {
        final ZenraRiaFragment fragment = owner;
        final ZenraRiaHelper.ZenraRia vm = value.second;
        final float speed =  ZenraRiaHelper.getSpeed(fragment.getContext(), vm.id);
        listener.setSpeed(speed);
        final String intro = vm.getIntroText(fragment.getActivity());
        label.setText(intro);
        // Converts 80dp to pixels for the Glide override, so the icon is decoded at that square
        // size. Note that the header uses getIconUrl, not the mate-specific path used for rows.
        final int s = AppUtils.dpToPx(fragment.getActivity(), 80);
        ((GlideRequestManager) Glide.with(fragment)).load(ZenraRiaHelper.getIconUrl(fragment.getActivity())).circleCrop()
        .apply(new RequestOptions().override(s,s)).into(new TextIconTarget(label));
        // notifyDataSetChanged rebinds all rows so every row shows the new avatar path.
        adapter.avatarUrl = vm.getIconPath(fragment.getContext());
        adapter.notifyDataSetChanged();
    }
}
