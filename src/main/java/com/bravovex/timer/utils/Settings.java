/*
 * Wraps the app's default SharedPreferences in one shared instance, with typed getters and setters
 * for UI, rate-reminder and alarm values. Outside a transaction, each setter commits at once and
 * notifies listeners with its key. Between beginTransaction and commitTransaction, setters buffer
 * into a Bundle that the getters read first. Commit then writes the buffer and notifies once with
 * every buffered key. cancelTransaction drops the buffer without writing or notifying.
 */
package com.bravovex.timer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravovex.timer.R;

import java.util.ArrayList;
import java.util.List;

public class Settings {
	public static final String PKEY_UI_BACKGROUND_COLOR = "ui.background_color";
	public static final String PKEY_UI_SCREEN_AWAKE = "ui.screen_awake";

	public static final String PKEY_USER_LEARNED_DRAWER = "user.learned_drawer";
	public static final String PKEY_USER_USE_TIME = "user.use_time";
	public static final String PKEY_USER_REMIND_TO_RATE_APP = "user.remind_to_rate_app";
	public static final String PKEY_USER_LAST_TIME_REMIND_TO_RATE_APP = "user.last_time_remind_to_rate_app";
	
	public static final long TIME_USE_REMIND_USER_TO_RATE_APP = 4;
	/**
	 * 3 * 24 * 60 * 60 * 1000 is 259200000 ms, well within int range before it widens to long.
	 */
	public static final long TIME_PERIOD_REMIND_USER_TO_RATE_APP = 3 * 24 * 60 * 60 * 1000; // 3 days
	
	public static final String PKEY_ALARM_DURATION = "alarm.duration";
	public static final String PKEY_ALARM_SOUND = "alarm.sound";
	public static final String PKEY_ALARM_VIBRATION = "alarm.vibration";
	
	/**
	 * These hold wall-clock milliseconds for the running timer. MainReceiver treats an end time of
	 * 0 or less as no timer, and zeroes all three to stop one.
	 */
	public static final String PKEY_ALARM_START_TIME = "alarm.start_time";
	public static final String PKEY_ALARM_END_TIME = "alarm.end_time";
	public static final String PKEY_ALARM_TOTAL_TIME = "alarm.total_time";
	
	/**
	 * Created on the first getInstance call and kept for the life of the process. Later calls
	 * ignore their context argument.
	 */
	private static Settings mInstance;

	private final Context mContext;
	private final SharedPreferences mPreferences;

	/**
	 * Listeners are called in the order added. Adding a listener twice calls it twice, and remove
	 * drops one occurrence.
	 */
	private final List<OnSettingsChangeListener> mOnSettingsChangeListeners = new ArrayList<Settings.OnSettingsChangeListener>();
	public interface OnSettingsChangeListener {
		public void onSettingsChanged(Settings settings, String... keys);
	}
	public Settings addOnSettingsChangeListener(OnSettingsChangeListener listener) {
		mOnSettingsChangeListeners.add(listener);
		return this;
	}
	public boolean removeOnSettingsChangeListener(OnSettingsChangeListener listener) {
		return mOnSettingsChangeListeners.remove(listener);
	}
	private void notifySettingsChanged(String ... keys) {
		for (OnSettingsChangeListener listener : mOnSettingsChangeListeners) {
			listener.onSettingsChanged(this, keys);
		}
	}

	private Bundle mTransaction = null;

