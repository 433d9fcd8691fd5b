package com.lib.vtcpay;

public final class R {

    public static final class anim {
        public static final int fade_in = 2131034122;
        public static final int fade_out = 2131034123;
        public static final int sb__accelerate_cubic = 2131034125;
        public static final int sb__bottom_in = 2131034126;
        public static final int sb__bottom_out = 2131034127;
        public static final int sb__decelerate_cubic = 2131034128;
        public static final int sb__top_in = 2131034129;
        public static final int sb__top_out = 2131034130;
    }

    public static final class bool {
        public static final int sb__is_phone = 2131230730;
        public static final int sb__is_swipeable = 2131230731;
    }

    public static final class color {
        public static final int vtc_colorAccent = 2131492987;
        public static final int vtc_colorBlueDam = 2131492988;
        public static final int vtc_colorGray = 2131492989;
        public static final int vtc_colorGray2 = 2131492990;
        public static final int vtc_colorPrimary = 2131492991;
        public static final int vtc_colorPrimaryDark = 2131492992;
        public static final int vtc_colorRed = 2131492993;
        public static final int vtc_color_green_message = 2131492994;
        public static final int vtc_color_red_message = 2131492995;
        public static final int vtc_color_yellow_message = 2131492996;
        public static final int vtc_sb__action_bg_color = 2131492997;
        public static final int vtc_sb__action_text_color = 2131492998;
        public static final int vtc_sb__background = 2131492999;
        public static final int vtc_sb__text_color = 2131493000;
    }

    public static final class dimen {
        public static final int dp10 = 2131296388;
        public static final int dp15 = 2131296389;
        public static final int dp2 = 2131296390;
        public static final int dp20 = 2131296391;
        public static final int dp25 = 2131296392;
        public static final int dp30 = 2131296393;
        public static final int dp40 = 2131296394;
        public static final int dp5 = 2131296395;
        public static final int dp50 = 2131296396;
        public static final int dp60 = 2131296397;
        public static final int dp70 = 2131296398;
        public static final int dp80 = 2131296399;
        public static final int height_toolbar_navigation = 2131296400;
        public static final int sb__bg_corner_radius = 2131296424;
        public static final int sb__max_width = 2131296425;
        public static final int sb__min_width = 2131296426;
        public static final int sb__offset = 2131296427;
        public static final int sb__text_padding_bottom = 2131296428;
        public static final int sb__text_padding_left = 2131296429;
        public static final int sb__text_padding_right = 2131296430;
        public static final int sb__text_padding_top = 2131296431;
        public static final int sb__text_size = 2131296432;
        public static final int text_10sp = 2131296433;
        public static final int text_12sp = 2131296434;
        public static final int text_15sp = 2131296435;
        public static final int text_18sp = 2131296436;
        public static final int text_size_actionbar = 2131296437;
    }

    public static final class drawable {
        public static final int ic_account = 2130837653;
        public static final int ic_arrow_left_white = 2130837654;
        public static final int ic_card = 2130837655;
        public static final int ic_clocse_mgd = 2130837664;
        public static final int ic_english = 2130837665;
        public static final int ic_exit = 2130837666;
        public static final int ic_footer = 2130837667;
        public static final int ic_fshare = 2130837668;
        public static final int ic_next_payment = 2130837678;
        public static final int ic_pass = 2130837679;
        public static final int ic_search_gray = 2130837688;
        public static final int ic_vietnam = 2130837691;
        public static final int ic_vtcpay = 2130837692;
        public static final int item_selector = 2130837693;
        public static final int sb__bg = 2130837885;
        public static final int sb__btn_bg = 2130837886;
        public static final int sb__divider_bg = 2130837887;
        public static final int tt_noidia = 2130837889;
        public static final int tt_quocte = 2130837890;
        public static final int tt_vi_vtc_pay = 2130837891;
        public static final int vtc_bg_btn_blue = 2130837892;
        public static final int vtc_bg_btn_search = 2130837893;
        public static final int vtc_bg_layout_conner_green = 2130837894;
        public static final int vtc_bg_layout_conner_red = 2130837895;
        public static final int vtc_bg_layout_conner_white = 2130837896;
        public static final int vtc_bg_layout_conner_yellow = 2130837897;
    }

