/*
 * Drives MainActivity under Robolectric and checks what its web view loads: the first page at
 * start, reloads and callbacks after broadcasts, delayed results and camera captures. It also
 * covers the permission-denied dialog and the exit path through ExitAppActivity. Page calls go
 * through the Cordova bridge with callback id "1", so expected answers are
 * javascript:cordova.callbackFromNative strings.
 */
package com.galsara.el;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.galsara.el.util.CaremaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Start page query: login_type 0 and both notice fields 0; a push reloads it with login_type 1
     * and the pushed values.
     */
    private static final String FIRST_PAGE = "file:///android_asset/www/loading.html?login_type=0&notice_id=0&notice_type=0";

    @Test
    public void startLoadsTheFirstPage() {
        assertEquals(FIRST_PAGE, HostTestSupport.lastUrl(HostTestSupport.startMain()));
    }

    @Test
    public void aDeniedPermissionShowsTheDialogWhoseCancelFinishes() {
        // Built directly rather than through HostTestSupport, so no permission is granted
        // beforehand and the activity requests some.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, HostTestSupport.launcherIntent()).setup().get();
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        main.onRequestPermissionsResult(0, new String[]{"android.permission.READ_PHONE_STATE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button finishes the activity once the main looper runs its posted work.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitGoesThroughExitAppActivityAndReloadsOrFinishes() throws Exception {
        ActivityController<MainActivity> controller = HostTestSupport.startMainController();
        MainActivity main = controller.get();
        // Loading another page first makes the later reload back to FIRST_PAGE observable.
        HostTestSupport.webView(main).loadUrl("file:///android_asset/www/other.html");
        Object js = shadowOf(HostTestSupport.webView(main)).getJavascriptInterface("jsExitApp");
        // Calls the exit method on the jsExitApp interface by reflection, as page script would.
        js.getClass().getMethod("jsExistApp").invoke(js);
        Intent exit = HostTestSupport.nextStarted();
        assertEquals(ExitAppActivity.class.getName(), exit.getComponent().getClassName());

        Activity exitActivity = Robolectric.buildActivity(ExitAppActivity.class, exit).setup().get();
        // ExitAppActivity starts an intent back and finishes at once; delivered through newIntent
        // without a flag, it reloads the first page and keeps MainActivity open.
        Intent back = shadowOf(exitActivity).getNextStartedActivity();
        assertTrue(exitActivity.isFinishing());
        controller.newIntent(back);
        assertEquals(FIRST_PAGE, HostTestSupport.lastUrl(main));
        assertFalse(main.isFinishing());

        // With isExistApp true, the intent passed back makes MainActivity finish instead.
        Activity exitForGood = Robolectric.buildActivity(ExitAppActivity.class, exit.putExtra("isExistApp", true)).setup().get();
        controller.newIntent(shadowOf(exitForGood).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void lockAndPushBroadcastsReachThePage() {
        MainActivity main = HostTestSupport.startMain();
        Bundle lock = new Bundle();
        lock.putString("functionName", "unlocked");
        // The lock bundle's functionName is run as a javascript call with no arguments.
        main.sendBroadcast(new Intent("com.eldevan.elearning.callbacklock").putExtra("LockData", lock));
        assertEquals("javascript:unlocked()", HostTestSupport.lastUrl(main));

        Bundle push = new Bundle();
        push.putString("notice_id", "42");
        push.putString("notice_type", "7");
        main.sendBroadcast(new Intent("com.eldevan.elearning.xgpush").putExtra("PushDataBundle", push));
        assertEquals("file:///android_asset/www/loading.html?login_type=1&notice_id=42&notice_type=7",
                HostTestSupport.lastUrl(main));
    }

    @Test
    public void nativeCloseRunsTheCallbackAfter1300Ms() {
        MainActivity main = HostTestSupport.startMain();
        Bundle data = new Bundle();
        data.putString("functionName", "closed");
        data.putString("le_id", "L1");
        // Request code 4 with nativeData schedules javascript:functionName('le_id') 1300 ms later:
        // at 1200 ms the page is unchanged, at 1300 ms the call has run.
        main.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("nativeData", data));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(FIRST_PAGE, shadowOf(HostTestSupport.webView(main)).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("javascript:closed('L1')", shadowOf(HostTestSupport.webView(main)).getLastLoadedUrl());
    }

    @Test
    public void cameraPhotoReachesTheCallbackAsBase64() throws Exception {
        MainActivity main = HostTestSupport.startMain();
        HostTestSupport.exec(main, "CaremaAction", "action_carema", "[]");
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The three bytes written to the URI given in EXTRA_OUTPUT are what the result handler
        // reads back and returns as base64.
        OutputStream out = main.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        out.write(new byte[]{1, 2, 3});
        out.close();
        main.onActivityResult(CaremaUtils.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null);
        // Success status 1 with a base64 field and keepCallback false.
        assertEquals("javascript:cordova.callbackFromNative('1',true,1,{\"base64\":\""
                + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP) + "\"},false)", HostTestSupport.lastUrl(main));
    }

    @Test
    public void anUnhandledActionAnswersInvalidAction() {
        // An action that ExitAppAction does not handle answers error status 2 with the message
        // Invalid action.
        assertEquals("javascript:cordova.callbackFromNative('1',false,2,\"Invalid action\",false)",
                HostTestSupport.exec(HostTestSupport.startMain(), "ExitAppAction", "action_unknown", "[]"));
    }
}
