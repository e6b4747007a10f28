/*
 * Base for the app's fragments. After the view is created it calls init(), which subclasses
 * supply. It also offers a findViewById over the fragment's view, a context cached at attach, and
 * helpers to push a fragment onto main_container and to read the fragment shown there.
 */
package com.gallanex.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.voiceeffect.changevoice.voiceconverter.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and never cleared, so getContext keeps returning it after detach.
     */
    private Context mContext = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs after the view exists, so findViewById works inside it.
        init();
    }

    protected <T extends View> T findViewById(int id) {
        // getView is null before onCreateView returns and after the view is destroyed; calling
        // this then throws.
        return getView().findViewById(id);
    }

    public abstract void init();

    @Override
    public void onClick(View v) {

    }

    @Nullable
    @Override
    public Context getContext() {
        if (mContext != null) {
            return mContext;
        } else {
            return super.getContext();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Call this function from another fragment to start a sub-fragment keeping the parent fragment in the back stack
     *
     * @param fragment fragment to start
     */
    public void addMainFragment(Fragment fragment) {
        // add rather than replace keeps the fragment underneath alive. The second pair of
        // animations plays when back pops this entry, which is named by the simple class name.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_right_enter, R.anim.slide_right_exit,
                        R.anim.slide_right_enter, R.anim.slide_right_exit)
                .add(R.id.main_container, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * @return the top visible fragment on the screen
     */
    public Fragment getMainFragment() {
        // Null when the fragment is not attached to an activity.
        return getActivity() != null
                ? getActivity().getSupportFragmentManager().findFragmentById(R.id.main_container)
                : null;
    }
}
