/*
 * Tests the app's static helpers directly under Robolectric: PrefsManager and MyApplication's tree
 * URI read through it, peak extraction, time formatting, theme text size and FloatSeekBar, and
 * file-name and size formatting. It also covers AudioLibrary2's date sections, both
 * MediaStore-backed lists, and inserting and scanning a recording. Some tests write or load the
 * static lists of AudioLibrary and AudioLibrary2 and read them back, so these lists are shared
 * state between calls. Tests that touch storage call Device.prepare first, so the MediaStore
 * provider and the app folder exist.
 */
package com.gallanex.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.gallanex.custom.CustomFragment;
import com.gallanex.customview.FloatSeekBar;
import com.gallanex.model.AudioItem2;
import com.gallanex.model.AudioItem3;
import com.voiceeffect.changevoice.voiceconverter.R;

import host.Device;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelperCallsTest {

    @Test
    public void prefsThroughTheApplicationAndTreeUri() {
        PrefsManager p = PrefsManager.getInstance();
        p.clear();
        // After clear, a missing key gives the type's empty value: "" for String and 0 for
        // Integer.
        assertEquals("", p.get("s", String.class));
        assertEquals(0, (int) p.get("i", Integer.class));
        // The tree URI is read from the key TreeUri1, so it stays null until that key is written.
        assertNull(MyApplication.getTreeUri());
        p.put("TreeUri1", "content://tree/1");
        p.put("i", 7);
        p.put("b", true);
        p.put("f", 1.5f);
        p.put("l", 9L);
        assertEquals("content://tree/1", MyApplication.getTreeUri());
        assertEquals(7, (int) p.get("i", Integer.class));
        assertTrue(p.get("b", Boolean.class));
        assertEquals(1.5f, p.getOrDefault("f", Float.class, 0f), 0f);
        assertEquals(9L, (long) p.getOrDefault("l", Long.class, 0L));
        // getOrDefault returns its default only for an absent key, as for none here and for i
        // after remove.
        assertEquals(4L, (long) p.getOrDefault("none", Long.class, 4L));
        p.remove("i");
        assertEquals(3, (int) p.getOrDefault("i", Integer.class, 3));
        p.clear();
        assertFalse(p.get("b", Boolean.class));
    }

    @Test
    public void peaksAndTimeFormats() {
        // Seven samples over 2 segments give 7 / 2 = 3 samples each, leaving the trailing 9
        // unused. {1,-5,3} yields {3,-5} and {7,2,-1} yields {7,-1}, so each pair is {max, min}.
        short[][] peaks = PeakExtractor.computeSegmentExtremes(new short[] {1, -5, 3, 7, 2, -1, 9}, 2);
        assertArrayEquals(new short[] {3, -5}, peaks[0]);
        assertArrayEquals(new short[] {7, -1}, peaks[1]);
        // fewer samples than segments: each segment gets the sample at its place
        assertArrayEquals(new short[][] {{4, 4}, {4, 4}, {-2, -2}},
                PeakExtractor.computeSegmentExtremes(new short[] {4, -2}, 3));
        // 3725 s is 1 h 2 min 5 s. formatMinSec does not wrap minutes at 60, so it gives 62:05.
        assertEquals("01:02:05", TimeFormatter.formatHms(3725));
        assertEquals("62:05", TimeFormatter.formatMinSec(3725));
        // formatDate takes milliseconds: 83000 ms is 1 min 23 s.
        assertEquals("01:23", TimeFormatter.formatDate(83000, TimeFormatter.DURATION_FORMAT));
        assertEquals("2023", TimeFormatter.formatDate(1700000000000L, "yyyy"));
    }

    @Test
    public void themeTextSizeAndFloatSeekBarFromXml() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // the style is the platform's Material search title here (appcompat values-v21): 20sp at mdpi
        assertEquals(20f, ThemeTextSize.getTextSizeFromTheme(a, R.attr.textAppearanceSearchResultTitle), 0f);
        // A style that sets no text size gives -1.
        assertEquals(-1f, ThemeTextSize.getTextSizeFromTheme(a, R.attr.toolbarStyle), 0f);

        // Progress runs opposite to value over 0..100. Value 2, halfway between 1 and 3, sits at
        // 50, and the minimum 1 sits at 100; a new bar reads the maximum, 3.
        FloatSeekBar bar = new FloatSeekBar(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minValue, "1.0").addAttribute(R.attr.maxValue, "3.0").build());
        assertEquals(3f, bar.getValue(), 0f);
        bar.setValue(2f);
        assertEquals(50, bar.getProgress());
        assertEquals(2f, bar.getValue(), 0f);
        bar.setValue(1f);
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void fileHelpers() {
        // Zero has no unit. Sizes step by 1024, so 1536 bytes is 1.5 kB and 5 << 20 is 5 MB.
        assertEquals("0", AudioLibrary2.formatFileSize(0));
        assertEquals("500 B", AudioLibrary2.formatFileSize(500));
        assertEquals("1.5 kB", AudioLibrary2.formatFileSize(1536));
        assertEquals("5 MB", AudioLibrary2.formatFileSize(5 << 20));
        // Only the last dot splits off the extension. A name whose only dot is its first character
        // stays whole.
        assertEquals("a.b", AudioLibrary2.removeExtension("a.b.mp3"));
        assertEquals(".hidden", AudioLibrary2.removeExtension(".hidden"));
        assertEquals("mp3", AudioLibrary2.getExtension("a.b.mp3"));
        assertEquals("", AudioLibrary2.getExtension(""));
        // 88200 / (44100 × 2) × 1000 = 1000.
        assertEquals(1000, AudioLibrary2.computePositionMs(88200, 44100, 2));
    }

    private static AudioItem3 item(String date, boolean header) {
        AudioItem3 i = new AudioItem3();
        i.sectionDate = date;
        i.isHeader = header;
        return i;
    }

    /**
     * Joins each item's section date in list order and marks headers with *, for example d2*,d2.
     */
    private static String dates() {
        return AudioLibrary2.audioItems.stream().map(i -> i.sectionDate + (i.isHeader ? "*" : ""))
                .collect(Collectors.joining(","));
    }

    @Test
    public void sectionsRebuiltCountedAndDeleted() {
        // The input is out of order: two leading headers, then a d2 row, then a d1 row.
        AudioItem3 a = item("d2", false);
        List<AudioItem3> items = new ArrayList<>();
        items.add(item("d1", true));
        items.add(item("d2", true));
        items.add(a);
        items.add(item("d1", false));
        AudioLibrary2.audioItems = items;
        // Old headers are dropped and one header goes before the first row of each date, in row
        // order.
        AudioLibrary2.rebuildSections();
        assertEquals("d2*,d2,d1*,d1", dates());
        // countSectionsBefore(i) counts the headers at positions below i: none below 0, one below
        // 2, two below 4.
        assertEquals(0, AudioLibrary2.countSectionsBefore(0));
        assertEquals(1, AudioLibrary2.countSectionsBefore(2));
        assertEquals(2, AudioLibrary2.countSectionsBefore(4));

        // With a removed, deleteDate drops d2's header, since no d2 row remains. It keeps d1's
        // header, which still has a row, and sectionDates loses only d2.
        AudioLibrary2.sectionDates = new ArrayList<>(List.of("d2", "d1"));
        items.remove(a);
        AudioLibrary2.deleteDate("d2");
        AudioLibrary2.deleteDate("d1");
        assertEquals("d1*,d1", dates());
        assertEquals(List.of("d1"), AudioLibrary2.sectionDates);
    }

    @Test
    public void bothListsKeepAnHourLongRowWithoutSizeOrDateButNotPrivateOrHiddenFolders() {
        Device.prepare(Device.READ, Device.WRITE);
        // The folders are the storage root as read once a process (a device's stays; each test has its own).
        String root = ReflectionHelpers.getStaticField(AudioLibrary.class, "externalStorageRoot");
        String path = PathConstants.appDirectory + "/long.mp3";
        // 3725000 ms is 3725 s, which shows as 62:05.
        Device.audioFile(path, 3725000, 10, 100);
        // Nulling size and date in the store checks that both loaders give size 0 and an empty
        // date text.
        ContentValues none = new ContentValues();
        none.putNull("_size");
        none.putNull("date_added");
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, none, "_data=?", new String[] {path});
        // Files under Android/data and under a folder whose name starts with a dot must be left
        // out of both lists.
        Device.audioFile(root + "/Android/data/x/a.mp3", 2000, 10, 200);
        Device.audioFile(root + "/.cache/b.mp3", 2000, 10, 300);

        AudioLibrary.loadAudioFiles(app);
        assertEquals(1, AudioLibrary.audioItems.size());
        AudioItem2 a = AudioLibrary.audioItems.get(0);
        assertEquals(path + " 62:05 0 ", a.path + " " + a.durationText + " " + a.size + " " + a.dateAdded);
        AudioLibrary2.loadAudioList(app);
        // Position 1 is read because position 0 of AudioLibrary2's list is the header.
        AudioItem3 r = AudioLibrary2.audioItems.get(1);
        assertEquals(path + " 62:05 0 ", r.path + " " + r.durationText + " " + r.sizeText + " " + r.dateText);
    }

    @Test
    public void mediaStoreRowAndScan() throws Exception {
        Device.prepare(Device.READ, Device.WRITE);
        String path = PathConstants.appDirectory + "/voice.mp3";
        File file = new File(path);
        // The file holds 1200 zero bytes and is described as 3000 ms long.
        Files.write(file.toPath(), new byte[1200]);
        Device.describe(path, 3000);
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("path_custom", path);
        CustomFragment f = CustomFragment.newInstance(args);
        // The fragment gets the path through path_custom and is attached to an activity before the
        // insert is made.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();

        // The new row is expected to carry the given title, the described duration, the file's
        // byte count and is_ringtone set to 1.
        f.insertIntoMediaStore(path, "My voice");
        try (Cursor c = a.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"title", "duration", "_size", "is_ringtone"}, "_data=?", new String[] {path}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("My voice|3000|1200|1", c.getString(0) + "|" + c.getLong(1) + "|" + c.getLong(2) + "|" + c.getInt(3));
        }

        List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
        // An existing path and a missing one are scanned. Only the existing path reaches the
        // scanner connection, and the last broadcast is a scan request for that file's URI.
        AudioLibrary2.scanMediaFile(a, path);
        AudioLibrary2.scanMediaFile(a, path + ".gone");
        assertEquals(Set.of(path), ShadowMediaScannerConnection.getSavedPaths());
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, last.getAction());
        assertEquals(Uri.fromFile(file), last.getData());
    }
}
