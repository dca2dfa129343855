package common.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velbetro.sayhi.AccountSession;

import live.alohanow.Tracking;

/**
 * The alarm that BootReceiver sets after a reboot: every quarter of an hour it signs the user in
 * again when the session is gone (Tracking.reportState), so that messages keep arriving.
 */
public final class Alarm extends BroadcastReceiver {

    public static void schedule(final Context context) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, Alarm.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Tracking.reportState(context, AccountSession.getInstance(context));
    }
}
