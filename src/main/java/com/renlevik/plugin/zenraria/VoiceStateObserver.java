/*
 * Turns int[] loader updates into UI effects: the playable item LiveData, the progress pair for
 * the grid, toasts, and player preparation when a file is ready. The first entry selects the
 * phase. In phase 3 the third entry is an outcome code; the load tasks put their 5 and 6 in that
 * same place.
 */
package com.renlevik.plugin.zenraria;

import app.billing.AppUtils;

import live.alohanow.R;

/// Observes loader state updates; on state 3 either prepares the player
///   (code 6) or reports the result and resets the progress state.
public final class VoiceStateObserver implements androidx.lifecycle.Observer {
    public final ZenraRiaFragment2 fragment;
    public final androidx.lifecycle.MutableLiveData playState;
    public final androidx.lifecycle.MutableLiveData progressState;
    public final ZenraRiaFragment2.ZenraRiaLoader controller;
    public final ZenraRiaFragment2.VoicePlayer player;

    public VoiceStateObserver(
            ZenraRiaFragment2 _fragment,
            androidx.lifecycle.MutableLiveData _playState,
            androidx.lifecycle.MutableLiveData _progressState,
            ZenraRiaFragment2.ZenraRiaLoader _controller,
            ZenraRiaFragment2.VoicePlayer _player) {
        this.fragment = _fragment;
        this.playState = _playState;
        this.progressState = _progressState;
        this.controller = _controller;
        this.player = _player;
    }

    @Override
    public final void onChanged(Object Value) {
        int[] info = (int[]) Value;
        int d = ZenraRiaFragment2.DEFAULT_VALUE;
        var f = this.fragment;
        f.getClass();
        if (info != null && info.length != 0) {
            int progress = info[0];
            var playStateLive = this.playState;
            var progressStateLive = this.progressState;
            var controller = this.controller;
            // Phase 0 clears both outputs: it posts an item built as (-1, 7, null, null, 0) and
            // progress {-1, 0}.
            if (progress == 0) {
                playStateLive.postValue(new ZenraRiaFragment2.ZenraRiaItem(-1, 7, null, null, 0L));
                progressStateLive.postValue(new int[] { -1, 0 });
            } else {
                // Phases 1 and 2 post the same item but mark the id from the second entry with 1,
                // so these updates need two entries.
                if (progress == 2 || progress == 1) {
                    playStateLive.postValue(new ZenraRiaFragment2.ZenraRiaItem(-1, 7, null, null, 0L));
                    progressStateLive.postValue(new int[] { info[1], 1 });
                }
                if (progress == 3) {
                    // Phase 3 reads the third entry, so its updates need at least three entries.
                    int errorCode = info[2];
                    if (errorCode == 6) {
                        var con = f.getContext();
                        var item = controller.getCurrentItem();
                        // Outcome 6 leaves progress as it is and passes the current item to the
                        // player to prepare.
                        this.player.prepare(con, item);
                    } else if (errorCode != 1) {
                        Object current;
                        if (errorCode != 2) {
                            if (errorCode != 4 && errorCode != 5) {
                                AppUtils.showShortToast(
                                        R.string.error_try_later, f.getActivity()
                                );
                            } else {
                                current = controller.getCurrentItem();
                                playStateLive.postValue(current);
                            }
                        } else {
                            AppUtils.showLongToast(
                                    live.alohanow.voicemate.R.string.voice_mate_daily_limit_reached,
                                    f.getActivity()
                            );
                            ZenraRiaHelper.showPointsDialog(f.getActivity());
                        }
                        progressStateLive.postValue(new int[] { -1, 0 });
                    } else {
                        AppUtils.showShortToast(
                                R.string.error_not_connected, f.getActivity()
                        );
                        progressStateLive.postValue(new int[] { -1, 0 });
                    }
                }
            }
        }
    }
}
