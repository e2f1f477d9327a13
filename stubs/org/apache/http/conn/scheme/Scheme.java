// Stand-in for Apache HttpClient's Scheme, which android-all 35 lacks (the served httpclient jar would duplicate android-all's classes).
package org.apache.http.conn.scheme;

public final class Scheme {
    private final String name;
    private final SocketFactory socketFactory;
    private final int defaultPort;

    public Scheme(String name, SocketFactory factory, int port) {
        this.name = name;
        this.socketFactory = factory;
        this.defaultPort = port;
    }
}
