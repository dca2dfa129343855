/*
 * Records a load that ended without a file. If its token is still the loader's current request, it
 * ends the request, stores an item with state 5 and no file, and publishes {loader state, id, 5}.
 */
package com.renlevik.plugin.zenraria;

public final class StateUpdateTask implements Runnable {
    public final AudioFileListener controller;
    public final int[] token;
    public final int id;
    public final String[] names;
    public final long duration;

    public StateUpdateTask(
            AudioFileListener controller,
            int[] token,
            int id,
            String[] names,
            long duration
    ) {
        this.controller = controller;
        this.token = token;
        this.id = id;
        this.names = names;
        this.duration = duration;
    }

    @Override
    public final void run() {
        int mId = this.id;
        String[] names = this.names;
        long duration = this.duration;
        var controller = this.controller.loader;
        // This compares the int[] token by reference, so a result from a superseded request is
        // dropped.
        if (controller.currentRequest == token) {
            controller.clearRequest();
            controller.currentItem =
                    new ZenraRiaFragment2.ZenraRiaItem(mId, 5, names, null, duration);
            controller.stateLiveData.postValue(new int[]{controller.state, mId, 5});
        }
    }
}
