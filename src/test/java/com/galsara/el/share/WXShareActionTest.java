/*
 * Checks the share sheet raised by the WXShareAction plugin, in both cases through
 * HostTestSupport.exec against a fresh host activity. One test walks the copy-link tile and a
 * cancel by back press; the other checks the error answer for incomplete arguments.
 */
package com.galsara.el.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.galsara.el.HostTestSupport;
import com.galsara.el.MainActivity;

import org.apache.cordova.api.PluginResult;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXShareActionTest {

    @Test
    public void theSheetCopiesTheLinkOrIsCancelled() {
        MainActivity main = HostTestSupport.startMain();
        String args = "[{\"title\":\"课程\",\"description\":\"好课\","
                + "\"webpageUrl\":\"http://localhost/c/1\",\"imageUrl\":\"http://localhost/c/1.png\"}]";
        HostTestSupport.exec(main, "WXShareAction", "action_wxshare", args);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ArrayList<View> tiles = new ArrayList<View>();
        // The tile is found by its visible label anywhere in the dialog's view tree, and the first
        // match is clicked.
        sheet.getWindow().getDecorView().findViewsWithText(tiles, "复制链接", View.FIND_VIEWS_WITH_TEXT);
        tiles.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the webpageUrl argument; a toast confirms the copy and the sheet
        // closes.
        assertEquals("http://localhost/c/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        HostTestSupport.exec(main, "WXShareAction", "action_wxshare", args);
        // A second call raises a new sheet, and backing out of it toasts the cancel message.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingDescriptionAnswersJsonException() {
        MainActivity main = HostTestSupport.startMain();
        String js = HostTestSupport.exec(main, "WXShareAction", "action_wxshare",
                "[{\"title\":\"课程\",\"webpageUrl\":\"http://localhost/c/1\",\"imageUrl\":\"\"}]");
        // Without description the plugin answers with a failed callback that carries the
        // JSON_EXCEPTION status ordinal.
        assertTrue(js, js.startsWith("javascript:cordova.callbackFromNative('1',false,"
                + PluginResult.Status.JSON_EXCEPTION.ordinal() + ","));
    }
}
