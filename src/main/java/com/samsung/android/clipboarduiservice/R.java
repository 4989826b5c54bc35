package com.samsung.android.clipboarduiservice;

public final class R {
    public static final class attr {
        public static final int drawSelectorOnTop = 0x7f010000;
        public static final int itemMargin = 0x7f010002;
        public static final int numColumns = 0x7f010001;
    }
    public static final class anim {
        public static final int clipboard_enter = 0x7f040000;
        public static final int clipboard_exit = 0x7f040001;
        public static final int clipboard_fade_in = 0x7f040002;
        public static final int clipboard_panel_fade_in = 0x7f040003;
        public static final int clipboard_panel_fade_out = 0x7f040004;
        public static final int show_image = 0x7f040005;
    }
    public static final class style {
        public static final int ClipboardAnimStyle = 0x7f090000;
    }
    public static final class string {
        public static final int app_name = 0x7f080000;
        public static final int clipboad_item_talkback_image = 0x7f080047;
        public static final int clipboad_item_talkback_image_and_text = 0x7f080048;
        public static final int clipboard_airview_content = 0x7f080016;
        public static final int clipboard_already_exists = 0x7f080017;
        public static final int clipboard_clear = 0x7f080012;
        public static final int clipboard_clear_dialog_clear_button = 0x7f08000e;
        public static final int clipboard_clear_dialog_content = 0x7f08000f;
        public static final int clipboard_clear_dialog_content_clipboard = 0x7f080010;
        public static final int clipboard_clear_dialog_content_for_lock = 0x7f080011;
        public static final int clipboard_clear_dialog_title = 0x7f08000d;
        public static final int clipboard_delete_all = 0x7f080013;
        public static final int clipboard_delete_all_for_lock = 0x7f080014;
        public static final int clipboard_delete_dialog_content = 0x7f080030;
        public static final int clipboard_delete_dialog_contents = 0x7f08002f;
        public static final int clipboard_delete_dialog_title_item = 0x7f080032;
        public static final int clipboard_delete_dialog_title_items = 0x7f080031;
        public static final int clipboard_dialog_button = 0x7f08000c;
        public static final int clipboard_exceed_msg = 0x7f08000b;
        public static final int clipboard_floating_icon_delete_dialog_cancle = 0x7f080003;
        public static final int clipboard_floating_icon_delete_dialog_content = 0x7f080002;
        public static final int clipboard_floating_icon_delete_dialog_discard = 0x7f080004;
        public static final int clipboard_floating_icon_longpress_delete = 0x7f08001c;
        public static final int clipboard_floating_icon_longpress_edit = 0x7f08001b;
        public static final int clipboard_floating_icon_scrap_dialog_cancle = 0x7f080007;
        public static final int clipboard_floating_icon_scrap_dialog_content = 0x7f080006;
        public static final int clipboard_floating_icon_scrap_dialog_ok = 0x7f080008;
        public static final int clipboard_floating_icon_scrap_dialog_title = 0x7f080005;
        public static final int clipboard_keep_activity_title = 0x7f080001;
        public static final int clipboard_keep_delete_deselect = 0x7f080035;
        public static final int clipboard_keep_delete_select = 0x7f080034;
        public static final int clipboard_keep_delete_spinner_title = 0x7f080033;
        public static final int clipboard_keep_done_button_text = 0x7f080042;
        public static final int clipboard_keep_floating_icon_add_text = 0x7f080036;
        public static final int clipboard_keep_title_text = 0x7f08002e;
        public static final int clipboard_multiple_uri_count_text = 0x7f08002d;
        public static final int clipboard_multiple_uri_title_text = 0x7f08002c;
        public static final int clipboard_no_item_text = 0x7f080009;
        public static final int clipboard_no_items_to_paste = 0x7f08001d;
        public static final int clipboard_save_gallery = 0x7f080022;
        public static final int clipboard_save_in_gallery = 0x7f080021;
        public static final int clipboard_save_in_memo = 0x7f08001e;
        public static final int clipboard_save_in_smemo = 0x7f08001f;
        public static final int clipboard_save_in_snote = 0x7f080020;
        public static final int clipboard_scrap_add_icon_description = 0x7f080026;
        public static final int clipboard_scrap_menu_exit = 0x7f08002b;
        public static final int clipboard_scrap_menu_more_options = 0x7f08002a;
        public static final int clipboard_scrap_menu_scrap = 0x7f080028;
        public static final int clipboard_scrap_menu_scrap_description = 0x7f080027;
        public static final int clipboard_scrap_menu_sharevia = 0x7f080029;
        public static final int clipboard_scrapmode_icon_plus = 0x7f080019;
        public static final int clipboard_scrapmode_icon_scrap = 0x7f08001a;
        public static final int clipboard_share_via = 0x7f080018;
        public static final int clipboard_title_description = 0x7f080015;
        public static final int clipboard_title_text = 0x7f08000a;
        public static final int ids_com_body_Lock_in_clipboard = 0x7f080024;
        public static final int ids_com_body_delete_from_clipboard = 0x7f080023;
        public static final int ids_com_body_unlock_in_clipboard = 0x7f080025;
        public static final int menu_delete = 0x7f080045;
        public static final int menu_help = 0x7f080043;
        public static final int menu_select = 0x7f080044;
        public static final int meta_text = 0x7f080037;
        public static final int pan_card_call = 0x7f080039;
        public static final int pan_card_contact = 0x7f08003c;
        public static final int pan_card_email = 0x7f08003b;
        public static final int pan_card_event = 0x7f08003d;
        public static final int pan_card_map = 0x7f08003e;
        public static final int pan_card_message = 0x7f08003a;
        public static final int pan_card_url = 0x7f08003f;
        public static final int pan_card_url_image_loading = 0x7f080040;
        public static final int share_via = 0x7f080038;
        public static final int stms_appgroup = 0x7f080046;
        public static final int suggestions = 0x7f080041;
    }
    public static final class layout {
        public static final int clipboard_normal_staggered_dialog = 0x7f030000;
        public static final int clipboard_normal_staggered_itemview = 0x7f030001;
    }
    public static final class menu {
        public static final int clipboard_delete_menu = 0x7f0a0000;
        public static final int clipboard_delete_popup = 0x7f0a0001;
        public static final int clipboard_lock_menu = 0x7f0a0002;
    }
    public static final class id {
        public static final int arrow_focus_area = 0x7f0b0004;
        public static final int clearButton = 0x7f0b0005;
        public static final int clipBoardBottomPanel = 0x7f0b0001;
        public static final int clipBoardText = 0x7f0b0002;
        public static final int clip_container_dim_image = 0x7f0b0010;
        public static final int clip_container_html = 0x7f0b000b;
        public static final int clip_container_image = 0x7f0b000a;
        public static final int clip_container_lock_image = 0x7f0b000f;
        public static final int clip_container_multiple_uri = 0x7f0b000c;
        public static final int clip_container_multiple_uri_count = 0x7f0b000e;
        public static final int clip_container_multiple_uri_name = 0x7f0b000d;
        public static final int clip_container_text = 0x7f0b0009;
        public static final int clip_item_selector = 0x7f0b0011;
        public static final int clipboard = 0x7f0b0008;
        public static final int delete_from_clipboard = 0x7f0b0012;
        public static final int delete_popup = 0x7f0b0014;
        public static final int lock_unlock_in_clipboard = 0x7f0b0013;
        public static final int noItemTextView = 0x7f0b0007;
        public static final int panel_arrow = 0x7f0b0006;
        public static final int slidingdrawer = 0x7f0b0000;
        public static final int title = 0x7f0b0003;
    }
    public static final class drawable {
        public static final int clipboard_contents_myfiles_default = 0x7f020000;
        public static final int clipboard_frame_dim = 0x7f020001;
        public static final int clipboard_frame_dim_xml = 0x7f020002;
        public static final int clipboard_item_multiple_uri_background = 0x7f020003;
        public static final int clipboard_lock = 0x7f020004;
        public static final int clipboard_memo_01 = 0x7f020005;
        public static final int clipboard_memo_02 = 0x7f020006;
        public static final int clipboard_memo_03 = 0x7f020007;
        public static final int clipboard_panel_toggle = 0x7f020008;
        public static final int clipboard_panel_toggle_btn_bg = 0x7f020009;
        public static final int clipboard_panel_toggle_btn_bg_show = 0x7f02000a;
    }
    public static final class dimen {
        public static final int clipboard_content_panel_height = 0x7f050008;
        public static final int clipboard_gridview_horizontal_spacing = 0x7f05002f;
        public static final int clipboard_gridview_item_height = 0x7f05000e;
        public static final int clipboard_gridview_item_width = 0x7f05000d;
        public static final int clipboard_gridview_padding_botton = 0x7f050030;
        public static final int clipboard_gridview_padding_left = 0x7f05000b;
        public static final int clipboard_gridview_padding_top = 0x7f05000c;
        public static final int clipboard_gridview_vertical_spacing = 0x7f05000a;
        public static final int clipboard_item_html_image_height = 0x7f050010;
        public static final int clipboard_item_html_image_padding = 0x7f050011;
        public static final int clipboard_item_html_image_width = 0x7f05000f;
        public static final int clipboard_item_html_padding_drawable = 0x7f050012;
        public static final int clipboard_item_lock_icon_padding_bottom = 0x7f050024;
        public static final int clipboard_item_lock_icon_padding_left = 0x7f050031;
        public static final int clipboard_item_lock_icon_padding_right = 0x7f050023;
        public static final int clipboard_item_lock_icon_padding_top = 0x7f050032;
        public static final int clipboard_item_max_height = 0x7f05002b;
        public static final int clipboard_item_min_height = 0x7f05002a;
        public static final int clipboard_item_padding = 0x7f05002d;
        public static final int clipboard_item_text_padding = 0x7f050019;
        public static final int clipboard_item_text_padding_bottom = 0x7f050017;
        public static final int clipboard_item_text_padding_left = 0x7f050015;
        public static final int clipboard_item_text_padding_right = 0x7f050018;
        public static final int clipboard_item_text_padding_top = 0x7f050016;
        public static final int clipboard_item_text_shadow_padding = 0x7f05001a;
        public static final int clipboard_item_text_shadow_width = 0x7f05001b;
        public static final int clipboard_item_text_size = 0x7f050014;
        public static final int clipboard_item_text_size_biggest = 0x7f050025;
        public static final int clipboard_item_text_size_mid = 0x7f050026;
        public static final int clipboard_item_text_size_smallest = 0x7f050027;
        public static final int clipboard_item_textview_height = 0x7f050033;
        public static final int clipboard_item_textview_height_biggest = 0x7f050028;
        public static final int clipboard_item_textview_height_smallest = 0x7f050029;
        public static final int clipboard_item_width = 0x7f05002c;
        public static final int clipboard_multiple_uri_count_height = 0x7f05001f;
        public static final int clipboard_multiple_uri_count_text_size = 0x7f05001d;
        public static final int clipboard_multiple_uri_image_margin_bottom = 0x7f050022;
        public static final int clipboard_multiple_uri_image_margin_top = 0x7f050021;
        public static final int clipboard_multiple_uri_margin_bottom = 0x7f050020;
        public static final int clipboard_multiple_uri_title_height = 0x7f05001e;
        public static final int clipboard_multiple_uri_title_text_size = 0x7f05001c;
        public static final int clipboard_no_item_text_size = 0x7f050013;
        public static final int clipboard_panel_arrow_image_size = 0x7f050007;
        public static final int clipboard_panel_clear_button_margin_right = 0x7f050003;
        public static final int clipboard_panel_clear_button_text_size = 0x7f050005;
        public static final int clipboard_panel_clear_button_width = 0x7f050006;
        public static final int clipboard_panel_height = 0x7f050001;
        public static final int clipboard_panel_title_textview = 0x7f05002e;
        public static final int clipboard_panel_title_textview_padding_left = 0x7f050002;
        public static final int clipboard_panel_title_textview_text_size = 0x7f050004;
        public static final int clipboard_slidingDrawer_height = 0x7f050000;
        public static final int clipboard_total_height_mobile_keypad = 0x7f050009;
    }
    public static final class color {
        public static final int button_press_text_color = 0x7f070005;
        public static final int clipboard_item_multiple_uri_background = 0x7f07000c;
        public static final int clipboard_item_multiple_uri_count_color = 0x7f07000e;
        public static final int clipboard_item_multiple_uri_title_color = 0x7f07000d;
        public static final int clipboard_item_text_color = 0x7f07000f;
        public static final int clipboard_memo_background_1 = 0x7f070008;
        public static final int clipboard_memo_background_2 = 0x7f070009;
        public static final int clipboard_memo_background_3 = 0x7f07000a;
        public static final int clipboard_memo_stroke = 0x7f07000b;
        public static final int clipboard_panel_bg = 0x7f070000;
        public static final int drawer_button_text_color = 0x7f070004;
        public static final int drawer_title_text_color = 0x7f070003;
        public static final int normal_text_shadowcolor = 0x7f070001;
        public static final int normal_text_white = 0x7f070002;
        public static final int sliding_drawer_divider = 0x7f070007;
        public static final int transparent_bg = 0x7f070006;
    }
    public static final class integer {
        public static final int clipboard_gridview_column = 0x7f060000;
        public static final int clipboard_gridview_text_biggest_line = 0x7f060001;
        public static final int clipboard_gridview_text_max_line = 0x7f060004;
        public static final int clipboard_gridview_text_mix_size_decision_length = 0x7f060003;
        public static final int clipboard_gridview_text_smallest_line = 0x7f060002;
    }
    public static final class styleable {
        public static final int[] ClippedStaggeredGridView = { 0x7f010000, 0x7f010001, 0x7f010002 };
        public static final int ClippedStaggeredGridView_drawSelectorOnTop = 0;
        public static final int ClippedStaggeredGridView_itemMargin = 2;
        public static final int ClippedStaggeredGridView_numColumns = 1;
    }
}
