/*
 * Checks the download-info DAO on a Robolectric database: rows are inserted, found by URL, marked
 * finished or re-downloaded, listed and deleted by download id. A second test has one thread
 * insert and delete while another lists and queries the same DAO, and passes when the writer
 * throws nothing and the table ends empty.
 */
package com.galsara.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBThreadDaoImplsTest {
    /**
     * Every row built here has file name a.mp4 and length 10, so the length assertion shows that
     * the updates keep it.
     */
    private static FileInfo info(String downloadId, String url) {
        FileInfo f = new FileInfo();
        f.setDownloadId(downloadId);
        f.setFileName("a.mp4");
        f.setUrl(url);
        f.setLength(10);
        return f;
    }

    @Test
    public void downloadInfoRowsGoThroughTheirLifecycle() {
        DBThreadDao dao = new DBThreadDaoImpls(RuntimeEnvironment.getApplication());
        dao.insertDownloading(info("5", "http://h/a"));
        dao.insertDownloading(info("6", "http://h/b"));
        assertTrue(dao.isFileDownload("http://h/a"));
        assertFalse(dao.isFileDownload("http://h/c"));

        dao.updateWhenDownloaded("http://h/a", 1, "/sd/a.mp4");
        // Re-downloading gives the row the new download id 9, which the later delete uses.
        dao.updateReDownloaded("http://h/b", 9, 0, "/sd/b.mp4");
        List<FileInfo> rows = dao.getDownloadingInfos();
        assertEquals(2, rows.size());
        // The listing's order is not assumed; the two rows are told apart by URL.
        FileInfo a = rows.get(0).getUrl().equals("http://h/a") ? rows.get(0) : rows.get(1);
        FileInfo b = a == rows.get(0) ? rows.get(1) : rows.get(0);
        assertEquals("5", a.getDownloadId());
        assertEquals(1, a.getComplete());
        assertEquals("/sd/a.mp4", a.getDownloadedUrl());
        assertEquals(10, a.getLength());
        assertEquals("9", b.getDownloadId());
        assertEquals("/sd/b.mp4", b.getDownloadedUrl());

        dao.deleteDownload(9);
        assertFalse(dao.isFileDownload("http://h/b"));
        assertEquals(1, dao.getDownloadingInfos().size());
    }

    @Test
    public void listingWhileAnotherThreadWritesKeepsTheSharedDatabaseOpen() throws Exception {
        final DBThreadDao dao = new DBThreadDaoImpls(RuntimeEnvironment.getApplication());
        // An array lets the writer thread hand its exception back to the test thread.
        final Throwable[] failure = new Throwable[1];
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < 300; i++) {
                        dao.insertDownloading(info(String.valueOf(i), "http://h/" + i));
                        dao.deleteDownload(i);
                    }
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        writer.start();
        try {
            for (int i = 0; i < 300; i++) {
                dao.getDownloadingInfos();
                dao.isFileDownload("http://h/0");
            }
        } finally {
            // Joining in finally waits for the writer even when a read throws, so it never
            // outlives the test.
            writer.join();
        }
        assertNull(failure[0]);
        // Each insert i is followed by a delete of download id i, so nothing remains.
        assertTrue(dao.getDownloadingInfos().isEmpty());
    }
}
