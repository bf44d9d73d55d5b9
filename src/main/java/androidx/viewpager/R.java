package androidx.viewpager;

public final class R {
    private R() {}

    public static final class attr {
        public static int alpha = 2130968625;
        public static int font = 2130969166;
        public static int fontProviderAuthority = 2130969168;
        public static int fontProviderCerts = 2130969169;
        public static int fontProviderFetchStrategy = 2130969171;
        public static int fontProviderFetchTimeout = 2130969172;
        public static int fontProviderPackage = 2130969173;
        public static int fontProviderQuery = 2130969174;
        public static int fontStyle = 2130969176;
        public static int fontVariationSettings = 2130969177;
        public static int fontWeight = 2130969178;
        public static int ttcIndex = 2130970070;

        private attr() {}
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100636;
        public static int notification_icon_bg_color = 2131100637;
        public static int ripple_material_light = 2131100657;
        public static int secondary_text_default_material_light = 2131100661;

        private color() {}
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165270;
        public static int compat_button_inset_vertical_material = 2131165271;
        public static int compat_button_padding_horizontal_material = 2131165272;
        public static int compat_button_padding_vertical_material = 2131165273;
        public static int compat_control_corner_material = 2131165274;
        public static int compat_notification_large_icon_max_height = 2131165275;
        public static int compat_notification_large_icon_max_width = 2131165276;
        public static int notification_action_icon_size = 2131166321;
        public static int notification_action_text_size = 2131166322;
        public static int notification_big_circle_margin = 2131166323;
        public static int notification_content_margin_start = 2131166324;
        public static int notification_large_icon_height = 2131166325;
        public static int notification_large_icon_width = 2131166326;
        public static int notification_main_column_padding_top = 2131166327;
        public static int notification_media_narrow_margin = 2131166328;
        public static int notification_right_icon_size = 2131166329;
        public static int notification_right_side_padding_top = 2131166330;
        public static int notification_small_icon_background_padding = 2131166331;
        public static int notification_small_icon_size_as_large = 2131166332;
        public static int notification_subtext_size = 2131166333;
        public static int notification_top_pad = 2131166334;
        public static int notification_top_pad_large_text = 2131166335;

        private dimen() {}
    }

    public static final class drawable {
        public static int notification_action_background = 2131231441;
        public static int notification_bg = 2131231442;
        public static int notification_bg_low = 2131231443;
        public static int notification_bg_low_normal = 2131231444;
        public static int notification_bg_low_pressed = 2131231445;
        public static int notification_bg_normal = 2131231446;
        public static int notification_bg_normal_pressed = 2131231447;
        public static int notification_icon_background = 2131231448;
        public static int notification_template_icon_bg = 2131231450;
        public static int notification_template_icon_low_bg = 2131231451;
        public static int notification_tile_bg = 2131231452;
        public static int notify_panel_notification_icon_bg = 2131231453;

        private drawable() {}
    }

    public static final class id {
        public static int action_container = 2131361853;
        public static int action_divider = 2131361856;
        public static int action_image = 2131361859;
        public static int action_text = 2131361869;
        public static int actions = 2131361870;
        public static int async = 2131361891;
        public static int blocking = 2131361910;
        public static int chronometer = 2131362055;
        public static int forever = 2131362268;
        public static int icon = 2131362312;
        public static int icon_group = 2131362322;
        public static int info = 2131362337;
        public static int italic = 2131362344;
        public static int line1 = 2131362476;
        public static int line3 = 2131362477;
        public static int normal = 2131362590;
        public static int notification_background = 2131362593;
        public static int notification_main_column = 2131362594;
        public static int notification_main_column_container = 2131362595;
        public static int right_icon = 2131362671;
        public static int right_side = 2131362672;
        public static int tag_transition_group = 2131362827;
        public static int tag_unhandled_key_event_manager = 2131362828;
        public static int tag_unhandled_key_listeners = 2131362829;
        public static int text = 2131362831;
        public static int text2 = 2131362832;
        public static int time = 2131362877;
        public static int title = 2131362879;

        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427404;

        private integer() {}
    }

    public static final class layout {
        public static int notification_action = 2131558668;
        public static int notification_action_tombstone = 2131558669;
        public static int notification_template_custom_big = 2131558676;
        public static int notification_template_icon_group = 2131558677;
        public static int notification_template_part_chronometer = 2131558681;
        public static int notification_template_part_time = 2131558682;

        private layout() {}
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131952549;

        private string() {}
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2132017761;
        public static int TextAppearance_Compat_Notification_Info = 2132017762;
        public static int TextAppearance_Compat_Notification_Line2 = 2132017764;
        public static int TextAppearance_Compat_Notification_Time = 2132017767;
        public static int TextAppearance_Compat_Notification_Title = 2132017769;
        public static int Widget_Compat_NotificationActionContainer = 2132018334;
        public static int Widget_Compat_NotificationActionText = 2132018335;

        private style() {}
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = { 16843173, 16843551, 16844359, 2130968625, 2130969303 };
        public static int[] FontFamily = { 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175 };
        public static int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969166, 2130969176, 2130969177, 2130969178, 2130970070 };
        public static int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        public static int[] GradientColorItem = { 16843173, 16844052 };

        private styleable() {}
    }
}
