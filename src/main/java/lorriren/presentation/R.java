package lorriren.presentation;

public final class R {
    public static final class anim {
        public static final int grow_from_bottom_enter = 0x7f05000a;
        public static final int grow_from_bottom_exit = 0x7f05000b;
        public static final int grow_from_center_enter = 0x7f05000c;
        public static final int grow_from_center_exit = 0x7f05000d;
    }

    public static final class array {
        public static final int group_weeks = 0x7f0b0000;
    }

    public static final class attr {
        public static final int add_padding_to_make_square = 0x7f0100a8;
        public static final int barColor = 0x7f0100d3;
        public static final int barSpinCycleTime = 0x7f0100d7;
        public static final int barWidth = 0x7f0100da;
        public static final int circleRadius = 0x7f0100d8;
        public static final int color_checked = 0x7f0100fe;
        public static final int color_tick = 0x7f0100fd;
        public static final int color_unchecked = 0x7f0100ff;
        public static final int color_unchecked_stroke = 0x7f010100;
        public static final int donut_background_color = 0x7f0100b0;
        public static final int donut_circle_starting_degree = 0x7f0100b1;
        public static final int donut_finished_color = 0x7f0100ac;
        public static final int donut_finished_stroke_width = 0x7f0100ae;
        public static final int donut_max = 0x7f0100aa;
        public static final int donut_progress = 0x7f0100a9;
        public static final int donut_stroke_width = 0x7f0100ad;
        public static final int donut_unfinished_color = 0x7f0100ab;
        public static final int donut_unfinished_stroke_width = 0x7f0100af;
        public static final int duration = 0x7f0100fb;
        public static final int fillRadius = 0x7f0100d9;
        public static final int heightProportion = 0x7f0100dc;
        public static final int layoutManager = 0x7f0100de;
        public static final int padding_color = 0x7f0100a7;
        public static final int progressIndeterminate = 0x7f0100d2;
        public static final int reverseLayout = 0x7f0100e0;
        public static final int rimColor = 0x7f0100d4;
        public static final int rimWidth = 0x7f0100d5;
        public static final int spanCount = 0x7f0100df;
        public static final int spinSpeed = 0x7f0100d6;
        public static final int stackFromEnd = 0x7f0100e1;
        public static final int stroke_width = 0x7f0100fc;
        public static final int tintColor = 0x7f0100ba;
        public static final int useWidthProportion = 0x7f0100dd;
        public static final int widthProportion = 0x7f0100db;
    }

    public static final class color {
        public static final int rippelColor = 0x7f0c0078;
        public static final int video_controller_bg = 0x7f0c008a;
    }

    public static final class dimen {
        public static final int avatar_mini_font_size = 0x7f08004d;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f08005c;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f08005d;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f08005e;
        public static final int max_width_in_stream = 0x7f080060;
        public static final int media_controller_bottom_margin = 0x7f080062;
        public static final int media_controller_button_height = 0x7f080063;
        public static final int media_controller_button_width = 0x7f080064;
        public static final int media_controller_seekbar_height = 0x7f080065;
        public static final int media_controller_seekbar_width = 0x7f080066;
        public static final int media_controller_text_size = 0x7f080067;
        public static final int media_controller_top_margin = 0x7f080068;
        public static final int media_controller_view_height = 0x7f080069;
        public static final int mosaic_divider = 0x7f08006a;
        public static final int mosaic_minus_divider = 0x7f08006b;
    }

    public static final class drawable {
        public static final int default_image = 0x7f020086;
        public static final int font_loading_album = 0x7f02008d;
        public static final int media_bg = 0x7f0200b5;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f0d0006;
        public static final int notification_optimizer = 0x7f0d0007;
        public static final int path_switcher_tag = 0x7f0d0008;
        public static final int title_bar = 0x7f0d000c;
        public static final int toolbar = 0x7f0d000d;
    }

