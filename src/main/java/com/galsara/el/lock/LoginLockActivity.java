/*
 * Shows a gesture-pattern lock screen for a user and reports the result by broadcast. onCreate
 * builds the views, reads the user name, icon and two callback names from the launching intent's
 * LockBundle, then loads the stored pattern from encrypted SharedPreferences into the
 * GestureLockViewGroup. A match broadcasts the success name, while running out of tries or tapping
 * reset wipes the stored pattern and broadcasts the fail name. The screen then waits behind a
 * progress dialog until a close broadcast finishes it, and a Handler drives text updates, pattern
 * resets and a delayed network check.
 */
package com.galsara.el.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.galsara.el.AppConst;
import com.galsara.el.ExitAppActivity;
import com.galsara.download.ImageLoadOptions;
import com.galsara.el.util.AESUtils;
import com.eldevan.elearning.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import imagepicker.util.DialogUtils;
import imagepicker.util.NetUtil;
import imagepicker.view.BaseDialogCumstorTip;
import imagepicker.view.CustomerDialog;

import java.util.List;

public class LoginLockActivity extends Activity {

	private static final String ERROR_MISMATCHING_TXT = "密码错误,您还可以尝试";
	private static final String NORMAL_TXT = "绘制解锁图案";
	private static final String MSG_234G_NET = "您正在使用移动网络,继续登录将产生费用!";
	private static final String MSG_NOT_NET = "网络不给力.继续登录进入离线模式！";
	private CloseSettingLockBCR closeSettingLockBCR;
	private IntentFilter intentFilter;
	private static final String BROADCAST_CALLBACKE_LOCK = "com.eldevan.elearning.callbacklock";
	private static final String BROADCAST_CLOSELOCK = "com.eldevan.elearning.closelock";
	private TextView msgDes;
	private ImageView headImag;
	private String userNameText;
	private TextView userName;
	private Integer[] mLockKeysList;
	private String userIcon;
	private String titleText;
	private static final int RESSETTING_LOCK = 1;
	private static final int SHOW_MSG_DES = 0;
	protected static final int CHECK_NETTYPE = 2;
	private String successFun;
	private String failFun;
	private View reset_lockkey;

