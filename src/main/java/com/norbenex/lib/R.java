package com.norbenex.lib;

public final class R {
    private R() {}

    public static final class xml {
        public static final int network_security_config=0x7f150002;

        private xml() {}
    }
    public static final class raw {
        public static final int boing=0x7f110000;

        private raw() {}
    }
    public static final class drawable {
        public static final int native_bg = 0x7f080120;
        public static final int native_button = 0x7f080121;
        public static final int native_button_small = 0x7f080123;
        public static final int notify_icon_small=0x7f080130;

        private drawable() {}
    }
}
