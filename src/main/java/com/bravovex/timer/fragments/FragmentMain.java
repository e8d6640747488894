/*
 * Shows a countdown as hours, minutes and seconds, lets the user edit it, and starts, pauses,
 * resumes or resets it through a shared Settings object that stores the total, start and end
 * times. The arrow controls change a local total by one hour, minute or second per tap, and repeat
 * every 50 ms while held after a long press. Start/pause writes the times to Settings.
 * checkToStartOrStopTicker then reads them back to run or stop the inner Ticker, which redraws the
 * remaining time every 200 ms, and MainReceiver is asked to check its alarm. mSettings is assigned
 * in onActivityCreated, and the button and lifecycle handlers that follow read it.
 */
package com.bravovex.timer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravovex.timer.R;
import com.bravovex.timer.receivers.MainReceiver;
import com.bravovex.timer.utils.Ads;
import com.bravovex.timer.utils.Settings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class FragmentMain extends Fragment {
    /**
     * The six arrow views. Each one gets the same three listeners, and each is disabled whenever a
     * nonzero total is stored.
     */
    private static final int[] TIME_CONTROL_IDS = {
            R.id.image_hour_down, R.id.image_hour_up,
            R.id.image_minute_down, R.id.image_minute_up,
            R.id.image_sec_down, R.id.image_sec_up
    };

    /**
     * Runs the repeating long-press steps. The Ticker posts to its own separate handler.
     */
    private final Handler mHandler = new Handler();

    /**
     * Duration in ms being edited, or the remaining time after a pause. updateTimeFrame keeps it
     * within 0 to 86399999.
     */
    private long mAlarmTotalTime = 0;

    private TextView mTextHours, mTextMinutes, mTextSeconds;
    private Button mButtonStartPause;
    private Button mButtonReset;

    private Settings mSettings;
    private AdView mAdView;
    private ViewGroup mAdViewContainer;
    private InterstitialAd mInterstitialAd;

    public static FragmentMain newInstance() {
        Bundle args = new Bundle();
        FragmentMain result = new FragmentMain();
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        mTextHours = (TextView) rootView.findViewById(R.id.text_hours);
        mTextMinutes = (TextView) rootView.findViewById(R.id.text_minutes);
        mTextSeconds = (TextView) rootView.findViewById(R.id.text_seconds);

        mButtonStartPause = (Button) rootView.findViewById(R.id.button_start_pause);
        mButtonReset = (Button) rootView.findViewById(R.id.button_reset);

        // Every id must exist in the inflated layout, because a null from findViewById would throw
        // on the listener calls.
        for (int id : TIME_CONTROL_IDS) {
            View timeControl = rootView.findViewById(id);
            timeControl.setOnClickListener(mTimeControlsOnClickListener);
            timeControl.setOnLongClickListener(mTimeControlsOnLongClickListener);
            timeControl.setOnTouchListener(mTimeControlsOnTouchListener);
        }

        mButtonReset.setOnClickListener(mButtonResetOnClickListener);
        mButtonStartPause.setOnClickListener(mButtonStartPauseOnClickListener);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSettings = Settings.getInstance(getActivity());
        mSettings.addOnSettingsChangeListener(mSettingsOnSettingsChangeListener);

        mAlarmTotalTime = mSettings.getAlarmTotalTime();

        getView().setBackgroundColor(mSettings.getBackgroundColor());
        displayTimeFrame();

        // Chooses the button label: a positive total with a positive end time means running
        // (Pause), a positive total with end time 0 means paused (Resume), and a zero total shows
        // Start.
        if (mAlarmTotalTime > 0) {
            if (mSettings.getAlarmEndTime() > 0) {
                mButtonStartPause.setText(R.string.pause);
            } else {
                mButtonStartPause.setText(R.string.resume);
            }
        } else {
            mButtonStartPause.setText(R.string.start);
        }

        // When ads are unsupported, mAdView and mInterstitialAd stay null, and the null checks in
        // onResume, onPause, onDestroy and displayInterstitial depend on that.
        if (Ads.AdMob.isSupported()) {
            AdRequest adRequest = Ads.AdMob.newAdRequest();

            mAdView = new AdView(getActivity());
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
            mAdViewContainer = (ViewGroup) getView().findViewById(R.id.ad_view_container);
            mAdViewContainer.addView(mAdView);
            mAdView.loadAd(adRequest);

            // Create and load the interstitial ad.
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
            mInterstitialAd.loadAd(adRequest);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the stored times on every resume so the Ticker and the arrows' enabled state
        // follow Settings.
        checkToStartOrStopTicker();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stopping the Ticker removes its pending redraws. Removing the listener stops Settings
        // from calling into this destroyed fragment.
        if (mTicker != null) {
            mTicker.stop();
        }
        mSettings.removeOnSettingsChangeListener(mSettingsOnSettingsChangeListener);
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Arrows are enabled only when the stored total is exactly 0, so a running or paused countdown
     * cannot be edited.
     */
    private void checkToStartOrStopTicker() {
        long alarmEndTime = mSettings.getAlarmEndTime();
        long alarmTotalTime = mSettings.getAlarmTotalTime();

        // A positive end time means the countdown is running. The existing Ticker is reused and
        // restarted with the stored end time, which a new start may have moved.
        if (alarmEndTime > 0) {
            if (mTicker == null) {
                mTicker = new Ticker(alarmEndTime);
                mTicker.start();
            } else {
                // The end time is replaced before start(). start() posts nothing if an update is
                // already pending, so a running loop uses the new end time on its next tick.
                mTicker.endTime = alarmEndTime;
                mTicker.start();
            }
        } else {
            // Not running, so the Ticker is stopped and dropped, and a later start builds a new
            // one.
            if (mTicker != null) {
                mTicker.stop();
                mTicker = null;
            }
        }

        View contentView = getView();
        if (contentView != null) {
            for (int id : TIME_CONTROL_IDS) {
                contentView.findViewById(id).setEnabled(alarmTotalTime == 0);
            }
        }
    }

    private final Settings.OnSettingsChangeListener mSettingsOnSettingsChangeListener = new Settings.OnSettingsChangeListener() {
        @Override
        public void onSettingsChanged(Settings settings, String... keys) {
            // Only the background color key is handled; the loop breaks once it has been applied.
            // The null view check covers changes that arrive while no view exists.
            for (String key : keys) {
                if (Settings.PKEY_UI_BACKGROUND_COLOR.equals(key)) {
                    View rootView = getView();
                    if (rootView != null) {
                        rootView.setBackgroundColor(mSettings.getBackgroundColor());
                    }
                } else {
                    // do nothing
                    continue;
                }
                break;
            }
        }
    };

    /**
     * Redraws endTime minus the current time on its own handler until the display reaches
     * 00:00:00.
     */
    private class Ticker {
        private static final int MSG_UPDATE = 0;
        private static final long PERIOD = 200;

        private long endTime;

        private final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE:
                        // Example: 3723500 ms left gives hours 1 with 123500 remaining, then
                        // minutes 2 with 3500 remaining, then seconds 3, shown as 01:02:03. max(0,
                        // ...) shows zeros once the end time has passed.
                        long timeFrame = Math.max(0, endTime - System.currentTimeMillis());
                        int hours = (int) (timeFrame / 3600000L);
                        mTextHours.setText(String.format("%02d", hours));
                        timeFrame -= hours * 3600000L;

                        int minutes = (int) (timeFrame / 60000L);
                        mTextMinutes.setText(String.format("%02d", minutes));
                        timeFrame -= minutes * 60000L;

                        int seconds = (int) (timeFrame / 1000L);
                        mTextSeconds.setText(String.format("%02d", seconds));

                        // Seconds are truncated, so 800 ms left already shows 00:00:00 and ends
                        // the loop up to a second before endTime.
                        if (hours > 0 || minutes > 0 || seconds > 0) {
                            handler.sendEmptyMessageDelayed(MSG_UPDATE, PERIOD);
                        } else {
                            handler.removeMessages(MSG_UPDATE);
                        }

                        break;
                }
            }
        };

        public Ticker(long endTime) {
            this.endTime = endTime;
        }

        public void start() {
            // Without this check, repeated start() calls would run parallel loops and redraw more
            // often than every 200 ms.
            if (!handler.hasMessages(MSG_UPDATE)) {
                handler.sendEmptyMessage(MSG_UPDATE);
            }
        }

        public void stop() {
            handler.removeMessages(MSG_UPDATE);
            endTime = 0;
        }
    }

    private Ticker mTicker;

    private final View.OnClickListener mTimeControlsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateTimeFrame(v.getId());
            displayTimeFrame();
        }
    };

    /**
     * Id of the arrow under a long press, or 0 when none. Resource ids are positive, so
     * mTimeUpdater tests for a value greater than 0.
     */
    private int mTimeControlIdBeingPressed = 0;

    private final View.OnLongClickListener mTimeControlsOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            mTimeControlIdBeingPressed = v.getId();
            mHandler.post(mTimeUpdater);
            // Returning false leaves the long press unconsumed, so the click listener also fires
            // on release and adds one more step.
            return false;
        }
    };

    /**
     * Steps every 50 ms until the touch listener resets the id to 0 and the next run declines to
     * repost.
     */
    private final Runnable mTimeUpdater = new Runnable() {
        private static final long PERIOD = 50;

        @Override
        public void run() {
            if (mTimeControlIdBeingPressed > 0) {
                updateTimeFrame(mTimeControlIdBeingPressed);
                displayTimeFrame();
                mHandler.postDelayed(this, PERIOD);
            }
        }
    };

    private final View.OnTouchListener mTimeControlsOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mTimeControlIdBeingPressed = 0;
            }
            // Returning false lets the view's own click and long-click detection keep working.
            return false;
        }
    };

    /**
     * Applies one step, then wraps within a day. Example: 00:00:00 with hour down gives -3600000,
     * plus 86400000 = 82800000, shown as 23:00:00. 23:59:59 with second up reaches 86400000 and
     * becomes 0. An unknown id changes nothing.
     */
    private void updateTimeFrame(int resId) {
        switch (resId) {
            case R.id.image_hour_up:
                mAlarmTotalTime += 3600000L;
                break;

            case R.id.image_hour_down:
                mAlarmTotalTime -= 3600000L;
                break;

            case R.id.image_minute_up:
                mAlarmTotalTime += 60000L;
                break;

            case R.id.image_minute_down:
                mAlarmTotalTime -= 60000L;
                break;

            case R.id.image_sec_up:
                mAlarmTotalTime += 1000L;
                break;

            case R.id.image_sec_down:
                mAlarmTotalTime -= 1000L;
                break;
        }
        // Wrap around within a single day
        if (mAlarmTotalTime < 0) {
            mAlarmTotalTime += 86400000L;
        } else if (mAlarmTotalTime >= 86400000L) {
            mAlarmTotalTime -= 86400000L;
        }
    }

    /**
     * Same split as the Ticker, but applied to mAlarmTotalTime; the wrap keeps hours at 23 or
     * less.
     */
    private void displayTimeFrame() {
        long timeFrame = mAlarmTotalTime;
        int hours = (int) (timeFrame / 3600000L);
        mTextHours.setText(String.format("%02d", hours));
        timeFrame -= hours * 3600000L;

        int minutes = (int) (timeFrame / 60000L);
        mTextMinutes.setText(String.format("%02d", minutes));
        timeFrame -= minutes * 60000L;

        int seconds = (int) (timeFrame / 1000L);
        mTextSeconds.setText(String.format("%02d", seconds));
    }

    private final View.OnClickListener mButtonStartPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long alarmEndTime = mSettings.getAlarmEndTime();

            // A future end time means the countdown is running, so this branch pauses it. An end
            // time of 0 or one already passed starts or resumes from mAlarmTotalTime.
            if (alarmEndTime > System.currentTimeMillis()) {
                // Pause
                mAlarmTotalTime = alarmEndTime - System.currentTimeMillis();

                mSettings.setAlarmTotalTime(mAlarmTotalTime);
                mSettings.setAlarmEndTime(0);

                mSettings.setAlarmStartTime(0);

                mButtonStartPause.setText(R.string.resume);
            } else {
                // A zero total has nothing to run, so the method returns before Settings, the
                // Ticker, the receiver or the ad are touched.
                if (mAlarmTotalTime <= 0) {
                    return;
                }

                mSettings.setAlarmStartTime(System.currentTimeMillis());
                // Example: a start at time t with a total of 90000 ms stores an end time of t +
                // 90000.
                mSettings.setAlarmEndTime(mSettings.getAlarmStartTime() + mAlarmTotalTime);

                mSettings.setAlarmTotalTime(mAlarmTotalTime);

                mButtonStartPause.setText(R.string.pause);
            }

            // Settings is written first because both checks read the stored times. The
            // interstitial is posted so it runs after this click has been handled.
            checkToStartOrStopTicker();
            MainReceiver.checkToStartOrStopAlarmChecker(getActivity());
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    displayInterstitial(); // it should be after all logic
                }
            });
        }
    };

    private final View.OnClickListener mButtonResetOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the local total and the display are cleared here. Whether the Ticker stops and
            // the arrows re-enable depends on the times stored when checkToStartOrStopTicker reads
            // them.
            mAlarmTotalTime = 0;
            MainReceiver.stopAlarmChecker(getActivity());
            checkToStartOrStopTicker();

            displayTimeFrame();

            mButtonStartPause.setText(R.string.start);
        }
    };

    // Invoke displayInterstitial() when you are ready to display an interstitial.
    public void displayInterstitial() {
        // Does nothing when ads are unsupported or the interstitial has not finished loading.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

}
