/*
 * Bottom sheet that picks its item in onCreate from the static AudioLibrary2.audioItems and wires
 * each action row to onClick in setupViews. Details, rename and delete close the sheet first, then
 * open an AlertDialog whose buttons route back into the same onClick. Rename, open and delete
 * report through FileActionListener. Share, open and ringtone act directly through system intents
 * or the media store. A recording flag read from preferences blocks opening the file.
 */
package com.gallanex.custom;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallanex.customview.CustomToast;
import com.gallanex.model.AudioItem3;
import com.gallanex.util.AppUtils;
import com.gallanex.util.AudioLibrary2;
import com.gallanex.util.Logger;
import com.gallanex.util.PathConstants;
import com.gallanex.util.SharedPrefsProvider;
import com.voiceeffect.changevoice.voiceconverter.R;

import java.io.File;

/**
 * Bottom sheet of actions for one entry of AudioLibrary2.audioItems, selected by the
 * "key_pos_audio" argument.
 */
public class FileOptionsDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Plus 322 this gives 323, the request code for both write-settings requests.
     */
    private static final int REQUEST_CODE_BASE = 1;
    private TextView nameView;
    private EditText renameInput;

    /**
     * Null when the store was null in onCreate; onClick then ignores every action except
     * cut-audio.
     */
    private AudioItem3 audioFile;
    private int audioPosition;

    private AlertDialog detailDialog;
    private AlertDialog renameDialog;

    private SharedPreferences prefs;
    /**
     * Read once in setupViews and not refreshed while the sheet is open.
     */
    private boolean running;
    private FileActionListener actionListener;

    /**
     * Static, so all instances share it. It is reset in each setupViews, and when true the sheet
     * closes with dismissAllowingStateLoss.
     */
    private static boolean stateLost = false;

    public static FileOptionsDialog newInstance() {
        return new FileOptionsDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // newInstance sets no arguments, so the caller must supply KEY_POS_AUDIO first. The
            // position must be within audioItems, or get throws.
            audioPosition = getArguments().getInt(PathConstants.KEY_POS_AUDIO);
            if (AudioLibrary2.audioItems != null) {
                audioFile = AudioLibrary2.audioItems.get(audioPosition);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        stateLost = false;
        prefs = requireActivity().getSharedPreferences(
                SharedPrefsProvider.prefsName, Context.MODE_PRIVATE);
        running = prefs.getBoolean(SharedPrefsProvider.keyRunningRecord, false);
        nameView = getView().findViewById(R.id.tvNameFile);
        getView().findViewById(R.id.viewOpenFile).setOnClickListener(this);
        getView().findViewById(R.id.viewRename).setOnClickListener(this);
        getView().findViewById(R.id.viewShare).setOnClickListener(this);
        getView().findViewById(R.id.viewDetails).setOnClickListener(this);
        getView().findViewById(R.id.viewdele).setOnClickListener(this);
        getView().findViewById(R.id.viewCutAudio).setOnClickListener(this);

        getView().findViewById(R.id.viewSetDefaultRingtones).setOnClickListener(this);

        if (audioFile != null) {
            nameView.setText(audioFile.title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
    }

    @Override
    public void onClick(View v) {
        // Without the store there is no file to act on; only the cut-audio link needs none.
        if (audioFile == null && v.getId() != R.id.viewCutAudio) {
            return;
        }
        switch (v.getId()) {
            // viewOK, viewCancel and viewOkDetail belong to the rename and detail dialogs, which
            // register this fragment as their listener. Rename passes the trimmed text, the
            // current file's extension and the position.
            case R.id.viewOK:
                renameDialog.dismiss();
                if (actionListener != null) {
                    actionListener.onFileRenamed(
                            renameInput.getText().toString().trim(),
                            AudioLibrary2.getExtension(audioFile.path),
                            audioPosition);
                }
                break;
            case R.id.viewCancel:
                renameDialog.dismiss();
                break;
            case R.id.viewOkDetail:
                Logger.logDebug("VIEWOKDETAILLLLLLLLLL " + getActivity());
                detailDialog.dismiss();
                break;
            case R.id.viewDetails:
                showDetailDialog();
                break;
            case R.id.viewRename:
                showRenameDialog();
                break;
            case R.id.viewShare:
                shareFile(audioFile.path);
                break;
            case R.id.viewOpenFile:
                // While recording, a toast replaces opening the file.
                if (running) {
                    CustomToast.showToast(getContext(),
                            getContext().getString(R.string.please_stop_recording));
                } else {
                    openFile(audioFile.path);
                    actionListener.onFileOpened();
                }
                break;
            case R.id.viewdele:
                if (actionListener != null) {
                    confirmDelete();
                }
                break;
            case R.id.viewSetDefaultRingtones:
                setAsRingtone();
                break;
            case R.id.viewCutAudio:
                AppUtils.openCutAudio(requireContext(), AppUtils.CUT_AUDIO_APP);
                break;
        }
    }

    private void openFile(String path) {
        try {
            if (path != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                // From Android 7 on, file URIs passed to other apps throw, so a FileProvider
                // content URI is used. The read grant lets the receiving app open it.
                Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(requireContext(), "com.voiceeffect.changevoice.voiceconverter.provider", new File(path))
                        : Uri.fromFile(new File(path));
                intent.setDataAndType(fileUri, "audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Covers having no app for the intent and provider errors alike.
            Toast.makeText(getContext(), getString(R.string.dont_have_any_app), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void shareFile(String path) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // With a null path the intent goes out with no type and no stream.
        if (path != null) {
            Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(requireContext(), "com.voiceeffect.changevoice.voiceconverter.provider", new File(path))
                    : Uri.fromFile(new File(path));
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        startActivity(shareIntent);
    }

    private void showDetailDialog() {
        // The sheet closes before the dialog opens. The dialog is built on the activity, so it
        // stays on screen after the sheet is gone.
        if (stateLost) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        View view =
                requireActivity().getLayoutInflater().inflate(R.layout.fragment_detail_file, null);
        view.findViewById(R.id.viewOkDetail).setOnClickListener(this);
        TextView nameView = view.findViewById(R.id.tvNameDetail);
        TextView pathView = view.findViewById(R.id.tvPathDetail);
        TextView durationView = view.findViewById(R.id.tvDurationDetail);
        TextView sizeView = view.findViewById(R.id.tvSizeDetail);
        TextView createTimeView = view.findViewById(R.id.tvCreateTimeDetail);

        // Each line is a label, ": " and an already formatted field of the item.
        nameView.setText(getString(R.string.name) + ": " + audioFile.title);
        pathView.setText(getString(R.string.path) + ": " + audioFile.path);
        durationView.setText(getString(R.string.duration) + ": " + audioFile.durationText);
        sizeView.setText(getString(R.string.size) + ": " + audioFile.sizeText);
        createTimeView.setText(getString(R.string.create_time) + ": " + audioFile.dateText);

        builder.setView(view);
        detailDialog = builder.show();
    }

    private void showRenameDialog() {
        if (stateLost) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
        View view =
                requireActivity().getLayoutInflater().inflate(R.layout.fragment_rename_file, null);
        renameInput = view.findViewById(R.id.edtName);
        view.findViewById(R.id.viewOK).setOnClickListener(this);
        view.findViewById(R.id.viewCancel).setOnClickListener(this);
        builder.setView(view);
        renameDialog = builder.show();
    }

    private void confirmDelete() {
        if (stateLost) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);
        // Not cancelable, so one of the two buttons must be chosen. OK hands the position to the
        // listener, which does the deletion. Cancel does nothing.
        builder.setCancelable(false)
                .setMessage(R.string.dialog_message)
                .setNegativeButton(R.string.cancel, (dialog1, which) -> {
                })
                .setPositiveButton(R.string.ok, (dialog1, which) ->
                        actionListener.onFileDeleted(audioPosition));
        builder.show();
    }

    private void setAsRingtone() {
        // From Android 6 on, the user grants write-settings in system settings, checked with
        // canWrite. Earlier versions check it as an ordinary permission.
        boolean settingsCanWrite = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(getContext())
                : ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_SETTINGS)
                == PackageManager.PERMISSION_GRANTED;

        if (settingsCanWrite) {
            File f = new File(audioFile.path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.AudioColumns.DURATION, audioFile.durationMs);
            values.put(MediaStore.MediaColumns.TITLE, audioFile.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, f.length());
            values.put(MediaStore.Audio.AudioColumns.ARTIST, "voicechanger");
            values.put(MediaStore.Audio.AudioColumns.DATA, audioFile.path);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

            //Insert it into the database
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());
            // Removes any earlier media row with the same path, so the insert does not add a
            // second entry for the file.
            getContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{f.getAbsolutePath()});
            // newUri is null if the insert fails: then the ringtone is left as it was. Either
            // failure, or an exception from setting it, is told instead of the success toast.
            Uri newUri = getContext().getContentResolver().insert(uri, values);
            boolean set = newUri != null;
            try {
                if (set) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                            getContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                }
            } catch (Throwable ex) {
                set = false;
                ex.printStackTrace();
            }
            CustomToast.showToast(getContext(), getString(set ? R.string.setting_ringtone_successful
                    : R.string.setting_ringtone_failed));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens this package's write-settings screen. The ringtone is not set in this call, so
            // the user must choose the action again after granting.
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
            startActivityForResult(intent, REQUEST_CODE_BASE + 322);
        } else {
            // Before Android 6 the permission is requested through the activity with the same code
            // 323.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_SETTINGS},
                    REQUEST_CODE_BASE + 322);
        }
    }

    public void setActionListener(FileActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * onFileOpened is called after the open intent starts. The other two carry the values
     * described in onClick and confirmDelete.
     */
    public interface FileActionListener {
        void onFileOpened();

        void onFileRenamed(String audioName, String extension, int position);

        void onFileDeleted(int posAudioFile);
    }
}
