package com.telvolia.demo.cashier;

public final class R {
    private R() {
    }

    public static final class color {
        public static int background = 2131034141;
        public static int black = 2131034146;
        public static int colorPrimary = 2131034159;
        public static int colorPrimaryDark = 2131034160;
        public static int color_divider = 2131034161;
        public static int nav_item_color = 2131034834;
        public static int text_button_primary = 2131034857;
        public static int text_link = 2131034858;
        public static int textview_background = 2131034859;
        public static int tools_menu_text = 2131034860;
        public static int white = 2131034863;

        private color() {
        }
    }

    public static final class dimen {
        public static int actionbar_default_subtitle = 2131099729;
        public static int actionbar_default_title = 2131099730;
        public static int item_cart_spacing = 2131099804;
        public static int text_size_amount_currency = 2131100439;
        public static int text_size_amount_large = 2131100440;
        public static int text_size_amount_medium = 2131100441;
        public static int text_size_amount_small = 2131100442;
        public static int text_size_body_large = 2131100443;
        public static int text_size_body_medium = 2131100444;
        public static int text_size_body_small = 2131100445;
        public static int text_size_button_large = 2131100446;
        public static int text_size_button_medium = 2131100447;
        public static int text_size_button_small = 2131100448;
        public static int text_size_countdown_large = 2131100449;
        public static int text_size_countdown_medium = 2131100450;
        public static int text_size_countdown_small = 2131100451;
        public static int text_size_dialog = 2131100452;
        public static int text_size_empty_state = 2131100453;
        public static int text_size_hint_action = 2131100454;
        public static int text_size_hint_error = 2131100455;
        public static int text_size_hint_input = 2131100456;
        public static int text_size_hint_status = 2131100457;
        public static int text_size_hint_success = 2131100458;
        public static int text_size_label_badge = 2131100459;
        public static int text_size_label_category = 2131100460;
        public static int text_size_label_status = 2131100461;
        public static int text_size_list_price = 2131100462;
        public static int text_size_list_primary = 2131100463;
        public static int text_size_list_secondary = 2131100464;
        public static int text_size_list_small = 2131100465;
        public static int text_size_loading = 2131100466;
        public static int text_size_secondary_amount = 2131100467;
        public static int text_size_secondary_hint = 2131100468;
        public static int text_size_secondary_item = 2131100469;
        public static int text_size_secondary_price = 2131100470;
        public static int text_size_secondary_status = 2131100471;
        public static int text_size_secondary_title = 2131100472;
        public static int text_size_title_large = 2131100473;
        public static int text_size_title_medium = 2131100474;
        public static int text_size_title_small = 2131100475;
        public static int text_size_toast = 2131100476;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int beef_donburi = 2131165306;
        public static int burger = 2131165315;
        public static int custom_divider = 2131165316;
        public static int fried_shrimp = 2131165322;
        public static int ic_back = 2131165324;
        public static int ic_cash_drawer = 2131165325;
        public static int ic_launcher = 2131165329;
        public static int ic_launcher_background = 2131165330;
        public static int ic_launcher_foreground = 2131165331;
        public static int ic_menu = 2131165335;
        public static int ic_menu_checkout = 2131165336;
        public static int ic_minus_sign_circle = 2131165337;
        public static int ic_nav_about = 2131165342;
        public static int ic_nav_telvolia = 2131165343;
        public static int ic_nav_setting = 2131165344;
        public static int ic_payment_background = 2131165345;
        public static int ic_payment_cash = 2131165346;
        public static int ic_payment_contactless = 2131165347;
        public static int ic_payment_scan_barcode = 2131165348;
        public static int ic_plus_sign_circle = 2131165349;
        public static int ic_print_details = 2131165350;
        public static int ic_scan_barcode = 2131165351;
        public static int ic_status_success = 2131165353;
        public static int ic_tap_and_pay = 2131165354;
        public static int nav_item_background = 2131165414;
        public static int nfc_scan = 2131165416;
        public static int nfc_scan_rect = 2131165417;
        public static int pizza = 2131165430;
        public static int steak = 2131165431;
        public static int stewed_rice = 2131165432;

        private drawable() {
        }
    }

