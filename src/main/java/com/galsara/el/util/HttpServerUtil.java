/*
 * Supplies one shared xUtils HttpUtils client, plus a helper that AES-encrypts form values before
 * they are added as body parameters.
 */
package com.galsara.el.util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.Map;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpServerUtil {

    private static HttpUtils instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one client: no HTTP
     * caching, three request threads, 10-second connect and read timeouts, and https on port 443.
     */
    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
            instance.configCurrentHttpCacheExpiry(0);
            instance.configDefaultHttpCacheExpiry(0);
            instance.configRequestThreadPoolSize(3);
            instance.configTimeout(10000);
            instance.configSoTimeout(10000);
            try {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                instance.configSSLSocketFactory(sf);
                instance.configRegisterScheme(new Scheme("https", sf, 443));
                // This is inside the try, so if SSL setup throws, the retry count is not set here.
                instance.configRequestRetryCount(3);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return instance;
    }

    /**
     * 功能：对form表单 传递参数 进行aes加密
     * 
     * @param params
     *            --key value Map
     * @param requestParams
     *            --httpUtils 传递传数
     * @return requestParams
     */
    public static RequestParams encryptValue(Map<String, String> params,
            RequestParams requestParams) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                String aesValue = AESUtils.encryptAES(entry.getValue(),
                        "YOUR_AES_KEY");
                requestParams.addBodyParameter(entry.getKey(), aesValue);
            } catch (Exception e) {
                e.printStackTrace();
                // On encryption failure the key is still sent with an empty value, so the form
                // keeps every field.
                requestParams.addBodyParameter(
                        entry.getKey(),
                        "");

            }
        }

        return requestParams;
    }
}
