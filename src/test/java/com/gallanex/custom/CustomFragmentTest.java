/*
 * Robolectric tests for CustomFragment, the screen that plays an audio file and exports it as an
 * mp3 with typed or dragged pitch and tempo. Each test first calls open, which launches
 * MainActivity through Device, writes a synthesized 440 Hz mono 16-bit WAV, registers the length
 * the media retriever reports for it and adds the fragment to the main container. The helpers then
 * tap views or fill dialogs, idling the main looper after each step so that posted work finishes
 * before the assertions run. Results are read from labels, toasts, the play icon, the fragment's
 * fields and the static AudioLibrary2.audioItems list. Exported files are decoded with
 * RecordFragmentTest.decode so their length and pitch can be checked.
 */
package com.gallanex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallanex.activity.MainActivity;
import com.gallanex.util.AudioLibrary2;
import com.gallanex.util.PathConstants;
import com.voiceeffect.changevoice.voiceconverter.R;

import de.sciss.jump3r.mp3.MP3Data;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@RunWith(RobolectricTestRunner.class)
public class CustomFragmentTest {
    /**
     * Sample rate used both to write the source WAV and to check the decoded export: 44100 samples
     * per second.
     */
    private static final int RATE = 44100;
    /**
     * Set by open; every helper reads its view, so open must run before any of them.
     */
    private CustomFragment screen;
    /**
     * Kept so that a test can drive the activity's lifecycle, as the paused-then-stopped test
     * does.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Opens the custom screen on a WAV of a 440 Hz tone of the given length, as the effects screen's
     * row 0 does.
     */
    private void open(long ms) throws IOException {
        open(ms, ms);
    }

