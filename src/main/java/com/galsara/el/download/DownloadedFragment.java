/*
 * Shows the downloads that finished successfully from the provider-backed DownloadManager, sorted
 * by total size with the largest first, and lets the user open, multi-select and delete them. Row
 * ids arrive asynchronously: reGetDownload submits GetDownloadIdRunnable to the thread pool, and
 * mHandler's DOWNLOADID_RUNNABLE case takes a long[] from the message, queries the manager and
 * swaps in a new cursor, new column indices and a new adapter. Cursor observers, onResume's
 * delayed message and deletion all lead back to reGetDownload. Selection state lives in
 * mSelectedIds, mNotSelectedIds and isAllSelected, which the adapter reads back through showHide,
 * allSelectedOrNot, addAllSelected and isDownloadSelected. Many helpers move the one shared
 * cursor, so each reader positions it before reading columns.
 */
package com.galsara.el.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.peldevia.bean.DownloadFileHistory;
import com.galsara.el.util.ToastUtils;
import com.galsara.download.CheckBoxShowHideListener;
import com.galsara.download.HideCheckBoxListener;
import com.galsara.el.photo.LocalImgPreviewActivity;
import com.galsara.el.runnable.GetDownloadIdRunnable;
import com.galsara.el.video.LocalVideoPlayerActivity;
import com.eldevan.elearning.R;
import com.jallemex.providers.DownloadManager;
import com.jallemex.providers.downloads.DownloadSelectListener;
import com.jallemex.providers.downloads.ui.DownloadAdapter;

import imagepicker.util.ThreadManagerPool;
import imagepicker.view.BaseDialogCumstorTip;
import imagepicker.view.CustomerDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Fragment showing the list of completed downloads.
 */
