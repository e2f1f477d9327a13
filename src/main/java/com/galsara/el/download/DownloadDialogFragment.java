/*
 * Shows a bottom sheet listing the downloadable items of one lesson, decoded from the JSON
 * "chapterList" argument, and keeps each row's download state in step with the download provider.
 * A provider cursor's content observer re-queries on every change through refresh(), narrowing to
 * the lesson's unfinished downloads recorded in DownloadFileHistory. It turns running and
 * successful rows into percents and posts a copy of them to mHandler. The handler applies
 * progress, single-item state, cancellation (provider removal, local file and history row
 * deletion) and the list posted by OnDownloadingRunnable to the adapter. onResume registers the
 * observers and submits the runnable, and onPause removes the job and closes the cursor.
 */
package com.galsara.el.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.peldevia.bean.DownloadFileHistory;
import com.galsara.el.AppConst;
import com.galsara.el.util.ToastUtils;
import com.peldevia.view.DownItemBean;
import com.galsara.el.model.DownloadFileList;
import com.galsara.el.runnable.OnDownloadingRunnable;
import com.galsara.el.util.DownloadUtils;
import com.eldevan.elearning.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jallemex.providers.DownloadManager;

import imagepicker.util.ThreadManagerPool;
import imagepicker.view.BaseDialogCumstorTip;
import imagepicker.view.CustomerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Class DownloadDialogFragment.
 */
public class DownloadDialogFragment extends DialogFragment {

    /**
     * The activity.
     */
    private Activity mActivity;

    /**
     * The dialog.
     */
    private Dialog dialog;

    /**
     * The m down list view.
     */
    private RecyclerView mDownListView;

    /**
     * The content observer.
     */
    private MyContentObserver mContentObserver = new MyContentObserver();

    /**
     * The data set observer.
     */
    private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();

    /**
     * The m size sorted cursor.
     */
    private Cursor mSizeSortedCursor;

    /**
     * The m total bytes.
     */
    private int mTotalBytesColumnId, mCurrentBytesColumnId, mStatusColumnId;

    /**
     * The m download manager.
     */
    private DownloadManager mDownloadManager;

    /**
     * Maps a download id to a percent from 0 to 100. It is filled by MyContentObserver and a copy
     * of it is handed to the adapter on UPDATA_PROGRESS.
     */
    HashMap<Long, Integer> downPoregress = new HashMap<>();
    /**
     * Ids whose success has already been reported. A successful id is first put at 100 and added
     * here; on the next pass it is in both collections and is removed from downPoregress; a later
     * pass finds it here but not in the map and puts 100 again, so it alternates.
     */
    Set<Long> downSecess = new HashSet<>();

    /**
     * The m list data.
     */
    private List<DownItemBean> mDownItemBeans = new ArrayList<>();


