package com.jallemex.providers.downloads.ui;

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
import com.jallemex.providers.DownloadManager;
import com.jallemex.providers.downloads.DownloadSelectListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;

/**
 * View Adapter for the download list. Creates a view based on
 * the state of the download and adds it to the Download Queue UI.
 */
public class DownloadAdapter extends CursorAdapter {

    private DownloadSelectListener mDownloadSelectionListener;
    private CheckBoxShowHideListener mCheckBoxShowHideListener;
    private final int mTitleColumnId;
    private final int mDateColumnId;
    private final int mStatusColumnId;
    private final int mCurrentBytesColumnId;
    private final int mTotalBytesColumnId;
    private final int mIdColumnId;
    private final int mMediaTypeColumnId;
    private final int mReasonColumnId;
    private Context mContext;
    private Resources mResources;
    private DateFormat mDateFormat;
    private DateFormat mTimeFormat;
    private Cursor mCursor;
    private int mDescriptionColumnId;
    private boolean mIsDownloaded;

    /**
     * Constructor
     *
     * @param context The Context
     * @param c       A Cursor.
     */
    public DownloadAdapter(Context context, Cursor c,
            DownloadSelectListener downloadSelectionListener,
            CheckBoxShowHideListener checkBoxShowHideListener, boolean isDownloaded) {
        // Every column looked up below must exist in the cursor, or the constructor throws.
        super(context, c);
        mContext = context;
        mCursor = c;
        mResources = mContext.getResources();
        mDownloadSelectionListener = downloadSelectionListener;
        mCheckBoxShowHideListener = checkBoxShowHideListener;
        mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        mIsDownloaded = isDownloaded;

        mIdColumnId = c.getColumnIndexOrThrow("_id");
        mTitleColumnId = c.getColumnIndexOrThrow("title");
        mStatusColumnId = c.getColumnIndexOrThrow("status");
        mReasonColumnId = c.getColumnIndexOrThrow("reason");
        mTotalBytesColumnId = c.getColumnIndexOrThrow("total_size");
        mCurrentBytesColumnId = c.getColumnIndexOrThrow("bytes_so_far");
        mMediaTypeColumnId = c.getColumnIndexOrThrow("media_type");
        mDateColumnId = c.getColumnIndexOrThrow("last_modified_timestamp");
        mDescriptionColumnId = mCursor.getColumnIndexOrThrow("description");
    }

    /**
     * Creates a DownloadItem that styles the download and adds it to the Download Queue UI.
     */
    public View newView() {
    	// Reads whichever row mCursor is currently on, so the cursor must already be moved to the
    	// row being built.
    	mCursor.getLong(mIdColumnId);
        DownloadItem view = (DownloadItem)LayoutInflater.from(mContext).inflate(R.layout.download_list_item, null);
        view.setSelectListener(mDownloadSelectionListener);
        String tempTitle =mCursor.getString(mTitleColumnId);

        // The icon URL is the fourth "_"-separated part of the title; otherwise the whole title is used
        String iconUrl = tempTitle;
        if(tempTitle.length() != 0) {
            try{
                String []tempPic = tempTitle.split("_");
                // A title "A_B_C_D" gives icon "D". With fewer than four parts the index throws,
                // the exception is swallowed, and the whole title stays. A URL containing "_" is
                // cut there.
                iconUrl = tempPic[3];
            } catch (Exception e) {
               
            }
        }
        setDownloadIcon(view, R.id.download_icon,iconUrl);
        return view;
    }
    

    /**
     * Binds View with database elements
     *
     * @param view The download item added to the queue.
     */
    public void bindView(View view) {
        // Views of any other type are left as they are.
        if(!(view instanceof DownloadItem)) {
        	return;
        }
    	// Like newView, this reads the current row of mCursor.
    	long downloadId = mCursor.getLong(mIdColumnId);
        ((DownloadItem)view).setDownloadId(downloadId);
        String title = (mCursor.getString(mTitleColumnId));
        long totalBytes = mCursor.getLong(mTotalBytesColumnId);
        long currentBytes = mCursor.getLong(mCurrentBytesColumnId);
        final int status = mCursor.getInt(mStatusColumnId);
        if(title.length() == 0) {
            title = mResources.getString(R.string.missing_title);
        }else {
             // Only the text before the first "_" is shown, so "A_B_C_D" shows "A". A title
             // without "_" is shown whole.
             title=title.split("_")[0];
        }
        setTextForView(view, R.id.download_title, title);
        int progress = getProgressValue(totalBytes, currentBytes);
        // status 1: pending
        boolean indeterminate = (status == DownloadManager.STATUS_PENDING);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
        progressBar.setIndeterminate(indeterminate);
        if (!indeterminate) {
        //进度条
            progressBar.setProgress(progress);
            // On the downloaded list this blanks the percentage instead of showing it.
            setTextViewGone(view, R.id.progress_text,  progress + "%");
        } else {
            // A pending row shows no percentage, also in a view reused from another row.
            setTextViewGone(view, R.id.progress_text, "");
        }
         // status 16: failed, 8: successful
         if (status==DownloadManager.STATUS_FAILED||status==DownloadManager.STATUS_SUCCESSFUL) {
        	 
        	 // Finished and failed rows hide the bar. Every other status shows it again, because
        	 // views are reused.
        	 progressBar.setVisibility(View.GONE);
		}else {
			 progressBar.setVisibility(View.VISIBLE);
		}

        setTextForView(view, R.id.size_text, getSizeText(totalBytes));
        // Throws IllegalStateException for any status other than 1, 2, 4, 8 or 16.
        setTextForView(view, R.id.status_text, mResources.getString(getStatusStringId(status)));
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.download_checkbox);

