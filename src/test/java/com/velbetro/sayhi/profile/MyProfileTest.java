/*
 * Checks the own profile screen as reached from the main page's header. It covers the points and
 * name, renaming through a dialog, replacing the avatar by a gallery pick and a crop, and the
 * buttons and menu entry that open other screens. Each test signs Alice in with 500 points through
 * openMyProfile, which also records her server id in me for later lookups against the stub server.
 * Renaming and the avatar are checked in the widgets and AccountSession as well as in the stub
 * server's stored profile. The avatar flow keeps the order pick, then crop, then upload, each step
 * fed by the previous one's result.
 */
package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.crop.CropImageActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import live.alohanow.LikesActivity;
import live.alohanow.SetHobbiesActivity;
import live.alohanow.SetMyUsernameActivity;

import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.ProfileEndpoints;
import stubserver.StubServer;

/** The own profile, opened from the main page's header. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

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

    /**
     * Alice's id as the stub server knows it; set by openMyProfile and read by the server lookups
     * in the tests.
     */
    private String me;

    private MyProfileActivity openMyProfile() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The last argument, 500, is the value the points counter is expected to show.
        me = SignedInUser.create(ctx, server, "Alice", "tok-alice", "pwd-alice", 500);
        MainActivity main = SignedInUser.mainPage("Alice");
        main.findViewById(R.id.head_line).performClick();
        // The header tap must start MyProfileActivity, and the profile is built from that exact
        // intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), open.getComponent().getClassName());
        MyProfileActivity p = Robolectric.buildActivity(MyProfileActivity.class, open).setup().get();
        // Lets work posted during setup fill the counters and name before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    @Test
    public void countersRenameAndAvatarThroughTheCropScreen() throws Exception {
        MyProfileActivity p = openMyProfile();
        assertEquals("500", ((TextView) p.findViewById(R.id.tv_points)).getText().toString());
        assertEquals("Alice", ((TextView) p.findViewById(R.id.tv_name)).getText().toString());

        // rename: the name opens a dialog; OK sends n to the server and shows the new name
        p.findViewById(R.id.tv_name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et)).setText("Alicia");
        d.findViewById(R.id.bt_action).performClick();
        assertTrue("renamed", SignedInUser.await(() -> "Alicia".equals(AccountSession.nickname)));
        // The stub server keeps the name under the key n, so this shows the rename left the
        // device.
        assertEquals("Alicia", ProfileEndpoints.profile(server, me).get("n"));
        assertEquals("Alicia", ((TextView) p.findViewById(R.id.tv_name)).getText().toString());

        // avatar: the gallery answers with a picture, the crop screen keeps its square, the
        // square is uploaded and becomes the own avatar
        AppUtils.ensureDirectory(ServerUrls.tempDir);
        // The app's temp and local directories are created ahead of the pick and crop steps.
        AppUtils.ensureDirectory(ServerUrls.localDir);
        File picture = new File(p.getFilesDir(), "me.png");
        // An 80 by 40 picture is twice as wide as it is tall, so a square result shows the crop
        // really cut it.
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        p.findViewById(R.id.iv_avatar).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser is the entry whose click starts the pick asserted next.
        shadowOf(chooser.getListView()).performItemClick(1);
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        // The pick is pinned to request code 991 and the crop below to 993.
        assertEquals(991, pick.requestCode);
        // The gallery's answer is simulated with the PNG's file Uri as the result data.
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(993, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The accepting button is reached by position in the view tree: the second child of the
        // second child of the content root's first child.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) buttons).getChildAt(1)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // The crop writes its output to the path passed as image-path in its intent, and that
        // output must have equal sides.
        Bitmap square = BitmapFactory.decodeFile(crop.intent.getStringExtra("image-path"));
        assertEquals(square.getWidth(), square.getHeight());

        shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        // The server's img stays empty until the upload lands, so its turning non-empty marks the
        // upload.
        assertTrue("uploaded", SignedInUser.await(() -> !ProfileEndpoints.profile(server, me).get("img").isEmpty()));
        String img = ProfileEndpoints.profile(server, me).get("img");
        assertTrue("the app keeps the server's name", SignedInUser.await(() -> img.equals(AccountSession.imageUrls)));
        // The server holds the image under its name and a second file under that name with _l
        // appended.
        assertNotNull(server.file(img));
        assertNotNull(server.file(img + "_l"));
    }

    @Test
    public void countersAndLinksOpenTheirScreens() throws Exception {
        MyProfileActivity p = openMyProfile();
        // opened and views are parallel arrays: a click on the i-th view must start the i-th
        // class.
        Class<?>[] opened = {LikesActivity.class, ReceivedGiftsActivity.class, SetHobbiesActivity.class,
                SetMyUsernameActivity.class};
        int[] views = {R.id.bt_likes, R.id.bt_gifts, R.id.tv_hobby, R.id.tv_my_username};
        for (int i = 0; i < views.length; i++) {
            p.findViewById(views[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start.
            Intent next = shadowOf(p).getNextStartedActivity();
            assertEquals(opened[i].getName(), next.getComponent().getClassName());
        }
        // For points and crystals only that something starts is checked, not its target.
        p.findViewById(R.id.bt_points).performClick();
        assertNotNull(shadowOf(p).getNextStartedActivity());
        p.findViewById(R.id.bt_crystals).performClick();
        assertNotNull(shadowOf(p).getNextStartedActivity());
        // clickMenuItem runs the options menu entry without the menu being shown.
        shadowOf(p).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsNewActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }
}
