/*
 * Tests the receiver that runs the timer's background checker. While a timer runs, it arms a
 * repeating alarm, starts the task watcher service and keeps an ongoing notification showing the
 * time left. Once the end time has passed, it posts a finished notification, cancels the checker,
 * starts the alarm service and opens the activity. A check is triggered either by sending the
 * check broadcast directly or by firing the scheduled alarm's pending intent.
 */
package com.bravovex.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.bravovex.timer.receivers.MainReceiver;
import com.bravovex.timer.services.AlarmService;
import com.bravovex.timer.services.TaskWatcherService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class MainReceiverTest extends RobolectricBase {

    /** The broadcast that the checker's repeating alarm sends. */
    private Notification check() {
        app.sendBroadcast(new Intent(MainReceiver.ACTION_CHECK_ALARM).setClass(app, MainReceiver.class));
        ShadowLooper.idleMainLooper();
        return notification();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void runningTimerArmsCheckerAndNotifiesTimeLeft() throws Exception {
        // With 90 minutes and 5 seconds left, the checker repeats every 6000 ms. At an hour or
        // more the text shows whole hours and minutes, here "1 hour 30 minutes left".
        storeRunningTimer(90 * 60000 + 5000);
        assertTrue(MainReceiver.checkToStartOrStopAlarmChecker(app));
        assertEquals(6000, alarms().peekNextScheduledAlarm().interval);
        assertEquals(TaskWatcherService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        alarms().peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Notification n = notification();
        assertEquals("Timer running", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("1 hour 30 minutes left", text(n));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void timeLeftRoundsMinutesUpUnderAnHour() {
        // Under an hour, minutes round up, so 90000 ms reads "2 minutes left". Under one minute
        // the text changes to a fixed message.
        storeRunningTimer(90000);
        assertEquals("2 minutes left", text(check()));
        storeRunningTimer(59000);
        assertEquals("Less than 1 min left", text(check()));
    }

    @Test
    public void passedEndPostsTimesUpStartsAlarmAndOpensActivity() throws Exception {
        storeRunningTimer(60000);
        MainReceiver.checkToStartOrStopAlarmChecker(app);
        // Clearing started services drops the watcher's start, so the next started service checked
        // must be the alarm service.
        shadowOf(app).clearStartedServices();
        // An end time 1 ms in the past makes the next check take the finished path.
        settings.setAlarmEndTime(System.currentTimeMillis() - 1);

        Notification n = check();
        assertEquals("Time's up!", text(n));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_SHOW_ALARM, started.getAction());
        // The start comes from a receiver, not an activity, so the new-task flag is needed to open
        // the activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void checkerStopsEverythingWithoutTimerOrAfterEnd() {
        storeRunningTimer(60000);
        check();
        // An ended timer makes the check return false, remove the notification and stop the
        // watcher service.
        settings.setAlarmEndTime(System.currentTimeMillis() - 1);
        assertFalse(MainReceiver.checkToStartOrStopAlarmChecker(app));
        assertNull(notification());
        assertEquals(TaskWatcherService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        storeRunningTimer(60000);
        MainReceiver.checkToStartOrStopAlarmChecker(app);
        // Stopping the checker directly cancels its alarm and clears the stored total time.
        MainReceiver.stopAlarmChecker(app);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, settings.getAlarmTotalTime());
    }

    @Test
    public void bootRearmsCheckerForRunningTimer() {
        storeRunningTimer(60000);
        // After boot the receiver schedules exactly one alarm again for the timer that is still
        // running.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}
