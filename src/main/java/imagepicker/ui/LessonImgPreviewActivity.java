/*
 * Full-screen pager that previews a list of images passed in the intent. onCreate sets the layout,
 * initView wires the views and listeners, and initData loads the list and attaches the adapter.
 * initView must come first because initData uses the pager and counter it finds. A top bar shows a
 * 1-based "current/total" counter, and a single tap on a photo toggles that bar together with
 * fullscreen mode.
 */
package imagepicker.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imagepicker.R;

import imagepicker.ImagePicker;
import imagepicker.adapter.ImagePageAdapter;
import imagepicker.bean.ImageItem;
import imagepicker.loader.GlideImageLoader;
import imagepicker.util.Utils;
import imagepicker.view.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 图片预览
 * 
 */
public class LessonImgPreviewActivity extends BaseActivity {
	private ImagePicker imagePicker;
	private View lesson_bar;
	private View lesson_content;
	private View btn_lesson_back;
	private ViewPagerFixed mViewPager;
	private ImagePageAdapter mAdapter;
	private ArrayList<ImageItem> mImageItems; // 要预览的图片列表
	private int mCurrentPosition = 0;
	private TextView tv_number;
	private int size = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_preview);
		initView();
		initData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mViewPager = (ViewPagerFixed) findViewById(R.id.viewpager_lesson);
		lesson_bar = findViewById(R.id.lesson_bar);
		btn_lesson_back = findViewById(R.id.btn_lesson_back);
		lesson_content = findViewById(R.id.lesson_content);
		tv_number = (TextView) findViewById(R.id.tv_number);
		// From KitKat on, the bar's top margin is set to the status bar height so the bar is
		// pushed below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout.LayoutParams pramas = (RelativeLayout.LayoutParams) lesson_bar.getLayoutParams();
			pramas.topMargin = Utils.getStatusHeight(this);
			lesson_bar.setLayoutParams(pramas);
		}
		btn_lesson_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 滚动切换监听器
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// Positions are 0-based and the counter is 1-based, so selecting position 2 of 5
			// images shows "3/5".
			@Override
			public void onPageSelected(int position) { // 页面选择响应函数
				// 图片数量
				tv_number.setText(String.valueOf(position + 1) + "/" + size);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The list must be passed as the "extra_image_items" extra; if it is missing, the size()
		// call on the next line throws NullPointerException.
		mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items");
		size = mImageItems.size();
		imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader());
		mAdapter = new ImagePageAdapter(this, mImageItems);
		mAdapter.setPhotoViewClickListener(new ImagePageAdapter.PhotoViewClickListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				onImageSingleTap();
			}
		});
		mViewPager.setAdapter(mAdapter);
		// mCurrentPosition is still 0 here, so the preview always opens on the first image.
		mViewPager.setCurrentItem(mCurrentPosition, false); // 不带动画切换.
		// The counter is set directly for the first page, for example "1/5", without relying on
		// the page listener.
		tv_number.setText(String.valueOf(mCurrentPosition + 1) + "/" + size);
	}

	/** 单击时，切换顶部栏的显示和隐藏 */
	public void onImageSingleTap() {
		// Hiding slides the bar out, makes the status tint transparent and requests fullscreen;
		// showing reverses each step. setSystemUiVisibility replaces the whole flag set, so
		// switching to LAYOUT_FULLSCREEN clears FULLSCREEN and brings the status bar back.
		if (lesson_bar.getVisibility() == View.VISIBLE) {
			lesson_bar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_out));
			lesson_bar.setVisibility(View.GONE);
			tintManager.setStatusBarTintResource(R.color.transparent);// 通知栏所需颜色
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				lesson_content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		} else {
			lesson_bar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_in));
			lesson_bar.setVisibility(View.VISIBLE);
			tintManager.setStatusBarTintResource(R.color.status_bar);// 通知栏所需颜色
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				lesson_content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
		}
	}
}
