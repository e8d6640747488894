/*
 * Drives the timer screen through the launched activity. The arrow buttons set hours, minutes and
 * seconds, start/pause moves the timer between running, paused and stopped, and reset clears it.
 * Each click idles the main looper so posted work runs before the asserts. Results are checked in
 * the shared Settings (start, end and total time), the shadow alarm manager, started services and
 * the notification, so the screen, the stored timer and the background checker are tested
 * together.
 */
package com.bravovex.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.bravovex.timer.services.TaskWatcherService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class FragmentMainTest extends RobolectricBase {

    /**
     * Joins the three two-digit fields as HH:MM:SS, e.g. "01:01:01" after one click on each up
     * arrow.
     */
    private static String time(Activity activity) {
        return text(activity, R.id.text_hours) + ":" + text(activity, R.id.text_minutes) + ":"
                + text(activity, R.id.text_seconds);
    }

    /**
     * Idling after the click lets runnables posted by the click handler finish before the caller
     * reads the screen.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void controlsStepTimeAndLongPressRepeatsUntilReleased() {
        Activity activity = launch().get();
        click(activity, R.id.image_hour_up);
        click(activity, R.id.image_minute_up);
        click(activity, R.id.image_sec_up);
        assertEquals("01:01:01", time(activity));

        View secUp = activity.findViewById(R.id.image_sec_up);
        // A long press starts auto-repeat: three 50 ms idles give three more steps, taking seconds
        // from 01 to 04.
        secUp.performLongClick();
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("01:01:04", time(activity));
        // Lifting the finger must end the repeat, so another 500 ms of idle time leaves the value
        // at 04.
        secUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("01:01:04", time(activity));
    }

    @Test
    public void timeWrapsWithinADayBothWays() {
        Activity activity = launch().get();
        // One step down from zero wraps to the last second of the day, and one hour up from 23
        // wraps to 00, so the time stays within 24 hours.
        click(activity, R.id.image_sec_down);
        assertEquals("23:59:59", time(activity));
        click(activity, R.id.image_hour_up);
        assertEquals("00:59:59", time(activity));
    }

    @Test
    public void startCountsDownThenPauseAndResumeKeepTimeLeft() {
        Activity activity = launch().get();
        click(activity, R.id.image_minute_up);
        click(activity, R.id.button_start_pause);

        // Right after start the display already shows one second less than the minute set
        // (00:00:59). The end time is the start time plus the 60000 ms total.
        assertEquals("Pause", text(activity, R.id.button_start_pause));
        assertEquals("00:00:59", time(activity));
        assertEquals(60000, settings.getAlarmTotalTime());
        assertEquals(settings.getAlarmStartTime() + 60000, settings.getAlarmEndTime());
        assertFalse(activity.findViewById(R.id.image_sec_up).isEnabled());
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(TaskWatcherService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Pausing clears the end time, keeps the remaining milliseconds in the total and cancels
        // the scheduled alarm. A newly launched activity also shows Resume, so the paused state is
        // read back from Settings.
        click(activity, R.id.button_start_pause);
        assertEquals("Resume", text(activity, R.id.button_start_pause));
        assertEquals(0, settings.getAlarmEndTime());
        long left = settings.getAlarmTotalTime();
        assertTrue(left > 50000 && left < 60000);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("Resume", text(launch().get(), R.id.button_start_pause));

        // Resuming sets the new end to the new start time plus exactly the stored remainder.
        click(activity, R.id.button_start_pause);
        assertEquals("Pause", text(activity, R.id.button_start_pause));
        assertEquals(settings.getAlarmStartTime() + left, settings.getAlarmEndTime());
        assertEquals("Pause", text(launch().get(), R.id.button_start_pause));
    }

    @Test
    public void startAfterTheEndCountsDownToTheNewEnd() {
        // Start and end are both in the past, so the screen shows zero. Start must then count down
        // from the stored 60000 ms total, not from the old end.
        long now = System.currentTimeMillis();
        settings.setAlarmStartTime(now - 120000).setAlarmEndTime(now - 60000).setAlarmTotalTime(60000);
        Activity activity = launch().get();
        assertEquals("00:00:00", time(activity));
        click(activity, R.id.button_start_pause);
        assertEquals("00:00:59", time(activity));
    }

    @Test
    public void startIsRefusedAtZero() {
        Activity activity = launch().get();
        // With zero time set, start does nothing: the label stays Start, no end time is stored and
        // the arrow buttons stay enabled.
        click(activity, R.id.button_start_pause);
        assertEquals("Start", text(activity, R.id.button_start_pause));
        assertEquals(0, settings.getAlarmEndTime());
        assertTrue(activity.findViewById(R.id.image_sec_up).isEnabled());
    }

    @Test
    public void resetClearsTimerCheckerAndNotification() {
        Activity activity = launch().get();
        click(activity, R.id.image_hour_up);
        click(activity, R.id.button_start_pause);

        click(activity, R.id.button_reset);
        assertEquals("00:00:00", time(activity));
        assertEquals("Start", text(activity, R.id.button_start_pause));
        // Reset must clear both the remaining total and the end time; this test checks that their
        // sum is zero.
        assertEquals(0, settings.getAlarmTotalTime() + settings.getAlarmEndTime());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(notification());
        assertTrue(activity.findViewById(R.id.image_sec_up).isEnabled());
    }
}
