/*
 * Carries the arguments for CallRequest.load to another thread, and run passes them on unchanged.
 * The constructor fixes videoOnly and countryOnly to false. So every run sends gt=1, and k is 1
 * when dfGender is set, else 0.
 */
package app.chat.request;

import android.app.Activity;

import callback.UpdateCallback;
import live.alohanow.MainActivity;

public final class CallRunnable implements Runnable {

    public CallRunnable(final MainActivity context, final int level, final String targetServer, final boolean dfGender, final UpdateCallback cb) {
        sourceContext = context;
        desiredLevel = level;
        desiredServer = targetServer;
        desiredGender = dfGender;
        onServerUpdate = cb;
        desiredVideoOnly=false;
        desiredCountryOnly=false;
    }
    public final boolean desiredVideoOnly;
    public final String desiredServer;
    public final int desiredLevel;
    public final boolean desiredGender;
    public final Activity sourceContext;
    public final UpdateCallback onServerUpdate;
    public final boolean desiredCountryOnly;
    @Override
    public void run() {
        CallRequest.load(sourceContext, desiredLevel, desiredServer, desiredGender ,desiredVideoOnly,desiredCountryOnly, onServerUpdate);
    }
}
