/*
 * Groups int id constants for dimension values, named by the component they size. Being static
 * final ints, they are copied into any code that uses them when that code is compiled, so changing
 * a value needs those callers rebuilt. The abstract class has no other members and serves only as
 * a namespace.
 */
package unnamed;

public abstract class DimenResources {

  public static final int compat_button_inset_horizontal_material = 0x7f07005a;
  public static final int compat_button_inset_vertical_material = 0x7f07005b;
  public static final int compat_button_padding_horizontal_material = 0x7f07005c;
  public static final int compat_button_padding_vertical_material = 0x7f07005d;
  public static final int compat_control_corner_material = 0x7f07005e;
  public static final int compat_notification_large_icon_max_height = 0x7f07005f;
  public static final int compat_notification_large_icon_max_width = 0x7f070060;
  public static final int fastscroll_default_thickness = 0x7f070094;
  public static final int fastscroll_margin = 0x7f070095;
  public static final int fastscroll_minimum_range = 0x7f070096;
  public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f07009e;
  public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f07009f;
  public static final int item_touch_helper_swipe_escape_velocity = 0x7f0700a0;
  public static final int notification_action_icon_size = 0x7f070311;
  public static final int notification_action_text_size = 0x7f070312;
  public static final int notification_big_circle_margin = 0x7f070313;
  public static final int notification_content_margin_start = 0x7f070314;
  public static final int notification_large_icon_height = 0x7f070315;
  public static final int notification_large_icon_width = 0x7f070316;
  public static final int notification_main_column_padding_top = 0x7f070317;
  public static final int notification_media_narrow_margin = 0x7f070318;
  public static final int notification_right_icon_size = 0x7f070319;
  public static final int notification_right_side_padding_top = 0x7f07031a;
  public static final int notification_small_icon_background_padding = 0x7f07031b;
  public static final int notification_small_icon_size_as_large = 0x7f07031c;
  public static final int notification_subtext_size = 0x7f07031d;
  public static final int notification_top_pad = 0x7f07031e;
  public static final int notification_top_pad_large_text = 0x7f07031f;

}
