/*
 * Drawer panel of alarm and display options, each written to Settings: switches for vibration and
 * keep-screen-on, plus rows that open a ringtone picker, an alarm duration list and a background
 * color list. Switch states are loaded in onActivityCreated before their listener is attached. The
 * ringtone comes back through onActivityResult, and a color choice also notifies the optional
 * OnEventListener.
 */
package com.bravovex.timer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.bravovex.timer.R;
import com.bravovex.timer.utils.Settings;

public class FragmentNavigationDrawer extends Fragment {
    private static final String CLASSNAME = FragmentNavigationDrawer.class.getName();

    /**
     * Matched in onActivityResult to recognize the ringtone picker's result.
     */
    private static final int REQ_PICK_ALARM_RINGTONE = 0;

    private CompoundButton mSwitchScreenAwake;
    private CompoundButton mSwitchVibration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mSwitchScreenAwake = (CompoundButton) rootView.findViewById(R.id.switch_screen_awake);
        mSwitchVibration = (CompoundButton) rootView.findViewById(R.id.switch_vibration);

        rootView.findViewById(R.id.text_alarm_duration).setOnClickListener(
                mButtonAlarmDurationOnClickListener);
        rootView.findViewById(R.id.text_alarm_sound).setOnClickListener(
                mButtonAlarmSoundOnClickListener);
        rootView.findViewById(R.id.text_background_color).setOnClickListener(
                mButtonBackgroundColorOnClickListener);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSettings = Settings.getInstance(getActivity());

        mSwitchVibration.setChecked(mSettings.isAlarmVibration());
        mSwitchScreenAwake.setChecked(mSettings.isScreenAwake());

        // Attached after setChecked so the loaded values are not written back to Settings and the
        // window flag is not toggled on load.
        mSwitchVibration.setOnCheckedChangeListener(mSwitchesOnCheckedChangeListener);
        mSwitchScreenAwake.setOnCheckedChangeListener(mSwitchesOnCheckedChangeListener);
    }

    private Settings mSettings;

    /**
     * Opens the system alarm ringtone picker with the current sound preselected.
     */
    private final View.OnClickListener mButtonAlarmSoundOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri currentAlarmSound = mSettings.getAlarmSound();
            // With no stored sound, the default alarm sound is preselected.
            if (currentAlarmSound == null) {
                currentAlarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }

            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));

            // The "silent" marker stored by onActivityResult is passed as a null existing URI, so
            // the picker shows silence as the current choice.
            if (currentAlarmSound.getEncodedPath().equals("silent")) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentAlarmSound);
            }

            startActivityForResult(intent, REQ_PICK_ALARM_RINGTONE);
        }
    };

    private final View.OnClickListener mButtonAlarmDurationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long currentDuration = mSettings.getAlarmDuration();
            final int[] durations = getResources().getIntArray(R.array.alarm_durations_in_seconds);
            int currentIndex = 0; // default value
            // Durations are in seconds and the setting is in ms; for example, 30 matches a stored
            // 30000. With no match, the first item is preselected.
            for (int i = 0; i < durations.length; i++) {
                if (durations[i] * 1000L == currentDuration) {
                    currentIndex = i;
                    break;
                }
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setIcon(R.drawable.ic_launcher);
            dialogBuilder.setTitle(R.string.text_choose_alarm_duration);
            // The label array and the duration array pair by index, so the chosen position selects
            // both.
            final ArrayAdapter<String> adapterItems = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.select_dialog_singlechoice,
                    getResources().getStringArray(R.array.alarm_durations));
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            dialogBuilder.setSingleChoiceItems(adapterItems, currentIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stored in ms.
                            mSettings.setAlarmDuration(durations[which] * 1000L);

                            Toast.makeText(
                                    getActivity(),
                                    getString(R.string.ptext_you_chose_s,
                                            adapterItems.getItem(which)), Toast.LENGTH_LONG)
                                    .show();
                            dialog.dismiss();
                        }
                    });

            dialogBuilder.show();
        }
    };

    private final View.OnClickListener mButtonBackgroundColorOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentColor = mSettings.getBackgroundColor();
            final int[] colorsCodes = getResources()
                    .getIntArray(R.array.background_colors_codes);
            int currentIndex = 0; // default value
            // Exact int match against the color codes. With no match, the first item is
            // preselected; labels pair with codes by index.
            for (int i = 0; i < colorsCodes.length; i++) {
                if (colorsCodes[i] == currentColor) {
                    currentIndex = i;
                    break;
                }
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setIcon(R.drawable.ic_launcher);
            dialogBuilder.setTitle(R.string.text_choose_bg_color);
            final ArrayAdapter<String> adapterItems = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.select_dialog_singlechoice,
                    getResources().getStringArray(R.array.background_colors));
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            dialogBuilder.setSingleChoiceItems(adapterItems, currentIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSettings.setBackgroundColor(colorsCodes[which]);
                            dialog.dismiss();
                            // The listener is optional, so it is checked for null before being
                            // called.
                            if (getEventListener() != null) {
                                getEventListener().onCommandClicked();
                            }
                        }
                    });

            dialogBuilder.show();
        }
    };

    private final CompoundButton.OnCheckedChangeListener mSwitchesOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // One listener serves both switches and tells them apart by view id.
            switch (buttonView.getId()) {
                case R.id.switch_vibration:
                    mSettings.setAlarmVibration(isChecked);

                    break;

                case R.id.switch_screen_awake:
                    mSettings.setScreenAwake(isChecked);

                    // Besides saving the choice, the keep-screen-on flag is applied to the hosting
                    // window right away.
                    if (isChecked) {
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_PICK_ALARM_RINGTONE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Uri ringtoneUri = data
                                .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                        // A null picked URI means silence was chosen, so the "silent" marker is
                        // stored for the sound click handler to recognize. A cancel leaves the
                        // stored sound unchanged.
                        if (ringtoneUri == null) {
                            mSettings.setAlarmSound(Uri.parse("silent"));
                        } else {
                            mSettings.setAlarmSound(ringtoneUri);
                        }

                        break;

                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
        }
    }

    private OnEventListener mEventListener;

    /**
     * Returns this so it can be chained after construction.
     */
    public FragmentNavigationDrawer setEventListener(OnEventListener listener) {
        this.mEventListener = listener;
        return this;
    }

    public OnEventListener getEventListener() {
        return mEventListener;
    }

    /**
     * Called after a background color has been picked and saved.
     */
    public interface OnEventListener {
        public void onCommandClicked();
    }

}
