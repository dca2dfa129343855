/*
 * Calls the static GiftDialog.loadGifts each time it runs and keeps no state.
 */
package app.gift;

// 重新加载礼物列表的 Runnable
public final class RefreshRunnable implements Runnable {
    @Override
    public final void run() { GiftDialog.loadGifts(); }
}
