/*
 * Plays the alarm for a set time once a timer runs out. startToPlay sends a play command.
 * playAlarm then starts a looping sound on the alarm stream and a looping vibration, as the
 * settings allow, and posts stopSelf after the alarm duration. onDestroy releases the player,
 * stops vibration, unregisters the screen-off receiver and stops TaskWatcherService. The base
 * class holds a wake lock for the service's whole life.
 */
package com.bravovex.timer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import com.bravovex.timer.utils.Settings;

public class AlarmService extends BaseLiveService {
	private static final String CLASSNAME = AlarmService.class.getName();

	/**
	 * With repeat index 0 the pattern loops: off 0, on 100, off 200, on 300, off 400 ms.
	 */
	private static final long[] VIBRATION_PATTERN = {0, 100, 200, 300, 400};
	
	private static final String ACTION_PLAY = CLASSNAME+".play";
	
	private Settings mSettings;
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	
	public static void startToPlay(Context context) {
		Intent intent = new Intent(ACTION_PLAY, null, context, AlarmService.class);
		context.startService(intent);
	}
	
	public static void stop(Context context) {
		context.stopService(new Intent(context, AlarmService.class));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mSettings = Settings.getInstance(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// Not sticky: a restart after a kill would come with a null intent, play nothing and post
		// no stop, so it would hold the wake lock for good.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// The screen-off receiver is registered only when vibration started, so unregistering can
		// throw. That exception is ignored.
		try {
			unregisterReceiver(mScreenOffReceiver);
		} catch (Throwable t) {}

		if (mMediaPlayer != null) try {
			mMediaPlayer.release();
		} catch (Throwable t) {}
		
		if (mVibrator != null) {
			mVibrator.cancel();
		}
		
		TaskWatcherService.stop(this);
		
		super.onDestroy();
	}
	
	private void handleCommand(Intent intent) {
		if (intent != null) {
			if (ACTION_PLAY.equals(intent.getAction())) {
				playAlarm();
			}
		}
	}
	
	private void playAlarm() {
		long duration = mSettings.getAlarmDuration();
		// A duration of 0 or less stops the service with no sound or vibration.
		if (duration <= 0) {
			stopSelf();
		} else {
			Uri sound = mSettings.getAlarmSound();
			// With no stored sound, the default alarm ringtone is used. A path of "silent" gives
			// vibration only.
			if (sound == null) {
				sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			} else if (sound.getEncodedPath().equals("silent")) {
				sound = null;
			}

			// The null check keeps a repeated play command from starting a second player. A
			// failing source is ignored, and vibration still runs.
			if (sound != null && mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();

				try {
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					mMediaPlayer.setDataSource(this, sound);
					mMediaPlayer.prepare();
					mMediaPlayer.setLooping(true);
					mMediaPlayer.start();
				} catch (Throwable t) {
				}
			}

			boolean vibrate = mSettings.isAlarmVibration();
			
			if (vibrate && mVibrator == null) {
				mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				mVibrator.vibrate(VIBRATION_PATTERN, 0);
				registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			}
			
			// Each play command posts its own stop. stopSelf() with no ID ends the service on the
			// first one due, so a later command does not extend the alarm.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					stopSelf();
				}
				}, duration);
			}
	}
	
	/**
	 * Cancels and restarts the looping vibration each time the screen turns off.
	 */
	private final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				if (mVibrator != null) {
					mVibrator.cancel();
					mVibrator.vibrate(VIBRATION_PATTERN, 0);
				}
			}			
		}
	};
}
