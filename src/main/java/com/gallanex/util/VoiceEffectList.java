/*
 * Builds the shared list of voice effects from the voice_arrays string resource, one VoiceItem per
 * name, alongside a table of icon drawables. loadVoiceList must run before voiceList, voiceNames
 * or voiceIconIds are read, since they stay null until then.
 */
package com.gallanex.util;

import android.content.Context;

import com.gallanex.model.VoiceItem;
import com.voiceeffect.changevoice.voiceconverter.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceEffectList {
    public static String[] voiceNames;
    public static int[] voiceIconIds;
    public static List<VoiceItem> voiceList;

    public static void loadVoiceList(Context context) {
        // Holds 26 icon ids; names come separately from voice_arrays, so pairing the two by index
        // depends on both keeping the same order.
        voiceIconIds = new int[]{
                R.drawable.ic_change_normal,
                R.drawable.ic_change_robot,
                R.drawable.ic_change_chipmunk,
                R.drawable.ic_change_child,
                R.drawable.ic_change_oldman,
                R.drawable.ic_change_martian,
                R.drawable.ic_change_chorus,
                R.drawable.ic_change_bee,
                R.drawable.ic_change_foreigner,
                R.drawable.ic_change_nervous,
                R.drawable.ic_change_drunk,
                R.drawable.ic_change_valley,
                R.drawable.ic_change_church,
                R.drawable.ic_change_telephone,
                R.drawable.ic_change_underwater,
                R.drawable.ic_change_twisted_tongue,
                R.drawable.ic_change_duck,
                R.drawable.ic_change_creepy_movie,
                R.drawable.ic_change_devil,
                R.drawable.ic_change_big_robot,
                R.drawable.ic_change_small_robot,
                R.drawable.ic_change_alien,
                R.drawable.ic_change_giant,
                R.drawable.ic_change_fan,
                R.drawable.ic_change_big__alien,
                R.drawable.ic_change_hoarse
        };

        // Clearing instead of replacing means repeated calls don't duplicate entries, and holders
        // of the list see the reload.
        if (voiceList == null) {
            voiceList = new ArrayList<>();
        } else {
            voiceList.clear();
        }
        voiceNames = context.getResources().getStringArray(R.array.voice_arrays);
        int size = voiceNames.length;
        for (int i = 0; i < size; i++) {
            VoiceItem voiceItem = new VoiceItem(voiceNames[i]);
            voiceList.add(voiceItem);
        }
    }


}
