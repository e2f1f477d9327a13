/*
 * Shows the user's completed downloads in a list sorted by total size, largest first, and lets the
 * user open, multi-select and delete them. On start a background job fetches the download ids for
 * the access key and posts them to mHandler. The handler builds a query limited to those ids and
 * to successful status, swaps in the new cursor, rebinds the observers and the adapter, and then
 * picks between the list and the empty view. Taps either toggle selection while the bottom
 * selection menu is visible or open the file by media type. Selection lives in mSelectedIds, with
 * mNotSelectedIds holding exclusions while select-all is on. Deletion is confirmed in a dialog and
 * then driven by repeated handler messages until the content observer has pruned every deleted id.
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

import com.galsara.el.util.ToastUtils;
import com.galsara.download.CheckBoxShowHideListener;
import com.galsara.download.HideCheckBoxListener;
import com.galsara.el.photo.LocalImgPreviewActivity;
import com.galsara.el.runnable.GetDownloadIdRunnable;
import com.galsara.el.video.LocalVideoPlayerActivity;
import com.eldevan.elearning.R;
import com.jallemex.providers.DownloadManager;
import com.jallemex.providers.downloads.DownloadSelectListener;
import com.jallemex.providers.downloads.ui.OfflineLearnAdapter;

import imagepicker.util.ThreadManagerPool;
import imagepicker.view.BaseDialogCumstorTip;
import imagepicker.view.CustomerDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Acts as its own item click, selection, button click, dialog cancel and checkbox listener, so the
 * adapter and the dialogs call straight back into this fragment's shared selection state.
 */
