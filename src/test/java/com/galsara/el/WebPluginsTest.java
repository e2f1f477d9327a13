/*
 * Calls web-page plugins through the bridge and checks the activities they start and the answers
 * the page gets: a titled page that closes on back, a landscape page, a stable device sign, the
 * exit flag and a JSON error.
 */
package com.galsara.el;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.eldevan.elearning.R;
import com.galsara.el.util.HorizontalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPluginsTest {

    @Test
    public void webPageShowsItsTitleLoadsItsUrlAndBackCloses() {
        HostTestSupport.exec(HostTestSupport.startMain(), "WebUrlAction", "action_weburl",
                "[{\"title\":\"课程\",\"weburl\":\"https://example.org/a\",\"functionName\":\"f\"}]");
        Intent intent = HostTestSupport.nextStarted();
        assertEquals(WebUrlActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebUrlActivity.class, intent).setup().get();
        assertEquals("课程", ((TextView) page.findViewById(R.id.web_titile)).getText().toString());
        assertEquals("https://example.org/a", HostTestSupport.lastUrl(page));
        page.findViewById(R.id.btn_map_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void landscapePageOpensLandscapeWithItsUrl() throws Exception {
        HostTestSupport.exec(HostTestSupport.startMain(), "HorizontalAction", "action_weburl",
                "[{\"weburl\":\"https://example.org/h\",\"functionName\":\"f\"}]");
        Intent intent = HostTestSupport.nextStarted();
        assertEquals(HorizontalActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(HorizontalActivity.class, intent).setup().get();
        // Orientation is read from the manifest entry of the started activity, not from a live
        // rotation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                page.getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation);
        assertEquals("https://example.org/h", HostTestSupport.lastUrl(page));
    }

    @Test
    public void deviceSignIsTheSameEachTimeAndKeepsTheCallback() {
        MainActivity main = HostTestSupport.startMain();
        String first = HostTestSupport.exec(main, "UniqueAction", "action_unique", "[]");
        // The sign is 32 lowercase hex characters, sent with success status 1 and keepCallback
        // true.
        assertTrue(first, first.matches("javascript:cordova.callbackFromNative\\('1',true,1,\"[0-9a-f]{32}\",true\\)"));
        // A second call on the same activity must give exactly the same answer.
        assertEquals(first, HostTestSupport.exec(main, "UniqueAction", "action_unique", "[]"));
    }

    @Test
    public void exitActionSetsTheExitFlag() {
        // isAppExitOff is static, so it is cleared before the call to make the assertion depend on
        // this call alone.
        AppConst.isAppExitOff = false;
        HostTestSupport.exec(HostTestSupport.startMain(), "ExitAppAction", "action_exit", "[]");
        assertTrue(AppConst.isAppExitOff);
    }

    @Test
    public void aMissingWeburlAnswersJsonException() {
        String received = HostTestSupport.exec(HostTestSupport.startMain(), "WebUrlAction", "action_weburl",
                "[{\"title\":\"t\",\"functionName\":\"f\"}]");
        // Only the error status 3 is checked, not the message.
        assertTrue(received, received.startsWith("javascript:cordova.callbackFromNative('1',false,3,"));
    }
}
