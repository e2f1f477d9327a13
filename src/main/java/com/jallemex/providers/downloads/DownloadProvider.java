/*
 * Stores download rows in a SQLite table and moves each PENDING row through RUNNING to SUCCESSFUL
 * or FAILED on a pooled thread. insert and update start transfers, and update and delete flag
 * transfers to stop through mStopping. Every write a transfer makes requires the row to still be
 * RUNNING and not deleted, so a caller's earlier pause, removal or deletion is never overwritten.
 * mActive keeps one thread per id, and that thread loops while the row returns to PENDING. A
 * successful end also sets the finished flag of the matching DownloadFileHistory row.
 */
package com.jallemex.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.activeandroid.query.Update;
import com.jallemex.providers.DownloadManager;
import com.peldevia.bean.DownloadFileHistory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.jallemex.providers.DownloadManager.*;

/**
 * Owns the downloads table that DownloadManager reads and writes, and runs each PENDING download
 * on a background thread over HttpURLConnection. Every change notifies the collection uri, which
 * is the notification uri of every cursor it hands out.
 */
public class DownloadProvider extends ContentProvider {
    private static final String TABLE = "downloads";
    /**
     * Minimum time between progress writes; for example, a 3-second read loop writes bytes_so_far
     * about ten times, besides the first write.
     */
    private static final long PROGRESS_INTERVAL_MS = 300;