    public static final class string {
        public static final int add_fail = 0x7f070022;
        public static final int add_success_exist_and_fail_part = 0x7f070023;
        public static final int add_success_exist_part = 0x7f070024;
        public static final int add_success_fail_part = 0x7f070025;
        public static final int app_name = 0x7f070027;
        public static final int current_month = 0x7f07002a;
        public static final int day = 0x7f07002b;
        public static final int day_before = 0x7f07002c;
        public static final int day_before_yesterday = 0x7f07002d;
        public static final int download_fail = 0x7f07002f;
        public static final int download_start = 0x7f070031;
        public static final int downloading = 0x7f070032;
        public static final int error_add_too_large_video_to_stream = 0x7f07006a;
        public static final int error_code_empty = 0x7f07006b;
        public static final int error_encrypt_local_media = 0x7f07006c;
        public static final int error_invalid_intent = 0x7f07006d;
        public static final int error_load_dir = 0x7f07006e;
        public static final int error_media_not_in_stream = 0x7f07006f;
        public static final int error_media_not_uploaded = 0x7f070070;
        public static final int error_mobile_empty = 0x7f070071;
        public static final int error_mobile_length = 0x7f070072;
        public static final int error_mobile_malformed = 0x7f070073;
        public static final int error_name_empty = 0x7f070074;
        public static final int error_no_network = 0x7f070075;
        public static final int error_not_login = 0x7f070076;
        public static final int error_operate_your_own_media = 0x7f070077;
        public static final int error_password_empty = 0x7f070078;
        public static final int error_password_length = 0x7f070079;
        public static final int error_people_list_no_network = 0x7f07007a;
        public static final int error_play_video = 0x7f07007b;
        public static final int error_session_expired = 0x7f07007c;
        public static final int error_system_video_player_not_found = 0x7f07007d;
        public static final int error_upload = 0x7f07007e;
        public static final int error_upload_media_too_large = 0x7f07007f;
        public static final int error_upload_network_cause = 0x7f070080;
        public static final int error_upload_server_cause = 0x7f070081;
        public static final int error_upload_unknown_cause = 0x7f070082;
        public static final int error_video_not_exist = 0x7f070083;
        public static final int error_video_not_uploaded = 0x7f070084;
        public static final int full_time_format = 0x7f07008e;
        public static final int general_didAdd = 0x7f070091;
        public static final int group_weeks_item_1 = 0x7f070092;
        public static final int group_weeks_item_2 = 0x7f070093;
        public static final int group_weeks_item_3 = 0x7f070094;
        public static final int group_weeks_item_4 = 0x7f070095;
        public static final int group_weeks_item_5 = 0x7f070096;
        public static final int group_weeks_item_6 = 0x7f070097;
        public static final int group_weeks_item_7 = 0x7f070098;
        public static final int just_now = 0x7f070099;
        public static final int month = 0x7f0700a3;
        public static final int month_before = 0x7f0700a4;
        public static final int month_day_format = 0x7f0700a5;
        public static final int new_contact_count = 0x7f0700a6;
        public static final int optimizer_hint_title = 0x7f0700a7;
        public static final int optimizer_notification_content = 0x7f0700a8;
        public static final int optimizer_notification_title = 0x7f0700a9;
        public static final int sharing_toast_didNotShare_title = 0x7f0700af;
        public static final int sharing_toast_didShare_title = 0x7f0700b0;
        public static final int simple_year_month_day_format = 0x7f0700b1;
        public static final int time_format = 0x7f0700b5;
        public static final int today = 0x7f0700b9;
        public static final int year = 0x7f0700bb;
        public static final int year_before = 0x7f0700bc;
        public static final int year_month_day_format = 0x7f0700bd;
        public static final int yesterday = 0x7f0700be;
    }

    public static final class style {
        public static final int Animation_GrowBottom = 0x7f09008e;
        public static final int Animation_GrowCenter = 0x7f09008f;
        public static final int Animation_GrowCenter_Non_Exit = 0x7f090090;
    }

