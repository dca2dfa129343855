/*
 * Starts the app under Robolectric on a 360x640 dp xhdpi screen, with ShadowCredentialManager
 * supplying sign-in credentials and the stub server behind it. In the first test, MainActivity
 * with nobody signed in launches FirstTimeLoginActivity for a result; a Google credential handed
 * in by the test signs in, and the login's result is fed back to the main page. In the second
 * test, a user who is already stored goes straight to the main page. show() walks each screen with
 * describe() and writes the tree, plus a PNG when NATIVE_GRAPHICS holds. The runner reads the same
 * flag to switch each test method to native graphics mode.
 */
package live.alohanow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/**
 * The README's start: the app under Robolectric from its Application (Tracking) and its launcher
 * (MainActivity), with the replacement server running. It writes what each screen holds to
 * target/app-start/: the view tree as text (NAME.txt, also printed), and a screenshot (NAME.png)
 * where Robolectric's native graphics run on this machine (see {@link Runner}).
 */
@RunWith(AppStartTest.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCredentialManager.class)
public class AppStartTest {

    /**
     * Robolectric's native graphics ship for Linux x86-64, macOS and Windows x86-64 only; there
     * this runner turns them on (so views really draw), elsewhere (e.g. Linux on Arm) the start
     * runs in the default mode and writes the view tree only.
     */
    public static final class Runner extends RobolectricTestRunner {
        /**
         * Robolectric runners are built by JUnit from the test class.
         */
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Switching the mode here affects every test method before any of them runs, because each
         * method's configuration map gets GraphicsMode NATIVE. Where the flag is false the methods
         * keep the default mode.
         */
        @Override
        protected List<FrameworkMethod> getChildren() {
            List<FrameworkMethod> children = super.getChildren();
            if (NATIVE_GRAPHICS) {
                for (FrameworkMethod m : children) {
                    ((RobolectricFrameworkMethod) m).getConfiguration().map()
                            .put(GraphicsMode.Mode.class, GraphicsMode.Mode.NATIVE);
                }
            }
            return children;
        }
    }

    /**
     * Computed once when the class loads and read by both the runner and show().
     */
    static final boolean NATIVE_GRAPHICS = nativeGraphicsHere();

    /**
     * Turns os.name and os.arch into the path of Robolectric's native library on the classpath.
     * amd64 becomes x86_64 and arm64 becomes aarch64, so 64-bit Intel Linux looks for
     * "native/linux/x86_64/librobolectric-nativeruntime.so". An operating system that is not
     * Linux, macOS or Windows gives null and therefore false, and so does a library that is not on
     * the classpath.
     */
    private static boolean nativeGraphicsHere() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        arch = arch.equals("amd64") ? "x86_64" : arch.equals("arm64") ? "aarch64" : arch;
        String lib = os.contains("linux") ? "linux/" + arch + "/librobolectric-nativeruntime.so"
                : os.contains("mac") ? "mac/" + arch + "/librobolectric-nativeruntime.dylib"
                : os.contains("win") ? "windows/" + arch + "/robolectric-nativeruntime.dll" : null;
        return lib != null && AppStartTest.class.getClassLoader().getResource("native/" + lib) != null;
    }

    /**
     * A relative path, so the output lands under the directory the tests run from.
     */
    static final File OUT = new File("target/app-start");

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

    @Test
    public void newUserSignsInAndGetsTheMainPage() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Tracking);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no user stored, the main page starts sign-in for a result, and the test picks up
        // that request.
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FirstTimeLoginActivity.class.getName(), signIn.intent.getComponent().getClassName());
        FirstTimeLoginActivity login = Robolectric.buildActivity(FirstTimeLoginActivity.class, signIn.intent).setup().get();
        String tree = show(login, "sign-in");
        // The tree text has to name the Facebook button's id, which shows that the sign-in layout
        // is on screen.
        assertTrue(tree, tree.contains("id/bt_login_facebook"));

        // the device's Google account (handed to the credential stand-in), known to the server
        String payload = Base64.encodeToString("{\"sub\":\"g-start\"}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        GoogleIdTokenCredential account = new GoogleIdTokenCredential.Builder().setId("ann@mail.example")
                .setIdToken("h." + payload + ".s").setGivenName("Ann").build();
        // The credential's type and data bundle are handed to ShadowCredentialManager for the
        // Google sign-in to return.
        ShadowCredentialManager.hand(account.getType(), account.getData());
        server.addUser("4:" + account.getIdToken(), "Ann", 2, 300);

        // bt_login_other is clicked first, and the Google button is clicked after it.
        login.findViewById(R.id.bt_login_other).performClick();
        login.findViewById(R.id.bt_login_google).performClick();
        assertTrue(SignedInUser.await(login::isFinishing));
        // Robolectric does not pass results between activities, so the login's result intent is
        // delivered to the main page by hand.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        TextView name = main.findViewById(R.id.tv_name);
        assertTrue(SignedInUser.await(() -> "Ann".contentEquals(name.getText())));
        tree = show(main, "main");
        assertTrue(tree, tree.contains("id/tv_name \"Ann\""));
        assertTrue(tree, tree.contains("id/tv_points \"300\""));
        assertTrue(tree, tree.contains("id/sliding_tabs"));
    }

    @Test
    public void returningUserGetsTheMainPage() throws Exception {
        // The last argument, 120, is the points value that tv_points has to show.
        SignedInUser.create(RuntimeEnvironment.getApplication(), server, "Alice", "tok-start", "pwd-start", 120);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.tv_name);
        assertTrue(SignedInUser.await(() -> "Alice".contentEquals(name.getText())));
        // A stored user must not be sent back to sign-in, so the main page stays open.
        assertFalse(main.isFinishing());
        String tree = show(main, "main-returning");
        assertTrue(tree, tree.contains("id/tv_name \"Alice\""));
        assertTrue(tree, tree.contains("id/tv_points \"120\""));
    }

    /** Writes the screen's view tree (and a screenshot where views draw) and returns the tree. */
    private static String show(Activity a, String name) throws Exception {
        // Runs pending main-thread work, such as layout, before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        describe(root, "", sb);
        String tree = sb.toString();
        OUT.mkdirs();
        Files.write(new File(OUT, name + ".txt").toPath(), tree.getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + a.getClass().getSimpleName() + " (" + name + ") ==\n" + tree);
        if (NATIVE_GRAPHICS) {
            // The bitmap takes the decor view's size in pixels. The white fill gives transparent
            // areas a white background in the PNG.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            shot.eraseColor(Color.WHITE);
            root.draw(new Canvas(shot));
            try (OutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
                // compress returns false if the PNG could not be written, and that fails the test.
                assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
        }
        return tree;
    }

    /** One line per shown view: class, id, text, and size. */
    private static void describe(View v, String indent, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Produces " id/<entry name>", the form that the asserts search for.
                sb.append(" id/").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
                // ids made at run time have no name
            }
        }
        if (v instanceof TextView) {
            // The text is quoted, so a line reads, for example, TextView id/tv_name "Ann" followed
            // by its size.
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        // The size is in pixels as laid out, written as width "x" height.
        sb.append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                describe(g.getChildAt(i), indent + "  ", sb);
            }
        }
    }
}
