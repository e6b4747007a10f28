/*
 * Checks a launch with permissions granted: both static audio lists exist, the home tab bar has
 * three tabs with index 1 selected, and the title shows the voice changer string.
 */
package com.gallanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.gallanex.util.AudioLibrary;
import com.gallanex.util.AudioLibrary2;
import com.voiceeffect.changevoice.voiceconverter.R;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void grantedStartShowsHomeOnTheRecordTab() {
        MainActivity activity = Device.launch().get();

        // Both lists must be non-null right after launch, even though no audio was added.
        assertNotNull(AudioLibrary2.audioItems);
        assertNotNull(AudioLibrary.audioItems);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertTrue(tabs.getTabAt(1).isSelected());
        assertEquals(activity.getString(R.string.voice_changer),
                ((TextView) activity.findViewById(R.id.tvTitleHome)).getText().toString());
    }
}
