package com.solbenor.android;

public final class R {
  private R() {}

  public static final class color {
    public static int launcher_background=0x7f060041;

    private color() {}
  }

  public static final class drawable {
    public static int angle_back=0x7f08004f;

    public static int angle_back_left=0x7f080050;

    public static int angle_back_right=0x7f080051;

    public static int angle_engine=0x7f080052;

    public static int angle_front=0x7f080053;

    public static int angle_front_left=0x7f080054;

    public static int angle_front_right=0x7f080055;

    public static int angle_left_side=0x7f080056;

    public static int angle_right_side=0x7f080057;

    public static int insurer_acko=0x7f080080;

    public static int insurer_bajaj_allianz=0x7f080081;

    public static int insurer_cholamandalam_ms=0x7f080082;

    public static int insurer_future_generali=0x7f080083;

    public static int insurer_go_digit=0x7f080084;

    public static int insurer_hdfc_ergo=0x7f080085;

    public static int insurer_icici_lombard=0x7f080086;

    public static int insurer_iffco_tokio=0x7f080087;

    public static int insurer_kotak_mahindra_general=0x7f080088;

    public static int insurer_liberty_general=0x7f080089;

    public static int insurer_magma_hdi=0x7f08008a;

    public static int insurer_national_insurance=0x7f08008b;

    public static int insurer_navi_general=0x7f08008c;

    public static int insurer_new_india_assurance=0x7f08008d;

    public static int insurer_oriental_insurance=0x7f08008e;

    public static int insurer_raheja_qbe=0x7f08008f;

    public static int insurer_reliance_general=0x7f080090;

    public static int insurer_royal_sundaram=0x7f080091;

    public static int insurer_sbi_general=0x7f080092;

    public static int insurer_shriram_general=0x7f080093;

    public static int insurer_tata_aig=0x7f080094;

    public static int insurer_united_india_insurance=0x7f080095;

    public static int insurer_universal_sompo=0x7f080096;

    public static int insurer_zuno_general=0x7f080097;

    private drawable() {}
  }

  public static final class font {
    public static int rajdhani_bold=0x7f090000;

    public static int rajdhani_semibold=0x7f090001;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0e0000;

    public static int ic_launcher_foreground=0x7f0e0001;

    public static int ic_launcher_round=0x7f0e0002;

    private mipmap() {}
  }

  public static final class raw {
    public static int i18n=0x7f0f0000;

    public static int intro=0x7f0f0001;

    private raw() {}
  }

  public static final class string {
    public static int app_name=0x7f10001e;

    public static int btn_cancel=0x7f100000;

    public static int btn_confirm=0x7f100001;

    public static int doc_source_camera=0x7f100002;

    public static int doc_source_file=0x7f100004;

    public static int doc_source_photo=0x7f100003;

    public static int ins_bureau_docs_footnote=0x7f10000f;

    public static int ins_city_required=0x7f100008;

    public static int ins_continue_docs=0x7f10000d;

    public static int ins_engage_insurer_mismatch=0x7f10000b;

    public static int ins_insurer_open_save_flow=0x7f10000a;

    public static int ins_insurer_selected_toast=0x7f100009;

    public static int ins_mobile_required=0x7f100007;

    public static int ins_name_required=0x7f100006;

    public static int ins_omit_document=0x7f100005;

    public static int ins_submit=0x7f10000e;

    public static int ins_submit_choose_insurer=0x7f100010;

    public static int ins_toolbar_title=0x7f10000c;

    private string() {}
  }

  public static final class style {
    public static int Theme_SolbeNor=0x7f110110;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules=0x7f130000;

    public static int data_extraction_rules=0x7f130001;

    public static int file_paths=0x7f130002;

    public static int network_security_config=0x7f130003;

    private xml() {}
  }
}
