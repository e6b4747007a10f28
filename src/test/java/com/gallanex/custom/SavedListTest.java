/*
 * Drives the saved-recordings tab end to end under Robolectric. Each test starts MainActivity over
 * a MediaStore already filled with four audio files, selects the first tab, and works on the
 * SaveAudioFragment's RecyclerView through small helpers that scroll to a row, tap it or open its
 * options sheet. Player state is read from the fragment's MediaPlayer shadow, and dialogs and
 * toasts from Robolectric's latest-dialog and latest-toast records. List contents come from
 * AudioLibrary2.audioItems, where headers and rows share one positional list. Helpers that click
 * idle the main looper afterwards, so posted work is done before the next assertion.
 */
package com.gallanex.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallanex.activity.MainActivity;
import com.gallanex.util.AudioLibrary;
import com.gallanex.util.AudioLibrary2;
import com.gallanex.util.PathConstants;
import com.gallanex.util.SharedPrefsProvider;
import com.voiceeffect.changevoice.voiceconverter.R;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SavedListTest {
    /**
     * These are seconds since the epoch, as MediaStore's date_added holds them. DAY2 is 2 × 86400
     * s (two days) earlier, so the fixture spans two section headers.
     */
    private static final long DAY1 = 1700000000L, DAY2 = DAY1 - 2 * 86400;
    private MainActivity activity;
    private SaveAudioFragment saved;
    private View page;
    private String dir;

    /** Saved tab of [day1 header, a, b, day2 header, c]; a MediaStore row outside the app's folder is not listed. */
    @Before
    public void launchOnTheSavedTab() {
        // This grants the storage permissions and points PathConstants.appDirectory at this test's
        // external storage, so it must run before dir is read and before the files below are
        // written.
        Device.prepare(Device.READ, Device.WRITE);
        dir = PathConstants.appDirectory;
        // The arguments are duration in ms, byte size and date_added in seconds. a is added a
        // minute after b on the same day and is expected first, so rows are listed newest first.
        Device.audioFile(dir + "/a.mp3", 5000, 3000, DAY1 + 60);
        // Its date falls between a and b, so if it were listed it would take position 2 and shift
        // every position the tests use.
        Device.audioFile(Environment.getExternalStorageDirectory() + "/Music/d.mp3", 4000, 3000, DAY1 + 30);
        Device.audioFile(dir + "/b.mp3", 7000, 3000, DAY1);
        Device.audioFile(dir + "/c.mp3", 9000, 3000, DAY2);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home fragment is waited for by running the looper repeatedly for up to 10 s, not by
        // a single idle.
        Device.idleUntil(() -> Device.home(activity) != null, 10000);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        idle();
        // Page 0 is the saved list once tab 0 is selected. Its view is kept in page for every
        // lookup in the tests.
        saved = (SaveAudioFragment) Device.home(activity).getPageFragment(0);
        page = saved.getView();
    }

    @Test
    public void tappingARowPlaysItWithTimeProgressPauseAndSeek() {
        // Position 1 is a.mp3, since position 0 is the day1 header.
        tap(1);
        MediaPlayer player = saved.getMediaPlayer();
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(dir + "/a.mp3"), shadowOf(player).getDataSource());
        SeekBar bar = page.findViewById(R.id.sbPlay);
        assertEquals(View.VISIBLE, ((View) bar.getParent()).getVisibility());
        // a is 5000 ms long, so the end label reads 00:05 and the bar's max is 5: the bar counts
        // whole seconds.
        assertEquals("00:05", text(page, R.id.tvEnd));
        assertEquals(5, bar.getMax());

        // The shown time follows the looper's clock. After one simulated second, both the label
        // and the bar progress read 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", text(page, R.id.tvTimeCurrent));
        assertEquals(1, bar.getProgress());

        // The same button toggles: the first click pauses and the second resumes. The time stays
        // 00:01 because no looper time passed in between.
        page.findViewById(R.id.ivPlayAudio).performClick();
        assertFalse(player.isPlaying());
        page.findViewById(R.id.ivPlayAudio).performClick();
        assertTrue(player.isPlaying());
        assertEquals("00:01", text(page, R.id.tvTimeCurrent));

        // Calls the listener as a user drag to second 3 would (fromUser true). The player is then
        // expected at 3 × 1000 = 3000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
        idle();
        assertEquals(3000, player.getCurrentPosition());
        assertEquals("00:03", text(page, R.id.tvTimeCurrent));
    }

    @Test
    public void menuShowsDetailsRenamesAndDeletes() {
        // Position 2 is b.mp3, a 7000 ms, 3000-byte file.
        menu(2, R.id.viewDetails);
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        int[] ids = {R.id.tvNameDetail, R.id.tvPathDetail, R.id.tvDurationDetail, R.id.tvSizeDetail, R.id.tvCreateTimeDetail};
        // Labels are checked by suffix because they may carry a prefix. 3000 / 1024 ≈ 2.93 gives
        // 2.9 kB, and the date ends with the month and year of DAY1.
        String[] ends = {" b.mp3", dir + "/b.mp3", "00:07", "2.9 kB", "/11/2023"};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(text(details, ids[i]).endsWith(ends[i]));
        }

        // The extension is kept: typing new turns b.mp3 into new.mp3, and its MediaStore row
        // follows to the new path.
        rename(2, "new");
        assertEquals(activity.getString(R.string.rename_file_successfully), toast());
        assertFalse(new File(dir + "/b.mp3").exists());
        assertTrue(new File(dir + "/new.mp3").exists());
        assertEquals(1, rows(dir + "/new.mp3"));
        assertEquals("new.mp3", text(row(2), R.id.tvNameAudio));

        // Deleting a removes the file, its MediaStore row and the row at position 1, so new.mp3
        // moves up. AudioLibrary2 keeps two headers and two rows, and AudioLibrary's list drops a
        // as well.
        delete(1);
        assertEquals(activity.getString(R.string.delete_succes), toast());
        assertFalse(new File(dir + "/a.mp3").exists());
        assertEquals(0, rows(dir + "/a.mp3"));
        assertEquals("new.mp3", text(row(1), R.id.tvNameAudio));
        assertEquals(4, AudioLibrary2.audioItems.size());
        assertTrue(AudioLibrary.audioItems.stream().noneMatch(i -> i.path.equals(dir + "/a.mp3")));
    }

    @Test
    public void headersAreRebuiltAndRowsNumberedWithoutThem() throws Exception {
        // Two headers and three rows exist before the new recording.
        assertEquals(5, AudioLibrary2.audioItems.size());
        String today = dir + "/today.mp3";
        // A 2000-byte file described as 4000 ms long, added through AudioLibrary2.addRecording
        // instead of being put in the MediaStore.
        try (FileOutputStream out = new FileOutputStream(today)) {
            out.write(new byte[2000]);
        }
        Device.describe(today, 4000);
        assertTrue(AudioLibrary2.addRecording(activity, today));
        // The adapter is told of the change by hand, because the list was changed outside it.
        list().getAdapter().notifyDataSetChanged();
        idle();

        // Headers are marked H, and other rows show a number that skips headers. For example,
        // position 6 minus the three headers before it, plus one, gives 4.
        String[] shown = new String[7];
        for (int i = 0; i < 7; i++) {
            shown[i] = AudioLibrary2.audioItems.get(i).isHeader ? "H" : text(row(i), R.id.tvNumberAudio);
        }
        // The new recording gets its own header at the top, above the day1 header of a and b.
        assertArrayEquals(new String[] {"H", "1", "H", "2", "3", "H", "4"}, shown);
        // Row 0 is a header view, titled with the date of the row below it.
        assertEquals(AudioLibrary2.audioItems.get(1).sectionDate, text(row(0), R.id.section_title));
        String day = AudioLibrary2.audioItems.get(1).sectionDate;
        AudioLibrary2.loadAudioList(activity);
        assertEquals("a reload keeps the new recording's day", day, AudioLibrary2.audioItems.get(1).sectionDate);
    }

    @Test
    public void nextAndPreviousStepOverHeaders() {
        // Starts on b at position 2. Next skips the header at 3 to reach c, and at the last row it
        // stays on c.
        tap(2);
        page.findViewById(R.id.ivNextAudio).performClick();
        assertPlaying("c.mp3");
        page.findViewById(R.id.ivNextAudio).performClick();
        assertPlaying("c.mp3");
        // Back from c skips the header at 3. At a, which has only the header at 0 above it, back
        // stays on a.
        page.findViewById(R.id.ivBackAudio).performClick();
        assertPlaying("b.mp3");
        page.findViewById(R.id.ivBackAudio).performClick();
        assertPlaying("a.mp3");
        page.findViewById(R.id.ivBackAudio).performClick();
        assertPlaying("a.mp3");
    }

    @Test
    public void deletingARowAboveThePlayingOneKeepsNextAndPreviousOnIt() {
        // c plays at position 4, then a is deleted at position 1, shifting c up. Back must still
        // reach b, the row now just above c, not the row at an index taken before the delete.
        tap(4);
        delete(1);
        page.findViewById(R.id.ivBackAudio).performClick();
        assertPlaying("b.mp3");
    }

    @Test
    public void aSheetRestoredBeforeTheStoreLoadsLeavesTheFileAlone() {
        // Imitates a restored options sheet with no loaded list: the sheet gets position 1 through
        // key_pos_audio, and tapping share must start no activity.
        AudioLibrary2.audioItems = null;
        FileOptionsDialog sheet = FileOptionsDialog.newInstance();
        Bundle args = new Bundle();
        args.putInt("key_pos_audio", 1);
        sheet.setArguments(args);
        sheet.show(activity.getSupportFragmentManager(), null);
        idle();
        sheet.getView().findViewById(R.id.viewShare).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void renameRefusesEmptyExistingAndSpecialNames() {
        // Whitespace only counts as empty, a clashes with the existing a.mp3, and ? counts as a
        // special character. After all three attempts, b is untouched on disk and in the list.
        rename(2, "  ");
        assertEquals(activity.getString(R.string.file_name_empty), toast());
        rename(2, "a");
        assertEquals(activity.getString(R.string.file_name_is_exist), toast());
        rename(2, "x?y");
        assertEquals(activity.getString(R.string.file_can_not_contain_special_character), toast());
        assertTrue(new File(dir + "/b.mp3").exists());
        assertEquals("b.mp3", text(row(2), R.id.tvNameAudio));
    }

    @Test
    public void deletingADaysLastRecordingDropsItsHeader() {
        // c is the only DAY2 recording, so deleting it also drops its header. That leaves the day1
        // header, a and b as three child views.
        delete(4);
        assertEquals(3, list().getChildCount());
        assertEquals(1, AudioLibrary2.audioItems.stream().filter(i -> i.isHeader).count());
    }

    @Test
    public void openIsRefusedWhileRecordingAndRingtoneAsksForWriteSettingsFirst() {
        // Sets the recorder's running flag in shared preferences. While it is true, opening a file
        // is refused with a toast.
        activity.getSharedPreferences(SharedPrefsProvider.prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean("key_running_record", true).commit();
        menu(1, R.id.viewOpenFile);
        assertEquals(activity.getString(R.string.please_stop_recording), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the write-settings app op denied, the ringtone option is expected to open the
        // system's write-settings screen.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(1, R.id.viewSetDefaultRingtones);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Both checks are needed, because a paused player on the right file would pass the data-source
     * check alone.
     */
    private void assertPlaying(String name) {
        assertEquals(DataSource.toDataSource(dir + "/" + name), shadowOf(saved.getMediaPlayer()).getDataSource());
        assertTrue(saved.getMediaPlayer().isPlaying());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return page.findViewById(R.id.listSaveAudio);
    }

    /**
     * Scrolls first so the RecyclerView binds a holder for pos. An off-screen position has none,
     * and findViewHolderForAdapterPosition would return null.
     */
    private View row(int pos) {
        list().scrollToPosition(pos);
        idle();
        return list().findViewHolderForAdapterPosition(pos).itemView;
    }

    private void tap(int pos) {
        row(pos).findViewById(R.id.viewCenter).performClick();
        idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The app shows a custom toast view, so the text is read from its tvToast child.
     */
    private static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.tvToast);
    }

    /**
     * Counts MediaStore rows whose _data equals path: 0 after a delete, 1 when exactly one row
     * exists.
     */
    private int rows(String path) {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[] {path}, null)) {
            return c.getCount();
        }
    }

    /**
     * Opens the row's sheet, then idles so the sheet's view exists. It then clicks option in every
     * FileOptionsDialog held by the fragment manager.
     */
    private void menu(int pos, int option) {
        row(pos).findViewById(R.id.viewShowBottomSheet).performClick();
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileOptionsDialog) {
                f.getView().findViewById(option).performClick();
            }
        }
        idle();
    }

    /**
     * Types name into the rename dialog and confirms. Callers read the outcome from the toast, the
     * files and the list.
     */
    private void rename(int pos, String name) {
        menu(pos, R.id.viewRename);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtName)).setText(name);
        d.findViewById(R.id.viewOK).performClick();
        idle();
    }

    /**
     * The delete goes through only after the AlertDialog's positive button confirms it.
     */
    private void delete(int pos) {
        menu(pos, R.id.viewdele);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