    public static final class styleable {
        public static final int[] CropperImageView = {0x7f0100a7, 0x7f0100a8};
        public static final int CropperImageView_add_padding_to_make_square = 0x00000001;
        public static final int CropperImageView_padding_color = 0x00000000;
        public static final int[] DonutProgress = {0x7f0100a9, 0x7f0100aa, 0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af, 0x7f0100b0, 0x7f0100b1};
        public static final int DonutProgress_donut_background_color = 0x00000007;
        public static final int DonutProgress_donut_circle_starting_degree = 0x00000008;
        public static final int DonutProgress_donut_finished_color = 0x00000003;
        public static final int DonutProgress_donut_finished_stroke_width = 0x00000005;
        public static final int DonutProgress_donut_max = 0x00000001;
        public static final int DonutProgress_donut_progress = 0x00000000;
        public static final int DonutProgress_donut_stroke_width = 0x00000004;
        public static final int DonutProgress_donut_unfinished_color = 0x00000002;
        public static final int DonutProgress_donut_unfinished_stroke_width = 0x00000006;
        public static final int[] ForegroundImageView = {0x01010109};
        public static final int ForegroundImageView_android_foreground = 0x00000000;
        public static final int[] IconView = {0x7f0100ba};
        public static final int IconView_tintColor = 0x00000000;
        public static final int[] ProgressWheel = {0x7f0100d2, 0x7f0100d3, 0x7f0100d4, 0x7f0100d5, 0x7f0100d6, 0x7f0100d7, 0x7f0100d8, 0x7f0100d9, 0x7f0100da};
        public static final int ProgressWheel_barColor = 0x00000001;
        public static final int ProgressWheel_barSpinCycleTime = 0x00000005;
        public static final int ProgressWheel_barWidth = 0x00000008;
        public static final int ProgressWheel_circleRadius = 0x00000006;
        public static final int ProgressWheel_fillRadius = 0x00000007;
        public static final int ProgressWheel_progressIndeterminate = 0x00000000;
        public static final int ProgressWheel_rimColor = 0x00000002;
        public static final int ProgressWheel_rimWidth = 0x00000003;
        public static final int ProgressWheel_spinSpeed = 0x00000004;
        public static final int[] ProportionFrameLayout = {0x7f0100db, 0x7f0100dc, 0x7f0100dd};
        public static final int ProportionFrameLayout_heightProportion = 0x00000001;
        public static final int ProportionFrameLayout_useWidthProportion = 0x00000002;
        public static final int ProportionFrameLayout_widthProportion = 0x00000000;
        public static final int[] ProportionImageView = {0x7f0100db, 0x7f0100dc, 0x7f0100dd};
        public static final int ProportionImageView_heightProportion = 0x00000001;
        public static final int ProportionImageView_useWidthProportion = 0x00000002;
        public static final int ProportionImageView_widthProportion = 0x00000000;
        public static final int[] RecyclerView = {0x010100c4, 0x010100f1, 0x7f0100de, 0x7f0100df, 0x7f0100e0, 0x7f0100e1};
        public static final int RecyclerView_android_descendantFocusability = 0x00000001;
        public static final int RecyclerView_android_orientation = 0x00000000;
        public static final int RecyclerView_layoutManager = 0x00000002;
        public static final int RecyclerView_reverseLayout = 0x00000004;
        public static final int RecyclerView_spanCount = 0x00000003;
        public static final int RecyclerView_stackFromEnd = 0x00000005;
        public static final int[] SmoothCheckBox = {0x7f0100fb, 0x7f0100fc, 0x7f0100fd, 0x7f0100fe, 0x7f0100ff, 0x7f010100};
        public static final int SmoothCheckBox_color_checked = 0x00000003;
        public static final int SmoothCheckBox_color_tick = 0x00000002;
        public static final int SmoothCheckBox_color_unchecked = 0x00000004;
        public static final int SmoothCheckBox_color_unchecked_stroke = 0x00000005;
        public static final int SmoothCheckBox_duration = 0x00000000;
        public static final int SmoothCheckBox_stroke_width = 0x00000001;
    }
}
