package com.seldelin.freegate;

public final class R {

    private R() {
    }

    public static final class id {
        public static int account_field_edit_text = 2131361840;
        public static int account_field_input_layout = 2131361841;
        public static int action_connection_to_servers = 2131361852;
        public static int action_home_to_setup = 2131361856;
        public static int action_mute = 2131361863;
        public static int action_notifications_to_cameras = 2131361864;
        public static int action_notifications_to_motion_cameras = 2131361865;
        public static int action_notifications_to_zones = 2131361866;
        public static int action_settings = 2131361867;
        public static int action_settings_to_about = 2131361868;
        public static int action_settings_to_advanced = 2131361869;
        public static int action_settings_to_connection = 2131361870;
        public static int action_settings_to_downloads = 2131361871;
        public static int action_settings_to_notifications = 2131361872;
        public static int add_server_fab = 2131361877;
        public static int app_bar_layout = 2131361888;
        public static int app_bar_main = 2131361889;
        public static int camera_detect = 2131361911;
        public static int camera_fps = 2131361912;
        public static int camera_name = 2131361913;
        public static int connecting_error_icon = 2131361936;
        public static int connecting_overlay = 2131361937;
        public static int connecting_retry = 2131361938;
        public static int connecting_spinner = 2131361939;
        public static int connecting_subtitle = 2131361940;
        public static int connecting_title = 2131361941;
        public static int connection_status_indicator = 2131361942;
        public static int detector_inference = 2131361969;
        public static int detector_name = 2131361970;
        public static int imageView = 2131362044;
        public static int mobile_navigation = 2131362096;
        public static int mute_active_container = 2131362128;
        public static int mute_active_empty = 2131362129;
        public static int mute_active_header = 2131362130;
        public static int mute_available_container = 2131362131;
        public static int mute_available_header = 2131362132;
        public static int mute_cameras_container = 2131362133;
        public static int mute_cameras_header = 2131362134;
        public static int mute_groups_empty = 2131362135;
        public static int mute_loading = 2131362136;
        public static int nav_home = 2131362138;
        public static int nav_host_fragment_content_main = 2131362140;
        public static int nav_refresh = 2131362141;
        public static int nav_settings = 2131362142;
        public static int nav_settings_about = 2131362143;
        public static int nav_settings_advanced = 2131362144;
        public static int nav_settings_connection = 2131362145;
        public static int nav_settings_downloads = 2131362146;
        public static int nav_settings_notification_cameras = 2131362147;
        public static int nav_settings_notification_motion_cameras = 2131362148;
        public static int nav_settings_notification_zones = 2131362149;
        public static int nav_settings_notifications = 2131362150;
        public static int nav_settings_servers = 2131362151;
        public static int nav_setup = 2131362152;
        public static int network_indicator = 2131362160;
        public static int pref_about_sponsor = 2131362206;
        public static int pref_about_version = 2131362207;
        public static int row_group_cameras = 2131362225;
        public static int row_group_name = 2131362226;
        public static int row_mute_countdown = 2131362228;
        public static int row_mute_name = 2131362229;
        public static int row_mute_unmute = 2131362230;
        public static int server_row_overflow = 2131362257;
        public static int server_row_radio = 2131362258;
        public static int server_row_root = 2131362259;
        public static int server_row_subtitle = 2131362260;
        public static int server_row_title = 2131362261;
        public static int servers_recycler = 2131362262;
        public static int setup_add_server = 2131362263;
        public static int setup_advanced_section = 2131362264;
        public static int setup_advanced_toggle = 2131362265;
        public static int setup_docs = 2131362266;
        public static int setup_empty_state = 2131362267;
        public static int setup_internal_url = 2131362268;
        public static int setup_internal_url_layout = 2131362269;
        public static int setup_name = 2131362270;
        public static int setup_name_layout = 2131362271;
        public static int setup_password = 2131362272;
        public static int setup_password_layout = 2131362273;
        public static int setup_save_button = 2131362274;
        public static int setup_status = 2131362275;
        public static int setup_test_button = 2131362276;
        public static int setup_url = 2131362277;
        public static int setup_url_layout = 2131362278;
        public static int setup_username = 2131362279;
        public static int setup_username_layout = 2131362280;
        public static int stats_cameras_heading = 2131362317;
        public static int stats_cameras_list = 2131362318;
        public static int stats_chip_row = 2131362319;
        public static int stats_cpu_bar = 2131362320;
        public static int stats_cpu_card = 2131362321;
        public static int stats_cpu_indicator = 2131362322;
        public static int stats_cpu_value = 2131362323;
        public static int stats_detectors_heading = 2131362324;
        public static int stats_detectors_list = 2131362325;
        public static int stats_empty = 2131362326;
        public static int stats_gpu_bar = 2131362327;
        public static int stats_gpu_card = 2131362328;
        public static int stats_gpu_indicator = 2131362329;
        public static int stats_gpu_value = 2131362330;
        public static int stats_indicator = 2131362331;
        public static int stats_memory_chip = 2131362332;
        public static int stats_uptime_chip = 2131362333;
        public static int status_details = 2131362334;
        public static int status_dot = 2131362335;
        public static int status_graph = 2131362336;
        public static int status_rtt = 2131362337;
        public static int status_state = 2131362338;
        public static int status_url = 2131362339;
        public static int swipe_refresh = 2131362345;
        public static int textView = 2131362368;
        public static int text_gallery = 2131362369;
        public static int text_slideshow = 2131362373;
        public static int toolbar = 2131362385;
        public static int toolbar_content_fade = 2131362386;
        public static int toolbar_status_container = 2131362387;
        public static int url_field_edit_text = 2131362406;
        public static int url_field_input_layout = 2131362407;
        public static int url_field_probe_status = 2131362408;
        public static int web_view = 2131362419;
        public static int widget_badge = 2131362421;
        public static int widget_cpu = 2131362422;
        public static int widget_empty = 2131362423;
        public static int widget_gpu = 2131362424;
        public static int widget_header = 2131362425;
        public static int widget_image = 2131362426;
        public static int widget_inference = 2131362427;
        public static int widget_item = 2131362428;
        public static int widget_item_name = 2131362429;
        public static int widget_item_state = 2131362430;
        public static int widget_list = 2131362431;
        public static int widget_mem = 2131362432;
        public static int widget_placeholder = 2131362433;
        public static int widget_root = 2131362434;
        public static int widget_row = 2131362435;
        public static int widget_row_image = 2131362436;
        public static int widget_row_severity = 2131362437;
        public static int widget_row_subtitle = 2131362438;
        public static int widget_row_time = 2131362439;
        public static int widget_row_title = 2131362440;
        public static int widget_rows = 2131362441;
        public static int widget_status = 2131362442;
        public static int widget_status_dot = 2131362443;
        public static int widget_subtitle = 2131362444;
        public static int widget_time = 2131362445;
        public static int widget_title = 2131362446;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558428;
        public static int app_bar_main = 2131558429;
        public static int content_main = 2131558430;
        public static int dialog_account_field = 2131558447;
        public static int dialog_connection_status = 2131558448;
        public static int dialog_frigate_stats = 2131558449;
        public static int dialog_url_field = 2131558450;
        public static int fragment_gallery = 2131558452;
        public static int fragment_home = 2131558453;
        public static int fragment_servers = 2131558454;
        public static int fragment_setup = 2131558455;
        public static int fragment_slideshow = 2131558456;
        public static int item_frigate_camera_row = 2131558460;
        public static int item_frigate_detector_row = 2131558461;
        public static int item_server_row = 2131558462;
        public static int nav_header_main = 2131558514;
        public static int pref_about_hero = 2131558521;
        public static int pref_server_row = 2131558522;
        public static int row_mute_active = 2131558539;
        public static int row_mute_group = 2131558540;
        public static int sheet_mute_groups = 2131558544;
        public static int widget_alert_item = 2131558546;
        public static int widget_alert_item_muted = 2131558547;
        public static int widget_camera_alerts_preview = 2131558548;
        public static int widget_camera_shortcuts = 2131558549;
        public static int widget_camera_shortcuts_preview = 2131558550;
        public static int widget_camera_snapshot = 2131558551;
        public static int widget_camera_snapshot_preview = 2131558552;
        public static int widget_last_event = 2131558553;
        public static int widget_last_event_preview = 2131558554;
        public static int widget_recent_event_row = 2131558555;
        public static int widget_recent_events = 2131558556;
        public static int widget_recent_events_preview = 2131558557;
        public static int widget_server_stats = 2131558558;
        public static int widget_server_stats_preview = 2131558559;
        public static int widget_shortcut_item = 2131558560;
        public static int widget_shortcut_row = 2131558561;

