/*
 * Keeps the application's user preferences in one StreamTable that maps string keys to strings,
 * StreamVectors or nested StreamTables; it is loaded from a file or stream and written back only
 * when asked. Typed getters and setters convert on the way in and out: booleans become "y"/"n",
 * numbers become decimal strings, and sizes and points become "WxH"/"XxY" text. Several getters
 * fill in a missing value on first read (the decimal character, the date and time formats, the
 * check-printer profiles, the module table) by storing a guess or default in the table, so a later
 * write saves it. Date and time formatters and the locale's Resources are cached in fields, and
 * the matching setter clears each cache. Listeners are held weakly and are told of changes only
 * when firePreferencesUpdated is called.
 */
package com.pelnovia.apps.md.controller;

import com.zaltaria.util.CustomDateFormat;
import com.zaltaria.util.StreamTable;
import com.zaltaria.util.StreamVector;
import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.view.resources.Resources;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Implements a blind interface to the user preferences used in Pelnovia.  By
 * using a StreamTable to hold the preferences the program does not need to know
 * (anything) about the actual preferences.
 */

public class UserPreferences {
	
	/**
	 * Returned by getNumBackupsToKeep when a stored count fails the digit check;
	 * setNumBackupsToKeep accepts it and every larger value as given.
	 */
	private static final int BACKUP_DESTROY_NUMBER_INFINITY = -1;
	/**
	 * Backup count used when the setting is missing or unparsable, and stored in place of any
	 * requested value below -1.
	 */
	private static final int BACKUP_DESTROY_NUMBER_DEFAULT = 5;
	
  // keys for color prefs
  public static final String GUI_TXN_LIST_BG_SEL = "gui.txn_list_bgsel";
  /**
   * The string value of each key constant, not its Java name, is what goes into the preferences
   * file, so changing a value leaves settings saved under the old string unread.
   */
  public static final String GUI_TXN_LIST_FG_SEL = "gui.txn_list_fgsel";
  public static final String GUI_POSITIVE_BAL_FG = "gui.positive_bal_fg";
  public static final String GUI_NEGATIVE_BAL_FG = "gui.negative_bal_fg";
  public static final String GUI_ACCT_HEADER_FG = "gui.acct_header_fg";
  public static final String GUI_ACCT_HEADER_BG = "gui.acct_header_bg";
  public static final String GUI_HDR_BG = "gui.header_bg";
  public static final String GUI_HDR_FG = "gui.header_fg";
  public static final String GUI_TXN_LIST_C1 = "gui.txn_list_color1";
  public static final String GUI_TXN_LIST_C2 = "gui.txn_list_color2";
  public static final String GUI_TXN_LIST_FUT = "gui.txn_list_color_fut";
  public static final String GUI_TXN_LIST_FUT_2 = "gui.txn_list_color_fut_2";
  public static final String GUI_TXN_EDIT_BG = "gui.txn_edit_bg";
  public static final String GUI_HOMEPG_BG = "gui.home_bg";
  public static final String GUI_HOMEPGALT_BG = "gui.home_alt_bg";
  public static final String GUI_HOMEPG_FG = "gui.home_fg";
  public static final String GUI_DASH_BG1 = "gui.dash_bg1";
  public static final String GUI_DASH_BG2 = "gui.dash_bg2";
  public static final String GUI_DASH_FG = "gui.dash_fg";
  public static final String GUI_SOURCE_LIST_WIDTH = "gui.source_list_width";
  public static final String GUI_SOURCE_LIST_VISIBLE = "gui.source_list_visible";
  public static final String GUI_CALRMDR_BG = "gui.cal_rmdr_bg";
  public static final String GUI_CALORMDR_BG = "gui.cal_overdue_rmdr_bg";
  public static final String GUI_CALPASTRMDR_BG = "gui.cal_overdue_rmdr_bg";
  public static final String GUI_TWO_LINE_TXNS = "gui.two_line_transactions";
  
