/*
 * Exercises the drawer's settings entries: list dialogs for alarm duration and background colour,
 * the system ringtone picker for the alarm sound, and switches for vibration and keeping the
 * screen awake. Each choice is checked in the shared Settings. Where a choice has a visible
 * effect, it is also checked on the activity: the timer screen's background, the drawer state or
 * the window flags.
 */
package com.bravovex.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class FragmentNavigationDrawerTest extends RobolectricBase {

    /**
     * Clicking an entry opens a dialog, and Robolectric's latest-dialog record is returned so the
     * test can click its items.
     */
    private static AlertDialog open(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void durationListPreselectsStoredChoiceStoresNewOneAndToasts() {
        Activity activity = launch().get();
        AlertDialog dialog = open(activity, R.id.text_alarm_duration);
        // Item 0 is checked at first, matching the stored default. After item 2 (30000 ms) is
        // picked, reopening the list shows item 2 checked.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(2);
        assertEquals(30000, settings.getAlarmDuration());
        assertEquals("You chose 30 seconds", ShadowToast.getTextOfLatestToast());
        assertEquals(2, open(activity, R.id.text_alarm_duration).getListView().getCheckedItemPosition());
    }

    @Test
    public void backgroundColourChangesTimerScreenAtOnceAndClosesDrawer() {
        Activity activity = launch().get();
        shadowOf(open(activity, R.id.text_background_color)).clickOnItem(1);
        // Idling runs the posted work that recolours the screen and closes the drawer.
        ShadowLooper.idleMainLooper();
        int green = activity.getResources().getColor(R.color.custom_green);
        assertEquals(green, settings.getBackgroundColor());
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        // The container's first child is the timer screen; its background must match the stored
        // colour without a relaunch.
        assertEquals(green, ((ColorDrawable) container.getChildAt(0).getBackground()).getColor());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout))
                .isDrawerOpen(activity.findViewById(R.id.navigation_drawer)));
    }

    @Test
    public void ringtonePickerResultIsStoredAndSilenceKept() {
        Activity activity = launch().get();
        activity.findViewById(R.id.text_alarm_sound).performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // When no sound is stored, the picker opens for a result with the default alarm tone
        // marked as current.
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
                picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        // An OK result with no picked URI is stored as the "silent" URI. When the picker is opened
        // again it gets no existing URI, so silence shows as selected.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        assertEquals("silent", settings.getAlarmSound().toString());
        activity.findViewById(R.id.text_alarm_sound).performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNull(picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        // A picked content URI is stored exactly as returned.
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone, settings.getAlarmSound());
    }

    @Test
    public void switchesStoreVibrationAndKeepScreenAwakeAtOnce() {
        Activity activity = launch().get();
        // Vibration is on by default, so one click turns it off.
        activity.findViewById(R.id.switch_vibration).performClick();
        assertFalse(settings.isAlarmVibration());

        activity.findViewById(R.id.switch_screen_awake).performClick();
        assertTrue(settings.isScreenAwake());
        // The keep-screen-on window flag follows the switch at once, both when it is turned on and
        // when it is turned off.
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.findViewById(R.id.switch_screen_awake).performClick();
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
