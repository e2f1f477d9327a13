// Stand-in for ShareSDK's share platform (a sharing service, not served): no platforms exist here.
package cn.sharesdk.framework;

public class Platform {
    public static final int SHARE = 9;
}
