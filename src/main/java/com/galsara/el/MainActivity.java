/*
 * Main Cordova screen that hosts the bundled web pages and relays native events into them. Page
 * JavaScript, two broadcast receivers and returning child activities turn their events into
 * handler messages or direct loads. The main-thread handler then loads the matching javascript:
 * call or page into the web view. Exit requests go out through ExitAppActivity and come back as a
 * new intent. The last started URL is saved across recreation and reloaded, and runtime
 * permissions are rechecked on every resume until the user refuses a request.
 */
package com.galsara.el;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galsara.el.face.idcard.CaremaAction;
import com.galsara.el.model.NoticeTypeData;
import com.galsara.el.util.CaremaUtils;
import com.galsara.el.util.LogTracker;
import com.eldevan.elearning.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONObject;

public class MainActivity extends BaseCorodvaActivity {
    /**
     * Request code shared by the permission request and its result callback; results with any
     * other code are ignored.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    private final int UPLOAD_FHINSHED = 0x1;
    private final int OFFLINE_STUDY_BACK = 0x2;
    private final int CLOSE_SHAKE = 0x3;
    private static final int NATIVE_CLOSE = 0x4;    //其他 native 原生页 请求关闭回调
    private static final int SET_LOCK_CLOSE = 0x5;
    private static final int LOGIN_LOCK_CLOSE = 0x6;
    private static final int CALLBACK_LOCK = 0x7;    //锁屏回调广播
    public final static int XGPUSH_BCR = 0x8;    //信鸽推送广播
    /**
     * Held statically so clearMainWebView can reach the live web view; onDestroy clears it only
     * while it still points at this activity's view.
     */
    private static CordovaWebView main_webview;

    /**
     * Broadcast actions this screen listens for; registerBReceiver accepts them only from senders
     * holding the app's broadcast permission.
     */
    private static final String BROADCAST_CALLBACKE_LOCK = "com.eldevan.elearning.callbacklock";
    private static final String BROADCAST_XG_PUSH = "com.eldevan.elearning.xgpush";
    private IntentFilter intentFilter;
    private CallBackLockBCR callBackLockBCR;
    private XGPushBCR xPushBCR;