        private layout() {
        }
    }

    public static final class anim {
        public static int fade_in = 2130771996;
        public static int fade_out = 2130771997;

        private anim() {
        }
    }

    public static final class array {
        public static int connection_mode_entries = 2130903040;
        public static int connection_mode_values = 2130903041;
        public static int cooldown_entries = 2130903042;
        public static int cooldown_values = 2130903043;
        public static int download_location_entries = 2130903044;
        public static int download_location_values = 2130903045;
        public static int empty_array = 2130903046;
        public static int notify_tap_action_entries = 2130903047;
        public static int notify_tap_action_values = 2130903048;

        private array() {
        }
    }

    public static final class color {
        public static int accent_orange = 2131099675;
        public static int accent_orange_container = 2131099676;
        public static int accent_orange_container_on = 2131099677;
        public static int accent_orange_on = 2131099678;
        public static int background = 2131099681;
        public static int black = 2131099686;
        public static int cert_missing = 2131099701;
        public static int cert_present = 2131099702;
        public static int divider = 2131099745;
        public static int divider_subtle = 2131099746;
        public static int ic_launcher_background = 2131099753;
        public static int stats_cpu_text = 2131100425;
        public static int stats_gpu_text = 2131100426;
        public static int stats_load_hot = 2131100427;
        public static int stats_load_warn = 2131100428;
        public static int status_checking = 2131100429;
        public static int status_failed = 2131100430;
        public static int status_ok = 2131100431;
        public static int surface = 2131100432;
        public static int surface_dialog = 2131100433;
        public static int surface_elevated = 2131100434;
        public static int surface_variant = 2131100435;
        public static int switch_thumb_tint = 2131100442;
        public static int switch_track_tint = 2131100443;
        public static int text_input_box_stroke_state = 2131100444;
        public static int text_input_hint_state = 2131100445;
        public static int text_primary = 2131100446;
        public static int text_secondary = 2131100447;
        public static int white = 2131100450;
        public static int widget_error = 2131100451;
        public static int widget_on_primary_container = 2131100452;
        public static int widget_on_secondary_container = 2131100453;
        public static int widget_on_surface = 2131100454;
        public static int widget_on_surface_variant = 2131100455;
        public static int widget_outline = 2131100456;
        public static int widget_primary = 2131100457;
        public static int widget_primary_container = 2131100458;
        public static int widget_secondary_container = 2131100459;
        public static int widget_surface = 2131100460;
        public static int widget_surface_container = 2131100461;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int nav_header_height = 2131165966;
        public static int nav_header_vertical_spacing = 2131165967;
        public static int widget_inner_radius = 2131165999;
        public static int widget_radius = 2131166000;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_server_pref = 2131230842;
        public static int bg_status_dot = 2131230843;
        public static int ic_about_changelog = 2131230857;
        public static int ic_about_issue = 2131230858;
        public static int ic_about_logs = 2131230859;
        public static int ic_about_source = 2131230860;
        public static int ic_about_sponsor = 2131230861;
        public static int ic_about_third_party = 2131230862;
        public static int ic_add_circle = 2131230863;
        public static int ic_adv_tablet = 2131230864;
        public static int ic_adv_update = 2131230865;
        public static int ic_adv_user_agent = 2131230866;
        public static int ic_adv_voice = 2131230867;
        public static int ic_adv_widget_refresh = 2131230868;
        public static int ic_conn_account = 2131230879;
        public static int ic_conn_cert = 2131230880;
        public static int ic_conn_external = 2131230881;
        public static int ic_conn_internal = 2131230882;
        public static int ic_conn_mode = 2131230883;
        public static int ic_conn_password = 2131230884;
        public static int ic_conn_server = 2131230885;
        public static int ic_conn_status_checking = 2131230886;
        public static int ic_conn_status_failed = 2131230887;
        public static int ic_conn_status_ok = 2131230888;
        public static int ic_conn_strict_tls = 2131230889;
        public static int ic_conn_wifi = 2131230890;
        public static int ic_conn_wifi_add = 2131230891;
        public static int ic_downloads_folder = 2131230892;
        public static int ic_launcher_background = 2131230894;
        public static int ic_launcher_foreground = 2131230895;
        public static int ic_menu_camera = 2131230899;
        public static int ic_menu_gallery = 2131230900;
        public static int ic_menu_home = 2131230901;
        public static int ic_menu_refresh = 2131230902;
        public static int ic_menu_settings = 2131230903;
        public static int ic_menu_slideshow = 2131230904;
        public static int ic_more_vert = 2131230905;
        public static int ic_notif_alert = 2131230910;
        public static int ic_notif_battery = 2131230911;
        public static int ic_notif_camera = 2131230912;
        public static int ic_notif_chime = 2131230913;
        public static int ic_notif_detection = 2131230914;
        public static int ic_notif_dnd = 2131230915;
        public static int ic_notif_history = 2131230916;
        public static int ic_notif_oem = 2131230917;
        public static int ic_notif_tap = 2131230918;
        public static int ic_notif_volume_up = 2131230919;
        public static int ic_notif_zone = 2131230920;
        public static int ic_notifications_active = 2131230921;
        public static int ic_notifications_off = 2131230922;
        public static int ic_radio_empty = 2131230923;
        public static int ic_radio_filled = 2131230924;
        public static int ic_settings_about = 2131230926;
        public static int ic_settings_advanced = 2131230927;
        public static int ic_settings_connection = 2131230928;
        public static int ic_settings_downloads = 2131230929;
        public static int ic_settings_notifications = 2131230930;
        public static int ic_signal_1 = 2131230931;
        public static int ic_signal_2 = 2131230932;
        public static int ic_signal_3 = 2131230933;
        public static int ic_signal_4 = 2131230934;
        public static int ic_signal_error = 2131230935;
        public static int ic_toolbar_logo = 2131230936;
        public static int img_buy_me_a_coffee = 2131230937;
        public static int network_indicator_background = 2131230998;
        public static int signal_indicator_background = 2131231013;
        public static int stats_card_background = 2131231014;
        public static int stats_chip_background = 2131231015;
        public static int stats_cpu_indicator_background = 2131231016;
        public static int stats_gpu_indicator_background = 2131231017;
        public static int stats_indicator_background = 2131231018;
        public static int toolbar_content_fade = 2131231020;
        public static int widget_alert_on_background = 2131231023;
        public static int widget_background = 2131231024;
        public static int widget_chip_background = 2131231025;
        public static int widget_ic_alerts_off = 2131231026;
        public static int widget_ic_alerts_on = 2131231027;
        public static int widget_ic_camera = 2131231028;
        public static int widget_item_background = 2131231029;
        public static int widget_item_muted_background = 2131231030;
        public static int widget_pill_alert = 2131231031;
        public static int widget_pill_dark = 2131231032;
        public static int widget_pill_detection = 2131231033;
        public static int widget_row_background = 2131231034;
        public static int widget_scrim = 2131231035;
        public static int widget_thumbnail_placeholder = 2131231036;