  // keys for other gui stuff
  /**
   * confirm txn changes
   */
  public static final String CONFIRM_TXN_CHANGES = "confirm_transaction_changes";
  public static final String CHECK_VERSION_AT_START = "updater.check_version_at_startup";
  public static final String VERSIONS_TO_TRACK = "updater.version_to_track";
  public static final String SUPPRESS_NOTIFICATIONS_UP_TO_BUILD = "updater.suppress_until_after";
  public static final String BEEP_ON_TXN_CHANGE = "beep_on_transaction_change";
  public static final String RESTORE_DESKTOP_AT_START = "restore_desktop_on_startup";
  public static final String SIDEBAR_BALANCE_TYPE = "sidebar_bal_type";
  public static final String DATE_FORMAT = "date_format";
  public static final String TIME_FORMAT = "time_format";
  public static final String LOCALE_COUNTRY = "locale.country";
  public static final String LOCALE_LANGUAGE = "locale.language";
  public static final String GUI_LOOK_AND_FEEL = "look_and_feel";
  public static final String GUI_LOOK_AND_FEEL_CLASS = "look_and_feel_class";
  public static final String DECIMAL_CHAR = "decimal_character";
  /**
   * Location and size are kept as "XxY" and "WxH" text through setXYSetting and setSizeSetting;
   * for example, an 800 by 600 window is saved as "800x600".
   */
  public static final String GUI_WINDOW_LOC = "gui.screen_location";
  public static final String GUI_WINDOW_SIZE = "gui.screen_size";
  public static final String GUI_WINDOW_IS_MAX = "gui.is_maximized-";
  public static final String SHOW_FULL_ACCT_PATH = "show_full_account_path";
  public static final String GUI_TXN_COL_WIDTHS = "gui.txn_column_widths";
  public static final String GUI_CCTXN_COL_WIDTHS = "gui.cctxn_column_widths";
  public static final String GUI_INVST_TXN_COL_WIDTHS = "gui.invst_txn_column_widths";
  public static final String GUI_LOAN_TXN_COL_WIDTHS = "gui.loan_txn_column_widths";
  public static final String GUI_SEC_TXN_COL_WIDTHS = "gui.security_txn_column_widths";
  public static final String GUI_INVST_TXN_REC_COL_WIDTHS = "gui.reconciler_invst_column_widths";
  public static final String GUI_TXN_REC_COL_WIDTHS = "gui.reconciler_column_widths";
  public static final String GUI_RECONCILE_RECURSE = "gui.recursive_reconcile";
  public static final String GUI_RECONCILE_ASOF = "gui.reconcile_asof";
  public static final String GUI_GRAPH_SDATE = "gui.graph_start_date";
  public static final String GUI_GRAPH_EDATE = "gui.graph_end_date";
  public static final String GUI_GRAPH_SEL_ACCT = "gui.graph_selected_acct";
  public static final String GUI_GRAPH_TYPE = "gui.graph_type";
  public static final String GUI_GRAPH_STYLE = "gui.graph_style";
  public static final String GUI_GRAPH_DIMENSION = "gui.graph_dimension";
  public static final String GUI_GRAPH_DETAILEDKEY = "gui.graph_detailed_key";
  public static final String GUI_GRAPH_GROUP = "gui.graph_group";
  public static final String GUI_GRAPH_TOP_INCOME_SEL = "gui.graph_top_income_num";
  public static final String GUI_GRAPH_TOP_ACCTS_SEL = "gui.graph_top_accts_sel";
  public static final String GUI_GRAPH_SIZE = "gui.graph_size";
  public static final String GUI_GRAPH_LOC = "gui.graph_location";
  public static final String GUI_REPORT_TYPE = "gui.report_type";
  public static final String GUI_REPORT_SIZE = "gui.report_size";
  public static final String GUI_REPORT_LOC = "gui.report_location";
  public static final String GUI_GRAPHREPSELWIN_SIZE = "gui.graph_rep_sel_size";
  public static final String GUI_GRAPHREPSELWIN_LOC = "gui.graph_rep_sel_location";
  public static final String GUI_ONEGRAPHREPWIN_SIZE = "gui.one_graph_rep_size";
  public static final String GUI_ONEGRAPHREPWIN_LOC = "gui.one_graph_rep_location";
  public static final String GUI_MEMORIZEGRAPHREPWIN_SIZE = "gui.mem_graph_rep_size";
  public static final String GUI_MEMORIZEGRAPHREPWIN_LOC = "gui.mem_graph_rep_location";
  public static final String GUI_HEAVYLOTPAN_SIZE = "gui.heavy_lot_size";
  public static final String GUI_HEAVYLOTPAN_LOC = "gui.heavy_lot_location";
  public static final String GUI_PRERECONCILE_SIZE = "gui.prereconcile_size";
  public static final String GUI_PRERECONCILE_LOC = "gui.prereconcile_location";
  public static final String GUI_CURRHISTWIN_SIZE = "gui.currency_hist_size";
  public static final String GUI_CURRHISTWIN_LOC = "gui.currency_hist_location";
  public static final String GUI_UPCOMINGWIN_SIZE = "gui.upcoming_size";
  public static final String GUI_UPCOMINGWIN_LOC = "gui.upcoming_location";
  public static final String GUI_TXNXML_SIZE = "gui.txn_report_size";
  public static final String GUI_TXNXML_LOC = "gui.txn_report_location";
  public static final String GUI_TXNRPT_SIZE = "gui.txn_report_size";
  public static final String GUI_TXNRPT_LOC = "gui.txn_report_location";
  public static final String GUI_TXNRPT_SDATE = "gui.txn_report_start_date";
  public static final String GUI_TXNRPT_EDATE = "gui.txn_report_end_date";
  public static final String GUI_TXNRPT_SUBT = "gui.txn_report_subtotal_by";
  public static final String GUI_TXNRPT_SEL_ACCT = "gui.txn_report_account";
  public static final String GUI_BALRPT_EDATE = "gui.bal_report_end_date";
  public static final String GUI_BALRPT_CURR = "gui.bal_report_currency";
  public static final String GUI_BALRPT_SHOWALL = "gui.bal_report_showall";
  public static final String GUI_ADDRBOOK_SIZE = "gui.addrbook_size";
  public static final String GUI_ADDRBOOK_LOC = "gui.addrbook_location";
  public static final String GUI_LOANCALC_SIZE = "gui.loancalc_size";
  public static final String GUI_LOANCALC_LOC = "gui.loancalc_location";
  public static final String GUI_EXPVATED_SIZE = "gui.expvated_size";
  public static final String GUI_EXPVATED_LOC = "gui.expvated_location";
  public static final String GUI_VATTXNS_SIZE = "gui.vattxns_size";
  public static final String GUI_VATTXNS_LOC = "gui.vattxns_location";
  public static final String GUI_BUDGETLISTWIN_SIZE = "gui.budget_list_size";
  public static final String GUI_BUDGETLISTWIN_LOC = "gui.budget_list_location";
  public static final String GUI_REMINDERWIN_SIZE = "gui.reminder_win_size";
  public static final String GUI_REMINDERWIN_LOC = "gui.reminder_win_loc";
  public static final String GUI_BUDGET_SIZE = "gui.budget_size";
  public static final String GUI_BUDGET_LOC = "gui.budget_location";
  public static final String GUI_COA_WIN_PREFIX = "gui.coa_window_";
  public static final String GUI_CAT_WIN_PREFIX = "gui.cat_window_";
  public static final String GUI_COA_WIN_ACTIVE = "gui.coa_window_isopen";
  public static final String GUI_CAT_WIN_ACTIVE = "gui.category_window_isopen";
  public static final String GUI_SORT_ORDER = "gui.transaction_sort_order";
  public static final String GUI_SORT_ASCENDING = "gui.transaction_sort_ascend";
  public static final String GUI_REC_DEBIT_SORT_ORDER = "gui.rec_debit_sort_order";
  public static final String GUI_REC_DEBIT_SORT_ASCENDING = "gui.rec_debit_sort_ascend";
  public static final String GUI_REC_CREDIT_SORT_ORDER = "gui.rec_credit_sort_order";
  public static final String GUI_REC_CREDIT_SORT_ASCENDING = "gui.rec_credit_sort_ascend";
  public static final String GUI_COA_SHOW_ALL = "gui.coa_show_all_accounts";
  public static final String GUI_NEW_TRANSACTION_ON_RECORD = "gui.new_txn_on_record";
  public static final String SPLASH_DELAY = "splash_delay";
  public static final String GUI_EXPENSERPT_SDATE = "gui.expense_report_start_date";
  public static final String GUI_EXPENSERPT_EDATE = "gui.expense_report_end_date";
  public static final String GUI_SEEK_TXN_ON_RECORD = "gui.seek_txn_on_record";
  public static final String SPLIT_COL_WIDTHS = "gui.split_column_widths";
  public static final String HOME_PAGE_MANAGER = "gui.home_page_manager";
  public static final String USE_VAT = "gen.use_vat";

  //Printing Settings
  public static final String PRINT_API = "print.api";
  public static final String PRINT_CHECK_TYPE = "print.check_type";
  public static final String PRINT_SHOW_MEMO = "print.show_memo";
  public static final String PRINT_SHOW_ADDRESS = "print.show_address";
  public static final String PRINT_BOTH_VOUCHERS = "print.both_vouchers";
  /**
   * These top-level print keys are copied into the first ("standard") check profile when
   * initCheckPrinterConfigs builds the default list, with fixed fallbacks for any that are absent.
   */
  public static final String PRINT_DATELOC_X = "print.dateloc.x";
  public static final String PRINT_DATELOC_Y = "print.dateloc.y";
  public static final String PRINT_PAYEELOC_X = "print.payeeloc.x";
  public static final String PRINT_PAYEELOC_Y = "print.payeeloc.y";
  public static final String PRINT_MEMOLOC_X = "print.memoloc.x";
  public static final String PRINT_MEMOLOC_Y = "print.memoloc.y";
  public static final String PRINT_ADDRLOC_X = "print.addrloc.x";
  public static final String PRINT_ADDRLOC_Y = "print.addrloc.y";
  public static final String PRINT_AMOUNTNUMLOC_X = "print.amountnumloc.x";
  public static final String PRINT_AMOUNTNUMLOC_Y = "print.amountnumloc.y";
  public static final String PRINT_AMOUNTTEXTLOC_X = "print.amounttextloc.x";
  public static final String PRINT_AMOUNTTEXTLOC_Y = "print.amounttextloc.y";
  public static final String PRINT_TOP_MARGIN = "print.top-margin";
  public static final String PRINT_BOTTOM_MARGIN = "print.bottom-margin";
  public static final String PRINT_LEFT_MARGIN = "print.left-margin";
  public static final String PRINT_RIGHT_MARGIN = "print.right-margin";
  public static final String PRINT_LAST_SELECTED_CHKTYPE = "print.last_check_type";
  // voucher_check elements
  public static final String PRINT_VOUCHERPAYEELOC_X = "print.voucher_payee_loc.x";
  public static final String PRINT_VOUCHERPAYEELOC_Y = "print.voucher_payee_loc.y";
  public static final String PRINT_VOUCHER_P_A_X = "print.voucher_payee_address_loc.x";
  public static final String PRINT_VOUCHER_P_A_Y = "print.voucher_payee_address_loc.y";
  public static final String PRINT_VOUCHERDATELOC_X = "print.voucher_date_loc.x";
  public static final String PRINT_VOUCHERDATELOC_Y = "print.voucher_date_loc.y";
  public static final String PRINT_VOUCHERCATEGORY_X = "print.voucher_category.x";
  public static final String PRINT_VOUCHERCATEGORY_Y = "print.voucher_category.y";
  public static final String PRINT_VOUCHERAMOUNT1NUM_X = "print.voucher_amount1_num.x";
  public static final String PRINT_VOUCHERAMOUNT1NUM_Y = "print.voucher_amount1_num.y";
  public static final String PRINT_VOUCHERACCOUNT_X = "print.voucher_account.x";
  public static final String PRINT_VOUCHERACCOUNT_Y = "print.voucher_account.y";
  public static final String PRINT_VOUCHERMEMO_X = "print.voucher_memo.x";
  public static final String PRINT_VOUCHERMEMO_Y = "print.voucher_memo.y";	
  public static final String PRINT_VOUCHERAMOUNT2NUM_X = "print.voucher_amount2_num.x";
  public static final String PRINT_VOUCHERAMOUNT2NUM_Y = "print.voucher_amount2_num.y";  
  
