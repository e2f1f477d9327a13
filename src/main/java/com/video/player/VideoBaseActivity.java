/*
 * Base activity whose onCreate runs the subclass's initView, initListener, then initData, in that
 * order. The activity is its own click listener and forwards every click to processClick.
 */
package com.video.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class VideoBaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(savedInstanceState);
		initListener();
		initData(savedInstanceState);
	}

	// 初始化View
	protected abstract void initView(Bundle savedInstanceState);

	// 为控件添加事件监听
	protected abstract void initListener();

	// 加载数据
	protected abstract void initData(Bundle savedInstanceState);

	// 处理点击事件
	protected abstract void processClick(View v);

	@Override
	public void onClick(View v) {
		processClick(v);
	}
}
