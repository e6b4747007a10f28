/*
 * Supplies the three tabs of a view pager: saved audios, recording and folder listing. getItem
 * builds a new fragment on each call, and the icon arrays are indexed by the same tab constants.
 */
package com.gallanex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gallanex.custom.AudioListFragment;
import com.gallanex.custom.RecordFragment;
import com.gallanex.custom.SaveAudioFragment;
import com.voiceeffect.changevoice.voiceconverter.R;

public class MainPagerAdapter extends FragmentPagerAdapter {
    public static final int TAB_SAVED = 0;
    public static final int TAB_RECORD = 1;
    public static final int TAB_FOLDER = 2;
    public static final int TAB_EXTRA = 3;

    /**
     * One icon per tab in TAB_ order. Both icon arrays must keep getCount entries.
     */
    public static final int[] TAB_ICONS = {
            R.drawable.ic_saved_audios,
            R.drawable.ic_record,
            R.drawable.ic_open_folder
    };
    public static final int[] TAB_PRESSED_ICONS = {
            R.drawable.ic_saved_audios_press,
            R.drawable.ic_record_press,
            R.drawable.ic_open_folder_press
    };

    /**
     * Holds the fragment built last; getItem returns it for any position it has no case for.
     */
    private Fragment currentFragment = null;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case TAB_SAVED:
                currentFragment = SaveAudioFragment.newInstance();
                break;
            case TAB_RECORD:
                currentFragment = RecordFragment.newInstance();
                break;
            case TAB_FOLDER:
                currentFragment = AudioListFragment.newInstance();
                break;
            default:
                // An unknown position returns the previously built fragment, or null if none has
                // been built yet.
                break;
        }
        return currentFragment;
    }

    @Override
    public int getCount() {
        // Fixed at 3 to match the icon arrays and the three switch cases.
        return 3;
    }
}
