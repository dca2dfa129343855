package live.alohanow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.animation.AnimationUtils;

import com.melrabex.chatroulette.request.RequestSession;
import com.dorraro.voice.AgoraRtcManager;
import com.velbetro.sayhi.AccountSession;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import app.billing.FriendSyncManager;
import app.chatutil.SessionPrefs;
import data.ChatDatabaseHelper;
import live.alohanow.provider.BlockProvider;
import stubserver.StubServer;

/**
 * Test set-up shared by the start tests: an account the replacement server knows, stored on the
 * device the way the first-run sign-in stores it (SessionPrefs.saveLoginInfo with type 4, the
 * Google sign-in), so that MainActivity logs in with it again.
 */
public final class SignedInUser {
    private SignedInUser() {
    }

    /**
     * An account the server knows (type 4, key = the token), with its points, saved on the device
     * as the sign-in saves it; returns the user's number.
     */
    public static String create(Context ctx, StubServer server, String name, String token, String pwd,
                                int points) {
        // a fresh session: nothing left of an earlier test's login in this process
        forget(ctx);
        String hiNo = server.addUser("4:" + token, name, 1, points);
        Activity any = Robolectric.buildActivity(Activity.class).create().get();
        SessionPrefs.saveLoginInfo(any, 4, token, pwd, 1, hiNo);
        // as the app's start does for a stored account, before anything reads the user's tables
        Tracking.applyUserSuffix(ctx, hiNo);
        return hiNo;
    }

    /** Runs the main looper until the condition holds (the login runs on the app's executor). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** MainActivity launched for the stored account, once its login has finished. */
    public static MainActivity mainPage(String name) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.widget.TextView nameView = main.findViewById(R.id.tv_name);
        org.junit.Assert.assertTrue("relogin finished", await(() -> name.contentEquals(nameView.getText())));
        return main;
    }

    /**
     * Logs out as the app does on quitting and forgets the stored account. The per-user table
     * names go back to their start values too, as in a new process: each test has a new database,
     * and the replacement server hands out the same user numbers again.
     */
    public static void forget(Context ctx) {
        AccountSession account = AccountSession.getInstance(ctx);
        // a login on its way (a push's relogin, say) runs on after its session is stored: it ends
        // here, or it would go on into the next test (a plain wait: await would run the main
        // thread's leftover work of the test first)
        try {
            for (int i = 0; i < 600 && ReflectionHelpers.<Boolean>getField(account, "loginInProgress"); i++) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // the account goes first: the login's last task, finding no session, logs in again with
        // what is stored
        SessionPrefs.clearAccountData(ctx);
        account.logout();
        RequestSession.setSessionId(null);
        BlockProvider.table = "block";
        // profiles cached by user number belong to an earlier test's server
        AccountSession.userCache.clear();
        // a friend sync still running when the test ended would keep later ones from starting
        ReflectionHelpers.setStaticField(FriendSyncManager.class, "instance", null);
        // the voice engine's worker thread ends with the test that started it
        ReflectionHelpers.setStaticField(AgoraRtcManager.class, "instance", null);
        // the next test's providers open the database in that test's own folder
        ReflectionHelpers.setStaticField(ChatDatabaseHelper.class, "instance", null);
        // the main thread's animation clock keeps the latest time it read, ahead of the next test's
        // clock: a scroll there would stop short of its page
        ThreadLocal<?> clock = ReflectionHelpers.getStaticField(AnimationUtils.class, "sAnimationState");
        ReflectionHelpers.setField(clock.get(), "lastReportedTimeMillis", 0L);
        // the file provider keeps the folders of the test that first used it
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // a room ban is kept for the process
        Object rooms = ReflectionHelpers.getStaticField(com.dorraro.voice.ChatRoomController.class, "instance");
        if (rooms != null) {
            ReflectionHelpers.setField(rooms, "pointsLive", new androidx.lifecycle.MutableLiveData<long[]>());
        }
        // a call screen a test left open keeps the app in a call (no seat is taken then)
        Tracking.exitCall();
        // the followed rooms are the signed-in user's
        ReflectionHelpers.setStaticField(app.request.MyRoomListRequest.RoomListCache.class, "instance", null);
    }
}
