package com.dallavan.smsgateway;

public final class R {
    private R() {}

    public static final class color {
        public static int brand_blue = 0x7f050021;
        public static int brand_blue_dark = 0x7f050022;
        public static int card_border = 0x7f05002d;
        public static int grey_bg = 0x7f050060;
        public static int ic_launcher_background = 0x7f050063;
        public static int ink = 0x7f050064;
        public static int muted = 0x7f0502f3;
        public static int muted_light = 0x7f0502f4;
        public static int navy = 0x7f0502f5;
        public static int offline = 0x7f0502f8;
        public static int offline_text = 0x7f0502f9;
        public static int online = 0x7f0502fa;
        public static int online_text = 0x7f0502fb;
        public static int sky = 0x7f05030a;
        public static int white = 0x7f050313;

        private color() {}
    }

    public static final class drawable {
        public static int badge_white_circle = 0x7f070079;
        public static int bg_btn_outline = 0x7f07007a;
        public static int bg_btn_primary = 0x7f07007b;
        public static int bg_card = 0x7f07007c;
        public static int bg_field = 0x7f07007d;
        public static int bg_header = 0x7f07007e;
        public static int bg_hero = 0x7f07007f;
        public static int header_logo = 0x7f07008d;
        public static int ic_brand = 0x7f07008f;
        public static int ic_stat_sms = 0x7f0700a1;
        public static int status_dot = 0x7f0700eb;

        private drawable() {}
    }

    public static final class id {
        public static int detailText = 0x7f080082;
        public static int gatewayPanel = 0x7f0800b1;
        public static int logScroll = 0x7f0800d7;
        public static int logText = 0x7f0800d8;
        public static int pairPanel = 0x7f080135;
        public static int saveBtn = 0x7f080151;
        public static int scanBtn = 0x7f080156;
        public static int serverUrl = 0x7f08016a;
        public static int simHint = 0x7f08016f;
        public static int simSpinner = 0x7f080170;
        public static int startStopBtn = 0x7f080185;
        public static int statusDot = 0x7f08018a;
        public static int statusText = 0x7f08018b;
        public static int tabLayout = 0x7f080190;
        public static int token = 0x7f0801b4;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001c;

        private string() {}
    }

    public static final class style {
        public static int Theme_RBGateway = 0x7f110274;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f130000;

        private xml() {}
    }
}
