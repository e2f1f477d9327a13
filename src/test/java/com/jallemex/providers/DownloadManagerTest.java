/*
 * Tests the download engine through `DownloadUtils.insterDownloadFile`, as chapter screens use it,
 * against a local HTTP server. The server serves one fixed 200,000-byte body. `setUp` builds that
 * server: it answers 404 for unserved paths and records each Range header. It answers 206 from the
 * requested offset, or can stall a whole-file answer halfway while `gate` is set. Tests insert a
 * download, poll its status with `await` while idling the main looper, then check the file bytes
 * and the `DownloadFileHistory` row. They also check the provider's cursor columns and the pause,
 * resume, restart and remove calls.
 */
package com.jallemex.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.activeandroid.query.Select;
import com.galsara.el.runnable.GetDownloadIdRunnable;
import com.galsara.el.util.DownloadUtils;
import com.peldevia.bean.DownloadFileHistory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The download engine against a local HTTP server that honours Range, driven as the chapter dialog and screens do. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Filled from `Random(7)`, so the bytes are the same on every run; `HALF` is 100,000.
     */
    private static final byte[] BODY = new byte[200_000];
    private static final int HALF = BODY.length / 2;

    static {
        new Random(7).nextBytes(BODY);
    }

    private HttpServer server;
    private String base;
    /**
     * A copy-on-write list, because server handler threads append while the test thread reads.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    /** When set, a whole-file answer stops after HALF bytes until it is counted down. */
    private volatile CountDownLatch gate;
    /**
     * Set on the test thread and read on server threads, hence volatile.
     */
    private volatile boolean lateServed;
    private Application app;
    private DownloadManager dm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dm = new DownloadManager(app.getContentResolver(), app.getPackageName());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so one handler decides per path.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // "/v.mp4" is always served. "/late.mp4" gets a 404 until `lateServed` is set, which
            // lets one download first fail and then succeed on restart.
            if (!path.startsWith("/v") && !(path.startsWith("/late") && lateServed)) {
                // A length of -1 means the 404 is sent with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                ranges.add(range);
                // Parses only the open-ended form. For "bytes=100000-", `substring(6)` skips
                // "bytes=" and stops at '-', giving 100000.
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                // For that example, the header is "bytes 100000-199999/200000".
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
            }
            // Ranged requests get 206 with the remaining length; whole requests get 200 with the
            // full 200,000.
            exchange.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                CountDownLatch g = gate;
                // Only whole-file answers stall at the gate, so a ranged resume is never held
                // back.
                if (range == null && g != null) {
                    out.write(BODY, 0, HALF);
                    out.flush();
                    // Waits at most 10 s, then sends the rest from `HALF`, so the answer still
                    // totals `BODY.length`.
                    g.await(10, TimeUnit.SECONDS);
                    from = HALF;
                }
                out.write(BODY, from, BODY.length - from);
            } catch (Exception ignored) {
                // the client dropped the connection
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Releases any handler still waiting on the gate before the server stops.
        if (gate != null) gate.countDown();
        server.stop(0);
    }

    /**
     * Every insert uses title "Intro", chapter "c1", account "acct", type "1" and image "t". The
     * row title becomes "Intro_c1_s1_t" for section s1.
     */
    private long insert(String url, String section) {
        return DownloadUtils.insterDownloadFile(app, url, "Intro", "c1", section, "acct", "1", "t");
    }

    /**
     * The expected target is `<external files>/acct/c1/<section>.mp4`, per the history and URI
     * assertions.
     */
    private File fileOf(String section) {
        return new File(app.getExternalFilesDir(""), "acct/c1/" + section + ".mp4");
    }

    /**
     * Asserts that the row exists; the caller reads the columns from the returned cursor.
     */
    private Cursor row(long id) {
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
        assertTrue(c.moveToFirst());
        return c;
    }

    /**
     * Returns -1 when no row exists, which is how a removed download shows.
     */
    private int status(long id) {
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
        try {
            return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) : -1;
        } finally {
            c.close();
        }
    }

    /** Polls until the download reaches one of the statuses, running the main looper meanwhile. */
    private int await(long id, int statuses) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        int status;
        while (((status = status(id)) & statuses) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs main-thread posts made around completion before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return status;
    }

    /**
     * Returns 1 when a history row for the id has `finished=1`, else 0.
     */
    private static int finished(long id) {
        return new Select().from(DownloadFileHistory.class).where("downloadid=? and finished=1", id).executeSingle() == null ? 0 : 1;
    }

    /**
     * Idles first so a toast posted to the main looper has been shown.
     */
    private String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void chapterDownloadLandsAtRecordedPathAndFinishesItsHistoryRow() throws Exception {
        final int[] changes = {0};
        Cursor all = dm.query(new DownloadManager.Query());
        all.registerContentObserver(new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });

        long id = insert(base + "/v.mp4", "s1");
        assertNotEquals(-1, id);
        assertEquals("正在下载中...", toast());
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, await(id, DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED));

        DownloadFileHistory history = new Select().from(DownloadFileHistory.class).where("downloadid=?", id).executeSingle();
        assertEquals(fileOf("s1").getAbsolutePath(), new File(history.getLocalurl()).getAbsolutePath());
        assertArrayEquals(BODY, Files.readAllBytes(fileOf("s1").toPath()));
        assertEquals(1, finished(id));
        assertTrue(changes[0] > 0);

        Cursor c = row(id);
        assertEquals("mp4", c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE)));
        assertEquals(BODY.length, c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_BYTES)));
        // Bytes so far equal the total on success.
        assertEquals(BODY.length, c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_SO_FAR)));
        assertEquals(Uri.fromFile(fileOf("s1")).toString(), c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)));
        assertEquals("Intro_c1_s1_t", c.getString(c.getColumnIndexOrThrow("title")));

        // the downloaded tab's id list (finished = 1) holds it, the downloading tab's does not
        final long[][] got = new long[2][];
        // Stores each posted id array under its `what`, so results from both runnables can be
        // compared.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[msg.what] = (long[]) msg.obj;
            }
        };
        // Both runnables run synchronously on the test thread, and the idle below then delivers
        // their messages.
        new GetDownloadIdRunnable(handler, 1, "acct", 1).run();
        new GetDownloadIdRunnable(handler, 0, "acct", 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new long[] {id}, got[1]);
        assertEquals(0, got[0].length);

        // A second insert of the same URL and section is refused with -1 and a queued toast.
        assertEquals(-1, insert(base + "/v.mp4", "s1"));
        assertEquals("已添加到下载队列...", toast());
        // An empty URL is refused with -1 and a path-error toast.
        assertEquals(-1, insert("", "s9"));
        assertEquals("下载文件路径出错...", toast());
    }

    @Test
    public void pausedDownloadResumesWithRangeFromTheBytesOnDisk() throws Exception {
        // The gate is set before inserting, so the first whole-file answer stalls after 100,000
        // bytes.
        gate = new CountDownLatch(1);
        long id = insert(base + "/v.mp4", "s2");
        File file = fileOf("s2");
        long end = System.currentTimeMillis() + 15000;
        // Waits, for at most 15 s, until the first half is on disk.
        while (file.length() < HALF && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        dm.pauseDownload(id);
        assertEquals(DownloadManager.STATUS_PAUSED, status(id));
        // Releasing the server after the pause must not complete the file; 300 ms later it still
        // holds exactly `HALF` bytes and is not finished.
        gate.countDown();
        Thread.sleep(300);
        assertEquals(DownloadManager.STATUS_PAUSED, status(id));
        assertEquals(HALF, file.length());
        assertEquals(0, finished(id));

        dm.resumeDownload(id);
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, await(id, DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED));
        // The resume's first ranged request starts at the bytes already on disk: "bytes=100000-".
        assertEquals("bytes=" + HALF + "-", ranges.get(0));
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertEquals(1, finished(id));
    }

    @Test
    public void failedDownloadRestartsAndRowsLeaveWithTheirFiles() throws Exception {
        // "/late.mp4" answers 404 while `lateServed` is false.
        long failed = insert(base + "/late.mp4", "s3");
        assertEquals(DownloadManager.STATUS_FAILED, await(failed, DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED));
        Cursor c = row(failed);
        // The reason column holds the HTTP status, 404 here.
        assertEquals(404, c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON)));
        assertEquals(0, finished(failed));

        lateServed = true;
        // `restartDownload` keeps the same id, and with the path now served that id reaches
        // success.
        dm.restartDownload(failed);
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, await(failed, DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED));
        assertArrayEquals(BODY, Files.readAllBytes(fileOf("s3").toPath()));

        long other = insert(base + "/v.mp4", "s4");
        await(other, DownloadManager.STATUS_SUCCESSFUL);
        // Two rows remain: the restarted one and `other`.
        assertEquals(2, dm.query(new DownloadManager.Query()).getCount());
        // An empty id filter matches no rows rather than all rows.
        assertEquals(0, dm.query(new DownloadManager.Query().setFilterById(new long[0])).getCount());

        // `remove` reports 1 row, leaves no row behind and deletes the file.
        assertEquals(1, dm.remove(failed));
        assertEquals(-1, status(failed));
        assertFalse(fileOf("s3").exists());

        // `markRowDeleted` also hides the row from queries and deletes its file.
        assertEquals(1, dm.markRowDeleted(other));
        assertEquals(0, dm.query(new DownloadManager.Query()).getCount());
        assertFalse(fileOf("s4").exists());
    }
}
