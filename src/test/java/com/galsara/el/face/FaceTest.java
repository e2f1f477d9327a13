/*
 * Drives the face and Wi-Fi plugins through a Cordova-style bridge and checks the JavaScript
 * callback each one answers. setUp grants camera permission, starts MainActivity and gives the
 * Wi-Fi manager a fixed SSID and BSSID. face() then runs the whole capture chain: the plugin
 * starts MegviiActivity, MegviiActivity starts a vendor screen for a result, and that screen's
 * result is passed back. ok() checks that a callback succeeded and pulls its JSON payload out.
 * Files that saveFace writes live under the static ConUtil.externalUrl, which the write-failure
 * test redirects and then restores.
 */
package com.galsara.el.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.galsara.el.HostTestSupport;
import com.galsara.el.MainActivity;
import com.galsara.el.face.megvii.MegviiActivity;
import com.galsara.el.face.util.ConUtil;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenesslib.LivenessActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

/** All face tests stay in this one class (one Robolectric configuration): the JNI stand-in binds to one class loader. */
@RunWith(RobolectricTestRunner.class)
public class FaceTest {
    /**
     * Allowed networks written as bssid_ssid entries between & separators; the first entry names
     * the same SSID and BSSID that setUp installs, but with the BSSID in upper case.
     */
    private static final String ALLOWED = "&38:22:D6:CF:A6:00_sitenet&ac:ee:06:bc:3d:80_WiFi&";
    private MainActivity main;

