/*
 * Gathers int view id values under fixed names in one holder class. Most fields get their value
 * where they are declared and so are constant variables; a later group of blank finals gets its
 * values in the static initializer at the end, which runs once, when the class is first
 * initialized. Only the fields assigned inline can serve as switch case labels or annotation
 * values.
 */
package app.ui;

/**
 * Resource ids of views.
 */
@SuppressWarnings("unused")
public final class ViewIds {

  /**
   * Fields from here through wrap_content are assigned inline, so reads from other classes get the
   * fixed value and do not cause this class to initialize.
   */
  public static final int accessibility_action_clickable_span = 2131361826;

  public static final int accessibility_custom_action_0 = 2131361827;

  public static final int accessibility_custom_action_1 = 2131361828;

  /**
   * Names are ordered as text, so the _10 to _19 entries sit between _1 and _2, and their values
   * rise in that same order.
   */
  public static final int accessibility_custom_action_10 = 2131361829;

  public static final int accessibility_custom_action_11 = 2131361830;

  public static final int accessibility_custom_action_12 = 2131361831;

  public static final int accessibility_custom_action_13 = 2131361832;

  public static final int accessibility_custom_action_14 = 2131361833;

  public static final int accessibility_custom_action_15 = 2131361834;

  public static final int accessibility_custom_action_16 = 2131361835;

  public static final int accessibility_custom_action_17 = 2131361836;

  public static final int accessibility_custom_action_18 = 2131361837;

  public static final int accessibility_custom_action_19 = 2131361838;

  public static final int accessibility_custom_action_2 = 2131361839;

  public static final int accessibility_custom_action_20 = 2131361840;

  public static final int accessibility_custom_action_21 = 2131361841;

  public static final int accessibility_custom_action_22 = 2131361842;

  public static final int accessibility_custom_action_23 = 2131361843;

  public static final int accessibility_custom_action_24 = 2131361844;

  public static final int accessibility_custom_action_25 = 2131361845;

  public static final int accessibility_custom_action_26 = 2131361846;

  public static final int accessibility_custom_action_27 = 2131361847;

  public static final int accessibility_custom_action_28 = 2131361848;

  public static final int accessibility_custom_action_29 = 2131361849;

  public static final int accessibility_custom_action_3 = 2131361850;

  public static final int accessibility_custom_action_30 = 2131361851;

  public static final int accessibility_custom_action_31 = 2131361852;

  public static final int accessibility_custom_action_4 = 2131361853;

  public static final int accessibility_custom_action_5 = 2131361854;

  public static final int accessibility_custom_action_6 = 2131361855;

  public static final int accessibility_custom_action_7 = 2131361856;

  public static final int accessibility_custom_action_8 = 2131361857;

  public static final int accessibility_custom_action_9 = 2131361858;

  public static final int action_container = 2131361884;

  public static final int action_divider = 2131361886;

  public static final int action_image = 2131361887;

  public static final int action_menu_divider = 2131361888;

  /**
   * action_bar_root and action_bar_spinner come after action_menu_divider although their values
   * are lower; the order of declarations has no effect on any value.
   */
  public static final int action_bar_root = 2131361880;

  public static final int action_bar_spinner = 2131361881;

  public static final int action_mode_bar = 2131361890;

  public static final int action_text = 2131361893;

  public static final int actions = 2131361894;

  public static final int activity_chooser_view_content = 2131361895;

  public static final int add = 2131361896;

  public static final int async = 2131361916;

  public static final int blocking = 2131361937;

  public static final int checkbox = 2131362008;

  public static final int checked = 2131362009;

  public static final int chronometer = 2131362015;

  public static final int default_activity_button = 2131362080;

  public static final int dialog_button = 2131362091;

  public static final int expand_activities_button = 2131362149;

  public static final int expanded_menu = 2131362150;

  public static final int forever = 2131362213;

  public static final int fragment_container_view_tag = 2131362214;

  public static final int home = 2131362238;

  public static final int icon = 2131362243;

  public static final int icon_group = 2131362246;

  public static final int image = 2131362259;

  public static final int info = 2131362266;

  public static final int italic = 2131362270;

  public static final int line1 = 2131362330;

  public static final int line3 = 2131362331;

  public static final int list_item = 2131362336;

  public static final int multiply = 2131362469;

  public static final int none = 2131362487;

  public static final int normal = 2131362488;

  public static final int notification_background = 2131362498;

  public static final int notification_main_column = 2131362499;

  public static final int notification_main_column_container = 2131362500;

  public static final int off = 2131362501;

  public static final int on = 2131362502;

  public static final int progress_circular = 2131362607;

  public static final int progress_horizontal = 2131362608;

  public static final int radio = 2131362609;

  public static final int right_icon = 2131362633;

  public static final int right_side = 2131362634;

  public static final int screen = 2131362781;

  public static final int search_badge = 2131362789;

  public static final int search_bar = 2131362790;

  public static final int select_dialog_listview = 2131362801;

  public static final int special_effects_controller_view_tag = 2131362830;

