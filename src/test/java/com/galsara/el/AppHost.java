package com.galsara.el;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start command (see README): runs the app under Robolectric as its host.
 * mvn -q test -Dtest=AppHost [-Dservice=<plugin name> -Daction=<action> -Dargs='<JSON array>' [-Dservice2=... -Daction2=... -Dargs2=...]]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws InterruptedException {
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
