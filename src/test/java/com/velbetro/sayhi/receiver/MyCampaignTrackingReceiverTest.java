/*
 * Sends install-referrer broadcasts to the app's own package and reads the "referer" key from the
 * "rxs" preferences to see which utm_source was stored. The first test shows that a
 * percent-encoded source is decoded ("%40" becomes "@") and that a later broadcast does not
 * replace it. The second shows that an empty utm_source stores nothing.
 */
package com.velbetro.sayhi.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install referrer broadcast: its utm_source is kept where the login reads it ("referer"). */
@RunWith(RobolectricTestRunner.class)
public class MyCampaignTrackingReceiverTest {

    private static void referrer(String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage makes the broadcast explicit, so it reaches the app's manifest receiver.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        // Delivery is queued on the main looper; idling it runs the receiver before saved() reads
        // the preference.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("rxs", Context.MODE_PRIVATE)
                .getString("referer", null);
    }

    @Test
    public void firstSourceIsKeptDecoded() {
        referrer("utm_medium=cpc&utm_source=friend%40mail.example");
        assertEquals("friend@mail.example", saved());
        // A second source must leave the first one in place.
        referrer("utm_source=later");
        assertEquals("friend@mail.example", saved());
    }

    @Test
    public void referrerWithoutSourceKeepsNothing() {
        referrer("utm_medium=cpc&utm_source=");
        assertEquals(null, saved());
    }
}