  public static final int src_atop = 2131362842;

  public static final int src_in = 2131362843;

  public static final int src_over = 2131362844;

  public static final int tag_accessibility_actions = 2131362874;

  public static final int tag_accessibility_clickable_spans = 2131362875;

  public static final int tag_accessibility_heading = 2131362876;

  public static final int tag_accessibility_pane_title = 2131362877;

  public static final int tag_on_apply_window_listener = 2131362878;

  public static final int tag_on_receive_content_listener = 2131362879;

  public static final int tag_on_receive_content_mime_types = 2131362880;

  public static final int tag_screen_reader_focusable = 2131362881;

  public static final int tag_state_description = 2131362882;

  public static final int tag_transition_group = 2131362883;

  public static final int tag_unhandled_key_event_manager = 2131362884;

  public static final int tag_unhandled_key_listeners = 2131362885;

  public static final int tag_window_insets_animation_callback = 2131362886;

  public static final int text = 2131362907;

  public static final int text2 = 2131362908;

  public static final int time = 2131362935;

  public static final int unchecked = 2131362977;

  public static final int uniform = 2131362978;

  public static final int up = 2131362980;

  public static final int view_tree_lifecycle_owner = 2131362987;

  public static final int view_tree_saved_state_registry_owner = 2131362988;

  public static final int view_tree_view_model_store_owner = 2131362989;

  public static final int visible_removing_fragment_view_tag = 2131362992;

  public static final int wrap_content = 2131362998;

  /**
   * From here on, apart from listMode and tabMode, each field is a blank final: it holds no value
   * until the static block below runs, and it is not a constant variable, so it cannot label a
   * switch case.
   */
  public static final int action_bar;

  public static final int action_bar_activity_content;

  public static final int action_bar_container;

  public static final int action_bar_subtitle;

  public static final int action_bar_title;

  public static final int action_context_bar;

  public static final int action_menu_presenter;

  public static final int action_mode_bar_stub;

  public static final int action_mode_close_button;

  public static final int alertTitle;

  public static final int buttonPanel;

  public static final int content;

  public static final int contentPanel;

  public static final int custom;

  public static final int customPanel;

  public static final int decor_content_parent;

  public static final int edit_query;

  public static final int group_divider;

  /**
   * Assigned inline, so unlike its blank-final neighbours it is a constant variable.
   */
  public static final int listMode = 2131362335;

  public static final int message;

  public static final int parentPanel;

  public static final int scrollIndicatorDown;

  public static final int scrollIndicatorUp;

  public static final int scrollView;

  public static final int search_button;

  public static final int search_close_btn;

  public static final int search_edit_frame;

  public static final int search_go_btn;

  public static final int search_mag_icon;

  public static final int search_plate;

  public static final int search_src_text;

  public static final int search_voice_btn;

  public static final int shortcut;

  public static final int spacer;

  public static final int split_action_bar;

  public static final int submenuarrow;

  public static final int submit_area;

  /**
   * Like listMode, tabMode is assigned inline and so is a constant variable.
   */
  public static final int tabMode = 2131362873;

  public static final int textSpacerNoButtons;

  public static final int textSpacerNoTitle;

  public static final int title;

  public static final int titleDividerNoCustom;

  public static final int title_template;

  public static final int topPanel;

  static {
    // Java requires each blank final above to be assigned exactly once in this block; leaving one
    // out or assigning one twice stops the class from compiling.
    action_bar = 2131361877;
    action_bar_activity_content = 2131361878;
    action_bar_container = 2131361879;
    action_bar_subtitle = 2131361882;
    action_bar_title = 2131361883;
    action_context_bar = 2131361885;
    action_menu_presenter = 2131361889;
    action_mode_bar_stub = 2131361891;
    action_mode_close_button = 2131361892;
    alertTitle = 2131361904;
    buttonPanel = 2131361950;
    content = 2131362030;
    contentPanel = 2131362031;
    custom = 2131362045;
    customPanel = 2131362049;
    decor_content_parent = 2131362079;
    edit_query = 2131362137;
    group_divider = 2131362232;
    message = 2131362407;
    parentPanel = 2131362567;
    scrollIndicatorDown = 2131362783;
    scrollIndicatorUp = 2131362784;
    scrollView = 2131362785;
    search_button = 2131362791;
    search_close_btn = 2131362792;
    search_edit_frame = 2131362793;
    search_go_btn = 2131362794;
    search_mag_icon = 2131362795;
    search_plate = 2131362796;
    search_src_text = 2131362797;
    search_voice_btn = 2131362798;
    shortcut = 2131362813;
    spacer = 2131362829;
    split_action_bar = 2131362837;
    submenuarrow = 2131362859;
    submit_area = 2131362860;
    textSpacerNoButtons = 2131362910;
    textSpacerNoTitle = 2131362911;
    title = 2131362940;
    titleDividerNoCustom = 2131362941;
    title_template = 2131362942;
    // The block assigns fields in declaration order, skipping listMode and tabMode because they
    // already hold values.
    topPanel = 2131362956;
  }
}
