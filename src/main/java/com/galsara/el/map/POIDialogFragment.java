/*
 * Shows a bottom-anchored dialog that lists AMap keyword search results for the "destination"
 * fragment argument. onCreateDialog builds the views, wires the listeners and starts an
 * asynchronous search. onPoiSearched then refills the shared poiItems list, refreshes the adapter
 * and reports the first title through the listener. Tapping a row hides this dialog and opens a
 * chooser that launches Gaode or Baidu navigation to that point. setViewShow switches the dialog
 * between three states: loading, result list, and an empty view that retries the search when
 * tapped.
 */
package com.galsara.el.map;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.galsara.el.util.ToastUtils;
import com.galsara.el.download.RecyleViewItemDecoration;
import com.eldevan.elearning.R;

import imagepicker.view.CustomerDialog;

import java.util.ArrayList;

/**
 * 地图位置检索显示类
 */
public class POIDialogFragment extends DialogFragment implements PoiSearch.OnPoiSearchListener{
	//视图的基本元素
	private Activity mActivity;
	/**
	 * Created in initView and returned from onCreateDialog. Other methods hide, show or dismiss
	 * this same instance.
	 */
	private Dialog dialog;
	private RecyclerView mPOIListView;//数据列表
	private MapPOIAdapter mMapPOIAdapter;//数据适配器
	private RelativeLayout layout_poi;//地图的点址检索Layout
	private ProgressBar poiBar;//加载图标
	private LinearLayout layout_empty;//站位视图
	/**
	 * Receives a POI title both when results arrive (the first title) and when the user taps a
	 * row.
	 */
	public static interface POIDataChangerLisnter {
		void getItemPOI(String title);
	}
	//Private Parames
	private POIDataChangerLisnter mPOIDataChangerLisnter;//地图Title刷新回调
	private String destination;
	private int currentPage;

	//查询数据
	private ArrayList<PoiItem> poiItems;//数据源

	private final int UPDATA_PROGRESS = 0;
	private final int UPATE_DOWNLOAD_STATE = 1;
	private final int CANCAL_DOWNLOAD = 2;
	private final int THREAD_CHECK_DOWNING = 3;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					return;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateDialog, so mActivity is set before initView builds the
		// dialog with it.
		mActivity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Order matters. initView creates the dialog and adapter that initLinster dereferences,
		// and the search starts last so its callback finds the views ready.
		initView();//View Init
		initLinster();//View Control
		initData();//查询数据
		
