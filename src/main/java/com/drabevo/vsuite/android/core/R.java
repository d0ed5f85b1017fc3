package com.drabevo.vsuite.android.core;

public final class R {

    private R() {
    }

    public static final class layout {
        public static int activity_flow = 2131427356;
        public static int activity_home = 2131427357;
        public static int activity_login = 2131427358;
        public static int activity_signature = 2131427359;
        public static int activity_splash = 2131427360;
        public static int drawer_item = 2131427372;
        public static int emv_app_dialog = 2131427373;
        public static int formfield_button = 2131427374;
        public static int formfield_checkbox = 2131427375;
        public static int formfield_editamount = 2131427376;
        public static int formfield_edittext_multiline = 2131427377;
        public static int formfield_edittext_singleline = 2131427378;
        public static int formfield_imageview_photo = 2131427379;
        public static int formfield_imageview_qr = 2131427380;
        public static int formfield_imageview_signature = 2131427381;
        public static int formfield_spinner = 2131427382;
        public static int formfield_spinner_item_dropdown = 2131427383;
        public static int formfield_spinner_item_selected = 2131427384;
        public static int formfiled_edittext_pin = 2131427385;
        public static int fragment_dialog = 2131427386;
        public static int fragment_form = 2131427387;
        public static int fragment_form_fail = 2131427388;
        public static int fragment_form_success = 2131427389;
        public static int fragment_menu = 2131427390;
        public static int fragment_wait_dialog = 2131427391;
        public static int layout_view_pin_full = 2131427394;
        public static int menuitem_drawer = 2131427396;
        public static int menuitem_home = 2131427397;

        private layout() {
        }
    }

    public static final class id {
        public static int account_number = 2131230759;
        public static int activationCodeFieldEdit = 2131230779;
        public static int activationCodeForm = 2131230780;
        public static int appList = 2131230789;
        public static int back_button = 2131230793;
        public static int button_container = 2131230799;
        public static int button_formfield = 2131230800;
        public static int button_formfield_photo_crop = 2131230801;
        public static int button_formfield_photo_display = 2131230802;
        public static int button_login = 2131230803;
        public static int card_list = 2131230807;
        public static int checkBox_formField = 2131230813;
        public static int confirmPinEdit = 2131230821;
        public static int country_picker = 2131230825;
        public static int date_edit_text = 2131230830;
        public static int dialog_cancel_button = 2131230835;
        public static int dialog_confirm_button = 2131230836;
        public static int dialog_edit_text = 2131230837;
        public static int dialog_message = 2131230838;
        public static int dialog_message_text = 2131230839;
        public static int dialog_progress = 2131230840;
        public static int dialog_title = 2131230841;
        public static int dialog_title_text = 2131230842;
        public static int drawer_layout = 2131230844;
        public static int editHidden = 2131230845;
        public static int editTextPinField = 2131230846;
        public static int editText_formField = 2131230847;
        public static int editText_validation_proxy = 2131230848;
        public static int enteredPin = 2131230853;
        public static int field_container = 2131230856;
        public static int fragmentContainer = 2131230863;
        public static int fragment_container = 2131230864;
        public static int imageView_formField_confirmIcon = 2131230875;
        public static int imageView_formField_photo = 2131230876;
        public static int imageView_formField_signature = 2131230877;
        public static int imageview_flow_icon = 2131230878;
        public static int imageview_form_result = 2131230879;
        public static int imageview_formfield_qrcode = 2131230880;
        public static int initialPinEdit = 2131230882;
        public static int initialPinForm = 2131230883;
        public static int label_formField_photo_instructions = 2131230887;
        public static int label_form_field = 2131230888;
        public static int label_login_msisdn = 2131230889;
        public static int label_login_not_registered = 2131230890;
        public static int label_login_pin = 2131230891;
        public static int last_4_digits = 2131230892;
        public static int layout_form_progress_bar_complete = 2131230893;
        public static int layout_form_progress_bar_container = 2131230894;
        public static int layout_form_progress_bar_in_progress = 2131230895;
        public static int layout_form_title = 2131230896;
        public static int layout_formfield_photo_display = 2131230897;
        public static int left_drawer = 2131230899;
        public static int login_button = 2131230905;
        public static int menu_listview = 2131230907;
        public static int menuitem_icon = 2131230908;
        public static int menuitem_title = 2131230909;
        public static int mobileNumber = 2131230913;
        public static int msisdn_edit_text = 2131230914;
        public static int numpad0 = 2131230923;
        public static int numpad1 = 2131230924;
        public static int numpad2 = 2131230925;
        public static int numpad3 = 2131230926;
        public static int numpad4 = 2131230927;
        public static int numpad5 = 2131230928;
        public static int numpad6 = 2131230929;
        public static int numpad7 = 2131230930;
        public static int numpad8 = 2131230931;
        public static int numpad9 = 2131230932;
        public static int numpadDel = 2131230933;
        public static int numpadEnter = 2131230934;
        public static int pinHolder = 2131230943;
        public static int pin_edit_text = 2131230944;
        public static int progress_bar = 2131230946;
        public static int pull_to_refresh = 2131230949;
        public static int regularLoginForm = 2131230951;
        public static int search_edit_text = 2131230965;
        public static int selfRegistrationForm = 2131230972;
        public static int signature_pad = 2131230978;
        public static int singleFragmentContainer = 2131230979;
        public static int spinner_formField = 2131230982;
        public static int textview_flow_title = 2131231011;
        public static int textview_form_title = 2131231012;
        public static int textview_login_msisdn = 2131231013;
        public static int textview_login_pin = 2131231014;
        public static int textview_login_version = 2131231015;
        public static int top_bar = 2131231025;
        public static int transaction_amount_text = 2131231027;
        public static int transaction_description_text = 2131231028;
        public static int transaction_result = 2131231029;
        public static int transaction_timestamp_text = 2131231030;
        public static int transactions_list_view = 2131231031;
        public static int warning_cancel_button = 2131231041;
        public static int warning_ok_button = 2131231042;