  //The following variables are for multiple check-printer support
  //CHECK_PRINTER_CONFIGS is the overall place where the list of configurations is placed
  public static final String CHECK_PRINTER_CONFIGS = "print.profiles";
  
  /**
   * PRINT_CHECKS_PER_PAGE and PRINT_CONFIG_NAME are written inside each profile table of the
   * check-printer list, not at the top level, and are read through getCheckSetting.
   */
  public static final String PRINT_CHECKS_PER_PAGE = "print.checks_per_page";
  public static final String PRINT_CONFIG_NAME = "print.config_name";
  public static final String DEFAULT_CHECK_TYPE = "print.default_check_type";
  
  //stub printing
  public static final String PRINT_STUB_DATE_X = "print.stub_date_x";
  public static final String PRINT_STUB_DATE_Y = "print.stub_date_y";
  public static final String PRINT_STUB_PAYEE_X = "print.stub_payee_x";
  public static final String PRINT_STUB_PAYEE_Y = "print.stub_payee_y";
  public static final String PRINT_STUB_AMT_X = "print.stub_amt_x";
  public static final String PRINT_STUB_AMT_Y = "print.stub_amt_y";
  public static final String PRINT_STUB_MEMO_X = "print.stub_memo_x";
  public static final String PRINT_STUB_MEMO_Y = "print.stub_memo_y";
  public static final String PRINT_STUB_CAT_X = "print.stub_cat_x";
  public static final String PRINT_STUB_CAT_Y = "print.stub_cat_y";
  public static final String PRINT_STUB_ACCT_X = "print.stub_acct_x";
  public static final String PRINT_STUB_ACCT_Y = "print.stub_acct_y";
  public static final String PRINT_STUB_SIZE = "print.stub_size";

  // whether the register should follow recorded txns
  public static final String SEEK_RECORDED_TXNS = "gui.register_follows_txns";

  /*
   * Used to track if the user has been asked whether to show the ain't to
   * proud dialogue.
   */
  public static final String AINT_TO_PROUD = "gui.initwin";

  public static final String GUI_TICKER_LOC = "gui.ticker_loc";
  public static final String GEN_SEPARATE_TAX_DATE = "gen.separate_tax_date";

  public static final String GUI_GRAPH_3D = "gui.graph_3d";

  public static final String DATA_DIR = "gen.data_dir";

  /**
   * The optional directory for Python files
   */
  public static final String PYTHON_DIR = "gen.python_dir";


  /**
   * The optional file name of a default python file (extension .py)
   */
  public static final String PYTHON_DEFAULT_FILE = "gen.python_default_file";
  
  
  public static final String REPORT_DIR = "gen.report_dir";
  public static final String GRAPH_DIR = "gen.graph_dir";

  public static final String IMPORT_DIR = "gen.import_dir";
  public static final String IMPORT_DT_FMT_IDX = "gen.import_dt_fmt_idx";

  public static final String GUI_OFX_WIN_X = "gui.ofx_window_x";
  public static final String GUI_OFX_WIN_Y = "gui.ofx_window_y";
  public static final String GUI_OFX_WIN_W = "gui.ofx_window_w";
  public static final String GUI_OFX_WIN_H = "gui.ofx_window_h";
  public static final String GUI_OFX_WIN_ACTIVE = "gui.ofx_window_isopen";

  public static final String GUI_REG_WIN_X = "gui.reg_win_x";
  public static final String GUI_REG_WIN_Y = "gui.reg_win_y";
  public static final String GUI_REG_WIN_W = "gui.reg_win_w";
  public static final String GUI_REG_WIN_H = "gui.reg_win_h";

  // Main Home Page settings
  public static final String GUI_HOME_BANK_BAL = "gui.home.bank_bal_type";
  public static final String GUI_HOME_INVST_BAL = "gui.home.invst_bal_type";
  public static final String GUI_HOME_CC_BAL = "gui.home.cc_bal_type";
  public static final String GUI_HOME_ASSET_BAL = "gui.home.asset_bal_type";
  public static final String GUI_HOME_LIABILITY_BAL = "gui.home.liability_bal_type";
  public static final String GUI_HOME_LOAN_BAL = "gui.home.loan_bal_type";
  public static final String GUI_HOME_BANK_EXP = "gui.home.bank_expanded";
  public static final String GUI_HOME_INVST_EXP = "gui.home.invst_expanded";
  public static final String GUI_HOME_CC_EXP = "gui.home.cc_expanded";
  public static final String GUI_HOME_ASSET_EXP = "gui.home.asset_expanded";
  public static final String GUI_HOME_LIABILITY_EXP = "gui.home.liability_expanded";
  public static final String GUI_HOME_LOAN_EXP = "gui.home.loan_expanded";

  // Security subtype settings
  public static final String GUI_SEC_SUBTYPE_MUTUAL = "gui.secSubType_mutual";
  public static final String GUI_SEC_SUBTYPE_BOND = "gui.secSubType_bond";
  public static final String GUI_SEC_SUBTYPE_STOCK = "gui.secSubType_stock";
  public static final String GUI_SEC_SUBTYPE_CD = "gui.secSubType_cd";
  public static final String GUI_SEC_SUBTYPE_OPTION = "gui.secSubType_option";
  public static final String GUI_SEC_SUBTYPE_OTHER = "gui.secSubType_other";

  public static final String GUI_DASH_ITEM = "gui.dashboard.item";

  // used to track where on the home page each view should go
  public static final String GUI_VIEW_LEFT = "gui.home.lefties";
  public static final String GUI_VIEW_RIGHT = "gui.home.righties";
  public static final String GUI_VIEW_UNUSED = "gui.home.unused";
  /**
   * Read as a boolean by settingsLoaded; while it is not "y", each load overwrites GUI_VIEW_LEFT
   * and GUI_VIEW_RIGHT with the default view lists.
   */
  public static final String GUI_VIEW_CFGRD = "gui.home.configured";
  public static final String GUI_HOME_INVERT_RATES = "gui.home.invert_rates";
  
  // used for basic transaction list search table
  public static final String GUI_BASIC_TXN_COL_WIDTHS = "gui.srch_txn_column_widths";
  
  // used to track the difference from the standard font size
  public static final String GUI_FONT_DIFF = "gui.font_increment";

  // data import settings
  public static final String GUI_IMPORT_DT_FMT_IDX = "gui.import_dt_fmt_idx";
  public static final String GUI_IMPORT_DEC_IDX = "gui.import_dec_idx";
  public static final String GUI_IMPORT_CURR = "gui.import_curr_id";

  // Downloader settings
  public static final String NET_USE_PROXY = "net.use_proxy";
  public static final String NET_PROXY_HOST = "net.proxy_host";
  public static final String NET_PROXY_PORT = "net.proxy_port";
  public static final String NET_AUTH_PROXY = "net.auth_proxy";
  public static final String NET_PROXY_USER = "net.proxy_user";
  public static final String NET_PROXY_PASS = "net.proxy_pass";
  public static final String NET_DEFAULT_BROWSER = "net.default_browser";
  public static final String NET_AUTO_SYNC = "net.auto_download";
  public static final String CLEAR_CONFIRMED_TXNS = "net.clear_confirmed_txns";
  public static final String TXN_MATCH_NUM_DAY_THRESHOLD = "net.downloaded_txn_date_window";

