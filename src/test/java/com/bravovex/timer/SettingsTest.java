/*
 * Tests the Settings store's defaults, its change notification for each write, and its
 * transactions. A listener records the key array each notification carries. This shows which
 * writes were announced and whether their keys came together in one notification or one by one.
 */
package com.bravovex.timer;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.bravovex.timer.utils.Settings;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsTest extends RobolectricBase {

    private final List<List<String>> heard = new ArrayList<List<String>>();

    private void listen() {
        // Each notification adds one list holding the keys it reports.
        settings.addOnSettingsChangeListener((s, keys) -> heard.add(Arrays.asList(keys)));
    }

    @Test
    public void defaultsThenEachWriteIsStoredAndHeard() {
        assertEquals(5000, settings.getAlarmDuration());
        assertTrue(settings.isAlarmVibration());
        assertNull(settings.getAlarmSound());
        assertEquals(app.getResources().getColor(R.color.custom_blue), settings.getBackgroundColor());
        assertFalse(settings.isScreenAwake());
        assertTrue(settings.isUserRemindToRateApp());

        listen();
        // Outside a transaction, each setter notifies at once with only its own key, in call
        // order.
        settings.setAlarmVibration(false).incUserUseTime();
        assertEquals(Arrays.asList(Arrays.asList(Settings.PKEY_ALARM_VIBRATION),
                Arrays.asList(Settings.PKEY_USER_USE_TIME)), heard);
        assertFalse(settings.isAlarmVibration());
        assertEquals(1, settings.getUserUseTime());
    }

    @Test
    public void transactionCommitsAllKeysTogetherOrIsCancelled() {
        listen();
        settings.beginTransaction();
        // Inside a transaction, reads already see the new value. Nothing reaches shared
        // preferences and no listener runs until commit.
        settings.setAlarmDuration(30000).setScreenAwake(true);
        assertEquals(30000, settings.getAlarmDuration());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(Settings.PKEY_ALARM_DURATION));
        assertTrue(heard.isEmpty());
        // Commit writes both keys and sends a single notification that lists them together.
        settings.commitTransaction();
        assertEquals(1, heard.size());
        assertTrue(heard.get(0).containsAll(Arrays.asList(Settings.PKEY_ALARM_DURATION, Settings.PKEY_UI_SCREEN_AWAKE)));
        assertEquals(30000, PreferenceManager.getDefaultSharedPreferences(app).getLong(Settings.PKEY_ALARM_DURATION, 0));

        settings.beginTransaction();
        settings.setAlarmDuration(60000);
        // Cancel drops the pending value, so the read goes back to the stored 30000 and no
        // notification is sent.
        settings.cancelTransaction();
        assertEquals(30000, settings.getAlarmDuration());
        assertEquals(1, heard.size());
    }
}
