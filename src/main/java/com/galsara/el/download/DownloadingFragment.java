/*
 * Lists the downloads that are still pending, running, paused or failed, lets the user pause,
 * resume, retry or delete them, and supports a multi-select delete mode. reGetDownload runs
 * GetDownloadIdRunnable on ThreadManagerPool, and mHandler receives its long[] of ids, queries the
 * DownloadManager for them, and rebinds the cursor, the column indexes and a new DownloadAdapter.
 * Content and data-set observers on that cursor trigger another reload. Selection state lives in
 * mSelectedIds, mNotSelectedIds and isAllSelected, which the adapter reads back through showHide,
 * allSelectedOrNot, isDownloadSelected and addAllSelected. Deletion removes rows, then loops
 * through a delayed DELETE_DOWNLOAD message until a reload prunes the deleted ids.
 */
package com.galsara.el.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.peldevia.bean.DownloadFileHistory;
import com.galsara.el.util.ToastUtils;
import com.galsara.download.CheckBoxShowHideListener;
import com.galsara.download.HideCheckBoxListener;
import com.galsara.el.runnable.GetDownloadIdRunnable;
import com.eldevan.elearning.R;
import com.jallemex.providers.DownloadManager;
import com.jallemex.providers.downloads.DownloadSelectListener;
import com.jallemex.providers.downloads.ui.DownloadAdapter;

import imagepicker.util.ThreadManagerPool;
import imagepicker.view.BaseDialogCumstorTip;
import imagepicker.view.CustomerDialog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/***
 * 正在下载
 *
 */
