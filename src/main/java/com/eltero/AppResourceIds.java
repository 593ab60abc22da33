/*
 * Defines a fixed table of named int identifiers, held as public static final fields of a static
 * nested class inside a final outer class, so other code can name an id instead of writing its
 * number. There are no methods, no mutable state and no required order of calls. Each field is a
 * compile-time constant, so the Java compiler copies its value into every class that reads it, and
 * a changed value only reaches classes recompiled alongside it. The values start at 0x7f090000 and
 * rise by exactly one from each field to the next, following the case-sensitive ASCII order of the
 * field names.
 */
package com.eltero;

/**
 * this holds the resource ids used by the app
 */
public final class AppResourceIds {

    /**
     * this class holds view resource ids
     */
    public static final class ViewIds {

        /**
         * ALT holds the smallest value, 0x7f090000, which is 2131296256 in decimal. It is a
         * positive int because the leading hex digit 7 leaves the sign bit clear. Every later
         * field is this base plus its zero-based position in the list. Because ViewIds is a static
         * nested class, callers read these as AppResourceIds.ViewIds.ALT and need no instance of
         * either class.
         */
        public static final int ALT = 0x7f090000;
        /**
         * The capitalised names come first because the list follows ASCII order, in which every
         * capital letter sorts below both the underscore and every lowercase letter. CTRL sits at
         * position 1 and so holds 0x7f090001. SYM, the last capitalised name, sits at position 5
         * and holds 0x7f090005.
         */
        public static final int CTRL = 0x7f090001;
        public static final int FUNCTION = 0x7f090002;
        public static final int META = 0x7f090003;
        public static final int SHIFT = 0x7f090004;
        public static final int SYM = 0x7f090005;
        /**
         * action0 comes before action_bar because the digit 0 sorts below the underscore. At
         * position 6 it holds 0x7f090006, and action_bar follows with 0x7f090007.
         */
        public static final int action0 = 0x7f090006;
        public static final int action_bar = 0x7f090007;
        public static final int action_bar_activity_content = 0x7f090008;
        public static final int action_bar_container = 0x7f090009;
        public static final int action_bar_root = 0x7f09000a;
        public static final int action_bar_spinner = 0x7f09000b;
        public static final int action_bar_subtitle = 0x7f09000c;
        public static final int action_bar_title = 0x7f09000d;
        public static final int action_container = 0x7f09000e;
        public static final int action_context_bar = 0x7f09000f;
        public static final int action_divider = 0x7f090010;
        public static final int action_image = 0x7f090011;
        public static final int action_menu_divider = 0x7f090012;
        public static final int action_menu_presenter = 0x7f090013;
        public static final int action_mode_bar = 0x7f090014;
        public static final int action_mode_bar_stub = 0x7f090015;
        public static final int action_mode_close_button = 0x7f090016;
        /**
         * action_text sorts before actions because the underscore is lower than the letter s. The
         * two therefore hold 0x7f090017 and 0x7f090018, the next field after the action_ prefix
         * group.
         */
        public static final int action_text = 0x7f090017;
        public static final int actions = 0x7f090018;
        public static final int activity_chooser_view_content = 0x7f090019;
        public static final int add = 0x7f09001a;
        public static final int alertTitle = 0x7f09001b;
        public static final int all = 0x7f09001c;
        public static final int always = 0x7f09001d;
        public static final int app_bar = 0x7f09001e;
        public static final int async = 0x7f09001f;
        public static final int auto = 0x7f090020;
        public static final int barrier = 0x7f090021;
        public static final int beginning = 0x7f090022;
        public static final int biography_edittext = 0x7f090023;
        public static final int blocking = 0x7f090024;
        public static final int bottom = 0x7f090025;
        public static final int buttonPanel = 0x7f090026;
        public static final int camera_flip = 0x7f090027;
        public static final int cancel_action = 0x7f090028;
        public static final int center = 0x7f090029;
        public static final int center_horizontal = 0x7f09002a;
        public static final int center_vertical = 0x7f09002b;
        public static final int chains = 0x7f09002c;
        public static final int checkbox = 0x7f09002d;
        public static final int chronometer = 0x7f09002e;
        public static final int city_edittext = 0x7f09002f;
        public static final int clip_horizontal = 0x7f090030;
        public static final int clip_vertical = 0x7f090031;
        public static final int collapseActionView = 0x7f090032;
        public static final int company_edittext = 0x7f090033;
        public static final int constraint_layout = 0x7f090034;
        public static final int container = 0x7f090035;
        public static final int contentPanel = 0x7f090036;
        public static final int coordinator = 0x7f090037;
        public static final int custom = 0x7f090038;
        public static final int customPanel = 0x7f090039;
        /**
         * Values in the middle of the list follow the same rule. dataBinding sits at position 58,
         * which is 0x3a in hex, and so holds 0x7f09003a.
         */
        public static final int dataBinding = 0x7f09003a;
        public static final int date_selection = 0x7f09003b;
        public static final int decor_content_parent = 0x7f09003c;
        public static final int default_activity_button = 0x7f09003d;
        public static final int design_bottom_sheet = 0x7f09003e;
        public static final int design_menu_item_action_area = 0x7f09003f;
        public static final int design_menu_item_action_area_stub = 0x7f090040;
        public static final int design_menu_item_text = 0x7f090041;
        public static final int design_navigation_view = 0x7f090042;
        public static final int dimensions = 0x7f090043;
        public static final int direct = 0x7f090044;
        public static final int disableHome = 0x7f090045;
        public static final int divider = 0x7f090046;
        public static final int drawer_layout = 0x7f090047;
        public static final int edit_query = 0x7f090048;
        public static final int email_address_edittext = 0x7f090049;
        public static final int end = 0x7f09004a;
        public static final int end_padder = 0x7f09004b;
        public static final int enterAlways = 0x7f09004c;
        public static final int enterAlwaysCollapsed = 0x7f09004d;
        public static final int exitUntilCollapsed = 0x7f09004e;
        public static final int expand_activities_button = 0x7f09004f;
        public static final int expanded_menu = 0x7f090050;
        public static final int fab = 0x7f090051;
        public static final int facebook_edittext = 0x7f090052;
        public static final int fill = 0x7f090053;
        public static final int fill_horizontal = 0x7f090054;
        public static final int fill_vertical = 0x7f090055;
        /**
         * As a worked check of base plus position, first_name_edittext is the 86th field counting
         * from zero. 86 is 0x56 in hex, which gives 0x7f090056.
         */
        public static final int first_name_edittext = 0x7f090056;
        public static final int fixed = 0x7f090057;
        public static final int forever = 0x7f090058;
        public static final int frame_layout = 0x7f090059;
        public static final int ghost_view = 0x7f09005a;
        public static final int github_edittext = 0x7f09005b;
        public static final int gone = 0x7f09005c;
        public static final int guest_login_button = 0x7f09005d;
        /**
         * guideline and guideline2 are separate constants with consecutive values 0x7f09005e and
         * 0x7f09005f. A name that is a prefix of another always sorts directly before the longer
         * name here.
         */
        public static final int guideline = 0x7f09005e;
        public static final int guideline2 = 0x7f09005f;
        public static final int half_overlay = 0x7f090060;
        public static final int header_layout = 0x7f090061;
        public static final int header_name_text = 0x7f090062;
        public static final int header_profile_image = 0x7f090063;
        public static final int home = 0x7f090064;
        public static final int homeAsUp = 0x7f090065;
        public static final int icon = 0x7f090066;
        public static final int icon_group = 0x7f090067;
        public static final int ifRoom = 0x7f090068;
        public static final int image = 0x7f090069;
        public static final int imageView = 0x7f09006a;
        public static final int info = 0x7f09006b;
        public static final int instagram_edittext = 0x7f09006c;
        public static final int invisible = 0x7f09006d;
        public static final int italic = 0x7f09006e;
        public static final int item_license = 0x7f09006f;
        public static final int item_touch_helper_previous_elevation = 0x7f090070;
        public static final int label = 0x7f090071;
        public static final int largeLabel = 0x7f090072;
        public static final int last_name_edittext = 0x7f090073;
        public static final int left = 0x7f090074;
        public static final int left_drawer = 0x7f090075;
        public static final int left_drawer_list = 0x7f090076;
        public static final int line1 = 0x7f090077;
        public static final int line3 = 0x7f090078;
        public static final int linkedin_edittext = 0x7f090079;
        public static final int list = 0x7f09007a;
        public static final int listMode = 0x7f09007b;
        public static final int list_item = 0x7f09007c;
        /**
         * The login_ names run from 0x7f09007d to 0x7f090084 because they share a prefix and sort
         * next to each other. Every id is a plain int, so the compiler cannot flag code that
         * passes one of these where a different id was meant.
         */
        public static final int login = 0x7f09007d;
        public static final int login_button = 0x7f09007e;
        public static final int login_error = 0x7f09007f;
        public static final int login_github = 0x7f090080;
        public static final int login_password = 0x7f090081;
        public static final int login_twitter = 0x7f090082;
        public static final int login_username = 0x7f090083;
        public static final int login_windows = 0x7f090084;
        public static final int main_content = 0x7f090085;
        public static final int map = 0x7f090086;
        public static final int markwon_drawables_scheduler = 0x7f090087;
        public static final int markwon_drawables_scheduler_last_text_hashcode = 0x7f090088;
        public static final int masked = 0x7f090089;
        public static final int media_actions = 0x7f09008a;
        /**
         * Each field is a constant expression, so any of them can serve as a case label in a
         * switch statement. The values are all distinct, so a switch over several of these ids
         * will not fail to compile on a duplicate label.
         */
        public static final int menu_call_contact = 0x7f09008b;
        public static final int menu_delete_contact = 0x7f09008c;
        public static final int menu_edit_profile = 0x7f09008d;
        public static final int menu_email_contact = 0x7f09008e;
        public static final int menu_search_speakers = 0x7f09008f;
        public static final int message = 0x7f090090;
        public static final int middle = 0x7f090091;
        public static final int mini = 0x7f090092;
        public static final int mirror_transformation = 0x7f090093;
        public static final int multiply = 0x7f090094;
        public static final int navigation_header_container = 0x7f090095;
        public static final int never = 0x7f090096;
        public static final int no_contacts_placeholder_text = 0x7f090097;
        public static final int no_schedule_data_text = 0x7f090098;
        public static final int none = 0x7f090099;
        /**
         * Short words such as none and normal sort purely by character codes, so they land between
         * longer names. no_schedule_data_text takes 0x7f090098 and none takes 0x7f090099, because
         * the underscore sorts below the letter n.
         */
        public static final int normal = 0x7f09009a;
        public static final int notification_background = 0x7f09009b;
        public static final int notification_main_column = 0x7f09009c;
        public static final int notification_main_column_container = 0x7f09009d;
        public static final int onAttachStateChangeListener = 0x7f09009e;
        public static final int onDateChanged = 0x7f09009f;
        public static final int packed = 0x7f0900a0;
        public static final int parallax = 0x7f0900a1;
        public static final int parent = 0x7f0900a2;
        public static final int parentPanel = 0x7f0900a3;
        public static final int parent_matrix = 0x7f0900a4;
        public static final int percent = 0x7f0900a5;
        public static final int phone_edittext = 0x7f0900a6;
        public static final int pin = 0x7f0900a7;
        public static final int pinterest_edittext = 0x7f0900a8;
        public static final int profile_backdrop_image = 0x7f0900a9;
        public static final int profile_header_constraint_layout = 0x7f0900aa;
        public static final int profile_item_body_text = 0x7f0900ab;
        public static final int profile_item_divider = 0x7f0900ac;
        public static final int profile_item_header_text = 0x7f0900ad;
        public static final int profile_item_icon_image = 0x7f0900ae;
        public static final int profile_item_subhead_text = 0x7f0900af;
        public static final int progress_bar = 0x7f0900b0;
        public static final int progress_circular = 0x7f0900b1;
        public static final int progress_horizontal = 0x7f0900b2;
        public static final int radio = 0x7f0900b3;
        public static final int refresh_selection = 0x7f0900b4;
        public static final int right = 0x7f0900b5;
        public static final int right_icon = 0x7f0900b6;
        public static final int right_side = 0x7f0900b7;
        public static final int save_image_button = 0x7f0900b8;
        public static final int save_image_matrix = 0x7f0900b9;
        public static final int save_non_transition_alpha = 0x7f0900ba;
        public static final int save_profile_button = 0x7f0900bb;
        public static final int save_scale_type = 0x7f0900bc;
        public static final int scanning_progress_bar = 0x7f0900bd;
        public static final int scanning_progress_text = 0x7f0900be;
        public static final int schedule_add_favorite = 0x7f0900bf;
        public static final int schedule_frame_layout = 0x7f0900c0;
        public static final int schedule_learn_more = 0x7f0900c1;
        public static final int schedule_pager = 0x7f0900c2;
        public static final int screen = 0x7f0900c3;
        public static final int scroll = 0x7f0900c4;
        public static final int scrollIndicatorDown = 0x7f0900c5;
        public static final int scrollIndicatorUp = 0x7f0900c6;
        public static final int scrollView = 0x7f0900c7;
        /**
         * scroll_view is a different field from scrollView, with 0x7f0900c8 against 0x7f0900c7.
         * Writing the look-alike name still compiles but yields a different id. scrollable follows
         * at 0x7f0900c9 because a lowercase letter sorts above the underscore.
         */
        public static final int scroll_view = 0x7f0900c8;
        public static final int scrollable = 0x7f0900c9;
        public static final int search_badge = 0x7f0900ca;
        public static final int search_bar = 0x7f0900cb;
        public static final int search_button = 0x7f0900cc;
        public static final int search_close_btn = 0x7f0900cd;
        public static final int search_edit_frame = 0x7f0900ce;
        public static final int search_go_btn = 0x7f0900cf;
        public static final int search_mag_icon = 0x7f0900d0;
        public static final int search_plate = 0x7f0900d1;
        public static final int search_src_text = 0x7f0900d2;
        public static final int search_voice_btn = 0x7f0900d3;
        public static final int select_dialog_listview = 0x7f0900d4;
        public static final int select_state_spinner = 0x7f0900d5;
        public static final int session_level = 0x7f0900d6;
        public static final int session_list = 0x7f0900d7;
        public static final int session_list_room = 0x7f0900d8;
        public static final int session_list_speaker = 0x7f0900d9;
        public static final int session_map_icon = 0x7f0900da;
        public static final int session_room = 0x7f0900db;
        public static final int session_room_text = 0x7f0900dc;
        public static final int session_speaker_icon = 0x7f0900dd;
        public static final int session_title = 0x7f0900de;
        public static final int share_contact_button = 0x7f0900df;
        public static final int share_contact_recycler_view = 0x7f0900e0;
        public static final int share_contact_text = 0x7f0900e1;
        public static final int share_image_button = 0x7f0900e2;
        public static final int shortcut = 0x7f0900e3;
        public static final int showCustom = 0x7f0900e4;
        public static final int showHome = 0x7f0900e5;
        public static final int showTitle = 0x7f0900e6;
        public static final int slack_edittext = 0x7f0900e7;
        public static final int smallLabel = 0x7f0900e8;
        public static final int snackbar_action = 0x7f0900e9;
        public static final int snackbar_text = 0x7f0900ea;
        public static final int snap = 0x7f0900eb;
        /**
         * social_media_grid_recycler_view sits at position 236, which is 0xec in hex, so it holds
         * 0x7f0900ec.
         */
        public static final int social_media_grid_recycler_view = 0x7f0900ec;
        public static final int spacer = 0x7f0900ed;
        public static final int speaker_facebook = 0x7f0900ee;
        public static final int speaker_github = 0x7f0900ef;
        public static final int speaker_headshot = 0x7f0900f0;
        public static final int speaker_linkedin = 0x7f0900f1;
        public static final int speaker_name = 0x7f0900f2;
        public static final int speaker_name_title = 0x7f0900f3;
        public static final int speaker_recycler_view = 0x7f0900f4;
        public static final int speaker_title_strip = 0x7f0900f5;
        public static final int speaker_twitter = 0x7f0900f6;
        public static final int speaker_website = 0x7f0900f7;
        public static final int speakers_view_pager = 0x7f0900f8;
        public static final int split_action_bar = 0x7f0900f9;
        public static final int sponsor_facebook = 0x7f0900fa;
        public static final int sponsor_image = 0x7f0900fb;
        public static final int sponsor_instagram = 0x7f0900fc;
        public static final int sponsor_linkedin = 0x7f0900fd;
        public static final int sponsor_list = 0x7f0900fe;
        public static final int sponsor_pinterest = 0x7f0900ff;
        /**
         * sponsor_twitter sits at position 256, so its value crosses from 0x7f0900ff to
         * 0x7f090100. This is ordinary hex carry and follows the same plus-one rule as every other
         * step.
         */
        public static final int sponsor_twitter = 0x7f090100;
        public static final int sponsor_website = 0x7f090101;
        public static final int sponsors = 0x7f090102;
        public static final int spread = 0x7f090103;
        public static final int spread_inside = 0x7f090104;
        public static final int src_atop = 0x7f090105;
        public static final int src_in = 0x7f090106;
        public static final int src_over = 0x7f090107;
        public static final int standard = 0x7f090108;
        public static final int star_icon = 0x7f090109;
        public static final int start = 0x7f09010a;
        public static final int status_bar_latest_event_content = 0x7f09010b;
        public static final int submenuarrow = 0x7f09010c;
        public static final int submit_area = 0x7f09010d;
        public static final int tabMode = 0x7f09010e;
        /**
         * text is followed by text2, textSpacerNoButtons, textSpacerNoTitle, textView and
         * textWatcher, then text_input_password_toggle and textinput_counter. That order holds
         * because the digit 2 sorts below capital S, V and W, which sort below the underscore,
         * which sorts below lowercase i. text itself holds 0x7f09010f, at position 271.
         */
        public static final int text = 0x7f09010f;
        public static final int text2 = 0x7f090110;
        public static final int textSpacerNoButtons = 0x7f090111;
        public static final int textSpacerNoTitle = 0x7f090112;
        public static final int textView = 0x7f090113;
        public static final int textWatcher = 0x7f090114;
        public static final int text_input_password_toggle = 0x7f090115;
        public static final int textinput_counter = 0x7f090116;
        public static final int textinput_error = 0x7f090117;
        public static final int texture_view = 0x7f090118;
        public static final int time = 0x7f090119;
        public static final int title = 0x7f09011a;
        public static final int titleDividerNoCustom = 0x7f09011b;
        public static final int title_edittext = 0x7f09011c;
        public static final int title_template = 0x7f09011d;
        /**
         * toolbar sits at position 286, which is 0x11e, and so holds 0x7f09011e. toolbar_layout
         * takes the next value because the longer name sorts directly after its prefix.
         */
        public static final int toolbar = 0x7f09011e;
        public static final int toolbar_layout = 0x7f09011f;
        public static final int top = 0x7f090120;
        public static final int topPanel = 0x7f090121;
        public static final int touch_outside = 0x7f090122;
        public static final int transition_current_scene = 0x7f090123;
        public static final int transition_layout_save = 0x7f090124;
        public static final int transition_position = 0x7f090125;
        public static final int transition_scene_layoutid_cache = 0x7f090126;
        public static final int transition_transform = 0x7f090127;
        public static final int twitter_edittext = 0x7f090128;
        public static final int uniform = 0x7f090129;
        public static final int up = 0x7f09012a;
        public static final int useLogo = 0x7f09012b;
        /**
         * The user_ names occupy 0x7f09012c through 0x7f090130. user_address_text is at position
         * 300, which is 0x12c.
         */
        public static final int user_address_text = 0x7f09012c;
        public static final int user_company_name_text = 0x7f09012d;
        public static final int user_image_view = 0x7f09012e;
        public static final int user_name_text = 0x7f09012f;
        public static final int user_selected_checkbox = 0x7f090130;
        public static final int view_offset_helper = 0x7f090131;
        public static final int view_profile_recycler_view = 0x7f090132;
        public static final int visible = 0x7f090133;
        public static final int web_view = 0x7f090134;
        public static final int website_edittext = 0x7f090135;
        public static final int withText = 0x7f090136;
        public static final int wrap = 0x7f090137;
        /**
         * wrap_content is the last and largest value, 0x7f090138, which is 2131296568 in decimal.
         * 0x138 is 312, so the list holds 313 fields at positions 0 through 312. Any field added
         * later must keep its value distinct from all of these so that switch labels and lookups
         * by value stay unambiguous.
         */
        public static final int wrap_content = 0x7f090138;
    }

}
