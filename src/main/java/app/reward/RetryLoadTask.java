/*
 * Retries a failed PAG load on the UI thread by calling loadAd again with the same slot, type and
 * fallback string, without a progress dialog. Because usePagAds has just been cleared, the call
 * takes a fallback branch; exceptions are printed.
 */
package app.reward;

public final class RetryLoadTask implements Runnable {

    public final String adMessage;
    public final String adUnitId;
    public final PagLoadListener parent;
    public final int requestType;

    public RetryLoadTask(PagLoadListener parent, int requestType, String adUnitId, String adMessage) {
        this.parent = parent;
        this.requestType = requestType;
        this.adUnitId = adUnitId;
        this.adMessage = adMessage;
    }

    @Override
    public final void run() {
        this.parent.getClass();
        try {
            this.parent.owner.loadAd(this.adUnitId, false, this.requestType, this.adMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
