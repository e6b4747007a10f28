/*
 * Robolectric tests of recording through RecordService. The record button asks for a service
 * start, the tests run that intent on a service they build, and Mic feeds ShadowAudioRecord a
 * fixed sound. The checks cover the saved mp3, the button icon and running flag in preferences,
 * the foreground notification, the MediaStore entry and the switch to ResultActivity in the main
 * container. launch clears static flags in RecordService and ResultActivity before each launch.
 * decode reads an mp3 back with jump3r, here and in CustomFragmentTest.
 */
package com.gallanex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennero.voicechanger.ResultActivity;
import com.gallanex.activity.MainActivity;
import com.gallanex.service.RecordService;
import com.gallanex.util.AudioLibrary2;
import com.gallanex.util.PathConstants;
import com.gallanex.util.SharedPrefsProvider;
import com.gallanex.visualizer.WaveformView;
import com.voiceeffect.changevoice.voiceconverter.R;

import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    private static final int RATE = 44100;
    private MainActivity activity;
    /**
     * Kept across taps, so the stop tap goes to the same service instance as the start.
     */
    private ServiceController<RecordService> service;

    /** The microphone: hears the sound once, then nothing (a read waits a little and gives 0). */
    static class Mic implements ShadowAudioRecord.AudioRecordSource {
        final short[] sound;
        /**
         * Volatile because the recorder thread advances it while the test thread polls it in
         * idleUntil.
         */
        volatile int given;

        Mic(short[] sound) {
            this.sound = sound;
            ShadowAudioRecord.setSource(this);
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            // For example, with 44100 samples, given at 40000 and size 8192, n is 4100.
            int n = Math.min(size, sound.length - given);
            // Once the sound is used up, each read sleeps 5 ms and returns 0, so the recorder
            // keeps running without spinning.
            if (n <= 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return 0;
            }
            System.arraycopy(sound, given, data, offset, n);
            given += n;
            return n;
        }
    }

    private void launch() {
        // Clears static state that an earlier test may have left set.
        RecordService.IS_RECORDING = false;
        ResultActivity.libIsRunning = false;
        ResultActivity.effectThread = null;
        activity = Device.launch().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Taps the record button and returns the service start the app asked for. */
    private Intent tapRecord() {
        activity.findViewById(R.id.ivRecord).performClick();
        // The start is only recorded, not run; tapAndStart hands it to the service.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Taps the record button and hands the start to the service, built on the first tap. */
    private void tapAndStart() {
        Intent intent = tapRecord();
        // The first tap builds and creates the service; later taps give the new intent to the same
        // instance.
        service = service == null ? Robolectric.buildService(RecordService.class, intent).create()
                : service.withIntent(intent);
        service.startCommand(0, 1);
    }

    private void assertRunning(boolean running) {
        // The running state is checked in two places: the key_running_record preference and the
        // button icon. ic_btn_play shows while running and ic_btn_pause otherwise.
        assertEquals(running, activity.getSharedPreferences(SharedPrefsProvider.prefsName, 0)
                .getBoolean("key_running_record", false));
        ImageView button = activity.findViewById(R.id.ivRecord);
        assertEquals(running ? R.drawable.ic_btn_play : R.drawable.ic_btn_pause,
                shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    private boolean toasted(int text) {
        // Matches a custom toast whose tvToast view shows the given string.
        return ShadowToast.showedCustomToast(activity.getString(text), R.id.tvToast);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void aRecordedToneBecomesAnMp3ListedAndOpenedInTheEffectsScreen() throws Exception {
        launch();
        // One second of 440 Hz at amplitude 8000: 44100 samples.
        short[] tone = new short[RATE];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }
        Mic mic = new Mic(tone);
        tapAndStart();
        assertRunning(true);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification's channel must not be muted.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(shown.getChannelId()).getImportance());
        TextView time = activity.findViewById(R.id.tvTimeRecord);
        // Waits up to 20 s until the whole tone has been read and the timer has moved off
        // 00:00:00.
        Device.idleUntil(() -> mic.given == tone.length && !time.getText().toString().equals("00:00:00"), 20000);
        assertNotNull(((WaveformView) activity.findViewById(R.id.visualizer_full)).getData());
        File[] files = new File(PathConstants.appDirectory).listFiles((d, name) -> name.endsWith(".mp3"));
        assertEquals(1, files.length);
        String path = files[0].getPath();
        // 44100 * 1000 / 44100 gives a reported length of 1000 ms.
        Device.describe(path, tone.length * 1000L / RATE);

        // The second tap stops the recording, and ResultActivity then appears as the fragment in
        // the main container.
        tapAndStart();
        assertRunning(false);
        Device.idleUntil(() -> shown() instanceof ResultActivity, 20000);
        assertEquals(files[0].getName(), ((TextView) activity.findViewById(R.id.tvNameDetail)).getText().toString());
        assertTrue(AudioLibrary2.audioItems.stream().anyMatch(item -> path.equals(item.path)));
        assertFalse(RecordService.IS_RECORDING);
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"date_modified"}, "_data=?", new String[] {path}, null)) {
            assertTrue(c.moveToFirst());
            // date_modified must be within 60 s of now.
            assertEquals(System.currentTimeMillis() / 1000, c.getLong(0), 60); // in seconds, as MediaStore keeps it
        }

        // jump3r's decoder reads it back at the recorded rate, one second long to within three
        // frames: LAME's empty tag frame, its 576-sample delay and the padded last frame.
        MP3Data data = new MP3Data();
        short[] decoded = decode(files[0], data);
        assertEquals(RATE, data.samplerate);
        assertEquals(1, data.stereo);
        // Allows three 1152-sample frames of difference from 44100 samples.
        assertEquals(tone.length, decoded.length, 3 * 1152);
    }

    /** The first channel of an mp3 as jump3r's decoder reads it; data gets its rate and channels. */
    static short[] decode(File file, MP3Data data) throws IOException {
        byte[] mp3 = Files.readAllBytes(file.toPath());
        MPGLib mpg = new MPGLib();
        Interface decoder = new Interface();
        Common common = new Common();
        mpg.setModules(decoder, common);
        decoder.setModules(new VBRTag(), common);
        MPGLib.mpstr_tag stream = mpg.hip_decode_init();
        // 1152 samples is one MPEG-1 Layer III frame per channel, the most one call returns.
        short[] left = new short[1152];
        short[] right = new short[1152];
        // Room for 20 samples per input byte.
        ShortBuffer decoded = ShortBuffer.allocate(mp3.length * 20);
        int idle = 0;
        // The first call passes the whole file and later calls pass no new bytes, draining
        // buffered frames. The loop stops on a negative result or after three calls in a row that
        // return no samples.
        for (int n = mpg.hip_decode1_headers(stream, mp3, mp3.length, left, right, data);
             n >= 0 && idle < 3; n = mpg.hip_decode1_headers(stream, mp3, 0, left, right, data)) {
            // Only the first channel is kept.
            decoded.put(left, 0, n);
            idle = n == 0 ? idle + 1 : 0;
        }
        // Trims the result to the samples actually written.
        return Arrays.copyOf(decoded.array(), decoded.position());
    }

    @Test
    public void aRecordingStoppedBeforeAnySoundIsTooSmallToOpen() {
        launch();
        new Mic(new short[0]);
        // Start and stop with no sound in between: the file is too small, and the result screen is
        // not opened.
        tapAndStart();
        tapAndStart();
        Device.idleUntil(() -> toasted(R.string.file_is_too_small), 20000);
        assertFalse(shown() instanceof ResultActivity);
    }

    /**
     * Both tests share startWith, which changes one private field before the service's start runs.
     */
    @Test
    public void withNoUsableRecorderTheServiceSaysSoAndStops() {
        // A device whose recorder opens at none of the rates the service tries.
        startWith("sampleRates", new int[0]);
    }

    @Test
    public void withNoFileToRecordIntoTheServiceSaysSoAndStops() {
        // Storage that won't open the file: its path is the app's folder itself.
        startWith("outputPath", PathConstants.appDirectory);
    }

    /** Starts the service with one field as the device has it: it says it can't record and stops. */
    private void startWith(String field, Object value) {
        // The button already shows the running state after the tap, before the service acts. After
        // the failed start the service must toast, stop itself and clear both flags.
        launch();
        service = Robolectric.buildService(RecordService.class, tapRecord()).create();
        assertRunning(true);
        // Replaces the named private field of the created service before startCommand reads it.
        ReflectionHelpers.setField(service.get(), field, value);
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toasted(R.string.msg_not_support_record));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(RecordService.IS_RECORDING);
        assertRunning(false);
    }

    @Test
    public void aTapOnAFlagLeftRunningStopsAndPutsTheButtonBack() {
        // A running flag is left true before launch, as if an earlier recording never cleared it.
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPrefsProvider.prefsName, 0)
                .edit().putBoolean("key_running_record", true).commit();
        launch();
        assertRunning(true);
        tapAndStart();
        // With the flag set, the tap sends the stop action instead of a start.
        assertEquals(RecordService.ACTION_STOP_RECORD, service.getIntent().getAction());
        shadowOf(Looper.getMainLooper()).idle();
        assertRunning(false);
        assertFalse(RecordService.IS_RECORDING);
        // Stopping here shows no stop_record toast.
        assertFalse(toasted(R.string.stop_record));
    }
}
