package com.jallemex.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of this module's download provider: every call goes through the ContentResolver to the
 * provider at "&lt;packageName&gt;.downloads", which keeps the rows and runs the transfers.
 */
public class DownloadManager {
    public final static String COLUMN_ID = "_id";
    public final static String COLUMN_TITLE = "title";
    public final static String COLUMN_DESCRIPTION = "description";
    public final static String COLUMN_URI = "uri";
    public final static String COLUMN_MEDIA_TYPE = "media_type";
    public final static String COLUMN_TOTAL_BYTES = "total_size";
    public final static String COLUMN_LOCAL_URI = "local_uri";
    public final static String COLUMN_STATUS = "status";
    public final static String COLUMN_REASON = "reason";
    public final static String COLUMN_BYTES_SO_FAR = "bytes_so_far";
    public final static String COLUMN_LAST_MODIFIED_TIMESTAMP = "last_modified_timestamp";
    /** 1 once markRowDeleted has hidden the row from every query. */
    public final static String COLUMN_DELETED = "deleted";

    public final static int STATUS_PENDING = 1 << 0;
    public final static int STATUS_RUNNING = 1 << 1;
    public final static int STATUS_PAUSED = 1 << 2;
    public final static int STATUS_SUCCESSFUL = 1 << 3;
    public final static int STATUS_FAILED = 1 << 4;

    public final static int ERROR_UNKNOWN = 1000;
    public final static int ERROR_INSUFFICIENT_SPACE = 1006;
    public final static int ERROR_DEVICE_NOT_FOUND = 1007;
    public final static int ERROR_CANNOT_RESUME = 1008;
    public final static int ERROR_FILE_ALREADY_EXISTS = 1009;

    public final static int PAUSED_QUEUED_FOR_WIFI = 3;

    private final ContentResolver mResolver;
    private final Uri mBaseUri;

    public DownloadManager(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mBaseUri = getContentUri(packageName);
    }

    /** The collection uri of the provider that serves the given package. */
    public static Uri getContentUri(String packageName) {
        return Uri.parse("content://" + packageName + ".downloads/my_downloads");
    }

    /** Every row belongs to this app, so all downloads are visible to it whatever the flag. */
    public void setAccessAllDownloads(boolean accessAllDownloads) {
    }

    /** Records the request; the provider starts the transfer on its own thread. */
    public long enqueue(Request request) {
        Uri uri = mResolver.insert(mBaseUri, request.toContentValues());
        return Long.parseLong(uri.getLastPathSegment());
    }

    public Cursor query(Query query) {
        List<String> args = new ArrayList<String>();
        String selection = query.selection(args);
        return mResolver.query(mBaseUri, null, selection, args.toArray(new String[args.size()]),
                query.mOrderBy);
    }

    /** Stops the transfers and deletes the rows with their files. */
    public int remove(long... ids) {
        List<String> args = new ArrayList<String>();
        return mResolver.delete(mBaseUri, idSelection(ids, args), args.toArray(new String[args.size()]));
    }

    /** Hides the rows from every query and deletes their files. */
    public int markRowDeleted(long... ids) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DELETED, 1);
        return update(values, ids, null);
    }

    /** PENDING or RUNNING becomes PAUSED; the bytes on disk are kept. */
    public void pauseDownload(long... ids) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_PAUSED);
        update(values, ids, STATUS_PENDING | STATUS_RUNNING);
    }

    /** PAUSED continues from the bytes already on disk. */
    public void resumeDownload(long... ids) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_PENDING);
        values.put(COLUMN_REASON, 0);
        update(values, ids, STATUS_PAUSED);
    }

    /** SUCCESSFUL or FAILED starts again from zero. */
    public void restartDownload(long... ids) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_PENDING);
        values.put(COLUMN_REASON, 0);
        values.put(COLUMN_BYTES_SO_FAR, 0);
        values.put(COLUMN_TOTAL_BYTES, -1);
        update(values, ids, STATUS_SUCCESSFUL | STATUS_FAILED);
    }

    private int update(ContentValues values, long[] ids, Integer statusFlags) {
        List<String> args = new ArrayList<String>();
        String selection = idSelection(ids, args);
        if (statusFlags != null) {
            selection += " AND (" + COLUMN_STATUS + " & ?) != 0";
            args.add(String.valueOf(statusFlags));
        }
        return mResolver.update(mBaseUri, values, selection, args.toArray(new String[args.size()]));
    }

    /** "_id IN (?,..)"; an empty array matches no row. */
    static String idSelection(long[] ids, List<String> args) {
        if (ids.length == 0) {
            return "0";
        }
        StringBuilder sb = new StringBuilder(COLUMN_ID + " IN (");
        for (int i = 0; i < ids.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(ids[i]));
        }
        return sb.append(')').toString();
    }

    public static class Request {
        private final Uri mUri;
        private Uri mDestinationUri;
        private CharSequence mTitle;
        private CharSequence mDescription;
        private String mMimeType;

        public Request(Uri uri) {
            mUri = uri;
        }

        /** The file lands at getExternalFilesDir(dirType)/subPath. */
        public Request setDestinationInExternalFilesDir(Context context, String dirType, String subPath) {
            File dir = context.getExternalFilesDir(dirType);
            if (dir == null) {
                throw new IllegalStateException("Failed to get external storage files directory");
            }
            mDestinationUri = Uri.fromFile(new File(dir, subPath));
            return this;
        }

        public Request setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Request setDescription(CharSequence description) {
            mDescription = description;
            return this;
        }

        /** Stored in the media_type column as given (e.g. "mp4", "zip"). */
        public Request setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        /** This module shows no notification of its own; the screens follow the cursors. */
        public Request setShowRunningNotification(boolean show) {
            return this;
        }

        ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(COLUMN_URI, mUri.toString());
            values.put(COLUMN_LOCAL_URI, mDestinationUri == null ? null : mDestinationUri.toString());
            values.put(COLUMN_TITLE, mTitle == null ? "" : mTitle.toString());
            values.put(COLUMN_DESCRIPTION, mDescription == null ? "" : mDescription.toString());
            values.put(COLUMN_MEDIA_TYPE, mMimeType);
            return values;
        }
    }

    public static class Query {
        public static final int ORDER_DESCENDING = 2;

        private long[] mIds = null;
        private Integer mStatusFlags = null;
        private String mOrderBy = null;

        public Query setFilterById(long... ids) {
            mIds = ids;
            return this;
        }

        /** Rows whose status is any of the OR-ed STATUS_* flags. */
        public Query setFilterByStatus(int flags) {
            mStatusFlags = flags;
            return this;
        }

        /** Every download of this module is shown in the downloads UI. */
        public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
            return this;
        }

        public Query orderBy(String column, int direction) {
            mOrderBy = column + (direction == ORDER_DESCENDING ? " DESC" : " ASC");
            return this;
        }

        String selection(List<String> args) {
            String selection = COLUMN_DELETED + " = 0";
            if (mIds != null) {
                selection += " AND " + idSelection(mIds, args);
            }
            if (mStatusFlags != null) {
                selection += " AND (" + COLUMN_STATUS + " & ?) != 0";
                args.add(String.valueOf(mStatusFlags));
            }
            return selection;
        }
    }
}
