/*
 * Binds the static list AudioLibrary.audioItems to RecyclerView rows, inflating one item layout
 * per entry. Each bind sets the connector views by position and shows either a wave bar or a
 * 1-based number, depending on the item's selected flag. It also wires two click targets. The
 * effect target checks a SharedPreferences recording flag and ResultActivity's static busy state
 * before passing the item's path to the listener. The center target selects the item in
 * AudioLibrary, redraws every row and reports the position. The adapter keeps no copy of the list,
 * so changes to it need a notify before rows reflect them.
 */
package com.gallanex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennero.voicechanger.ResultActivity;
import com.gallanex.model.AudioItem2;
import com.gallanex.customview.CustomToast;
import com.gallanex.customview.WaveBar;
import com.gallanex.util.AudioLibrary;
import com.gallanex.util.SharedPrefsProvider;
import com.voiceeffect.changevoice.voiceconverter.R;

public class AudioAdapter extends RecyclerView.Adapter {

    private Context context;
    private AudioListener listener;
    private SharedPreferences prefs;
    /**
     * Refreshed from prefs on each effect click rather than kept in sync; only that click handler
     * reads it.
     */
    private boolean isRecording;

    public AudioAdapter(Context context) {
        this.context = context;
        // Opens the same preferences file named by SharedPrefsProvider, so the effect click can
        // look up keyRunningRecord in it.
        prefs = context.getSharedPreferences(SharedPrefsProvider.prefsName, Context.MODE_PRIVATE);
    }

    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns AudioViewHolder instances.
        bindViewHolder((AudioViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAudioViewHolder(parent, viewType);
    }

    public AudioViewHolder createAudioViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row root's layout params are not resolved against
        // the RecyclerView.
        View v = LayoutInflater.from(context).inflate(R.layout.item_avaiable_audio, null, false);
        return new AudioViewHolder(v);
    }

    @SuppressLint("RecyclerView")
    public void bindViewHolder(AudioViewHolder holder, int position) {
        // With a null list getItemCount reports zero, so this guard only matters if the list is
        // set to null between counting and binding.
        if (AudioLibrary.audioItems != null) {
            AudioItem2 audioItem = AudioLibrary.audioItems.get(position);

            // Hides the upper connector on the first row and the lower one on the last. A one-item
            // list takes the first branch, so it keeps its lower connector.
            if (position == 0) {
                holder.topView.setVisibility(View.GONE);
                holder.bottomView.setVisibility(View.VISIBLE);
            } else if (position == AudioLibrary.audioItems.size() - 1) {
                holder.topView.setVisibility(View.VISIBLE);
                holder.bottomView.setVisibility(View.GONE);
            } else {
                holder.topView.setVisibility(View.VISIBLE);
                holder.bottomView.setVisibility(View.VISIBLE);
            }

            // Selected rows show the animated wave bar in place of their number. Numbers are
            // 1-based, so position 0 shows 1.
            if (audioItem.selected) {
                holder.waveBar.setVisibility(View.VISIBLE);
                holder.numberText.setVisibility(View.INVISIBLE);
                holder.waveBar.setPlaying(true);
            } else {
                holder.waveBar.setVisibility(View.INVISIBLE);
                holder.numberText.setVisibility(View.VISIBLE);
                holder.numberText.setText("" + (position + 1));
            }

            holder.nameText.setText(audioItem.title);
            holder.sizeText.setText(audioItem.size);
            holder.timeText.setText(audioItem.durationText);


            // The listeners capture position and audioItem at bind time. A selection calls
            // notifyDataSetChanged, so rows are rebound and the captured values refreshed.
            holder.effectView.setOnClickListener(view -> {

                // Read fresh on each click, so a recording started after binding still blocks
                // playback.
                isRecording = prefs.getBoolean(SharedPrefsProvider.keyRunningRecord, false);

                if (ResultActivity.effectThread != null) {
                    Log.e("xxx", "lib " + ResultActivity.libIsRunning + "___" + ResultActivity.effectThread.isAlive());
                } else {
                    Log.e("xxx", "lib " + ResultActivity.libIsRunning);
                }

                // An active recording wins: it shows its own toast and skips the busy check below.
                if (isRecording) {
                    CustomToast.showToast(context, context.getString(R.string.please_stop_recording));
                    return;
                }

                // Playback is allowed only when ResultActivity reports the library idle and no
                // effect thread exists or the last one has finished.
                if (!ResultActivity.libIsRunning &&
                        (ResultActivity.effectThread == null || !ResultActivity.effectThread.isAlive())) {
                    if (listener != null) {
                        listener.onPlay(audioItem.path);
                    }
                } else {
                    CustomToast.showToast(context, context.getString(R.string.voice_change_is_busy));
                }
            });

            // Selection changes only when a listener is set. The whole list is redrawn so every
            // row's wave bar matches the new selection.
            holder.centerView.setOnClickListener(view -> {
                if (listener != null) {
                    AudioLibrary.selectItem(position);
                    notifyDataSetChanged();
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return AudioLibrary.audioItems != null ? AudioLibrary.audioItems.size() : 0;
    }

    /**
     * Looks up the row's subviews once per inflated view, so binding avoids repeated findViewById
     * calls.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView numberText, nameText, sizeText, timeText;
        View effectView, topView, bottomView, centerView;
        private WaveBar waveBar;

        public AudioViewHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.tvNumberAudio);
            nameText = itemView.findViewById(R.id.tvNameAudio);
            sizeText = itemView.findViewById(R.id.tvSizeAudio);
            timeText = itemView.findViewById(R.id.tvTimeAudio);
            effectView = itemView.findViewById(R.id.viewEffectAudio);

            waveBar = itemView.findViewById(R.id.viewWave);

            topView = itemView.findViewById(R.id.viewTop);
            bottomView = itemView.findViewById(R.id.viewBottom);
            centerView = itemView.findViewById(R.id.viewCenter);
        }
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the row's two click targets: onPlay receives the file path and onItemClick the
     * adapter position.
     */
    public interface AudioListener {
        void onPlay(String path);

        void onItemClick(int position);
    }
}
