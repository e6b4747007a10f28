/*
 * Shows the static AudioLibrary2.audioItems list in a RecyclerView that mixes date section headers
 * with saved-audio rows, choosing each layout from the item's isHeader flag. A header row shows
 * its sectionDate only when AudioLibrary2 reports entries for that date. An item row shows a wave
 * bar when highlighted, animated only while the adapter's isPlaying flag is set; otherwise it
 * shows a number that skips the headers before it. Clicking a row's center sets isPlaying, selects
 * the row in AudioLibrary2, redraws the list and reports the position. A separate target asks the
 * listener for a bottom sheet.
 */
package com.gallanex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallanex.model.AudioItem3;
import com.gallanex.customview.WaveBar;
import com.gallanex.util.AudioLibrary2;
import com.voiceeffect.changevoice.voiceconverter.R;

public class SavedAudioAdapter extends RecyclerView.Adapter {


    private Context context;
    private SavedItemListener listener;
    /**
     * Drives the wave bar animation of the highlighted row. It is set true on a row click and can
     * be changed from outside through setPlaying.
     */
    private boolean isPlaying;

    public SavedAudioAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createSavedViewHolder returns a SavedViewHolder for both view
        // types.
        bindViewHolder((SavedViewHolder) holder, position);
    }

    /**
     * View type ids returned by getItemViewType and tested in createSavedViewHolder.
     */
    private static int TYPE_SECTION = 1;
    private static int TYPE_ITEM = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSavedViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Non-header items and a null list both map to TYPE_ITEM. With a null list getItemCount is
        // zero, so no position is asked for.
        return AudioLibrary2.audioItems != null && AudioLibrary2.audioItems.get(position).isHeader ? TYPE_SECTION : TYPE_ITEM;
    }

    public SavedViewHolder createSavedViewHolder(ViewGroup parent, int viewType) {
        SavedViewHolder holder;
        // Section holders only look up the title view, so their item fields stay null and must not
        // be bound as items.
        if (viewType == TYPE_SECTION) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_save_section, null, false);
            holder = new SavedViewHolder(v, true);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_save_audio, null, false);
            holder = new SavedViewHolder(v, false);
        }

        return holder;
    }

    public void bindViewHolder(SavedViewHolder holder, int position) {
        AudioItem3 audioItem = AudioLibrary2.audioItems.get(position);

        // A header's text is set only when AudioLibrary2 reports entries for its date; otherwise
        // the title view is left untouched.
        if (audioItem.isHeader && AudioLibrary2.hasEntryForDate(audioItem.sectionDate)) {
            holder.sectionTitle.setText(audioItem.sectionDate);
        } else if (!audioItem.isHeader) {
            bindAudioItem(holder, position);
        }
    }

    /**
     * Only stores the flag and does not redraw, so callers must notify the adapter for bound rows
     * to pick it up.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    private void bindAudioItem(SavedViewHolder holder, int position) {
        AudioItem3 audioItem = AudioLibrary2.audioItems.get(position);
        // The connector rules count header rows as positions too. If a header sits at position 0,
        // the first item at position 1 still shows its top connector.
        if (position == 0) {
            holder.topView.setVisibility(View.GONE);
            holder.bottomView.setVisibility(View.VISIBLE);
        } else if (position == AudioLibrary2.audioItems.size() - 1) {
            holder.topView.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.GONE);
        } else {
            holder.topView.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.VISIBLE);
        }

        // The wave bar animates only while isPlaying is true, so a paused highlight keeps a still
        // bar in place of the number.
        if (audioItem.highlighted) {

            if (isPlaying) {
                holder.waveBar.setPlaying(true);
            } else {
                holder.waveBar.setPlaying(false);
            }
            holder.waveBar.setVisibility(View.VISIBLE);
            holder.numberText.setVisibility(View.INVISIBLE);
        } else {
            holder.waveBar.setVisibility(View.INVISIBLE);
            holder.numberText.setVisibility(View.VISIBLE);
            // The number counts items only. At position 3 with two headers before it, the row
            // shows 3 + 1 - 2 = 2.
            int sectionsBeforeItem = AudioLibrary2.countSectionsBefore(position);
            holder.numberText.setText("" + (position + 1 - sectionsBeforeItem));
        }

        holder.nameText.setText(audioItem.title);
        holder.sizeText.setText(audioItem.sizeText);
        holder.timeText.setText(audioItem.durationText);


        // Both listeners capture the bind-time position and pass it to the listener unchanged.
        holder.showBottomSheetView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onShowBottomSheet(position);
            }
        });

        holder.centerView.setOnClickListener(view -> {

            if (listener != null) {
                // Set before the redraw so the newly highlighted row binds with an animating wave
                // bar.
                isPlaying = true;
                AudioLibrary2.selectItem(position);
                notifyDataSetChanged();
                listener.onItemClick(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return AudioLibrary2.audioItems != null ? AudioLibrary2.audioItems.size() : 0;
    }

    public class SavedViewHolder extends RecyclerView.ViewHolder {

        TextView numberText, nameText, sizeText, timeText;
        View showBottomSheetView, topView, bottomView, centerView;
        TextView sectionTitle;
        private WaveBar waveBar;


        /**
         * isSection says which subviews exist in the inflated layout; the fields for the other
         * group stay null.
         */
        public SavedViewHolder(View itemView, boolean isSection) {
            super(itemView);
            if (isSection) {
                sectionTitle = itemView.findViewById(R.id.section_title);
            } else {
                numberText = itemView.findViewById(R.id.tvNumberAudio);
                nameText = itemView.findViewById(R.id.tvNameAudio);
                sizeText = itemView.findViewById(R.id.tvSizeAudio);
                timeText = itemView.findViewById(R.id.tvTimeAudio);
                showBottomSheetView = itemView.findViewById(R.id.viewShowBottomSheet);
                waveBar = itemView.findViewById(R.id.viewWave);
                topView = itemView.findViewById(R.id.viewTop);
                bottomView = itemView.findViewById(R.id.viewBottom);
                centerView = itemView.findViewById(R.id.viewCenter);
            }
        }
    }

    public void setListener(SavedItemListener listener) {
        this.listener = listener;
    }

    public interface SavedItemListener {
        void onShowBottomSheet(int position);

        void onItemClick(int position);
    }
}