	/**
	 * Created during field initialisation on the thread running the activity, so the gesture
	 * callback posts UI work through it: SHOW_MSG_DES writes msg.obj into msgDes, RESSETTING_LOCK
	 * clears the drawn pattern, and CHECK_NETTYPE runs checkNetType.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_MSG_DES:
				if (msgDes != null) {
					msgDes.setText((String) msg.obj);
				}
				break;
			case RESSETTING_LOCK:
				mGestureLockViewGroup.reset();
				break;
			case CHECK_NETTYPE:
				checkNetType();
				break;
			default:
				break;
			}
		};
	};

	private LocalBroadcastManager localBroadcastManager;

	private GestureLockViewGroup mGestureLockViewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the lock screen out of screenshots and non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// initView must run first because initData and initLinster use the views it looks up;
		// swapping them would dereference null fields.
		initView(savedInstanceState);
		initData(savedInstanceState);
		registerBReceiver();
		// The network check runs one second after creation, once the lock screen is showing.
		mHandler.sendEmptyMessageDelayed(CHECK_NETTYPE, 1000);
	}

	private void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// The launcher must supply a LockBundle extra holding userName, userIcon, title,
		// successFun and failFun; successFun and failFun are the names later broadcast back.
		Bundle bundle = intent.getBundleExtra("LockBundle");
		userNameText = bundle.getString("userName");
		userIcon = bundle.getString("userIcon");
		titleText = bundle.getString("title");
		successFun = bundle.getString("successFun");
		failFun = bundle.getString("failFun");
		// When a "lock" row exists, its stored image URL replaces the icon from the intent.
		LockDB db = new Select().from(LockDB.class).where("keyname = ?", "lock").executeSingle();
		if (db != null) {
			userIcon = db.getUserImageUrl();
		}
		// A null name is normalised to an empty string so setText shows nothing rather than
		// "null".
		if (userNameText == null || "".equals(userNameText)) {
			userNameText = "";
		}
		userName.setText(userNameText);
		ImageLoader.getInstance().displayImage(userIcon, headImag,
				ImageLoadOptions.getCircleImageOptions());
		initLinster();
	}

	private void initLinster() {
		LockDB db = new Select().from(LockDB.class).where("keyname = ?", "lock").executeSingle();
		// An empty stored value means no pattern was saved, and then neither the gesture listener
		// nor the reset button is wired up.
		String encryptedLock = getSharedPreferences("SP_ENC", Context.MODE_PRIVATE).getString("lock", "");
		if (!"".equals(encryptedLock)) {
			String lock = "";
			try {
				// If decryption throws, lock stays empty, so no answer is set, but the listener
				// below is still attached.
				lock = AESUtils.decryptAES(encryptedLock, "AES_KEY_16_BYTES");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(lock)) {
				// The stored pattern is a string of cell digits
				String[] temp = lock.split("");
				// Each piece of the split string is parsed as an Integer, building the cell
				// sequence the gesture view compares the drawn pattern against.
				mLockKeysList = new Integer[temp.length];
				for (int i = 0; i < mLockKeysList.length; i++) {
					mLockKeysList[i] = (Integer.parseInt(temp[i]));
				}
				mGestureLockViewGroup.setAnswer(mLockKeysList);
			}
			// The limit of 5 matches the toast text; the listener's third argument is then shown
			// as the tries left.
			mGestureLockViewGroup.setUnMatchExceedBoundary(5);
			mGestureLockViewGroup
					.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
						@Override
						public void onGestureEvent(boolean matched, List<Integer> mChoose,
								int cuntTimes) {
							// The exhausted case is tested before matched, so once no tries remain
							// the fail path runs whatever was drawn.
							if (cuntTimes <= 0) {
								Toast.makeText(LoginLockActivity.this, "超过5次错误了，使用密码登录",
										2000).show();
								// Wiping the stored pattern before broadcasting the fail name
								// means the next launch finds no pattern.
								deleteLock();
								callBackLock(failFun);
								DialogUtils.showDialog(LoginLockActivity.this, "请稍候");
							} else if (matched) {
								mGestureLockViewGroup.reset();
								callBackLock(successFun);
								DialogUtils.showDialog(LoginLockActivity.this, "请稍候");
							} else {
								// On a miss the pattern clears 300 ms later, and the hint becomes
								// the error prefix plus the count, e.g. 3 tries left gives the
								// prefix followed by "3次".
								mHandler.sendEmptyMessageDelayed(RESSETTING_LOCK, 300);
								Message message = mHandler.obtainMessage();
								message.what = SHOW_MSG_DES;
								message.obj = ERROR_MISMATCHING_TXT + cuntTimes + "次";
								mHandler.sendMessage(message);
							}
						}

						@Override
						public void onUnmatchedExceedBoundary() {
						}

						@Override
						public void onBlockSelected(int cId) {
						}
					});
			// Reset follows the same path as running out of tries: wipe the pattern, report
			// failure, wait for the close broadcast.
			reset_lockkey.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteLock();
					callBackLock(failFun);
					DialogUtils.showDialog(LoginLockActivity.this, "请稍候");
				}
			});
		}
	}

	private void checkNetType() {
		int netType = NetUtil.GetNetType(this);
		// A return of -1 shows the offline dialog, 2, 3 or 4 the mobile-data charge warning, and
		// any other value shows nothing.
		if (netType == -1) {
			showNetMessage(MSG_NOT_NET, R.drawable.net_no);
		} else if (netType == 2 || netType == 3 || netType == 4) {
			showNetMessage(MSG_234G_NET, R.drawable.net_234g);
		}
	}

	private void showNetMessage(String msg, int drawable) {
		BaseDialogCumstorTip dialogCumstorTip = BaseDialogCumstorTip.getDefault();
		dialogCumstorTip.showOneTMsgBtnNet(new BaseDialogCumstorTip.DialogButtonOnclickLinster() {

			@Override
			public void onButtonClick(CustomerDialog dialog) {
				dialog.dismiss();

			}
		}, this, msg, "我知道了", drawable);
	}

	private void deleteLock() {
		LockDB db = new Select().from(LockDB.class).where("keyname = ?", "lock").executeSingle();
		SharedPreferences sp = getSharedPreferences("SP_ENC", Context.MODE_PRIVATE);
		String lock = sp.getString("lock", "");
		SharedPreferences.Editor edit = sp.edit();
		// The preference is only rewritten when a pattern is stored; commit writes synchronously
		// before the row is deleted.
		if (!"".equals(lock)) {
			edit.putString("lock", "");
			edit.commit();
		}
		if (db != null) {
			db.delete();
		}
	}

	private void callBackLock(String functionName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CALLBACKE_LOCK);
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		bundle.putString("functionName", functionName);
		intent.putExtra("LockData", bundle);
		// The intent is limited to this package, and only receivers holding the named permission
		// get it; the bundle carries the callback name under "functionName".
		sendBroadcast(intent, "com.galsara.el.imitatehandler.permission");
	}

	private void activityResultMethod(String functionName) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("functionName", functionName);

		intent.putExtra("LockData", bundle);
		// 返回值
		setResult(RESULT_OK, intent);
		this.finish();

		// 关闭时不使用动画
		this.overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the exit prompt and is consumed, so the lock screen stays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showEixtTip();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showEixtTip() {
		BaseDialogCumstorTip dialogCumstorTip = BaseDialogCumstorTip.getDefault();
		BaseDialogCumstorTip.DialogOnClickLinster tipLinster = new BaseDialogCumstorTip.DialogOnClickLinster() {
			/*
			* 按钮点击事件
			*/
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
				// The exit flag is set before ExitAppActivity starts, with isExistApp true; the
				// right button only dismisses.
				AppConst.isAppExitOff = true;
				Intent intent = new Intent(LoginLockActivity.this, ExitAppActivity.class);
				intent.putExtra("isExistApp", true);
				startActivity(intent);
			}
		};
		dialogCumstorTip.showMsg(tipLinster, this, "是否退出易学堂?", "退出", "取消");
	}

	private void initView(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, which Android enforces by
		// throwing.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_lock);
		mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
		reset_lockkey = findViewById(R.id.reset_lockkey);
		headImag = (ImageView) findViewById(R.id.headImag);
		userName = (TextView) findViewById(R.id.userName);
		msgDes = (TextView) findViewById(R.id.msgDes);
		msgDes.setText(NORMAL_TXT);
	}

	private void registerBReceiver() {
		intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_CLOSELOCK);
		closeSettingLockBCR = new CloseSettingLockBCR();
		// Only senders holding the permission can deliver the close action, which ends the wait
		// after callBackLock.
		registerReceiver(closeSettingLockBCR, intentFilter,
				"com.galsara.el.imitatehandler.permission", null);
	}

	class CloseSettingLockBCR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the "please wait" dialog shown after the callback broadcast, then finishes
			// with custom enter and exit animations.
			DialogUtils.closeDialog();
			LoginLockActivity.this.finish();
			LoginLockActivity.this.overridePendingTransition(R.anim.alpha,
					com.imagepicker.R.anim.bottom_out);
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is null if onCreate stopped before registerBReceiver, so unregistering is
		// skipped then.
		if (closeSettingLockBCR != null) {
			unregisterReceiver(closeSettingLockBCR);
		}
		super.onDestroy();
	}
}
