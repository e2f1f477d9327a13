package com.peldevia.videoplay;

/**
 * 生成资源Id的类文件
 */
public final class R {
    public static final class color {
        public static final int mediacontroller_bg=0x7f090031;
        public static final int mediacontroller_bg_pressed=0x7f090030;
        public static final int transparent=0x7f090008;
        public static final int videoplaycolor=0x7f09002f;
        public static final int white=0x7f090015;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0011;
        public static final int activity_vertical_margin=0x7f0a0012;
    }
    public static final class drawable {
        public static final int bg_buttom_shadow=0x7f020005;
        public static final int bg_player_bottom_seekbar=0x7f02000b;
        public static final int bg_player_loading_background=0x7f02000c;
        public static final int bg_player_status=0x7f02000d;
        public static final int bg_volume_shap=0x7f02000e;
        public static final int bright=0x7f02000f;
        public static final int btn_close_video=0x7f020022;
        public static final int btn_esc_screen=0x7f020023;
        public static final int btn_esc_sreen=0x7f020024;
        public static final int btn_lock=0x7f020025;
        public static final int btn_pause_small=0x7f020028;
        public static final int btn_pause_video=0x7f020029;
        public static final int btn_play_small=0x7f02002a;
        public static final int btn_play_video=0x7f02002b;
        public static final int btn_screen_change=0x7f02002c;
        public static final int btn_screen_change_big=0x7f02002d;
        public static final int btn_show_right_list=0x7f02002e;
        public static final int btn_unlock=0x7f020030;
        public static final int cumstor_progress_video=0x7f02003b;
        public static final int draw_layout_shoaw=0x7f020047;
        public static final int img_back=0x7f02007a;
        public static final int img_forword=0x7f02007b;
        public static final int list_item_play=0x7f020080;
        public static final int list_item_puase=0x7f020081;
        public static final int progress_background=0x7f0200a8;
        public static final int progress_thum=0x7f0200a9;
        public static final int replay_video=0x7f0200ad;
        public static final int selector_error_text=0x7f0200bb;
        public static final int selector_tvitem_video=0x7f0200c2;
        public static final int shap_back_gb=0x7f0200c8;
        public static final int shap_gb=0x7f0200cb;
        public static final int video_progress_drawable=0x7f020115;
        public static final int volume_middle=0x7f020116;
    }
    public static final class id {
        public static final int action_settings=0x7f0b0139;
        public static final int btn_exit_or_srceen=0x7f0b00ef;
        public static final int btn_exit_repate_video=0x7f0b0108;
        public static final int btn_exit_video=0x7f0b0105;
        public static final int btn_play=0x7f0b00c4;
        public static final int btn_repeat_video=0x7f0b0109;
        public static final int btn_screen=0x7f0b00c9;
        public static final int btn_show_back=0x7f0b00ed;
        public static final int img_forward_back=0x7f0b0101;
        public static final int img_item=0x7f0b0134;
        public static final int img_volume_brightness=0x7f0b00fe;
        public static final int layout_forward_back=0x7f0b0100;
        public static final int layout_repeat_play=0x7f0b0107;
        public static final int layout_video_player=0x7f0b001e;
        public static final int layout_volume_brightness=0x7f0b00fd;
        public static final int list=0x7f0b012f;
        public static final int listview_video_show=0x7f0b001f;
        public static final int ll_bottom_control=0x7f0b0103;
        public static final int ll_buffering=0x7f0b010a;
        public static final int ll_loading=0x7f0b0104;
        public static final int ll_top_control=0x7f0b00ee;
        public static final int pb_volume_brightness=0x7f0b00ff;
        public static final int progressbar=0x7f0b0106;
        public static final int root_layout=0x7f0b001d;
        public static final int tv_choose_item=0x7f0b00c8;
        public static final int tv_current_progress=0x7f0b00c5;
        public static final int tv_duration=0x7f0b00c7;
        public static final int tv_forward_back=0x7f0b0102;
        public static final int tv_jobid=0x7f0b00f8;
        public static final int tv_jobid_left_bottom=0x7f0b00fa;
        public static final int tv_jobid_left_top=0x7f0b00f9;
        public static final int tv_jobid_right_bottom=0x7f0b00fc;
        public static final int tv_jobid_right_top=0x7f0b00fb;
        public static final int tv_name=0x7f0b00bb;
        public static final int tv_title=0x7f0b0135;
        public static final int video_seekbar=0x7f0b00c6;
        public static final int video_view=0x7f0b00f7;
        public static final int video_webview=0x7f0b0020;
    }
    public static final class layout {
        public static final int act_video_player=0x7f040002;
        public static final int layout_bottom_control=0x7f04002a;
        public static final int layout_top_control=0x7f040033;
        public static final int layout_video_player=0x7f040036;
        public static final int popupwindow=0x7f040040;
        public static final int video_list_item=0x7f040044;
    }
    public static final class menu {
        public static final int main=0x7f0e0001;
    }
    public static final class string {
        public static final int VideoView_error_button=0x7f0c0153;
        public static final int VideoView_error_text_invalid_progressive_playback=0x7f0c0151;
        public static final int VideoView_error_text_unknown=0x7f0c0152;
        public static final int VideoView_error_title=0x7f0c0150;
        public static final int action_settings=0x7f0c00f9;
        public static final int app_name=0x7f0c0000;
        public static final int hello_world=0x7f0c00fa;
        public static final int mediacontroller_play_pause=0x7f0c0154;
        public static final int permission_group_tools_description=0x7f0c014b;
        public static final int permission_group_tools_label=0x7f0c014a;
        public static final int permission_receive_messages_description=0x7f0c014d;
        public static final int permission_receive_messages_label=0x7f0c014c;
        public static final int permission_write_providers_description=0x7f0c014f;
        public static final int permission_write_providers_label=0x7f0c014e;
        public static final int vitamio_init_decoders=0x7f0c0149;
        public static final int vitamio_library_app_name=0x7f0c0148;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0d0000;
        public static final int AppTheme=0x7f0d0001;
    }
}