public class DownloadedFragment extends Fragment implements AdapterView.OnItemClickListener, DownloadSelectListener,
        View.OnClickListener, DialogInterface.OnCancelListener, CheckBoxShowHideListener {
    private static final String LOG_TAG = "DownloadList";

    /**
     * The view showing the list of downloads.
     */
    private ListView mSizeOrderedListView;

    private Activity activity;
    /**
     * View to show when the list is empty.
     */
    private View mEmptyView;

    /**
     * Adapter for the ListView showing the list of downloads.
     */
    private DownloadAdapter mSizeSortedAdapter;

    /**
     * Both observers are registered on each new cursor in mHandler and unregistered in onPause.
     */
    private MyContentObserver mContentObserver = new MyContentObserver();

    private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();

    private ViewGroup mSelectionMenuView;
    private TextView mSelectionDeleteButton;

    /**
     * This holds explicit selections, or in select-all mode the rows of the list minus the
     * exclusions.
     */
    private Set<Long> mSelectedIds = new HashSet<Long>();

    /**
     * In select-all mode, this holds the ids the user has unticked, and addAllSelected checks it
     * so rows bound later do not rejoin mSelectedIds. It is emptied whenever select-all is toggled
     * or selection mode ends.
     */
    private Set<Long> mNotSelectedIds = new HashSet<Long>();

    /**
     * Id of the download whose queued-for-Wi-Fi dialog is open, with that dialog in mQueuedDialog.
     * handleDownloadsChanged cancels the dialog once the row is no longer paused for Wi-Fi, and
     * onCancel then resets both fields to null.
     */
    private Long mQueuedDownloadId = null;
    private AlertDialog mQueuedDialog;
    private HideCheckBoxListener mHideCheckBoxListener;
    /**
     * Both come from the fragment arguments in onActivityCreated. abcd is handed to
     * GetDownloadIdRunnable, and both are forwarded to the player or preview screen when a file is
     * opened.
     */
    private String abcd, jsessionid;

    /**
     * Created in onActivityCreated; every query, remove, restart and resume goes through it.
     */
    private DownloadManager mDownloadManager;

    /**
     * Cursor to ListView adapter for the ORDER_BY_SIZE query.
     */
    private Cursor mSizeSortedCursor;
    /**
     * Column positions are read from each new cursor in the DOWNLOADID_RUNNABLE case and hold only
     * for the cursor they were read from.
     */
    private int mStatusColumnId, mIdColumnId, mLocalUriColumnId, mMediaTypeColumnId;
    private int mReasonColumndId;
    /**
     * True while select-all is active; mSelectedIds then starts as every row, and mNotSelectedIds
     * collects the exclusions.
     */
    private boolean isAllSelected;
    /**
     * Whether row check boxes are shown; it is exposed to the adapter side through showHide.
     */
    private boolean isShowOrHide;
    /**
     * Message code for the repeated deletion pass, posted 10 ms after each pass in
     * deleteAllDownlad.
     */
    private static final int DELETE_DOWNLOAD = 4;

    /**
     * Message code under which mHandler expects a long[] of download ids in msg.obj.
     */
    private final int DOWNLOADID_RUNNABLE = 10;

    /**
     * 重新拿标识进行下载
     */
    private final int RE_GET_DOWNLOAD = 12;
    /**
     * Built once on first use and resubmitted on every refresh, so it keeps the abcd value set
     * when it was first created.
     */
    private GetDownloadIdRunnable downloadIdRunnable;
    /**
     * Select-all toggle; its text also serves as the select-all state that onClick tests.
     */
    private TextView all_selected;

    /**
     * Runs one deletion pass over the current selection and schedules the next. The
     * DELETE_DOWNLOAD case keeps repeating passes every 10 ms until ids have dropped out of
     * mSelectedIds, which checkSelectionForDeletedEntries does once rows vanish from the cursor.
     */
    private void deleteAllDownlad() {
        for (long downloadId : mSelectedIds) {
            deleteDownload(downloadId);
        }
        mHandler.sendEmptyMessageDelayed(DELETE_DOWNLOAD, 10);
    }

    /**
     * Enters selection mode. It expects the adapter to exist, which first happens when an id
     * result has been handled; the menu itself appears only when a cursor is present.
     */
    public void showCheckBox() {
        isShowOrHide = true;

        mSizeSortedAdapter.notifyDataSetChanged();
        showSelectionMenu();

    }

    /**
     * Starts a refresh. The pool runs the runnable, which is given mHandler and the
     * DOWNLOADID_RUNNABLE code, and the list changes only when that message is handled on the main
     * thread.
     */
    public void reGetDownload() {

        if (downloadIdRunnable == null) {
            downloadIdRunnable = new GetDownloadIdRunnable(mHandler, DOWNLOADID_RUNNABLE, abcd, 1);

        }
        ThreadManagerPool.getInstance().submmitJob(downloadIdRunnable);
    }

    /**
     * Leaves selection mode and drops all selection state, including select-all, then redraws rows
     * and hides the menu. The adapter null check allows calling it before the first adapter
     * exists, as chooseListToShow does when the query gives no cursor.
     */
    public void hideCheckBox() {
        isShowOrHide = false;
        isAllSelected = false;

        mSelectedIds.clear();
        mNotSelectedIds.clear();
        all_selected.setText("全选");
        if (mSizeSortedAdapter != null) {
            mSizeSortedAdapter.notifyDataSetChanged();
        }

        hideSelectionMenu();

    }

    /**
     * Shows the delete menu with its appear animation only if a cursor exists and the menu is
     * GONE, so repeat calls do not replay the animation.
     */
    private void showSelectionMenu() {
        if (haveCursors()) {
            updateSelectionMenu();

            if (mSelectionMenuView.getVisibility() == View.GONE) {
                mSelectionMenuView.setVisibility(View.VISIBLE);
                mSelectionMenuView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_appear));
            }
        }
    }

    /**
     * Hides the menu only from VISIBLE, so the disappear animation plays once per hide.
     */
    private void hideSelectionMenu() {
        if (mSelectionMenuView.getVisibility() == View.VISIBLE) {
            mSelectionMenuView.setVisibility(View.GONE);
            mSelectionMenuView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_disappear));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.download_list, container, false);
        setupViews(v);
        return v;
    }

    /**
     * Order matters here. abcd must be read before reGetDownload because the runnable captures it
     * once, and baseQuery must exist before any DOWNLOADID_RUNNABLE message is handled. An
     * arguments bundle is expected.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        abcd = bundle.getString("abcd");
        jsessionid = bundle.getString("jsessionid");
        mDownloadManager = new DownloadManager(getActivity().getContentResolver(), getActivity().getPackageName());
        mDownloadManager.setAccessAllDownloads(true);
        baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
        reGetDownload();

    }

    private void setupViews(View v) {
        mSizeOrderedListView = (ListView) v.findViewById(R.id.size_ordered_list);
        mSizeOrderedListView.setOnItemClickListener(this);

        mEmptyView = v.findViewById(R.id.empty);
        mSelectionMenuView = (ViewGroup) v.findViewById(R.id.selection_menu);
        mSelectionDeleteButton = (TextView) v.findViewById(R.id.selection_delete);
        mSelectionDeleteButton.setOnClickListener(this);
        all_selected = (TextView) v.findViewById(R.id.all_selected);
        all_selected.setOnClickListener(this);
    }

    /**
     * A null cursor means no id result has produced a cursor yet, and several methods then skip
     * their cursor work.
     */
    private boolean haveCursors() {
        return mSizeSortedCursor != null;
    }

    /**
     * Asks for a refresh 2 s after resuming; onPause removes this message if the fragment leaves
     * sooner.
     */
    @Override
    public void onResume() {
        super.onResume();
        mHandler.sendEmptyMessageDelayed(RE_GET_DOWNLOAD, 2000);

    }

    /**
     * Clears every pending message, including the deletion loop and any queued refresh, and
     * detaches the observers so cursor changes stop triggering refreshes. Exceptions from
     * unregistering, such as for an observer that was never registered, are swallowed.
     */
    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
        if (haveCursors()) {
            try {
                mSizeSortedCursor.unregisterContentObserver(mContentObserver);
                mSizeSortedCursor.unregisterDataSetObserver(mDataSetObserver);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Copies the selection into a long[] in the set's iteration order, which a HashSet does not
     * fix.
     */
    private long[] getSelectionAsArray() {
        long[] result = new long[mSelectedIds.size()];
        Iterator<Long> iterator = mSelectedIds.iterator();
        for (int index = 0; index < result.length; ++index) {
            result[index] = iterator.next();
        }
        return result;
    }

    /**
     * Switches between the empty view and the list. A missing or empty cursor also ends selection
     * mode and calls showRigthHideBtn(false) on the host; otherwise it calls
     * showRigthHideBtn(true) and redraws the visible rows.
     */
    private void chooseListToShow() {
        mSizeOrderedListView.setVisibility(View.GONE);

        if (mSizeSortedCursor == null || mSizeSortedCursor.getCount() == 0) {

            mEmptyView.setVisibility(View.VISIBLE);
            hideCheckBox();
            if (mHideCheckBoxListener != null) {
                mHideCheckBoxListener.showRigthHideBtn(false);
            }
        } else {
            if (mHideCheckBoxListener != null) {
                mHideCheckBoxListener.showRigthHideBtn(true);
            }
            mEmptyView.setVisibility(View.GONE);
            activeListView().setVisibility(View.VISIBLE);

            activeListView().invalidateViews();
        }
    }

    private ListView activeListView() {
        return mSizeOrderedListView;
    }

    /**
     * These dialog button handlers capture the download id, so each button acts on the row that
     * was clicked even if the shared cursor has moved since.
     */
    private DialogInterface.OnClickListener getDeleteClickHandler(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface unused, int which) {
                deleteDownload(downloadId);
            }
        };
    }

    private DialogInterface.OnClickListener getResumeClickHandler(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface unused, int which) {
                mDownloadManager.resumeDownload(downloadId);
            }
        };
    }

    private DialogInterface.OnClickListener getRestartClickHandler(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface unused, int which) {
                mDownloadManager.restartDownload(downloadId);
            }
        };
    }

    /**
     * Opens a successful download in the app's own player or preview screen. Opening a read-only
     * descriptor checks that the file still exists: a missing file shows the failed dialog and
     * stops, while an error on close is ignored.
     */
    private void openCurrentDownload(Cursor cursor) {
        Uri fileUri = Uri.parse(cursor.getString(mLocalUriColumnId));
        try {
            // getContentResolver ()是上下文的全局对象，可用于跨进程查询（遍布全局的查找）
            // getContentResolver ()的方法类似与一般的数据库查询方法
            // 比如insert(),delete()等，因此getContentResolver ()对象可用于数据库查询等操作
            ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(fileUri, "r");
            pfd.close();
        } catch (FileNotFoundException exc) {
            Log.d(LOG_TAG, "Failed to open download " + cursor.getLong(mIdColumnId), exc);
            showFailedDialog(cursor.getLong(mIdColumnId), getString(R.string.dialog_file_missing_body));
            return;
        } catch (IOException exc) {
        } // close quietly

        // Reads from mSizeSortedCursor, which is the same cursor that onItemClick positioned and
        // passed in.
        String mimetype = mSizeSortedCursor.getString(mSizeSortedCursor.getColumnIndexOrThrow("media_type"));

        // The title must split on underscores into at least three parts. For lesson_7_42, fileName
        // is lesson, le_id is 7 and itemId is 42. An extra underscore shifts the fields, so
        // my_file_7_42 gives fileName my and le_id file.
        String[] infoArr = cursor.getString(mSizeSortedCursor.getColumnIndexOrThrow("title")).split("_");

        Intent intent = null;

        // mp4 goes to the video player and zip to the image preview; any other type leaves intent
        // null.
        if (mimetype.equals("mp4")) {
            intent = new Intent(getActivity(), LocalVideoPlayerActivity.class);
        } else if (mimetype.equals("zip")) {
            intent = new Intent(getActivity(), LocalImgPreviewActivity.class);
        }
        if (intent != null) {

            Bundle bundle = new Bundle();

            bundle.putString("fileUrl", fileUri.getPath());

            bundle.putString("itemId", infoArr[2]);

            bundle.putString("le_id", infoArr[1]);

            bundle.putString("fileName", infoArr[0]);

            bundle.putString("abcd", abcd);

            bundle.putBoolean("isUpdataProgress", true);

            bundle.putString("jsessionid", jsessionid);

            bundle.putLong("seekTime", 0);
            intent.putExtra("downloadBundle", bundle);

        }
        try {
            // A media type other than mp4 or zip has no screen to open it.
            if (intent == null) throw new ActivityNotFoundException(mimetype);
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "无法打开该文件", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * In selection mode, which is detected by the menu being visible, a click toggles the row's
     * selection; otherwise the row's status picks an action. The id is read with getInt, so it
     * passes through int before widening to long.
     */
    private void handleItemClick(Cursor cursor) {
        long id = cursor.getInt(mIdColumnId);
        if (mSelectionMenuView.getVisibility() == View.VISIBLE) {

            // In select-all mode a toggled row moves between mSelectedIds and mNotSelectedIds, and
            // the label returns to select-all whichever way the row moved.
            if (isAllSelected) {

                if (mSelectedIds.contains(id)) {
                    mNotSelectedIds.add(id);
                    mSelectedIds.remove(id);
                } else {
                    mNotSelectedIds.remove(id);
                    {
                        mSelectedIds.add(id);

                    }
                }

                all_selected.setText("全选");

            } else {
                if (mSelectedIds.contains(id)) {
                    mSelectedIds.remove(id);
                } else {
                    mSelectedIds.add(id);

                }
            }

        } else {
            // Pending and running rows do nothing. Paused rows queued for Wi-Fi get a dialog
            // tracked in mQueuedDownloadId and mQueuedDialog, other paused rows get the
            // resume/delete dialog, failed rows get the failed dialog, and successful rows are
            // opened.
            switch (cursor.getInt(mStatusColumnId)) {
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    break;

                case DownloadManager.STATUS_PAUSED:
                    if (isPausedForWifi(cursor)) {
                        mQueuedDownloadId = id;
                        mQueuedDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_queued_body)
                                .setMessage(R.string.dialog_queued_body)
                                .setPositiveButton(R.string.keep_queued_download, null)
                                .setNegativeButton(R.string.remove_download, getDeleteClickHandler(id))
                                .setOnCancelListener(this).show();
                    } else {
                        showPausedDialog(id);
                    }
                    break;

                case DownloadManager.STATUS_FAILED:
                    showFailedDialog(id, getErrorMessage(cursor));
                    break;

                case DownloadManager.STATUS_SUCCESSFUL:
                    openCurrentDownload(cursor);
                    break;
            }
        }
    }

    /**
     * Maps the row's reason column to a message. Insufficient space is worded by where the file
     * lives, and any unlisted reason falls back to the generic failure text.
     */
    private String getErrorMessage(Cursor cursor) {
        switch (cursor.getInt(mReasonColumndId)) {
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                if (isOnExternalStorage(cursor)) {
                    return getString(R.string.dialog_insufficient_space_on_external);
                } else {
                    return getString(R.string.dialog_insufficient_space_on_cache);
                }

            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                if (isOnExternalStorage(cursor)) {
                    return getString(R.string.dialog_file_already_exists);
                } else {
                    // This should never happen when the download is on the
                    // cache directory.
                    return getUnknownErrorMessage();
                }

            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                return getString(R.string.dialog_media_not_found);

            case DownloadManager.ERROR_CANNOT_RESUME:
                return getString(R.string.dialog_cannot_resume);

            default:
                return getUnknownErrorMessage();
        }
    }

    /**
     * @return Whether the given download was performed on external storage.
     */
    private boolean isOnExternalStorage(Cursor cursor) {
        String uriString = cursor.getString(mLocalUriColumnId);
        if (uriString == null) {
            return false;
        }
        Uri localUri = Uri.parse(uriString);
        if (!localUri.getScheme().equals("file")) {
            return false;
        }
        String path = localUri.getPath();
        String externalRoot = Environment.getExternalStorageDirectory().getPath();
        return path.startsWith(externalRoot);
    }

    private String getUnknownErrorMessage() {
        return getString(R.string.dialog_failed_body);
    }

    /**
     * The negative button deletes and the positive button resumes, both through the id-capturing
     * handlers.
     */
    private void showPausedDialog(final long downloadId) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.download_queued).setMessage(R.string.dialog_paused_body)
                .setNegativeButton(R.string.delete_download, getDeleteClickHandler(downloadId))
                .setPositiveButton(R.string.resume_download, getResumeClickHandler(downloadId)).show();
    }

    /**
     * The custom dialog's right button deletes the download and the left button restarts it; both
     * dismiss the dialog first.
     */
    private void showFailedDialog(final long downloadId, String dialogBody) {

        BaseDialogCumstorTip.getDefault().showMsg(new BaseDialogCumstorTip.DialogOnClickLinster() {

            @Override
            public void onRightClick(CustomerDialog dialog) {
                dialog.dismiss();
                deleteDownload(downloadId);

            }

            @Override
            public void onLeftClick(CustomerDialog dialog) {
                dialog.dismiss();
                mDownloadManager.restartDownload(downloadId);

            }
        }, getActivity(), "未找到文件,请重下载或删除", "下载", "删除");
    }

    /**
     * The list position indexes the shared cursor directly, since the adapter is built on that
     * same cursor. Moving it here is what lets handleItemClick read the clicked row.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSizeSortedCursor.moveToPosition(position);
        handleItemClick(mSizeSortedCursor);
    }

    /**
     * Receives a row's new check state. In select-all mode the label shows deselect-all only while
     * no row is excluded. Otherwise it does so when the selection count equals the adapter's row
     * count: 3 of 3 selected shows deselect-all, while 2 of 3 shows select-all.
     */
    public void onDownloadSelectionChanged(long downloadId, boolean selected) {
        if (isAllSelected) {
            if (selected) {
                mNotSelectedIds.remove(downloadId);
                mSelectedIds.add(downloadId);
            } else {
                mNotSelectedIds.add(downloadId);
                mSelectedIds.remove(downloadId);
            }

            if (mNotSelectedIds.size() == 0) {
                all_selected.setText("取消全选");
            } else {
                all_selected.setText("全选");

            }

        } else {
            if (selected) {
                mSelectedIds.add(downloadId);

            } else {
                mSelectedIds.remove(downloadId);
            }

            if (mSelectedIds.size() == mSizeSortedAdapter.getCount()) {
                all_selected.setText("取消全选");
            } else {
                all_selected.setText("全选");

            }

        }

    }

    private void updateSelectionMenu() {
        if (mSelectedIds.size() == 1) {
            long selectedId = mSelectedIds.iterator().next();
            int status;
            Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(selectedId));
            try {
                cursor.moveToFirst();
                status = cursor.getInt(mStatusColumnId);
            } finally {
                cursor.close();
            }

            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_RUNNING:
                    break;

                case DownloadManager.STATUS_FAILED:
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Handles the delete button and the select-all toggle. Delete with nothing selected only shows
     * a toast; otherwise a confirmation dialog either ends selection mode or runs the deletion.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.selection_delete) {
            if (mSelectedIds.size() == 0) {
                ToastUtils.showTextToast(getActivity(), "请选择要删除的视频文件");

            } else {
                BaseDialogCumstorTip.getDefault().showMsg(new BaseDialogCumstorTip.DialogOnClickLinster() {

                    @Override
                    public void onRightClick(CustomerDialog dialog) {

                        dialog.dismiss();
                        hideCheckBox();
                        mHideCheckBoxListener.changeTextBtn();

                    }

                    @Override
                    public void onLeftClick(CustomerDialog dialog) {

                        dialog.dismiss();
                        // The downloads are deleted first, on the main thread, and the history
                        // rows on a pool thread from a copy of the selection, which the list
                        // refresh that follows clears.
                        final Set<Long> deletedIds = new HashSet<Long>(mSelectedIds);
                        deleteAllDownlad();
                        ThreadManagerPool.getInstance().submmitJob(new Runnable() {

                            @Override
                            public void run() {

                                Log.e("sen", "开始删除");
                                // The history deletes share one transaction. endTransaction in
                                // finally closes it even when a delete throws, and without
                                // setTransactionSuccessful nothing is committed.
                                ActiveAndroid.beginTransaction();
                                try {
                                    for (long downloadId : deletedIds) {
                                        Log.e("sen", downloadId + "");
                                        new Delete().from(DownloadFileHistory.class).where("downloadid=?", downloadId)
                                                .execute();
                                    }
                                    ActiveAndroid.setTransactionSuccessful();
                                } finally {
                                    ActiveAndroid.endTransaction();
                                }
                                // Refreshes once the history rows are gone, from the pool thread;
                                // the list itself updates only when mHandler handles the result.
                                reGetDownload();

                            }
                        });
                    }
                }, getActivity(), "确定删除下载内容？", "删除", "取消");
            }

        } else if (v.getId() == R.id.all_selected) {

            if (all_selected != null) {
                // The label text is the select-all state. Showing deselect-all means everything is
                // selected, so this press clears the whole selection.
                if (all_selected.getText().equals("取消全选")) {
                    all_selected.setText("全选");
                    mNotSelectedIds.clear();
                    mSelectedIds.clear();
                    isAllSelected = false;
                    mSizeSortedAdapter.notifyDataSetChanged();

                } else {
                    all_selected.setText("取消全选");
                    mNotSelectedIds.clear();
                    // Every row of the list joins the selection, also those off screen; rows
                    // bound later join through addAllSelected.
                    for (mSizeSortedCursor.moveToFirst(); !mSizeSortedCursor.isAfterLast(); mSizeSortedCursor.moveToNext()) {
                        mSelectedIds.add(mSizeSortedCursor.getLong(mIdColumnId));
                    }
                    isAllSelected = true;
                    mSizeSortedAdapter.notifyDataSetChanged();

                }

            }

        }

    }

    /**
     * Fires when the cursor's underlying content changes. It asks for a fresh id list and
     * meanwhile prunes the selection and checks the queued dialog against the current cursor.
     */
    private class MyContentObserver extends ContentObserver {
        public MyContentObserver() {
            // The Handler binds to the looper of the thread constructing the fragment, so onChange
            // is delivered there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.e("sen", "*****______MyContentObserver");
            reGetDownload();
            handleDownloadsChanged();
        }
    }

    /**
     * Fires on cursor data set changes such as a requery; it requests new ids and updates the
     * empty and list views.
     */
    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            Log.e("sen", "*****______MyDataSetObserver");
            reGetDownload();
            chooseListToShow();
        }
    }

    /**
     * Main-thread hub that receives id results, drives the deletion loop and runs delayed
     * refreshes; onPause clears all of its messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADID_RUNNABLE:
                    // A result that arrives after the fragment has left its activity is dropped.
                    if (getActivity() == null) break;
                    long[] downloadids = (long[]) msg.obj;
                    // Narrows the shared baseQuery to the delivered ids and to successful
                    // downloads only.
                    baseQuery.setFilterById(downloadids).setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                    // Every id result gives a new cursor; the previous one is closed, and the
                    // observers, column indices and a new adapter are bound to the new one, so the
                    // list, clicks and deletion read the same rows.
                    if (haveCursors()) {
                        // The cursor is released from the activity's management before closing, so
                        // the activity no longer handles a closed cursor.
                        getActivity().stopManagingCursor(mSizeSortedCursor);
                        mSizeSortedCursor.close();
                    }
                    mSizeSortedCursor = mDownloadManager.query(baseQuery.orderBy("total_size", DownloadManager.Query.ORDER_DESCENDING));
                    if (haveCursors()) {
                        getActivity().startManagingCursor(mSizeSortedCursor);
                        mSizeSortedCursor.registerContentObserver(mContentObserver);
                        mSizeSortedCursor.registerDataSetObserver(mDataSetObserver);
                        {

                            mStatusColumnId = mSizeSortedCursor.getColumnIndexOrThrow("status");
                            mIdColumnId = mSizeSortedCursor.getColumnIndexOrThrow("_id");
                            mLocalUriColumnId = mSizeSortedCursor.getColumnIndexOrThrow("local_uri");
                            mMediaTypeColumnId = mSizeSortedCursor.getColumnIndexOrThrow("media_type");
                            mReasonColumndId = mSizeSortedCursor.getColumnIndexOrThrow("reason");
                        }
                        mSizeSortedAdapter = new DownloadAdapter(getActivity(), mSizeSortedCursor, DownloadedFragment.this,
                                DownloadedFragment.this, false);
                        mSizeOrderedListView.setAdapter(mSizeSortedAdapter);
                    }
                    chooseListToShow();
                    break;
                case DELETE_DOWNLOAD:

                    // While ids remain selected another pass runs. Once the selection is empty,
                    // selection mode ends and the host's changeTextBtn is called.
                    if (mSelectedIds.size() > 0) {
                        deleteAllDownlad();
                    } else {
                        isAllSelected = false;
                        mHandler.removeCallbacks(null);
                        hideCheckBox();
                        mHideCheckBoxListener.changeTextBtn();

                    }

                    break;
                case RE_GET_DOWNLOAD:
                    reGetDownload();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Runs when the queued dialog is cancelled, whether by the user or by handleDownloadsChanged,
     * and forgets that dialog.
     */
    public void onCancel(DialogInterface dialog) {
        mQueuedDownloadId = null;
        mQueuedDialog = null;
    }

    private void refresh() {
        reGetDownload();
    }

    /**
     * Deletes one download by its row in the current cursor. Rows missing from the cursor,
     * unfinished rows, rows without a local URI and files outside external storage go through
     * remove, while a finished file under the external root is only marked deleted. For example,
     * with root /sdcard the path /sdcard/a.mp4 takes markRowDeleted.
     */
    private void deleteDownload(long downloadId) {
        if (moveToDownload(downloadId)) {
            int status = mSizeSortedCursor.getInt(mStatusColumnId);
            boolean isComplete = status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED;
            String localUriString = mSizeSortedCursor.getString(mLocalUriColumnId);// 状态不是成功失败，直接删掉
            if (!isComplete || localUriString == null) {
                mDownloadManager.remove(downloadId);
                return;
            }
            String filePath = Uri.parse(localUriString).getPath();
            String externalRoot = Environment.getExternalStorageDirectory().getPath();
            if (!filePath.startsWith(externalRoot)) {
                mDownloadManager.remove(downloadId);
            } else {
                mDownloadManager.markRowDeleted(downloadId);

            }
        } else {
            mDownloadManager.remove(downloadId);
        }
    }

    public boolean isDownloadSelected(long id) {
        return mSelectedIds.contains(id);
    }

    /**
     * Takes the host as HideCheckBoxListener only if it implements that interface; otherwise the
     * field stays null, which chooseListToShow allows for.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof HideCheckBoxListener) {
            mHideCheckBoxListener = (HideCheckBoxListener) activity;
        }
    }

    /**
     * First prunes the selection to ids still in the cursor. A queued-for-Wi-Fi dialog stays open
     * while its row is still paused for Wi-Fi. Once the row shows another state, the dialog is
     * cancelled, which clears both fields through onCancel. If the row is gone from the cursor,
     * the dialog is left as it is.
     */
    void handleDownloadsChanged() {
        checkSelectionForDeletedEntries();

        if (mQueuedDownloadId == null) {
            return;
        }
        if (moveToDownload(mQueuedDownloadId)) {
            if (mSizeSortedCursor.getInt(mStatusColumnId) == DownloadManager.STATUS_PAUSED && isPausedForWifi(mSizeSortedCursor)) {
                return;
            }
            mQueuedDialog.cancel();
        }
    }

    private boolean isPausedForWifi(Cursor cursor) {
        return (cursor.getInt(mReasonColumndId) == DownloadManager.PAUSED_QUEUED_FOR_WIFI);
    }

    /**
     * Example: a selection of {5, 9} checked against cursor ids {5, 7} becomes {5}.
     * mNotSelectedIds is not pruned, and the cursor is left after its last row.
     */
    private void checkSelectionForDeletedEntries() {
        Set<Long> allIds = new HashSet<Long>();
        mSizeSortedCursor.moveToFirst();
        while (!mSizeSortedCursor.isAfterLast()) {
            allIds.add(mSizeSortedCursor.getLong(mIdColumnId));
            mSizeSortedCursor.moveToNext();
        }
        Iterator<Long> iterator = mSelectedIds.iterator();
        while (iterator.hasNext()) {
            if (!allIds.contains(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Scans linearly from the first row. On true the cursor stays on the matching row so callers
     * can read its columns at once; on false it ends past the last row, and an empty cursor
     * returns false.
     */
    private boolean moveToDownload(long downloadId) {
        mSizeSortedCursor.moveToFirst();
        while (!mSizeSortedCursor.isAfterLast()) {
            if (mSizeSortedCursor.getLong(mIdColumnId) == downloadId) {
                return true;
            } else {
                mSizeSortedCursor.moveToNext();
            }
        }
        return false;
    }

    /**
     * These CheckBoxShowHideListener callbacks expose selection mode, select-all state and late
     * row joining to the list side.
     */
    @Override
    public boolean showHide() {
        return isShowOrHide;
    }

    /**
     * Built in onActivityCreated to include only rows visible in the downloads UI; each id result
     * narrows it further before querying.
     */
    private DownloadManager.Query baseQuery;

    @Override
    public boolean allSelectedOrNot() {

        return isAllSelected;

    }

    /**
     * Adds a row bound while select-all is on, unless the user excluded it. With 9 excluded,
     * addAllSelected(9) changes nothing, while addAllSelected(5) selects 5.
     */
    @Override
    public void addAllSelected(long id) {
        if (!mNotSelectedIds.contains(id))
            mSelectedIds.add(id);
    }

}
