package net.calmera.bookend;

public final class R {
    private R() {}

    public static final class attr {
        public static int sc_border_width=0x7f030164;
        public static int sc_checked_text_color=0x7f030165;
        public static int sc_corner_radius=0x7f030166;
        public static int sc_tint_color=0x7f030167;
        public static int sc_unchecked_tint_color=0x7f030168;
        private attr() {}
    }

    public static final class color {
        public static int author_text=0x7f05002d;
        public static int black=0x7f050039;
        public static int dark_gray=0x7f050057;
        public static int deep_green=0x7f050058;
        public static int expired_back_ground=0x7f05006d;
        public static int gray=0x7f050071;
        public static int green=0x7f050072;
        public static int lighte_green=0x7f050078;
        public static int lite_gray=0x7f050079;
        public static int radio_button_selected_color=0x7f0500ae;
        public static int radio_button_unselected_color=0x7f0500af;
        public static int red=0x7f0500b0;
        public static int title_text=0x7f0500cf;
        public static int white=0x7f0500d7;
        public static int whitesmoke=0x7f0500d8;
        public static int yellow_green=0x7f0500d9;
        private color() {}
    }

    public static final class dimen {
        public static int radio_button_conner_radius=0x7f06010a;
        public static int radio_button_stroke_border=0x7f06010b;
        private dimen() {}
    }

    public static final class drawable {
        public static int abj=0x7f070055;
        public static int back=0x7f070058;
        public static int back_button=0x7f070059;
        public static int back_button_disable=0x7f07005a;
        public static int back_button_selecter=0x7f07005b;
        public static int back_gradation=0x7f07005c;
        public static int background=0x7f070060;
        public static int backtile=0x7f070065;
        public static int bk_header=0x7f070066;
        public static int book_shelf=0x7f070067;
        public static int bt_gear=0x7f070068;
        public static int bt_help=0x7f070069;
        public static int bt_shelf=0x7f07006a;
        public static int bt_shop=0x7f07006b;
        public static int bt_sync=0x7f07006c;
        public static int button_text_color=0x7f070076;
        public static int checkmark_off=0x7f070077;
        public static int checkmark_on=0x7f070078;
        public static int chkmark=0x7f070079;
        public static int disclosure_indicator=0x7f070095;
        public static int filter_button=0x7f0700c7;
        public static int forward_button=0x7f0700c8;
        public static int forward_button_disable=0x7f0700c9;
        public static int forward_button_selecter=0x7f0700ca;
        public static int gray_button=0x7f0700cd;
        public static int ic_drawer=0x7f0700d1;
        /** 通知に使うアイコン */
        public static int ic_stat_icon_notify=0x7f0700d6;
        /** アプリアイコン */
        public static int icon=0x7f0700d7;
        public static int image_background_color=0x7f0700dc;
        public static int important_badge_background=0x7f0700dd;
        public static int info_white_30=0x7f0700de;
        public static int list_button=0x7f0700e0;
        public static int menu=0x7f0700e1;
        public static int menu_button=0x7f0700e2;
        public static int navi_logo=0x7f0700e7;
        public static int navi_shadow=0x7f0700e8;
        public static int radio_checked=0x7f070117;
        public static int radio_unchecked=0x7f070118;
        public static int read_badge_background=0x7f070119;
        public static int read_button=0x7f07011a;
        public static int reload_button=0x7f07011d;
        public static int remove_button=0x7f07011e;
        public static int setting_button=0x7f070123;
        /** 影 */
        public static int shadow=0x7f070124;
        public static int shelf_background=0x7f07012b;
        public static int shelf_tile=0x7f07012c;
        /** スプラッシュ画像 */
        public static int splash=0x7f070132;
        public static int thumbnail_button=0x7f070136;
        private drawable() {}
    }

