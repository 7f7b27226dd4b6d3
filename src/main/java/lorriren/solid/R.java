package lorriren.solid;

public final class R {
    public static final class attr {
        public static final int padding_color=0x7f0100a7;
        public static final int add_padding_to_make_square=0x7f0100a8;
        public static final int donut_progress=0x7f0100a9;
        public static final int donut_max=0x7f0100aa;
        public static final int donut_finished_color=0x7f0100ac;
        public static final int donut_unfinished_color=0x7f0100ab;
        public static final int donut_stroke_width=0x7f0100ad;
        public static final int donut_finished_stroke_width=0x7f0100ae;
        public static final int donut_unfinished_stroke_width=0x7f0100af;
        public static final int donut_background_color=0x7f0100b0;
        public static final int donut_circle_starting_degree=0x7f0100b1;
        public static final int barColor=0x7f0100d3;
        public static final int barSpinCycleTime=0x7f0100d7;
        public static final int barWidth=0x7f0100da;
        public static final int circleRadius=0x7f0100d8;
        public static final int fillRadius=0x7f0100d9;
        public static final int progressIndeterminate=0x7f0100d2;
        public static final int rimColor=0x7f0100d4;
        public static final int rimWidth=0x7f0100d5;
        public static final int spinSpeed=0x7f0100d6;
        public static final int widthProportion=0x7f0100db;
        public static final int heightProportion=0x7f0100dc;
        public static final int useWidthProportion=0x7f0100dd;
        public static final int layoutManager=0x7f0100de;
        public static final int spanCount=0x7f0100df;
        public static final int reverseLayout=0x7f0100e0;
        public static final int stackFromEnd=0x7f0100e1;
        public static final int duration=0x7f0100fb;
        public static final int stroke_width=0x7f0100fc;
        public static final int color_tick=0x7f0100fd;
        public static final int color_checked=0x7f0100fe;
        public static final int color_unchecked=0x7f0100ff;
        public static final int color_unchecked_stroke=0x7f010100;
        public static final int tintColor=0x7f0100ba;
    }
    public static final class color {
        public static final int rippelColor=0x7f0c0078;
        public static final int video_controller_bg=0x7f0c008a;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f08005c;
        public static final int item_touch_helper_swipe_escape_max_velocity=0x7f08005d;
        public static final int item_touch_helper_swipe_escape_velocity=0x7f08005e;
        public static final int media_controller_bottom_margin=0x7f080062;
        public static final int media_controller_button_height=0x7f080063;
        public static final int media_controller_button_width=0x7f080064;
        public static final int media_controller_seekbar_height=0x7f080065;
        public static final int media_controller_seekbar_width=0x7f080066;
        public static final int media_controller_text_size=0x7f080067;
        public static final int media_controller_top_margin=0x7f080068;
        public static final int media_controller_view_height=0x7f080069;
    }
    public static final class anim {
        public static final int grow_from_bottom_enter=0x7f05000a;
        public static final int grow_from_bottom_exit=0x7f05000b;
        public static final int grow_from_center_enter=0x7f05000c;
        public static final int grow_from_center_exit=0x7f05000d;
    }
    public static final class id {
        public static final int item_touch_helper_previous_elevation=0x7f0d0006;
        public static final int path_switcher_tag=0x7f0d0008;
        public static final int toolbar=0x7f0d000d;
    }
    public static final class style {
        public static final int Animation_GrowBottom=0x7f09008e;
        public static final int Animation_GrowCenter=0x7f09008f;
        public static final int Animation_GrowCenter_Non_Exit=0x7f090090;
    }
    public static final class styleable {
        public static final int[] CropperImageView = { 0x7f0100a7, 0x7f0100a8 };
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#padding_color}
         * attribute's value can be found in the {@link #CropperImageView} array.
         *
         * @attr name lorriren.solid.R.attr#padding_color
         */
        public static final int CropperImageView_padding_color = 0;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#add_padding_to_make_square}
         * attribute's value can be found in the {@link #CropperImageView} array.
         *
         * @attr name lorriren.solid.R.attr#add_padding_to_make_square
         */
        public static final int CropperImageView_add_padding_to_make_square = 1;
        /**
         * Attributes for donut progress view.
         */
        public static final int[] DonutProgress = { 0x7f0100a9, 0x7f0100aa, 0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af, 0x7f0100b0, 0x7f0100b1 };
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#donut_progress}
         * attribute's value can be found in the {@link #DonutProgress} array.
         *
         * @attr name lorriren.solid.R.attr#donut_progress
         */
        public static final int DonutProgress_donut_progress = 0;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#donut_max}
         * attribute's value can be found in the {@link #DonutProgress} array.
         *
         * @attr name lorriren.solid.R.attr#donut_max
         */
        public static final int DonutProgress_donut_max = 1;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#donut_finished_color}
         * attribute's value can be found in the {@link #DonutProgress} array.
         *
         * @attr name lorriren.solid.R.attr#donut_finished_color
         */
        public static final int DonutProgress_donut_finished_color = 3;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#donut_unfinished_color}
         * attribute's value can be found in the {@link #DonutProgress} array.
         *
         * @attr name lorriren.solid.R.attr#donut_unfinished_color
         */
        public static final int DonutProgress_donut_unfinished_color = 2;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#donut_stroke_width}
         * attribute's value can be found in the {@link #DonutProgress} array.
         *
         * @attr name lorriren.solid.R.attr#donut_stroke_width
         */
        public static final int DonutProgress_donut_stroke_width = 4;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#donut_finished_stroke_width}
         * attribute's value can be found in the {@link #DonutProgress} array.
         *
         * @attr name lorriren.solid.R.attr#donut_finished_stroke_width
         */
        public static final int DonutProgress_donut_finished_stroke_width = 5;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#donut_unfinished_stroke_width}
         * attribute's value can be found in the {@link #DonutProgress} array.
         *
         * @attr name lorriren.solid.R.attr#donut_unfinished_stroke_width
         */
        public static final int DonutProgress_donut_unfinished_stroke_width = 6;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#donut_background_color}
         * attribute's value can be found in the {@link #DonutProgress} array.
         *
         * @attr name lorriren.solid.R.attr#donut_background_color
         */
        public static final int DonutProgress_donut_background_color = 7;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#donut_circle_starting_degree}
         * attribute's value can be found in the {@link #DonutProgress} array.
         *
         * @attr name lorriren.solid.R.attr#donut_circle_starting_degree
         */
        public static final int DonutProgress_donut_circle_starting_degree = 8;
        public static final int[] ForegroundImageView = { 0x01010109 };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#foreground}
         * attribute's value can be found in the {@link #ForegroundImageView} array.
         *
         * @attr name android:foreground
         */
        public static final int ForegroundImageView_android_foreground = 0;
        public static final int[] IconView = { 0x7f0100ba };
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#tintColor}
         * attribute's value can be found in the {@link #IconView} array.
         *
         * @attr name lorriren.solid.R.attr#tintColor
         */
        public static final int IconView_tintColor = 0;
        /**
         * Attributes for wheel progress bar view.
         */
        public static final int[] ProgressWheel = { 0x7f0100d2, 0x7f0100d3, 0x7f0100d4, 0x7f0100d5, 0x7f0100d6, 0x7f0100d7, 0x7f0100d8, 0x7f0100d9, 0x7f0100da };
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#progressIndeterminate}
         * attribute's value can be found in the {@link #ProgressWheel} array.
         *
         * @attr name lorriren.solid.R.attr#progressIndeterminate
         */
        public static final int ProgressWheel_progressIndeterminate = 0;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#barColor}
         * attribute's value can be found in the {@link #ProgressWheel} array.
         *
         * @attr name lorriren.solid.R.attr#barColor
         */
        public static final int ProgressWheel_barColor = 1;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#rimColor}
         * attribute's value can be found in the {@link #ProgressWheel} array.
         *
         * @attr name lorriren.solid.R.attr#rimColor
         */
        public static final int ProgressWheel_rimColor = 2;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#rimWidth}
         * attribute's value can be found in the {@link #ProgressWheel} array.
         *
         * @attr name lorriren.solid.R.attr#rimWidth
         */
        public static final int ProgressWheel_rimWidth = 3;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#spinSpeed}
         * attribute's value can be found in the {@link #ProgressWheel} array.
         *
         * @attr name lorriren.solid.R.attr#spinSpeed
         */
        public static final int ProgressWheel_spinSpeed = 4;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#barSpinCycleTime}
         * attribute's value can be found in the {@link #ProgressWheel} array.
         *
         * @attr name lorriren.solid.R.attr#barSpinCycleTime
         */
        public static final int ProgressWheel_barSpinCycleTime = 5;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#circleRadius}
         * attribute's value can be found in the {@link #ProgressWheel} array.
         *
         * @attr name lorriren.solid.R.attr#circleRadius
         */
        public static final int ProgressWheel_circleRadius = 6;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#fillRadius}
         * attribute's value can be found in the {@link #ProgressWheel} array.
         *
         * @attr name lorriren.solid.R.attr#fillRadius
         */
        public static final int ProgressWheel_fillRadius = 7;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#barWidth}
         * attribute's value can be found in the {@link #ProgressWheel} array.
         *
         * @attr name lorriren.solid.R.attr#barWidth
         */
        public static final int ProgressWheel_barWidth = 8;
        /**
         * Attributes of ProportionFrameLayout.
         */
        public static final int[] ProportionFrameLayout = { 0x7f0100db, 0x7f0100dc, 0x7f0100dd };
        /**
         * @attr name lorriren.solid.R.attr#widthProportion
         */
        public static final int ProportionFrameLayout_widthProportion = 0;
        /**
         * @attr name lorriren.solid.R.attr#heightProportion
         */
        public static final int ProportionFrameLayout_heightProportion = 1;
        /**
         * @attr name lorriren.solid.R.attr#useWidthProportion
         */
        public static final int ProportionFrameLayout_useWidthProportion = 2;
        /**
         * Attributes of ProportionImageView.
         */
        public static final int[] ProportionImageView = { 0x7f0100db, 0x7f0100dc, 0x7f0100dd };
        /**
         * @attr name lorriren.solid.R.attr#widthProportion
         */
        public static final int ProportionImageView_widthProportion = 0;
        /**
         * @attr name lorriren.solid.R.attr#heightProportion
         */
        public static final int ProportionImageView_heightProportion = 1;
        /**
         * @attr name lorriren.solid.R.attr#useWidthProportion
         */
        public static final int ProportionImageView_useWidthProportion = 2;
        /**
         * Attributes for RecyclerView
         */
        public static final int[] RecyclerView = { 0x010100c4, 0x010100f1, 0x7f0100de, 0x7f0100df, 0x7f0100e0, 0x7f0100e1 };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#orientation}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name android:orientation
         */
        public static final int RecyclerView_android_orientation = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#descendantFocusability}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name android:descendantFocusability
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#layoutManager}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name lorriren.solid.R.attr#layoutManager
         */
        public static final int RecyclerView_layoutManager = 2;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#spanCount}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name lorriren.solid.R.attr#spanCount
         */
        public static final int RecyclerView_spanCount = 3;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#reverseLayout}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name lorriren.solid.R.attr#reverseLayout
         */
        public static final int RecyclerView_reverseLayout = 4;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#stackFromEnd}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name lorriren.solid.R.attr#stackFromEnd
         */
        public static final int RecyclerView_stackFromEnd = 5;
        /**
         * Attrs for SmoothCheckBox
         */
        public static final int[] SmoothCheckBox = { 0x7f0100fb, 0x7f0100fc, 0x7f0100fd, 0x7f0100fe, 0x7f0100ff, 0x7f010100 };
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#duration}
         * attribute's value can be found in the {@link #SmoothCheckBox} array.
         *
         * @attr name lorriren.solid.R.attr#duration
         */
        public static final int SmoothCheckBox_duration = 0;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#stroke_width}
         * attribute's value can be found in the {@link #SmoothCheckBox} array.
         *
         * @attr name lorriren.solid.R.attr#stroke_width
         */
        public static final int SmoothCheckBox_stroke_width = 1;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#color_tick}
         * attribute's value can be found in the {@link #SmoothCheckBox} array.
         *
         * @attr name lorriren.solid.R.attr#color_tick
         */
        public static final int SmoothCheckBox_color_tick = 2;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#color_checked}
         * attribute's value can be found in the {@link #SmoothCheckBox} array.
         *
         * @attr name lorriren.solid.R.attr#color_checked
         */
        public static final int SmoothCheckBox_color_checked = 3;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#color_unchecked}
         * attribute's value can be found in the {@link #SmoothCheckBox} array.
         *
         * @attr name lorriren.solid.R.attr#color_unchecked
         */
        public static final int SmoothCheckBox_color_unchecked = 4;
        /**
         * <p>This symbol is the offset where the {@link lorriren.solid.R.attr#color_unchecked_stroke}
         * attribute's value can be found in the {@link #SmoothCheckBox} array.
         *
         * @attr name lorriren.solid.R.attr#color_unchecked_stroke
         */
        public static final int SmoothCheckBox_color_unchecked_stroke = 5;
    }
}
