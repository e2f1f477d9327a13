/*
 * Runs the offline player, LocalVideoPlayerActivity, on files that really went through the
 * download engine. setUp starts an ELearningServer over a temporary folder and points
 * AppConst.ELEARNING_URL at it. download() places a file there and waits for the engine to mark it
 * finished, and open() then builds the activity on the local copy. Progress is checked three ways:
 * the LearnProcessDB row per section, the DownloadManager description, and the report bodies the
 * server returns from UploadService.UPLOAD_PATH. Work runs both on ThreadManagerPool and on the
 * main looper, so settle() and drainPool() alternate between the two.
 */
package com.galsara.el.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.galsara.el.AppConst;
import com.galsara.el.model.LearnProcessDB;
import com.galsara.el.service.UploadService;
import com.galsara.el.util.DownloadUtils;
import com.jallemex.providers.DownloadManager;
import com.peldevia.bean.DownloadFileHistory;
import com.peldevia.videoplay.R;
import com.video.player.StringUtil;
import com.video.player.VideoView;

import imagepicker.util.ThreadManagerPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.ELearningServer;

/** The local player on a small mp4 downloaded by the engine from the e-learning server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoPlayerActivityTest {
    private Application app;
    private ELearningServer server;
    private File folder;
    /**
     * Kept so tests can drive the lifecycle (pause, stop, restart, destroy) after open().
     */
    private ActivityController<LocalVideoPlayerActivity> controller;
    private LocalVideoPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = Files.createTempDirectory("lessons").toFile();
        // Each test serves its own folder, and the app's base URL is switched to this server so
        // both downloads and reports reach it.
        server = new ELearningServer(0, folder);
        AppConst.ELEARNING_URL = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A small mp4 served by the replacement and downloaded by the engine; its media info is its duration. */
    private String download(String section, int durationMs) throws Exception {
        byte[] mp4 = new byte[2048];
        // Only these 16 bytes are set, which puts the ftyp tag at offset 4 where headerVisible
        // looks; the rest of the 2048 bytes stay zero.
        byte[] head = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
        System.arraycopy(head, 0, mp4, 0, head.length);
        Files.write(new File(folder, section + ".mp4").toPath(), mp4);
        // Queues the file's URL with the engine under the course and section ids that the later
        // queries use.
        DownloadUtils.insterDownloadFile(app, server.getBaseUrl() + "files/" + section + ".mp4", "Lesson", "c1",
                section, "abcd1", "1", "img");
        long end = System.currentTimeMillis() + 15000;
        DownloadFileHistory history;
        // Polls for up to 15 seconds for a finished history row, idling the main looper and
        // sleeping 20 ms between tries so the engine's callbacks can run.
        while ((history = new Select().from(DownloadFileHistory.class)
                .where("sectionid=? and finished=?", section, 1).executeSingle()) == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("downloaded", history);
        // Playback length comes from this registration under the local path, not from the file's
        // contents.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(history.getLocalurl()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return history.getLocalurl();
    }

    private void open(String path, String section, boolean online) {
        Bundle bundle = new Bundle();
        bundle.putString("fileUrl", path);
        bundle.putString("itemId", section);
        bundle.putString("le_id", "c1");
        bundle.putString("fileName", "Lesson");
        bundle.putString("abcd", "abcd1");
        // online decides whether progress is uploaded and whether a session id is passed; offline
        // runs get an empty session.
        bundle.putBoolean("isUpdataProgress", online);
        bundle.putString("jsessionid", online ? "sess1" : "");
        bundle.putLong("seekTime", 0);
        Intent intent = new Intent(app, LocalVideoPlayerActivity.class).putExtra("downloadBundle", bundle);
        controller = Robolectric.buildActivity(LocalVideoPlayerActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /** Runs the header jobs, the player's preparation and the loading cover's 600 ms fade. */
    private void settle() {
        // Three rounds are used because work finished in one round can queue more on the pool or
        // the looper for the next.
        for (int i = 0; i < 3; i++) {
            drainPool();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static void drainPool() {
        // A no-op job serves as a barrier, waited on for at most 20 seconds. The interrupt is
        // rethrown unchecked so callers need not declare it.
        final CountDownLatch done = new CountDownLatch(1);
        ThreadManagerPool.getInstance().submmitJob(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        try {
            assertTrue(done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Runs what the pool's jobs posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VideoView video() {
        return (VideoView) activity.findViewById(R.id.video_view);
    }

    /** A horizontal swipe over the video, as the finger moves. */
    private void swipe(int dx) {
        long t = 0;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // Moves in quarter steps of dx until past it. For example, dx=200 gives moves at x=150,
        // 200, 250 and 300, 20 ms apart, followed by the up event at 300.
        for (int x = 100 + dx / 4; Math.abs(x - 100) <= Math.abs(dx); x += dx / 4) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 200, 0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean headerVisible(String path) throws Exception {
        byte[] b = new byte[4];
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            f.seek(4);
            f.readFully(b);
        }
        // Bytes 4 to 7 read ftyp only while the file's header is intact on disk.
        return "ftyp".equals(new String(b, "US-ASCII"));
    }

    private List<LearnProcessDB> records(String section) {
        return new Select().from(LearnProcessDB.class).where("sectionid=? and abcd=?", section, "abcd1").execute();
    }

    private String description(String section) {
        DownloadFileHistory history = new Select().from(DownloadFileHistory.class).where("sectionid=?", section)
                .executeSingle();
        Cursor c = new DownloadManager(app.getContentResolver(), app.getPackageName())
                .query(new DownloadManager.Query().setFilterById(history.getDownloadid()));
        assertTrue(c.moveToFirst());
        return c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION));
    }

    private String reports() throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + UploadService.UPLOAD_PATH).openStream();
                Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void playsSeeksHidesTheHeaderAwayAndReportsMergedProgressOnCompletion() throws Exception {
        // The points string holds one digit per minute, so 150000 ms gives three digits; the row
        // saved next marks only the first minute as learned.
        String path = download("s1", 150_000);
        // learned earlier: the first of the three minutes
        new LearnProcessDB(-1L, "c1", "s1", "abcd1", "100", "", 0, 0, "0", 3).save();
        open(path, "s1", true);
        assertEquals("Lesson", text(R.id.tv_name));
        assertEquals("02:30", text(R.id.tv_duration));
        assertTrue(video().isPlaying());
        activity.findViewById(R.id.btn_play).performClick();
        assertFalse(video().isPlaying());
        activity.findViewById(R.id.btn_play).performClick();
        assertTrue(video().isPlaying());

        // after a swipe seek the shown time moves on with the video
        swipe(200);
        int swiped = video().getCurrentPosition();
        // A 200-pixel swipe must seek at least 3 seconds forward.
        assertTrue(swiped >= 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(StringUtil.formatVideoDuration(video().getCurrentPosition()), text(R.id.tv_current_progress));
        // After five seconds of idle, the time label matches the player, and the player has moved
        // at least 4 seconds past the swipe point.
        assertTrue(video().getCurrentPosition() >= swiped + 4000);

        // Home after the play button pauses and reports; leaving hides the header on disk, coming back restores it and plays
        controller.pause();
        assertFalse(video().isPlaying());
        drainPool();
        // The report sent on pause carries the stored points and the current position as seekTime.
        assertTrue(reports().contains("courseId=s1&abcd=abcd1&mPonits=100&seekTime=" + video().getCurrentPosition()));
        controller.stop();
        drainPool();
        // Stopping changes the header bytes on disk; restart must restore them before playback
        // resumes.
        assertFalse(headerVisible(path));
        controller.restart().resume();
        settle();
        assertTrue(headerVisible(path));
        assertTrue(video().isPlaying());

        // a drag of the seek bar seeks the player
        SeekBar bar = (SeekBar) activity.findViewById(R.id.video_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Progress is in milliseconds, so 125000 lands at 2:05, inside the last of the three
        // minutes.
        bar.setProgress(125_000);
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(125_000, video().getCurrentPosition());

        // playing to the end: replay button, the last minute learned, merged with the stored first one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 30 seconds from 125 s runs past the 150 s end, and draining the pool lets the completion
        // record be saved.
        drainPool();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_repeat_play).getVisibility());
        assertEquals("重播", text(R.id.btn_repeat_video));
        List<LearnProcessDB> rows = records("s1");
        assertEquals(1, rows.size());
        // The stored "100" merged with this session's last minute gives "101". With 2 of 3 minutes
        // learned, the description becomes 66.
        assertEquals("101", rows.get(0).getPoints());
        assertEquals("1", rows.get(0).getStuts());
        assertEquals("66", description("s1"));
        // The completion report sends the merged points with seekTime reset to 0.
        assertTrue(reports().contains("courseId=s1&abcd=abcd1&mPonits=101&seekTime=0"));

        // the service started with this session's points posts them too
        Intent started = null;
        // Drains every service start and keeps the last one, which must carry this session's id.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            started = next;
        }
        assertEquals("sess1", started.getStringExtra("jsssionid"));
        // The service is built and started by hand. The report list is then polled for up to 10
        // seconds, since the post completes on its own time.
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (!reports().contains("mPonits=001&seekTime=0") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(reports().contains("courseId=s1&abcd=abcd1&mPonits=001&seekTime=0"));
    }

    @Test
    public void shortLessonOfflineCompletesAndQueuesItsRecord() throws Exception {
        // 45000 ms is a single minute, so the points string has one digit.
        String path = download("s2", 45_000);
        open(path, "s2", false);
        assertEquals("00:45", text(R.id.tv_duration));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        drainPool();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_repeat_play).getVisibility());
        List<LearnProcessDB> rows = records("s2");
        assertEquals(1, rows.size());
        // Watching to the end learns that minute, so the description reads 100. Status stays 0
        // here, against 1 in the online test.
        assertEquals("1", rows.get(0).getPoints());
        assertEquals("0", rows.get(0).getStuts());
        assertEquals("100", description("s2"));
        // An offline run posts nothing to the server.
        assertFalse(reports().contains("courseId=s2"));
    }

    @Test
    public void backWhilePlayingReportsTheProgress() throws Exception {
        String path = download("s4", 150_000);
        open(path, "s4", true);
        // 65 seconds of playback before back, so the position reported lies past the first minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        int position = video().getCurrentPosition();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The lifecycle is finished by hand after back, and draining the pool then lets the exit
        // report reach the server.
        controller.pause().stop().destroy();
        drainPool();
        assertTrue(reports().contains("courseId=s4&abcd=abcd1&mPonits=100&seekTime=" + position));
    }

    @Test
    public void missingFileShowsTheOpenError() {
        // No file exists at this path and no media info is registered for it.
        open(new File(folder, "gone.mp4").getPath(), "s3", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_repeat_play).getVisibility());
        assertEquals("文件打开失败或不存在", text(R.id.btn_repeat_video));
        // the error cover lies above the loading cover
        View cover = activity.findViewById(R.id.layout_repeat_play);
        ViewGroup parent = (ViewGroup) cover.getParent();
        // A higher child index draws later, so the error cover lies over the loading cover in
        // their shared parent.
        assertTrue(parent.indexOfChild(cover) > parent.indexOfChild(activity.findViewById(R.id.ll_loading)));
        assertFalse(video().isPlaying());
    }
}
