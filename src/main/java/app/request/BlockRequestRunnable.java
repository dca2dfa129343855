/*
 * Worker-thread body for a block request: it builds BlockRequest2 from the three stored values,
 * sends it, and reports the result code together with the request to the callback.
 */
package app.request;

import callback.UpdateCallback;

public final class BlockRequestRunnable implements Runnable {

    public final String key;
    public final boolean gtFlag, blockFlag;

    public final UpdateCallback callback;

    public BlockRequestRunnable(String key, boolean gtFlag, boolean blockFlag, UpdateCallback callback) {
        this.key = key;
        this.gtFlag = gtFlag;
        this.blockFlag = blockFlag;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            BlockRequest2 blockRequest = new BlockRequest2(key, gtFlag, blockFlag);
            final int error = blockRequest.getJSONResult();
            callback.onUpdate(error, blockRequest);
        } catch (Exception e) {
            // Any exception is printed, and the callback is then never called.
            e.printStackTrace();
        }
    }
}
