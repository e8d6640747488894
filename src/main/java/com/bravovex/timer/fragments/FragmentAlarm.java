/*
 * Shows a timer-finished dialog that cannot be cancelled and holds a partial wake lock from
 * onCreate to onDestroy, so the CPU stays running while it is up. Once the activity exists, it
 * stops the alarm checker and, if the screen-awake setting is on, adds window flags so the dialog
 * shows over the lock screen and turns the screen on. OK dismisses the dialog, and destruction
 * then stops the checker, task watcher and alarm service and releases the lock. Volume keys
 * pressed on the dialog change the alarm stream.
 */
package com.bravovex.timer.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bravovex.timer.R;
import com.bravovex.timer.receivers.MainReceiver;
import com.bravovex.timer.services.AlarmService;
import com.bravovex.timer.services.TaskWatcherService;
import com.bravovex.timer.utils.Settings;

public class FragmentAlarm extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Tag for show(FragmentManager), also used by MainActivity to find an open alarm dialog.
     */
    private static final String CLASSNAME = FragmentAlarm.class.getName();

    /**
     * Acquired in onCreate without a timeout and released in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;

    private Settings mSettings;

    public static FragmentAlarm newInstance() {
        Bundle args = new Bundle();
        FragmentAlarm result = new FragmentAlarm();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps only the CPU awake; turning on the screen is left to the window
        // flags in onActivityCreated.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASSNAME);
        mWakeLock.acquire();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Non-cancelable with a null OK listener: the back key or an outside tap cannot dismiss
        // it, and OK simply dismisses, which leads to onDestroy and stops the alarm. The fragment
        // sets its own flag on the dialog over the builder's, so that flag is cleared as well.
        setCancelable(false);
        Dialog result = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.text_stop_alarm).setMessage(R.string.text_your_timer_finished).setCancelable(false)
                .setPositiveButton(android.R.string.ok, null).create();
        // While the dialog is shown, key events reach its window, so this listener gives it the
        // same volume handling as the activity.
        result.setOnKeyListener(this);
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSettings = Settings.getInstance(getActivity());
        // The alarm checker is stopped as soon as the dialog exists, since the alarm is already
        // showing.
        MainReceiver.stopAlarmChecker(getActivity());
        if (mSettings.isScreenAwake()) {
            // getDialog() is non-null here because DialogFragment creates the dialog before this
            // callback.
            Window window = getDialog().getWindow();
            int[] flags = new int[] { WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON };
            for (int flag : flags) {
                window.addFlags(flag);
            }
        }
    }

    @Override
    public void onDestroy() {
        Context context = getActivity();
        // If the fragment is already detached, the services are left running, but the wake lock
        // below is still released.
        if (context != null) {
            MainReceiver.stopAlarmChecker(context);
            TaskWatcherService.stop(context);
            AlarmService.stop(context);
        }
        // The lock is acquired once, and isHeld guards the single release so it runs only while
        // the lock is held.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    public FragmentAlarm show(FragmentManager manager) {
        // Uses the fixed class-name tag and returns this for chaining.
        show(manager, CLASSNAME);
        return this;
    }

    private AudioManager getAudioManager() {
        return (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Volume keys are consumed on both down and up, changing volume only on down; returning
        // false for other keys lets the dialog handle them normally.
        boolean result = true;
        final int action = event.getAction();
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (action == KeyEvent.ACTION_DOWN) {
                getAudioManager().adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
            }
            break;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (action == KeyEvent.ACTION_DOWN) {
                getAudioManager().adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
            }
            break;
            
        default:
            result = false;
            break;
            
        }
        return result;
    }
}
