/*
 * Stand-in for the Android support library's Fragment: holds its activity, arguments and tag;
 * FragmentTransaction puts the view from onCreateView into the container.
 */
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    FragmentActivity mActivity;
    String mTag;
    int mContainerId;
    boolean mDetached;
    /** The view last returned by onCreateView. */
    View mView;

    private Bundle mArguments;
    private boolean mRetainInstance;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final String getTag() {
        return mTag;
    }

    /**
     * Only stored; the library keeps such a fragment across recreation.
     */
    public void setRetainInstance(boolean retain) {
        mRetainInstance = retain;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
