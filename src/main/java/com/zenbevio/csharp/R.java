package com.zenbevio.csharp;

/**
 * 定义一个伪R文件 该文件只声明我们需要引用项目中的id
 *
 */
public final class R {
    private R() {}

    public static final class color {

        public static int colorAccent = 2131099737;

        private color() {}

    }

    public static final class drawable {

        public static int ic_stat_ic_notification = 2131231346;
        public static int notification_big_bg = 2131231604;
        public static int notification_big_btn = 2131231605;
        public static int notification_big_icon = 2131231606;
        public static int notification_small_bg = 2131231609;
        public static int notification_small_btn = 2131231610;
        public static int notification_small_icon = 2131231611;

        private drawable() {}

    }

    public static final class id {
        public static int imageBtn = 2131362410;
        public static int imageIcon = 2131362411;
        public static int textNotification = 2131363214;
        public static int textTitle = 2131363218;

        private id() {}
    }


    public static final class layout {
        public static int notification_small = 2131558869;
        public static int notification_big = 2131558866;

        private layout() {}
    }

    public static final class mipmap {
        public static int app_icon = 2131755008;
        public static int app_icon_round = 2131755009;
        public static int ic_launcher = 2131755012;
        public static int ic_launcher_background = 2131755013;
        public static int ic_launcher_foreground = 2131755014;
        public static int ic_small_icon = 2131755015;

        private mipmap() {}

    }

    public static final class string {
        public static int app_name = 2131951661;
        public static int default_web_client_id = 2131951809;
        public static int google_api_key = 2131951904;
        public static int google_app_id = 2131951905;
        public static int google_storage_bucket = 2131951908;
        public static int project_id = 2131952164;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951756;
        public static int gcm_defaultSenderId = 2131951899;
        public static int facebook_app_id = 2131951889;
        public static int fb_login_protocol_scheme = 2131951894;
        public static int facebook_client_token = 2131951890;
        public static int google_application_id = 2131951906;
        public static int google_crash_reporting_api_key = 2131951907;
        public static int notification_big_tips = 2131952110;
        public static int notification_big_title = 2131952111;
        public static int notification_btn = 2131952112;
        public static int notification_small_tips = 2131952113;
        public static int notification_small_title = 2131952114;

        public static int flurry_key = 2131951897;
        public static int thinking_key = 2131952213;
        public static int thinking_server_url = 2131952214;

        public static int game_view_content_description = 2131951898;

        private string() {}

    }

    public static final class style {

        public static int BaseUnityTheme = 2132017443;

        public static int UnityThemeSelector = 2132018067;
        public static int UnityThemeSelector_Translucent = 2132018068;

        private style() {}

    }
}
