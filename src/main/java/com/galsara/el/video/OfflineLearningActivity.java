/*
 * Untitled activity that hosts a ViewPager holding a single OfflineLearnFragment, which receives
 * the launching intent's "offlineData" Bundle as its arguments. Both the close view and the Back
 * key open the same confirmation dialog. The left choice sets AppConst.isAppExitOff and finishes
 * the activity, while the right choice only dismisses the dialog. The pager adapter reads
 * fragmentList, so onCreate fills that list before setting the adapter. After each pager update
 * the adapter records the shown page in currenttab.
 */
package com.galsara.el.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galsara.download.HideCheckBoxListener;
import com.galsara.el.AppConst;
import com.galsara.el.download.OfflineLearnFragment;
import com.eldevan.elearning.R;

import imagepicker.view.BaseDialogCumstorTip;
import imagepicker.view.CustomerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线播放
 */
@SuppressLint("NewApi")
public class OfflineLearningActivity extends FragmentActivity implements View.OnClickListener,
		HideCheckBoxListener {
	List<Fragment> fragmentList;
	ViewPager mViewPager;
	OfflineLearnFragment offlineLearnFragment;
	int screenWidth;

	/**
	 * The value -1 means no page has been recorded yet; finishUpdate replaces it with the pager's
	 * current item on the first update.
	 */
	int currenttab = -1;// 当前状态的
	private String functionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android throws if window
		// features are requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_offline_learning);
		// This is null when the intent carries no "offlineData" extra, and the fragment then gets
		// null arguments.
		Bundle bundle=getIntent().getBundleExtra("offlineData");
		findViewById(R.id.down_offline_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEixtTip();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.offline_viewpager);
		fragmentList = new ArrayList<Fragment>();
		offlineLearnFragment=new OfflineLearnFragment();
		offlineLearnFragment.setArguments(bundle);;
		fragmentList.add(offlineLearnFragment);
		
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(
				getSupportFragmentManager()));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			showEixtTip();

			// Returning true consumes the Back key so the default finish does not happen, and the
			// dialog becomes the only way out by that key.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showEixtTip(){
		BaseDialogCumstorTip.getDefault().showMsg(new BaseDialogCumstorTip.DialogOnClickLinster() {

			@Override
			public void onRightClick(CustomerDialog dialog) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onLeftClick(CustomerDialog dialog) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// The flag is set before finish() so it is already true while the activity closes.
				AppConst.isAppExitOff=true;
				OfflineLearningActivity.this.finish();
			}
		}, OfflineLearningActivity.this, "是否退出易学堂?", "退出", "取消");
	}
	@Override
	public void onClick(View v) {
	}

	/**
	 * The adapter is backed by the activity's fragmentList; with one fragment, getCount is 1 and
	 * only position 0 is ever requested.
	 */
	class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			if (mViewPager.getCurrentItem() != currenttab) {
				currenttab = mViewPager.getCurrentItem();
			}
		}
	}

	private void changeView(int desTab) {
		mViewPager.setCurrentItem(desTab, true);
	}

	@Override
	public void changeTextBtn() {

	}

	@Override
	public void showRigthHideBtn(boolean isShow) {

	}

	@Override
	public void showLeftHideBtn(boolean isShow) {

	}

}
