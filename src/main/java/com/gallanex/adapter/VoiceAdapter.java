/*
 * Binds the static VoiceEffectList.voiceList to item_voice rows. The constructor loads that list
 * and gives each item a colour level from its index, and applyItemStyle turns the level into a
 * background. Row 0 is special: its save button shows an equalizer icon, and its update badge
 * wiggles while the "update_custom" counter in preferences is below 3. Tapping row 0 or its save
 * button raises that counter and rebinds every row. Taps are passed to VoiceActionListener by
 * position. setPlaying and clearPlaying change only the items' playing flags, so views change on
 * the next bind.
 */
package com.gallanex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallanex.model.VoiceItem;
import com.gallanex.util.SharedPrefsProvider;
import com.gallanex.util.VoiceEffectList;
import com.voiceeffect.changevoice.voiceconverter.R;

public class VoiceAdapter extends RecyclerView.Adapter {
    /**
     * Counts how often row 0 was opened; the badge shows while this is below 3.
     */
    private static final String KEY_UPDATE_CUSTOM = "update_custom";

    private Context context;
    /**
     * Fetched again on each bind; the click handlers read whichever instance was stored last.
     */
    private SharedPreferences prefs;
    // Runs the badge wiggle; a bind of row 0 drops the wiggle of the one before.
    private final Handler handler = new Handler();

