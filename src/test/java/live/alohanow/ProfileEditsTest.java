/*
 * Robolectric tests of the signed-in user's own profile screens: setting a username, picking
 * hobbies, the app-ratings list, showing and recording a voice intro, and sorting the smiley tabs.
 * One StubServer serves every test in the class, and each test seeds it with users, ratings or a
 * voice before opening any screen. Most tests sign Alice in, open the main page and tap its head
 * line to reach MyProfileActivity. Child screens are then built from the intents the profile
 * started, and their results are handed back by hand. Each test checks both the widgets and the
 * profile fields the server stored.
 */
package live.alohanow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.RateListActivity;
import com.velbetro.sayhi.profile.MyProfileActivity;
import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import stubserver.ProfileEndpoints;
import stubserver.StubServer;

/** The own profile's edits (username, hobbies) and the app-ratings list. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditsTest {

    /**
     * Started once before the first test and closed after the last, so users added in one test
     * stay on the server for later tests.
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
        // Clears Alice after every test so that the next call to SignedInUser.create starts from a
        // signed-out app.
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    /**
     * Alice's id as returned by SignedInUser.create; tests use it to read her profile back from
     * the server, so it holds a value only after openMyProfile or an explicit create.
     */
    private String me;

    /**
     * Creates and signs in Alice, taps the main page's head line, and builds the profile screen
     * from the intent that tap started; it must run before me is read.
     */
    private MyProfileActivity openMyProfile() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        me = SignedInUser.create(ctx, server, "Alice", "tok-alice", "pwd-alice", 500);
        MainActivity main = SignedInUser.mainPage("Alice");
        main.findViewById(R.id.head_line).performClick();
        return Robolectric.buildActivity(MyProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Measures and lays the view out at a fixed 1080 by 4000 pixels so that its rows exist before
     * getChildAt is called on it.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    @Test
    public void usernameIsSetOnceAndTaken() throws Exception {
        // Bob already holds "bobby", so Alice's later try with "Bobby" differs from it only in
        // case.
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        ProfileEndpoints.setUsername(server, bob, "bobby");
        MyProfileActivity p = openMyProfile();

        p.findViewById(R.id.tv_my_username).performClick();
        ShadowActivity.IntentForResult open = shadowOf(p).getNextStartedActivityForResult();
        // The profile opens the username screen for a result with this request code, and the same
        // intent is later passed back through receiveResult.
        assertEquals(1242, open.requestCode);
        SetMyUsernameActivity set = Robolectric.buildActivity(SetMyUsernameActivity.class, open.intent).setup().get();
        EditText et = set.findViewById(R.id.et);

        et.setText("Bobby");
        set.findViewById(R.id.bt_set_user_name).performClick();
        String taken = set.getString(R.string.error_duplicate_username);
        // The duplicate check is answered by the server, so the toast is polled for instead of
        // being read at once.
        assertTrue("taken", SignedInUser.await(() -> taken.equals(ShadowToast.getTextOfLatestToast())));

        // Surrounding spaces and a capital letter: the asserted stored value "alice7" shows the
        // name is trimmed and lowercased before it is saved.
        et.setText(" Alice7 ");
        set.findViewById(R.id.bt_set_user_name).performClick();
        assertTrue("set", SignedInUser.await(set::isFinishing));
        assertEquals("alice7", ProfileEndpoints.profile(server, me).get("sn"));
        // Robolectric does not deliver activity results on its own, so the username screen's
        // result code is fed back to the profile; the profile's label updates only after this.
        shadowOf(p).receiveResult(open.intent, shadowOf(set).getResultCode(), null);
        assertEquals("alice7", ((TextView) p.findViewById(R.id.tv_my_username)).getText().toString());

        // set once: a second try is refused on the spot
        p.findViewById(R.id.tv_my_username).performClick();
        // Read without waiting, because the refusal happens on the tap itself with no server round
        // trip.
        assertEquals(p.getString(R.string.error_username_already_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hobbiesChosenAreSavedAndShown() throws Exception {
        MyProfileActivity p = openMyProfile();
        p.findViewById(R.id.tv_hobby).performClick();
        ShadowActivity.IntentForResult open = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(995, open.requestCode);
        SetHobbiesActivity hobbies = Robolectric.buildActivity(SetHobbiesActivity.class, open.intent).setup().get();
        RecyclerView list = hobbies.findViewById(R.id.list);
        // Rows must exist before the first tap, and the list is laid out again before the second
        // tap because the first one may rebind its rows.
        layout(list);
        // the first and the third tag
        list.getChildAt(0).performClick();
        layout(list);
        list.getChildAt(2).performClick();
        shadowOf(hobbies).clickMenuItem(R.id.action_save);
        assertTrue("saved", SignedInUser.await(hobbies::isFinishing));
        // Tapping rows 0 and 2 stores the positions [0,2] under "d" in the "hob" field, and the
        // session keeps the same string.
        assertEquals("{\"d\":[0,2]}", ProfileEndpoints.profile(server, me).get("hob"));
        assertEquals(AccountSession.hobbies, ProfileEndpoints.profile(server, me).get("hob"));

        // The result is passed as RESULT_OK directly; the profile's tag list then holds the two
        // chosen hobbies.
        shadowOf(p).receiveResult(open.intent, Activity.RESULT_OK, null);
        RecyclerView tags = p.findViewById(R.id.list_hobby_tag);
        assertEquals(2, tags.getAdapter().getItemCount());
    }

    @Test
    public void ratingsListShowsTheRatingsInTheOwnLanguage() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        String carol = server.addUser("4:tok-carol", "Carol", 0, 0);
        // Bob's rating is in the device's default language and Carol's in "xx", so the list is
        // expected to show only Bob's.
        String lan = Locale.getDefault().getLanguage();
        ProfileEndpoints.rate(server, bob, 5, "Great", "Nice people", lan);
        ProfileEndpoints.rate(server, carol, 4, "Gut", "Nett", "xx");
        openMyProfile();

        // as the rate-the-app dialog's "later" button opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RateListActivity.class);
        intent.putExtra("live.aha.dt", 3);
        RateListActivity rates = Robolectric.buildActivity(RateListActivity.class, intent).setup().get();
        RecyclerView list = rates.findViewById(R.id.list);
        // The ratings are fetched in the background; a count of 1 confirms that Carol's
        // differently tagged rating is left out.
        assertTrue("listed", SignedInUser.await(() -> list.getAdapter().getItemCount() == 1));

        // the rate dialog that opens over the list: five stars picked, then committed
        assertTrue("asked", SignedInUser.await(() -> rates.getSupportFragmentManager().findFragmentByTag("rateDlg") != null));
        android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment)
                rates.getSupportFragmentManager().findFragmentByTag("rateDlg")).getDialog();
        android.widget.RatingBar stars = dialog.findViewById(R.id.ratingbar);
        stars.setRating(5);
        // setRating alone reports fromUser as false, so the listener is called by hand with true
        // as a touch would; five stars then select rate_title entry 4 (rating minus one) as the
        // label.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5, true);
        assertEquals(rates.getResources().getStringArray(R.array.rate_title)[4],
                ((TextView) dialog.findViewById(R.id.tv_rate_text)).getText().toString());
        dialog.findViewById(R.id.btn_commit).performClick();
        // The committed rating makes a second row, and row 0 is expected to be Alice's own.
        assertTrue("own rating listed", SignedInUser.await(() -> list.getAdapter().getItemCount() == 2));
        // Creating and binding row 0 directly reads its content without scrolling or laying out
        // the list.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Alice", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        TextView starsText = row.itemView.findViewById(R.id.tv_ratings);
        // The star label's left compound drawable is a LayerDrawable, with five layers for the
        // five-star rating.
        assertEquals(5, ((android.graphics.drawable.LayerDrawable) starsText.getCompoundDrawables()[0]).getNumberOfLayers());
    }

    @Test
    public void ownVoiceIntroOpensInTheRecorder() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        me = SignedInUser.create(ctx, server, "Alice", "tok-alice", "pwd-alice", 500);
        // An all-zero array is uploaded as Alice's voice; only its length is compared with the
        // downloaded file.
        byte[] encoded = new byte[25 * 38];
        String voice = ProfileEndpoints.setVoice(server, me, encoded);
        MainActivity main = SignedInUser.mainPage("Alice");
        main.findViewById(R.id.head_line).performClick();
        MyProfileActivity p = Robolectric.buildActivity(MyProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        shadowOf(p).clickMenuItem(R.id.menu_voice);
        // With a voice already set, the voice screen downloads it and hands the local file's path
        // to the "voice_create" fragment in its arguments.
        VoiceShowActivity show = Robolectric.buildActivity(VoiceShowActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        assertTrue("loaded", SignedInUser.await(() -> show.getSupportFragmentManager().findFragmentByTag("voice_create") != null));
        androidx.fragment.app.Fragment f = show.getSupportFragmentManager().findFragmentByTag("voice_create");
        java.io.File file = new java.io.File(f.getArguments().getString("path"));
        assertEquals(encoded.length, file.length());
        // The downloaded file is named by the MD5 hex of the voice id that setVoice returned.
        assertEquals(app.billing.AppUtils.md5Hex(voice), file.getName());
    }

    @Test
    public void smileyTabsSortedComeBackToTheAnimationList() throws Exception {
        new com.velbetro.sayhi.ChatStickerTest().freshViewModelFactory();
        Context app = RuntimeEnvironment.getApplication();
        // Both plugin packages are installed so that the tabs listed in the "sm" preference are
        // found, in the order "cat,dog".
        for (String pack : new String[] {"cat", "dog"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = "com.renlevik.plugin." + pack;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        android.content.SharedPreferences tabs = app.getSharedPreferences("smIEs", Context.MODE_PRIVATE);
        tabs.edit().putString("sm", "cat,dog").commit();

        // the animation list's sort item, offered once the two installed tabs are loaded
        ExploreAnimListActivity explore = Robolectric.buildActivity(ExploreAnimListActivity.class,
                new Intent(app, ExploreAnimListActivity.class).putExtra("live.aha.dt", true)).setup().get();
        assertTrue("sortable", SignedInUser.await(() -> {
            // Tab loading posts work to the main thread, so the looper is idled on each poll until
            // the menu's sort item (id 1) appears.
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(explore).getOptionsMenu() != null && shadowOf(explore).getOptionsMenu().findItem(1) != null;
        }));
        shadowOf(explore).clickMenuItem(1);
        ShadowActivity.IntentForResult open = shadowOf(explore).getNextStartedActivityForResult();
        SmileySettingsActivity sort = Robolectric.buildActivity(SmileySettingsActivity.class, open.intent).setup().get();
        SmileySettingsActivity.SmileyAdapter list = (SmileySettingsActivity.SmileyAdapter)
                ((RecyclerView) sort.findViewById(R.id.smiley_list)).getAdapter();
        assertEquals(2, list.getItemCount());
        // With two tabs, moving row 0 to position 1 swaps them; the back press then finishes the
        // sort screen with the new order in its result.
        list.onItemMove(0, 1);
        sort.onBackPressed();

        // the new order is kept for the smiley panel's tabs
        shadowOf(explore).receiveResult(open.intent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        // After the result is fed back, the preference reads "dog,cat", the reverse of the seeded
        // order.
        assertTrue("saved", SignedInUser.await(() -> "dog,cat".equals(tabs.getString("sm", null))));
    }

    @Test
    public void voiceIntroRecordedAndUploaded() throws Exception {
        MyProfileActivity p = openMyProfile();
        // The recorder needs the RECORD_AUDIO grant in place before the voice screen is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        shadowOf(p).clickMenuItem(R.id.menu_voice);
        VoiceShowActivity show = Robolectric.buildActivity(VoiceShowActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        assertTrue("recorder", SignedInUser.await(() -> show.getSupportFragmentManager().findFragmentByTag("voice_create") != null));
        androidx.fragment.app.Fragment f = show.getSupportFragmentManager().findFragmentByTag("voice_create");
        View talk = f.getView().findViewById(R.id.bt_talk);

        // held for two seconds
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The hold runs on wall-clock time; the looper is idled every 50 ms so the recorder's
        // main-thread callbacks keep running while the button stays down.
        long until = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue("recorded", SignedInUser.await(() -> {
            // The menu is rebuilt on each poll because the upload item (id 1) is only offered once
            // a recording exists.
            show.invalidateOptionsMenu();
            return shadowOf(show).getOptionsMenu() != null && shadowOf(show).getOptionsMenu().findItem(1) != null;
        }));
        shadowOf(show).clickMenuItem(1);
        assertTrue("uploaded", SignedInUser.await(show::isFinishing));
        String voice = ProfileEndpoints.profile(server, me).get("vd");
        // The "vd" profile field and AccountSession.viewData hold the same voice id, and the
        // server's file for it is not empty.
        assertEquals(voice, AccountSession.viewData);
        assertTrue(server.file(voice).length > 0);
    }
}