        private id() {
        }
    }

    public static final class drawable {
        public static int background_button_primary = 2131165263;
        public static int background_button_secondary = 2131165264;
        public static int background_default = 2131165265;
        public static int background_edittext_primary = 2131165266;
        public static int background_edittext_primary_multiline = 2131165267;
        public static int background_edittext_secondary = 2131165268;
        public static int background_photo_place_holder = 2131165269;
        public static int background_resource = 2131165270;
        public static int background_spinner_primary = 2131165271;
        public static int ic_crop_black = 2131165310;
        public static int ic_home_black_24dp = 2131165312;
        public static int ic_launcher = 2131165313;
        public static int icon_backspace_pin = 2131165314;
        public static int icon_bill_pay = 2131165315;
        public static int icon_bill_pay_product = 2131165316;
        public static int icon_deposit = 2131165317;
        public static int icon_home = 2131165318;
        public static int icon_launcher = 2131165319;
        public static int icon_logout = 2131165320;
        public static int icon_menu_next = 2131165321;
        public static int icon_qr = 2131165322;
        public static int icon_sale = 2131165323;
        public static int icon_sign_up = 2131165324;
        public static int icon_withdrawal = 2131165325;
        public static int imageview_formfield_confirm = 2131165326;
        public static int imageview_login_logo = 2131165327;
        public static int imageview_menuitem_next = 2131165328;
        public static int imageview_spinner_drop = 2131165329;
        public static int imageview_splash_logo = 2131165330;
        public static int pin_code_round_full = 2131165352;
        public static int pin_pad_button = 2131165353;
        public static int pin_pad_button_action = 2131165354;

