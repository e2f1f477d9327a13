// Stand-in for xUtils 2's HTTP client (not served): holds the settings HttpServerUtil configures.
package com.lidroid.xutils;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

import java.util.ArrayList;
import java.util.List;

public class HttpUtils {
    private long currentHttpCacheExpiry;
    private long defaultHttpCacheExpiry;
    private int requestThreadPoolSize;
    private int timeout;
    private int soTimeout;
    private int requestRetryCount;
    private SSLSocketFactory sslSocketFactory;
    private final List<Scheme> schemes = new ArrayList<Scheme>();

    public void configCurrentHttpCacheExpiry(long expiry) {
        this.currentHttpCacheExpiry = expiry;
    }

    public void configDefaultHttpCacheExpiry(long expiry) {
        this.defaultHttpCacheExpiry = expiry;
    }

    public void configRequestThreadPoolSize(int size) {
        this.requestThreadPoolSize = size;
    }

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configSoTimeout(int timeout) {
        this.soTimeout = timeout;
    }

    public void configSSLSocketFactory(SSLSocketFactory factory) {
        this.sslSocketFactory = factory;
    }

    /**
     * Schemes are only collected in this list; xUtils registers each one with its HttpClient's
     * scheme registry.
     */
    public void configRegisterScheme(Scheme scheme) {
        schemes.add(scheme);
    }

    public void configRequestRetryCount(int count) {
        this.requestRetryCount = count;
    }
}