        private drawable() {
        }
    }

    public static final class font {
        public static int ancient_god = 2131296256;

        private font() {
        }
    }

    public static final class raw {
        public static int alert_tone = 2131951616;
        public static int detection_tone = 2131951617;

        private raw() {
        }
    }

    public static final class string {
        public static int action_settings = 2132017179;
        public static int app_name = 2132017181;
        public static int connecting_error_dns = 2132017200;
        public static int connecting_error_generic = 2132017201;
        public static int connecting_error_no_url = 2132017202;
        public static int connecting_error_refused = 2132017203;
        public static int connecting_error_ssl = 2132017204;
        public static int connecting_error_timeout = 2132017205;
        public static int connecting_error_title = 2132017206;
        public static int connecting_error_unreachable = 2132017207;
        public static int connecting_retry = 2132017208;
        public static int connecting_title = 2132017209;
        public static int connection_status_dialog_title = 2132017210;
        public static int download_notification_channel = 2132017213;
        public static int download_notification_channel_desc = 2132017214;
        public static int download_notification_complete = 2132017215;
        public static int download_notification_failed = 2132017216;
        public static int download_notification_running = 2132017217;
        public static int enable_dom_storage_summary = 2132017218;
        public static int enable_dom_storage_title = 2132017219;
        public static int enable_javascript_summary = 2132017220;
        public static int enable_javascript_title = 2132017221;
        public static int external_url_summary = 2132017226;
        public static int external_url_title = 2132017227;
        public static int internal_url_summary = 2132017232;
        public static int internal_url_title = 2132017233;
        public static int menu_gallery = 2132017273;
        public static int menu_home = 2132017274;
        public static int menu_settings = 2132017275;
        public static int menu_slideshow = 2132017276;
        public static int mute_active_section = 2132017339;
        public static int mute_cameras_section = 2132017340;
        public static int mute_duration_15m = 2132017341;
        public static int mute_duration_1h = 2132017342;
        public static int mute_duration_2h = 2132017343;
        public static int mute_duration_30m = 2132017344;
        public static int mute_duration_4h = 2132017345;
        public static int mute_duration_8h = 2132017346;
        public static int mute_duration_title = 2132017347;
        public static int mute_groups_section = 2132017348;
        public static int mute_groups_title = 2132017349;
        public static int mute_loading_groups = 2132017350;
        public static int mute_no_groups_found = 2132017351;
        public static int mute_none_active = 2132017352;
        public static int mute_unmute_action = 2132017353;
        public static int mute_until_turned_off = 2132017354;
        public static int nav_header_desc = 2132017357;
        public static int nav_header_subtitle = 2132017358;
        public static int nav_header_title = 2132017359;
        public static int navigation_drawer_close = 2132017360;
        public static int navigation_drawer_open = 2132017361;
        public static int network_settings = 2132017362;
        public static int notify_channel_alerts = 2132017454;
        public static int pip_unavailable = 2132017369;
        public static int pip_unsupported = 2132017370;
        public static int refresh_on_network_change_summary = 2132017372;
        public static int refresh_on_network_change_title = 2132017373;
        public static int setup_advanced = 2132017378;
        public static int setup_docs_url = 2132017379;
        public static int setup_empty_add_server = 2132017380;
        public static int setup_empty_docs = 2132017381;
        public static int setup_empty_subtitle = 2132017382;
        public static int setup_empty_title = 2132017383;
        public static int setup_internal_url_helper = 2132017384;
        public static int setup_internal_url_hint = 2132017385;
        public static int setup_name_hint = 2132017386;
        public static int setup_password_hint = 2132017387;
        public static int setup_save = 2132017388;
        public static int setup_test = 2132017389;
        public static int setup_test_ok = 2132017390;
        public static int setup_testing = 2132017391;
        public static int setup_title = 2132017392;
        public static int setup_url_helper = 2132017393;
        public static int setup_url_hint = 2132017394;
        public static int setup_username_hint = 2132017395;
        public static int web_view_settings = 2132017402;
        public static int widget_add = 2132017403;
        public static int widget_alerts_description = 2132017404;
        public static int widget_alerts_group_muted = 2132017405;
        public static int widget_alerts_label = 2132017406;
        public static int widget_alerts_off = 2132017407;
        public static int widget_alerts_on = 2132017408;
        public static int widget_badge_alert = 2132017409;
        public static int widget_badge_detection = 2132017410;
        public static int widget_choose_camera = 2132017411;
        public static int widget_choose_cameras = 2132017412;
        public static int widget_last_event_description = 2132017413;
        public static int widget_last_event_label = 2132017414;
        public static int widget_loading_cameras = 2132017415;
        public static int widget_max_cameras = 2132017416;
        public static int widget_no_cameras = 2132017417;
        public static int widget_no_cameras_title = 2132017418;
        public static int widget_no_events = 2132017419;
        public static int widget_pick_camera = 2132017420;
        public static int widget_pick_cameras = 2132017421;
        public static int widget_preview_camera = 2132017422;
        public static int widget_preview_place = 2132017423;
        public static int widget_preview_short_1 = 2132017424;
        public static int widget_preview_short_2 = 2132017425;
        public static int widget_preview_stats_footer = 2132017426;
        public static int widget_preview_subject = 2132017427;
        public static int widget_preview_subject_2 = 2132017428;
        public static int widget_preview_time = 2132017429;
        public static int widget_preview_time_2 = 2132017430;
        public static int widget_recent_description = 2132017431;
        public static int widget_recent_label = 2132017432;
        public static int widget_refresh_alerts_only = 2132017433;
        public static int widget_refresh_hours_minutes = 2132017434;
        public static int widget_refresh_minutes = 2132017435;
        public static int widget_shortcuts_description = 2132017436;
        public static int widget_shortcuts_label = 2132017437;
        public static int widget_snapshot_description = 2132017438;
        public static int widget_snapshot_label = 2132017439;
        public static int widget_stats_cameras = 2132017440;
        public static int widget_stats_cpu = 2132017441;
        public static int widget_stats_description = 2132017442;
        public static int widget_stats_detector = 2132017443;
        public static int widget_stats_gpu = 2132017444;
        public static int widget_stats_label = 2132017445;
        public static int widget_stats_mem = 2132017446;
        public static int widget_stats_no_data = 2132017447;
        public static int widget_stats_title = 2132017448;
        public static int widget_stats_unreachable = 2132017449;
        public static int widget_stats_uptime = 2132017450;
        public static int widget_time_yesterday = 2132017451;
        public static int wifi_networks_summary = 2132017452;
        public static int wifi_networks_title = 2132017453;

