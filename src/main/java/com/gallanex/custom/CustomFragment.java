/*
 * Plays one audio file with an adjustable pitch shift and tempo, and saves that altered version as
 * a new file. init runs initSaveProgress, setupToolbar, readArguments and bindViews in that order,
 * and two steps depend on it: setupToolbar binds titleText before readArguments writes the file
 * name into it, and readArguments sets sourcePath before bindViews reads its duration. Seek bars
 * and a typed-value dialog both write pitchSemitones and tempoRatio, which go to the running
 * player k and into each new k or export task m. A Handler reposts progressTicker every 500 ms
 * during playback, and saving runs m on its own thread behind a cancellable progress dialog.
 */
package com.gallanex.custom;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennero.voicechanger.ResultActivity;
import com.smp.soundtouchandroid.j;
import com.smp.soundtouchandroid.k;
import com.smp.soundtouchandroid.m;
import com.gallanex.customview.CustomToast;
import com.gallanex.util.AudioLibrary2;
import com.gallanex.util.AudioUtil;
import com.gallanex.util.Logger;
import com.gallanex.util.PathConstants;
import com.voiceeffect.changevoice.voiceconverter.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Acts as the listener for all three seek bars. onProgressChanged only rewrites the pitch and
 * tempo labels, while onStopTrackingTouch applies the value, so a drag updates the text
 * continuously but changes the sound only on release.
 */
