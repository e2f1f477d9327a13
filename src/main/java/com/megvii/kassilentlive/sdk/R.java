package com.megvii.kassilentlive.sdk;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361809;
        public static final int activity_vertical_margin = 2131361810;
    }

    public static final class drawable {
        public static final int ceshi1 = 2130837554;
        public static final int ic_launcher = 2130837600;
    }

    public static final class id {
        public static final int action_settings = 2131427641;
    }

    public static final class layout {
        public static final int activity_main = 2130968586;
    }

    public static final class menu {
        public static final int main = 2131623937;
    }

    public static final class raw {
        public static final int meg_face = 2131165186;
        public static final int meg_fmplive = 2131165187;
    }

    public static final class string {
        public static final int action_settings = 2131493113;
        public static final int app_name = 2131492864;
        public static final int hello_world = 2131493114;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131558400;
        public static final int AppTheme = 2131558401;
    }
}
