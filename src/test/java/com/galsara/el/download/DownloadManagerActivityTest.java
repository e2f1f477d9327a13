/*
 * Tests the download manager screen against the app's download engine, fed by a JDK HttpServer on
 * a loopback port. Each test inserts downloads through DownloadUtils, waits with until for engine
 * statuses read by status, then opens the screen with the account bundle and works its downloading
 * and downloaded tabs through list rows, the edit button, the selection menu and the two-button
 * confirm dialog. The server's paths shape each download: a full body, a body held after 1000
 * bytes, 404 answers until released, or no body at all. Deletions are checked as status -1,
 * missing files and missing DownloadFileHistory rows.
 */
package com.galsara.el.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.eldevan.elearning.R;
import com.galsara.el.HostTestSupport;
import com.galsara.el.MainActivity;
import com.galsara.el.util.DownloadUtils;
import com.galsara.el.video.LocalVideoPlayerActivity;
import com.jallemex.providers.DownloadManager;
import com.peldevia.bean.DownloadFileHistory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The download manager screen over downloads made by the real engine from a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
    /**
     * 50,000 zero bytes, served for every ordinary path.
     */
    private static final byte[] BODY = new byte[50_000];
    /**
     * awaitDone stops once the status shares a bit with either finished status.
     */
    private static final int DONE = DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED;

    private HttpServer server;
    private String base;
    /** "/hold" answers stop after 1000 bytes until this opens; "/late" answers 404 until lateServed; "/empty" has no bytes. */
    private final CountDownLatch gate = new CountDownLatch(1);
    private volatile boolean lateServed;
    private Application app;
    private DownloadManager dm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dm = new DownloadManager(app.getContentResolver(), app.getPackageName());
        // Port 0 lets the system choose a free port; base reads the chosen one after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/empty")) {
                // Length -1 sends no body, so the download finishes successfully with an empty
                // file.
                ex.sendResponseHeaders(200, -1);
                ex.close();
                return;
            }
            // Every path starting with /late, such as /late3.mp4, gets 404 until lateServed is
            // set, which only the retry test does.
            if (path.startsWith("/late") && !lateServed) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            // Only the open form bytes=N- parses to N: non-digits are stripped, so bytes=1000-
            // gives 1000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) {
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
            }
            // A ranged request gets 206 with the remaining length, for example 49,000 bytes from
            // offset 1000.
            ex.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                // A /hold request without Range sends 1000 bytes, then waits on gate for up to 10
                // s before sending the rest; ranged requests are never held.
                if (path.startsWith("/hold") && range == null) {
                    out.write(BODY, 0, 1000);
                    out.flush();
                    gate.await(10, TimeUnit.SECONDS);
                    from = 1000;
                }
                out.write(BODY, from, BODY.length - from);
            } catch (Exception ignored) {
                // the client dropped the connection
            }
        });
        // Pooled threads let a held request wait without blocking other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Opening gate first releases any held handler, so its thread does not wait out the 10 s.
        gate.countDown();
        server.stop(0);
    }

    private long insert(String path, String section) {
        // Files land at <external files>/acct/c1/<section>.mp4; Intro comes back as fileName, c1
        // as le_id and section as itemId.
        return DownloadUtils.insterDownloadFile(app, base + path, "Intro", "c1", section, "acct", "1", "t");
    }

    private int status(long id) {
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
        try {
            // -1 means the engine has no row for the id, which the tests read as deleted.
            return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) : -1;
        } finally {
            c.close();
        }
    }

    /** Runs the main looper (frames and delayed messages included) until the condition holds. */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Each round runs 20 ms of main-looper time, then sleeps 10 ms of real time so engine and
        // server threads progress; after 15 s of real time the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // One more round lets views settle on the state just reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private ActivityController<DownloadManagerActivity> open() {
        Bundle data = new Bundle();
        data.putString("abcd", "acct");
        data.putString("jsessionid", "sid");
        // The same account and session keys that the bridge puts into actionData.
        return Robolectric.buildActivity(DownloadManagerActivity.class,
                new Intent(app, DownloadManagerActivity.class).putExtra("actionData", data)).setup();
    }

    private static ListView list(android.support.v4.app.Fragment page) {
        return (ListView) page.getView().findViewById(R.id.size_ordered_list);
    }

    private static void clickRow(ListView list, int position) {
        // getChildAt counts laid-out rows, so this suits positions already on screen.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Clicks the button of the last two-button dialog that shows the text. */
    private static void clickDialog(String message, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.twobtn_txt_msg)).getText().toString());
        // Both buttons are checked and only one whose text matches is clicked; with no match
        // nothing happens and a later until times out.
        for (int id : new int[] {R.id.btn_cancle, R.id.dialog_btn_ok}) {
            TextView b = (TextView) dialog.findViewById(id);
            if (b.getText().toString().equals(button)) {
                b.performClick();
            }
        }
    }

    @Test
    public void bridgeOpensTheScreenWithTheAccountBundle() {
        MainActivity main = HostTestSupport.startMain();
        String args = "[{\"jsessionid\":\"sid\",\"abcd\":\"acct\"}]";
        // Both plugins open the same screen, with account and session copied from the arguments.
        for (String[] plugin : new String[][] {{"DownloadAction", "action_download"}, {"UploadAction", "action_upload"}}) {
            HostTestSupport.exec(main, plugin[0], plugin[1], args);
            Intent intent = HostTestSupport.nextStarted();
            assertEquals(DownloadManagerActivity.class.getName(), intent.getComponent().getClassName());
            Bundle data = intent.getBundleExtra("actionData");
            assertEquals("acct", data.getString("abcd"));
            assertEquals("sid", data.getString("jsessionid"));
        }
        // An empty abcd answers error status 2 and starts no activity.
        String received = HostTestSupport.exec(main, "DownloadAction", "action_download", "[{\"jsessionid\":\"sid\",\"abcd\":\"\"}]");
        assertTrue(received, received.startsWith("javascript:cordova.callbackFromNative('1',false,2,"));
        assertEquals(null, HostTestSupport.nextStarted());
    }

    @Test
    public void downloadingTabPausesResumesAndRetries() throws Exception {
        long running = insert("/hold.mp4", "s1");
        long failed = insert("/late.mp4", "s2");
        // /hold stays running after its first 1000 bytes while /late fails on its 404.
        until(() -> status(running) == DownloadManager.STATUS_RUNNING && status(failed) == DownloadManager.STATUS_FAILED);

        DownloadManagerActivity screen = open().get();
        ListView list = list(screen.downloadingFragment);
        until(() -> list.getChildCount() == 2);
        // The downloading tab is selected on opening, and edit is enabled while it has rows.
        assertTrue(screen.findViewById(R.id.btn_donwnloading).isSelected());
        TextView edit = (TextView) screen.findViewById(R.id.btn_delete_file);
        assertTrue(edit.isEnabled());
        // Row ids are download ids; the row order is not assumed.
        int runningRow = list.getItemIdAtPosition(0) == running ? 0 : 1;

        assertEquals("下载中", ((TextView) list.getChildAt(runningRow).findViewById(R.id.status_text)).getText().toString());
        // A tap on a running row pauses it at once; a second tap resumes it.
        clickRow(list, runningRow);
        assertEquals(DownloadManager.STATUS_PAUSED, status(running));
        until(() -> ((TextView) list.getChildAt(runningRow).findViewById(R.id.status_text)).getText().toString().equals("已暂停"));
        clickRow(list, runningRow);
        // The resumed transfer finishes although gate stays closed, since the handler holds no
        // ranged request and waits at most 10 s.
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, awaitDone(running));

        lateServed = true;
        // Once the first download finishes it leaves this tab, so only the failed row remains.
        until(() -> list.getChildCount() == 1);
        clickRow(list, 0);
        // A failed row opens the retry-or-delete dialog; retry succeeds now that /late is served.
        clickDialog("下载失败,请重试或删除", "重试");
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, awaitDone(failed));

        // both finished: the downloading page empties and its edit button is disabled
        until(() -> !edit.isEnabled());
        assertEquals(View.VISIBLE, screen.downloadingFragment.getView().findViewById(R.id.empty).getVisibility());

        // and the downloaded page, open all along, lists them; a tap opens the tapped one
        screen.findViewById(R.id.btn_downloaded).performClick();
        ListView done = list(screen.downloadedFragment);
        until(() -> done.getChildCount() == 2);
        int row = done.getItemIdAtPosition(0) == running ? 0 : 1;
        clickRow(done, row);
        // The started intent's downloadBundle carries the local path of s1.
        assertEquals(new File(app.getExternalFilesDir(""), "acct/c1/s1.mp4").getPath(),
                HostTestSupport.nextStarted().getBundleExtra("downloadBundle").getString("fileUrl"));
    }

    @Test
    public void downloadingTabBatchDeletesAPausedDownloadWhileAnotherStays() throws Exception {
        long paused = insert("/hold.mp4", "s1");
        long failed = insert("/late.mp4", "s2");
        until(() -> status(paused) == DownloadManager.STATUS_RUNNING && status(failed) == DownloadManager.STATUS_FAILED);
        // Paused before the screen opens, so the list starts with one paused and one failed row.
        dm.pauseDownload(paused);
        gate.countDown(); // its transfer reads on, sees the pause and ends
        // Real time for the engine thread to wind the transfer down.
        Thread.sleep(500);

        DownloadManagerActivity screen = open().get();
        ListView list = list(screen.downloadingFragment);
        until(() -> list.getChildCount() == 2);
        TextView edit = (TextView) screen.findViewById(R.id.btn_delete_file);
        // Edit mode shows a checkbox on each row.
        edit.performClick();
        View box = list.getChildAt(list.getItemIdAtPosition(0) == paused ? 0 : 1).findViewById(R.id.download_checkbox);
        until(() -> box.getVisibility() == View.VISIBLE);
        box.performClick();
        screen.downloadingFragment.getView().findViewById(R.id.selection_delete).performClick();
        // Confirming deletes only the checked row; the failed one stays in the list and in the
        // history table.
        clickDialog("确定删除下载内容？", "删除");
        until(() -> edit.getText().toString().equals("编辑"));
        assertEquals(-1, status(paused));
        assertEquals(1, list.getAdapter().getCount());
        // The history row goes away after the download row, hence the wait.
        until(() -> new Select().from(DownloadFileHistory.class).where("downloadid=?", paused).executeSingle() == null);
        assertTrue(new Select().from(DownloadFileHistory.class).where("downloadid=?", failed).executeSingle() != null);
    }

    @Test
    public void downloadingTabListsDownloadsAddedLaterAlsoAfterThePageWasAway() throws Exception {
        // All four paths start with /late and lateServed stays false here, so every download fails
        // and stays failed.
        long first = insert("/late1.mp4", "s1");
        until(() -> status(first) == DownloadManager.STATUS_FAILED);
        ActivityController<DownloadManagerActivity> controller = open();
        DownloadManagerActivity screen = controller.get();
        ListView list = list(screen.downloadingFragment);
        until(() -> list.getChildCount() == 1);

        // a download added while the page shows is listed, and a tap on its row acts on it
        long second = insert("/late2.mp4", "s2");
        // The new row must appear and already show its failed status before it is tapped.
        until(() -> list.getChildCount() == 2 && failedRow(list, second) >= 0);
        clickRow(list, failedRow(list, second));
        clickDialog("下载失败,请重试或删除", "删除");
        until(() -> status(second) == -1 && list.getChildCount() == 1);
        // Deleting the second leaves the first download untouched.
        assertEquals(DownloadManager.STATUS_FAILED, status(first));

        // one added while the screen is away is listed when it comes back, and one added after
        controller.pause();
        long third = insert("/late3.mp4", "s3");
        // Waiting for the failure before resuming means the row is already in its final state when
        // the screen comes back.
        until(() -> status(third) == DownloadManager.STATUS_FAILED);
        controller.resume();
        until(() -> list.getChildCount() == 2 && failedRow(list, third) >= 0);
        long fourth = insert("/late4.mp4", "s4");
        until(() -> list.getChildCount() == 3 && failedRow(list, fourth) >= 0);
    }

    /** The row of the list that shows the download as failed, or -1. */
    private static int failedRow(ListView list, long id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView status = (TextView) list.getChildAt(i).findViewById(R.id.status_text);
            if (list.getItemIdAtPosition(i) == id && status.getText().toString().equals("下载失败")) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void downloadingTabSelectAllDeletesTheRowsBelowTheScreenToo() throws Exception {
        // Twelve failed downloads, more rows than the list lays out at once, as the next assertion
        // requires.
        long[] ids = new long[12];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = insert("/late" + i + ".mp4", "s" + i);
        }
        for (long id : ids) {
            until(() -> status(id) == DownloadManager.STATUS_FAILED);
        }
        DownloadManagerActivity screen = open().get();
        ListView list = list(screen.downloadingFragment);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == ids.length);
        assertTrue(list.getChildCount() < ids.length);

        TextView edit = (TextView) screen.findViewById(R.id.btn_delete_file);
        edit.performClick();
        View menu = screen.downloadingFragment.getView().findViewById(R.id.selection_menu);
        menu.findViewById(R.id.all_selected).performClick();
        // Select all marks adapter items, not just laid-out views; waiting on the first id
        // confirms the selection has been applied.
        until(() -> screen.downloadingFragment.isDownloadSelected(list.getItemIdAtPosition(0)));
        menu.findViewById(R.id.selection_delete).performClick();
        clickDialog("确定删除下载内容？", "删除");
        until(() -> edit.getText().toString().equals("编辑"));
        // Every id, laid out or not, must be gone from the engine.
        for (long id : ids) {
            assertEquals(-1, status(id));
        }
    }

    private int awaitDone(long id) throws Exception {
        until(() -> (status(id) & DONE) != 0);
        return status(id);
    }

    @Test
    public void downloadedTabOpensAVideoAndDeletesTheSelection() throws Exception {
        long first = insert("/v.mp4", "s1");
        long second = insert("/w.mp4", "s2");
        until(() -> status(first) == DownloadManager.STATUS_SUCCESSFUL && status(second) == DownloadManager.STATUS_SUCCESSFUL);
        File[] files = {new File(app.getExternalFilesDir(""), "acct/c1/s1.mp4"), new File(app.getExternalFilesDir(""), "acct/c1/s2.mp4")};

        DownloadManagerActivity screen = open().get();
        screen.findViewById(R.id.btn_downloaded).performClick();
        // The downloaded tab is ViewPager page 1.
        assertEquals(1, screen.mViewPager.getCurrentItem());
        assertTrue(screen.findViewById(R.id.btn_downloaded).isSelected());
        ListView list = list(screen.downloadedFragment);
        until(() -> list.getChildCount() == 2);

        clickRow(list, 0);
        Intent intent = HostTestSupport.nextStarted();
        assertEquals(LocalVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        Bundle bundle = intent.getBundleExtra("downloadBundle");
        // Whichever download sits in row 0 decides the expected section and path.
        String section = list.getItemIdAtPosition(0) == first ? "s1" : "s2";
        assertEquals(new File(app.getExternalFilesDir(""), "acct/c1/" + section + ".mp4").getPath(), bundle.getString("fileUrl"));
        assertEquals("Intro", bundle.getString("fileName"));
        assertEquals(section, bundle.getString("itemId"));
        assertEquals("c1", bundle.getString("le_id"));

        TextView edit = (TextView) screen.findViewById(R.id.btn_delete_file);
        View menu = screen.downloadedFragment.getView().findViewById(R.id.selection_menu);
        // Edit toggles between 编辑 and 取消 and shows or hides the selection menu with it.
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, menu.getVisibility());
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, menu.getVisibility());

        edit.performClick();
        until(() -> list.getChildAt(0).findViewById(R.id.download_checkbox).getVisibility() == View.VISIBLE);
        // Deleting with nothing checked only toasts; no dialog opens.
        menu.findViewById(R.id.selection_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择要删除的视频文件", ShadowToast.getTextOfLatestToast());

        TextView all = (TextView) menu.findViewById(R.id.all_selected);
        all.performClick();
        // Select all switches its own label to 取消全选.
        assertEquals("取消全选", all.getText().toString());
        until(() -> screen.downloadedFragment.isDownloadSelected(first) && screen.downloadedFragment.isDownloadSelected(second));
        menu.findViewById(R.id.selection_delete).performClick();
        clickDialog("确定删除下载内容？", "删除");
        // After deletion, edit mode ends and the list is empty.
        until(() -> edit.getText().toString().equals("编辑") && list.getAdapter().getCount() == 0);

        assertEquals(-1, status(first));
        assertEquals(-1, status(second));
        // Deleting from this tab removes the files from disk as well as the engine rows and
        // history.
        assertFalse(files[0].exists());
        assertFalse(files[1].exists());
        until(() -> new Select().from(DownloadFileHistory.class).where("abcd=?", "acct").executeSingle() == null);
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void downloadedTabListsAnEmptyFileOfAnotherTypeAndSaysItCannotOpenIt() throws Exception {
        // Type pdf with the empty body gives a finished zero-byte file that the app cannot open.
        long id = DownloadUtils.insterDownloadFile(app, base + "/empty.pdf", "Intro", "c1", "s1", "acct", "pdf", "t");
        until(() -> status(id) == DownloadManager.STATUS_SUCCESSFUL);
        DownloadManagerActivity screen = open().get();
        screen.findViewById(R.id.btn_downloaded).performClick();
        ListView list = list(screen.downloadedFragment);
        until(() -> list.getChildCount() == 1);

        clickRow(list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法打开该文件", ShadowToast.getTextOfLatestToast());
        // No viewer is started; only the toast appears.
        assertEquals(null, HostTestSupport.nextStarted());
    }

    @Test
    public void downloadedListIsReadAgainWhenTheScreenComesBack() throws Exception {
        long id = insert("/v.mp4", "s1");
        until(() -> status(id) == DownloadManager.STATUS_SUCCESSFUL);
        ActivityController<DownloadManagerActivity> controller = open();
        DownloadManagerActivity screen = controller.get();
        screen.findViewById(R.id.btn_downloaded).performClick();
        View edit = screen.findViewById(R.id.btn_delete_file);
        until(() -> list(screen.downloadedFragment).getChildCount() == 1 && edit.isEnabled());

        // away (e.g. in the player) while the download is deleted elsewhere
        controller.pause();
        // Marked deleted while the screen is paused, so only a reread on resume can notice.
        dm.markRowDeleted(id);
        controller.resume();
        until(() -> screen.downloadedFragment.getView().findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertFalse(edit.isEnabled());
        // and it follows the downloads again: one that finishes now is listed
        long next = insert("/w.mp4", "s2");
        // The screen must also still react to engine changes after resuming.
        until(() -> list(screen.downloadedFragment).getChildCount() == 1 && edit.isEnabled());
        assertEquals(next, list(screen.downloadedFragment).getItemIdAtPosition(0));
    }

    @Test
    public void aDeleteWhoseRefreshLandsAfterTheScreenClosedIsDropped() throws Exception {
        long id = insert("/v.mp4", "s1");
        until(() -> status(id) == DownloadManager.STATUS_SUCCESSFUL);
        // Removing the file from disk makes the tap show the file-not-found dialog instead of
        // opening a player.
        assertTrue(new File(app.getExternalFilesDir(""), "acct/c1/s1.mp4").delete());
        ActivityController<DownloadManagerActivity> controller = open();
        DownloadManagerActivity screen = controller.get();
        screen.findViewById(R.id.btn_downloaded).performClick();
        ListView list = list(screen.downloadedFragment);
        until(() -> list.getChildCount() == 1);

        clickRow(list, 0);
        clickDialog("未找到文件,请重下载或删除", "删除");
        // The screen is destroyed right after confirming, while the delete's refresh may still be
        // pending.
        controller.pause().stop().destroy();
        Thread.sleep(500); // the refresh's id query runs on the pool meanwhile
        // The test passes once the download row is gone, even though the screen no longer exists.
        until(() -> status(id) == -1);
    }
}