    public static final class id {
        public static final int btnBack = 2131558847;
        public static final int btnCancel = 2131558796;
        public static final int btnEnglish = 2131558845;
        public static final int btnLogin = 2131558815;
        public static final int btnOK = 2131558795;
        public static final int btnPaymentNoiDia = 2131558808;
        public static final int btnPaymentPay = 2131558804;
        public static final int btnPaymentQuocTe = 2131558806;
        public static final int btnThanhToan = 2131558829;
        public static final int btnTiepTuc = 2131558832;
        public static final int btnVietNam = 2131558846;
        public static final int container = 2131558562;
        public static final int edAccount = 2131558812;
        public static final int edKeySearch = 2131558797;
        public static final int edODP = 2131558821;
        public static final int edODPBank = 2131558827;
        public static final int edPass = 2131558814;
        public static final int imageView = 2131558813;
        public static final int imageViewBank = 2131558826;
        public static final int imgClose = 2131558802;
        public static final int imgLogo = 2131558833;
        public static final int imgLogoMerchant = 2131558799;
        public static final int imgView = 2131558836;
        public static final int imgView2 = 2131558805;
        public static final int imgView3 = 2131558807;
        public static final int imgView4 = 2131558809;
        public static final int layoutODP = 2131558818;
        public static final int layoutODPBank = 2131558825;
        public static final int layoutPhuongThucTT = 2131558816;
        public static final int layoutTheGanKet = 2131558823;
        public static final int loading_vtc = 2131558839;
        public static final int message = 2131558794;
        public static final int recycleView = 2131558798;
        public static final int sb__action = 2131558843;
        public static final int sb__divider = 2131558840;
        public static final int sb__inner = 2131558841;
        public static final int sb__text = 2131558842;
        public static final int swTinCay = 2131558831;
        public static final int textView = 2131558848;
        public static final int textView2 = 2131558803;
        public static final int toolbar = 2131558844;
        public static final int tvAmount = 2131558801;
        public static final int tvBank = 2131558837;
        public static final int tvBankName = 2131558834;
        public static final int tvCode = 2131558800;
        public static final int tvDes = 2131558838;
        public static final int tvDesODP = 2131558822;
        public static final int tvDesODPBank = 2131558828;
        public static final int tvFee = 2131558835;
        public static final int tvNhanLaiODP = 2131558820;
        public static final int tvNoLinkCard = 2131558811;
        public static final int tvODPMatix = 2131558819;
        public static final int tvPayment = 2131558817;
        public static final int tvTheGanKet = 2131558824;
        public static final int tvTitleDialog = 2131558793;
        public static final int tvVersion = 2131558810;
        public static final int webView = 2131558830;
    }

    public static final class layout {
        public static final int vtc_activity_vtcpay = 2130968683;
        public static final int vtc_dialog_one_button = 2130968684;
        public static final int vtc_fragment_cashflow = 2130968685;
        public static final int vtc_fragment_create_order = 2130968686;
        public static final int vtc_fragment_link_card = 2130968687;
        public static final int vtc_fragment_login = 2130968688;
        public static final int vtc_fragment_payment_pay = 2130968689;
        public static final int vtc_fragment_payment_wap = 2130968690;
        public static final int vtc_fragment_security_login = 2130968691;
        public static final int vtc_item_cashflow_listbank = 2130968692;
        public static final int vtc_item_link_card = 2130968693;
        public static final int vtc_layout_footer_trust = 2130968694;
        public static final int vtc_layout_info_fee = 2130968695;
        public static final int vtc_layout_loading_vtc = 2130968696;
        public static final int vtc_sb__template = 2130968697;
        public static final int vtc_toolbar_create_order = 2130968698;
        public static final int vtc_toolbar_layout = 2130968699;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
        public static final int ic_launcher_round = 2130903041;
    }

