/*
 * Exercises another user's profile, ProfileOthersNewActivity, reached through
 * ActivityNavigator.openProfile and through a profile deep link. signIn creates Alice with 500
 * points and Bob on the stub server and keeps both ids in fields. open saves Bob locally, opens
 * his profile from the main page and waits until the likes counter holds text, which marks the
 * profile as loaded. The tests check liking once, blocking and unblocking, reporting, playing a
 * voice intro after download and decoding, and placing a video call to a friend. Each is judged by
 * the stub server's records or by the intents started.
 */
package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.billing.ActivityNavigator;
import app.effect.UserProfile;
import com.velbetro.sayhi.ChatHelper;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.CallEndpoints;
import stubserver.ProfileEndpoints;
import stubserver.StubServer;

/** Another user's profile, opened as the app's lists open it and by its deep link. */
@RunWith(RobolectricTestRunner.class)
public class ProfileOthersTest {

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
     * Ids assigned by the stub server, set by signIn and used by open and the server checks.
     */
    private String me;
    private String bob;

    private MainActivity signIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        me = SignedInUser.create(ctx, server, "Alice", "tok-alice", "pwd-alice", 500);
        bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        MainActivity main = SignedInUser.mainPage("Alice");
        return main;
    }

    private ProfileOthersNewActivity open(MainActivity main) throws Exception {
        UserProfile profile = new UserProfile(bob, "Bob", 0);
        // Bob is written to the local content store before navigating, as he is when the app's
        // lists open a profile.
        ChatHelper.saveUser(main.getContentResolver(), profile);
        ActivityNavigator.openProfile(main, profile);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileOthersNewActivity.class.getName(), open.getComponent().getClassName());
        ProfileOthersNewActivity p = Robolectric.buildActivity(ProfileOthersNewActivity.class, open).setup().get();
        TextView likes = p.findViewById(R.id.tv_likes);
        // Empty likes text means the profile has not arrived yet; any text means it has.
        assertTrue("profile loaded", SignedInUser.await(() -> likes.getText().length() > 0));
        return p;
    }

    /**
     * Finds the list entry whose adapter item equals the given label and clicks it. The comparison
     * uses equals, so the adapter must hold items equal to the resource text. The test fails if no
     * entry matches.
     */
    private static void pick(Dialog d, String item) {
        ListView lv = d.findViewById(android.R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (item.equals(lv.getAdapter().getItem(i))) {
                shadowOf(lv).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    public void likeOnceThenBlockAndUnblock() throws Exception {
        MainActivity main = signIn();
        ProfileOthersNewActivity p = open(main);
        TextView likes = p.findViewById(R.id.tv_likes);
        assertEquals("0", likes.getText().toString());

        p.findViewById(R.id.bt_like).performClick();
        assertTrue("liked", SignedInUser.await(() -> "1".contentEquals(likes.getText())));
        // Exactly one like is recorded on the server, and it is for Bob.
        assertEquals(List.of(bob), ProfileEndpoints.likes(server, me));
        p.findViewById(R.id.bt_like).performClick();
        // Idling lets the toast from the second like be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(p.getString(R.string.already_liked), ShadowToast.getTextOfLatestToast());

        // block from the options: Bob is on the server's block list
        assertTrue(shadowOf(p).clickMenuItem(R.id.action_more));
        pick(ShadowDialog.getLatestDialog(), p.getString(R.string.ctx_block));
        // The block is confirmed in a second dialog through its action button.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_action).performClick();
        assertTrue("blocked", SignedInUser.await(() -> server.blocked(me).contains(bob)));

        // opened again, the profile offers to unblock; the chat button unblocks
        ProfileOthersNewActivity again = open(main);
        TextView chat = again.findViewById(R.id.bt_start_chat);
        assertTrue(SignedInUser.await(() -> again.getString(R.string.ctx_unblock).contentEquals(chat.getText())));
        chat.performClick();
        assertTrue("unblocked", SignedInUser.await(() -> server.blocked(me).isEmpty()));
    }

    @Test
    public void deepLinkOpensTheProfileAndItsReportReachesTheServer() throws Exception {
        signIn();
        // The link carries Bob's id as a path segment, and setClassName pins the activity the link
        // is delivered to.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://profile/p/" + bob + "/"));
        link.setClassName(RuntimeEnvironment.getApplication(), ProfileOthersNewActivity.class.getName());
        ProfileOthersNewActivity p = Robolectric.buildActivity(ProfileOthersNewActivity.class, link).setup().get();
        // Not finishing means the activity stayed open on the link.
        assertFalse(p.isFinishing());
        TextView title = p.findViewById(R.id.tv_title);
        TextView likes = p.findViewById(R.id.tv_likes);
        // filled from the server's profile (a stranger's name shows only its first letter)
        assertTrue("loaded", SignedInUser.await(() -> "0".contentEquals(likes.getText())));
        assertTrue(title.getText().toString().startsWith("B"));
        assertEquals(View.VISIBLE, p.findViewById(R.id.bt_like).getVisibility());

        // report from the menu: the report dialog's reason goes to the server with Bob's id
        shadowOf(p).clickMenuItem(R.id.action_report);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et)).setText("fake profile");
        // android.R.id.button1 is the dialog's positive button.
        d.findViewById(android.R.id.button1).performClick();
        assertTrue("report arrived", SignedInUser.await(() -> !server.reports().isEmpty()));
        // Each report record keeps the reporter under f and the reported user under t.
        assertEquals(me, server.reports().get(0).get("f"));
        assertEquals(bob, server.reports().get(0).get("t"));
    }

    @Test
    public void voiceIntroIsDownloadedDecodedAndPlayed() throws Exception {
        MainActivity main = signIn();
        // one second: 50 frames of 38 bytes
        byte[] encoded = new byte[50 * 38];
        // setVoice stores the bytes for Bob and returns the voice's name, which is hashed below to
        // name the cached file.
        String voice = ProfileEndpoints.setVoice(server, bob, encoded);
        ProfileOthersNewActivity p = open(main);
        View play = p.findViewById(R.id.iv_voice);
        assertTrue("offered", SignedInUser.await(() -> play.getVisibility() == View.VISIBLE));
        java.util.concurrent.atomic.AtomicInteger pcm = new java.util.concurrent.atomic.AtomicInteger();
        // The listener sums the bytes of each buffer written to an AudioTrack from here on; one
        // second at 8 kHz in 2-byte samples comes to 8000 × 2 = 16000 bytes, the total awaited at
        // the end.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.addAndGet(data.length));
        play.performClick();
        // The download lands in the app's external files directory under the MD5 hex of the voice
        // name.
        java.io.File cached = new java.io.File(p.getExternalFilesDir(null), app.billing.AppUtils.md5Hex(voice));
        assertTrue("downloaded", SignedInUser.await(cached::exists));
        // The cached file must be exactly the 1900 bytes uploaded.
        assertEquals(encoded.length, cached.length());
        // decoded to 16-bit PCM at 8 kHz and handed to the audio track
        assertTrue("played", SignedInUser.await(() -> pcm.get() == 16000));
    }

    @Test
    public void friendWithAChatIsCalledFromTheProfile() throws Exception {
        MainActivity main = signIn();
        // A server-side friendship and a local chat summary are both set up before opening, and
        // with these the video call button must be visible.
        CallEndpoints.of(server).befriend(me, bob);
        ChatHelper.saveChatSummary(main, new UserProfile(bob, "Bob", 0), 0, System.currentTimeMillis());
        ProfileOthersNewActivity p = open(main);
        View video = p.findViewById(R.id.bt_video_call);
        assertEquals(View.VISIBLE, video.getVisibility());

        // the profile makes way for the call screen, a video call to Bob
        video.performClick();
        // The profile finishes as the call screen starts, so its finishing marks the call as
        // placed.
        assertTrue("call placed", SignedInUser.await(p::isFinishing));
        // startedFrom looks up the intent p started for SoloCallingActivity.
        Intent call = live.alohanow.FriendCallTest.startedFrom(p, live.alohanow.SoloCallingActivity.class).intent;
        // The callee's id travels in the live.aha.dt extra, and the boolean extra asks for video.
        assertEquals(bob, call.getStringExtra("live.aha.dt"));
        assertTrue(call.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", false));
    }
}