public class OfflineLearnFragment extends Fragment implements
		AdapterView.OnItemClickListener, DownloadSelectListener,
		View.OnClickListener, DialogInterface.OnCancelListener,
		CheckBoxShowHideListener {
	/*
	 * 离线学习Fragment
	 */
	private OfflineLearnAdapter mSizeSortedAdapter;

	// ^ Adapters to display only completed downloads
	private ListView mSizeOrderedListView;

	// ^ Sub-lists to display appropriate downloads
	private View mEmptyView;

	// ^ Show when there is no data to be shown
	private Activity activity;
	/**
	 * Notified when the cursor's content changes; it prunes the selection and may cancel the
	 * queued-for-Wi-Fi dialog.
	 */
	private MyContentObserver mContentObserver = new MyContentObserver();

	/**
	 * Notified when the cursor's rows change; it re-runs chooseListToShow so the empty view
	 * follows the row count.
	 */
	private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();

	/**
	 * Ids the user has checked; reported through isDownloadSelected and consumed by the delete
	 * loop.
	 */
	private Set<Long> mSelectedIds = new HashSet<Long>();

	/**
	 * Ids unchecked while select-all is on; addAllSelected skips these ids.
	 */
	private Set<Long> mNotSelectedIds = new HashSet<Long>();

	/**
	 * Created once in onActivityCreated and reused across reloads, with each fetch setting new id
	 * and status filters on it.
	 */
	private DownloadManager.Query baseQuery;

	private ViewGroup mSelectionMenuView;

	private TextView mSelectionDeleteButton, all_selected;

	private AlertDialog mQueuedDialog;

	/** ID of the download to return to the queued state. */
	private Long mQueuedDownloadId = null;

	/**
	 * These column indexes are cached when a cursor is bound and used by every cursor read below;
	 * they are read again whenever a new cursor replaces the old one.
	 */
	private int mStatusColumnId;

	private int mIdColumnId;

	private int mLocalUriColumnId;

	private int mMediaTypeColumnId;

	private int mReasonColumndId;

	private DownloadManager mDownloadManager;
	private static final String LOG_TAG = "DownloadList";

	private Cursor mSizeSortedCursor;
	/**
	 * Message codes: 3 carries the fetched id array in msg.obj, and 4 drives one pass of the
	 * delete loop.
	 */
	private final int DOWNLOADID_RUNNABLE = 3;
	/**
	 * Created lazily once and submitted again on every reload.
	 */
	private GetDownloadIdRunnable downloadIdRunnable;
	private static final int DELETE_DOWNLOAD = 4;
	private String accessKey;
	private HideCheckBoxListener mHideCheckBoxListener;
	private boolean isShowOrHide; // 默认不显示编辑（ture显示）
	private boolean isAllSelected;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so results of the pooled id
	 * job are handled here rather than on the pool thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADID_RUNNABLE:
				// A result that arrives after the fragment has left its activity is dropped.
				if (getActivity() == null) break;
				long[] downLoadIds = (long[]) msg.obj;
				// A null or empty id array keeps the previous cursor, if any; the rebinding below
				// then does nothing and only the visibility is refreshed.
				if (downLoadIds != null && downLoadIds.length > 0) {
					// 只查询下载成功的任务
					baseQuery.setFilterById(downLoadIds).setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
					// The old cursor is released before the replacement is queried, so the
					// activity manages one cursor at a time.
					if (haveCursors()) {
						getActivity().stopManagingCursor(mSizeSortedCursor);
						mSizeSortedCursor.close();
					}
					mSizeSortedCursor = mDownloadManager.query(baseQuery
							.orderBy("total_size", DownloadManager.Query.ORDER_DESCENDING));
				}

				// Each new cursor replaces the closed previous one, and the observers, cached column
				// indexes and a new adapter are bound to it, so the list, clicks and deletes read
				// the same rows.
				if (haveCursors() && (mSizeSortedAdapter == null
						|| mSizeSortedAdapter.getCursor() != mSizeSortedCursor)) {
					getActivity().startManagingCursor(mSizeSortedCursor);
					mSizeSortedCursor.registerDataSetObserver(mDataSetObserver);

					mStatusColumnId = mSizeSortedCursor
							.getColumnIndexOrThrow("status");
					mIdColumnId = mSizeSortedCursor
							.getColumnIndexOrThrow("_id");
					mLocalUriColumnId = mSizeSortedCursor
							.getColumnIndexOrThrow("local_uri");
					mMediaTypeColumnId = mSizeSortedCursor
							.getColumnIndexOrThrow("media_type");
					mReasonColumndId = mSizeSortedCursor
							.getColumnIndexOrThrow("reason");

					mSizeSortedAdapter = new OfflineLearnAdapter(
							getActivity(), mSizeSortedCursor,
							OfflineLearnFragment.this,
							OfflineLearnFragment.this, false);
					mSizeOrderedListView.setAdapter(mSizeSortedAdapter);
					// After the adapter's own observer, so a change reaches handleDownloadsChanged
					// once the adapter has requeried the cursor.
					mSizeSortedCursor.registerContentObserver(mContentObserver);
				}
				chooseListToShow();
				break;
			case DELETE_DOWNLOAD:
				// Each pass deletes every still-selected id and schedules another pass; once the
				// observer has removed all deleted ids from mSelectedIds, this branch ends edit
				// mode and resets the activity's edit button text instead.
				if (mSelectedIds.size() > 0) {
					deleteAllDownlad();
				} else {
					isAllSelected = false;
					removeCallbacks(null);
					hideCheckBox();
					mHideCheckBoxListener.changeTextBtn();
				}
				break;
			}
		}
	};

	private void deleteAllDownlad() {
		Iterator<Long> iterator = mSelectedIds.iterator();
		while (iterator.hasNext()) {
			deleteDownload(iterator.next());
		}
		// Posting again 10 ms later lets the content observer run between passes; the loop ends
		// only when mSelectedIds becomes empty.
		mHandler.sendEmptyMessageDelayed(DELETE_DOWNLOAD, 10);
	}

	/**
	 * Requires the adapter to be bound already, since it is used here without a null check.
	 */
	public void showCheckBox() {// 显示编辑和编辑状态的下边删改bar
		isShowOrHide = true;
		mSizeSortedAdapter.notifyDataSetChanged();// 刷新多选checkbox
		showSelectionMenu();// 底部删改显示
	}

	public void reGetDownload() {
		if (downloadIdRunnable == null) {// 单例
			downloadIdRunnable = new GetDownloadIdRunnable(mHandler,
					DOWNLOADID_RUNNABLE, accessKey, 1);
		}
		// Every call submits the same runnable again, so each reload fetches the id list anew and
		// arrives in the DOWNLOADID_RUNNABLE case.
		ThreadManagerPool.getInstance().submmitJob(downloadIdRunnable);
	}

	/**
	 * Leaving edit mode also drops select-all and both id sets, so the next edit session starts
	 * with nothing selected.
	 */
	public void hideCheckBox() {// 隐藏编辑和编辑状态和底部删改bar
		isShowOrHide = false;
		isAllSelected = false;
		mSelectedIds.clear();
		mNotSelectedIds.clear();

		if (mSizeSortedAdapter != null)
			mSizeSortedAdapter.notifyDataSetChanged();// 刷新多选checkbox
		hideSelectionMenu();// 底部删改隐藏
	}

	private void showSelectionMenu() {// 底部删除显示
		if (!haveCursors())
			return;
		updateSelectionMenu();
		// The appear animation runs only on the change from GONE to VISIBLE, so repeated calls do
		// not replay it.
		if (mSelectionMenuView.getVisibility() == View.GONE) {
			mSelectionMenuView.setVisibility(View.VISIBLE);
			mSelectionMenuView.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.footer_appear));
		}
	}

	private void hideSelectionMenu() {
		// Likewise, the disappear animation plays only when the menu is actually showing.
		if (mSelectionMenuView.getVisibility() == View.VISIBLE) {
			mSelectionMenuView.setVisibility(View.GONE);
			mSelectionMenuView.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.footer_disappear));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getArguments();
		View view = inflater.inflate(R.layout.download_list, container, false);
		setupViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments bundle must be set; the value under "abcd" is handed to the id job and to
		// the opened player screen.
		accessKey = getArguments().getString("abcd");
		mDownloadManager = new DownloadManager(getActivity()
				.getContentResolver(), getActivity().getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
		// Only downloads marked visible in the downloads UI are listed; the id and status filters
		// are added on each fetch.
		baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);
		// The first load is asynchronous: until the handler receives ids there is no cursor, and
		// haveCursors returns false.
		reGetDownload();
	}

	private void setupViews(View view) {
		mSizeOrderedListView = (ListView) view
				.findViewById(R.id.size_ordered_list);
		mSizeOrderedListView.setOnItemClickListener(this);

		mEmptyView = view.findViewById(R.id.empty);

		mSelectionMenuView = (ViewGroup) view.findViewById(R.id.selection_menu);
		mSelectionDeleteButton = (TextView) view
				.findViewById(R.id.selection_delete);
		mSelectionDeleteButton.setOnClickListener(this);

		all_selected = (TextView) view.findViewById(R.id.all_selected);
		all_selected.setOnClickListener(this);

	}

	private boolean haveCursors() {
		return mSizeSortedCursor != null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before the first fetch completes there is no cursor, so nothing is registered and no
		// extra reload runs; otherwise refresh fetches the ids again and may replace the cursor.
		if (haveCursors()) {
			mSizeSortedCursor.registerContentObserver(mContentObserver);
			mSizeSortedCursor.registerDataSetObserver(mDataSetObserver);
			refresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (haveCursors()) {
			// Unregistering an observer that is not registered throws, and the exception is
			// swallowed so that pausing does not fail on it.
			try {
				mSizeSortedCursor.unregisterContentObserver(mContentObserver);
				mSizeSortedCursor.unregisterDataSetObserver(mDataSetObserver);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Copies the selected ids into an array in the set's iteration order, which a HashSet does not
	 * fix.
	 */
	private long[] getSelectionAsArray() {
		long[] result = new long[mSelectedIds.size()];
		Iterator<Long> iterator = mSelectedIds.iterator();
		for (int index = 0; index < result.length; index++) {
			result[index] = iterator.next();
		}
		return result;
	}

	private void chooseListToShow() {
		// The list is hidden first and shown again only when the cursor has rows; with no rows the
		// fragment leaves edit mode and disables the activity's edit button.
		mSizeOrderedListView.setVisibility(View.GONE);

		if (mSizeSortedCursor == null || mSizeSortedCursor.getCount() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			hideCheckBox();
			if (mHideCheckBoxListener != null) {
				mHideCheckBoxListener.showRigthHideBtn(false);// 禁用按钮

			}
		} else {
			mHideCheckBoxListener.showRigthHideBtn(true);// 恢复按钮可以点击
			mEmptyView.setVisibility(View.GONE);
			activeListView().setVisibility(View.VISIBLE);
			activeListView().invalidateViews();
		}
	}

	private ListView activeListView() {
		return mSizeOrderedListView;
	}

	/**
	 * Each handler captures the id when the dialog is built, so it acts on that download even if
	 * the shared cursor moves before the button is pressed.
	 */
	private DialogInterface.OnClickListener getDeleteClickHandler(
			final long downloadId) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDownload(downloadId);
			}
		};
	}

	private DialogInterface.OnClickListener getResumeClickHandler(
			final long downloadId) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDownloadManager.resumeDownload(downloadId);
			}
		};
	}

	private DialogInterface.OnClickListener getRestartClickHandler(
			final long downloadId) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDownloadManager.restartDownload(downloadId);
			}
		};
	}

	private void openCurrentDownload(Cursor cursor) {
		Uri localUri = Uri.parse(cursor
				.getString(mLocalUriColumnId));
		cursor.getString(mLocalUriColumnId);

		try {
			// The file is opened and closed only to check that it still exists. A missing file
			// shows the failed dialog, which offers re-download or delete, and stops here. Other
			// I/O errors are ignored and opening goes on.
			getActivity().getContentResolver().openFileDescriptor(localUri, "r")
					.close();
		} catch (FileNotFoundException exc) {
			Log.d(LOG_TAG,
					"Failed to open download "
							+ cursor.getLong(mIdColumnId), exc);

			showFailedDialog(cursor.getLong(mIdColumnId),
					getString(R.string.dialog_file_missing_body));
			return;
		} catch (IOException exc) {
		}

		// Reads from mSizeSortedCursor, which is the cursor onItemClick passes in, already moved
		// to the tapped row.
		String type = mSizeSortedCursor
				.getString(mSizeSortedCursor
						.getColumnIndexOrThrow("media_type"));
		Intent intent = null;

		// 标题格式: 文件名_..._itemId
		int colNumIndex = mSizeSortedCursor.getColumnIndexOrThrow("title");
		// Example: a title of "Intro_12_34" gives fileName "Intro", le_id "12" and itemId "34"; a
		// title with fewer than three parts throws when attr[1] or attr[2] is read.
		String[] attr = cursor.getString(colNumIndex).split("_");

		// Only mp4 opens the video player and only zip opens the image preview; any other type
		// leaves intent null.
		if (type.equals("mp4")) {
			intent = new Intent(getActivity(), LocalVideoPlayerActivity.class);
		} else if (type.equals("zip")) {
			intent = new Intent(getActivity(), LocalImgPreviewActivity.class);
		}

		if (intent != null) {
			Bundle bundle = new Bundle();
			bundle.putString("fileUrl", localUri.getPath());
			bundle.putString("le_id", attr[1]);
			bundle.putString("itemId", attr[2]);
			bundle.putString("fileName", attr[0]);
			bundle.putString("abcd", accessKey);
			bundle.putBoolean("isUpdataProgress", false);
			bundle.putString("jsessionid", "");
			bundle.putLong("seekTime", 0);
			intent.putExtra("downloadBundle", bundle);
		}
		try {
			// A media type other than mp4 or zip has no screen to open it.
			if (intent == null) throw new ActivityNotFoundException(type);
			startActivity(intent);
		} catch (ActivityNotFoundException exc) {
			Toast.makeText(getActivity(), "无法打开该文件", Toast.LENGTH_LONG).show();
		}
	}

	private void handleItemClick(Cursor cursor) {
		// The id is read as an int and widened to long to match the ids stored in the selection
		// sets.
		long id = cursor.getInt(mIdColumnId);

		// A visible selection menu means edit mode, where taps toggle selection instead of opening
		// the file.
		if (mSelectionMenuView.getVisibility() == View.VISIBLE) {
			// With select-all on, an unchecked id is also recorded in mNotSelectedIds so
			// addAllSelected will not add it back, and the label returns to select-all.
			if (isAllSelected) {
				if (mSelectedIds.contains(id)) {
					mNotSelectedIds.add(id);
					mSelectedIds.remove(id);
				} else {
					mNotSelectedIds.remove(id);
					mSelectedIds.add(id);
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
			switch (cursor.getInt(mStatusColumnId)) {
			case DownloadManager.STATUS_SUCCESSFUL: // 下载成功
				openCurrentDownload(cursor);
				break;

			case DownloadManager.STATUS_PAUSED: // 暂停
				// A download waiting for Wi-Fi gets a dialog that is remembered in
				// mQueuedDownloadId and mQueuedDialog, so handleDownloadsChanged can cancel it
				// once the download moves on; choosing to keep it queued just closes the dialog.
				if (isPausedForWifi(cursor)) {
					mQueuedDownloadId = id;
					mQueuedDialog = new AlertDialog.Builder(getActivity())
							.setTitle(R.string.dialog_title_queued_body)
							.setMessage(R.string.dialog_queued_body)
							.setPositiveButton(R.string.keep_queued_download,
									null)
							.setNegativeButton(R.string.remove_download,
									getDeleteClickHandler(id))
							.setOnCancelListener(this).show();
				} else {
					showPausedDialog(id);
				}

				break;

			case DownloadManager.STATUS_FAILED: // 下载失败
				showFailedDialog(id, getErrorMessage(cursor));
				break;
			}
		}
	}

	private String getErrorMessage(Cursor cursor) {
		// File-exists errors get their own text only for files on external storage, and space
		// errors pick the external or cache wording by where the file lives.
		switch (cursor.getInt(mReasonColumndId)) {
		case DownloadManager.ERROR_FILE_ALREADY_EXISTS: // 文件已存在
			if (isOnExternalStorage(cursor)) {
				return getString(R.string.dialog_file_already_exists);
			}
			return getUnknownErrorMessage();
		case DownloadManager.ERROR_INSUFFICIENT_SPACE: // 空间不足
			if (isOnExternalStorage(cursor)) {
				return getString(R.string.dialog_insufficient_space_on_external);
			}
			return getString(R.string.dialog_insufficient_space_on_cache);
		case DownloadManager.ERROR_DEVICE_NOT_FOUND: // 未找到存储设备
			return getString(R.string.dialog_media_not_found);
		case DownloadManager.ERROR_CANNOT_RESUME: // 无法继续下载
			return getString(R.string.dialog_cannot_resume);
		default:
			return getUnknownErrorMessage();
		}
	}

	private boolean isOnExternalStorage(Cursor cursor) {
		// True only for a file: URI whose path starts with the external storage root; a null URI
		// or any other scheme gives false.
		String localUriString = cursor.getString(mLocalUriColumnId);
		if (localUriString == null) {
			return false;
		}
		Uri localUri = Uri.parse(localUriString);
		if (!localUri.getScheme().equals("file")) {
			return false;
		}
		String path = localUri.getPath();

		String externalRoot = Environment.getExternalStorageDirectory()
				.getPath();
		return path.startsWith(externalRoot);
	}

	private String getUnknownErrorMessage() {
		return getString(R.string.dialog_failed_body);
	}

	private void showPausedDialog(long id) {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.download_queued)
				.setMessage(R.string.dialog_paused_body)
				.setNegativeButton(R.string.delete_download,
						getDeleteClickHandler(id))
				.setPositiveButton(R.string.resume_download,
						getResumeClickHandler(id)).show();
	}

	private void showFailedDialog(final long id, String dialogBody) {
		// The left button restarts the download and the right button deletes it; both dismiss the
		// dialog first.
		BaseDialogCumstorTip.getDefault().showMsg(
				new BaseDialogCumstorTip.DialogOnClickLinster() {
					@Override
					public void onRightClick(CustomerDialog dialog) {
						dialog.dismiss();
						deleteDownload(id);
					}

					@Override
					public void onLeftClick(CustomerDialog dialog) {
						dialog.dismiss();
						mDownloadManager.restartDownload(id);
					}
				}, getActivity(), dialogBody, "下载", "删除");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions the shared cursor on the tapped row; handleItemClick and the methods it calls
		// read their columns from that position.
		mSizeSortedCursor.moveToPosition(position);
		handleItemClick(mSizeSortedCursor);
	}

	@Override
	public void onDownloadSelectionChanged(long id, boolean selected) {
		// In select-all mode the label switches to cancel-all only when no exclusions remain.
		// Otherwise the selected count is compared with the adapter count: 3 of 3 checked shows
		// cancel-all, and 2 of 3 shows select-all.
		if (isAllSelected) {
			if (selected) {
				mNotSelectedIds.remove(id);
				mSelectedIds.add(id);
			} else {
				mNotSelectedIds.add(id);
				mSelectedIds.remove(id);
			}

			if (mNotSelectedIds.size() == 0) {
				all_selected.setText("取消全选");
			} else {
				all_selected.setText("全选");
			}
		} else {
			if (selected) {
				mSelectedIds.add(id);
			} else {
				mSelectedIds.remove(id);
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
			Cursor cursor = mDownloadManager
					.query(new DownloadManager.Query()
							.setFilterById(mSelectedIds.iterator().next()));
			try {
				cursor.moveToFirst();
				switch (cursor.getInt(mStatusColumnId)) {

				}
			} finally {
				cursor.close();
			}

		}

	}

	@Override
	public void onClick(View view) {
		// Deleting with nothing selected only shows a toast; otherwise a confirmation dialog
		// either starts the delete loop after 10 ms or cancels and leaves edit mode.
		if (view.getId() == R.id.selection_delete) {
			if (mSelectedIds.size() == 0) {
				ToastUtils.showTextToast(getActivity(), "请选择要删除的视频文件");
			} else {
				BaseDialogCumstorTip.getDefault().showMsg(
						new BaseDialogCumstorTip.DialogOnClickLinster() {
							@Override
							public void onRightClick(CustomerDialog dialog) {
								dialog.dismiss();
								hideCheckBox();
								mHideCheckBoxListener.changeTextBtn();// 切换编辑-取消文字
							}

							@Override
							public void onLeftClick(CustomerDialog dialog) {
								dialog.dismiss();
								mHandler.sendEmptyMessageDelayed(
										DELETE_DOWNLOAD, 10);
							}
						}, getActivity(), "确定删除下载内容？", "删除", "取消");
			}

		} else if (view.getId() == R.id.all_selected) {

			if (all_selected != null) {
				// The button's current label is the toggle state: the cancel-all label clears both
				// sets and select-all, and any other label turns select-all on and clears
				// exclusions; both paths then redraw the list.
				if (all_selected.getText().equals("取消全选")) {
					all_selected.setText("全选");
					mNotSelectedIds.clear();
					mSelectedIds.clear();
					isAllSelected = false;
					mSizeSortedAdapter.notifyDataSetChanged();
				} else {
					all_selected.setText("取消全选");
					mNotSelectedIds.clear();
					isAllSelected = true;
					mSizeSortedAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void refresh() {
		reGetDownload();
	}

	private void deleteDownload(long id) {
		// moveToDownload leaves the cursor on the matching row, and the reads below depend on that
		// position.
		if (moveToDownload(id)) {
			int status = mSizeSortedCursor.getInt(mStatusColumnId);
			// 成功(8)或失败(16)
			boolean isComplete = status == DownloadManager.STATUS_SUCCESSFUL
					|| status == DownloadManager.STATUS_FAILED;
			String uri = mSizeSortedCursor.getString(mLocalUriColumnId);
			if (isComplete && uri != null) {
				String path = Uri.parse(uri).getPath();
				String externalRoot = Environment
						.getExternalStorageDirectory().getPath();
				if (path.startsWith(externalRoot)) {
					mDownloadManager.markRowDeleted(id);
					return;
				}
			}
		}
		mDownloadManager.remove(id);
	}

	@Override
	public boolean isDownloadSelected(long id) {
		return mSelectedIds.contains(id);
	}

	void handleDownloadsChanged() {
		checkSelectionForDeletedEntries();

		// The queued dialog is cancelled once its download is still listed but no longer paused
		// for Wi-Fi; cancelling calls onCancel, which clears both queued fields.
		if (mQueuedDownloadId != null && moveToDownload(mQueuedDownloadId)
				&& (mSizeSortedCursor.getInt(mStatusColumnId) != DownloadManager.STATUS_PAUSED || !isPausedForWifi(mSizeSortedCursor))) {
			mQueuedDialog.cancel();
		}

	}

	private boolean isPausedForWifi(Cursor cursor) {
		return cursor.getInt(mReasonColumndId) == DownloadManager.PAUSED_QUEUED_FOR_WIFI;
	}

	/**
	 * Drops from the selection every id that is no longer in the cursor, which is how the delete
	 * loop learns that its rows are gone.
	 */
	private void checkSelectionForDeletedEntries() {
		Set<Long> ids = new HashSet<Long>();
		// This scan moves the shared cursor, so any later read of a particular row must position
		// it first.
		mSizeSortedCursor.moveToFirst();
		while (!mSizeSortedCursor.isAfterLast()) {
			ids.add(Long.valueOf(mSizeSortedCursor.getLong(mIdColumnId)));
			mSizeSortedCursor.moveToNext();
		}

		Iterator<Long> iterator = mSelectedIds.iterator();
		while (iterator.hasNext()) {
			if (!ids.contains(Long.valueOf(iterator.next()))) {
				iterator.remove();
			}
		}

	}

	/**
	 * A linear scan from the first row: on a match the cursor stays on that row and true is
	 * returned; otherwise it ends past the last row and false is returned.
	 */
	private boolean moveToDownload(long id) {
		boolean r = false;
		mSizeSortedCursor.moveToFirst();
		while (!mSizeSortedCursor.isAfterLast()) {
			if (mSizeSortedCursor.getLong(mIdColumnId) == id) {
				r = true;
				break;
			}
			mSizeSortedCursor.moveToNext();
		}

		return r;
	}

	private class MyContentObserver extends ContentObserver {
		public MyContentObserver() {
			// The Handler created here delivers onChange on the looper of the thread that
			// constructs the fragment.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			handleDownloadsChanged();
		}
	}

	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			chooseListToShow();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Clears the queued download state when the Wi-Fi dialog is cancelled, whether by the user
		// or by handleDownloadsChanged.
		mQueuedDownloadId = null;
		mQueuedDialog = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only an activity that implements HideCheckBoxListener gets edit button callbacks;
		// otherwise the field stays null.
		if (activity instanceof HideCheckBoxListener) {
			mHideCheckBoxListener = (HideCheckBoxListener) activity;
		}
	}

	@Override
	public boolean showHide() {
		// Reports edit mode and, below, the select-all flag through the listener interfaces; both
		// flags are private fields changed only by this fragment.
		return isShowOrHide;
	}

	@Override
	public boolean allSelectedOrNot() {
		return isAllSelected;
	}

	@Override
	public void addAllSelected(long id) {
		// Adds the id to the selection unless the user unchecked it during select-all, so
		// exclusions recorded in mNotSelectedIds stay out of mSelectedIds.
		if (!mNotSelectedIds.contains(id)) {
			mSelectedIds.add(id);
		}
	}
}