        private drawable() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int button_height = 2131099731;
        public static int button_textSize = 2131099732;
        public static int editText_cornerRadius = 2131099742;
        public static int editText_cornerRadius_multiLine = 2131099743;
        public static int editText_textSize = 2131099745;
        public static int editor_horizontal_margin = 2131099746;
        public static int imageView_login_logo_height = 2131099754;
        public static int imageView_menuItem_drawer_iconSize = 2131099755;
        public static int imageView_menuItem_drawer_icon_margin = 2131099756;
        public static int imageView_menuItem_iconSize = 2131099757;
        public static int imageView_menuItem_icon_margin = 2131099758;
        public static int label_textSize = 2131099761;
        public static int layout_drawer_width = 2131099762;
        public static int layout_form_field_margin_top = 2131099763;
        public static int layout_form_padding = 2131099764;
        public static int layout_login_form_padding = 2131099765;
        public static int layout_login_logo_height = 2131099766;
        public static int layout_menu_padding = 2131099767;
        public static int layout_splash_padding = 2131099768;
        public static int textView_dialog_textSize = 2131099788;
        public static int textView_flow_header_textSize = 2131099789;
        public static int textView_form_header_textSize = 2131099790;
        public static int textView_login_version_textSize = 2131099791;
        public static int textView_menuItem_drawer_title_textSize = 2131099792;
        public static int textView_menuItem_title_textSize = 2131099793;
        public static int textView_textSize = 2131099794;

        private dimen() {
        }
    }

    public static final class color {
        public static int form_progress_bar_background = 2131034174;
        public static int form_progress_bar_complete = 2131034175;
        public static int form_progress_bar_fail = 2131034176;
        public static int form_progress_bar_in_progress = 2131034177;
        public static int form_progress_bar_success = 2131034178;
        public static int theme_color_accent = 2131034216;
        public static int theme_color_background = 2131034217;
        public static int theme_color_background_button = 2131034218;
        public static int theme_color_background_editor = 2131034219;
        public static int theme_color_navigation_bar = 2131034220;
        public static int theme_color_primary = 2131034221;
        public static int theme_color_primary_dark = 2131034222;
        public static int theme_color_status_bar = 2131034223;
        public static int theme_icon_tint_primary = 2131034224;
        public static int theme_icon_tint_secondary = 2131034225;
        public static int theme_text_color_button = 2131034226;
        public static int theme_text_color_editor = 2131034227;
        public static int theme_text_color_primary = 2131034228;
        public static int theme_text_color_secondary = 2131034229;
        public static int transparent = 2131034232;

        private color() {
        }
    }

    public static final class xml {
        public static int wait_progress_bar = 2131755008;

        private xml() {
        }
    }

    public static final class string {
        public static int account_locked_message = 2131558428;
        public static int action_bar_title = 2131558429;
        public static int app_id = 2131558438;
        public static int app_name = 2131558439;
        public static int back_end_url = 2131558448;
        public static int bad_swipe = 2131558449;
        public static int bind_photo_loading_image = 2131558455;
        public static int card_inserted = 2131558473;
        public static int card_no_response = 2131558476;
        public static int crop_image = 2131558511;
        public static int customer_status_warn = 2131558512;
        public static int default_currency_code = 2131558519;
        public static int dialog_button_select_manual_otp = 2131558528;
        public static int dialog_default_cancel_text = 2131558529;
        public static int dialog_default_confirm_text = 2131558530;
        public static int dialog_default_title = 2131558531;
        public static int dialog_message_confirm_pin = 2131558532;
        public static int dialog_message_enter_otp = 2131558533;
        public static int dialog_message_wait_for_otp = 2131558534;
        public static int dialog_title_confirm_pin = 2131558535;
        public static int dialog_title_device_validation = 2131558536;
        public static int drawer_close = 2131558541;
        public static int drawer_open = 2131558542;
        public static int error = 2131558550;
        public static int form_title_request_fail = 2131558554;
        public static int form_title_request_success = 2131558555;
        public static int formfield_capture_photo_prompt = 2131558557;
        public static int locale_country_code = 2131558599;
        public static int locale_country_code_phone = 2131558600;
        public static int locale_language_code = 2131558601;
        public static int login_button = 2131558602;
        public static int login_button_set_pin = 2131558603;
        public static int login_button_validate = 2131558604;
        public static int login_enter_new_pin = 2131558605;
        public static int login_enter_pin = 2131558606;
        public static int login_enter_reset_pin_otp = 2131558607;
        public static int login_enter_username = 2131558608;
        public static int login_not_registered = 2131558609;
        public static int main_menu_not_configured_instructions = 2131558612;
        public static int main_menu_not_configured_title = 2131558613;
        public static int no_card_detected = 2131558621;
        public static int otp_length_warn = 2131558633;
        public static int pick_bluetooth_device = 2131558636;
        public static int pin_try_exceeded_message = 2131558642;
        public static int pin_try_exceeded_title = 2131558643;
        public static int please_select_app = 2131558644;
        public static int pull_to_refresh = 2131558665;
        public static int signature_capture_cancel = 2131558694;
        public static int signature_capture_prompt = 2131558695;
        public static int simulate = 2131558696;
        public static int simulateCaptureExternal = 2131558697;
        public static int system_unhandled_exception = 2131558703;
        public static int transaction_declined = 2131558724;
        public static int transaction_log_title = 2131558729;
        public static int user_connect_exception = 2131558747;
        public static int user_unhandled_exception = 2131558748;
        public static int validation_error_amount_at_least = 2131558749;
        public static int validation_error_invalid_format = 2131558750;
        public static int validation_error_min_length = 2131558751;
        public static int validation_error_string_empty = 2131558752;
        public static int wait_dialog_default_message = 2131558754;
        public static int wait_dialog_default_send_request_message = 2131558755;
        public static int wait_dialog_default_send_request_title = 2131558756;
        public static int wait_dialog_default_title = 2131558757;
        public static int wait_dialog_login_message = 2131558758;
        public static int wait_dialog_login_title = 2131558759;
        public static int warning_message_forced_logout = 2131558761;
        public static int warning_message_invalid_msdisdn = 2131558762;
        public static int warning_message_invalid_pin = 2131558763;
        public static int warning_title = 2131558764;

