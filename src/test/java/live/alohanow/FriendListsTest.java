/*
 * Walks the likes lists, the block list and the search for a friend by username through the
 * screens the app opens, against one StubServer shared by every test in the class and a fresh
 * sign-in per test. Each test follows a chain of screens: next takes the intent the previous
 * activity started, checks its target and builds it, so the steps must run in the order the app
 * opens them. Lists are laid out at a fixed size so their rows exist to be clicked, and a long
 * press that redraws a row is followed by an idle and a new layout before its remove button is
 * tapped. Results are checked on the server's lists with await, since the requests run off the
 * main thread.
 */
package live.alohanow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.profile.MyProfileActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.ProfileEndpoints;
import stubserver.StubServer;

/** Likes, the block list and finding a friend by username, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class FriendListsTest {

    /**
     * Shared by all tests of the class; between tests only Alice is signed out.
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

    @After
    public void signOut() {
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    private String me;

    private MainActivity signIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Sets me to Alice's id for the test that calls this.
        me = SignedInUser.create(ctx, server, "Alice", "tok-alice", "pwd-alice", 500);
        MainActivity main = SignedInUser.mainPage("Alice");
        return main;
    }

    /**
     * Takes the next intent the activity started and fails unless it targets the wanted class,
     * then builds and sets up that screen.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(type, open).setup().get();
    }

    /**
     * Gives the view a fixed 480 by 2000 size so a RecyclerView creates rows that can be clicked.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }

    @Test
    public void likesReceivedAndGivenAreListedAndOneIsRemoved() throws Exception {
        String carol = server.addUser("4:tok-carol", "Carol", 0, 0);
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        MainActivity main = signIn();
        // Carol likes Alice and Alice likes Bob, so the received list holds Carol and the given
        // list holds Bob.
        ProfileEndpoints.like(server, carol, me);
        ProfileEndpoints.like(server, me, bob);

        main.findViewById(R.id.head_line).performClick();
        MyProfileActivity profile = next(main, MyProfileActivity.class);
        profile.findViewById(R.id.bt_likes).performClick();
        LikesActivity likes = next(profile, LikesActivity.class);
        ChatManager cm = ChatManager.getInstance();
        // Both lists load asynchronously; the ChatManager fields stay null until then.
        assertTrue("lists loaded", SignedInUser.await(() -> cm.offlineIds != null && cm.onlineIds != null));
        assertEquals(List.of(carol), cm.offlineIds);
        assertEquals(List.of(bob), cm.onlineIds);

        // the received list: a long press selects, the row's remove button drops Carol's like
        RecyclerView received = findList(likes.findViewById(R.id.viewpager));
        layout(received);
        View row = received.getChildAt(0);
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The long press redraws the row, so the list is laid out again before the remove button
        // is found in it.
        layout(received);
        received.getChildAt(0).findViewById(R.id.bt_remove).performClick();
        assertTrue("removed on the server", SignedInUser.await(() -> ProfileEndpoints.likes(server, carol).isEmpty()));
        // Removing Carol's like also empties the list that ChatManager holds.
        assertTrue(cm.offlineIds.isEmpty());
    }

    /**
     * Depth-first search that returns the first RecyclerView whose adapter is
     * LikesActivity.ReceivedAdapter, or null if no view in the tree has one.
     */
    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof LikesActivity.ReceivedAdapter) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findList(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void blockListFromSettingsUnblocks() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        MainActivity main = signIn();
        // This call with true must put Bob on Alice's block list on the server, as the await
        // checks.
        ChatManager.requestProfile(main, bob, true, null);
        assertTrue("blocked", SignedInUser.await(() -> server.blocked(me).contains(bob)));

        main.findViewById(R.id.head_line).performClick();
        MyProfileActivity profile = next(main, MyProfileActivity.class);
        shadowOf(profile).clickMenuItem(R.id.menu_settings);
        SettingsNewActivity settings = next(profile, SettingsNewActivity.class);
        clickPreference(settings, "pre_block_list");
        BlockListActivity blocks = next(settings, BlockListActivity.class);
        RecyclerView list = blocks.findViewById(R.id.list);
        // Waits until the block list has loaded its one entry before laying it out.
        assertTrue("listed", SignedInUser.await(() -> list.getAdapter().getItemCount() == 1));
        layout(list);
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        list.getChildAt(0).findViewById(R.id.bt_remove).performClick();
        assertTrue("unblocked", SignedInUser.await(() -> server.blocked(me).isEmpty()));
    }

    /**
     * Assumes the preference fragment is the first fragment of the settings screen; clicking the
     * preference and idling lets the screen it opens be recorded.
     */
    static void clickPreference(SettingsNewActivity settings, String key) {
        androidx.preference.PreferenceFragmentCompat f = (androidx.preference.PreferenceFragmentCompat)
                settings.getSupportFragmentManager().getFragments().get(0);
        androidx.preference.Preference p = f.findPreference(key);
        p.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void friendFoundByUsernameIsAddedFromTheProfile() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        ProfileEndpoints.setUsername(server, bob, "bobby");
        MainActivity main = signIn();
        main.findViewById(R.id.fab).performClick();
        AddBuddyActivity add = next(main, AddBuddyActivity.class);

        // A name nobody has: the search ends without finishing the screen, which is what the wait
        // on searchInProgress allows for.
        add.onQueryTextSubmit("Nobody1");
        assertTrue(SignedInUser.await(() -> !add.searchInProgress));
        // The query has spaces around it and another case than the stored "bobby", yet it finds
        // Bob and finishes the search screen.
        add.onQueryTextSubmit(" Bobby ");
        assertTrue("found", SignedInUser.await(add::isFinishing));
        ProfileOthersNewActivity p = next(add, ProfileOthersNewActivity.class);
        TextView chat = p.findViewById(R.id.bt_start_chat);
        // Bob is not yet a friend, so the profile's button offers to add him; clicking it makes
        // them friends on the server.
        assertEquals(p.getString(R.string.ctx_add_friend), chat.getText().toString());
        chat.performClick();
        assertTrue("friends", SignedInUser.await(() -> server.friends(me).contains(bob)));
    }
}
