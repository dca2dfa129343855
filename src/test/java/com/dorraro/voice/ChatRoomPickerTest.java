/*
 * Robolectric tests of a room's background template, effect and picture flows. They reuse
 * ChatRoomHubTest's helpers to open the hub and enter rooms, with the split-install shadows in
 * place. Activities started for a result are not run, so each screen is built by hand from its
 * recorded intent. Its result is then fed back with receiveResult, from preview to grid to room.
 * Files the screens download are put on the shared StubServer first, and outcomes are polled on
 * the server and views through SignedInUser.await. Tests that enter a room end by leaving it
 * through ChatRoomScreenTest.leave.
 */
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.chatroom.app.ChatRoomDynamicActivity;

import chatroom.join.ShadowSplitInstallManagerFactory;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** The background picker: a template opens its preview, whose use is for VIP members only. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSplitInstallManagerFactory.class, ShadowSplitInstallManagerFactory.ShadowSplitCompat.class},
        instrumentedPackages = {"com.google.android.play.core.splitinstall", "com.google.android.play.core.splitcompat"})
public class ChatRoomPickerTest {

    // Started once for the class and closed after the last test; all tests share its users and
    // rooms.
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
        // Runs after every test so the next test signs in its own user.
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
        // The third tile; clicking it starts the preview for a result.
        list.getChildAt(2).performClick();
        Intent preview = shadowOf(templates).getNextStartedActivityForResult().intent;
        assertEquals(BkgPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is started with the live.aha.dt extra set.
        assertNotNull(preview.getStringExtra("live.aha.dt"));

        BkgPreviewActivity screen = Robolectric.buildActivity(BkgPreviewActivity.class, preview).setup().get();
        screen.findViewById(live.alohanow.chatroom.R.id.bt_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // not a VIP member: the VIP offer, and no background chosen
        assertEquals(screen.getString(live.alohanow.R.string.vip_only), ShadowToast.getTextOfLatestToast());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("VipDlg"));
        // A non-VIP press finishes the preview with RESULT_CANCELED, so no background reaches the
        // grid.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void vipOwnerPicksAnEffectThatTheRoomThenPlays() throws Exception {
        // 86,400,000 ms is one day, so the VIP status outlasts the test.
        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Vic", 0,
                id -> server.setVip(id, System.currentTimeMillis() + 86_400_000L));
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        // Put on the server before the room is entered, under the name flashing that the room
        // later saves as its background.
        server.putFile("/0room/flashing.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ChatRoomDynamicActivity room = ChatRoomHubTest.enterMyRoom(server, hub);

        // the title's sheet: theme, dynamic: the effect picker
        room.findViewById(live.alohanow.chatroom.R.id.tv_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        common.customview.ChatroomManageDialog manage = (common.customview.ChatroomManageDialog)
                room.getSupportFragmentManager().findFragmentByTag("chMDlg");
        manage.getView().findViewById(live.alohanow.chatroom.R.id.bt_set_theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The theme dialog's cancel button leads to the effects; its action button leads to the
        // pictures, as the last test uses.
        ShadowDialog.getLatestDialog().findViewById(live.alohanow.chatroom.R.id.bt_cancel).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(RoomEffectPreviewActivity.class.getName(), started.intent.getComponent().getClassName());

        // the second tile (the first effect), applied: saved with update, handed back to the room
        RoomEffectPreviewActivity picker = Robolectric.buildActivity(RoomEffectPreviewActivity.class, started.intent).setup().get();
        RecyclerView effects = picker.findViewById(android.R.id.list);
        ChatRoomHubTest.layout(effects);
        effects.getChildAt(1).performClick();
        picker.findViewById(live.alohanow.chatroom.R.id.bt_action).performClick();
        // The server must hold the effect's name, flashing, as the room's background before the
        // picker is checked.
        assertTrue("saved", SignedInUser.await(() -> "flashing".equals(server.roomBackground(me))));
        assertTrue(SignedInUser.await(picker::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result to the room as the reply to its own request, which makes the
        // room play the effect.
        shadowOf(room).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // the room plays it
        assertTrue("playing", SignedInUser.await(() -> {
            android.widget.VideoView video = room.findViewById(live.alohanow.chatroom.R.id.video_view);
            return video != null && video.getVisibility() == android.view.View.VISIBLE;
        }));
        ChatRoomScreenTest.leave(room);
    }

    @Test
    public void ownerSetsTheRoomPictureFromTheSheet() throws Exception {
        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Pia", 0);
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        ChatRoomDynamicActivity room = ChatRoomHubTest.enterMyRoom(server, hub);

        // the sheet's picture: a photo from the gallery, cropped, uploaded, set with update
        room.findViewById(live.alohanow.chatroom.R.id.tv_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.fragment.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("chMDlg"))
                .getView().findViewById(live.alohanow.chatroom.R.id.iv_avatar).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
        // screens the room started on the way (without an action) are skipped
        while (pick != null && pick.intent.getAction() == null) {
            pick = shadowOf(room).getNextStartedActivityForResult();
        }
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        java.io.File photo = new java.io.File(room.getCacheDir(), "photo.jpg");
        // A 300×200 JPEG written to the cache is returned as the gallery's pick through a file
        // URI.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        // Receiving the photo makes the room start the crop screen for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(room).getNextStartedActivityForResult();
        org.robolectric.android.controller.ActivityController<com.yalantis.ucrop.UCropActivity> cropper =
                Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop.intent).create();
        shadowOf(room).receiveResult(crop.intent, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());

        // Success shows as the action_succeed toast. The server's image name must then match the
        // avatar in the room's live data.
        assertTrue("set", SignedInUser.await(() -> room.getString(live.alohanow.R.string.action_succeed)
                .equals(ShadowToast.getTextOfLatestToast())));
        String picture = server.roomImage(me);
        assertEquals(picture, room.getRoomController().getRoomLiveData().getValue().avatar);
        // served where the room lists and the bubble load it from
        assertEquals(java.nio.file.Files.size(new java.io.File(room.getCacheDir(), "cover").toPath()),
                server.file("/c/avatar/" + picture).length);
        ChatRoomScreenTest.leave(room);
    }

    @Test
    public void membersSeeAVipOwnersBackgroundPicture() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        // The owner is VIP before the room exists, so the room's picture background applies.
        server.setVip(bob, System.currentTimeMillis() + 86_400_000L);
        String garden = server.addRoom(bob, "Bob's garden");
        // Background code 1jz3 is set on the server, and a 54×96 JPEG is served under 1080_1920
        // with that code.
        server.setRoomBackground(garden, "1jz3");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(54, 96, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        server.putFile("/0room_bkg/1080_1920/1jz3.jpeg", jpeg.toByteArray());

        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Ann", 0);
        // A member enters through the hot list rather than as owner.
        ChatRoomHubTest.hotRow(hub, "Bob's garden").performClick();
        ChatRoomDynamicActivity room = Robolectric.buildActivity(ChatRoomDynamicActivity.class,
                ChatRoomHubTest.awaitStarted(hub, ChatRoomHubTest.ROOM_SCREEN)).setup().get();
        android.widget.ImageView background = room.findViewById(live.alohanow.chatroom.R.id.iv_bkgrnd);
        assertTrue("the owner's picture", SignedInUser.await(() -> background.getDrawable() != null));
        ChatRoomScreenTest.leave(room);
    }

    @Test
    public void vipOwnerChoosesABackgroundPictureThatTheRoomShows() throws Exception {
        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Viv", 0,
                id -> server.setVip(id, System.currentTimeMillis() + 86_400_000L));
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(54, 96, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The picture with code 20pr is served before the room opens; the test later expects the
        // room to save that code.
        server.putFile("/0room_bkg/1080_1920/20pr.jpeg", jpeg.toByteArray());
        ChatRoomDynamicActivity room = ChatRoomHubTest.enterMyRoom(server, hub);

        // the title's sheet: theme, static: the pictures; the third, previewed and used
        room.findViewById(live.alohanow.chatroom.R.id.tv_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.fragment.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("chMDlg"))
                .getView().findViewById(live.alohanow.chatroom.R.id.bt_set_theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The action button leads to the pictures, where the earlier effect test used cancel.
        ShadowDialog.getLatestDialog().findViewById(live.alohanow.chatroom.R.id.bt_action).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult grid = shadowOf(room).getNextStartedActivityForResult();
        BkgTemplateActivity templates = Robolectric.buildActivity(BkgTemplateActivity.class, grid.intent).setup().get();
        RecyclerView list = templates.findViewById(live.alohanow.chatroom.R.id.list);
        ChatRoomHubTest.layout(list);
        // Third tile, as in the first test, but a VIP now gets RESULT_OK from the preview.
        list.getChildAt(2).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult preview = shadowOf(templates).getNextStartedActivityForResult();
        BkgPreviewActivity screen = Robolectric.buildActivity(BkgPreviewActivity.class, preview.intent).setup().get();
        screen.findViewById(live.alohanow.chatroom.R.id.bt_action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The preview's result goes to the grid, which saves it and finishes; the grid's own
        // result goes to the room next.
        shadowOf(templates).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        // saved with update; the grid hands the code back to the room, which shows the picture
        assertTrue("saved", SignedInUser.await(() -> "20pr".equals(server.roomBackground(me))));
        assertTrue(SignedInUser.await(templates::isFinishing));
        // The room receives the grid's result code and intent as they stand once it is finishing.
        shadowOf(room).receiveResult(grid.intent, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        android.widget.ImageView background = room.findViewById(live.alohanow.chatroom.R.id.iv_bkgrnd);
        assertTrue("shown", SignedInUser.await(() -> background.getDrawable() != null));
        ChatRoomScreenTest.leave(room);
    }
}
