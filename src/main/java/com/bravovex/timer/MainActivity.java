/*
 * Runs the timer's one screen: a navigation drawer tied to the action bar through
 * ActionBarDrawerToggle, a main fragment in the container, and an alarm dialog fragment shown once
 * the stored end time has passed. Alarm launches carry the elapsed-realtime moment their intent
 * was built. If that moment is under five seconds old and the end time has passed, the alarm is
 * shown; a stale or plain launch instead counts a use and may offer a rating dialog. While paused,
 * alarm display is deferred through mShowAlarm and replayed by onResume. Volume keys adjust the
 * alarm stream.
 */
package com.bravovex.timer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bravovex.timer.fragments.FragmentAlarm;
import com.bravovex.timer.fragments.FragmentMain;
import com.bravovex.timer.fragments.FragmentNavigationDrawer;
import com.bravovex.timer.utils.Settings;

/**
 * <p>
 * ActionBarActivity <-- FragmentActivity <-- Activity
 */
public class MainActivity extends ActionBarActivity {

    // Time range to consider that service run-time is still valid
    private static final long RUN_TIME_SAFE_PERIOD = 5000; // 5 sec

    /**
     * Prefix for the action and extra names so they cannot clash with keys from other classes.
     */
    private static final String CLASSNAME = MainActivity.class.getName();

    /**
     * Action that onCreate and onNewIntent treat as a request to show the alarm, subject to the
     * freshness check.
     */
    public static final String ACTION_SHOW_ALARM = CLASSNAME + ".show_alarm";

    /**
     * Holds SystemClock.elapsedRealtime() from when the intent was built; it is compared against
     * RUN_TIME_SAFE_PERIOD.
     */
    private static final String EXTRA_RUN_TIME = CLASSNAME + ".run_time";

    private DrawerLayout mDrawerLayout;

    private View mFragmentNavigationDrawerContainerView;

    private ActionBarDrawerToggle mDrawerToggle;

    private FragmentNavigationDrawer mFragmentNavigationDrawer;

    private Settings mSettings;

    /**
     * Set by showAlarm while the activity is paused; onResume calls showAlarm again as long as it
     * is true.
     */
    private boolean mShowAlarm = false;

    /**
     * True from onPause until onResume, so showAlarm avoids committing fragment transactions while
     * the activity is not resumed.
     */
    private boolean mInBackground = false;

    /**
     * Closes the drawer after any command in the drawer fragment is clicked.
     */
    private final FragmentNavigationDrawer.OnEventListener mFragmentNavigationDrawerEventListener = new FragmentNavigationDrawer.OnEventListener() {
        @Override
        public void onCommandClicked() {
            mDrawerLayout.closeDrawer(mFragmentNavigationDrawerContainerView);
        }
    };

