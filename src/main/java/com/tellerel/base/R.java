package com.tellerel.base;

public final class R {
    public static final class drawable {
        public static final int icon_gp=0x7f020081;
        public static final int rate_background_gradient=0x7f020086;
    }
    public static final class layout {
        public static final int rate_dialog=0x7f03001a;
    }
    public static final class string {
        public static final int default_wait_message=0x7f0a000d;
        public static final int rate_cancel=0x7f0a0011;
        public static final int rate_confirm=0x7f0a0010;
        public static final int rate_dialog=0x7f0a000f;
        public static final int rate_title=0x7f0a000e;
    }
    public static final class style {
        public static final int RateDialogText=0x7f0b0059;
    }
}
