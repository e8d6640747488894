/*
 * Runs a countdown timer from its stored start, end and total times.
 * checkToStartOrStopAlarmChecker either starts TaskWatcherService and schedules a repeating
 * broadcast back to this receiver, or tears both down along with the notification.
 * stopAlarmChecker clears the times first, so the check takes the teardown path. Each check
 * broadcast refreshes the ongoing notification. The first check at or past the end time cancels
 * the repeat, posts a times-up notification, starts AlarmService and opens MainActivity. A boot
 * broadcast re-runs the check, because scheduled alarms do not survive a reboot.
 */
package com.bravovex.timer.receivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.bravovex.timer.MainActivity;
import com.bravovex.timer.R;
import com.bravovex.timer.services.AlarmService;
import com.bravovex.timer.services.TaskWatcherService;
import com.bravovex.timer.utils.Constants;
import com.bravovex.timer.utils.Settings;

public class MainReceiver extends BroadcastReceiver {
	private static final String CLASSNAME = MainReceiver.class.getName();

	/**
	 * Action for the repeating check broadcast. The scheduling, cancelling and receiving code each
	 * rebuild the same intent with request code 0, so their PendingIntents match and cancel
	 * reaches the scheduled alarm.
	 */
	public static final String ACTION_CHECK_ALARM = CLASSNAME+".check_alarm";

	public static boolean checkToStartOrStopAlarmChecker(Context context) {
		boolean started = true;
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(ACTION_CHECK_ALARM, null, context, MainReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		Settings settings = Settings.getInstance(context);

		// Stays -1, meaning no timer, unless both the total and the end time are positive. A
		// remaining time of exactly 0 still counts as running.
		long remaining = -1;
		long total = settings.getAlarmTotalTime();
		if (total > 0) {
			long endTime = settings.getAlarmEndTime();
			if (endTime > 0) {
				remaining = endTime - System.currentTimeMillis();
			}
		}
		if (remaining < 0) {
			started = false;
			TaskWatcherService.stop(context);
			am.cancel(pi);
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Constants.NOTIFICATION_ID_ALARM);
		} else {
			TaskWatcherService.start(context);

			// Starts up to a minute in the past so the first check fires at once, phased to the
			// minute boundary of the remaining time. With 150000 ms left, 150000 % 60000 = 30000,
			// so startTime is now minus 30000. Checks then repeat every 6000 ms.
			long startTime = System.currentTimeMillis() + remaining % 60000 - 60000;
			am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, 60000/10, pi);
		}
		return started;
	}

	public static void stopAlarmChecker(Context context) {
		Settings settings = Settings.getInstance(context);
		// The times must be zeroed before the check below, which then sees a total of 0 and takes
		// the stop branch.
		settings.setAlarmEndTime(0);
		settings.setAlarmStartTime(0);
		settings.setAlarmTotalTime(0);

		checkToStartOrStopAlarmChecker(context);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (ACTION_CHECK_ALARM.equals(intent.getAction())) {
			final AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			final NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			final Intent i = new Intent(ACTION_CHECK_ALARM, null, context, MainReceiver.class);
			final PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			final Settings settings = Settings.getInstance(context);

			final long endTime = settings.getAlarmEndTime();
			if (endTime <= 0) {
				TaskWatcherService.stop(context);
				am.cancel(pi);
				nm.cancel(Constants.NOTIFICATION_ID_ALARM);
			} else {
				String title, text;
				PendingIntent mainPendingIntent;

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
					.setSmallIcon(R.drawable.ic_stat_main);
				
				long remaining = endTime - System.currentTimeMillis();
				// Cancelling the repeat makes this times-up branch run once. The stored end time
				// is left as it is.
				if (remaining <= 0) {
					am.cancel(pi);
					
					title = context.getString(R.string.text_times_up);
					text = title;
					builder.setContentTitle(title).setContentText(text).setTicker(title)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setOngoing(false);
					
					mainPendingIntent = PendingIntent.getActivity(context, 0, 
						MainActivity.newIntentToStartAndShowAlarm(context),
						PendingIntent.FLAG_CANCEL_CURRENT);
					
					PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASSNAME);
					// The lock is timed and lapses on its own after 5000 ms, keeping the CPU up
					// while the sound service and the activity start.
					wakeLock.acquire(5000);

					AlarmService.startToPlay(context);
					
					Intent startActivityIntent = MainActivity.newIntentToStartAndShowAlarm(context);
					// Required when starting an activity from a receiver's context, which is not
					// an Activity.
					startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(startActivityIntent);
					
				} else {
					title = context.getString(R.string.text_timer_running);

					Resources res = context.getResources();
					// Splits the remaining time into hours and leftover minutes: 5430000 ms gives
					// h = 1 and m = 30. Under an hour the minutes round up, so 150000 ms (m = 2)
					// shows 3 minutes. At 60000 ms or less, the less-than-a-minute text is shown.
					int h = (int)(remaining / (60 * 60 * 1000));
					int m = (int)((remaining - h * (60 * 60 * 1000)) / (60 * 1000));
					if (remaining > 60000) {
						if (h > 0) {
							text = res.getQuantityString(R.plurals.ptext_x_hours, h, h);
							text += " " + res.getQuantityString(R.plurals.ptext_x_minutes, m, m);
						} else {
							text = res.getQuantityString(R.plurals.ptext_x_minutes, 1 + m, 1 + m);
						}
						text = context.getString(R.string.ptext_time_left, text);
					} else {
						text = context.getString(R.string.text_time_left_less_than_1_min);
					}
					
					// Worked out, the when value is the start time: now - (end - start) + (end -
					// now).
					builder.setContentTitle(title).setContentText(text).setTicker(title).setOngoing(true)
					.setWhen(System.currentTimeMillis() - (endTime - settings.getAlarmStartTime()) + remaining)
					;
					
					mainPendingIntent = PendingIntent.getActivity(context, 0,
							MainActivity.newIntentToStartAndShowAlarm(context),
							PendingIntent.FLAG_CANCEL_CURRENT);
				}
				
				builder.setContentIntent(mainPendingIntent);
				
				// The fixed ID makes each check replace the previous notification and lets the
				// cancel calls remove it.
				nm.notify(Constants.NOTIFICATION_ID_ALARM, builder.getNotification());
			}	
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			checkToStartOrStopAlarmChecker(context);
		}
	}

}
