package com.dorraro.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chatroom.app.ChatRoomListAHAActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import chatroom.join.ShadowSplitInstallManagerFactory;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** The background picker: a template opens its preview, whose use is for VIP members only. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSplitInstallManagerFactory.class, ShadowSplitInstallManagerFactory.ShadowSplitCompat.class},
        instrumentedPackages = {"com.google.android.play.core.splitinstall", "com.google.android.play.core.splitcompat"})
public class ChatRoomPickerTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void signOut() {
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    @Test
    public void backgroundPreviewIsVipOnly() throws Exception {
        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Pam", 0);
        // as the room's manage dialog starts it
        BkgTemplateActivity templates = Robolectric.buildActivity(BkgTemplateActivity.class,
                new Intent(hub, BkgTemplateActivity.class)).setup().get();
        RecyclerView list = templates.findViewById(live.alohanow.chatroom.R.id.list);
        ChatRoomHubTest.layout(list);
        list.getChildAt(2).performClick();
        Intent preview = shadowOf(templates).getNextStartedActivityForResult().intent;
        assertEquals(BkgPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertNotNull(preview.getStringExtra("live.aha.dt"));

        BkgPreviewActivity screen = Robolectric.buildActivity(BkgPreviewActivity.class, preview).setup().get();
        screen.findViewById(live.alohanow.chatroom.R.id.bt_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // not a VIP member: the VIP offer, and no background chosen
        assertEquals(screen.getString(live.alohanow.R.string.vip_only), ShadowToast.getTextOfLatestToast());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("VipDlg"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
