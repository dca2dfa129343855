package live.alohanow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * First run: MainActivity sends a new user to FirstTimeLoginActivity, who signs in with Facebook
 * or Google; the app logs in to its server, keeps the session alive by polling and logs in again
 * when the server has dropped the session; back on the main page with the user's name and points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCredentialManager.class)
public class SignInTest {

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
     * Signs out and lets the last poll settle: a poll in flight answers 44 and logs in once more,
     * so the session is ended again after it.
     */
    @After
    public void signOut() throws InterruptedException {
        AccountSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        Thread.sleep(1500);
        SignedInUser.forget(RuntimeEnvironment.getApplication());
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** The showing dialog that holds this view, or null. */
    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (the app's logins run on its executor). */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as a new user: MainActivity sends it to the sign-in screen (request 995). */
    private static MainActivity startAsNewUser(ShadowActivity.IntentForResult[] signIn) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FirstTimeLoginActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(995, next.requestCode);
        signIn[0] = next;
        return main;
    }

    /** Hands the sign-in screen's result back to MainActivity, as the system does when it finishes. */
    private static void returnToMain(MainActivity main, ShadowActivity.IntentForResult signIn, FirstTimeLoginActivity login) {
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String header(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Facebook's login screen answers with the account the test hands it, through the SDK's callback. */
    private static void facebookAnswers(FirstTimeLoginActivity login, String fbId, String accessToken, String name) {
        ShadowActivity.IntentForResult fb = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", fb.intent.getComponent().getClassName());
        Bundle extras = fb.intent.getBundleExtra(LoginFragment.REQUEST_KEY);
        LoginClient.Request request = extras.getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken(accessToken, FacebookSdk.getApplicationId(), fbId,
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
        Profile.setCurrentProfile(new Profile(fbId, name, null, null, name, Uri.parse("https://www.facebook.com/" + fbId)));
        Intent data = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        shadowOf(login).receiveResult(fb.intent, Activity.RESULT_OK, data);
    }

    /** The device's credential service holds this Google account; its ID token names the user (sub). */
    private static String googleAccount(String sub, String givenName) {
        String payload = Base64.encodeToString(("{\"sub\":\"" + sub + "\"}").getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        GoogleIdTokenCredential account = new GoogleIdTokenCredential.Builder()
                .setId(sub + "@mail.example").setIdToken("h." + payload + ".s").setGivenName(givenName)
                .setDisplayName(givenName + " Doe").build();
        ShadowCredentialManager.hand(account.getType(), account.getData());
        return account.getIdToken();
    }

    @Test
    public void facebookSignInOfKnownAccountShowsMainPageWithNameAndPoints() throws Exception {
        // the server knows the account: type 2 (Facebook) with the access token the app sends as h
        server.addUser("2:fb-token-1001", "Fay", 1, 250);
        ShadowActivity.IntentForResult[] signIn = new ShadowActivity.IntentForResult[1];
        MainActivity main = startAsNewUser(signIn);
        FirstTimeLoginActivity login = Robolectric.buildActivity(FirstTimeLoginActivity.class, signIn[0].intent).setup().get();

        login.findViewById(R.id.bt_login_facebook).performClick();
        facebookAnswers(login, "fb-1001", "fb-token-1001", "Fay");
        await("the login to finish the sign-in screen", login::isFinishing);

        assertTrue(AccountSession.isLoggedIn());
        returnToMain(main, signIn[0], login);
        assertEquals("Fay", header(main, R.id.tv_name));
        assertEquals("250", header(main, R.id.tv_points));
    }

    /** A suspended account is refused with the suspension notice; once the suspension is lifted it signs in. */
    @Test
    public void facebookSignInAfterSuspensionIsLiftedGoesThrough() throws Exception {
        String me = server.addUser("2:fb-token-4004", "Sue", 0, 40);
        server.setFlags(me, 4);
        FirstTimeLoginActivity login = Robolectric.buildActivity(FirstTimeLoginActivity.class).setup().get();
        login.findViewById(R.id.bt_login_facebook).performClick();
        facebookAnswers(login, "fb-4004", "fb-token-4004", "Sue");
        String notice = login.getString(R.string.sys_msg_account_suspended, "reinstate@mail.example");
        await("the suspension notice", () -> ShadowToast.showedToast(notice));
        assertFalse(login.isFinishing());
        assertFalse(AccountSession.isLoggedIn());

        server.setFlags(me, 0);
        login.findViewById(R.id.bt_login_facebook).performClick();
        facebookAnswers(login, "fb-4004", "fb-token-4004", "Sue");
        await("the second sign-in to finish the sign-in screen", login::isFinishing);
        assertTrue(AccountSession.isLoggedIn());
        assertEquals(me, AccountSession.userId);
    }

    @Test
    public void googleSignUpAsksGenderThenRegistersWithName() throws Exception {
        String idToken = googleAccount("g-2002", "Gus");
        ShadowActivity.IntentForResult[] signIn = new ShadowActivity.IntentForResult[1];
        MainActivity main = startAsNewUser(signIn);
        FirstTimeLoginActivity login = Robolectric.buildActivity(FirstTimeLoginActivity.class, signIn[0].intent).setup().get();

        login.findViewById(R.id.bt_login_other).performClick();
        login.findViewById(R.id.bt_login_google).performClick();
        // the server answers 160 for an account it doesn't know: the gender dialog asks first
        await("the gender dialog", () -> dialogWith(R.id.bt_action) != null);
        assertFalse(AccountSession.isLoggedIn());
        Dialog dialog = dialogWith(R.id.bt_action);
        View confirm = dialog.findViewById(R.id.bt_action);
        assertEquals(View.GONE, confirm.getVisibility());
        RecyclerView genders = dialog.findViewById(R.id.list);
        genders.measure(0, 0);
        genders.layout(0, 0, 1000, 1000);
        genders.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        await("the registration to finish the sign-in screen", login::isFinishing);

        String me = server.userIdOf("4:" + idToken);
        assertNotNull(me);
        assertEquals(me, AccountSession.userId);
        assertEquals(1, AccountSession.gender);
        returnToMain(main, signIn[0], login);
        assertEquals("Gus", header(main, R.id.tv_name));
        assertEquals("0", header(main, R.id.tv_points));
    }

    @Test
    public void googleSignInWithoutAccountStaysOnSignInScreen() throws Exception {
        FirstTimeLoginActivity login = Robolectric.buildActivity(FirstTimeLoginActivity.class).setup().get();
        login.findViewById(R.id.bt_login_other).performClick();
        login.findViewById(R.id.bt_login_google).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertFalse(AccountSession.isLoggedIn());
    }

    @Test
    public void pollingKeepsSessionAndDroppedSessionLogsInAgainAsSameUser() throws Exception {
        server.addUser("2:fb-token-3003", "Flo", 0, 10);
        FirstTimeLoginActivity login = Robolectric.buildActivity(FirstTimeLoginActivity.class).setup().get();
        login.findViewById(R.id.bt_login_facebook).performClick();
        facebookAnswers(login, "fb-3003", "fb-token-3003", "Flo");
        await("the login", login::isFinishing);
        String me = AccountSession.userId;
        String first = RequestSession.sSessionId;

        // the server forgets the session: the next poll answers 44 and the app logs in again
        server.endSessions(me);
        await("a new session", () -> RequestSession.sSessionId != null && !first.equals(RequestSession.sSessionId));
        assertNotEquals(first, RequestSession.sSessionId);
        assertNotNull(server.sessionKey(RequestSession.sSessionId));
        assertEquals(me, AccountSession.userId);
    }
}
