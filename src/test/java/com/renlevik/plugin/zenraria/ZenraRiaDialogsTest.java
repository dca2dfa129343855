/*
 * Covers the two dialogs opened from the plug-in's menu: the favourites list and the mate's
 * profile editor. Each test builds on helpers from the other classes (openGrid and praise from
 * ZenraRiaFragment2Test, openChat from ZenraRiaFragmentTest) and reuses ZenraRiaActivityTest's
 * server, player reset and cleanup. ShadowSpeedMediaPlayer records the sounds that are played.
 * Dialogs are looked up by fragment tag only after the main looper is idled, because showing a
 * DialogFragment is a posted transaction. VIP status is set with ChatHelper.setVipExpire, and
 * signOut sets it back to 0 so the next test starts as a non-VIP user.
 */
package com.renlevik.plugin.zenraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chatutil.ServerUrls;
import com.velbetro.sayhi.ChatHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import live.alohanow.SignedInUser;
import provider.ChatContract;

/** The favourites (FavouriteDialogFragment) and the mate's profile (ZenraRiaProfileDialog). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeedMediaPlayer.class)
public class ZenraRiaDialogsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Uses the static server in ZenraRiaActivityTest, so the borrowed helpers and these tests
        // talk to the same instance.
        ZenraRiaActivityTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ZenraRiaActivityTest.stopServer();
    }

    @Before
    public void setUp() {
        ZenraRiaActivityTest.freshPlayer();
    }

    @After
    public void signOut() {
        ZenraRiaActivityTest.close();
        // An expiry of 0 means the next test starts without VIP, whatever this test granted.
        ChatHelper.setVipExpire(RuntimeEnvironment.getApplication(), 0);
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aReplyMarkedFavouriteIsListed() throws Exception {
        ZenraRiaActivity activity = ZenraRiaFragment2Test.openGrid("tok-fav");
        String reply = ZenraRiaFragment2Test.praise(activity);
        ViewGroup controls = activity.findViewById(live.alohanow.zenraria.R.id.layout_bottom);
        // The fourth control in the bottom bar marks the shown reply as a favourite; the wait then
        // looks for exactly one row with myself=2 under the history title.
        controls.getChildAt(3).performClick();
        assertTrue("marked", SignedInUser.await(() -> {
            try (Cursor c = activity.getContentResolver().query(ChatContract.CONTENT_URI, null, "title=? and myself=2",
                    new String[] {String.valueOf("chatgpt_history".hashCode())}, null)) {
                return c.getCount() == 1;
            }
        }));

        // Menu item 1 opens the favourites dialog; idling lets its show transaction commit before
        // it is looked up by the "vmfavdlg" tag.
        shadowOf(activity).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment favourites = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("vmfavdlg");
        assertNotNull(favourites);
        RecyclerView list = favourites.getView().findViewById(live.alohanow.zenraria.R.id.list_hotlist);
        assertTrue(SignedInUser.await(() -> list.getAdapter().getItemCount() == 1));
        // Nothing lays the dialog's list out here, so it is measured and laid out by hand
        // (480×2000 px) to create its row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        TextView text = list.getChildAt(0).findViewById(android.R.id.text1);
        // The listed favourite's text is the praise prompt that praise returned as the shown
        // reply.
        assertEquals(reply, text.getText().toString());
    }

    @Test
    public void renamingTheMateAndItsPictureAreForVip() throws Exception {
        ZenraRiaActivity activity = ZenraRiaFragmentTest.openChat("tok-profile");
        // Menu item 0 opens the profile dialog, tagged "vmsetprofile".
        shadowOf(activity).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment profile = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("vmsetprofile");
        assertNotNull(profile);
        View view = profile.getView();
        EditText name = view.findViewById(live.alohanow.voicemate.R.id.et_name);
        // The name field is empty, and its hint shows the mate's default name.
        assertEquals("Mia", name.getHint().toString());

        // not VIP: typing is refused with the VIP offer; so is a custom picture
        name.requestFocus();
        // For a non-VIP user the typed name is rejected: the field stays empty, a VIP-only toast
        // appears and the VIP offer is posted.
        name.setText("Zed");
        assertEquals("", name.getText().toString());
        assertEquals(activity.getString(live.alohanow.R.string.vip_only), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VipDlg");
        assertNotNull(offer);
        // The offer is dismissed and the toasts reset, so the next check sees only the toast from
        // the upload button.
        offer.dismissNow();
        ShadowToast.reset();
        view.findViewById(live.alohanow.voicemate.R.id.bt_upload).performClick();
        assertEquals(activity.getString(live.alohanow.R.string.vip_only), ShadowToast.getTextOfLatestToast());
        // This null also depends on startMate having drained the started-activity queue.
        assertNull("no picker", shadowOf(activity).getNextStartedActivity());

        // VIP: a picture is picked and cropped, the new name typed; both are kept for the mate
        ChatHelper.setVipExpire(activity, System.currentTimeMillis() + 86_400_000L);
        // An 8×8 PNG is the picked picture; its byte length is compared with the kept copy later
        // on.
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the app's folders in its external files folder, which a device makes (Robolectric's
        // getExternalFilesDir doesn't, so Tracking's mkdir of them fails here)
        new File(ServerUrls.localDir).mkdirs();
        // Now that the user is VIP, the same button starts an ACTION_GET_CONTENT picker for
        // result.
        view.findViewById(live.alohanow.voicemate.R.id.bt_upload).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picked file's URI is returned as the picker's result; the crop request follows
        // asynchronously, hence the wait on the for-result queue.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue("crop asked for", SignedInUser.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The cropper is created from a copy of the crop intent, and whatever result it has set
        // after create is handed back unchanged.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, new Intent(crop.intent)).create().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue("cropped picture kept", SignedInUser.await(() -> {
            File[] kept = new File(ServerUrls.localDir).listFiles((dir, n) -> n.startsWith("avm_"));
            // Passes only if exactly one avm_ file exists in the app folder and it has the picked
            // file's length.
            return kept != null && kept.length == 1 && kept[0].length() == picture.length();
        }));
        // the copy posts its path to the dialog as soon as it is written
        Thread.sleep(200);
        // Idling delivers the posted path to the dialog before the name is typed and OK is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        name.setText("Zed");
        // OK stores the new name and picture for the mate and closes the dialog.
        view.findViewById(live.alohanow.voicemate.R.id.bt_ok).performClick();
        assertTrue(SignedInUser.await(() -> "Zed".equals(ZenraRiaHelper.configLiveData.getValue().second.getDisplayName(activity))));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("vmsetprofile"));
        String icon = ZenraRiaHelper.getIconUrl(activity);
        // getIconUrl now returns a local path, and the file at that path must exist.
        assertTrue("the mate's own picture: " + icon, new File(icon).isFile());

        // named back to its default name, the mate is called that again
        shadowOf(activity).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A new dialog instance is shown, so its view is fetched again instead of reusing the
        // closed one.
        View again = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("vmsetprofile")).getView();
        ((EditText) again.findViewById(live.alohanow.voicemate.R.id.et_name)).setText("Mia");
        again.findViewById(live.alohanow.voicemate.R.id.bt_ok).performClick();
        // After saving the default name, getDisplayName reports "Mia" again.
        assertTrue(SignedInUser.await(() -> "Mia".equals(ZenraRiaHelper.configLiveData.getValue().second.getDisplayName(activity))));
    }
}
