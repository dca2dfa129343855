/*
 * Main settings screen. The activity hosts a tagged preference fragment, builds the country-code
 * dialog and forwards results from the silent-period and account screens. While started, it also
 * listens for two app-internal broadcasts. The fragment attaches a listener to each preference and
 * registers activity-result launchers for the screens it opens; each SettingsPickerListener gets a
 * distinct small code. Static helpers format the quiet hours for a summary, fetch or create the
 * message notification channel to read its sound, and dispatch a preference key to its dialog or
 * screen.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.profile.SilentPeriodActivity;

import common.customview.CustomAlertBuilder;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;

import app.callbacks.SettingsAdapter;

import app.chatutil.ActivityResultHandler;
import app.chatutil.ClearHistoryListener;
import app.chatutil.NoOpClickListener2;
import app.chatutil.OpenBlockListListener;
import app.chatutil.PreferenceClickListener;
import app.chatutil.PreferenceResultHandler;
import app.chatutil.RingtonePickHandler;
import app.chatutil.SessionPrefs;
import app.chatutil.SilentPeriodClickListener;
import app.chatutil.WaitAndRunClickListener;


import app.settings.SettingsListener;

import app.callbacks2.ChatRowBinder;




import app.theme.ThemeHelper;

import live.alohanow.AboutActivity;
import live.alohanow.BlockListActivity;
import live.alohanow.R;

@SuppressLint("NewApi")
public class SettingsNewActivity extends SwipeActionBarActivity {

  public static final int DEFAULT_CODE = 0;
  /** Id of the message notification channel. */
  static final String CHANNEL_ID = "aloha_notif";

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeHelper.inflateThemedView(this, R.layout.layout_settings_new, true);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setTitle(toolbar.getContext().getText(R.string.action_settings));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    var fm = this.getSupportFragmentManager();
    // The "settings" tag lets onActivityResult find the fragment again; a restored fragment is
    // reused instead of adding a second.
    if (fm.findFragmentById(R.id.content) == null) {
      androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
      ft.add(R.id.content, new SettingsFragment(), "settings");
      ft.commit();
    }
  }

  @Override
  protected final Dialog onCreateDialog(int id) {
    // The one-argument form forwards to the two-argument one, so both entry points build the same
    // dialogs.
    return onCreateDialog(id, null);
  }

  @Override
  protected final void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected final Dialog onCreateDialog(int id, Bundle args) {
    return switch (id) {
      // Opened by handlePreferenceClick for the country-code key through showDialog(2).
      case 2 ->   // select country code
          new AlertDialog.Builder(this)
              .setTitle(R.string.select_country_code)
              .setItems(R.array.entryvalues_country_code, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                  try {
                    // The list shown comes from the same array, so the tapped index picks the
                    // matching code; any exception is ignored.
                    String countryCodeStrs[] = getResources().getStringArray(R.array.entryvalues_country_code);
                    String cc = countryCodeStrs[which];
                    ChatManager.getInstance();
                    new MyLocation(-1.0, -1.0, cc, "", "");
                  } catch (Exception ignore) {
                  }
                }
              })
              .create();
      default -> null;
    };
  }


  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      ActivityNavigator.finishWithTransition(this, false);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Formats the four quiet-hour values as two zero-padded pairs, e.g. {22, 0, 7, 30} gives "22:00
   * - 07:30"; when none are stored, getQuietHours returns null and the summary is empty.
   */
  public static String formatSilentPeriod(Context context) {
    int[] quietHours = SessionPrefs.getQuietHours(context);
    if (quietHours != null) {
      StringBuilder sb = new StringBuilder();
      if (quietHours[0] < 10) {
        sb.append("0");
      }
      sb.append(quietHours[0]);
      sb.append(":");
      if (quietHours[1] < 10) {
        sb.append("0");
      }
      sb.append(quietHours[1]);
      sb.append(" - ");
      if (quietHours[2] < 10) {
        sb.append("0");
      }
      sb.append(quietHours[2]);
      sb.append(":");
      if (quietHours[3] < 10) {
        sb.append("0");
      }
      sb.append(quietHours[3]);
      return sb.toString();
    } else {
      return "";
    }
  }

  /**
   * Looks up the message channel and creates it on first use with high importance, lights and
   * vibration, then returns its sound; any exception is printed and null returned.
   */
  static Uri getNotificationSound(Context context) {
    Uri sound = null;
    try {
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
      NotificationChannel channel13 = notificationManager.getNotificationChannel(CHANNEL_ID);
      // createNotificationChannel registers the channel with the system, so later calls take the
      // other branch and read whatever sound the channel holds by then.
      if (channel13 == null) {

        channel13 = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name_aloha), NotificationManager.IMPORTANCE_HIGH);
        channel13.setDescription(context.getString(R.string.notif_new_msg));
        channel13.enableLights(true);
        channel13.enableVibration(true);
        notificationManager.createNotificationChannel(channel13);
        sound = channel13.getSound();
      } else {
        sound = channel13.getSound();
      }


    } catch (Exception e) {
      e.printStackTrace();
    }
    return sound;
  }


  /**
   * Dispatches by key to a dialog or screen, and keys not listed do nothing. Request codes 1501
   * and 1502 used here are the ones onActivityResult checks.
   */
  static void handlePreferenceClick(Activity activity, String key) {

    if (key.equals("pre_clear_history")) {
      new CustomAlertBuilder(activity, 1)
          .setTitle(R.string.title_select_action)
          .setMessage(R.string.title_clear_history)
          .setPositiveButton(R.string.yes, new ClearHistoryClickListener(activity))
          .setNegativeButton(R.string.no, new NoOpClickListener())
          .show();
    } else if (key.equals("pre_logout")) {
      new AlertDialog.Builder(activity)
          .setTitle(R.string.logout_account)
          .setPositiveButton(R.string.yes, new WaitAndRunClickListener(activity))
          .setNegativeButton(R.string.no, new NoOpClickListener2())
          .create().show();
    } else if (key.equals("pre_block_list")) {
      activity.startActivity(new Intent(activity, BlockListActivity.class));
    } else if (key.equals("pre_select_country_code")) {
      activity.showDialog(2);
    } else if (key.equals("pre_feedback")) {
      ChatHelper.sendFeedback(activity);
    } else if (key.equals("pre_silent_period")) {
      activity.startActivityForResult(new Intent(activity, SilentPeriodActivity.class), 1501);
    } else if (key.equals("pre_account")) {
      activity.startActivityForResult(new Intent(activity, SettingsAccountNewActivity.class), 1502);
      // The navigation helper's transition is applied right after starting the screen.
      ActivityNavigator.applyBackTransition(activity);
    } else if (key.equals("pre_about")) {
      activity.startActivity(new Intent(activity, AboutActivity.class));
      ActivityNavigator.applyBackTransition(activity);
    }
  }

  @Override
  protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Only an OK result from the silent-period screen refreshes its summary; other results go to
    // super.
    if (requestCode == 1501) {
      if (resultCode == Activity.RESULT_OK) {
        SettingsFragment f = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings");
        // The fragment or preference may be missing, and either being null skips the refresh.
        Preference p = f == null ? null : f.findPreference("pre_silent_period");
        if (p != null) {
          p.setSummary(formatSilentPeriod(this));
        }
      } else {
        super.onActivityResult(requestCode, resultCode, data);
      }
    } else if (requestCode == 1502) {
      // Result 1 from the account screen is passed on to this screen's caller and this screen
      // finishes too; result 167 opens feedback instead.
      if (resultCode == 1) {
        this.setResult(1);
        finish();
      } else if (resultCode == 167) {
        ChatHelper.sendFeedback(this);
      } else {
        super.onActivityResult(requestCode, resultCode, data);
      }
    } else if (requestCode == 5) {
      try {
        throw null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  public static class SettingsFragment extends PreferenceFragmentCompat {
    public static final int DEFAULT_CODE = 0;


    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      this.setPreferencesFromResource(R.xml.preferences_compat, rootKey);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // The numbers passed differ per preference: 6 for SettingsAdapter here, and 0 to 5 for the
      // SettingsPickerListener instances below.
      findPreference("pre_hide_keyboard").setOnPreferenceChangeListener(new SettingsAdapter(6));

      findPreference("pre_feedback").setOnPreferenceClickListener(new PreferenceClickListener(this));

      findPreference("pre_notify").setOnPreferenceChangeListener(new SettingsPickerListener(this, null, 5));

      // silent period
      Preference prefSilentPeriod = findPreference("pre_silent_period");
      // getContext() is available here because onViewCreated runs only while the fragment is
      // attached.
      prefSilentPeriod.setSummary(formatSilentPeriod(getContext()));

      // Launchers are registered in onViewCreated, before the fragment is started, as
      // registerForActivityResult requires.
      ActivityResultLauncher<Intent> silentPeriod = registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          new PreferenceResultHandler(this, prefSilentPeriod)
      );
      prefSilentPeriod.setOnPreferenceClickListener(new SilentPeriodClickListener(this, silentPeriod));

      // notification sound
      Preference prefNotifySound = findPreference("pre_sound_new");
      // Below API 26 the picked sound goes to RingtonePickHandler; from API 26 the result goes to
      // a listener holding a LiveData that the summary observer watches.
      if (Build.VERSION.SDK_INT < 26) {
        ActivityResultLauncher<Intent> ringtone = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new RingtonePickHandler(this, prefNotifySound)
        );
        prefNotifySound.setOnPreferenceClickListener(new SettingsPickerListener(this, ringtone, 1));
      } else {

        MutableLiveData<Object> handleResult = new MutableLiveData<>();
        // Seeded with a value so the observer fires once when the view becomes active, filling the
        // summary before any pick.
        handleResult.setValue(new Object());
        ActivityResultLauncher<Intent> ringtone = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ClearHistoryListener(handleResult)
        );
        prefNotifySound.setOnPreferenceClickListener(new SettingsPickerListener(this, ringtone, 2));
        handleResult.observe(getViewLifecycleOwner(), new PreferenceSummaryObserver(this, prefNotifySound, 1));
      }
      Preference prefSoloNotifySound = findPreference("solo_sound");
      ActivityResultLauncher<Intent> soloRing = registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          new RingtonePickerHandler(this, prefSoloNotifySound)
      );
      prefSoloNotifySound.setOnPreferenceClickListener(new SettingsPickerListener(this, soloRing, 3));

      // On API 26 and above the vibrate preference is hidden and gets no listener.
      if (Build.VERSION.SDK_INT >= 26) {// android O
        findPreference("pre_vibrate").setVisible(false);
      } else {
        findPreference("pre_vibrate").setOnPreferenceChangeListener(new SettingsListener(this));
      }
      findPreference("pre_block_list").setOnPreferenceClickListener(new OpenBlockListListener(this));
      ActivityResultLauncher<Intent> account = registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          new ActivityResultHandler(this)
      );
      // Results from this launcher go to ActivityResultHandler, not to the 1502 branch of the
      // activity's onActivityResult.
      findPreference("pre_account").setOnPreferenceClickListener(new SettingsPickerListener(this, account, 0));
      findPreference("pre_clear_history").setOnPreferenceClickListener(new ClearHistoryListener(this));
      findPreference("pre_logout").setOnPreferenceClickListener(new LogoutClickListener(this));
      findPreference("pre_about").setOnPreferenceClickListener(new SettingsPickerListener(this, null, 4));
    }
  }

  /**
   * Handles the two actions in intentFilter; a missing action or any other failure is printed and
   * the broadcast dropped.
   */
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      try {
        String action = intent.getAction();
        if (action.equals("live.aha.emsg")) {
          ChatRowBinder.handleDeepLinkIntent(SettingsNewActivity.this, intent);

        } else if (action.equals("aha.asdnm")) {
          AppUtils.showLongToast(SettingsNewActivity.this, intent.getStringExtra("live.aha.dt"));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  private final IntentFilter intentFilter;

  {
    // Built in an instance initializer, so the filter exists before onStart registers the
    // receiver.
    intentFilter = new IntentFilter();
    intentFilter.addAction("live.aha.emsg");
    intentFilter.addAction("aha.asdnm");
  }

  @Override
  protected final void onStart() {
    super.onStart();
    // Registered in onStart and removed in onStop, so broadcasts arrive only while the screen is
    // visible; as a non-exported receiver, it gets no broadcasts from other apps.
    ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
  }

  @Override
  protected final void onStop() {
    super.onStop();
    this.unregisterReceiver(receiver);
  }

  @Override
  public final void onBackPressed() {
    super.onBackPressed();
    // The slide direction is picked by layout direction, so the exit animation is mirrored in
    // right-to-left locales.
    if (AppUtils.isRtl(this)) {
      this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    } else {
      this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

  }
}
