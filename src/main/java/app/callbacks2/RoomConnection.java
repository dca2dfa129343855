/*
 * Reloads the rewarded ad of a load listener's owner through RewardedAdLoader when run, printing
 * and swallowing any exception it throws.
 */
package app.callbacks2;

public final class RoomConnection implements Runnable {

    public final RewardedAdLoader.LoadListener listener;

    public RoomConnection(RewardedAdLoader.LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {

        RewardedAdLoader.LoadListener listener = this.listener;

        try {
            RewardedAdLoader.reloadAd(listener.owner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
