package com.galsara.el;

public class AppConst {

    public static boolean isTestApp = true;
    public static boolean isAppExitOff = false;
    public static boolean isDebugMode = true;
    /** The e-learning server that learning progress is posted to. */
    public static String ELEARNING_URL = "https://elearning.example/";
    /** The media server that lesson videos, packages and icons come from. */
    public static String MEDIA_URL = "https://media.elearning.example/";
    public static final String BROADCAST_PERMISIION = "com.galsara.el.imitatehandler.permission";

}
