package lorriren.model;

public final class R {

    public static final class anim {
        public static final int grow_from_bottom_enter = 2131034122;
        public static final int grow_from_bottom_exit = 2131034123;
        public static final int grow_from_center_enter = 2131034124;
        public static final int grow_from_center_exit = 2131034125;
    }

    public static final class attr {

        public static final int padding_color = 2130772135;

        public static final int add_padding_to_make_square = 2130772136;

        public static final int donut_progress = 2130772137;

        public static final int donut_max = 2130772138;

        public static final int donut_unfinished_color = 2130772139;

        public static final int donut_finished_color = 2130772140;

        public static final int donut_stroke_width = 2130772141;

        public static final int donut_finished_stroke_width = 2130772142;

        public static final int donut_unfinished_stroke_width = 2130772143;

        public static final int donut_background_color = 2130772144;

        public static final int donut_circle_starting_degree = 2130772145;

        public static final int tintColor = 2130772154;

        public static final int progressIndeterminate = 2130772178;

        public static final int barColor = 2130772179;

        public static final int rimColor = 2130772180;

        public static final int rimWidth = 2130772181;

        public static final int spinSpeed = 2130772182;

        public static final int barSpinCycleTime = 2130772183;

        public static final int circleRadius = 2130772184;

        public static final int fillRadius = 2130772185;

        public static final int barWidth = 2130772186;

        public static final int layoutManager = 2130772190;

        public static final int spanCount = 2130772191;

        public static final int reverseLayout = 2130772192;

        public static final int stackFromEnd = 2130772193;

        public static final int duration = 2130772219;

        public static final int stroke_width = 2130772220;

        public static final int color_tick = 2130772221;

        public static final int color_checked = 2130772222;

        public static final int color_unchecked = 2130772223;

        public static final int color_unchecked_stroke = 2130772224;

        public static final int widthProportion = 2130772187;

        public static final int heightProportion = 2130772188;

        public static final int useWidthProportion = 2130772189;
    }

    public static final class color {
        public static final int rippelColor = 2131492984;
        public static final int video_controller_bg = 2131493002;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131230812;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131230813;
        public static final int item_touch_helper_swipe_escape_velocity = 2131230814;
        public static final int media_controller_bottom_margin = 2131230818;
        public static final int media_controller_button_height = 2131230819;
        public static final int media_controller_button_width = 2131230820;
        public static final int media_controller_seekbar_height = 2131230821;
        public static final int media_controller_seekbar_width = 2131230822;
        public static final int media_controller_text_size = 2131230823;
        public static final int media_controller_top_margin = 2131230824;
        public static final int media_controller_view_height = 2131230825;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131558406;
        public static final int path_switcher_tag = 2131558408;
        public static final int toolbar = 2131558413;
    }

    public static final class string {
        public static final int app_name = 2131165223;
    }

    public static final class style {
        public static final int Animation_GrowBottom = 2131296398;
        public static final int Animation_GrowCenter = 2131296399;
        public static final int Animation_GrowCenter_Non_Exit = 2131296400;
    }

    public static final class styleable {
        public static final int CropperImageView_add_padding_to_make_square = 1;
        public static final int CropperImageView_padding_color = 0;
        public static final int DonutProgress_donut_background_color = 7;
        public static final int DonutProgress_donut_circle_starting_degree = 8;
        public static final int DonutProgress_donut_finished_color = 3;
        public static final int DonutProgress_donut_finished_stroke_width = 5;
        public static final int DonutProgress_donut_max = 1;
        public static final int DonutProgress_donut_progress = 0;
        public static final int DonutProgress_donut_stroke_width = 4;
        public static final int DonutProgress_donut_unfinished_color = 2;
        public static final int DonutProgress_donut_unfinished_stroke_width = 6;
        public static final int ForegroundImageView_android_foreground = 0;
        public static final int IconView_tintColor = 0;
        public static final int ProgressWheel_barColor = 1;
        public static final int ProgressWheel_barSpinCycleTime = 5;
        public static final int ProgressWheel_barWidth = 8;
        public static final int ProgressWheel_circleRadius = 6;
        public static final int ProgressWheel_fillRadius = 7;
        public static final int ProgressWheel_progressIndeterminate = 0;
        public static final int ProgressWheel_rimColor = 2;
        public static final int ProgressWheel_rimWidth = 3;
        public static final int ProgressWheel_spinSpeed = 4;
        public static final int ProportionFrameLayout_heightProportion = 1;
        public static final int ProportionFrameLayout_useWidthProportion = 2;
        public static final int ProportionFrameLayout_widthProportion = 0;
        public static final int ProportionImageView_heightProportion = 1;
        public static final int ProportionImageView_useWidthProportion = 2;
        public static final int ProportionImageView_widthProportion = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int SmoothCheckBox_color_checked = 3;
        public static final int SmoothCheckBox_color_tick = 2;
        public static final int SmoothCheckBox_color_unchecked = 4;
        public static final int SmoothCheckBox_color_unchecked_stroke = 5;
        public static final int SmoothCheckBox_duration = 0;
        public static final int SmoothCheckBox_stroke_width = 1;

        public static final int[] CropperImageView = {R.attr.padding_color, R.attr.add_padding_to_make_square};

        public static final int[] DonutProgress = {R.attr.donut_progress, R.attr.donut_max, R.attr.donut_unfinished_color, R.attr.donut_finished_color, R.attr.donut_stroke_width, R.attr.donut_finished_stroke_width, R.attr.donut_unfinished_stroke_width, R.attr.donut_background_color, R.attr.donut_circle_starting_degree};

        public static final int[] ForegroundImageView = {16843017};

        public static final int[] IconView = {R.attr.tintColor};

        public static final int[] ProgressWheel = {R.attr.progressIndeterminate, R.attr.barColor, R.attr.rimColor, R.attr.rimWidth, R.attr.spinSpeed, R.attr.barSpinCycleTime, R.attr.circleRadius, R.attr.fillRadius, R.attr.barWidth};

        public static final int[] ProportionFrameLayout = {R.attr.widthProportion, R.attr.heightProportion, R.attr.useWidthProportion};

        public static final int[] ProportionImageView = {R.attr.widthProportion, R.attr.heightProportion, R.attr.useWidthProportion};

        public static final int[] RecyclerView = {16842948, 16842993, R.attr.layoutManager, R.attr.spanCount, R.attr.reverseLayout, R.attr.stackFromEnd};

        public static final int[] SmoothCheckBox = {R.attr.duration, R.attr.stroke_width, R.attr.color_tick, R.attr.color_checked, R.attr.color_unchecked, R.attr.color_unchecked_stroke};
    }
}