    public static final class id {
        public static int DialogBase=0x7f080002;
        public static int WaitBar=0x7f080008;
        public static int WaitBar_web=0x7f080009;
        public static int addressChangeBtn=0x7f08003f;
        public static int address_scroll=0x7f080040;
        public static int address_title=0x7f080041;
        /** アナリティクスのON・OFF切替ボタン */
        public static int analyticsSegmentSwitch=0x7f080049;
        public static int author_value=0x7f08004b;
        public static int book_detail=0x7f080050;
        public static int button_gear=0x7f08006e;
        public static int button_help=0x7f08006f;
        public static int button_shelf=0x7f080086;
        public static int button_shop=0x7f080087;
        public static int button_sync=0x7f080088;
        public static int check_privacy_policy=0x7f08009f;
        public static int close_button=0x7f0800a6;
        public static int confirm_address=0x7f0800a8;
        public static int control_panel=0x7f0800ad;
        public static int dialog_title=0x7f0800bb;
        public static int dl_cancel_btn=0x7f0800bd;
        public static int dl_content_text=0x7f0800be;
        public static int dl_dialog_author=0x7f0800bf;
        public static int dl_dialog_distribution=0x7f0800c0;
        public static int dl_dialog_thumb=0x7f0800c1;
        public static int dl_dialog_thumb_progress=0x7f0800c2;
        public static int dl_dialog_title=0x7f0800c3;
        public static int dl_dialog_top=0x7f0800c4;
        public static int dl_error_mes=0x7f0800c5;
        public static int dl_error_set=0x7f0800c6;
        public static int dl_ing_set=0x7f0800c7;
        public static int dl_init_set=0x7f0800c8;
        public static int dl_progress=0x7f0800c9;
        public static int dl_progress_text=0x7f0800ca;
        public static int dl_retry_btn=0x7f0800cb;
        public static int dl_status=0x7f0800cc;
        public static int downloaded=0x7f0800cd;
        public static int filter=0x7f080109;
        public static int filter_cancel=0x7f08010a;
        public static int filter_completed=0x7f08010b;
        public static int filter_filter_all=0x7f08010c;
        public static int filter_filter_book_mook=0x7f08010d;
        public static int filter_filter_comic=0x7f08010e;
        public static int filter_filter_pictures=0x7f08010f;
        public static int filter_filter_shupure_ebook=0x7f080110;
        public static int filter_sort_item_layout=0x7f080111;
        public static int filter_sort_item_value=0x7f080112;
        public static int group_button_shelf=0x7f080118;
        public static int group_button_shop=0x7f080119;
        public static int group_button_sync=0x7f08011a;
        public static int help_back_button=0x7f08011d;
        public static int help_forward_button=0x7f08011e;
        public static int help_progress=0x7f08011f;
        public static int help_reload_button=0x7f080120;
        public static int help_top_page=0x7f080121;
        public static int help_webview=0x7f080122;
        public static int imageView=0x7f080138;
        public static int imageView3=0x7f08013b;
        public static int imageView5=0x7f08013c;
        public static int imageView6=0x7f08013d;
        public static int info_detail=0x7f080142;
        public static int info_detail_image1=0x7f080143;
        public static int info_detail_image2=0x7f080144;
        public static int info_detail_image3=0x7f080145;
        public static int info_detail_image4=0x7f080146;
        public static int info_detail_image5=0x7f080147;
        public static int info_detail_link_button=0x7f080148;
        public static int info_detail_notice_date=0x7f080149;
        public static int info_detail_text=0x7f08014a;
        public static int info_icon=0x7f08014b;
        public static int info_list_badge_priority=0x7f080151;
        public static int info_list_badge_read=0x7f080152;
        public static int info_list_item_notice_date=0x7f080153;
        public static int info_list_item_title=0x7f080154;
        public static int info_list_view=0x7f080155;
        public static int info_title=0x7f080156;
        public static int isPurchased=0x7f080157;
        public static int last_access_date=0x7f08015e;
        public static int lauout_option=0x7f08015f;
        public static int layout_help=0x7f080164;
        public static int layout_privacy_policy=0x7f080165;
        public static int layout_sort_type=0x7f080168;
        public static int left_drawer=0x7f08016f;
        public static int libraryChangeBtn=0x7f080170;
        public static int logSelButtonOff=0x7f08017a;
        public static int logSelButtonOn=0x7f08017b;
        public static int mail_address=0x7f08017f;
        public static int mail_address_regist=0x7f080180;
        public static int mail_address_send=0x7f080181;
        public static int main_bookshelf=0x7f080182;
        public static int main_drawer_icon=0x7f080184;
        public static int main_drawer_layout=0x7f080185;
        public static int main_list=0x7f080186;
        public static int main_shelf=0x7f080187;
        public static int main_thumbnail=0x7f080188;
        public static int menu_button=0x7f08019a;
        public static int new_dl_cancel_btn=0x7f0801a3;
        public static int new_download_btn=0x7f0801a4;
        public static int next_button=0x7f0801a5;
        /** コンテンツ無しメッセージ */
        public static int no_contents_text=0x7f0801a6;
        public static int option=0x7f0801ae;
        public static int option_confirm_address=0x7f0801af;
        public static int option_info=0x7f0801b0;
        public static int option_info_button=0x7f0801b1;
        public static int option_info_msg=0x7f0801b2;
        public static int option_info_title=0x7f0801b3;
        public static int option_library_change_btn=0x7f0801b4;
        public static int option_mail_send_btn=0x7f0801b5;
        public static int option_mail_title=0x7f0801b6;
        public static int option_reading_log_title=0x7f0801b7;
        public static int option_reading_log_toggle=0x7f0801b8;
        public static int option_reset_btn=0x7f0801b9;
        public static int option_table=0x7f0801ba;
        public static int option_version=0x7f0801bb;
        public static int option_web_library_title=0x7f0801bc;
        public static int pin=0x7f0801c2;
        public static int pin_ok=0x7f0801c3;
        public static int prev_button=0x7f0801c4;
        public static int read_button=0x7f0801c8;
        public static int reading_log_title=0x7f0801c9;
        public static int reading_log_toggle_button=0x7f0801ca;
        public static int reading_log_toggle_msg=0x7f0801cb;
        public static int regist_message=0x7f0801cc;
        public static int remove_button=0x7f0801cd;
        public static int reset=0x7f0801ce;
        public static int search_bar=0x7f0801e1;
        public static int search_button=0x7f0801e2;
        public static int search_window=0x7f0801f4;
        public static int setting_button=0x7f0801f8;
        public static int settings=0x7f0801f9;
        public static int settings_abj=0x7f0801fa;
        public static int settings_abjLink=0x7f0801fb;
        public static int settings_account_name_value=0x7f0801fc;
        public static int settings_back=0x7f0801fd;
        public static int settings_change_cloud_library=0x7f0801fe;
        public static int settings_help=0x7f0801ff;
        public static int settings_message=0x7f080200;
        public static int settings_message_unread=0x7f080201;
        public static int settings_reset_cloud_library=0x7f080202;
        public static int settings_update_cloud_library=0x7f080203;
        public static int settings_version_value=0x7f080204;
        public static int shared_device=0x7f080205;
        public static int shelfbackground=0x7f080206;
        public static int sortAscSelButton=0x7f080210;
        public static int sortDescSelButton=0x7f080211;
        public static int sortSegmentSwitch=0x7f080212;
        public static int spinner_sort_type=0x7f080217;
        public static int splash=0x7f08021a;
        public static int start=0x7f080220;
        public static int status=0x7f080221;
        public static int statusbarbackground=0x7f080222;
        public static int store=0x7f080223;
        public static int storeImage=0x7f080224;
        public static int storeName=0x7f080225;
        public static int storeUrl=0x7f080226;
        /** ストアリスト */
        public static int store_list=0x7f080227;
        public static int textView=0x7f08023e;
        public static int text_boolshelf=0x7f080242;
        public static int text_cloudlib=0x7f080243;
        public static int text_help=0x7f080247;
        public static int text_link_privacy_policy=0x7f08024a;
        public static int text_option=0x7f08024b;
        public static int text_sort_type=0x7f08024e;
        public static int text_space1=0x7f08024f;
        public static int text_store=0x7f080250;
        public static int thumbnail=0x7f08025c;
        public static int thumbnail_web=0x7f08025d;
        public static int thumbnailback=0x7f08025e;
        public static int title=0x7f080260;
        public static int title_bar=0x7f080262;
        public static int title_web=0x7f080264;
        public static int version=0x7f08028f;
        public static int version_title=0x7f080290;
        public static int viewWait=0x7f080291;
        public static int viewpager2=0x7f080297;
        public static int web_book_list=0x7f08029c;
        public static int web_book_shelf=0x7f08029d;
        public static int web_dl_btn=0x7f08029e;
        public static int web_drawer_icon=0x7f08029f;
        public static int web_drawer_layout=0x7f0802a0;
        public static int web_label_list=0x7f0802a1;
        public static int web_library_title=0x7f0802a2;
        public static int web_menu_button=0x7f0802a3;
        public static int web_title_text=0x7f0802a4;
        private id() {}
    }

