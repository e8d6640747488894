/*
 * Base for the app's Robolectric tests. Before each test it gives a new Settings singleton tied to
 * the test application. It also has helpers to launch MainActivity, store a running timer, and
 * read the alarm manager, the notification manager and text views through shadows.
 */
package com.bravovex.timer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bravovex.timer.utils.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

/** Shared set-up: every test starts from a fresh Settings, as a new process would. */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {

    protected Application app;
    protected Settings settings;

    @Before
    public void freshSettings() throws Exception {
        // Settings keeps its instance in a private static field that would survive from one test
        // to the next. Setting that field to null through reflection makes getInstance build a new
        // instance against this test's application.
        Field instance = Settings.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        settings = Settings.getInstance(app);
    }

    protected ActivityController<MainActivity> launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so each test gets
        // a screen that is already shown.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    protected ActivityController<MainActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Stores a running timer that ends in {@code left} ms. */
    protected void storeRunningTimer(long left) {
        // Start is now, end is now plus left, and total is left. A negative left such as -1 gives
        // a timer that has already ended.
        long now = System.currentTimeMillis();
        settings.setAlarmStartTime(now).setAlarmEndTime(now + left).setAlarmTotalTime(left);
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    protected Notification notification() {
        // Reads the notification posted with id 0; null means none is posted under that id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    protected static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
