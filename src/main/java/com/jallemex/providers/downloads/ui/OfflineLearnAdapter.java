/*
 * Shows each row of a download-style cursor as a DownloadItem row with a cover image, a title and
 * a learning-progress percentage taken from the description column. The constructor looks up all
 * nine column indexes once, and the bind code reuses them for every row. CursorAdapter calls the
 * overridden newView and bindView, which pass straight to the no-argument versions. Those versions
 * read the cursor stored in the constructor, not the cursor argument, so they only see the right
 * row while that cursor is the one the adapter moves. The title column packs several "_"-separated
 * parts: part 0 is the shown title and part 3 is the image address.
 */
package com.jallemex.providers.downloads.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsara.download.AnimateFirstDisplayListener;
import com.galsara.download.CheckBoxShowHideListener;
import com.galsara.download.ImageLoadOptions;
import com.jallemex.downloadprovider.R;
import com.jallemex.providers.downloads.DownloadSelectListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;

/**
 * 下载链接适配器
 */
public class OfflineLearnAdapter extends CursorAdapter {
	/** 上下文 */
	private Context mContext;
	/** 数据库指针 */
	private Cursor mCursor;
	/** 资源 */
	private Resources mResources;
	/** 点击资源时的监听事件用于显示 CheckBox */
	private DownloadSelectListener mDownloadSelectionListener;
	/** 显示隐藏 CheckBox 监听事件 */
	private CheckBoxShowHideListener mCheckBoxShowHideListener;
	/** 日期格式 */
	private DateFormat mDateFormat;
	/** 时间格式 */
	private DateFormat mTimeFormat;
	/** 是否是下载完成界面 true是下载完成 */
	private boolean mIsDownloaded;

	/** Id */
	private final int mIdColumnId;
	/** 标题 */
	private final int mTitleColumnId;
	/** 当前状态 */
	private final int mStatusColumnId;
	/** 暂停或失败的原因 */
	private final int mReasonColumnId;
	/** 文件总大小 */
	private final int mTotalBytesColumnId;
	/** 已下载字节数 */
	private final int mCurrentBytesColumnId;
	/** 展示类型 */
	private final int mMediaTypeColumnId;
	/** 最后修改时间戳 */
	private final int mDateColumnId;
	/** 简介（学习进度百分比） */
	private int mDescriptionColumnId;

	public OfflineLearnAdapter(Context context, Cursor cursor,
			DownloadSelectListener selectionListener,
			CheckBoxShowHideListener checkBoxShowHideListener,
			boolean isDownloaded) {
		super(context, cursor);

		mContext = context;
		mCursor = cursor;
		mResources = mContext.getResources();
		mDownloadSelectionListener = selectionListener;
		mCheckBoxShowHideListener = checkBoxShowHideListener;
		mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		mIsDownloaded = isDownloaded;

		// getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
		// cursor must carry all nine of these columns or construction fails.
		mIdColumnId = mCursor.getColumnIndexOrThrow("_id");
		mTitleColumnId = mCursor.getColumnIndexOrThrow("title");
		mStatusColumnId = mCursor.getColumnIndexOrThrow("status");
		mReasonColumnId = mCursor.getColumnIndexOrThrow("reason");
		mTotalBytesColumnId = mCursor.getColumnIndexOrThrow("total_size");
		mCurrentBytesColumnId = mCursor.getColumnIndexOrThrow("bytes_so_far");
		mMediaTypeColumnId = mCursor.getColumnIndexOrThrow("media_type");
		mDateColumnId = mCursor.getColumnIndexOrThrow("last_modified_timestamp");
		mDescriptionColumnId = mCursor.getColumnIndexOrThrow("description");
	}

	/**
	 * Reads the row mCursor is on, which CursorAdapter positions before calling newView.
	 */
	public View newView() {
		/* 获取Id */
		mCursor.getLong(mIdColumnId);
		// 填充视图
		DownloadItem view = (DownloadItem) LayoutInflater.from(mContext).inflate(
				R.layout.download_list_item, null);
		// The selection listener is attached once per inflated row, and bindView does not set it
		// again, so recycled rows keep it.
		view.setSelectListener(mDownloadSelectionListener);

		return view;
	}

