/*
 * Robolectric tests of the effects screen, the fragment ResultActivity that a finished recording
 * opens. Most tests write a seeded random input file, attach the screen with that path as its
 * argument, and lay the effect list out so row views exist. They then drive play, save, cancel and
 * custom taps through those rows. A save is checked through the progress dialog, the written file,
 * the app directory listing, the toast and the library list. After each test the activity is torn
 * down and the static effect thread is joined.
 */
package com.fennero.voicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallanex.activity.MainActivity;
import com.gallanex.custom.CustomFragment;
import com.gallanex.custom.RecordFragment;
import com.gallanex.util.AudioLibrary2;
import com.gallanex.util.PathConstants;
import com.gallanex.util.VoiceEffectList;
import com.voiceeffect.changevoice.voiceconverter.R;

import host.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    private ActivityController<MainActivity> controller;
    private ResultActivity screen;
    private File input;
    /**
     * The input's contents, compared byte for byte with the saved file.
     */
    private byte[] bytes;

    /** Opens a file of size bytes (16 a millisecond for the engine) as a finished recording does. */
    private void open(int size) throws Exception {
        controller = Device.launch();
        // The input sits in the parent of the app directory, so the directory listings asserted
        // later show only what a save writes.
        input = new File(new File(PathConstants.appDirectory).getParent(), "in.mp3");
        bytes = new byte[size];
        // Seeding Random with the size makes the bytes the same on every run.
        new Random(size).nextBytes(bytes);
        Files.write(input.toPath(), bytes);
        screen = ResultActivity.newInstance();
        Bundle args = new Bundle();
        args.putString("key_path_file_change_voice", input.getPath());
        screen.setArguments(args);
        RecordFragment.addFragment(screen);
        // Row 25 is the last of the 26 rows, so waiting for its holder waits for the whole list to
        // be filled and laid out.
        Device.idleUntil(() -> row(25) != null, 5000);
    }

    private View row(int i) {
        RecyclerView list = screen.getView() == null ? null : screen.getView().findViewById(R.id.listTypeVoice);
        if (list == null) return null;
        // An exact 480 by 20000 pixel measure and layout gives every row a holder, so
        // findViewHolderForAdapterPosition also finds rows below a normal screen; null is returned
        // while the view or list doesn't exist yet.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }

    private void tap(int row, int id) {
        View v = row(row);
        (id == 0 ? v : v.findViewById(id)).performClick();
        Device.idleUntil(() -> true, 0);
    }

    private void saveAs(int row, String name) {
        // The name is typed without an extension; the save adds .mp3, as the target path in the
        // first test shows.
        tap(row, R.id.ivSave);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_input_name)).setText(name);
        dialog.findViewById(R.id.tv_next).performClick();
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    private static boolean listed(String path) {
        // Looks in the static recordings list of AudioLibrary2, not on disk.
        return AudioLibrary2.audioItems.stream().anyMatch(item -> path.equals(item.path));
    }

    @After
    public void close() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        // The effect thread is static and can outlive the activity, so it gets up to five seconds
        // to end before the next test.
        if (ResultActivity.effectThread != null) ResultActivity.effectThread.join(5000);
        assertFalse(ResultActivity.effectThread.isAlive());
    }

    @Test
    public void saveWithAnEffectWritesTheNamedFileAndListsIt() throws Exception {
        // 16000 bytes is one second of input at 16 bytes a millisecond.
        open(16000);
        assertEquals("in.mp3", ((TextView) screen.getView().findViewById(R.id.tvNameDetail)).getText().toString());
        assertEquals(26, ((RecyclerView) screen.getView().findViewById(R.id.listTypeVoice)).getAdapter().getItemCount());
        assertEquals("Robot", ((TextView) row(1).findViewById(R.id.tvNameVoice)).getText().toString());
        String target = PathConstants.appDirectory + "/robot take.mp3";
        Device.describe(target, 1000);

        saveAs(1, "robot take");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Completion is detected by the target appearing in the library list; the dialog,
        // progress, contents, directory listing and toast are checked only after that.
        Device.idleUntil(() -> listed(target), 5000);

        assertFalse(progress.isShowing());
        assertEquals(100, progress.getProgress());
        assertArrayEquals(bytes, Files.readAllBytes(new File(target).toPath()));
        assertArrayEquals(new String[]{"robot take.mp3"}, new File(PathConstants.appDirectory).list());
        assertEquals("File created: " + target, toast());
        assertFalse(ResultActivity.libIsRunning);
    }

    @Test
    public void specialCharactersAndExistingNamesAreRefused() throws Exception {
        open(16000);
        // Row 2's save refuses a name with a colon and a name whose .mp3 already exists; neither
        // case starts the progress dialog or the engine, and the existing file is left alone.
        saveAs(2, "a:b");
        assertEquals(screen.getString(R.string.file_can_not_contain_special_character), toast());
        assertTrue(new File(PathConstants.appDirectory + "/taken.mp3").createNewFile());
        saveAs(2, "taken");
        assertEquals(screen.getString(R.string.file_name_is_exist), toast());

        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ResultActivity.libIsRunning);
        assertArrayEquals(new String[]{"taken.mp3"}, new File(PathConstants.appDirectory).list());
    }

    @Test
    public void cancelStopsTheSaveAndRemovesItsFiles() throws Exception {
        // 1600000 bytes is 100 seconds at 16 a millisecond, long enough to cancel once progress is
        // above 0 but below 100.
        open(1600000);
        saveAs(3, "child");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Device.idleUntil(() -> progress.getProgress() > 0, 5000);

        // The negative button replaces the progress dialog with a second one shown while
        // cancelling; the test waits for that one to close before checking that nothing was
        // written or listed.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idleUntil(() -> ShadowDialog.getLatestDialog() != progress, 5000);
        ProgressDialog cancelling = (ProgressDialog) ShadowDialog.getLatestDialog();
        Device.idleUntil(() -> !cancelling.isShowing(), 5000);

        assertTrue(progress.getProgress() < 100);
        assertFalse(ResultActivity.libIsRunning);
        assertArrayEquals(new String[0], new File(PathConstants.appDirectory).list());
        assertFalse(listed(PathConstants.appDirectory + "/child.mp3"));
    }

    @Test
    public void leavingAfterAnotherEffectsSaveDialogStopsThePlayingEffect() throws Exception {
        open(1600000);
        // Row 3 plays, then row 5's save dialog is dismissed; pausing and stopping the activity
        // must still clear row 3's playing flag, and the activity is resumed so teardown can pause
        // it again.
        tap(3, R.id.ivPlay);
        tap(5, R.id.ivSave);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        controller.pause().stop();
        assertFalse(VoiceEffectList.voiceList.get(3).playing);
        controller.start().resume();
    }

    @Test
    public void aRecordingThatEndsWhileTheAppIsAwayOpensItsEffectsScreen() throws Exception {
        controller = Device.launch();
        // 16000 zero bytes make a one-second file, and the what-9 message carrying its path is
        // sent while the activity is stopped; after resuming, the effects screen must be on top.
        File recording = new File(PathConstants.appDirectory, "rec.mp3");
        Files.write(recording.toPath(), new byte[16000]);
        controller.pause().stop();
        RecordFragment.uiHandler.obtainMessage(9, recording.getPath()).sendToTarget();
        Device.idleUntil(() -> true, 0);
        controller.start().resume();
        Fragment top = controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(top instanceof ResultActivity);
    }

    @Test
    public void playMarksTheRowUntilTappedAgainOrEndedAndRowZeroOpensCustom() throws Exception {
        open(16000);
        // Starting another row stops the first, and tapping the playing row stops it; a one-second
        // input also ends on its own within five seconds and clears the flag; row 0 opens the
        // custom screen with the same input path under path_custom.
        tap(3, R.id.ivPlay);
        tap(5, R.id.ivPlay);
        assertFalse(VoiceEffectList.voiceList.get(3).playing);
        assertTrue(VoiceEffectList.voiceList.get(5).playing);
        tap(5, R.id.ivPlay);
        assertFalse(VoiceEffectList.voiceList.get(5).playing);

        tap(5, R.id.ivPlay);
        assertTrue(VoiceEffectList.voiceList.get(5).playing);
        Device.idleUntil(() -> !VoiceEffectList.voiceList.get(5).playing, 5000);

        tap(0, 0);
        Fragment top = controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(top instanceof CustomFragment);
        assertEquals(input.getPath(), top.getArguments().getString("path_custom"));
    }
}
