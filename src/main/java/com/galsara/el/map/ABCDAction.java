/*
 * Bridges two web-layer calls to native work. For "action_abcd", the first argument's user fields
 * drive several steps in order. First it registers with the XG push service under the abcd value.
 * Then it installs a custom notification layout as the default. Next it commits the fields to
 * private preferences, four of them AES-encrypted and two as plain text. Last, it hands a database
 * job to a pool thread that rewrites the account's ABCDDB row. Neither action sends a result
 * through the stored callbackContext; Cordova only sees the boolean from execute.
 */
package com.galsara.el.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.activeandroid.query.Select;
import com.galsara.el.MainActivity;
import com.galsara.el.model.ABCDDB;
import com.galsara.el.util.AESUtils;
import com.eldevan.elearning.R;
import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import imagepicker.util.ThreadManagerPool;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin. "action_abcd" registers push for the account in abcd, saves the user fields to
 * the "SP_ENC" preferences and records the account in ABCDDB. "action_cleancache" only calls
 * MainActivity.clearMainWebView().
 */
public class ABCDAction extends CordovaPlugin {
    /**
     * Declared as Object but holding String literals. action.equals(Object) still compares by
     * content, because String.equals checks the argument's runtime type.
     */
    private static final Object ACTION_CODE = "action_abcd";
    private static final Object ACTION_CLEANCACHE = "action_cleancache";
    private Context context;
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean isFlag = false;
        // The application context is used for the service, the preferences and the push manager,
        // so none of them holds a reference to the activity.
        context = cordova.getActivity().getApplicationContext();
        this.callbackContext = callbackContext;
        if (action.equals(ACTION_CODE)) {
            // optJSONObject yields null when index 0 is missing or not an object, which the check
            // below handles. A missing key on any getString below throws JSONException out of
            // execute before anything is registered or saved.
            JSONObject obj = args.optJSONObject(0);
            if (obj != null) {
                final String abcd = obj.getString("abcd");
                final String regname = obj.getString("regname");
                final String photoUrl = obj.getString("photoUrl");
                final String userSex = obj.getString("userSex");
                final String name = obj.getString("name");
                final String jsessionid = obj.getString("jsessionid");
                // The outcome is not checked. Service start, notification setup and saving all run
                // whether registration succeeds or fails.
                XGPushManager.registerPush(context, abcd, "ticket", 1, null, new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {

                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {

                    }
                });
                context.startService(new Intent(context, XGPushService.class));
                // Maps the notification layout and its text, title and icon view ids.
                // setDefaultNotificationBuilder then applies this builder to later push
                // notifications.
                XGCustomPushNotificationBuilder build = new XGCustomPushNotificationBuilder();
                build.setLayoutId(R.layout.layout_notification);
                build.setLayoutTextId(R.id.noti_text);
                build.setLayoutTitleId(R.id.noti_title);
                build.setLayoutIconId(R.id.noti_image);
                build.setNotificationLargeIcon(R.drawable.noti_samll);
                build.setSmallIcon(R.drawable.noti_samll);
                build.setLayoutIconDrawableId(R.drawable.noti_icon);
                build.setIcon(R.drawable.noti_samll);
                // 设置样式
                XGPushManager.setDefaultNotificationBuilder(context, build);
                // Edits accumulate in this editor and nothing is persisted until commit() below.
                SharedPreferences.Editor editor = context.getSharedPreferences("SP_ENC", Context.MODE_PRIVATE).edit();
                String regnameString = null;
                String userSexString = null;
                String nameString = null;
                String jsessionidString = null;
                // All four encryptions run before any put. If any one throws, none of the four
                // encrypted fields are written in this call.
                try {
                    regnameString = AESUtils.encryptAES(regname, "YOUR_16_BYTE_KEY");
                    userSexString = AESUtils.encryptAES(userSex, "YOUR_16_BYTE_KEY");
                    nameString = AESUtils.encryptAES(name, "YOUR_16_BYTE_KEY");
                    jsessionidString = AESUtils.encryptAES(jsessionid, "YOUR_16_BYTE_KEY");
                    editor.putString("regname", regnameString);
                    editor.putString("userSex", userSexString);
                    editor.putString("name", nameString);
                    editor.putString("jsessionid", jsessionidString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Written outside the try, so abcd and photoUrl are saved in plain text even when
                // encryption fails.
                editor.putString("abcd", abcd);
                editor.putString("photoUrl", photoUrl);
                // commit writes synchronously on the calling thread, before the database job below
                // is even submitted.
                editor.commit();

                // The job captures the final abcd and regname. It runs later on a pool thread,
                // after execute has already returned true.
                ThreadManagerPool.getInstance().submmitJob(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // An existing match is deleted and re-created rather than updated, so
                            // the row ends up with the current regname. executeSingle returns one
                            // match, so only that row is removed.
                            ABCDDB abcddb = new Select().from(ABCDDB.class).where("abcd=?", abcd).executeSingle();
                            if(abcddb == null){
                                new ABCDDB(abcd, regname).save();
                            } else{
                                abcddb.delete();
                                new ABCDDB(abcd, regname).save();
                            }
                        }catch(Exception e){

                        }
                    }
                });

            }
            // Returns true even when args[0] is not an object and nothing was done.
            isFlag = true;
        }else if(action.equals(ACTION_CLEANCACHE)) {
            MainActivity.clearMainWebView();
            isFlag = true;
        }
        // false for any action other than the two handled ones, which Cordova reports back to
        // JavaScript as an invalid action.
        return isFlag;
    }
}
