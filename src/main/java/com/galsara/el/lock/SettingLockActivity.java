/*
 * Lets the user set a gesture unlock pattern in two rounds: the first draw is stored as the answer
 * on the GestureLockViewGroup, and the second draw must match it before anything is saved. Launch
 * data arrives in the "LockBundle" extra, and isCanBack picks between two modes. The back-able
 * mode shows the saved lock row's name and image. The forced mode hides the back button, checks
 * the network after a second and listens for a close broadcast. On a match the pattern is
 * AES-encrypted into the "SP_ENC" preferences and a LockDB row, then either a callback broadcast
 * is sent or the page finishes; prompt text and delayed resets all go through mHandler.
 */
package com.galsara.el.lock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.galsara.el.AppConst;
import com.galsara.el.ExitAppActivity;
import com.galsara.download.ImageLoadOptions;
import com.galsara.el.util.AESUtils;
import com.galsara.el.util.SharePreUtils;
import com.eldevan.elearning.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import imagepicker.util.DialogUtils;
import imagepicker.util.NetUtil;
import imagepicker.view.BaseDialogCumstorTip;
import imagepicker.view.CustomerDialog;

import java.util.List;

/**
 * 设置Lock
 * 
 */
public class SettingLockActivity extends Activity {

	// 显示欢迎语
	private TextView msgDes;
	// 内容view
	private GestureLockViewGroup mGestureLockViewGroup;
	// 第一次设置包含
	private boolean hasFirstPattern;

	/**
	 * Message codes for mHandler: show the text carried in msg.obj, clear the drawn gesture, or
	 * run the network check.
	 */
	private static final int SHOW_MSG_DES = 0;
	private static final int RESSETTING_LOCK = 1;
	private static final int CHECK_NETTYPE = 2;

	private static final String NORMAL_TXT = "绘制解锁图案";
	private static final String ERROR_SHORT_TXT = "密码太短,请连接至少3个点";
	private static final String ERROR_MISMATCHING_TXT = "与上一次绘制不一致,请重新输入";

	private static final String INPUT_AGAIN = "再次输入";
	private static final String MSG_NOT_NET = "网络不给力.继续登录进入离线模式！";
	private static final String MSG_234G_NET = "您正在使用移动网络,继续登录将产生费用!";

	private TextView title;
	private ImageView btn_setting_back;
	private ImageView headImag;
	private TextView userName;

	/**
	 * False means forced setup: there is no back button, the back key asks whether to quit the
	 * app, and success is reported by broadcast instead of by finishing.
	 */
	private boolean isCanBack;// 是否直接返回当前页面

