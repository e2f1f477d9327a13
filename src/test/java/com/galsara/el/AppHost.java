package com.galsara.el;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start command (see README): runs the app under Robolectric as its host.
 * mvn -q test -Dtest=AppHost [-DelearningUrl=<url> -DmediaUrl=<url>] [-Dservice=<plugin name> -Daction=<action> -Dargs='<JSON array>' [-Dservice2=... -Daction2=... -Dargs2=...]]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws InterruptedException {
        // Server settings: -DelearningUrl=... -DmediaUrl=... (see README)
        AppConst.ELEARNING_URL = System.getProperty("elearningUrl", AppConst.ELEARNING_URL);
        AppConst.MEDIA_URL = System.getProperty("mediaUrl", AppConst.MEDIA_URL);
        MainActivity main = HostTestSupport.startMain();
        System.out.println("loaded: " + HostTestSupport.lastUrl(main));
        // A second and further calls, for jobs that need an earlier one: -Dservice2=... -Daction2=... -Dargs2=...
        for (int i = 1; System.getProperty("service" + (i == 1 ? "" : i), "").length() > 0; i++) {
            String n = i == 1 ? "" : String.valueOf(i);
            if (i > 1) {
                Thread.sleep(1000); // as a user would: the earlier call's background work ends first
            }
            String received = HostTestSupport.exec(main, System.getProperty("service" + n),
                    System.getProperty("action" + n, ""), System.getProperty("args" + n, "[]"));
            System.out.println("page received: " + received);
            Intent next = HostTestSupport.nextStarted();
            if (next != null) {
                System.out.println("started: " + next.getComponent() + describe(next.getExtras()));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("showing: " + dialog.getClass().getName());
            }
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
        }
    }

    private static String describe(Bundle extras) {
        if (extras == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" {");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            sb.append(' ').append(key).append('=').append(value instanceof Bundle ? describe((Bundle) value) : value);
        }
        return sb.append(" }").toString();
    }
}