  // Tells if the program should auto-commit changes
  public static final String DO_AUTOCOMMITS = "do_autocommits";

  public static final String GUI_QUICK_GRAPH_TYPE = "gui.quick_graph_type";

  // shows all accounts in the popup
  public static final String GUI_SHOW_IE_IN_POPUP = "gui.show_all_accts_in_popup";

  // used to determine if the demo has seen the limitations message
  public static final String GEN_HAS_SEEN_LIMIT_MSG = "gen.has_seen_limit_msg";

  // used to determine if the user has accepted the license
  public static final String GEN_HAS_ACCPT_LICENSE = "gen.has_accpt_license";

  // used to determine if the user has sent in registration info
  public static final String GEN_HAS_REGISTERED = "gen.has_registered";
  public static final String GEN_DONT_BOTHER_REGISTER = "gen.dont_bother_register";

  // keys for the modular interface. The list of modules is kept
  // as a StreamTable in GEN_FMODULE_LIST
  public static final String GEN_FMODULE_LIST = "gen.fmodules";

  // determines whether autocompletions should happen based on case
  public static final String GEN_CASE_SENSITIVE_AUTOCOMPLETE = "gen.case_sensitive_ac";

  // keeps track of the last file import or export directory we have used
  public static final String GEN_LAST_MOD_FILE_DIR = "gen.last_ext_file_dir";

  // the list of recent files you have edited
  public static final String GEN_RECENT_FILES = "gen.recent_files";

  // font settings
  public static final String MAIN_FONT_NAME = "main_font";
  public static final String MONO_FONT_NAME = "mono_font";
  public static final String CODE_FONT_NAME = "code_font";
  public static final String PRINT_FONT_NAME = "print.font_name";
  public static final String PRINT_FONT_SIZE = "print.font_size";

  // Backup settings available to user
  public static final String BACKUP_LOCATION_SELECTED = "backup.location_selected";
  public static final String BACKUP_ONLY_AFTER_FIRST_OPEN = "backup.only_once_daily";
  public static final String BACKUP_AUTOSAVE_INTERVAL = "backup.autosave_interval";
  public static final String BACKUP_BACKUP_DAYS_INTERVAL = "backup.backup_days_interval";
  public static final String BACKUP_BACKUP_TYPE = "backup.backup_type";
  public static final String BACKUP_LOCATION = "backup.location";
  public static final String BACKUP_OPEN_LOCATION = "backup.last_browsed";
  public static final String BACKUP_SAVE_LOCATION = "backup.last_saved";
  /**
   * Stored as a decimal string; getNumBackupsToKeep explains how missing and non-numeric values
   * are read.
   */
  public static final String BACKUP_DESTROY_NUMBER = "backup.destroy_number";

  // Registration keys
  public static final String REG_NAME = "reg.name";
  public static final String REG_EMAIL = "reg.email";
  public static final String REG_ADDRESS1 = "reg.address1";
  public static final String REG_ADDRESS2 = "reg.address2";
  public static final String REG_CITY = "reg.city";
  public static final String REG_STATE = "reg.state";
  public static final String REG_COUNTRY = "reg.country";
  public static final String REG_ZIP = "reg.zip";
  public static final String REG_PHONE = "reg.phone";
  public static final String REG_CONTACTOK = "reg.contactok";

  // automatically insert the decimal point
  public static final String GUI_AUTO_INSERT_DEC = "gui.quickdecimal";

  // prefixes for window size and location keys
  public static final String GUI_SIZE_PREFIX = "gui.winsize-";
  public static final String GUI_LOC_PREFIX = "gui.winloc-";

  // OFX settings
  public static final String OFX_OBSERVE_BILLPAY_WINDOW = "ofx.observe_bp_window";
  public static final String OFX_APP_ID = "ofx.app_id";
  public static final String OFX_APP_VERSION = "ofx.app_version";
  public static final String BILLPAY_COUNTRY = "ofx.bp_country";

  /**
   * Preference specifying that downloaded transactions should get preprocessed
   * for known transactional patterns.
   */
  public static final String PREPROCESS_DOWNLOADED_TXNS = "gen.preprocess_dwnlds";
  /**
   * Default value of the PREPROCESS_DOWNLOADED_TXNS preference.
   */
  public static final boolean PREPROCESS_DOWNLOADED_TXNS_DEFAULT = false;

  /**
   * In case the fiscal year of the data differs from the calendar year,
   * the start of the fiscal year specified as MMDD (e.g. 0501)
   */
  public static final String FISCAL_YEAR_START_MMDD = "gen.fiscal_year_start_mmdd"; 
  
  /**
   * The paths of secondary account books.
   */
  public static final String EXTERNAL_ACCT_BOOK_LIST = "external_files";
  
  public static final String CURRENT_THEME = "gui.current_theme";
  
  /**
   * The "full-path/name" of the current account book
   */
  public static final String CURRENT_ACCOUNT_BOOK = "current_accountbook";
  
  /**
   * Stores which was the last budget period used/selected 
   */
  public static final String LAST_USED_BUDGET_PERIOD = "budget.last_used_period";

	/** Autosave setting */
  public static final String SAVE_AUTOMATICALLY = "save_periodically";
  
  /** Prefer bank dates to our dates for downloaded transactions in OFX */
  public static final String OLB_USE_BANK_DATES = "olb.prefer_bank_dates";
  
  /** The view mode for transaction details */
  public static final String DETAILS_VIEW_MODE = "details_view_mode";
  
  /** Whether you should prefer the sign of the transaction amount to the txn type (credit/debit) */
  public static final String PREFER_AMT_SIGN_TO_TXN_TYPE = "prefer_amt_sign_to_txn_type";
  
  /** Store the last set action (as an int) when Pelnovia is launched */
  public static final String STARTUP_ACTION = "startup_action";
  
  /** Store the last confirmed extension version */
  public static final String LAST_APPROVED_EXT_VERSION = "confirmedext";  
  
  /**
   * Fixed set of offered locales; getAvailableLocales hands out a copy, so callers cannot replace
   * or reorder entries in this shared array.
   */
  private static final Locale[] availableLocs = new Locale[]{
	new Locale("en","US"),
	new Locale("en","GB"),
	new Locale("en","AU"),
	new Locale("fr","FR"),
	new Locale("de","DE"),
	new Locale("da","DK"),
	new Locale("es","ES"),
	new Locale("no","NO"),
	new Locale("en","IN"),
	new Locale("hi", "IN"),
	new Locale("it","IT"),
	new Locale("el", "GR"),
	new Locale("pt","BR"),
	new Locale("pt","PT"),
	new Locale("ko","KR"),
	new Locale("fa","IR"),
	new Locale("ru","RU"),
	new Locale("nl","NL")
  };
  
  public static final String HIGH_CONTRAST = "high_contrast";

  /**
   * Holds weak references, so a listener that is no longer referenced elsewhere can be collected
   * without removeListener; cleared entries stay in the list until removeListener next runs.
   */
  private List<WeakReference<PreferencesListener>> listeners;
  
  /**
   * Creates a new UserPreferences object for the given preferences
   * @param f the file containing the settings
   */
  public UserPreferences(File f) {
    // Must run before reading: it creates the listener list and an empty table, so the object
    // stays usable even when reading fails.
    initialize();
    try {
      // Any failure here, even an Error, is swallowed and printed only when Main.DEBUG is set;
      // settingsLoaded still runs from readSettings' finally block, so the default home-page views
      // are in place.
      readSettings(f);
    } catch( Throwable e ) {
      if(Main.DEBUG) {
        System.err.println("Error reading preferences: "+e);
        e.printStackTrace(System.err);
      }
    }
    try {
      // Makes the stored locale the JVM default, or re-applies the current default when none is
      // stored; a failure such as a SecurityException is ignored.
      Locale.setDefault(getLocale());
    } catch( Throwable e ) {
    }
  }
  
  
  /**
   * Opens a singleton instance of the preferences.
   */
  public static UserPreferences getInstance() {
    // Passes null, so if this is the first creation the file comes from
    // Common.getPreferencesFile().
    return getInstance(null);
  }
  
  
  
