package com.drabevo.vsuite.android.agency.zanaco;

public final class R {
    private R() {}

    public static final class color {
        public static int theme_color_accent;
        public static int theme_color_background;
        public static int theme_color_navigation_bar;
        public static int theme_color_primary;
        public static int theme_color_primary_dark;
        public static int theme_color_status_bar;
        public static int theme_text_color_primary;
        public static int theme_text_color_secondary;

        static {
            color.theme_color_accent = 2131034216;
            color.theme_color_background = 2131034217;
            color.theme_color_navigation_bar = 2131034220;
            color.theme_color_primary = 2131034221;
            color.theme_color_primary_dark = 2131034222;
            color.theme_color_status_bar = 2131034223;
            color.theme_text_color_primary = 2131034228;
            color.theme_text_color_secondary = 2131034229;
        }

        private color() {
        }
    }

    public static final class dimen {
        public static int editText_padding;
        public static int editText_textSize;
        public static int imageView_login_logo_height;
        public static int label_form_field_margin_top;
        public static int label_form_left_padding;
        public static int label_textSize;
        public static int layout_login_logo_height;

        static {
            dimen.editText_padding = 2131099744;
            dimen.editText_textSize = 2131099745;
            dimen.imageView_login_logo_height = 2131099754;
            dimen.label_form_field_margin_top = 2131099759;
            dimen.label_form_left_padding = 2131099760;
            dimen.label_textSize = 2131099761;
            dimen.layout_login_logo_height = 2131099766;
        }

        private dimen() {
        }
    }

    public static final class drawable {
        public static int background_default;
        public static int calendar;
        public static int icon_launcher;
        public static int imageview_login_logo;
        public static int imageview_splash_logo;
        public static int list;
        public static int search;
        public static int zanaco_logo_plain;

        static {
            drawable.background_default = 2131165265;
            drawable.calendar = 2131165282;
            drawable.icon_launcher = 2131165319;
            drawable.imageview_login_logo = 2131165327;
            drawable.imageview_splash_logo = 2131165330;
            drawable.list = 2131165331;
            drawable.search = 2131165355;
            drawable.zanaco_logo_plain = 2131165360;
        }

        private drawable() {
        }
    }

    public static final class id {
        public static int button_login;
        public static int date_edit_text;
        public static int imageview_flow_icon;
        public static int label_login_msisdn;
        public static int label_login_not_registered;
        public static int label_login_pin;
        public static int pull_to_refresh;
        public static int search_edit_text;
        public static int textview_flow_title;
        public static int textview_login_msisdn;
        public static int textview_login_pin;
        public static int textview_login_version;
        public static int transaction_amount_text;
        public static int transaction_description_text;
        public static int transaction_result;
        public static int transaction_timestamp_text;
        public static int transactions_list_view;

        static {
            id.button_login = 2131230803;
            id.date_edit_text = 2131230830;
            id.imageview_flow_icon = 2131230878;
            id.label_login_msisdn = 2131230889;
            id.label_login_not_registered = 2131230890;
            id.label_login_pin = 2131230891;
            id.pull_to_refresh = 2131230949;
            id.search_edit_text = 2131230965;
            id.textview_flow_title = 2131231011;
            id.textview_login_msisdn = 2131231013;
            id.textview_login_pin = 2131231014;
            id.textview_login_version = 2131231015;
            id.transaction_amount_text = 2131231027;
            id.transaction_description_text = 2131231028;
            id.transaction_result = 2131231029;
            id.transaction_timestamp_text = 2131231030;
            id.transactions_list_view = 2131231031;
        }

        private id() {
        }
    }

    public static final class integer {
        public static int http_read_timeout;
        public static int max_login_attempts;
        public static int msisdn_min_length;
        public static int otp_min_length;
        public static int pin_length;

        static {
            integer.http_read_timeout = 2131296261;
            integer.max_login_attempts = 2131296262;
            integer.msisdn_min_length = 2131296263;
            integer.otp_min_length = 2131296264;
            integer.pin_length = 2131296265;
        }

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_home;
        public static int activity_login;
        public static int activity_transaction_log;
        public static int adapter_transaction_log;

        static {
            layout.activity_home = 2131427357;
            layout.activity_login = 2131427358;
            layout.activity_transaction_log = 2131427361;
            layout.adapter_transaction_log = 2131427362;
        }

        private layout() {
        }
    }

    public static final class string {
        public static int app_id;
        public static int app_name;
        public static int back_end_url;
        public static int default_currency_code;
        public static int default_web_client_id;
        public static int dialog_default_cancel_text;
        public static int firebase_database_url;
        public static int gcm_defaultSenderId;
        public static int google_api_key;
        public static int google_app_id;
        public static int google_crash_reporting_api_key;
        public static int google_storage_bucket;
        public static int locale_country_code;
        public static int locale_country_code_phone;
        public static int project_id;
        public static int transaction_log_date_hint;
        public static int transaction_log_search_hint;
        public static int transaction_log_title;

        static {
            string.app_id = 2131558438;
            string.app_name = 2131558439;
            string.back_end_url = 2131558448;
            string.default_currency_code = 2131558519;
            string.default_web_client_id = 2131558520;
            string.dialog_default_cancel_text = 2131558529;
            string.firebase_database_url = 2131558552;
            string.gcm_defaultSenderId = 2131558558;
            string.google_api_key = 2131558570;
            string.google_app_id = 2131558571;
            string.google_crash_reporting_api_key = 2131558572;
            string.google_storage_bucket = 2131558573;
            string.locale_country_code = 2131558599;
            string.locale_country_code_phone = 2131558600;
            string.project_id = 2131558664;
            string.transaction_log_date_hint = 2131558727;
            string.transaction_log_search_hint = 2131558728;
            string.transaction_log_title = 2131558729;
        }

        private string() {
        }
    }

    public static final class style {
        public static int AlertDialogCustom;
        public static int AppTheme;
        public static int androidActionBar;
        public static int editText;
        public static int label;
        public static int layout;
        public static int layout_splash;
        public static int spinnerItem;
        public static int spinnerItem_dropdown;
        public static int transactionLogEditText;

        static {
            style.AlertDialogCustom = 2131623938;
            style.AppTheme = 2131623943;
            style.androidActionBar = 2131624297;
            style.editText = 2131624311;
            style.label = 2131624346;
            style.layout = 2131624349;
            style.layout_splash = 2131624395;
            style.spinnerItem = 2131624407;
            style.spinnerItem_dropdown = 2131624408;
            style.transactionLogEditText = 2131624428;
        }

        private style() {
        }
    }
}
