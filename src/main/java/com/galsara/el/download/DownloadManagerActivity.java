/*
 * Hosts two pages in a ViewPager, the in-progress list at index 0 and the finished list at index
 * 1, with two tab buttons and one edit button shared by both. The pages report through
 * HideCheckBoxListener whether they have rows, and that flag enables the edit button for whichever
 * page is visible. Editing state lives here: entering edit shows check boxes on the current page,
 * while cancelling, switching page or an empty page resets the label to 编辑. Both pages receive the
 * same intent bundle as their arguments.
 */
package com.galsara.el.download;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galsara.download.HideCheckBoxListener;
import com.eldevan.elearning.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：正在下载、已下载两个页面
 */
public class DownloadManagerActivity extends FragmentActivity implements View.OnClickListener,
		HideCheckBoxListener {
	/**
	 * Order matters: the index in this list is the tab index used by hasRows, changeTab and
	 * hideCheckBox.
	 */
	List<Fragment> fragmentList;
	ViewPager mViewPager;
	DownloadingFragment downloadingFragment;
	DownloadedFragment downloadedFragment;
	private TextView btn_donwnloading, btn_downloaded, btn_delete_file;
	/** 两个页面是否有数据：有数据时编辑按钮可用 */
	private boolean[] hasRows = new boolean[2];
	/** 当前页面是否在编辑（显示勾选框） */
	private boolean isEditing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise Android throws because the window features
		// can no longer be changed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_download_manager);
		// Bundle sent by DownloadAction / UploadAction (abcd, jsessionid), the arguments of both pages.
		Bundle bundle = getIntent().getBundleExtra("actionData");
		findViewById(R.id.down_imgbtn_close).setOnClickListener(this);
		btn_donwnloading = (TextView) findViewById(R.id.btn_donwnloading);
		btn_downloaded = (TextView) findViewById(R.id.btn_downloaded);
		btn_delete_file = (TextView) findViewById(R.id.btn_delete_file);
		btn_donwnloading.setOnClickListener(this);
		btn_downloaded.setOnClickListener(this);
		btn_delete_file.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		downloadingFragment = new DownloadingFragment();
		downloadingFragment.setArguments(bundle);
		downloadedFragment = new DownloadedFragment();
		downloadedFragment.setArguments(bundle);
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(downloadingFragment);
		fragmentList.add(downloadedFragment);
		// The adapter reads fragmentList, so the list has to be filled before this call.
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}
		});
		// ViewPager does not fire onPageSelected for the first page, so tab 0 is marked here by
		// hand.
		changeTab(0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.down_imgbtn_close) {
			finish();
		} else if (id == R.id.btn_donwnloading) {
			mViewPager.setCurrentItem(0);
		} else if (id == R.id.btn_downloaded) {
			mViewPager.setCurrentItem(1);
		} else if (id == R.id.btn_delete_file) {
			if (isEditing) {
				// Cancel: hides the boxes on the visible page, then changeTextBtn clears isEditing
				// and restores the label.
				hideCheckBox(mViewPager.getCurrentItem());
				changeTextBtn();
			} else {
				isEditing = true;
				btn_delete_file.setText("取消");
				if (mViewPager.getCurrentItem() == 0) {
					downloadingFragment.showCheckBox();
				} else {
					downloadedFragment.showCheckBox();
				}
			}
		}
	}

	private void hideCheckBox(int tab) {
		if (tab == 0) {
			downloadingFragment.hideCheckBox();
		} else {
			downloadedFragment.hideCheckBox();
		}
	}

	/** Marks the tab selected; an edit under way on the page left is ended. */
	private void changeTab(int tab) {
		if (isEditing) {
			// changeTab runs after the pager has moved, so the page being left is the other one:
			// moving to tab 1 hides the boxes on tab 0, since 1 - 1 = 0.
			hideCheckBox(1 - tab);
			changeTextBtn();
		}
		btn_donwnloading.setSelected(tab == 0);
		btn_downloaded.setSelected(tab == 1);
		updateDeleteBtn();
	}

	private void updateDeleteBtn() {
		// hasRows starts all false, so the button stays disabled until the current page reports
		// rows.
		boolean enabled = hasRows[mViewPager.getCurrentItem()];
		btn_delete_file.setEnabled(enabled);
		// When the current page has no rows, editing is ended by resetting the flag and label
		// only; no check boxes are hidden here.
		if (!enabled && isEditing) {
			changeTextBtn();
		}
	}

	@Override
	public void showLeftHideBtn(boolean showLeft) {
		// Index 0 is the in-progress page and index 1 the finished page, matching fragmentList.
		hasRows[0] = showLeft;
		updateDeleteBtn();
	}

	@Override
	public void showRigthHideBtn(boolean showRigth) {
		hasRows[1] = showRigth;
		updateDeleteBtn();
	}

	@Override
	public void changeTextBtn() {
		isEditing = false;
		btn_delete_file.setText("编辑");
	}

	class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in onCreate, so the adapter never creates new fragments.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}
}
