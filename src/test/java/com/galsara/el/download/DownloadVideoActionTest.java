/*
 * Drives the download-video plugin end to end under Robolectric and checks the bottom sheet it
 * opens. Each test builds chapter JSON with chapter(), passes it to the plugin through open() or
 * HostTestSupport.exec, then reads the sheet's RecyclerView rows by view-holder type to see each
 * chapter's state. Downloads run against a local HTTP server whose base address is written into
 * the static AppConst.MEDIA_URL, and every test that changes it puts it back in a finally block.
 * await() polls a condition while advancing the main looper, because downloads finish on other
 * threads and reach the list only through posted main-thread work.
 */
package com.galsara.el.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.eldevan.elearning.R;
import com.galsara.el.AppConst;
import com.galsara.el.HostTestSupport;
import com.galsara.el.MainActivity;
import com.jallemex.providers.DownloadManager;
import com.peldevia.bean.DownloadFileHistory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.ELearningServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadVideoActionTest {
    /**
     * Service and action names passed to HostTestSupport.exec by every test that opens the sheet.
     */
    private static final String SERVICE = "DownloadVideoAction";
    private static final String ACTION = "action_download_video";

    /**
     * Builds one chapter object with le_id fixed to L1 and le_name "chapter " + id; for example
     * chapter("9", "1", "1", "", 1) gives id 9, download "1" and update 1. In these tests download
     * "1" lists as downloadable while "0" and "2" do not, and update 0 and 2 mark a chapter still
     * converting or failed on the server.
     */
    private static String chapter(String id, String download, String type, String url, int update) {
        return "{\"download\":\"" + download + "\",\"le_name\":\"chapter " + id + "\",\"le_id\":\"L1\",\"id\":\"" + id
                + "\",\"type\":\"" + type + "\",\"url\":\"" + url + "\",\"imgUrl\":\"i.png\",\"update\":" + update + "}";
    }

    /** Calls the plugin with these chapters and returns the sheet's list. */
    private static RecyclerView open(Activity main, String... chapters) {
        // The argument is a one-element array holding abcd, jsessionid and chapterList; with no
        // chapters String.join gives "" and so an empty list.
        HostTestSupport.exec(main, SERVICE, ACTION, "[{\"abcd\":\"u1\",\"jsessionid\":\"s1\",\"chapterList\":["
                + String.join(",", chapters) + "]}]");
        // The list is looked up inside the sheet's dialog, so this works only after exec has shown
        // the sheet.
        return (RecyclerView) sheet(main).findViewById(R.id.list_down);
    }

    private static Dialog sheet(Activity main) {
        // Finds the sheet as the DialogFragment the plugin added under the tag "fragment".
        return ((DialogFragment) main.getFragmentManager().findFragmentByTag("fragment")).getDialog();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Gives null for a position that has not been laid out, which is why one test scrolls
        // before reading row 4.
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Tries up to 400 rounds; each sleeps 25 ms of real time so the server and download threads
     * can move on, then runs 50 ms of posted main-looper work. That caps the wait near 10 s of
     * wall time, and the last check asserts so a timeout fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given text,
     * or null when none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theSheetListsEveryChapterByStateAndCloseDismissesIt() {
        MainActivity main = HostTestSupport.startMain();
        RecyclerView list = open(main, chapter("1", "1", "1", "", 1), chapter("2", "0", "1", "", 1));
        Dialog sheet = sheet(main);
        assertTrue(sheet.isShowing());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("chapter 1", ((DownListAdapter.CanDownViewHolder) row(list, 0)).tv_name.getText().toString());
        assertEquals("chapter 2", ((DownListAdapter.NotCanDownViewHolder) row(list, 1)).tv_name.getText().toString());
        sheet.findViewById(R.id.tv_close).performClick();
        // Runs the posted dismissal before checking that the sheet is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aChapterWithAnUnknownDownloadCodeListsAsNotDownloadableAtAnyPosition() {
        MainActivity main = HostTestSupport.startMain();
        // Rows 0 and 4 carry the unknown code "2", so the test checks that the row type is chosen
        // per position and not only for the first row.
        RecyclerView list = open(main, chapter("1", "2", "1", "", 1), chapter("2", "1", "1", "", 1),
                chapter("3", "1", "1", "", 1), chapter("4", "1", "1", "", 1), chapter("5", "2", "1", "", 1));
        assertTrue(row(list, 0) instanceof DownListAdapter.NotCanDownViewHolder);
        // Scrolls so that position 4 gets a view holder at all.
        list.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(list, 4) instanceof DownListAdapter.NotCanDownViewHolder);
        assertEquals("chapter 5", ((DownListAdapter.NotCanDownViewHolder) row(list, 4)).tv_name.getText().toString());
    }

    @Test
    public void aChapterConvertingOrFailedOnTheServerShowsWhyAndStartsNothing() {
        MainActivity main = HostTestSupport.startMain();
        RecyclerView list = open(main, chapter("3", "1", "1", "", 0), chapter("4", "1", "1", "", 2));
        row(list, 0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该文件正在服务器转化中,请稍后重试", ShadowToast.getTextOfLatestToast());
        row(list, 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该文件在服务器转化失败,无法下载", ShadowToast.getTextOfLatestToast());
        // Row 0 stays downloadable and no history row is written, which shows that neither tap
        // started a download.
        assertTrue(row(list, 0) instanceof DownListAdapter.CanDownViewHolder);
        assertNull(new Select().from(DownloadFileHistory.class).executeSingle());
    }

    @Test
    public void aTapDownloadsWithARingToFinishedAndDeletingMakesItDownloadableAgain() throws Exception {
        // 96 KiB body whose bytes repeat i mod 256, so a complete file is exactly 98304 bytes.
        final byte[] body = new byte[96 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // One-element array so the handler's inner class can record the requested path.
        final String[] path = new String[1];
        // Port 0 lets the system pick a free port, read back when MEDIA_URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                path[0] = exchange.getRequestURI().getPath();
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                // Sends three 32 KiB chunks at offsets 0, 32768 and 65536, pausing 100 ms after
                // each, so the transfer lasts at least about 300 ms and the downloading state can
                // be seen before it ends.
                for (int i = 0; i < body.length; i += 32 * 1024) {
                    out.write(body, i, 32 * 1024);
                    out.flush();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                out.close();
            }
        });
        server.start();
        try {
            AppConst.MEDIA_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            final MainActivity main = HostTestSupport.startMain();
            final RecyclerView list = open(main, chapter("9", "1", "1", "", 1));
            row(list, 0).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(row(list, 0) instanceof DownListAdapter.DownloadingViewHolder);
            // The history row for section 9 is written when the tap happens; its local path and
            // download id are read now for the checks after deletion.
            DownloadFileHistory history = new Select().from(DownloadFileHistory.class).where("sectionid=?", "9").executeSingle();
            final File file = new File(history.getLocalurl());
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return row(list, 0) instanceof DownListAdapter.DownFinishViewHolder;
                }
            });
            assertEquals("100%", ((DownListAdapter.DownFinishViewHolder) row(list, 0)).tv_progress.getText().toString());
            // The file size must match the body and the request path must be built from le_id L1
            // and chapter id 9 plus .mp4.
            assertEquals(body.length, file.length());
            assertEquals("/L1/9.mp4", path[0]);

            row(list, 0).itemView.performClick();
            // Tapping a finished row opens a dialog; its delete button is found by its text.
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return row(list, 0) instanceof DownListAdapter.CanDownViewHolder;
                }
            });
            assertFalse(file.exists());
            assertNull(new Select().from(DownloadFileHistory.class).where("sectionid=?", "9").executeSingle());
            // Deleting must also remove the download manager's record under the saved download id,
            // so the query finds no rows.
            Cursor cursor = new DownloadManager(main.getContentResolver(), main.getPackageName())
                    .query(new DownloadManager.Query().setFilterById(history.getDownloadid()));
            assertEquals(0, cursor.getCount());
            cursor.close();
        } finally {
            // MEDIA_URL is static, so it is reset here to keep the local server's address out of
            // later tests.
            AppConst.MEDIA_URL = "https://media.elearning.example/";
            server.stop(0);
        }
    }

    @Test
    public void aSheetPausedAndResumedStillFollowsATappedDownloadToFinished() throws Exception {
        File folder = Files.createTempDirectory("lessons").toFile();
        // The folder layout L1/8.mp4 matches the path the plugin requests for chapter 8 of lesson
        // L1.
        new File(folder, "L1").mkdirs();
        Files.write(new File(folder, "L1/8.mp4").toPath(), new byte[4096]);
        ELearningServer server = new ELearningServer(0, folder);
        try {
            AppConst.MEDIA_URL = server.getBaseUrl() + "files/";
            ActivityController<MainActivity> controller = HostTestSupport.startMainController();
            final RecyclerView list = open(controller.get(), chapter("8", "1", "1", "", 1));
            // Pausing and resuming the activity before the tap checks that progress is still
            // followed after that lifecycle change.
            controller.pause().resume();
            row(list, 0).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(row(list, 0) instanceof DownListAdapter.DownloadingViewHolder);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return row(list, 0) instanceof DownListAdapter.DownFinishViewHolder;
                }
            });
        } finally {
            AppConst.MEDIA_URL = "https://media.elearning.example/";
            server.stop();
        }
    }

    @Test
    public void recordedChaptersOpenAsFinishedOrRunningAndDeleteResetsTheTappedOne() throws Exception {
        MainActivity main = HostTestSupport.startMain();
        // Records are saved before the sheet opens so it reads them; their fifth argument, 1 for
        // chapter 5 and 0 for chapter 6, is what the test expects to show as finished and as
        // running. Neither path exists on disk.
        new DownloadFileHistory("chapter 5", 41, "L1", "5", 1, "/nowhere/5.mp4", "u1").save();
        new DownloadFileHistory("chapter 6", 42, "L1", "6", 0, "/nowhere/6.mp4", "u1").save();
        final RecyclerView list = open(main, chapter("5", "1", "1", "", 1), chapter("6", "1", "1", "", 1));
        // Row 1 reaches the running state only after asynchronous work, so the test waits for it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, 1) instanceof DownListAdapter.DownloadingViewHolder;
            }
        });
        assertTrue(row(list, 0) instanceof DownListAdapter.DownFinishViewHolder);
        row(list, 1).itemView.performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, 1) instanceof DownListAdapter.CanDownViewHolder;
            }
        });
        // Deleting running chapter 6 resets only that row; chapter 5 stays finished and only
        // chapter 6's record is gone.
        assertTrue(row(list, 0) instanceof DownListAdapter.DownFinishViewHolder);
        assertNull(new Select().from(DownloadFileHistory.class).where("sectionid=?", "6").executeSingle());
    }

    @Test
    public void aMissingOrEmptyChapterListOpensAnEmptySheet() {
        MainActivity main = HostTestSupport.startMain();
        // Without chapterList the plugin shows an error toast yet still opens the sheet with an
        // empty list.
        HostTestSupport.exec(main, SERVICE, ACTION, "[{\"abcd\":\"u1\",\"jsessionid\":\"s1\"}]");
        assertEquals("获取课程数据失败", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet(main).isShowing());
        assertEquals(0, ((RecyclerView) sheet(main).findViewById(R.id.list_down)).getAdapter().getItemCount());
        MainActivity other = HostTestSupport.startMain();
        // A second activity opened with no chapters gets an empty array, which also gives an empty
        // but visible sheet.
        assertEquals(0, open(other).getAdapter().getItemCount());
        assertTrue(sheet(other).isShowing());
    }

    @Test
    public void aMissingAbcdAnswersJsonException() {
        MainActivity main = HostTestSupport.startMain();
        // Without abcd the callback carries false with the code 3, and no sheet fragment is added.
        String received = HostTestSupport.exec(main, SERVICE, ACTION, "[{\"jsessionid\":\"s1\",\"chapterList\":[]}]");
        assertTrue(received, received.contains(",false,3,"));
        assertNull(main.getFragmentManager().findFragmentByTag("fragment"));
    }
}
