/*
 * Loads audio rows from MediaStore into two static lists and keeps the lists in step when an item
 * is removed or selected. loadAudioFiles reuses or creates both lists, clears them, and adds each
 * accepted row to both in the same newest-first order. A row is accepted only with a wav, mp3,
 * flac or ogg extension, a numeric duration of at least one second, a MIME type containing audio/
 * and a file that still exists. removeByPath and selectItem match items by path.
 */
package com.gallanex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.gallanex.model.AudioItem2;

import java.io.File;
import java.util.ArrayList;

/**
 * Static cache of device audio from MediaStore. mirrorItems holds every item; audioItems holds
 * the same objects, all of them or the search's subset (AudioListFragment.filterList).
 */
public class AudioLibrary {

    private static String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
    /**
     * Excludes format 12289 and paths under Android/ or any hidden top-level folder of external
     * storage. The trailing "and " joins it to the MIME clause in audioQuerySelection.
     */
    private static String audioSelectionFilter = "format!=12289  and (_data not like '" + externalStorageRoot
            + "/Android/%' and _data not like '" + externalStorageRoot + "/.%') and ";


    public static String audioQuerySelection = audioSelectionFilter + "( ( mime_type like 'audio/%') )";


    public static ArrayList<AudioItem2> audioItems;
    public static ArrayList<AudioItem2> mirrorItems;

    /**
     * Positions in the projection array built in loadAudioFiles, so they must follow its order.
     * The MIME type at index 5 is read by number.
     */
    private static final int COLUMN_TITLE = 0;
    private static final int COLUMN_PATH = 1;
    private static final int COLUMN_DURATION = 2;
    private static final int COLUMN_SIZE = 3;
    private static final int COLUMN_DATE = 4;


    public static void loadAudioFiles(Context context) {
        if (AudioLibrary.audioItems == null) {
            AudioLibrary.audioItems = new ArrayList<AudioItem2>();
        } else {
            AudioLibrary.audioItems.clear();
        }

        if (AudioLibrary.mirrorItems != null) {
            AudioLibrary.mirrorItems.clear();
        } else {
            AudioLibrary.mirrorItems = new ArrayList<AudioItem2>();
        }

        String[] column = {
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.DATE_ADDED,
                MediaStore.Audio.AudioColumns.MIME_TYPE, };

        ContentResolver musicResolver = context.getContentResolver();
        // Sorted by DATE_ADDED descending. A null cursor leaves both lists empty.
        Cursor musicCursor = musicResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                column,
                audioQuerySelection,
                null,
                MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC");

        if (musicCursor != null) {
            try {
                while (musicCursor.moveToNext()) {
                    AudioItem2 audio = new AudioItem2();
                    audio.title = musicCursor.getString(COLUMN_TITLE);
                    audio.path = musicCursor.getString(COLUMN_PATH);
                    Logger.logError("xxx",audio.path);
                    String extension = AudioLibrary2.getExtension(audio.path);
                    // Extensions are compared exactly as getExtension returns them. A null
                    // duration also drops the row.
                    if ((extension.equals("wav")
                        || extension.equals("mp3")
                        || extension.equals("flac")
                        || extension.equals("ogg"))
                            && musicCursor.getString(COLUMN_DURATION) != null) {
                        try {
                            // A duration that is not a whole number skips the row through
                            // continue.
                            audio.duration = Long.parseLong(musicCursor.getString(COLUMN_DURATION));
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }

                        audio.durationText = TimeFormatter.formatMinSec(audio.duration / 1000);

                        // The duration is shown in whole minutes and seconds. For example, 61,500 ms
                        // gives 01:01, and anything under 1000 ms gives 00:00 and is skipped.
                        if (!audio.durationText.equals("00:00")) {
                            String size = AudioLibrary2.formatFileSize(musicCursor.getLong(COLUMN_SIZE));
                            if (size != null) {
                                audio.size = size;
                            }
                            // DATE_ADDED is in seconds, e.g. 1,500,000,000 s becomes 1,500,000,000,000
                            // ms. A zero or empty date leaves the text empty.
                            long timeLong = musicCursor.getLong(COLUMN_DATE) * 1000;
                            if (timeLong > 0) {
                                audio.dateAdded = TimeFormatter.formatDate(timeLong, TimeFormatter.DATE_FORMAT);
                            } else {
                                audio.dateAdded = "";
                            }
                            Logger.logDebug("TIMEMMM " + timeLong + " " + audio.dateAdded);

                            // MediaStore rows can outlast deleted files, so the file is checked on
                            // disk before the item is added to both lists.
                            if (musicCursor.getString(5).contains("audio/") && new File(audio.path).exists()) {
                                AudioLibrary.audioItems.add(audio);
                                AudioLibrary.mirrorItems.add(audio);
                            }
                        }
                    }

                }
            } finally {
                // Closed in finally, so an exception while reading rows still releases the cursor.
                musicCursor.close();
            }
        }
    }

    /**
     * Removes the first match from mirrorItems and the same object from audioItems. Returns false
     * when the list is unset or nothing matches.
     */
    public static boolean removeByPath(String path) {
        if (AudioLibrary.audioItems != null) {
            int length = AudioLibrary.mirrorItems.size();
            for (int i = 0; i < length; i++) {
                if (AudioLibrary.mirrorItems.get(i).path.equals(path)) {
                    // ArrayList.remove(int) returns the removed object, which is then removed from
                    // audioItems by equality. Returning at once keeps the loop from reading past
                    // the shrunken list.
                    AudioLibrary.audioItems.remove(AudioLibrary.mirrorItems.remove(i));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * position indexes audioItems, which may be a filtered subset in a different order, so the
     * path found there marks the matching items in mirrorItems. Every other item in both lists is
     * unselected, and an out-of-range position selects nothing in audioItems.
     */
    public static void  selectItem(int position) {
        String path = "";
        if (AudioLibrary.audioItems != null) {
            int length = AudioLibrary.audioItems.size();
            for (int i = 0; i < length; i++) {
                if (position == i) {
                    AudioLibrary.audioItems.get(i).selected = true;
                    path = AudioLibrary.audioItems.get(i).path;
                } else {
                    AudioLibrary.audioItems.get(i).selected = false;
                }
            }
        }

        if (AudioLibrary.mirrorItems != null) {
            int length = AudioLibrary.mirrorItems.size();
            for (int i = 0; i < length; i++) {
                AudioItem2 audioItem2 = AudioLibrary.mirrorItems.get(i);
                // Every mirrorItems entry with the same path is selected, so duplicate paths are
                // all marked.
                if (audioItem2.path.equals(path)) {
                    audioItem2.selected = true;
                } else {
                    audioItem2.selected = false;
                }
            }
        }
    }
}
