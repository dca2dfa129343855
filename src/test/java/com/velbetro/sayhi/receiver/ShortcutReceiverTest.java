/*
 * One test sends "shortcut_created" through the system, so the receiver is reached through its
 * manifest filter, and then checks that the latest toast shows the app's shortcut_created string.
 * The other test calls onReceive directly with a different action, which bypasses the filter and
 * tests the receiver's own action check: no toast is shown.
 */
package com.velbetro.sayhi.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import live.alohanow.R;

/** The manifest's receiver, the app's strings and the compiled class meet: a broadcast shows the toast. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutReceiverTest {

    @Test
    public void shortcutCreatedBroadcastShowsToast() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("shortcut_created").setPackage(app.getPackageName()));
        // Delivers the queued broadcast and lets the toast be posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.shortcut_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherActionShowsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Calling the receiver directly means the manifest filter cannot drop the action; the
        // receiver itself has to ignore it.
        new ShortcutReceiver().onReceive(app, new Intent("something_else"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }
}
