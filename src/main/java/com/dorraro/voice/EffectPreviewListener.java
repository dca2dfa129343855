/*
 * Holds a RoomEffectPreviewActivity as an EffectSelectionListener and declares no methods of its
 * own.
 */
package com.dorraro.voice;

public final class EffectPreviewListener implements RoomEffectPreviewActivity.EffectSelectionListener {
    public final RoomEffectPreviewActivity activity;

    public EffectPreviewListener(RoomEffectPreviewActivity activity) {
        this.activity = activity;
    }
}