        private string() {
        }
    }

    public static final class plurals {
        public static int widget_refresh_hours = 2131886081;

        private plurals() {
        }
    }

    public static final class style {
        public static int ThemeOverlay_Freegate_Dialog = 2132083363;
        public static int Theme_Freegate = 2132083271;
        public static int Theme_Freegate_AppBarOverlay = 2132083272;
        public static int Theme_Freegate_NoActionBar = 2132083273;
        public static int Theme_Freegate_PopupOverlay = 2132083274;
        public static int Theme_Freegate_WidgetConfig = 2132083275;
        public static int ToolbarTitle_Freegate = 2132083468;
        public static int Widget_Freegate_SwitchCompat = 2132083555;
        public static int Widget_Freegate_TextInputLayout = 2132083556;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132213760;
        public static int data_extraction_rules = 2132213761;
        public static int file_paths = 2132213762;
        public static int network_security_config = 2132213763;
        public static int preferences = 2132213764;
        public static int prefs_about = 2132213765;
        public static int prefs_advanced = 2132213766;
        public static int prefs_connection = 2132213767;
        public static int prefs_downloads = 2132213768;
        public static int prefs_notifications = 2132213769;
        public static int prefs_root = 2132213770;
        public static int widget_camera_alerts_info = 2132213771;
        public static int widget_camera_shortcuts_info = 2132213772;
        public static int widget_camera_snapshot_info = 2132213773;
        public static int widget_last_event_info = 2132213774;
        public static int widget_recent_events_info = 2132213775;
        public static int widget_server_stats_info = 2132213776;

        private xml() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;

        private mipmap() {
        }
    }

    public static final class menu {
        public static int activity_main_drawer = 2131689472;
        public static int main = 2131689473;
        public static int toolbar_main = 2131689474;

        private menu() {
        }
    }

    public static final class navigation {
        public static int mobile_navigation = 2131820544;

        private navigation() {
        }
    }
}