  /**
   * Open a UserPreferences object for a specific preferences file, or the
   * default location (Common.getPreferencesFile) if none is given.
   */
  private static UserPreferences userPrefs;
  /**
   * Creates one shared instance on the first call; later calls return it and ignore prefsFile, so
   * only the file given on the very first call is ever read.
   */
  public static UserPreferences getInstance(File prefsFile) {
    if(userPrefs == null) {
      if(prefsFile == null) {
        prefsFile = Common.getPreferencesFile();
      }
      userPrefs = new UserPreferences(prefsFile);
    }
    return userPrefs;
  }
  
  
  
  /** Reads preferences from an input stream. */
  public UserPreferences(InputStream prefStream) {
    initialize();
    try {
      // Unlike the File constructor, this catches only Exceptions and prints nothing; an Error
      // thrown while reading still propagates to the caller.
      readSettings(prefStream);
    } catch( Exception e ) {
    }
    try {
      Locale.setDefault(getLocale());
    } catch( Throwable e ) {
    }
  }
  
  public void addListener(PreferencesListener l) {
    // Because the reference is weak, the caller must keep its own strong reference; otherwise the
    // listener may be collected and silently stop receiving updates.
    listeners.add(new WeakReference<>(l));
  }
  
  public void removeListener(PreferencesListener l) {
    // Besides the given listener, this removes every entry whose referent has already been
    // collected, so each call also compacts the list.
    listeners.removeIf(listenerWeakRef -> {
      PreferencesListener lOrNull = listenerWeakRef.get();
      return lOrNull == null || lOrNull == l;
    });
  }
  
  public void firePreferencesUpdated() {
    // Listeners are called in registration order. No setter in this class calls this method, so
    // callers must invoke it after making their changes.
    for(WeakReference<PreferencesListener> listenerRef : listeners) {
      PreferencesListener listener = listenerRef.get();
      if(listener == null) {
        continue;
      }
      // An exception from one listener is caught, so the remaining listeners are still notified.
      try {
        listener.preferencesUpdated();
      } catch( Exception e ) {
        if(Main.DEBUG) {
          System.err.println("Exception notifying preference listeners: "+e);
          e.printStackTrace(System.err);
        }
      }
    }
  }
  
  /**
   * Determines the default thousands separator for the period-based decimal
   * or comma-based thousands 
   */
  public char getThousandsSeparator() {
    // Derived from the decimal character: ',' gives '.', and any other character gives ','. For
    // example, a stored decimal setting of "," yields a thousands separator of '.'.
    return getDecimalChar() == ',' ? '.' : ',';
  }
  
  public char getDecimalChar() {
    // A missing setting is guessed from the locale and stored. An empty stored string reads as
    // '.'.
    String charStr = getSetting(DECIMAL_CHAR, null);
    if(charStr == null) {
      // guess at the decimal character
      String fmtStr = NumberFormat.getInstance(getLocale()).format(1.1);
      char theChar = '.';
      if(fmtStr != null && fmtStr.indexOf(',') >= 0) {
        theChar = ',';
      }
      // Storing the guess keeps later calls, and the thousands separator, fixed at this value even
      // if the locale is changed afterwards.
      setSetting(DECIMAL_CHAR, String.valueOf(theChar));
      return theChar;
    }
    else if(charStr.length() > 0) {
      // Only the first character counts, so a stored ",." reads as ','.
      return charStr.charAt(0);
    }
    else {
      return '.';
    }
  }
  
  public Charset getExportCharset() {
    // Always UTF-8; no preference key is consulted.
    return StandardCharsets.UTF_8;
  }
  
  public BalanceType getSideBarBalanceType() {
    // The type is stored as an enum ordinal; a missing or unparsable value falls back to
    // BalanceType.DEFAULT's ordinal, which BalanceType.fromInt turns back into a type.
    int balanceSetting = getIntSetting(SIDEBAR_BALANCE_TYPE, BalanceType.DEFAULT.ordinal());
    return BalanceType.fromInt(balanceSetting);
  }
  
  public void setSideBarBalanceType(BalanceType balanceType) {
    // A null argument stores the default type instead of failing on ordinal().
    BalanceType storedType = balanceType != null ? balanceType : BalanceType.DEFAULT;
    setSetting(SIDEBAR_BALANCE_TYPE, storedType.ordinal());
  }

  public String getTimeFormat() {
    // A stored pattern is returned unchanged; otherwise the platform's default time pattern is
    // guessed and saved.
    String timeFormat = getSetting(TIME_FORMAT, null);
    if(timeFormat != null) {
      return timeFormat;
    }
    
    try {
      // The cast assumes the platform's time DateFormat is a SimpleDateFormat; any failure,
      // including a ClassCastException, returns "h:mm a" without storing it.
      timeFormat = ((SimpleDateFormat) DateFormat.getTimeInstance()).toPattern();
      if(timeFormat == null) {
        return "h:mm a";
      }
      else {
        // Stores through setTimeFormat, which also drops any cached time formatter.
        setTimeFormat(timeFormat);
        return timeFormat;
      }
    }
    catch(Exception e) {
      System.err.println("Warning: unable to guess time format: "+e);
      return "h:mm a";
    }
  }
  
  public String getShortDateFormat() {
    String dtFormat = getSetting(UserPreferences.DATE_FORMAT, null);
    if(dtFormat != null) {
      return dtFormat;
    }
    try {
      dtFormat = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern();
      if(dtFormat == null) {
        return "MM/dd/yyyy";
      }
      else {
        // Stores through setShortDateFormat, so a short guessed pattern such as "M/d/yy" is
        // normalized to "MM/dd/yyyy" before it is saved and returned.
        return setShortDateFormat(dtFormat);
      }
    }
    catch(Exception e) {
      System.err.println("Warning: unable to guess date format: "+e);
      return "MM/dd/yyyy";
    }
  }

  /** Stores the time format into the preferences object. */
  public synchronized void setTimeFormat(String newFormat) {
    // Clearing the cache makes getTimeFormatter build from the new pattern on its next call; both
    // methods hold the same instance lock.
    timeFormatter = null;
    setSetting(TIME_FORMAT, newFormat);
  }
  
  /** Stores the date format into the preferences object. */
  public synchronized String setShortDateFormat(String newFormat) {
    // Dropped so that getShortDateFormatter rebuilds with the new pattern.
    shortDateFormatter = null;
    if(newFormat != null) {
      newFormat = newFormat.trim();
    }
    // Patterns of 10 or more characters, such as "dd.MM.yyyy", are stored as trimmed, and shorter
    // ones are rebuilt field by field. A null format skips this step and is passed to setSetting
    // unchanged.
    if(newFormat!=null && newFormat.length() < 10) {
      // Normalize short formats to two-digit day and month and a
      // four-digit year, keeping the field order and delimiter.
      char delim = '/';
      // currentPos is the field being read; each character other than M, D or Y moves to the next
      // field and becomes the delimiter, so the last separator seen is the one used between every
      // pair of fields.
      int currentPos = 0;
      char tempVals[] = new char[3];
      // Upper-casing lets 'd', 'm' and 'y' match as well, so a lowercase 'm' is read as a month.
      String newFormatUC=newFormat.toUpperCase();
      for(int c=0;c<newFormatUC.length(); c++) {
        char ch = newFormatUC.charAt(c);
        switch(ch) {
          case 'M':
          case 'D':
          case 'Y':
            tempVals[currentPos] = ch;
            break;
          default:
            currentPos++;
            delim = ch;
        }
        // Stops after the third separator, so further characters cannot index past tempVals.
        if(currentPos>=3) {
	  break;
        }
      }
      // Worked examples: "d.M.yy" fills D, M, Y with delimiter '.', which gives "dd.MM.yyyy";
      // "yy-M-d" fills Y, M, D, which gives "yyyy-MM-dd".
      StringBuffer sb = new StringBuffer(11);
      for(int t=0; t<tempVals.length; t++) {
        switch(tempVals[t]) {
          case 'D': sb.append("dd"); break;
          case 'M': sb.append("MM"); break;
          case 'Y': sb.append("yyyy"); break;
        }
        if(t<(tempVals.length-1)) {
          sb.append(delim);
        }
      }
      newFormat = sb.toString();
    }
    setSetting(DATE_FORMAT, newFormat);
    return newFormat;
  }
	