    public static final class layout {
        public static int dl_dialog=0x7f0b002d;
        public static int filter_activity=0x7f0b0042;
        public static int help_activity=0x7f0b0044;
        public static int info_detail=0x7f0b0045;
        public static int info_list=0x7f0b0046;
        public static int info_list_item=0x7f0b0047;
        public static int mail_address_regist=0x7f0b004a;
        public static int main=0x7f0b004b;
        public static int main_grid=0x7f0b004c;
        public static int main_list=0x7f0b004d;
        public static int main_thumbnail=0x7f0b004e;
        public static int menu_bar=0x7f0b004f;
        public static int option=0x7f0b005c;
        public static int settings=0x7f0b0063;
        public static int sort_item_setting_dialog=0x7f0b0064;
        public static int start=0x7f0b0065;
        public static int store=0x7f0b0066;
        public static int store_list=0x7f0b0067;
        public static int view_dialog_fragment=0x7f0b0069;
        public static int viewpager2_dialogfragment=0x7f0b006a;
        public static int web_book=0x7f0b006c;
        public static int web_book_shelf=0x7f0b006d;
        private layout() {}
    }

    public static final class mipmap {
        /** アプリケーションのアイコン */
        public static int ic_launcher=0x7f0d0000;
        public static int ic_launcher_foreground=0x7f0d0001;
        private mipmap() {}
    }

