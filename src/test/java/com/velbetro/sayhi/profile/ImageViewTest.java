/*
 * Drives the photo viewer end to end under Robolectric. A signed-in account gets a friend, a chat
 * summary and one photo message, and the photo's PNG is written to the local directory. The chat
 * is then opened and its first row tapped, and the intent that tap starts for a result launches
 * the viewer. The viewer's delete button must remove the file and finish, and the viewer's result
 * is then fed back to the chat, whose list must empty. The stub server lives for the whole class,
 * while the chat controller field lets the @After step tear the chat down before signing out.
 */
package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import app.effect.UserProfile;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** The photo viewer, opened as the chat opens it from a photo message; deleting the photo there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowZoomButtonsController.class)
public class ImageViewTest {

    /**
     * One stub server is shared by the tests of the class; startServer and stopServer bracket its
     * life.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * Set only once the chat is built, so it stays null if the test fails earlier, which the
     * teardown checks for.
     */
    private ActivityController<ChatActivity> chatController;

    @After
    public void signOut() {
        if (chatController != null) {
            // The chat is taken through the end of its lifecycle before the account is forgotten
            // below.
            chatController.pause().stop().destroy();
        }
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tappedPhotoOpensInTheViewer() throws Exception {
        SignedInUser.create(RuntimeEnvironment.getApplication(), server, "Alice", "tok-alice", "pwd-alice", 0);
        MainActivity main = SignedInUser.mainPage("Alice");
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        UserProfile friend = new UserProfile(bob, "Bob", 0);
        ChatHelper.saveUser(main.getContentResolver(), friend);
        ChatHelper.saveChatSummary(main, friend, 0, System.currentTimeMillis());
        // The photo message named pic1 is paired with a file of the same name written to
        // ServerUrls.localDir below.
        ChatHelper.insertNoteIfAbsent(main.getContentResolver(), bob, "p://pic1", (short) 0, 7000L);
        // Both directories are created first, because the FileOutputStream below needs localDir to
        // exist.
        AppUtils.ensureDirectory(ServerUrls.tempDir);
        AppUtils.ensureDirectory(ServerUrls.localDir);
        // A 64 by 48 solid blue PNG gives the viewer a real image to decode.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(ServerUrls.localDir, "pic1"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityNavigator.openChat(main, friend);
        // The chat is built from the intent the main page actually started, so it carries whatever
        // openChat put in it.
        chatController = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ChatActivity chat = chatController.get();
        // Runs work posted during setup before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.findViewById(android.R.id.list);
        // The list is measured and laid out at 480 by 1600 by hand; without a layout pass the
        // RecyclerView binds no holders, and findViewHolderForAdapterPosition(0) would return
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap must start the viewer for a result, since the deletion reaches the chat only
        // through that result.
        ShadowActivity.IntentForResult open = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ImageViewActivity2.class.getName(), open.intent.getComponent().getClassName());

        ImageViewActivity2 viewer = Robolectric.buildActivity(ImageViewActivity2.class, open.intent).setup().get();
        View content = viewer.findViewById(android.R.id.primary);
        // The primary view turns visible only once the photo is shown, so the test waits for it
        // instead of checking at once.
        assertTrue("decoded", SignedInUser.await(() -> content.getVisibility() == View.VISIBLE));

        // delete: the file goes, and the chat drops the photo's message
        viewer.findViewById(R.id.bt_delete).performClick();
        assertTrue(viewer.isFinishing());
        assertFalse(new File(ServerUrls.localDir, "pic1").exists());
        // Robolectric does not pass results between activities by itself, so the viewer's result
        // code and intent are handed to the chat explicitly.
        shadowOf(chat).receiveResult(open.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertTrue("message gone", SignedInUser.await(() -> list.getAdapter().getItemCount() == 0));
    }
}