    /**
     * Clears cache, history and find-in-page matches of the live main web view; does nothing when
     * none exists or it was released in onDestroy.
     */
    public static void clearMainWebView() {
        if (main_webview != null) {
            main_webview.clearCache(true);
            main_webview.clearHistory();
            main_webview.clearMatches();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * 动态权限申请
         */
        if (isNeedCheck) {
            // Runs on every resume, including the return from the system settings screen, until a
            // refused request clears isNeedCheck.
            checkPermissions(needPermissions);
        }
    }

    /**
     * @param permissions
     */
    private void checkPermissions(String... permissions) {
        // Requests all still-needed permissions in one batch; an empty list sends no request, so a
        // fully granted app sees no prompt.
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(
                    new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }


    /**
     * 获取权限集中需要申请权限的列表
     *
     * @param permissions
     * @return
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        // A permission is listed when it is not granted, or when the system says a rationale
        // should be shown, so one refused earlier is asked for again.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     *
     * @param grantResults
     * @return
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty result array counts as all granted, because the loop finds nothing to reject.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // A single refusal in the batch shows the settings dialog and stops further automatic
        // checks for this activity instance.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    /**
     * Location, phone state and storage permissions checked on each resume.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Cleared after a refused request so onResume stops prompting; a recreated activity starts
     * with it true again.
     */
    private boolean isNeedCheck = true;

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        // Without this, back or an outside tap would dismiss the dialog, leaving neither quitting
        // nor opening settings chosen.
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI picks this app's own details screen in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 显示分享界面
     */
    private void showShare(String title, String text, String siteUrl, String path) {
        // Builds a one-click share panel; the title doubles as the title link, the text also fills
        // the comment, and path is the shared link.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title + "");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(title + "");
        // text是分享文本
        oks.setText(text);
        oks.setUrl(path);
        // comment是我对这条分享的评论
        oks.setComment(text);
        // site是分享此内容的网站名称
        oks.setSite(getString(com.imagepicker.R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(siteUrl);

        oks.show(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The view is stored in the static field and as Cordova's appView, which the rest of this
        // class uses.
        main_webview = (CordovaWebView) findViewById(R.id.main_webview);
        appView = main_webview;
        // A fresh start shows the splash drawable and calls Cordova's timed loadUrl with 2500 ms;
        // a recreated activity reloads the saved URL, or firstPage when none was saved.
        if (savedInstanceState == null) {
            super.setIntegerProperty("splashscreen", R.drawable.splash);
            main_webview.loadUrl(firstPage, 2500);
        } else {
            lastUrl = (String) savedInstanceState.get(BULENAME);
            loadLastUrl(lastUrl, main_webview);
        }
        appView.setWebViewClient(new CordovaWebViewClient(this, appView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start updates lastUrl, the value onSaveInstanceState stores.
                lastUrl = url;
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogTracker.traceE("shouldOverrideUrlLoading::" + url);

                if (url.startsWith("file://")) {
                    // 只放行 assets/www 下的本地页面
                    if (url.startsWith("file://android_asset/www/")
                            || url.startsWith("file:///android_asset/www")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        return true;
                    }
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        // This client only passes console messages through, and it replaces whatever chrome client
        // the view had.
        appView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                return super.onConsoleMessage(cm);
            }
        });
        // With false, touches are delivered even while another window covers the view.
        appView.setFilterTouchesWhenObscured(false);
        // Page scripts call window.jsExitApp.jsExistApp(), which posts WHAT_JS_EXIT to the handler
        // below.
        JsEixtApp jsEixt = new JsEixtApp(MainActivity.this, handler,
                //监听退出软件
                WHAT_JS_EXIT);
        appView.addJavascriptInterface(jsEixt, "jsExitApp");
        // Both receivers are unregistered in onDestroy.
        registerBReceiver();
    }

    /**
     * 注册广播接收器
     */
    private void registerBReceiver() {
        // Each receiver gets its own filter; the permission argument limits delivery to senders
        // holding it, and the null scheduler runs onReceive on the main thread.
        intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_CALLBACKE_LOCK);
        callBackLockBCR = new CallBackLockBCR();
        registerReceiver(callBackLockBCR, intentFilter, AppConst.BROADCAST_PERMISIION, null);

        //信鸽推送广播监听
        IntentFilter xgIntentFilter = new IntentFilter();
        xgIntentFilter.addAction(BROADCAST_XG_PUSH);
        xPushBCR = new XGPushBCR();
        registerReceiver(xPushBCR, xgIntentFilter, AppConst.BROADCAST_PERMISIION, null);

    }

    /**
     * 锁屏回调广播接收器
     */
    class CallBackLockBCR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a LockData bundle whose functionName names a global page function; for
            // functionName unlockDone the message carries javascript:unlockDone().
            Bundle bundle = intent.getBundleExtra("LockData");
            String functionName = bundle.getString("functionName");
            String urlString = "javascript:" + functionName + "()";

            // Posting to the handler rather than loading here keeps the web view calls together in
            // handleMessage.
            Message message = Message.obtain();
            message.what = CALLBACK_LOCK;
            message.obj = urlString;
            handler.sendMessage(message);
        }
    }

    /**
     * 推送消息监听广播 广播接收器
     */
    class XGPushBCR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a PushDataBundle with notice_id and notice_type; the pair travels to the
            // handler as a NoticeTypeData message, and the handler opens the push page.
            Bundle bundle = intent.getBundleExtra("PushDataBundle");
            String notice_id = bundle.getString("notice_id");
            String notice_type = bundle.getString("notice_type");
            NoticeTypeData noticeTypeData = new NoticeTypeData(notice_type, notice_id);
            Message message = Message.obtain();
            message.what = XGPUSH_BCR;
            message.obj = noticeTypeData;
            handler.sendMessage(message);
        }
    }


    /**
     * Bundle key for the saved URL, shared by onCreate, save and restore.
     */
    private final String BULENAME = "lastUrl";
    /**
     * Empty until the first page starts, which makes loadLastUrl fall back to firstPage.
     */
    private String lastUrl = "";
    /**
     * Start page in normal launch mode, with notice id and type both zero.
     */
    private final String firstPage = "file:///android_asset/www/loading.html?login_type=0&notice_id=0&notice_type=0";