public class DownloadingFragment extends Fragment
        implements AdapterView.OnItemClickListener, DownloadSelectListener,
        View.OnClickListener, DialogInterface.OnCancelListener, CheckBoxShowHideListener {
    private ListView mSizeOrderedListView;
    private DownloadAdapter mSizeSortedAdapter;
    private TextView all_selected;
    private Activity activity;
    private View mEmptyView;
    private DownloadManager.Query baseQuery;
    /**
     * The column indexes are resolved again from every new cursor in mHandler; until the first
     * result arrives they are 0 and must not be used.
     */
    private int mStatusColumnId;
    private int mIdColumnId;
    private int mLocalUriColumnId;
    private int mMediaTypeColumnId;
    private int mReasonColumndId;
    /**
     * Message codes for mHandler: DELETE_DOWNLOAD drives the delete loop, and DOWNLOADID_RUNNABLE
     * carries a long[] of ids from the background runnable.
     */
    private final int DELETE_DOWNLOAD = 2;
    private final int DOWNLOADID_RUNNABLE = 3;
    /**
     * Null until the first DOWNLOADID_RUNNABLE result; haveCursors tests exactly this, and several
     * callers rely on it being set.
     */
    private Cursor mSizeSortedCursor;
    private MyContentObserver mContentObserver = new MyContentObserver();
    private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();
    private GetDownloadIdRunnable downloadIdRunnable;
    private HideCheckBoxListener mHideCheckBoxListener;
    private DownloadManager mDownloadManager;
    private ViewGroup mSelectionMenuView;
    private TextView mSelectionDeleteButton;
    /*已选中的数据id*/
    private Set<Long> mSelectedIds = new HashSet<Long>();
    /*未选中的数据id*/
    private Set<Long> mNotSelectedIds = new HashSet<Long>();
    private AlertDialog mQueuedDialog;
    /**
     * Id of the download whose "queued for Wi-Fi" dialog is open, kept so handleDownloadsChanged
     * can close that dialog; onCancel resets it to null.
     */
    private Long mQueuedDownloadId = null;
    private static final String LOG_TAG = "DownloadList";
    private String abcd;
    private String jsessionid;
    /**
     * isAllSelected switches selection bookkeeping to "everything except mNotSelectedIds";
     * isShowOrHide tells the adapter whether checkboxes are shown.
     */
    private boolean isAllSelected;
    private boolean isShowOrHide;

    /**
     * Enters selection mode. It calls the adapter without a null check, so it needs an adapter,
     * which exists only after the first reload result.
     */
    public void showCheckBox() {
        isShowOrHide = true;
        mSizeSortedAdapter.notifyDataSetChanged();
        showSelectionMenu();
    }

    /***
     * 重新获取下载数据
     */
    public void reGetDownload() {
        // The runnable is built once and reused, so every call submits the same job again; each
        // run answers on mHandler with DOWNLOADID_RUNNABLE.
        if (downloadIdRunnable == null)
            downloadIdRunnable = new GetDownloadIdRunnable(mHandler, DOWNLOADID_RUNNABLE, abcd, 0);
        ThreadManagerPool.getInstance().submmitJob(downloadIdRunnable);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * results posted from the pool's threads are handled there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_DOWNLOAD:
                    // After deleteAllDownlad the selection still holds the removed ids until a
                    // reload prunes them, so this re-deletes and re-posts every 10 ms until the
                    // set is empty, then leaves selection mode.
                    if (mSelectedIds.size() > 0)
                        deleteAllDownlad();
                    else {
                        isAllSelected = false;
                        mHandler.removeCallbacks(null);
                        hideCheckBox();
                        mHideCheckBoxListener.changeTextBtn();

                    }
                    break;
                case DOWNLOADID_RUNNABLE:
                    // A result that arrives after the fragment has left its activity is dropped.
                    if (getActivity() == null) break;
                    long[] downloadIds = (long[]) msg.obj;
                    // The shared baseQuery is reconfigured in place, keeping the visible-in-UI
                    // flag from onActivityCreated; only unfinished or failed rows pass, so
                    // successful downloads among the ids are not listed.
                    baseQuery.setFilterById(downloadIds).setFilterByStatus(DownloadManager.STATUS_PENDING
                            | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED
                            | DownloadManager.STATUS_FAILED);
                    // Every result gives a new cursor; the previous one is closed, and the
                    // observers, column indexes and a new adapter are bound to the new one, so the
                    // list, clicks and deletion read the same rows.
                    if (haveCursors()) {
                        getActivity().stopManagingCursor(mSizeSortedCursor);
                        mSizeSortedCursor.close();
                    }
                    // Largest total size first; list positions therefore follow this order, which
                    // onItemClick relies on.
                    mSizeSortedCursor = mDownloadManager.query(baseQuery.orderBy(DownloadManager.COLUMN_TOTAL_BYTES, DownloadManager.Query.ORDER_DESCENDING));
                    if (haveCursors()) {
                        // The activity manages the new cursor's lifecycle; the old one was removed
                        // from management above before being closed.
                        getActivity().startManagingCursor(mSizeSortedCursor);
                        mSizeSortedCursor.registerContentObserver(mContentObserver);
                        mSizeSortedCursor.registerDataSetObserver(mDataSetObserver);
                        // getColumnIndexOrThrow throws IllegalArgumentException if the provider
                        // lacks a column, rather than returning -1.
                        mStatusColumnId =
                                mSizeSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                        mIdColumnId =
                                mSizeSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
                        mLocalUriColumnId =
                                mSizeSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
                        mMediaTypeColumnId =
                                mSizeSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE);
                        mReasonColumndId = mSizeSortedCursor
                                .getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
                        // A fresh adapter per cursor; the fragment is passed for both of the
                        // adapter's callback parameters.
                        mSizeSortedAdapter = new DownloadAdapter(getActivity(),
                                mSizeSortedCursor, DownloadingFragment.this, DownloadingFragment.this, false);
                        mSizeOrderedListView.setAdapter(mSizeSortedAdapter);
                    }
                    // A fresh cursor without a deleted row ends the delete loop.
                    checkSelectionForDeletedEntries();
                    chooseListToShow();
                    break;
            }
        }
    };


    /**
     * Leaves selection mode and resets both id sets and the label. The adapter is null-checked
     * because chooseListToShow can call this before any adapter exists.
     */
    public void hideCheckBox() {
        isShowOrHide = false;
        isAllSelected = false;
        mSelectedIds.clear();
        mNotSelectedIds.clear();
        all_selected.setText("全选");
        if (mSizeSortedAdapter != null)
            mSizeSortedAdapter.notifyDataSetChanged();
        hideSelectionMenu();
    }


    /**
     * The listener is optional here: it is set only when the hosting activity implements
     * HideCheckBoxListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        if (activity instanceof HideCheckBoxListener)
            mHideCheckBoxListener = (HideCheckBoxListener) activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_list, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Requires an arguments Bundle; its "abcd" value is passed to GetDownloadIdRunnable. The first
     * reload starts here, so the list stays without a cursor until its result arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        abcd = bundle.getString("abcd");
        jsessionid = bundle.getString("jsessionid");

        mDownloadManager = new DownloadManager(getActivity().getContentResolver(),
                getActivity().getPackageName());
        // Lets the query see all downloads, not only those owned by this package.
        mDownloadManager.setAccessAllDownloads(true);

        baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
        reGetDownload();
    }


    private void updateUI() {

    }

    private void setupViews(View view) {
        mSizeOrderedListView = (ListView) view.findViewById(R.id.size_ordered_list);
        mSizeOrderedListView.setOnItemClickListener(this);
        mEmptyView = view.findViewById(R.id.empty);
        mSelectionMenuView = (ViewGroup) view.findViewById(R.id.selection_menu);
        mSelectionDeleteButton = (TextView) view.findViewById(R.id.selection_delete);
        mSelectionDeleteButton.setOnClickListener(this);
        all_selected = (TextView) view.findViewById(R.id.all_selected);
        all_selected.setOnClickListener(this);
    }


    private boolean haveCursors() {
        return mSizeSortedCursor != null;
    }


    /**
     * The first load comes from onActivityCreated, so a refresh happens only once a cursor exists;
     * it restores the observers removed in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (haveCursors()) {
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!haveCursors())
            return;
        // Unregistering an observer that is not registered throws, and the empty catch absorbs
        // that.
        try {
            mSizeSortedCursor.unregisterContentObserver(mContentObserver);
            mSizeSortedCursor.unregisterDataSetObserver(mDataSetObserver);
        } catch (Exception e) {
        }
    }

    /**
     * Its Handler binds to the creating thread, so onChange runs there. It starts a reload and
     * meanwhile checks the selection and the queued dialog against the current cursor.
     */
    private class MyContentObserver extends ContentObserver {
        public MyContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            reGetDownload();
            handleDownloadsChanged();
        }
    }

    /**
     * Fires when the cursor's data set changes; it reloads and updates which view is visible.
     */
    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            reGetDownload();
            chooseListToShow();
        }
    }


    /**
     * Copies the selected ids into an array in the set's iteration order, which is not the list
     * order.
     */
    private long[] getSelectionAsArray() {
        long[] result = new long[mSelectedIds.size()];
        Iterator<Long> iterator = mSelectedIds.iterator();
        for (int index = 0; index < result.length; index++) {
            result[index] = iterator.next();
        }
        return result;
    }


    /**
     * Hides the list first, then shows either the empty view or the list. An empty or missing
     * cursor also leaves selection mode and tells the activity to hide its toggle button.
     */
    private void chooseListToShow() {
        mSizeOrderedListView.setVisibility(View.GONE);
        if (mSizeSortedCursor == null || mSizeSortedCursor.getCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            hideCheckBox();
            if (mHideCheckBoxListener != null) mHideCheckBoxListener.showLeftHideBtn(false);
        } else {
            if (mHideCheckBoxListener != null)
                mHideCheckBoxListener.showLeftHideBtn(true);
            mEmptyView.setVisibility(View.GONE);
            activeListView()
                    .setVisibility(View.VISIBLE);
            activeListView().invalidateViews();

        }
    }

    /**
     * The only list; every caller goes through this single ListView.
     */
    private ListView activeListView() {
        return mSizeOrderedListView;

    }

    /**
     * Negative-button action of the queued-for-Wi-Fi dialog.
     */
    private DialogInterface.OnClickListener getDeleteClickHandler(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteDownload(downloadId);
            }
        };
    }

    private DialogInterface.OnClickListener getRestartClickHandler(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mDownloadManager.restartDownload(downloadId);
            }
        };
    }

    /**
     * The cursor must already be on the clicked row. When the selection menu is visible, a tap
     * toggles selection: with all selected {1,2,3}, tapping 2 gives selected {1,3} and
     * not-selected {2}. Otherwise it acts on the row's status.
     */
    private void handleItemClick(Cursor cursor) {
        long id = cursor.getInt(mIdColumnId);
        if (mSelectionMenuView.getVisibility() == View.VISIBLE) {
            if (isAllSelected) {
                if (mSelectedIds.contains(id)) {
                    mNotSelectedIds.add(id);
                    mSelectedIds.remove(id);
                } else {
                    mNotSelectedIds.remove(id);
                    mSelectedIds.add(id);
                }
            } else {
                if (mSelectedIds.contains(id)) {
                    mSelectedIds.remove(id);
                } else {
                    mSelectedIds.add(id);
                }
            }
        } else {
            // Pending or running pauses. Paused resumes, unless the row is queued for Wi-Fi, which
            // opens a keep/remove dialog. Failed offers retry or delete. Other statuses do
            // nothing.
            switch (cursor.getInt(mStatusColumnId)) {
                case DownloadManager.STATUS_PENDING:
                    mDownloadManager.pauseDownload(id);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    mDownloadManager.pauseDownload(id);
                    break;
                case DownloadManager.STATUS_PAUSED:
                    if (isPausedForWifi(cursor)) {
                        // The id and dialog are remembered so handleDownloadsChanged can close the
                        // dialog once the download leaves the Wi-Fi queue.
                        mQueuedDownloadId = id;
                        mQueuedDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.dialog_title_queued_body)
                                .setMessage(R.string.dialog_queued_body)
                                .setPositiveButton(R.string.keep_queued_download, null)
                                .setNegativeButton(R.string.remove_download, getDeleteClickHandler(id))
                                .setOnCancelListener(this).show();
                        break;
                    }
                    mDownloadManager.resumeDownload(id);
                    break;
                case DownloadManager.STATUS_FAILED:
                    showFailedDialog(id, getErrorMessage(cursor));
                    break;
            }
        }
    }

    /**
     * The left button pauses and the right button resumes the given download, each closing the
     * dialog.
     */
    private void showDownloadStopRestart(final long downloadId) {
        BaseDialogCumstorTip.DialogOnClickLinster dialogOnClickLinster = new BaseDialogCumstorTip.DialogOnClickLinster() {
            @Override
            public void onRightClick(CustomerDialog customerDialog) {
                mDownloadManager.resumeDownload(downloadId);
                customerDialog.dismiss();
            }

            @Override
            public void onLeftClick(CustomerDialog customerDialog) {
                mDownloadManager.pauseDownload(downloadId);
                customerDialog.dismiss();
            }
        };
        BaseDialogCumstorTip.getDefault().showMsg(dialogOnClickLinster, getActivity(), "是否暂停下载？", "暂停", "继续");
    }


    /**
     * Maps the row's reason code to a message string. File-exists and insufficient-space depend on
     * whether the file lies on external storage, and unknown reasons fall back to the generic
     * failure text.
     */
    private String getErrorMessage(Cursor cursor) {
        switch (cursor.getInt(mReasonColumndId)) {
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                if (isOnExternalStorage(cursor)) {
                    return getString(R.string.dialog_file_already_exists);
                }
                return getUnknownErrorMessage();

            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                if (isOnExternalStorage(cursor)) {
                    return getString(R.string.dialog_insufficient_space_on_external);
                }
                return getString(R.string.dialog_insufficient_space_on_cache);

            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                return getString(R.string.dialog_media_not_found);

            case DownloadManager.ERROR_CANNOT_RESUME:
                return getString(R.string.dialog_cannot_resume);

            default:
                return getUnknownErrorMessage();
        }
    }


    private boolean isOnExternalStorage(Cursor cursor) {
        String localUriString = cursor.getString(mLocalUriColumnId);
        if (localUriString == null) {
            return false;
        }
        Uri localUri = Uri.parse(localUriString);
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
     * Left retries by restarting the download, right deletes it; the dialog is dismissed first in
     * both cases.
     */
    private void showFailedDialog(final long downloadId, String dialogBody) {
        BaseDialogCumstorTip.DialogOnClickLinster dialogOnClickLinster = new BaseDialogCumstorTip.DialogOnClickLinster() {
            @Override
            public void onLeftClick(CustomerDialog customerDialog) {
                customerDialog.dismiss();
                mDownloadManager.restartDownload(downloadId);
            }

            @Override
            public void onRightClick(CustomerDialog customerDialog) {
                customerDialog.dismiss();
                deleteDownload(downloadId);
            }
        };

        BaseDialogCumstorTip.getDefault().showMsg(dialogOnClickLinster, getActivity(), "下载失败,请重试或删除", "重试", "删除");
    }


    /**
     * Positions match cursor rows one to one because the adapter is built on this same cursor.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSizeSortedCursor.moveToPosition(position);
        handleItemClick(mSizeSortedCursor);
    }

    /**
     * Called with checkbox changes. In all-selected mode the label shows "取消全选" only when no row
     * is excluded. Otherwise it compares the selection count with the row count, e.g. 3 of 3 rows
     * selected gives "取消全选".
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
            if (mNotSelectedIds.size() == 0)
                all_selected.setText("取消全选");
            else
                all_selected.setText("全选");
        } else {
            if (selected)
                mSelectedIds.add(downloadId);

            else
                mSelectedIds.remove(downloadId);

            if (mSelectedIds.size() == mSizeSortedAdapter.getCount()) {
                all_selected.setText("取消全选");
            } else
                all_selected.setText("全选");

        }
    }


    public boolean isDownloadSelected(long id) {
        return mSelectedIds.contains(id);
    }


    /**
     * Does nothing without a cursor, if the menu is not GONE, or while the empty view is showing;
     * otherwise it makes the menu visible with the appear animation.
     */
    private void showSelectionMenu() {
        if (!haveCursors()) {
            return;
        }
        updateSelectionMenu();
        if (mSelectionMenuView.getVisibility() != View.GONE || mEmptyView.getVisibility() != View.GONE) {
            return;
        }
        mSelectionMenuView.setVisibility(View.VISIBLE);
        mSelectionMenuView.startAnimation(AnimationUtils.loadAnimation(
                getActivity(), R.anim.footer_appear));
    }

    /**
     * Only a visible menu is hidden and animated out.
     */
    private void hideSelectionMenu() {
        if (mSelectionMenuView.getVisibility() != View.VISIBLE) {
            return;
        }
        mSelectionMenuView.setVisibility(View.GONE);
        mSelectionMenuView.startAnimation(AnimationUtils.loadAnimation(
                getActivity(), R.anim.footer_disappear));
    }

    /**
     * With exactly one selected id it queries that download on its own, and closes the cursor in
     * finally whatever the status is.
     */
    private void updateSelectionMenu() {
        if (mSelectedIds.size() == 1) {
            Cursor cursor =
                    mDownloadManager.query(new DownloadManager.Query()
                            .setFilterById(mSelectedIds.iterator().next()));
            try {
                cursor.moveToFirst();
                switch (cursor.getInt(mStatusColumnId)) {
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                    case DownloadManager.STATUS_SUCCESSFUL:
                        break;
                }
            } finally {
                cursor.close();
            }
        }
    }


    /**
     * The delete button either shows a toast for an empty selection or asks for confirmation. The
     * label button toggles select-all, and its text doubles as the toggle state.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.selection_delete) {
            if (mSelectedIds.size() == 0) {
                ToastUtils.showTextToast(getActivity(), "请选择要删除的视频文件");
            } else {

                BaseDialogCumstorTip.DialogOnClickLinster dialogOnClickLinster = new BaseDialogCumstorTip.DialogOnClickLinster() {
                    @Override
                    public void onRightClick(CustomerDialog customerDialog) {
                        customerDialog.dismiss();
                        // Cancelling the confirmation also leaves selection mode and tells the
                        // activity to update its button.
                        hideCheckBox();
                        mHideCheckBoxListener.changeTextBtn();
                    }

                    @Override
                    public void onLeftClick(CustomerDialog customerDialog) {
                        customerDialog.dismiss();
                        // The downloads are deleted first, on the main thread, and the history rows
                        // off it from a copy of the selection, which the list refresh clears.
                        final Set<Long> deletedIds = new HashSet<Long>(mSelectedIds);
                        deleteAllDownlad();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // All history deletions share one transaction, which
                                // endTransaction commits only if it was marked successful, so a
                                // failure drops every deletion together.
                                ActiveAndroid.beginTransaction();
                                try {
                                    for (Long downloadId : deletedIds) {
                                        Log.e("sen", "" + downloadId);
                                        new Delete().from(DownloadFileHistory.class).where("downloadid=?", downloadId).execute();
                                    }
                                    ActiveAndroid.setTransactionSuccessful();
                                } finally {
                                    ActiveAndroid.endTransaction();
                                }

                                // Runs on a pool thread; it only submits another reload job, whose
                                // result comes back through mHandler.
                                reGetDownload();
                            }
                        };
                        //在后台线程删除下载记录
                        ThreadManagerPool.getInstance().submmitJob(runnable);
                    }
                };
                BaseDialogCumstorTip.getDefault().showMsg(dialogOnClickLinster, getActivity(), "确定删除下载内容？", "删除", "取消");

            }
        } else if (v.getId() == R.id.all_selected) {
            if (all_selected != null) {
                // The current label decides the action; any text other than "取消全选" selects
                // everything.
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
     * deleteDownload does not change mSelectedIds, so iterating it here is safe. The delayed
     * message then starts the loop handled in mHandler.
     */
    private void deleteAllDownlad() {
        for (Long downloadId : mSelectedIds) {
            deleteDownload(downloadId);
        }
        mHandler.sendEmptyMessageDelayed(DELETE_DOWNLOAD, 10);
    }

    private void refresh() {
        // A new cursor, with the observers that onPause took off the current one.
        reGetDownload();
    }

    /**
     * A failed or successful row whose local file is under external storage is only marked
     * deleted; any other row, or an id not found in the cursor, is removed outright. For example,
     * a failed download at "/storage/emulated/0/x" is marked deleted. moveToDownload moves the
     * shared cursor.
     */
    private void deleteDownload(long downloadId) {
        boolean isComplete = false;
        String localUri = null;
        if (moveToDownload(downloadId)) {
            int columnStatus = mSizeSortedCursor.getInt(mStatusColumnId);
            isComplete = columnStatus == DownloadManager.STATUS_FAILED
                    || columnStatus == DownloadManager.STATUS_SUCCESSFUL;
            localUri = mSizeSortedCursor.getString(mLocalUriColumnId);
        }
        if (isComplete && localUri != null) {
            String path = Uri.parse(localUri).getPath();
            String externalRoot = Environment.getExternalStorageDirectory().getPath();
            if (path.startsWith(externalRoot)) {
                mDownloadManager.markRowDeleted(downloadId);
                return;
            }
        }
        mDownloadManager.remove(downloadId);
    }

    /**
     * Closes the queued dialog once that download is no longer paused for Wi-Fi. cancel() reaches
     * onCancel through the listener set on the dialog, which clears both fields. If the row is
     * gone from the cursor, the dialog stays open.
     */
    void handleDownloadsChanged() {
        checkSelectionForDeletedEntries();
        if (mQueuedDownloadId != null) {
            if (moveToDownload(mQueuedDownloadId)
                    && (mSizeSortedCursor.getInt(mStatusColumnId)
                    != DownloadManager.STATUS_PAUSED || !isPausedForWifi(mSizeSortedCursor))) {
                mQueuedDialog.cancel();
            }
        }
    }

    private boolean isPausedForWifi(Cursor cursor) {
        return (cursor.getInt(mReasonColumndId) == DownloadManager.PAUSED_QUEUED_FOR_WIFI);
    }

    /**
     * Keeps only selected ids that still appear in the cursor. Afterwards the cursor is left past
     * its last row, so later readers must position it themselves.
     */
    private void checkSelectionForDeletedEntries() {

        Set<Long> allIds = new HashSet<Long>();
        for (mSizeSortedCursor.moveToFirst(); !mSizeSortedCursor.isAfterLast(); mSizeSortedCursor
                .moveToNext()) {
            allIds.add(mSizeSortedCursor.getLong(mIdColumnId));
        }
        Iterator<Long> iterator = mSelectedIds.iterator();
        while (iterator.hasNext()) {
            if (!allIds.contains(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Linear scan from the first row. It returns with the cursor on the match, or past the last
     * row and false.
     */
    private boolean moveToDownload(long downloadId) {
        mSizeSortedCursor.moveToFirst();
        while (!mSizeSortedCursor.isAfterLast()) {
            if (mSizeSortedCursor.getLong(mIdColumnId) == downloadId) {
                return true;
            }
            mSizeSortedCursor.moveToNext();
        }
        return false;
    }


    /**
     * Fired by the queued dialog, including through handleDownloadsChanged.
     */
    public void onCancel(DialogInterface dialog) {
        mQueuedDownloadId = null;
        mQueuedDialog = null;
    }

    @Override
    public boolean showHide() {
        return isShowOrHide;
    }

    @Override
    public boolean allSelectedOrNot() {
        return isAllSelected;
    }

    /**
     * Lets rows the adapter binds after select-all join the selection, unless the user has already
     * excluded them.
     */
    @Override
    public void addAllSelected(long id) {
        if (!mNotSelectedIds.contains(id)) {
            mSelectedIds.add(id);
        }
    }
}