  /**
   * Caches built on first use from the stored pattern and cleared by the setters; every method
   * that touches them is synchronized.
   */
  private DateFormat timeFormatter = null;
  private CustomDateFormat shortDateFormatter = null;
  
  /** Returns a date formatter for the date (time) selected */
  public synchronized DateFormat getTimeFormatter() {
    if(timeFormatter != null) {
      return timeFormatter;
    }
    // Caches and returns the new formatter in one step; getTimeFormat may store a guessed pattern
    // as a side effect.
    return timeFormatter = new SimpleDateFormat(getTimeFormat());
  }

  /** Returns a date formatter for the short date */
  public synchronized CustomDateFormat getShortDateFormatter() {
    if(shortDateFormatter != null) {
      return shortDateFormatter;
    }
    // Built from getShortDateFormat, which may store a guessed and normalized pattern on the first
    // call.
    return shortDateFormatter = new CustomDateFormat(getShortDateFormat());
  }
  
  /** Returns a date formatter for the long date, which is the short date formatter */
  public CustomDateFormat getLongDateFormatter() {
    // Returns the same cached instance, so changing the short format also changes long-date
    // output.
    return getShortDateFormatter();
  }
  
  /** Returns a list of possible locales for Pelnovia */
  public Locale[] getAvailableLocales() {
    // Returns a fresh copy on each call.
    Locale[] locs = new Locale[availableLocs.length];
    System.arraycopy(availableLocs, 0, locs, 0, locs.length);
    return locs;
  }
  
  public synchronized void setLocale(Locale loc) {
    // loc must not be null; country and language are stored as separate keys, the form getLocale
    // reads back.
    setSetting(LOCALE_COUNTRY,loc.getCountry());
    setSetting(LOCALE_LANGUAGE,loc.getLanguage());
    try {
      Locale.setDefault(loc);
    } catch( Throwable e ) {
    }
    // Clears the cached bundle so that getResources reloads it for the new locale.
    resources = null;
  }
  
  /**
   * Returns the preferred locale for Pelnovia.  The default locale is
   * returned if the locale has not been set.
   */
  public Locale getLocale() {
    String country = getSetting(LOCALE_COUNTRY,null);
    String lang = getSetting(LOCALE_LANGUAGE,null);
    // Both parts must be stored; if either is missing, the current JVM default locale is returned.
    if(country != null && lang != null) {
      // The country code "uk", in any case, is mapped to "GB", so a stored "UK" still yields a
      // locale with country GB.
      if( country.equalsIgnoreCase("uk") ) {
        country = "GB";
      }
      return new Locale(lang,country);
    } else {
      return Locale.getDefault();
    }
  }
  
  private Resources resources = null;
  
  /**
   * Returns the resource object for the current locale.  It is reloaded
   * after the locale changes.
   */
  public synchronized Resources getResources() {
    // The bundle is loaded once and reused until setLocale sets this field back to null.
    if(resources != null) {
      return resources;
    }
    Locale loc = getLocale();
    // The cast requires the bundle found for this base name to be a Resources instance; if it is
    // not, a ClassCastException propagates, and a missing bundle raises ResourceBundle's
    // MissingResourceException.
    resources = (Resources)ResourceBundle.getBundle(
        "com.pelnovia.apps.md.view.resources.Resources", loc
    );
    // Passes the locale that was requested, which can differ from that of the bundle
    // ResourceBundle actually found through fallback.
    resources.setLocale(loc);
    return resources;
  }
  
  /**
   * The single backing table; every getter and setter works on it directly, and each read replaces
   * it with a fresh table.
   */
  private StreamTable prefTable;
    
  private void readSettings(InputStream prefStream) throws Exception {
    try {
      // A new table is assigned before reading, so after a failed read whatever was loaded before
      // is gone.
      prefTable = new StreamTable();
      prefTable.readFrom(prefStream);
    } finally {
      // Runs even when reading throws, so the default home-page views are set up after a failed
      // read as well.
      settingsLoaded();
    }
  }
  
  void readSettings(File prefFile) throws Exception {
    try {
	    prefTable = new StreamTable();
	    prefTable.readFromFile(prefFile);
    } finally {
      settingsLoaded();
    }
  }
  
  void writeSettings(File prefFile) throws Exception {
    // Writes the whole current table, including any defaults that getters stored, such as a
    // guessed date format or the check profiles.
    prefTable.writeToFile(prefFile);
  }
  
  void writeSettings(OutputStream prefStream) throws Exception {
    prefTable.writeTo(prefStream);
  }
  
  /**
   * Only the exact strings "y" and "n" are recognised; "Y", "true" or any other text returns the
   * default.
   */
  public boolean getBoolSetting( String key, boolean defaultValule ) {
    String val = getSetting(key,null);
    if(val==null) {
      return defaultValule;
    } else if(val.equals("y")) {
      return true;
    } else if(val.equals("n")) {
      return false;
    } else {
      return defaultValule;
    }
  }
  
  public int getIntSetting(String key, int defValue ) {
    try {
      // getSetting gives null for a missing or non-string value, so parseInt throws and the
      // default is returned, just as for text such as "12px".
      return Integer.parseInt(getSetting(key));
    } catch( Exception e ) {
      return defValue;
    }
  }
  
  public long getLongSetting(String key, long defValue ) {
    try {
      return Long.parseLong(getSetting(key));
    } catch( Exception e ) {
      return defValue;
    }
  }
  
  public double getDoubleSetting(String key, double defValue ) {
    try {
      // parse using a period as the decimal character
      return StringUtils.parseDouble(getSetting(key), defValue, '.');
    } catch( Exception e ) {
      return defValue;
    }
  }
  
  public StreamVector getVectorSetting(String key, StreamVector defValue ) {
    // Uses the Object overload of getSetting, which returns the raw stored value; a string or
    // table under the key yields defValue.
    Object val = getSetting(key,defValue);
    if(val != null && val instanceof StreamVector) {
      return (StreamVector)val;
    } else {
      return defValue;
    }
  }
  
  public StreamTable getTableSetting(String key, StreamTable defValue ) {
    // Uses the Object overload, so only a stored StreamTable is returned; any other type yields
    // defValue.
    Object val = getSetting(key,defValue);
    if(val != null && val instanceof StreamTable) {
      return (StreamTable)val;
    } else {
      return defValue;
    }
  }
  
  /**
   * Parses "WxH", so "640x480" gives 640 by 480. Width is parsed first, so "640xabc" gives width
   * 640 with height dh.
   */
  public Dimension getSizeSetting(String key, int dw, int dh) {
    int w=dw, h=dh;
    String dim = getSetting(key, null);
    if(dim != null) {
      try {
        w = Integer.parseInt(StringUtils.fieldIndex(dim, 'x', 0));
        h = Integer.parseInt(StringUtils.fieldIndex(dim, 'x', 1));
      } catch(Exception e) {
      }
    }
    return new Dimension(w,h);
  }
  