    /**
     * 推送跳转地址
     */
    private final String pushPage = "file:///android_asset/www/loading.html?login_type=1&notice_id=";
    /**
     * Created on the main thread, so every message, including those from receivers, the JavaScript
     * bridge thread and onActivityResult, reaches the web view on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = null;
            switch (msg.what) {
                // The intent carries no isExistApp extra, so ExitAppActivity forwards false and
                // onNewIntent takes the reload branch rather than finishing.
                case WHAT_JS_EXIT:
                    //退出程序
                    intent = new Intent(MainActivity.this, ExitAppActivity.class);
                    startActivity(intent);
                    break;

                // Runs a javascript: URL built by a receiver or by onActivityResult.
                case CALLBACK_LOCK:
                    appView.loadUrl((String) msg.obj);
                    break;
                case NATIVE_CLOSE:
                    appView.loadUrl((String) msg.obj);
                    break;

                case XGPUSH_BCR:
                    //推送广播监听关键数据获取
                    NoticeTypeData noticeTypeData = (NoticeTypeData) msg.obj;
                    // For notice id 42 and type 3, this loads pushPage followed by
                    // 42&notice_type=3.
                    appView.loadUrl(pushPage + noticeTypeData.getNoticeId() + "&notice_type="
                            + noticeTypeData.getNoticeType());
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Message code for the JavaScript exit request, matched by the handler.
     */
    private final int WHAT_JS_EXIT = 1;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without FROME default to true and are ignored here; ExitAppActivity sets it to
        // false.
        boolean fromSelf = intent.getBooleanExtra("FROME", true);
        if (!fromSelf) {//来自ExitAppActivity
            boolean isExist = intent.getBooleanExtra("isExistApp", false);

            // Finishing needs both the exit flag and CLEAR_TOP, which ExitAppActivity sets;
            // otherwise the first page is reloaded through Cordova's timed loadUrl with 10 ms.
            if (isExist && (Intent.FLAG_ACTIVITY_CLEAR_TOP & intent.getFlags()) != 0) {
                //退出APP
                finish();
            } else {
                //回退处理
                appView.loadUrl(firstPage, 10);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch needs RESULT_OK, so other results do nothing. Code 1 calls the returned
        // functionName with no arguments, for example javascript:refresh().
        if (resultCode == RESULT_OK && requestCode == 1) {
            String functionName = data.getStringExtra("functionName");
            appView.loadUrl("javascript:" + functionName + "()");

        } else if (resultCode == RESULT_OK && requestCode == 2) {

            // Code 2 reloads the start page.
            appView.loadUrl(firstPage);
        } else if (resultCode == RESULT_OK && requestCode == 3) {
            // Code 3: JSONObject.quote makes each value a quoted, escaped string literal, so
            // groupId g1, tc_id 7 and tc_name A give fn("g1","7","A").
            Bundle bundle = data.getBundleExtra("shakeData");
            String functionName = bundle.getString("functionName");
            String tc_name = bundle.getString("tc_name");
            String groupId = bundle.getString("groupId");
            String tc_id = bundle.getString("tc_id");
            appView.loadUrl("javascript:" + functionName + "(" + JSONObject.quote(groupId)
                    + "," + JSONObject.quote(tc_id) + "," + JSONObject.quote(tc_name) + ")");

        } else if (resultCode == RESULT_OK && requestCode == 4) {
            // Code 4 wraps le_id in single quotes, for example fn('12'), and posts the call
            // through NATIVE_CLOSE with a 1300 ms delay rather than loading it at once.
            Bundle bundle = data.getBundleExtra("nativeData");
            String functionName = bundle.getString("functionName");
            String le_id = bundle.getString("le_id");
            String urlString = "javascript:" + functionName + "('" + le_id + "')";

            Message message = new Message();
            message.obj = urlString;
            message.what = NATIVE_CLOSE;
            handler.sendMessageDelayed(message, 1300);

        } else if ((resultCode == RESULT_OK && requestCode == 6) || (resultCode == RESULT_OK && requestCode == 5)) {

        }
         else if (resultCode == RESULT_OK && requestCode == CaremaUtils.REQUEST_CODE_CAMERA) {
            // 相机拍照回调
            String base64 = CaremaUtils.handleActivityResult();
            // The captured image is sent to CaremaAction as {"base64": ...}; if put fails, the
            // empty object is still sent.
            JSONObject object = new JSONObject();
            try {
                object.put("base64", base64);
            } catch (Exception e) {
            }
            CaremaAction.sendResule(object);
            LogTracker.traceE("base64::" + base64);
        }

    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered only if registration created it.
        if (callBackLockBCR != null) {
            unregisterReceiver(callBackLockBCR);
        }

        if (xPushBCR != null) {
            unregisterReceiver(xPushBCR);
        }
        // The Cordova view is destroyed before super.onDestroy. The static reference is cleared
        // only while it matches this view, so a newer MainActivity's view stays reachable.
        appView.destroy();
        if (main_webview == appView) {
            main_webview = null;
        }

        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the last started URL so onCreate or onRestoreInstanceState can reload it.
        savedInstanceState.putString(BULENAME, lastUrl);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one loads firstPage.
     */
    private void loadLastUrl(String lastUrl, CordovaWebView v) {
        if (TextUtils.isEmpty(lastUrl)) {
            v.loadUrl(firstPage);
        } else {
            v.loadUrl(lastUrl);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate on recreation, so the saved URL goes through loadLastUrl again on
        // the same view.
        lastUrl = (String) savedInstanceState.get(BULENAME);
        loadLastUrl(lastUrl, appView);
    }

}
