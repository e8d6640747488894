/*
 * Runs while a timer is counting, so that removing the app's task ends the timer. onTaskRemoved
 * clears the stored times through MainReceiver.stopAlarmChecker, which also stops this service.
 * The service holds the base class wake lock while it runs.
 */
package com.bravovex.timer.services;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bravovex.timer.receivers.MainReceiver;

public class TaskWatcherService extends BaseLiveService {
	private static final String CLASSNAME = TaskWatcherService.class.getName();
	
	public static void start(Context context) {
		context.startService(new Intent(context, TaskWatcherService.class));
	}
	
	public static void stop(Context context) {
		context.stopService(new Intent(context, TaskWatcherService.class));
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		MainReceiver.stopAlarmChecker(this);
		stopSelf();
	}
}
