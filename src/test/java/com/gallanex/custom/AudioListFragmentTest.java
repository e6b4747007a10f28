/*
 * Robolectric tests of the device-audio tab (tab index 2) and of AudioLibrary's two static lists.
 * audioItems is what the list shows and a search narrows, while mirrorItems keeps every loaded
 * file. Each test grants both storage permissions first and adds audio through Device.audioFile;
 * some tests then edit rows in the media store with set. Teardown destroys the activity, then
 * joins and clears ResultActivity's static effect thread and busy flag.
 */
package com.gallanex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennero.voicechanger.ResultActivity;
import com.gallanex.activity.MainActivity;
import com.gallanex.model.AudioItem2;
import com.gallanex.util.AudioLibrary;
import com.gallanex.util.SharedPrefsProvider;
import com.voiceeffect.changevoice.voiceconverter.R;

import host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AudioListFragmentTest {
    /**
     * Test audio is created under Music on external storage.
     */
    private final String dir = Environment.getExternalStorageDirectory() + "/Music/";
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Device.prepare(Device.READ, Device.WRITE);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (ResultActivity.effectThread != null) {
            ResultActivity.effectThread.join(5000);
        }
        // Cleared even after the join, so a thread that outlived the five seconds, or a busy flag
        // set by a test, can't reach the next test.
        ResultActivity.effectThread = null;
        ResultActivity.libIsRunning = false;
    }

    @Test
    public void searchThenOpenTheFileInTheEffectsScreen() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Device.audioFile(dir + "Birds.mp3", 61500, 2048, 1000);
        Device.audioFile(dir + "Bird song.ogg", 3000, 1024, 2000);
        Device.audioFile(dir + "rain.wav", 5000, 1024, 3000);
        RecyclerView list = openTab();

        // Rows are expected in descending order of the last audioFile argument: 3000, 2000, 1000.
        assertEquals("[rain.wav, Bird song.ogg, Birds.mp3]", rows(list));
        View row = list.getChildAt(2);
        // Birds.mp3 is row 3, and 01:01 is how AudioUtil.formatTime renders 61500 ms.
        assertEquals("3 2 kB 01:01", text(row, R.id.tvNumberAudio) + " " + text(row, R.id.tvSizeAudio)
                + " " + text(row, R.id.tvTimeAudio));
        EditText search = controller.get().findViewById(R.id.edtSearch);
        // Search ignores case: BIRDS and birds both leave only Birds.mp3, since Bird song has no s
        // after Bird; clearing the text brings all three back.
        search.setText("BIRDS");
        Device.idleUntil(() -> list.getChildCount() == 1, 2000);
        search.setText("");
        Device.idleUntil(() -> list.getChildCount() == 3, 2000);
        search.setText("birds");
        Device.idleUntil(() -> list.getChildCount() == 1, 2000);
        assertEquals("[Birds.mp3]", rows(list));

        // Clicking the filtered row's centre selects index 2 of mirrorItems, its place in the full
        // list, shows the wave view and starts a preview player on that file.
        list.getChildAt(0).findViewById(R.id.viewCenter).performClick();
        Device.idleUntil(() -> true, 0);
        assertTrue(AudioLibrary.mirrorItems.get(2).selected);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.viewWave).getVisibility());
        assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED
                && p.getDataSource().equals(DataSource.toDataSource(dir + "Birds.mp3"))));

        // The effect button opens ResultActivity with the file's path under
        // key_path_file_change_voice.
        list.getChildAt(0).findViewById(R.id.viewEffectAudio).performClick();
        Device.idleUntil(() -> top() instanceof ResultActivity, 5000);
        assertEquals(dir + "Birds.mp3", top().getArguments().getString("key_path_file_change_voice"));
    }

    @Test
    public void closingTheScreenReleasesThePreviewPlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Device.audioFile(dir + "a.mp3", 2000, 10, 100);
        openTab();
        controller.pause().stop().destroy();
        controller = null;
        // Every MediaPlayer created while the tab was open must be in END, the released state,
        // once the activity is destroyed; controller is nulled first so tearDown doesn't destroy
        // it twice.
        assertTrue(players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
    }

    @Test
    public void loadKeepsExistingAudioOfTheFourKindsWithADurationNewestFirst() {
        Device.audioFile(dir + "a.flac", 2000, 10, 100);
        Device.audioFile(dir + "b.mp3", 1000, 10, 300);
        Device.audioFile(dir + "c.m4a", 2000, 10, 200);
        Device.audioFile(dir + "d.wav", 999, 10, 200);
        // Only b.mp3 and a.flac may survive: c.m4a is excluded by its kind, d.wav is created with
        // 999, e.ogg is deleted from disk after audioFile returns it, f.wav loses its duration
        // column, and g.mp3 gets a video mime type.
        Device.audioFile(dir + "e.ogg", 2000, 10, 200).delete();
        Device.audioFile(dir + "f.wav", 2000, 10, 200);
        set(dir + "f.wav", "duration", null);
        Device.audioFile(dir + "g.mp3", 2000, 10, 200);
        set(dir + "g.mp3", "mime_type", "video/mp4");

        AudioLibrary.loadAudioFiles(RuntimeEnvironment.getApplication());

        // b.mp3 comes before a.flac, matching its larger last argument (300 against 100).
        assertEquals("[b.mp3, a.flac]", titles(AudioLibrary.audioItems));
        // After a load, both lists hold equal contents.
        assertEquals(AudioLibrary.audioItems, AudioLibrary.mirrorItems);
    }

    @Test
    public void removeByPathAndSelectItemKeepBothListsInStepUnderASearch() {
        AudioItem2 a = item("/a.mp3"), b = item("/b.mp3"), c = item("/c.mp3");
        AudioLibrary.mirrorItems = new ArrayList<>(List.of(a, b, c));
        AudioLibrary.audioItems = new ArrayList<>(AudioLibrary.mirrorItems);
        AudioLibrary.selectItem(0);
        // After the search, index 1 of audioItems is c, so selectItem(1) selects c and clears a's
        // earlier selection.
        AudioLibrary.audioItems = new ArrayList<>(List.of(b, c)); // what a search leaves

        AudioLibrary.selectItem(1);
        assertTrue(c.selected);
        assertFalse(a.selected || b.selected);

        // removeByPath drops the item from each list that holds it: true for a path in both lists
        // or only in mirrorItems, false for one in neither.
        assertTrue(AudioLibrary.removeByPath("/c.mp3"));
        assertEquals(List.of(b), AudioLibrary.audioItems);
        assertEquals(List.of(a, b), AudioLibrary.mirrorItems);
        assertTrue(AudioLibrary.removeByPath("/a.mp3"));
        assertEquals(List.of(b), AudioLibrary.mirrorItems);
        assertFalse(AudioLibrary.removeByPath("/x.mp3"));
    }

    @Test
    public void effectButtonIsRefusedWhileRecordingOrWhileASaveIsBusy() {
        Device.audioFile(dir + "a.mp3", 2000, 10, 100);
        View effect = openTab().getChildAt(0).findViewById(R.id.viewEffectAudio);
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(SharedPrefsProvider.prefsName, Context.MODE_PRIVATE);
        String busy = app.getString(R.string.voice_change_is_busy);

        // commit writes synchronously, so the click sees the recording flag at once; the toast
        // count shows each of the three refusals adds one toast.
        prefs.edit().putBoolean("key_running_record", true).commit();
        effect.performClick();
        assertEquals("1 " + app.getString(R.string.please_stop_recording), toast());
        prefs.edit().putBoolean("key_running_record", false).commit();

        ResultActivity.libIsRunning = true;
        effect.performClick();
        assertEquals("2 " + busy, toast());
        ResultActivity.libIsRunning = false;

        CountDownLatch saving = new CountDownLatch(1);
        ResultActivity.effectThread = new Thread(() -> {
            try {
                saving.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ResultActivity.effectThread.start();
        effect.performClick();
        saving.countDown();
        assertEquals("3 " + busy, toast());
        Device.idleUntil(() -> true, 0);
        assertTrue(top() instanceof HomeFragment);
    }

    private RecyclerView openTab() {
        // Selects tab index 2, then waits until the list has one child per entry in audioItems.
        controller = Device.launch();
        TabLayout tabs = controller.get().findViewById(R.id.tab_layout);
        tabs.getTabAt(2).select();
        RecyclerView list = controller.get().findViewById(R.id.listAvaiableAudio);
        Device.idleUntil(() -> list.getChildCount() == AudioLibrary.audioItems.size(), 5000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tvNameAudio));
        }
        return names.toString();
    }

    private static String toast() {
        // The shown-toast count prefixes the text, so a repeated message can't pass for a new
        // toast.
        return ShadowToast.shownToastCount() + " "
                + text(ShadowToast.getLatestToast().getView(), R.id.tvToast);
    }

    private static void set(String path, String column, String value) {
        // Updates one column of the media store row whose _data equals path, so that file fails
        // the load.
        ContentValues values = new ContentValues();
        values.put(column, value);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_data=?", new String[] {path});
    }

    private static AudioItem2 item(String path) {
        AudioItem2 item = new AudioItem2();
        item.path = path;
        return item;
    }

    private static String titles(List<AudioItem2> items) {
        List<String> names = new ArrayList<>();
        for (AudioItem2 item : items) {
            names.add(item.title);
        }
        return names.toString();
    }

    private Fragment top() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