    /** As open(ms), with the length that the device's media retriever tells for the file. */
    private void open(long ms, long shownMs) throws IOException {
        controller = Device.launch();
        MainActivity activity = controller.get();
        String path = Environment.getExternalStorageDirectory() + "/Music/voice.wav";
        // Registers the length the retriever reports before the file exists, so the screen's end
        // time follows shownMs and not the real sample count. The forty-minute seek test relies on
        // this with a one-second WAV.
        Device.audioFile(path, shownMs, 0, 1700000000L);
        // One 16-bit sample per frame, two bytes each: 4000 ms gives 176400 samples and 352800
        // bytes. The cast to int happens before the doubling.
        byte[] pcm = new byte[(int) (RATE * ms / 1000) * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            // Amplitude 8000 keeps the sine well inside the short range.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE));
            // Low byte first, to match the little-endian AudioFormat (bigEndian false) below.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        // The length argument counts frames, not bytes, so it is half the byte count for mono
        // 16-bit audio.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(RATE, 16, 1, true, false),
                pcm.length / 2), AudioFileFormat.Type.WAVE, new File(path));
        Bundle bundle = new Bundle();
        bundle.putString("path_custom", path);
        screen = CustomFragment.newInstance(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, screen).addToBackStack(null).commit();
        // The fragment commit is asynchronous, so this waits up to 5 s for the fragment's view to
        // exist.
        Device.idleUntil(() -> screen.getView() != null, 5000);
    }

    private String text(int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        screen.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an icon, types into the dialog it opens and taps the dialog's button. */
    private void type(int icon, int field, String value, int button) {
        tap(icon);
        // The latest dialog is the one the tap just opened, so the field and button are looked up
        // in it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(String name) {
        type(R.id.ivSave, R.id.edt_input_name, name, R.id.tv_next);
    }

    private int icon() {
        // Tells play from pause by the resource id the shown drawable was created from.
        return shadowOf(((ImageView) screen.getView().findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void typedPitchAndTempoThenSaveWritesAndListsTheFile() throws IOException {
        open(4000);
        assertEquals("voice.wav", text(R.id.tvTitleHome));
        // 4000 ms is shown as 00:04.
        assertEquals("00:04", text(R.id.tv_run_end));

        type(R.id.iv_input_pitch, R.id.edt_input, "12", R.id.tv_ok);
        type(R.id.iv_input_tempo, R.id.edt_input, "200", R.id.tv_ok);
        assertEquals("Pitch: +12.0", text(R.id.tv_pitch));
        assertEquals("Tempo: 200%", text(R.id.tv_tempo));

        String out = PathConstants.appDirectory + "/mine.mp3";
        // Registers the 2000 ms length that the export should have: half of the 4000 ms source at
        // 200% tempo.
        Device.describe(out, 2000);
        save("mine");
        // The export finishes off the main thread, so this waits up to 20 s for the library to
        // gain an entry.
        Device.idleUntil(() -> !AudioLibrary2.audioItems.isEmpty(), 20000);
        assertEquals(out, AudioLibrary2.audioItems.get(0).path);
        assertEquals("File saved : " + out, ShadowToast.getTextOfLatestToast());

        // Half as long (to within LAME's frames) and an octave up: 880 Hz, counted in the middle.
        MP3Data data = new MP3Data();
        short[] sound = RecordFragmentTest.decode(new File(out), data);
        assertEquals(RATE, data.samplerate);
        // 2*RATE samples is two seconds, with a tolerance of three 1152-sample MP3 frames.
        assertEquals(2 * RATE, sound.length, 3 * 1152);
        int rises = 0;
        // Counts upward zero crossings from 0.5 s to 1.5 s, a one-second window away from the
        // edges, so the count is the frequency in Hz.
        for (int i = RATE / 2; i < 3 * RATE / 2; i++) {
            rises += sound[i - 1] < 0 && sound[i] >= 0 ? 1 : 0;
        }
        assertEquals(880, rises, 10);
    }

    @Test
    public void typedValuesAreClampedBarsSetLabelsAndResetsBringDefaults() throws IOException {
        open(8000);
        type(R.id.iv_input_pitch, R.id.edt_input, "20", R.id.tv_ok);
        type(R.id.iv_input_tempo, R.id.edt_input, "300", R.id.tv_ok);
        // Out-of-range input is clamped: 20 becomes +12 and 300 becomes 250%.
        assertEquals("Pitch: +12.0", text(R.id.tv_pitch));
        assertEquals("Tempo: 250%", text(R.id.tv_tempo));
        // tempoRatio holds the percentage as a ratio: 250% is 2.5.
        assertEquals(2.5f, screen.tempoRatio, 0);

        type(R.id.iv_input_pitch, R.id.edt_input, "-12.5", R.id.tv_ok);
        type(R.id.iv_input_tempo, R.id.edt_input, "10", R.id.tv_ok);
        assertEquals("Pitch: -12.0", text(R.id.tv_pitch));
        assertEquals("Tempo: 25%", text(R.id.tv_tempo));
        assertEquals(-12f, screen.pitchSemitones, 0);

        SeekBar pitchBar = screen.getView().findViewById(R.id.seekbar_pitch);
        // Progress runs from 0 at -12 semitones, so progress 9 gives 9 - 12 = -3.
        pitchBar.setProgress(9);
        // setProgress does not end a drag, so the test calls the listener's stop-tracking method
        // itself.
        screen.onStopTrackingTouch(pitchBar);
        assertEquals("Pitch: -3.0", text(R.id.tv_pitch));
        assertEquals(-3f, screen.pitchSemitones, 0);

        type(R.id.iv_input_tempo, R.id.edt_input, "", R.id.tv_ok);
        assertEquals("Please enter a value", ShadowToast.getTextOfLatestToast());
        type(R.id.iv_input_pitch, R.id.edt_input, "-", R.id.tv_ok);
        // The empty input and the lone "-" each give a toast (two in all), and the pitch keeps its
        // earlier -3.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(-3f, screen.pitchSemitones, 0);

        // The two refresh icons reset pitch to +0.0 and tempo to 100%.
        tap(R.id.iv_refresh_pitch);
        tap(R.id.iv_refresh_tempo);
        assertEquals("Pitch: +0.0", text(R.id.tv_pitch));
        assertEquals("Tempo: 100%", text(R.id.tv_tempo));
        assertEquals(1f, screen.tempoRatio, 0);
    }

    @Test
    public void playPauseSwapsTheIconAndSeeksStayWithinTheFile() throws IOException {
        open(10000);
        tap(R.id.iv_play);
        // ic_play_audio is shown after the first tap and ic_pause_audio after the second, as these
        // assertions require.
        assertEquals(R.drawable.ic_play_audio, icon());
        tap(R.id.iv_play);
        assertEquals(R.drawable.ic_pause_audio, icon());

        tap(R.id.iv_fast_previous);
        // After each skip, screen.player.n() reads 1000000, then 6000000 (5000000 more), then
        // 9000000 instead of 11000000. This keeps it within the 10-second file, as the 00:09 label
        // and the 9000 bar progress confirm.
        assertEquals(1000000, screen.player.n());
        tap(R.id.iv_fast_next);
        assertEquals(6000000, screen.player.n());
        tap(R.id.iv_fast_next);
        assertEquals(9000000, screen.player.n());
        // Half a second lets the screen's periodic update write the time label and bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("00:09", text(R.id.tv_run_start));
        assertEquals(9000, ((SeekBar) screen.getView().findViewById(R.id.seekbar_time_play)).getProgress());

        tap(R.id.iv_play);
        // Playing from 9 s runs to the end of the 10-second file, after which the time label goes
        // back to 00:00.
        Device.idleUntil(() -> "00:00".equals(text(R.id.tv_run_start)), 5000);
        assertTrue(screen.player.w());
        assertEquals(R.drawable.ic_pause_audio, icon());
    }

    @Test
    public void seekingPastThirtyFiveMinutesLandsThere() throws IOException {
        open(1000, 40 * 60000);
        tap(R.id.iv_play);
        SeekBar bar = screen.getView().findViewById(R.id.seekbar_time_play);
        // 36 minutes is 2160000 ms. The 1000L keeps 2160000000 in long; as an int it would pass
        // 2147483647 and overflow.
        bar.setProgress(36 * 60000);
        screen.onStopTrackingTouch(bar);
        assertEquals(36 * 60000 * 1000L, screen.player.n(), 1000000);
    }

    @Test
    public void stoppingTheScreenWhilePausedStopsTheTimeTicker() throws IOException {
        open(10000);
        tap(R.id.iv_play);
        tap(R.id.iv_play);
        // Pausing and then stopping while playback is paused; the sentinel text below would be
        // overwritten if the time updates still ran.
        controller.pause().stop();
        ((TextView) screen.getView().findViewById(R.id.tv_run_start)).setText("stopped");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("stopped", text(R.id.tv_run_start));
    }

    @Test
    public void aSourceThatCannotBeReadIsReportedOnSaveAndOnPlay() throws IOException {
        open(4000);
        File source = new File(Environment.getExternalStorageDirectory() + "/Music/voice.wav");
        // Replaces the WAV with 100 zero bytes, which have no WAV header, so both reading and
        // export fail.
        Files.write(source.toPath(), new byte[100]);
        save("bad");
        // Waits up to 10 s for the progress dialog to close once the failed export ends.
        Device.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals("Could not save the file", ShadowToast.getTextOfLatestToast());
        assertTrue(AudioLibrary2.audioItems.isEmpty());
        // A failed export leaves no bad.mp3 behind.
        assertFalse(new File(PathConstants.appDirectory, "bad.mp3").exists());

        // With the source gone, play shows a toast and the icon stays at pause.
        source.delete();
        tap(R.id.iv_play);
        assertEquals("Could not play this file", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_pause_audio, icon());
    }

    @Test
    public void emptyExistingAndSpecialNamesAreRefused() throws IOException {
        open(8000);
        // A name made only of spaces counts as empty.
        save("  ");
        assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast());

        // An existing taken.mp3 in the app folder makes the name clash.
        new File(PathConstants.appDirectory, "taken.mp3").createNewFile();
        save("taken");
        assertEquals("File name already exists", ShadowToast.getTextOfLatestToast());

        save("a#b");
        // This message comes as a custom toast view, so its text is read from tvToast.
        assertEquals("File name cannot contain special characters",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString());
        // No progress dialog appears, so the export never started.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void cancelDuringTheExportRemovesTheOutput() throws InterruptedException, IOException {
        open(8000);
        File out = new File(PathConstants.appDirectory, "gone.mp3");
        tap(R.id.ivSave);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.edt_input_name)).setText("gone");
        // Holding the main queue keeps the writer's first report waiting until cancel is queued.
        synchronized (Looper.getMainLooper().getQueue()) {
            // Clicking next starts the export, then the test polls every 10 ms, up to 500 times (5
            // s), until the output file is created.
            named.findViewById(R.id.tv_next).performClick();
            for (int i = 0; i < 500 && !out.exists(); i++) {
                Thread.sleep(10);
            }
            assertTrue(out.exists());
            ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        }
        // Once the lock is released, the cancel is handled, and this waits up to 5 s for the
        // partial file to be deleted.
        Device.idleUntil(() -> !out.exists(), 5000);

        // The progress dialog closes and no entry is added to the library.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AudioLibrary2.audioItems.isEmpty());
    }
}
