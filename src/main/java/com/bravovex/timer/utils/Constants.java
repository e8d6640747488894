/*
 * Holds the single ID under which the timer's notification is posted, replaced and cancelled.
 */
package com.bravovex.timer.utils;

public class Constants {

	private Constants() {}
	
	public static final int NOTIFICATION_ID_ALARM = 0;
}
