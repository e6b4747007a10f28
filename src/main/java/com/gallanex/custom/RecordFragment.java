/*
 * Starts and stops voice recording through a service and shows its progress. The keyRunningRecord
 * preference holds whether a recording is running. toggleRecording flips it while starting or
 * stopping the service, init reads it to pick the button icon, and uiHandler clears it. The
 * handler works only through static fields set in onAttach and init, so those must run before it
 * gets messages. It formats the elapsed time, passes visualizer samples to VisualizerManager, and
 * opens a ResultActivity for a finished file through addFragment. Permissions are checked before
 * each toggle on API 23 and up.
 */
package com.gallanex.custom;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennero.voicechanger.ResultActivity;
import com.gallanex.customview.CustomToast;
import com.gallanex.util.AppUtils;
import com.gallanex.util.AudioUtil;
import com.gallanex.util.NotificationHelper;
import com.gallanex.util.PathConstants;
import com.gallanex.util.PermissionUtils;
import com.gallanex.util.SharedPrefsProvider;
import com.gallanex.util.TimeFormatter;
import com.gallanex.util.Logger;
import com.gallanex.visualizer.VisualizerManager;
import com.gallanex.visualizer.WaveformView;
import com.voiceeffect.changevoice.voiceconverter.R;

public class RecordFragment extends BaseFragment {
    /**
     * Request code that onRequestPermissionsResult matches to recognise the reply to the record
     * request.
     */
    private static final int REQUEST_RECORD_PERMISSION = 231;
    private static final int REQUEST_CODE_SECONDARY = 256;

    /**
     * These fields are static so the static uiHandler can reach them. Each attach or init
     * overwrites them with the latest instance's values.
     */
    private static Context appContext;
    private static FragmentManager fragmentManager;

    private static SharedPreferences prefs;

    private static TextView timeText;
    private static AppCompatImageView recordButton;

    private WaveformView visualizer;

    public static RecordFragment newInstance() {
        return new RecordFragment();
    }

    public RecordFragment() {}

    /**
     * Adds the fragment over the activity's main container with slide animations, using the class
     * simple name as the back stack entry name. A recording may end while the app is in the
     * background, after the state was saved, so the commit allows state loss.
     */
    public static void addFragment(Fragment fragment) {
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit,
                R.anim.slide_right_enter, R.anim.slide_right_exit).add(R.id.main_container, fragment)
                .addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that initialises this class. A message with a null obj means recording stopped: the flag is
     * cleared and the button icon reset. Otherwise msg.what picks the action.
     */
    public static Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj != null) {
                switch (msg.what) {

                    // elapsed recording time
                    case 11: {
                        timeText.setText(TimeFormatter.formatHms(Long.parseLong(msg.obj.toString())));
                        break;
                    }

                    // visualizer samples
                    case 10: {
                        VisualizerManager.getInstance().updateData((double[]) msg.obj);
                        break;
                    }

                    // finished recording file path
                    case 9: {
                        // A file whose getFileSize result is 1000 or less gets a toast instead.
                        // For example, 800 shows the toast, while 1001 opens a ResultActivity with
                        // the path in its arguments.
                        if (AudioUtil.getFileSize(msg.obj.toString()) <= 1000) {
                            CustomToast.showToast(appContext, appContext.getString(R.string.file_is_too_small));
                        } else {
                            ResultActivity fragment = ResultActivity.newInstance();
                            Bundle bundle = new Bundle();
                            bundle.putString(PathConstants.KEY_PATH_FILE_CHANGE_VOICE, msg.obj.toString());
                            fragment.setArguments(bundle);
                            addFragment(fragment);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else {
                prefs.edit().putBoolean(SharedPrefsProvider.keyRunningRecord, false).apply();
                recordButton.setImageResource(R.drawable.ic_btn_pause);
            }
        }
    };

    /**
     * Keeps the context for the toast that uiHandler shows.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Override
    public void init() {
        fragmentManager = getActivity().getSupportFragmentManager();
        prefs = SharedPrefsProvider.getPrefs(requireContext());

        timeText = findViewById(R.id.tvTimeRecord);

        recordButton = findViewById(R.id.ivRecord);
        recordButton.setOnClickListener(this);

        // The icon comes from the stored flag, so it matches a recording still running when the
        // view is rebuilt: ic_btn_play while running, ic_btn_pause otherwise.
        prefs = getActivity().getSharedPreferences(SharedPrefsProvider.prefsName, Context.MODE_PRIVATE);
        if (prefs.getBoolean(SharedPrefsProvider.keyRunningRecord, false)) {
            recordButton.setImageResource(R.drawable.ic_btn_play);
        } else {
            recordButton.setImageResource(R.drawable.ic_btn_pause);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The WaveformView is registered with the VisualizerManager singleton, which takes the
        // samples posted as message 10. The animation starts only if the layout contains the view.
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        visualizer = view.findViewById(R.id.visualizer_full);
        VisualizerManager.getInstance().attachView(visualizer);
        if (visualizer != null) {
            visualizer.startAnimation();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked here, then hasPermissions rechecks the full set before
        // toggling, so a partial grant does not start recording.
        if (requestCode == REQUEST_RECORD_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                if (PermissionUtils.hasPermissions(getContext())) {
                    toggleRecording();
                } else {
                    getActivity();
                    final DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getContext(), R.string.msg_need_permission, Toast.LENGTH_SHORT).show();
                        }
                    };
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug("RECORDDDDDDDDDDD onResume");
        AppUtils.hideKeyboard(getActivity());
    }

    private void checkPermissionsAndRecord() {
        // Below API 23 permissions are granted at install, so the toggle runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check permissions, if permissions is enabled, then toggleRecording()
            // else request permission
            if (PermissionUtils.hasPermissions(requireContext())) {
                toggleRecording();
            } else {
                // The reply arrives in onRequestPermissionsResult with REQUEST_RECORD_PERMISSION.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_PERMISSION);
            }
        } else {
            toggleRecording();
        }
    }

    private void toggleRecording() {
        // The stored flag, not the service, decides the direction. False starts the service and
        // sets the flag true; true stops the service and sets it false. apply updates the
        // in-memory value at once, so a quick second tap reads the new state.
        if (!prefs.getBoolean(SharedPrefsProvider.keyRunningRecord, false)) {
            NotificationHelper.startRecordService(requireContext());
            prefs.edit().putBoolean(SharedPrefsProvider.keyRunningRecord, true).apply();
            recordButton.setImageResource(R.drawable.ic_btn_play);
        } else {
            NotificationHelper.stopRecordService(requireContext());
            prefs.edit().putBoolean(SharedPrefsProvider.keyRunningRecord, false).apply();
            recordButton.setImageResource(R.drawable.ic_btn_pause);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivRecord:
                checkPermissionsAndRecord();
                break;

            default:
                break;
        }
    }

}
