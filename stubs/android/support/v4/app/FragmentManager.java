/*
 * Stand-in for the Android support library's FragmentManager: one per FragmentActivity, keeps the
 * fragments added to it by tag.
 */
package android.support.v4.app;

import java.util.HashMap;
import java.util.Map;

public class FragmentManager {

    final FragmentActivity mActivity;
    private final Map<String, Fragment> mAdded = new HashMap<String, Fragment>();

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        return mAdded.get(tag);
    }

    void putFragment(String tag, Fragment fragment) {
        mAdded.put(tag, fragment);
    }

    void releaseActivity() {
        for (Fragment fragment : mAdded.values()) {
            fragment.mActivity = null;
        }
    }
}
