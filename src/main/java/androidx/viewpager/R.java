package androidx.viewpager;

public final class R {
  private R() {}

  public static final class attr {
    public static int alpha = 2130968618;

    public static int font = 2130968715;

    public static int fontProviderAuthority = 2130968717;

    public static int fontProviderCerts = 2130968718;

    public static int fontProviderFetchStrategy = 2130968720;

    public static int fontProviderFetchTimeout = 2130968721;

    public static int fontProviderPackage = 2130968722;

    public static int fontProviderQuery = 2130968723;

    public static int fontStyle = 2130968725;

    public static int fontVariationSettings = 2130968726;

    public static int fontWeight = 2130968727;

    public static int ttcIndex = 2130968880;

    private attr() {}
  }

  public static final class color {
    public static int notification_action_color_filter = 2131099726;

    public static int notification_icon_bg_color = 2131099727;

    public static int ripple_material_light = 2131099737;

    public static int secondary_text_default_material_light = 2131099739;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 2131165265;

    public static int compat_button_inset_vertical_material = 2131165266;

    public static int compat_button_padding_horizontal_material = 2131165267;

    public static int compat_button_padding_vertical_material = 2131165268;

    public static int compat_control_corner_material = 2131165269;

    public static int compat_notification_large_icon_max_height = 2131165270;

    public static int compat_notification_large_icon_max_width = 2131165271;

    public static int notification_action_icon_size = 2131165282;

    public static int notification_action_text_size = 2131165283;

    public static int notification_big_circle_margin = 2131165284;

    public static int notification_content_margin_start = 2131165285;

    public static int notification_large_icon_height = 2131165286;

    public static int notification_large_icon_width = 2131165287;

    public static int notification_main_column_padding_top = 2131165288;

    public static int notification_media_narrow_margin = 2131165289;

    public static int notification_right_icon_size = 2131165290;

    public static int notification_right_side_padding_top = 2131165291;

    public static int notification_small_icon_background_padding = 2131165292;

    public static int notification_small_icon_size_as_large = 2131165293;

    public static int notification_subtext_size = 2131165294;

    public static int notification_top_pad = 2131165295;

    public static int notification_top_pad_large_text = 2131165296;

    private dimen() {}
  }

  public static final class drawable {
    public static int notification_action_background = 2131230872;

    public static int notification_bg = 2131230873;

    public static int notification_bg_low = 2131230874;

    public static int notification_bg_low_normal = 2131230875;

    public static int notification_bg_low_pressed = 2131230876;

    public static int notification_bg_normal = 2131230877;

    public static int notification_bg_normal_pressed = 2131230878;

    public static int notification_icon_background = 2131230879;

    public static int notification_template_icon_bg = 2131230881;

    public static int notification_template_icon_low_bg = 2131230882;

    public static int notification_tile_bg = 2131230883;

    public static int notify_panel_notification_icon_bg = 2131230884;

    private drawable() {}
  }

  public static final class id {
    public static int action_container = 2131361838;

    public static int action_divider = 2131361840;

    public static int action_image = 2131361841;

    public static int action_text = 2131361847;

    public static int actions = 2131361848;

    public static int async = 2131361856;

    public static int blocking = 2131361859;

    public static int chronometer = 2131361865;

    public static int forever = 2131361888;

    public static int icon = 2131361896;

    public static int icon_group = 2131361897;

    public static int info = 2131361901;

    public static int italic = 2131361904;

    public static int line1 = 2131361906;

    public static int line3 = 2131361907;

    public static int normal = 2131361916;

    public static int notification_background = 2131361917;

    public static int notification_main_column = 2131361918;

    public static int notification_main_column_container = 2131361919;

    public static int right_icon = 2131361928;

    public static int right_side = 2131361929;

    public static int tag_transition_group = 2131361968;

    public static int tag_unhandled_key_event_manager = 2131361969;

    public static int tag_unhandled_key_listeners = 2131361970;

    public static int text = 2131361972;

    public static int text2 = 2131361973;

    public static int time = 2131361976;

    public static int title = 2131361977;

    private id() {}
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 2131427334;

    private integer() {}
  }

  public static final class layout {
    public static int notification_action = 2131558432;

    public static int notification_action_tombstone = 2131558433;

    public static int notification_template_custom_big = 2131558434;

    public static int notification_template_icon_group = 2131558435;

    public static int notification_template_part_chronometer = 2131558436;

    public static int notification_template_part_time = 2131558437;

    private layout() {}
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 2131755149;

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 2131820785;

    public static int TextAppearance_Compat_Notification_Info = 2131820786;

    public static int TextAppearance_Compat_Notification_Line2 = 2131820787;

    public static int TextAppearance_Compat_Notification_Time = 2131820788;

    public static int TextAppearance_Compat_Notification_Title = 2131820789;

    public static int Widget_Compat_NotificationActionContainer = 2131820899;

    public static int Widget_Compat_NotificationActionText = 2131820900;

    private style() {}
  }

  public static final class styleable {
    public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968618, 2130968746};

    public static int ColorStateListItem_alpha = 3;

    public static int ColorStateListItem_android_alpha = 1;

    public static int ColorStateListItem_android_color;

    public static int ColorStateListItem_android_lStar = 2;

    public static int ColorStateListItem_lStar = 4;

    public static int[] FontFamily = {2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722,
        2130968723, 2130968724};

    public static int FontFamilyFont_android_font;

    public static int FontFamilyFont_android_fontStyle = 2;

    public static int FontFamilyFont_android_fontVariationSettings = 4;

    public static int FontFamilyFont_android_fontWeight = 1;

    public static int FontFamilyFont_android_ttcIndex = 3;

    public static int FontFamilyFont_font = 5;

    public static int FontFamilyFont_fontStyle = 6;

    public static int FontFamilyFont_fontVariationSettings = 7;

    public static int FontFamilyFont_fontWeight = 8;

    public static int FontFamilyFont_ttcIndex = 9;

    public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968715, 2130968725,
        2130968726, 2130968727, 2130968880};

    public static int FontFamily_fontProviderAuthority;

    public static int FontFamily_fontProviderCerts = 1;

    public static int FontFamily_fontProviderFallbackQuery = 2;

    public static int FontFamily_fontProviderFetchStrategy = 3;

    public static int FontFamily_fontProviderFetchTimeout = 4;

    public static int FontFamily_fontProviderPackage = 5;

    public static int FontFamily_fontProviderQuery = 6;

    public static int FontFamily_fontProviderSystemFontFamily = 7;

    public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
        16843275, 16844048, 16844049, 16844050, 16844051};

    public static int GradientColorItem_android_color;

    public static int GradientColorItem_android_offset = 1;

    public static int[] GradientColorItem = {16843173, 16844052};

    public static int GradientColor_android_centerColor = 7;

    public static int GradientColor_android_centerX = 3;

    public static int GradientColor_android_centerY = 4;

    public static int GradientColor_android_endColor = 1;

    public static int GradientColor_android_endX = 10;

    public static int GradientColor_android_endY = 11;

    public static int GradientColor_android_gradientRadius = 5;

    public static int GradientColor_android_startColor;

    public static int GradientColor_android_startX = 8;

    public static int GradientColor_android_startY = 9;

    public static int GradientColor_android_tileMode = 6;

    public static int GradientColor_android_type = 2;

    private styleable() {}
  }
}