    public static final class string {
        public static int abjLink=0x7f0f001b;
        public static int abjText=0x7f0f001c;
        public static int activation_false=0x7f0f001d;
        public static int activation_status_20011=0x7f0f001e;
        public static int activation_status_20012=0x7f0f001f;
        public static int activation_status_20013=0x7f0f0020;
        public static int activation_status_20014=0x7f0f0021;
        public static int adjust_environment=0x7f0f0022;
        public static int adjust_token=0x7f0f0023;
        public static int already_downloaded_error=0x7f0f0024;
        public static int appMarket_connect_error=0x7f0f0025;
        public static int app_name=0x7f0f0026;
        public static int app_version_too_old=0x7f0f0027;
        public static int ascend_date=0x7f0f0029;
        public static int ascend_title=0x7f0f002a;
        public static int auth_id_title=0x7f0f002b;
        public static int authkey_error_contentsid=0x7f0f002c;
        public static int authkey_error_host=0x7f0f002d;
        public static int authkey_error_key=0x7f0f002e;
        public static int authwebsite_75011=0x7f0f002f;
        public static int authwebsite_75012=0x7f0f0030;
        public static int authwebsite_75013=0x7f0f0031;
        public static int back=0x7f0f0034;
        public static int be_change_cloudlib_message=0x7f0f004b;
        public static int be_change_cloudlib_title=0x7f0f004c;
        public static int be_new_info_body=0x7f0f0070;
        public static int be_new_info_cancel=0x7f0f0071;
        public static int be_new_info_ok=0x7f0f0072;
        public static int be_new_info_title=0x7f0f0073;
        public static int be_no_info_body=0x7f0f0076;
        public static int be_no_info_title=0x7f0f0077;
        public static int be_open_cloud_lib_content_title=0x7f0f007c;
        public static int be_putback=0x7f0f007e;
        public static int be_reset_cloudlib_message=0x7f0f0088;
        public static int be_reset_cloudlib_title=0x7f0f0089;
        public static int billing_help_url=0x7f0f009b;
        public static int bookendmail_status_73011=0x7f0f009c;
        public static int bookendmail_status_73012=0x7f0f009d;
        public static int bookendmail_status_73013=0x7f0f009e;
        public static int bookendpin2_status_60011=0x7f0f009f;
        public static int bookendpin2_status_60012=0x7f0f00a0;
        public static int bookendpin2_status_60013=0x7f0f00a1;
        public static int bookendpin2_status_60014=0x7f0f00a2;
        public static int bookendpin2_status_60015=0x7f0f00a3;
        public static int bookendpin2_status_60016=0x7f0f00a4;
        public static int bookshelf_regist_message=0x7f0f00a5;
        public static int browse_count_error=0x7f0f00a7;
        public static int cancel=0x7f0f00a9;
        public static int cancel_btn_tag=0x7f0f00aa;
        public static int cannot_connect_message=0x7f0f00ab;
        public static int cannot_connect_title=0x7f0f00ac;
        public static int change=0x7f0f00ad;
        public static int change_address_message=0x7f0f00ae;
        public static int change_userid_status_error=0x7f0f00af;
        public static int check_activation_23001=0x7f0f00b2;
        public static int check_activation_23012=0x7f0f00b3;
        public static int check_privacy_policy=0x7f0f00b4;
        public static int checking=0x7f0f00b5;
        public static int close=0x7f0f00b6;
        public static int cloud_front_fqdn=0x7f0f00b7;
        public static int cloud_front_fqdn_stg=0x7f0f00b8;
        public static int completed=0x7f0f00cb;
        public static int connected=0x7f0f00cc;
        public static int contents_delete_message=0x7f0f00cd;
        public static int contents_no=0x7f0f00ce;
        public static int custom_auth=0x7f0f00cf;
        public static int custom_auth_url=0x7f0f00d0;
        public static int custom_auth_url_customer_stg=0x7f0f00d1;
        public static int custom_auth_url_stg=0x7f0f00d2;
        public static int custom_name=0x7f0f00d3;
        public static int custom_privacy_policy_url=0x7f0f00d4;
        public static int custom_reading_log_dialog_body=0x7f0f00d5;
        public static int custom_reading_log_dialog_no=0x7f0f00d6;
        public static int custom_reading_log_dialog_title=0x7f0f00d7;
        public static int custom_reading_log_dialog_yes=0x7f0f00d8;
        public static int custom_require_privacy_policy=0x7f0f00d9;
        public static int db_error=0x7f0f00da;
        public static int default_web_client_id=0x7f0f00db;
        public static int delete=0x7f0f00dc;
        public static int deleteCache=0x7f0f00dd;
        public static int delete_from_cloud_library=0x7f0f00de;
        public static int descend_date=0x7f0f00e0;
        public static int descend_title=0x7f0f00e1;
        public static int detail=0x7f0f00e2;
        public static int detail_auther=0x7f0f00e3;
        public static int detail_distributor_name=0x7f0f00e4;
        public static int detail_distributor_url=0x7f0f00e5;
        public static int detail_downloadDate=0x7f0f00e6;
        public static int detail_error=0x7f0f00e7;
        public static int detail_expiry_date=0x7f0f00e8;
        public static int detail_lastAccessDate=0x7f0f00e9;
        public static int detail_shared_device=0x7f0f00ea;
        public static int detail_title=0x7f0f00eb;
        public static int dl_btn_tag=0x7f0f00ec;
        public static int dl_error_no_dir=0x7f0f00ed;
        public static int dl_error_set_tag=0x7f0f00ee;
        public static int dl_error_tag=0x7f0f00ef;
        public static int dl_ing_set_tag=0x7f0f00f0;
        public static int dl_init_set_tag=0x7f0f00f1;
        public static int dl_offline_error=0x7f0f00f2;
        public static int dl_url_error=0x7f0f00f3;
        public static int download=0x7f0f00f4;
        public static int download_confirm=0x7f0f00f5;
        public static int download_count_ng=0x7f0f00f6;
        public static int download_error=0x7f0f00f7;
        public static int download_fail=0x7f0f00f8;
        public static int download_finish=0x7f0f00f9;
        public static int download_service_error=0x7f0f00fa;
        public static int download_wait=0x7f0f00fb;
        public static int downloaded=0x7f0f00fc;
        public static int downloading=0x7f0f00fd;
        public static int enable_app_message=0x7f0f00fe;
        public static int epub_enable_freehand_drawing=0x7f0f013d;
        public static int epub_hide_page_on_bookmark=0x7f0f013e;
        public static int epub_hide_page_on_search_result=0x7f0f013f;
        public static int epub_hide_page_on_toc=0x7f0f0140;
        public static int epub_page_animation_type=0x7f0f0141;
        public static int epub_page_position_type=0x7f0f0142;
        public static int epub_show_toolbar_button_title=0x7f0f0143;
        public static int error=0x7f0f0144;
        public static int error_inappbilling_publicKey=0x7f0f0145;
        public static int error_remove_layer=0x7f0f0146;
        public static int error_send_market=0x7f0f0147;
        public static int error_view_pdf=0x7f0f0148;
        public static int expiry_date_error=0x7f0f0149;
        public static int filetype_error=0x7f0f014d;
        public static int filter_filter_all=0x7f0f014e;
        public static int filter_filter_book_mook=0x7f0f014f;
        public static int filter_filter_comic=0x7f0f0150;
        public static int filter_filter_pictures=0x7f0f0151;
        public static int filter_filter_shupure_ebook=0x7f0f0152;
        public static int filter_filter_title=0x7f0f0153;
        public static int filter_no_contents=0x7f0f0154;
        public static int filter_result_filter=0x7f0f0155;
        public static int filter_sort_item=0x7f0f0156;
        public static int filter_sort_item_author=0x7f0f0157;
        public static int filter_sort_item_buy_date=0x7f0f0158;
        public static int filter_sort_item_dialog_title=0x7f0f0159;
        public static int filter_sort_item_param1=0x7f0f015a;
        public static int filter_sort_item_title=0x7f0f015b;
        public static int filter_sort_order=0x7f0f015c;
        public static int filter_sort_order_asc=0x7f0f015d;
        public static int filter_sort_order_desc=0x7f0f015e;
        public static int filter_sort_order_dialog_title=0x7f0f015f;
        public static int filter_sort_title=0x7f0f0160;
        public static int filter_title=0x7f0f0161;
        /** FireBase関連文字列 */
        public static int firebase_database_url=0x7f0f0162;
        public static int first_activation_offline=0x7f0f0163;
        public static int gcm_defaultSenderId=0x7f0f0166;
        public static int getStoreList_status_92020=0x7f0f0167;
        public static int get_store=0x7f0f0168;
        public static int getawsinfo_status_50011=0x7f0f0169;
        public static int getawsinfo_status_50012=0x7f0f016a;
        public static int getcontents=0x7f0f016b;
        public static int getcontents_error=0x7f0f016c;
        public static int getcontentsinfo_11112=0x7f0f016d;
        public static int getcontentsinfo_11113=0x7f0f016e;
        public static int getting=0x7f0f016f;
        public static int google_api_key=0x7f0f0170;
        public static int google_app_id=0x7f0f0171;
        public static int google_crash_reporting_api_key=0x7f0f0172;
        public static int google_storage_bucket=0x7f0f0173;
        /** ヘルプURL */
        public static int help_url=0x7f0f0176;
        public static int http_error=0x7f0f0178;
        public static int inAppBilling_publicKey=0x7f0f0187;
        public static int indefinitely=0x7f0f0188;
        public static int info_detail_close=0x7f0f0189;
        public static int info_important=0x7f0f018a;
        public static int info_new_close=0x7f0f018b;
        public static int info_new_title=0x7f0f018c;
        public static int info_title=0x7f0f018d;
        public static int info_unread=0x7f0f018e;
        public static int invalid_platform_error=0x7f0f018f;
        public static int invalid_userid=0x7f0f0190;
        public static int key_fail=0x7f0f0192;
        public static int learn_more=0x7f0f0193;
        public static int library_not_registered=0x7f0f0194;
        public static int license_status_expired=0x7f0f0195;
        public static int license_status_invalid_platform=0x7f0f0196;
        public static int license_status_shared_count=0x7f0f0197;
        public static int license_status_unknown_file_type=0x7f0f0198;
        public static int list_auther=0x7f0f0199;
        public static int list_contents_title=0x7f0f019a;
        public static int list_title=0x7f0f019c;
        public static int mail_address_none=0x7f0f019e;
        public static int mailaddress_false=0x7f0f019f;
        public static int mcb_opt_autocolumns=0x7f0f01a0;
        public static int menu_bookshelf=0x7f0f01a1;
        public static int menu_filter=0x7f0f01a2;
        public static int menu_filter_all=0x7f0f01a3;
        public static int menu_filter_yet=0x7f0f01a4;
        public static int menu_help=0x7f0f01a5;
        public static int menu_main=0x7f0f01a6;
        public static int menu_option=0x7f0f01a7;
        public static int menu_sort=0x7f0f01a8;
        public static int menu_store=0x7f0f01a9;
        public static int must_purchased=0x7f0f01ab;
        public static int naviUrl_null=0x7f0f01ac;
        public static int network_retry_count=0x7f0f01ad;
        public static int network_retry_interval=0x7f0f01ae;
        public static int network_timeout=0x7f0f01af;
        public static int next=0x7f0f01b0;
        public static int next_info=0x7f0f01b1;
        public static int no_contents=0x7f0f01b3;
        public static int novatium_get_email_from_mdm=0x7f0f01b4;
        public static int offline_browse_count_error=0x7f0f01b5;
        public static int ok=0x7f0f01b6;
        public static int open_fail_updatepage=0x7f0f01b7;
        public static int option_confirm_address_title=0x7f0f01b8;
        public static int option_info_button=0x7f0f01b9;
        public static int option_info_msg=0x7f0f01ba;
        public static int option_info_title=0x7f0f01bb;
        public static int option_web_library_title=0x7f0f01bc;
        public static int owner_id=0x7f0f01bd;
        public static int pdf_annotation_custom_stamp=0x7f0f01c3;
        public static int pdf_annotation_type=0x7f0f01c4;
        public static int pdf_viewer_type=0x7f0f01c5;
        public static int pin=0x7f0f01c6;
        public static int pin_false=0x7f0f01c7;
        public static int prev=0x7f0f01c9;
        public static int prev_info=0x7f0f01ca;
        public static int processing=0x7f0f01cb;
        public static int progress_processing=0x7f0f01cc;
        public static int progress_tag=0x7f0f01cd;
        public static int prohibit_emulator_and_rooted_device=0x7f0f01ce;
        public static int project_id=0x7f0f01cf;
        public static int purchased=0x7f0f01d0;
        public static int put_back_document_message=0x7f0f01d1;
        public static int put_back_document_title=0x7f0f01d2;
        public static int reading_log_dialog_body=0x7f0f01d3;
        public static int reading_log_dialog_no=0x7f0f01d4;
        public static int reading_log_dialog_title=0x7f0f01d5;
        public static int reading_log_dialog_yes=0x7f0f01d6;
        public static int reading_log_flag=0x7f0f01d7;
        public static int reading_log_option_title=0x7f0f01d8;
        public static int reading_log_option_toggle_name=0x7f0f01d9;
        public static int reading_log_option_toggle_off=0x7f0f01da;
        public static int reading_log_option_toggle_on=0x7f0f01db;
        public static int reading_log_show_notify=0x7f0f01dc;
        public static int reading_log_url=0x7f0f01dd;
        public static int reading_log_url_customer_stg=0x7f0f01de;
        public static int reading_log_url_stg=0x7f0f01df;
        public static int refresh_all_cloud_library_data_on_updated=0x7f0f01e0;
        public static int regist_address_msg=0x7f0f01e1;
        public static int regist_check=0x7f0f01e2;
        public static int regist_mailaddress2_status_71001=0x7f0f01e3;
        public static int regist_mailaddress2_status_71002=0x7f0f01e4;
        public static int regist_mailaddress2_status_71012=0x7f0f01e5;
        public static int regist_mailaddress2_status_71013=0x7f0f01e6;
        public static int regist_mailaddress2_status_71014=0x7f0f01e7;
        public static int regist_pin_msg=0x7f0f01e8;
        public static int regist_title1=0x7f0f01e9;
        public static int regist_title2=0x7f0f01ea;
        public static int registration=0x7f0f01eb;
        public static int required_privacy_policy=0x7f0f01ec;
        public static int reset_complete=0x7f0f01ed;
        public static int reset_finish=0x7f0f01ee;
        public static int reset_init_restart=0x7f0f01ef;
        public static int reset_status_22012=0x7f0f01f0;
        public static int retry=0x7f0f01f1;
        public static int retry_btn_tag=0x7f0f01f2;
        public static int search_result=0x7f0f01f4;
        public static int send=0x7f0f01f5;
        public static int sendding=0x7f0f01f6;
        public static int setcontents_002=0x7f0f01f7;
        public static int setcontents_003=0x7f0f01f8;
        public static int setcontents_10012=0x7f0f01f9;
        /** 設定ダイアログのタイトル */
        public static int setting_dialog_title=0x7f0f01fa;
        public static int settings_account_info=0x7f0f01fb;
        public static int settings_account_name=0x7f0f01fc;
        public static int settings_app_analytics=0x7f0f01fd;
        public static int settings_app_analytics_off=0x7f0f01fe;
        public static int settings_app_analytics_on=0x7f0f01ff;
        public static int settings_app_help=0x7f0f0200;
        public static int settings_app_info=0x7f0f0201;
        public static int settings_app_version=0x7f0f0202;
        public static int settings_message=0x7f0f0203;
        public static int settings_message_unread=0x7f0f0204;
        public static int settings_reset_cloud_library=0x7f0f0205;
        public static int settings_switch_cloud_library=0x7f0f0206;
        public static int settings_title=0x7f0f0207;
        public static int settings_update_cloud_library=0x7f0f0208;
        public static int shared_device_error=0x7f0f0209;
        public static int shareddevice_tag=0x7f0f020a;
        public static int shelf_regist_after_mes=0x7f0f020b;
        public static int splash_background_color=0x7f0f020c;
        public static int starting=0x7f0f020d;
        public static int status_false=0x7f0f020f;
        public static int status_io_exception=0x7f0f0210;
        public static int status_main_tag=0x7f0f0211;
        public static int status_null=0x7f0f0212;
        public static int status_parameter_error=0x7f0f0213;
        public static int status_server_internal_error=0x7f0f0214;
        public static int status_web_tag=0x7f0f0215;
        public static int store_flag=0x7f0f0216;
        public static int store_type_NG=0x7f0f0217;
        public static int suggest_registering_cloudlibrary=0x7f0f0218;
        public static int suggest_registering_cloudlibrary_msg=0x7f0f0219;
        public static int suggest_registering_cloudlibrary_title=0x7f0f021a;
        public static int unlimited=0x7f0f021d;
        public static int unregistered=0x7f0f021e;
        public static int updatelicense_16012=0x7f0f021f;
        public static int updating=0x7f0f0220;
        public static int version=0x7f0f0221;
        public static int viewer_start=0x7f0f0222;
        public static int web_delete=0x7f0f0223;
        public static int weblib_use_authorized_email=0x7f0f0224;
        public static int webshelf_btn_flag=0x7f0f0225;
        public static int webshelf_title=0x7f0f0226;
        private string() {}
    }