    /**
     * The timestamp uses elapsedRealtime, so wall-clock changes cannot move it. An intent built at
     * 100000 ms stays fresh until 105000 ms. With FLAG_ACTIVITY_CLEAR_TOP, activities above an
     * existing instance are cleared, and the intent reaches onCreate or onNewIntent, which both
     * apply the check.
     */
    public static Intent newIntentToStartAndShowAlarm(Context context) {
        return new Intent(ACTION_SHOW_ALARM, null, context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(EXTRA_RUN_TIME, SystemClock.elapsedRealtime());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Settings is loaded first because the drawer callbacks and the alarm and rating checks
        // below all read it.
        mSettings = Settings.getInstance(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mFragmentNavigationDrawerContainerView = findViewById(R.id.navigation_drawer);
        mFragmentNavigationDrawer = (FragmentNavigationDrawer) getSupportFragmentManager().findFragmentById(
                R.id.navigation_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The subclass invalidates the options menu on every open and close, so
        // onCreateOptionsMenu runs again and can switch the action bar to its drawer-open form.
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
        mDrawerLayout, /* DrawerLayout object */
        R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
        R.string.text_navigation_drawer_open, /* "open drawer" description for accessibility */
        R.string.text_navigation_drawer_close /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // The first open by the user marks the drawer as learned, so onCreate stops
                // opening it automatically.
                if (!mSettings.isUserLearnedDrawer()) {
                    mSettings.setUserLearnedDrawer(true);
                }

                supportInvalidateOptionsMenu();
            }
        };

        // Until that flag is set, the drawer is opened on every creation to show it to the user.
        if (!mSettings.isUserLearnedDrawer()) {
            mDrawerLayout.openDrawer(mFragmentNavigationDrawerContainerView);
        }

        // Posted, not called directly, so it runs after onCreate returns and any saved drawer
        // state is restored, and the toggle icon matches that state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mFragmentNavigationDrawer.setEventListener(mFragmentNavigationDrawerEventListener);

        // Only add the main fragment on first creation
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the existing fragment, and adding
            // another would stack a duplicate in the container.
            getSupportFragmentManager().beginTransaction().add(R.id.container, FragmentMain.newInstance()).commit();
        }

        // A launch counts as ordinary if the action differs or the stamp is stale. Built at 100000
        // ms and created at 103000 ms, 105000 is not below 103000, so the alarm branch is taken;
        // at 107000 ms it falls back to the rating check. A missing extra reads as 0 and is stale.
        // A fresh alarm intent whose end time has not passed does neither.
        if (!ACTION_SHOW_ALARM.equals(getIntent().getAction())
                || getIntent().getLongExtra(EXTRA_RUN_TIME, 0) + RUN_TIME_SAFE_PERIOD < SystemClock.elapsedRealtime()) {
            checkToRateApp();
        } else if (isTimeForAlarm()) {
            showAlarm();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Same freshness window as onCreate, but a stale or non-alarm intent does nothing here and
        // triggers no rating check.
        if (ACTION_SHOW_ALARM.equals(intent.getAction())
                && intent.getLongExtra(EXTRA_RUN_TIME, 0) + RUN_TIME_SAFE_PERIOD >= SystemClock.elapsedRealtime()
                && isTimeForAlarm()) {
            showAlarm();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass the configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide app-wide options by showing the global context actionbar
        if (mDrawerLayout.isDrawerOpen(mFragmentNavigationDrawerContainerView)) {
            showGlobalContextActionBar();
        }
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true so the share action reports itself handled; only unknown items fall
        // through to the superclass.
        boolean result = true;
        // Pass the event to ActionBarDrawerToggle, if it returns true, then it has handled the app icon touch event
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
            case R.id.action_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                
                // The shared text is a store link built from this app's package name.
                String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
                // Subject is the app name followed by the lowercased "app" string.
                intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s %s", getString(R.string.app_name), getString(R.string.app).toLowerCase()));
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // A chooser is always shown, so the user picks the target app on each share.
                startActivity(Intent.createChooser(intent, getString(R.string.text_share_via)));
                
                break;
                
            default:
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the replay so that showAlarm takes its foreground branch and commits
        // immediately.
        mInBackground = false;
        if (mShowAlarm) {
            showAlarm();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInBackground = true;
    }

    private void checkToRateApp() {
        // The use is counted on every ordinary launch, even when no prompt follows.
        mSettings.incUserUseTime();

        // User clicked to not remind to rate app
        // OR
        // Not time to remind to rate app
        // OR
        // App was used fewer than 4 times
        if (!mSettings.isUserRemindToRateApp()
                || mSettings.getUserLastTimeRemindToRateApp() + Settings.TIME_PERIOD_REMIND_USER_TO_RATE_APP >= System
                        .currentTimeMillis() || mSettings.getUserUseTime() < Settings.TIME_USE_REMIND_USER_TO_RATE_APP) {
            return;
        }

        // Stamped before the dialog shows, so dismissing it without a button still waits a full
        // reminder period before the next prompt.
        mSettings.setUserLastTimeRemindToRateApp(System.currentTimeMillis());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_rate_us);
        builder.setMessage(getString(R.string.ptext_rate_app, getString(R.string.app_name)));

        builder.setNegativeButton(R.string.text_no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining turns reminders off for good; only the rate button does the same.
                mSettings.setUserRemindToRateApp(false);
            }
        });

        builder.setNeutralButton(R.string.text_remind_me_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resetting the count means a later prompt needs the threshold number of uses
                // again as well as the period since the stamp above.
                mSettings.resetUserUseTime();
            }
        });

        builder.setPositiveButton(R.string.text_rate_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reminders are turned off before launching the store, so they stay off even if no
                // app can open the link.
                mSettings.setUserRemindToRateApp(false);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed app handles the market URI.
                    Toast.makeText(MainActivity.this, R.string.msg_install_google_play_store_to_rate_app,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.show();
    }

    /**
     * Used only while the drawer is open, so the bar shows the app name in standard navigation
     * mode.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private void showAlarm() {
        // The stored alarm times are cleared on every call, including when a dialog is already
        // shown or display is deferred.
        mSettings.setAlarmEndTime(0);
        mSettings.setAlarmStartTime(0);
        mSettings.setAlarmTotalTime(0);
        // Looked up by the class-name tag that FragmentAlarm.show uses, so a second alarm dialog
        // is never stacked on the first.
        Fragment fragmentAlarm = getSupportFragmentManager().findFragmentByTag(FragmentAlarm.class.getName());
        // If no already opened alarm dialog
        if (fragmentAlarm == null) {
            // If activity is in background
            if (mInBackground) {
                // Postpone the showing of alert dialog until onResume()
                mShowAlarm = true;
            } else {
                mShowAlarm = false;
                // Replacing fragments needed to remove (reset) the fragment's layout(s)
                getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentMain.newInstance())
                        .commit();
                FragmentAlarm.newInstance().show(getSupportFragmentManager());
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        // Both down and up volume events are consumed (result stays true), but only the down event
        // changes the alarm stream. This keeps the default handler from changing another stream.
        boolean result = true;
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
            result = super.dispatchKeyEvent(event);
            break;

        }

        return result;
    }

    private AudioManager getAudioManager() {
        return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Checks if time out
     */
    private boolean isTimeForAlarm() {
        long endTime = mSettings.getAlarmEndTime();
        long now = System.currentTimeMillis();
        // Any end time at or before now counts as due. With an end of 1000 and now 1500, the
        // result is -500, which is true; a cleared end of 0 is always due.
        long millisToFinish = endTime - now;
        return millisToFinish <= 0;
    }

}
