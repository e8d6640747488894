/*
 * Keeps the CPU awake for the whole life of a service. A partial wake lock is taken with no
 * timeout in onCreate and released in onDestroy, so subclasses must call both super methods.
 */
package com.bravovex.timer.services;

import android.app.Service;
import android.os.PowerManager;

abstract public class BaseLiveService extends Service {
	private static final String CLASSNAME = BaseLiveService.class.getName();
	
	private PowerManager.WakeLock mWakeLock; 
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mWakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASSNAME);
		mWakeLock.acquire();
	}
	
	@Override
	public void onDestroy() {
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		
		super.onDestroy();
	}
}