		return dialog;
	}

	private void initLinster() {
		dialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		mMapPOIAdapter.setOnItemClickListener(new MapPOIAdapter.OnItemClickListener() {
			@Override
			public void onClickItem(View view, int position, PoiItem item) {
				// The chooser opens before the listener is told the tapped title, and each tap
				// triggers both.
				showChooseMapWay(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), item.getTitle());
				if(mPOIDataChangerLisnter!=null){
					mPOIDataChangerLisnter.getItemPOI(item.getTitle());
				}
			}
		});
	}

	private void initData() {
		// Requires an arguments bundle. Without one, getArguments() returns null and this line
		// throws NullPointerException.
		destination = getArguments().getString("destination");
		seachTarget(destination,currentPage);
	}

	private void initView() {
		dialog = new Dialog(mActivity, R.style.DownloadDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_poi_dialog);
		dialog.setCanceledOnTouchOutside(true);
		Window win = dialog.getWindow();

		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Half the display height in pixels; on a 1920-pixel-tall display the dialog is 960 pixels
		// high.
		lp.height = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2;
		lp.dimAmount = 0.3f;
		win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		win.setAttributes(lp);

		mPOIListView = (RecyclerView) dialog.findViewById(R.id.popup_recycle_poi);
		layout_poi = (RelativeLayout) dialog.findViewById(R.id.layout_poi);
		LinearLayoutManager linearnLayoutManager = new LinearLayoutManager(mActivity);
		linearnLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mPOIListView.setLayoutManager(linearnLayoutManager);
		mPOIListView.setHasFixedSize(true);
		mPOIListView.addItemDecoration(new RecyleViewItemDecoration(mActivity, com.imagepicker.R.drawable.shape_recycle_item_decoration));

		poiBar = (ProgressBar) dialog.findViewById(R.id.poi_progress_bar);
		layout_empty = (LinearLayout) dialog.findViewById(R.id.layout_empty);
		layout_empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry: the flags hide the empty view and the list and show only the progress
				// bar, then the same destination is searched again.
				setViewShow(true,false,true);
				seachTarget(destination,currentPage);
			}
		});

		setViewShow(true,false,true);

		// onPoiSearched refills this list and then calls notifyDataSetChanged on the adapter built
		// from it.
		poiItems = new ArrayList<PoiItem>();
		mMapPOIAdapter = new MapPOIAdapter(mActivity, poiItems);
		mPOIListView.setAdapter(mMapPOIAdapter);
	}

	/**
	 * Each true flag hides its view. For example, (false, true, true) leaves only the empty view
	 * visible. The null checks allow calls before initView binds the views.
	 */
	private void setViewShow(boolean isHideEmpty, boolean isHideLoad, boolean isHiedRecycle){
		if(layout_empty!=null){
			layout_empty.setVisibility((isHideEmpty?View.GONE:View.VISIBLE));
		}
		if(poiBar!=null){
			poiBar.setVisibility((isHideLoad?View.GONE:View.VISIBLE));
		}
		if(mPOIListView !=null){
			mPOIListView.setVisibility((isHiedRecycle?View.GONE:View.VISIBLE));
		}
	}

	public void setPOIDataChangeLister(POIDataChangerLisnter lisnter){
		this.mPOIDataChangerLisnter = lisnter;
	}


	/**
	 * poi搜索
	 * @param target
	 */
	private void seachTarget(String target,int currentPage){
		//按关键字检索，POI类型与城市代码传空字符串
		PoiSearch.Query query = new PoiSearch.Query(target, "","");

		// A new PoiSearch is created for each call, and its result arrives asynchronously in
		// onPoiSearched on this fragment.
		PoiSearch mSearch = new PoiSearch(mActivity, query);
		mSearch.setOnPoiSearchListener(this);
		mSearch.searchPOIAsyn();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPoiItemSearched(PoiItem poiItem, int errorCode) {

	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		// Any code other than 1000, or a null result, switches to the empty view so a tap can
		// retry. This runs before the showing check.
		if(rCode != 1000 || poiResult==null){
			setViewShow(false,true,true);
			return;
		}
		// hide() makes isShowing false, so results arriving while the chooser is open, or after
		// dismissal, are dropped.
		if(dialog==null || !dialog.isShowing())
			return;
		
		
		// Cleared only after both checks pass, so an early return leaves the previous items in
		// place.
		poiItems.clear();//数据源改变
		ArrayList<PoiItem> items = poiResult.getPois();
		if(items.size()>0){
			setViewShow(true,true,false);
			poiItems.addAll(items);
			mMapPOIAdapter.notifyDataSetChanged();

			if(mPOIDataChangerLisnter!=null){
				// The first result's title is reported without any tap.
				mPOIDataChangerLisnter.getItemPOI(poiItems.get(0).getTitle());
			}
		}else{
			setViewShow(false,true,true);
		}
		
	}
	/**
	 * Hides the POI dialog rather than dismissing it while the chooser is open. Choosing either
	 * map dismisses both; cancelling the chooser shows the POI dialog again.
	 */
	public void showChooseMapWay(final double targetLat, final double targetLon, final String targetFristAddress) {
		if (dialog != null) {
			dialog.hide();
		}
		final CustomerDialog btnDialog = new CustomerDialog(mActivity, 220, 150, R.layout.map_dialog, R.style.Theme_dialog);
		btnDialog.setCanceledOnTouchOutside(true);
		btnDialog.setCancelable(true);
		btnDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// Only a real cancel, from back or an outside touch, re-shows the POI dialog. The
				// dismiss() calls in the click handlers do not fire this listener.
				dialog.show();
			}
		});
		btnDialog.show();
		TextView tv_info_gaode = (TextView) btnDialog.findViewById(R.id.tv_info_gaode);
		TextView tv_info_baidu = (TextView) btnDialog.findViewById(R.id.tv_info_baidu);

		LinearLayout layout_gaode = (LinearLayout) btnDialog.findViewById(R.id.layout_gaode);
		LinearLayout layout_baidu = (LinearLayout) btnDialog.findViewById(R.id.layout_baidu);

		// Installed state sets the labels here. It is checked again on click, so the launch uses
		// the state at tap time.
		setTextState(isInstallByread("com.autonavi.minimap"), tv_info_gaode);
		setTextState(isInstallByread("com.baidu.BaiduMap"), tv_info_baidu);

		layout_gaode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnDialog.dismiss();
				if (isInstallByread("com.autonavi.minimap")) {
					openGaoDeMap(targetLat, targetLon, targetFristAddress);
				}else{
					ToastUtils.showTextToast(mActivity,"请先安装高德地图");
				}
				// Dismissed whether or not the map app was launched, which ends the POI dialog
				// after any choice.
				dialog.dismiss();
			}
		});

		layout_baidu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnDialog.dismiss();
				if (isInstallByread("com.baidu.BaiduMap")) {
					openBaiduMap(targetLat, targetLon, targetFristAddress);
				}else{
					ToastUtils.showTextToast(mActivity,"请先安装百度地图");
				}
				dialog.dismiss();
			}
		});
	}

	private void setTextState(boolean installByread, TextView tv_info) {
		// A missing app's label is disabled and reads "未安装".
		tv_info.setEnabled(installByread);
		tv_info.setText(installByread ? "已安装" : "未安装");
	}

	/**
	 * Treats an app as installed when the package manager knows its package.
	 */
	private boolean isInstallByread(String packageName) {
		try {
			// Flags 0 only asks whether the package exists. NameNotFoundException is the sole
			// not-installed signal.
			mActivity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	//跳转到高德地图
	private void openGaoDeMap(double lat, double lon, String describle) {
		try {
			// The POI name is Uri-encoded so spaces or '&' cannot break the query. Coordinates are
			// appended as plain double text. Parse errors and launch failures are caught and only
			// printed.
			Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=sen.com.testmap&" + "poiname=" + Uri.encode(describle) + "&lat=" + lat + "&lon=" + lon + "&dev=0");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//跳转到百度地图
	private void openBaiduMap(double targetLat, double targetLon, String describle) {
		try {
			// gaoDeToBaidu is called twice with (lon, lat). Element 1 goes before the comma and
			// element 0 after it. The intent URI names the Baidu package and the bdapp scheme.
			Intent intent = Intent.getIntent("intent://map/navi?location="
					+ AMapUtil.gaoDeToBaidu(targetLon, targetLat)[1]
					+ "," + AMapUtil.gaoDeToBaidu(targetLon, targetLat)[0]
					+ "&type=BLK&src=sen.com.testmap#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