    public static final class style {
        public static int AppTheme=0x7f100007;
        public static int RadioButton=0x7f1000d6;
        public static int SettingsABJItem=0x7f1000e8;
        /** ヘッダ見出し用のスタイル */
        public static int SettingsHeader=0x7f1000e9;
        public static int SettingsHeader_Text=0x7f1000ea;
        /** ヘッダ見出し以外の設定項目共通スタイル */
        public static int SettingsItem=0x7f1000eb;
        public static int SettingsItem_CheckedText=0x7f1000ec;
        public static int SettingsItem_ClickableText=0x7f1000ed;
        /** 項目名用のスタイル */
        public static int SettingsItem_NameText=0x7f1000ee;
        public static int SettingsItem_NameValueLayout=0x7f1000ef;
        public static int SettingsItem_SeparatorLine=0x7f1000f0;
        public static int SettingsItem_Text=0x7f1000f1;
        public static int SettingsItem_ValueText=0x7f1000f2;
        public static int SettingsItem_ValueText2=0x7f1000f3;
        public static int Theme_CustomDialog=0x7f100159;
        private style() {}
    }

    public static final class styleable {
        /** Attributes that can be used with a SegmentedGroup.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SegmentedGroup_sc_border_width net.calmera.bookend:sc_border_width}</code></td><td></td></tr>
           <tr><td><code>{@link #SegmentedGroup_sc_checked_text_color net.calmera.bookend:sc_checked_text_color}</code></td><td></td></tr>
           <tr><td><code>{@link #SegmentedGroup_sc_corner_radius net.calmera.bookend:sc_corner_radius}</code></td><td></td></tr>
           <tr><td><code>{@link #SegmentedGroup_sc_tint_color net.calmera.bookend:sc_tint_color}</code></td><td></td></tr>
           <tr><td><code>{@link #SegmentedGroup_sc_unchecked_tint_color net.calmera.bookend:sc_unchecked_tint_color}</code></td><td></td></tr>
           </table>
           @see #SegmentedGroup_sc_border_width
           @see #SegmentedGroup_sc_checked_text_color
           @see #SegmentedGroup_sc_corner_radius
           @see #SegmentedGroup_sc_tint_color
           @see #SegmentedGroup_sc_unchecked_tint_color
         */
        public static int[] SegmentedGroup={
            0x7f030164, 0x7f030165, 0x7f030166, 0x7f030167,
            0x7f030168
        };
        /**
          <p>This symbol is the offset where the {@link net.calmera.bookend.R.attr#sc_border_width}
          attribute's value can be found in the {@link #SegmentedGroup} array.
         */
        public static int SegmentedGroup_sc_border_width=0;
        /**
          <p>This symbol is the offset where the {@link net.calmera.bookend.R.attr#sc_checked_text_color}
          attribute's value can be found in the {@link #SegmentedGroup} array.
         */
        public static int SegmentedGroup_sc_checked_text_color=1;
        /**
          <p>This symbol is the offset where the {@link net.calmera.bookend.R.attr#sc_corner_radius}
          attribute's value can be found in the {@link #SegmentedGroup} array.
         */
        public static int SegmentedGroup_sc_corner_radius=2;
        /**
          <p>This symbol is the offset where the {@link net.calmera.bookend.R.attr#sc_tint_color}
          attribute's value can be found in the {@link #SegmentedGroup} array.
         */
        public static int SegmentedGroup_sc_tint_color=3;
        /**
          <p>This symbol is the offset where the {@link net.calmera.bookend.R.attr#sc_unchecked_tint_color}
          attribute's value can be found in the {@link #SegmentedGroup} array.
         */
        public static int SegmentedGroup_sc_unchecked_tint_color=4;
        private styleable() {}
    }

    public static final class xml {
        public static int text_color_selector=0x7f120001;
        private xml() {}
    }
}
