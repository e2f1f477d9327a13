package com.galsara.el;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.eldevan.elearning.R;

import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part in tests: starts the app as the launcher does and calls plugins as the page's JS does. */
public final class HostTestSupport {
    private HostTestSupport() {
    }

    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** MainActivity started through the launcher intent, with its permissions granted. */
    public static MainActivity startMain() {
        return startMainController().get();
    }

    public static ActivityController<MainActivity> startMainController() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
    }

    public static CordovaWebView webView(Activity activity) {
        return (CordovaWebView) activity.findViewById(R.id.main_webview);
    }

    /** The last URL (or javascript) loaded into the activity's web view, after the main looper ran. */
    public static String lastUrl(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** Calls a plugin through the bridge as the page does; returns what the page received. */
    public static String exec(Activity activity, String service, String action, String jsonArgs) {
        webView(activity).exec(service, action, "1", jsonArgs);
        return lastUrl(activity);
    }

    /** The activity started last by the app, or null. */
    public static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
