/*
 * Tests the alarm service and the task watcher service, starting each from the exact intent its
 * own start helper sent. Every media player that gets created is recorded, and the default alarm
 * tone is given a known one-second length. This lets the tests check playback and vibration, then
 * advance looper time to check that the service stops after the chosen alarm duration.
 */
package com.bravovex.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.bravovex.timer.receivers.MainReceiver;
import com.bravovex.timer.services.AlarmService;
import com.bravovex.timer.services.TaskWatcherService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ServicesTest extends RobolectricBase {

    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void recordPlayers() {
        // Robolectric needs media info for a data source before it will play it; the default tone
        // gets a 1000 ms length and a 0 ms prepare delay.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the service from the intent that its own start call sent. */
    private <T extends Service> ServiceController<T> started(Class<T> type) {
        // Takes the next queued start intent and checks that it targets the requested service. It
        // then creates the service and delivers the intent with start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Vibrator.class)).isVibrating();
    }

    @Test
    public void alarmPlaysDefaultToneAndVibratesForChosenDuration() {
        settings.setAlarmDuration(15000);
        AlarmService.startToPlay(app);
        ServiceController<AlarmService> alarm = started(AlarmService.class);
        assertTrue(players.get(0).isPlaying());
        assertTrue(vibrating());
        // A second start command returns START_NOT_STICKY, so the system would not restart the
        // service after killing it.
        assertEquals(Service.START_NOT_STICKY, alarm.get().onStartCommand(null, 0, 2));

        // With a 15000 ms duration the service is still running after 14 s and has stopped itself
        // by 15 s. Destroying it then ends the vibration.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertFalse(shadowOf(alarm.get()).isStoppedBySelf());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(alarm.get()).isStoppedBySelf());
        alarm.destroy();
        assertFalse(vibrating());
    }

    @Test
    public void silentPlaysNothingVibrationFollowsSettingAndZeroDurationStopsAtOnce() {
        settings.setAlarmSound(Uri.parse("silent")).setAlarmVibration(false);
        AlarmService.startToPlay(app);
        ServiceController<AlarmService> alarm = started(AlarmService.class);
        // The "silent" sound creates no player, and with vibration off there is no vibration. The
        // default duration still keeps the service running.
        assertTrue(players.isEmpty());
        assertFalse(vibrating());
        assertFalse(shadowOf(alarm.get()).isStoppedBySelf());

        // A zero duration makes the service stop itself as soon as it starts.
        settings.setAlarmDuration(0);
        AlarmService.startToPlay(app);
        assertTrue(shadowOf(started(AlarmService.class).get()).isStoppedBySelf());
    }

    @Test
    public void removingTheTaskCancelsTheRunningTimer() {
        storeRunningTimer(60000);
        MainReceiver.checkToStartOrStopAlarmChecker(app);
        TaskWatcherService watcher = started(TaskWatcherService.class).get();

        // Removing the task clears the end time, cancels the checker's alarm and makes the watcher
        // stop itself.
        watcher.onTaskRemoved(new Intent());
        assertEquals(0, settings.getAlarmEndTime());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(watcher).isStoppedBySelf());
    }
}