	/**
	 * Only the application context is kept, so the singleton does not hold on to the Activity or
	 * Service that created it.
	 */
	private Settings(Context context) {
		mContext = context.getApplicationContext();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public static Settings getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Settings(context);
		}
		return mInstance;
	}

	/**
	 * A second begin joins the open transaction instead of starting a new one. The first commit or
	 * cancel ends it.
	 */
	public void beginTransaction() {
		if (mTransaction == null) {
			mTransaction = new Bundle();
		}
	}

	public void commitTransaction() {
		if (mTransaction != null) {
			SharedPreferences.Editor editor = mPreferences.edit();

			// Keys are copied out before the buffer is dropped, so listeners still receive them.
			// The buffer is set to null before notifying, so any reads a listener makes go to the
			// committed preferences.
			String[] keys = mTransaction.keySet().toArray(new String[0]);
			for (String key : keys) {
				Object obj = mTransaction.get(key);
				// A null, which only setString buffers, is written as a removal. Values of any
				// other type are skipped and never written.
				if (obj instanceof Boolean) {
					editor.putBoolean(key, (Boolean)obj);
				} else if (obj instanceof Float) {
					editor.putFloat(key, (Float)obj);
				} else if (obj instanceof Integer) {
					editor.putInt(key, (Integer)obj);
				} else if (obj instanceof Long) {
					editor.putLong(key, (Long)obj);
				} else if (obj == null || obj instanceof String) {
					editor.putString(key, (String)obj);
				}
			}

			editor.commit();
			
			mTransaction = null;
			notifySettingsChanged(keys);
		}
	}

	public void cancelTransaction() {
		if (mTransaction != null) {
			mTransaction.clear();
			mTransaction = null;
		}
	}

	public boolean inTransaction() {
		return mTransaction != null;
	}

	private Settings setString(String key, String value) {
		if (inTransaction()) {
			mTransaction.putString(key, value);
		} else {
			// commit() writes to storage before returning, and listeners are told only after that
			// write.
			mPreferences.edit().putString(key, value).commit();
			notifySettingsChanged(key);
		}
		return this;
	}
	private String getString(String key) {
		// A buffered key shadows the stored value, even when the buffered string is null.
		// Unbuffered keys fall through to the preferences.
		return inTransaction() && mTransaction.containsKey(key) ? mTransaction.getString(key) : mPreferences.getString(key, null);
	}

	private Settings setInt(String key, int value) {
		if (inTransaction()) {
			mTransaction.putInt(key, value);
		} else {
			mPreferences.edit().putInt(key, value).commit();
			notifySettingsChanged(key);
		}
		return this;
	}
	private int getInt(String key, int def) {
		return inTransaction() && mTransaction.containsKey(key) ? mTransaction.getInt(key, def) : mPreferences.getInt(key, def);
	}
	private int getInt(String key) {
		return getInt(key, 0);
	}

	private Settings setLong(String key, long value) {
		if (inTransaction()) {
			mTransaction.putLong(key, value);
		} else {
			mPreferences.edit().putLong(key, value).commit();
			notifySettingsChanged(key);
		}
		return this;
	}
	private long getLong(String key, long def) {
		return inTransaction() && mTransaction.containsKey(key) ? mTransaction.getLong(key, def) : mPreferences.getLong(key, def);
	}
	private long getLong(String key) {
		return getLong(key, 0);
	}

	private Settings setFloat(String key, float value) {
		if (inTransaction()) {
			mTransaction.putFloat(key, value);
		} else {
			mPreferences.edit().putFloat(key, value).commit();
			notifySettingsChanged(key);
		}
		return this;
	}
	private float getFloat(String key, float def) {
		return inTransaction() && mTransaction.containsKey(key) ? mTransaction.getFloat(key, def) : mPreferences.getFloat(key, def);
	}
	private float getFloat(String key) {
		return getFloat(key, 0);
	}

	private Settings setBoolean(String key, boolean value) {
		if (inTransaction()) {
			mTransaction.putBoolean(key, value);
		} else {
			mPreferences.edit().putBoolean(key, value).commit();
			notifySettingsChanged(key);
		}
		return this;
	}
	private boolean getBoolean(String key, boolean def) {
		return inTransaction() && mTransaction.containsKey(key) ? mTransaction.getBoolean(key, def) : mPreferences.getBoolean(key, def);
	}
	private boolean getBoolean(String key) {
		return getBoolean(key, false);
	}
	
	public Settings setUserLearnedDrawer(boolean learnedDrawer) {
		return setBoolean(PKEY_USER_LEARNED_DRAWER, learnedDrawer);
	}

	public boolean isUserLearnedDrawer() {
		return getBoolean(PKEY_USER_LEARNED_DRAWER, false);
	}

	public Settings incUserUseTime() {
		// Inside a transaction the read sees the buffered count, so two calls on a stored 3 buffer
		// 5.
		setInt(PKEY_USER_USE_TIME, 1 + getUserUseTime());
		return this;
	}
	
	public Settings resetUserUseTime() {
		setInt(PKEY_USER_USE_TIME, 0);
		return this;
	}
	
	public int getUserUseTime() {
		return getInt(PKEY_USER_USE_TIME, 0);
	}
	
	public Settings setUserRemindToRateApp(boolean remind) {
		return setBoolean(PKEY_USER_REMIND_TO_RATE_APP, remind);
	}
	
	public boolean isUserRemindToRateApp() {
		return getBoolean(PKEY_USER_REMIND_TO_RATE_APP, true);
	}
	
	public Settings setUserLastTimeRemindToRateApp(long date) {
		return setLong(PKEY_USER_LAST_TIME_REMIND_TO_RATE_APP, date);
	}
	public long getUserLastTimeRemindToRateApp() {
		long time = getLong(PKEY_USER_LAST_TIME_REMIND_TO_RATE_APP, 0);
		
		// A stored 0 means never reminded, so the app's first install time is used instead. If the
		// package lookup fails, 0 is returned.
		if (time == 0) {
			try {
				PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				time = packageInfo.firstInstallTime;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return time;
	}
	
	public Settings setAlarmSound(Uri sound) {
		// A null sound is stored as a null string, which removes the key. getAlarmSound then
		// returns null, as it does for an empty string, and AlarmService falls back to the default
		// alarm ringtone.
		return setString(PKEY_ALARM_SOUND, sound != null ? sound.toString() : null);
	}
	
	public Uri getAlarmSound() {
		String sound = getString(PKEY_ALARM_SOUND);
		return TextUtils.isEmpty(sound) ? null : Uri.parse(sound);
	}
	
	public Settings setAlarmDuration(long duration) {
		return setLong(PKEY_ALARM_DURATION, duration);
	}
	public long getAlarmDuration() {
		// Defaults to 5000 ms when unset. This is how long AlarmService plays before stopping
		// itself.
		return getLong(PKEY_ALARM_DURATION, 5 * 1000);
	}
	
	public Settings setBackgroundColor(int color) {
		return setInt(PKEY_UI_BACKGROUND_COLOR, color);
	}
	
	public int getBackgroundColor() {
		// Defaults to the custom_blue colour resource when unset.
		return getInt(PKEY_UI_BACKGROUND_COLOR, mContext.getResources().getColor(R.color.custom_blue));
	}
	
	public Settings setAlarmVibration(boolean vibration) {
		return setBoolean(PKEY_ALARM_VIBRATION, vibration);
	}
	
	public boolean isAlarmVibration() {
		// Vibration defaults to on, while isScreenAwake defaults to false.
		return getBoolean(PKEY_ALARM_VIBRATION, true);
	}
	
	public Settings setScreenAwake(boolean awake) {
		return setBoolean(PKEY_UI_SCREEN_AWAKE, awake);
	}
	public boolean isScreenAwake() {
		return getBoolean(PKEY_UI_SCREEN_AWAKE);
	}
	
	public Settings setAlarmStartTime(long value) {
		return setLong(PKEY_ALARM_START_TIME, value);
	}
	public long getAlarmStartTime() {
		return getLong(PKEY_ALARM_START_TIME, 0);
	}
	
	public Settings setAlarmEndTime(long value) {
		return setLong(PKEY_ALARM_END_TIME, value);
	}
	public long getAlarmEndTime() {
		return getLong(PKEY_ALARM_END_TIME, 0);
	}
	
	public Settings setAlarmTotalTime(long value) {
		return setLong(PKEY_ALARM_TOTAL_TIME, value);
	}
	public long getAlarmTotalTime() {
		return getLong(PKEY_ALARM_TOTAL_TIME, 0);
	}
	
}