		// Visibility and checked state are set on every bind because a recycled row keeps the
		// previous row's values.
		if (mCheckBoxShowHideListener.showHide()) {
			checkBox.setVisibility(CheckBox.VISIBLE);
		} else {
			checkBox.setVisibility(CheckBox.GONE);
		}
		// In select-all mode each row adds its id as it is bound, before the isDownloadSelected
		// check below.
		if (mCheckBoxShowHideListener.allSelectedOrNot()) {
			mCheckBoxShowHideListener.addAllSelected(downloadId);
		}
		checkBox.setChecked(mDownloadSelectionListener.isDownloadSelected(downloadId)); 
    }

    /**
     * Helper function to set the icon of the download. A default icon is shown
     * when the MimeType of the media being downloaded is known.
     */
    private void retrieveAndSetIcon(View view) {
    	String type = mCursor.getString(mMediaTypeColumnId);
    	ImageView iconView = (ImageView)view.findViewById(R.id.download_icon);
    	if(type != null) {
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setDataAndType(Uri.fromParts("file", "", null), type);
    		PackageManager pm = mContext.getPackageManager();
    		pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        	iconView.setImageResource(R.drawable.default_img_download);
        	iconView.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * @return an integer in range from 0 to 100, representing the fraction of total downloaded
     * bytes.
     */
    public int getProgressValue(long totalBytes, long currentBytes) {
        // -1 means the total is unknown, and 0 an empty file. Multiplying before dividing keeps
        // precision: 2,500 of 10,000 bytes gives 250,000 / 10,000 = 25.
        if(totalBytes <= 0) {
            return 0;
        } else {
            return (int) ((currentBytes * 100) / totalBytes);
        }
    }

    /**
     * @return Size of the download if available else an empty string.
     */
    private String getSizeText(long totalBytes) {
        String value = "";
        // Negative totals, such as -1 for an unknown size, give an empty string.
        if(totalBytes >= 0) {
            value = Formatter.formatFileSize(mContext, totalBytes);
        }
        return value;
    }

    /**
     * Helper function to set the status of the download.
     */
    private int getStatusStringId(int status) {
        switch(status) {
        case DownloadManager.STATUS_PAUSED: // paused
            /** Reason 3 means the download waits for Wi-Fi */
            return (mCursor.getInt(mReasonColumnId) == 
                    DownloadManager.PAUSED_QUEUED_FOR_WIFI) ? R.string.download_queued 
                    : R.string.download_paused;
        case DownloadManager.STATUS_PENDING: // pending
        case DownloadManager.STATUS_RUNNING: // running
        	return R.string.download_running;
        case DownloadManager.STATUS_SUCCESSFUL: // successful
            return R.string.download_success;
        case DownloadManager.STATUS_FAILED: // failed
        	return R.string.download_error;
        default:
            throw new IllegalStateException("Unknown status: " + mCursor.getInt(mStatusColumnId));
        }
    }

    /**
     * Sets the text in the textView.
     */
    private void setTextForView(View view, int textViewId, String text) {
    	TextView textView = (TextView)view.findViewById(textViewId);        
        textView.setText(text);
    }
    
    private void setTextViewGone(View view, int textViewId, String text) {
        TextView textView = (TextView)view.findViewById(textViewId);        
        // Downloaded lists always get empty text here, whatever is passed in.
        textView.setText(mIsDownloaded?"":text);
    }
    
    private void setDownloadIcon(View view,int id,String url) {
        ImageView iconView = (ImageView)view.findViewById(id);        
        iconView.setTag(url);
        
        ImageLoader.getInstance().displayImage((String)iconView.getTag(), iconView, ImageLoadOptions.getImageOptions(),new AnimateFirstDisplayListener());
    }

	/**
	 * Ignores the context and cursor passed in. It relies on mCursor being the cursor the adapter
	 * has positioned on this row.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return newView();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindView(view);
	}
	
	}