    /**
     * The file list.
     */
    private DownloadFileList fileList;
    /**
     * The abcd.
     */
    private String abcd;
    /**
     * Message codes for mHandler. UPDATA_PROGRESS carries a HashMap copy, UPATE_DOWNLOAD_STATE and
     * CANCAL_DOWNLOAD carry one DownItemBean, and THREAD_CHECK_DOWNING carries the whole item list
     * and is also handed to OnDownloadingRunnable.
     */
    private final int UPDATA_PROGRESS = 0;
    private final int UPATE_DOWNLOAD_STATE = 1;
    private final int CANCAL_DOWNLOAD = 2;
    private final int THREAD_CHECK_DOWNING = 3;
    /**
     * True from onResume until onPause; while false, refresh() does nothing and every handler case
     * skips the adapter.
     */
    private boolean isUpdate = true;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. Each
     * case leaves the adapter alone while the list scrolls, lays out or is paused, so that update
     * is dropped, not retried; the next observer pass posts a fresh map.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA_PROGRESS:
                    if (mDownListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mDownListView.isComputingLayout() && isUpdate)
                        mDownListAdapter.notifyDownloadProgress((HashMap<Long, Integer>) msg.obj);
                    break;
                case UPATE_DOWNLOAD_STATE:
                    DownItemBean downItemBean = (DownItemBean) msg.obj;
                    if (mDownListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mDownListView.isComputingLayout() && isUpdate)
                        mDownListAdapter.updateDownloadItem(downItemBean);
                    break;
                case CANCAL_DOWNLOAD:
                    final DownItemBean childItemBean = (DownItemBean) msg.obj;
                    // Order matters: the id leaves the progress map so later copies omit it, then
                    // the provider entry goes, then the local file named by the history row and
                    // the row itself, both matched on section id and abcd.
                    downPoregress.remove(childItemBean.getDownloadId());
                    mDownloadManager.remove(childItemBean.getDownloadId());
                    DownloadFileHistory downloadFileHistory = new Select().from(DownloadFileHistory.class).where("sectionid=? and abcd=?", childItemBean.getId(), abcd).executeSingle();
                    if (downloadFileHistory != null) {
                        new File(downloadFileHistory.getLocalurl()).delete();
                    }
                    new Delete().from(DownloadFileHistory.class).where("sectionid=? and abcd=?", childItemBean.getId(), abcd).execute();
                    // Undoes what onDownItem set when queuing ("3" and the provider id) before the
                    // row is redrawn.
                    childItemBean.setDownload("1");
                    childItemBean.setDownloadId(0L);
                    if (mDownListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mDownListView.isComputingLayout() && isUpdate)
                        mDownListAdapter.updateDownloadItem(childItemBean);
                    break;
                case THREAD_CHECK_DOWNING:
                    // Points the field at the posted list; any exception from the redraw is
                    // swallowed so the handler keeps running.
                    mDownItemBeans = (List<DownItemBean>) msg.obj;
                    try {
                        if (mDownListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mDownListView.isComputingLayout() && isUpdate)
                            mDownListAdapter.notifyDataSetChanged();

                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

    private DownListAdapter mDownListAdapter;

    private int currnt = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Status mask covers five states, though onChange only acts on RUNNING and SUCCESSFUL;
        // rows come largest first.
        mDownloadManager = new DownloadManager(getActivity().getContentResolver(), getActivity().getPackageName());
        mDownloadManager.setAccessAllDownloads(true);
        baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
        int mask = DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_FAILED;
        baseQuery.setFilterByStatus(mask);
        mSizeSortedCursor = mDownloadManager.query(baseQuery.orderBy(DownloadManager.COLUMN_TOTAL_BYTES, DownloadManager.Query.ORDER_DESCENDING));
        if (haveCursors()) {
            // The activity manages this cursor, so onPause and refresh call stopManagingCursor
            // before closing one. The column indexes read here are reused by onChange on every
            // later cursor, all of which come from the same baseQuery.
            getActivity().startManagingCursor(mSizeSortedCursor);
            mTotalBytesColumnId = mSizeSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_BYTES);
            mCurrentBytesColumnId = mSizeSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_SO_FAR);
            mStatusColumnId = mSizeSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
        }
    }

    private OnDownloadingRunnable downloadingRunnable;

    /**
     * Null after onPause or if the query returned no cursor.
     */
    private boolean haveCursors() {
        return mSizeSortedCursor != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first item's lesson id stands for the whole list. The runnable is submitted on each
        // resume and removed on pause; an empty list has nothing to look up.
        if (mDownItemBeans.size() > 0) {
            // The runnable's result comes back on mHandler as THREAD_CHECK_DOWNING and replaces
            // the list.
            downloadingRunnable = new OnDownloadingRunnable(mHandler, mDownItemBeans.get(0).getLe_id(), mDownItemBeans, THREAD_CHECK_DOWNING);
            ThreadManagerPool.getInstance().submmitJob(downloadingRunnable);
        }
        // onPause closes the cursor, so a resume after it queries a new one.
        if (!haveCursors())
            mSizeSortedCursor = mDownloadManager.query(baseQuery.orderBy(DownloadManager.COLUMN_TOTAL_BYTES, DownloadManager.Query.ORDER_DESCENDING));
        if (haveCursors()) {
            // Set before refresh() because refresh returns at once while isUpdate is false.
            isUpdate = true;
            mSizeSortedCursor.registerContentObserver(mContentObserver);
            mSizeSortedCursor.registerDataSetObserver(mDataSetObserver);
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (haveCursors()) {
            try {
                ThreadManagerPool.getInstance().removeJob(downloadingRunnable);
                // Cleared before the observers go, so messages already queued on mHandler no
                // longer reach the adapter.
                isUpdate = false;
                mSizeSortedCursor.unregisterContentObserver(mContentObserver);
                mSizeSortedCursor.unregisterDataSetObserver(mDataSetObserver);
                mActivity.stopManagingCursor(mSizeSortedCursor);
                mSizeSortedCursor.close();
                mSizeSortedCursor = null;
            } catch (Exception e) {
                // If teardown throws partway, the cursor is still released from the activity and
                // the field nulled, so the next onResume queries anew.
                mActivity.stopManagingCursor(mSizeSortedCursor);
                mSizeSortedCursor = null;
            }
        }
    }

    /**
     * Shared and mutated: the id filter refresh() sets stays on it for later passes and later
     * resumes.
     */
    DownloadManager.Query baseQuery;

    /**
     * Replaces the cursor with a fresh one filtered to this lesson's unfinished downloads. When
     * there are none, the previous filter is kept, so a download that has just finished still
     * reports its success. The observers move to the fresh cursor, and the previous one is closed.
     */
    private void refresh() {
        // getAllDowloadId returns an empty array when no unfinished rows exist, which leaves the
        // filter as it was.
        if (isUpdate && mDownItemBeans.size() > 0) {
            long[] downloadId = getAllDowloadId(mDownItemBeans.get(0).getLe_id(), abcd);
            if (downloadId != null && downloadId.length > 0) {
                baseQuery.setFilterById(downloadId);
            }
            Cursor previous = mSizeSortedCursor;
            // The new cursor is queried before the old one is closed, so the field never holds a
            // closed cursor mid-swap.
            mSizeSortedCursor = mDownloadManager.query(baseQuery.orderBy(DownloadManager.COLUMN_TOTAL_BYTES, DownloadManager.Query.ORDER_DESCENDING));
            previous.unregisterContentObserver(mContentObserver);
            previous.unregisterDataSetObserver(mDataSetObserver);
            mActivity.stopManagingCursor(previous);
            previous.close();
            mSizeSortedCursor.registerContentObserver(mContentObserver);
            mSizeSortedCursor.registerDataSetObserver(mDataSetObserver);
        }
    }

    /**
     * Gets the progress value.
     *
     * @param totalBytes   the total bytes
     * @param currentBytes the current bytes
     * @return the progress value
     */
    public int getProgressValue(long totalBytes, long currentBytes) {
        // A total of -1 means the size is still unknown and reads as 0, as does the 0 of an empty
        // file. The product is a long, so large files do not overflow: 2,500,000 of 10,000,000
        // bytes gives 25.
        return totalBytes <= 0 ? 0 : (int) ((currentBytes * 100) / totalBytes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Title-less dialog anchored at the bottom, full width, dimmed behind at 0.5 and dismissed
        // by touching outside.
        dialog = new Dialog(mActivity, R.style.DownloadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_download_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is half the display height in pixels, e.g. 960 on a 1920-pixel display.
        lp.height = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2;
        lp.dimAmount = 0.5f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
        mDownListView = (RecyclerView) dialog.findViewById(R.id.list_down);
        SimpleItemAnimator animator = (SimpleItemAnimator) mDownListView.getItemAnimator();
        // Turning change animations off lets frequent progress updates redraw a row in place
        // instead of animating each change.
        animator.setSupportsChangeAnimations(false);
        LinearLayoutManager linearnLayoutManager = new LinearLayoutManager(mActivity);
        linearnLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mDownListView.setLayoutManager(linearnLayoutManager);
        mDownListView.setHasFixedSize(true);
        mDownListView.addItemDecoration(new RecyleViewItemDecoration(mActivity, com.imagepicker.R.drawable.shape_recycle_item_decoration));

        Bundle bundle = getArguments();
        // chapterList is a JSON object whose "chapterList" key holds the item array, as built by
        // DownloadVideoAction; abcd becomes part of every history lookup.
        String chapterList = bundle.getString("chapterList");
        abcd = bundle.getString("abcd");
        Gson gson = new Gson();
        try {
            fileList = gson.fromJson(chapterList, DownloadFileList.class);
        } catch (JsonSyntaxException e) {
            // A missing or malformed chapter list leaves fileList null; the toast below tells of it.
        }
        // Without a list the sheet stays, empty.
        if (fileList == null || fileList.getList() == null)
            ToastUtils.showTextToast(mActivity, "获取课程数据失败");
        else {
            // The adapter is built on this same list reference.
            mDownItemBeans = fileList.getList();
        }
        mDownListAdapter = new DownListAdapter(mActivity, mDownItemBeans, mDownListView);
        mDownListView.setAdapter(mDownListAdapter);
        // 子项点击监听
        mDownListAdapter.setOnItemClickListener(new DownListAdapter.OnItemClickListener() {
            @Override
            public void onDownItem(View view, final int position, DownItemBean itemBean) {
                // Update values 0 and 2 stop the download with a toast; any other value goes
                // ahead.
                if (itemBean.getUpdate() == 0)
                    ToastUtils.showTextToast(mActivity, "该文件正在服务器转化中,请稍后重试");
                else if (itemBean.getUpdate() == 2)
                    ToastUtils.showTextToast(mActivity, "该文件在服务器转化失败,无法下载");
                else {
                    // Types "1" and "2" get a URL of MEDIA_URL + lesson id + "/" + item id plus
                    // ".mp4" or ".zip", e.g. lesson 12, item 7, type "1" gives MEDIA_URL +
                    // "12/7.mp4"; other types keep their URL.
                    if (itemBean.getType().equals("1"))//视频
                        itemBean.setUrl(AppConst.MEDIA_URL + itemBean.getLe_id() + File.separator+itemBean.getId() + ".mp4");
                    else if (itemBean.getType().equals("2"))//手机包
                        itemBean.setUrl(AppConst.MEDIA_URL + itemBean.getLe_id() + File.separator+itemBean.getId() + ".zip");
                    // A result of -1 leaves the bean untouched and posts nothing.
                    long downlodid = DownloadUtils.insterDownloadFile(mActivity, itemBean.getUrl(),
                            itemBean.getLe_name(), itemBean.getLe_id(), itemBean.getId(), abcd, itemBean.getType(), AppConst.MEDIA_URL + "lessonimg/" + itemBean.getImgUrl());
                    if (downlodid != -1) {
                        itemBean.setDownloadId(downlodid);
                        // The bean records its provider id, state "3" and list position; the
                        // redraw goes through mHandler so it passes the same scroll and layout
                        // check.
                        itemBean.setDownload("3");
                        itemBean.setLindex(position);
                        Message message = Message.obtain();
                        message.obj = itemBean;
                        message.what = UPATE_DOWNLOAD_STATE;
                        mHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onCancleDownItem(View view, int position, final DownItemBean childItemBean) {
                // onLeftClick dismisses and posts CANCAL_DOWNLOAD; onRightClick only dismisses.
                BaseDialogCumstorTip.getDefault().showMsg(new BaseDialogCumstorTip.DialogOnClickLinster() {
                    @Override
                    public void onRightClick(CustomerDialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onLeftClick(CustomerDialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Message message = Message.obtain();
                        message.obj = childItemBean;
                        message.what = CANCAL_DOWNLOAD;
                        mHandler.sendMessage(message);
                    }
                }, mActivity, "确定要删除该缓存任务吗？", "删除", "取消");
            }
        });
        // The close button only dismisses the dialog.
        dialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        // The cursor is closed in onPause; here only the two progress collections are emptied.
        downPoregress.clear();
        downSecess.clear();
        super.onDestroy();
    }

    /**
     * Gets the all dowload id.
     *
     * @param lessonId the lesson id
     * @param abcd     the abcd
     * @return the all dowload id
     */
    public static long[] getAllDowloadId(String lessonId, String abcd) {
        // Matches unfinished rows (finished=0) of this lesson and abcd, giving one id per row in
        // row order; an empty result yields an empty array, and null comes only when execute
        // returns null.
        List<DownloadFileHistory> downloadFileHistories = new Select().from(DownloadFileHistory.class).where("lessonid=? and finished=? and abcd=?", lessonId, 0, abcd).execute();
        long[] downloadid = null;
        if (downloadFileHistories != null) {
            int size = downloadFileHistories.size();
            downloadid = new long[size];
            for (int i = 0; i < size; i++) {
                downloadid[i] = downloadFileHistories.get(i).getDownloadid();
            }
            return downloadid;
        }
        return downloadid;
    }

    /**
     * The Class MyContentObserver.
     */
    private class MyContentObserver extends ContentObserver {

        /**
         * Instantiates a new my content observer.
         */

        public MyContentObserver() {
            // The Handler binds to the thread creating the fragment, so onChange runs on that
            // thread's Looper, the same one mHandler uses.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {

            // The cursor fresh from refresh() starts before its first row.
            refresh();
            if (haveCursors()) {
                // Only RUNNING rows get a percent; e.g. 3,000,000 of 12,000,000 bytes stores 25
                // under that id. Other statuses leave the map unchanged.
                while (mSizeSortedCursor.moveToNext()) {
                    long totalBytes = mSizeSortedCursor.getLong(mTotalBytesColumnId);
                    long currentBytes = mSizeSortedCursor.getLong(mCurrentBytesColumnId);
                    int status = mSizeSortedCursor.getInt(mStatusColumnId);
                    // The "_id" column is the provider id, the same value held as downloadId in
                    // the beans and the history rows.
                    long fileId = mSizeSortedCursor.getLong(mSizeSortedCursor.getColumnIndexOrThrow("_id"));
                    if (status == DownloadManager.STATUS_RUNNING) {
                        downPoregress.put(fileId, getProgressValue(totalBytes, currentBytes));
                    } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        if (downSecess.contains(fileId) && downPoregress.containsKey(fileId)) {
                            downPoregress.remove(fileId);
                        } else {
                            downPoregress.put(fileId, 100);
                            downSecess.add(fileId);
                        }
                    }
                }
                // The adapter hears about progress 200 ms later rather than from inside the
                // observer, from a copy of the map: the 100 a pass posts still arrives when a
                // later pass has removed it meanwhile.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(UPDATA_PROGRESS, new HashMap<>(downPoregress)), 200);
            }
        }
    }

    /**
     * The Class MyDataSetObserver.
     */
    private class MyDataSetObserver extends DataSetObserver {
        /**
         * Takes no action; all updates come through MyContentObserver.
         */
        @Override
        public void onChanged() {
        }
    }

}