        private string() {
        }
    }

    public static final class style {
        public static int AlertDialogCustom = 2131623938;
        public static int AppTheme = 2131623943;
        public static int androidActionBar = 2131624297;
        public static int button = 2131624298;
        public static int button_dialog = 2131624299;
        public static int button_dialog_cancel = 2131624300;
        public static int button_dialog_confirm = 2131624301;
        public static int button_form = 2131624302;
        public static int button_formField = 2131624303;
        public static int button_formField_photo = 2131624304;
        public static int button_formField_photo_capture = 2131624305;
        public static int button_login = 2131624306;
        public static int button_menuItem = 2131624307;
        public static int checkBox = 2131624308;
        public static int checkBox_formField = 2131624309;
        public static int drawerlayout = 2131624310;
        public static int editText = 2131624311;
        public static int editText_dialog = 2131624312;
        public static int editText_formField = 2131624313;
        public static int editText_formField_resultStep = 2131624314;
        public static int editText_formField_resultStep_multiline = 2131624315;
        public static int editText_formField_text = 2131624316;
        public static int editText_formField_text_multiline = 2131624317;
        public static int editText_login = 2131624318;
        public static int editText_login_msisdn = 2131624319;
        public static int editText_login_pin = 2131624320;
        public static int editText_validation_proxy = 2131624321;
        public static int imageView = 2131624322;
        public static int imageView_flow = 2131624323;
        public static int imageView_flow_header = 2131624324;
        public static int imageView_flow_header_icon = 2131624325;
        public static int imageView_form = 2131624326;
        public static int imageView_form_result = 2131624327;
        public static int imageView_formField = 2131624328;
        public static int imageView_formField_confirmStep = 2131624329;
        public static int imageView_formField_photo = 2131624330;
        public static int imageView_formField_photo_add = 2131624331;
        public static int imageView_formField_photo_confirmIcon = 2131624332;
        public static int imageView_formField_photo_display = 2131624333;
        public static int imageView_formField_signature = 2131624334;
        public static int imageView_formField_text = 2131624335;
        public static int imageView_formField_text_confirmIcon = 2131624336;
        public static int imageView_login = 2131624337;
        public static int imageView_login_logo = 2131624338;
        public static int imageView_menuItem = 2131624339;
        public static int imageView_menuItem_drawer = 2131624340;
        public static int imageView_menuItem_drawer_icon = 2131624341;
        public static int imageView_menuItem_groupIndicator = 2131624342;
        public static int imageView_menuItem_icon = 2131624343;
        public static int imageView_splash = 2131624344;
        public static int imageView_splash_logo = 2131624345;
        public static int label = 2131624346;
        public static int label_formField = 2131624347;
        public static int label_login = 2131624348;
        public static int layout = 2131624349;
        public static int layout_dialog = 2131624350;
        public static int layout_dialog_buttonContainer = 2131624351;
        public static int layout_dialog_root = 2131624352;
        public static int layout_flow = 2131624353;
        public static int layout_flow_fragmentContainer = 2131624354;
        public static int layout_flow_header = 2131624355;
        public static int layout_flow_header_title = 2131624356;
        public static int layout_flow_root = 2131624357;
        public static int layout_form = 2131624358;
        public static int layout_formField = 2131624369;
        public static int layout_formField_confirmStep = 2131624370;
        public static int layout_formField_confirmStep_editViewWrapper = 2131624371;
        public static int layout_formField_photo = 2131624372;
        public static int layout_formField_photo_container = 2131624373;
        public static int layout_formField_photo_root = 2131624374;
        public static int layout_formField_signature = 2131624375;
        public static int layout_formField_signature_display = 2131624376;
        public static int layout_formField_signature_root = 2131624377;
        public static int layout_formField_text = 2131624378;
        public static int layout_formField_text_container = 2131624379;
        public static int layout_form_buttonContainer = 2131624359;
        public static int layout_form_fieldContainer = 2131624360;
        public static int layout_form_header = 2131624361;
        public static int layout_form_header_progressBarComplete = 2131624362;
        public static int layout_form_header_progressBarInProgress = 2131624363;
        public static int layout_form_header_progressContainer = 2131624364;
        public static int layout_form_header_progressContainer_fail = 2131624365;
        public static int layout_form_header_progressContainer_success = 2131624366;
        public static int layout_form_header_title = 2131624367;
        public static int layout_form_insideScrollView = 2131624368;
        public static int layout_home = 2131624380;
        public static int layout_home_actionBar = 2131624381;
        public static int layout_home_actionBar_logo = 2131624382;
        public static int layout_home_fragmentContainer = 2131624383;
        public static int layout_home_root = 2131624384;
        public static int layout_login = 2131624385;
        public static int layout_login_form = 2131624386;
        public static int layout_login_logo = 2131624387;
        public static int layout_login_root = 2131624388;
        public static int layout_menu = 2131624389;
        public static int layout_menuItem = 2131624390;
        public static int layout_menuItem_container = 2131624391;
        public static int layout_menuItem_drawer = 2131624392;
        public static int layout_menuItem_drawer_container = 2131624393;
        public static int layout_menuItem_root = 2131624394;
        public static int layout_splash = 2131624395;
        public static int listView = 2131624396;
        public static int listView_drawer = 2131624397;
        public static int listView_menu = 2131624398;
        public static int pinpad_button = 2131624399;
        public static int progressBar = 2131624400;
        public static int progressBar_dialog = 2131624401;
        public static int scrollView = 2131624402;
        public static int scrollView_form = 2131624403;
        public static int spinner = 2131624404;
        public static int spinner_formField = 2131624405;
        public static int spinner_formField_display = 2131624406;
        public static int spinnerItem = 2131624407;
        public static int spinnerItem_dropdown = 2131624408;
        public static int spinnerItem_selected = 2131624409;
        public static int textView = 2131624410;
        public static int textView_dialog = 2131624411;
        public static int textView_dialog_message = 2131624412;
        public static int textView_dialog_title = 2131624413;
        public static int textView_flow = 2131624414;
        public static int textView_flow_header = 2131624415;
        public static int textView_flow_header_step = 2131624416;
        public static int textView_flow_header_title = 2131624417;
        public static int textView_form = 2131624418;
        public static int textView_form_header = 2131624419;
        public static int textView_form_header_title = 2131624420;
        public static int textView_login = 2131624421;
        public static int textView_login_version = 2131624422;
        public static int textView_menuItem = 2131624423;
        public static int textView_menuItem_drawer = 2131624424;
        public static int textView_menuItem_drawer_title = 2131624425;
        public static int textView_menuItem_title = 2131624426;
        public static int textView_splash = 2131624427;

        private style() {
        }
    }

    public static final class integer {
        public static int http_read_timeout = 2131296261;
        public static int max_login_attempts = 2131296262;
        public static int msisdn_min_length = 2131296263;
        public static int otp_min_length = 2131296264;
        public static int pin_length = 2131296265;

        private integer() {
        }
    }
}
