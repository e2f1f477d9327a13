/*
 * Sets up the application process. On creation it configures the shared image loader and
 * ActiveAndroid, registers a foreground/background listener that shows a toast when the app goes
 * to the background, and relaxes the StrictMode VM policy on API 24 and up. A background thread
 * then runs device and signature checks and ends the process with System.exit when they fail,
 * unless AppConst.isTestApp is set. getDeviceUuidFactory builds one DeviceUuidFactory on first use
 * and hands the same instance to every later caller.
 */
package com.galsara.el.download;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.galsara.el.AppConst;
import com.galsara.el.util.DeviceUuidFactory;
import com.galsara.el.util.LogTracker;
import com.galsara.el.util.security.AppFrontBackHelper;
import com.galsara.el.util.security.AppSignCheck;
import com.galsara.el.util.security.SystemUtil;
import com.mob.MobApplication;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;

public class BankApplication extends MobApplication {
	private DeviceUuidFactory deviceUuidFactory;

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(this);
		ActiveAndroid.initialize(this);
		CheckAppFrontBack(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			 // An empty VmPolicy detects nothing, so from here on the VM checks are off, including
			 // the file URI exposure check Android enforces from API 24.
			 StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			}
		// The checks run off the main thread so onCreate returns at once, which means the app may
		// already show UI before System.exit ends it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 重要安全机制：签名校验、root检测、模拟器检测
				AppSignCheck signCheck = new AppSignCheck(
						getApplicationContext());
				if(!AppConst.isTestApp){
					// Exits when checkRootedAndEmulator returns true; the signature check runs
					// only when that one passes.
					if (SystemUtil.checkRootedAndEmulator(getApplicationContext())) {
						System.exit(0);
					} else {
						if (!signCheck.check()) {
							System.exit(0);
						}
					}					
				}
			}
		}).start();
	}

	@Override
	public void onTerminate() {

		super.onTerminate();
		ActiveAndroid.dispose();
	}

	/**
	 * 获取设备ID
	 * 
	 * @return
	 */
	public DeviceUuidFactory getDeviceUuidFactory() {
		// Created on first call and kept in the field, so later calls return the same instance.
		if (deviceUuidFactory == null) {
			deviceUuidFactory = new DeviceUuidFactory(this);
		}
		return deviceUuidFactory;
	}

	public static void initImageLoader(Context context) {
		// Images are cached in a cache folder at the root of external storage, not in the app's
		// private directory.
		File cacheDir = new File(Environment.getExternalStorageDirectory()
				+ "/cache");
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).writeDebugLogs() // Not necessary in common
		.threadPoolSize(4).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheSize(50 * 1024 * 1024).discCache(new UnlimitedDiskCache(cacheDir)) // 自定义缓存路径
				.writeDebugLogs().build();

		
		ImageLoader.getInstance().init(config);
		L.writeLogs(false);
	}

	/**
	 * 监听程序前后台状态
	 * 
	 * @param context
	 */
	private void CheckAppFrontBack(Application context) {
		AppFrontBackHelper helper = new AppFrontBackHelper();
		helper.register(context, new AppFrontBackHelper.OnAppStatusListener() {
			@Override
			public void onFront() {
			}

			@Override
			public void onBack() {
				LogTracker.traceE("onBack::");
				if (!AppConst.isAppExitOff) {
					new Thread() {
						@Override
						public void run() {
							// A Handler bound to the main looper runs handleMessage on the main
							// thread, which Toast requires; the extra thread only sends the
							// message.
							Handler mHandler = new Handler(Looper.getMainLooper()) {
								@Override
								public void handleMessage(Message msg) {
									Toast.makeText(getApplicationContext(), "易学堂进入后台运行", Toast.LENGTH_SHORT).show();
								}
							};
							mHandler.obtainMessage().sendToTarget();
						}
					}.start();
				}
			}
		});
	}

}
