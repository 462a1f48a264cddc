package cn.cynetro.tenyear;

public final class R {
    private R() {}

    /** Project string resources. */
    public static final class string {
        private string() {}

        public static int account_password_login = 0x7f0d001b;
        public static int app_name = 0x7f0d001f;
        public static int brand_name = 0x7f0d0020;
        public static int brand_slogan = 0x7f0d0021;
        public static int clear = 0x7f0d0029;
        public static int get_sms_code = 0x7f0d002f;
        public static int group_buy_loading_more = 0x7f0d0043;
        public static int group_buy_retry = 0x7f0d0044;
        public static int hint_mobile = 0x7f0d0030;
        public static int hint_password = 0x7f0d0031;
        public static int hint_sms_code = 0x7f0d0032;
        public static int label_mobile = 0x7f0d0035;
        public static int label_password = 0x7f0d0036;
        public static int label_sms_code = 0x7f0d0037;
        public static int login = 0x7f0d0038;
        public static int login_agree_and = 0x7f0d0039;
        public static int login_agree_prefix = 0x7f0d003a;
        public static int login_agree_suffix = 0x7f0d003b;
        public static int login_privacy_agreement = 0x7f0d003c;
        public static int login_sms_tip = 0x7f0d003d;
        public static int login_tab_account = 0x7f0d003e;
        public static int login_tab_sms = 0x7f0d003f;
        public static int login_user_agreement = 0x7f0d0040;
        public static int login_warning = 0x7f0d0041;
        public static int login_welcome = 0x7f0d0042;
        public static int wechat_login = 0x7f0d0095;
    }

    /** Project color resources. */
    public static final class color {
        private color() {}

        public static int black = 0x7f050021;
        public static int brand_red = 0x7f050022;
        public static int purple_200 = 0x7f05004d;
        public static int purple_500 = 0x7f05004e;
        public static int purple_700 = 0x7f05004f;
        public static int teal_200 = 0x7f05005c;
        public static int teal_700 = 0x7f05005d;
        public static int white = 0x7f050062;
    }

    /** XML resources. */
    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;
    }

    /** Project mipmap resources. */
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;
    }

    /** Drawable resources. */
    public static final class drawable {
        private drawable() {}

        public static int bg_rank_header = 0x7f07004f;
        public static int ic_app_logo = 0x7f070058;
        public static int ic_launcher_background = 0x7f07005f;
        public static int ic_launcher_foreground = 0x7f070060;
        public static int ic_rank_bronze = 0x7f070061;
        public static int ic_rank_gold = 0x7f070062;
        public static int ic_rank_silver = 0x7f070063;
        public static int ic_rank_vip = 0x7f070064;
        public static int ic_wechat = 0x7f070065;
        public static int inv_bac = 0x7f070066;
        public static int my_header_bck = 0x7f070067;
        public static int splash = 0x7f070075;
    }

    /** App themes. */
    public static final class style {
        private style() {}

        public static int Theme_TenYearShopApp = 0x7f0e010e;
        public static int Theme_TenYearShopApp_Splash = 0x7f0e010f;
    }
}
