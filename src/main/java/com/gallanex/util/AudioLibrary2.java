/*
 * Keeps a process-wide, date-sectioned list of the app's recordings and mirrors changes to it in
 * the device MediaStore. loadAudioList fills the shared audioItems list from MediaStore, newest
 * first, with a header entry before the first recording of each day. addRecording, deleteDate and
 * rebuildSections then edit that same list in place. selectItem, highlightItem and
 * countSectionsBefore take positions in this flat list, headers included. The other helpers format
 * sizes, split file names, play a file and ask the media scanner to index a path.
 */
package com.gallanex.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.gallanex.model.AudioItem3;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AudioLibrary2 {
    public static final String ARTIST = "voicechanger";
    /**
     * Headers (isHeader true) and recordings in one list; null until loadAudioList runs, which is
     * why the other methods check for null.
     */
    public static List<AudioItem3> audioItems;
    /**
     * Dates already given a header, rebuilt from scratch by rebuildSections; separate from
     * sectionDates.
     */
    public static ArrayList<String> headerDates;
    /**
     * Days seen by loadAudioList with a recording in the app folder; deleteDate trims it through
     * removeSectionDate.
     */
    public static ArrayList<String> sectionDates;
    public static String recordingDir;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_RECORDING = 3;
    private static final int STATE_STOPPED = 4;

    public static void loadAudioList(Context context) {
        // Rows are kept only when their path contains the app's folder, read anew on every load.
        recordingDir = PathConstants.appDirectory;
        // The lists are cleared rather than replaced, so anyone holding the same list reference
        // sees the reload.
        if (audioItems == null) {
            audioItems = new ArrayList<>();
        } else {
            audioItems.clear();
        }
        if (sectionDates == null) {
            sectionDates = new ArrayList<>();
        } else {
            sectionDates.clear();
        }

        // Column order fixes the cursor indexes below: 0 title, 1 path, 2 duration, 3 size in
        // bytes, 4 date_added in seconds. The descending date sort keeps each day's rows together,
        // so a header always comes before its day's rows.
        String[] projection = { "title", "_data", "duration", "_size", "date_added" };
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AudioItem3 audioItem = new AudioItem3();
                audioItem.title = cursor.getString(0);
                audioItem.path = cursor.getString(1);
                String duration = cursor.getString(2);
                // Rows without a duration are skipped before any header is made for their date.
                if (duration == null) {
                    Logger.logError("xxx continue");

                    continue;
                }
                audioItem.durationMs = Long.parseLong(duration);
                audioItem.durationText = TimeFormatter.formatMinSec(audioItem.durationMs / 1000);
                String sizeText = formatFileSize(cursor.getLong(3));
                if (sizeText != null) {
                    audioItem.sizeText = sizeText;
                }
                // date_added is in seconds, so it is scaled to milliseconds; a zero value leaves
                // dateText empty, but sectionDate is still formatted from it.
                long timeStamp = cursor.getLong(4) * 1000L;
                if (timeStamp > 0L) {
                    audioItem.dateText = TimeFormatter.formatDate(timeStamp,TimeFormatter.DATE_FORMAT);
                } else {
                    audioItem.dateText = "";
                }
                audioItem.sectionDate = TimeFormatter.formatDate(timeStamp,"EEE, MMM dd, yyyy");
                Logger.logError("xxx 1111" );
                // A header is added only for a date not yet seen among kept rows, and it copies
                // the fields of that day's first recording.
                if (!sectionDates.contains(audioItem.sectionDate) && audioItem.path.contains(recordingDir)) {
                    sectionDates.add(audioItem.sectionDate);
                    AudioItem3 headerItem = new AudioItem3();
                    headerItem.isHeader = true;
                    headerItem.sectionDate = audioItem.sectionDate;
                    headerItem.title = audioItem.title;
                    headerItem.path = audioItem.path;
                    headerItem.durationMs = audioItem.durationMs;
                    headerItem.durationText = audioItem.durationText;
                    headerItem.sizeText = audioItem.sizeText;
                    headerItem.dateText = audioItem.dateText;
                    audioItems.add(headerItem);
                }
                Logger.logDebug("TIMEMMM " + timeStamp + " "+ audioItem.dateText);
                if (audioItem.path.contains(recordingDir)) {
                    audioItems.add(audioItem);
                }
            }
            cursor.close();
        }
        Logger.logDebug("SECTIONNNNNNNNNNN " + audioItems.size());
    }

    /**
     * Headers are ignored, so a day whose recordings are all gone reads as having no entry.
     */
    public static boolean hasEntryForDate(String date) {
        if (audioItems != null) {
            for (int i = 0; i < audioItems.size(); i++) {
                AudioItem3 audioItem3 = audioItems.get(i);
                if (audioItem3.sectionDate.equals(date) && !audioItem3.isHeader)
                    return true;
            }
        }
        return false;
    }

    /**
     * Picks the unit from the base-1024 logarithm, then divides and prints at most one decimal
     * digit. Example: 1536 gives log ≈ 1.06, unit index 1, and 1536 / 1024 = 1.5, so "1.5 kB"; 500
     * gives "500 B". Zero or negative sizes return "0" with no unit.
     */
    public static String formatFileSize(long size) {
        if (size <= 0L)
            return "0";
        String[] units = new String[5];
        units[0] = "B";
        units[1] = "kB";
        units[2] = "MB";
        units[3] = "GB";
        units[4] = "TB";
        int i = (int)(Math.log10(size) / Math.log10(1024.0D));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024.0D, i)) + " " + units[i];
    }

    /**
     * The file must exist and report a positive duration, otherwise nothing changes and false is
     * returned. Otherwise the item goes to the front of the list, sections are rebuilt, and the
     * MediaStore row is updated or inserted. Only an insert returns true; an update returns false
     * although the list has already changed.
     */
    public static boolean addRecording(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        long duration = getAudioDuration(context,path);
        if (duration <= 0L) {
            return false;
        }

        String name = file.getName();
        // One timestamp feeds the section date and the MediaStore date columns, which take
        // seconds, hence the division by 1000 below.
        long timeStamp = System.currentTimeMillis();

        AudioItem3 audioItem3 = new AudioItem3();
        audioItem3.durationMs = duration;
        audioItem3.title = name;
        audioItem3.path = path;
        audioItem3.durationText = TimeFormatter.formatMinSec(duration / 1000);
        audioItem3.dateText = TimeFormatter.formatDate(System.currentTimeMillis(),TimeFormatter.DATE_FORMAT);
        audioItem3.createdAt = System.currentTimeMillis();

        String sizeText =  formatFileSize(file.length());
        if (sizeText != null) {
            audioItem3.sizeText = sizeText;
        }
        audioItem3.sectionDate = TimeFormatter.formatDate(timeStamp,"EEE, MMM dd, yyyy");
        if (audioItems != null) {
            // Index 0 keeps newest-first order; rebuildSections then strips and regenerates all
            // headers, so the new item's day is headed.
            audioItems.add(0, audioItem3);
        }
        rebuildSections();

        ContentValues values = new ContentValues();
        values.put("duration", duration);
        values.put("title", name);
        values.put("date_added", timeStamp / 1000L);
        values.put("date_modified", timeStamp / 1000L);
        values.put("_size", file.length());
        values.put("mime_type", "audio/*");
        values.put("_data", path);
        values.put("artist", ARTIST);
        values.put("is_music", false);
        ContentResolver contentResolver = context.getContentResolver();
        Logger.logDebug("TIMEMMM adddddddd " + timeStamp);

        // Update the existing MediaStore entry for this path, or insert a new one
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { path }, null);
        if (cursor != null && cursor.getCount() > 0) {
            int i = contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_data = ?", new String[] { path });
            Logger.logDebug("LOADDDDDDDDDDDĐ Update media " + i);
            cursor.close();
            return false;
        }
        if (cursor != null)
            cursor.close();
        Logger.logError("LOADDDDDDDDDDDĐ Add media");
        Uri uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        Logger.logError(uri + "");

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        return true;
    }

    /**
     * Reads the duration in milliseconds from the file's metadata.
     * Returns 0 when the file can't be read or has no duration, which is how addRecording rejects
     * it.
     */
    public static long getAudioDuration(Context context, String path) {
        long durationMs = 0L;
        Uri uri = Uri.parse(path);
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(context, uri);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.release();
            if (duration != null)
                durationMs = Long.parseLong(duration);
        } catch (Exception exception) {}
        return durationMs;
    }

    public static void deleteRecording(Context context, String path) {
        // Deleting through the generic Files table matches the row by path whatever media type it
        // was filed under; audioItems is left unchanged.
        int i = context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[] { path });
        Logger.logDebug("AUDIOOOOOOOOOOOO del " + i);
        File file = new File(path);
        if (file.exists())
            file.delete();
    }

    /**
     * Sets the matching MediaStore row's title and points its path at appDirectory/newName, then
     * moves the file there. The target folder is always appDirectory, and newName is used as
     * given, so it must include any extension wanted. audioItem and audioItems are not updated.
     */
    public static void renameRecording(Context context, String newName, AudioItem3 audioItem) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { audioItem.path }, null);
        if (cursor != null && cursor.getCount() > 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", newName);
            contentValues.put("_data", PathConstants.appDirectory + "/" + newName);
            int i = contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues, "_data = ?", new String[] { audioItem.path });
            Logger.logDebug("LOADDDDDDDDDDDĐ rename file " + i + " " + newName);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        File newFile = new File(audioItem.path);
        if (newFile.exists())
        {
            File file = new File(PathConstants.appDirectory + File.separator + newName);
            newFile.renameTo(file);
        }

    }


    /**
     * A missing file does nothing. Above API 18 it both calls MediaScannerConnection.scanFile,
     * whose callback only logs, and sends a scan-file broadcast; older versions broadcast a
     * media-mounted event for the whole external storage root.
     */
    public static void scanMediaFile(Context context, String path) {
        File file = new File(path);
        if (file.exists()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri) {
                        Logger.logDebug("ExternalStorage", "Scanned " + scannedPath + ":");
                        Logger.logDebug("ExternalStorage", "-> uri=" + uri);
                    }
                });
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        }
    }

    /**
     * Cuts at the last dot, so "a.b.mp3" gives "a.b"; a name with no dot, or with its only dot
     * first as in ".nomedia", comes back unchanged.
     */
    public static String removeExtension(String fileName) {
        int i = fileName.lastIndexOf(".");
        if (i > 0)
            return fileName.substring(0, i);
        return fileName;
    }

    /**
     * With no dot, lastIndexOf is -1 and the whole name comes back; "song.mp3" gives "mp3".
     */
    public static String getExtension(String fileName) {
        if (fileName.length() > 0)
            return fileName.substring(1 + fileName.lastIndexOf("."));
        return "";
    }

    /**
     * Exactly the item at position ends up selected, headers counted; an out-of-range position
     * clears every selection.
     */
    public static void selectItem(int position) {
        if (audioItems != null) {
            for (int j = 0; j < audioItems.size(); j++) {
                audioItems.get(j).selected = position == j;
            }
        }
    }

    /**
     * Stops and resets the player so it can take a new source; prepare blocks the calling thread
     * until the file is loaded. Any failure is printed and swallowed, leaving the player
     * unstarted.
     */
    public  static void playAudio(final MediaPlayer mediaPlayer, String path) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
            Logger.logDebug("VOICECALLLLFRAGMETN " + path);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void highlightItem(int position) {
        if (audioItems != null) {
            for (int j = 0; j < audioItems.size(); j++) {
                audioItems.get(j).highlighted = position == j;
            }
        }
    }

    /**
     * Removes a day's headers and its sectionDates entry only once no recording of that day is
     * left. The first loop counts those recordings and hands the count back through i; when
     * audioItems is null, i stays 0 and only sectionDates is pruned.
     */
    public static void deleteDate(String date) {
        int i = 0;
        if (audioItems != null) {
            int count = 0;
            int j = audioItems.size();
            for (i = 0;; i++) {
                if (i >= j) {
                    i = count;
                    break;
                }
                AudioItem3 audioItem3 = audioItems.get(i);
                count += ((!audioItem3.isHeader) && (audioItem3.sectionDate.equals(date))) ? 1 : 0;
            }
        }
        if (i == 0) {
            if (audioItems != null) {
                int j = audioItems.size();
                for (i = 0; i < j; i++) {
                    AudioItem3 audioItem3 = audioItems.get(i);
                    if (audioItem3.isHeader && audioItem3.sectionDate.equals(date)) {
                        audioItems.remove(i);
                        // Setting i to -1 restarts the scan at 0 after each removal, with the new
                        // size, so every header of the date goes.
                        i = -1;
                        j = audioItems.size();
                    }
                }
            }
            removeSectionDate(date);
        }
    }

    /**
     * Integer math: frames / frameSize, times 1000, divided by sampleRate. Example: 88200, 44100,
     * 2 gives 44100 * 1000 / 44100 = 1000 ms. A zero frameSize or sampleRate throws
     * ArithmeticException.
     */
    public static int computePositionMs(int frames, int sampleRate, int frameSize) {
        return frames / frameSize * 1000 / sampleRate;
    }

    /**
     * Removes every header, then inserts one before the first recording of each date in list
     * order: [A Mon, B Mon, C Sun] becomes [H Mon, A, B, H Sun, C]. Each date is headed once, so a
     * day's recordings share one header only when adjacent.
     */
    public static void rebuildSections() {
        int i = 0;
        if (audioItems != null) {
            if (headerDates == null) {
                headerDates = new ArrayList<>();
            } else {
                headerDates.clear();
            }

            int j = audioItems.size();
            Logger.logDebug("SECTIONNNNNNNNNNN " + j);
            for (int m = 0; m < j; m++) {
                if (audioItems.get(m).isHeader) {
                    // m-- re-checks the slot the next element shifted into, and j tracks the
                    // shrinking size.
                    audioItems.remove(m--);
                    j--;
                }
            }
            for (; i < j; i++) {
                AudioItem3 audioItem3 = audioItems.get(i);
                if (!headerDates.contains(audioItem3.sectionDate))
                {
                    headerDates.add(audioItem3.sectionDate);
                    AudioItem3 headerItem = new AudioItem3();
                    headerItem.isHeader = true;
                    headerItem.sectionDate = audioItem3.sectionDate;
                    headerItem.title = audioItem3.title;
                    headerItem.path = audioItem3.path;
                    headerItem.durationMs = audioItem3.durationMs;
                    headerItem.durationText = audioItem3.durationText;
                    headerItem.sizeText = audioItem3.sizeText;
                    headerItem.dateText = audioItem3.dateText;
                    // The header takes slot i and pushes the recording to i + 1; the loop's i++
                    // lands on it, and its date is now known, so it is not headed twice.
                    audioItems.add(i, headerItem);
                    j++;
                }
            }
        }
    }

    /**
     * Counts headers strictly before position; subtracting it from position gives the index among
     * recordings alone. position must not exceed the list size.
     */
    public static int countSectionsBefore(int position) {
        int count = 0;
        if (audioItems != null) {
            for (int i = 0; i < position; i++) {
                if (audioItems.get(i).isHeader)
                    count++;
            }
        }
        return count;
    }

    /**
     * Stepping i back after a removal keeps the next element from being skipped, so every copy of
     * date is removed.
     */
    public static void removeSectionDate(String date) {
        if (sectionDates != null) {
            for (int i = 0; i < sectionDates.size(); i++) {
                if (sectionDates.get(i).equals(date)) {
                    sectionDates.remove(i);
                    i--;
                }
            }
        }
    }

}
