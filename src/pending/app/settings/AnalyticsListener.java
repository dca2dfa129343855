/*
 * Routes analytics messages to one of two receivers. A message without a name is dropped.
 * Otherwise it goes to the primary receiver when the params' "_o" entry equals "clx", and to the
 * fallback receiver if not. A message whose chosen receiver is unset is dropped.
 */
package app.settings;

import android.os.Bundle;

import androidx.core.content.g_2;

import app.analytics.connector.AnalyticsConnector;
import app.analytics.latch.EventLatch;
import app.analytics.latch.EventReceiver;

import java.util.Locale;

final class AnalyticsListener implements AnalyticsConnector.Listener {

    private EventReceiver primaryListener;
    private EventReceiver fallbackListener;

    @Override
    public void onMessage(int event, Bundle data) {
        String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", event, data);
        final String name = data.getString("name");
        // A missing name drops the message before any receiver is chosen.
        if (name == null) {
            return;
        }
        Bundle params = data.getBundle("params");
        // Missing params become an empty Bundle, so the "_o" lookup cannot hit null and the
        // receiver always gets a bundle.
        if (params == null) {
            params = new Bundle();
        }
        final EventReceiver listener = "clx".equals(params.getString("_o"))
                ? primaryListener
                : fallbackListener;
        if (listener != null) {
            listener.onEvent(params, name);
        }
    }
    /**
     * The receiver can be replaced at any time; onMessage reads whichever one is set when the
     * message arrives.
     */
    public void setFallbackListener(g_2 listener) {
        fallbackListener = listener;
    }
    public void setPrimaryListener(EventLatch latch) {
        primaryListener = latch;
    }

    public AnalyticsListener() {
    }
}
