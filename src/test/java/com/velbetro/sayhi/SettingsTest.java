/*
 * Drives the settings screens with Robolectric against a stub server that is started once for the
 * class and shared by every test. Each test reaches settings the way a user does: `openSettings`
 * creates a fresh signed-in user, opens the own profile from the main page's head line, then picks
 * the settings menu item. It builds the settings activity from the intent the profile started for
 * a result. Preferences are reached through the screen's `PreferenceFragmentCompat` and clicked
 * with the main looper drained, so that dialogs and started activities are in place before the
 * assertions read them. The tests cover the notification switch, quiet hours, logout, account
 * deletion, clearing history and data, the two sounds and feedback mail.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.velbetro.sayhi.profile.MyProfileActivity;
import com.velbetro.sayhi.profile.SilentPeriodActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.chatutil.SessionPrefs;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.ShadowCredentialManager;
import live.alohanow.SignedInUser;
import stubserver.ProfileEndpoints;
import stubserver.StubServer;

/** Settings and account settings, opened from the own profile's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCredentialManager.class)
public class SettingsTest {

    /**
     * Started before the first test and closed after the last, so every user the tests create
     * lives on the same server for the whole class.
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
     * Runs after every test, including one stopped by a failed assertion, so the forget call is
     * never skipped.
     */
    @After
    public void signOut() {
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    /**
     * Id returned by `SignedInUser.create`, used to look up this user's deletion record on the
     * stub server.
     */
    private String me;
    /**
     * Kept so the logout test can hand the settings result back to the profile that opened
     * settings.
     */
    private MyProfileActivity profile;

    /**
     * Each step consumes the intent the previous screen started, so the order head line, profile,
     * settings menu must hold; calling this twice in one test would create a second user over
     * `me`.
     */
    private SettingsNewActivity openSettings() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        me = SignedInUser.create(ctx, server, "Alice", "tok-alice", "pwd-alice", 500);
        MainActivity main = SignedInUser.mainPage("Alice");
        main.findViewById(R.id.head_line).performClick();
        profile = Robolectric.buildActivity(MyProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(profile).clickMenuItem(R.id.menu_settings);
        // Settings is opened for a result rather than with a plain start, and the test pins its
        // request code to 999.
        ShadowActivity.IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(999, open.requestCode);
        return Robolectric.buildActivity(SettingsNewActivity.class, open.intent).setup().get();
    }

    /**
     * Returns from the first preference fragment found; a missing key yields whatever
     * `findPreference` returns, which the callers then dereference.
     */
    private static Preference preference(FragmentActivity a, String key) {
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragmentCompat) {
                return ((PreferenceFragmentCompat) f).findPreference(key);
            }
        }
        // Reached when no attached fragment is a preference screen, for example if the activity
        // has not set one up yet.
        throw new AssertionError("no preference screen");
    }

    private static void click(FragmentActivity a, String key) {
        preference(a, key).performClick();
        // Draining the main looper runs work the click posted, such as showing a dialog or
        // starting an activity, before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsQuietHoursThenLogoutClearsTheAccount() throws Exception {
        // A credential of this type with an empty bundle is handed to the shadowed manager up
        // front, so the later `holdsCredential` check shows logout removed one that was there.
        ShadowCredentialManager.hand("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL", new Bundle());
        SettingsNewActivity settings = openSettings();

        // Notifications start on for a new user; one click on the preference turns them off.
        assertTrue(SessionPrefs.isNotificationsOn(settings));
        click(settings, "pre_notify");
        assertFalse(SessionPrefs.isNotificationsOn(settings));

        // quiet hours 22:30 - 07:15, kept when leaving the screen; the summary shows them
        click(settings, "pre_silent_period");
        // The silent-period screen must be started for a result, since its answer is delivered
        // back through `receiveResult`.
        ShadowActivity.IntentForResult quiet = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SilentPeriodActivity.class.getName(), quiet.intent.getComponent().getClassName());
        SilentPeriodActivity q = Robolectric.buildActivity(SilentPeriodActivity.class, quiet.intent).setup().get();
        ((CheckBox) q.findViewById(R.id.cb_enable_silent_period)).setChecked(true);
        TimePicker start = q.findViewById(R.id.picker_start);
        TimePicker end = q.findViewById(R.id.picker_end);
        start.setHour(22);
        start.setMinute(30);
        end.setHour(7);
        end.setMinute(15);
        // Pressing back is what makes the silent-period screen set its result; the test then reads
        // that result code and intent from it.
        q.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Feeding the result back with the original request intent simulates the return to
        // settings, which then updates the summary.
        shadowOf(settings).receiveResult(quiet.intent, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Hours and minutes are zero-padded to two digits: 7:15 is shown as 07:15, and a period
        // crossing midnight keeps the start first.
        assertEquals("22:30 - 07:15", preference(settings, "pre_silent_period").getSummary().toString());

        // logout: account data and the signed-in credential are gone, settings and profile close
        click(settings, "pre_logout");
        // The confirmation is a platform `AlertDialog`, so it is fetched with `ShadowAlertDialog`
        // rather than the appcompat lookup.
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout completes asynchronously, so the test polls until settings is finishing before
        // reading the result.
        assertTrue("signed out", SignedInUser.await(settings::isFinishing));
        assertEquals(1, shadowOf(settings).getResultCode());
        // The stored account number is emptied by logout.
        assertTrue(android.text.TextUtils.isEmpty(SessionPrefs.getHiNo(settings)));
        assertFalse(ShadowCredentialManager.holdsCredential());
        // A `null` data intent is enough: the profile acts on the result code alone and finishes.
        shadowOf(profile).receiveResult(new Intent(profile, SettingsNewActivity.class), 1, null);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void deleteAccountWithAReasonThenCancel() throws Exception {
        // The account entry is started with a plain start, not for a result, so it is read with
        // `getNextStartedActivity`.
        SettingsNewActivity settings = openSettings();
        click(settings, "pre_account");
        Intent open = shadowOf(settings).getNextStartedActivity();
        SettingsAccountNewActivity account = Robolectric.buildActivity(SettingsAccountNewActivity.class, open).setup().get();

        click(account, "pre_delete_account");
        // The first dialog only confirms; the positive button leads to a list of reasons, shown
        // once the looper is drained.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the first reason opens a further dialog with a free-text field, and its text is
        // what the server records.
        shadowOf(reasons.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reason.findViewById(R.id.et)).setText("too busy");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server keeps the typed reason against this user's id; polling covers the network
        // round trip.
        assertTrue("marked", SignedInUser.await(() -> "too busy".equals(ProfileEndpoints.deletion(server, me))));

        // the same entry now cancels the deletion
        assertTrue(SignedInUser.await(() -> Boolean.TRUE.equals(
                new androidx.lifecycle.ViewModelProvider(account).get(SettingsAccountNewActivity.AccountViewModel.class)
                        .getDeleteAccountState().getValue())));
        // The second click is made only after the view model's state reads `TRUE`, so it meets the
        // cancel branch of the same preference.
        click(account, "pre_delete_account");
        // Cancelling removes the deletion record, so the lookup returns `null`.
        assertTrue("cancelled", SignedInUser.await(() -> ProfileEndpoints.deletion(server, me) == null));
    }

    @Test
    public void clearHistoryThenClearAllData() throws Exception {
        SettingsNewActivity settings = openSettings();
        // Bob is added to the stub server and saved locally with a chat summary, giving the clear
        // action something to remove.
        app.effect.UserProfile bob = new app.effect.UserProfile(server.addUser("4:tok-bob", "Bob", 0, 0), "Bob", 0);
        ChatHelper.saveUser(settings.getContentResolver(), bob);
        ChatHelper.saveChatSummary(settings, bob, 0, System.currentTimeMillis());
        assertTrue(ChatHelper.hasChatSummary(settings, bob.userId));

        click(settings, "pre_clear_history");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ChatHelper.hasChatSummary(settings, bob.userId));
        // Clearing history sets 168 as the settings result code, which the test pins.
        assertEquals(168, shadowOf(settings).getResultCode());

        click(settings, "pre_account");
        SettingsAccountNewActivity account = Robolectric.buildActivity(SettingsAccountNewActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Clear all data lives on the account screen and, like logout, empties the stored account
        // number once its work finishes.
        click(account, "pre_clear_all_data");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("cleared", SignedInUser.await(() -> android.text.TextUtils.isEmpty(SessionPrefs.getHiNo(account))));
    }

    @Test
    public void soundsAreKeptWhereTheyRingAndFeedbackWritesToSupport() throws Exception {
        SettingsNewActivity settings = openSettings();
        // The call sound goes through the system ringtone picker, started for a result with the
        // ringtone type.
        click(settings, "solo_sound");
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
        assertEquals(RingtoneManager.TYPE_RINGTONE, pick.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The picked URI comes back under the picker's standard extra with `RESULT_OK`; the looper
        // is drained so settings stores it.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        shadowOf(Looper.getMainLooper()).idle();
        // under the name the incoming-call screen reads when it rings
        assertEquals(tone.toString(), android.preference.PreferenceManager.getDefaultSharedPreferences(settings)
                .getString("solo_sound", null));

        // the message sound is the notification channel's, set in the system's channel settings
        click(settings, "pre_sound_new");
        // Clicking `pre_sound_new` opens the system's channel settings for the app's own channel
        // id, instead of storing a sound itself.
        Intent channel = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals(SettingsNewActivity.CHANNEL_ID, channel.getStringExtra(android.provider.Settings.EXTRA_CHANNEL_ID));

        click(settings, "pre_feedback");
        // Feedback starts a chooser whose wrapped intent is the mail; the first address in
        // `EXTRA_EMAIL` is the support address from resources.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(settings.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The selector's mailto data narrows the chooser to mail apps while the outer intent stays
        // `ACTION_SEND`.
        assertEquals("mailto", mail.getSelector().getData().getScheme());
    }
}
