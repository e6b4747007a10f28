/*
 * Runs a native audio-effect engine over one input file so the user can hear it with a chosen
 * effect and save the result under a name they pick. init reads the input path, builds the effect
 * list and starts a background thread that passes the input and a timestamped output path to
 * native main. The engine reports back through updateScreen, which posts each code to
 * ResultHandler; that handler acts on codes 1, 3 and 4. Row 0 opens a custom-effect fragment, and
 * every other row plays or saves through native calls keyed by the row position. The static flags
 * creatingActivity and libIsRunning are shared between lifecycle methods and the callback thread,
 * and they decide whether native teardown happens in onDestroy or later in updateScreen.
 */
package com.fennero.voicechanger;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallanex.adapter.VoiceAdapter;
import com.gallanex.custom.BaseFragment;
import com.gallanex.custom.CustomFragment;
import com.gallanex.model.VoiceItem;
import com.gallanex.customview.CustomToast;
import com.gallanex.util.AudioLibrary2;
import com.gallanex.util.Logger;
import com.gallanex.util.PathConstants;
import com.gallanex.util.VoiceEffectList;
import com.voiceeffect.changevoice.voiceconverter.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.fmod.FMOD;

/**
 * Implements Runnable so that this instance is itself the body of effectThread.
 */
public class ResultActivity extends BaseFragment implements VoiceAdapter.VoiceActionListener, Runnable {

    private VoiceAdapter adapter;
    /**
     * Both defaults get replaced in init: filePath by the arguments when they exist, and
     * fileSavePath always by createOutputFile.
     */
    private String filePath = "inp", fileSavePath = "out";
    /**
     * This is the effect row last chosen for play or save, and it indexes both
     * VoiceEffectList.voiceList and voiceNames.
     */
    private int mIndexEffect = 0;
    private Handler mHandler = null;
    private static final String TAG = "FMOD";
    private static int TYPE_SAVE = 0;
    private static final int TYPE_CANCEL = 1;
    /**
     * True from init until onDestroy. While it is false, updateScreen stops posting to the handler
     * and releases the engine itself.
     */
    public static boolean creatingActivity;
    private AlertDialog.Builder builderProgress;
    private ProgressDialog progressSave;
    /**
     * This is the row whose playing flag may be set, and it is the one paused before leaving the
     * screen or opening the custom fragment.
     */
    private int indexPlaying = 0;
    public static Thread effectThread;
    /**
     * Set when a save starts, or in onStop while the save dialog is showing. It is cleared by
     * updateScreen on codes 1, 2 or 3.
     */
    public static boolean libIsRunning = false;
    private RecyclerView mList;

    /**
     * applyInputFileName rejects a save name that contains any of these.
     */
    public static final String[] listSpecialCharacter = new String[]{"%", "/", "#", "^", ":", "?", ","};
    private static final String NATIVELIB = "example";
    public static ResultActivity newInstance() {
        return new ResultActivity();
    }

    public ResultActivity() {
    }

