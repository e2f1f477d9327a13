package com.jallemex.downloadprovider;

public final class R {
    public static final class anim {
        public static final int footer_appear = 2131034117;
        public static final int footer_disappear = 2131034118;
    }
    public static final class attr {
        public static final int ringColor = 2130771974;
        public static final int ringProgressColor = 2130771975;
        public static final int ringWidth = 2130771976;
        public static final int textColor = 2130771977;
        public static final int textSize = 2130771978;
        public static final int max = 2130771979;
        public static final int textIsShow = 2130771980;
        public static final int style = 2130771981;
    }
    public static final class color {
        public static final int abc_search_url_text_normal = 2131296289;
        public static final int abc_search_url_text_pressed = 2131296291;
        public static final int abc_search_url_text_selected = 2131296290;
        public static final int all_bg = 2131296288;
        public static final int btn_enabled_false = 2131296300;
        public static final int btn_enabled_true = 2131296299;
        public static final int font_h1 = 2131296274;
        public static final int font_h2 = 2131296275;
        public static final int font_h3 = 2131296301;
        public static final int font_h4 = 2131296302;
        public static final int menu = 2131296296;
        public static final int primary_text = 2131296297;
        public static final int tab_bgcolor = 2131296298;
        public static final int theme_color = 2131296272;
        public static final int tv_down = 2131296294;
        public static final int tv_up = 2131296295;
        public static final int under_bar_line = 2131296273;
        public static final int view_viewpage = 2131296293;
        public static final int viewpage_background = 2131296292;
    }
    public static final class dimen {
        public static final int checkmark_area = 2131361811;
    }
    public static final class drawable {
        public static final int all_seleted = 2130837505;
        public static final int btn_close = 2130837537;
        public static final int btn_text_able = 2130837551;
        public static final int checkbox_exam_false = 2130837558;
        public static final int checkbox_exam_true = 2130837559;
        public static final int customer_dialog_bg = 2130837564;
        public static final int default_img_download = 2130837566;
        public static final int down_checkbos_style = 2130837572;
        public static final int down_progressbar = 2130837573;
        public static final int download = 2130837574;
        public static final int ic_deleted = 2130837598;
        public static final int ic_download_misc_file_type = 2130837599;
        public static final int ic_menu_desk_clock = 2130837601;
        public static final int null_data = 2130837668;
        public static final int red_button_shape = 2130837675;
        public static final int selected_leftbtn_shape = 2130837687;
        public static final int selected_rightbtn_shape = 2130837688;
        public static final int selector_error_text = 2130837691;
        public static final int selector_leftbtn = 2130837694;
        public static final int selector_rightbtn = 2130837696;
        public static final int selector_txt_btncolor = 2130837699;
        public static final int shape_divider = 2130837708;
        public static final int shape_recycle_item_decoration = 2130837713;
        public static final int undownload = 2130837778;
        public static final int unselected_leftbtn_shape = 2130837779;
        public static final int unselected_rightbtn_shape = 2130837780;
    }
    public static final class id {
        public static final int FILL = 2131427346;
        public static final int STROKE = 2131427347;
        public static final int all_selected = 2131427486;
        public static final int appIcon = 2131427632;
        public static final int btn_delete_file = 2131427349;
        public static final int btn_donwnloading = 2131427351;
        public static final int btn_downloaded = 2131427352;
        public static final int description = 2131427634;
        public static final int down_imgbtn_close = 2131427348;
        public static final int down_offline_close = 2131427355;
        public static final int download_checkbox = 2131427488;
        public static final int download_icon = 2131427489;
        public static final int download_menu_sort_by_date = 2131427640;
        public static final int download_menu_sort_by_size = 2131427639;
        public static final int download_offline_checkbox = 2131427622;
        public static final int download_offline_icon = 2131427623;
        public static final int download_offline_progress = 2131427625;
        public static final int download_offline_title = 2131427624;
        public static final int download_progress = 2131427491;
        public static final int download_title = 2131427490;
        public static final int empty = 2131427483;
        public static final int imageempty = 2131427484;
        public static final int imv_download = 2131427516;
        public static final int learn_text = 2131427627;
        public static final int ll_tabs = 2131427350;
        public static final int offline_viewpager = 2131427356;
        public static final int paused_text = 2131427635;
        public static final int progress_bar = 2131427517;
        public static final int progress_offline_text = 2131427626;
        public static final int progress_text = 2131427492;
        public static final int selection_delete = 2131427487;
        public static final int selection_menu = 2131427485;
        public static final int size_ordered_list = 2131427482;
        public static final int size_text = 2131427494;
        public static final int status_text = 2131427493;
        public static final int title = 2131427633;
        public static final int title_onffline = 2131427354;
        public static final int tv_name = 2131427515;
        public static final int tv_progress = 2131427518;
        public static final int viewpager = 2131427353;
    }
    public static final class layout {
        public static final int act_download_manager = 2130968576;
        public static final int act_offline_learning = 2130968577;
        public static final int download_list = 2130968608;
        public static final int download_list_item = 2130968609;
        public static final int item_can_down_show = 2130968614;
        public static final int item_donwloading_show = 2130968615;
        public static final int item_not_can_donwload = 2130968616;
        public static final int list_group_header = 2130968631;
        public static final int offline_list_item = 2130968638;
        public static final int status_bar_ongoing_event_progress_bar = 2130968642;
    }
    public static final class menu {
        public static final int download_ui_menu = 2131623936;
    }
    public static final class string {
        public static final int app_name = 2131492864;
        public static final int button_cancel_download = 2131493136;
        public static final int button_queue_for_wifi = 2131493135;
        public static final int button_start_now = 2131493137;
        public static final int cancel_running_download = 2131493166;
        public static final int delete_download = 2131493162;
        public static final int deselect_all = 2131493168;
        public static final int dialog_cannot_resume = 2131493157;
        public static final int dialog_failed_body = 2131493149;
        public static final int dialog_file_already_exists = 2131493158;
        public static final int dialog_file_missing_body = 2131493154;
        public static final int dialog_insufficient_space_on_cache = 2131493156;
        public static final int dialog_insufficient_space_on_external = 2131493155;
        public static final int dialog_media_not_found = 2131493159;
        public static final int dialog_paused_body = 2131493151;
        public static final int dialog_queued_body = 2131493153;
        public static final int dialog_running_body = 2131493150;
        public static final int dialog_title_not_available = 2131493148;
        public static final int dialog_title_queued_body = 2131493152;
        public static final int download_error = 2131493147;
        public static final int download_menu_sort_by_date = 2131493142;
        public static final int download_menu_sort_by_size = 2131493141;
        public static final int download_no_application_title = 2131493160;
        public static final int download_paused = 2131493145;
        public static final int download_queued = 2131493143;
        public static final int download_running = 2131493144;
        public static final int download_success = 2131493146;
        public static final int download_title = 2131493138;
        public static final int download_unknown_title = 2131493125;
        public static final int keep_queued_download = 2131493165;
        public static final int missing_title = 2131493140;
        public static final int no_downloads = 2131493139;
        public static final int notification_download_complete = 2131493128;
        public static final int notification_download_failed = 2131493129;
        public static final int notification_filename_extras = 2131493127;
        public static final int notification_filename_separator = 2131493126;
        public static final int notification_need_wifi_for_size = 2131493130;
        public static final int pause_download = 2131493163;
        public static final int permdesc_accessAllDownloads = 2131493124;
        public static final int permdesc_downloadCacheNonPurgeable = 2131493122;
        public static final int permdesc_downloadCompletedIntent = 2131493120;
        public static final int permdesc_downloadManager = 2131493116;
        public static final int permdesc_downloadManagerAdvanced = 2131493118;
        public static final int permlab_accessAllDownloads = 2131493123;
        public static final int permlab_downloadCacheNonPurgeable = 2131493121;
        public static final int permlab_downloadCompletedIntent = 2131493119;
        public static final int permlab_downloadManager = 2131493115;
        public static final int permlab_downloadManagerAdvanced = 2131493117;
        public static final int remove_download = 2131493161;
        public static final int resume_download = 2131493164;
        public static final int retry_download = 2131493167;
        public static final int wifi_recommended_body = 2131493134;
        public static final int wifi_recommended_title = 2131493133;
        public static final int wifi_required_body = 2131493132;
        public static final int wifi_required_title = 2131493131;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131558400;
        public static final int AppTheme = 2131558401;
        public static final int Theme_Translucent = 2131558409;
        public static final int Theme_dialog = 2131558406;
    }
    public static final class styleable {
        /** Attributes that can be used with a RingProgressBar.
@see #RingProgressBar_max
@see #RingProgressBar_ringColor
@see #RingProgressBar_ringProgressColor
@see #RingProgressBar_ringWidth
@see #RingProgressBar_style
@see #RingProgressBar_textColor
@see #RingProgressBar_textIsShow
@see #RingProgressBar_textSize
         */
        public static final int[] RingProgressBar = {
            2130771974, 2130771975, 2130771976, 2130771977,
            2130771978, 2130771979, 2130771980, 2130771981
        };
        /**
          @attr name com.jallemex.downloadprovider:max
        */
        public static final int RingProgressBar_max = 5;
        /**
          @attr name com.jallemex.downloadprovider:ringColor
        */
        public static final int RingProgressBar_ringColor = 0;
        /**
          @attr name com.jallemex.downloadprovider:ringProgressColor
        */
        public static final int RingProgressBar_ringProgressColor = 1;
        /**
          @attr name com.jallemex.downloadprovider:ringWidth
        */
        public static final int RingProgressBar_ringWidth = 2;
        /**
          @attr name com.jallemex.downloadprovider:style
        */
        public static final int RingProgressBar_style = 7;
        /**
          @attr name com.jallemex.downloadprovider:textColor
        */
        public static final int RingProgressBar_textColor = 3;
        /**
          @attr name com.jallemex.downloadprovider:textSize
        */
        public static final int RingProgressBar_textSize = 4;
        /**
          @attr name com.jallemex.downloadprovider:textIsShow
        */
        public static final int RingProgressBar_textIsShow = 6;
    }
}