	/**
	 * 跳转参数
	 */
	private String successFun;// 功能方法
	private String failFun;// 失败回调
	private String userNameText;// 用户名
	private String userIcon;// 头像icon
	private String titleText;// 标题
	/**
	 * Registered only in forced mode, so it stays null otherwise; onDestroy relies on that null to
	 * skip unregistering.
	 */
	private CloseSettingLockBCR closeSettingLockBCR; // 广播接收者
	/**
	 * Sent after a successful save in forced mode, carrying the successFun name in a LockData
	 * bundle.
	 */
	private static final String BROADCAST_CALLBACKE_LOCK = "com.eldevan.elearning.callbacklock";
	/**
	 * Action that makes CloseSettingLockBCR close the waiting dialog and this page.
	 */
	private static final String BROADCAST_CLOSELOCK = "com.eldevan.elearning.closelock";
	private IntentFilter intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window content out of screenshots and non-secure displays, so a
		// drawn pattern cannot be captured that way.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// initView must run first because initData hides, pads and fills the views it looks up.
		initView(savedInstanceState);
		initData(savedInstanceState);
	}

	/**
	 * 判断网络类型
	 */
	private void checkNetType() {
		// Any value other than -1, 2, 3 or 4 shows no dialog at all.
		int netType = NetUtil.GetNetType(this);
		if (netType == -1) {// 无网络
			showNetMessage(MSG_NOT_NET, R.drawable.net_no);
		} else if (netType == 2 || netType == 3 || netType == 4) {// GPRS or
																	// 2G 3G 4G
			showNetMessage(MSG_234G_NET, R.drawable.net_234g);
		}
	}

	/**
	 * 显示网络提示信息
	 * 
	 * @param msg 提示信息
	 */
	private void showNetMessage(String msg, int drawable) {
		// The single button only dismisses the dialog; the page itself is left as it was.
		BaseDialogCumstorTip.getDefault().showOneTMsgBtnNet(
				new BaseDialogCumstorTip.DialogButtonOnclickLinster() {
					@Override
					public void onButtonClick(CustomerDialog dialog) {
						// 关闭对话框
						dialog.dismiss();
					}
				}, SettingLockActivity.this, msg, "我知道了", drawable);
	}

	/**
	 * 注册broadcastreceive广播动作
	 */
	private void registerBReceiver() {
		// 注册广播
		intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_CLOSELOCK);
		closeSettingLockBCR = new CloseSettingLockBCR();
		// Only broadcasts from senders holding this permission are delivered, and the null
		// scheduler makes onReceive run on the main thread.
		registerReceiver(closeSettingLockBCR, intentFilter,
				"com.galsara.el.imitatehandler.permission", null);
	}

	/**
	 * 处理数据
	 * 
	 * @param savedInstanceState
	 */
	private void initData(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getBundleExtra("LockBundle");
		userNameText = bundle.getString("userName");
		userIcon = bundle.getString("userIcon");
		titleText = bundle.getString("title");
		successFun = bundle.getString("successFun");
		failFun = bundle.getString("failFun");
		isCanBack = bundle.getBoolean("isCanBack");
		if (isCanBack == false) {// 如果直接保存,没有返回按钮
			btn_setting_back.setVisibility(View.GONE);
			title.setPadding(0, 0, 0, 0);
			registerBReceiver();
			// The check runs one second later through mHandler, so any network dialog appears
			// after the page is already showing.
			mHandler.sendEmptyMessageDelayed(CHECK_NETTYPE, 1000);
			userName.setText(TextUtils.isEmpty(userNameText) ? "" : userNameText);
			ImageLoader.getInstance().displayImage(userIcon, headImag,
					ImageLoadOptions.getCircleImageOptions());
		} else {
			// This branch expects a saved lock row and shows its name and image. A row without a
			// name shows "".
			LockDB lockDB = new Select().from(LockDB.class)
					.where("keyname = ?", "lock").executeSingle();
			// 有锁屏
			userName.setText(TextUtils.isEmpty(lockDB.getUserName()) ? "" : lockDB
					.getUserName());
			ImageLoader.getInstance().displayImage(lockDB.getUserImageUrl(),
					headImag, ImageLoadOptions.getCircleImageOptions());
		}
		// A missing or empty title is shown as "".
		title.setText(TextUtils.isEmpty(titleText) ? "" : titleText);
		// Listeners are attached only after the fields above are set, since the success path reads
		// userIcon, userNameText, successFun and isCanBack.
		initLinster();
	}

	/**
	 * 响应事件监听器
	 */
	private void initLinster() {
		mGestureLockViewGroup
				.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
					@Override
					public void onUnmatchedExceedBoundary() {
						// The view is handed 5 back through setUnMatchExceedBoundary each time it
						// reports this event.
						mGestureLockViewGroup.setUnMatchExceedBoundary(5);
					}

					@Override
					public void onBlockSelected(int cId) {
						// 空函数体
					}

					@SuppressLint("CommitPrefEdits")
					@Override
					public void onGestureEvent(boolean matched,
							List<Integer> mChoose, int remainingTries) {
						// A pattern shorter than 3 points is rejected before either round is
						// handled, so hasFirstPattern is unchanged and the user repeats the same
						// round.
						if (mChoose.size() < 3) {
							Message message = mHandler.obtainMessage();
							message.what = SHOW_MSG_DES;
							message.obj = ERROR_SHORT_TXT;
							mHandler.sendMessage(message);
							mGestureLockViewGroup.reset();
							return;
						}
						// hasFirstPattern true means the first pattern is already stored through
						// setAnswer, so this draw is the confirmation round and matched decides
						// whether the lock is saved.
						if (hasFirstPattern) {
							// 如果是第二次设置，判断两次密码是否一致
							if (matched) {
								// 清除数据库
								LockDB lockDB = new Select()
										.from(LockDB.class)
										.where("keyname = ?", "lock")
										.executeSingle();
								// Only one row keyed "lock" is kept: any old one is deleted before
								// the new one is saved below.
								if (lockDB != null) {
									// 删除记录
									lockDB.delete();
								}
								// 保存内容
								SharedPreferences sp = getSharedPreferences(
										"SP_ENC",
										MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								String lockString = null;
								// If encryption throws, nothing is put under "lock" in this
								// editor, but the commit and the database save (with no key)
								// below still run.
								try {
									lockString = AESUtils.encryptAES(
											LockUtils.listToString(mChoose),
											"AES_KEY_16_BYTES");
									editor.putString("lock",
											lockString);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// clearOldSp runs before this editor commits, so the new "lock"
								// value is written after whatever it clears.
								SharePreUtils
										.clearOldSp(SettingLockActivity.this);
								editor.commit();
								// 保存数据库
								new LockDB(lockString,
										"lock", userIcon,
										userNameText).save();
								// 必要的重置
								mGestureLockViewGroup.reset();
								// In forced mode the page stays open under a waiting dialog until
								// the close broadcast arrives; otherwise it just finishes with no
								// transition.
								if (!isCanBack) {
									// 回调
									callBackLock(successFun);
									// 显示加载视图
									DialogUtils.showDialog(
											SettingLockActivity.this, "请稍候");
								} else {
									finish();
									overridePendingTransition(0, 0);
								}
								return;
							}
							// 重置手势
							mHandler.sendEmptyMessageDelayed(RESSETTING_LOCK,
									300);
							// Flipping back to false makes the next draw a new first pattern, so a
							// mismatch restarts setup from round one instead of asking for the
							// confirmation again.
							hasFirstPattern = !hasFirstPattern;
							Message message = mHandler.obtainMessage();
							message.what = SHOW_MSG_DES;
							message.obj = ERROR_MISMATCHING_TXT;
							mHandler.sendMessage(message);
						} else {// 第一次设置
							// The gesture is cleared right away below and again 300 ms later
							// through RESSETTING_LOCK.
							mHandler.sendEmptyMessageDelayed(RESSETTING_LOCK,
									300);
							Integer[] integers = mChoose
									.toArray(new Integer[mChoose.size()]);
							// The first pattern is handed to the view as its answer; the
							// confirmation branch above reads only matched and keeps no copy of
							// its own.
							mGestureLockViewGroup.setAnswer(mChoose
									.toArray(new Integer[mChoose.size()]));
							hasFirstPattern = !hasFirstPattern;
							mGestureLockViewGroup.reset();
							Message message = mHandler.obtainMessage();
							message.what = SHOW_MSG_DES;
							message.obj = INPUT_AGAIN;
							mHandler.sendMessage(message);
						}
					}
				});
		// 返回键
		btn_setting_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 必要的重置
				mGestureLockViewGroup.reset();
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * 回调函数方法
	 * 
	 * @param functionName
	 */
	private void callBackLock(String functionName) {
		// setPackage limits delivery to this app, and the permission argument limits it further to
		// receivers that hold that permission.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CALLBACKE_LOCK);
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		bundle.putString("functionName", functionName);
		intent.putExtra("LockData", bundle);
		sendBroadcast(intent, "com.galsara.el.imitatehandler.permission");
	}

	/**
	 * 设置回调
	 * 
	 * @param functionName
	 */
	private void activityResultMethod(String functionName) {
		// Returns the function name to a caller that used startActivityForResult, in the same
		// LockData bundle shape as the broadcast, then closes without animation.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("functionName", functionName);
		intent.putExtra("LockData", bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * 初始化资源标识
	 * 
	 * @param savedInstanceState
	 */
	private void initView(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 必须在setContentView前
		setContentView(R.layout.activity_setting_lock);
		mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
		btn_setting_back = (ImageView) findViewById(R.id.btn_setting_back);
		title = (TextView) findViewById(R.id.bar_titile);
		headImag = (ImageView) findViewById(R.id.headImag);
		userName = (TextView) findViewById(R.id.userName);
		msgDes = (TextView) findViewById(R.id.msgDes);
		// The prompt starts as the normal drawing hint, and mHandler replaces it after each draw.
		msgDes.setText(NORMAL_TXT);
	}

	// 信息处理的Handler
	private Handler mHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds the activity, so
		// prompt updates, resets and the delayed network check all run on the main thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示描述
			case SHOW_MSG_DES:
				// The null check keeps a queued message from failing if it is handled before
				// initView assigns the prompt view.
				if (msgDes != null) {
					msgDes.setText((String) msg.obj);
				}
				break;
			// 重置手势解锁
			case RESSETTING_LOCK:
				mGestureLockViewGroup.reset();
				break;
			// 检查网络状态
			case CHECK_NETTYPE:
				checkNetType();
				break;
			}
		};
	};

	/**
	 * 取消广播接收者
	 */
	@Override
	protected void onDestroy() {
		// 解除广播接收者
		if (closeSettingLockBCR != null)
			unregisterReceiver(closeSettingLockBCR);
		// The receiver is removed before super.onDestroy, so a late close broadcast cannot reach a
		// destroyed page.
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without a back button the exit prompt is shown and the key is consumed, so the page stays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isCanBack) {
				return super.onKeyDown(keyCode, event);
			} else {
				showEixtTip();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出APP按钮
	 */
	private void showEixtTip() {
		BaseDialogCumstorTip.getDefault().showMsg(
				new BaseDialogCumstorTip.DialogOnClickLinster() {
					@Override
					public void onRightClick(CustomerDialog dialog) {
						if (dialog != null)
							dialog.dismiss();
					}

					@Override
					public void onLeftClick(CustomerDialog dialog) {
						if (dialog != null)
							dialog.dismiss();
						// Only the left button leads to exit; the flag is set before
						// ExitAppActivity starts with isExistApp true.
						AppConst.isAppExitOff = true;
						Intent intent = new Intent(SettingLockActivity.this,
								ExitAppActivity.class);
						intent.putExtra("isExistApp", true);// 退出APP
						startActivity(intent);
					}
				}, this, "是否退出易学堂?", "退出", "取消");
	}

	/**
	 * 收到关闭广播时关闭当前页面
	 * 
	 */
	class CloseSettingLockBCR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 关闭提示
			DialogUtils.closeDialog();
			// The waiting dialog shown after the success callback is closed first, then the page
			// finishes with the alpha and bottom_out animations.
			finish();
			overridePendingTransition(R.anim.alpha, com.imagepicker.R.anim.bottom_out);
		}
	}
}
