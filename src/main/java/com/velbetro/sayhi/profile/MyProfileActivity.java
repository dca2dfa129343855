/*
 * Shows the signed-in user's own profile, with view setup delegated to ProfileViewController.
 * While started, a non-exported broadcast receiver shows server error messages as toasts, reloads
 * the avatar when it changes, and displays notice texts. Error toasts appear only while the
 * activity is resumed. onActivityResult dispatches on request code: avatar picks, crop results
 * that are uploaded and shown at once, settings results that may close this screen with a
 * forwarded code, hobby tags and the status message. onResume refreshes the counter views from
 * AccountSession whenever a user is logged in.
 */
package com.velbetro.sayhi.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.crop.CropImageActivity;

import common.customview.NewMsgDrawable;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.billing.PermissionManager;

import app.theme.ThemeHelper;

import java.io.File;

import live.alohanow.MainPageController;
import live.alohanow.R;
import live.alohanow.VoiceShowActivity;

import app.effect.AvatarCache;
import app.effect.ProfileInfo;

import app.chatutil.SessionPrefs;

import profile.listeners.ProfileViewController;

import app.callbacks2.ChatRowBinder;

public class MyProfileActivity extends SwipeActionBarActivity {
    /**
     * Starts true and is toggled by onResume and onPause. The receiver checks it to drop error
     * toasts while the screen is not in front.
     */
    boolean isResumed = true;
    private ProfileViewController profileController;
    private PermissionManager permissionHelper = null;
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        public void onReceive(final Context c, Intent intent) {
            try {
                final String action = intent.getAction();
                // Any exception here, including from a null action, is caught below and only
                // logged.
                if (action.equals("live.aha.emsg")) {
                    if (!isResumed) {
                        return;
                    }
                    // -1 is also the default when the extra is missing. In that case the text
                    // extra, or the word "error", is shown instead of a code.
                    final int errorCode = intent.getIntExtra("live.aha.dt", -1);
                    if (errorCode == -1) {
                        String ii = intent.getStringExtra("live.aha.dt2");
                        if (ii != null) {
                            AppUtils.showLongToast(MyProfileActivity.this, ii);
                        } else {
                            AppUtils.showLongToast(MyProfileActivity.this, "error");
                        }
                        return;
                    }

                    if (errorCode == 192) {
                        AppUtils.showShortToast(R.string.error_action_too_fast, MyProfileActivity.this);
                        return;
                    }
                    // Code 103 is swallowed with no feedback.
                    if (errorCode == 103) {
                        return;
                    }
                    if (errorCode == 128) {
                        AppUtils.showShortToast(R.string.error_try_later, MyProfileActivity.this);
                        return;
                    }
                    // Code 404 shows the update prompt, opens the store page and closes this
                    // screen.
                    if (errorCode == 404) {
                        AppUtils.showShortToast(R.string.please_update_to_latest_version, MyProfileActivity.this);
                        ChatHelper.openMarketPage(MyProfileActivity.this);
                        finish();
                        return;
                    }
                    // Any other code shows the text extra if present, otherwise "code:" followed
                    // by the number, e.g. "code:500".
                    String k = intent.getStringExtra("live.aha.dt2");
                    if (k != null) {
                        AppUtils.showLongToast(MyProfileActivity.this, k);
                    } else {
                        AppUtils.showLongToast(MyProfileActivity.this, "code:" + errorCode);
                    }
                } else if (action.equals("aha.avtard")) {
                    // Clears the stored avatar before asking the controller to load it again.
                    SessionPrefs.clearAvatar();
                    if (profileController != null) {
                        profileController.loadAvatar();
                    }
                } else if (action.equals("aha.asdnm")) {
                    String tt = intent.getStringExtra("live.aha.dt");
                    AppUtils.showLongToast(MyProfileActivity.this, tt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Filled in the constructor with the three actions onReceive handles. It is registered in
     * onStart and unregistered in onStop, so broadcasts arrive only while the activity is started.
     */
    private final IntentFilter receiverFilter = new IntentFilter();

    public MyProfileActivity() {
        receiverFilter.addAction("live.aha.emsg");
        receiverFilter.addAction("aha.avtard");
        receiverFilter.addAction("aha.asdnm");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                // Request codes 991 and 992 both pass a successful result to
                // ChatHelper.handleAvatarResult.
                case 991 -> {
                    if (resultCode == RESULT_OK) {
                        try {
                            ChatHelper.handleAvatarResult(this, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                case 992 -> {
                    if (resultCode != RESULT_OK) {
                        return;
                    }
                    try {
                        ChatHelper.handleAvatarResult(this, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                case 993 -> {
                    if (resultCode == RESULT_OK) {
                        // The file name combines the user id and the current time in milliseconds,
                        // so each crop gets a new name.
                        final File[] files = AppUtils.prepareAvatarFiles(
                                this, data, "moca-icon_" + AccountSession.userId + "_" + System.currentTimeMillis());
                        if (files != null) {
                            ChatManager.downloadFile(this, files[0], files[1], false
                                    , (i, o) -> {
                                        // On callback code 0, the stored avatar and this user's
                                        // memory-cache entry are cleared on the UI thread, so
                                        // later loads fetch the new picture.
                                        if (i == 0) {
                                            runOnUiThread(() -> {
                                                SessionPrefs.clearAvatar();
                                                AvatarCache.memoryCache.remove(AccountSession.userId);
                                            });
                                        }
                                    });
                        }
                        if (files == null) {
                            return;
                        }
                        // While that runs, the cropped file is shown at once by reading its bytes
                        // into the controller.
                        final File f = files[0];
                        try {
                            if (profileController != null)
                                profileController.setAvatarBitmap(getResources(), AppUtils.readFileBytes(f));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (resultCode == 19522) {
                        Intent cropIntent = new Intent(this, CropImageActivity.class);
                        cropIntent.putExtras(data);
                        startActivityForResult(cropIntent, 993);
                    } else {
                        // Any other result frees the shared ChatHelper.avatarBitmap and clears the
                        // field, ignoring failures from recycle.
                        final Bitmap bitmap = ChatHelper.avatarBitmap;
                        if (bitmap == null) {
                            return;
                        }
                        try {
                            bitmap.recycle();
                            ChatHelper.avatarBitmap = null;
                        } catch (Exception ignored) {
                        }
                    }
                }
                case 999 -> {
                    // Result codes 1 and 168 from settings are passed on through setResult and
                    // close this screen. RESULT_OK reloads the avatar instead.
                    if (resultCode == 1) {
                        setResult(1);
                        finish();
                    } else if (resultCode == RESULT_OK) {
                        if (profileController != null) {
                            profileController.loadAvatar();
                        }
                    } else if (resultCode == 168) {
                        setResult(168);
                        finish();
                    }
                }
                case 995 -> {
                    if (resultCode == RESULT_OK) {
                        ChatRowBinder.showHobbyTags(this, ProfileInfo.parseHobbyNames(this, AccountSession.hobbies));
                    }
                }
                // These request codes are consumed with no action and are not passed to the
                // superclass.
                case 1519, 996 -> {
                }
                case 1242 -> {
                    if (resultCode == RESULT_OK) {
                        // The status message is shown on this Button.
                        final Button tv = (Button) findViewById(R.id.tv_my_username);
                        tv.setText(AccountSession.statusMessage);
                    }
                }
                default -> super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (NoClassDefFoundError e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked to portrait on every release except API 26, which is left
        // unlocked.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        MainPageController.setupStatusBar(this);

        permissionHelper = new PermissionManager(this);
        View view = ThemeHelper.inflateThemedView(this, R.layout.my_profile, true);

        // The themed view is inflated before the controller is built, and the controller gets the
        // same PermissionManager that permission results are routed to.
        profileController = new ProfileViewController(this, view, permissionHelper);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_profile, menu);
        // The voice item from the menu resource is always hidden here.
        menu.findItem(R.id.menu_voice).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this, false);
            return true;
        } else if (id == R.id.menu_settings) {
            // Settings is started with request code 999, so what it returns is handled in that
            // case of onActivityResult.
            startActivityForResult(new Intent(this, SettingsNewActivity.class), 999);
            ActivityNavigator.applyBackTransition(this);
            return true;
        } else if (id == R.id.menu_voice) {
            startActivity(new Intent(this, VoiceShowActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionHelper != null && permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();
        // The counters are filled only for a logged-in session, from AccountSession values, each
        // converted with String.valueOf.
        if (AccountSession.isLoggedIn()) {
            TextView tv = (TextView) findViewById(R.id.tv_points);
            final ChatManager cm = ChatManager.instance;
            tv.setText(String.valueOf(AccountSession.getPoints()));
            tv = (TextView) findViewById(R.id.tv_crystals);
            tv.setText(String.valueOf(AccountSession.topCategory()));
            tv = (TextView) findViewById(R.id.tv_likes);
            tv.setText(String.valueOf(AccountSession.zoneCount));
            tv = (TextView) findViewById(R.id.tv_gifts);
            tv.setText(String.valueOf(AccountSession.nearGroupRank));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered as not exported, so only broadcasts from this app reach the receiver. It is
        // paired with the unregister in onStop.
        ContextCompat.registerReceiver(this, messageReceiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        final String[] profLangs = SessionPrefs.languages;

        final SharedPreferences prefs = getSharedPreferences("rxs", Context.MODE_PRIVATE);
        // Only whether the key exists in the "rxs" preferences matters; its value is never read.
        final boolean unreadFlag = prefs.contains("lZu");
        final ImageView unreadImage = (ImageView) findViewById(R.id.iv_unread_likes);
        // Raised above its siblings so the white badge is drawn on top of the views it overlaps.
        unreadImage.bringToFront();
        if (unreadFlag) {
            unreadImage.setImageDrawable(NewMsgDrawable.obtain(this, Color.WHITE));
        } else {
            unreadImage.setImageDrawable(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the registration from onStart, so the receiver is never left registered after the
        // activity stops.
        unregisterReceiver(messageReceiver);
    }
}