    /**
     * May be null; each click checks it before calling.
     */
    private VoiceActionListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((VoiceViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    /**
     * The list must be loaded before assignLevels, which walks it. The list is static, so all
     * adapters share it.
     */
    public VoiceAdapter(Context context) {
        this.context = context;
        VoiceEffectList.loadVoiceList(context);
        assignLevels();
    }

    public void setListener(VoiceActionListener listener) {
        this.listener = listener;
    }

    public interface VoiceActionListener {

        /**
         * isPlayButtonPress is true from the play button and false from a tap on the row.
         */
        void onSelectTypeVoiceListener(int position, boolean isPlayButtonPress);

        void onSaveTypeVoiceListener(int position);

    }

    public class VoiceViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        AppCompatImageView playButton;
        AppCompatImageView saveButton;
        AppCompatImageView updateBadge;
        AppCompatImageView backgroundView;
        AppCompatImageView voiceIcon;

        public VoiceViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvNameVoice);
            playButton = view.findViewById(R.id.ivPlay);
            saveButton = view.findViewById(R.id.ivSave);
            updateBadge = view.findViewById(R.id.ivUpdate);
            backgroundView = view.findViewById(R.id.bgVoiceChange);
            voiceIcon = view.findViewById(R.id.ivVoiceChange);
        }
    }

    public VoiceViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so the root's layout_ attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_voice, null, false);
        return new VoiceViewHolder(view);
    }

    public void bindHolder(VoiceViewHolder holder, final int position) {
        // position indexes the shared list directly and must be in range.
        final VoiceItem voiceItem = VoiceEffectList.voiceList.get(position);

        prefs = context.getSharedPreferences(
                SharedPrefsProvider.prefsName, Context.MODE_PRIVATE);
        // Dropping all pending callbacks first ends any earlier wiggle loop, so only one runs at a
        // time.
        if (holder.getAdapterPosition() == 0) {
            handler.removeCallbacksAndMessages(null);
            if (prefs.getInt(KEY_UPDATE_CUSTOM, 0) < 3) {
                holder.updateBadge.setVisibility(View.VISIBLE);
                // Wiggle the badge until the custom item has been opened a few times
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The tilt side depends on the parity of the current millisecond, not on
                        // strict alternation. The first tilt comes after 500 ms, then one every
                        // 250 ms while the row is on screen.
                        if (System.currentTimeMillis() % 2 == 0) {
                            holder.updateBadge.setRotation(5);
                        } else {
                            holder.updateBadge.setRotation(-5);
                        }
                        if (ViewCompat.isAttachedToWindow(holder.itemView)) {
                            handler.postDelayed(this, 250);
                        }
                    }
                }, 500);
            } else {
                holder.updateBadge.setVisibility(View.GONE);
            }
            // Recycled holders keep old images, so both branches set the save icon and badge
            // visibility every time.
            holder.saveButton.setImageResource(R.drawable.ic_equalizer);
        } else {
            holder.updateBadge.setVisibility(View.GONE);
            holder.saveButton.setImageResource(R.drawable.ic_save);
        }

        applyItemStyle(holder, voiceItem, position);
        holder.itemView.setOnClickListener(v -> {
            // position is the one captured at bind. For example, counter 2 becomes 3 here, and the
            // rebind then hides row 0's badge.
            if (position == 0) {
                int openCount = prefs.getInt(KEY_UPDATE_CUSTOM, 0) + 1;
                prefs.edit().putInt(KEY_UPDATE_CUSTOM, openCount).apply();
                notifyDataSetChanged();
            }
            if (listener != null) {
                listener.onSelectTypeVoiceListener(position, false);
            }
        });
        holder.playButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelectTypeVoiceListener(position, true);
            }
        });
        holder.saveButton.setOnClickListener(v -> {
            // Opening through the save button counts toward the same limit as tapping the row.
            if (position == 0) {
                int openCount = prefs.getInt(KEY_UPDATE_CUSTOM, 0) + 1;
                prefs.edit().putInt(KEY_UPDATE_CUSTOM, openCount).apply();
                notifyDataSetChanged();
            }
            if (listener != null) {
                listener.onSaveTypeVoiceListener(position);
            }
        });
    }

    /**
     * The level comes from the first of 5, 4, 3, 2 that divides the index, else 1. For example, 0
     * and 10 get 5, 4 and 8 get 4, 6 and 9 get 3, 2 gets 2, and 7 gets 1.
     */
    public void assignLevels() {
        if (VoiceEffectList.voiceList != null) {
            int N = VoiceEffectList.voiceList.size();
            VoiceItem item;
            for (int i = 0; i < N; i++) {
                item = VoiceEffectList.voiceList.get(i);
                if (i % 5 == 0) {
                    item.level = 5;
                } else if (i % 4 == 0) {
                    item.level = 4;
                } else if (i % 3 == 0) {
                    item.level = 3;
                } else if (i % 2 == 0) {
                    item.level = 2;
                } else {
                    item.level = 1;
                }
            }
        }
    }

    public void applyItemStyle(VoiceViewHolder holder, VoiceItem voiceItem, int position) {
        // Levels are only 1 to 5, so each modulo test here works as an equality: 5 blue, 4 green,
        // 3 pink, 2 purple, 1 violet.
        if (voiceItem.level % 5 == 0) {
            holder.backgroundView.setImageResource(R.drawable.bg_blue);
        } else if (voiceItem.level % 4 == 0) {
            holder.backgroundView.setImageResource(R.drawable.bg_green);
        } else if (voiceItem.level % 3 == 0) {
            holder.backgroundView.setImageResource(R.drawable.bg_pink);
        } else if (voiceItem.level % 2 == 0) {
            holder.backgroundView.setImageResource(R.drawable.bg_purple);
        } else {
            holder.backgroundView.setImageResource(R.drawable.bg_violet);
        }

        // Indexed by position, so voiceIconIds needs at least as many entries as the list.
        holder.voiceIcon.setImageResource(VoiceEffectList.voiceIconIds[position]);
        holder.nameText.setText(voiceItem.name);

        if (voiceItem.playing) {
            holder.playButton.setImageResource(R.drawable.ic_play_change);
        } else {
            holder.playButton.setImageResource(R.drawable.ic_pause_change);
        }
    }

    @Override
    public int getItemCount() {
        return VoiceEffectList.voiceList != null
                ? VoiceEffectList.voiceList.size() : 0;
    }

    /**
     * Marks only currentPos as playing. A position outside the list clears every flag. Views
     * change only after the caller rebinds.
     */
    public void setPlaying(int currentPos) {
        if (VoiceEffectList.voiceList != null) {
            int N = VoiceEffectList.voiceList.size();
            for (int i = 0; i < N; i++) {
                VoiceEffectList.voiceList.get(i).playing = i == currentPos;
            }
        }
    }

    public void clearPlaying() {
        if (VoiceEffectList.voiceList != null) {
            int N = VoiceEffectList.voiceList.size();
            for (int i = 0; i < N; i++) {
                VoiceEffectList.voiceList.get(i).playing = false;
            }
        }
    }

}