    public static final class id {
        public static int aboutFragment = 2131230734;
        public static int action_checkout_to_method = 2131230776;
        public static int action_method_to_processing = 2131230783;
        public static int action_processing_to_result = 2131230787;
        public static int action_result_to_checkout = 2131230788;
        public static int back = 2131230807;
        public static int cartRecycleView = 2131230817;
        public static int checkout = 2131230827;
        public static int checkoutFragment = 2131230828;
        public static int clear_cart = 2131230831;
        public static int confirm_button = 2131230838;
        public static int countdown = 2131230845;
        public static int drawerLayout = 2131230875;
        public static int fragmentContainer = 2131230905;
        public static int guideline = 2131230916;
        public static int guideline_horizontal_10 = 2131230917;
        public static int guideline_horizontal_30 = 2131230918;
        public static int guideline_horizontal_40 = 2131230919;
        public static int guideline_horizontal_70 = 2131230920;
        public static int guideline_vertical_76 = 2131230921;
        public static int guideline_vertical_79 = 2131230922;
        public static int guideline_vertical_89 = 2131230923;
        public static int image = 2131230934;
        public static int image_status_success = 2131230935;
        public static int increase = 2131230936;
        public static int linearLayout = 2131230953;
        public static int mask_view = 2131230960;
        public static int materialCardView = 2131230963;
        public static int name = 2131231019;
        public static int navigationView = 2131231022;
        public static int nfc_sensing_view = 2131231031;
        public static int paymentMethodFragment = 2131231065;
        public static int paymentProcessingFragment = 2131231066;
        public static int paymentResultFragment = 2131231067;
        public static int payment_animation = 2131231068;
        public static int payment_method = 2131231069;
        public static int payment_method_barcode = 2131231070;
        public static int payment_method_cash = 2131231071;
        public static int payment_method_contactless = 2131231072;
        public static int payment_tips = 2131231073;
        public static int presentation_toolbar = 2131231079;
        public static int price = 2131231081;
        public static int quantity = 2131231084;
        public static int receiptRecycleview = 2131231087;
        public static int recycleview = 2131231089;
        public static int reduce = 2131231090;
        public static int result_countdown = 2131231092;
        public static int return_to_home = 2131231093;
        public static int settingFragment = 2131231125;
        public static int subtotal = 2131231160;
        public static int text_print_details = 2131231185;
        public static int toolbar = 2131231197;
        public static int total_price = 2131231200;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int fragment_about = 2131427373;
        public static int fragment_checkout = 2131427374;
        public static int fragment_payment_method = 2131427375;
        public static int fragment_payment_process = 2131427376;
        public static int fragment_payment_result = 2131427377;
        public static int fragment_setting = 2131427378;
        public static int include_nav_header = 2131427379;
        public static int item_cart = 2131427380;
        public static int item_receipt = 2131427381;
        public static int presentation_receipt = 2131427439;

        private layout() {
        }
    }

    public static final class menu {
        public static int main_drawer_menu = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int main_nav = 2131689472;

        private navigation() {
        }
    }

    public static final class string {
        public static int _30 = 2131820544;
        public static int _90_seconds = 2131820545;
        public static int app_name = 2131820574;
        public static int back = 2131820576;
        public static int barcode_message = 2131820577;
        public static int cash = 2131820584;
        public static int cash_message = 2131820585;
        public static int chart = 2131820589;
        public static int choose_the_payment_method = 2131820590;
        public static int confirm_payment = 2131820592;
        public static int contactless = 2131820593;
        public static int contactless_message = 2131820594;
        public static int countdown_10_seconds = 2131820595;
        public static int countdown_90_seconds = 2131820596;
        public static int dialog_cancel = 2131820598;
        public static int dialog_go_settings = 2131820599;
        public static int menu_about = 2131820646;
        public static int menu_checkout = 2131820647;
        public static int menu_settings = 2131820648;
        public static int order_successful = 2131820713;
        public static int pay_now = 2131820719;
        public static int please_insert_cash_into_the_cash_drawer_within = 2131820720;
        public static int redirecting_to_home_in_10_seconds = 2131820721;
        public static int return_to_home = 2131820722;
        public static int scan_barcode = 2131820723;
        public static int subtitle_about = 2131820731;
        public static int subtitle_checkout = 2131820732;
        public static int subtitle_setting = 2131820733;
        public static int text_clear = 2131820734;
        public static int title_adv_posio_open_demo_no_consent_no_token = 2131820735;
        public static int title_cashier = 2131820736;
        public static int title_device_serial_error = 2131820737;
        public static int title_operations = 2131820738;
        public static int title_permiss = 2131820739;
        public static int toast_canot_find_product = 2131820740;
        public static int toast_connect_error = 2131820741;
        public static int toast_connect_success = 2131820742;
        public static int toast_open_cash_drawer_success = 2131820743;
        public static int toast_payment_successful = 2131820744;
        public static int toast_permission_denied = 2131820745;
        public static int toast_please_select_at_least_one_item = 2131820746;
        public static int toast_print_success = 2131820747;
        public static int toast_usb_device_detached = 2131820748;
        public static int total_amount = 2131820749;
        public static int total_price = 2131820750;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_CashierDemo = 2131886169;
        public static int DevStackMaterialToolbarStyle = 2131886371;
        public static int TextAppearance_DevStack_MaterialToolbar_SubTitle = 2131886549;
        public static int TextAppearance_DevStack_MaterialToolbar_Title = 2131886550;
        public static int Theme_CashierDemo = 2131886629;
        public static int Widget_DevStack_Diagnostic_MaterialCardView = 2131886910;
        public static int defaultLineStyle = 2131887201;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int filter_nfc = 2132017154;

        private xml() {
        }
    }
}
