package com.aldeza.app.yunzhan;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int navpage = 2131035052;
  }

  public static final class drawable {
    private drawable() {}

    public static int cloudex = 2131165314;

    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_arrowdown = 2131165428;
    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_arrowup = 2131165429;
    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_close = 2131165430;
    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_tick = 2131165431;

    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_arrowdown = 2131165432;
    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_arrowup = 2131165433;
    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_close = 2131165434;
    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_tick = 2131165435;

    public static int node_modules_reactnativeuilib_src_assets_internal_icons_check = 2131165436;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_checkmarksmall = 2131165437;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_checksmall = 2131165438;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_chevrondown = 2131165439;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_exclamationsmall = 2131165440;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_minusoutline = 2131165441;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_minusoutlinesmall = 2131165442;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_minussmall = 2131165443;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_plusoutline = 2131165444;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_plusoutlinesmall = 2131165445;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_plussmall = 2131165446;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_search = 2131165447;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_x = 2131165448;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_xflat = 2131165449;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_xmedium = 2131165450;
    public static int node_modules_reactnativeuilib_src_assets_internal_icons_xsmall = 2131165451;

    public static int node_modules_reactnativeuilib_src_assets_internal_images_gradient = 2131165452;
    public static int node_modules_reactnativeuilib_src_assets_internal_images_gradientoverlay = 2131165453;
    public static int node_modules_reactnativeuilib_src_assets_internal_images_gradientoverlayhigh = 2131165454;
    public static int node_modules_reactnativeuilib_src_assets_internal_images_gradientoverlaylow = 2131165455;
    public static int node_modules_reactnativeuilib_src_assets_internal_images_gradientoverlaymedium = 2131165456;
    public static int node_modules_reactnativeuilib_src_assets_internal_images_hinttipmiddle = 2131165457;
    public static int node_modules_reactnativeuilib_src_assets_internal_images_hinttipside = 2131165458;
    public static int node_modules_reactnativeuilib_src_assets_internal_images_transparentswatch = 2131165459;

    public static int node_modules_reactnativeuilib_src_components_fader_gradientbottom = 2131165460;
    public static int node_modules_reactnativeuilib_src_components_fader_gradientleft = 2131165461;
    public static int node_modules_reactnativeuilib_src_components_fader_gradientright = 2131165462;
    public static int node_modules_reactnativeuilib_src_components_fader_gradienttop = 2131165463;

    public static int node_modules_reactnativeuilib_src_components_floatingbutton_gradient = 2131165464;

    public static int node_modules_reactnativeuilib_src_components_stackaggregator_assets_arrowdown = 2131165465;

    public static int node_modules_reactnativeuilib_src_incubator_calendar_assets_arrowback = 2131165466;
    public static int node_modules_reactnativeuilib_src_incubator_calendar_assets_arrownext = 2131165467;
    public static int node_modules_reactnativeuilib_src_incubator_calendar_assets_up = 2131165468;

    public static int node_modules_reactnativeuilib_src_incubator_toast_assets_checkmarkflat = 2131165469;
    public static int node_modules_reactnativeuilib_src_incubator_toast_assets_exclamationfill = 2131165470;
    public static int node_modules_reactnativeuilib_src_incubator_toast_assets_info = 2131165471;
    public static int node_modules_reactnativeuilib_src_incubator_toast_assets_redcloud = 2131165472;

    public static int node_modules_reactnativewheelcolorpicker_assets_graphics_ui_blackgradient = 2131165473;
    public static int node_modules_reactnativewheelcolorpicker_assets_graphics_ui_blackgradientrotated = 2131165474;
    public static int node_modules_reactnativewheelcolorpicker_assets_graphics_ui_colorwheel = 2131165475;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131165476;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131165477;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131165478;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131165479;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131165480;

    public static int rn_edit_text_material = 2131165503;
    public static int src_images_about_privacy = 2131165506;
    public static int src_images_about_terms = 2131165507;
    public static int src_images_about_tort = 2131165508;
    public static int src_images_agreement_icon = 2131165509;
    public static int src_images_arrowleft = 2131165510;
    public static int src_images_back2 = 2131165511;
    public static int src_images_basicsettingfn = 2131165512;
    public static int src_images_bg = 2131165513;
    public static int src_images_blue_the_hook = 2131165514;
    public static int src_images_book_create_fail = 2131165515;
    public static int src_images_book_null = 2131165516;
    public static int src_images_bookcase_setting = 2131165517;
    public static int src_images_bookcasefile = 2131165518;
    public static int src_images_bookcasefolder = 2131165519;
    public static int src_images_bookcasemenushare = 2131165520;
    public static int src_images_bookmenuappearance = 2131165521;
    public static int src_images_bookmenuprivacy = 2131165522;
    public static int src_images_bookmenupromote = 2131165523;
    public static int src_images_bookmenureadsetting = 2131165524;
    public static int src_images_bookmenureplace = 2131165525;
    public static int src_images_bookmenusetting = 2131165526;
    public static int src_images_bookmenutimely = 2131165527;
    public static int src_images_brand_empty = 2131165528;
    public static int src_images_cancel = 2131165529;
    public static int src_images_card_address = 2131165530;
    public static int src_images_card_bookcase = 2131165531;
    public static int src_images_card_bookcase_in = 2131165532;
    public static int src_images_card_bookcase_show = 2131165533;
    public static int src_images_card_brand = 2131165534;
    public static int src_images_card_brand_in = 2131165535;
    public static int src_images_card_brand_show = 2131165536;
    public static int src_images_card_company = 2131165537;
    public static int src_images_card_edit = 2131165538;
    public static int src_images_card_edit_in = 2131165539;
    public static int src_images_card_edit_show = 2131165540;
    public static int src_images_card_format_conver = 2131165541;
    public static int src_images_card_format_conver_in = 2131165542;
    public static int src_images_card_format_conver_show = 2131165543;
    public static int src_images_card_journal = 2131165544;
    public static int src_images_card_journal_in = 2131165545;
    public static int src_images_card_journal_show = 2131165546;
    public static int src_images_card_multi_platform = 2131165547;
    public static int src_images_card_multi_platform_in = 2131165548;
    public static int src_images_card_multi_platform_show = 2131165549;
    public static int src_images_card_permissions = 2131165550;
    public static int src_images_card_permissions_in = 2131165551;
    public static int src_images_card_permissions_show = 2131165552;
    public static int src_images_card_position = 2131165553;
    public static int src_images_card_promote = 2131165554;
    public static int src_images_card_promote_in = 2131165555;
    public static int src_images_card_promote_show = 2131165556;
    public static int src_images_card_read = 2131165557;
    public static int src_images_card_read_in = 2131165558;
    public static int src_images_card_read_show = 2131165559;
    public static int src_images_card_share = 2131165560;
    public static int src_images_card_share_in = 2131165561;
    public static int src_images_card_share_show = 2131165562;
    public static int src_images_card_statistics = 2131165563;
    public static int src_images_card_statistics_in = 2131165564;
    public static int src_images_card_statistics_show = 2131165565;
    public static int src_images_card_tel = 2131165566;
    public static int src_images_card_template = 2131165567;
    public static int src_images_card_template_in = 2131165568;
    public static int src_images_card_template_show = 2131165569;
    public static int src_images_card_turn_page = 2131165570;
    public static int src_images_card_turn_page_in = 2131165571;
    public static int src_images_card_turn_show = 2131165572;
    public static int src_images_card_wechat = 2131165573;
    public static int src_images_checked = 2131165574;
    public static int src_images_clean_text = 2131165575;
    public static int src_images_clear_file = 2131165576;
    public static int src_images_cloudex = 2131165577;
    public static int src_images_collect_empty = 2131165578;
    public static int src_images_collect_pointer = 2131165579;
    public static int src_images_collect_rotate = 2131165580;
    public static int src_images_colse_icon = 2131165581;
    public static int src_images_colse_icon_blue = 2131165582;
    public static int src_images_contactlogo = 2131165583;
    public static int src_images_contactlongpreetext = 2131165584;
    public static int src_images_contactwebg = 2131165585;
    public static int src_images_contactwebubble = 2131165586;
    public static int src_images_convert_basic = 2131165587;
    public static int src_images_convert_img = 2131165588;
    public static int src_images_convert_privacy = 2131165589;
    public static int src_images_convert_style = 2131165590;
    public static int src_images_convertdrawerprivacyicon = 2131165591;
    public static int src_images_converting = 2131165592;
    public static int src_images_copyurl = 2131165593;
    public static int src_images_create_card = 2131165594;
    public static int src_images_date_input = 2131165595;
    public static int src_images_delete = 2131165596;
    public static int src_images_doc_menu_item = 2131165597;
    public static int src_images_docs_property = 2131165598;
    public static int src_images_docs_remove = 2131165599;
    public static int src_images_docs_rename = 2131165600;
    public static int src_images_document_tab_icon = 2131165601;
    public static int src_images_document_tab_icon_active = 2131165602;
    public static int src_images_failed_status = 2131165603;
    public static int src_images_file_tree = 2131165604;
    public static int src_images_file_upload_black = 2131165605;
    public static int src_images_file_upload_white = 2131165606;
    public static int src_images_flipeffectfn = 2131165607;
    public static int src_images_folder = 2131165608;
    public static int src_images_folder_new = 2131165609;
    public static int src_images_home_icon_share = 2131165610;
    public static int src_images_home_icon_upload_blue = 2131165611;
    public static int src_images_home_tab_icon = 2131165612;
    public static int src_images_home_tab_icon_active = 2131165613;
    public static int src_images_homelogo = 2131165614;
    public static int src_images_homescene1 = 2131165615;
    public static int src_images_homescene2 = 2131165616;
    public static int src_images_homescene3 = 2131165617;
    public static int src_images_homescene4 = 2131165618;
    public static int src_images_homescene5 = 2131165619;
    public static int src_images_homescene6 = 2131165620;
    public static int src_images_homeuploadimg = 2131165621;
    public static int src_images_homeviplogo = 2131165622;
    public static int src_images_img_format = 2131165623;
    public static int src_images_left = 2131165624;
    public static int src_images_left_fine = 2131165625;
    public static int src_images_menu_collect = 2131165626;
    public static int src_images_menu_edit_book = 2131165627;
    public static int src_images_menu_move = 2131165628;
    public static int src_images_menu_remove = 2131165629;
    public static int src_images_mine = 2131165630;
    public static int src_images_more = 2131165631;
    public static int src_images_more_black = 2131165632;
    public static int src_images_more_card = 2131165633;
    public static int src_images_moremenuclone = 2131165634;
    public static int src_images_moremenumove = 2131165635;
    public static int src_images_moremenuremove = 2131165636;
    public static int src_images_my_grade_0 = 2131165637;
    public static int src_images_my_grade_1 = 2131165638;
    public static int src_images_my_grade_13 = 2131165639;
    public static int src_images_my_grade_2 = 2131165640;
    public static int src_images_my_grade_28 = 2131165641;
    public static int src_images_my_grade_29 = 2131165642;
    public static int src_images_my_grade_3 = 2131165643;
    public static int src_images_my_grade_30 = 2131165644;
    public static int src_images_my_grade_31 = 2131165645;
    public static int src_images_my_grade_32 = 2131165646;
    public static int src_images_my_grade_35 = 2131165647;
    public static int src_images_my_grade_4 = 2131165648;
    public static int src_images_my_grade_5 = 2131165649;
    public static int src_images_my_identify = 2131165650;
    public static int src_images_my_invoice = 2131165651;
    public static int src_images_my_readtime = 2131165652;
    public static int src_images_my_tab_icon = 2131165653;
    public static int src_images_my_tab_icon_active = 2131165654;
    public static int src_images_my_upgrade = 2131165655;
    public static int src_images_myinfo_about = 2131165656;
    public static int src_images_no_list = 2131165657;
    public static int src_images_pay_check = 2131165658;
    public static int src_images_pay_success = 2131165659;
    public static int src_images_pay_uncheck = 2131165660;
    public static int src_images_pay_wechat = 2131165661;
    public static int src_images_pay_zhifubao = 2131165662;
    public static int src_images_pdf_format = 2131165663;
    public static int src_images_ppt_format = 2131165664;
    public static int src_images_qr_code = 2131165665;
    public static int src_images_question = 2131165666;
    public static int src_images_reupload = 2131165667;
    public static int src_images_right = 2131165668;
    public static int src_images_scan_t = 2131165669;
    public static int src_images_search_empty = 2131165670;
    public static int src_images_search_folder = 2131165671;
    public static int src_images_setbgimagefn = 2131165672;
    public static int src_images_setbgmusicfn = 2131165673;
    public static int src_images_share1 = 2131165674;
    public static int src_images_share2 = 2131165675;
    public static int src_images_share3 = 2131165676;
    public static int src_images_share4 = 2131165677;
    public static int src_images_share6 = 2131165678;
    public static int src_images_share_blue = 2131165679;
    public static int src_images_skin0 = 2131165680;
    public static int src_images_skin1 = 2131165681;
    public static int src_images_skin2 = 2131165682;
    public static int src_images_skin3 = 2131165683;
    public static int src_images_skin4 = 2131165684;
    public static int src_images_skin5 = 2131165685;
    public static int src_images_success = 2131165686;
    public static int src_images_system_share = 2131165687;
    public static int src_images_unchecked = 2131165688;
    public static int src_images_uparrow = 2131165689;
    public static int src_images_upgrade_back = 2131165690;
    public static int src_images_upgrade_new = 2131165691;
    public static int src_images_upload_button = 2131165692;
    public static int src_images_upload_close = 2131165693;
    public static int src_images_upload_close2 = 2131165694;
    public static int src_images_upload_logo = 2131165695;
    public static int src_images_upload_multi = 2131165696;
    public static int src_images_upload_setting = 2131165697;
    public static int src_images_vip = 2131165698;
    public static int src_images_vip_crown2 = 2131165699;
    public static int src_images_white_the_hook = 2131165700;
    public static int src_images_wifi = 2131165701;
    public static int src_images_word_format = 2131165702;
    public static int src_images_wx_share_icon = 2131165703;
  }

  public static final class id {
    private id() {}

    public static int imageView = 2131230986;
    public static int shareTextView = 2131231187;
    public static int textView = 2131231250;
    public static int textView2 = 2131231251;
    public static int textView4 = 2131231252;
    public static int textView5 = 2131231253;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131296328;
  }

  public static final class layout {
    private layout() {}

    public static int activity_splash = 2131427356;
    public static int activity_wxentry = 2131427357;
    public static int pay_result = 2131427442;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;
    public static int ic_launcher_round = 2131558401;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 2131689472;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131755038;
    public static int pay_result_callback_msg = 2131755241;
    public static int pay_result_tip = 2131755242;
    public static int qq_share_app_id = 2131755244;
    public static int qq_share_app_key = 2131755245;
    public static int react_native_dev_server_ip = 2131755247;
    public static int sensors_install_channel = 2131755254;
    public static int tencent_qq_share_app_id = 2131755268;
    public static int weibo_app_key = 2131755272;
    public static int weibo_redirect_url = 2131755273;
    public static int wx_pay_app_Secret = 2131755274;
    public static int wx_pay_app_id = 2131755275;
    public static int wx_share_app_Secret = 2131755276;
    public static int wx_share_app_id = 2131755277;
    public static int sensors_web_url = 2131755278;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131820557;
    public static int Dialog_Fullscreen = 2131820846;
    public static int NavPage = 2131820873;
  }
}
