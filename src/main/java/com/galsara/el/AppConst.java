package com.galsara.el;

public class AppConst {

    public static boolean isTestApp = true;
    public static boolean isAppExitOff = false;
    public static boolean isDebugMode = true;
    public static final String BROADCAST_PERMISIION = "com.galsara.el.imitatehandler.permission";

}