    public static final class string {
        public static final int ban_chua_chon_the_gan_ket = 2131165446;
        public static final int ban_chua_nhap_mat_khau = 2131165447;
        public static final int ban_chua_nhap_odp = 2131165448;
        public static final int ban_chua_nhap_tai_khoan = 2131165449;
        public static final int ban_co_muon_doi_ngon_ngu_sang_enlish = 2131165540;
        public static final int ban_co_muon_doi_ngon_ngu_sang_vietnam = 2131165541;
        public static final int ban_co_muon_huy_giao_dich = 2131165450;
        public static final int bao_mat_dang_nhap = 2131165451;
        public static final int chon_phuong_thuc_thanh_toan = 2131165452;
        public static final int chon_the_gan_ket = 2131165453;
        public static final int chua_ho_tro_thanh_toan_qua_the_gan_ket_nay = 2131165454;
        public static final int co_phi = 2131165455;
        public static final int copyright = 2131165456;
        public static final int dang_nhap = 2131165457;
        public static final int doi_ma = 2131165458;
        public static final int error_network_connect = 2131165459;
        public static final int gia_tri_don_hang = 2131165460;
        public static final int giao_dich_cho_duyet = 2131165461;
        public static final int giao_dich_nghi_van = 2131165462;
        public static final int giao_dich_qua_cong_thanh_toan = 2131165463;
        public static final int giao_dich_that_bai = 2131165464;
        public static final int huy_giao_dich = 2131165465;
        public static final int khong_co_du_lieu = 2131165466;
        public static final int khong_co_the_gan_ket = 2131165467;
        public static final int khong_the_ket_noi_server = 2131165468;
        public static final int ma_giao_dich = 2131165469;
        public static final int ma_xac_thuc_odp = 2131165470;
        public static final int mat_khau = 2131165471;
        public static final int mien_phi = 2131165472;
        public static final int mo_app = 2131165473;
        public static final int nhan_lai = 2131165474;
        public static final int nhap_ma_xac_thuc = 2131165475;
        public static final int odp_matrix = 2131165476;
        public static final int otp_app = 2131165477;
        public static final int otp_email = 2131165478;
        public static final int otp_ngan_hang = 2131165479;
        public static final int otp_sms = 2131165480;
        public static final int phi = 2131165481;
        public static final int phien_lam_viec_cua_ban_da_het = 2131165594;
        public static final int phien_lam_viec_da_het = 2131165482;
        public static final int so_du = 2131165483;
        public static final int so_du_khong_du = 2131165484;
        public static final int so_tai_khoan = 2131165485;
        public static final int so_tien_thanh_toan_qua_nho = 2131165486;
        public static final int str_security_odp_app = 2131165487;
        public static final int str_security_odp_email = 2131165488;
        public static final int str_security_odp_matrix = 2131165489;
        public static final int str_security_odp_sms = 2131165490;
        public static final int tai_khoan = 2131165491;
        public static final int tai_khoan_chua_kich_hoat = 2131165492;
        public static final int tham_so_khong_hop_le = 2131165493;
        public static final int thanh_toan = 2131165494;
        public static final int thanh_toan_bang_so_du = 2131165495;
        public static final int thanh_toan_bang_the_gan_ket = 2131165496;
        public static final int thanh_toan_qua_vi_vtcpay = 2131165497;
        public static final int the = 2131165498;
        public static final int the_thanh_toan_noi_dia = 2131165499;
        public static final int the_thanh_toan_quoc_te = 2131165500;
        public static final int thieu_tham_so = 2131165501;
        public static final int thong_bao = 2131165502;
        public static final int thong_bao_en = 2131165611;
        public static final int thong_bao_vi = 2131165612;
        public static final int tiep_tuc = 2131165503;
        public static final int tin_cay_thiet_bi = 2131165504;
        public static final int tk_thanh_toan_khong_duoc_trung_tk_nhan = 2131165505;
        public static final int trung_ma_giao_dich = 2131165506;
        public static final int vi_dien_tu_vtcpay = 2131165507;
        public static final int vui_long_nhap_ma_xac_thuc = 2131165508;
    }

    public static final class style {
        public static final int VTCSnackbar = 2131362065;
        public static final int VTCSnackbar_Text = 2131362066;
        public static final int VTCSnackbar_Text_Action = 2131362067;
        public static final int vtc_button_login = 2131362159;
    }
}
