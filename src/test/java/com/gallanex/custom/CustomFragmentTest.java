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

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CustomFragmentTest {
    private CustomFragment screen;

    /** Opens the custom screen on a file of the given length, as the effects screen's row 0 does. */
    private void open(long ms) {
        MainActivity activity = Device.launch().get();
        String path = Environment.getExternalStorageDirectory() + "/Music/voice.mp3";
        Device.audioFile(path, ms, 40000, 1700000000L);
        Bundle bundle = new Bundle();
        bundle.putString("path_custom", path);
        screen = CustomFragment.newInstance(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, screen).addToBackStack(null).commit();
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(String name) {
        type(R.id.ivSave, R.id.edt_input_name, name, R.id.tv_next);
    }

    private int icon() {
        return shadowOf(((ImageView) screen.getView().findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void typedPitchAndTempoThenSaveWritesAndListsTheFile() {
        open(8000);
        assertEquals("voice.mp3", text(R.id.tvTitleHome));
        assertEquals("00:08", text(R.id.tv_run_end));

        type(R.id.iv_input_pitch, R.id.edt_input, "3", R.id.tv_ok);
        type(R.id.iv_input_tempo, R.id.edt_input, "150", R.id.tv_ok);
        assertEquals("Pitch: +3.0", text(R.id.tv_pitch));
        assertEquals("Tempo: 150%", text(R.id.tv_tempo));

        String out = PathConstants.appDirectory + "/mine.mp3";
        Device.describe(out, 8000);
        save("mine");
        Device.idleUntil(() -> !AudioLibrary2.audioItems.isEmpty(), 5000);

        assertEquals(out, AudioLibrary2.audioItems.get(0).path);
        assertEquals(40000, new File(out).length());
        assertEquals("File saved : " + out, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedValuesAreClampedBarsSetLabelsAndResetsBringDefaults() {
        open(8000);
        type(R.id.iv_input_pitch, R.id.edt_input, "20", R.id.tv_ok);
        type(R.id.iv_input_tempo, R.id.edt_input, "300", R.id.tv_ok);
        assertEquals("Pitch: +12.0", text(R.id.tv_pitch));
        assertEquals("Tempo: 250%", text(R.id.tv_tempo));
        assertEquals(2.5f, screen.tempoRatio, 0);

        type(R.id.iv_input_pitch, R.id.edt_input, "-12.5", R.id.tv_ok);
        type(R.id.iv_input_tempo, R.id.edt_input, "10", R.id.tv_ok);
        assertEquals("Pitch: -12.0", text(R.id.tv_pitch));
        assertEquals("Tempo: 25%", text(R.id.tv_tempo));
        assertEquals(-12f, screen.pitchSemitones, 0);

        SeekBar pitchBar = screen.getView().findViewById(R.id.seekbar_pitch);
        pitchBar.setProgress(9);
        screen.onStopTrackingTouch(pitchBar);
        assertEquals("Pitch: -3.0", text(R.id.tv_pitch));
        assertEquals(-3f, screen.pitchSemitones, 0);

        type(R.id.iv_input_tempo, R.id.edt_input, "", R.id.tv_ok);
        assertEquals("Please enter a value", ShadowToast.getTextOfLatestToast());

        tap(R.id.iv_refresh_pitch);
        tap(R.id.iv_refresh_tempo);
        assertEquals("Pitch: +0.0", text(R.id.tv_pitch));
        assertEquals("Tempo: 100%", text(R.id.tv_tempo));
        assertEquals(1f, screen.tempoRatio, 0);
    }

    @Test
    public void playPauseSwapsTheIconAndSeeksStayWithinTheFile() {
        open(10000);
        tap(R.id.iv_play);
        assertEquals(R.drawable.ic_play_audio, icon());
        tap(R.id.iv_play);
        assertEquals(R.drawable.ic_pause_audio, icon());

        tap(R.id.iv_fast_previous);
        assertEquals(1000000, screen.player.n());
        tap(R.id.iv_fast_next);
        assertEquals(6000000, screen.player.n());
        tap(R.id.iv_fast_next);
        assertEquals(9000000, screen.player.n());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("00:09", text(R.id.tv_run_start));
        assertEquals(9000, ((SeekBar) screen.getView().findViewById(R.id.seekbar_time_play)).getProgress());

        tap(R.id.iv_play);
        Device.idleUntil(() -> "00:00".equals(text(R.id.tv_run_start)), 5000);
        assertTrue(screen.player.w());
        assertEquals(R.drawable.ic_pause_audio, icon());
    }

    @Test
    public void emptyExistingAndSpecialNamesAreRefused() throws IOException {
        open(8000);
        save("  ");
        assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast());

        new File(PathConstants.appDirectory, "taken.mp3").createNewFile();
        save("taken");
        assertEquals("File name already exists", ShadowToast.getTextOfLatestToast());

        save("a#b");
        assertEquals("File name cannot contain special characters",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void cancelDuringTheExportRemovesTheOutput() throws InterruptedException {
        open(8000);
        File out = new File(PathConstants.appDirectory, "gone.mp3");
        tap(R.id.ivSave);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.edt_input_name)).setText("gone");
        // Holding the main queue keeps the writer's first report waiting until cancel is queued.
        synchronized (Looper.getMainLooper().getQueue()) {
            named.findViewById(R.id.tv_next).performClick();
            for (int i = 0; i < 500 && !out.exists(); i++) {
                Thread.sleep(10);
            }
            assertTrue(out.exists());
            ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        }
        Device.idleUntil(() -> !out.exists(), 5000);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AudioLibrary2.audioItems.isEmpty());
    }
}
