/*
 * Tests the main activity as a whole: the drawer on first launch, the share menu, the rate prompt,
 * volume keys routed to the alarm stream, and the alarm intent that shows the stop dialog. The
 * rate prompt depends on the launch count and the time of the last reminder. Most tests relaunch
 * through the base class and steer behaviour only by writing Settings first. State therefore
 * carries from one launch to the next within a test, as it would between app starts. Dialogs and
 * started or stopped services are read back from Robolectric shadows.
 */
package com.bravovex.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovex.timer.fragments.FragmentAlarm;
import com.bravovex.timer.services.AlarmService;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivityTest extends RobolectricBase {

    /**
     * One day in milliseconds, used to set the last rate reminder one or four days back.
     */
    private static final long DAY = 86400000L;

    private static boolean drawerOpen(Activity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout))
                .isDrawerOpen(activity.findViewById(R.id.navigation_drawer));
    }

    @Test
    public void firstLaunchShowsTimerScreenWithDrawerOpenOnce() {
        Activity activity = launch().get();
        assertEquals("00", text(activity, R.id.text_hours));
        assertEquals("Start", text(activity, R.id.button_start_pause));
        assertEquals("Reset", text(activity, R.id.button_reset));
        assertEquals("Share", text(activity, R.id.action_share));
        // The first launch opens the drawer and records that the user has seen it. A second launch
        // then starts with the drawer closed, and the home button opens it.
        assertTrue(drawerOpen(activity));
        assertTrue(settings.isUserLearnedDrawer());

        activity = launch().get();
        assertFalse(drawerOpen(activity));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        assertTrue(drawerOpen(activity));
    }

    @Test
    public void bannerAndInterstitialGoThroughTheAdStandIn() {
        Activity activity = launch().get();
        // The banner slot must hold an ad view, and starting a timer must leave no started
        // activity behind.
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        activity.findViewById(R.id.image_minute_up).performClick();
        activity.findViewById(R.id.button_start_pause).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsStoreLinkThroughChooser() {
        Activity activity = launch().get();
        // Share goes through a chooser that wraps a send intent carrying the store page link as
        // text and the app title as subject.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.bravovex.timer",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Timer app", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Launches once more with {@code uses} launches counted before and the last reminder that long ago. */
    private AlertDialog launchForRatePrompt(int uses, long ago) {
        // Clearing earlier dialogs makes a null result mean that this launch showed no prompt.
        // Because the launch itself also counts as a use, uses = 3 means four launches in all.
        ShadowAlertDialog.reset();
        settings.resetUserUseTime().setUserLastTimeRemindToRateApp(System.currentTimeMillis() - ago);
        for (int i = 0; i < uses; i++) {
            settings.incUserUseTime();
        }
        launch();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ratePromptRateOpensMarketOrToastsWithoutStore() {
        // Three counted uses plus this launch make four, and a reminder four days ago is past the
        // three-day limit, so the prompt shows.
        AlertDialog dialog = launchForRatePrompt(3, 4 * DAY);
        assertEquals("Rate us", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Rating turns reminders off and opens the market details page. In the second round
        // Robolectric checks activity resolution, and with no handler for the market intent the
        // button shows a toast instead.
        assertFalse(settings.isUserRemindToRateApp());
        assertEquals("market://details?id=com.bravovex.timer",
                shadowOf(app).getNextStartedActivity().getDataString());

        settings.setUserRemindToRateApp(true);
        shadowOf(app).checkActivities(true);
        launchForRatePrompt(3, 4 * DAY).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Install Google Play Store to rate the app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratePromptNeedsFourLaunchesThreeDaysAndNoRefusal() {
        // Two earlier uses (three launches in all) are not enough, and neither is only one day
        // since the last reminder.
        assertNull(launchForRatePrompt(2, 4 * DAY));
        assertNull(launchForRatePrompt(3, DAY));

        // The neutral button resets the use count to zero and keeps reminders on. The negative
        // button turns them off, after which even a launch that meets both limits shows no prompt.
        launchForRatePrompt(3, 4 * DAY).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, settings.getUserUseTime());
        assertTrue(settings.isUserRemindToRateApp());

        launchForRatePrompt(3, 4 * DAY).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(settings.isUserRemindToRateApp());
        assertNull(launchForRatePrompt(3, 4 * DAY));
    }

    @Test
    public void volumeKeysChangeAlarmStreamInActivityAndAlarmDialog() {
        // The volume starts at 5, so one step either way stays in range. The key is handled on
        // both down and up, and one up press raises the volume by exactly one step.
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        int volume = 5;
        audio.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
        Activity activity = launch().get();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // Inside the alarm dialog, the volume-down key is handled by the dialog itself and brings
        // the alarm stream back to 5.
        launch(MainActivity.newIntentToStartAndShowAlarm(app));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    /**
     * Drains Robolectric's queue of stopped services, so a later call sees only services stopped
     * after this one.
     */
    private static List<String> stoppedServices(android.app.Application app) {
        List<String> result = new ArrayList<String>();
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            result.add(i.getComponent().getClassName());
        }
        return result;
    }

    /**
     * Counts only shown dialogs whose message is the timer-finished text, so the rate prompt and
     * other dialogs are not counted.
     */
    private static int alarmDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog.isShowing() && dialog.findViewById(android.R.id.message) != null
                    && "Your timer has finished.".equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void freshAlarmIntentShowsStopDialogAndOkStopsEverything() {
        // A timer that ended 1 ms ago makes a fresh alarm intent show the dialog. Showing the
        // dialog already clears the end time, but the alarm service keeps running until OK is
        // pressed.
        storeRunningTimer(-1);
        launch(MainActivity.newIntentToStartAndShowAlarm(app));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, alarmDialogs());
        assertEquals(0, settings.getAlarmEndTime());
        assertFalse(stoppedServices(app).contains(AlarmService.class.getName()));

        // OK closes the dialog, stops the alarm service and leaves no scheduled checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(stoppedServices(app).contains(AlarmService.class.getName()));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmIntentShowsOnlyWhenFreshDueOnceAndInForeground() {
        Intent stale = MainActivity.newIntentToStartAndShowAlarm(app);
        // The intent is six seconds old when the activity launches, so it is treated as stale: no
        // dialog appears, though the launch still counts as one use.
        ShadowSystemClock.advanceBy(6, TimeUnit.SECONDS);
        storeRunningTimer(-1);
        ActivityController<MainActivity> controller = launch(stale);
        assertEquals(0, alarmDialogs());
        assertEquals(1, settings.getUserUseTime());

        // With 60 s still left the timer is not due yet, so a new alarm intent shows nothing.
        storeRunningTimer(60000);
        controller.newIntent(MainActivity.newIntentToStartAndShowAlarm(app));
        assertEquals(0, alarmDialogs());

        storeRunningTimer(-1);
        // While the activity is stopped, a due alarm intent shows no dialog; the dialog appears
        // once the activity is started and resumed.
        controller.pause().stop();
        controller.newIntent(MainActivity.newIntentToStartAndShowAlarm(app));
        assertEquals(0, alarmDialogs());
        controller.start().resume();
        assertEquals(1, alarmDialogs());

        // Sending the intent again adds no second dialog. The alarm fragment can be found by its
        // class-name tag.
        controller.newIntent(MainActivity.newIntentToStartAndShowAlarm(app));
        assertEquals(1, alarmDialogs());
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(FragmentAlarm.class.getName()));
    }
}