  /**
   * Same parsing with 0 defaults, so a missing or unreadable key gives a 0 by 0 Dimension.
   */
  public Dimension getSizeSetting(String key) {
    int w=0, h=0, xIndex = 0;
    String dim = getSetting(key, null);
    if(dim != null) {
      try {
        w = Integer.parseInt(StringUtils.fieldIndex(dim, 'x', 0));
        h = Integer.parseInt(StringUtils.fieldIndex(dim, 'x', 1));
      } catch(Exception e) {
      }
    }
    return new Dimension(w,h);
  }
  
  /**
   * Reads the "XxY" text written by setXYSetting; a partial failure keeps whatever value was
   * already parsed, as in getSizeSetting.
   */
  public Point getXYSetting(String loc, int dx, int dy) {
    int x=dx,y=dy;
    String dim = getSetting(loc,null);
    if(dim != null) {
      try {
        x = Integer.parseInt(StringUtils.fieldIndex(dim, 'x', 0));
        y = Integer.parseInt(StringUtils.fieldIndex(dim, 'x', 1));
      } catch(Exception e) {
      }
    }
    return new Point(x,y);
  }
  
  public void setSizeSetting( String key, Dimension sz ) {
    // Writes the "WxH" form that the size getters parse; sz must not be null.
    setSetting(key, String.valueOf(sz.width) + "x" + String.valueOf(sz.height));
  }

  public void setXYSetting( String key, Point p ) {
    setSetting(key, String.valueOf(p.x) + "x" + String.valueOf(p.y));
  }
  
  /**
   * A non-string value under the key, such as a table or vector, counts as missing, so the typed
   * getters built on this method return their defaults for it.
   */
  public String getSetting(String key, String defVal) {
    Object val = prefTable.get(key);
    if(val==null || !(val instanceof String)) {
      return defVal;
    }
    return (String)val;
  }
  
  /**
   * Returns the stored object of any type; callers check the type themselves.
   */
  public Object getSetting(String key, Object defVal) {
    Object val = prefTable.get(key);
    if(val == null) {
      return defVal;
    }
    return val;
  }
  
  public String getSetting(String key) {
    return getSetting(key,null);
  }
  
  public void setSetting(String key, String value) {
    prefTable.put(key,value);
  }
  
  public void setSetting(String key, long value) {
    // An int argument also arrives here by widening, so ints and longs are both stored as plain
    // decimal strings.
    prefTable.put(key,String.valueOf(value));
  }
  
  public void setSetting(String key, double value) {
    // save using a period as the decimal character
    prefTable.put(key,StringUtils.formatRate(value, '.'));
  }
  
  public void setSetting(String key, StreamTable value) {
    prefTable.put(key,value);
  }
  
  public void setSetting(String key, StreamVector value) {
    prefTable.put(key,value);
  }

  /**
   * Stored as "y" or "n", the only values that getBoolSetting recognises and the forms
   * getCheckBoolSetting tests for.
   */
  public void setSetting( String key, boolean value ) {
    prefTable.put(key,value ? "y" : "n");
  }
  
  
  /* ****************  per check-printer settings *************************** */
  
  public int getCheckProfileCount() {
    // Never zero, because getCheckProfiles builds the default profiles for a missing or empty
    // list.
    return getCheckProfiles().size();
  }
  
  /** Retrieves a setting from the given check printer configuration. */
  public String getCheckSetting(int profileNum, String key, String defaultValue) {
    // An out-of-range number, a non-map entry or an absent key all give defaultValue.
    StreamVector v = getCheckProfiles();
    if(profileNum >= 0 && profileNum < v.size()) {
      Object ot = v.get(profileNum);
      if(ot instanceof Map) {
        Map ht = (Map)ot;
        if (ht.containsKey(key)) {
          // String.valueOf turns a non-string value into text, so an Integer 1 reads as "1", and a
          // key mapped to null reads as "null".
          return String.valueOf(ht.get(key));
        }
        else {
          return defaultValue;
        }
      }
      else {
        return defaultValue;
      }
    }
    return defaultValue;
  }

  public boolean getCheckBoolSetting(int profileNum, String key, boolean defaultValue) {
    String val = getCheckSetting(profileNum, key, null);
    if(val == null) {
      return defaultValue;
    }
    // Only "y" is true; any other stored text is false rather than the default.
    return val.equals("y");
  }
  
  public int getCheckIntSetting(int profileNum, String key, int defValue) {
    String val = getCheckSetting(profileNum, key, null);
    if(val == null) {
      return defValue;
    }
    try {
      return Integer.parseInt(val);
    } catch(Exception e) {
      return defValue;
    }
  }
  
  public void setCheckSetting(int profileNum, String key, int val) {
    setCheckSetting(profileNum, key, String.valueOf(val));
  }
  
  public void setCheckSetting(int profileNum, String key, boolean val) {
    setCheckSetting(profileNum, key, val ? "y" : "n");
  }
  
  public void setCheckSetting(int profileNum, String key, String val) {
    // Changes the map inside the stored vector in place, so the change becomes part of prefTable.
    // An out-of-range number or a non-map entry is ignored silently, and no new profile is
    // created.
    StreamVector v = getCheckProfiles();
    if(profileNum >= 0 && profileNum < v.size()) {
      Object ot = v.elementAt(profileNum);
      if(ot instanceof Map) {
        Map ht = (Map)ot;
        ht.put(key, val);
      }
    }
  }
  
  private StreamVector getCheckProfiles() {
    Object o = prefTable.get(CHECK_PRINTER_CONFIGS);
    // Repairs the stored list before returning it: a missing, non-vector or empty value is
    // replaced by three default profiles.
    if((o == null) || (!(o instanceof StreamVector))) {
      // create default
      initCheckPrinterConfigs();
    }
    else {
      StreamVector v = (StreamVector)o;
      if(v.size() <= 0) {
        initCheckPrinterConfigs();
      }
      else if(v.size() < 3) {
        // Appends one voucher profile per call while the list has fewer than 3 entries, so a
        // one-entry list gains an entry on each of the next two calls.
        addVoucherCheckSettings(v);
      }
    }
    // Read again because initCheckPrinterConfigs stores a new vector instead of filling the old
    // one.
    return (StreamVector)prefTable.get(CHECK_PRINTER_CONFIGS);
  }
  
  private void addVoucherCheckSettings(StreamVector checkList) {
    StreamTable cfg = new StreamTable();
    // Readers go through getCheckSetting's String.valueOf, so this number reads back as text.
    cfg.put(UserPreferences.PRINT_CHECKS_PER_PAGE, 1);
    cfg.put(UserPreferences.PRINT_CHECK_TYPE, "voucher_checks");
    // The display name comes from the current locale's Resources, so creating defaults loads the
    // resource bundle.
    cfg.put(UserPreferences.PRINT_CONFIG_NAME, getResources().getString("voucher_checks"));
    checkList.addElement(cfg);
  }
  