    private AlertDialog.Builder builder;
    private EditText edtSaveFile;
    private AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_audio, container, false);
    }

    /**
     * mHandler is created before effectThread starts because engine callbacks into updateScreen
     * post through it. FMOD.init also runs before the thread and before setStateCreate.
     */
    @Override
    public void init() {

        if (getArguments() != null)
            filePath = getArguments().getString(PathConstants.KEY_PATH_FILE_CHANGE_VOICE);

        findViewById(R.id.ivBack).setOnClickListener(this);

        tvNameFile = findViewById(R.id.tvNameDetail);
        mList = findViewById(R.id.listTypeVoice);
        adapter = new VoiceAdapter(getContext());
        adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(adapter);
        if (filePath != null){
            // Only the last path segment is shown, so "/dir/a.wav" displays as "a.wav".
            String[] listNameFile = filePath.split("/");
            tvNameFile.setText(listNameFile[listNameFile.length-1]);
        }
        creatingActivity = true;
        initAdMob(getView());
        fileSavePath = createOutputFile();
        mHandler = new ResultHandler(this);
        FMOD.init(getContext());
        effectThread = new Thread(this, "Effect Thread");
        effectThread.start();
        setStateCreate();
    }

    /**
     * Row 0 with isPlay false pauses any playing row and then opens the custom fragment. Every
     * other case records the row and toggles its playback.
     */
    @Override
    public void onSelectTypeVoiceListener(int position, boolean isPlay) {
           if (position == 0){
               if (!isPlay) {
                   if (VoiceEffectList.voiceList != null) {
                       VoiceItem voiceItem = VoiceEffectList.voiceList.get(indexPlaying);
                       if (voiceItem.playing) {
                           Log.e("xxx", "pause");
                           voiceItem.playing = false;
                           adapter.notifyDataSetChanged();
                           // Pausing goes through the same native playAudio call, made after the
                           // row's flag is cleared.
                           playAudioByEffectIndex(indexPlaying);
                       }
                   }
                   addFragmentCustom();
               }
               else {
                   mIndexEffect = position;
                   playFile(position);
               }

           } else {
               mIndexEffect = position;
               playFile(position);
           }
    }

    /**
     * Both branches call the engine with mIndexEffect, which callers have just set to position.
     * The branches differ only in whether the adapter marks the row playing or clears its flag.
     */
    private void playFile(int position) {
        if (VoiceEffectList.voiceList != null) {

            VoiceItem voiceItem = VoiceEffectList.voiceList.get(position);
            if (!voiceItem.playing) {
                indexPlaying = position;
                Log.e("xxx", "play");
                adapter.setPlaying(position);
                adapter.notifyDataSetChanged();
                playAudioByEffectIndex(mIndexEffect);
            }
            else {
                indexPlaying = position;
                Log.e("xxx", "pause");
                voiceItem.playing = false;
                adapter.notifyDataSetChanged();
                playAudioByEffectIndex(mIndexEffect);
            }
        }
    }

    public void doneSelected() {
        if (creatingActivity) {
            CustomToast.showToast(getContext(), getString(R.string.voice_change_is_busy));
        }
    }

    /**
     * The suggested name is the output path with its extension replaced by "_" plus the effect
     * name. For example, if removeExtension gives "/dir/x" and the effect is "Echo", the field
     * shows "x_Echo".
     */
    private void dialogSelectLocalSaveFile() {
        View view = getLayoutInflater().inflate(R.layout.dialog_save_file, null);
        builder = new AlertDialog.Builder(requireContext());
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();

        edtSaveFile = view.findViewById(R.id.edt_input_name);
        File f = new File(AudioLibrary2.removeExtension(fileSavePath) + "_" + VoiceEffectList.voiceNames[mIndexEffect] + ".mp3");
        String fileName = f.getName();
        // The ".mp3" added above guarantees that lastIndexOf finds a dot, so substring never
        // receives -1.
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        Logger.logError("vsddd\u0111______" + fileName);
        edtSaveFile.setText(fileName);

        // This puts the cursor after the suggested name.
        if (edtSaveFile != null && edtSaveFile.getText().length() > 0){
            edtSaveFile.setSelection(edtSaveFile.getText().length());
        }

        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> cancelInputFileName());
        view.findViewById(R.id.tv_next).setOnClickListener(v -> applyInputFileName());
    }

    private String finalPathFile = null;

    private void cancelInputFileName() {
        if (alertDialog != null)
            alertDialog.dismiss();
    }

    /**
     * The path is built from the trimmed text under PathConstants.appDirectory. The native save
     * starts only when the name has no listed character and no file already uses it.
     */
    private void applyInputFileName() {
        if (alertDialog != null)
            alertDialog.dismiss();

        if (edtSaveFile != null) {
            finalPathFile = PathConstants.appDirectory + "/" + edtSaveFile.getText().toString().trim() + ".mp3";
            String fileNameEdt = edtSaveFile.getText().toString().trim() + ".mp3";
            boolean isSpecialCharacter = false;
            // Any single match is enough to reject the name.
            for (int i = 0; i < listSpecialCharacter.length; i++) {
                if (fileNameEdt.contains(listSpecialCharacter[i])) {
                    isSpecialCharacter = true;
                }
            }
            if (isSpecialCharacter)
                CustomToast.showToast(getContext(), getString(R.string.file_can_not_contain_special_character));
            else {
                File fileFinal = new File(finalPathFile);
                if (!fileFinal.exists()) {
                    saveAudioByEffectIndex(mIndexEffect);
                }
                else {
                    CustomToast.showToast(getContext(), getString(R.string.file_name_is_exist));
                }
            }
        }
    }

    /**
     * The custom fragment is added over this one and pushed on the back stack, so Back returns
     * here, and it receives the same input path.
     */
    private void addFragmentCustom() {
        Bundle bundle = new Bundle();
        bundle.putString(PathConstants.KEY_CUSTOM_PATH, filePath);
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit,
                        R.anim.slide_right_enter, R.anim.slide_right_exit)
                .add(R.id.main_container, CustomFragment.newInstance(bundle), ResultActivity.class.getName())
                .addToBackStack(null)
                .commit();
    }

    private boolean isCancelSave = false;

    @Override
    public void onSaveTypeVoiceListener(int position) {
        // Resets cancellation state for a fresh save, since renameFileSave reads it when code 1
        // arrives.
        isCancelSave = false;
        if (position == 0) {
            if (VoiceEffectList.voiceList != null) {
                VoiceItem voiceItem = VoiceEffectList.voiceList.get(indexPlaying);
                if (voiceItem.playing) {
                    Log.e("xxx", "pause");
                    voiceItem.playing = false;
                    adapter.notifyDataSetChanged();
                    playAudioByEffectIndex(indexPlaying);
                }
            }
            addFragmentCustom();
        }
        else {
            mIndexEffect = position;
            dialogSelectLocalSaveFile();
        }

    }

    private TextView tvNameFile;

    /**
     * Ensures the app directory exists and returns only a path; no file is created here.
     */
    private String createOutputFile() {
        String sdpath = PathConstants.appDirectory;
        File sdmusicpath = new File(sdpath);
        if (!sdmusicpath.exists()) {
            sdmusicpath.mkdirs();
        }
        File f = new File(sdpath, createFileNameSave());
        return f.getAbsolutePath();
    }


    @Override
    public void onDestroy() {
        creatingActivity = false;
        try {
            // While a save is still running, native teardown is skipped here and done instead by
            // updateScreen once the engine reports codes 1 to 3.
            if (libIsRunning) {
                onResume();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressSave != null) {
            progressSave.dismiss();
            progressSave = null;
        }
        setStateDestroy();
        FMOD.close();
        Logger.logDebug("RESULLTLLTTL onDestroy ");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        setStateStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("xxx", "onResume");
    }

    @Override
    public void onStop() {
        Log.e("xxx", "onStop");
        if (VoiceEffectList.voiceList != null) {
            // Playback is stopped when the fragment leaves the screen. The
            // playing row is indexPlaying: a save dialog may have moved mIndexEffect since.
            VoiceItem voiceItem = VoiceEffectList.voiceList.get(indexPlaying);
            if (voiceItem.playing) {
                Log.e("xxx", "pause");
                voiceItem.playing = false;
                adapter.notifyDataSetChanged();
                playAudioByEffectIndex(indexPlaying);
            }
        }
        try {
            if (progressSave != null && progressSave.isShowing()) {
                // Marks the engine as busy so that a following onDestroy defers teardown.
                libIsRunning = true;
            }
            setStateStop();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Runs on effectThread. If the input file is gone, the host activity is finished instead of
     * starting the engine.
     */
    @Override
    public void run() {
        try {
            if (new File(filePath).exists()) {
                Logger.logDebug("MAINNNNNNNNNNNNNNNNNNNN ");
                main(filePath, fileSavePath);
            }
            else getActivity().finish();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                requireActivity().onBackPressed();
                break;
        }
    }

    public String createFileNameSave() {
        // The pattern gives year_month_day_hour_minute_second plus ".mp3", so two names made
        // within the same second are equal.
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date()) + ".mp3";
    }

    /**
     * The progress dialog is shown before the native save starts, so the engine's progress updates
     * have a dialog to move.
     */
    public void saveAudioByEffectIndex(int effectIndex) {
        File tmpFile = new File(filePath);
        if (tmpFile.exists()) {
            createSaveDialog(TYPE_SAVE);
            saveAudio(effectIndex);
            libIsRunning = true;
        }
    }

    public void playAudioByEffectIndex(int effectIndex) {
        Logger.logDebug("PATHHHHHHHHFILEE playyyy " + effectIndex);
        // Dropping a queued code-4 reset stops an earlier playback's reset from clearing the row
        // that is about to play.
        mHandler.removeMessages(4);
        playAudio(effectIndex);
    }

    /**
     * Update screen.
     */
    public void updateScreen(int what, int arg1) {
        Log.d(TAG, "i1: " + what);
        Log.d(TAG, "i2: " + arg1);
        Logger.logDebug("RESULLTLLTTL ", "" + arg1);
        // Read once: this runs on the effect thread while the UI thread may null the field.
        ProgressDialog dialog = progressSave;
        if (dialog != null) {
            // Progress only moves forward; a lower or equal percentage leaves the bar unchanged.
            if (arg1 > dialog.getProgress()) {
                updateProgressDialog(arg1);
            }
        }

        if (arg1 >= 100 || what == 1) {
            Log.d(TAG, "id: " + what);
            Log.d(TAG, "DONE: " + arg1);
        }

        if (creatingActivity) {
            // The message goes to mHandler, which was created in init, so handleMessage runs on
            // that thread rather than on the callback thread.
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.sendToTarget();
            if (what == 1 || what == 2 || what == 3) {
                libIsRunning = false;
            }
        } else {
            if (what == 1 || what == 2 || what == 3) {
                libIsRunning = false;
                setStateDestroy();
                FMOD.close();
            }
        }
    }

    public void updateProgressDialog(final int percentage) {
        ProgressDialog dialog = progressSave;
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.setProgress(percentage);
            }
        }
    }

    /**
     * Runs only while the fragment is alive, and nulls progressSave so a repeated call does
     * nothing.
     */
    public void dismissProgressDialog() {
        if (creatingActivity) {
            if (progressSave != null) {
                if (progressSave.isShowing()) {
                    progressSave.dismiss();
                    progressSave = null;
                }
            }
        }
    }

    /**
     * If the save was not cancelled, the engine's output file is moved onto the chosen name unless
     * that name now exists, then the intermediate file is removed and the recording is registered.
     * If it was cancelled, the output, intermediate and target files are all deleted.
     */
    public void renameFileSave() {
        if (creatingActivity) {
            String outputPath = AudioLibrary2.removeExtension(fileSavePath) + "_" + VoiceEffectList.voiceNames[mIndexEffect] + ".mp3";
            File fromFile = new File(fileSavePath);
            File fileFinal = new File(finalPathFile);
            if (!isCancelSave) {
                if (!fileFinal.exists()) {
                    Logger.logError("xxx", "File save path :" + fileSavePath + "_____" + finalPathFile);
                    fromFile.renameTo(fileFinal);
                    deleteOldFile();
                    AudioLibrary2.addRecording(getContext(), finalPathFile);
                    CustomToast.showToast(getContext(), getString(R.string.create_file_voice_change) + " " + (finalPathFile));
                }
                else CustomToast.showToast(getContext(), getString(R.string.file_exist));
            }
            else {
                deleteOldFile();
                fromFile.delete();
                fileFinal.delete();
            }
        }
    }

    /**
     * The intermediate file sits beside the output, so with removeExtension giving "/dir/x" it is
     * "/dir/x_.wav".
     */
    public void deleteOldFile() {
        String fileSavePathTmp = AudioLibrary2.removeExtension(fileSavePath) + "_.wav";
        File fileTmp = new File(fileSavePathTmp);
        Logger.logError("FILEDELELLE 2 " + fileTmp.getPath() + " " + fileTmp.exists());
        if (fileTmp.exists()) {
            fileTmp.delete();
        }
    }

    /**
     * Receives the input file and the timestamped output path from run.
     */
    private native void main(String inputPath, String outputPath);

    private native void setStateCreate();

    private native void setStateDestroy();

    private native void setStateStart();

    private native void setStateStop();

    private native void playAudio(int type);

    private native void saveAudio(int type);

    private native void cancelDecoding();

    /**
     * TYPE_SAVE shows a non-dismissable bar whose Cancel button calls this method again with
     * TYPE_CANCEL. That call replaces progressSave with a spinner, asks the engine to stop
     * decoding, flags the cancel and deletes the output file.
     */
    private void createSaveDialog(int type) {
        if (type == TYPE_SAVE) {
            progressSave = new ProgressDialog(getActivity(), R.style.StyleProgess);
            progressSave.setMessage(getString(R.string.save_file));
            progressSave.setCancelable(false);
            // A horizontal bar, so it can show a percentage. The cancel dialog uses a spinner.
            progressSave.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressSave.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        createSaveDialog(TYPE_CANCEL);
                    });
            progressSave.setProgress(0);
            progressSave.show();
        } else {
            progressSave = new ProgressDialog(getActivity(), R.style.StyleProgess);
            progressSave.setMessage(getString(R.string.cancel));
            progressSave.setCancelable(false);
            progressSave.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressSave.show();
            cancelDecoding();
            isCancelSave = true;
            File f = new File(fileSavePath);
            f.delete();
        }
    }

    /**
     * Inner class, so it uses the outer adapter directly and calls the other methods through the
     * stored fragment.
     */
    class ResultHandler extends Handler {
        ResultActivity fragment;

        ResultHandler(ResultActivity fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // Cases fall through: a finished save also cleans up and resets the playing state
            switch (msg.what) {
                // Code 1 renames, then falls into the code-3 cleanup and the code-4 reset. The
                // second `dismissProgressDialog` does nothing because the first one nulls
                // `progressSave`.
                case 1:
                    fragment.renameFileSave();
                    fragment.dismissProgressDialog();
                case 3:
                    fragment.deleteOldFile();
                    fragment.dismissProgressDialog();
                case 4:
                    adapter.clearPlaying();
                    adapter.notifyDataSetChanged();
                    Logger.logDebug("HANNNNNNNNNNNNNN " + msg.what);
                    break;
                default:
                    break;
            }
        }
    }

    static {
        // These run once when the class loads, before any native method here can be called, and
        // load fmod and stlport_shared ahead of NATIVELIB.
        System.loadLibrary("fmod");
        System.loadLibrary("stlport_shared");
        System.loadLibrary(NATIVELIB);
    }

    private void initAdMob(View view) {

    }
}