    @Before
    public void setUp() {
        // Camera permission is granted before MainActivity starts, and the Wi-Fi info set below is
        // what the network checks read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = HostTestSupport.startMain();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("sitenet");
        shadowOf(info).setBSSID("38:22:d6:cf:a6:00");
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Calls CDVSign, runs MegviiActivity and the vendor screen it opens, and returns what the page received. */
    private String face(String action, String args) throws Exception {
        HostTestSupport.exec(main, "CDVSign", action, args);
        // The plugin must start MegviiActivity; its intent is taken from the host's queue of
        // started activities.
        Intent intent = HostTestSupport.nextStarted();
        assertEquals(MegviiActivity.class.getName(), intent.getComponent().getClassName());
        Activity megvii = Robolectric.buildActivity(MegviiActivity.class, intent).create().get();
        ShadowActivity.IntentForResult vendor = shadowOf(megvii).getNextStartedActivityForResult();
        // The vendor screen's class is loaded by the name in the for-result intent, created, and
        // its result code and intent are handed back to MegviiActivity.
        Class<? extends Activity> screen = Class.forName(vendor.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity scan = Robolectric.buildActivity(screen, vendor.intent).create().get();
        shadowOf(megvii).receiveResult(vendor.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // MegviiActivity finishing after the result shows it has answered the page, whose last
        // loaded URL is returned.
        assertTrue(megvii.isFinishing());
        return HostTestSupport.lastUrl(main);
    }

    private static JSONObject ok(String js) throws Exception {
        assertTrue(js, js.startsWith("javascript:cordova.callbackFromNative('1',true,"));
        // The payload runs from the first '{' to the last '}' of the callback.
        return new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
    }

    @Test
    public void idCardFrontCarriesThePortraitFeatureAndBackOnlyTheImage() throws Exception {
        JSONObject front = ok(face("registerIDCard", "[{\"card\":\"front\"}]"));
        assertTrue(Base64.decode(front.getString("base64"), Base64.DEFAULT).length > 0);
        // The front side returns a 256-byte feature and a range of four comma-separated integers.
        assertEquals(256, Base64.decode(front.getString("feature"), Base64.DEFAULT).length);
        assertTrue(front.getString("range").matches("\\d+,\\d+,\\d+,\\d+"));
        assertTrue(front.getString("facebase64").length() > 0);
        // The cropped face image must not appear in any log line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains(front.getString("facebase64")));
        }
        JSONObject back = ok(face("registerIDCard", "[{\"card\":\"back\"}]"));
        assertTrue(back.getString("base64").length() > 0);
        assertFalse(back.has("feature") || back.has("facebase64"));
    }

    @Test
    public void registeredFaceIsSavedFoundComparedAndRemoved() throws Exception {
        JSONObject reg = ok(face("registerFace", "[]"));
        assertEquals("true", reg.getString("status"));
        assertEquals(256, Base64.decode(reg.getString("feature"), Base64.DEFAULT).length);
        assertTrue(reg.getString("range").matches("\\d+,\\d+,\\d+,\\d+"));
        // The device id must be 32 lowercase hex characters.
        assertTrue(reg.getString("deviceId").matches("[0-9a-f]{32}"));
        String check = "[{\"wifi\":\"" + ALLOWED + "\",\"userid\":\"u1\"}]";
        // With no photo saved for u1 the check answers local "0" and status "false" but still
        // returns the captured image.
        JSONObject unsaved = ok(face("checkFace", check));
        assertEquals("0", unsaved.getString("local"));
        assertEquals("false", unsaved.getString("status"));
        assertTrue(unsaved.getString("base64").length() > 0);

        String user = "[{\"userid\":\"u1\"}]";
        // Saves the registered image under u1, after which the existence check answers true.
        ok(HostTestSupport.exec(main, "CDVSign", "saveFace", "[{\"userid\":\"u1\",\"base64\":\"" + reg.getString("base64") + "\"}]"));
        assertTrue(HostTestSupport.exec(main, "CDVSign", "action_file_isexist", user).contains(",\"true\","));
        JSONObject checked = ok(face("checkFace", check));
        assertEquals("1", checked.getString("local"));
        assertEquals("true", checked.getString("status"));

        // The first removal succeeds and the second answers false because the file is already
        // gone.
        assertTrue(HostTestSupport.exec(main, "CDVSign", "action_removeimage", user).contains("',true,"));
        assertFalse(new File(ConUtil.externalUrl + "u1.png").exists());
        assertTrue(HostTestSupport.exec(main, "CDVSign", "action_removeimage", user).contains("',false,"));
    }

    @Test
    public void saveFaceReportsAFailedWrite() throws Exception {
        String dir = ConUtil.externalUrl;
        // A temporary regular file; a path below it cannot become a directory, so the save must
        // fail. The old directory is restored in finally.
        File blocked = File.createTempFile("face", "");
        ConUtil.externalUrl = blocked.getPath() + "/face/";
        try {
            String js = HostTestSupport.exec(main, "CDVSign", "saveFace", "[{\"userid\":\"u1\",\"base64\":\"aGVsbG8=\"}]");
            assertTrue(js, js.startsWith("javascript:cordova.callbackFromNative('1',false,") && js.contains("人脸信息采集失败"));
        } finally {
            ConUtil.externalUrl = dir;
        }
    }

    @Test
    public void checkFaceWithNoFaceInTheCropAndNoStoredPhotoAsksToCollectAgain() throws Exception {
        HostTestSupport.exec(main, "CDVSign", "checkFace", "[{\"wifi\":\"" + ALLOWED + "\",\"userid\":\"u9\"}]");
        Activity megvii = Robolectric.buildActivity(MegviiActivity.class, HostTestSupport.nextStarted()).create().get();
        ShadowActivity.IntentForResult vendor = shadowOf(megvii).getNextStartedActivityForResult();
        // The crop is drawn with no face while the full frame has a face inside this rectangle,
        // and u9 has no stored photo.
        Rect face = new Rect(130, 180, 350, 460);
        Intent data = new Intent().putExtra("result", "检测成功")
                .putExtra("crop", DetectionFrame.jpeg(LivenessActivity.drawFace(480, 640, null), face, 90))
                .putExtra("full", DetectionFrame.jpeg(LivenessActivity.drawFace(480, 640, face), new Rect(0, 0, 480, 640), 90));
        // Hands an OK result straight to MegviiActivity, skipping the vendor screen.
        shadowOf(megvii).receiveResult(vendor.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(megvii.isFinishing());
        assertEquals("未检测出人脸,请重新采集", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkFaceOnAnotherWifiAnswersTheErrorAndWifiCheckFollowsTheList() throws Exception {
        // A list without the device's network answers false, and the message names the device's
        // BSSID.
        String js = HostTestSupport.exec(main, "CDVSign", "checkFace", "[{\"wifi\":\"&aa:bb:cc:dd:ee:ff_other&\",\"userid\":\"u1\"}]");
        assertTrue(js, js.startsWith("javascript:cordova.callbackFromNative('1',false,") && js.contains("bssid：38:22:d6:cf:a6:00"));
        assertEquals("true", ok(HostTestSupport.exec(main, "WifiCheck", "check", "[{\"wifi\":\"" + ALLOWED + "\"}]")).getString("status"));
        assertEquals("false", ok(HostTestSupport.exec(main, "WifiCheck", "check", "[{\"wifi\":\"&x_other&\"}]")).getString("status"));
    }

    @Test
    public void faceActionBeforeAnyCheckAndWifiCheckErrorAnswerThePage() throws Exception {
        // action_face before any check answers the page with false.
        String js = HostTestSupport.exec(main, "CDVSign", "action_face", "[]");
        assertTrue(js, js.startsWith("javascript:cordova.callbackFromNative('1',false,"));
        ok(HostTestSupport.exec(main, "WifiCheck", "check", "[{\"wifi\":\"" + ALLOWED + "\"}]"));
        // sendResule is called statically and must answer the page's last callback with false.
        WifiCheck.sendResule("x");
        assertTrue(HostTestSupport.lastUrl(main).startsWith("javascript:cordova.callbackFromNative('1',false,"));
    }
}
