/*
 * Robolectric tests for the offline-learning screen, driven end to end. The screen is opened
 * through a main-activity command for a saved account, and downloads are fed in beforehand through
 * `DownloadUtils` from a local HTTP server. Each download is polled through `DownloadManager`
 * until it counts as successful, so every row exists before the list loads. The tests then wait
 * for the list, lay it out and click rows, checking which activity each row starts. The one
 * `server` field is shared by every `download` call in a test and is stopped after it.
 */
package com.galsara.el.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.elearning.R;
import com.galsara.el.AppConst;
import com.galsara.el.HostTestSupport;
import com.galsara.el.MainActivity;
import com.galsara.el.model.ABCDDB;
import com.galsara.el.photo.LocalImgPreviewActivity;
import com.galsara.el.util.DownloadUtils;
import com.jallemex.providers.DownloadManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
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

@RunWith(RobolectricTestRunner.class)
public class OfflineLearningTest {
    /**
     * Created on the first `download` call and then reused, with one context path per section;
     * tests that never download leave it null.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // The null check covers tests that never download, such as the close and unknown-account
        // tests.
        if (server != null) {
            server.stop(0);
        }
    }

    /** The offline screen as "action_offline" opens it for the account "alice" (key "key1"). */
    private ActivityController<OfflineLearningActivity> openOffline() {
        new ABCDDB("key1", "alice").save();
        MainActivity main = HostTestSupport.startMain();
        // The command's arguments are a JSON array whose first object carries the registered name.
        HostTestSupport.exec(main, "OfflineLearningAction", "action_offline", "[{\"regname\":\"alice\"}]");
        Intent intent = HostTestSupport.nextStarted();
        assertEquals(OfflineLearningActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("key1", intent.getBundleExtra("offlineData").getString("abcd"));
        assertTrue(main.isFinishing());
        // `setup()` runs create, start and resume, so the list starts loading here.
        return Robolectric.buildActivity(OfflineLearningActivity.class, intent).setup();
    }

    /**
     * Downloads a served body as the chapter dialog does, for the account "key1" with the image
     * "<section>.png", and waits until it is finished.
     */
    private long download(Application app, String section, String type, final byte[] body) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        // Each section gets its own path, so calling `download` twice with one section in a test
        // would make `createContext` reject the duplicate path.
        server.createContext("/" + section, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + section;
        // The values chosen here come back later. "Lesson" + "s1" is the row title "Lessons1",
        // "c7", the section and "key1" return as the player's `le_id`, `itemId` and `abcd`, and
        // `section + ".png"` becomes the row icon's tag.
        long id = DownloadUtils.insterDownloadFile(app, url, "Lesson" + section, "c7", section, "key1", type, section + ".png");
        DownloadManager dm = new DownloadManager(app.getContentResolver(), app.getPackageName());
        // At most 500 rounds of 20 ms, about 10 s, before the `AssertionError`.
        for (int i = 0; i < 500; i++) {
            // The query filters on both the id and `STATUS_SUCCESSFUL`, so the count reaches 1
            // only once the download has completed.
            Cursor c = dm.query(new DownloadManager.Query().setFilterById(id).setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
            boolean done = c.getCount() == 1;
            c.close();
            if (done) {
                return id;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("download " + section + " did not finish");
    }

    /**
     * Waits up to 250 × 20 ms for either the list or the empty view to become visible. It idles
     * the main looper each round so results posted from background loading are applied. It does
     * not fail on timeout; the callers' count assertions catch that.
     */
    private static ListView awaitList(OfflineLearningActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.size_ordered_list);
        View empty = activity.findViewById(R.id.empty);
        for (int i = 0; i < 250 && list.getVisibility() != View.VISIBLE && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list is measured and laid out at 480×800 by hand, since a `ListView` creates no
        // child row views until it is laid out, and `getChildAt` would otherwise return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Depth-first search that returns the first `TextView` whose text equals `text` exactly, or
     * null. It is used to find dialog buttons by their label.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anUnknownAccountOpensNothing() {
        // The record is saved, but the command below names a different account, so the lookup
        // finds no key.
        new ABCDDB("key1", "alice").save();
        MainActivity main = HostTestSupport.startMain();
        HostTestSupport.exec(main, "OfflineLearningAction", "action_offline", "[{\"regname\":\"bob\"}]");
        assertNull(HostTestSupport.nextStarted());
    }

    @Test
    public void finishedDownloadsShowTheirLearningProgressAndOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Type "1" with 3000 bytes. In both list tests the 3000-byte download is row 0, ahead of
        // smaller ones.
        long video = download(app, "s1", "1", new byte[3000]);
        ContentValues learned = new ContentValues();
        learned.put("description", "45.5");
        app.getContentResolver().update(DownloadManager.getContentUri(app.getPackageName()), learned, "_id=?",
                new String[]{String.valueOf(video)});
        // Type "2" opens the image preview, and type "pdf" opens neither viewer.
        download(app, "s2", "2", new byte[10]);
        download(app, "s3", "pdf", new byte[5]);

        OfflineLearningActivity activity = openOffline().get();
        ListView list = awaitList(activity);
        assertEquals(3, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Lessons1", ((TextView) row.findViewById(R.id.download_title)).getText().toString());
        TextView progress = (TextView) row.findViewById(R.id.progress_text);
        assertEquals("45.5%", progress.getText().toString());
        // The progress text is coloured `font_h2`.
        assertEquals(activity.getResources().getColor(R.color.font_h2), progress.getCurrentTextColor());

        // Row 0 is the type-"1" download and starts `LocalVideoPlayerActivity` with a
        // "downloadBundle".
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        Intent player = HostTestSupport.nextStarted();
        assertEquals(LocalVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        Bundle bundle = player.getBundleExtra("downloadBundle");
        assertEquals("c7", bundle.getString("le_id"));
        assertEquals("s1", bundle.getString("itemId"));
        assertEquals("key1", bundle.getString("abcd"));
        assertTrue(new File(bundle.getString("fileUrl")).isFile());

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent preview = HostTestSupport.nextStarted();
        assertEquals(LocalImgPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The type-"2" row's `fileUrl` ends in "c7/s2.zip", a chapter folder plus the section with
        // a .zip suffix.
        assertTrue(preview.getBundleExtra("downloadBundle").getString("fileUrl").endsWith("c7/s2.zip"));

        // Neither mp4 nor zip: nothing opens, and the screen says so.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertNull(HostTestSupport.nextStarted());
        assertEquals("无法打开该文件", ShadowToast.getTextOfLatestToast());

        // A row view recycled for another download shows that download's icon.
        View recycled = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("s2.png", recycled.findViewById(R.id.download_icon).getTag());
    }

    @Test
    public void aReloadedListShowsNewDownloadsAndItsBatchDeleteEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        download(app, "s1", "1", new byte[10]);
        // The screen is opened with only one download present.
        ActivityController<OfflineLearningActivity> controller = openOffline();
        OfflineLearningActivity activity = controller.get();
        ListView list = awaitList(activity);
        assertEquals(1, list.getCount());

        // Pausing before the second download and resuming afterwards checks that resume reloads
        // the list, since the new row only appears after it.
        controller.pause();
        long bigger = download(app, "s2", "1", new byte[3000]);
        controller.resume();
        // Polls up to 250 × 20 ms for the reload to reach two rows.
        for (int i = 0; i < 250 && list.getCount() != 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getCount());

        // Selection mode shows the selection menu; the click below then selects rather than opens.
        activity.offlineLearnFragment.showCheckBox();
        View menu = activity.findViewById(R.id.selection_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Selects row 0, which holds the 3000-byte download `bigger`.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        activity.findViewById(R.id.selection_delete).performClick();
        // Confirms the delete dialog by clicking the button carrying that label.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        for (int i = 0; i < 250 && menu.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            // `idleFor` advances the clock 10 ms each round, so delayed posts that hide the menu
            // also get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(View.GONE, menu.getVisibility());
        // The deleted download's row must be gone from the download provider as well, not only
        // from the list.
        Cursor left = new DownloadManager(app.getContentResolver(), app.getPackageName())
                .query(new DownloadManager.Query().setFilterById(bigger));
        assertEquals(0, left.getCount());
        left.close();
    }

    @Test
    public void closeAsksToExitAndExitFinishes() throws Exception {
        OfflineLearningActivity activity = openOffline().get();
        awaitList(activity);
        // The close button opens a dialog, and its exit button both finishes the screen and sets
        // the static `AppConst.isAppExitOff` flag.
        activity.findViewById(R.id.down_offline_close).performClick();
        View exit = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出");
        exit.performClick();
        assertTrue(activity.isFinishing());
        assertTrue(AppConst.isAppExitOff);
    }
}