    private SQLiteOpenHelper mHelper;
    /** Downloads that have a transfer thread; guarded by itself. */
    private final Set<Long> mActive = new HashSet<Long>();
    /**
     * The cached pool grows a thread for each concurrently active download and reuses idle ones.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /** Downloads paused, removed or marked deleted: their transfer stops at its next read. */
    private final Set<Long> mStopping = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Status defaults to PENDING, total_size -1 means the length is unknown, and
                // deleted 0 means the row is visible.
                db.execSQL("CREATE TABLE " + TABLE + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_URI + " TEXT, " + COLUMN_TITLE + " TEXT, " + COLUMN_DESCRIPTION + " TEXT, "
                        + COLUMN_MEDIA_TYPE + " TEXT, " + COLUMN_LOCAL_URI + " TEXT, "
                        + COLUMN_STATUS + " INTEGER NOT NULL DEFAULT " + STATUS_PENDING + ", "
                        + COLUMN_REASON + " INTEGER NOT NULL DEFAULT 0, "
                        + COLUMN_TOTAL_BYTES + " INTEGER NOT NULL DEFAULT -1, "
                        + COLUMN_BYTES_SO_FAR + " INTEGER NOT NULL DEFAULT 0, "
                        + COLUMN_LAST_MODIFIED_TIMESTAMP + " INTEGER, "
                        + COLUMN_DELETED + " INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The uri is not used: every query reads the whole table, filtered only by the caller's
        // selection, and DownloadManager adds deleted = 0 itself.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Cursors watch the collection uri, so each notifyChange here makes open cursors report a
        // change.
        cursor.setNotificationUri(getContext().getContentResolver(), contentUri());
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are copied, so the caller's object stays as given; status is forced to
        // PENDING whatever the caller passed.
        ContentValues row = new ContentValues(values);
        row.put(COLUMN_STATUS, STATUS_PENDING);
        row.put(COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        long id = mHelper.getWritableDatabase().insert(TABLE, null, row);
        // Without this step, transfer would treat a leftover file at the same path as bytes
        // already fetched and send a Range request.
        deleteFile(row.getAsString(COLUMN_LOCAL_URI)); // a new download starts from zero
        notifyChange();
        // The transfer starts after listeners learn of the new row; insert returns without waiting
        // for it.
        start(id);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * A status set back to PENDING starts the transfer again; with bytes_so_far reset (restart)
     * or deleted set (markRowDeleted) the file on disk goes first. Pausing or deleting a row stops
     * its transfer.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        row.put(COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        Map<Long, String> files;
        int count;
        db.beginTransaction();
        try {
            // The ids and files are read before the update, in the same transaction, because the
            // selection may test the old status: pauseDownload matches PENDING or RUNNING rows,
            // which no longer match once set to PAUSED.
            files = files(db, selection, selectionArgs);
            count = db.update(TABLE, row, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Any deleted value, or bytes_so_far set to exactly 0 as restartDownload does, drops the
        // file; resumeDownload sets neither, so the kept bytes are resumed.
        boolean dropFile = values.containsKey(COLUMN_DELETED)
                || Long.valueOf(0).equals(values.getAsLong(COLUMN_BYTES_SO_FAR));
        // A stop is only a flag, and the transfer thread sees it at its next read.
        boolean stop = dropFile
                || Integer.valueOf(STATUS_PAUSED).equals(values.getAsInteger(COLUMN_STATUS));
        for (Map.Entry<Long, String> entry : files.entrySet()) {
            if (stop) {
                stop(entry.getKey());
            }
            if (dropFile) {
                deleteFile(entry.getValue());
            }
            // Because this start comes after the file is dropped, a restarted download finds no
            // file and requests from byte 0.
            if (Integer.valueOf(STATUS_PENDING).equals(values.getAsInteger(COLUMN_STATUS))) {
                start(entry.getKey());
            }
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /** Stops the transfers and deletes the rows with their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Map<Long, String> files;
        int count;
        db.beginTransaction();
        try {
            // As in update, the ids and files are collected inside the transaction, so each
            // deleted row's transfer and file can still be found.
            files = files(db, selection, selectionArgs);
            count = db.delete(TABLE, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        for (Map.Entry<Long, String> entry : files.entrySet()) {
            // The flag stops the thread; if the thread is still writing, its finally block deletes
            // the file again once status returns -1.
            stop(entry.getKey());
            deleteFile(entry.getValue());
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * Maps each matching id to its local_uri, which may be null.
     */
    private static Map<Long, String> files(SQLiteDatabase db, String selection, String[] args) {
        Map<Long, String> files = new HashMap<Long, String>();
        Cursor cursor = db.query(TABLE, new String[] {COLUMN_ID, COLUMN_LOCAL_URI}, selection, args,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                files.put(cursor.getLong(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    private void stop(long id) {
        // transfer clears this flag when it starts, so a stop only affects the run in progress.
        mStopping.add(id);
    }

    private static void deleteFile(String localUri) {
        if (localUri != null) {
            new File(Uri.parse(localUri).getPath()).delete();
        }
    }

    private Uri contentUri() {
        return DownloadManager.getContentUri(getContext().getPackageName());
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(contentUri(), null);
    }

    /** One thread per download; it runs again while the row is set back to PENDING meanwhile. */
    private void start(final long id) {
        // The add here and the exit check below share the mActive lock. A start racing the
        // thread's exit either finds the id still present, and the thread then sees PENDING and
        // loops, or finds it removed and launches a new thread.
        synchronized (mActive) {
            if (!mActive.add(id)) {
                return;
            }
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    transfer(id);
                    synchronized (mActive) {
                        // The loop ends once the row is not PENDING after a run; a resume during
                        // the run sets it back to PENDING, and another transfer follows.
                        if (status(id) != STATUS_PENDING) {
                            mActive.remove(id);
                            return;
                        }
                    }
                }
            }
        });
    }

    private int status(long id) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[] {COLUMN_STATUS},
                COLUMN_ID + "=? AND " + COLUMN_DELETED + "=0", new String[] {String.valueOf(id)},
                null, null, null);
        try {
            // Returns -1 when the row is gone or marked deleted, and otherwise its STATUS_* flag.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the values only while the row is still in fromStatus and not deleted, so a pause,
     * remove or markRowDeleted made meanwhile wins over the transfer thread.
     */
    private boolean write(long id, int fromStatus, ContentValues values) {
        values.put(COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        return mHelper.getWritableDatabase().update(TABLE, values,
                COLUMN_ID + "=? AND " + COLUMN_STATUS + "=? AND " + COLUMN_DELETED + "=0",
                new String[] {String.valueOf(id), String.valueOf(fromStatus)}) > 0;
    }

    private boolean progress(long id, long bytes, long total) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BYTES_SO_FAR, bytes);
        values.put(COLUMN_TOTAL_BYTES, total);
        // Returns false when the row was paused, removed or deleted, which ends the read loop.
        boolean running = write(id, STATUS_RUNNING, values);
        if (running) {
            notifyChange();
        }
        return running;
    }

    private void end(long id, int status, int reason, long bytes) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, status);
        values.put(COLUMN_REASON, reason);
        // Only a success records the byte count, as both bytes_so_far and total_size; a failure
        // keeps the last progress numbers and stores its reason, either an HTTP code or
        // ERROR_UNKNOWN.
        if (status == STATUS_SUCCESSFUL) {
            values.put(COLUMN_BYTES_SO_FAR, bytes);
            values.put(COLUMN_TOTAL_BYTES, bytes);
        }
        // The history row is marked first, so whoever sees SUCCESSFUL also finds it finished;
        // DownloadUtils saves the row under the same lock, so it exists by then.
        synchronized (DownloadFileHistory.class) {
            if (status == STATUS_SUCCESSFUL) {
                new Update(DownloadFileHistory.class).set("finished = ?", 1).where("downloadid = ?", id).execute();
            }
            // If the row was no longer RUNNING, the write is skipped and the finished flag set
            // just above is put back to 0.
            if (!write(id, STATUS_RUNNING, values) && status == STATUS_SUCCESSFUL) {
                new Update(DownloadFileHistory.class).set("finished = ?", 0).where("downloadid = ?", id).execute();
            }
        }
        notifyChange();
    }

    /** Fetches a PENDING download into its file, continuing with a Range request from the bytes on disk. */
    private void transfer(long id) {
        // Drops a stop flag left from an earlier run, such as a pause followed by a resume, so it
        // does not end this one.
        mStopping.remove(id);
        String url;
        File file;
        long have;
        // Only a PENDING, undeleted row is picked up; otherwise the run ends without any change.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE,
                new String[] {COLUMN_URI, COLUMN_LOCAL_URI},
                COLUMN_ID + "=? AND " + COLUMN_STATUS + "=? AND " + COLUMN_DELETED + "=0",
                new String[] {String.valueOf(id), String.valueOf(STATUS_PENDING)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            url = cursor.getString(0);
            file = new File(Uri.parse(cursor.getString(1)).getPath());
            // The resume point is the length of whatever file is already at the destination, or 0
            // when there is none.
            have = file.exists() ? file.length() : 0;
        } finally {
            cursor.close();
        }
        ContentValues running = new ContentValues();
        running.put(COLUMN_STATUS, STATUS_RUNNING);
        // Claims the row by moving it from PENDING to RUNNING; if a pause or deletion came first,
        // nothing is fetched.
        if (!write(id, STATUS_PENDING, running)) {
            return;
        }
        notifyChange();

        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (have > 0) {
                // For example, 1000 bytes on disk asks for "bytes=1000-", the rest of the file.
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && have > 0) {
                // Nothing past the kept bytes: the file was already whole.
                end(id, STATUS_SUCCESSFUL, 0, have);
                return;
            }
            // Any other code fails the download with that code as its reason, for example 404.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                end(id, STATUS_FAILED, code, 0);
                return;
            }
            // A 200 answer ignores the Range, so the file is rewritten from the start rather than
            // appended to.
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0; // the server sends the whole file
            }
            String length = connection.getHeaderField("Content-Length");
            // The total adds the kept bytes to the body length: 1000 kept plus a 206 body of 4000
            // gives 5000, and a missing header gives -1.
            long total = length == null ? -1 : have + Long.parseLong(length);
            file.getParentFile().mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(file, have > 0);
            // The first progress write also checks that the row is still RUNNING before anything
            // is read.
            boolean keep = progress(id, have, total);
            long last = System.currentTimeMillis();
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends at end of stream, when the row is no longer RUNNING, or on a stop
            // flag; the flag is checked after each read, so the chunk just read is dropped.
            while (keep && (n = in.read(buffer)) != -1 && !mStopping.contains(id)) {
                out.write(buffer, 0, n);
                have += n;
                if (System.currentTimeMillis() - last >= PROGRESS_INTERVAL_MS) {
                    keep = progress(id, have, total);
                    last = System.currentTimeMillis();
                }
            }
            out.close();
            // lands only while the row is still RUNNING, so not after a stop
            end(id, STATUS_SUCCESSFUL, 0, have);
        } catch (Exception e) {
            // Any error, including a failed read or write, records FAILED with ERROR_UNKNOWN,
            // again only while the row is RUNNING.
            end(id, STATUS_FAILED, ERROR_UNKNOWN, 0);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
            if (status(id) == -1) {
                file.delete(); // removed or marked deleted while the thread was writing
            }
        }
    }
}
