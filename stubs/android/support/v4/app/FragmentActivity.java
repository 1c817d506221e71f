/*
 * Stand-in for the Android support library's FragmentActivity: a plain Activity that owns one
 * FragmentManager (created on first use); its fragments let go of it when it is destroyed.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(this);
        }
        return supportFragmentManager;
    }

    /** As the real one does, a destroyed activity's fragments no longer have it. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (supportFragmentManager != null) {
            // Unlike the library, fragments get no onDestroy.
            supportFragmentManager.releaseActivity();
        }
    }
}