public class CustomFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * The bundle is expected to hold the source path under PathConstants.KEY_CUSTOM_PATH; without
     * it readArguments leaves sourcePath null.
     */
    public static CustomFragment newInstance(Bundle bundle) {
        CustomFragment customFragment = new CustomFragment();

        customFragment.setArguments(bundle);

        return customFragment;
    }

    /**
     * initSaveProgress comes first so that a save started later always has its progress dialog
     * ready to show.
     */
    @Override
    public void init() {
        initSaveProgress();
        setupToolbar();
        readArguments();
        bindViews();
        onLayoutReady(getView());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindViews() {

        playButton = findViewById(R.id.iv_play);
        nextButton = findViewById(R.id.iv_fast_next);
        previousButton = findViewById(R.id.iv_fast_previous);
        tempoText = findViewById(R.id.tv_tempo);
        pitchText = findViewById(R.id.tv_pitch);
        runEndText = findViewById(R.id.tv_run_end);
        runStartText = findViewById(R.id.tv_run_start);
        pitchSeekBar = findViewById(R.id.seekbar_pitch);
        tempoSeekBar = findViewById(R.id.seekbar_tempo);
        timeSeekBar = findViewById(R.id.seekbar_time_play);

        tempoSeekBar.setOnSeekBarChangeListener(this);
        pitchSeekBar.setOnSeekBarChangeListener(this);
        timeSeekBar.setOnSeekBarChangeListener(this);

        playButton.setOnClickListener(v -> {
            togglePlayback();
        });

        nextButton.setOnClickListener(v -> {
            seekForward();
        });

        previousButton.setOnClickListener(v -> {
            seekBackward();
        });

        // 1 is TEMPO_MODE, so this dialog asks for a percent.
        findViewById(R.id.iv_input_tempo).setOnClickListener(v -> {
            showValueInput(1);

        });

        // 0 is PITCH_MODE, so this dialog asks for semitones.
        findViewById(R.id.iv_input_pitch).setOnClickListener(v -> {
            showValueInput(0);
        });

        findViewById(R.id.iv_refresh_pitch).setOnClickListener(view1 -> resetPitch());

        findViewById(R.id.iv_refresh_tempo).setOnClickListener(view1 -> resetTempo());

        findViewById(R.id.view_pitch).setOnClickListener(this);
        findViewById(R.id.view_tempo).setOnClickListener(this);
        findViewById(R.id.view_play).setOnClickListener(this);

        // The end label and the time bar's maximum both come from the file's duration;
        // progressTicker later sets this bar's progress to n()/1000 against that maximum.
        runEndText.setText(AudioUtil.formatTime(AudioUtil.getDuration(sourcePath)));

        timeSeekBar.setMax(AudioUtil.getDuration(sourcePath));

    }

    @Override
    public void onStop() {
        // Same guard as in onDetach, but this path calls C() and also stops the ticker, while
        // onDetach calls D() and leaves the handler alone.
        if (player != null && player.c() && !player.w()) {
            player.C();
            playButton.setImageResource(R.drawable.ic_pause_audio);
            // The ticker starts again when play is tapped.
            handler.removeCallbacks(progressTicker);
        }
        super.onStop();

    }

    @Override
    public void onDetach() {

        if (player != null && player.c() && !player.w()) {
            player.D();
            playButton.setImageResource(R.drawable.ic_pause_audio);
        }
        super.onDetach();
    }

    /**
     * The field is set directly because setProgress does not fire onStopTrackingTouch, which is
     * where drags write tempoRatio. Progress 75 plus TEMPO_PROGRESS_OFFSET 25 gives 100 percent,
     * matching the ratio 1.0.
     */
    private void resetTempo() {
        tempoRatio = 1.0f;
        tempoSeekBar.setProgress(TEMPO_MID_PROGRESS);

        // When c() is false the new value is not lost; startPlayback passes tempoRatio to the next
        // k it builds.
        if (player != null && player.c()) {
            player.b(tempoRatio);
        }
    }

    /**
     * Progress 12 minus PITCH_PROGRESS_OFFSET 12 is 0 semitones. As with tempo, the field is
     * written here because a programmatic setProgress never reaches onStopTrackingTouch.
     */
    private void resetPitch() {
        pitchSemitones = 0.0f;
        pitchSeekBar.setProgress(PITCH_RESET_PROGRESS);
        if (player != null && player.c()) {
            player.a(pitchSemitones);
        }
    }

    /**
     * Mode codes shared by showValueInput and applyValueInput; TIME_MODE sets no dialog text and
     * applies nothing.
     */
    public static final int PITCH_MODE = 0;
    public static final int TEMPO_MODE = 1;
    public static final int TIME_MODE = 2;
    private AlertDialog.Builder inputDialogBuilder;
    private EditText inputEdit;
    /**
     * One field serves both the value-input and the save dialog, so each dismiss call closes
     * whichever of the two was opened last.
     */
    private AlertDialog dialog;

    /**
     * Builds a new dialog on every call and stores its EditText in inputEdit for applyValueInput
     * to read. The mode is captured by the OK and cancel lambdas, and the soft keyboard is asked
     * to appear along with the dialog.
     */
    private void showValueInput(int mode) {

        View v = getLayoutInflater().inflate(R.layout.dialog_input_value, null);

        inputDialogBuilder = new AlertDialog.Builder(getContext());
        inputDialogBuilder.setView(v);

        dialog = inputDialogBuilder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();

        inputEdit = v.findViewById(R.id.edt_input);

        TextView tvTitle2 = v.findViewById(R.id.tv_title2);
        TextView tvValue = v.findViewById(R.id.tv_value);
        v.findViewById(R.id.tv_cancel).setOnClickListener(v1 -> {
            dismissValueInput(mode);

        });

        v.findViewById(R.id.tv_ok).setOnClickListener(v1 -> {
            applyValueInput(mode);
        });

        switch (mode) {
            case PITCH_MODE:
                tvTitle2.setText(getString(R.string.enter_new_pitch));
                tvValue.setText(SEMITONES_UNIT);

                break;

            case TEMPO_MODE:
                tvTitle2.setText(getString(R.string.enter_new_tempo));
                tvValue.setText(PERCENT_SIGN);

                break;

            case TIME_MODE:

                break;

        }
    }

    private void dismissValueInput(int mode) {
        dialog.dismiss();
    }

    private void applyValueInput(int mode) {
        // The dialog closes before validation, so an empty or unparsable entry ends with a toast
        // and the user has to reopen the dialog.
        dialog.dismiss();
        String value = inputEdit.getText().toString().trim();
        if (value.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.please_input_value), Toast.LENGTH_SHORT).show();

        } else try {
            switch (mode) {
                case PITCH_MODE:


                    float pitch = Float.parseFloat(value);

                    // Clamps to the range -12 to 12 semitones: 15 becomes 12 and -20 becomes -12.
                    if (pitch >= 12.0f) {
                        pitch = 12.0f;
                    } else if (pitch < -12.0f) {
                        pitch = -12.0f;
                    }
                    pitchSemitones = pitch;

                    // The cast truncates toward zero. For -3.5, the bar gets (int) 8.5 = 8 and is
                    // labelled -4.0, while pitchSemitones keeps -3.5.
                    int pitchProgress = (int) (pitch + PITCH_PROGRESS_OFFSET);
                    pitchSeekBar.setProgress(pitchProgress);

                    if (player != null && player.c()) {
                        player.a(pitchSemitones);

                    }
                    break;

                case TEMPO_MODE:

                    float tempo = Float.parseFloat(value);
                    // Clamps to 25 to 250 percent. A value of 150 gives a ratio of 1.5 and a bar
                    // position of round(150 - 25) = 125, which onProgressChanged labels as 150%.
                    if (tempo > 250f) {
                        tempo = 250.0f;
                    } else if (tempo <= 25.0f) {
                        tempo = 25.0f;
                    }
                    // tempo is a float, so this is float division even though PERCENT_BASE is an
                    // int.
                    tempoRatio = tempo / PERCENT_BASE;
                    tempoSeekBar.setProgress(Math.round(tempo - TEMPO_PROGRESS_OFFSET));

                    if (player != null && player.c()) {
                        player.b(tempoRatio);
                    }
                    break;
                case TIME_MODE:

                    break;

            }
        } catch (NumberFormatException e) {
            // A lone sign or dot is no number either.
            Toast.makeText(getContext(), getString(R.string.please_input_value), Toast.LENGTH_SHORT).show();
        }

    }

    public static final int MILLIS_PER_SECOND = 1000;
    public static final int SECONDS_PER_MINUTE = 60;
    // Tempo is in percent;
    private static final int TEMPO_PROGRESS_OFFSET = 25;
    /**
     * Divides a tempo percent to give the ratio the player expects, so 100 percent becomes 1.0.
     */
    private static final int PERCENT_BASE = 100;
    private static final int TEMPO_RESET_PROGRESS = 75;
    /**
     * 75 plus TEMPO_PROGRESS_OFFSET gives 100 percent, the bar position for an unchanged tempo.
     */
    private static final int TEMPO_MID_PROGRESS = 75;
    private final static String TEMPO_DEFAULT_TEXT = "Tempo: 100%";
    private final static String PERCENT_SIGN = "%";

    // Pitch is in semitones. Zero means there's no shift (the pitch is unaltered)
    private static final int PITCH_PROGRESS_OFFSET = 12;
    private final static String PITCH_DEFAULT_TEXT = "Pitch: +0.0";
    private final static String SEMITONES_UNIT = "semi - tones";
    private final static String PITCH_PREFIX_PLUS = "Pitch: +";

    /**
     * Equal to PITCH_PROGRESS_OFFSET, so this bar position stands for 0 semitones.
     */
    private static final int PITCH_RESET_PROGRESS = 12;

    /**
     * Upper bound of the save dialog; the export callback feeds it shiftStatus times 100.
     */
    private static final int MAX_PROGRESS = 100;

    private final static String RATE_DEFAULT_TEXT = "Rate: 100%";

    // Time constants
    private static final int ZERO_VALUE = 0;
    private static final int MAX_SECONDS = 59;
    /**
     * The step for the skip buttons. The seek code multiplies it by 1000 * 1000 before comparing
     * it with n() and l().
     */
    private static final int SKIP_SECONDS = 5;
    private static final String TEMPO_LABEL = "Tempo: ";
    private static final String PITCH_LABEL = "Pitch: ";
    private static final String RATE_LABEL = "Rate: ";
    private static final String TRIM_ARG = "-t";
    private static final String EMPTY_TEXT = "";

    private SeekBar pitchSeekBar;
    private SeekBar tempoSeekBar;
    private TextView tempoText;
    private TextView pitchText;
    private SeekBar timeSeekBar;
    private TextView runStartText;
    private TextView runEndText;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView previousButton;

    private Toolbar toolbar;

    TextView titleText;

    public static final String ARG_ACODEC = "-acodec";
    public static final String ARG_INPUT = "-i";
    public static final String ARG_START_TIME = "-ss";
    public static final String CODEC_COPY = "copy";


    /**
     * Null until the first play tap and replaced on every startPlayback. Callers test it for null,
     * and attachPlayerListener is reached only after such a test or right after a new assignment.
     */
    public k player = null;
    public static final String TEMP_DIR_SUFFIX = "/.temp/";
    /**
     * Deleted together with outputPath whenever a save is cancelled or reports an error.
     */
    public static final String TEMP_FILE_PATH = PathConstants.appDirectory
            + TEMP_DIR_SUFFIX + "temp";
    public static final String TEMP_DIR_PATH = PathConstants.appDirectory
            + TEMP_DIR_SUFFIX;
    /**
     * These settings outlive any one player, because startPlayback and exportToFile read them each
     * time they construct k or m.
     */
    public float pitchSemitones = 0;
    public float tempoRatio = 1;
    long positionMs;
    long lengthMs;
    private long durationMs;
    long bufferMs;

    private long loopStart;
    private long loopEnd;
    boolean stopRequested = false;
    private AlertDialog.Builder saveDialogBuilder;
    private EditText fileNameEdit;
    private String outputPath;
    private String outputName;

    private int selectedIndex;



    /**
     * Created lazily by scheduleProgressUpdate with the calling thread's Looper; its callers run
     * from click and seek-bar callbacks, so progressTicker runs on the thread that may touch
     * views.
     */
    private Handler handler;
    /**
     * Null unless the arguments carry KEY_CUSTOM_PATH.
     */
    private String sourcePath = null;

    private ProgressDialog saveProgressDialog;

    private boolean finished = false;
    private boolean pendingStart = false;



    /**
     * Reposts itself every 500 ms only while the guard passes. The first tick that finds player
     * null, c() false or w() true returns without reposting, which ends the loop until
     * togglePlayback schedules it again.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {

            if (player == null || !player.c() || player.w() ) {
                return;
            }


            // n() divided by 1000 is the value shown in the start label and set on the time bar.
            long pos = player.n()/1000;

            runStartText.setText(AudioUtil.formatTime(pos));
            timeSeekBar.setProgress((int) pos);
            // A position of zero or less puts the label, the bar and the icon back into the start
            // state.
            if(pos<=0){
                Log.e("xxx", "wtf" + pos);
                playButton.setImageResource(R.drawable.ic_pause_audio);
                runStartText.setText("00:00");
                timeSeekBar.setProgress(0);

            } else {

                timeSeekBar.setProgress((int) pos);
                // y() false shows the play icon; togglePlayback uses the same y() test to choose
                // between B() and C().
                if (!player.y()) {
                    playButton.setImageResource(R.drawable.ic_play_audio);
                }
            }


            // A fresh j listener is handed to the player on each tick, just as startPlayback does
            // once.
            attachPlayerListener();

            handler.postDelayed(this, 500);

        }
    };


    private boolean autoPlay = true;
    private int  shiftCount = 0;
 private int  maxFrames = 0;
    private int  lastPitchStep = 0;
    private int  lastTempoStep = 0;

    private int  retryCount = 0;
    private int  savedPosition = 0;

    /**
     * Passes an anonymous j to a(j); of its three a overloads, only a(int) and a(String) do
     * anything.
     */
    private void attachPlayerListener() {
        player.a(new j() {
            @Override
            public void a(int i, double v, long l) {

            }

            // When the player calls a(int), finished is set, D() is called with any exception
            // printed, and the label, bar and icon go back to the start.
            @Override
            public void a(int i) {
                Log.e("xxx", "end");

                finished = true;
                try {
                    player.D();

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
                runStartText.setText("00:00");
                timeSeekBar.setProgress(0);
                playButton.setImageResource(R.drawable.ic_pause_audio);
            }


            @Override
            public void a(String s) {
                Logger.logError("xxx", "ex play file :" + s);
            }
        });
    }

    /**
     * The first tick fires 500 ms after this call.
     */
    private void scheduleProgressUpdate() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(progressTicker ,500);
    }

    /**
     * Each start builds a new k from sourcePath with the current tempoRatio and pitchSemitones, so
     * it always uses the latest settings. If the constructor throws IOException, the method shows
     * a toast and player keeps its previous value.
     */
    private void startPlayback() {
        try {
            player = new k(0, sourcePath, tempoRatio,pitchSemitones);


        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.cannot_play_file), Toast.LENGTH_SHORT).show();
            return;
        }
        // Start playback
        try {

            // k is run on its own Thread and B() is then called from here; any failure after
            // construction is only printed.
            new Thread(player).start();
            // Start playback right away
            player.B();
            attachPlayerListener();

            playButton.setImageResource(R.drawable.ic_play_audio);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decision table: a null player, c() true with w() true, or c() false all build a new player.
     * c() true with w() false then picks by y(): y() true shows the play icon and calls B(), y()
     * false shows the pause icon and calls C(). Every path then schedules the ticker.
     */
    private void togglePlayback() {
        Log.e("xxx", "play");


        if (player == null) {

            startPlayback();

        } else if (player.c() && player.w()) {
            startPlayback();

        } else if (player.c() && !player.w() && player.y()) {

            playButton.setImageResource(R.drawable.ic_play_audio);
            player.B();
        } else if (player.c() && !player.w() && !player.y()) {
            playButton.setImageResource(R.drawable.ic_pause_audio);
            player.C();
        } else {
            startPlayback();


        }

        scheduleProgressUpdate();
    }

    private void seekBackward() {
        if (player == null || !player.c() || player.w()) return;
        if (loopStart > 0 && loopEnd > 0){
            if((player.n()/1000)-SKIP_SECONDS*1000 <= loopStart){
                player.a(loopStart*1000+1000*1000);
            }else {
                player.a(player.n() - SKIP_SECONDS * 1000 * 1000);
            }
        } else if(player.n() <= SKIP_SECONDS*1000*1000) {
            player.a(1*1000*1000);
        }else {
            player.a(player.n()-SKIP_SECONDS*1000*1000);
        }


    }

    private void seekForward() {
        if (player == null || !player.c() || player.w()) return;
        if (loopStart > 0 && loopEnd > 0) {
            if (player.l() / 1000 >= loopEnd * 1000) {
                player.a(loopEnd * 1000 - 1000 * 1000);
            } else {
                player.a(player.n() + SKIP_SECONDS * 1000 * 1000);
            }
        }else {
            // Near the end it stops one million short of l() instead of going past it: with l() at
            // 60,000,000 and n() at 57,000,000 it seeks to 59,000,000, while n() at 20,000,000
            // gives 25,000,000.
            if (player.l() <=player.n() + SKIP_SECONDS * 1000 * 1000) {
                player.a(player.l() - 1000 * 1000);
            } else {
                player.a(player.n() + SKIP_SECONDS * 1000 * 1000);
            }
        }




    }

    /**
     * The title is first set to the whole path, then to the text after the last slash, so
     * /a/b/song.mp3 shows song.mp3. durationMs is also read here.
     */
    private void readArguments() {
        if (getArguments() != null) {
            this.sourcePath = getArguments().getString(PathConstants.KEY_CUSTOM_PATH);
            titleText.setText(sourcePath);
            if (sourcePath != null) {
                String[] s = sourcePath.split("/");
                titleText.setText(s[s.length - 1]);
                durationMs = AudioUtil.getDuration(sourcePath);
            }
        }

    }

    /**
     * Sets the generic title; readArguments then overwrites it whenever arguments are present.
     */
    private void setupToolbar() {
        findViewById(R.id.ivNavi).setOnClickListener(v -> {
            goBack();
        });


        findViewById(R.id.ivSave).setOnClickListener(v -> {

            showSaveDialog();
        });
        titleText = findViewById(R.id.tvTitleHome);
        titleText.setText(R.string.custom);

    }

    private void goBack() {
        getFragmentManager().popBackStack();
    }



    /**
     * Takes the text from the last dot onward and compares it case-sensitively with
     * AUDIO_EXTENSIONS: song.m4a gives .m4a, while song.M4A and song.xyz fall back to .mp3. The
     * name must contain a dot, since substring(0, -1) throws.
     */
    private String extensionOf(String fileName) {
        String name = fileName.substring(0, fileName.lastIndexOf("."));
        for (int i = 0; i < AUDIO_EXTENSIONS.length; i++) {


            if (fileName.replace(name, "").equals(AUDIO_EXTENSIONS[i])) {
                return AUDIO_EXTENSIONS[i];
            }
        }
        return ".mp3";
    }

    private String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".ogg", ".wav", ".flac", ".amr", ".msv", ".wma", ".wv", ".8svx", ".opus", ".m4b", ".m4p"};
    private m exportTask = null;
    private boolean exportStarted = false;

    /**
     * exportToFile only starts the work on another thread, so this true says nothing about whether
     * the save succeeds.
     */
    private boolean saveCurrentFile() {


        exportToFile(sourcePath);
        return true;

    }


    /**
     * Set by the progress dialog's cancel button and cleared at the start of each confirmFileName;
     * the export's progress callback checks it.
     */
    boolean saveCancelled = false;

    /**
     * Closes the name dialog first, so each rejection ends with just a toast. The output is always
     * appDirectory/name.mp3 and is refused when that file exists or when the name contains any
     * entry of ResultActivity.listSpecialCharacter.
     */
    private void confirmFileName() {
        dialog.dismiss();
        saveCancelled = false;
        String sdcard = PathConstants.appDirectory;
        if (fileNameEdit == null ||fileNameEdit.getText().toString().trim().isEmpty() ) {
            Toast.makeText(getContext(), getString(R.string.please_input_file_name), Toast.LENGTH_SHORT).show();
            return;
        }
        String newFileName = fileNameEdit.getText().toString().trim();
        File f = new File(sdcard + "/" + newFileName + ".mp3");
        if (!f.exists()) {
            outputPath = sdcard + "/" + newFileName + ".mp3";//path with the extention
            outputName = newFileName;
            boolean containForbidName =false;

            String tempName = newFileName+ ".mp3";
            // The loop does not stop at the first match, but a single hit is enough to refuse the
            // name.
            for (int i = 0; i < ResultActivity.listSpecialCharacter.length; i++) {
                if(tempName.contains(ResultActivity.listSpecialCharacter[i])){
                    containForbidName = true;
                }
            }
            if(containForbidName){
                CustomToast.showToast(getContext(),getString(R.string.file_can_not_contain_special_character));

            }else {
                saveCurrentFile();
            }

        } else {
            Toast.makeText(getContext(), getString(R.string.file_name_is_exist), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Calls C() only in the state where togglePlayback would also call C(): c() true, w() false
     * and y() false.
     */
    private void pausePlayback() {
        if (player != null && player.c() && !player.w() && !player.y()) {
            player.C();
            playButton.setImageResource(R.drawable.ic_pause_audio);
        }
    }
    /**
     * Pauses before asking for a name and proposes VC_ followed by year, month, day, hour, minute
     * and second, formatted with Locale.US. The cursor is then moved to the end of that text.
     */
    private boolean showSaveDialog() {
        pausePlayback();
        String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(System.currentTimeMillis());

        View view=getLayoutInflater().inflate(R.layout.dialog_save_file, null);
        saveDialogBuilder=new AlertDialog.Builder(getContext());
        saveDialogBuilder.setView(view);
        dialog=saveDialogBuilder.create();
        dialog.show();

        fileNameEdit= view.findViewById(R.id.edt_input_name);
        fileNameEdit.setText("VC_"+name);
        if(fileNameEdit!=null&&fileNameEdit.getText().length()>0){
            fileNameEdit.setSelection(fileNameEdit.getText().length());
        }
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismissSaveDialog();
        });
        view.findViewById(R.id.tv_next).setOnClickListener(v->{
            confirmFileName();
        });


        return true;
    }
    private void dismissSaveDialog() {
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    /**
     * Up to Lollipop the dialog uses the default theme, and later versions use StyleProgess.
     */
    private void initSaveProgress() {
        if(Build.VERSION.SDK_INT<= Build.VERSION_CODES.LOLLIPOP) {
            saveProgressDialog = new ProgressDialog(getContext() );
        }else {
            saveProgressDialog = new ProgressDialog(getContext(), R.style.StyleProgess);

        }
        saveProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        saveProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                (dialog, which) -> {
                    cancelSave();
                });
        saveProgressDialog.setMax(MAX_PROGRESS);
        saveProgressDialog.setMessage(getString(R.string.saving)+"...");
        // The back key cannot close it, so it closes only through its cancel button or through the
        // export callbacks.
        saveProgressDialog.setCancelable(false);


    }


    /**
     * Only raises the flag; the next progress callback from m calls D() and deletes the files.
     */
    private void cancelSave() {
        saveCancelled = true;

    }

    /**
     * Shows the progress dialog, then passes 1, the source, outputPath and the current tempoRatio
     * and pitchSemitones to a new m, runs it on its own Thread and calls B() on it.
     */
    public void exportToFile(String sourceMedia) {
        Log.e("xxx", sourcePath + "______");

        saveProgressDialog.show();



        try {

            exportTask = new m(1,
                    sourceMedia, //source
                    outputPath,//To
                    tempoRatio,pitchSemitones, getContext());

            exportTask.a(new m.a_2() {
                @Override
                public void a(boolean isError) {

                    // On cancel, the progress dialog is not dismissed here (its button closed it);
                    // on an error it is. Either way only the temp file and the output are deleted.
                    if (!saveCancelled && !isError) {
                        Toast.makeText(getContext(), getString(R.string.saved_file)+" : " + outputPath, Toast.LENGTH_SHORT).show();
                        AudioLibrary2.addRecording(getContext(), outputPath);
                        saveProgressDialog.dismiss();
                    } else {
                        if (isError) {
                            saveProgressDialog.dismiss();
                            Toast.makeText(getContext(), getString(R.string.cannot_save_file), Toast.LENGTH_SHORT).show();
                        }
                        new File(TEMP_FILE_PATH).delete();
                        new File(outputPath).delete();
                    }
                }

                @Override
                public void a(int i) {

                }

                @Override
                public void a(String fileDest) {

                }

                @Override
                public void a(int progressPercentage, double shiftStatus, long positionMillis) {

                    // A cancel stops the export only while progress is below 98 and w() is false:
                    // shiftStatus 0.975 gives 97 and the export stops, while 0.99 gives 99 and the
                    // export runs to the end.
                    if (saveCancelled) {
                        if (exportTask != null && (int) (shiftStatus * 100) < 98 && !exportTask.w()) {
                            exportTask.D();
                            new File(TEMP_FILE_PATH).delete();
                            new File(outputPath).delete();
                        }
                    }
                    // Update progress dialog with percentage completed
                    if (saveProgressDialog != null) {

                        // shiftStatus is scaled as a fraction, so 0.42 shows 42 of MAX_PROGRESS
                        // 100.
                        saveProgressDialog.setProgress((int) (shiftStatus * 100));
                    }


                }
            });
            new Thread(exportTask).start();

            exportTask.B();

        } catch (Exception ex) {

            // If building or starting m throws, the dialog closes with a toast and no file is
            // deleted.
            ex.printStackTrace();
            saveProgressDialog.dismiss();
            Toast.makeText(getContext(), getString(R.string.cannot_save_file), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Inserts an external audio row with duration, title, size, absolute path and IS_RINGTONE set,
     * then broadcasts a scan intent for the returned Uri; a null Uri is still broadcast and is
     * logged afterwards.
     */
    public void insertIntoMediaStore(String file, String title) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DURATION, AudioUtil.getDuration(file));
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.SIZE, new File(file).length());
        values.put(MediaStore.Audio.Media.ARTIST, "<unknow>");
        values.put(MediaStore.Audio.Media.DATA, new File(file).getAbsolutePath());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        Uri uri = getContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        if (uri == null) {
            Log.e("xxx", "update contentresolver failllllllllllllllllll");
        } else {
            Log.e("xxx", "update contenresolver");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom, container, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (seekBar.getId()) {
            case R.id.seekbar_pitch:
                // Also fires on programmatic setProgress. Pitch progress 15 shows "Pitch: +3.0",
                // and 9 shows "Pitch: -3.0" because the minus comes from the number; tempo
                // progress 50 shows "Tempo: 75%".
                if (progress - PITCH_PROGRESS_OFFSET >= 0) {
                    pitchText.setText(PITCH_LABEL + "+" + (double) (progress - PITCH_PROGRESS_OFFSET));

                } else {
                    pitchText.setText(PITCH_LABEL + (double) (progress - PITCH_PROGRESS_OFFSET));
                }

                break;
            case R.id.seekbar_tempo:

                tempoText.setText(TEMPO_LABEL + (progress + TEMPO_PROGRESS_OFFSET) + PERCENT_SIGN);
                break;
            case R.id.seekbar_time_play:

                break;
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        switch (seekBar.getId()) {
            case R.id.seekbar_pitch:
                // Drags always give whole semitones, from progress minus 12; only the typed dialog
                // can give fractions.
                pitchSemitones = (seekBar.getProgress() - PITCH_PROGRESS_OFFSET);

                if (player != null && player.c() && !player.w()) {
                    player.a(pitchSemitones);
                }
                break;
            case R.id.seekbar_tempo:


                // Progress 125 gives (125 + 25) / 100f = 1.5.
                tempoRatio = (seekBar.getProgress() + TEMPO_PROGRESS_OFFSET) / 100f;

                if (player != null && player.c() && !player.w()) {
                    player.b(tempoRatio);
                }

                break;
            case R.id.seekbar_time_play:
               try {
                   // A seek is applied only while c() is true and w() is false; otherwise the bar
                   // moves but the player does not.
                   if (player != null && player.c() && !player.w()) {


                       // While loopStart and loopEnd are both 0, this condition is false for any
                       // non-negative progress, so the else branch runs. Progress is multiplied by
                       // 1000 (as a long, past 35 minutes too) before it is passed to a(long).
                       if ((loopEnd > 0 && seekBar.getProgress() > loopEnd) || seekBar.getProgress() < loopStart) {
                           player.D();
                           togglePlayback();
                           player.a(loopStart*1000);
                       } else {
                           player.a(seekBar.getProgress() * 1000L);
                       }

                   }
               }catch (Exception ex){
                   ex.printStackTrace();

               }

                break;
        }
    }

    private void onLayoutReady(View view) {

    }
}
