/*
 * Shares one click-listener class between two unrelated screens, choosing the action by an integer
 * kind and two untyped arguments.
 */
package profile.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import live.alohanow.MatchFlipActivity;

public final class OnClickDispatcher implements View.OnClickListener {

    public final int kind;
    public final Object first;
    public final Object second;

    public OnClickDispatcher(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View view) {
        // For kind 0, first must be a GiftAdapter and second a GiftViewHolder. For any other kind,
        // they must be a MatchFlipActivity and an AlertDialog. A mismatch throws
        // ClassCastException only when the click happens.
        switch (kind) {
            case 0:
                ReceivedGiftsActivity.GiftAdapter.onGiftClicked(
                        (ReceivedGiftsActivity.GiftAdapter) first,
                        (ReceivedGiftsActivity.GiftViewHolder) second);
                break;
            default:
                MatchFlipActivity.nextAndDismiss((MatchFlipActivity) first,
                        (AlertDialog) second);

                break;
        }
    }
}
