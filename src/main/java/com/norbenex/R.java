package com.norbenex;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int gnt_template_type = 2130969189;

        private attr() {
        }
    }

    public static final class color {
        public static int gnt_ad_green = 2131099871;
        public static int gnt_black = 2131099872;
        public static int gnt_blue = 2131099873;
        public static int gnt_gray = 2131099874;
        public static int gnt_green = 2131099875;
        public static int gnt_outline = 2131099876;
        public static int gnt_red = 2131099877;
        public static int gnt_test_background_color = 2131099878;
        public static int gnt_test_background_color_2 = 2131099879;
        public static int gnt_white = 2131099880;
        public static int toolbar_color = 2131100709;

        private color() {
        }
    }

    public static final class dimen {
        public static int button_height = 2131165342;
        public static int gnt_ad_indicator_bar_height = 2131165529;
        public static int gnt_ad_indicator_bottom_margin = 2131165530;
        public static int gnt_ad_indicator_height = 2131165531;
        public static int gnt_ad_indicator_text_size = 2131165532;
        public static int gnt_ad_indicator_top_margin = 2131165533;
        public static int gnt_ad_indicator_width = 2131165534;
        public static int gnt_cta_height = 2131165535;
        public static int gnt_default_margin = 2131165536;
        public static int gnt_media_view_weight = 2131165537;
        public static int gnt_medium_cta_button_height = 2131165538;
        public static int gnt_medium_template_bottom_weight = 2131165539;
        public static int gnt_medium_template_top_weight = 2131165540;
        public static int gnt_no_margin = 2131165541;
        public static int gnt_no_size = 2131165542;
        public static int gnt_small_cta_button_height = 2131165543;
        public static int gnt_small_margin = 2131165544;
        public static int gnt_text_row_weight = 2131165545;
        public static int gnt_text_size_large = 2131165546;
        public static int gnt_text_size_small = 2131165547;
        public static int native_main_image_height = 2131166404;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg = 2131231146;
        public static int gnt_outline_shape = 2131231468;
        public static int gnt_rounded_corners_shape = 2131231469;
        public static int native_button_rounded_corners_shape = 2131231881;
        public static int native_flag_rounded_corners_shape = 2131231883;

        private drawable() {
        }
    }

    public static final class id {
        public static int ad_notification_view = 2131361889;
        public static int background = 2131362351;
        public static int body = 2131362442;
        public static int content = 2131362518;
        public static int cta = 2131362527;
        public static int gnt_medium_native_ad = 2131362692;
        public static int gnt_small_native_ad = 2131362693;
        public static int headline = 2131362702;
        public static int icon = 2131362804;
        public static int main_layout = 2131363093;
        public static int media_view = 2131363311;
        public static int middle = 2131363316;
        public static int native_ad_container = 2131363359;
        public static int native_ad_view = 2131363360;
        public static int primary = 2131363454;
        public static int rating_bar = 2131363465;
        public static int row_two = 2131363486;
        public static int secondary = 2131363509;
        public static int unity_player_layout = 2131363762;

        private id() {
        }
    }

    public static final class layout {
        public static int gnt_medium_template_view = 2131558830;
        public static int gnt_small_template_view = 2131558831;
        public static int main_view = 2131558866;

        private layout() {
        }
    }

    public static final class string {
        public static int ad_attribution = 2131951650;
        public static int default_web_client_id = 2131951979;
        public static int google_ads_app_id = 2131952078;
        public static int google_ads_native_unit_id = 2131952079;
        public static int learn_more = 2131952126;
        public static int native_icon_image = 2131952324;
        public static int native_main_image = 2131952325;
        public static int native_privacy_information_icon_image = 2131952327;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2132017165;
        public static int AppTheme_AdAttribution = 2132017166;
        public static int BaseUnityTheme = 2132017446;
        public static int UnityThemeSelector = 2132018030;
        public static int UnityThemeSelector_Translucent = 2132018031;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] TemplateView = {2130969189};
        public static int TemplateView_gnt_template_type;

        private styleable() {
        }
    }
}
