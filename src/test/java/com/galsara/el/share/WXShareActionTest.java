package com.galsara.el.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsara.el.HostTestSupport;
import com.galsara.el.MainActivity;

import org.apache.cordova.api.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXShareActionTest {

    @Test
    public void sharesAndToastsTheResult() {
        MainActivity main = HostTestSupport.startMain();
        HostTestSupport.exec(main, "WXShareAction", "action_wxshare", "[{\"title\":\"课程\",\"description\":\"好课\","
                + "\"webpageUrl\":\"http://localhost/c/1\",\"imageUrl\":\"http://localhost/c/1.png\"}]");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingDescriptionAnswersJsonException() {
        MainActivity main = HostTestSupport.startMain();
        String js = HostTestSupport.exec(main, "WXShareAction", "action_wxshare",
                "[{\"title\":\"课程\",\"webpageUrl\":\"http://localhost/c/1\",\"imageUrl\":\"\"}]");
        assertTrue(js, js.startsWith("javascript:cordova.callbackFromNative('1',false,"
                + PluginResult.Status.JSON_EXCEPTION.ordinal() + ","));
    }
}
