/*
 * Stand-in for the Android support library's FragmentTransaction: records add/attach/detach and,
 * like the real one, runs them later in a post to the main looper.
 */
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private final FragmentManager mManager;
    private final List<Runnable> mOps = new ArrayList<Runnable>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(final int containerId, final Fragment fragment, final String tag) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.putFragment(tag, fragment);
                fragment.mActivity = mManager.mActivity;
                fragment.mTag = tag;
                fragment.mContainerId = containerId;
                if (!fragment.mDetached) {
                    show(fragment);
                }
            }
        });
        return this;
    }

    public FragmentTransaction attach(final Fragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                fragment.mDetached = false;
                show(fragment);
            }
        });
        return this;
    }

    public FragmentTransaction detach(final Fragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                fragment.mDetached = true;
                // Only the view is taken out of its parent here; the support library's detach also
                // destroys the view through onDestroyView, which this stub never calls.
                removeFromParent(fragment.mView);
            }
        });
        return this;
    }

    /** Runs the recorded steps in a post to the main looper; no back stack, so it returns -1. */
    public int commitAllowingStateLoss() {
        final List<Runnable> ops = new ArrayList<Runnable>(mOps);
        mOps.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Runnable op : ops) {
                    op.run();
                }
            }
        });
        return -1;
    }

    /** Puts the fragment's view into its container, creating it unless it is already there. */
    private void show(Fragment fragment) {
        FragmentActivity activity = fragment.mActivity;
        if (activity == null) {
            return;
        }
        View found = activity.findViewById(fragment.mContainerId);
        if (!(found instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x"
                    + Integer.toHexString(fragment.mContainerId) + " for fragment " + fragment);
        }
        ViewGroup container = (ViewGroup) found;
        if (fragment.mView != null && fragment.mView.getParent() == container) {
            return;
        }
        // The support library runs onAttach, onCreate and the later lifecycle callbacks around
        // this call; this stub calls only onCreateView, and always with a null saved state.
        View view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        fragment.mView = view;
        if (view != null) {
            removeFromParent(view);
            container.addView(view);
        }
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
