/*
 * Runs one face or ID-card capture for a Cordova caller and sends the outcome through
 * CDVSign.sendResule. onCreate reads the intent extras code, side, function and userid, starts the
 * shared static Facepp detector and FmpLivenessManager, then calls openPermissions.
 * openPermissions calls toNextActivity either directly or from onRequestPermissionsResult once the
 * user grants permissions. toNextActivity opens IDCardScanActivity, LivenessActivity or
 * ActiveLivenessActivity for a result. onActivityResult then encodes the images, extracts face
 * features, checks liveness and, on the liveness page, compares against a stored photo before
 * reporting and finishing.
 */
package com.galsara.el.face.megvii;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.galsara.el.download.BankApplication;
import com.galsara.el.face.CDVSign;
import com.galsara.el.face.util.ConUtil;
import com.galsara.el.util.LogTracker;
import com.galsara.el.util.RandomUntil;
import com.galsara.el.util.StringUtil;
import com.galsara.el.util.ToastUtils;
import com.eldevan.elearning.R;
import com.megvii.facepp.sdk.Facepp;
import com.megvii.idcardlib.IDCardScanActivity;
import com.megvii.kassilentlive.sdk.entity.FaceIDFMPLiveItem;
import com.megvii.kassilentlive.sdk.manager.FmpLivenessManager;
import com.megvii.livenesslib.ActiveLivenessActivity;
import com.megvii.livenesslib.LivenessActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MegviiActivity extends Activity implements
		ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Static because FaceSDK.startFaceSDK reads it. It holds the activity set in onCreate.
	 */
	private static Context context;
	/**
	 * 判断启用的页面
	 */
	public static final int INTO_IDCARDSCAN_PAGE = 100;
	public static final int INTO_FACE_PAGE = 101;
	public static final int PAGE_INTO_LIVENESS = 200;
	/**
	 * 启用的页面
	 */
	private int code;

	/**
	 * Forwarded to IDCardScanActivity. A value of 0 also makes onActivityResult extract features
	 * from the portrait image.
	 */
	private int side;
	/**
	 * On the PAGE_INTO_LIVENESS result, only the value "c" runs the liveness check and comparison.
	 */
	private String function = "";
	/**
	 * Names the stored photo ConUtil.externalUrl + userid + ".png" that the liveness branch and
	 * compareFace look for.
	 */
	private String userid = "";

	public static final int CAPTURE_IMAGE_COMPRESS = 300;

	private boolean isVertical = false;
	/**
	 * 活体检测
	 */
	public static FmpLivenessManager fmpManager;

	/**
	 * 需要比对的照片
	 */
	private ImageView imageView1;

	/**
	 * "a" opens ActiveLivenessActivity and "q" opens LivenessActivity in toNextActivity.
	 */
	private String detectionType = "a";
	private String detectionNum = "1";
	/**
	 * toNextActivity replaces this with a bracketed random action before each active liveness
	 * launch.
	 */
	private String detectionAction = "[1]";

	/**
	 * 人脸检测对像
	 */
	private static Facepp facepp;
	/**
	 * 比对的人脸
	 */
	public static byte[] lastCrop;
	private byte[] localFaceData;
	/**
	 * compareFace needs a score strictly above this. A score of 79.79 does not match, and 80.0
	 * does.
	 */
	private double threshold = 79.79;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before FaceSDK.startFaceSDK, which initializes both SDKs with this static
		// context.
		this.context = this;
		Intent initIntent = getIntent();
		this.code = initIntent.getIntExtra("code", 0);
		this.side = initIntent.getIntExtra("side", 0);
		this.function = initIntent.getStringExtra("function");
		this.userid = initIntent.getStringExtra("userid");

		FaceSDK.startFaceSDK();
		// Ends by launching the page chosen by code, possibly after a permission dialog.
		openPermissions();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 身份证识别
		if (requestCode == INTO_IDCARDSCAN_PAGE && resultCode == RESULT_OK) {
			byte[] idcardImg = data.getByteArrayExtra("idcardImg");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(idcardImg, 0, idcardImg.length);
			int outHeight = options.outHeight;
			int outWidth = options.outWidth;
			// sampleSize is the shorter side divided by 100 and truncated. A shorter side of 450
			// gives 4, and one of 100 or less keeps 2.
			int sampleSize = 2;
			int shorterSide = Math.min(outHeight, outWidth);
			if (shorterSide > 100) {
				sampleSize = (int) (1.0f * shorterSide / 100);
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			Bitmap rawBitmap = BitmapFactory.decodeByteArray(idcardImg, 0,
					idcardImg.length);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encodes the card image as JPEG at quality 80 before the NO_WRAP Base64 that goes
			// into the result.
			rawBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			byte[] datas = baos.toByteArray();

			String base64 = Base64.encodeToString(datas, Base64.NO_WRAP);
			JSONObject resultJson = new JSONObject();
			if (this.side == 0) {
				byte[] portraitImg = data.getByteArrayExtra("portraitImg");
				String base64Facr = Base64.encodeToString(portraitImg,
						Base64.NO_WRAP);
				Log.i("TAG", "---portrait:" + base64Facr.length());

				Bitmap crop = BitmapFactory.decodeByteArray(portraitImg, 0,
						portraitImg.length);
				// detect is called with IMAGEMODE_NV21, so the bitmap is first turned into an NV21
				// buffer.
				byte[] imageData = ConUtil.NV21(crop);

				try {
					Facepp.Face[] faceses = facepp
							.detect(imageData, crop.getWidth(),
									crop.getHeight(), Facepp.IMAGEMODE_NV21);
					// Fills faces[0].feature, which is read below. If no face is found, indexing
					// faces[0] throws, the catch skips feature, range and facebase64, and the card
					// image is still sent.
					facepp.getExtractFeature(faceses[0]);
					Rect rect = faceses[0].rect;
					JSONObject resultJson2 = new JSONObject();
					// Format is "top,height,left,width". A rect with left 10, top 20, right 110
					// and bottom 140 gives "20,120,10,100".
					String range = rect.top + "," + rect.height() + ","
							+ rect.left + "," + rect.width();
					byte[] feature = faceses[0].feature;

					resultJson.put("feature", Base64.encodeToString(feature, Base64.NO_WRAP));
					resultJson.put("range", range);
					resultJson.put("facebase64", base64Facr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				resultJson.put("base64", base64);
				resultJson.put("status", "");
				resultJson.put("msg", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The ID-card result is sent whether or not the portrait step succeeded.
			CDVSign.sendResule(resultJson);
			finish();
		} else if (requestCode == INTO_FACE_PAGE && resultCode == RESULT_OK) {
			byte[] crop = data.getByteArrayExtra("crop");
			// The static lastCrop keeps the latest crop after this activity finishes.
			lastCrop = crop;
			String msg = "";
			JSONObject resultJson = new JSONObject();
			byte[] full = data.getByteArrayExtra("full");
			SharedPreferences prefer = getSharedPreferences("SP_ENC",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefer.edit();
			// The full image is stored before the liveness check, so it is kept even when the face
			// is not live. Base64.DEFAULT wraps lines, unlike the NO_WRAP of the other encodings.
			editor.putString("faceimage", Base64.encodeToString(full, Base64.DEFAULT));
			editor.commit(); // 写入到文件当中
			// Liveness is judged on the full frame, while features come from the crop.
			boolean isLive = checkLive(full);
			Log.e("isLive", isLive + "");
			// If the face is not live, resultJson stays empty and an empty object is sent.
			if (isLive) {
				try {
					String base64 = Base64.encodeToString(crop, Base64.NO_WRAP);
					Bitmap bitmap = BitmapFactory.decodeByteArray(crop, 0,
							crop.length);
					byte[] imageData = ConUtil.NV21(bitmap);
					Facepp.Face[] faces = facepp.detect(imageData, bitmap.getWidth(),
							bitmap.getHeight(), Facepp.IMAGEMODE_NV21);
					facepp.getExtractFeature(faces[0]);
					Rect r = faces[0].rect;
					resultJson.put("base64", base64);
					String range = r.top + "," + r.height() + "," + r.left + ","
							+ r.width();
					resultJson.put("feature", Base64.encodeToString(faces[0].feature, Base64.NO_WRAP));
					resultJson.put("range", range);
					resultJson.put("status", "true");
					resultJson.put("msg", msg);
					String deviceId = ((BankApplication) getApplication())
							.getDeviceUuidFactory().getDeviceid();
					// The device id goes through StringUtil.StringFilter with "-" before it is
					// reported.
					deviceId = StringUtil.StringFilter(deviceId, "-");
					resultJson.put("deviceId", deviceId);
					LogTracker.traceE("deviceId" + deviceId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			CDVSign.sendResule(resultJson);
			finish();
		} else if (requestCode == PAGE_INTO_LIVENESS && resultCode == RESULT_OK) {
			byte[] crop = data.getByteArrayExtra("crop");
			lastCrop = crop;
			boolean matched = false;
			String msg = "";
			JSONObject resultJson = new JSONObject();
			byte[] full = data.getByteArrayExtra("full");
			String result = data.getStringExtra("result");

			// For active detection, a non-empty result string together with a missing image means
			// the capture failed. The text is shown and the activity ends without sending
			// anything.
			if (this.detectionType.equals("a") && !StringUtil.isEmpty(result)) {
				if (crop == null || full == null) {
					ToastUtils.showTextToast(context, result);
					finish();
					return;
				}
			}
			SharedPreferences prefer = getSharedPreferences("SP_ENC",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefer.edit();
			// Each capture overwrites the same "faceimage" key.
			editor.putString("faceimage",
					Base64.encodeToString(full, Base64.NO_WRAP));
			editor.commit(); // 写入到文件当中

			// For any other function value this branch neither sends a result nor finishes.
			if (this.function.equals("c")) {
				Log.e("tag", "c");
				boolean isLive = checkLive(full);
				Log.e("isLive", isLive + "");

				if (isLive) {// 先判断是否为活体
					String base64 = Base64.encodeToString(crop,
							Base64.NO_WRAP);
					Bitmap bitmap = BitmapFactory.decodeByteArray(crop, 0,
							crop.length);
					byte[] imageData = ConUtil.NV21(bitmap);
					Facepp.Face[] faces = facepp.detect(imageData,
							bitmap.getWidth(), bitmap.getHeight(),
							Facepp.IMAGEMODE_NV21);

					// With no face in the crop, the user is told to capture again. compareFace
					// still runs, but nothing is sent before finish.
					if (faces.length == 0) {
						ToastUtils
								.showTextToast(context, "未检测出人脸,请重新采集");
						matched = compareFace(full);// 是否比对成功
						Log.e("compareFace", matched + "");
					} else {
						String localFacePath = ConUtil.externalUrl + userid
								+ ".png";
						// The stored photo counts only if it sits directly in the face folder and
						// exists on disk.
						boolean isLocal = isInFaceFolder(localFacePath)
								&& fileIsExists(localFacePath);// 人脸照片是否在本地
						Log.e("hasCache", isLocal + "");

						// With a stored photo, the full frame is compared against it, and msg
						// reports success or suggests re-capturing.
						if (isLocal) {
							matched = compareFace(full);// 是否比对成功
							Log.e("compareFace", matched + "");
							msg = "比对成功";
							if (!matched) {
								msg = "本地对比失败，建议尝试重新采集脸部信息!";
							}
						} else {
							// Without a stored photo, status stays "false" and the crop's Base64
							// is sent instead, so the caller gets the image to use.
							try {
								resultJson.put("base64", base64);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Range and features come from the first detected face only.
						facepp.getExtractFeature(faces[0]);
						Rect r = faces[0].rect;
						JSONObject resultJson2 = new JSONObject();
						try {
							String range = r.top + "," + r.height() + ","
									+ r.left + "," + r.width();
							resultJson.put("range", range);
							resultJson.put("status", matched + "");
							resultJson.put("msg", msg);
							resultJson.put("local", isLocal ? "1" : "0");
							String deviceId = ((BankApplication) getApplication())
									.getDeviceUuidFactory().getDeviceid();
							deviceId = StringUtil.StringFilter(deviceId,
									"-");
							resultJson.put("deviceId", deviceId);
							LogTracker.traceE("deviceId" + deviceId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						CDVSign.sendResule(resultJson);
					}

				} else {
					// A frame that is not live ends the activity with a toast and no result.
					ToastUtils.showTextToast(this.context, "人脸检测失败，请重试！");
				}
				finish();
			}
		} else if (requestCode == CAPTURE_IMAGE_COMPRESS
				&& resultCode == RESULT_OK) {
			finish();
		} else {
			finish();
		}

	}

	private void toNextActivity(int requestCode) {
		Intent intent;
		// The request code passed to startActivityForResult is the same constant, which is how
		// onActivityResult picks its branch.
		switch (requestCode) {
		case INTO_IDCARDSCAN_PAGE:// 身份证
			intent = new Intent(context, IDCardScanActivity.class);
			intent.putExtra("side", side);
			intent.putExtra("isvertical", isVertical);
			startActivityForResult(intent, INTO_IDCARDSCAN_PAGE);
			break;
		case INTO_FACE_PAGE:// 人脸
			intent = new Intent(context, LivenessActivity.class);
			startActivityForResult(intent, INTO_FACE_PAGE);
			break;
		case PAGE_INTO_LIVENESS:
			intent = null;
			if ("a".equals(detectionType)) {
				// A result of 0 falls back to action 1. Any other value becomes the single action,
				// so 3 gives "[3]".
				int randomNum = RandomUntil.getNum(1, 5);
				if (randomNum == 0) {
					detectionAction = "[1]";
				} else {
					detectionAction = "[" + randomNum + "]";
				}
				intent = new Intent(context, ActiveLivenessActivity.class);
				// detectionNum is "1", so one action is requested.
				intent.putExtra("detectionNum", detectionNum);
				intent.putExtra("detectionAction", detectionAction);

			} else if ("q".equals(detectionType)) {
				intent = new Intent(context, LivenessActivity.class);
			}
			startActivityForResult(intent, PAGE_INTO_LIVENESS);
			break;
		default:
			break;
		}

	}

	/**
	 * 是否比对成功
	 * 
	 * @param crop
	 * @return
	 */
	private boolean compareFace(byte[] crop) {

		// Detects the first face in the given image and in the stored photo for userid, then
		// compares their features. It returns false when either image has no face, the path fails
		// isInFaceFolder, the file cannot be read, or the score is not above threshold.
		boolean matched = false;

		Bitmap bitmap = BitmapFactory.decodeByteArray(crop, 0, crop.length);
		byte[] imageData = ConUtil.NV21(bitmap);
		Facepp.Face[] faces = facepp.detect(imageData, bitmap.getWidth(),
				bitmap.getHeight(), Facepp.IMAGEMODE_NV21);
		byte[] feature = null;
		if (faces.length > 0) {
			facepp.getExtractFeature(faces[0]);
			feature = faces[0].feature;
		}
		String localFacePath = ConUtil.externalUrl + userid + ".png";
		// The path is checked before any read, so a userid that resolves outside the folder is
		// never opened.
		if (!isInFaceFolder(localFacePath)) {
			return matched;
		}
		// Kept in a field, so the last stored photo read stays available to the instance.
		localFaceData = imageToByteArray(localFacePath);
		if (localFaceData == null) {
			return matched;
		}
		Bitmap bitmap2 = BitmapFactory.decodeByteArray(localFaceData, 0,
				localFaceData.length);
		byte[] imageData2 = ConUtil.NV21(bitmap2);
		Facepp.Face[] faces2 = facepp.detect(imageData2, bitmap2.getWidth(),
				bitmap2.getHeight(), Facepp.IMAGEMODE_NV21);
		byte[] feature2 = null;
		if (faces2.length > 0) {
			facepp.getExtractFeature(faces2[0]);
			feature2 = faces2[0].feature;
		}

		if (feature2 != null && feature != null) {
			double score = facepp.faceCompare(feature, feature2);
			if (score > threshold) {
				matched = true;
				Log.e("confidence", score + "");
			}
		}
		return matched;
	}

	private boolean isInFaceFolder(String path) {
		// Canonical paths resolve ".." and links. The result is true only when the file's parent
		// is the directory that ConUtil.externalUrl + "face" lives in. For example, a userid
		// containing "../" resolves elsewhere and yields false.
		try {
			File base = new File(ConUtil.externalUrl + "face")
					.getCanonicalFile().getParentFile();
			File file = new File(path).getCanonicalFile();
			return base != null && base.equals(file.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	private boolean checkCache() {
		try {
			// Looks only in the app's private files directory, where saveInPackage writes
			// "face.png".
			InputStream is = context.openFileInput("face.png");
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * fileIsExists:根据文件路径判断文件是否存在
	 * 
	 * @param strFile
	 * @return
	 */
	public boolean fileIsExists(String strFile) {
		try {
			// Any exception, such as one from a security check, is treated the same as a missing
			// file.
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 检测活体
	 * 
	 * @param image
	 * @return
	 */
	private boolean checkLive(byte[] image) {
		// Depends on FaceSDK.startFaceSDK having set fmpManager. It returns the SDK's live verdict
		// for the decoded image.
		Bitmap detectBitmap = BitmapFactory.decodeByteArray(image, 0,
				image.length);
		return fmpManager.doDetect(detectBitmap).is_live();
	}

	public static boolean saveInPackage(Context context, byte[] bitmapData) {
		try {
			// MODE_PRIVATE replaces any earlier "face.png" in the app's private files.
			FileOutputStream fos = context.openFileOutput("face.png",
					Context.MODE_PRIVATE);
			fos.write(bitmapData);
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private byte[] readInPackage(Context context) {
		try {
			FileInputStream fis = context.openFileInput("face.png");
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies in 1024-byte chunks until read returns -1. A missing file throws
			// FileNotFoundException, an IOException, so the method returns null.
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the whole file or null on any IOException, and compareFace treats null as no match.
	 */
	public static byte[] imageToByteArray(String path) {
		try {
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(path));
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			byte[] temp = new byte[1024];
			int size = 0;
			while ((size = in.read(temp)) != -1) {
				out.write(temp, 0, size);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/*******************************************************************************************/

	/**
	 * openPermissions(6.0判断权限针对android)
	 */
	public void openPermissions() {
		// Below Android 6.0, permissions are granted at install, so the page opens at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			toNextActivity(this.code);
		} else {

			/****************** 6.0判断权限针对android ******************************/
			int permissionResult_camera = ContextCompat.checkSelfPermission(
					this.context, Manifest.permission.CAMERA);

			int permissionResult_writeExternal = ContextCompat
					.checkSelfPermission(this.context,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int permissionResult_phoneState = ContextCompat
					.checkSelfPermission(this.context,
							Manifest.permission.READ_PHONE_STATE);

			// The target page opens directly only when all three permissions are already granted.
			// Otherwise the result comes back in onRequestPermissionsResult.
			if (permissionResult_camera == PackageManager.PERMISSION_GRANTED
					&& permissionResult_writeExternal == PackageManager.PERMISSION_GRANTED
					&& permissionResult_phoneState == PackageManager.PERMISSION_GRANTED) {
				toNextActivity(this.code);
			} else {
				// RequestPermissionType.REQUEST_CODE_ASK_CAMERA is the only case
				// onRequestPermissionsResult handles.
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.CAMERA,
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.READ_PHONE_STATE },
								RequestPermissionType.REQUEST_CODE_ASK_CAMERA);
			}
			/****************** 6.0判断权限针对android ******************************/

		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		Log.i("tag", "grantResults");
		switch (requestCode) {
		case RequestPermissionType.REQUEST_CODE_ASK_CAMERA:
			// An empty grantResults array means the request was interrupted, and it is treated as
			// a denial.
			if (grantResults != null && grantResults.length > 0) {
				// Indexes follow the request order in openPermissions: 0 is CAMERA and 1 is
				// WRITE_EXTERNAL_STORAGE.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					toNextActivity(this.code);
				} else {
					ToastUtils.showTextToast(this.context, "开启权限失败，请重新开启");
				}
			} else {
				ToastUtils.showTextToast(this.context, "开启权限失败，请重新开启");
			}
			break;
		}
	}

	/******************************************************************************************/

	public static interface RequestPermissionType {
		/** 权限申请自定义码 */
		int REQUEST_CODE_ASK_CALL_PHONE = 100;
		/**
		 * Of these codes, the shown code requests and handles only REQUEST_CODE_ASK_CAMERA.
		 */
		int REQUEST_CODE_ASK_CAMERA = 200;
		int REQUEST_CODE_ASK_READ_EXTERNAL_STORAGE = 300;
		int REQUEST_CODE_ASK_ACCESS_COARSE_LOCATION = 400;
	}

	@SuppressLint("NewApi")
	public static String bitmapToBase64(Bitmap bitmap) {

		// A null bitmap returns null. Otherwise the JPEG is at quality 30 and Base64.DEFAULT
		// inserts line breaks.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();

				// 转换为byte数组
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
				baos.flush();
				baos.close();
				result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			}

		} catch (IOException e) {

			e.printStackTrace();

		} finally {

			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}

		}

		return result;
	}

	static class FaceSDK {
		public static void startFaceSDK() {
			// facepp and fmpManager are static, so this setup and its config apply to every detect
			// and liveness call in the activity.
			facepp = new Facepp();
			facepp.init(context,
					ConUtil.getFileContent(context, R.raw.megviifacepp_0_4_7_model));
			Facepp.FaceppConfig faceppConfig = facepp.getFaceppConfig();
			// This config is written back with setFaceppConfig, and only then does it take effect.
			faceppConfig.minFaceSize = 100;
			faceppConfig.one_face_tracking = 0;
			faceppConfig.detectionMode = 0;
			facepp.setFaceppConfig(faceppConfig);

			// getInstanse returns a shared manager, and init loads its two raw model resources
			// before the first doDetect.
			fmpManager = FmpLivenessManager.getInstanse();
			fmpManager.init(context, R.raw.meg_face, R.raw.meg_fmplive);
			Bitmap face = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ceshi1);
			FaceIDFMPLiveItem fmpItem = fmpManager.doDetect(face);
			boolean live = fmpItem.is_live();
			boolean has_face = fmpItem.isHas_face();

		}
	}
}
