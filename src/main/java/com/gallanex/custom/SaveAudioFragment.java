/*
 * Lists the saved recordings held in AudioLibrary2.audioItems and plays the chosen row through one
 * MediaPlayer, with a bottom bar showing a seek bar and elapsed and total time. Playback progress
 * is not read from the player: a Handler tick adds one second to progressSeconds and drives the
 * seek bar and labels. The row's highlighted flag serves as the playing state, so playAudio,
 * pauseAudio, stopProgressTimer and the play button all read or clear it. Rename and delete arrive
 * as callbacks from FileOptionsDialog, and a delete is also applied to AudioLibrary.audioItems
 * before the home screen's folder tab is redrawn.
 */
package com.gallanex.custom;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennero.voicechanger.ResultActivity;
import com.gallanex.adapter.MainPagerAdapter;
import com.gallanex.adapter.SavedAudioAdapter;
import com.gallanex.model.AudioItem3;
import com.gallanex.customview.CustomToast;
import com.gallanex.util.AudioLibrary;
import com.gallanex.util.AudioLibrary2;
import com.gallanex.util.Logger;
import com.gallanex.util.PathConstants;
import com.gallanex.util.TimeFormatter;
import com.voiceeffect.changevoice.voiceconverter.R;

import java.io.File;

public class SaveAudioFragment extends BaseFragment implements SavedAudioAdapter.SavedItemListener,
        FileOptionsDialog.FileActionListener {

    private SavedAudioAdapter audioAdapter;
    private FileOptionsDialog optionsDialog;
    private RecyclerView recyclerView;
    private View bottomView;
    private AppCompatImageView playButton;
    private AppCompatSeekBar sbPlay;
    private TextView tvCurrent, tvEnd;
    /**
     * progressSeconds is the seek bar position in seconds; currentPosition is the selected row in
     * AudioLibrary2.audioItems.
     */
    private int currentPosition, progressSeconds;
    /**
     * Row being played; its highlighted flag is true only while the progress timer runs, and the
     * play button toggles on it.
     */
    private AudioItem3 currentAudio;
    private Handler progressHandler;
    private Runnable runProgress;
    /**
     * Length of currentAudio in whole seconds, used as both the seek bar max and the point where
     * the timer ends; being static, it is shared by every instance of this fragment.
     */
    private static long duration = 0;

    /**
     * Set by pauseAudio so the next playAudio on the same row calls start() and resumes, instead
     * of loading the file again from its path.
     */
    private boolean pause;
    private MediaPlayer mediaPlayer;
    private FragmentManager.OnBackStackChangedListener backStackListener;

    public static SaveAudioFragment newInstance() {
        return new SaveAudioFragment();
    }

    @Override
    @SuppressLint("NewApi")
    public void init() {

        // A player left from an earlier view of this page is let go first.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            stopProgressTimer();
        }
        mediaPlayer = new MediaPlayer();
        setupOptionsDialog();

        findViewById(R.id.ivBackAudio).setOnClickListener(this);
        findViewById(R.id.ivNextAudio).setOnClickListener(this);
        findViewById(R.id.ivPlayAudio).setOnClickListener(this);

        sbPlay = findViewById(R.id.sbPlay);

        // Tints both the track and the thumb orange through an SRC_IN colour filter.
        sbPlay.getProgressDrawable().setColorFilter(ContextCompat.getColor(requireContext(),
                R.color.orange), PorterDuff.Mode.SRC_IN);

        sbPlay.getThumb().setColorFilter(ContextCompat.getColor(requireContext(),
                R.color.orange), PorterDuff.Mode.SRC_IN);

        bottomView = findViewById(R.id.viewBottom);
        playButton = findViewById(R.id.ivPlayAudio);

        tvCurrent = findViewById(R.id.tvTimeCurrent);
        tvEnd = findViewById(R.id.tvEnd);

        recyclerView = findViewById(R.id.listSaveAudio);
        audioAdapter = new SavedAudioAdapter(getContext());
        audioAdapter.setListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.
                VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(audioAdapter);

        // Kept in a field so onDestroyView can remove this same listener; once the back stack is
        // empty and the main fragment is HomeFragment, the list is redrawn to show changes made on
        // other screens.
        requireActivity().getSupportFragmentManager().addOnBackStackChangedListener(
                backStackListener = new FragmentManager.OnBackStackChangedListener() {

                    @Override
                    public void onBackStackChanged() {
                        if (getActivity() != null && getActivity().getSupportFragmentManager().
                                getBackStackEntryCount() == 0) {

                            Fragment mFragment = getMainFragment();
                            Logger.logDebug("onBACKKKKKKKKKKKKKKK " + (mFragment instanceof HomeFragment));
                            if (mFragment != null && mFragment instanceof HomeFragment) {
                                audioAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

        sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps the timer's own setProgress calls from seeking;
                // progress counts seconds, so a drag to 75 seeks to 75000 ms and shows
                // formatMinSec(75).
                if (mediaPlayer != null && fromUser) {
                    progressSeconds = progress;
                    mediaPlayer.seekTo(progress * 1000);
                    tvCurrent.setText(TimeFormatter.formatMinSec(progressSeconds));
                    Logger.logDebug("SEEKBARRRRRRRRRRR " + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    private void setupOptionsDialog() {

        optionsDialog = FileOptionsDialog.newInstance();
        optionsDialog.setActionListener(this);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save_audio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onShowBottomSheet(int position) {
        Logger.logDebug("POSITIO " + position);
        // Showing a dialog that is already added would throw, so a second tap while it is open is
        // ignored; the row position goes into its arguments under KEY_POS_AUDIO.
        if (!optionsDialog.isAdded()) {

            Bundle args = new Bundle(position);
            args.putInt(PathConstants.KEY_POS_AUDIO, position);
            optionsDialog.setArguments(args);

            optionsDialog.show(requireActivity().getSupportFragmentManager(), optionsDialog.getTag());
        }
    }

    @Override
    public void onItemClick(int position) {
        // Picking a different row clears pause so it starts from zero, while tapping the same row
        // keeps pause and resumes where it stopped.
        if (currentPosition != position) {
            pause = false;
        }
        currentPosition = position;
        playAudio(position);
    }


    /**
     * Does nothing while the row is already highlighted, that is, while it is playing; otherwise
     * it marks the row, sets the labels and seek bar, and restarts the timer from progressSeconds.
     */
    private void playAudio(int position) {
        if (AudioLibrary2.audioItems == null)
            return;


        bottomView.setVisibility(View.VISIBLE);
        currentAudio = AudioLibrary2.audioItems.get(position);
        Logger.logDebug("PAUSUUUU " + currentAudio.highlighted + " " + pause + " " + currentPosition + " " + position);
        if (!currentAudio.highlighted) {
            // Must run before playing is set true below, because stopProgressTimer clears
            // currentAudio.highlighted. It also cancels any previous tick so two timers never run at
            // once.
            stopProgressTimer();

            AudioLibrary2.highlightItem(position);
            currentAudio.highlighted = true;
            playButton.setImageResource(R.drawable.ic_play_audio);

            tvEnd.setText(currentAudio.durationText);
            // Integer division drops the fraction, so 65400 ms becomes 65 s.
            duration = currentAudio.durationMs / 1000L;

            // resume from the paused position instead of restarting
            if (!pause) {
                tvCurrent.setText("00:00");

                progressSeconds = 0;
                AudioLibrary2.playAudio(mediaPlayer, currentAudio.path);
            } else {
                mediaPlayer.start();
                pause = false;
            }

            audioAdapter.setPlaying(true);
            audioAdapter.notifyDataSetChanged();

            sbPlay.setProgress(progressSeconds);
            sbPlay.setMax((int) duration);

            startProgressTimer();

        }

    }

    /**
     * Clearing highlighted means the next play button tap goes through playAudio, which sees pause
     * set and resumes with start().
     */
    public void pauseAudio() {
        if (mediaPlayer == null || currentAudio == null)
            return;

        pause = true;
        mediaPlayer.pause();
        stopProgressTimer();

        currentAudio.highlighted = false;
        playButton.setImageResource(R.drawable.ic_pause_audio);
        audioAdapter.setPlaying(false);
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * Resets pause so the next playAudio reloads the file from its path rather than calling
     * start() on the stopped player.
     */
    public void stopAudio() {
        if (mediaPlayer == null)
            return;

        pause = false;
        mediaPlayer.stop();
        stopProgressTimer();

        tvCurrent.setText("00:00");
        sbPlay.setProgress(0);
        playButton.setImageResource(R.drawable.ic_pause_audio);

    }

    @Override
    public void onFileRenamed(String name, String type, int pos) {

        if (AudioLibrary2.audioItems == null || name.equals("")) {
            Logger.logDebug("LOADDDDDDDDDDD\u0110  empty  ");
            CustomToast.showToast(requireContext(), getString(R.string.file_name_empty));
        } else {
            name = name + "." + type;
            AudioItem3 item = AudioLibrary2.audioItems.get(pos);
            Logger.logDebug("LOADDDDDDDDDDD\u0110 reanem " + item.path);
            File file = new File(PathConstants.appDirectory + "/" + name);
            // A name already taken in appDirectory is refused before any other check.
            if (!file.exists()) {

                String saveName = PathConstants.appDirectory + "/" + name;
                boolean hasSpecialCharacter = false;

                // The name is refused if it contains any entry of
                // ResultActivity.listSpecialCharacter.
                for (int i = 0; i < ResultActivity.listSpecialCharacter.length; i++) {
                    if (name.contains(ResultActivity.listSpecialCharacter[i])) {
                        hasSpecialCharacter = true;
                    }
                }

                if (!hasSpecialCharacter) {
                    // After the rename, the list item's title and path are updated in place so the
                    // row and later playback use the new file name.
                    AudioLibrary2.renameRecording(requireContext(), name, item);
                    item.title = name;
                    item.path = PathConstants.appDirectory + File.separator + item.title;
                    audioAdapter.notifyDataSetChanged();

                    CustomToast.showToast(getContext(), getString(R.string.rename_file_successfully));
                } else {
                    CustomToast.showToast(getContext(),
                            getString(R.string.file_can_not_contain_special_character));
                }

            } else {

                CustomToast.showToast(getContext(), getString(R.string.file_name_is_exist));
            }
        }
    }


    @Override
    public void onFileDeleted(int pos) {
        if (AudioLibrary2.audioItems == null) {
            return;
        }
        AudioItem3 deletedItem = AudioLibrary2.audioItems.get(pos);
        int count = AudioLibrary2.audioItems.size();
        AudioLibrary2.deleteRecording(requireContext(), deletedItem.path);
        AudioLibrary2.audioItems.remove(pos);
        AudioLibrary2.deleteDate(deletedItem.sectionDate);
        audioAdapter.notifyDataSetChanged();

        // Compares against the position before removal; a row below it moves up by the rows
        // removed (its day's header too, when it was the day's last).
        if (currentPosition == pos) {
            bottomView.setVisibility(View.GONE);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            stopProgressTimer();
        } else if (currentPosition > pos) {
            // With count 10, deleting row 3 while row 6 plays leaves 6 − (10 − 9) = 5, or 6 − (10
            // − 8) = 4 when the day's header also went.
            currentPosition -= count - AudioLibrary2.audioItems.size();
        }

        Logger.logDebug("HANLLEELELEL 00 " + AudioLibrary.audioItems.size());
        // The same file is dropped from AudioLibrary's list too, and the folder tab is redrawn
        // only when that list held it.
        boolean result = AudioLibrary.removeByPath(deletedItem.path);
        Logger.logDebug("HANLLEELELEL 11 " + result + " " + deletedItem.path + " " + AudioLibrary.audioItems.size());
        if (result) {
            refreshMainFragment();
        }

        CustomToast.showToast(requireContext(), getString(R.string.delete_succes));

    }

    @Override
    public void onFileOpened() {
        // Playback is paused whenever the dialog reports that a file was opened.
        pauseAudio();
    }


    /**
     * Reaches HomeFragment's folder page through TAB_FOLDER and redraws its list; it does nothing
     * if either fragment is absent or of another type.
     */
    private void refreshMainFragment() {
        Fragment mFragment = getMainFragment();
        Logger.logDebug("HANLLEELELEL 11 ");
        if (mFragment != null && mFragment instanceof HomeFragment) {
            Fragment f = ((HomeFragment) mFragment).getPageFragment(MainPagerAdapter.TAB_FOLDER);
            if (f != null && f instanceof AudioListFragment) {
                ((AudioListFragment) f).getAdapter().notifyDataSetChanged();
                Logger.logDebug("HANLLEELELEL 22 " + ((AudioListFragment) f).getAdapter());
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.ivBackAudio:
                playPrevious();
                break;

            case R.id.ivNextAudio:
                playNext();
                break;

            case R.id.ivPlayAudio:
                // Toggles on the playing flag: a row that is not highlighted is played or resumed,
                // and a highlighted one is paused.
                if (!currentAudio.highlighted) {
                    playAudio(currentPosition);
                } else {
                    pauseAudio();
                }
                break;

        }
    }


    /**
     * Steps back one row and, if that row is a header, one more; a header at row 0 sends it
     * forward again. With rows [H, A, A, H, A], going back from 4 lands on 2, and going back from
     * 1 stays on 1.
     */
    private void playPrevious() {
        if (AudioLibrary2.audioItems == null || (currentPosition - 1) < 0) {
            return;
        }

        currentPosition--;
        AudioItem3 previousItem = AudioLibrary2.audioItems.get(currentPosition);
        // skip header rows in the list
        if (previousItem.isHeader && (currentPosition - 1) >= 0) {
            currentPosition--;
        } else if(previousItem.isHeader && (currentPosition - 1) < 0) {
            currentPosition++;
        }

        AudioLibrary2.selectItem(currentPosition);
        audioAdapter.setPlaying(true);
        audioAdapter.notifyDataSetChanged();
        pause = false;
        Logger.logDebug("BACKAUDIOOOOOO " + currentPosition);
        playAudio(currentPosition);
    }


    private void playNext() {
        // Steps forward one row and, if that row is a header, one more; a header in the last row
        // sends it back again. With rows [H, A, H, A], going forward from 1 lands on 3.
        if (AudioLibrary2.audioItems == null || (currentPosition + 1) >= AudioLibrary2.audioItems.size()) {
            return;
        }

        currentPosition++;
        AudioItem3 nextItem = AudioLibrary2.audioItems.get(currentPosition);
        // skip header rows in the list
        if (nextItem.isHeader && (currentPosition + 1) < AudioLibrary2.audioItems.size()) {
            currentPosition++;
        } else if (nextItem.isHeader && (currentPosition + 1) >= AudioLibrary2.audioItems.size()) {
            currentPosition--;
        }

        AudioLibrary2.selectItem(currentPosition);
        audioAdapter.setPlaying(true);
        audioAdapter.notifyDataSetChanged();
        pause = false;
        playAudio(currentPosition);
    }



    /**
     * Ticks once a second after a one-second delay, from the progressSeconds set by playAudio;
     * each tick posts the next before checking the end.
     */
    private void startProgressTimer() {
        progressHandler = new Handler();
        runProgress = new Runnable() {
            @Override
            public void run() {
                progressSeconds++;
                sbPlay.setProgress(progressSeconds);
                tvCurrent.setText(TimeFormatter.formatMinSec(progressSeconds));
                Logger.logDebug("TIMEEEEEEEEEEEEEE " + progressSeconds);
                // With duration 5, the tick showing 5 posts the next one after 250 ms, and that
                // tick reaches 6, which is past the end, so the bar and label reset at once.
                if (progressSeconds == duration) {
                    progressHandler.postDelayed(this, 250);
                } else {
                    progressHandler.postDelayed(this, 1000);
                }

                if (progressSeconds > duration) {
                    playButton.setImageResource(R.drawable.ic_pause_audio);
                    sbPlay.setProgress(0);
                    tvCurrent.setText("00:00");

                    // Because the next tick was already posted above, this removeCallbacks cancels
                    // it; checking before posting would leave the timer running.
                    stopProgressTimer();
                }

            }
        };
        progressHandler.postDelayed(runProgress, 1000);
    }

    /**
     * Also clears the row's highlighted flag, so any stop of the timer marks the row as not
     * playing.
     */
    public void stopProgressTimer() {
        if (currentAudio != null) {
            currentAudio.highlighted = false;
        }
        if (progressHandler != null && runProgress != null) {
            progressHandler.removeCallbacks(runProgress);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Playback and the timer end whenever the fragment stops being visible.
        stopAudio();
    }

    @Override
    public void onDestroyView() {
        // init adds it again when the view is created anew.
        requireActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is released only when the fragment itself is destroyed, not when just its
        // view goes.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        stopProgressTimer();
    }


    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
