/*
 * Tests the app lock. A password stored under "scPswd" in the "rxs" preferences makes MainActivity
 * finish and start ScreenPasswordActivity. The keypad is driven by finding MagicButton keys by
 * their label and clicking them. Once the right password is typed, the keypad starts MainActivity
 * with the boolean extra "live.aha.dt8", and MainActivity then shows its pager and drops the
 * extra. With "live.aha.dt7" set to "pre_screen_password", the same keypad sets or changes the
 * password, and its hint steps from old to new to confirm.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.chatutil.SessionPrefs;
import common.customview.MagicButton;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** App lock: MainActivity sends a locked app to the keypad; set and change the password. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPasswordTest {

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
     * Writes the password where SessionPrefs.getPassword later reads it. commit() writes
     * synchronously, so the value is in place before the next activity is built.
     */
    private static void setPassword(String pwd) {
        RuntimeEnvironment.getApplication().getSharedPreferences("rxs", 0).edit()
                .putString("scPswd", pwd).commit();
    }

    /** Types keys on the keypad: digits, then "ok" / "del" for those keys. */
    private static void type(Activity a, String... keys) {
        // "ok" and "del" become the keys' localized labels; any other key is matched as its own
        // text, such as a digit.
        for (String key : keys) {
            String label = key.equals("ok") ? a.getString(R.string.ok)
                    : key.equals("del") ? a.getString(R.string.del) : key;
            ViewGroup pad = a.findViewById(R.id.layout_pad);
            View hit = null;
            // The pad is searched two levels deep, rows then buttons; every child of the pad is
            // cast to a ViewGroup.
            for (int i = 0; i < pad.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) pad.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    View v = row.getChildAt(j);
                    // If several buttons share a label, the last one found is clicked.
                    if (v instanceof MagicButton && label.contentEquals(((MagicButton) v).getText())) {
                        hit = v;
                    }
                }
            }
            assertNotNull("key " + key, hit);
            hit.performClick();
            // Runs the click's posted work, such as a toast or a hint change, before the next key
            // is pressed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String field(Activity a) {
        return ((EditText) a.findViewById(R.id.et)).getText().toString();
    }

    private static String hint(Activity a) {
        // String.valueOf turns a null hint into "null" rather than throwing.
        return String.valueOf(((EditText) a.findViewById(R.id.et)).getHint());
    }

    @Test
    public void lockedAppOpensOnlyWithTheRightPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.create(app, server, "Carol", "tok-carol", "pwd-carol", 0);
        // Set after sign-in and before MainActivity is built, so the first launch already finds
        // the lock.
        setPassword("1234");

        // the launcher sends a locked app to the keypad and closes itself
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        // No pager view means the main page was never built.
        assertNull(main.findViewById(R.id.vp));
        Intent toLock = shadowOf(main).getNextStartedActivity();
        assertEquals(ScreenPasswordActivity.class.getName(), toLock.getComponent().getClassName());
        // another app's launch that carries the keypad's pass meets the keypad too
        MainActivity forged = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("live.aha.dt8", true)).setup().get();
        assertTrue(forged.isFinishing());
        assertEquals(ScreenPasswordActivity.class.getName(),
                shadowOf(forged).getNextStartedActivity().getComponent().getClassName());

        ScreenPasswordActivity lock = Robolectric.buildActivity(ScreenPasswordActivity.class, toLock).setup().get();
        // The title view is hidden on the plain unlock pad; in set or change mode it is visible.
        assertEquals(View.GONE, lock.findViewById(R.id.tv).getVisibility());

        // a wrong password is refused: toast, field cleared, the app stays locked
        type(lock, "1", "2", "3", "5", "ok");
        assertEquals(lock.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", field(lock));
        assertFalse(lock.isFinishing());
        // Refusal starts nothing, so the app stays behind the keypad.
        assertNull(shadowOf(lock).getNextStartedActivity());

        // del takes back the last digit; the right password lets the user in
        type(lock, "1", "2", "3", "9", "del", "4");
        // "1239", then del removes the 9, then "4" gives "1234".
        assertEquals("1234", field(lock));
        type(lock, "ok");
        assertTrue(lock.isFinishing());
        Intent in = shadowOf(lock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
        assertTrue(in.getBooleanExtra("live.aha.dt8", false));

        // with that pass the launcher shows the main page, and the pass is used up
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, in).setup().get();
        assertFalse(opened.isFinishing());
        assertNotNull(opened.findViewById(R.id.vp));
        // The extra is removed once it has been used, so the intent no longer holds it.
        assertFalse(opened.getIntent().hasExtra("live.aha.dt8"));
        assertNull(shadowOf(opened).getNextStartedActivity());
        TextView name = opened.findViewById(R.id.tv_name);
        // The name is filled in later, so the test waits for it.
        assertTrue(SignedInUser.await(() -> "Carol".contentEquals(name.getText())));
    }

    @Test
    public void changePasswordChecksTheOldOneAndConfirmsTheNewOne() {
        setPassword("1234");
        Intent change = new Intent(RuntimeEnvironment.getApplication(), ScreenPasswordActivity.class)
                .putExtra("live.aha.dt7", "pre_screen_password");
        ScreenPasswordActivity a = Robolectric.buildActivity(ScreenPasswordActivity.class, change).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv).getVisibility());
        assertEquals(a.getString(R.string.old_password), hint(a));

        // A wrong old password ("9999") keeps the pad at the old-password step.
        type(a, "9", "9", "9", "9", "ok");
        assertEquals(a.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.old_password), hint(a));

        type(a, "1", "2", "3", "4", "ok");
        assertEquals(a.getString(R.string.new_password), hint(a));
        type(a, "5", "6", "7", "8", "ok");
        assertEquals(a.getString(R.string.confirm_password), hint(a));

        // a different confirmation starts the new password over
        type(a, "5", "6", "7", "9", "ok");
        // A confirmation that does not match returns to the new-password step and leaves the
        // stored "1234" as it was.
        assertEquals(a.getString(R.string.error_password_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.new_password), hint(a));
        assertEquals("1234", SessionPrefs.getPassword(a));

        // "5678" typed as the new password and confirmed with "5678" is stored, and the activity
        // finishes.
        type(a, "5", "6", "7", "8", "ok", "5", "6", "7", "8", "ok");
        assertEquals(a.getString(R.string.screen_password_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("5678", SessionPrefs.getPassword(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingWithoutPasswordStartsAtNewAndEmptyTurnsTheLockOff() {
        // No password is set in this test, so change mode skips the old-password step.
        Intent set = new Intent(RuntimeEnvironment.getApplication(), ScreenPasswordActivity.class)
                .putExtra("live.aha.dt7", "pre_screen_password");
        ScreenPasswordActivity a = Robolectric.buildActivity(ScreenPasswordActivity.class, set).setup().get();
        assertEquals(a.getString(R.string.new_password), hint(a));

        // "ok" on an empty field stores an empty password, which turns the lock off.
        type(a, "ok");
        assertEquals(a.getString(R.string.screen_password_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals("", SessionPrefs.getPassword(a));
        assertTrue(a.isFinishing());

        // any other dt7 value is the plain unlock pad, which refuses when no password is set
        Intent other = new Intent(RuntimeEnvironment.getApplication(), ScreenPasswordActivity.class)
                .putExtra("live.aha.dt7", "something");
        ScreenPasswordActivity unlock = Robolectric.buildActivity(ScreenPasswordActivity.class, other).setup().get();
        assertEquals(View.GONE, unlock.findViewById(R.id.tv).getVisibility());
        // With an empty stored password, "1" is refused and the pad stays open.
        type(unlock, "1", "ok");
        assertEquals(unlock.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());
        assertFalse(unlock.isFinishing());
    }
}
