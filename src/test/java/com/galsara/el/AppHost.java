package com.galsara.el;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start command (see README): runs the app under Robolectric as its host.
 * mvn -q test -Dtest=AppHost [-Dservice=<plugin name> -Daction=<action> -Dargs='<JSON array>']
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() {
        MainActivity main = HostTestSupport.startMain();
        System.out.println("loaded: " + HostTestSupport.lastUrl(main));
        String service = System.getProperty("service");
        if (service == null || service.isEmpty()) {
            return;
        }
        String received = HostTestSupport.exec(main, service, System.getProperty("action", ""),
                System.getProperty("args", "[]"));
        System.out.println("page received: " + received);
        Intent next = HostTestSupport.nextStarted();
        if (next != null) {
            System.out.println("started: " + next.getComponent() + describe(next.getExtras()));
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