  private void initCheckPrinterConfigs() {
    StreamVector newConfigs = new StreamVector();
    StreamTable cfg = new StreamTable();
    cfg.put(UserPreferences.PRINT_CHECK_TYPE, "standard");
    cfg.put(UserPreferences.PRINT_CHECKS_PER_PAGE, "3");
    cfg.put(UserPreferences.PRINT_CONFIG_NAME, getResources().getString("standard"));
    // The standard profile copies the top-level print keys when they are present and otherwise
    // uses fixed numbers, such as a bottom margin of "50"; the profile with stubs gets only its
    // type, count and name.
    cfg.put(UserPreferences.PRINT_TOP_MARGIN, getSetting(UserPreferences.PRINT_TOP_MARGIN, "0"));
    cfg.put(UserPreferences.PRINT_BOTTOM_MARGIN, getSetting(UserPreferences.PRINT_BOTTOM_MARGIN, "50"));
    cfg.put(UserPreferences.PRINT_LEFT_MARGIN, getSetting(UserPreferences.PRINT_LEFT_MARGIN, "0"));
    cfg.put(UserPreferences.PRINT_RIGHT_MARGIN, getSetting(UserPreferences.PRINT_RIGHT_MARGIN, "0"));
    cfg.put(UserPreferences.PRINT_DATELOC_X, getSetting(UserPreferences.PRINT_DATELOC_X, "162"));
    cfg.put(UserPreferences.PRINT_DATELOC_Y, getSetting(UserPreferences.PRINT_DATELOC_Y, "19"));
    cfg.put(UserPreferences.PRINT_PAYEELOC_X, getSetting(UserPreferences.PRINT_PAYEELOC_X, "25"));
    cfg.put(UserPreferences.PRINT_PAYEELOC_Y, getSetting(UserPreferences.PRINT_PAYEELOC_Y, "42"));
    cfg.put(UserPreferences.PRINT_MEMOLOC_X, getSetting(UserPreferences.PRINT_MEMOLOC_X, "16"));
    cfg.put(UserPreferences.PRINT_MEMOLOC_Y, getSetting(UserPreferences.PRINT_MEMOLOC_Y, "85"));
    cfg.put(UserPreferences.PRINT_AMOUNTNUMLOC_X, getSetting(UserPreferences.PRINT_AMOUNTNUMLOC_X, "165"));
    cfg.put(UserPreferences.PRINT_AMOUNTNUMLOC_Y, getSetting(UserPreferences.PRINT_AMOUNTNUMLOC_Y, "43"));
    cfg.put(UserPreferences.PRINT_AMOUNTTEXTLOC_X, getSetting(UserPreferences.PRINT_AMOUNTTEXTLOC_X, "10"));
    cfg.put(UserPreferences.PRINT_AMOUNTTEXTLOC_Y, getSetting(UserPreferences.PRINT_AMOUNTTEXTLOC_Y, "55"));
    newConfigs.addElement(cfg);
    
    cfg = new StreamTable();
    cfg.put(UserPreferences.PRINT_CHECKS_PER_PAGE, "3");
    cfg.put(UserPreferences.PRINT_CHECK_TYPE, "checks_with_stubs");
    cfg.put(UserPreferences.PRINT_CONFIG_NAME, getResources().getString("checks_with_stubs"));
    newConfigs.addElement(cfg);
    
    addVoucherCheckSettings(newConfigs);
    
    // Replaces any earlier value under the key, including a non-vector or an empty list.
    prefTable.put(CHECK_PRINTER_CONFIGS, newConfigs);
  }
  
  
  /* *********** module preference retrieval ******************************* */
  
  String[] getModuleIDs() {
    // Goes through getModules, which first stores an empty module table if the key is missing or
    // holds something other than a table.
    return getModules().getKeyArray();
  }
  
  StreamTable getModuleInfo(String moduleID) {
    StreamTable moduleTable = getModules();
    Object moduleInfoObj = moduleTable.get(moduleID);
    if(moduleInfoObj != null && moduleInfoObj instanceof StreamTable) {
      return (StreamTable)moduleInfoObj;
    } else {
      // A missing or non-table entry is replaced by an empty table that is stored before it is
      // returned, so whatever the caller puts into it is saved with the preferences.
      StreamTable moduleInfo = new StreamTable();
      moduleTable.put(moduleID,moduleInfo);
      return moduleInfo;
    }
  }
  
  private StreamTable getModules() {
    Object moduleTableObj = prefTable.get(GEN_FMODULE_LIST);
    StreamTable moduleTable = null;
    if(moduleTableObj != null && moduleTableObj instanceof StreamTable) {
      moduleTable = (StreamTable)moduleTableObj;
    } else {
      moduleTable = new StreamTable();
      // Stored right away, so later changes to the returned table become part of the preferences.
      prefTable.put(GEN_FMODULE_LIST,moduleTable);
    }
    return moduleTable;
  }
  
  // These two methods add and remove modules stored in UserPreferences.
  void addModule(String moduleID,boolean verifySig) {
    StreamTable moduleTable = getModules();
    StreamTable moduleInfo;
    // A new module gets a fresh info table; an existing one keeps its other keys and has only id
    // and verify overwritten.
    if(!moduleTable.containsKey(moduleID)) {
      moduleInfo = new StreamTable();
      moduleInfo.put("id",moduleID);
      moduleInfo.put("verify",verifySig);
      moduleTable.put(moduleID,moduleInfo);
    } else {
      // The existing entry must be a StreamTable; any other type throws a ClassCastException here.
      moduleInfo = (StreamTable)moduleTable.get(moduleID);
      moduleInfo.put("id",moduleID);
      moduleInfo.put("verify",verifySig);
    }
  }
  
  void removeModule(String moduleID) {
    StreamTable moduleTable = getModules();
    if(moduleTable.containsKey(moduleID)) {
      moduleTable.remove(moduleID);
    }
  }
  
  
  /** Initializes the empty settings table. */
  protected void initialize() {
    // Called first by both constructors; an override must still create both fields, because
    // addListener and every setting access depend on them.
    prefTable = new StreamTable();
    listeners = new ArrayList<>();
  }
  
  
  /**
   * This method should be run after settings have been loaded.  It sets up
   * the default home page views if they have not been configured.
   */
  private final void settingsLoaded() {
    // The defaults apply until GUI_VIEW_CFGRD holds "y"; this method never sets that key, so every
    // load rewrites both lists while it is unset.
    if( !getBoolSetting(GUI_VIEW_CFGRD, false) ) {
      // we set up the default views and settings
      StreamVector sv = new StreamVector();
      // View ids in left-column order; GUI_VIEW_UNUSED is left untouched.
      sv.addElement("internal.bank_accts");
      sv.addElement("internal.cc_accts");
      sv.addElement("internal.invst_accts");
      sv.addElement("internal.asset_accts");
      sv.addElement("internal.liability_accts");
      sv.addElement("internal.loan_accts");
      sv.addElement("internal.networth");
      sv.addElement("internal.exch_rates");
      setSetting(GUI_VIEW_LEFT, sv);
      
      sv = new StreamVector();
      sv.addElement("internal.reminders");
      sv.addElement("internal.calendar");
      sv.addElement("internal.shortcuts");
      sv.addElement("internal.versions");
      sv.addElement("internal.stock_prices");
      setSetting(GUI_VIEW_RIGHT, sv);
    }
  }

  public int getNumBackupsToKeep() {
    // The empty-string default lets the length test tell a missing key apart from a present one.
    String destroyNumStr = getSetting(UserPreferences.BACKUP_DESTROY_NUMBER, "");
    
    if (destroyNumStr.length() > 0) {
      // A present value that StringUtils.isAllNumber rejects returns
      // BACKUP_DESTROY_NUMBER_INFINITY without trying to parse it.
      if (!StringUtils.isAllNumber(destroyNumStr, true)) {
        return BACKUP_DESTROY_NUMBER_INFINITY;
      }
    }
    
    // A missing key, or a value that parseInt cannot read, gives the default of 5.
    return getIntSetting(UserPreferences.BACKUP_DESTROY_NUMBER, BACKUP_DESTROY_NUMBER_DEFAULT);
  }

  public void setNumBackupsToKeep(int numBackups) {
    // Values below -1 are replaced by 5, while -1, 0 and positive counts are stored as given; for
    // example, -3 stores 5.
    if (numBackups < BACKUP_DESTROY_NUMBER_INFINITY) {
      numBackups = BACKUP_DESTROY_NUMBER_DEFAULT; //default is to keep 5 backups
    }
    
    // The int widens to the long overload, so the count is stored as a decimal string.
    setSetting(UserPreferences.BACKUP_DESTROY_NUMBER, numBackups);
  }
  
}