	/**
	 * Only DownloadItem views are filled in; any other view is left as it is. The icon is set here,
	 * so a recycled row shows its own. Its address is the fourth "_"-separated part of the title,
	 * e.g. "A_B_C_D" gives "D".
	 */
	public void bindView(View view) {
		/* 获取Id */
		if (view instanceof DownloadItem) {
			((DownloadItem) view).setDownloadId(mCursor.getLong(mIdColumnId));

			// 标题
			String title = mCursor.getString(mTitleColumnId);
			// The whole title is the fallback address: a title with fewer than four parts, such as
			// "A_B", makes index 3 throw, the catch swallows it, and url stays "A_B".
			String url = title;
			if (url.length() != 0) {
				// 标题的第四段为图片地址
				try {
					url = url.split("_")[3];
				} catch (Exception e) {
				}
			}
			// The icon is requested even for an empty title, in which case the address passed is
			// the empty string.
			setDownloadIcon(view, R.id.download_icon, url);
			// 文件大小
			long totalBytes = mCursor.getLong(mTotalBytesColumnId);
			// 当前进度（已下载字节数）
			mCursor.getLong(mCurrentBytesColumnId);
			// 当前下载状态
			mCursor.getInt(mStatusColumnId);

			// An empty title shows the missing_title string; otherwise only the first part is
			// shown, so "A_B_C_D" displays "A".
			if (title.length() == 0) {
				title = mResources.getString(R.string.missing_title);
			} else {
				title = title.split("_")[0];
			}

			// 设置标题内容
			setTextForView(view, R.id.download_title, title, true, R.color.font_h1);
			// 简介 学习进度百分比
			float description = Float.parseFloat(mCursor.getString(mDescriptionColumnId));
			// The description is parsed as a float percentage. The bar takes the truncated int
			// while the label keeps the float, so 42.7 draws 42 on the bar and shows "42.7%".
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.download_progress);
			pb.setProgress((int) description);
			setTextForView(view, R.id.progress_text, description + "%", true, R.color.font_h2);
			pb.setVisibility(View.VISIBLE);

			// 文件大小不显示
			setTextForView(view, R.id.size_text, getSizeText(totalBytes), false, R.color.font_h2);

			// The status line is a fixed label here, whatever value the status column holds.
			setTextForView(view, R.id.status_text, "学习进度", true, R.color.font_h2);
			// The selection checkbox is hidden on every bound row.
			CheckBox cb = (CheckBox) view.findViewById(R.id.download_checkbox);
			cb.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据文件格式类型设置图标。
	 * 
	 * @param view
	 *            下载项。
	 */
	private void retrieveAndSetIcon(View view) {
		String rawMimeType = mCursor.getString(mMediaTypeColumnId);
		ImageView iconView = (ImageView) view.findViewById(R.id.download_icon);
		// A null MIME type leaves the icon exactly as it was; any non-null type ends with the
		// default download image shown.
		if (rawMimeType != null) {
			Intent activityIntent = new Intent(Intent.ACTION_VIEW);
			activityIntent.setDataAndType(Uri.fromParts("file", "", null), rawMimeType);
			PackageManager pm = mContext.getPackageManager();
			pm.queryIntentActivities(activityIntent, PackageManager.MATCH_DEFAULT_ONLY);
			iconView.setImageResource(R.drawable.default_img_download);
			iconView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示进度的封装
	 * 
	 * @param totalBytes
	 *            总大小
	 * @param currentBytes
	 *            当前大小
	 * @return 进度百分比
	 */
	public int getProgressValue(long totalBytes, long currentBytes) {
		// A total of zero or less returns 0 before the division, so an unknown or empty size
		// cannot divide by zero.
		if (totalBytes <= 0) {
			return 0;
		}
		// Multiplying before dividing keeps integer precision, so 512 of 2048 bytes gives 51200 /
		// 2048 = 25.
		return (int) (currentBytes * 100 / totalBytes);
	}

	/**
	 * 显示当前下载的文件大小
	 * 
	 * @param totalBytes
	 *            下载的文件大小
	 * @return 显示的文本
	 */
	private String getSizeText(long totalBytes) {
		String sizeText = "";
		// A negative total gives an empty string; otherwise the platform Formatter turns the byte
		// count into a locale-formatted size text.
		if (totalBytes >= 0) {
			sizeText = Formatter.formatFileSize(mContext, totalBytes);
		}
		return sizeText;
	}

	/**
	 * 获得 文件下载状态 的显示资源Id
	 * 
	 * @param status
	 *            当前状态
	 * @return 文本字段的Id
	 */
	private int getStatusStringId(int status) {
		// Pending and running share one label. A paused download is split by its reason column,
		// and any status outside the five DownloadManager values throws.
		switch (status) {
		case DownloadManager.STATUS_PENDING:
		case DownloadManager.STATUS_RUNNING:
			return R.string.download_running;

		case DownloadManager.STATUS_PAUSED:
			int reason = mCursor.getInt(mReasonColumnId);
			if (reason == DownloadManager.PAUSED_QUEUED_FOR_WIFI) {
				return R.string.download_queued;
			} else {
				return R.string.download_paused;
			}

		case DownloadManager.STATUS_SUCCESSFUL:
			return R.string.download_success;

		case DownloadManager.STATUS_FAILED:
			return R.string.download_error;

		default:
			throw new IllegalStateException("Unknown status: " + mCursor.getInt(mStatusColumnId));
		}
	}

	/**
	 * 显示文本封装
	 * 
	 * @param view
	 *            被显示的View
	 * @param id
	 *            文本框的id
	 * @param text
	 *            要显示的文本
	 */
	private void setTextForView(View view, int id, String text, boolean isShow, int color) {

		TextView textView = (TextView) view.findViewById(id);
		// When isShow is false, the view is only hidden; its text and colour keep whatever an
		// earlier bind set.
		if (isShow) {
			textView.setText(text);
			textView.setTextColor(mResources.getColor(color));
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	private void setTextViewGone(View view, int id, String text) {
		TextView textView = (TextView) view.findViewById(id);
		// On the downloaded screen the text is blanked instead of set; visibility is not touched
		// in either case.
		textView.setText(mIsDownloaded ? "" : text);
	}

	/**
	 * 根据图片地址设置图标封装
	 * 
	 * @param view
	 *            下载项
	 * @param id
	 *            图标的id
	 * @param url
	 *            图片地址
	 */
	private void setDownloadIcon(View view, int id, String url) {
		ImageView iconView = (ImageView) view.findViewById(id);
		// The address is stored as the view's tag, and that tag is what the loader is given.
		iconView.setTag(url);
		ImageLoader.getInstance().displayImage((String) iconView.getTag(), iconView,
				ImageLoadOptions.getImageOptions(), new AnimateFirstDisplayListener());
	}

	/**
	 * The context, cursor and parent arguments are ignored; inflation works from the stored
	 * context.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return newView();
	}

	/**
	 * The cursor argument is ignored, and the row is read from the cursor stored in the
	 * constructor.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindView(view);
	}
}
