// Host part (stubs/): what a device gives the app before it starts, made with Robolectric: the
// MediaStore, granted permissions, external storage for the app's folder, and the launch itself.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.gallanex.activity.MainActivity;
import com.gallanex.custom.HomeFragment;
import com.gallanex.util.PathConstants;
import com.voiceeffect.changevoice.voiceconverter.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

public final class Device {
    public static final String READ = android.Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Device() {
    }

    /**
     * Registers the MediaStore (once a test, so files listed before launch stay), grants the
     * permissions given and points the app's folder at this host's external storage (created anew
     * for every test).
     */
    public static void prepare(String... permissions) {
        if (!(ShadowContentResolver.getProvider(Uri.parse("content://media")) instanceof MediaStoreProvider)) {
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        if (!PathConstants.UPDATE_URL.startsWith("http://127.0.0.1:")) {
            // The cross-apps list is asked of this machine; no server answers unless a test starts one.
            PathConstants.UPDATE_URL = "http://127.0.0.1:9/cross_apps.txt";
        }
        PathConstants.appDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger";
        new File(PathConstants.appDirectory).mkdirs();
    }

    /**
     * Starts the app as its launcher would, with the storage permissions granted, and waits until
     * the home screen is shown.
     */
    public static ActivityController<MainActivity> launch() {
        prepare(READ, WRITE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> home(controller.get()) != null, 10000);
        return controller;
    }

    public static HomeFragment home(MainActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        return f instanceof HomeFragment ? (HomeFragment) f : null;
    }

    /**
     * Runs the main looper until the condition holds, letting background threads work between runs.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Tells the device's media parts (MediaMetadataRetriever and MediaPlayer) the length of the file
     * at path, as the device would read it from the file.
     */
    public static void describe(String path, long durationMs) {
        String ms = String.valueOf(durationMs);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
                MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
        ShadowMediaMetadataRetriever.addMetadata(
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    /**
     * Writes a file of size bytes at path, describes it and lists it in the MediaStore as the
     * device's scanner would, added at dateAddedSec.
     */
    public static File audioFile(String path, long durationMs, int size, long dateAddedSec) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        describe(path, durationMs);
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", file.getName());
        values.put("duration", durationMs);
        values.put("_size", size);
        values.put("date_added", dateAddedSec);
        values.put("mime_type", "audio/mpeg");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }
}
