/*
 * Stand-in for the v7 support library's ActionBarActivity, which no registry serves: a small
 * working replacement on support-v4's FragmentActivity whose action bar is the platform's.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    public ActionBar getSupportActionBar() {
        if (mSupportActionBar == null) {
            // Never null, unlike the library.
            mSupportActionBar = new ActionBar(getActionBar());
        }
        return mSupportActionBar;
    }
}
