/*
 * Runs unit checks under Robolectric for three small helpers: the shared HTTP client and its form
 * encryption, the bit-string helpers, and the broadcast receiver's toast.
 */
package com.galsara.el.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galsara.el.exception.DynamicReceiver;
import com.lidroid.xutils.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublicUtilsTest {

    @Test
    public void httpClientIsSharedAndFormValuesAreEncrypted() throws Exception {
        assertNotNull(HttpServerUtil.getInstance());
        assertSame(HttpServerUtil.getInstance(), HttpServerUtil.getInstance());

        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("regname", "张三");
        values.put("abcd", "0042");
        final Map<String, String> sent = new LinkedHashMap<String, String>();
        // The overridden addBodyParameter records what encryptValue adds instead of building a
        // real request body.
        RequestParams form = new RequestParams() {
            @Override
            public void addBodyParameter(String name, String value) {
                sent.put(name, value);
            }
        };
        // encryptValue returns the same params object it was given, after adding every map entry
        // under its own key.
        assertSame(form, HttpServerUtil.encryptValue(values, form));
        assertEquals(values.keySet(), sent.keySet());
        for (String key : values.keySet()) {
            // Each sent value must decrypt back to the original, so leading zeros such as those in
            // "0042" survive the round trip.
            assertEquals(values.get(key), AESUtils.decryptAES(sent.get(key), "YOUR_AES_KEY"));
        }
    }

    @Test
    public void processBitsMergeAndCount() {
        // Merging sets each position that is 1 in either input, so 0101 and 0011 give 0111, which
        // holds 3 ones.
        assertEquals("0111", CaculateOneUtils.getProcessValue("0101", "0011"));
        assertEquals(3, CaculateOneUtils.getProcessOneCount("0111"));
    }

    @Test
    public void dynamicReceiverToastsItsExtra() {
        new DynamicReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("sele", "课程"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("动态广播：课程", ShadowToast.getTextOfLatestToast());
    }
}
