/*
 * Robolectric tests of MainActivity's home screen: drawer links, tab switching with its players,
 * and the three promoted-app slots filled from a list fetched over HTTP. Before each test a
 * CrossAppsServer serves the temporary folder and PathConstants.UPDATE_URL points at its apps.txt.
 * list writes that file one JSON object per line, and app builds one such line. The fetch runs on
 * AsyncTask's serial executor, so tests order events against it there: finishTasks queues a marker
 * behind pending tasks and idles until it runs, while hold blocks the queue until a latch is
 * opened.
 */
package com.gallanex.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bsoft.core.InterstitialAdHelper;
import com.gallanex.activity.MainActivity;
import com.gallanex.adapter.MainPagerAdapter;
import com.gallanex.util.PathConstants;
import com.voiceeffect.changevoice.voiceconverter.R;

import host.CrossAppsServer;
import host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * The folder is created fresh for each test and deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CrossAppsServer server;
    /**
     * Set by launch or by a test directly; text, slots and click read views from it.
     */
    private MainActivity activity;

    @Before
    public void serve() throws Exception {
        server = new CrossAppsServer(folder.getRoot());
        // A static field, so it is set again before every test to the new server's address.
        PathConstants.UPDATE_URL = server.url("apps.txt");
    }

    @After
    public void stop() {
        server.close();
    }

    private void list(String... lines) throws Exception {
        // Overwrites apps.txt, one entry per line; a later call replaces the earlier list.
        Files.write(new File(folder.getRoot(), "apps.txt").toPath(), Arrays.asList(lines));
    }

    private static String app(int prio, String title) {
        // For example, app(3, "Three") gives
        // {"prio":3,"title":"Three","id":"app.Three","icon_url":"${base}Three.png"}, and the id
        // ends up in the store link.
        return "{\"prio\":" + prio + ",\"title\":\"" + title + "\",\"id\":\"app." + title
                + "\",\"icon_url\":\"${base}" + title + ".png\"}";
    }

    /** Launches and waits until the AsyncTasks started so far (LoadAppsTask too) have posted. */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Device.launch();
        activity = controller.get();
        finishTasks();
        return controller;
    }

    private static void finishTasks() {
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs tasks one at a time in order, so the marker runs only after
        // every earlier task. Idling the main looper meanwhile lets those tasks' results post to
        // the UI.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        Device.idleUntil(done::get, 10000);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> slots() {
        return Arrays.asList(text(R.id.tvApp1), text(R.id.tvApp2), text(R.id.tvApp3));
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Returns the intent the click started, or null when it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Draws frames, as the device does, until done holds. */
    private void drawUntil(BooleanSupplier done) {
        // Drawing the decor view into a 1x1 bitmap advances the drawer animation. It runs 16 ms
        // per frame, for up to 100 frames (1.6 s), before the final check.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void drawerRateFeedbackAboutStarAndTabs() {
        Device.prepare(Device.READ, Device.WRITE);
        // Puts an mp3 in the app folder so that the saved-audio list has entries to play.
        Device.audioFile(PathConstants.appDirectory + "/song.mp3", 3000, 2000, 1700000000L);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 10 s for the home fragment, which appears only after startup.
        Device.idleUntil(() -> Device.home(activity) != null, 10000);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        click(R.id.ivNavi);
        drawUntil(() -> drawer.isDrawerOpen(Gravity.START));
        // Rate opens the store page of the app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), click(R.id.viewRate).getDataString());
        Intent mail = click(R.id.viewFeedback);
        assertEquals("mailto:" + activity.getString(R.string.bsoft_email), mail.getDataString());
        assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        click(R.id.viewInfo);
        TextView about = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Version: 2.9.9", about.getText().toString());
        click(R.id.ivNavi);
        drawUntil(() -> !drawer.isDrawerOpen(Gravity.START));
        click(R.id.ivStar);
        // The star shows the interstitial once; the helper is read through the activity's private
        // interstitialAd field.
        assertEquals(1, ((InterstitialAdHelper) ReflectionHelpers.getField(activity, "interstitialAd")).getShownCount());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.save_audio), text(R.id.tvTitleHome));
        SaveAudioFragment saved = (SaveAudioFragment) Device.home(activity).getPageFragment(0);
        ((RecyclerView) saved.getView().findViewById(R.id.listSaveAudio)).getChildAt(1)
                .findViewById(R.id.viewCenter).performClick();
        assertTrue(saved.getMediaPlayer().isPlaying());
        tabs.getTabAt(1).select();
        // Leaving the saved-audio tab stops its player.
        assertFalse(saved.getMediaPlayer().isPlaying());
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.open_audio), text(R.id.tvTitleHome));
        // The selected tab shows its pressed icon.
        assertEquals(MainPagerAdapter.TAB_PRESSED_ICONS[2], shadowOf(tabs.getTabAt(2).getIcon()).getCreatedFromResId());
        AudioListFragment open = (AudioListFragment) Device.home(activity).getPageFragment(2);
        ((RecyclerView) open.getView().findViewById(R.id.listAvaiableAudio)).getChildAt(0)
                .findViewById(R.id.viewCenter).performClick();
        // The open-audio page's preview player is read through its private player field.
        MediaPlayer preview = ReflectionHelpers.getField(open, "player");
        assertTrue(preview.isPlaying());
        tabs.getTabAt(1).select();
        assertEquals(activity.getString(R.string.voice_changer), text(R.id.tvTitleHome));
        assertFalse(preview.isPlaying());
    }

    @Test
    public void promotedAppsFromTheServerFillTheSlotsAndOpenTheirStorePages() throws Exception {
        // Priorities come out of order; the slots take the three highest, highest first, and Zero
        // is left out. Only Three's icon is served.
        list(app(1, "One"), app(3, "Three"), app(0, "Zero"), app(2, "Two"));
        Files.copy(Paths.get("stubs/host/crossapps/icon.png"), folder.getRoot().toPath().resolve("Three.png"));
        launch();
        assertEquals(Arrays.asList("Three", "Two", "One"), slots());
        ImageView icon = activity.findViewById(R.id.ivApp1);
        // Icons load asynchronously, so this waits up to 10 s for the first one to show.
        Device.idleUntil(() -> icon.getDrawable() != null, 10000);
        assertEquals("market://details?id=app.Three", click(R.id.viewApp1).getDataString());
    }

    @Test
    public void fortyAppsSharingPriosStartAndFillTheSlotsWithTheHighest() throws Exception {
        String[] lines = new String[40];
        for (int i = 0; i < lines.length; i++) {
            // Titles are Prio<p>n<i> with p = i % 5 + 1, so each priority 1 to 5 has eight apps;
            // for example i = 4 gives Prio5n4.
            lines[i] = app(i % 5 + 1, "Prio" + (i % 5 + 1) + "n" + i);
        }
        list(lines);
        launch();
        for (String slot : slots()) {
            // The slot list is the failure message, so a wrong slot shows all three.
            assertTrue(slots().toString(), slot.startsWith("Prio5n"));
        }
    }

    @Test
    public void resumedAgainBeforeTheFetchEndsFillsEachSlotOnce() throws Exception {
        list(app(1, "One"), app(3, "Three"), app(2, "Two"));
        // Blocks the serial queue before launch, so the tasks started at setup wait until a dialog
        // is showing.
        CountDownLatch first = hold();
        Device.prepare(Device.READ, Device.WRITE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Device.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        first.countDown();
        CountDownLatch second = hold();
        Device.idleUntil(() -> Device.home(activity) != null, 10000);
        // Pause and resume while the second hold blocks the queue, so anything resume queues waits
        // behind it; the slots must still list each app once.
        controller.pause().resume();
        second.countDown();
        finishTasks();
        assertEquals(Arrays.asList("Three", "Two", "One"), slots());
    }

    /** Holds AsyncTask's serial queue, once all before it have run, until the latch is opened. */
    private static CountDownLatch hold() throws InterruptedException {
        // begun tells the caller that every earlier task has run; held is returned so that the
        // caller can release the queue.
        CountDownLatch begun = new CountDownLatch(1), held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            begun.countDown();
            try {
                held.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the executor thread still sees it.
                Thread.currentThread().interrupt();
            }
        });
        begun.await();
        return held;
    }

    @Test
    public void missingListThenBadLinesAndLinesLackingAFieldSkippedAndFewerThanThreeFillTheirSlots() throws Exception {
        ActivityController<MainActivity> controller = launch();
        // Without apps.txt the server is asked once, and all slots stay empty.
        assertEquals(Arrays.asList("apps.txt"), server.requested);
        assertEquals(Arrays.asList("", "", ""), slots());

        // Unparseable JSON and an entry with no id are skipped, leaving two valid apps for three
        // slots.
        list("not json", "{\"prio\":9,\"title\":\"NoId\",\"icon_url\":\"x\"}", app(1, "One"), app(2, "Two"));
        controller.pause().resume(); // the list is still empty: asked again
        finishTasks();
        assertEquals(Arrays.asList("Two", "One", ""), slots());
        // The empty third slot starts nothing when clicked.
        assertNull(click(R.id.viewApp3));
    }
}
